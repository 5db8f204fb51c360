/*
 * Lets the user pick one contact from the list that ContactDataMgr reports, with a search box that
 * filters it as the user types. Typing runs filtering off the main thread through SearchTask, and
 * at most one task runs at a time; only the newest waiting text is kept in pendingTask and is
 * started when the running task posts its results. Clearing the box switches back to the full list
 * and rebuilds its letter sidebar through applySideBar. A result for request 1001 is passed back
 * to this activity's caller.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.callhistory.db.DBContactManager;
import app.core.ContactDataMgr;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.ui.adapter.SectionAdapter;
import app.ui.adapter.ContactPickerAdapter;
import app.util.KeyboardUtil;
import app.util.TaskExecutor;

import java.util.ArrayList;

import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.view.NewContactsSideBar;

/**
 * Serves as the click listener for the back row only, and finishes with RESULT_OK plus a
 * ContactModel extra once a contact has been chosen.
 */
public class SelectElraniaUserActivity extends DTActivity implements OnClickListener {

    private Activity activity;
    private LinearLayout backLayout;
    private EditText searchEdit;
    private ImageView clearButton;

    private LinearLayout contentLayout;
    private FrameLayout contentFrame;
    private FrameLayout searchFrame;

    private LinearLayout rootLayout;

    private ListView contentList;
    private ListView searchList;

    private ContactPickerAdapter contentAdapter;
    private ContactPickerAdapter searchAdapter;

    private NewContactsSideBar contentSideBar;
    private NewContactsSideBar searchSideBar;

    private TextWatcher searchWatcher;
    private TextView noContactText;
    private TextView searchNullText;

    private String[] catalogs;

    private TextView contentPopText;
    private TextView searchPopText;

    /**
     * Records whether applySideBar last decided to show the content sidebar. The layout listener
     * reads it so that closing the keyboard does not reveal a sidebar that should stay hidden.
     */
    private boolean sideBarVisible = false;

