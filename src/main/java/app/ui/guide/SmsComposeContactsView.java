/*
 * Shows a contact picker for composing an SMS, listing phone contacts with section side bars, a
 * live text search, and a chip-style picker field where numbers can also be typed directly.
 * Construction registers a receiver for the contacts-loaded broadcast, then either waits for it
 * or, if all contacts are already loaded, starts the background list load at once; either way the
 * receiver is unregistered once loading starts. Clicks in either list toggle a contact in
 * selectedContacts, which is shared with both adapters, the picker chips and the optional
 * selection listener. Text typed in the picker drives a search that runs at most one task at a
 * time on TaskExecutor and shows results on the main thread through handler.
 */
package app.ui.guide;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.R;
import app.ui.adapter.ContactComposeAdapter;
import app.ui.adapter.SectionAdapter;
import app.core.ContactDataMgr;
import app.util.AndroidCompat;
import app.util.BroadcastActions;
import app.util.TaskExecutor;
import app.callhistory.db.DBContactManager;

import java.util.ArrayList;
import java.util.regex.Pattern;

import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.util.PhoneNumberParser;
import me.elrania.app.im.view.NewContactsSideBar;
import me.elrania.app.im.view.contactpicker.ContactPickerView;
import me.syvovik.app.im.log.TZLog;

public class SmsComposeContactsView extends FrameLayout {
    private Activity activity;
    private ContactPickerView contactPicker;

    private View allContactsContent;
    private ListView allUsersList;
    private NewContactsSideBar allUsersSideBar;
    private TextView allUsersPopup;
    private TextView emptyView;
    private ContactComposeAdapter contactAdapter;

    private TextView progressBar;
    private View searchContainer;
    private View progressBar2;
    private ListView searchUsersList;
    private NewContactsSideBar searchUsersSideBar;
    private TextView searchUsersPopup;
    private ContactComposeAdapter searchAdapter;

    private ArrayList<ContactListItemModel> contactList;
    private ArrayList<ContactListItemModel> selectedContacts;

    private String[] sideBarCatalogs;
    private boolean indexBarEnabled = false;
    private boolean keyboardShown = false;
    private OnSelectContactChangedListener selectListener;

    /**
     * Runs the filtered database load off the main thread; onPostExecute runs on the main thread,
     * so contactList is only replaced there and the UI is rebuilt right after.
     */
    class ContactLoadTask extends AsyncTask<Void, Void, ArrayList<ContactListItemModel>>{
        @Override
        protected ArrayList<ContactListItemModel> doInBackground(Void... params) {
            return DBContactManager.loadSmsComposeList(filterNumbers);
        }

        @Override
        protected void onPostExecute(ArrayList<ContactListItemModel> result) {
            contactList = result;
            populateContactList();
            // populateContactList makes progressBar2 visible, so hiding it must come after that
            // call or the spinner would stay on screen.
            if(progressBar2 != null) {
                progressBar2.setVisibility(View.GONE);
            }
        }
    }

