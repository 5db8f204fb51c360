/*
 * Shows the phone-book contacts as a list the user can pick from, with a search box that filters
 * them and an optional letter side bar for jumping to a section. onCreate reads the "title" extra,
 * binds the views, then loadContacts fills the shared pending-contact list in ContactDataMgr in
 * the background when READ_CONTACTS is granted, and showContactList builds the adapter and wires
 * the search box and side bars. Without the permission, checkContactPermission inflates a prompt
 * whose link runs a guide, then requests the permission; on grant, refreshContacts syncs and
 * reloads. Each non-empty search runs as a SearchTask on TaskExecutor, with at most one in flight
 * and only the newest query queued. When a started activity returns RESULT_OK, its "ContactModel"
 * extra is passed back as this activity's result.
 */
package me.elrania.app.im.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.OnPermissionCallback;

import kotlin.Unit;

import app.ui.adapter.ContactSelectAdapter;
import app.ui.adapter.SectionAdapter;
import app.analytics.AnalyticsLogger;
import app.core.ContactDataMgr;
import app.permission.PermissionHelper;
import app.util.KeyboardUtil;
import app.util.TaskExecutor;
import app.resources.LayoutRes2;
import app.resources.IdRes;
import app.callhistory.db.DBContactManager;

import java.util.ArrayList;
import java.util.List;

import me.elrania.app.im.dialog.requestcontact.ContactsScene;
import me.elrania.app.im.dialog.requestcontact.RequestContactsUtilKt;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.view.NewContactsSideBar;

public class SelectContactActivity extends DTActivity implements View.OnClickListener {
    /**
     * The search now in flight, non-null from the moment it is started until its main-thread
     * update ends; the watcher queues new queries while it is set.
     */
    public SearchTask searchTask = null;
    /**
     * Latest query typed while a search ran; each keystroke replaces it, so only the newest waits
     * and skipped queries never run.
     */
    public SearchTask pendingSearchTask = null;
    public String[] catalogs = null;
    public LinearLayout contentLayout;
    public ListView contentListView;
    public FrameLayout contentFrame;
    public FrameLayout searchFrame;
    public NewContactsSideBar contentSideBar;
    public TextView contentPopText;
    public ListView searchListView;
    public NewContactsSideBar searchSideBar;
    public TextView searchPopText;
    public TextView noContactsView;
    public TextView noSearchResultView;
    public EditText searchEdit;
    public ImageView clearSearchButton;
    public ContactSelectAdapter contactAdapter;
    public ContactSelectAdapter searchAdapter;
    public TextWatcher searchWatcher;
    public ProgressBar progressBar;
    public LinearLayout rootLayout;
    public LinearLayout backLayout;
    /**
     * Set to this in onCreate before initViews; used as the context for adapters and keyboard
     * helpers.
     */
    public Activity activity;
    /**
     * Taken from the "title" intent extra and handed to each adapter through setSearchText; null
     * when the extra is absent.
     */
    public String title = null;
    /**
     * Built while the activity is constructed on the main thread, so it and every runnable posted
     * to it run there and may touch views. Message 1 hides the keyboard; the clear button sends it
     * after 100 ms.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                KeyboardUtil.hideKeyboard(SelectContactActivity.this);
            }
        }
    };
    /**
     * Records updateSideBar's last decision so the layout listener can show the content side bar
     * again once the keyboard closes.
     */
    public boolean indexBarShown;
    /**
     * Null until checkContactPermission inflates the prompt; being non-null also stops a second
     * inflation.
     */
    public ViewStub permissionStub;

