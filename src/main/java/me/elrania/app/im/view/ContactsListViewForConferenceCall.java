/*
 * A conference-call contact picker view that loads the device's conference contacts in the
 * background, shows them in a list with a letter side bar, and keeps a chip field
 * (ContactPickerView) in step with the adapter's selection. Rows can be picked by tapping the full
 * list, tapping search results, or typing a phone number or email that is matched against the
 * loaded contacts or wrapped in a new model. Each chip carries a string key holding either the
 * contact's list position or its contact id, and the delete listener parses that key back to find
 * the row to unselect. Typed text starts searches on a background executor, one at a time, and
 * each finished search starts the newest queued one. The combined count of selected and excluded
 * attendees is capped at 50.
 */
package me.elrania.app.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.adapter.ConferenceContactAdapter;
import app.callhistory.db.DBContactManager;
import app.callhistory.db.FavoriteManager;
import app.core.ContactDataMgr;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.DialogUtil;
import app.util.PinyinUtil;
import app.util.TaskExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import me.elrania.app.im.datatype.conference.ConferenceCallContactModel;
import me.elrania.app.im.entity.ContactListItemModel;
import android.os.AsyncTask;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.util.PhoneNumberParser;
import me.elrania.app.im.view.contactpicker.ContactPickerView;
import me.syvovik.app.im.log.TZLog;

public class ContactsListViewForConferenceCall extends FrameLayout {

    private static final String TAG = "ContactsListViewForConferenceCall";

    /**
     * Numbers already in the call: passed to the contact query so they are left out of the list,
     * and counted against the 50-attendee cap in isListFull.
     */
    ArrayList<String> excludeList;

    Context context = null;
    /**
     * 联系人列表适配器
     */
    private ConferenceContactAdapter contactAdapter;
    /**
     * 联系人搜索结果列表适配器
     */
    private ConferenceContactAdapter searchAdapter;
    /**
     * 索引悬浮文本框
     */
    private TextView popText;
    /**
     * 排序后的背景列表
     */
    private ArrayList<ConferenceCallContactModel> allContacts = null; // All Contacts
    /**
     * Added to list positions in chip keys, lookups and side-bar jumps; this class never assigns
     * it, so it adds 0 here.
     */
    private int sectionOffset;
    /**
     * True only when refreshSideBarCatalogs decided the side bar is worth showing; the keyboard
     * and search handlers read it before making the bar visible again.
     */
    private boolean indexBarShown;
    private String[] catalogs;
    private boolean dataLoaded;
    private Toast toast;

    // Contacts Picker
    public ContactPickerView contactPicker;
    private TextView noResultText;
    private TextView inputToText;
    private String lastInputText = "";

    private ListView listView;

    // 侧边栏
    private NewContactsSideBar sideBar;
    /**
     * Set from height changes in onSizeChanged, not from any keyboard callback.
     */
    private boolean keyboardShown;

    /**
     * Contacts to preselect, copied in by setSelectedList and replayed into the adapter and picker
     * by pushSelectedToPicker once loading finishes.
     */
    private ArrayList<ConferenceCallContactModel> selectedList = new ArrayList<ConferenceCallContactModel>();

    private boolean showSelectTip = false;

    public ArrayList<String> getExcludeList() {
        return excludeList;
    }

    public String getLastInputText() {
        return lastInputText;
    }

    /**
     * Returns null until loadContacts has finished and created the adapter.
     */
    public ArrayList<ConferenceCallContactModel> getSelectedList() {
        if (contactAdapter != null) {
            return contactAdapter.getSelectedContacts();
        } else {
            return null;
        }
    }