    /**
     * Built without a Looper argument, so it is bound to the thread that constructs the activity
     * (the main thread). Both the posted UI updates and the delayed keyboard message run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                KeyboardUtil.showKeyboard(SelectElraniaUserActivity.this);
            }
        }
    };


    /**
     * The search being filtered right now, or null when none is running. It is read and written
     * only on the main thread, in afterTextChanged and in the result runnable.
     */
    private SearchTask currentTask = null;
    /**
     * Holds only the newest text typed while a search runs. Each keystroke replaces it, so quick
     * typing of "a", "ab", "abc" runs "a" and then "abc", and "ab" is never searched.
     */
    private SearchTask pendingTask = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutRes2.activity_select_elrania_users);
        activity = this;

        // Starts with the keyboard hidden and lets the layout resize when it opens. The resize is
        // what the global layout listener below measures to detect the keyboard.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Must run before setupListeners, which dereferences every view field assigned here.
        bindViews();

        setupListeners();
    }

    private void bindViews() {
        backLayout = (LinearLayout) findViewById(IdRes.select_elrania_back);
        contentList = (ListView) findViewById(IdRes.select_elrania_content_list);
        searchList = (ListView) findViewById(IdRes.select_elrania_search_list);
        searchEdit = (EditText) findViewById(IdRes.search_contact_edit);
        clearButton = (ImageView) findViewById(IdRes.iv_search_clear);

        contentLayout = (LinearLayout) findViewById(IdRes.select_elrania_content_layout);
        contentFrame = (FrameLayout) findViewById(IdRes.select_elrania_content);
        searchFrame = (FrameLayout) findViewById(IdRes.select_elrania_search);

        noContactText = (TextView) findViewById(IdRes.select_elrania_no_contact);
        contentList = (ListView) findViewById(IdRes.select_elrania_content_list);
        contentSideBar = (NewContactsSideBar) findViewById(IdRes.select_elrania_content_sidebar);
        contentPopText = (TextView) findViewById(IdRes.select_elrania_content_pop);

        searchNullText = (TextView) findViewById(IdRes.select_elrania_search_null);
        searchList = (ListView) findViewById(IdRes.select_elrania_search_list);
        searchSideBar = (NewContactsSideBar) findViewById(IdRes.select_elrania_search_sidebar);
        searchSideBar.setVisibility(View.GONE);
        searchPopText = (TextView) findViewById(IdRes.select_elrania_search_pop);

        rootLayout = (LinearLayout) findViewById(IdRes.root_view);

        searchWatcher = new SearchWatcher();
    }

    private void setupListeners() {
        backLayout.setOnClickListener(this);
        // With no contacts, only the empty message is shown and the watcher is never attached, so
        // search stays inert.
        ArrayList<ContactListItemModel> elraniaList = ContactDataMgr.getInstance().getElraniaContactList();
        if (elraniaList.size() == 0) {
            noContactText.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            noContactText.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);

            searchEdit.addTextChangedListener(searchWatcher);

            searchEdit.setFocusable(true);
            searchEdit.setFocusableInTouchMode(true);
            searchEdit.requestFocus();
            searchEdit.requestFocusFromTouch();
            KeyboardUtil.focusAndShowKeyboard(activity, searchEdit);

            // setText notifies the watcher added above, which runs the empty-text path of
            // afterTextChanged. That path creates contentAdapter and the sidebar for the first
            // time, so without this call the full list would stay unpopulated.
            searchEdit.setText("");

            clearButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    searchEdit.setText("");
                    // Message 1 makes the handler show the keyboard 100 ms later, after the clear
                    // has been processed.
                    handler.sendEmptyMessageDelayed(1, 100L);
                }
            });

            contentSideBar.setTextView(contentPopText);
            contentSideBar.setOnTouchingLetterChangedListener(new NewContactsSideBar.OnTouchingLetterChangedListener() {
                @Override
                public void onTouchingLetterChanged(String s) {
                    // This marker entry is not a letter, so it jumps to the first row instead of
                    // being looked up as a section.
                    if (s.equals("\u2729")) {
                        contentList.setSelection(0);
                    } else {
                        char c = s.charAt(0);
                        // A letter with no matching section returns -1, and the list is left where
                        // it is.
                        int position = contentAdapter.getPositionForSection(c);
                        if (position != -1) {
                            contentList.setSelection(position);
                        }
                    }
                }
            });

            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Compares the window's root height with this layout's height under
                    // ADJUST_RESIZE. For example, 1920 minus 1100 gives 820, which is above 100,
                    // so the keyboard is taken as open and the sidebar is hidden.
                    int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
                    if (heightDiff > 100) {
                        contentSideBar.setVisibility(View.INVISIBLE);
                    } else {
                        // Restores the sidebar only when applySideBar had chosen to show it.
                        if (sideBarVisible) {
                            contentSideBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });


            searchSideBar.setTextView(searchPopText);
            searchSideBar.setOnTouchingLetterChangedListener(new NewContactsSideBar.OnTouchingLetterChangedListener() {
                @Override
                public void onTouchingLetterChanged(String s) {
                    // Unlike the content sidebar, this one has no marker entry, so every touched
                    // label is treated as a letter. It is set to GONE in bindViews and in each
                    // search result, so it never shows.
                    char c = s.charAt(0);
                    int position = searchAdapter.getPositionForSection(c);
                    if (position != -1) {
                        searchList.setSelection(position);
                    }
                }
            });


            searchEdit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyboardUtil.openKeyboard(activity, searchEdit);
                    AnalyticsLogger.getInstance().logEventWithValue("contactTabView", "clickPhoneBookSearch", 0L);
                }
            });

            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, final int actionId, KeyEvent keyEvent) {
                    // Filtering already happens on every keystroke, so the search key only hides
                    // the keyboard. Returning true consumes the action, while other actions fall
                    // through to default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        KeyboardUtil.hideKeyboard(activity);
                        return true;
                    }

                    return false;
                }
            });
        }

    }

    class SearchWatcher implements TextWatcher {

        /**
         * The list reference is fetched once, when bindViews builds the watcher, and every later
         * search and the content adapter use that same reference.
         */
        ArrayList<ContactListItemModel> allContacts = ContactDataMgr.getInstance().getElraniaContactList();
        private String text;

        @Override
        public void beforeTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3) {
            long start = System.currentTimeMillis();


        }

        @Override
        public void onTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3) {

        }

        @Override
        public void afterTextChanged(Editable paramAnonymousEditable) {

            long start = System.currentTimeMillis();
            // Trimming makes whitespace-only input take the empty path and show the full list.
            text = paramAnonymousEditable.toString().trim();

            searchEdit.requestFocus();

            if (text == null || text.length() == 0) {
                // Drops any queued search so that a running one does not chain into stale text
                // after the box is cleared.
                pendingTask = null;
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The view changes are posted through the handler so they run on the main
                        // thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                searchFrame.setVisibility(View.GONE);
                                clearButton.setVisibility(View.GONE);
                                contentFrame.setVisibility(View.VISIBLE);
                                // The adapter is created lazily on the first empty-text pass (the
                                // setText("") in setupListeners) and reused afterwards.
                                if (contentAdapter == null) {
                                    contentAdapter = new ContactPickerAdapter(activity, allContacts);
                                    contentList.setAdapter(contentAdapter);
                                }

                                applySideBar(contentAdapter, contentSideBar, catalogs);
                            }
                        });
                    }
                });
            } else {
                pendingTask = new SearchTask(text, allContacts);
                // Starts a search only when none is running; otherwise the text waits in
                // pendingTask until the running task's result runnable picks it up.
                if (currentTask == null) {
                    currentTask = pendingTask;
                    pendingTask = null;
                    //searching
                    TaskExecutor.getInstance().execute(currentTask);
                }
            }
        }
    }

    private void applySideBar(SectionAdapter adapter, NewContactsSideBar sideBar, String[] catalogs) {
        // Shows the sidebar only when there are at least 20 rows and the count
        // DtUtil.getIndexBarNumber reports for the catalogs is at least 3. With 15 rows, or with
        // 40 rows whose catalogs count as 2, it stays GONE.
        if (adapter.getCount() >= 20) {
            catalogs = DtUtil.getCatalogForSideBar(adapter);
            sideBar.setCatalogs(catalogs);
            int indexBarNums = DtUtil.getIndexBarNumber(catalogs);
            if (indexBarNums >= 3) {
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request or a cancelled result is ignored and the activity stays open.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            ContactListItemModel contactListItem = (ContactListItemModel) data.getSerializableExtra("ContactModel");

            Intent intent = new Intent();
            // Forwards the chosen contact under the same ContactModel key it arrived with.
            intent.putExtra("ContactModel", contactListItem);
            SelectElraniaUserActivity.this.setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    class SearchTask implements Runnable {
        private String keyword;
        private ArrayList<ContactListItemModel> results;
        private ArrayList<ContactListItemModel> contacts;

        public SearchTask(String keyword, ArrayList<ContactListItemModel> items) {
            this.keyword = keyword;
            this.contacts = items;
        }

        @Override
        public void run() {
            //search contacts
            results = DBContactManager.filterContacts(contacts, keyword);
            // Filtering has finished on the executor thread. Showing results and advancing the
            // queue are posted back to the main thread, so currentTask and pendingTask change on
            // one thread only.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The search text was cleared while this search ran; keep the restored content.
                    if (searchEdit.getText().toString().trim().length() == 0) {
                        // Clearing currentTask lets the next keystroke start a search right away.
                        // Nothing is chained here, because the empty-text path already set
                        // pendingTask to null.
                        currentTask = null;
                        return;
                    }
                    clearButton.setVisibility(View.VISIBLE);
                    contentFrame.setVisibility(View.GONE);
                    searchFrame.setVisibility(View.VISIBLE);

                    // An empty result hides the list and shows the no-match text instead of an
                    // empty list.
                    if (results.size() == 0) {
                        searchList.setVisibility(View.GONE);
                        searchNullText.setVisibility(View.VISIBLE);
                        searchSideBar.setVisibility(View.GONE);
                    } else {
                        searchNullText.setVisibility(View.GONE);
                        searchList.setVisibility(View.VISIBLE);
                        searchSideBar.setVisibility(View.GONE);
                        // The first non-empty result creates the adapter, and later ones hand it
                        // the new list and refresh it.
                        if (searchAdapter == null) {
                            searchAdapter = new ContactPickerAdapter(activity, results);
                            searchList.setAdapter(searchAdapter);
                        } else {
                            searchAdapter.refreshContacts(results);
                            searchAdapter.notifyDataSetChanged();
                        }
                    }

                    // Runs the newest queued text, if any, so a chain of searches always ends on
                    // the latest input.
                    if (pendingTask != null) {
                        currentTask = pendingTask;
                        pendingTask = null;
                        TaskExecutor.getInstance().execute(currentTask);
                    } else {
                        currentTask = null;
                    }
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        // The back row is the only view registered with this listener, so other ids do nothing.
        if (v.getId() == IdRes.select_elrania_back) {
            finish();
        }
    }
}
