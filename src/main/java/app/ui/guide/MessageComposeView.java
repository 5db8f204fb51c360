/*
 * Shows a contact list for starting a new message, with two leading rows that pick the kind of
 * group to create, and a picker field whose text filters the contacts. Each text change makes a
 * SearchTask that filters on TaskExecutor and posts its result to the main thread, where it swaps
 * searchAdapter into the list. Only one search runs at a time, and only the newest waiting keyword
 * is kept in pendingSearchTask. Tapping a group row maps it to a group code, then shows a one-time
 * tip dialog or opens MessageComposeGroupActivity with any share data forwarded. The keyboardShown
 * and indexBarShown flags, set by onSizeChanged and updateSideBar, decide when the letter side bar
 * is visible.
 */
package app.ui.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callhistory.db.DBContactManager;
import app.dialog2.GroupTypeDialog;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.ui.adapter.ContactListAdapter;
import app.ui.adapter.ContactSectionAdapter2;
import app.util.LocalInfoPrefs;
import app.util.TaskExecutor;

import java.util.ArrayList;

import me.elrania.app.im.activity.MessageComposeGroupActivity;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.view.NewContactsSideBar;
import me.elrania.app.im.view.contactpicker.ContactPickerView;

public class MessageComposeView extends FrameLayout {
    public ContactPickerView contactPicker;
    public ListView listView;
    public TextView composeTip;
    public TextView noResultView;
    public ContactSectionAdapter2 adapter;
    public ContactListAdapter searchAdapter;
    public RelativeLayout searchBar;
    /**
     * The search currently executing, or null when idle; a new search starts at once only when
     * this is null.
     */
    public SearchTask searchTask;
    /**
     * The newest keyword waiting for the running search to finish; each text change overwrites it,
     * so any older waiting keyword is skipped.
     */
    public SearchTask pendingSearchTask;
    /**
     * Chooses which group codes the two leading rows map to, the search adapter type, and whether
     * the clear button appears while searching.
     */
    public int groupType;
    public ArrayList<ContactListItemModel> contacts;
    public String searchText;
    public NewContactsSideBar sideBar;
    public TextView sideBarPopup;
    public String[] catalogs;
    public boolean keyboardShown;
    public boolean indexBarShown = false;
    public TextView inputToView;
    public ImageView searchIcon;
    public ImageView clearSearchButton;

    /**
     * Which adapter the list currently holds decides how a position is read: section rows, or
     * filtered search rows.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            ListAdapter adapter = listView.getAdapter();


            if (adapter == MessageComposeView.this.adapter) {
                // Rows 0 and 1 of the section adapter are the group-type rows; contacts start at
                // row 2.
                if (position > 1) {
                    ContactListItemModel itemModel = (ContactListItemModel) MessageComposeView.this.adapter.getItem(position);
                    if (itemModel != null) {
                        onContactSelected(itemModel);
                    }
                } else {
                    onSpecialItemClick(position);
                }
            } else {
                //search && select
                ContactListItemModel itemModel = (ContactListItemModel) searchAdapter.getItem(position);
                if (itemModel != null) {
                    onContactSelected(itemModel);
                }
            }
        }
    };

    /**
     * Does nothing here; subclasses can override it to act on a tapped contact.
     */
    public void onContactSelected(ContactListItemModel item) {

    }

    public MessageComposeView(Context context, AttributeSet as) {
        super(context, as);
        initView(context);
    }

    /**
     * Turns a group-type row into a group code: with groupType 1, row 0 gives 2 and row 1 gives 8;
     * with groupType 2, row 0 gives 7 and row 1 gives 9; any other groupType keeps 2.
     */
    public void onSpecialItemClick(int position) {

        // The first two rows pick the kind of group to create
        int groupTypeByPos = 2;

        if (groupType == 1) {

            if (position == 0) {
                groupTypeByPos = 2;
            } else if (position == 1) {
                groupTypeByPos = 8;
            }

        } else if (groupType == 2) {
            if (position == 0) {
                groupTypeByPos = 7;
            } else if (position == 1) {
                groupTypeByPos = 9;
            }
        }

        // The keyboard is hidden only when no search is in progress.
        if (searchText == null || searchText.isEmpty()) {
            contactPicker.hideKeyboard();
        }

        // On the first use of a code the tip dialog is shown instead, and the compose screen is
        // not opened on that tap.
        boolean show = showSettingDialog(groupTypeByPos);

        if (!show) {
            launchComposeActivity(groupTypeByPos);
        }
    }