    public ContactsListViewForConferenceCall(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    /**
     * Returns a map with "model" and "position", where position is the row in allContacts plus
     * sectionOffset, or -1 when the number matched no loaded contact and a new model was built.
     * Mexican numbers have a 521, +521, 5201 or +5201 prefix cut back to 52 or +52 before
     * matching, so "5215512345678" is looked up as "525512345678".
     */
    public Map parsePhoneInput(String tmpInput) {
        String phoneNumber = tmpInput.trim();

        TZLog.d(TAG, "handleTheInputContent = " + phoneNumber);

        String phoneNum = PhoneNumberParser.getProcessedString(phoneNumber);
        String countryCode = PhoneNumberParser.isMexicoNumber(phoneNum);
        if (countryCode != null) {
            if (phoneNum.startsWith("521")) {
                phoneNum = "52" + phoneNum.substring(3);
            } else if (phoneNum.startsWith("+521")) {
                phoneNum = "+52" + phoneNum.substring(4);
            } else if (phoneNum.startsWith("5201")) {
                phoneNum = "52" + phoneNum.substring(4);
            } else if (phoneNum.startsWith("+5201")) {
                phoneNum = "+52" + phoneNum.substring(5);
            }
        }
        // If the full parse gives back the same string, the input is already a complete number;
        // isWholePhoneNumber records this, and a model built from an input that is not complete
        // gets user id -2.
        String wholePhoneNumber = PhoneNumberParser.parserPhoneNumber(phoneNum);
        boolean isWholePhoneNumber = false;
        if (wholePhoneNumber != null && wholePhoneNumber.equals(phoneNum)) {
            isWholePhoneNumber = true;
        }

        // Falls back to the processed input when the parser cannot form a full number, so the
        // lookup below still runs on something.
        if (wholePhoneNumber == null) {
            wholePhoneNumber = PhoneNumberParser.getProcessedString(phoneNum);
        }

        int position = -1;
        ConferenceCallContactModel model = null;
        Map map = null;
        if (wholePhoneNumber != null) {
            map = findContactByNumber(wholePhoneNumber);
            if (map != null) {
                model = (ConferenceCallContactModel) map.get("model");
                int pos = (int) map.get("position");
                position = pos + sectionOffset;
            }
        }

        // No loaded contact matched: builds a phone-type model (type 2) with contact id -1, which
        // later makes its chip key take the "number:-1" form.
        if (model == null) {
            model = new ConferenceCallContactModel();
            model.setContactModel(new ContactListItemModel());
            model.setType(2);
            model.getContactModel().setContactId(-1L);
            if (!isWholePhoneNumber) {
                model.getContactModel().setUserId(-2L);
            }

            if (wholePhoneNumber == null) {
                model.getContactModel().setContactName(phoneNum);
                model.getContactModel().setContactNum(phoneNum);
                model.getContactModel().setContactShowNumString(phoneNum);
                model.setPhoneNum(phoneNum);
                String countryCodeTmp = DtUtil.getCountryCodeByPhoneNumber(phoneNum);
                model.setCountryCode(countryCodeTmp);
            } else {
                model.getContactModel().setContactName(wholePhoneNumber);
                model.getContactModel().setContactNum(wholePhoneNumber);
                model.getContactModel().setContactShowNumString(wholePhoneNumber);
                model.setPhoneNum(wholePhoneNumber);
                String countryCodeTmp = DtUtil.getCountryCodeByPhoneNumber(wholePhoneNumber);
                model.setCountryCode(countryCodeTmp);
            }
        } else {
            TZLog.d(TAG, "found model in compuse list by wholePhoneNumber = " + wholePhoneNumber);
        }

        Map resultMap = new HashMap();
        resultMap.put("model", model);
        resultMap.put("position", position);

        return resultMap;
    }

    /**
     * Treats the trimmed input as an email and returns the same "model"/"position" map as
     * parsePhoneInput; position is -1 when nothing matched and a new email-type model (type 3,
     * contact id -1) is built.
     */
    public Map parseEmailInput(String tmpInput) {
        String phoneNumber = tmpInput.trim();

        TZLog.d(TAG, "handleTheInputContent = " + phoneNumber);
        String emailAddress = phoneNumber;

        // The lookup below matches only type 2 rows, so whether an email finds a row depends on
        // what those rows store as contact number.
        Map map = findContactByNumber(emailAddress);
        ConferenceCallContactModel model = null;
        int position = -1;
        if (map != null) {
            model = (ConferenceCallContactModel) map.get("model");
            int pos = (int) map.get("position");
            position = pos + sectionOffset;
        }
        if (model == null) {
            model = new ConferenceCallContactModel();
            model.setContactModel(new ContactListItemModel());
            model.setType(3);
            model.getContactModel().setContactId(-1L);
            model.getContactModel().setContactName(emailAddress);
            model.getContactModel().setContactNum(emailAddress);
            model.getContactModel().setContactShowNumString(emailAddress);
            model.setEmail(emailAddress);
        }else{
            TZLog.d(TAG, "found model in compuse list by wholePhoneNumber = " + emailAddress);
        }

        Map resultMap = new HashMap();
        resultMap.put("model", model);
        resultMap.put("position", position);

        return resultMap;
    }

    /**
     * Linear scan of allContacts for the first type 2 entry whose contact number equals the
     * argument exactly; returns its index as "position", or null when the list is unloaded, empty
     * or has no match.
     */
    private Map findContactByNumber(String number) {
        if (allContacts == null || allContacts.isEmpty()) {
            return null;
        }

        for(int i = 0 ; i < allContacts.size() ; i ++) {
            ConferenceCallContactModel model = allContacts.get(i);
            if (model.getContactModel().getContactNum() == null) {
                continue;
            }
            if (model.getContactModel().getContactNum().equals(number) && model.getType() == 2) {
                HashMap hashMap = new HashMap();
                hashMap.put("model", model);
                hashMap.put("position", i);
                return hashMap;
            }
        }
        return null;
    }

    public void setGroupShowFlag(int flag) {
    }

    /**
     * Handles text the picker commits as a contact: emails and phone numbers go through their
     * parsers, the model is added to the adapter's selection unless an entry with the same contact
     * id and number is already there, and a chip is added with a key the delete listener can
     * parse.
     */
    private void addTypedContact(String contact) {
        if (contact == null || contact.isEmpty() || contactAdapter == null) {
            return;
        }
        Map map = null;
        if (DtUtil.isEmailValid(contact)) {
            map = parseEmailInput(contact);
        } else {
            map = parsePhoneInput(contact);
        }
        ConferenceCallContactModel model = (ConferenceCallContactModel) map.get("model");
        int position = (int) map.get("position");

        // Identity used to spot duplicates is contact id plus number, so a typed number matching a
        // loaded contact has the same key as that contact picked from the list.
        String modelKey = String.valueOf(model.getContactModel().getContactId()) + model.getContactModel().getContactNum();
        boolean inArray = false;
        for (ConferenceCallContactModel selectedModel : contactAdapter.getSelectedContacts()) {
            if (selectedModel.getContactModel() == null) {
                continue;
            }

            String selectedModelKey = String.valueOf(selectedModel.getContactModel().getContactId()) + selectedModel.getContactModel().getContactNum();
            if (modelKey.equals(selectedModelKey)) {
                inArray = true;
                break;
            }
        }

        if (!inArray) {
            // A full list shows the dialog and stops before any chip is added; a duplicate skips
            // the cap check and still goes on to the chip.
            if (isListFull()) {
                return;
            }
            contactAdapter.addSelected(model);
        }

        // Matched rows use "number+id:position" and new typed entries use "number:id"; with id -1
        // the second form ends in ":-1", which contactDelListener reads as "not a list row".
        if (position != -1) {
            contactPicker.addContact(model.getContactModel().getContactNum() + model.getContactModel().getContactId() + ":" + position, model.getContactModel().getContactNameForUI());
        } else {
            contactPicker.addContact(model.getContactModel().getContactNum() + ":" + model.getContactModel().getContactId(), model.getContactModel().getContactNameForUI());
        }

    }

    /**
     * Inflates the layout and wires the side bar, list clicks and the picker's text, delete and
     * add callbacks; the side bar starts hidden until refreshSideBarCatalogs has counted the data.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(LayoutRes2.layout_contacts_list, this);
        contactPicker = (ContactPickerView) findViewById(IdRes.view_contact_picker);
        contactPicker.setmFilterEmail(true);

        // 列表
        listView = (ListView) findViewById(IdRes.listview);

        // 侧边栏
        sideBar = (NewContactsSideBar) findViewById(IdRes.v_sidebar);
        sideBar.setVisibility(View.GONE);
        popText = (TextView) findViewById(IdRes.tv_side_text_pop);

        noResultText = (TextView) findViewById(IdRes.tv_no_result);
        inputToText = (TextView) findViewById(IdRes.contact_pick_input_to_tv);

        /** 设置索引悬浮文本框 */
        sideBar.setTextView(popText);

        /** 设置侧边栏滑动事件监听器 */
        sideBar.setOnTouchingLetterChangedListener(sideBarListener);
        listView.setOnItemClickListener(itemClickListener);

        contactPicker.setPickerTextWatcher(pickerTextWatcher);
        contactPicker.setOnContactDelListener(contactDelListener);
        contactPicker.setOnContactAddListener(contactAddListener);
    }

