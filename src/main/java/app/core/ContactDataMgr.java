/*
 * Keeps the process's contact data in memory and links device contacts to app friends through
 * hashes of their phone numbers and emails. Worker threads load device contacts with
 * addPhoneContacts or putPhoneContact, which index each contact's hashes in contactIdsByMd5 and
 * post search indexing to the main thread. getNeedQuerySystemContacts and
 * parsePhoneNumbersOfSystemContacts normalize and hash the contact data, and matching depends on
 * those hashes. addFriend fills the two friend maps; rebuildElraniaContacts and
 * rebuildPhoneContacts then join friends to contacts by hash, sort off the main thread and post
 * the list swaps and broadcasts to it. Groups, social contacts and sync id queues are kept
 * alongside, each with its own lookups.
 */
package app.core;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.locks.ReentrantLock;

import app.analytics.AnalyticsLogger;
import app.callhistory.db.DBContactManager;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.FavoriteConstants;
import app.sort.ContactNameComparator;
import app.util.BroadcastActions;
import app.util.CountryCodePrefs;
import app.util.DebugLogger;
import app.util.ElapsedTimer;
import app.util.PinyinUtil;
import me.elrania.app.im.database.ContactSearchManager;
import me.elrania.app.im.datatype.conference.ConferenceCallContactModel;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.ContactListItemModel.ContactDataEntry;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.entity.InviteContactListItemModel;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.util.PhoneNumberParser;
import me.syvovik.app.im.datatype.DTFriend;
import me.syvovik.app.im.datatype.DTSocialContactElement;
import me.syvovik.app.im.datatype.DTSystemContactElement;
import me.syvovik.app.im.log.TZLog;

/**
 * Process-wide store of contact state: phone contacts by contact id, friends by user id and by
 * hash, the derived elraniaContacts list, the sorted contactList, groups and social contacts.
 * phoneContacts and contactIdsByMd5 are guarded by lock. The friend maps and id lists each use
 * their own monitor. The rebuilds swap contactList and elraniaContacts in from the main thread.
 */
public class ContactDataMgr {
    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * constructed object.
     */
    public static volatile ContactDataMgr instance;
    /**
     * Static and shared by every instance; nextId returns the current value and then adds one, so
     * the first split id handed out is 1.
     */
    public static int idCounter = 1;


    /**
     * Index over elraniaContacts. When one user has several items, the last one added is the one
     * kept here.
     */
    public Map<Long, ContactListItemModel> contactsByUserId;
    /**
     * One item per friend, plus one more item for each further distinct local entry the friend's
     * hashes match, sorted by name and swapped in on the main thread.
     */
    public ArrayList<ContactListItemModel> elraniaContacts;
    /**
     * Phone contacts whose names pass the exclusion filter in rebuildPhoneContacts, plus a copy
     * for each extra friend match, sorted by name.
     */
    public ArrayList<ContactListItemModel> contactList;
    /**
     * Keyed by ids from nextId; each value carries exactly one phone number, and for a contact
     * with several numbers it is a copy holding only that number.
     */
    public SparseArray<ContactListItemModel> splitContacts;
    /**
     * Keyed by the contact id cast to int; a second contact with the same key replaces the first.
     */
    public SparseArray<ContactListItemModel> phoneContacts;
    /**
     * Hash of a phone number or email mapped to the ids of the contacts that carry it; indexMd5
     * never adds an id twice, and removePhoneContact removes ids but leaves emptied lists in the
     * map.
     */
    public HashMap<String, ArrayList<Integer>> contactIdsByMd5;
    /**
     * Contact id mapped to the split ids made for it; a present entry makes indexPhoneNumbers skip
     * that contact.
     */
    public SparseArray<ArrayList<Integer>> splitIdsByContactId;
    public ArrayList<DTSocialContactElement> socialContacts;
    public ArrayList<Long> friendIds;
    /**
     * Replaced as a whole by resetPendingContacts; it is read and changed without any lock.
     */
    public ArrayList<ContactListItemModel> pendingContacts;
    /**
     * Ids appear at most once, because addSyncId checks before adding; flushSyncQueue moves
     * toSyncIds entries here.
     */
    public ArrayList<Long> syncIds;
    public ArrayList<Long> handledIds;
    /**
     * Staging queue filled by queueSyncId without duplicates and emptied into syncIds by
     * flushSyncQueue.
     */
    public ArrayList<Long> toSyncIds;
    public HashMap<Long, DTFriend> friendsByUserId;
    /**
     * Keys are the friend's phone hash, second phone hash, email hash and the facebookId written
     * as decimal text, so one friend can sit under up to four keys.
     */
    public HashMap<String, DTFriend> friendsByMd5;
    public Object lock;
    /**
     * parsePhoneNumbersOfSystemContacts returns at once until this is set.
     */
    public boolean systemContactsRead;
    /**
     * Set after the first full parse so that later calls to parsePhoneNumbersOfSystemContacts
     * return without work.
     */
    public boolean phoneNumbersParsed;
    public boolean loadedAll;
    /**
     * Set under lock at the start of loadContactAdditionalInfo, so only the first call reads the
     * database.
     */
    public boolean additionalInfoLoaded;
    public boolean groupsLoaded;
    public ArrayList<GroupModel> groups;
    /**
     * A separate map from friendsByUserId, filled only by cacheFriend and read without a lock.
     */
    public HashMap<Long, DTFriend> friendCache;

    /**
     * getInstance creates one shared instance through this constructor; every collection starts
     * empty and every flag false.
     */
    public ContactDataMgr() {
        new ReentrantLock();
        lock = new Object();
        syncIds = new ArrayList<Long>();
        pendingContacts = new ArrayList<ContactListItemModel>();
        handledIds = new ArrayList<Long>();
        toSyncIds = new ArrayList<Long>();
        contactIdsByMd5 = new HashMap<String, ArrayList<Integer>>();
        contactsByUserId = new HashMap<Long, ContactListItemModel>();
        elraniaContacts = new ArrayList<ContactListItemModel>();
        friendsByUserId = new HashMap<Long, DTFriend>();
        friendsByMd5 = new HashMap<String, DTFriend>();
        contactList = new ArrayList<ContactListItemModel>();
        splitContacts = new SparseArray<ContactListItemModel>();
        phoneContacts = new SparseArray<ContactListItemModel>();
        splitIdsByContactId = new SparseArray<ArrayList<Integer>>();
        groups = new ArrayList<GroupModel>();
        socialContacts = new ArrayList<DTSocialContactElement>();
        this.friendIds = new ArrayList<Long>();
        this.systemContactsRead = false;
        this.phoneNumbersParsed = false;
        this.loadedAll = false;
        this.additionalInfoLoaded = false;
        this.groupsLoaded = false;
        this.friendCache = new HashMap<Long, DTFriend>();
    }

    /**
     * The first null check skips the class monitor once the instance exists; the second, inside
     * the monitor, keeps two racing threads from both creating one.
     */
    public static ContactDataMgr getInstance() {
        if (instance == null) {
            synchronized(ContactDataMgr.class) {
                if (instance == null) {
                    instance = new ContactDataMgr();
                }
            }
        }
        return instance;
    }
    