    private BroadcastReceiver contactsChangedReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            // On the loaded broadcast, starts the list load and unregisters itself, clearing
            // receiverRegistered so onDetachedFromWindow doesn't unregister it a second time.
            if(BroadcastActions.ACTION_CONTACTS_LOADED.equals(intent.getAction())){
                new ContactLoadTask().execute(null, null, null);
                if(progressBar2 != null) {
                    progressBar2.setVisibility(View.VISIBLE);
                }
                context.unregisterReceiver(contactsChangedReceiver);
                receiverRegistered = false;
            }
        }
    };

    /**
     * One search pass: filtering runs on the executor thread, then the result is posted to the
     * main thread, where the next queued search, if any, is launched, keeping at most one search
     * running.
     */
    private class ContactSearchTask implements Runnable {
        private String searchText;
        private ArrayList<ContactListItemModel> results;

        ContactSearchTask(String searchText, ArrayList<ContactListItemModel> contactList) {
            this.searchText = searchText;
        }

        @Override
        public void run() {
            results = filterContactsByText(searchText);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // If the query was cleared while this pass ran, the result is dropped and the
                    // slot freed so the next startSearch starts a task at once.
                    if(!searching) {
                        searchTask = null;
                        return;
                    }

                    showSearchResult(results, searchText);
                    // Only the latest pending task survives: typing "a", "ab", "abc" quickly runs
                    // "a", queues "ab", replaces it with "abc", then after "a" is shown runs "abc"
                    // and never "ab".
                    if(pendingSearchTask != null) {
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

    public interface OnSelectContactChangedListener {
        void onContactSelected(ContactListItemModel contact);
        void onContactDeselected(ContactListItemModel contact);
    }

    /**
     * A single Toast is reused so repeated selections update one message with the current count
     * instead of stacking new toasts.
     */
    Toast toast;
    boolean showSelectTip = true;
    private void showSelectTip() {
        if(!showSelectTip) {
            return;
        }
        if(toast == null){
            toast = Toast.makeText(activity, activity.getString(R.string.contact_selected_tip, selectedContacts.size()), Toast.LENGTH_SHORT);
            toast.show();
        }else{
            toast.setText(activity.getString(R.string.contact_selected_tip, selectedContacts.size()));
            toast.show();
        }
    }

    private String lastInputText = "";
    /**
     * Numbers handed to the constructor and passed to DBContactManager.loadSmsComposeList when the
     * list is loaded.
     */
    private ArrayList<String> filterNumbers = null;
    /**
     * Tracks whether contactsChangedReceiver is still registered, since it can be unregistered in
     * loadContacts, in onReceive or on detach.
     */
    private boolean receiverRegistered = false;
    private ContactPickerView.ContactAddListener addContactListener = new ContactPickerView.ContactAddListener() {
        @Override
        public void onContactAdd(String content) {
            // Empty input is ignored; otherwise the typed text becomes a selected contact, and the
            // tip toast shows the new count.
            if(content != null && !content.isEmpty()) {
                handleInputContent(content);
                if(selectedContacts != null && selectedContacts.size() > 0){
                    showSelectTip();
                }
            }
        }
    };

    /**
     * The picker deletes chips by the key built in cacheContactName, so the selected contact is
     * found by rebuilding the same key for each entry.
     */
    private ContactPickerView.ContactDelListener delContactListener = new ContactPickerView.ContactDelListener() {
        @Override
        public void onContactDelete(String contactID, String contactName) {
            ContactListItemModel contactModel = null;
            for(ContactListItemModel item : selectedContacts) {
                // contactId plus the String number concatenates, e.g. id 42 and number "5551234"
                // give "425551234"; the same key is built wherever chips are added or removed.
                String id = String.valueOf(item.getContactId() + item.getContactNum());
                if(contactID.equals(id)) {
                    contactModel = item;
                    TZLog.d("MessageComposeSMSView", " find the contact name = "+contactModel.getContactNameForUI()
                        + " and will remove it");
                    break;
                }
            }
            if (contactModel != null) {
                selectedContacts.remove(indexOfSelectedContact(contactModel));
                // Adapters exist only after a non-empty list was populated, so the refresh is
                // skipped otherwise.
                if (contactList != null && contactList.size() > 0) {
                    setSysMessageAdapterSelectedContacts(selectedContacts);
                }
                if(selectListener != null) {
                    selectListener.onContactDeselected(contactModel);
                }
            }
        }
    };

    private ContactPickerView.PickerTextWatcher inputTextWatcher = new ContactPickerView.PickerTextWatcher() {
        @Override
        public void onTextChanged(String text) {
            // Stored so callers can read the raw picker text through getLastInputText.
            lastInputText = text;
            TZLog.d("MessageComposeSMSView", "onTextChanged text = " + text);
            startSearch(text);
        }
    };

    public SmsComposeContactsView(Activity context, ArrayList<String> numbers) {
        super(context);
        // Registered before initViews, because loadContacts may unregister it right away when
        // contacts are already loaded.
        AndroidCompat.registerReceiverCompat(context, contactsChangedReceiver, new IntentFilter(BroadcastActions.ACTION_CONTACTS_LOADED));
        receiverRegistered = true;

        this.filterNumbers = numbers;
        initViews(context);
    }

    private void initViews(Activity context) {
        this.activity = context;

        LayoutInflater.from(context).inflate(R.layout.messages_compose_all, this);

        progressBar = (TextView) findViewById(R.id.msg_phonebook_search_null);
        progressBar2 = findViewById(R.id.rl_progress_bar);
        allContactsContent = findViewById(R.id.contacts_all_content);
        searchContainer = findViewById(R.id.contacts_all_search);
        contactPicker = (ContactPickerView)findViewById(R.id.view_contact_picker);

        allUsersList = (ListView)findViewById(R.id.messages_all_users_list);
        allUsersSideBar = (NewContactsSideBar) findViewById(R.id.messages_all_users_sidebar);
        allUsersPopup = (TextView) findViewById(R.id.messages_all_users_pop);

        searchUsersList = (ListView) findViewById(R.id.messages_all_user_search_list);
        searchUsersSideBar = (NewContactsSideBar) findViewById(R.id.messages_all_user_search_sidebar);
        searchUsersPopup = (TextView) findViewById(R.id.messages_all_user_search_pop);

        emptyView = (TextView) findViewById(R.id.tv_empty);

        // Created before the picker listeners are attached, since every listener and adapter
        // refresh reads this list.
        selectedContacts = new ArrayList<>();
        contactPicker.setOnContactAddListener(addContactListener);
        contactPicker.setOnContactDelListener(delContactListener);
        contactPicker.setPickerTextWatcher(inputTextWatcher);
        contactPicker.setIsFromSMSView(true);

        loadContacts(context);
    }

    private void loadContacts(Context context) {
        // Contacts not yet fully loaded: the receiver stays registered and starts the load on the
        // broadcast instead.
        if(!ContactDataMgr.getInstance().isLoadedAll()){
            //contacts are loaded once contactsChangedReceiver gets the broadcast
            return;
        }

        context.unregisterReceiver(contactsChangedReceiver);
        receiverRegistered = false;
        new ContactLoadTask().execute(null, null, null);
        if(progressBar2 != null) {
            progressBar2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the full-list adapter and wires both lists' clicks and both side bars; called on
     * each load result.
     */
    private void populateContactList(){
        // Empty or missing results skip all wiring, so the side bar listeners and contactAdapter
        // stay unset in that case.
        if(contactList == null || contactList.size() == 0) {
            showEmptyState();
            return;
        }

        emptyView.setVisibility(View.GONE);
        allContactsContent.setVisibility(View.VISIBLE);

        contactAdapter = new ContactComposeAdapter(activity, contactList == null ? new ArrayList<ContactListItemModel>():contactList);
        allUsersList.setAdapter(contactAdapter);
        setupSideBar(contactAdapter, allUsersSideBar, sideBarCatalogs);
        if(progressBar2 != null) {
            progressBar2.setVisibility(View.VISIBLE);
        }

        allUsersList.setOnItemClickListener(new ListView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
                TZLog.d("MessageComposeSMSView", "onItemClick position = " + position);
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof ContactListItemModel) {
                    SmsComposeContactsView.this.onContactItemClick((ContactListItemModel) item);
                }
            }

        });

        searchUsersList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof ContactListItemModel) {
                    SmsComposeContactsView.this.onContactItemClick((ContactListItemModel) item);
                }
            }
        });

        allUsersSideBar.setTextView(allUsersPopup);
        allUsersSideBar.setOnTouchingLetterChangedListener(new NewContactsSideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The star entry at the top of the side bar jumps to the first row; other letters
                // map to their section start, and -1 (no such section) leaves the position
                // unchanged.
                if(s.equals("\u2729")){
                    allUsersList.setSelection(0);
                }else {
                    int position = contactAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        allUsersList.setSelection(position);
                    }
                }
            }
        });

        searchUsersSideBar.setTextView(searchUsersPopup);
        searchUsersSideBar.setOnTouchingLetterChangedListener(new NewContactsSideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                int position = searchAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    searchUsersList.setSelection(position);
                }
            }
        });
    }

    /**
     * Both adapters share the same selectedContacts list, so each only needs the reference set and
     * a redraw to show current check states.
     */
    private void setSysMessageAdapterSelectedContacts(ArrayList<ContactListItemModel> selectedContactList) {
        TZLog.d("MessageComposeSMSView", "setSysMessageAdapterSelectedContacts");
        if(contactAdapter != null){
            contactAdapter.setSelectedContacts(selectedContactList);
            contactAdapter.notifyDataSetChanged();
        }
        if (searchAdapter != null){
            searchAdapter.setSelectedContacts(selectedContactList);
            searchAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Adds a picker chip keyed by id plus number, the key the delete listener later matches on.
     */
    private void cacheContactName(ContactListItemModel contactModel) {
        String contactID = String.valueOf(contactModel.getContactId() + contactModel.getContactNum());
        String contactName = contactModel.getContactNameForUI();

        contactPicker.addContactItem(contactID, contactName);
    }

    /**
     * Only empties the list; adapters, picker chips and the listener aren't updated here.
     */
    public void clearSelectedContacts(){
        if(selectedContacts != null){
            selectedContacts.clear();
        }
    }

    /**
     * Linear scan of the loaded list by exact number string; returns the first match, or null when
     * nothing is loaded or nothing matches.
     */
    private ContactListItemModel findContactByNum(String number) {
        if(contactList == null){
            return null;
        }
        ContactListItemModel checkContactModel;
        for (ContactListItemModel model : contactList) {
            checkContactModel = model;
            String contactNum = checkContactModel.getContactNum();
            if (contactNum.equals(number)) {
                return checkContactModel;
            }
        }

        return null;
    }

    /**
     * A contact matches when both its id and its number equal the given contact's; returns its
     * position in selectedContacts or -1.
     */
    private int indexOfSelectedContact(ContactListItemModel contact) {
        TZLog.d("MessageComposeSMSView", "isContactSeleted model contactid: " + contact.getContactId() + ", contact num: " + contact.getContactNum());

        int index = -1;
        // index is incremented before the check, so the first entry yields 0.
        for (ContactListItemModel contactModel : selectedContacts) {
            index++;
            if ((contactModel.getContactId() == contact.getContactId()) && (contactModel.getContactNum().equals(contact.getContactNum()))) {
                return index;
            }
        }

        return -1;
    }

    public String getLastInputText() {
        return lastInputText;
    }

    /**
     * Toggles selection: a contact already selected is removed, with its chip deleted and the
     * listener told; otherwise it is appended, given a chip, and announced.
     */
    private void onContactItemClick(ContactListItemModel contact){
        TZLog.d("MessageComposeSMSView", "handleMessagesListItemClick contact" + contact);
        if(contact != null) {
            boolean add = true;
            int index = indexOfSelectedContact(contact);
            if (index != -1) {
                selectedContacts.remove(index);
                add = false;
            } else {
                selectedContacts.add(contact);
            }
            // Adapters are refreshed before the chip and listener calls so the list's check marks
            // update in both directions.
            setSysMessageAdapterSelectedContacts(selectedContacts);

            if (add) {
                cacheContactName(contact);
                if (selectedContacts != null && selectedContacts.size() > 0) {
                    showSelectTip();
                }

                if (selectListener != null) {
                    selectListener.onContactSelected(contact);
                }
            } else {
                String contactID = String.valueOf(contact.getContactId() + contact.getContactNum());
                removeContactPickerItem(contactID);
                if (selectListener != null) {
                    selectListener.onContactDeselected(contact);
                }
            }
        }
    }

    /**
     * Turns free text from the picker into a selected contact, reusing a loaded contact with the
     * same normalized number or creating a stand-alone one.
     */
    private void handleInputContent(String selectContact) {
        if(selectContact == null || selectContact.isEmpty() ){
            return;
        }

        selectContact = selectContact.trim();
        TZLog.d("MessageComposeSMSView", "handleTheInputContent = " + selectContact);
        ContactListItemModel contact;

        boolean isPercectNumber = true;
        String wholePhoneNumber;
        String incommingNumber = PhoneNumberParser.getProcessedString(selectContact);
        // When a country code is returned for the processed number, the listed prefixes are
        // collapsed, e.g. "+5215512345678" becomes "+525512345678" and "52015512345678" becomes
        // "525512345678".
        String phoneCountryCode = PhoneNumberParser.isMexicoNumber(incommingNumber);
        if (phoneCountryCode!=null) {
            if (incommingNumber.startsWith("521")){
                incommingNumber = "52"+incommingNumber.substring(3);
            } else if (incommingNumber.startsWith("+521")) {
                incommingNumber = "+52" + incommingNumber.substring(4);
            } else if (incommingNumber.startsWith("5201")){
                incommingNumber = "52"+incommingNumber.substring(4);
            } else if (incommingNumber.startsWith("+5201")) {
                incommingNumber = "+52" + incommingNumber.substring(5);
            }
        }
        // The number counts as well-formed only if parsing returns exactly the processed input;
        // otherwise the parsed form, or the raw input when parsing fails, is used for the lookup.
        wholePhoneNumber = PhoneNumberParser.parserPhoneNumber(incommingNumber);
        if(wholePhoneNumber == null || !wholePhoneNumber.equals(incommingNumber)) {
            isPercectNumber = false;
        }

        if(wholePhoneNumber == null) {
            wholePhoneNumber = incommingNumber;
        }
        contact = findContactByNum(wholePhoneNumber);

        // Typed numbers without a matching contact get contactId -1, and userId -2 when the number
        // wasn't well-formed, so they can be told apart from real contacts.
        if(contact == null) {
            contact = new ContactListItemModel();
            contact.setContactId(-1);
            if(!isPercectNumber) {
                contact.setUserId(-2);
            }
            if(wholePhoneNumber == null) {
                contact.setContactName(incommingNumber);
                contact.setContactNum(incommingNumber);
                contact.setContactShowNumString(incommingNumber);
            }else{
                contact.setContactName(wholePhoneNumber);
                contact.setContactNum(wholePhoneNumber);
                // Name and number hold the parsed form while the display string keeps the
                // processed input as typed.
                contact.setContactShowNumString(incommingNumber);
            }
        } else {
            TZLog.d("MessageComposeSMSView", "found model in compuse list by wholePhoneNumber = " + wholePhoneNumber);
        }

        // Duplicates are detected by the same id-plus-number key as the chips, so entering an
        // already selected number doesn't add it twice.
        boolean findInSelectedList = false;
        String contactID = String.valueOf(contact.getContactId() + contact.getContactNum());
        for(ContactListItemModel item : selectedContacts) {
            String id = String.valueOf(item.getContactId() + item.getContactNum());
            if(contactID.equals(id)) {
                findInSelectedList = true;
                break;
            }
        }

        if(!findInSelectedList) {
            selectedContacts.add(contact);
        }

        // The chip and listener calls run even for a duplicate, so the listener may hear
        // onContactSelected more than once for one contact.
        cacheContactName(contact);
        if(selectListener != null) {
            selectListener.onContactSelected(contact);
        }
    }

    /**
     * Returns the live list used by the adapters, so changes made by the caller show up in the
     * view.
     */
    public ArrayList<ContactListItemModel> getSelectedList(){
        return selectedContacts;
    }

    private void removeContactPickerItem(String contactID) {
        contactPicker.removeContactItem(contactID);
    }

    /**
     * Side bars appear only for lists of 20 or more rows with at least 3 index entries; they stay
     * hidden while the keyboard is up, with indexBarEnabled recording that they should show.
     */
    private void setupSideBar(SectionAdapter adapter, NewContactsSideBar sideBar, String[] sideBarCatalogs) {
        if(adapter.getCount() >= 20) {
            // Assigns the parameter, not the sideBarCatalogs field, so the computed catalogs reach
            // only the side bar.
            sideBarCatalogs = DtUtil.getCatalogForSideBar(adapter);
            sideBar.setCatalogs(sideBarCatalogs);
            if (DtUtil.getIndexBarNumber(sideBarCatalogs) >= 3) {
                sideBar.setVisibility(View.VISIBLE);
                if (keyboardShown) {
                    sideBar.setVisibility(View.INVISIBLE);
                }
                indexBarEnabled = true;
            } else {
                sideBar.setVisibility(View.GONE);
                indexBarEnabled = false;
            }
        }  else {
            sideBar.setVisibility(View.GONE);
            indexBarEnabled = false;
        }
    }

    /**
     * Created on the thread that builds the view, normally the main thread, so search results
     * posted to it can touch views.
     */
    private Handler handler = new Handler();
    private ContactSearchTask searchTask;
    private ContactSearchTask pendingSearchTask;
    private boolean searching = false;

    /**
     * Empty text cancels searching and restores the full list; any running task then discards its
     * result when it finishes.
     */
    private void startSearch(String content) {
        if(content == null || content.length() == 0) {
            searching = false;
            pendingSearchTask = null;
            searchContainer.setVisibility(View.GONE);
            allContactsContent.setVisibility(View.VISIBLE);
            return;
        }

        searching = true;
        // Each keystroke replaces the queued search; a new task starts immediately only when none
        // is running.
        pendingSearchTask = new ContactSearchTask(content, contactList);
        if(searchTask == null) {
            searchTask = pendingSearchTask;
            pendingSearchTask = null;
            TaskExecutor.getInstance().execute(searchTask);
        }
    }

    private void showSearchResult(ArrayList<ContactListItemModel> searchContactList, String searchContent) {
        TZLog.d("MessageComposeSMSView", "showSearchResult searchContent = "+searchContent);
        // No matches: the search list is hidden, and the progressBar text view shows unless the
        // query is digits with an optional leading plus, e.g. "bob" shows it while "+1234"
        // doesn't.
        if(searchContactList == null || searchContactList.size() == 0) {
            allContactsContent.setVisibility(View.GONE);
            searchContainer.setVisibility(View.VISIBLE);
            searchUsersList.setVisibility(View.GONE);
            searchUsersSideBar.setVisibility(View.GONE);

            String regex="\\+?[0-9]*";
            if(!Pattern.compile(regex).matcher(searchContent).matches()){
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } else {
            allContactsContent.setVisibility(View.GONE);
            searchContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            searchUsersList.setVisibility(View.VISIBLE);
            // A separate result list goes to the search adapter, created on first use; a result
            // that is the contactList object itself restores the full list view instead.
            if(searchContactList != contactList) {
                if(searchAdapter == null) {
                    searchAdapter = new ContactComposeAdapter(activity, searchContactList);
                    searchUsersList.setAdapter(searchAdapter);
                } else {
                    searchAdapter.setContacts(searchContactList);
                }

                searchAdapter.setSelectedContacts(selectedContacts);
                searchAdapter.notifyDataSetChanged();
            } else {
                // The visibility calls above just set allContactsContent to GONE, so this branch
                // always runs when reached.
                if(allContactsContent.getVisibility() == View.GONE) {
                    searchContainer.setVisibility(View.GONE);
                    allContactsContent.setVisibility(View.VISIBLE);

                    contactAdapter.setSelectedContacts(selectedContacts);
                    contactAdapter.setContacts(searchContactList);
                }
                contactAdapter.notifyDataSetChanged();
            }
        }
    }

    private void showEmptyState() {
        // A null list (load not finished) leaves the empty message hidden; only a loaded but empty
        // list shows it.
        if(contactList != null && contactList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        searchContainer.setVisibility(View.GONE);
        allContactsContent.setVisibility(View.GONE);
    }

    /**
     * Empty text returns the full list object itself, which showSearchResult detects by reference;
     * with nothing loaded the result is null and shows as no matches.
     */
    private ArrayList<ContactListItemModel> filterContactsByText(String text) {
        if(text.isEmpty()) {
            return contactList;
        }
        if(contactList == null){
            return null;
        }
        return DBContactManager.filterContacts(contactList, text);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(toast != null) {
            toast.cancel();
        }
        if(receiverRegistered) {
            receiverRegistered = false;
            activity.unregisterReceiver(contactsChangedReceiver);
        }
    }

    public void setAutoAddEnable(boolean autoAddEnable) {
        contactPicker.setAutoAddEnable(autoAddEnable);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // a large height increase means the soft keyboard went away
        if(h - oldh > 100) {
            keyboardShown = false;
            // The side bar returns only if a non-empty list was loaded and setupSideBar enabled
            // the index bar.
            if(contactList != null && contactList.size() > 0) {
                if(indexBarEnabled) {
                    allUsersSideBar.setVisibility(View.VISIBLE);
                }
            }
        } else {
            keyboardShown = true;
            allUsersSideBar.setVisibility(View.INVISIBLE);
        }
    }

    public void setOnSelectContactChangedListener(OnSelectContactChangedListener listener) {
        this.selectListener = listener;
    }

    /**
     * When false, selections no longer raise the count toast.
     */
    public void setShowSelectTip(boolean showTip) {
        showSelectTip = showTip;
    }
}
