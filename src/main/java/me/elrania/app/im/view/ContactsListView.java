/*
 * Builds a contact picker that pairs a chip-style input (pickerView) with a list of groups and
 * contacts, plus a filtered search list. setMode picks loadContacts (mode 1) or loadGroups (mode
 * 2). Each load builds ContactAndGroupModel rows partly on a worker thread, then installs the main
 * adapter and refreshes the index sidebar on the main thread. Typing runs FilterTask jobs one at a
 * time through filterTask and pendingFilterTask, and each job swaps the list to searchAdapter.
 * Selection lives in the main adapter, and picker entries are keyed by item key, ":" and list
 * position, where contact positions are offset by groupCount.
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

import app.ui.adapter.ContactAndGroupListAdapter;
import app.ui.adapter.ContactListAdapter;
import app.ui.adapter.ContactSectionAdapter;
import app.ui.adapter.ElraniaUserAdapter;
import app.group.GroupServiceManager;
import app.core.ContactDataMgr;
import app.util.InputValidator;
import app.util.TaskExecutor;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.callhistory.db.DBContactManager;
import app.callhistory.db.FavoriteManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import me.elrania.app.im.datatype.ContactAndGroupModel;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.util.PhoneNumberParser;
import me.elrania.app.im.view.contactpicker.ContactPickerView;
import me.syvovik.app.im.log.TZLog;

/**
 * Group rows always come before contact rows in the main adapter. Contact indexes into contactList
 * are therefore turned into adapter positions by adding groupCount, both when typed input is
 * matched and when a search result is tapped.
 */
public class ContactsListView extends FrameLayout {
    public ContactPickerView pickerView;
    public ListView listView;
    public ContactSectionAdapter adapter;
    public ContactListAdapter searchAdapter;
    public TextView noResultView;
    public NewContactsSideBar sideBar;
    public TextView sideTextPop;
    /**
     * Index entries computed from the main adapter by refreshSideBar and handed to the sidebar.
     */
    public String[] catalogs;
    /**
     * Contacts behind the current list, with excluded contacts removed during the load's
     * main-thread step. It is the source for FilterTask and for findContactByNumber, so its
     * indexes match the contact part of the adapter.
     */
    public ArrayList<ContactListItemModel> contactList;
    /**
     * 1 selects the contact load and 2 the group load; after that, 1 makes searchAdapter use
     * search mode 1 and any other value uses mode 2.
     */
    public int mode;
    /**
     * Set only by refreshSideBar; onSizeChanged and the text watcher show the sidebar again only
     * while this is true.
     */
    public boolean hasIndexBar;
    /**
     * Set by onSizeChanged and read when deciding whether the sidebar may become visible.
     */
    public boolean keyboardHidden;
    public boolean dataLoaded = false;
    /**
     * Number of group rows placed before the contacts, set during each load's worker step; an
     * index of 2 in contactList with 3 groups is adapter position 5.
     */
    public int groupCount;
    public Toast toast;
    /**
     * Compared with contains(), so removal depends on ContactListItemModel equality.
     */
    public ArrayList<ContactListItemModel> excludeList;
    public TextView inputToText;
    /**
     * The filter job now running, or null; a finished job applies its result only if it is still
     * this value.
     */
    public FilterTask filterTask;
    /**
     * At most one waiting job; each new keystroke overwrites it, so only the newest text runs
     * after the current job.
     */
    public FilterTask pendingFilterTask;
    /**
     * Latest picker text, kept for getLastInputTextModel and for onSizeChanged's sidebar check.
     */
    public String lastInputText = "";
    public boolean showSelectTip = false;//default do not show select tips
    /**
     * In loadContacts, 1 adds type 8 groups from GroupServiceManager. In loadGroups, 2 keeps only
     * type 7 groups.
     */
    public int groupShowFlag = 1;