    public final void initView(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflation must come before the lookups below, which find their views inside this layout.
        layoutInflater.inflate(LayoutRes2.message_compose_view, this);
        contactPicker = (ContactPickerView) findViewById(IdRes.view_contact_picker);
        listView = (ListView) findViewById(IdRes.listview);
        composeTip = (TextView) findViewById(IdRes.tv_compose_tip);
        searchBar = (RelativeLayout) findViewById(IdRes.search_bar);
        noResultView = (TextView) findViewById(IdRes.tv_no_result);
        contactPicker.setPickerTextWatcher(pickerTextWatcher);
        contactPicker.setAutoAddEnable(false);

        sideBar = (NewContactsSideBar) findViewById(IdRes.messages_compose_sidebar);
        sideBarPopup = (TextView) findViewById(IdRes.messages_compose_pop);

        inputToView = (TextView) findViewById(IdRes.contact_pick_input_to_tv);
        searchIcon = (ImageView) findViewById(IdRes.contact_pick_icon_search);
        clearSearchButton = (ImageView) findViewById(IdRes.contact_pick_search_clear);

        sideBar.setTextView(sideBarPopup);
        sideBar.setOnTouchingLetterChangedListener(new NewContactsSideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The marker entry jumps to row 2, the first row after the two group-type rows.
                if (s.equals("\u2729")) {
                    listView.setSelection(2);
                } else {
                    // The section is looked up by the first character of the touched letter; -1
                    // means no such section, so the list stays put.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        listView.setSelection(position);
                    }
                }
            }
        });
        listView.setOnItemClickListener(itemClickListener);

        clearSearchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                contactPicker.clearSearchText();
            }
        });
    }

    public ContactPickerView.PickerTextWatcher pickerTextWatcher = new ContactPickerView.PickerTextWatcher() {
        @Override
        public void onPickerTextChanged(String str) {
            // Stored first so a search result posted later can tell whether the text has since
            // been cleared.
            searchText = str;
            if (str != null && str.length() != 0) {
                sideBar.setVisibility(View.INVISIBLE);
                // Example: typing "a" then "ab" quickly starts a search for "a" and parks "ab",
                // which starts only after the "a" result is posted.
                pendingSearchTask = new SearchTask(str, contacts);
                if (searchTask == null) {
                    searchTask = pendingSearchTask;
                    pendingSearchTask = null;
                    TaskExecutor.getInstance().execute(searchTask);
                }

                if (groupType == 1) {
                    clearSearchButton.setVisibility(View.VISIBLE);
                }

            } else {
                // Clearing drops the waiting search; a search still running finishes, but its
                // result is ignored by the check in SearchTask.
                pendingSearchTask = null;
                listView.setAdapter(adapter);
                updateNoResultView(null, "");
                noResultView.setVisibility(View.GONE);
                // The side bar returns only when the keyboard is hidden and updateSideBar judged
                // the index worth showing.
                if (!keyboardShown && indexBarShown)
                    sideBar.setVisibility(View.VISIBLE);

                clearSearchButton.setVisibility(View.GONE);
            }
        }
    };

    public void clearInput() {
        contactPicker.clearInput();
    }

    /**
     * Filters one list for one keyword off the main thread, then applies the result and chains the
     * next search on the main thread.
     */
    public class SearchTask implements Runnable {
        public String keyword;
        public ArrayList<ContactListItemModel> extraContacts;
        public ArrayList<ContactListItemModel> sourceContacts;
        public ArrayList<ContactListItemModel> filteredContacts;

        public SearchTask(String keyword, ArrayList<ContactListItemModel> models) {
            this.keyword = keyword;
            this.sourceContacts = models;
        }

        @Override
        public void run() {
            // Runs on an executor thread and reads the contacts list captured when the task was
            // made.
            filteredContacts = DBContactManager.filterContacts(sourceContacts, keyword);

            DTApplication.getInstance().postOnMain(new Runnable() {
                @Override
                public void run() {
                    // When the text was cleared meanwhile, the result is dropped, but the next
                    // pending search still starts.
                    if (searchText != null && !searchText.isEmpty()) {

                        if (searchAdapter == null) {
                            // Built lazily on the first result and reused afterwards; groupType 1
                            // gives adapter type 1, any other value gives type 2.
                            int type = (groupType != 1) ? 2 : 1;
                            searchAdapter = new ContactListAdapter(getContext(), type);
                            searchAdapter.setCheckBoxVisibility(View.GONE);
                        }

                        updateNoResultView(filteredContacts, keyword);

                        searchAdapter.setItems(filteredContacts);
                        searchAdapter.setSelectedItems(extraContacts);
                        listView.setAdapter(searchAdapter);
                    }
                    // Chaining here is what keeps at most one SearchTask running; when nothing is
                    // waiting, clearing searchTask lets the next text change start a search at
                    // once.
                    if (pendingSearchTask != null) {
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
     * The no-result text is visible only for an empty or null list with a non-empty keyword, e.g.
     * a filter for "zz" returning nothing; an empty keyword hides it.
     */
    public void updateNoResultView(ArrayList<ContactListItemModel> contactList, String keyword) {

        if (contactList == null || contactList.isEmpty()) {
            if (keyword != null && keyword.length() > 0) {
                noResultView.setVisibility(View.VISIBLE);
            } else {
                noResultView.setVisibility(View.GONE);
            }
        } else {
            noResultView.setVisibility(View.GONE);
        }
    }


    public ContactSectionAdapter2 getAdapter() {
        return adapter;
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Empties the picker and puts the full section list back.
     */
    public void resetAdapter() {

        contactPicker.resetPicker();
        contactPicker.hideKeyboard();
        listView.setAdapter(adapter);
    }

    /**
     * Copies action and type only when both are present; extras are carried only for ACTION_SEND
     * (one stream) and ACTION_SEND_MULTIPLE (a stream list), so other actions get the bare target.
     */
    public final Intent buildShareIntent(Activity activity) {
        Intent dialogIntent = new Intent(activity, MessageComposeGroupActivity.class);
        Intent currentIntent = activity.getIntent();
        String action = currentIntent.getAction();
        String type = currentIntent.getType();
        if (action != null && type != null) {
            dialogIntent.setAction(action);
            dialogIntent.setType(type);

            if (action.equals(android.content.Intent.ACTION_SEND)) {
                Bundle stuff = new Bundle();

                Parcelable stream = currentIntent.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
                stuff.putParcelable(Intent.EXTRA_STREAM, stream);
                dialogIntent.putExtras(stuff);
            } else if (action.equals(android.content.Intent.ACTION_SEND_MULTIPLE)) {
                ArrayList<Parcelable> streams = currentIntent.getParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM);
                dialogIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, streams);
            }
        }
        return dialogIntent;
    }

    public void updateSideBar() {

        // The index shows only for 20 or more rows that also yield at least 3 index buttons; e.g.
        // 25 rows giving 2 buttons keep it GONE.
        if (this.adapter.getCount() >= 20) {

            catalogs = DtUtil.getCatalogForSideBar(adapter);
            sideBar.setCatalogs(catalogs);

            int indexBtnNumber = DtUtil.getIndexBarNumber(catalogs);

            if (indexBtnNumber >= 3) {
                sideBar.setVisibility(View.VISIBLE);
                // Still marked shown while the keyboard is up, so it reappears once the keyboard
                // hides.
                if (keyboardShown) {
                    sideBar.setVisibility(View.INVISIBLE);
                }
                indexBarShown = true;
            } else {
                sideBar.setVisibility(View.GONE);
                indexBarShown = false;
            }

        } else {
            sideBar.setVisibility(View.GONE);
            indexBarShown = false;
        }

    }

    /**
     * Each code has its own stored flag; the first call for a code sets the flag, shows the dialog
     * and returns true, and later calls return false. Codes 2 and any unknown code share the
     * default flag.
     */
    public final boolean showSettingDialog(int groupType) {

        boolean show = false;

        switch (groupType) {
            case 8: {
                if (!LocalInfoPrefs.isInappBroadcastTipShowed()) {
                    show = true;
                    LocalInfoPrefs.saveHasInappBroadcastTipShowed(true);
                }
            }
            break;
            case 7: {
                if (!LocalInfoPrefs.isSmsGroupTipShowed()) {
                    show = true;
                    LocalInfoPrefs.saveHasSmsGroupTipShowed(true);
                }
            }
            break;
            case 9: {
                if (!LocalInfoPrefs.isSmsBroadcastTipShowed()) {
                    show = true;
                    LocalInfoPrefs.saveHasSmsBroadcastTipShowed(true);
                }
            }
            break;
            default: {
                if (!LocalInfoPrefs.isElraniaGroupTipShowed()) {
                    show = true;
                    LocalInfoPrefs.saveHasElraniaGroupTipShowed(true);
                }

            }
            break;
        }

        if (show) {
            GroupTypeDialog dialog = new GroupTypeDialog(getContext(), groupType);
            dialog.show();
        }

        return show;
    }

    public final void launchComposeActivity(int groupType) {
        // The view must sit in an Activity context, or this cast throws ClassCastException.
        Activity activity = (Activity) getContext();

        Intent intent = this.buildShareIntent(activity);

        intent.putExtra("group_type", groupType);

        // Started for a result under request code 7001, with the group code under "group_type".
        activity.startActivityForResult(intent, 7001);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A height gain over 100 px is read as the keyboard closing; any smaller gain or any
        // shrink is read as it opening. E.g. 800 to 1200 gives 400, keyboard hidden; 1200 to 800
        // gives -400, keyboard shown.
        int heightDiff = h - oldh;

        if (heightDiff > 100) {
            // hide keyboard
            contactPicker.hideKeyboard();
            keyboardShown = false;
            {
                // The side bar comes back only when no search is active, since searching keeps it
                // invisible.
                if (searchText == null || searchText.isEmpty()) {
                    if (indexBarShown)
                        sideBar.setVisibility(View.VISIBLE);
                }
            }
        } else {
            keyboardShown = true;
            sideBar.setVisibility(View.INVISIBLE);
            // show keyboard
        }
    }

}