    public void loadContacts() {
        loadContactsAsync();
    }

    /**
     * The query and sort run in doInBackground, and the adapter is built in a Runnable posted to
     * the main thread because the list view may only be touched there.
     */
    private void loadContactsAsync() {
        new AsyncTask() {
            @Override
            public Object doInBackground(Object[] params) {

                // allContacts is replaced with a new empty list before the query; after this, its
                // only use in this task is the FavoriteManager call, which receives both the
                // sorted list and allContacts.
                allContacts = new ArrayList<ConferenceCallContactModel>();
                ArrayList<ConferenceCallContactModel> tmpAllContacts = ContactDataMgr.getInstance().getConferenceCallContacts(excludeList);
                // Use the legacy merge sort for Collections.sort
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                try {
                    // Orders by lower-cased first letter of the user name: first letters above 'z'
                    // (code point greater than 'z') come before all others and are ordered by code
                    // point among themselves, and the rest are compared as strings, so digits and
                    // symbols below 'a' sort ahead of "a".
                    Collections.sort(tmpAllContacts, new Comparator<ConferenceCallContactModel>() {
                        @Override
                        public int compare(ConferenceCallContactModel lhs, ConferenceCallContactModel rhs) {
                            char charL = PinyinUtil.getFirstLetter(lhs.getUserName()).toLowerCase().charAt(0);
                            char charR = PinyinUtil.getFirstLetter(rhs.getUserName()).toLowerCase().charAt(0);
                            if (charL > 'z' && charR <= 'z') {
                                return -1;// the part which is not begin English letter first
                            }
                            if (charL > 'z' && charR > 'z') {
                                return Integer.valueOf(charL).compareTo(Integer.valueOf(charR));
                            }
                            if (charL <= 'z' && charR > 'z') {
                                return 1;// the part which is not begin English letter next
                            }

                            return PinyinUtil.getFirstLetter(lhs.getUserName()).toLowerCase()
                                    .compareTo(PinyinUtil.getFirstLetter(rhs.getUserName()).toLowerCase());
                        }
                    });
                    FavoriteManager.getInstance().moveFavoritesFirstConference(tmpAllContacts,allContacts);

                } catch (Exception e) {

                }

                // Posted back to the main thread; the selected-contact replay and side bar refresh
                // both need the adapter, so they run only after it is set.
                DTApplication.getInstance().postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        contactAdapter = new ConferenceContactAdapter(getContext(), allContacts);
                        listView.setAdapter(contactAdapter);
                        dataLoaded = true;
                        pushSelectedToPicker();
                        refreshSideBarCatalogs();
                    }
                });