    /**
     * Builds the friend list from a snapshot of friendsByUserId: each friend starts as an item
     * with contact id 0, and each of its up to three hashes is looked up in contactIdsByMd5. The
     * first matching local contact fills that item; each later distinct match becomes a separate
     * item with the same user id. Example: a phone hash matching contacts 7 and 9 gives one item
     * on contact 7 and an extra item on contact 9. The sorted list is swapped in on the main
     * thread, and the same list is also saved to the database from this thread.
     */
    public void rebuildElraniaContacts() {
        ElapsedTimer timer = new ElapsedTimer();

        // Contact ids seen so far; an id seen a second time goes into repeatedUserList, so the two
        // lists hold contact ids, not user ids.
        final ArrayList<Long> readUserList = new ArrayList<>();
        final ArrayList<Long> repeatedUserList = new ArrayList<>();
        final ArrayList<ContactListItemModel> elraniaContactList = new ArrayList<ContactListItemModel>();
        // User id to display name, handed to ContactIdCache in one replaceAll call.
        final Map<Long, String> contactNameList = new HashMap<Long, String>();

        // Keyed by entry data plus contact name, so the same local entry reached through two
        // friends or two hashes is added only once.
        HashMap<String, ContactListItemModel> addedLocalContactMap = new HashMap<String, ContactListItemModel>();
        Map<Long, DTFriend> friendsCopy;
        // Copied under the map's monitor, so addFriend or removeFriend on other threads cannot
        // disturb the iteration below.
        synchronized (this.friendsByUserId) {
            friendsCopy = new HashMap<Long, DTFriend>(this.friendsByUserId);
        }
        Iterator<Map.Entry<Long, DTFriend>> iterator = friendsCopy.entrySet().iterator();
        while (iterator.hasNext()) {
            boolean hasLocal = false;
            Map.Entry<Long, DTFriend> entry = iterator.next();
            DTFriend elraniaFriend = entry.getValue();

            // 第一个添加的dingtone contact model，没有本地通迅录信息
            final ContactListItemModel elraniaContactItem = new ContactListItemModel();
            elraniaContactItem.setVersionCode(elraniaFriend.profileVersionCode);
            elraniaContactItem.setUserId(elraniaFriend.userId);
            elraniaContactItem.setElraniaId(elraniaFriend.dingonteId);
            // Contact id 0 means no local contact linked yet; the check below uses it to decide
            // between filling this item and creating an extra one.
            elraniaContactItem.setContactId(0);
            elraniaContactItem.setContactName(elraniaFriend.displayName);
            elraniaContactItem.setFlag(elraniaFriend.flag);
            elraniaContactItem.setCallCount(0);
            elraniaContactItem.setMsgCount(0);
            elraniaContactItem.setNeedShowNum(false);
            elraniaContactItem.setPhoto(null);
            elraniaContactItem.setSocialID(elraniaFriend.facebookId);
            elraniaContactItem.setPhotoUrl(elraniaFriend.photoUrl);
            elraniaContactItem.setNickName(elraniaFriend.nickName);
            elraniaContactItem.elraniaName = elraniaFriend.displayName;

            // Null hashes are skipped; a friend with none of the three never matches and is added
            // as the bare item at the end.
            ArrayList<String> md5List = new ArrayList<String>();
            if (elraniaFriend.md5PhoneNumber != null)
                md5List.add(elraniaFriend.md5PhoneNumber);
            if (elraniaFriend.md5PhoneNumber2 != null)
                md5List.add(elraniaFriend.md5PhoneNumber2);
            if (elraniaFriend.md5Email != null) {
                md5List.add(elraniaFriend.md5Email);
            }
            for (String md5 : md5List) {
                ArrayList<Integer> contactIdList;
                // The live id list is changed by indexMd5 and removePhoneContact under lock, so it
                // is copied while that lock is held and only the copy is iterated.
                synchronized (ContactDataMgr.getInstance().lock) {
                    contactIdList = ContactDataMgr.getInstance().getContactIdsByMd5(md5);
                    if (contactIdList != null) {
                        contactIdList = new ArrayList<Integer>(contactIdList);
                    }
                }
                if (contactIdList == null || contactIdList.size() <= 0) {
                    continue;
                }

                for (int contactId : contactIdList) {
                    // 第一个添加的dingtone contact model，本地通信录信息存在
                    // 直接填充dingtoneContactItem
                    ContactListItemModel localContactItem = getPhoneContact(contactId);
                    DebugLogger.logObject("localContactItem should not be null", localContactItem);
                    if (localContactItem == null) {
                        continue;
                    }
                    // 根据md5获取 emaildata entry ,可能是email数据项中的某个元素
                    ContactDataEntry dataEntry = localContactItem.getDataEntryByMd5(md5);
                    DebugLogger.logObject(" data entry should not be null",dataEntry);
                    if (dataEntry == null) {
                        continue;
                    }

                    // data plus contact name identifies an already added local entry
                    String hashCode = dataEntry.getData() + localContactItem.getContactName();
                    // Example: if friends A and B both match contact 7, the second sighting puts 7
                    // into repeatedUserList, and the pass after the loop makes both items show
                    // their numbers.
                    if (readUserList.contains((long) contactId)) {
                        repeatedUserList.add((long) contactId);
                    } else {
                        readUserList.add((long) contactId);
                    }

                    // The local fields are set before the duplicate check, so on a duplicate key
                    // the continue skips hasLocal; unless a later match sets it, the item is still
                    // added at the end, carrying these local fields.
                    if (elraniaContactItem.getContactId() == 0) {
                        elraniaContactItem.setContactId(contactId);
                        elraniaContactItem.setContactNum(dataEntry.getData());
                        elraniaContactItem.setContactShowNumString(dataEntry.getmOriginalData());
                        elraniaContactItem.setDataType(dataEntry.getDataType());
                        elraniaContactItem.setContactName(localContactItem.getContactName());
                        if(addedLocalContactMap.get(hashCode) != null) {
                            continue;
                        }
                        contactNameList.put(elraniaContactItem.getUserId(), elraniaContactItem.getContactNameForUI());
                        elraniaContactList.add(elraniaContactItem);
                        addedLocalContactMap.put(hashCode,elraniaContactItem);
                    } else { // add more info
                        if(addedLocalContactMap.get(hashCode) != null) {
                            continue;
                        }
                        ContactListItemModel item = new ContactListItemModel();
                        item.setUserId(elraniaFriend.userId);
                        item.setElraniaId(elraniaFriend.dingonteId);
                        item.setContactId(contactId);
                        item.setContactName(localContactItem.getContactName());
                        item.setCallCount(0);
                        item.setMsgCount(0);
                        item.setContactNum(dataEntry.getData());
                        item.setContactShowNumString(dataEntry.getmOriginalData());
                        item.setDataType(dataEntry.getDataType());
                        item.setNickName(elraniaFriend.nickName);
                        elraniaContactList.add(item);
                        addedLocalContactMap.put(hashCode,item);
                    }
                    hasLocal = true;
                }

            }
            // 第一个添加的dingtone contact model，本地通信录信息不存在
            // 直接添加dingtoneContactItem
            if (!hasLocal) {
                contactNameList.put(elraniaContactItem.getUserId(), elraniaContactItem.getContactNameForUI());
                elraniaContactList.add(elraniaContactItem);
            }
        }

        friendsCopy.clear();

        // Marks every item, from any friend, that sits on a contact id matched more than once, so
        // the UI can tell the entries apart by number.
        for (ContactListItemModel model : elraniaContactList) {
            if (repeatedUserList.contains(model.getContactId())) {
                model.setNeedShowNum(true);
            }
        }

        // Asks for the legacy merge sort, which in the JDK skips the check that throws when a
        // comparator orders inconsistently; any exception still thrown is dropped, so a bad
        // comparison leaves the list partly sorted instead of failing the rebuild.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        try {
            Collections.sort(elraniaContactList, new ContactNameComparator());
        } catch (Exception e) {

        }

