/*
 * Lets the user pick one contact, or type a phone number, and returns it to the calling activity
 * as a result. onCreate reads an optional block list from the intent, binds the views and
 * listeners, then starts a background contact load; until that finishes, contactList is null and
 * the screen shows the no-contact view. Each edit of the search box filters the loaded list and
 * redraws it through displayContacts, which builds the adapter once, reloads it afterwards and
 * recomputes the side index bar. A tapped row returns a "ContactModel" extra, and the done button
 * returns a "PhoneNum" extra when the typed text passes the phone check.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ui.adapter.ContactBaseAdapter;
import app.ui.adapter.SelectUsersFilterAdapter;
import app.util.FilePathUtil;
import app.resources.LayoutRes2;
import app.resources.IdRes;
import app.callhistory.db.DBContactManager;

import java.util.ArrayList;

import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.view.NewContactsSideBar;
import me.syvovik.app.im.log.TZLog;

public class SelectContactUserForFilterActivity extends DTActivity implements View.OnClickListener {
	private final static String TAG = "SelectContactUserForFilterActivity";
	
	public LinearLayout backButton;
	public LinearLayout doneButton;
	public FrameLayout listLayout;
	public ListView listView;
	
	public TextView noContactView;
	public ProgressBar progressBar;
	public EditText filterInput;
	public SelectUsersFilterAdapter adapter;
	
	public NewContactsSideBar sideBar;
	public TextView popText;
	public String[] catalogs;
	public LinearLayout rootView;
	/**
	 * Set by updateSideBar so the layout listener can bring the index bar back after the soft
	 * keyboard closes.
	 */
	public boolean sideBarVisible = false;
	
	public ArrayList<ContactListItemModel> contactList;
	/**
	 * Handed to the adapter on every display; it stays null when the intent has no "BlockList"
	 * extra.
	 */
	public ArrayList<String> blockList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes2.activity_select_users_for_filter);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		//get parameter
		Intent intent = getIntent();
		if(intent != null){
			blockList = intent.getStringArrayListExtra("BlockList");
		}
		initViews();
		initListeners();
		// Nothing assigns contactList before this point, so the load task starts here; the else
		// branch would only hide the spinner.
		if(contactList == null){
			// doInBackground ignores its parameters, so the three null values carry nothing.
			new ContactLoadTask().execute(new Void[] {null, null, null});
		}else{
			if(progressBar != null){
				progressBar.setVisibility(View.GONE);
			}
		}
		
	}

	public final void initViews() {
		backButton = (LinearLayout) this.findViewById(IdRes.select_user_filter_back);
		doneButton = (LinearLayout) this.findViewById(IdRes.select_user_filter_done);
		listLayout = (FrameLayout) this.findViewById(IdRes.select_user_filter_list_layout);
		listView = (ListView) this.findViewById(IdRes.select_user_filter_list);
		noContactView = (TextView) this.findViewById(IdRes.select_user_filter_no_contact);
		progressBar = (ProgressBar) this.findViewById(IdRes.select_user_filter_progressBar);
		filterInput = (EditText) this.findViewById(IdRes.select_user_filter_input_edit);
		sideBar = (NewContactsSideBar) this.findViewById(IdRes.select_user_filter_sidebar);
		popText = (TextView) this.findViewById(IdRes.select_content_pop);
		rootView = (LinearLayout) this.findViewById(IdRes.root_view);
	}

	public final void initListeners() {
		backButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		filterInput.addTextChangedListener(new TextWatcher() {
			
			@Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				ArrayList<ContactListItemModel> compList = filterContacts(s , contactList);
				displayContacts(compList);
			}
		});
		// The spinner stays visible until ContactLoadTask.onPostExecute hides it.
		if(progressBar  != null){
			progressBar.setVisibility(View.VISIBLE);
		}
		sideBar.setTextView(popText);
		sideBar.setOnTouchingLetterChangedListener(new NewContactsSideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// The star entry scrolls to the top. Other entries look up the section for their
				// first character, and -1 means no row has that letter, so the list does not move.
				if(s.equals("\u2729")){
					listView.setSelection(0);
				}else{
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						listView.setSelection(position);
					}
				}
			}
		});
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

			@Override
			public void onGlobalLayout() {
				// This is the height difference between the window's root view and this layout;
				// SOFT_INPUT_ADJUST_RESIZE shrinks the layout when the keyboard opens. With a
				// 1920-pixel root and a 1100-pixel layout, the difference is 820, which is over
				// 100, so the bar is hidden.
				int rootInvisibleHeight = rootView.getRootView().getHeight() - rootView.getHeight();
				if(rootInvisibleHeight > 100){// means soft keyboard is showing
					sideBar.setVisibility(View.INVISIBLE);
				}else if(sideBarVisible){
					sideBar.setVisibility(View.VISIBLE);
				}
			}
		});
		// contactList is still null here, so this shows the no-contact view while the load runs.
		displayContacts(contactList);
	}
	
	/**
	 * Matches a case-insensitive substring of the display name, then of the number; the else-if
	 * adds each contact at most once. An empty query matches every contact because indexOf("")
	 * returns 0. For example, "an" matches "Daniel" by name. The method returns null both when the
	 * source is null and when nothing matches.
	 */
	public final ArrayList<ContactListItemModel> filterContacts(Editable s, ArrayList<ContactListItemModel> contactList){
		// contacts may still be loading
		if(contactList == null){
			return null;
		}
		ArrayList<ContactListItemModel> compList = new ArrayList<ContactListItemModel>();
		int size = contactList.size();
		for(int i = 0 ; i < size ; i ++){
			String name = contactList.get(i).getContactNameForUI();
			String phone = contactList.get(i).getContactNum();
			if(name.toLowerCase().indexOf(s.toString().toLowerCase()) != -1 ){
				compList.add(contactList.get(i));
			}
			
			else if(phone.toLowerCase().indexOf(s.toString().toLowerCase()) != -1 ){
				compList.add(contactList.get(i));
			}
			
		}
		if(compList.size() == 0){
			compList = null;
		}
		return compList;
	}
	
	/**
	 * A null or empty list swaps the list for the no-contact message.
	 */
	public final void displayContacts(ArrayList<ContactListItemModel> contactList){
		if(contactList == null || contactList.size() <=0 ){
			listLayout.setVisibility(View.GONE);
			noContactView.setVisibility(View.VISIBLE);
		}else{
			listLayout.setVisibility(View.VISIBLE);
			noContactView.setVisibility(View.GONE);
		
			// The adapter is created once with the first non-empty list; later calls reload it
			// with the same block list.
			if(adapter == null){
				adapter = new SelectUsersFilterAdapter(this,contactList,blockList);
				listView.setAdapter(adapter);
			}else
			{
				adapter.loadContacts(contactList ,blockList );
				adapter.notifyDataSetChanged();
			}
			updateSideBar(adapter,sideBar,catalogs);
			// The click handler is set again on every non-empty display and reads the contact from
			// the adapter at the tapped position.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent();
					ContactListItemModel contact = adapter.getContactAt(position);
					intent.putExtra("ContactModel", contact);
					SelectContactUserForFilterActivity.this.setResult(Activity.RESULT_OK, intent);
					SelectContactUserForFilterActivity.this.finish();
				}});
		}
		
	}
	
	/**
	 * The catalogs parameter is not read; the index entries are rebuilt from the adapter.
	 */
	public final void updateSideBar(ContactBaseAdapter cntToSBAdapter,
			NewContactsSideBar sideBar, String[] catalogs) {
		// The bar shows only when there are at least 20 rows and DtUtil reports at least 3 index
		// entries. For example, 15 contacts always hide it, whatever their letters.
		if (cntToSBAdapter.getCount() >= 20) {
			String[] newCatalogs = DtUtil.getCatalogForSideBar(cntToSBAdapter);
			sideBar.setCatalogs(newCatalogs);
			if (DtUtil.getIndexBarNumber(newCatalogs) >= 3) {
				sideBar.setVisibility(View.VISIBLE);
				sideBarVisible = true;
				
			} else {
				sideBar.setVisibility(View.GONE);
				sideBarVisible = false;
			}
		} else {
			sideBar.setVisibility(View.GONE);
			sideBarVisible = false;
		}
	}


	@Override
	public void onClick(View v) {
		int vID = v.getId();
		if (vID == IdRes.select_user_filter_back) {
			this.finish();
		}else if(vID == IdRes.select_user_filter_done){
			if(filterInput != null){
				// Empty text finishes without setting a result.
				String edit = filterInput.getText().toString().trim();
				if(edit == null || edit.isEmpty()){
					this.finish();
				}else{
					TZLog.i(TAG, "done...edit = " + edit);
					// A leading plus is stripped only for validation; the returned extra keeps it.
					// Invalid text leaves the activity open.
					boolean isPhoneNumber = FilePathUtil.isValidPhoneNumber((edit.startsWith("+")) ? edit.substring(1) : edit);
					if(isPhoneNumber){
						Intent intent = new Intent();
						intent.putExtra("PhoneNum", edit);
						SelectContactUserForFilterActivity.this.setResult(Activity.RESULT_OK, intent);
						SelectContactUserForFilterActivity.this.finish();
					}
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Loads the compose list off the UI thread, then stores and displays it on the UI thread.
	 */
	public class ContactLoadTask extends AsyncTask<Void, Void, ArrayList<ContactListItemModel>> {
		@Override
		public ArrayList<ContactListItemModel> doInBackground(Void... params) {
			return DBContactManager.loadSmsComposeList	(null);
		}
		
		@Override
		public void onPostExecute(ArrayList<ContactListItemModel> contacts) {
			SelectContactUserForFilterActivity.this.contactList = contacts;
			displayContacts(SelectContactUserForFilterActivity.this.contactList);
			
			if(progressBar  != null){
				progressBar.setVisibility(View.GONE);
			}
			}
	}
}