    public ContactsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Turns typed text into a contact model and returns a map with "model" and "position".
     * Position is the adapter position of a loaded contact whose number matches, or -1 when none
     * matches and a new model is built. The input must be non-null because it is trimmed first.
     */
    public Map parseInput(String lastInput) {
        lastInput = lastInput.trim();
        ContactListItemModel model = null;
        TZLog.d("ContactsListView", "handleTheInputContent = " + lastInput);
        String query = PhoneNumberParser.getProcessedString(lastInput);
        boolean isOnlyNumberPlus = true;

        // Only when the parser flags the number, one extra leading 1 or 01 after 52 is removed,
        // for example "5215512345678" becomes "525512345678" and "+5201..." becomes "+52...".
        if (PhoneNumberParser.isMexicoNumber(query) != null) {
            String Num = query;
            // some number have 1 or plus 1 for Mexico
            if (Num.startsWith("521")) {
                Num = "52" + Num.substring(3);
            } else if (Num.startsWith("+521")) {
                Num = "+52" + Num.substring(4);
            } else if (Num.startsWith("5201")) {
                Num = "52" + Num.substring(4);
            } else if (Num.startsWith("+5201")) {
                Num = "+52" + Num.substring(5);
            }
            query = Num;
        }

        // The input counts as a pure number only when the parser returns exactly the processed
        // query; any change or a null result clears the flag.
        String wholePhoneNumber = PhoneNumberParser.parserPhoneNumber(query);
        if (wholePhoneNumber != null && wholePhoneNumber.equals(query)) {
            isOnlyNumberPlus = true;
        } else {
            isOnlyNumberPlus = false;
        }
        // When the number cannot be parsed, the processed query is used as the lookup value
        // instead.
        if (wholePhoneNumber == null) {
            wholePhoneNumber = PhoneNumberParser.getProcessedString(query);
            isOnlyNumberPlus = false;
        }
        //to judge if there are phone model in the list, if yes, then show it
        int pos = -1;
        int realPos = -1;
        if(wholePhoneNumber != null) {
            Map matchModel = findContactByNumber(wholePhoneNumber);
            if (matchModel != null) {
                model = (ContactListItemModel) matchModel.get("model");
                realPos = (Integer) matchModel.get("position");
                // Converts the contactList index to an adapter position by skipping the group
                // rows.
                pos = realPos + groupCount;
            }
        }

        if(model == null) {
            // Models built from input get contact id -1, and userId -2 marks input that was not a
            // pure number; addInputContact and the delete listener rely on the -1 id in their
            // keys.
            model = new ContactListItemModel();
            model.setContactId((long) -1);
            if(!isOnlyNumberPlus) {
                model.setUserId(-2L);
            }
            if(wholePhoneNumber == null) {
                model.setContactName(query);
                model.setContactNum(query);
                model.setContactShowNumString(query);
            } else {
                model.setContactName(wholePhoneNumber);
                model.setContactNum(wholePhoneNumber);
                model.setContactShowNumString(query);
            }
        } else {
            TZLog.d("ContactsListView", "found model in compuse list by wholePhoneNumber = " + wholePhoneNumber);
        }

        Map retM = new HashMap();
        retM.put("model", model);
        retM.put("position", pos);
        return retM;
    }

    public String getLastInputText(){
        return lastInputText;
    }

    /**
     * Returns null for null, empty or invalid text; otherwise it yields a matched contact or a
     * newly built model from parseInput.
     */
    public ContactListItemModel getLastInputTextModel() {
        String lastInput = getLastInputText();
        if (lastInput == null || lastInput.isEmpty() || !InputValidator.isValidInput(lastInput)) {
            return null;
        }
        Map model = parseInput(lastInput);
        return (ContactListItemModel) model.get("model");
    }

    /**
     * Returns null until a load has installed an adapter.
     */
    public ArrayList<ContactAndGroupModel> getSelectedList() {
        ArrayList<ContactAndGroupModel> selectedList = null;

        if(adapter != null) {
            selectedList = adapter.getSelected();
        }
        return selectedList;
    }

