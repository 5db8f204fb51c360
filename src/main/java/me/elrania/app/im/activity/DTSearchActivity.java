/*
 * Runs a search screen: each change in the edit box is trimmed and passed to SearchController,
 * which fills the result list in the mode given by the "extra_type" extra. The list and the clear
 * button are shown only while the query is non-empty; otherwise, a background view is shown.
 * Tapping the background or the back icon closes the screen with a scale-fade transition.
 */
package me.elrania.app.im.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.messages.search.SearchController;
import app.util.KeyboardUtil;
import app.resources.AnimationResIds;
import app.resources.IdRes;
import app.resources.LayoutRes2;

public class DTSearchActivity extends DTActivity implements View.OnClickListener {

    public ListView resultList;

    {
        // Created but not kept; would show the keyboard on message 1
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 1){
                    KeyboardUtil.showKeyboard(DTSearchActivity.this, searchEdit);
                }
            }
        };
    }

    public int searchType;

    public View clearButton;
    public EditText searchEdit;
    public View backgroundView;
    public SearchController searchAdapter;

    /**
     * Needs the content view set and searchAdapter created first, which onCreate does in that
     * order.
     */
    public final void initViews() {
        resultList = (ListView) findViewById(IdRes.listview);

        searchAdapter.setMode(searchType);
        searchAdapter.attachListView(resultList);

        findViewById(IdRes.iv_search_back).setOnClickListener(this);
        clearButton = findViewById(IdRes.iv_search_clear);
            clearButton.setOnClickListener(this);

        searchEdit = (EditText) findViewById(IdRes.search_contact_edit);
        searchEdit.addTextChangedListener(textWatcher);

        backgroundView = findViewById(IdRes.v_bg);
        backgroundView.setOnClickListener(this);
    }

    public TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every change is passed on, including an empty query, so the controller also sees the
            // search being cleared.
            String prefix = s.toString().trim();
            searchAdapter.search(prefix);
            if (prefix.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
                // The list and the background are swapped only on the first non-empty query, not
                // on every keystroke.
                if (resultList.getVisibility() != View.VISIBLE) {
                    resultList.setVisibility(View.VISIBLE);
                    backgroundView.setVisibility(View.GONE);
                }
            } else {
                clearButton.setVisibility(View.GONE);
                resultList.setVisibility(View.GONE);
                backgroundView.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.iv_search_back || id == IdRes.v_bg) {
            finish();
            overridePendingTransition(AnimationResIds.base_slide_remain, AnimationResIds.scale_fade_out);
        } else if (id == IdRes.iv_search_clear) {
            // Setting empty text fires afterTextChanged, which hides the list and the clear
            // button.
            searchEdit.setText("");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, -1 is passed to SearchController.setMode.
        searchType = this.getIntent().getIntExtra("extra_type", -1);
        searchAdapter = new SearchController(this);
        setContentView(LayoutRes2.activity_search);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus and the keyboard are requested on every resume, so returning to the screen reopens
        // the keyboard.
        searchEdit.requestFocus();
        KeyboardUtil.showKeyboard(this, searchEdit);
    }
}
