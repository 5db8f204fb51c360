/*
 * Runs a search limited to one conversation. onCreate reads the conversation id and type from the
 * launching intent and creates the SearchController. It then inflates the layout and calls
 * initViews, which needs both and hands the id, type and result list to the controller. Each edit
 * is trimmed and passed to the controller's search, and the watcher swaps between the result list
 * and a background view depending on whether the trimmed text is empty. Clearing the text reopens
 * the keyboard through a delayed handler message, while the back button and the background both
 * close the screen with the same exit animation.
 */
package me.elrania.app.im.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.messages.search.SearchController;
import app.util.FilePathUtil;
import app.resources.AnimationResIds;
import app.resources.IdRes;
import app.resources.LayoutRes2;

public class DTSearchConversationActivity extends DTActivity implements View.OnClickListener {

    public Context context;
    /**
     * Never null after onCreate: a missing "conId" extra becomes "", which also ends the screen.
     */
    public String conversationId = "";
    /**
     * Holds -1 when the intent carries no "extra_type" extra.
     */
    public int conversationType;

    public ListView resultList;
    public TextView noResultView;
    public EditText searchEdit;
    public View clearButton;
    public View backgroundView;
    public SearchController searchController;

    public final void initViews() {
        resultList = (ListView) findViewById(IdRes.listview);
        noResultView = (TextView) findViewById(IdRes.search_conversation_no_result);

        searchController.setKeyword(conversationId);
        searchController.setMode(conversationType);
        searchController.attachListView(resultList);

        findViewById(IdRes.iv_search_back).setOnClickListener(this);

        clearButton = findViewById(IdRes.iv_search_clear);
        clearButton.setOnClickListener(this);
        searchEdit = (EditText) findViewById(IdRes.search_contact_edit);
        searchEdit.addTextChangedListener(textWatcher);
        backgroundView = findViewById(IdRes.v_bg);
        backgroundView.setOnClickListener(this);
        // When the list's adapter is empty, ListView shows noResultView in its place.
        resultList.setEmptyView(noResultView);
    }

    /**
     * Handles only message 1, which shows the soft keyboard for searchEdit; other codes are
     * ignored. It is built with the thread that creates the activity, so it runs on that thread's
     * looper.
     */
    public Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    FilePathUtil.showSoftKeyboard(DTSearchConversationActivity.this,
                            searchEdit);
                    break;
            }
        }
    };

    public TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimming makes whitespace-only input count as empty: "  " becomes "", which hides
            // the list. The controller still receives the empty string.
            String searchStr = s.toString().trim();

            searchController.search(searchStr);

            if (searchStr.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
                // Only the change from hidden to visible swaps the two views; later keystrokes
                // that keep text in the field leave them as they are.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        conversationType = getIntent().getIntExtra("extra_type", -1);
        conversationId = getIntent().getStringExtra("conId");
        if (conversationId == null) {
            conversationId = "";
        }

        // finish() does not return from onCreate, so the controller and views below are still set
        // up for an empty id.
        if (conversationId.isEmpty()) {
            finish();
        }

        searchController = new SearchController(this);

        setContentView(LayoutRes2.activity_search_conversation);
        context = this;

        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning to the screen refocuses the field and raises the
        // keyboard again.
        searchEdit.requestFocus();
        FilePathUtil.showSoftKeyboard(this, searchEdit);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.iv_search_back) {
            finish();
            overridePendingTransition(AnimationResIds.base_slide_remain, AnimationResIds.scale_fade_out);
        } else if (id == IdRes.iv_search_clear) {
            // Setting "" fires afterTextChanged, which hides the list and the clear button.
            // Message 1 then reopens the keyboard 100 ms later through messageHandler.
            searchEdit.setText("");
            messageHandler.sendEmptyMessageDelayed(1, 100);
        } else if (id == IdRes.v_bg) {
            finish();
            overridePendingTransition(AnimationResIds.base_slide_remain, AnimationResIds.scale_fade_out);
        } else if (id == IdRes.search_conversation_root_view) {
            FilePathUtil.hideSoftKeyboard(context);
        }
    }
}
