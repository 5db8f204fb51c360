/*
 * Shows a list of states from a string-array resource and returns the one the user taps.
 * startForResult passes the current state's acronym as "selectState"; onCreate reads it, then
 * findViews and setupViews load the entries into two parallel lists, highlight and scroll to the
 * preselected state, and wire the letter side bar. A tap returns the state's acronym and name as
 * result extras and closes the screen.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.adapter.StateAdapter;
import app.resources.ArrayResIds;
import app.resources.IdRes;
import app.resources.LayoutRes2;

import java.util.ArrayList;

import me.elrania.app.im.view.NewContactsSideBar;

public class SelectGVStateActivity extends DTActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public LinearLayout backLayout;
    
    public ListView listView;
    public NewContactsSideBar sideBar;
    public TextView popText;
    
    public StateAdapter adapter;
    /**
     * stateNames and stateAcronyms are parallel lists: index i in both comes from the same
     * resource entry.
     */
    public ArrayList<String> stateNames = new ArrayList<String>();
    public ArrayList<String> stateAcronyms = new ArrayList<String>();
    /**
     * The acronym passed in by the caller; null or empty means no state is preselected.
     */
    public String selectedState = null;
    
    /**
     * The caller receives "stateAcronym" and "stateName" in onActivityResult under the given
     * request code.
     */
    public static void startForResult(Activity parent, int requestCode, String selectState) {
        Intent intent = new Intent();
        intent.setClass(parent, SelectGVStateActivity.class);
        intent.putExtra("selectState", selectState);
        parent.startActivityForResult(intent, requestCode);
    }
    
    public final void findViews() {
        backLayout = (LinearLayout) findViewById(IdRes.gv_info_state_back);
        listView = (ListView) findViewById(IdRes.gv_info_states_list);
        sideBar = (NewContactsSideBar) findViewById(IdRes.gv_info_states_sidebar);
        popText = (TextView) findViewById(IdRes.gv_info_states_pop);
    }
    
    // Each entry is "name#acronym".
    public final void loadStates() {
        // Appends to both lists without clearing them, so it relies on setupViews being its only
        // caller, once per screen.
        String[] statesArray = SelectGVStateActivity.this.getResources().getStringArray(ArrayResIds.us_states);
        
        for(int i = 0; i < statesArray.length; i++) {
            stateNames.add(statesArray[i].split("#")[0]);
            stateAcronyms.add(statesArray[i].split("#")[1]);
        }
    }

    public final void setupViews() {
        loadStates();
        
        // -1 tells the adapter to highlight no row; an acronym missing from the list also gives -1
        // through indexOf.
        if(selectedState == null || "".equals(selectedState)) {
            adapter = new StateAdapter(SelectGVStateActivity.this, stateNames, -1);
        } else {
            int selectIndex = stateAcronyms.indexOf(selectedState);
            adapter = new StateAdapter(SelectGVStateActivity.this, stateNames, selectIndex);
        }
        
        listView.setAdapter(adapter);
        if(selectedState != null && !"".equals(selectedState)) {
            listView.setSelection(stateAcronyms.indexOf(selectedState));
        }
        listView.setOnItemClickListener(this);
        backLayout.setOnClickListener(this);
        
        sideBar.setTextView(popText);
        sideBar.setOnTouchingLetterChangedListener(new NewContactsSideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The touched letter's character code is the section; -1 means no state starts
                // with it.
                int section = s.charAt(0);
                int position = adapter.getPositionForSection(section);
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(LayoutRes2.activity_select_state);
        
        Intent intent = getIntent();
        if(intent != null) {
            selectedState = intent.getStringExtra("selectState");
        }
        
        findViews();
        setupViews();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == IdRes.gv_info_state_back) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
        
        // Only String items are handled; any other item is ignored, and the screen stays open.
        Object itemObj = parent.getAdapter().getItem(position);
        if (!(itemObj instanceof String)) {
            return;
        }
        
        String stateName = (String)itemObj;
        
        // Maps the name back to its acronym through the shared index: the name at index 4 returns
        // the acronym at index 4.
        String stateAcronym = stateAcronyms.get(stateNames.indexOf(stateName));
        
        Intent intent = new Intent();
        intent.putExtra("stateAcronym", stateAcronym);
        intent.putExtra("stateName", stateName);
        setResult(Activity.RESULT_OK, intent);
        
        finish();
    }
}
