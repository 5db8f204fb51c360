/*
 * Keeps the app's SQLite contact tables and the in-memory ContactDataMgr in step with the Android
 * contacts provider and with the server's friend and group list, all through static methods.
 * saveAllPhoneContacts and readPhoneContacts load phone contacts, from the provider or back from
 * local_user and local_user_data. mergeFriendList reconciles dt_user and dt_group, then
 * initElraniaContactList links users to local contacts by md5 and initGroupList rebuilds groups.
 * Results go out through postOnMain and broadcasts, and many writes are queued on DbWriteThread.
 * The static pinyinSorting and emailLoading flags keep each invite loader from starting twice, and
 * setSystemContactsRead switches initElraniaContactList to its in-memory path.
 */
package app.callhistory.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.SparseArray;

import app.core.ContactDataMgr;
import app.core.ContactIdCache;
import app.core.ContactManager;
import app.core.GroupManager;
import app.core.HdImageManager;
import app.core.InviteContactCache;
import app.core.AppInfo;
import app.task.DeleteContactTask;
import app.task.InitContactListTaskMgr;
import app.task.UpdateSystemContactsTask;
import app.analytics.AnalyticsLogger;
import app.conversation.ConversationManager;
import user.profile.BitUtils;
import app.sort.ContactNameComparator;
import app.sort.GroupNameComparator;
import app.util.BroadcastActions;
import app.util.DebugLogger;
import app.util.ElapsedTimer;
import app.util.NameTextUtil;
import app.util.PinyinUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.elrania.app.im.database.ContactSearchManager;
import me.elrania.app.im.datatype.DTHdImageInfo;
import me.elrania.app.im.datatype.conference.ConferenceCallContactModel;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.ContactListItemModel.ContactDataEntry;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.entity.InviteContactListItemModel;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.util.PhoneNumberParser;
import me.syvovik.app.im.datatype.DTFriend;
import me.syvovik.app.im.datatype.DTSocialContactElemementResponse;
import me.syvovik.app.im.datatype.DTUserProfileInfo;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;

public class DBContactManager {
    /**
     * Guards readPinyinSortedContacts. It is set true before the sort starts and cleared either in
     * the postOnMain runnable, after the candidates are stored, or by endPinyinSorting(false) when
     * there is nothing to sort. While it is true, another call returns at once without sorting or
     * broadcasting.
     */
    public static boolean pinyinSorting = false;
    /**
     * Guards readEmailArrayAsync the same way: set true before the AsyncTask starts, and cleared
     * in the postOnMain runnable or, when no email entry was found, by endEmailLoading(false) on
     * the background thread.
     */
    public static boolean emailLoading = false;

    static {
        new ArrayList<>();
    }
    
    /**
     * Writes one contact to the local tables: a local_user row, then one local_user_data row per
     * phone entry and per email entry. It opens no transaction of its own, so
     * savePhoneContactsTransaction's transaction covers every insert made here. Entries whose
     * original text is null or empty are dropped inside saveLocalUserData.
     */
    public static void saveLocalContact(final ContactListItemModel contact) {
        TZLog.d("DBContactManager", "saveLocalContact " + "conactId = " + contact.getContactId() + " name = " + contact.getContactName());
        insertLocalUser(contact.getContactId(),
                contact.getContactName(),
                contact.getPingyinName(),
                contact.getVersionCode());       
        ArrayList<ContactDataEntry> numArray = contact.getPhoneNumberArray();
        if (numArray != null && numArray.isEmpty() == false) {
            for (ContactDataEntry phoneNumberEntry : numArray) {
                // The last argument becomes the row's type column. Phone rows get
                // FavoriteConstants.initialVersion, and readPhoneContacts and
                // initElraniaContactList use that marker to tell phone rows from email rows.
                saveLocalUserData(contact.getContactId(),
                        phoneNumberEntry.getmOriginalData(),
                        phoneNumberEntry.getType(),FavoriteConstants.initialVersion);
            }
        }
        ArrayList<ContactDataEntry> emailArray = contact.getEmailArray();
        if (emailArray != null && emailArray.isEmpty() == false) {
            for (ContactDataEntry email : emailArray) {
                // Email rows get FavoriteConstants.defaultVersion as their marker, which routes
                // them into the email array when readPhoneContacts rebuilds the contact.
                saveLocalUserData(contact.getContactId(),
                        email.getmOriginalData(),
                        email.getType(),FavoriteConstants.defaultVersion);    
            }
        
        }
    }
    
    /**
     * Inserts a single local_user_data row and never checks for an existing one, so saving the
     * same contact twice leaves duplicate rows. The in-memory de-duplication in
     * saveAllPhoneContacts and saveEmailContacts is what keeps one contact from saving the same
     * number twice.
     */
    public static void saveLocalUserData(final long contactId,
            final String displayNumber,
            final int dataType,
            final int type) {
        // Null or empty text produces no row at all, so a contact whose only number is blank ends
        // up with a local_user row and no data rows.
        if (displayNumber == null
                || displayNumber.equals("")) {
            String.format("saveLocalUserData displayNum is empty");
            return;
        }
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("contactId", contactId);
        // The caller's last argument (the phone/email marker) goes into the type column, and the
        // entry's own type goes into dataType. readPhoneContacts and initElraniaContactList read
        // the columns back in exactly this sense, so the two must change together.
        values.put("type", type);
        values.put("dataType", dataType);
        values.put("data1", displayNumber);
        // With the reward flag on, data2 holds the parsed number (or the processed string when
        // parsing fails) and data3 its md5. With the flag off, both hold the display text, so
        // data3 is not an md5 and the md5 lookups in initElraniaContactList match nothing for
        // these rows.
        if (AppInfo.getInstance().getRewardFlag()) {
            // The parsed form is what ties this row to a server user. initElraniaContactList
            // compares dt_user's md5 columns with the md5 of this value stored in data3.
            String rawNum = PhoneNumberParser.parserPhoneNumber(displayNumber);
            if (rawNum == null) {
                TZLog.e("DBContactManager", "raw num is null:" + displayNumber);
                // A number the parser rejects still gets a row. Its data2 holds
                // getProcessedString's result, and data3 holds the md5 of that result.
                rawNum = PhoneNumberParser.getProcessedString(displayNumber);
            }
            String md5PhoneNum = DtUtil.md5HexDigest(rawNum);
            values.put("data2", rawNum);
            values.put("data3", md5PhoneNum);
        } else {
            values.put("data2", displayNumber);
            values.put("data3", displayNumber);
        }           
        database.insert("local_user_data", null, values);
    }
    
    /**
     * Splits the contacts into batches of 200, each saved in its own transaction. With 450
     * non-null contacts, a batch is written after the 200th and the 400th contact, and the
     * remaining 50 are written after the loop. Null values in the SparseArray are skipped.
     */
    public static void saveLocalContactList(SparseArray<ContactListItemModel> contacts) {
        ArrayList<ContactListItemModel> smallList = new ArrayList<ContactListItemModel>();
        for (int i = 0; i < contacts.size(); i++) {
            ContactListItemModel contact = contacts.get(contacts.keyAt(i));
            if (contact != null) {
                smallList.add(contact);
            }
            // If a batch fails, savePhoneContactsTransaction rolls back only that batch of 200.
            // Batches already committed stay in the tables.
            if (smallList.size() >= 200) {
                savePhoneContactsTransaction(smallList);
                smallList.clear();
            }
        }
        if (smallList.size() > 0) {
            savePhoneContactsTransaction(smallList);
        }
    }
    
    /**
     * Takes a raw SparseArray and passes it on unchecked, so every value must be a
     * ContactListItemModel.
     */
    public static void savePhoneContactsArray(SparseArray contacts) {
        saveLocalContactList(contacts);
    }
    
    /**
     * Saves all given contacts in one transaction. If any insert throws, setTransactionSuccessful
     * is skipped and endTransaction rolls back the whole list. The exception is only logged, and
     * the caller is not told.
     */
    public static void savePhoneContactsTransaction(final ArrayList<ContactListItemModel> contacts) {
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        try {
            database.beginTransaction();
            for (ContactListItemModel contact : contacts) {
                saveLocalContact(contact);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            TZLog.e("DBContactManager", "savePhoneContacts exceptoion");
        } finally {
            // endTransaction is called only while a transaction is open on this thread. That
            // covers the case where beginTransaction itself threw before one was opened.
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }           
        }
        TZLog.d("DBContactManager", "end savePhoneContacts");
    }
    
    /**
     * Inserts the contact header row. sortKey receives the pinyin name, which readPhoneContacts
     * orders by and hands back as the pinyin name. A null pinyin is only logged through
     * DebugLogger and is still inserted.
     */
    public static void insertLocalUser(final long contactId,
            final String name,
            final String pingyinName,
            final int versionCode) {
        DebugLogger.logObject("pingyinName should not be null", pingyinName);
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("contactId", contactId);
        values.put("name", name);   
        values.put("sortKey", pingyinName);
        values.put("version", versionCode);
        database.insert("local_user", null, values);
    }
    
    /**
     * Saves the whole list in one transaction with no batching, unlike saveLocalContactList, so a
     * failure rolls back every contact in the list.
     */
    public static void savePhoneContactsList(final ArrayList<ContactListItemModel> contacts) {
        savePhoneContactsTransaction(contacts);
    }
    