        // 同步到UI线程
        DTApplication.getInstance().postOnMain(new Runnable() {
            @Override
            public void run() {
                // 广播
                ContactDataMgr.getInstance().setDataReady(true); // ready before broadcaster
                ContactIdCache.getInstance().replaceAll(contactNameList);
                // Running on the main thread means readers there never see elraniaContacts half
                // cleared, and the broadcast sent next already finds the new list and names.
                ContactDataMgr.getInstance().resetElraniaContacts(elraniaContactList);
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.ACTION_ELRANIA_CONTACTS_UPDATED));
            }
        });

        // save to db
        DBContactManager.saveElraniaContactList(elraniaContactList);

    }

    /**
     * Gathers the ids of all phone contacts under lock, reads their additional info from the
     * database without the lock, then applies it on the main thread to every contactList item with
     * a matching contact id, copies included. Later calls return without reading, so contacts
     * first listed after the first load are not filled by this method.
     */
    public void loadContactAdditionalInfo() {
        TZLog.d("ContactDataMgr", "begin loadContactAdditionalInfo");
        long mainID = Looper.getMainLooper().getThread().getId();
        long curId = Thread.currentThread().getId();
        DebugLogger.logFlag(" this function should not run in main thread", mainID != curId);
        ArrayList<Long> contactIds = new ArrayList<>();
        synchronized (this.lock) {
            // The flag is checked and set under the same lock, so two threads calling at once
            // cannot both load.
            if (additionalInfoLoaded) {
                TZLog.i("ContactDataMgr", "loadContactAdditionalInfo has loaded");
                return;
            }
            this.additionalInfoLoaded = true;

            for (int i = 0; i < this.phoneContacts.size(); ++i) {
                ContactListItemModel contact = this.phoneContacts.valueAt(i);
                DebugLogger.logObject(" phone contact should not be null",contact);
                if (contact != null) {
                    contactIds.add(contact.getContactId());
                }
            }
        }

        final HashMap<Long, String> additionalInfoMap =
                DBContactManager.getAdditionalInfoMap(contactIds);

        // contactList is replaced on the main thread by rebuildPhoneContacts, so it is walked
        // there too; any exception while applying the info is dropped.
        DTApplication.getInstance().postOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<ContactListItemModel> contactList;
                    contactList = ContactDataMgr.this.getContactList();
                    for (int i = 0; i < contactList.size(); ++i) {
                        ContactListItemModel contact = contactList.get(i);
                        String info = additionalInfoMap.get(contact.getContactId());
                        if (info != null) {
                            contact.setAdditionalInfo(info);
                        }
                    }
                } catch (Exception e) {

                }
            }
        });

    }

    public int nextId() {
        return ContactDataMgr.idCounter++;
    }

    /**
     * Only runs once system contacts are read, and only until the first full pass. Each contact
     * with query state 0 is removed, has its unparsed entries normalized and hashed, and is put
     * back, so contactIdsByMd5 ends up holding the new hashes instead of the old ones.
     */
    public void parsePhoneNumbersOfSystemContacts(){
        long mainID = Looper.getMainLooper().getThread().getId();
        long curId = Thread.currentThread().getId();
        DebugLogger.logFlag(" this function should not run in main thread", mainID != curId);
        TZLog.d("ContactDataMgr", "parsedPhoneNumberOfSystemContacts mHasParsedWholePhoneNumbers " + phoneNumbersParsed + " read finished " + systemContactsRead);
        if (!systemContactsRead) {
            TZLog.d("ContactDataMgr", "parsedPhoneNumberOfSystemContacts has not readed");
            return;
        }
        if(phoneNumbersParsed) {
            return;
        }

        ElapsedTimer timer = new ElapsedTimer();

        synchronized(lock) {
            for(int i=0;i<phoneContacts.size();++i) {
                ContactListItemModel contactListItemModel = phoneContacts.valueAt(i);
                if (contactListItemModel != null && contactListItemModel.getQueryState() == 0) {
                    // The same key is put back by putPhoneContact, so the entry keeps its place in
                    // the SparseArray and the index-based loop neither skips nor repeats a
                    // contact.
                    ContactDataMgr.getInstance().removePhoneContact((int) contactListItemModel.getContactId());

                    DTSystemContactElement systemContactElement = new DTSystemContactElement();
                    systemContactElement.localId = contactListItemModel.getContactId();
                    systemContactElement.displayName = contactListItemModel.getContactName();
                    systemContactElement.userID = 0;

                    for (ContactDataEntry contactDataEntry:contactListItemModel.getAllContactDataEntryList()) {
                        // Entries that already report themselves as parsed keep their data and
                        // hash unchanged.
                        if(contactDataEntry.hasParsed()) {
                            continue;
                        }

                        int dataType = contactDataEntry.getDataType();
                        String orginalNum = contactDataEntry.getData();
                        // Null or empty data is logged and left without a hash.
                        if (orginalNum == null || orginalNum.isEmpty()) {
                            TZLog.e("ContactDataMgr", "parsedPhoneNumberOfSystemContacts phoneNumber is null");
                            continue;
                        }
                        String parsedNumber = orginalNum;
                        // Only phone-type entries are normalized; email entries are hashed as they
                        // are. When the parser returns null, every non-digit is stripped: "+1
                        // (555) 010-0199" becomes "15550100199".
                        if (dataType == FavoriteConstants.initialVersion) {
                            parsedNumber = PhoneNumberParser.parserPhoneNumber(orginalNum);
                            if (parsedNumber == null) {
                                parsedNumber = orginalNum.replaceAll("[^\\d]*", "");
                            }
                        }
                        // The hash is taken from the normalized value, and that value also
                        // replaces the entry's data, so later hash lookups and number comparisons
                        // both use the normalized form.
                        String md5HexData = DtUtil.md5HexDigest(parsedNumber);
                        contactDataEntry.setData(parsedNumber);
                        contactDataEntry.setMd5Data(md5HexData);
                    }
                    ContactDataMgr.getInstance().putPhoneContact(contactListItemModel);
                }
            }
        }
        // Set even when no contact needed parsing, so every later call returns early.
        phoneNumbersParsed = true;
    }
    
    /**
     * Rebuilds contactList from phoneContacts under lock: excluded names are dropped, every
     * contact's friend link is cleared and then set again from its phone and email hashes. Parsed
     * numbers not yet recorded have their country codes stored in preferences. The result is
     * sorted off the main thread, swapped in on it with a broadcast, and then the one-time
     * additional info load is started.
     */
    public void rebuildPhoneContacts() {
        long mainID = Looper.getMainLooper().getThread().getId();
        long curId = Thread.currentThread().getId();
        DebugLogger.logFlag(" this function should not run in main thread", mainID != curId);
        final ArrayList<ContactListItemModel> allRemainerContactList = new ArrayList<ContactListItemModel>();
        ElapsedTimer timer = new ElapsedTimer();
        synchronized(lock) {
            // A contact whose UI name contains any of these strings leaves contactList but stays
            // in phoneContacts.
            String[] excludeContactsNames = {"Cheap Call Via Elrania",// en
                            "Llamada económica por Elrania", // es
                            "Appel économique via Elrania", // fr
                            "Chamada Econômica via Elrania", // pb
                            "Elrania ile Ekonomik Arama", // tr
                            "叮咚优惠电话",
                            "叮咚優惠電話",
                            "叮咚優惠電話",// zh
            };
            for(int i = 0; i < this.phoneContacts.size(); i++) {
                ContactListItemModel contactListItemModel = this.phoneContacts.valueAt(i);
                if (contactListItemModel == null) {
                    continue;
                }

                boolean filter = false;
                // Clearing the link every rebuild makes a contact whose friend was removed show as
                // unlinked again.
                contactListItemModel.setUserId(0);
                contactListItemModel.setElraniaId(0);
                contactListItemModel.setNeedShowNum(false);
                for (String excludeName : excludeContactsNames) {
                    if (contactListItemModel.getContactNameForUI().contains(excludeName)) {
                        filter = true;
                        break;
                    }

                }
                if (filter) {
                    continue;
                }
                allRemainerContactList.add(contactListItemModel);
                boolean needUpdate = false;
                ArrayList<ContactDataEntry> contactNumArrayList = contactListItemModel.getPhoneNumberArray();
                if(contactNumArrayList != null) {
                    // One editor per contact; each parsed number not yet marked saved stores its
                    // country code as both key and value, and the savedToLocal flag keeps it from
                    // being written again on the next rebuild.
                    SharedPreferences.Editor countryCodeSharedPreferences = CountryCodePrefs.getCountryCodeEditor();
                    for (ContactDataEntry contactNumArray : contactNumArrayList) {
                        DTFriend elraniaFriend = getFriendByMd5(contactNumArray.getMd5Data());
                        boolean hasParsed = contactNumArray.hasParsed();
                        boolean hasSaved = contactNumArray.isSavedToLocal();
                        if (hasParsed && !hasSaved) {
                            contactNumArray.setSavedToLocal(true);
                            String countryCode = DtUtil.getCountryCodeByPhoneNumber(contactNumArray.getData());
                            countryCodeSharedPreferences.putString(countryCode, countryCode);
                        }
                        if (elraniaFriend == null) {
                            continue;
                        }
                        // The first matching entry links the contact itself; each later match adds
                        // a copy linked to that friend, and both are flagged to show their
                        // numbers. Example: numbers matching friends A and B give the original on
                        // A and a copy on B.
                        if (!needUpdate) {
                            contactListItemModel.setUserId(elraniaFriend.userId);
                            contactListItemModel.setElraniaId(elraniaFriend.dingonteId);
                            contactListItemModel.setContactNum(contactNumArray.getData());
                            contactListItemModel.setDataType(FavoriteConstants.initialVersion);
                            contactListItemModel.setContactShowNumString(contactNumArray.getmOriginalData());
                            needUpdate = true;
                        } else {
                            ContactListItemModel item = (ContactListItemModel) contactListItemModel.copy();
                            item.setUserId(elraniaFriend.userId);
                            item.setElraniaId(elraniaFriend.dingonteId);
                            item.setContactNum(contactNumArray.getData());
                            item.setDataType(FavoriteConstants.initialVersion);
                            item.setContactShowNumString(contactNumArray.getmOriginalData());
                            allRemainerContactList.add(item);
                            contactListItemModel.setNeedShowNum(true);
                            item.setNeedShowNum(true);
                        }
                    }
                    countryCodeSharedPreferences.commit();
                }
                // needUpdate carries over from the phone loop, so when a number already linked the
                // contact, each matching email adds a copy instead.
                ArrayList<ContactDataEntry> contactEmailArrayList = contactListItemModel.getEmailArray();
                if(contactEmailArrayList != null) {
                    for (ContactDataEntry contactEmailArray : contactEmailArrayList) {
                        DTFriend elraniaFriend = getFriendByMd5(contactEmailArray.getMd5Data());
                        if (elraniaFriend == null) {
                            continue;
                        }
                        if (!needUpdate) {
                            contactListItemModel.setUserId(elraniaFriend.userId);
                            contactListItemModel.setElraniaId(elraniaFriend.dingonteId);
                            contactListItemModel.setContactNum(contactEmailArray.getData());
                            contactListItemModel.setDataType(FavoriteConstants.defaultVersion);
                            contactListItemModel.setContactShowNumString(contactEmailArray.getmOriginalData());
                            needUpdate = true;
                        } else {
                            ContactListItemModel item = (ContactListItemModel) contactListItemModel.copy();
                            item.setUserId(elraniaFriend.userId);
                            item.setElraniaId(elraniaFriend.dingonteId);
                            item.setContactNum(contactEmailArray.getData());
                            item.setDataType(FavoriteConstants.defaultVersion);
                            item.setContactShowNumString(contactEmailArray.getmOriginalData());
                            allRemainerContactList.add(item);
                            contactListItemModel.setNeedShowNum(true);
                            item.setNeedShowNum(true);
                        }
                    }
                }
            }
        }


        timer.reset();

        // 排序
        sortContacts(allRemainerContactList);

        // 广播到主线程
        DTApplication.getInstance().postOnMain(new Runnable() {
            @Override
            public void run() {
                ContactDataMgr.getInstance().setLoadedAll(true);
                // Swapped on the main thread, where contactList is also read by
                // loadContactAdditionalInfo's update and by the broadcast's listeners.
                ContactDataMgr.getInstance().replaceContactList(allRemainerContactList);
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.ACTION_PHONE_CONTACTS_UPDATED));
            }
        });
        // Returns at once after the first call; any exception from it is dropped so the rebuild
        // itself completes.
        try {
            loadContactAdditionalInfo();
        } catch (Exception e) {
        }
    }

    /**
     * A null or empty list leaves pendingContacts empty.
     */
    public void resetPendingContacts(ArrayList<ContactListItemModel> contactList) {
        clearPendingContacts();
        if (contactList != null && contactList.size() > 0) {
            addPendingContacts(contactList);
        }
    }
    
    /**
     * Builds conference-call candidates of three types: 1 for each friend item in elraniaContacts,
     * 2 for each phone number of a phone contact, and 3 for each email of a phone contact with no
     * phone number. Exclusion compares the user id as text, the number or the email, so an exclude
     * list of "12345" drops user 12345 and the number "12345". Candidates are sorted by their
     * contact's pinyin name.
     */
    public ArrayList<ConferenceCallContactModel> getConferenceCallContacts(ArrayList<String> excludeContactArray) {
        long mainID = Looper.getMainLooper().getThread().getId();
        long curId = Thread.currentThread().getId();
        DebugLogger.logFlag(" this function should not run in main thread", mainID != curId);
        ArrayList<ConferenceCallContactModel> contactForGroupCall = new ArrayList<ConferenceCallContactModel>();
        ArrayList<ContactListItemModel> dingContactList = getElraniaContactList();
        SparseArray<ContactListItemModel> phoneContactSparseArray = getPhoneContacts();
        for (ContactListItemModel contactListItemModel : dingContactList) {
            ConferenceCallContactModel model = new ConferenceCallContactModel();
            model.setType(1);
            model.setUserId(String.valueOf(contactListItemModel.getUserId()));
            model.setUserName(contactListItemModel.getDisplayName());
            // The comparator at the end reads this name from every model, so it is filled here
            // whenever it is null or empty, even for candidates about to be excluded.
            if (contactListItemModel.getPingyinName() == null || contactListItemModel.getPingyinName().isEmpty()) {
                contactListItemModel.setPingyinName(PinyinUtil.getFirstLetter(contactListItemModel.getDisplayName()).toLowerCase());
            }
            model.setContactModel(contactListItemModel);
            if(excludeContactArray != null) {
                if(excludeContactArray.contains(model.getUserId()))
                    continue;
            }
            contactForGroupCall.add(model);
        }
        // Held while walking phoneContacts, which worker threads change under the same lock.
        synchronized (lock) {
        if(phoneContactSparseArray != null) {
            for(int index=0;index<phoneContactSparseArray.size();++index) {
                ContactListItemModel phoneContactTemp = phoneContactSparseArray.valueAt(index);
                // A contact with any phone number contributes only its numbers; its emails are
                // used only when it has none.
                if (phoneContactTemp.hasPhoneNumber()) {
                    ArrayList<ContactDataEntry> phoneNumbers = phoneContactTemp.getPhoneNumberArray();
                    for (ContactDataEntry entry : phoneNumbers) {
                        ConferenceCallContactModel model = new ConferenceCallContactModel();
                        model.setType(2);
                        if (phoneContactTemp.getPingyinName() == null || phoneContactTemp.getPingyinName().isEmpty()) {
                            phoneContactTemp.setPingyinName(PinyinUtil.getFirstLetter(phoneContactTemp.getDisplayName()).toLowerCase());
                        }
                        model.setContactModel(phoneContactTemp);
                        model.setUserName(phoneContactTemp.getDisplayName());
                        model.setPhoneNum(entry.getData());
                        model.setCountryCode(DtUtil.getCountryCodeByPhoneNumber(entry.getData()));
                        if(excludeContactArray != null) {
                            if(excludeContactArray.contains(model.getPhoneNum()))
                                continue;
                        }
                        contactForGroupCall.add(model);
                    }
                } else {
                    ArrayList<ContactDataEntry> emailList = phoneContactTemp.getEmailArray();
                    if (emailList == null) {
                        continue;
                    }
                    for (ContactDataEntry entry : emailList) {
                        ConferenceCallContactModel model = new ConferenceCallContactModel();
                        model.setType(3);
                        if (phoneContactTemp.getPingyinName() == null || phoneContactTemp.getPingyinName().isEmpty()) {
                            phoneContactTemp.setPingyinName(PinyinUtil.getFirstLetter(phoneContactTemp.getDisplayName()).toLowerCase());
                        }
                        model.setContactModel(phoneContactTemp);
                        model.setUserName(phoneContactTemp.getDisplayName());
                        model.setEmail(entry.getData());
                        if (excludeContactArray != null) {
                            if (excludeContactArray.contains(model.getEmail())) {
                                continue;
                            }
                        }
                        contactForGroupCall.add(model);
                    }

                }

            }
        }
        }
        if(contactForGroupCall.size() > 0) {
            // String.compareTo is case-sensitive, which is why the names filled above are
            // lowercased.
            Collections.sort(contactForGroupCall, new Comparator<ConferenceCallContactModel>() {
                @Override
                public int compare(ConferenceCallContactModel lhs, ConferenceCallContactModel rhs) {
                    String lhsName = lhs.getContactModel().getPingyinName();
                    String rhsName = rhs.getContactModel().getPingyinName();
                    return lhsName.compareTo(rhsName);
                }
            });
        }
        return contactForGroupCall;
    }

    /**
     * Removes the friend from the user id map, then removes from friendsByMd5 each non-empty key
     * built from its fields, matching the keys addFriend puts.
     */
    public void removeFriend(Long userId) {
        DTFriend dtFriend;

        synchronized(this.friendsByUserId) {
            dtFriend = (DTFriend) this.friendsByUserId.get(userId);
            this.friendsByUserId.remove(userId);
        }

        if(dtFriend != null) {


            synchronized(this.friendsByMd5) {
                if (dtFriend.md5PhoneNumber != null && !"".equals(dtFriend.md5PhoneNumber)) {
                    this.friendsByMd5.remove(dtFriend.md5PhoneNumber);
                }

                if (dtFriend.md5PhoneNumber2 != null && !"".equals(dtFriend.md5PhoneNumber2)) {
                    this.friendsByMd5.remove(dtFriend.md5PhoneNumber2);
                }

                if (dtFriend.md5Email != null && !"".equals(dtFriend.md5Email)) {
                    this.friendsByMd5.remove(dtFriend.md5Email);
                }
                
                // The facebookId key is its decimal text, the same form addFriend stores it under.
                if(dtFriend.facebookId != 0){
                    this.friendsByMd5.remove(dtFriend.facebookId + "");
                }

            }

        }
    }

    /**
     * Returns the live list, so a caller that iterates it outside lock has to copy it first, as
     * rebuildElraniaContacts does.
     */
    public ArrayList<Integer> getContactIdsByMd5(String md5) {
        DebugLogger.logFlag(" this function should not run in main thread",
                            Looper.getMainLooper().getThread().getId() != Thread.currentThread().getId());
        synchronized(lock) {
            return contactIdsByMd5.get(md5);
        }
    }

    /**
     * Removes every elraniaContacts item of the user; there can be several.
     */
    public void removeElraniaUser(long userId) {
        boolean bRemoveElraniaUser = false;
        // The index entry is dropped first, then every elraniaContacts item with that user id,
        // whether or not it is the one the index pointed to.
        ContactListItemModel dtcm = getElraniaContactByUserId(userId);
        if (dtcm != null) {
            bRemoveElraniaUser = true;
        }
        if (bRemoveElraniaUser) {
            contactsByUserId.remove(userId);
        }
        if (elraniaContacts != null && elraniaContacts.size() > 0) {
            ArrayList<ContactListItemModel> removedList = new ArrayList<>();
            Iterator<ContactListItemModel> iterator = elraniaContacts.iterator();
            while (iterator.hasNext()) {
                ContactListItemModel contact = iterator.next();
                if (userId == contact.getUserId()) {
                    removedList.add(contact);
                }
            }
            elraniaContacts.removeAll(removedList);
        }
    }

    /**
     * Same lookup as getContactIdsByMd5, without taking lock and without the thread check.
     */
    public ArrayList<Integer> findContactIdsByMd5(String md5) {
        return contactIdsByMd5.get(md5);
    }

    /**
     * Drops the user id index entry of each listed item, then removes the items from
     * elraniaContacts by equality.
     */
    public void removeElraniaUsers(ArrayList<ContactListItemModel> removeElraniaUserList) {

        Iterator<ContactListItemModel> iter = removeElraniaUserList.iterator();
        while (iter.hasNext()) {
            ContactListItemModel contactVar = iter.next();
            contactsByUserId.remove(contactVar.getUserId());
        }
        elraniaContacts.removeAll(removeElraniaUserList);
    }

    public ContactListItemModel getElraniaUserById(long userId) {
        return getElraniaContactByUserId(userId);
    }
    
    /**
     * Removes every friend item linked to this local contact, plus the contact's local head image.
     */
    public void removeElraniaUsersByContactId(long contactId) {
        TZLog.i("ContactDataMgr", "removeElraniaUsersByContactId contactId = "+contactId);
        ArrayList<ContactListItemModel> removedList = new ArrayList<>();
        Iterator<ContactListItemModel> iterator = elraniaContacts.iterator();
        while (iterator.hasNext()) {
            ContactListItemModel contact = iterator.next();
            if (contactId == contact.getContactId()) {
                removedList.add(contact);
            }
        }
        removeElraniaUsers(removedList);
        
        HeadImgMgr.getInstance().removeHeadImg(contactId, HeadImgMgr.HeaderType.Local);
    }

    public DTFriend getFriend(Long userId) {
        synchronized(this.friendsByUserId) {
            return (DTFriend) this.friendsByUserId.get(userId);
        }
    }

    public void removeHandledId(Long handledId) {
        synchronized(handledIds) {
            handledIds.remove(handledId);
        }

    }

    /**
     * Returns a new list filled under the map's monitor, so the caller can iterate it freely; the
     * DTFriend objects in it are the stored ones.
     */
    public ArrayList<DTFriend> getAllFriends() {
        ArrayList<DTFriend> friends = new ArrayList<DTFriend>();
        synchronized(this.friendsByUserId) {
            Iterator iterator = this.friendsByUserId.entrySet().iterator();

            while(iterator.hasNext()) {
                Entry<Long, DTFriend> entry = (Entry)iterator.next();
                friends.add(entry.getValue());
            }

            return friends;
        }
    }

    public void removeFriendByMd5(String md5) {
        synchronized(this.friendsByMd5) {
            this.friendsByMd5.remove(md5);
        }
    }

    /**
     * A null hash returns null without touching the map.
     */
    public DTFriend getFriendByMd5(String md5) {
        if (md5 == null) {
            return null;
        }
        synchronized(this.friendsByMd5) {
            return (DTFriend) this.friendsByMd5.get(md5);
        }
    }

    /**
     * Only the first group with that id is removed; groups is read and changed without a lock.
     */
    public void removeGroup(long groupId) {

        GroupModel findGroupModel = null;
        for(GroupModel model: groups) {
            if(model.getGroupId() == groupId) {
                findGroupModel = model;
                break;
            }
        }

        if(findGroupModel != null) {
            groups.remove(findGroupModel);

        }

    }

    /**
     * Returns the live list; the monitor covers only the return itself.
     */
    public ArrayList<Long> getFriendIds() {
        synchronized(friendIds) {
            return friendIds;
        }

    }

    /**
     * Removes the contact and takes its id out of the id list of every phone and email hash it
     * carries; lists left empty stay in the map, which is why hasContactsForMd5 also checks the
     * size.
     */
    public void removePhoneContact(int contactId) {
        DebugLogger.logFlag(" this function should not run in main thread",
                            Looper.getMainLooper().getThread().getId() != Thread.currentThread().getId());
        synchronized(lock) {
            ContactListItemModel toRemove = (ContactListItemModel) phoneContacts.get(contactId);
            if (toRemove != null) {
                phoneContacts.remove(contactId);
                ArrayList<ContactDataEntry> dataEntry = new ArrayList<>();
                if (toRemove.getPhoneNumberArray() != null) {
                    dataEntry.addAll(toRemove.getPhoneNumberArray());
                }
                if (toRemove.getEmailArray() != null &&  toRemove.getEmailArray().size()> 0) {
                    dataEntry.addAll(toRemove.getEmailArray());
                }
                for (ContactDataEntry entry : dataEntry) {
                    ArrayList<Integer> ids = contactIdsByMd5.get(entry.getMd5Data());
                    if(ids != null) {
                        ids.remove(Integer.valueOf(contactId));
                    }
                }
            }
        }
    }

    public ArrayList<ContactListItemModel> getElraniaContactList() {
        return elraniaContacts;
    }

    /**
     * With the guard entry gone, a later indexPhoneNumbers call indexes the contact again under
     * new split ids.
     */
    public void removeSplitContacts(int contactId) {
        ArrayList<Integer> idList = splitIdsByContactId.get(contactId);
        if(idList != null) {
            for(int i=0;i<idList.size();++i) {
                splitContacts.remove(idList.get(i));
            }
            splitIdsByContactId.remove(contactId);
        }
    }

    public int getElraniaContactCount() {
        return elraniaContacts.size();
    }

    /**
     * Members are user ids as decimal text, so a non-numeric member makes Long.valueOf throw
     * NumberFormatException; each member removes at most the first sub user with that id.
     */
    public void removeGroupMembers(long groupId, ArrayList<String> removeMembers) {
        GroupModel groupModel = null;
        for(GroupModel model: groups) {
            if(model.getGroupId() == groupId) {
                groupModel = model;
                break;
            }
        }
        if(groupModel != null) {
            for (String member: removeMembers) {
                ArrayList<ContactListItemModel> subUserList = groupModel.getSubUserList();
                ContactListItemModel removeContact = null;
                for(ContactListItemModel contactListItemModel : subUserList) {
                    if(contactListItemModel.getUserId() == Long.valueOf(member).longValue()) {
                        removeContact = contactListItemModel;
                        break;
                    }
                }
                if(removeContact != null) {
                    subUserList.remove(removeContact);
                }
            }
        }
    }

    public Map<Long, ContactListItemModel> getContactsByUserId() {
        return this.contactsByUserId;
    }

    public void removeSyncId(Long syncId) {
        synchronized(syncIds) {
            syncIds.remove(syncId);
        }

    }

    public DTSocialContactElement findSocialByUserId(long userId) {
        synchronized(socialContacts) {
            for(int i = 0; i < socialContacts.size(); ++i) {
                if (socialContacts.get(i).userID == userId) {
                    return socialContacts.get(i);
                }
            }
            return null;
        }
    }

    public void resetElraniaContacts(ArrayList<ContactListItemModel> modelList) {
        clearElraniaContacts();
        addElraniaContacts(modelList);
    }

    /**
     * Ids of 0 or below return null at once, since friend items without a local contact all carry
     * contact id 0.
     */
    public ContactListItemModel findElraniaContactByContactId(long contactId) {
        if (contactId <= 0) {
            return null;
        }
        for(ContactListItemModel model: elraniaContacts) {
            if(model.getContactId() == contactId) {
                return model;
            }
        }
        return null;
    }

    /**
     * Marks groups as loaded before replacing the content; the given list's elements are copied
     * into the existing groups list.
     */
    public void setGroups(ArrayList<GroupModel> groups) {
        setGroupsLoaded(true);
        clearGroups();
        this.groups.addAll(groups);
    }

    public ContactListItemModel getElraniaContactByUserId(long userId) {
        return contactsByUserId.get(userId);
    }

    /**
     * The app user's contact for a user id given as text; null when the text is not a number.
     */
    public ContactListItemModel findContactByUserId(String userId) {
        try {
            return getElraniaContactByUserId(Long.parseLong(userId));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * A group member's raw id is an app user id or a phone number: the user's contact is tried
     * first, then a contact with that phone number.
     */
    public ContactListItemModel findContactByRawId(String rawId) {
        ContactListItemModel contact = findContactByUserId(rawId);
        return contact != null ? contact : findContactByPhone(rawId);
    }

    public void replaceContactList(ArrayList<ContactListItemModel> modelList) {
        clearContactList();
        addAllContacts(modelList);
    }

    public void setDataReady(boolean b) {

    }

    /**
     * Scans friendsByUserId rather than friendsByMd5 and checks only the email hash, so a key
     * shared with another friend's phone hash cannot match here; with several matches the first in
     * map order wins.
     */
    public DTFriend getFriendByMd5Email(String md5){
        if(md5 == null||md5.isEmpty())
        {
            TZLog.e("ContactDataMgr", "getDtFriendByMd5Email md5Email is empty");
            return null;
        }
        synchronized(this.friendsByUserId){
            Iterator iter = this.friendsByUserId.entrySet().iterator();
            while(iter.hasNext()){
                Entry<Long, DTFriend> friendEntry = (Entry)iter.next();
                DTFriend friend = friendEntry.getValue();
                if(md5.equals(friend.md5Email)){
                    return friend;
                }
            }
            return null;
        }
    }

    /**
     * Same scan as getFriendByMd5Email, checking only the second phone hash.
     */
    public DTFriend getFriendByMd5SecondPhone(String md5){
        if(md5 == null||md5.isEmpty())
        {
            TZLog.e("ContactDataMgr", "getDtFriendByMd5SecondPhoneNumber md5SecondPhoneNumber is empty");
            return null;
        }
        synchronized(this.friendsByUserId){
            Iterator iter = this.friendsByUserId.entrySet().iterator();
            while(iter.hasNext()){
                Entry<Long, DTFriend> friendEntry = (Entry)iter.next();
                DTFriend friend = friendEntry.getValue();
                if(md5.equals(friend.md5PhoneNumber2)){
                    return friend;
                }
            }
            return null;
        }
    }

    public void setLoadedAll(boolean b) {
        this.loadedAll = b;
    }

    /**
     * Returns an empty string, not null, when no element has that social id; getSocialPhotoUrl
     * does the same.
     */
    public String getSocialDisplayName(long socialID) {
        synchronized(socialContacts) {
            for(DTSocialContactElement element: socialContacts) {
                if(element.socialID == socialID) {
                    return element.displayName;
                }
            }
            return "";
        }
    }

    public void setGroupsLoaded(boolean b) {
        this.groupsLoaded = b;
    }

    public String getSocialPhotoUrl(long socialID) {
        synchronized(socialContacts) {
            for(DTSocialContactElement element: socialContacts) {
                if(element.socialID == socialID) {
                    return element.photoUrl;
                }
            }
            return "";
        }
    }

    public void addPendingContacts(ArrayList<ContactListItemModel> pending) {
        if (pending != null) {
            pendingContacts.addAll(pending);
        }
    }

    public ArrayList<DTSocialContactElement> getSocialContacts() {
        return socialContacts;
    }

    public void setSystemContactsRead(boolean b) {
        this.systemContactsRead = b;
    }

    public int getFriendCount() {
        synchronized(friendsByUserId) {
            return friendsByUserId.size();
        }
    }

    /**
     * The system property and the dropped exception work the same way as in
     * rebuildElraniaContacts.
     */
    public final void sortContacts(ArrayList<ContactListItemModel> modelList) {
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

        try {
            Collections.sort(modelList, new ContactNameComparator());
        } catch (Exception e) {
        }
    }

    public ArrayList<GroupModel> getGroups() {
        return this.groups;
    }

    /**
     * Only friend items with no local contact are renamed, since linked items take their name from
     * the local contact. The index is pointed at each renamed item, so with several the last one
     * wins, and the list is sorted again by name.
     */
    public void updateContactName(long userId, String contactName) {
        if (elraniaContacts != null && elraniaContacts.size() > 0) {
            for (ContactListItemModel contact: elraniaContacts) {
                if ((userId == contact.getUserId()) && (contact.getContactId() == 0)) {
                    contact.setContactName(contactName);
                    contactsByUserId.remove(userId);
                    contactsByUserId.put(userId, contact);
                }
            }
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            try {
                Collections.sort(elraniaContacts, new ContactNameComparator());
            } catch (Exception e) {

            }
        }
    }

    public int getGroupCount() {
        return this.groups.size();
    }

    public void updateSocialElement(long userID, long publicID, long socialId, int uploadstate) {
        synchronized(socialContacts) {
            for(DTSocialContactElement element: socialContacts) {
                if(element.socialID == socialId) {
                    element.userID = userID;
                    element.publicUserId = publicID;
                    element.uploadstate = uploadstate;
                    break;
                }
            }
        }
    }

    public GroupModel getGroupById(long groupId) {
        for(int i=0;i<groups.size();++i) {
            if(groups.get(i).getGroupId() == groupId) {
                return groups.get(i);
            }
        }
        return null;
    }

    public void updateGroupVersion(long groupVersion, long groupId) {

        GroupModel findGroupModel = null;
        for(GroupModel model: groups) {
            if(model.getGroupId() == groupId) {
                findGroupModel = model;
                break;
            }
        }

        if(findGroupModel != null) {
            findGroupModel.setGroupVersion(groupVersion);
        }

    }

    /**
     * Each contact is stored and its hashes indexed under lock; search indexing is posted to the
     * main thread per contact, where splitContacts and splitIdsByContactId are also used.
     */
    public void addPhoneContacts(final ArrayList<ContactListItemModel> model) {
        DebugLogger.logFlag(" this function should not run in main thread",
                            Looper.getMainLooper().getThread().getId() != Thread.currentThread().getId());


        synchronized(lock) {
            for (ContactListItemModel mod:model) {
                phoneContacts.put((int)mod.getContactId(), mod);
                indexMd5(mod);
                final ContactListItemModel contact = mod;
                DTApplication.getInstance().postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        indexContact(contact);
                    }
                });
            }
        }
    }

    public GroupModel findGroupById(long groupId) {
        GroupModel findGroupModel = null;
        for(GroupModel model: groups) {
            if(model != null && model.getGroupId() == groupId) {
                findGroupModel = model;
                break;
            }
        }
        return findGroupModel;
    }

    /**
     * Renames every item of the user, linked or not, sorts the list again and saves the nickname
     * to the database.
     */
    public void updateNickName(long userId, String nickName) {
        if (elraniaContacts != null && elraniaContacts.size() > 0) {
            for (ContactListItemModel contact: elraniaContacts) {
                if (userId == contact.getUserId()) {
                    contact.setNickName(nickName);
                    contactsByUserId.remove(userId);
                    contactsByUserId.put(userId, contact);
                }
            }
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            try {
                Collections.sort(elraniaContacts, new ContactNameComparator());
            } catch (Exception e) {

            }
        }

        DBContactManager.updateNickName(userId, nickName);
    }

    /**
     * Puts the friend under its user id, then under each non-empty hash and a non-zero facebookId;
     * a key already held by another friend is taken over by this one.
     */
    public void addFriend(DTFriend friend) {
        synchronized(this.friendsByUserId) {
            this.friendsByUserId.put(friend.userId, friend);
        }


        synchronized(this.friendsByMd5) {
            if (friend.md5PhoneNumber != null && !"".equals(friend.md5PhoneNumber)) {
                this.friendsByMd5.put(friend.md5PhoneNumber, friend);
            }

            if (friend.md5PhoneNumber2 != null && !"".equals(friend.md5PhoneNumber2)) {
                this.friendsByMd5.put(friend.md5PhoneNumber2, friend);
            }

            if (friend.md5Email != null && !"".equals(friend.md5Email)) {
                this.friendsByMd5.put(friend.md5Email, friend);
            }
            
            if(friend.facebookId != 0){
                this.friendsByMd5.put(friend.facebookId+"", friend);
            }

        }
    }

    public DTFriend getCachedFriend(long userId) {
        return this.friendCache.get(userId);
    }

    /**
     * Each contact goes through addElraniaContact, so when a user has several items the index ends
     * up on the last one.
     */
    public final void addElraniaContacts(ArrayList<ContactListItemModel> contactList) {
        for(ContactListItemModel contact:contactList) {
            addElraniaContact(contact);
        }
    }

    public void addElraniaContact(ContactListItemModel contact) {
        this.elraniaContacts.add(contact);
        this.contactsByUserId.put(contact.getUserId(), contact);
    }

    /**
     * Returns one invite entry per non-empty number of each phone contact, taken under lock.
     */
    public ArrayList<InviteContactListItemModel> getInviteContacts() {
        long mainID = Looper.getMainLooper().getThread().getId();
        long curID = Thread.currentThread().getId();
        DebugLogger.logFlag(" this function should not run in main thread", mainID != curID);
        synchronized(lock) {
            SparseArray<ContactListItemModel> phoneContacts = getPhoneContacts();
            ArrayList<InviteContactListItemModel> allInviteContacts = new ArrayList<InviteContactListItemModel>();

            for(int i = 0; i < phoneContacts.size(); ++i) {
                ContactListItemModel contactListItemModel = phoneContacts.valueAt(i);
                ArrayList<ContactDataEntry> contactNumArrayList = null;
                if (contactListItemModel != null) {
                    contactNumArrayList = contactListItemModel.getPhoneNumberArray();
                }
                if (contactNumArrayList != null && contactNumArrayList.size() > 0) {
                    Iterator iterator = contactNumArrayList.iterator();

                    while(iterator.hasNext()) {
                        ContactDataEntry num = (ContactDataEntry)iterator.next();
                        // skip the number through which the contact is already a Elrania user
                        if (num.getData() != null && !"".equals(num.getData())
                                && (contactListItemModel.getUserId() == 0 || !num.getData().equals(contactListItemModel.getContactNum()))) {
                            // Example: a contact linked through "5550100" that also has "5550199"
                            // gives one entry for "5550199"; an unlinked contact gives one entry
                            // per number.
                            InviteContactListItemModel inviteContactListItemModel = new InviteContactListItemModel();
                            inviteContactListItemModel.setContactName(contactListItemModel.getContactNameRaw());
                            inviteContactListItemModel.setContactId(contactListItemModel.getContactId());
                            inviteContactListItemModel.setData(num.getData());
                            inviteContactListItemModel.setRawData(num.getData());
                            inviteContactListItemModel.setDataType(contactListItemModel.getDataType());
                            inviteContactListItemModel.setPinyin(contactListItemModel.getPingyinName());
                            allInviteContacts.add(inviteContactListItemModel);
                        }
                    }
                }
            }
            return allInviteContacts;
        }
    }

    public void queueSyncId(long contactID) {
        synchronized(toSyncIds) {
            if(!toSyncIds.contains(contactID)) {
                toSyncIds.add(contactID);
            }
        }
    }

    public ArrayList<ContactListItemModel> getPendingContacts() {
        return pendingContacts;
    }

    /**
     * Holds toSyncIds while addSyncId takes syncIds, so the monitors are taken in that order;
     * duplicates already in syncIds are skipped.
     */
    public void flushSyncQueue() {
        synchronized(toSyncIds) {
            if(!toSyncIds.isEmpty()) {
                for(Long pendingID: toSyncIds) {
                    this.addSyncId(pendingID);
                }
                toSyncIds.clear();
            }
        }
    }

    /**
     * Phone contacts that have a phone number, collected and sorted under lock; an empty result
     * skips the sort.
     */
    public ArrayList<ContactListItemModel> getPhoneContactsWithPhone() {
        long mainID = Looper.getMainLooper().getThread().getId();
        long curID = Thread.currentThread().getId();
        DebugLogger.logFlag(" this function should not run in main thread", mainID != curID);
        synchronized (lock) {
            SparseArray<ContactListItemModel> contacts = getPhoneContacts();
            ArrayList<ContactListItemModel> refinedList = new ArrayList<ContactListItemModel>();
            if (contacts != null) {
                for (int i = 0; i < contacts.size(); ++i) {
                    ContactListItemModel item = contacts.valueAt(i);
                    if (item != null && item.hasPhoneNumber()) {
                        refinedList.add(item);
                    }
                }
                if (refinedList.size() > 0) {
                    System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                    try {
                        Collections.sort(refinedList, new ContactNameComparator());
                    } catch (Exception e) {

                    }
                }
            }
            return refinedList;
        }

    }

    public void addHandledId(Long contactId) {
        synchronized(handledIds) {

            if(!handledIds.contains(contactId)) {
                handledIds.add(contactId);
            }
        }
    }

    /**
     * Takes up to 50 contacts whose query state is 0, normalizes and hashes each entry from its
     * original data, and collects the phone and email hashes for each contact. Each taken contact
     * is set to query state 1, so repeated calls move on: 120 waiting contacts come back as 50,
     * 50, 20 and then nothing. The normalized data of the returned contacts is then written to the
     * database in one transaction.
     */
    public ArrayList<DTSystemContactElement> getNeedQuerySystemContacts(){
        ElapsedTimer timer = new ElapsedTimer();
        ArrayList<DTSystemContactElement> contactElementList = new ArrayList<>();
        ArrayList<ContactListItemModel> needSaveModelList = new ArrayList<>();
        synchronized(lock) {
            for(int i=0;i<phoneContacts.size();++i) {
                ContactListItemModel contactListItemModel = phoneContacts.valueAt(i);
                if (contactListItemModel != null && contactListItemModel.getQueryState() == 0) {
                    // Checked before a contact is handled, so exactly 50 are taken and the 51st
                    // keeps query state 0 for the next call.
                    if(contactElementList.size() == 50) { // 每次只能一块50个
                        TZLog.i("ContactDataMgr", " getNeedQuerySystemContactList query contact size is 50 break");
                        break;
                    }
                    // Removed and put back below so that contactIdsByMd5 drops the old hashes and
                    // gains the new ones.
                    ContactDataMgr.getInstance().removePhoneContact((int) contactListItemModel.getContactId());
                    DTSystemContactElement  systemContactElement = new DTSystemContactElement();
                    systemContactElement.localId = contactListItemModel.getContactId();
                    systemContactElement.displayName = contactListItemModel.getContactName();
                    systemContactElement.userID = 0;
                    ArrayList<String> md5PhoneNumberList = new ArrayList<>();
                    ArrayList<String> md5EmailList = new ArrayList<>();

                    boolean setContactNum = false;
                    for (ContactDataEntry contactDataEntry : contactListItemModel.getAllContactDataEntryList()) {
                        int dataType = contactDataEntry.getDataType();
                        // Normalization always starts from the original data, so running it again
                        // on the same contact gives the same result.
                        String orginalNum = contactDataEntry.getmOriginalData();
                        if (orginalNum == null || orginalNum.isEmpty()) {
                            TZLog.e("ContactDataMgr", "getNeedQuerySystemContactList phoneNumber is null");
                            continue;
                        }
                        String parsedNumber = orginalNum;
                        if (dataType == FavoriteConstants.initialVersion) {
                            parsedNumber = PhoneNumberParser.parserPhoneNumber(orginalNum);
                            if (parsedNumber == null) {
                                parsedNumber = PhoneNumberParser.getProcessedString(orginalNum);
                            }

                            // the first phone number becomes the contact number
                            if (!setContactNum) {
                                contactListItemModel.setContactNum(parsedNumber);
                                setContactNum = true;
                            }
                        }
                        // An empty or null result is skipped for hashing, although the contact
                        // number may already have been set from it above.
                        if (parsedNumber == null || "".equals(parsedNumber)) {
                            TZLog.e("ContactDataMgr", " parsedNumber = " + parsedNumber + " orginalPhoneNumber = " + orginalNum);
                            continue;
                        }
                        String md5PhoneNumber = DtUtil.md5HexDigest(parsedNumber);
                        if (md5PhoneNumber == null || "".equals(md5PhoneNumber)) {
                            TZLog.e("ContactDataMgr", " parsedNumber = " + parsedNumber + " orginalPhoneNumber = " + orginalNum + " contactName = " + contactListItemModel.getContactName());
                            TZLog.e("ContactDataMgr", " md5PhoneNumber = " + md5PhoneNumber);
                            continue;
                        }

                        if (dataType == FavoriteConstants.initialVersion) { //手机号
                            if (!md5PhoneNumberList.contains(md5PhoneNumber)) {
                                md5PhoneNumberList.add(md5PhoneNumber);
                            }
                        } else if (dataType == FavoriteConstants.defaultVersion) { // email
                            if (!md5EmailList.contains(md5PhoneNumber)) {
                                md5EmailList.add(md5PhoneNumber);
                            }
                        }
                        // The entry's data becomes the normalized value only after the hash is
                        // made from it; email entries keep their original text.
                        contactDataEntry.setData(parsedNumber);
                        contactDataEntry.setMd5Data(md5PhoneNumber);
                    }

                    ContactDataMgr.getInstance().putPhoneContact(contactListItemModel);
                    contactListItemModel.setQueryState(1);
                    systemContactElement.aMD5PhoneNumbers = md5PhoneNumberList;
                    systemContactElement.aMD5Emails = md5EmailList;
                    boolean isContainSystemElement = false;
                    for (DTSystemContactElement element: contactElementList) {
                        if (element.localId == systemContactElement.localId) {
                            if (!isContainSystemElement) {
                                isContainSystemElement = true;
                            }
                            break;
                        }
                    }
                    if (!isContainSystemElement) {
                        contactElementList.add(systemContactElement);
                        needSaveModelList.add(contactListItemModel);
                    }
                }
            }
        }
        timer.reset();
        // The updates share one transaction; any exception is dropped, and ending it without
        // setTransactionSuccessful rolls the writes back, while the collected elements are still
        // returned.
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        try {
            db.beginTransaction();
            for (ContactListItemModel contactListItemModel: needSaveModelList) {
                for (ContactDataEntry dataEntry: contactListItemModel.getAllContactDataEntryList()) {
                    DBContactManager.updateLocalUserData(contactListItemModel.getContactId(),
                            dataEntry.getmOriginalData(), dataEntry.getData(), dataEntry.getMd5Data());
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {

        }finally {
            db.endTransaction();

        }
        return contactElementList;
    }

    public void addGroup(GroupModel model) {
        groups.add(model);
    }

    /**
     * A group that first shows up in the friend list: stored and listed with what the list entry
     * carries, until the queued group sync fills in the rest.
     */
    public void addNewGroup(DTFriend friend) {
        // The group id is the friend entry's userId; an existing group with that id is left
        // untouched and is not saved again.
        if (findGroupById(friend.userId) != null) {
            return;
        }
        GroupModel group = new GroupModel();
        group.setGroupId(friend.userId);
        group.setGroupName(friend.displayName);
        group.setGroupType(friend.type);
        group.setHdHeadImgVersion(friend.hdHeadImgVersion);
        DBContactManager.saveGroup(group);
        addGroup(group);
    }

    /**
     * Social contacts with userID 0 or below, which updateSocialElement has not yet tied to a
     * user.
     */
    public ArrayList<DTSocialContactElement> getSocialContactsWithoutUser() {
        ArrayList<DTSocialContactElement> models = new ArrayList<DTSocialContactElement>();
        synchronized(socialContacts) {
            for(int i=0;i<socialContacts.size();++i) {
                if(socialContacts.get(i).userID <= 0) {
                    models.add(socialContacts.get(i));
                }
            }
        }
        return models;
    }

    public void cacheFriend(DTFriend friend) {
        this.friendCache.put(friend.userId, friend);
    }

    /**
     * Returns up to 30 elements whose upload state is 0; a social id already in the result is
     * logged and reported to analytics, then skipped, so each id appears once.
     */
    public ArrayList<DTSocialContactElement> getSocialUploadQueue() {
        ArrayList<DTSocialContactElement> result = new ArrayList<>();

        synchronized (this.socialContacts) {
            int i = 0;

            while (true) {
                if (i >= this.socialContacts.size()) {
                    break;
                }

                DTSocialContactElement bundle = this.socialContacts.get(i);
                if (bundle.uploadstate == 0) {
                    boolean foundDuplicate = false;
                    Iterator iterator = result.iterator();

                    while (iterator.hasNext()) {
                        DTSocialContactElement r = (DTSocialContactElement) iterator.next();
                        if (r.socialID == bundle.socialID) {
                            TZLog.e("ContactDataMgr", "Add duplicate update fb contact fbid " + bundle.socialID);
                            // 记录重复数据
                            foundDuplicate = true;
                            AnalyticsLogger.getInstance().logBooleanEvent("Try to add duplicate fb contact into upload queue " + bundle.socialID, false);
                            break;
                        }
                    }

                    if (!foundDuplicate) {
                        result.add(this.socialContacts.get(i));
                    }
                }

                // Checked after each element, so the loop stops as soon as the 30th is added.
                if (result.size() == 30) {
                    break;
                }

                ++i;
            }

            return result;
        }
    }

    /**
     * Same storing and indexing as addPhoneContacts for a single contact.
     */
    public void putPhoneContact(final ContactListItemModel contactListItemModel) {
        DebugLogger.logFlag(" this function should not run in main thread",
                            Looper.getMainLooper().getThread().getId() != Thread.currentThread().getId());
        synchronized(lock) {
            phoneContacts.put((int)contactListItemModel.getContactId(), contactListItemModel);
            indexMd5(contactListItemModel);
            DTApplication.getInstance().postOnMain(new Runnable() {
                @Override
                public void run() {
                    indexContact(contactListItemModel);
                }
            });
        }
    }

    public ContactListItemModel getPhoneContact(int contactId) {
        DebugLogger.logFlag(" this function should not run in main thread",
                            Looper.getMainLooper().getThread().getId() != Thread.currentThread().getId());
        synchronized(lock) {
            ContactListItemModel contactListItem = phoneContacts.get(contactId);
            return contactListItem;
        }
    }

    public void indexContact(ContactListItemModel contact) {
        indexPhoneNumbers(contact, false);
    }

    public SparseArray<ContactListItemModel> getPhoneContacts() {
        return phoneContacts;
    }

    /**
     * Registers a contact's numbers with ContactSearchManager under new split ids, once per
     * contact unless forced. A single number registers the model itself; two or more register a
     * copy per number that holds only that number. Example: contact 7 with two numbers while
     * idCounter is 12 gets ids 12 and 13, and splitIdsByContactId maps 7 to [12, 13]. Without
     * forcing, nothing happens once the search manager is initialized, and a contact without
     * numbers records nothing, so a later call tries again.
     */
    public void indexPhoneNumbers(ContactListItemModel model, boolean force) {
        if(splitIdsByContactId.get((int)model.getContactId()) != null) {
            return;
        }
        if(model.hasPhoneNumber()) {
            if(model.getPhoneNumberArray() != null) {
                if(force || !ContactSearchManager.getInstance().isInitialized()) {
                    ArrayList<ContactDataEntry> phoneNumberArray = model.getPhoneNumberArray();
                    ArrayList<Integer> splitArray = new ArrayList<Integer>();
                    if (phoneNumberArray.size() == 1) {
                        String number = phoneNumberArray.get(0).getData();
                        int newID = this.nextId();
                        ContactSearchManager.getInstance().addContact(newID, model.getContactNameRaw(), number);
                        splitContacts.put(newID, model);
                        splitArray.add(newID);
                        splitIdsByContactId.put((int) model.getContactId(), splitArray);
                    } else if (phoneNumberArray.size() >= 2){
                        for (int j = 0; j < phoneNumberArray.size(); j++) {
                            String number = phoneNumberArray.get(j).getData();
                            int type = phoneNumberArray.get(j).getType();
                            ContactListItemModel copiedContactModel = new ContactListItemModel();
                            copiedContactModel.copy(model);
                            int newID = this.nextId();
                            ContactDataEntry newEntry = new ContactDataEntry();
                            newEntry.setData(number);
                            newEntry.setmOriginalData(phoneNumberArray.get(j).getmOriginalData());
                            newEntry.setType(type);
                            ArrayList<ContactDataEntry> newNumberArray = new ArrayList<ContactDataEntry>();
                            newNumberArray.add(newEntry);
                            copiedContactModel.setPhoneNumberArray(newNumberArray);
                            ContactSearchManager.getInstance().addContact(newID, copiedContactModel.getContactNameRaw(), number);
                            splitContacts.put(newID, copiedContactModel);
                            splitArray.add(newID);
                        }
                        splitIdsByContactId.put((int) model.getContactId(), splitArray);
                    }
                }
            }
        }
    }

    public ContactListItemModel getSplitContact(int index) {
        return splitContacts.get(index);
    }

    public void indexContactForced(ContactListItemModel contactListItemModel) {
        indexPhoneNumbers(contactListItemModel, true);
    }

    /**
     * A new element with the listed fields copied; uploadstate is not among them, so the copy
     * keeps whatever value a new element starts with.
     */
    public DTSocialContactElement copySocialElement(long socialID) {
        synchronized(socialContacts) {
            for(DTSocialContactElement element: socialContacts) {
                if(element.socialID == socialID) {
                    DTSocialContactElement copied = new DTSocialContactElement();
                    copied.aboutMe = element.aboutMe;
                    copied.displayName = element.displayName;
                    copied.mFacebookFriendsCommonCount = element.mFacebookFriendsCommonCount;
                    copied.mFacebookFriendsCount = element.mFacebookFriendsCount;
                    copied.photoUrl = element.photoUrl;
                    copied.publicUserId = element.publicUserId;
                    copied.socialID = element.socialID;
                    copied.userID = element.userID;
                    return copied;
                }
            }
            return null;
        }

    }

    public void addSubUserIntoGroup(long groupId, ContactListItemModel subUser) {

        GroupModel findGroupModel = null;
        for(GroupModel model: groups) {
            if(model.getGroupId() == groupId) {
                findGroupModel = model;
                break;
            }
        }

        if(findGroupModel != null) {
            findGroupModel.addSubUser(subUser);
        }
        else
            TZLog.e("ContactDataMgr", "addSubUserIntoGroup can't find group model");

    }

    /**
     * Returns 0 and logs a warning when the group is unknown.
     */
    public int getGroupSubUserCount(Long groupId) {
        int subCount = 0;

        GroupModel group = findGroupById(groupId);

        if(group != null){
            subCount = group.getSubUserList().size();
        }
        else {
            TZLog.w("ContactDataMgr", "can not find the group with group id. groupId is:"+groupId);
            subCount = 0;
        }

        return subCount;
    }

    public void addAllContacts(ArrayList<ContactListItemModel> modelList) {
        contactList.addAll(modelList);
    }

    /**
     * First contactList item with that user id; ids of 0 or below return null, since unlinked
     * contacts carry user id 0.
     */
    public ContactListItemModel getContactByUserId(long userId) {
        if(userId <= 0) {
            return null;
        }
        for(ContactListItemModel model: contactList) {
            if(model.getUserId() == userId) {
                return model;
            }
        }
        return null;
    }

    public void addSyncId(Long id) {
        synchronized(syncIds) {
            if (!syncIds.contains(id)) {
                syncIds.add(id);
            }
        }
    }

    /**
     * Exact match against each email entry's data, in contactList order.
     */
    public ContactListItemModel findContactByEmail(String email) {
        if(contactList.size() > 0 && email != null) {
            for(ContactListItemModel model: contactList) {
                if(model.getEmailArray() != null) {
                    for(ContactDataEntry entry:model.getEmailArray()) {
                        if(email.equals(entry.getData())) {
                            return model;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Does nothing when the reward flag is off, which leaves contactIdsByMd5 empty and every hash
     * lookup without result. The callers shown hold lock. Otherwise each phone and email hash maps
     * to this contact id, added at most once, so putting contact 7 twice leaves [7] under its
     * hash; a repeat email id is logged.
     */
    public final void indexMd5(ContactListItemModel contactListItemModel) {
        if(!AppInfo.getInstance().getRewardFlag()) return;

        if(contactListItemModel.getPhoneNumberArray() != null &&
           contactListItemModel.getPhoneNumberArray().size() > 0) {
            for(ContactDataEntry contactDataEntry: contactListItemModel.getPhoneNumberArray()) {
                ArrayList<Integer> ids = contactIdsByMd5.get(contactDataEntry.getMd5Data());
                if(ids == null) {
                    ids = new ArrayList<Integer>();
                    contactIdsByMd5.put(contactDataEntry.getMd5Data(),ids);
                }
                if(!ids.contains((int)contactListItemModel.getContactId()))
                    ids.add((int)contactListItemModel.getContactId());
            }
        }

        if(contactListItemModel.getEmailArray() != null &&
           contactListItemModel.getEmailArray().size() > 0) {
            for(ContactDataEntry contactDataEntry: contactListItemModel.getEmailArray()) {
                ArrayList<Integer> ids = contactIdsByMd5.get(contactDataEntry.getMd5Data());
                if(ids == null) {
                    ids = new ArrayList<Integer>();
                    contactIdsByMd5.put(contactDataEntry.getMd5Data(),ids);
                }
                if(!ids.contains((int)contactListItemModel.getContactId())) {
                    ids.add((int)contactListItemModel.getContactId());
                } else {
                    TZLog.e("ContactDataMgr", " duplicate to add contact id into contact list of phone number  " +
                    contactDataEntry.getData()+ " contactId = "+contactListItemModel.getContactId() + " name " + contactListItemModel.getContactName());
                }
            }
        }
        
    }

    /**
     * Checks the linked number first, then each phone entry's data; matching is exact, so numbers
     * must be in the same normalized form.
     */
    public ContactListItemModel findContactByPhone(String number) {
        if(contactList.size() > 0 && number != null) {
            for(ContactListItemModel model: contactList) {
                if(number.equals(model.getContactNum())) {
                    return model;
                }
                if(model.getPhoneNumberArray() != null) {
                    for(ContactDataEntry entry:model.getPhoneNumberArray()) {
                        if(number.equals(entry.getData())) {
                            return model;
                        }
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Ids of phone contacts whose key is absent from the given array, collected under lock.
     */
    public ArrayList<Integer> getUnqueriedContactIds(SparseArray<Long> contactIds) {
        long mainID = Looper.getMainLooper().getThread().getId();
        long curID = Thread.currentThread().getId();
        DebugLogger.logFlag(" this function should not run in main thread", mainID != curID);
        ArrayList<Integer> result = new ArrayList<Integer>();
        synchronized(lock) {
            for(int i = 0; i < phoneContacts.size(); ++i) {
                ContactListItemModel item = phoneContacts.valueAt(i);
                if (item != null) {
                    int contactId = (int) item.getContactId();
                    if (contactIds.get(contactId) != null) continue;
                    result.add(contactId);
                }
            }
            return result;
        }
    }

    /**
     * Matches when either number contains the other: "15550100" matches an input of "5550100". A
     * contact whose number is empty matches any input.
     */
    public ContactListItemModel findContactByNumberFuzzy(String number) {
        if(contactList.size() > 0) {
            for(ContactListItemModel model: contactList) {
                if(number != null && model.getContactNum() != null && (number.contains(model.getContactNum()) || model.getContactNum().contains(number))) {
                    return model;
                }
            }
        }
        return null;
    }

    public void clearHandledIds() {
        synchronized(handledIds) {
            handledIds.clear();
        }
    }

    public ArrayList<ContactListItemModel> getContactList() {
        return contactList;
    }

    public void clearSocialContacts() {
        synchronized(socialContacts) {
            socialContacts.clear();
        }
    }

    /**
     * First contactList item with that contact id; unlike getContactByUserId, an id of 0 is
     * searched too.
     */
    public ContactListItemModel getContactListItemByContactId(long contactId) {
        for(ContactListItemModel model: contactList) {
            if(model.getContactId() == contactId) {
                return model;
            }
        }
        return null;
    }

    /**
     * Clears the index together with the list, so getElraniaContactByUserId finds nothing until
     * the lists are filled again.
     */
    public void clearElraniaContacts() {
        if (contactsByUserId != null) {
            contactsByUserId.clear();
        }
        if (elraniaContacts != null) {
            elraniaContacts.clear();
        }
    }

    /**
     * Returns 0 when the queue is empty; an index outside a non-empty queue throws
     * IndexOutOfBoundsException.
     */
    public Long getSyncId(int index) {
        synchronized(syncIds) {
            return syncIds != null && syncIds.size() != 0?(Long)this.syncIds.get(index):Long.valueOf(0L);
        }
    }

    public void clearGroups() {
        if (groups != null) {
            groups.clear();
        }
    }

    public int getSyncIdCount() {
        synchronized(syncIds) {
            return syncIds.size();
        }
    }

    /**
     * Recreates the list if it was set to null.
     */
    public void clearPendingContacts() {
        if (pendingContacts != null) {
            pendingContacts.clear();
        } else {
            pendingContacts = new ArrayList<ContactListItemModel>();
        }
    }

    public boolean isSystemContactsRead() {
        return systemContactsRead;
    }

    public void clearContactList() {
        if (contactList != null) {
            contactList.clear();
        }
    }

    public boolean isGroupsLoaded() {
        return groupsLoaded;
    }

    public void clearFriendCache() {
        friendCache.clear();
    }

    public boolean isHandled(Long contactId) {
        synchronized(handledIds) {
            return !handledIds.contains(contactId)?false:true;
        }
    }

    /**
     * Checks the size as well as null, because removePhoneContact leaves emptied id lists in the
     * map.
     */
    public boolean hasContactsForMd5(String md5) {
        ArrayList<Integer> contactIds = getContactIdsByMd5(md5);
        return contactIds != null && contactIds.size() > 0;
    }

    public boolean isLoadedAll() {
        return this.loadedAll;
    }
}