    /**
     * Clears the picker chips first, then the adapter selection, and scrolls back to the top when
     * a list exists.
     */
    public void clearSelectedContacts() {
        pickerView.clearContacts();
        pickerView.updateInputState();

        if(adapter != null) {
            adapter.clearSelected();
            adapter.notifyDataSetChanged();
            listView.setSelection(0);
        }
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    /**
     * Runs from the constructor after the listener field initializers, so every listener wired
     * here is already non-null. The sidebar starts GONE until refreshSideBar decides to show it.
     */
    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(LayoutRes2.layout_contacts_list, this);

        pickerView = (ContactPickerView) findViewById(IdRes.view_contact_picker);
        listView = (ListView) findViewById(IdRes.listview);
        sideBar = (NewContactsSideBar) findViewById(IdRes.v_sidebar);
        sideBar.setVisibility(View.GONE);
        sideTextPop = (TextView) findViewById(IdRes.tv_side_text_pop);
        noResultView = (TextView) findViewById(IdRes.tv_no_result);
        inputToText = (TextView) findViewById(IdRes.contact_pick_input_to_tv);
        sideBar.setTextView(sideTextPop);
        sideBar.setOnTouchingLetterChangedListener(sideBarListener);
        listView.setOnItemClickListener(itemClickListener);
        pickerView.setPickerTextWatcher(pickerTextWatcher);
        pickerView.setOnContactDelListener(contactDelListener);
        pickerView.setOnContactAddListener(contactAddListener);
    }

    /**
     * Any other value is stored but loads nothing, leaving adapter null, so the listeners that use
     * it must not be reached.
     */
    public void setMode(int mode) {
        this.mode = mode;
        switch(mode) {
            case 1:
                loadContacts();
                pickerView.setAutoAddEnable(false);
                break;
            case 2:
                loadGroups();
                pickerView.setAutoAddEnable(true);
                break;
        }
    }

    /**
     * The special star key jumps to position groupCount, the first contact row; other keys jump to
     * the adapter's position for that key, and -1 means no row, so the list does not move.
     */
    public NewContactsSideBar.OnTouchingLetterChangedListener sideBarListener = new NewContactsSideBar.OnTouchingLetterChangedListener() {
        @Override
        public void onTouchingLetterChanged(String s) {
            if (adapter != null) {
                if (s.equals("\u2729")) {
                    int position = groupCount;
                    listView.setSelection(position);
                } else {
                    int position = adapter.positionForKey(s);
                    if (position != -1) {
                        listView.setSelection(position);
                    }
                }
            }
        }
    };