    /**
     * Called after the permission is granted: hides the prompt, shows the content area and
     * spinner, runs the sync on the executor thread, then hands over to loadContactList, which
     * does its own sync and load.
     */
    public final void refreshContacts() {
        permissionStub.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                DTApplication.getInstance().runSyncOnce();

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadContactList();
                    }
                });
            }
        });
    }

    /**
     * Must run before loadContacts and checkContactPermission, which use these views. The search
     * watcher is built here, so its contact list is whatever ContactDataMgr holds at this moment.
     */
    public final void initViews() {
        backLayout = (LinearLayout) findViewById(IdRes.sel_contact_all_back);
        searchEdit = (EditText) findViewById(IdRes.search_contact_edit);
        searchWatcher = new SearchTextWatcher();
        searchEdit.addTextChangedListener(searchWatcher);
        noContactsView = (TextView) this.findViewById(IdRes.phonebook_no_contacts);
        noSearchResultView = (TextView) findViewById(IdRes.phonebook_search_null);
        clearSearchButton = (ImageView) findViewById(IdRes.iv_search_clear);
        contentLayout = (LinearLayout) findViewById(IdRes.phonebook_content_layout);
        contentFrame = (FrameLayout) findViewById(IdRes.phonebook_content);
        searchFrame = (FrameLayout) findViewById(IdRes.phonebook_search);

        contentListView = (ListView) findViewById(IdRes.phonebook_content_list);
        contentSideBar = (NewContactsSideBar) findViewById(IdRes.phonebook_content_sidebar);
        contentPopText = (TextView) findViewById(IdRes.phonebook_content_pop);

        searchListView = (ListView) findViewById(IdRes.phonebook_search_list);
        searchSideBar = (NewContactsSideBar) findViewById(IdRes.phonebook_search_sidebar);
        // The search side bar starts hidden, and SearchTask keeps it hidden for every result.
        searchSideBar.setVisibility(View.GONE);
        searchPopText = (TextView) findViewById(IdRes.phonebook_search_pop);
        noSearchResultView = (TextView) findViewById(IdRes.phonebook_search_null);

        progressBar = (ProgressBar) findViewById(IdRes.phonebook_progressBar);
        rootLayout = (LinearLayout) findViewById(IdRes.root_view);
        // The click goes to onClick, which finishes the activity.
        backLayout.setOnClickListener(this);
    }

    /**
     * Reuses pending contacts already held by ContactDataMgr. When it holds none, the spinner
     * shows and the side bar hides; with READ_CONTACTS the list loads in LoadContactsTask, and
     * without it showContactList shows the empty-list view, which checkContactPermission then
     * replaces with the prompt.
     */
    public final void loadContacts() {
        if (ContactDataMgr.getInstance().getPendingContacts().size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            contentSideBar.setVisibility(View.GONE);
            if (PermissionHelper.hasPermissions(Manifest.permission.READ_CONTACTS)) {
                new LoadContactsTask().execute(null, null, null);
            } else {
                showContactList();
            }
        } else {
            showContactList();
        }
    }

    public final void checkContactPermission() {
        // A ViewStub can be inflated only once, so return after the first time.
        if(permissionStub != null){
            return;
        }
        if (!PermissionHelper.hasPermissions(Manifest.permission.READ_CONTACTS)) {
            // Hides the empty-list view that showContactList may just have shown, so only the
            // permission prompt remains.
            noContactsView.setVisibility(View.GONE);
            permissionStub = (ViewStub) this.findViewById(IdRes.select_contact_permission);
            View permissionView = permissionStub.inflate();

            TextView permissionText = (TextView) permissionView.findViewById(IdRes.id_contact_openpermission);
            permissionText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            permissionText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The scene comes from this activity's intent; when the guide reports true,
                    // the system permission request follows, and on false nothing happens.
                    RequestContactsUtilKt.requestContactsGuide(ContactsScene.Companion.fromIntent(getIntent()),
                    new kotlin.jvm.functions.Function1<Boolean, Unit>() {

                        @Override
                        public Unit invoke(Boolean result) {
                            if (result) {
                                requestContactPermission();
                            }
                            return null;
                        }
                    });
                }
            });
        }
    }

    /**
     * Posts to uiHandler so the prompt and spinner change on the main thread from any caller, then
     * syncs and reads the contacts on the executor and posts the result back to the main thread.
     */
    public final void loadContactList() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                permissionStub.setVisibility(View.GONE);

                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        DTApplication.getInstance().runSyncOnce();
                        final ArrayList<ContactListItemModel> contacts = DBContactManager.loadSmsComposeListFromMemory();
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Skips the update when the activity is closing, so the result
                                // does not refill the shared list that onDestroy clears.
                                if (isFinishing()) {
                                    return;
                                }
                                // Must precede showContactList, which decides between list and
                                // empty view from the manager's count.
                                ContactDataMgr.getInstance().resetPendingContacts(contacts);
                                showContactList();
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The "from_which_activity" extra defaults to -1, meaning absent; any other value is passed to
     * the adapter's onPositionChanged.
     */
    public final void applyFromWhichActivity(ContactSelectAdapter adapter) {
        int from = getIntent().getIntExtra("from_which_activity", -1);
        if (from != -1) {
            adapter.onPositionChanged(from);
        }
    }

    /**
     * With no pending contacts it shows the empty view and returns before binding anything.
     * Otherwise it shows the content frame, builds the content adapter on the first call only,
     * sizes the side bar, resets and focuses the search box, and binds the listeners.
     */
    public final void showContactList() {
        if (ContactDataMgr.getInstance().getPendingContacts().size() == 0) {
            noContactsView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            return;
        }

        noContactsView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        contentFrame.setVisibility(View.VISIBLE);
        searchFrame.setVisibility(View.GONE);
        // create contacts adapter
        if (contactAdapter == null) {
            contactAdapter = new ContactSelectAdapter(activity, ContactDataMgr.getInstance().getPendingContacts());
            contactAdapter.setSearchText(title);
            contentListView.setAdapter(contactAdapter);
            applyFromWhichActivity(contactAdapter);
        }

        // set contents sidebar
        updateSideBar(contactAdapter, contentSideBar, catalogs);

        // set search contacts
        searchEdit.setText("");
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        searchEdit.requestFocusFromTouch();
        // Focuses the box and brings up the keyboard through the helper.
        KeyboardUtil.focusSearchKeyboard(activity, searchEdit);
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.openSearchKeyboard(activity, searchEdit);
                AnalyticsLogger.getInstance().logEventWithValue("contactTabView", "clickPhoneBookSearch", 0L);
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // The keyboard's search key only closes the keyboard, since filtering already
                // follows every edit; returning false leaves other actions to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtil.dismissKeyboard(activity);
                    return true;
                }
                return false;
            }
        });
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
                // The text reset runs first; the delayed message 1 then hides the keyboard.
                uiHandler.sendEmptyMessageDelayed(1, 100);
            }
        });

        // bind content sidebar
        contentSideBar.setTextView(contentPopText);
        contentSideBar.setOnTouchingLetterChangedListener(new NewContactsSideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The star entry jumps to the top of the list.
                if (s.equals("✩")) {
                    contentListView.setSelection(0);
                    return;
                }
                // Looks up the section by the letter's first character; -1 means no such section,
                // so the list stays where it is.
                int position = contactAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    contentListView.setSelection(position);
                }

            }
        });
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // With SOFT_INPUT_ADJUST_RESIZE the layout shrinks while the keyboard is open.
                // Example: root view 1920 and layout 1100 gives 820, over 100, so the bar goes
                // INVISIBLE; layout 1900 gives 20, and the bar returns only if indexBarShown.
                int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
                if (heightDiff > 100) {
                    contentSideBar.setVisibility(View.INVISIBLE);
                } else if (indexBarShown) {
                    contentSideBar.setVisibility(View.VISIBLE);
                }
            }
        });
        // bind search sidebar
        searchSideBar.setTextView(searchPopText);
        searchSideBar.setOnTouchingLetterChangedListener(new NewContactsSideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Same section lookup as the content bar, against the search adapter.
                int position = searchAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    searchListView.setSelection(position);
                }
            }
        });
    }

    /**
     * Fewer than 20 items always hides the bar. Otherwise the catalog built from the adapter is
     * set on the bar, which shows only when DtUtil rates it at 3 or more; for example, 25 contacts
     * rated 2 stay hidden. indexBarShown follows each outcome.
     */
    public final void updateSideBar(SectionAdapter myAdapter, NewContactsSideBar sidebar, String[] catalog) {
        if (myAdapter.getCount() >= 20) {
            catalog = DtUtil.getCatalogForSideBar(myAdapter);
            sidebar.setCatalogs(catalog);
            int indexBarValue = DtUtil.getIndexBarNumber(catalog);
            if (indexBarValue >= 3) {
                sidebar.setVisibility(View.VISIBLE);
                indexBarShown = true;
            } else {
                sidebar.setVisibility(View.GONE);
                indexBarShown = false;
            }
        } else {
            sidebar.setVisibility(View.GONE);
            indexBarShown = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK returns the chosen "ContactModel" to the caller and closes; other results
        // leave this screen open.
        if (resultCode == Activity.RESULT_OK) {
            ContactListItemModel model = (ContactListItemModel) data.getSerializableExtra("ContactModel");
            Intent intent = new Intent();
            intent.putExtra("ContactModel", model);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Only afterTextChanged acts; the other two callbacks are empty.
     */
    public class SearchTextWatcher implements TextWatcher {
        public ArrayList<ContactListItemModel> contactList = new ArrayList<ContactListItemModel>();
        public String searchText;

        public SearchTextWatcher() {
            // The list is fixed here; later searches filter this list.
            contactList = ContactDataMgr.getInstance().getPendingContacts();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimming makes whitespace-only text count as empty.
            searchText = s.toString().trim();
            if (searchText != null && searchText.length() != 0) {
                // Example: typing "a", "ab", "abc" quickly starts "a"; "ab" is queued, then
                // replaced by "abc", which runs when "a" finishes, while "ab" never runs.
                pendingSearchTask = new SearchTask(searchText, contactList);
                if (searchTask == null) {
                    searchTask = pendingSearchTask;
                    pendingSearchTask = null;
                    TaskExecutor.getInstance().execute(searchTask);
                }
            } else {
                // Drops any queued query and restores the full list; the view changes are posted
                // back to the main thread.
                pendingSearchTask = null;
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                searchFrame.setVisibility(View.GONE);
                                clearSearchButton.setVisibility(View.GONE);
                                contentFrame.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                };

                TaskExecutor.getInstance().execute(task);
            }
        }
    }

    /**
     * Filters on the executor thread, then applies results on the main thread and starts any
     * queued query.
     */
    public class SearchTask implements Runnable {
        public String query;
        public ArrayList<ContactListItemModel> results;
        public ArrayList<ContactListItemModel> contacts;

        public SearchTask(String query, ArrayList<ContactListItemModel> contacts) {
            this.query = query;
            this.contacts = contacts;
        }

        @Override
        public void run() {
            // Written on the worker thread and read only in the runnable posted below.
            results = DBContactManager.filterContacts(contacts, query);
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The search text was cleared while this search ran; keep the restored content.
                    if (searchEdit.getText().toString().trim().length() == 0) {
                        // Clearing it lets the next non-empty keystroke start a search at once.
                        searchTask = null;
                        return;
                    }
                    clearSearchButton.setVisibility(View.VISIBLE);
                    contentFrame.setVisibility(View.GONE);
                    searchFrame.setVisibility(View.VISIBLE);
                    // No matches shows the no-result hint instead of the list.
                    if (results.size() == 0) {
                        searchListView.setVisibility(View.GONE);
                        noSearchResultView.setVisibility(View.VISIBLE);
                        searchSideBar.setVisibility(View.GONE);
                    } else {
                        noSearchResultView.setVisibility(View.GONE);
                        searchListView.setVisibility(View.VISIBLE);
                        searchSideBar.setVisibility(View.GONE);
                        // The adapter is built on the first non-empty result and afterwards only
                        // gets new contacts and a refresh.
                        if (searchAdapter == null) {
                            searchAdapter = new ContactSelectAdapter(activity, results);
                            searchAdapter.setSearchText(title);
                            searchListView.setAdapter(searchAdapter);
                            applyFromWhichActivity(searchAdapter);
                        } else {
                            searchAdapter.setContacts(results);
                            searchAdapter.notifyDataSetChanged();
                        }
                    }
                    // start the search queued while this one ran
                    if (pendingSearchTask != null) {
                        // searchTask stays set until here, which is what kept the watcher queueing
                        // rather than starting searches.
                        searchTask = pendingSearchTask;
                        pendingSearchTask = null;
                        TaskExecutor.getInstance().execute(searchTask);
                    } else {
                        searchTask = null;
                    }
                }
            });
        }
    }

    /**
     * Reads the contacts on a background thread; onPostExecute runs on the main thread.
     */
    public class LoadContactsTask extends AsyncTask<Void, Void, ArrayList<ContactListItemModel>> {

        @Override
        public ArrayList<ContactListItemModel> doInBackground(Void... params) {
            return DBContactManager.loadSmsComposeListFromMemory();
        }

        @Override
        public void onPostExecute(ArrayList<ContactListItemModel> contacts) {
            // Same closing guard as loadContactList, so a late result does not refill the cleared
            // shared list.
            if (isFinishing()) {
                return;
            }
            ContactDataMgr.getInstance().resetPendingContacts(contacts);
            showContactList();
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back area is registered with this listener; it closes the screen.
        if (v.getId() == IdRes.sel_contact_all_back) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_select_contact_all);
        
        this.title = this.getIntent().getStringExtra("title");
        
        // change soft input mode
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Must be set before initViews and loadContacts, since showContactList passes it to the
        // adapter and keyboard helpers.
        activity = this;
        initViews();
        loadContacts();

        // Runs after loadContacts so its hiding of the empty view wins over the one
        // showContactList just displayed.
        checkContactPermission();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the shared list so the next opening reloads it; loadContacts loads only when the
        // list is empty.
        ContactDataMgr.getInstance().clearPendingContacts();
    }

    /**
     * Asks for both read and write contact permissions; on grant, refreshContacts hides the prompt
     * and reloads the list.
     */
    public final void requestContactPermission() {
        XXPermissions permissions = XXPermissions.with(this);
        permissions.permission(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        permissions.request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted, boolean allGranted) {
                        refreshContacts();
                    }
                });
    }
}