    /**
     * Writes the friend fields each Elrania contact carries (name, flag, profile version, Facebook
     * id, photo url, nick name) back to that user's dt_user row, on the write thread. Rows are only
     * updated, never added: mergeFriendList creates them with the hashes this list lacks. Several
     * items of one user (one per matched local number) write the same values.
     */
    public static void saveElraniaContactList(final ArrayList<ContactListItemModel> contacts) {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
                try {
                    database.beginTransaction();
                    for (ContactListItemModel contact : contacts) {
                        // Items with no server user (userId 0 or below) have no dt_user row to
                        // update, so they are skipped.
                        if (contact.getUserId() <= 0) {
                            continue;
                        }
                        ContentValues values = new ContentValues();
                        values.put("name", contact.elraniaName);
                        values.put("flag", contact.getFlag());
                        values.put("profileVersionCode", contact.getVersionCode());
                        values.put("facebookId", contact.getSocialID());
                        values.put("photoUrl", contact.getPhotoUrl());
                        values.put("reserved1", contact.getNickName());
                        // update changes no row when dt_user has no row for this user, and nothing
                        // is inserted in that case.
                        database.update("dt_user", values, "userId = ?", new String[] {String.valueOf(contact.getUserId())});
                    }
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    TZLog.e("DBContactManager", "saveElraniaContactList exception " + e.getMessage());
                } finally {
                    if (database.inTransaction()) {
                        database.endTransaction();
                    }
                }
            }
        });
    }

    /**
     * ArrayList.clone is a shallow copy. The caller may add to or remove from its list after this
     * call without affecting the save, but the item objects are shared, so changing an item before
     * the write runs changes what is saved.
     */
    public static void saveContactListAsync(ArrayList<ContactListItemModel> contacts) {
        final ArrayList<ContactListItemModel> tempList = (ArrayList<ContactListItemModel>) contacts.clone();
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run () {
                savePhoneContactsList(tempList);
            }
            
        });
    }
    
    /**
     * Unlike saveContactListAsync, the SparseArray is posted as is. The write sees whatever the
     * array holds when the queued task runs.
     */
    public static void savePhoneContactsAsync(final SparseArray<ContactListItemModel> contacts) {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run () {
                savePhoneContactsArray(contacts);
            }
            
        });
    }

    /**
     * Merges the provider's email rows into the same SparseArray that saveAllPhoneContacts filled
     * with phone rows. Both are keyed by raw contact id, so a contact with both kinds of data ends
     * up as one model, and contacts with only emails are created here. If the query throws, the
     * exception is swallowed and the array is left as it was.
     */
    public static void saveEmailContacts(SparseArray<ContactListItemModel> contacts) {
        String[] projection = new String[] { 
                ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
                ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, // Contact's display name
                ContactsContract.CommonDataKinds.Email.PHOTO_ID,
                ContactsContract.CommonDataKinds.Email.DATA1,
                ContactsContract.Data.DATA_VERSION,
                ContactsContract.CommonDataKinds.Email.TYPE
        };
        Cursor cursor = null;
        try {
            cursor = DTApplication.getInstance().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, 
                    projection, 
                    null, 
                    null, 
                    ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID);
        } catch (Exception e) {}
        
        if (cursor != null) {
            long contactId = 0;
            // Adds to the phone row count that saveAllPhoneContacts has just stored, so
            // DbFlags.pendingCount ends up as phone rows plus email rows.
            DbFlags.pendingCount += cursor.getCount();
            while (cursor.moveToNext()) {
                contactId = cursor.getLong(0);
                String displayName = cursor.getString(1);
                displayName = NameTextUtil.normalizeName(displayName);
                long photoId = cursor.getLong(2);
                String email = cursor.getString(3);
                if (email != null) {
                    // Lower-casing makes the duplicate check below case-insensitive. A null
                    // address becomes an empty string and is kept in memory, but saveLocalUserData
                    // writes no row for it.
                    email = email.toLowerCase(Locale.US);
                } else {
                    email = "";
                }
                int version = cursor.getInt(4);
                int type = cursor.getInt(5);
                // The raw contact id is narrowed to int for the SparseArray key.
                // ContactDataMgr.getPhoneContact and removePhoneContact are also called with the
                // id narrowed to int.
                ContactListItemModel contact = contacts.get((int)contactId);
                if (contact == null) {
                    contact = new ContactListItemModel();
                    contact.setContactId(contactId);
                    contact.setVersionCode(version);
                    contact.setContactName(displayName);
                    contact.setQueryState(0);
                    contact.setPingyinName(org.apache.commons.lang.StringUtils.lowerCase(PinyinUtil.getPinyin(displayName).toLowerCase(), Locale.US));
                    // The photo is copied only when the model is first created, that is, on the
                    // first row seen for this raw contact.
                    if (photoId > 0) {
                        byte[] photo = getContactPhoto(contactId);
                        saveLocalPhoto(contactId, photo);
                    }
                    contacts.put((int)contactId, contact);
                }
                
                ArrayList<ContactDataEntry> emailArray = contact.getEmailArray();
                if (emailArray == null) {
                    emailArray = new ArrayList<ContactDataEntry>();
                    contact.setEmailArray(emailArray);
                }
                
                // A contact that already has a primary number keeps it. Phone rows are read before
                // emails, so a contact with both shows a phone number, and only email-only
                // contacts get an address as their primary value.
                if (contact.getContactNum() == null
                        || contact.getContactNum().isEmpty()) {
                    contact.setDataDesc(type);
                    contact.setContactNum(email);
                    contact.setContactShowNumString(email);
                    contact.setDataType(FavoriteConstants.defaultVersion);
                }
                ContactDataEntry tempEntry = new ContactDataEntry();
                tempEntry.setData(email);
                tempEntry.setmOriginalData(email);
                tempEntry.setType(type);
                tempEntry.setDataType(FavoriteConstants.defaultVersion);
                boolean isRepeat = false;
                for (ContactDataEntry curEmail : emailArray) {
                    if (curEmail.getData().equals(tempEntry.getData())) {
                        isRepeat = true;
                        break;
                    }
                }
                if (isRepeat == false) {
                    emailArray.add(tempEntry);
                }
            }
            cursor.close();
        }
    }
    
    /**
     * Full read of the provider's phone and email data. Models are built in a SparseArray, put
     * into ContactDataMgr right away, queued for saving on DbWriteThread, and then the manager is
     * marked as read and rebuilt. The in-memory copy is therefore ready before the tables are
     * written.
     */
    public static void saveAllPhoneContacts(ArrayList<Long> changedContactIds) {       
        TZLog.i("DBContactManager", "Begin saveAllPhoneContacts ");
        SparseArray<ContactListItemModel> contacts = new SparseArray<ContactListItemModel>();
        String[] projection = new String[] { 
                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, // Contact's ID
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, // Contact's displayName
                ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.Data.DATA_VERSION,
                ContactsContract.CommonDataKinds.Phone.TYPE };
        
        Cursor cursor = null;
        ElapsedTimer timer = new ElapsedTimer();        
        timer.reset();
        try {
            cursor = DTApplication.getInstance().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
                    projection, 
                    null,
                    null, 
                    ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID);               
        } catch (Exception e) {
            // A failed query, which the log tag attributes to a permission error, leaves cursor
            // null. No phone rows are read, but saveEmailContacts still runs and all the flags
            // below are still set.
            TZLog.i("DBContactManager", "permission_err:saveAllPhoneContacts" + e.getMessage());
        }        
        TZLog.i("DBContactManager", "saveAllPhoneContact query phone contacts cost " +timer.getElapsedMillis() + " ms");
        timer.reset();        
        if (cursor != null) {
            long contactId = 0;
            // This plain assignment resets the count for a new sync, and saveEmailContacts then
            // adds its rows on top.
            DbFlags.pendingCount = cursor.getCount();
            TZLog.i("DBContactManager", "System contact count is " + DbFlags.pendingCount);
            while (cursor.moveToNext()) {
                contactId = cursor.getLong(0);
                String displayName = cursor.getString(1);
                displayName = NameTextUtil.normalizeName(displayName);
                long photoId = cursor.getLong(2);
                String phoneNumber = cursor.getString(3);
                int version = cursor.getInt(4);
                int type = cursor.getInt(5);
                
                TZLog.i("DBContactManager", "saveAllPhoneContacts local contct phone number " + cursor.getString(3) + 
                        " name = " + displayName + " contactId = " + contactId);
                
                ContactListItemModel contact = contacts.get((int)contactId);
                if (contact == null) {
                    contact = new ContactListItemModel();
                    contact.setContactId(contactId);
                    contact.setVersionCode(version);
                    contact.setContactName(displayName);
                    contact.setQueryState(0);
                    contact.setPingyinName(org.apache.commons.lang.StringUtils.lowerCase(PinyinUtil.getPinyin(displayName).toLowerCase(), Locale.US));
                    // As with emails, the photo is fetched once per raw contact, when its first
                    // phone row creates the model.
                    if (photoId > 0) {
                        byte[] photo = getContactPhoto(contactId);
                        saveLocalPhoto(contactId, photo);
                    }
                    
                    contacts.put((int)contactId, contact);
                }
                ArrayList<ContactDataEntry> phoneArray = contact.getPhoneNumberArray();
                if (phoneArray == null) {
                    phoneArray = new ArrayList<ContactDataEntry>();
                    contact.setPhoneNumberArray(phoneArray);
                }
                // The first phone row seen for a contact sets its primary number. Rows come
                // ordered by raw contact id only, so which number comes first is up to the
                // provider.
                if (contact.getContactNum() == null
                        || contact.getContactNum().isEmpty()) {
                    contact.setDataDesc(type);
                    contact.setContactNum(phoneNumber);
                    contact.setContactShowNumString(phoneNumber);
                    contact.setDataType(FavoriteConstants.initialVersion);
                }
                ContactDataEntry tempEntry = new ContactDataEntry();
                tempEntry.setData(phoneNumber);
                tempEntry.setmOriginalData(phoneNumber);
                tempEntry.setType(type);
                tempEntry.setDataType(FavoriteConstants.initialVersion);
                // Numbers are compared on their digits alone. "555-0100" and "555 0100" both
                // become "5550100", so only the first one seen is kept.
                boolean isRepeat = false;
                for (ContactDataEntry curPhone : phoneArray) {
                	String phoneNumber1 = null;
                    if (curPhone.getData() != null) {
                    	phoneNumber1 = curPhone.getData().replaceAll("[^\\d]*", "");
                    }
                    String phoneNumber2 = null;
                    if (tempEntry.getData() != null) {
                    	phoneNumber2 = tempEntry.getData().replaceAll("[^\\d]*", "");
                    }
                    // An existing entry with null data yields a null digit string, and that never
                    // counts as a match, so null numbers are all added.
                    if (phoneNumber1 != null && phoneNumber1.equals(phoneNumber2)) {
                        isRepeat = true;
                        break;
                    }
                }
                if (isRepeat == false) {
                    phoneArray.add(tempEntry);
                }
            }
            cursor.close();
        }
        
        // Emails are merged only after all phone rows, which is what lets phone numbers win the
        // primary slot.
        saveEmailContacts(contacts);
        
        if (contacts.size() > 0) {
            for (int i = 0; i < contacts.size(); i++) {
                ContactListItemModel contact = contacts.get(contacts.keyAt(i));
                if (contact != null) {
                    ContactDataMgr.getInstance().putPhoneContact(contact);
                }
            }
            // The save is queued with the SparseArray itself, so DbWriteThread writes from the
            // same models that were just put into ContactDataMgr.
            savePhoneContactsAsync(contacts);
        }       
        // Setting this flag makes initElraniaContactList rebuild from memory instead of
        // re-reading the tables.
        ContactDataMgr.getInstance().setSystemContactsRead(true);
        // ContactSearchManager is marked initialized through postOnMain, while the phone contact
        // rebuild below runs on the current thread.
        DTApplication.getInstance().postOnMain(new Runnable() {
            @Override
            public void run() {
                ContactSearchManager.getInstance().setInitialized();
            }
        });
        ContactDataMgr.getInstance().rebuildPhoneContacts();
        TZLog.i("DBContactManager", "SaveAllPhoneContacts cost " + timer.getElapsedMillis() + " ms"); 
    }
    
    /**
     * Rows with userId or elraniaId of 0 are rejected and reported to analytics. The photo is not
     * stored in dt_user but handed to HeadImgMgr. An existing row with this userId is updated;
     * otherwise a row is inserted.
     */
    public static void saveElraniaUser(long userId,
            long elraniaId,
            String name,
            String md5PhoneNum,
            String md5PhoneNum2,
            byte[] photo,
            long lastLoginTime,
            int areaCode,
            int countryCode,
            int devicesVersionCode,
            int flag,
            int presenceStatus,
            String presenceMessage,
            int profileVersionCode,
            long facebookId,
            String photoUrl,
            String md5Email,
            String nickName,
            int localProfileVersionCode,
            ArrayList<String> privateNumbers) {
        TZLog.d("DBContactManager", 
                String.format("saveElrania userId(%d) thread id(%d) email(%s)", 
                        userId,
                        Thread.currentThread().getId(),
                        md5Email));
        if (userId == 0 || elraniaId == 0) {
            TZLog.e("DBContactManager", "saveElrania userId=" + userId + " elraniaId=" + elraniaId + 
                    " user or elrania is 0");
            AnalyticsLogger.getInstance().logBooleanEvent("saveElrania userId=" + userId + " elraniaId=" + elraniaId + 
                    " user or elrania is 0", false);
            return;
        }
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("elraniaId", elraniaId);
        values.put("name", name);  
        values.put("md5PhoneNum", md5PhoneNum);
        values.put("md5PhoneNum2", md5PhoneNum2);
        values.put("facebookId", facebookId);
        values.put("photoUrl", photoUrl);
        values.put("md5Email", md5Email);
        values.put("lastLoginTime", lastLoginTime);
        values.put("areaCode", areaCode);
        values.put("countryCode", countryCode);
        values.put("devicesVersionCode", devicesVersionCode);
        values.put("flag", flag);
        values.put("presenceStatus", presenceStatus);
        values.put("presenceMessage", presenceMessage);
        values.put("profileVersionCode", profileVersionCode);
        // reserved1 holds the nick name and reserved2 the local profile version;
        // loadElraniaFriends and initElraniaContactList read them back in these meanings.
        values.put("reserved1", nickName);
        values.put("reserved2", localProfileVersionCode);
        // Private numbers are kept in reserved3 as a JSON array string, for example ["a","b"]. A
        // null list stores an empty string rather than "[]".
        if (privateNumbers != null) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < privateNumbers.size(); i++) {
                array.put(privateNumbers.get(i));
            }
            values.put("reserved3", array.toString());
        } else {
            values.put("reserved3", "");
        }
        
        // The update and insert together give an upsert keyed on userId. The insert runs only when
        // the update touched no row.
        if (database.update("dt_user", values, "userId = ?", new String[] {String.valueOf(userId)}) <= 0) {
            database.insert("dt_user", null, values);
        }
        HeadImgMgr.getInstance().saveHeadImage(userId, HeadImgMgr.HeaderType.Elrania, photo);
    }
    
    /**
     * Writes the dt_user row for a user found through a social account match. The name and photo
     * url come from ContactDataMgr's social data for matchedSocialID, and md5PhoneNum2 and
     * md5Email are set empty. flag, devicesVersionCode and the reserved columns are not written,
     * so an update keeps their stored values.
     */
    public static void saveFbElraniaFriend(final DTSocialContactElemementResponse fbContact) {
        TZLog.d("DBContactManager", "SaveFbDIngtonefriend");
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        String userId = fbContact.foundUserID + "";
        
        String[] projection = new String[] {"userId"};
        String selection = "userId = ?";
        String[] selectArgs = new String[1];
        selectArgs[0] = (userId + "");
        
        // The existence check is a separate query. Its cursor count decides between update and
        // insert, and the cursor is closed only after the write.
        Cursor cursor = database.query("dt_user", projection, selection, new String[] {(userId + "")}, null, null, null);
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("elraniaId", fbContact.publicUserID);
        String fbDisplayName = ContactDataMgr.getInstance().getSocialDisplayName(fbContact.matchedSocialID);
        values.put("name", fbDisplayName);  
        values.put("md5PhoneNum", fbContact.phonenumberOfUser);
        values.put("md5PhoneNum2", "");
        values.put("facebookId", fbContact.matchedSocialID);
        String photoUrl = ContactDataMgr.getInstance().getSocialPhotoUrl(fbContact.matchedSocialID);
        values.put("photoUrl", photoUrl);
        values.put("md5Email", "");
        values.put("lastLoginTime", fbContact.lastLoginedTime);
        values.put("areaCode", fbContact.areaCode);
        values.put("countryCode", fbContact.countryCode);        
        values.put("presenceStatus", fbContact.presenceStatus);
        values.put("presenceMessage", fbContact.presenceMessage);
        values.put("profileVersionCode", fbContact.profileVersionCode);
        if (cursor.getCount() > 0) {
            database.update("dt_user", values, selection, selectArgs);
        } else {
            database.insert("dt_user", null, values);
        } 
        
        cursor.close();
    }

    /**
     * Sets the nick name column for a user already in dt_user. A userId of 0 or below, or a user
     * with no row, changes nothing, and any exception is swallowed.
     */
    public static void updateNickName(long userId,String nickName){
    	try {
    		SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
            ContentValues values = new ContentValues();
            values.put("reserved1", nickName);
            if (userId > 0) {
                String selection = "userId = ?";
                Cursor cursor = database.query("dt_user", new String[] {"userId"}, selection, new String[] {(userId + "")}, null, null, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        database.update("dt_user", values, "userId=?", new String[] { userId + "" });
                        TZLog.i("DBContactManager", "linsen upDataNickName,nick:" + nickName);
                    } else {
            			TZLog.i("DBContactManager", "updatePhotoByUserId can't find elrania user in db. please ensure elrania save to db and then download the photo userId " + userId);
            		}
                    cursor.close();
                }
            }
        }catch (Exception e) {
		}
    	
    }
    
    /**
     * Loads every dt_user row except the one whose userId equals AppInfo's user number into
     * ContactDataMgr as DTFriend objects. It then gives every cached friend its HD head image
     * version from dt_head_hdimage.
     */
    public static void loadElraniaFriends() {
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        String[] columns = new String[] {
            "userId", "elraniaId", "name", "md5PhoneNum", "md5PhoneNum2",
            "md5Email", "facebookId", "flag", "devicesVersionCode",
            "profileVersionCode", "areaCode", "countryCode", "reserved2", "reserved3"
        };
        String selection = "userId <> ?";
        String[] selectionArgs = {
            AppInfo.getInstance().getUserNumber()                                           
        };
        Cursor cursor = database.query("dt_user", columns, selection, selectionArgs, null, null, null);
        
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long userId = cursor.getLong(0);
                long elraniaId = cursor.getLong(1);
                String name = cursor.getString(2);
                String md5PhoneNum = cursor.getString(3);
                String md5PhoneNum2 = cursor.getString(4);
                String md5Email = cursor.getString(5);
                long facebookId = cursor.getLong(6);
                int flag = cursor.getInt(7);
                int devicesVersionCode = cursor.getInt(8);
                int profileVersionCode = cursor.getInt(9);
                int areaCode = cursor.getInt(10);
                int countryCode = cursor.getInt(11);
                // reserved2 holds the local profile version, as saveElraniaUser writes it.
                int localProfileVersionCode = cursor.getInt(12);
                DTFriend friend = new DTFriend();
                friend.userId = userId;
                friend.dingonteId = elraniaId;
                friend.displayName = name;
                friend.md5PhoneNumber = md5PhoneNum;
                friend.md5PhoneNumber2 = md5PhoneNum2;
                friend.md5Email = md5Email;
                friend.facebookId = facebookId;
                friend.flag = flag;
                friend.devicesVersionCode = devicesVersionCode;
                friend.profileVersionCode = profileVersionCode;
                friend.areaCode = areaCode;            
                friend.countryCode = countryCode;   
                friend.localProfileVersionCode = localProfileVersionCode;
                ContactDataMgr.getInstance().addFriend(friend);
            }
            
            cursor.close();
        }
        // This pass covers all friends the manager holds, including any added before this call.
        // Each friend costs one dt_head_hdimage query, and friends with no row keep their current
        // hdHeadImgVersion.
        ArrayList<DTFriend> friendList = ContactDataMgr.getInstance().getAllFriends();
        if (friendList != null) {            
            for (DTFriend friend: friendList) {
                DTHdImageInfo hdImageInfo = getHdImageInfo(friend.userId);
                if (hdImageInfo != null) {
                    friend.hdHeadImgVersion = hdImageInfo.hdVer;
                }
            }
        }
    }
    
    /**
     * Feeds HdImageManager both versions of every dt_head_hdimage row. The second is reserved1,
     * which saveHdImageInfo sets to hdVer on insert and updateHdVerReserved1Async copies from
     * hdVer.
     */
    public static void loadHdImageVersions() {
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        String[] projection = new String[] { "userId", "hdVer", "reserved1" };
        Cursor cursor = database.query("dt_head_hdimage", projection, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long userId = cursor.getLong(0);
                int hdVer = cursor.getInt(1);
                int hdVer2Img = cursor.getInt(2);
                HdImageManager.getInstance().updateVersion(userId, hdVer, hdVer2Img);
            }
            cursor.close();
        }
    }
    
    /**
     * Upserts a group row. A count(*) query decides between update and insert, and that count
     * query always returns one row.
     */
    public static void saveGroup(final GroupModel group) {
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();

        String sqlstring = "select count(*) from dt_group where groupId=? ";
        Cursor cursor = database.rawQuery(sqlstring, new String[] {String.valueOf(group.getGroupId())});
        int count = 0;
        TZLog.i("DBContactManager", "createGroup in DB, id is: " + group.getGroupId());
        if (cursor != null) {
            cursor.moveToNext();
            count = cursor.getInt(0);
            cursor.close();
        }

        ContentValues values = new ContentValues();
        values.put("groupId", group.getGroupId());
        // elraniaId is only written when positive. An update with 0 keeps the stored value, and
        // an insert leaves the column at its default.
        if (group.getElraniaId() > 0) {
            values.put("elraniaId", group.getElraniaId());
        }
        values.put("groupName",  group.getGroupName());
        values.put("groupType", group.getGroupType());  
        values.put("groupOwnerId", group.getGroupOwnerId());
        values.put("groupVersion", group.getGroupVersion());
        values.put("userCount",  group.getUserCount());        
        DebugLogger.logFlag("groupOwnerId shoudl > 0", group.getGroupOwnerId() > 0);
        values.put("groupOwnerId", group.getGroupOwnerId());
        // The boolean is stored as the text "true" or "false". initGroupList reads it back with
        // Boolean.parseBoolean.
        values.put("reserved9", group.isMemberAddUserDisabled() + "");
        // reserved1 is the background url, reserved2 the apply-to-all flag and reserved3 the
        // profile version code, the same meanings initGroupList reads back and setGroupReserved1,
        // setGroupApplyToAllMemberFlag and updateGroupReserved3Async write.
        values.put("reserved1", group.getGroupBackGroundUrl());
        values.put("reserved2", group.getApplyToAllMemberFlag());
        values.put("reserved3", group.getProfileVersionCode());

        if (count > 0) {
            TZLog.i("DBContactManager", "save Group group already in db " + group.getGroupId());
            database.update("dt_group", values, "groupId = ?", new String[] { group.getGroupId() + "" });
        } else {
            database.insert("dt_group", null, values);
        }
    }

    /**
     * Upserts one member row keyed on the pair (groupId, userId). reserved1 is the member's name,
     * and reserved2 holds a bit flag stored as decimal text.
     */
    public static void saveGroupSubUser(
            final long groupId, 
            final long userId, 
            final long elraniaId,
            final long contactId, 
            final String name,
            final boolean isPending,
            final String pendingInviteUserId) {
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();

        String sqlstring = "select count(*) from dt_group_subuser where groupId=? and userId=? ";
        Cursor cursor = database.rawQuery(sqlstring, new String[] {String.valueOf(groupId), String.valueOf(userId)});
        int count = 0;
        if (cursor != null) {
            cursor.moveToNext();
            count = cursor.getInt(0);
            cursor.close();
        }

        ContentValues values = new ContentValues();
        values.put("groupId", groupId);
        values.put("userId", userId);
        values.put("elraniaId", elraniaId);
        values.put("contactId", contactId);
        values.put("reserved1", name);  

        // Bit 0 marks a pending member, so reserved2 becomes "1" for pending and "0" otherwise.
        // initGroupList tests this bit, and deleteGroup removes only rows whose reserved2 is 0.
        long flag = 0;
        if (isPending) {
            flag |= 1;
            // The inviting user's id is written only for pending members, so updating a member
            // that is no longer pending leaves any earlier reserved3 value in place.
            values.put("reserved3", pendingInviteUserId);
        }
        values.put("reserved2", (flag + ""));

        if (count > 0) {
            TZLog.i("DBContactManager", "Save group sub user already in db" + " groupId " + groupId + " userId " + userId);
            database.update("dt_group_subuser", values, "groupId= ? and userId = ?", new String[] { groupId + "", userId + "" });
        } else {
            database.insert("dt_group_subuser", null, values);
        }
    }
    
    /**
     * Exact, case-sensitive match on groupName across all group rows. A null name logs an error
     * and returns false.
     */
    public static boolean isGroupNameExist(final String groupName) {
        if (groupName == null) {
            TZLog.e("DBContactManager", "isGroupNameExist groupName is null");
            return false;
        }
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        String selection = "groupName=?";
        String[] selectionArgs = {
            groupName
        };

        Cursor cursor = database.query("dt_group", null, selection, selectionArgs, null, null, null);
        boolean isExist = false;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                isExist = true;
            }
            cursor.close();
        }

        return isExist;
    }
    
    /**
     * Updates an existing row only. An unknown groupId changes nothing, and no row is created.
     */
    public static void updateGroupVersion(final long groupId, final long groupVersion) {
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("groupVersion", groupVersion);

        database.update("dt_group", values, "groupId=?", new String[] { groupId + "" });
    }
    
    public static void updateGroupVersionAndCount(final long groupId, final long groupVersion, final int userCount) {
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("groupVersion", groupVersion);
        values.put("userCount", userCount);

        database.update("dt_group", values, "groupId=?", new String[] { groupId + "" });
    }
    
    /**
     * The three numbers are concatenated into the statement. The update runs when DbWriteThread
     * gets to it and changes nothing if the group has no row.
     */
    public static void updateGroupVersionAsync(final int groupVersion, final int userCount, final long groupId) {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run () {
                String sqlstring = "update dt_group set groupVersion = "
                    + groupVersion
                    + ", userCount = "
                    + userCount + " where groupId = " + groupId + ";";
                SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
                database.execSQL(sqlstring);
            }
        });  
    }
    
    public static void updateGroupVersionAsync(final int groupVersion, final long groupId) {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run () {
                String sqlstring = "update dt_group set groupVersion = "
                    + groupVersion
                    + " where groupId = " + groupId + ";";
                SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
                database.execSQL(sqlstring);
            }
        });  
    }
    
    public static void setGroupMemberAddDisabled(final long groupId, boolean disabled) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("reserved9", disabled + "");
        db.update("dt_group", values, "groupId=?", new String[] {groupId + ""});
    }
    
    public static void setGroupReserved1(final long groupId, String reserved1) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        // Null becomes an empty string, so getGroupReserved1 returns "" for such a group rather
        // than null.
        if (reserved1 == null) {
            reserved1 = "";
        }
        values.put("reserved1", reserved1);
        db.update("dt_group", values, "groupId=?", new String[] {groupId + ""});
    }
    
    public static void setGroupApplyToAllMemberFlag(final long groupId, String applyToAllMemberFlag) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("reserved2", applyToAllMemberFlag);
        db.update("dt_group", values, "groupId=?", new String[] {groupId + ""});
    }
    
    public static void updateGroupName(final long groupId, final String groupName) {
        TZLog.d("DBContactManager", "===updateGroupNameByGroupId======START");
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("groupName", groupName);
        db.update("dt_group", values, "groupId=?", new String[] {groupId + ""});
        TZLog.d("DBContactManager", "===updateGroupNameByGroupId======END");
    }
    
    /**
     * reserved3 is the group's profile version code, per saveGroup and initGroupList.
     */
    public static void updateGroupReserved3Async(final long groupId, final int reserved3) {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run () {
                String sqlstring = "update dt_group set reserved3 = "
                    + reserved3               
                    + " where groupId = " + groupId + ";";
                SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
                database.execSQL(sqlstring);
            }
        });  
    }
    
    /**
     * The list is not copied, so changes the caller makes before the queued task runs are seen by
     * ContactManager.
     */
    public static void markContactsQueryStateAsync(final ArrayList<Integer> contactIds, final int queryState) {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run () {
                ContactManager.updateQueryStateOfSystemContacts(contactIds, queryState);
            }
        });
    }

    /**
     * Builds one "contactId =?" term per id, joined with "or". For ids [4, 9, 12] the selection is
     * "contactId =? or contactId =? or contactId =?" with the arguments "4", "9", "12". An empty
     * list returns before touching the database, and update errors are only reported to analytics.
     */
    public static void markContactsQueryState(final ArrayList<Integer> contactIds, final int queryState) {
        if (contactIds.size() <= 0) {
            return;
        }
        String selection = "";
        String[] selectionArgs = new String[contactIds.size()];
        for (int i = 0; i < contactIds.size() - 1; i++) {
            selection += "contactId =? or ";
            selectionArgs[i] = contactIds.get(i) + "";
        }
        selection += "contactId =?";
        selectionArgs[contactIds.size() - 1] = contactIds.get(contactIds.size() - 1) + "";
        
        ContentValues values = new ContentValues();
        values.put("queryState", queryState);
        try {
            SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
            database.update("local_user", values, selection, selectionArgs); 
        } catch (Exception e) {
            String error = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            AnalyticsLogger.getInstance().logBooleanEvent(error, false);
        }
    }
    
    public static ArrayList<ContactListItemModel> loadSmsComposeListFromMemory() {
        TZLog.d("DBContactManager", "LoadDataForMsgComposeSMSList begin");
        return ContactDataMgr.getInstance().getPhoneContactsWithPhone();
    }
    
    /**
     * Builds the SMS picker list with one item per phone number, leaving out any number found in
     * subHeadInfo. It works from a copy of ContactDataMgr's contact list, and contacts with no
     * phone array are skipped.
     */
    public static ArrayList<ContactListItemModel> loadSmsComposeList(ArrayList<String> subHeadInfo) { 
        TZLog.d("DBContactManager", "LoadDataForMsgComposeSMSList begin");
        ArrayList<ContactListItemModel> allPhoneContacts = new ArrayList<ContactListItemModel>(ContactDataMgr.getInstance().getContactList());
        ArrayList<ContactListItemModel> showContacts = new ArrayList<ContactListItemModel>();
        for (ContactListItemModel contact : allPhoneContacts) {
            boolean handled = false;
            // Derived items carry their source contact's id, so once any item of a contact is in
            // the list, any later list entry with the same contact id is skipped.
            for (ContactListItemModel showContact : showContacts) {
                if (showContact.getContactId() == contact.getContactId()) {
                    handled = true;
                    TZLog.d("DBContactManager", "LoadDataForMsgComposeSMSList contact id = " + contact.getContactId() + " has handled");
                    break;
                }
            }
            if (handled == false) {
                if (contact.getPhoneNumberArray() == null) {
                    continue;
                }
                // With exactly one number, a contact whose data type is the email marker gets a
                // fresh item built from its phone entry. Any other contact is added as itself.
                if (contact.getPhoneNumberArray().size() == 1) {
                    boolean containsHeadInfo = false;
                    if (subHeadInfo != null) {
                        if (subHeadInfo.contains(contact.getContactNum())) {
                            containsHeadInfo = true;
                        }
                    }
                    if (containsHeadInfo == false) {
                        if (contact.getDataType() == FavoriteConstants.defaultVersion) {
                            ContactDataEntry numberEntry = contact.getPhoneNumberArray().get(0);
                            ContactListItemModel contactItem = new ContactListItemModel();
                            contactItem.setContactId(contact.getContactId());
                            contactItem.setContactName(contact.getContactNameForUI());
                            contactItem.setContactNum(numberEntry.getData());
                            contactItem.setDataDesc(numberEntry.getType());
                            showContacts.add(contactItem);
                        } else {
                            showContacts.add(contact);
                        }
                    }
                } else if (contact.getPhoneNumberArray().size() > 1) {
                    boolean containsHeadInfo = false;
                    if (subHeadInfo != null) {
                        if (subHeadInfo.contains(contact.getContactNum())) {
                            containsHeadInfo = true;
                        }
                    }
                    if (containsHeadInfo == false) {
                        showContacts.add(contact);
                    }
                    for (ContactDataEntry numberEntry : contact.getPhoneNumberArray()) {
                        if (numberEntry.getData() != null
                                && numberEntry.getData().equals(contact.getContactNum()) == false) {
                            containsHeadInfo = false;
                            if (subHeadInfo != null) {
                                if (subHeadInfo.contains(numberEntry.getData())) {
                                    containsHeadInfo = true;
                                }
                            }
                            
                            if (containsHeadInfo == false) {
                                ContactListItemModel contactItem = new ContactListItemModel();
                                contactItem.setContactId(contact.getContactId());
                                contactItem.setContactName(contact.getContactNameForUI());
                                contactItem.setContactNum(numberEntry.getData());
                                contactItem.setDataDesc(numberEntry.getType());
                                ArrayList<ContactDataEntry> dataEntrys = new ArrayList<ContactDataEntry>();
                                dataEntrys.add(numberEntry);
                                contactItem.setPhoneNumberArray(dataEntrys);
                                showContacts.add(contactItem);
                            }
                            
                        }
                    }
                }               
            }
        }
        TZLog.d("DBContactManager", "LoadDataForMsgComposeSMSList end size = " + showContacts.size());
        return showContacts;
    }
    
    /**
     * Builds the invite list of email addresses on an AsyncTask from a copy of ContactDataMgr's
     * contacts, one item per non-empty address. INVITE_CONTACTS_LOADED is sent in both the found
     * and the empty case, so listeners hear back either way.
     */
    public static void readEmailArrayAsync() {
        if (emailLoading) {
            return;
        }
        DBContactManager.setEmailLoadingFlag(true);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ArrayList<ContactListItemModel> allPhoneContacts = new ArrayList<ContactListItemModel>(ContactDataMgr.getInstance().getContactList());
                final ArrayList<InviteContactListItemModel> sourceList = new ArrayList<InviteContactListItemModel>();
                if (allPhoneContacts != null
                        && allPhoneContacts.size() > 0) {
                    for (ContactListItemModel contact : allPhoneContacts) {
                        ArrayList<ContactDataEntry> emailArray = contact.getEmailArray();
                        if (emailArray != null
                                && emailArray.size() > 0) {
                            for (ContactDataEntry email : emailArray) {
                                if (email.getData() != null
                                        && "".equals(email.getData()) == false) {
                                    // For a contact linked to a server user, the address that is
                                    // already its primary value is left out. Contacts with userId
                                    // 0 list every address.
                                    if (contact.getUserId() == 0
                                            || email.getData().equals(contact.getContactNum()) == false) {
                                        InviteContactListItemModel mapContact = new InviteContactListItemModel();  
                                        mapContact.setContactName(contact.getContactNameRaw());
                                        mapContact.setContactId(contact.getContactId());
                                        mapContact.setData(email.getData());
                                        mapContact.setRawData(email.getData());
                                        mapContact.setDataType(contact.getDataType());
                                        sourceList.add(mapContact);
                                    }
                                }
                            }
                        }                
                    }
                }
                TZLog.d("DBContactManager", "end read email_array size = " + sourceList.size());
                if (sourceList.size() > 0) {
                    // The selected list is replaced and the flag cleared together in one
                    // postOnMain runnable, so a new load cannot start before the old results are
                    // stored.
                    DTApplication.getInstance().postOnMain(new Runnable() {
                        @Override
                        public void run() {
                            InviteContactCache.getInstance().clearSelectedContacts();
                            InviteContactCache.getInstance().addSelectedContacts(sourceList);
                            DBContactManager.emailLoading = false;
                            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.INVITE_CONTACTS_LOADED));
                            TZLog.d("DBContactManager", "send broadcast read email_array size = " + sourceList.size());
                        }
                    });
                } else {
                    // With nothing found, the flag is cleared and the broadcast sent straight from
                    // the background thread, and the selected list is left untouched.
                    DBContactManager.endEmailLoading(false);
                    DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.INVITE_CONTACTS_LOADED));
                    TZLog.d("DBContactManager", "send broadcast read email_array size = " + sourceList.size());
                }
                return null;
            }
        }.execute();
       
    }

    public static void setPinyinSortingFlag(boolean isSorting) {
        DBContactManager.pinyinSorting = isSorting;
    }

    public static void setEmailLoadingFlag(boolean isLoading) {
        DBContactManager.emailLoading = isLoading;
    }
    
    /**
     * Sorts the invite candidates from ContactDataMgr on an AsyncTask, then stores them through
     * postOnMain and broadcasts INVITE_CONTACTS_LOADED. An empty or null list skips the sort,
     * clears the flag and still broadcasts.
     */
    public static void readPinyinSortedContacts() {
        if (pinyinSorting) {
            return;
        }
        setPinyinSortingFlag(true);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                final ArrayList<InviteContactListItemModel> sortList = ContactDataMgr.getInstance().getInviteContacts();
                if (sortList != null && sortList.size() > 0) {
                    // Asks for the legacy merge sort, which does not check the comparator
                    // contract. Any exception from the sort is swallowed, and the list is used in
                    // whatever order it has at that point.
                    System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                    try {
                        Collections.sort(sortList, new Comparator<InviteContactListItemModel>() {
                            @Override
                            public int compare(InviteContactListItemModel lhs, InviteContactListItemModel rhs) {
                                // An empty pinyin makes charAt(0) throw. The catch around the sort
                                // absorbs that, so one such item ends the sort early rather than
                                // the task.
                                char lhsChar = lhs.getPinyin().toLowerCase().charAt(0);
                                char rhsChar = rhs.getPinyin().toLowerCase().charAt(0);
                                // Characters above 'z' sort before ASCII letters and among
                                // themselves by char code. Two first chars at or below 'z'
                                // fall through to the first-letter compare.
                                if (lhsChar > 'z' && rhsChar <= 'z') {
                                    return -1;
                                } else if (lhsChar > 'z' && rhsChar > 'z') {
                                    return Integer.valueOf(lhsChar).compareTo(Integer.valueOf(rhsChar));
                                } else if (lhsChar <= 'z' && rhsChar > 'z') {
                                    return 1;
                                }
                                // Items whose getFirstLetter results match compare as equal.
                                // Collections.sort is stable, so those items keep the order
                                // getInviteContacts gave them.
                                String lhsLetter = PinyinUtil.getFirstLetter(lhs.getPinyin()).toLowerCase();  
                                String rhsLetter = PinyinUtil.getFirstLetter(rhs.getPinyin()).toLowerCase();  
                                return lhsLetter.compareTo(rhsLetter);
                            }                     

                        });
                    } catch (Exception e) {
                        
                    }
                    
                    DTApplication.getInstance().postOnMain(new Runnable() {
                        @Override
                        public void run() {
                            InviteContactCache.getInstance().clearCandidateContacts();
                            InviteContactCache.getInstance().addCandidateContacts(sortList);
                            DBContactManager.pinyinSorting = false;
                            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.INVITE_CONTACTS_LOADED));
                        }
                    });
                } else {
                    DBContactManager.endPinyinSorting(false);
                    DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.INVITE_CONTACTS_LOADED));
                }
                return null;
            }
        }.execute();
    }
    
    public static void endPinyinSorting(boolean isSorting) {
        setPinyinSortingFlag(isSorting);
    }

    public static void endEmailLoading(boolean isLoading) {
        setEmailLoadingFlag(isLoading);
    }

    /**
     * An invite came back done: the phone contacts offered for inviting are dropped and read
     * again, so the invite screens list them as they stand now. A sort still running refills the
     * list itself.
     */
    public static void onInviteContactResult() {
        InviteContactCache.getInstance().clearCandidateContacts();
        readPinyinSortedContacts();
    }

    /**
     * Several contacts were invited: both invite lists, the phone contacts and the email
     * addresses, are dropped and read again.
     */
    public static void onInviteMultipleContactsResult() {
        onInviteContactResult();
        InviteContactCache.getInstance().clearSelectedContacts();
        readEmailArrayAsync();
    }

    /**
     * True when at least one dt_user row has this userId. The loop only walks the cursor to set
     * the flag.
     */
    public static boolean isUserExist(long userId) {
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        
        String[] projection = new String[] {"userId"};
        String selection = "userId = ?";
        String[] selectArgs = new String[1];
        selectArgs[0] = (userId + "");
        
        Cursor cursor = database.query("dt_user", projection, selection, selectArgs, null, null, null);
        boolean isExist = false;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                isExist = true;
            }
            cursor.close();
        }
        return isExist;
    }

    /**
     * Rewrites data2 and data3 on every row of this contact whose data1, the original text,
     * matches exactly. initElraniaContactList compares data3 with dt_user's md5 columns, so the
     * value written to data3 decides which users link to this contact. Errors are only reported to
     * analytics.
     */
    public static void updateLocalUserData(final long contactId, 
            final String data1, 
            final String mappedId, 
            final String phoneNum) {
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        String whereClause = String.format(Locale.US, "%s = ? and %s = ?", 
                "contactId", 
                "data1");
        String[] selectArgs = new String[] { 
                contactId + "", data1 
        };
        ContentValues values = new ContentValues();
        values.put("data2", mappedId);
        values.put("data3", phoneNum);
        try {
            database.update("local_user_data", values, whereClause, selectArgs);
        } catch (Exception e) {
            String error = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            AnalyticsLogger.getInstance().logBooleanEvent(error, false);
        }
    }
    
    /**
     * Only rows whose queryState is 1 go back to 0. Rows in any other state, for example 2, are
     * left alone.
     */
    public static void resetContactQueryState() {
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        String[] whereArgs = new String[] {
            "1"
        };
        ContentValues values = new ContentValues();
        values.put("queryState", 0);
        if (database.update("local_user", values, "queryState=?", whereArgs) < 0) {
            String.format("resetContactQueryStateFromQueryingToInit update failed");
        }
    }

    /**
     * Local photos are stored under the contact id with the Local header type, apart from Elrania
     * images, which are keyed by user id.
     */
    public static void saveLocalPhoto(long id, byte[] rawPhoto) {
        HeadImgMgr.getInstance().saveHeadImage(id, HeadImgMgr.HeaderType.Local, rawPhoto);
    }
    
    /**
     * Reads the photo blob of one raw contact from the provider's Data table, filtered by the
     * photo mimetype. With several rows the last blob wins, and the result is null when there is
     * none.
     */
    public static byte[] getContactPhoto(final long contactId) {
        byte[] rawPhoto = null;
        String[] projection = new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO };
        String[] selectionArgs = new String[] { contactId + "", ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE };
        Cursor cursor = DTApplication.getInstance().getContentResolver().query(ContactsContract.Data.CONTENT_URI, 
                projection, 
                ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID + "=? and " +  ContactsContract.Data.MIMETYPE  + "=?", 
                selectionArgs, 
                null);               
        if (cursor != null) {
            while(cursor.moveToNext()) { 
                rawPhoto = cursor.getBlob(0);
            }
            cursor.close();
        }
        return rawPhoto;
    }
    
    /**
     * A userId of 0 or below is ignored, and exceptions from HeadImgMgr are swallowed.
     */
    public static void saveElraniaPhoto(long userId, byte[] photo) {
        if (userId > 0) {
            try {
                HeadImgMgr.getInstance().saveHeadImage(userId, HeadImgMgr.HeaderType.Elrania, photo);
            } catch (Exception e) {
                
            }
        }
    }
    
    public static void saveUserPhotoAsync(final long userId, final byte[] photo) {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run () {
                saveElraniaPhoto(userId, photo);
            }
        });
    }
    
    /**
     * Runs a full provider sync on the caller's thread with DbFlags.isEnabled false, restoring it
     * to true only if saveAllPhoneContacts returns normally. The table writes inside are queued on
     * DbWriteThread, so PHONE_CONTACTS_SYNCED can go out before they finish. When logged in,
     * system contacts are then queried in the background.
     */
    public static void syncPhoneContacts() {
        DbFlags.isEnabled = false;
        saveAllPhoneContacts(new ArrayList<Long>());
        DbFlags.isEnabled = true;
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.PHONE_CONTACTS_SYNCED));
        if (AppConnectionManager.getInstance().isLogined()) {
            ContactManager.querySystemContactsInBackground();
        }
    }
    
    /**
     * Writes one raw contact's phone rows straight to the local tables without building models.
     * The caller's contactIds list records which contacts already have a local_user row, so a
     * second phone row adds only a local_user_data row. Numbers are not de-duplicated here.
     */
    public static void loadPhoneNumbersForContact(ArrayList<Long> contactIds, long contactId) {
        String[] projection = new String[] { 
                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, // Contact's ID
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, // Contact's displayName
                ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.Data.DATA_VERSION
        };
        
        String selection = "raw_contact_id=?";
        String[] selectionArgs = new String[] {contactId + ""};
        Cursor cursor = DTApplication.getInstance().getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
                projection,
                selection, 
                selectionArgs, 
                null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String displayName = cursor.getString(1);
                displayName = NameTextUtil.normalizeName(displayName);
                long photoId = cursor.getLong(2);
                String phoneNumber = cursor.getString(3);
                // This projection puts TYPE before DATA_VERSION, the reverse of
                // saveAllPhoneContacts, so the column indexes differ between the two methods.
                int type = cursor.getInt(4);
                int version = cursor.getInt(5);                 

                String pingying = PinyinUtil.getPinyin(displayName);
                pingying = org.apache.commons.lang.StringUtils.lowerCase(pingying, Locale.US);
                // The long id is boxed to Long, so contains matches the Long elements of the
                // caller's list.
                if (contactIds.contains(contactId) == false) {
                    contactIds.add(contactId);
                    insertLocalUser(contactId, displayName, pingying, version);        
                    if (photoId > 0) {
                        byte[] photo = getContactPhoto(contactId);
                        saveLocalPhoto(contactId, photo);
                    }
                } 
                
                saveLocalUserData(contactId, phoneNumber, type, FavoriteConstants.initialVersion);
            }
            cursor.close();
        }
    }

    /**
     * HeadImgMgr's copy takes precedence. Only when it returns null is dt_user's photo column
     * read, where the last matching row wins, and the result is null when neither has a photo.
     */
    public static byte[] getUserPhoto(long userId) {
        byte[] userPhoto = HeadImgMgr.getInstance().getHeadImage(userId);
        if (userPhoto != null) {
            return userPhoto;
        }
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        Cursor cursor = database.query("dt_user", new String[] {"photo"}, "userId=?", new String[] {userId + ""}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                userPhoto = cursor.getBlob(0);
            }
            cursor.close();
        }
        
        return userPhoto;
    }
    
    /**
     * Copies hdVer into reserved1 in the same row with one statement, so afterwards
     * loadHdImageVersions passes HdImageManager two equal values for this id.
     */
    public static void updateHdVerReserved1Async(final long userId) {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run () {
                String sqlstring = "update dt_head_hdimage set reserved1 = hdVer "
                    + " where userId = " + userId + ";";
                SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
                database.execSQL(sqlstring);
            }
        });
    }
    
    /**
     * Delegates to InitContactListTaskMgr.initContactList. No table or cache in this class is
     * touched directly.
     */
    public static void clearAppData() {
        InitContactListTaskMgr.initContactList();
    }
    
    
    /**
     * Returns the matching contacts in input order and stamps each one's oldPosition with its
     * index in the input list. The stamp is written on the caller's own objects. For [A, B, C]
     * with B and C matching, B gets 1 and C gets 2. The filter must not be null, since it is
     * trimmed and lower-cased first.
     */
    public static ArrayList<ContactListItemModel> filterContacts(ArrayList<ContactListItemModel> contacts, String filter) {
        ArrayList<ContactListItemModel> showContacts = new ArrayList<ContactListItemModel>();
        if (contacts == null 
                || contacts.size() == 0) {
            return showContacts;
        }
        ArrayList<ContactListItemModel> allContacts = new ArrayList<ContactListItemModel>();
        allContacts.addAll(contacts);
        filter = filter.trim().toLowerCase(Locale.US);
        int oldPos = 0;
        for (ContactListItemModel contact : allContacts) {
            boolean isMatch = matchesContact(contact, filter);
            if (isMatch) {
                contact.oldPosition = oldPos;
                showContacts.add(contact);
            }
            oldPos++;
        }
        
        return showContacts;
    }
    
    /**
     * Same filter as filterContacts, but for conference entries. oldPosition is written on each
     * entry's inner contact model, and the entry itself goes into the result.
     */
    public static ArrayList<ConferenceCallContactModel> filterConferenceContacts(ArrayList<ConferenceCallContactModel> contacts, String filter) {
        ArrayList<ConferenceCallContactModel> showContacts = new ArrayList<ConferenceCallContactModel>();
        if (contacts == null 
                || contacts.size() == 0) {
            return showContacts;
        }
        ArrayList<ConferenceCallContactModel> allContacts = new ArrayList<ConferenceCallContactModel>();
        allContacts.addAll(contacts);
        filter = filter.trim().toLowerCase(Locale.US);
        int oldPosition = 0;
        for (ConferenceCallContactModel conferenceContact : allContacts) {
            boolean isMatch = matchesContact(conferenceContact.getContactModel(), filter);
            if (isMatch) {
                conferenceContact.getContactModel().oldPosition = oldPosition;
                showContacts.add(conferenceContact);
            }
            oldPosition++;
        }
        
        return showContacts;
    }
    
    /**
     * Same trimming and lower-casing as filterContacts, but no positions are recorded.
     */
    public static ArrayList<InviteContactListItemModel> filterInviteContacts(ArrayList<InviteContactListItemModel> contacts, String filter) {
        ArrayList<InviteContactListItemModel> showContacts = new ArrayList<InviteContactListItemModel>();
        if (contacts == null 
                || contacts.size() == 0) {
            return showContacts;
        }
        ArrayList<InviteContactListItemModel> allContacts = new ArrayList<InviteContactListItemModel>();
        allContacts.addAll(contacts);
        filter = filter.trim().toLowerCase(Locale.US);
        for (InviteContactListItemModel inviteContact : allContacts) {
            if (matchesInviteContact(inviteContact, filter)) {
                showContacts.add(inviteContact);
            }
        }
        
        return showContacts;
    }

    /**
     * The constraint is expected to be lower-cased already, as the filter methods do. A contact
     * matches if its UI name contains the constraint. Otherwise the constraint, stripped of
     * punctuation, is tested as a regex against the contact's numbers, emails and lower-cased
     * additional info, joined with spaces.
     */
    public static boolean matchesContact(ContactListItemModel contact, String constraint) {
        
        if (contact == null) {
            return false;
        }
        if (contact.getContactNameForUI() == null) {
            return false;
        }
        StringBuffer searchSB = new StringBuffer();        
        if (contact.getContactNameForUI().toLowerCase(Locale.US).indexOf(constraint) != -1) {
            return true;
        }
        
        // The character class covers ASCII and full-width punctuation, so such characters are
        // removed from the query before it becomes a regex. The name check above still uses the
        // unstripped constraint.
        Pattern p = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\]\\\\.<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");   
        Matcher m = p.matcher(constraint);   
        String temp = m.replaceAll("").trim();  
        
        if (contact.getPhoneNumberArray() != null
                && contact.getPhoneNumberArray().size() > 0) {
            for (ContactDataEntry number : contact.getPhoneNumberArray()) {
                searchSB.append(number.getData());
                searchSB.append(" ");
            }
        } 
        
        if (contact.getEmailArray() != null
                && contact.getEmailArray().size() > 0) {
            for (ContactDataEntry email : contact.getEmailArray()) {
                searchSB.append(email.getData());
                searchSB.append(" ");
            }
        }
        
        if (contact.getAdditionalInfo() != null) {
            searchSB.append(contact.getAdditionalInfo().toLowerCase(Locale.US));
        }
        
        String regex;
        // A query of only letters or underscores must match a whole word. "ann" does not match
        // inside "anna smith", because no word boundary follows its last letter. Any other query
        // is a plain substring, so "555" matches "555-0100".
        if (temp.matches("[a-zA-Z_]*")) {
            regex = ".*\\b" + temp + "\\b.*"; // Name matches
        } else {
            regex = ".*" + temp + ".*"; // Number matches
        }
        boolean result = false;
        String testString = searchSB.toString();
        result = testString.matches(regex);
        TZLog.d("DBContactManager", "contact info: " + testString + ", result: " + result);
        
        return result;
    }
    
    /**
     * Matches on a name substring first, then on the raw data, which must not be null. Letter
     * queries need a whole word in the raw data. Other queries keep only their digits, plus a
     * leading "+", so "555-01" searches for "55501" anywhere.
     */
    public static boolean matchesInviteContact(InviteContactListItemModel contact, String constraint) {
        if (contact.getContactName().toLowerCase(Locale.US).indexOf(constraint) != -1) {
            return true;
        }
        String regex;
        String rawData = contact.getRawData();
        if (constraint.matches("[a-zA-Z_]*")) {
            regex = ".*\\b" + constraint + "\\b.*"; // Name matches
        } else {
            String subS;  
            if (constraint.startsWith("+")) {    
                subS = "+" +  constraint.replaceAll("[^\\d]", ""); 
            } else {
                subS = constraint.replaceAll("[^\\d]", "");
            }
            regex = ".*" + subS + ".*";
        }
        boolean result = rawData.matches(regex);
        TZLog.d("DBContactManager", "raw data: " + rawData + ", result: " + result);
        return result;
    }
    
    /**
     * Deletes the contact and rebuilds the Elrania list on the AsyncTask's background thread, then
     * runs the runnable in onPostExecute on the main thread. The runnable runs even when the
     * delete failed.
     */
    public static void deleteContactThenRun(final long contactId, final Runnable runnable) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                DBContactManager.deleteSystemContact(contactId);
                DBContactManager.initElraniaContactList();
                return null;
            }
            
            @Override
            protected void onPostExecute(Void result) {
                runnable.run();
            }
        }.execute();
    }
    
    /**
     * A contactId of 0 returns false without doing anything. The raw contact is deleted from the
     * provider first, and the local cleanup runs only if applyBatch did not throw. Any exception
     * is logged and gives false.
     */
    public static boolean deleteSystemContact(long contactId) {
        if (contactId == 0) {
            return false;
        }
        boolean success = false;
        try {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();             
            ops.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, contactId))   
                    .build());         
            ContentProviderResult[] contentProviderResults = DTApplication.getInstance().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            TZLog.d("DBContactManager", "deleteSystemContact results = " + Arrays.toString(contentProviderResults));
            deleteContactByContactId(contactId);
            success = true;
        } catch (Exception e) {
            TZLog.d("DBContactManager", "deletePhoneContact e = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
        }
        
        return success;
    }
    
    /**
     * Works only from the in-memory contact, so a contact that ContactDataMgr no longer holds
     * leaves the local tables untouched. For each phone and email entry it decides, by md5,
     * whether the server should drop a linked user or forget the number or address. It then clears
     * the memory and table copies of the contact.
     */
    public static void deleteContactByContactId(final long contactId) {
        TZLog.d("DBContactManager", "deleteContactByContactId contactId " + contactId);
        ArrayList<Long> userList = new ArrayList<Long>();
        ArrayList<String> deletePhoneNumberList = new ArrayList<String>();
        ArrayList<String> deleteEmailList = new ArrayList<String>();
        
        ContactDataMgr contactMgr = ContactDataMgr.getInstance();
        ContactListItemModel contact = contactMgr.getPhoneContact((int)contactId);
        if (contact != null) {
            ArrayList<ContactDataEntry> tempEntryList = new ArrayList<ContactDataEntry>();
            if (contact.getPhoneNumberArray() != null
                    && contact.getPhoneNumberArray().size() > 0) {
                tempEntryList.addAll(contact.getPhoneNumberArray());
            }
            
            if (contact.getEmailArray() != null
                    && contact.getEmailArray().size() > 0) {
                tempEntryList.addAll(contact.getEmailArray());
            }
            
            for (ContactDataEntry entry : tempEntryList) {
                int entryType = entry.getDataType();
                String md5PhoneNumber = entry.getMd5Data();     
                // An entry without a stored md5 gets one derived here: the md5 of the parsed
                // number or, if parsing fails, the md5 of the original text.
                if (md5PhoneNumber == null || "".equals(md5PhoneNumber)) {
                    String rawPhoneNumber = PhoneNumberParser.parserPhoneNumber(entry.getmOriginalData());
                    if (rawPhoneNumber != null) {
                        md5PhoneNumber = DtUtil.md5HexDigest(rawPhoneNumber);
                    } else {
                        md5PhoneNumber = DtUtil.md5HexDigest(entry.getmOriginalData());
                    } 
                }                 
                ArrayList<Integer> contactIds = ContactDataMgr.getInstance().getContactIdsByMd5(md5PhoneNumber);
                if (contactIds != null) {
                    // The Integer object is passed so that List.remove(Object) removes the id
                    // itself. remove(int) would remove by index.
                    contactIds.remove(Integer.valueOf((int) contactId));
                    // Only a number no other contact holds is acted on. If contacts 7 and 9 share
                    // a number, deleting 7 leaves [9] and nothing is reported. Deleting 9 later
                    // leaves an empty list, and the number is reported.
                    if (contactIds.size() == 0) {
                        DTFriend friend = ContactDataMgr.getInstance().getFriendByMd5(md5PhoneNumber);
                        if (friend != null) { //The number is Elrania user
                            userList.add(friend.userId);
                        } else {
                            // The entry's getDataType() decides the list: defaultVersion goes to
                            // emails and initialVersion to phone numbers. Other values go to
                            // neither.
                            if (entryType == FavoriteConstants.defaultVersion) {
                                deleteEmailList.add(md5PhoneNumber);
                            } else if (entryType == FavoriteConstants.initialVersion) {
                                deletePhoneNumberList.add(md5PhoneNumber);
                            }
                        }
                    }
                }
                
            }
            
            if (userList.size() > 0) {
                TZLog.i("DBContactManager", "deleteContactByContactId del user list size = " + userList.size());
                UpdateSystemContactsTask updateTask = new UpdateSystemContactsTask(null, userList);
                // Users whose number only this contact held are sent in one
                // UpdateSystemContactsTask and are also removed locally by the loop further down.
                DTApplication.getInstance().getNetworkHelper().submitTask(updateTask);                
            }
            DTApplication.getInstance().postOnMain(new Runnable() {
                @Override
                public void run() {
                    // The Elrania items built from this contact are removed through postOnMain,
                    // while the table deletes below run on the current thread.
                    ContactDataMgr.getInstance().removeElraniaUsersByContactId(contactId);
                }
            });
            
            TZLog.d("DBContactManager", "deleteContactById delete email list size = " + deleteEmailList.size() + " phone number size = " + deletePhoneNumberList.size());
            if (deleteEmailList.size() > 0 
                    || deletePhoneNumberList.size() > 0) {
                DeleteContactTask deleteTask = new DeleteContactTask(deletePhoneNumberList, deleteEmailList);
                DTApplication.getInstance().getNetworkHelper().submitTask(deleteTask);
            }
            
            for (Long userId : userList) {
                deleteElraniaUser(userId);
            }
            
            String[] whereArgs = {
                contactId + ""
            };
            SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
            // The local rows go only after the network tasks are queued, and the in-memory contact
            // is removed last.
            database.delete("local_user", "contactId = ?", whereArgs);
            database.delete("local_user_data", "contactId = ?", whereArgs);
            contactMgr.removePhoneContact((int)contactId);
        }
    }
    
    /**
     * Removes the friend from ContactDataMgr first, then the user's dt_user and dt_user_profile
     * rows. Database errors are reported to analytics, and the in-memory removal stays in effect.
     */
    public static void deleteElraniaUser(final long userId) {
        ContactDataMgr.getInstance().removeFriend(userId);
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        try {
            String[] whereArgs = new String[] {
                    userId + ""
                };
            database.delete("dt_user", "userId=?", whereArgs);
            database.delete("dt_user_profile", "userId=?", whereArgs);
        } catch (Exception e) {
            String error = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            AnalyticsLogger.getInstance().logBooleanEvent(error, false);
        }
    }
    
    /**
     * Unlike deleteElraniaUser, this keeps the dt_user_profile row.
     */
    public static void deleteUserOnly(final long userId) {
        ContactDataMgr.getInstance().removeFriend(userId);
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        try {
            database.delete("dt_user", "userId=?", new String[] {
                   userId + ""
                });
        } catch (Exception e) {
            String error = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            AnalyticsLogger.getInstance().logBooleanEvent(error, false);
        }
    }
    
    /**
     * Empties fb_friend, and any error is ignored.
     */
    public static void deleteAllFbFriends() {
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        try {
            database.delete("fb_friend", null, null);
        } catch (Exception e) {
        }
    }
    
    /**
     * Collects searchable extra text for each raw contact: organization, website, postal address,
     * event date, relation, IM and note. Ids [3, 8] give the condition "raw_contact_id in
     * ('3','8')". Null or empty ids return an empty map, and any Throwable is swallowed, returning
     * whatever was gathered. matchesContact lower-cases these strings before matching.
     */
    public static HashMap<Long, String> queryAdditionalInfo(ArrayList<Long> ids) {
        HashMap<Long, String> additionalInfo = new HashMap<Long, String>();
        if (ids == null
                || ids.size() == 0) {
            return additionalInfo;
        }
        
        Cursor dataCursor = null;
        try {
            long curTime = System.nanoTime();
            StringBuffer queryCondition = new StringBuffer();
            queryCondition.append("(");
            for (int i = 0; i < ids.size(); i++) {
                queryCondition.append("'");
                queryCondition.append(ids.get(i));
                queryCondition.append("'");
                if (i < ids.size() - 1) {
                    queryCondition.append(",");
                }
            }
            queryCondition.append(")");
            dataCursor = DTApplication.getInstance().getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI, 
                    null, 
                    ContactsContract.Data.RAW_CONTACT_ID + " in " + queryCondition, 
                    null,  
                    null);
            if (dataCursor != null) {
                while(dataCursor.moveToNext()) {
	                // Column indexes are looked up on every row because the query has a null
	                // projection and returns all Data columns.
	                long rawContactId = dataCursor.getLong(dataCursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
	                String mimeType = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
	                StringBuffer extraInfoSB = new StringBuffer();
	                if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
	                        .equals(mimeType)) {
	                    extraInfoSB.append(joinColumns(dataCursor, new String[] {
	                            ContactsContract.CommonDataKinds.Organization.TITLE, 
	                            ContactsContract.CommonDataKinds.Organization.COMPANY, 
	                            ContactsContract.CommonDataKinds.Organization.DEPARTMENT
	                    }));
	                    extraInfoSB.append(" ");
	                } else if (ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE
	                        .equals(mimeType)) {
	                    extraInfoSB.append(joinColumns(dataCursor, new String[] {
	                            ContactsContract.CommonDataKinds.Website.URL
	                    }));
	                    extraInfoSB.append(" ");
	                } else if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
	                        .equals(mimeType)) {
	                    extraInfoSB.append(joinColumns(dataCursor, new String[] {
	                            ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
	                            ContactsContract.CommonDataKinds.StructuredPostal.REGION,
	                            ContactsContract.CommonDataKinds.StructuredPostal.CITY,
	                            ContactsContract.CommonDataKinds.StructuredPostal.STREET,
	                            ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE
	                    }));
	                    extraInfoSB.append(" ");
	                } else if (ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE
	                        .equals(mimeType)) {
	                    extraInfoSB.append(joinColumns(dataCursor, new String[] {
	                            ContactsContract.CommonDataKinds.Event.START_DATE
	                    }));
	                    extraInfoSB.append(" ");
	                } else if (ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE
	                        .equals(mimeType)) {
	                    extraInfoSB.append(joinColumns(dataCursor, new String[] {
	                            ContactsContract.CommonDataKinds.Relation.NAME
	                    }));
	                    extraInfoSB.append(" ");
	                } else if (ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE
	                        .equals(mimeType)) {
	                    extraInfoSB.append(joinColumns(dataCursor, new String[] {
	                            ContactsContract.CommonDataKinds.Im.DATA
	                    }));
	                    extraInfoSB.append(" ");
	                } else if (ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE
	                        .equals(mimeType)) {
	                    extraInfoSB.append(joinColumns(dataCursor, new String[] {
	                            ContactsContract.CommonDataKinds.Note.NOTE
	                    }));
	                    extraInfoSB.append(" ");
	                }
	                // A contact's rows are joined with one space. Rows of other mimetypes, such as
	                // phone or name, add only the separator, since their text is empty.
	                if (additionalInfo.containsKey(rawContactId)) {
	                    String string = additionalInfo.get(rawContactId);
	                    string += " " + extraInfoSB.toString();
	                    additionalInfo.put(rawContactId, string);
	                } else {
	                    additionalInfo.put(rawContactId, extraInfoSB.toString());
	                }
                }
                dataCursor.close();
            }
            long endTime = System.nanoTime();
            TZLog.d("DBContactManager", "queryAdditionalInfoFromDB - time: " + (endTime - curTime) / 1000000);
        } catch (Throwable e) {
            // read failures are ignored; whatever was collected is returned
        } finally {
            try {
                if (dataCursor != null
                        && dataCursor.isClosed() == false) {
                    dataCursor.close();
                }
            } catch (Throwable e) {
            }
        }
        
        return additionalInfo;
    }
    
    /**
     * Appends each non-null column value followed by one space. ["Engineer", null, "R&D"] gives
     * "Engineer R&D ".
     */
    public static String joinColumns(Cursor cursor, String[] mColumnNames) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0 ; i < mColumnNames.length; i ++) {
            String content = cursor.getString(cursor.getColumnIndex(mColumnNames[i]));
            if (content != null) {
                sb.append(content);
                sb.append(" ");
            }
        }
        return sb.toString();
    }
    
    public static HashMap<Long, String> getAdditionalInfoMap(ArrayList<Long> ids) {
        return DBContactManager.queryAdditionalInfo(ids);
    }
    
    /**
     * Builds one contact model straight from the provider's phone and email rows, touching no
     * local table. The only side effect is caching its photo. The first phone row, or the first
     * email row when there is no phone, sets the name and primary value. The result is null when
     * the raw contact has neither.
     */
    public static ContactListItemModel getContactByRawId(long rawContactId) {
        String[] projection1 = new String[] { 
            ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, // Contact's ID
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, // Contact's displayName
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.Data.DATA_VERSION
        };
    
        String selection1 = ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + "=?";
        String[] selectionArgs1 = new String[] {rawContactId + ""};
        ElapsedTimer timer = new ElapsedTimer();
        Cursor cursor1 = DTApplication.getInstance().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
                projection1, 
                selection1,
                selectionArgs1, 
                null);
        TZLog.d("DBContactManager", "getPhoneOrEmailContactByContactId query phone contactId " + rawContactId + " cost " + timer.getElapsedMillis() + " ms");
        timer.reset();
        ArrayList<ContactDataEntry> phoneNumberArray = new ArrayList<ContactDataEntry>();
        ArrayList<ContactDataEntry> emailArray = new ArrayList<ContactDataEntry>();
        ContactListItemModel contactItem1 = null;
        if (cursor1 != null) {
            while (cursor1.moveToNext()) {
                String phoneNumber = cursor1.getString(3);
                int type1 = cursor1.getInt(4);
                String displayName = cursor1.getString(1);
                if (contactItem1 == null) {
                    contactItem1 = new ContactListItemModel();
                    displayName = NameTextUtil.normalizeName(displayName);
                    long photoId = cursor1.getLong(2);
                    int version = cursor1.getInt(5);
                    contactItem1.setContactId(rawContactId);
                    contactItem1.setContactName(displayName);
                    String rawPhoneNumber = PhoneNumberParser.parserPhoneNumber(phoneNumber);
                    if (rawPhoneNumber == null) {
                        // When parsing fails, the primary number keeps only its digits, so
                        // "555-0100" becomes "5550100".
                        rawPhoneNumber = phoneNumber.replaceAll("[^\\d]*", "");
                    }
                    contactItem1.setContactNum(rawPhoneNumber);
                    contactItem1.setDataDesc(type1);
                    contactItem1.setDataType(FavoriteConstants.initialVersion);
                    contactItem1.setVersionCode(version);
                    contactItem1.setPingyinName(PinyinUtil.getPinyin(displayName).toLowerCase());

                    if (photoId > 0) {
                        byte[] photo = getContactPhoto(rawContactId);
                        saveLocalPhoto(rawContactId, photo);
                    }   

                    // The phone array is attached only when a phone row creates the model, so an
                    // email-only contact gets no phone array from this method.
                    contactItem1.setPhoneNumberArray(phoneNumberArray);
                }
                
                ContactDataEntry tempEntry = new ContactDataEntry();
                tempEntry.setData(phoneNumber);
                tempEntry.setmOriginalData(phoneNumber);
                tempEntry.setType(type1);
                tempEntry.setDataType(FavoriteConstants.initialVersion);
                // Only with the reward flag on do phone entries get the parsed or digit-only form
                // as their data and an md5. With the flag off, their data is the original text and
                // no md5 is set.
                if (AppInfo.getInstance().getRewardFlag()) {
                    String rawPhoneNumber = PhoneNumberParser.parserPhoneNumber(phoneNumber);
                    if (rawPhoneNumber == null) {
                        rawPhoneNumber = phoneNumber.replaceAll("[^\\d]*", "");
                    }
                    String md5PhoneNumber = DtUtil.md5HexDigest(rawPhoneNumber);
                    tempEntry.setData(rawPhoneNumber);
                    tempEntry.setMd5Data(md5PhoneNumber);
                }
                phoneNumberArray.add(tempEntry);
            }
            cursor1.close();
        }
        
        String[] projection2 = new String[] { 
                ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, // Contact's ID
                ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, // Contact's displayName
                ContactsContract.CommonDataKinds.Email.PHOTO_ID,
                ContactsContract.CommonDataKinds.Email.DATA1,
                ContactsContract.CommonDataKinds.Email.TYPE,
                ContactsContract.Data.DATA_VERSION
            };
        
        String selection2 = ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID + " =? ";
        String[] selectionArgs2 = new String[] {rawContactId + ""};

        timer.reset();
        Cursor cursor2 = DTApplication.getInstance().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, 
                projection2, 
                selection2,
                selectionArgs2, 
                null);
        if (cursor2 != null) {
            while (cursor2.moveToNext()) {
                String email = cursor2.getString(3);                   
                if (email != null) {
                    email = email.toLowerCase(Locale.US);
                }
                int type2 = cursor2.getInt(4);                
                if (contactItem1 == null) {
                    contactItem1 = new ContactListItemModel();
                    String displayName = cursor2.getString(1);
                    displayName = NameTextUtil.normalizeName(displayName);
                    long photoId = cursor2.getLong(2);
                    int version = cursor2.getInt(5);
                    contactItem1.setContactName(displayName);
                    contactItem1.setContactNum(email);
                    contactItem1.setDataDesc(type2);
                    contactItem1.setDataType(FavoriteConstants.defaultVersion);
                    contactItem1.setVersionCode(version);
                    contactItem1.setContactId(rawContactId);
                    contactItem1.setPingyinName(PinyinUtil.getPinyin(displayName).toLowerCase());

                    if (photoId > 0 ) {
                        byte[] photo = getContactPhoto(rawContactId);
                        saveLocalPhoto(rawContactId, photo);
                    }   

                    contactItem1.setEmailArray(emailArray);
                } else {
                    // Whichever branch runs, the same emailArray list is attached, so re-attaching
                    // it on each row changes nothing.
                    contactItem1.setEmailArray(emailArray);
                }
                ContactDataEntry tempEntry = new ContactDataEntry();
                tempEntry.setData(email);
                tempEntry.setmOriginalData(email);
                tempEntry.setType(type2);
                tempEntry.setDataType(FavoriteConstants.defaultVersion);
                // Unlike phone entries, email entries always get an md5, whatever the reward flag.
                tempEntry.setMd5Data(DtUtil.md5HexDigest(email));
                emailArray.add(tempEntry);
            }
            cursor2.close();
        }
        
        return contactItem1;
    }

    /**
     * Returns the first contact in getLocalContactsByPhone's cursor order, or null when none
     * matches.
     */
    public static ContactListItemModel getFirstContactByPhone(String num) {
        ArrayList<ContactListItemModel> contacts = getLocalContactsByPhone(num);
        if (contacts != null
                && contacts.size() > 0) {
            ContactListItemModel contact = contacts.get(0);
            return contact;
        } else {
            return null;            
        }    
    }

    /**
     * Returns 0 when the reward flag is off, -1 for a null number, 0 when the number cannot be
     * parsed or no user matches, and otherwise a userId. The flag is checked first, so a null
     * number with the flag off gives 0, not -1.
     */
    public static long getUserIdByPhoneNum(String phoneNumber) {
        if (AppInfo.getInstance().getRewardFlag() == false) {
            return 0;
        }
        
        if (phoneNumber == null) {
            return -1;
        }
        
        String rawNum = PhoneNumberParser.parserPhoneNumber(phoneNumber);
        if (rawNum == null) {
            return 0;
        }
        
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        long userId = 0;
        String[] projection = new String[] {
                "userId"
            };
        String md5phone = DtUtil.md5HexDigest(rawNum);
        if (md5phone == null) {
            AnalyticsLogger.getInstance().logBooleanEvent("getUserIdByPhoneNum md5 is null rawNum " + rawNum, false);
            return 0;
        }
        String selection = "md5PhoneNum=?";
        String[] selectionArgs = new String[] {
                md5phone
            };
               
        // md5PhoneNum is searched first and md5PhoneNum2 only when that finds nothing. Within each
        // search the last matching row wins.
        Cursor cursor = database.query("dt_user", projection, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                userId = cursor.getLong(0);
            }
            cursor.close();
        }
        
        if (userId == 0) {
            selection = "md5PhoneNum2=?";
            cursor = database.query("dt_user", projection, selection, selectionArgs, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    userId = cursor.getLong(0);
                }
                cursor.close();
            }
        }
        
        return userId;
    }

    /**
     * Looks the number up in data2 by exact match, so the caller must pass the form
     * saveLocalUserData stored there: the parsed number with the reward flag on, or the display
     * text with it off. Each contact appears once, and a null number gives an empty list, never
     * null.
     */
    public static ArrayList<ContactListItemModel> getLocalContactsByPhone(String wholePhoneNumber) {
        TZLog.d("DBContactManager", "begin getLocalContactListByPhoneNumber phonenumber=" + wholePhoneNumber);
        ArrayList<ContactListItemModel> contactList = new ArrayList<ContactListItemModel>();
        if (wholePhoneNumber == null) {
            TZLog.e("DBContactManager", "getLocalContactListByPhoneNumber wholePhoneNumber is null");
            return contactList;
        }
        String[] projection = new String[] {"contactId"};
        String selection = "data2 = ?";
        String[] selectionArgs = new String[] {wholePhoneNumber};
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        Cursor cursor = database.query("local_user_data", projection, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Long contactId = cursor.getLong(0);
                if (contactId > -1) {
                    // One extra local_user query per matching row. A contact with no header row is
                    // dropped.
                    ContactListItemModel contact = getContactById(contactId);
                    if (contact != null) {
                        boolean contains = false;
                        for (ContactListItemModel contactItem : contactList) {
                            if (contactItem.getContactId() == contactId) {
                                contains = true;
                                break;
                            }
                        }
                        if (contains == false) {
                            contactList.add(contact);
                        }
                    }
                }
            }
            cursor.close();
        }
        TZLog.d("DBContactManager", "end getLocalContactListByPhoneNumber phonenumber=" + wholePhoneNumber + " contactSize=" + contactList.size());
        return contactList;
    }

    /**
     * Fills in only the id and name. If several rows share the id, the last one's name wins, and
     * the result is null when there is no row.
     */
    public static ContactListItemModel getContactById(Long contactId) {
        String selection = "contactId = ?";
        String[] selectionArgs = new String[] {
                String.valueOf(contactId)
            };

        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        Cursor cursor = database.query("local_user", null, selection, selectionArgs, null, null, null);
        ContactListItemModel contactItem = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                contactItem = new ContactListItemModel();
                contactItem.setContactId(contactId);
                contactItem.setContactName(name);
            }
            cursor.close();
        }
        return contactItem;
    }
    
    public static void updateMd5PhoneNum2(long userId, String md5PhoneNum2) {
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        String[] whereArgs = {
             "" + userId
        };
        ContentValues values = new ContentValues();
        // getUserIdByPhoneNum and initElraniaContactList both search this column in addition to
        // md5PhoneNum.
        values.put("md5PhoneNum2", md5PhoneNum2);
        int count = database.update("dt_user", values, "userId=?", whereArgs); 
        if (count < 0) {
            TZLog.e("DBContactManager", "updateMd5EmailOfDtUser failed");
        }
    }
    
    public static void updateMd5Email(long userId, String md5Email) {
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        String[] whereArgs = {
             "" + userId
        };
        ContentValues values = new ContentValues();
        // initElraniaContactList matches this value against local_user_data rows that carry the
        // email marker.
        values.put("md5Email", md5Email);
        int count = database.update("dt_user", values, "userId=?", whereArgs); 
        if (count < 0) {
            TZLog.e("DBContactManager", "updateMd5EmailOfDtUser failed");
        }
    }
    
    /**
     * reserved2 in dt_user is the local profile version (see saveElraniaUser).
     */
    public static void updateUserReserved2Async(final long userId, final int reserved2) {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run () {
                SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
                ContentValues values = new ContentValues();
                values.put("reserved2", reserved2);
                database.update("dt_user", values, "userId =?", new String[]{userId + "" });
            }
        });
    }
    
    /**
     * Updates fb_friend rows keyed by social account id. Nothing is inserted when no row has that
     * id, and errors are logged and reported to analytics.
     */
    public static void updateFbFriend(long userId, long publicUserId, long socialAccountId, int uploadState) {
        TZLog.d("DBContactManager", "Facebook updateDtToFb " + 
                "userId = " + userId + 
                " publicUserId = " + publicUserId + 
                " socialId = " + socialAccountId + 
                " uploadstate = " + uploadState);
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        
        String whereClause = "socialId = ?";
        String[] whereArgs = new String[] {
                socialAccountId + ""
        };
        
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("publicUserId", publicUserId);
        values.put("uploadstate", uploadState);

        try {
            database.update("fb_friend", values, whereClause, whereArgs);
        } catch (Exception e) {
            String error = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            TZLog.e("DBContactManager", "updateDtToFb exception" + error);
            AnalyticsLogger.getInstance().logBooleanEvent(error, false);
        }
    }
    
    public static void updateProfileVersionAsync(final long userId, final int profileVersion) {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run () {
                SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
                ContentValues values = new ContentValues();
                values.put("profileVersionCode", profileVersion);
                database.update("dt_user", values, "userId =?", new String[]{ userId + "" });
            }
        });
    }
    
    /**
     * Each id string is parsed with Long.valueOf. A non-numeric entry throws and stops the loop,
     * and the deletes already done stay, since there is no transaction.
     */
    public static void deleteGroupSubUsers(final long groupId, final ArrayList<String> userList) {
        for (String uid : userList) {
            deleteGroupSubUser(groupId, Long.valueOf(uid));
        }
    }
    
    /**
     * The values are bound as arguments through execSQL's Object array rather than concatenated
     * into the statement text.
     */
    public static void updateConversationAsync(final Handler loadingHandler, final int version, final int userCount, final String conversationId, final String groupOwnerId) {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run () {
                String sqlstring = "update dt_conversation set groupVersion = ?, userCount = ?, groupOwnerId = ? where conversationId = ?;";
                SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
                database.execSQL(sqlstring, new Object[] { version, userCount, groupOwnerId, conversationId });
            }
        });
    }
    
    public static void updateConversationVersionAsync(final int version, final String conversationId) {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run () {
                String sqlstring = "update dt_conversation set groupVersion = ? where conversationId = ?;";
                SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
                database.execSQL(sqlstring, new Object[] { version, conversationId });
            }
        });
    }
    
    /**
     * Reconciles the server's friend list with local state. Type 0 entries are users, saved when
     * new or changed. Types 1 and 6 are groups, checked by version. Old users and groups absent
     * from the list are deleted. It ends by rebuilding the Elrania contact list and either
     * starting an HD image query or clearing the user-merging flag.
     */
    public static void mergeFriendList(ArrayList<DTFriend> friendList) {
        ArrayList<DTFriend> newFriends = new ArrayList<DTFriend>();
        newFriends.addAll(friendList);
        // Both snapshots are taken before any change, so the removal passes below compare against
        // the state before the merge.
        ArrayList<ContactListItemModel> oldElraniaContacts = new ArrayList<ContactListItemModel>();
        oldElraniaContacts.addAll(ContactDataMgr.getInstance().getElraniaContactList());
        ArrayList<GroupModel> oldGroups = new ArrayList<GroupModel>();
        ArrayList<GroupModel> remainingGroups = new ArrayList<GroupModel>();
        remainingGroups.addAll(ContactDataMgr.getInstance().getGroups());
        oldGroups.addAll(ContactDataMgr.getInstance().getGroups());
        TZLog.i("DBContactManager", String.format("mergeFriendList newElraniaUserCount(%d) oldDingtoneusers count(%d)",
                newFriends.size(), oldElraniaContacts.size()));
        ContactDataMgr.getInstance().clearFriendCache();
        HdImageManager.getInstance().setGroupMerging(true);
        // The user-merging flag set here is cleared in this method only when no friends remain.
        // Otherwise queryFriendsHdImage is started instead.
        HdImageManager.getInstance().setUserMerging(true);
        if (newFriends.size() > 0) {
            for (DTFriend friend : newFriends) {
                TZLog.i("DBContactManager", "mergeFriendList userId = " + friend.userId + " elraniaId = " + friend.dingonteId
                        + " displayName = " + friend.displayName + " userType = " + friend.type + " presence "
                        + friend.presenceStatus);
                TZLog.d("DBContactManager", "mergeFriendList name " + friend.displayName + " md5Number " + friend.md5PhoneNumber
                        + " md5Number2 " + friend.md5PhoneNumber2);
                int type = friend.type;
                if (type == 0) {
                    // Users with a zero userId or elraniaId are skipped.
                    if (friend.dingonteId != 0 && friend.userId != 0) {
                        DTFriend oldFriend = ContactDataMgr.getInstance().getFriend(friend.userId);
                        // The incoming friend replaces any cached entry, and the entry looked up
                        // just before is used to keep local values.
                        ContactDataMgr.getInstance().removeFriend(friend.userId);
                        ContactDataMgr.getInstance().addFriend(friend);
                        boolean needSave;
                        int localProfileVersionCode;
                        if (oldFriend == null) {
                            TZLog.d("DBContactManager", "need saved");
                            needSave = true;
                            localProfileVersionCode = 0;
                        } else {
                            // A non-empty display name already held locally overrides the server's
                            // name, so the locally known name survives a merge.
                            String displayName = oldFriend.displayName;
                            if (displayName != null && !"".equals(displayName)) {
                                friend.displayName = displayName;
                            }
                            localProfileVersionCode = oldFriend.localProfileVersionCode;
                            friend.localProfileVersionCode = localProfileVersionCode;
                            friend.localHdVer = oldFriend.hdHeadImgVersion;
                            // Only when isChanged reports a difference is the dt_user row
                            // rewritten. An unchanged friend costs no database write.
                            if (oldFriend.isChanged(friend)) {
                                TZLog.d("DBContactManager", "The elrania friend info has changed " + friend.userId + " name "
                                        + friend.displayName);
                                needSave = true;
                            } else {
                                needSave = false;
                            }
                        }
                        // Users are written only when new or changed; saveElraniaUser updates an
                        // existing row or inserts a new one.
                        if (needSave) {
                            saveElraniaUser(friend.userId, friend.dingonteId, friend.displayName, friend.md5PhoneNumber,
                                    friend.md5PhoneNumber2, null, friend.loginTime, friend.areaCode, friend.countryCode,
                                    friend.devicesVersionCode, friend.flag, friend.presenceStatus,
                                    friend.presenceMessage, friend.profileVersionCode, friend.facebookId,
                                    friend.photoUrl, friend.md5Email, friend.nickName, localProfileVersionCode,
                                    friend.galdeRiaNumberList);
                        }
                    }
                    continue;
                }
                // Types other than 0, 1 and 6 are ignored.
                if (type != 1 && type != 6) {
                    continue;
                }
                TZLog.d("DBContactManager", "mergeFriendList groupId = " + friend.userId + " groupName = " + friend.displayName);
                boolean groupExists = false;
                for (GroupModel group : oldGroups) {
                    if (group.getGroupId() != friend.userId) {
                        continue;
                    }
                    TZLog.i("DBContactManager", "Find exist group group=" + friend.userId + " versionCode=" + friend.profileVersionCode
                            + " oldVersionCode=" + group.getGroupVersion());
                    // Only the value BitUtils.getLowWord takes from profileVersionCode is compared
                    // with the stored groupVersion. A larger value renames the group in dt_group
                    // and queues its id for sync, and an equal or smaller one leaves the row
                    // alone.
                    int newDetailVersion = BitUtils.getLowWord(friend.profileVersionCode);
                    int oldDetailVersion = (int) group.getGroupVersion();
                    TZLog.i("DBContactManager", " group newDetailVersion " + newDetailVersion + " oldDetailVersion " + oldDetailVersion);
                    if (newDetailVersion > oldDetailVersion) {
                        remainingGroups.remove(group);
                        updateGroupName(group.getGroupId(), friend.displayName);
                        ContactDataMgr.getInstance().queueSyncId(friend.userId);
                    }
                    TZLog.d("DBContactManager", "Exist group id " + friend.userId + " hdimageVersion " + friend.hdHeadImgVersion
                            + " old hdimageVersion " + group.getHdHeadImgVersion());
                    // The head image check runs for every group already known, whether or not its
                    // version moved.
                    GroupManager.getInstance().updateGroupHeadImage(friend, group);
                    groupExists = true;
                    break;
                }
                if (groupExists == false) {
                    TZLog.i("DBContactManager", "New group added groupId = " + friend.userId + " groupVersion="
                            + friend.profileVersionCode);
                    // A new group is queued for sync, its conversation is updated with 0 as the
                    // last argument, and it is added to ContactDataMgr without writing dt_group
                    // here.
                    ContactDataMgr.getInstance().queueSyncId(friend.userId);
                    ConversationManager.getInstance().updateIsValidByUserId(friend.userId, friend.displayName, 0);
                    TZLog.d("DBContactManager", "New group id " + friend.userId + " hdimageVersion " + friend.hdHeadImgVersion);
                    ContactDataMgr.getInstance().addNewGroup(friend);
                }
            }
            final ArrayList<Integer> removedContactIds = new ArrayList<Integer>();
            // An old Elrania item whose userId matches no type 0 entry is dropped. One user can
            // have several items, one per matched local number, so deleteElraniaUser may run more
            // than once for the same user.
            for (ContactListItemModel contact : oldElraniaContacts) {
                boolean userExists = false;
                for (DTFriend friend : newFriends) {
                    if (friend.type == 0 && contact.getUserId() == friend.userId) {
                        userExists = true;
                        break;
                    }
                }
                if (userExists == false) {
                    if (contact.getContactId() != 0) {
                        removedContactIds.add((int) contact.getContactId());
                    }
                    deleteElraniaUser(contact.getUserId());
                }
            }
            if (removedContactIds.size() > 0) {
                // The local contacts that pointed at removed users have their queryState reset to
                // 0 and are queried again, all on DbWriteThread.
                DbWriteThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        ContactManager.updateQueryStateOfSystemContacts(removedContactIds, 0);
                        ContactManager.querySystemContacts();
                    }
                });
            }
            for (GroupModel group : oldGroups) {
                boolean groupExists = false;
                for (DTFriend friend : newFriends) {
                    int type = friend.type;
                    if ((type == 1 || type == 6) && group.getGroupId() == friend.userId) {
                        groupExists = true;
                        break;
                    }
                }
                if (groupExists == false) {
                    TZLog.i("DBContactManager", "mergeFriendList delete group gourpId = " + group.getGroupId() + " groupName = "
                            + group.getGroupName());
                    // Groups missing from the new list are deleted from the tables, and their
                    // conversation is updated with 1 as the last argument, against 0 for a new
                    // group.
                    deleteGroup(group.getGroupId());
                    remainingGroups.remove(group);
                    ConversationManager.getInstance().updateIsValidByUserId(group.getGroupId(), group.getGroupName(), 1);
                }
            }
        } else {
            // An empty friend list removes every known Elrania user and every group.
            final ArrayList<Integer> removedContactIds = new ArrayList<Integer>();
            for (ContactListItemModel contact : oldElraniaContacts) {
                if (contact.getContactId() != 0) {
                    removedContactIds.add((int) contact.getContactId());
                }
                deleteElraniaUser(contact.getUserId());
            }
            if (removedContactIds.size() > 0) {
                DbWriteThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        ContactManager.updateQueryStateOfSystemContacts(removedContactIds, 0);
                        ContactManager.querySystemContacts();
                    }
                });
            }
            for (GroupModel group : oldGroups) {
                TZLog.i("DBContactManager", "mergeFriendList delete group gourpId = " + group.getGroupId() + " groupName = "
                        + group.getGroupName());
                deleteGroup(group.getGroupId());
                remainingGroups.remove(group);
                ConversationManager.getInstance().updateIsValidByUserId(group.getGroupId(), group.getGroupName(), 1);
            }
        }
        TZLog.d("DBContactManager", String.format("MergeFriendList initElraniaContactList threadId(%d)",
                Thread.currentThread().getId()));
        // The rebuild runs on the current thread after every table change above.
        initElraniaContactList();
        if (ContactDataMgr.getInstance().getFriendCount() > 0) {
            ContactManager.queryFriendsHdImage();
        } else {
            HdImageManager.getInstance().setUserMerging(false);
        }
    }
    
    /**
     * Once system contacts have been read, only the in-memory rebuild runs, and it returns before
     * initGroupList, so groups are not reloaded on that path. Otherwise each dt_user row except
     * the current user's is matched to local_user_data rows by md5, and the result is sorted,
     * published through postOnMain and passed to initGroupList.
     */
    public static void initElraniaContactList() {
        if (ContactDataMgr.getInstance().isSystemContactsRead()) {
            ElapsedTimer timer = new ElapsedTimer();
            TZLog.d("DBContactManager", "initElraniaContactList has read contacts data finished");
            ContactDataMgr.getInstance().rebuildElraniaContacts();
            ContactDataMgr.getInstance().rebuildPhoneContacts();
            TZLog.d("DBContactManager", "initElraniaContactList in memory cost " + timer.getElapsedMillis() + "ms");
            return;
        }

        TZLog.d("DBContactManager", String.format("initElraniaContactList threadId(%d) begin", Thread.currentThread().getId()));
        // Init elrania contact list with this user.
        ArrayList<Long> repeatContactIds = new ArrayList<Long>();
        ArrayList<Long> duplicateContactIds = new ArrayList<Long>();
        final ArrayList<ContactListItemModel> contactList = new ArrayList<ContactListItemModel>();
        final Map<Long, String> elraniaNames = new HashMap<Long, String>();
        HashMap<String, ContactListItemModel> contactMap = new HashMap<String, ContactListItemModel>();
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        String[] projection = new String[] {
                "userId", 
                "elraniaId", 
                "name",
                "md5PhoneNum", 
                "md5PhoneNum2",
                "photo",
                "flag",
                "profileVersionCode",
                "facebookId",
                "photoUrl", 
                "md5Email",
                "reserved1"
            };
        String selection = "userId <> ?";
        String[] selectionArgs = {
            AppInfo.getInstance().getUserNumber()                                           
        };
        String[] projection1 = new String[] {
                "contactId", "data2", "data1", "type"
            };
        String[] projection2 = new String[] {
                "photo",
                "name"                                   
            };
        
        Cursor cursor = database.query(
                "dt_user", projection, selection,
                selectionArgs, null, null, null);
        
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long userId = cursor.getLong(0);
                long elraniaId = cursor.getLong(1);
                String name = cursor.getString(2);
                String md5PhoneNumber = cursor.getString(3);
                // Null md5 values become empty strings because Android's query binding rejects
                // null selection arguments.
                if (md5PhoneNumber == null) {
                    TZLog.e("DBContactManager", "initElraniaContactList md5PhoneNumber is null " + " userId " + userId + " elraniaId " + elraniaId);
                    md5PhoneNumber = "";
                }
                String md5PhoneNumber2 = cursor.getString(4);
                if (md5PhoneNumber2 == null) {
                    TZLog.e("DBContactManager", "initElraniaContactList md5PhoneNumber2 is null " + userId + " elraniaId " + elraniaId);
                    md5PhoneNumber2 = "";
                }
                byte[] photo = cursor.getBlob(5);

                int flag = cursor.getInt(6);
                int profileVersionCode = cursor.getInt(7);
                long facebookId = cursor.getLong(8);
                String photoUrl = cursor.getString(9);
                String md5Email = cursor.getString(10);
                String nickName = cursor.getString(11);
                if (md5Email == null) {
                    TZLog.e("DBContactManager", "initElraniaContactList md5Email is null" + userId + " elraniaId " + elraniaId);
                    md5Email = "";
                }
                ContactListItemModel contact = new ContactListItemModel();
                contact.setVersionCode(profileVersionCode);
                contact.setUserId(userId);
                contact.setElraniaId(elraniaId);
                contact.setContactId(0);
                contact.setContactName(name);
                contact.setFlag(flag);
                contact.setCallCount(0);
                contact.setMsgCount(0);
                contact.setNeedShowNum(false);
                contact.setPhoto(photo);
                contact.setSocialID(facebookId);
                contact.setPhotoUrl(photoUrl);
                contact.setNickName(nickName);
                contact.elraniaName = name;
                // With the feature off, users are listed under their own names and not linked to
                // local contacts.
                if (AppInfo.getInstance().isFeatureEnabled() == false) {
                    elraniaNames.put(contact.getUserId(), contact.getContactNameForUI());
                    contactList.add(contact);
                    continue;
                }
                // AND binds tighter than OR, so the selection is three (data3, type) pairs. The
                // two phone md5 values are paired with the phone marker, and the email md5 with
                // the email marker.
                String rawSubSelection = "data3 =? and type =? or data3 =? and type =? or data3 = ? and type = ?";
                String[] selectionArgs1 = new String[6];
                if (md5PhoneNumber == null) {
                    md5PhoneNumber = "";
                }
                selectionArgs1[0] = md5PhoneNumber;
                selectionArgs1[1] = FavoriteConstants.initialVersion + "";
            
                if (md5PhoneNumber2 == null) {
                    md5PhoneNumber2 = "";
                }
                selectionArgs1[2] = md5PhoneNumber2;
                selectionArgs1[3] = FavoriteConstants.initialVersion + "";
                
                if (md5Email == null) {
                    md5Email = "";
                }
                selectionArgs1[4] = md5Email;
                selectionArgs1[5] = FavoriteConstants.defaultVersion  + "";

                Cursor cursor1 = database.query(
                        "local_user_data", projection1,
                        rawSubSelection,
                        selectionArgs1, null, null, null);
                
                if (cursor1 != null) {
                    if (cursor1.getCount() > 0) {
                        while (cursor1.moveToNext()) {
                            long contactId = cursor1.getLong(0);
                            String phoneNum = cursor1.getString(1);
                            DebugLogger.logObject("phoneNum should not be null", phoneNum);
                            String phoneNumShow = cursor1.getString(2);
                            TZLog.d("DBContactManager", "phone number to show " + phoneNumShow);
                            int type = cursor1.getInt(3);
                            
                            String selection2 = "contactId=?";
                            String[] selectionArgs2 = new String[] {
                                contactId + ""
                            };
                            
                            Cursor cursor2 = database.query("local_user", 
                                    projection2, 
                                    selection2, 
                                    selectionArgs2, 
                                    null, null, null);
                            
                            if (cursor2 != null) {
                                while (cursor2.moveToNext()) {
                                    byte[] localPhoto = cursor2.getBlob(0);                                
                                    String localName = cursor2.getString(1);
                                    
                                    // A contact id seen again under a new number-and-name key is
                                    // marked as a duplicate. If one user matches two numbers of
                                    // the same local contact, the second row lands here, and both
                                    // resulting items are later told to show their number.
                                    if (repeatContactIds.contains(contactId) 
                                            && contactMap.get(phoneNum + localName) == null) {
                                        duplicateContactIds.add(contactId);
                                    } else {
                                        repeatContactIds.add(contactId);
                                    }
                                    
                                    // The first matching row fills the user's own item, and the
                                    // local contact's name replaces the server name.
                                    if (contact.getContactId() == 0) {
                                        contact.setContactId(contactId);
                                        contact.setContactNum(phoneNum);
                                        contact.setContactShowNumString(phoneNumShow); 
                                        contact.setDataType(type);
                                        contact.setContactName(localName);
                                        if (localPhoto != null) {
                                            contact.setLocalPhoto(localPhoto);
                                        }
                                        // If another user already claimed this number and local
                                        // name, the user's own item is not added, so that user
                                        // gets no item and no name from this row.
                                        if (contactMap.get(phoneNum + localName) == null) {
                                            elraniaNames.put(contact.getUserId(), contact.getContactNameForUI());
                                            contactList.add(contact);
                                            contactMap.put(phoneNum + localName, contact);
                                        } else {
                                            TZLog.d("DBContactManager", "The phone number already has related to dingotne friend " + phoneNum);
                                            //This localname is duplicated
                                        }
                                    } else {
                                        // Further matches create extra items per new number and
                                        // name. They copy the server photo and nick name, but
                                        // flag, version, social id and photo url are left unset.
                                        if (contactMap.get(phoneNum + localName) == null) {
                                            ContactListItemModel newContactItem = new ContactListItemModel();
                                            newContactItem.setUserId(userId);
                                            newContactItem.setElraniaId(elraniaId);
                                            newContactItem.setContactId(contactId);
                                            newContactItem.setContactName(localName);
                                            newContactItem.setCallCount(0);
                                            newContactItem.setMsgCount(0);
                                            newContactItem.setContactNum(phoneNum);
                                            newContactItem.setContactShowNumString(phoneNumShow);
                                            newContactItem.setDataType(type);
                                            newContactItem.setPhoto(photo);
                                            newContactItem.setNickName(nickName);
                                            if (localPhoto != null) {
                                                newContactItem.setLocalPhoto(localPhoto);
                                            }
                                            contactList.add(newContactItem);
                                            contactMap.put(phoneNum + localName, newContactItem);
                                        } else {
                                            //The name and phone number has been added
                                            TZLog.d("DBContactManager", "The phone number already related to elrania " + phoneNum);
                                        }
                                        
                                        
                                    }
                                    
                                }
                                cursor2.close();
                            }
                        }
                    } else {
                        // Cannot related to local contact, need show name.
                        TZLog.d("DBContactManager", "can't relate to local contact");
                        // A user with no local match is listed under the server name, with
                        // contactId 0.
                        elraniaNames.put(contact.getUserId(), contact.getContactNameForUI());
                        contactList.add(contact);
                    }
                    cursor1.close();
                }
            }
            cursor.close();
        }
        
        for (ContactListItemModel contact : contactList) {
            if (duplicateContactIds.contains(contact.getContactId())) {
                contact.setNeedShowNum(true);
            }
        }
         
        // Same legacy merge sort request as the invite sort. A comparator exception is swallowed,
        // and the list is used in whatever order the sort left it.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        try {
            Collections.sort(contactList, new ContactNameComparator());
        } catch (Exception e) {
        }
        
        // ContactIdCache is fully replaced, and it includes only users whose own item was added.
        DTApplication.getInstance().postOnMain(new Runnable() {
            @Override
            public void run() {
                ContactIdCache.getInstance().replaceAll(elraniaNames);
                ContactDataMgr.getInstance().resetElraniaContacts(contactList);
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.ELRANIA_CONTACTS_LOADED));
            }
        });
        // Groups are built on this thread from the same list that is handed to the main thread.
        // initGroupList only reads it.
        initGroupList(contactList);
        TZLog.d("DBContactManager", String.format("initElraniaContactList threadId(%d) end", Thread.currentThread().getId()));
    }
    
    /**
     * Rebuilds groups from dt_group and dt_group_subuser. Member names and numbers come from the
     * matching Elrania contacts in contactList. The list is sorted by GroupNameComparator and
     * published through postOnMain with a GROUP_LIST_LOADED broadcast.
     */
    public static void initGroupList(final ArrayList<ContactListItemModel> contactList) {
        TZLog.d("DBContactManager", "initGroupList begin");
        // Init elrania group list with this user.
        final ArrayList<GroupModel> groupList = new ArrayList<GroupModel>();
        final Map<Long, String> elraniaNames = new HashMap<Long, String>();
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        
        String[] projection2 = new String[] {
                "groupId", 
                "elraniaId", 
                "groupName",
                "groupPhoto", 
                "groupVersion", 
                "groupType",
                "groupOwnerId",
                "reserved9",
                "reserved1",
                "reserved2",
                "reserved3"
            };
        // This gives "groupType in (1, 6)", the same two types mergeFriendList treats as groups.
        String selectionGroup  = String.format(Locale.US, "groupType in (%d, %d)", 1, 6);
        String[] projection3 = new String[] {
                "userId", 
                "elraniaId", 
                "contactId",
                "reserved1",
                "reserved2",
                "reserved3"
            };
        Cursor cursor = database.query(
                "dt_group", projection2, selectionGroup,
                null, null, null, null);

        if (cursor != null) {
            TZLog.d("DBContactManager", "initGroupList group cursor's count = " + cursor.getCount());
            while (cursor.moveToNext()) {
                long groupId = cursor.getLong(0);
                long elraniaId = cursor.getLong(1);
                String groupName = cursor.getString(2);
                byte[] groupPhoto = cursor.getBlob(3);
                long groupVersion = cursor.getLong(4);
                int groupType = cursor.getInt(5);   
                long groupOwnerId = cursor.getLong(6);
                String closeMemberAddUserFlag = cursor.getString(7);
                String groupBackGround = cursor.getString(8);
                String applyToAllMemberFlag = cursor.getString(9); 
                int profileVersionCode = cursor.getInt(10);
                TZLog.d("DBContactManager", "groupId = " + groupId + " groupName = " + groupName 
                        + " groupVersion = " + groupVersion + " groupType = " + groupType 
                        + " groupOwnerId = " + groupOwnerId);
                GroupModel groupModel = new GroupModel();
                groupModel.setGroupId(groupId);
                groupModel.setGroupName(groupName);
                groupModel.setElraniaId(elraniaId);
                groupModel.setCallCount(0);
                groupModel.setMsgCount(0);
                groupModel.setGroupVersion(groupVersion);
                
                groupModel.setGroupType(groupType);
                groupModel.setGroupOwnerId(groupOwnerId);
                groupModel.setGroupBackGroundUrl(groupBackGround);
                groupModel.setApplyToAllMemberFlag(applyToAllMemberFlag);
                groupModel.setProfileVersionCode(profileVersionCode);
                
                // The stored blob is cached only when HeadImgMgr has no image for the group yet,
                // so an existing image is not replaced by the database copy.
                if (HeadImgMgr.getInstance().hasHeadImage(groupId, HeadImgMgr.HeaderType.Elrania) == false) {
                    HeadImgMgr.getInstance().cacheHeadImage(groupId, HeadImgMgr.HeaderType.Elrania, groupPhoto);
                }
                DTHdImageInfo hdImageInfo = getHdImageInfo(groupId);
                if (hdImageInfo != null) {
                    groupModel.setHdHeadImgVersion(hdImageInfo.hdVer);
                }
                // Boolean.parseBoolean does not throw, and it returns true only for "true" in any
                // letter case. A null or any other stored value therefore leaves member adding
                // enabled.
                boolean postBoolean = true;
                try {
                    postBoolean = Boolean.parseBoolean(closeMemberAddUserFlag);
                } catch (Exception e) {
                    
                }
                groupModel.setMemberAddUserDisabled(postBoolean);
                
                ArrayList<ContactListItemModel> contactItems = new ArrayList<ContactListItemModel>();
    
                String selection3 = "groupId =?";
                String[] selectionArgs3 = {
                    groupId + ""
                };
    
                Cursor cursor1 = database.query("dt_group_subuser", 
                        projection3, 
                        selection3, 
                        selectionArgs3,
                        null, null, null);
                if (cursor1 != null) {
                    while (cursor1.moveToNext()) {
                        long userId = cursor1.getLong(0);
                        long elraniaId1 = cursor1.getLong(1);
                        long contactId = cursor1.getLong(2);
                        String name1 = cursor1.getString(3);
                        String flag = cursor1.getString(4);
                        TZLog.d("DBContactManager", "initGroup subUser flag = " + flag);
                        // A null or empty flag counts as 0. "1" sets bit 0, which marks a pending
                        // member whose inviter id saveGroupSubUser stored in reserved3.
                        long flagValue = (flag != null && !flag.isEmpty()) ? Long.valueOf(flag) : 0L;
                        if ((flagValue & 1) > 0) {
                            String pendingInviteUserId = cursor1.getString(5);
                            TZLog.d("DBContactManager", "initGroupList inviteUserId = " + pendingInviteUserId);
                            GroupManager.getInstance().addPendingAddUser(groupId, userId, Long.valueOf(pendingInviteUserId));
                        }
                        ContactListItemModel contactItem1 = new ContactListItemModel();
                        contactItem1.setUserId(userId);
                        contactItem1.setElraniaId(elraniaId1);
                        contactItem1.setContactId(contactId);
                        contactItem1.setCallCount(0);
                        contactItem1.setMsgCount(0);
                        // The stored member name is used unless contactList has an item with the
                        // same userId. The first such item's name, number, flag and nick name then
                        // take over.
                        if (name1 != null && name1.isEmpty() == false) {
                            contactItem1.setContactName(name1);
                        }
                        
                        for (ContactListItemModel contact : contactList) {
                            if (contact.getUserId() == userId) {
                                contactItem1.setContactName(contact.getContactName());
                                contactItem1.setContactNum(contact.getContactNum());
                                contactItem1.setFlag(contact.getFlag());
                                contactItem1.setNeedShowNum(contact.isNeedShowNum());
                                contactItem1.setNickName(contact.getNickName());
                                break;
                            }
                        }
                        contactItems.add(contactItem1);
                    }
                    cursor1.close();
                }
                groupModel.addSubUserList(contactItems);
                // The member count comes from the subuser rows. The stored userCount column is not
                // read here.
                groupModel.setUserCount(contactItems.size());
                elraniaNames.put(groupModel.getGroupId(), groupModel.getGroupName());
                groupList.add(groupModel);
            }
            cursor.close();
        } else {
            TZLog.e("DBContactManager", "initGroupList cursor is null");
        }
        
        Collections.sort(groupList, new GroupNameComparator());        
        
        DTApplication.getInstance().postOnMain(new Runnable() {
            @Override
            public void run() {
                TZLog.d("DBContactManager", "groupListItemModels size = " + groupList.size());
                ContactIdCache.getInstance().addAllIds(elraniaNames);
                ContactDataMgr.getInstance().setGroups(groupList);
                // pendingFinishCheck is consumed on the main thread, so the friend list is
                // requested once after groups finish loading, and the flag is then cleared.
                if (ContactManager.pendingFinishCheck) {
                    TZLog.d("DBContactManager", "Need force get friend list when data load complete");
                    ContactManager.requestFriendList();
                    ContactManager.pendingFinishCheck = false;
                }
                
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.GROUP_LIST_LOADED));
            }
        });
        TZLog.d("DBContactManager", "initGroupList end");
    }
    
    public static void initGroupListAsync() {
        TZLog.d("DBContactManager", "initGroupListAsync");
        // The shallow clone is taken on the caller's thread, so later changes to the manager's
        // list do not affect the rebuild. The items themselves are shared.
        final ArrayList<ContactListItemModel> items = (ArrayList<ContactListItemModel>) ContactDataMgr.getInstance().getElraniaContactList().clone();
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                initGroupList(items);
            }
        });
    }
    
    /**
     * Returns null only if rawQuery returned null, an empty string when the group has no row, and
     * otherwise the stored value. With several rows the last wins.
     */
    public static String getGroupReserved1(long groupId) {
        String sqlstring = "select reserved1 from dt_group where groupId="
                + groupId;
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        Cursor cursor = database.rawQuery(sqlstring, null);

        if (cursor == null) {
            return null;
        }

        String reserved1 = "";
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                reserved1 = cursor.getString(0);
            }
        }
        if (cursor != null && cursor.isClosed() == false) {
            cursor.close();
        }
        return reserved1;
    }
    
    /**
     * Returns null when dt_user_profile has no row for the user. reserved1 holds the Elrania id as
     * text, which saveUserProfile writes, and an empty value gives 0. The HD image version is
     * added when dt_head_hdimage has a row.
     */
    public static DTUserProfileInfo getUserProfile(long userId) {
        DTUserProfileInfo profile = new DTUserProfileInfo();
        profile.userID = userId;
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        String[] projection = new String[] {
                "fullName", "gender", "birthday",
                "company", "school", "country",
                "state", "city", "note", 
                "profileVersionCode", "reserved1"
                };
        Cursor cursor = database.query("dt_user_profile", projection, "userId=?", new String[] {userId + ""}, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                profile = null;
            } else {
                while (cursor.moveToNext()) {
                    profile.fullName = cursor.getString(cursor.getColumnIndex("fullName")); 
                    profile.gender = cursor.getInt(cursor.getColumnIndex("gender"));
                    profile.birthday = cursor.getString(cursor.getColumnIndex("birthday"));
                    profile.company = cursor.getString(cursor.getColumnIndex("company"));
                    profile.school = cursor.getString(cursor.getColumnIndex("school"));
                    profile.address_country = cursor.getString(cursor.getColumnIndex("country"));
                    profile.address_state = cursor.getString(cursor.getColumnIndex("state"));
                    profile.address_city = cursor.getString(cursor.getColumnIndex("city"));
                    profile.aboutme = cursor.getString(cursor.getColumnIndex("note"));
                    profile.profileVerCode = cursor.getInt(cursor.getColumnIndex("profileVersionCode"));
                    String elraniaId = cursor.getString(cursor.getColumnIndex("reserved1"));
                    Long id = 0L;
                    if (elraniaId != null
                            && elraniaId.length() > 0) {
                        id = Long.valueOf(elraniaId);
                    }
                    
                    profile.elraniaID = id;
                }
            }
            
            cursor.close();
        }
        DTHdImageInfo hdImageInfo = getHdImageInfo(userId);
        if (hdImageInfo != null && profile != null) {
            profile.hdHeadImgVersion = hdImageInfo.hdVer;
        }
        return profile;
    }
    
    /**
     * Returns null when there is no row for the id. The id may be a user's or a group's, since
     * group head images are stored in the same table.
     */
    public static DTHdImageInfo getHdImageInfo(long userId) {
        DTHdImageInfo hdImageInfo = new DTHdImageInfo();
        
        hdImageInfo.userOrGroupId = userId;
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        String [] projection = new String [] {
                "hdVer", "smallImage", "bigImage", "reserved1" 
        };
        Cursor cursor = database.query("dt_head_hdimage", projection, "userId=?", new String[] {userId + ""}, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                hdImageInfo = null;
            } else {
                while (cursor.moveToNext()) {
                    hdImageInfo.hdVer = cursor.getInt(cursor.getColumnIndex("hdVer"));
                    hdImageInfo.smallImage = cursor.getString(cursor.getColumnIndex("smallImage"));
                    hdImageInfo.bigImage = cursor.getString(cursor.getColumnIndex("bigImage"));
                }
            }
            cursor.close();
        }
        return hdImageInfo;
    }
    
    /**
     * Upserts by id. On insert, reserved1 starts equal to hdVer. On update, reserved1 keeps its
     * old value: a row with hdVer 3 and reserved1 3 saved with 4 becomes hdVer 4 and reserved1 3,
     * until updateHdVerReserved1Async copies the new value.
     */
    public static void saveHdImageInfo(long userId, int hdVer, String smallImage, String bigImage) {
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();

        String sqlstring = "select count(*) from dt_head_hdimage where userId=? ";
        Cursor cursor = database.rawQuery(sqlstring,
                new String[] { String.valueOf(userId) });
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        

        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("hdVer", hdVer);
        values.put("smallImage", smallImage);
        values.put("bigImage", bigImage);

        if (count > 0) {
            String whereclause = "userId = ?";
            database.update("dt_head_hdimage", values, whereclause, new String[] {userId + ""});
        } else {
            values.put("reserved1", hdVer);
            database.insert("dt_head_hdimage", null, values);
        }
    }
    
    public static void saveHdImageInfoAsync(final long userId, final int hdVer, final String smallImage, final String bigImage) {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                saveHdImageInfo(userId, hdVer, smallImage, bigImage);
            }
        });
    }
    
    /**
     * Replaces the profile row on DbWriteThread by deleting and then inserting, with no
     * transaction around the two. The Elrania id goes to reserved1 as text for getUserProfile to
     * parse, and reserved2 takes the Facebook name.
     */
    public static void saveUserProfile(final DTUserProfileInfo profile) {
        if (profile == null) {
            return;
        }
        TZLog.d("DBContactManager", "saveDTUserProfile, gender:" + profile.gender);
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
                ContentValues values = new ContentValues();
                values.put("userId", profile.getUserID());
                values.put("fullName", profile.getFullName());
                values.put("gender", profile.gender);
                values.put("birthday", profile.birthday);
                values.put("company", profile.company);
                values.put("school", profile.school);
                values.put("country", profile.address_country);
                values.put("state", profile.address_state);
                values.put("city", profile.address_city);
                values.put("note", profile.aboutme);
                values.put("profileVersionCode", profile.profileVerCode);
                values.put("reserved1", profile.elraniaID + "");
                values.put("reserved2", profile.facebookName);
                database.delete("dt_user_profile", "userId =?", new String[]{profile.getUserID() + ""});
                database.insert("dt_user_profile", null, values);
            }
        });
    }
    
    /**
     * Writes the profile's full name to dt_user's name column and its version to reserved2, the
     * local profile version column.
     */
    public static void updateUserNameAndVersion(final DTUserProfileInfo profile) {
        if (profile == null) {
            return;
        }
        TZLog.d("DBContactManager", "saveDTUserProfile, gender:" + profile.gender);
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
                ContentValues values = new ContentValues();
                values.put("name", profile.getFullName());
                values.put("reserved2", profile.profileVerCode);
                database.update("dt_user", values, "userId =?", new String[]{profile.getUserID() + ""});
            }
        });
    }
    
    /**
     * Rebuilds phone contacts from the local tables, ordered by sortKey. It then marks system
     * contacts as read, so initElraniaContactList switches to the in-memory path.
     */
    public static void readPhoneContacts() {
        ElapsedTimer timer = new ElapsedTimer();
        ArrayList<ContactListItemModel> phoneContactList = new ArrayList<ContactListItemModel>();
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        
        String[] projection1 = new String[] {
                "contactId",
                "photo",
                "name",
                "queryState",
                "version",
                "sortKey"
            };
        
        String[] projection2 = new String[] {
                "data2",
                "data3",
                "data1",
                "type",
                "dataType"
            };
        String orderBy = "sortKey";
        Cursor cursor = database.query("local_user", projection1, null, null, null, null, orderBy);
        if (cursor != null) {
            cursor.getCount();
            while (cursor.moveToNext()) {
                ArrayList<ContactDataEntry> numberArray = new ArrayList<ContactDataEntry>();
                ArrayList<ContactDataEntry> emailArray = new ArrayList<ContactDataEntry>();
                long contactId = cursor.getLong(0);
                String name = cursor.getString(2);
                int queryState = cursor.getInt(3);
                int version = cursor.getInt(4);
                String sortKey = cursor.getString(5);
                DebugLogger.logObject("pingyinName should not be null", sortKey);

                ContactListItemModel contactItem = new ContactListItemModel();
                contactItem.setContactId(contactId);
                contactItem.setContactName(name);
                contactItem.setVersionCode(version);
                contactItem.setFlag(1);
                contactItem.setCallCount(0);
                contactItem.setMsgCount(0);
                contactItem.setNeedShowNum(false);
                contactItem.setUserId(0);
                contactItem.setPhoneNumberArray(numberArray);
                contactItem.setEmailArray(emailArray);
                contactItem.setQueryState(queryState);
                contactItem.setPingyinName(sortKey);
                String whereClause = "contactId=?";
                String[] whereArgs = new String[] {contactId + ""};
                // The type column holds the phone or email marker, so rows are grouped by marker,
                // larger value first. That order decides which row sets the primary number below.
                Cursor cursor1 = database.query("local_user_data", projection2, whereClause, whereArgs, null, null,
                        "type desc");
                if (cursor1 != null) {
                    while (cursor1.moveToNext()) {
                        String desPlayNumber = cursor1.getString(0);
                        String desPlayNumberMd5 = cursor1.getString(1);
                        String originalNumber = cursor1.getString(2);
                        // Naming is crossed here. dataType holds the type column (the marker), and
                        // descType holds the dataType column (the entry's own type).
                        int dataType = cursor1.getInt(3);
                        // This runs on every row, so the item ends with the last row's marker
                        // unless the primary-number branch below sets it.
                        contactItem.setDataType(dataType);
                        int descType = cursor1.getInt(4); 
                        ContactDataEntry tempEntry = new ContactDataEntry();
                        tempEntry.setData(desPlayNumber);
                        tempEntry.setType(descType);
                        tempEntry.setmOriginalData(originalNumber);
                        tempEntry.setMd5Data(desPlayNumberMd5);
                        tempEntry.setDataType(dataType);
                        
                        // Entries that hasParsed reports as unparsed are recomputed when the
                        // reward flag is on. Phone numbers are reparsed, keeping the stored data2
                        // when the parser returns null or empty. Emails use the original text.
                        // Both then get a fresh md5.
                        if (tempEntry.hasParsed() == false
                                && AppInfo.getInstance().getRewardFlag()) {
                            if (dataType == FavoriteConstants.initialVersion) {
                                String correctNum = PhoneNumberParser.parserPhoneNumber(originalNumber);
                                if (correctNum != null
                                        && "".equals(correctNum) == false) {
                                    desPlayNumber = correctNum;
                                }
                            } else {
                                desPlayNumber = originalNumber;
                            }

                            String md5PhoneNumber = DtUtil.md5HexDigest(desPlayNumber);
                            tempEntry.setData(desPlayNumber);
                            tempEntry.setMd5Data(md5PhoneNumber);
                        }
                        
                        // Overwritten on every row, so the item keeps the last row's entry type.
                        contactItem.setDataDesc(descType);
                        
                        if (contactItem.getContactNum() == null || contactItem.getContactNum().isEmpty() ) {
                            contactItem.setContactNum(desPlayNumber);
                            contactItem.setContactShowNumString(originalNumber);
                            contactItem.setDataType(dataType);
                        }
                        
                        if (dataType == FavoriteConstants.initialVersion) {
                            boolean isRepeat = false;
                            for (ContactDataEntry existEntry : numberArray) {
                                // Phone duplicates are compared on their digits only, the same
                                // rule saveAllPhoneContacts applies.
                                if (existEntry.getData().replaceAll("[^\\d]*", "").equals(tempEntry.getData().replaceAll("[^\\d]*", ""))) {
                                    isRepeat = true;
                                    break;
                                }
                            }
                            
                            if (isRepeat == false) {
                                numberArray.add(tempEntry);
                            }
                            
                        } else if (dataType == FavoriteConstants.defaultVersion) {
                            boolean isRepeat = false;
                            for (ContactDataEntry existEntry : emailArray) {
                                if (existEntry.getData().equals(tempEntry.getData())) {
                                    isRepeat = true;
                                    break;
                                }
                            }
                            
                            if (isRepeat == false) {
                                emailArray.add(tempEntry);
                            }
                        }
                    }
                    cursor1.close();
                }
                
                if (contactItem.getPhoneNumberArray() != null) {
                    contactItem.setPhoneCount(contactItem.getPhoneNumberArray().size());
                }
                phoneContactList.add(contactItem);
            }
            cursor.close();
        }
        // The models are added, the derived lists are rebuilt, and only then is the read flag set,
        // so initElraniaContactList's in-memory path never sees a half-loaded manager.
        ContactDataMgr.getInstance().addPhoneContacts(phoneContactList);
        ContactDataMgr.getInstance().rebuildPhoneContacts();
        ContactDataMgr.getInstance().setSystemContactsRead(true);
        DTApplication.getInstance().postOnMain(new Runnable() {
            @Override
            public void run() {
                ContactSearchManager.getInstance().setInitialized();
            }
        });
        TZLog.d("DBContactManager", "readPhoneContacts cost " + timer.getElapsedMillis() + "ms total size " + phoneContactList.size());
    }
    
    public static void deleteGroup(final long groupId) {
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        String[] whereArgs = new String[]{groupId + ""};
        database.delete("dt_group", "groupId =?", whereArgs);
        // Only member rows whose reserved2 is 0 go. Pending members, stored with flag 1 by
        // saveGroupSubUser, stay.
        database.delete("dt_group_subuser", "groupId =? and reserved2=0", whereArgs);
    }
    
    public static void deleteGroupAsync(final long groupId) {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run () {
                deleteGroup(groupId);
            }
        });
    }
    
    public static void deleteGroupSubUser(final long groupId, final long userId) {
        TZLog.d("DBContactManager", "deleteGroupSubUser fromDb groupId = " + groupId + " userId = " + userId);
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        database.delete("dt_group_subuser", "groupId =? and userId = ?", new String[] {groupId + "", userId + ""});
    }
    
    /**
     * Queues the same delete as deleteGroupSubUser on DbWriteThread and ignores the pending flag,
     * so pending and regular members alike are removed.
     */
    public static void removePendingGroupSubUser(final long groupId, final long userId) {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run () {
                deleteGroupSubUser(groupId, userId);
            }
        });
    }
    
    public static void deleteGroupSubUsersAsync(final long groupId, final ArrayList<String> userList) {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run () {
                deleteGroupSubUsers(groupId, userList); 
            }
        });
    }
    
    /**
     * dt_head_hdimage is keyed by user or group id in the userId column, so a group id removes
     * that group's HD image record.
     */
    public static void deleteHdImageInfo(final long groupId) {
        TZLog.d("DBContactManager", "-----deleteHdImageInfoInDB: " + groupId);
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
        database.delete("dt_head_hdimage", "userId =?", new String[]{groupId + ""});
    }
    
    public static void deleteHdImageInfoAsync(final long groupId) {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run () {
                deleteHdImageInfo(groupId); 
            }
        });
    }

}