    /**
     * Contacts (favourites first) and ContactDataMgr groups are read on the calling thread. The
     * worker adds type 8 groups when groupShowFlag is 1, sets groupCount and builds group rows.
     * The main thread then appends contact rows and installs an ElraniaUserAdapter.
     */
    public final void loadContacts() {
        contactList = new ArrayList<ContactListItemModel>();
        ArrayList<ContactListItemModel> elraniaContacts = ContactDataMgr.getInstance().getElraniaContactList();
        FavoriteManager.getInstance().moveFavoritesFirstContacts(elraniaContacts, contactList);
        final ArrayList groupList = new ArrayList<>();

        ArrayList<GroupModel> groups = ContactDataMgr.getInstance().getGroups();
        if(groups != null) {
            groupList.addAll(groups);
        }

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
            	
            	// Only groups of type 8 are taken from this list; other types are ignored here.
            	if(groupShowFlag == 1){
	            	ArrayList<GroupModel> gms = GroupServiceManager.getInstance()
	            			.getGroupsInContactList();
	                for (GroupModel model : gms) {
	                	if(model.getGroupType() == 8){
	                		groupList.add(model);
	                	}
	                }
                }
            	
            	// groupCount must be set before the rows are built and posted, because positions
            	// of tapped search results and matched input are offset by it.
            	groupCount = groupList != null ? groupList.size() : 0;

                final ArrayList items = new ArrayList<ContactAndGroupModel>();
                if (groupList != null && !groupList.isEmpty()) {
                    for (Object model : groupList) {
                        ContactAndGroupModel contactAndGroupModel  = new ContactAndGroupModel();
                        contactAndGroupModel.groupModel = (GroupModel)model;
                        items.add(contactAndGroupModel);
                    }
                }

                // The adapter and contactList are touched only on the main thread, after the
                // worker has built the group rows.
                DTApplication.getInstance().postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // Removing excluded contacts from contactList itself keeps its indexes in
                        // step with the contact rows, which findContactByNumber and the search
                        // results depend on.
                        if (contactList != null && !contactList.isEmpty()) {
                            Iterator<ContactListItemModel> iterator = contactList.iterator();
                            while (iterator.hasNext()) {
                                ContactListItemModel model = iterator.next();
                                if(excludeList != null && !excludeList.isEmpty()) {
                                    if(excludeList.contains(model)) {
                                        iterator.remove();
                                        continue;
                                    }
                                }
                                ContactAndGroupModel contactAndGroupModel  = new ContactAndGroupModel();
                                contactAndGroupModel.contactModel = model;
                                items.add(contactAndGroupModel);
                            }
                        }
                        adapter = new ElraniaUserAdapter(getContext(), items);
                        listView.setAdapter(adapter);
                        // Marks the data loaded, then sizes the sidebar from the new adapter;
                        // refreshSideBar needs adapter to be set already.
                        dataLoaded = true;
                        refreshSideBar();
                    }
                });
            }
        });
    }

    /**
     * Groups come from GroupServiceManager on the calling thread; phone contacts with numbers are
     * read and sorted favourites first on the worker. Type 8 groups are always skipped. With
     * groupShowFlag 2 only type 7 groups are listed; otherwise type 7 groups come before type 9
     * ones.
     */
    public final void loadGroups() {
        final ArrayList groupList = new ArrayList<>();
        groupList.addAll(GroupServiceManager.getInstance().getGroupsInContactList());
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList contactsSnapshot = new ArrayList<ContactListItemModel>();
                ArrayList<ContactListItemModel> phoneContacts = ContactDataMgr.getInstance().getPhoneContactsWithPhone();
                FavoriteManager.getInstance().sortContactsFavoritesFirst(phoneContacts, contactsSnapshot);
                // Reset before counting, because this load recomputes the group rows from scratch.
                groupCount = 0;

                final ArrayList items = new ArrayList<ContactAndGroupModel>();

                if (groupList != null && !groupList.isEmpty()) {
                    ArrayList<ContactAndGroupModel> favoriteGroup = new ArrayList<>();
                    ArrayList<ContactAndGroupModel> otherGroup = new ArrayList<>();
                    for (Object object : groupList) {
                        GroupModel model = (GroupModel) object;
                        if (model.getGroupType() == 8) {
                            continue;
                        } else if(groupShowFlag == 2){
                            if (model.getGroupType() == 7) {
                                ContactAndGroupModel contactAndGroupModel = new ContactAndGroupModel();
                                contactAndGroupModel.groupModel = model;
                                items.add(contactAndGroupModel);
                                groupCount++;
                            }
                            continue;
                        }
                        ContactAndGroupModel contactAndGroupModel = new ContactAndGroupModel();
                        contactAndGroupModel.groupModel = model;
                        if (model.getGroupType() == 7) {
                            favoriteGroup.add(contactAndGroupModel);
                        } else if (model.getGroupType() == 9) {
                            otherGroup.add(contactAndGroupModel);
                        }
                        groupCount++;
                    }

                    // Type 7 groups are placed first, then type 9, whatever their order in the
                    // source list.
                    if (!favoriteGroup.isEmpty()) {
                        items.addAll(favoriteGroup);
                    }

                    if (!otherGroup.isEmpty()) {
                        items.addAll(otherGroup);
                    }
                }

                DTApplication.getInstance().postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // contactList is replaced only on the main thread, so a filter or number
                        // lookup made earlier still sees the previous list.
                        contactList = contactsSnapshot;
                        if (contactsSnapshot != null && !contactsSnapshot.isEmpty()) {
                            Iterator<ContactListItemModel> iterator = contactList.iterator();
                            while (iterator.hasNext()) {
                                ContactListItemModel model = iterator.next();
                                if(excludeList != null && !excludeList.isEmpty()) {
                                    if(excludeList.contains(model)) {
                                        iterator.remove();
                                        continue;
                                    }
                                }
                                ContactAndGroupModel contactAndGroupModel  = new ContactAndGroupModel();
                                contactAndGroupModel.contactModel = model;
                                items.add(contactAndGroupModel);
                            }
                        }

                        // Main-thread step that installs the new adapter and refreshes the
                        // sidebar.
                        adapter = new ContactAndGroupListAdapter(getContext(), items);
                        listView.setAdapter(adapter);
                        dataLoaded = true;
                        refreshSideBar();
                    }
                });
            }
        });
    }

    /**
     * Taps on the main list toggle selection at that position. Taps on search results map back
     * through model.oldPosition: with 2 groups and oldPosition 4, the picker key and selection use
     * position 6. Selecting from search switches the list back to the main adapter; deselecting
     * keeps the search list.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (listView.getAdapter() == adapter) {
                if (!adapter.isHeaderPosition(position)) {
                    // Picker keys join the adapter's item key and the tapped position with ":", so
                    // the delete listener can later read the position back.
                    String pickerKey = adapter.getItemKey(position) + ":" + position;
                    pickerView.addContact(pickerKey, adapter.getItemName(position));
                    adapter.selectAt(position);
                } else {
                    String pickerKey = adapter.getItemKey(position) + ":" + position;
                    pickerView.removeContact(pickerKey);
                    adapter.deselectAt(position);
                }
                adapter.notifyDataSetChanged();
            } else {
                ContactListItemModel model = (ContactListItemModel) searchAdapter.getItem(position);
                if(model != null) {
                    ContactAndGroupModel contactAndGroupModel = new ContactAndGroupModel();
                    contactAndGroupModel.contactModel = model;
                    if (searchAdapter.isSelected(model)) {
                        int truePosition = groupCount + model.oldPosition;
                        // Removal must rebuild the same key used when the entry was added, so the
                        // same groupCount offset is applied.
                        pickerView.removeContact(adapter.keyOf(contactAndGroupModel) + ":" + truePosition);
                        adapter.removeSelected(contactAndGroupModel);
                        searchAdapter.deselect(model);
                        searchAdapter.notifyDataSetChanged();
                    } else {
                        //Note, the position should add the group's count  when we use the groupAdapter
                        int truePosition = groupCount + model.oldPosition;
                        String pickerKey = adapter.keyOf(contactAndGroupModel) + ":" + truePosition;
                        pickerView.addContact(pickerKey, adapter.nameOf(contactAndGroupModel));
                        adapter.selectAt(truePosition);
                        listView.setAdapter(adapter);
                    }
                }

            }
            // Runs after every tap, whichever adapter was active.
            showSelectedTip();
        }
    };

    /**
     * Non-empty text creates a new FilterTask over the current contactList. It starts at once if
     * none is running, otherwise it waits as the pending job. Empty text clears filterTask so any
     * job still running discards its result, then restores the main adapter and hides the
     * no-result text.
     */
    public ContactPickerView.PickerTextWatcher pickerTextWatcher = new ContactPickerView.PickerTextWatcher() {
        @Override
        public void onInputChanged(String character) {
            lastInputText = character;
            if (character != null && character.length() != 0) {
                sideBar.setVisibility(View.INVISIBLE);
                pendingFilterTask = new FilterTask(character, contactList);
                if (filterTask == null) {
                    filterTask = pendingFilterTask;
                    pendingFilterTask = null;
                    TaskExecutor.getInstance().execute(filterTask);
                }
        } else {
            filterTask = null;
            listView.setAdapter(adapter);
            noResultView.setVisibility(View.GONE);
            // The sidebar comes back only when the keyboard state allows it and refreshSideBar
            // found enough index entries.
            if (!keyboardHidden && hasIndexBar) {
                sideBar.setVisibility(View.VISIBLE);
            }
        }
        }
    };

    /**
     * The part after ":" in the tag is read as the adapter position. Tags like "5551234:-1", made
     * by addInputContact for input without a list match, carry -1. Those are matched against
     * selected contacts by number and id instead of by position.
     */
    public ContactPickerView.ContactDelListener contactDelListener = new ContactPickerView.ContactDelListener() {
        @Override
        public void onContactDeleted(String Tag, String key) {
            String[] keySplit = Tag.split(":");
            // A tag without ":" or with a non-numeric second part throws here.
            int adapterPosition = Integer.valueOf(keySplit[1]);
            if (adapterPosition == -1) {
                ArrayList<ContactAndGroupModel> selectedList = adapter.getSelected();
                for (int i = 0; i < selectedList.size(); i++) {
                    ContactAndGroupModel model = selectedList.get(i);
                    if (model.contactModel != null) {
                        // Rebuilds the number:id form used by addInputContact so it can be
                        // compared with the deleted tag.
                        String key_new = model.contactModel.getContactNum() + ":" + model.contactModel.getContactId();
                        if (key_new.equals(Tag)) {
                            selectedList.remove(i);
                            return;
                        }
                    }
                }
            } else {
                adapter.deselectAt(adapterPosition);
                adapter.notifyDataSetChanged();
            }
        }
    };

    public ContactPickerView.ContactAddListener contactAddListener = new ContactPickerView.ContactAddListener() {
        @Override
        public void onContactAdded(String newInputText) {
            if (newInputText != null && !newInputText.isEmpty()) {
                addInputContact(newInputText);
            }
        }
    };

    /**
     * Adds typed text as a selection; nothing happens before a list has loaded. The model is added
     * to the adapter's selection only when no selected contact has the same id and number. A
     * picker entry is added either way.
     */
    public final void addInputContact(String newInputText){
        if (newInputText == null || newInputText.isEmpty() || adapter == null) {
            return;
        }

        ContactListItemModel model = null;
        //first need to judege if has inputed phone number
        Map retM = parseInput(newInputText);

        model = (ContactListItemModel)retM.get("model");
        int foundPosition = (Integer)retM.get("position");

        boolean haveSelected = false;
        // Identity used for deduplication: contact id and number joined with no separator, so id
        // -1 and number 5551234 give "-15551234".
        String key1 =  String.valueOf(model.getContactId()) + model.getContactNum();
        ArrayList<ContactAndGroupModel> selectList = adapter.getSelected();
        for (ContactAndGroupModel sModel : selectList) {
            if(sModel.contactModel != null) {
                String key2 = String.valueOf(sModel.contactModel.getContactId()) + sModel.contactModel.getContactNum();
                if (key1.equals(key2)) {
                    haveSelected = true;
                    break;
                }
            }
        }

        if(haveSelected == false) {
            ContactAndGroupModel contactAndGroupModel = new ContactAndGroupModel();
            contactAndGroupModel.contactModel = model;
            adapter.addSelected(contactAndGroupModel);
        }

        // A matched contact gets a key ending in ":" and its adapter position, which the delete
        // listener can deselect by position. Unmatched input gets "number:id", which the delete
        // listener handles through its -1 branch.
        if(foundPosition != -1) {
                String key = model.getContactNum() + model.getContactId() + ":" + foundPosition;
                pickerView.addContact(key, model.getContactNameForUI());
            } else {
                String key = model.getContactNum() + ":" + model.getContactId();
                pickerView.addContact(key, model.getContactNameForUI());
            }
    }

    /**
     * Scans contactList in order and returns the first contact whose number equals the search
     * number exactly, with its index in contactList (not the adapter position). It returns null
     * when nothing matches or no list is loaded.
     */
    public final Map findContactByNumber(String searchNumber) {
        if(contactList != null && !contactList.isEmpty()) {
                int index = 0;
                for(ContactListItemModel model : contactList) {
                    if(model.getContactNum().equals(searchNumber)) {
                        Map retM = new HashMap();
                        retM.put("model", model);
                        retM.put("position", index);
                        return retM;
                    }
                    index++;
                }
            }
        return null;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Growth of more than 100 is treated as the keyboard state change that may bring back the
        // sidebar when no text is typed. Any other size change, including the first layout, marks
        // the keyboard hidden and hides the sidebar.
        int keyboardHeight = h - oldh;
        if (keyboardHeight > 100) {
            pickerView.updateInputState();
            keyboardHidden = false;
            if ((lastInputText == null || lastInputText.isEmpty()) && hasIndexBar) {
                sideBar.setVisibility(View.VISIBLE);
            }
        } else {
            keyboardHidden = true;
            sideBar.setVisibility(View.INVISIBLE);
        }
    }

    /** Drops the filter still waiting to run and any toast shown, for a screen that is closing. */
    public void release() {
        // A job already running still finishes and may apply its result; only the waiting one is
        // dropped.
        pendingFilterTask = null;
        if (toast != null) {
            toast.cancel();
        }
    }

    public void clearInput(){
        pickerView.clearInput();
    }

    /**
     * Keeps the keyword and the source list it was built with. It filters and collects selected
     * contacts on a worker thread, then applies the result on the main thread only if it is still
     * the current filterTask.
     */
    public class FilterTask implements Runnable {

        public String keyword;
        public ArrayList<ContactListItemModel> sourceList;
        public ArrayList<ContactListItemModel> filteredContacts;

        public ArrayList<ContactListItemModel> selectedContacts;

        public FilterTask(String keyword, ArrayList<ContactListItemModel> sourceList) {
            this.keyword = keyword;
            this.sourceList = sourceList;
        }

        @Override
        public void run() {
            // Before a list has loaded, nothing is filtered and the task only clears itself.
            if(adapter == null) {
                DTApplication.getInstance().postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (filterTask == FilterTask.this) {
                            filterTask = null;
                        }
                    }
                });
                return;
            }
            // Filtering runs over the list captured at creation, not the current contactList.
            filteredContacts = DBContactManager.filterContacts(sourceList, keyword);

            // Only contact selections are passed to the search list; group selections are skipped,
            // and selectedContacts stays null when nothing is selected.
            ArrayList<ContactAndGroupModel> selected = adapter.getSelected();

            if (selected != null && !selected.isEmpty()) {
                selectedContacts = new ArrayList<>();
                for(ContactAndGroupModel m : selected) {
                    if(m.contactModel != null) {
                        selectedContacts.add(m.contactModel);
                    }
                }
            }

            DTApplication.getInstance().postOnMain(new Runnable() {
                @Override
                public void run() {
                    // A result whose task was replaced or cleared, for example after the text was
                    // emptied, is dropped, and the pending job is not started from here.
                    if (filterTask != FilterTask.this) {
                        return;
                    }
                    if (keyword != null && !keyword.isEmpty()) {
                        // searchAdapter is created once, so its search mode is fixed by the mode
                        // in effect when it is first created.
                        if (searchAdapter == null) {
                            int searchMode;
                            if (mode == 1) {
                                searchMode = 1;
                            } else {
                                searchMode = 2;
                            }
                            searchAdapter = new ContactListAdapter(getContext(), searchMode);
                        }
                        FilterTask.this.getOuterView().searchAdapter.setItems(filteredContacts);
                        FilterTask.this.getOuterView().searchAdapter.setSelectedItems(selectedContacts);
                        listView.setAdapter(FilterTask.this.getOuterView().searchAdapter);
                        if (filteredContacts != null && !filteredContacts.isEmpty()) {
                            noResultView.setVisibility(View.GONE);
                        } else {
                            // An empty or null result shows the no-result text over the search
                            // list.
                            noResultView.setVisibility(View.VISIBLE);
                        }
                        // Chains the newest waiting job so only one filter runs at a time;
                        // otherwise the slot is freed for the next keystroke.
                        if (pendingFilterTask != null) {
                            filterTask = pendingFilterTask;
                            pendingFilterTask = null;
                            TaskExecutor.getInstance().execute(filterTask);
                        } else {
                            filterTask = null;
                        }
                    }
                }
            });
        }

        /**
         * Gives the task access to its enclosing view.
         */
        final ContactsListView getOuterView() {
            return ContactsListView.this;
        }
    }

    /**
     * Requires adapter to be set. Fewer than 20 rows, or fewer than 3 index entries as counted by
     * DtUtil, hide the sidebar with GONE and clear hasIndexBar.
     */
    public final void refreshSideBar() {
        if(adapter.getCount() >= 20) {
            catalogs = DtUtil.getCatalogForSideBar(adapter);
            sideBar.setCatalogs(catalogs);
            if(DtUtil.getIndexBarNumber(catalogs) >= 3) {
                sideBar.setVisibility(VISIBLE);
                // With the keyboard hidden the sidebar stays INVISIBLE but hasIndexBar stays true,
                // so onSizeChanged can reveal it later.
                if(keyboardHidden) {
                    sideBar.setVisibility(INVISIBLE);
                }
                hasIndexBar = true;
            } else {
                sideBar.setVisibility(GONE);
                hasIndexBar = false;
            }
        } else {
            sideBar.setVisibility(GONE);
            hasIndexBar = false;
        }
    }

    /**
     * Does nothing unless enabled. It reuses one Toast, updating its text with the adapter's
     * section count, instead of making a new toast on each tap.
     */
    public final void showSelectedTip() {
        if(showSelectTip == false) {
            return;
        }
        if(toast == null) {
            toast = Toast.makeText(getContext(), getContext().getString(StringIds.contact_selected_tip, adapter.getSectionCount()), Toast.LENGTH_SHORT);
            toast.show();
        } else {
            toast.setText(getContext().getString(StringIds.contact_selected_tip, adapter.getSectionCount()));
            toast.show();
        }
    }

    /**
     * Read during the load's main-thread step, so it should be set before setMode to affect that
     * load.
     */
    public void setExcludeContactList(ArrayList<ContactListItemModel> excludedContacts) {
        excludeList = excludedContacts;
    }

    public void setSearchBarHint(String hint) {
        pickerView.setHint(hint);
    }

    /**
     * Passes the flag straight to the picker.
     */
    public void setIsFromSMSView(boolean isFromSMS) {
        pickerView.setIsFromSMSView(isFromSMS);
    }

    /**
     * Applies one color to both the label before the input and the picker hint.
     */
    public void setSearchBarTextColor(int textColor) {
        inputToText.setTextColor(textColor);
        pickerView.setHintColor(textColor);
    }

    /**
     * Controls whether showSelectedTip shows a toast after each list tap.
     */
    public void setShowSelectTipEnable(boolean enable) {
        showSelectTip = enable;
    }

    /**
     * Read during the load's worker step, so it should be set before setMode.
     */
    public void setGroupShowFlag(int groupShowFlag) {
        this.groupShowFlag = groupShowFlag;
    }
}