                return null;
            }
        }.execute();
    }

    /**
     * Replays the preset selectedList after loading: a contact found in the adapter gets a
     * position key, one not found gets "number:id", and each is marked selected in the adapter.
     */
    private void pushSelectedToPicker() {
        for (ConferenceCallContactModel model : selectedList) {
            int position = contactAdapter.indexOfContact(model);
            String key = null;
            if (position == -1) {
                key = model.getContactModel().getContactNum() + ":" + model.getContactModel().getContactId();
            } else {
                key = model.getContactModel().getContactNum() + model.getContactModel().getContactId() + ":" + position;
            }
            contactPicker.addContact(key, contactAdapter.resolveDisplayName(model));
            contactAdapter.addSelected(model);
        }

        contactAdapter.notifyDataSetChanged();
    }

    /**
     * A growth of more than 100 pixels is read as the soft keyboard closing; any other change,
     * including a shrink or a small growth, is read as it opening. The side bar returns only when
     * there is no search text and the index was judged worth showing.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (h - oldh > 100) {
            contactPicker.onKeyboardHidden();
            keyboardShown = false;
            if (lastInputText == null || lastInputText.isEmpty()) {
                if (indexBarShown) {
                    sideBar.setVisibility(View.VISIBLE);
                }
            }
        } else {
            keyboardShown = true;
            sideBar.setVisibility(INVISIBLE);
        }
    }

    public void refreshPicker() {
        contactPicker.refresh();
    }

    /**
     * The side bar is shown only when the adapter has at least 20 rows and the catalogs give at
     * least 3 index entries; 19 rows, or 40 rows that all start with the same two letters, keep it
     * hidden.
     */
    private void refreshSideBarCatalogs() {
        if (contactAdapter.getCount() >= 20) {
            catalogs = DtUtil.getCatalogForSideBar(contactAdapter);
            sideBar.setCatalogs(catalogs);
            int count = DtUtil.getIndexBarNumber(catalogs);
            if (count >= 3) {
                sideBar.setVisibility(View.VISIBLE);
                // The index is still marked shown so onSizeChanged can reveal it once the keyboard
                // closes.
                if (keyboardShown) {
                    sideBar.setVisibility(INVISIBLE);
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

    // ---------- Listeners ----------

    /**
     * 侧边栏滑动事件监听器
     */
    private NewContactsSideBar.OnTouchingLetterChangedListener sideBarListener = new NewContactsSideBar.OnTouchingLetterChangedListener() {
        @Override
        public void onTouchingLetterChanged(String s) {
            // Jumps are ignored until contacts are loaded.
            if (contactAdapter != null) {
                if (s.equals("")) {
                    // An empty letter jumps to the first row after the selected contacts at the
                    // top of the adapter.
                    listView.setSelection(sectionOffset + contactAdapter.selectedCount());
                } else {
                    // A letter with no section gives -1 and leaves the list where it is.
                    int position = contactAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        listView.setSelection(position);
                    }
                }
            }
        }
    };

    /** With the selected and already invited attendees at 50, shows the list-full dialog and says so. */
    private boolean isListFull() {
        // For example 45 selected plus 5 excluded gives 50, so the next pick is refused.
        int size = contactAdapter.selectedCount() + (excludeList == null ? 0 : excludeList.size());
        if (size >= 50) {
            DialogUtil.showContactListFullDialog(context);
            return true;
        }
        return false;
    }

    /**
     * Handles taps on whichever adapter the list shows: on the full list a tap toggles that row
     * and its chip, and on search results it removes or adds the contact and, after an add,
     * switches back to the full list. Every path except a refused add ends by showing the
     * selection-count toast.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ConferenceCallContactModel selectedModel = null;
            if (listView.getAdapter() == contactAdapter) {
                selectedModel = (ConferenceCallContactModel) contactAdapter.getItem(position);
                if (!contactAdapter.isSelected(position)) {
                    if (isListFull()) {
                        return;
                    }

                    // The stored position leaves out the selected rows at the top of the adapter;
                    // with 3 selected, tapping row 10 stores ":7", and deleting that chip later
                    // removes row 7 + 3 = 10.
                    String key = selectedModel.getContactModel().getContactNum() + selectedModel.getContactModel().getContactId() + ":"
                            + (position - contactAdapter.selectedCount());

                    contactPicker.addContact(key, contactAdapter.getDisplayName(position));
                    contactAdapter.selectContact(position);
                    contactAdapter.notifyDataSetChanged();
                } else {
                    // Rebuilds the key the chip was added with, using the "number:id" form for
                    // typed entries with id -1, so removeContact finds the same chip.
                    String key = selectedModel.getContactModel().getContactNum() + selectedModel.getContactModel().getContactId() + ":" + contactAdapter.indexOfContact(selectedModel);
                    if (selectedModel.getContactModel().getContactId() == -1) {
                        key = selectedModel.getContactModel().getContactNum() + ":" + selectedModel.getContactModel().getContactId();
                    }
                    contactPicker.removeContact(key);
                    contactAdapter.removeAt(position);
                    contactAdapter.notifyDataSetChanged();
                }
            } else {
                // oldPosition was set by SearchTask to the contact's index in the main adapter, so
                // search clicks can rebuild keys and main-list positions without a new lookup.
                ConferenceCallContactModel clickedModel = (ConferenceCallContactModel) searchAdapter.getItem(position);

                if (clickedModel != null) {
                    if (searchAdapter.containsSelected(clickedModel)) {
                        // delete
                        contactPicker.removeContact(clickedModel.getContactModel().getContactNum() + clickedModel.getContactModel().getContactId() + ":"
                                + (sectionOffset + clickedModel.getContactModel().oldPosition));
                        contactAdapter.removeSelectedContact(clickedModel);
                        searchAdapter.dropSelectedContact(clickedModel);
                        searchAdapter.notifyDataSetChanged();
                    } else {
                        if (isListFull()) {
                            return;
                        }
                        String key = clickedModel.getContactModel().getContactNum() + clickedModel.getContactModel().getContactId() + ":"
                                + (sectionOffset + clickedModel.getContactModel().oldPosition);
                        if (clickedModel.getContactModel().getContactId() == -1) {
                            key = clickedModel.getContactModel().getContactNum() + ":" + clickedModel.getContactModel().getContactId();
                        }
                        contactPicker.addContact(key, contactAdapter.resolveDisplayName(clickedModel));

                        // Converts back to a main-adapter row by adding the selected rows shown
                        // above the list, the reverse of the offset taken out of keys.
                        int positionInAllRecords = sectionOffset + clickedModel.getContactModel().oldPosition + contactAdapter.selectedCount();
                        contactAdapter.selectContact(positionInAllRecords);

                        // Reset search view
                        listView.setAdapter(contactAdapter);
                    }
                }

            }
            showSelectedTip();
        }
    };

    /**
     * Stores the input for the search result check and side bar logic; empty input drops any
     * pending search and restores the full list, and other input queues a search over allContacts.
     */
    ContactPickerView.PickerTextWatcher pickerTextWatcher = new ContactPickerView.PickerTextWatcher() {

        @Override
        public void onInputChanged(String contactNum) {
            lastInputText = contactNum;
            if (contactNum == null || contactNum.length() == 0) {
                pendingSearch = null;
                listView.setAdapter(contactAdapter);
                noResultText.setVisibility(View.GONE);
                if (!keyboardShown) {
                    if (indexBarShown) {
                        sideBar.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                sideBar.setVisibility(View.INVISIBLE);
                // The newest query always replaces nextSearch, so fast typing only keeps the last
                // text; a search starts at once only when none is pending, otherwise the finishing
                // task starts it.
                nextSearch = new SearchTask(contactNum, allContacts);
                if (pendingSearch == null) {
                    pendingSearch = nextSearch;
                    nextSearch = null;
                    TaskExecutor.getInstance().execute(pendingSearch);
                }
            }
        }

    };

    /**
     * pendingSearch is the search running on the executor; nextSearch is the newest query waiting
     * for it, which lets at most one search run at a time.
     */
    private SearchTask pendingSearch;
    private SearchTask nextSearch;

    /**
     * Filters the given contacts on the executor thread, records each selected contact's main-list
     * index in oldPosition, then posts the results to the main thread and starts any queued search
     * there.
     */
    private class SearchTask implements Runnable {
        String query;
        ArrayList<ConferenceCallContactModel> contacts;
        ArrayList<ConferenceCallContactModel> searchResults;
        ArrayList<ConferenceCallContactModel> selectedMatches;

        public SearchTask(String query, ArrayList<ConferenceCallContactModel> contacts) {
            super();
            this.query = query;
            this.contacts = contacts;
        }

        @Override
        public void run() {
            // A search started before loading finishes does nothing, and because it returns
            // without posting, it never clears pendingSearch.
            if (contactAdapter == null) {
                return;
            }
            searchResults = DBContactManager.filterConferenceContacts(contacts, query);

            ArrayList<ConferenceCallContactModel> selected = contactAdapter.getSelectedContacts();
            if (selected != null && !selected.isEmpty()) {
                selectedMatches = new ArrayList<ConferenceCallContactModel>();
                for (ConferenceCallContactModel model : selected) {
                    if (model.getContactModel() == null) {
                        continue;
                    }
                    model.getContactModel().oldPosition = contactAdapter.indexOfContact(model);
                    selectedMatches.add(model);
                }
            }

            DTApplication.getInstance().postOnMain(new Runnable() {
                @Override
                public void run() {
                    // Results are dropped if the input was cleared while the search ran, so a late
                    // result cannot replace the full list.
                    if (lastInputText == null || lastInputText.isEmpty()) {
                        return;
                    }

                    if (searchAdapter == null) {
                        searchAdapter = new ConferenceContactAdapter(getContext(), searchResults);
                    } else {
                        searchAdapter.setContacts(searchResults);
                    }

                    searchAdapter.setSelectedContacts(selectedMatches);
                    listView.setAdapter(searchAdapter);

                    // The "no result" text shows only when there are neither matching contacts nor
                    // selected contacts to show.
                    if (searchResults == null || searchResults.isEmpty()) {
                        if (selectedMatches == null || selectedMatches.isEmpty()) {
                            noResultText.setVisibility(View.VISIBLE);
                        } else {
                            noResultText.setVisibility(View.GONE);
                        }
                    } else {
                        noResultText.setVisibility(View.GONE);
                    }

                    // Hands the executor the next queued query, so searches run one after another
                    // and the last typed text is always searched.
                    if (nextSearch != null) {
                        pendingSearch = nextSearch;
                        nextSearch = null;
                        TaskExecutor.getInstance().execute(pendingSearch);
                    } else {
                        pendingSearch = null;
                    }
                }
            });
        }
    }

    /**
     * Parses the chip key's part after ":"; -1 marks a typed entry found by its "number:id" key
     * among the selected contacts, and any other number is a list position without the selected
     * rows, so the count of selected rows is added back before removing.
     */
    ContactPickerView.ContactDelListener contactDelListener = new ContactPickerView.ContactDelListener() {
        @Override
        public void onContactDel(String key, String displayName) {
            String[] keys = key.split(":");
            int position = Integer.valueOf(keys[1]);
            if (position == -1) {
                ArrayList<ConferenceCallContactModel> selectedModels = contactAdapter.getSelectedContacts();
                // Stops after the first match.
                for (int i = 0 ; i < selectedModels.size() ; i ++) {
                    ConferenceCallContactModel model = selectedModels.get(i);
                    if (model.getContactModel() == null) {
                        continue;
                    }
                    String modelKey = model.getContactModel().getContactNum() + ":" + model.getContactModel().getContactId();
                    if (modelKey.equals(key)) {
                        // remove selected one
                        selectedModels.remove(i);
                        // then set the flag in adapter
                        contactAdapter.removeSelectedContact(model);
                        contactAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                return;
            }
            // For example key position 7 with 3 selected removes adapter row 10.
            position = position + contactAdapter.selectedCount();
            contactAdapter.removeAt(position);
            contactAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Ignores empty picker input; anything else goes to addTypedContact for parsing and selection.
     */
    private ContactPickerView.ContactAddListener contactAddListener = new ContactPickerView.ContactAddListener() {
        @Override
        public void onContactAdd(String contact) {
            if (contact!= null && !contact.isEmpty()) {
                addTypedContact(contact);
            }
        }
    };

    public void setExcludeList(ArrayList<String> excludeList) {
        this.excludeList = excludeList;
    }

    public void setIsFromSMSView(boolean isFromSMSView) {
        contactPicker.setIsFromSMSView(isFromSMSView);
    }

    public void setSearchBarHint(String hint) {
        contactPicker.setHint(hint);
    }

    public void setSearchBarTextColor(int color) {
        inputToText.setTextColor(color);
        contactPicker.setHintColor(color);
    }

    /**
     * Copies the entries into the view's own list; they only reach the picker and adapter when
     * loadContacts finishes, so this must be called before loading.
     */
    public void setSelectedList(ArrayList<ConferenceCallContactModel> selectedList) {
        this.selectedList.clear();
        this.selectedList.addAll(selectedList);
    }

    public void setShowSelectTipEnable(boolean enable) {
        showSelectTip = enable;
    }

    /**
     * Reuses one Toast and updates its text, so repeated taps refresh the shown count instead of
     * queuing new toasts.
     */
    private void showSelectedTip() {
        if (!showSelectTip) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(getContext(), getContext().getString(StringIds.contact_selected_tip, contactAdapter.selectedCount()), Toast.LENGTH_SHORT);
            toast.show();
        } else {
            toast.setText(getContext().getString(StringIds.contact_selected_tip, contactAdapter.selectedCount()));
            toast.show();
        }
    }
}
