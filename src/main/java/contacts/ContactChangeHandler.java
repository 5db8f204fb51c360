/*
 * Detects which device contacts were added, changed or removed compared with the in-memory contact
 * cache, then brings the local store and the cache in line. checkContacts drives the whole pass.
 * First the phone scan and then the email scan walk the platform contacts provider. Each scan
 * records a raw contact id once in contactIdMap and sorts it as added (no cached model) or changed
 * (cached model with a different version). collectDeletedContacts then asks the cache which ids
 * neither scan reported. The handle methods apply the three id lists and gather rebuilt models in
 * pendingContacts for one asynchronous save. When notifyApp is set, they also post cache index
 * updates to the main thread.
 */
package contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.SparseArray;

import app.core.ContactDataMgr;
import app.core.ContactManager;
import app.callhistory.db.DBContactManager;
import app.callhistory.db.DatabaseHelper;
import app.util.DebugLogger;
import app.util.ElapsedTimer;

import java.util.ArrayList;

import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

/**
 * 联系人变化处理
 */

public class ContactChangeHandler {
    /**
     * Raw contact ids with no cached model; filled by both scans and consumed by
     * handleAddedContacts.
     */
    public ArrayList<Long> addedContactIds = new ArrayList<Long>();
    /**
     * Raw contact ids whose provider version differs from the cached model's version code.
     */
    public ArrayList<Long> changedContactIds = new ArrayList<Long>();
    /**
     * Ids returned by the cache in collectDeletedContacts as not seen by either scan.
     */
    public ArrayList<Integer> deletedContactIds = new ArrayList<Integer>();
    /**
     * Every id seen by either scan, keyed by the id cast to int. A row whose id is already present
     * is skipped, so a contact with several numbers and emails is classified once. The same map is
     * what collectDeletedContacts hands to the cache.
     */
    public SparseArray<Long> contactIdMap = new SparseArray<Long>();
    /**
     * Models built by the add and update handlers, saved in a single call at the end of
     * checkContacts.
     */
    public ArrayList<ContactListItemModel> pendingContacts = new ArrayList<ContactListItemModel>();
    /**
     * When true, the handlers also post index changes to the cache on the main thread.
     */
    public boolean notifyApp = false;
    /**
     * Set when either scan throws. contactIdMap may then be incomplete, so collectDeletedContacts
     * adds nothing.
     */
    private boolean scanFailed = false;

    public ContactChangeHandler(boolean notify) {
        notifyApp = notify;
    }


    /**
     * Must run after both scans. It passes the ids they collected to getUnqueriedContactIds and
     * appends whatever comes back.
     */
    public final void collectDeletedContacts() {
        if (scanFailed) {
            return;
        }
        ArrayList<Integer> deleteContactIds = ContactDataMgr.getInstance().getUnqueriedContactIds(contactIdMap);
        deletedContactIds.addAll(deleteContactIds);
    }

    /**
     * Same classification as checkPhoneContacts but over email rows, so contacts with an email and
     * no phone number are also found. Ids already seen in the phone scan are skipped by the
     * contactIdMap check.
     */
    public final void checkEmailOnlyContacts() {
        ElapsedTimer timer = new ElapsedTimer();
        try {
            DatabaseHelper.getInstance().getDatabase();
            String[] projection = new String[]{ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, "version"};
            ContentResolver cursorResolver = DTApplication.getInstance().getContentResolver();
            Cursor cursor = cursorResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Column indexes follow the projection order: raw contact id at 0, version at
                    // 1.
                    long contactId = cursor.getLong(0);
                    int version = cursor.getInt(1);
                    // The first row for a raw id decides its classification; later rows for the
                    // same contact are ignored.
                    if (contactIdMap.get((int) contactId) == null) {
                        contactIdMap.put((int) contactId, contactId);
                        ContactListItemModel item = ContactDataMgr.getInstance().getPhoneContact((int) contactId);
                        if (item != null) {
                            // Example: a cached version code of 3 with a provider version of 4
                            // marks the contact as changed; equal values record nothing.
                            if (version != item.getVersionCode()) {
                                TZLog.d("ContactsChangeHandler", " contact data changed name " + item.getContactName());
                                changedContactIds.add(contactId);
                            }
                        } else {
                            TZLog.d("ContactsChangeHandler", " contact is add " + contactId);
                            addedContactIds.add(contactId);
                        }
                    }
                }
                cursor.close();
            }
        } catch (Throwable throwable) {
            //no log
            scanFailed = true;
        }
        TZLog.d("ContactsChangeHandler", "checkEmailOnlyContacts cost " + timer.getElapsedMillis() + "ms");
    }

    public final void checkPhoneContacts() {
        TZLog.d("ContactsChangeHandler", "checkSystemContactsModificaiton ");
        ElapsedTimer timer = new ElapsedTimer();
        // Only the raw contact id and its version are read; the full contact is loaded later by
        // raw id in the handlers.
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, "version"};
        try {
            ContentResolver cursorResolver = DTApplication.getInstance().getContentResolver();
            Cursor cursor = cursorResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long contactId = cursor.getLong(0);
                    int version =  cursor.getInt(1);
                    if (contactIdMap.get((int) contactId) == null) {
                        contactIdMap.put((int) contactId, contactId);
                        ContactListItemModel item = ContactDataMgr.getInstance().getPhoneContact((int) contactId);
                        if (item != null) {
                            if (version != item.getVersionCode()) {
                                TZLog.d("ContactsChangeHandler", " contact data changed name " + item.getContactName());
                                changedContactIds.add(contactId);
                            }
                        } else {
                            TZLog.d("ContactsChangeHandler", " contact is add " + contactId);
                            addedContactIds.add(contactId);
                        }
                    }
                }
                cursor.close();
            }
        } catch (Throwable throwable) {
            //no log
            scanFailed = true;
        }

        TZLog.d("ContactsChangeHandler", "checkSystemContactsChange cost " + timer.getElapsedMillis() + " ms");
    }

    /**
     * The order matters: deletion detection needs contactIdMap filled by both scans. The three
     * handlers share one try, so an exception in one skips those after it.
     */
    public void checkContacts() {
        ElapsedTimer timer = new ElapsedTimer();
        checkPhoneContacts();
        checkEmailOnlyContacts();
        collectDeletedContacts();
        DatabaseHelper.getInstance().getDatabase();
        try {
            handleAddedContacts();
            handleUpdatedContacts();
            handleDeletedContacts();
        } catch (Exception e) {
            DebugLogger.logFlag(" occur exception " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e), false);
            TZLog.e("ContactsChangeHandler", "checkSystemContactsChange exception e" + org.apache.commons.lang.exception.ExceptionUtils.getFullStackTrace(e));
        }

        // The save runs even after a handler threw, with whatever models were gathered so far; a
        // background system contacts query follows.
        DBContactManager.saveContactListAsync(pendingContacts);
        ContactManager.querySystemContactsInBackground();
        TZLog.d("ContactsChangeHandler", "checkSystemContactsChange cost " + timer.getElapsedMillis() + " ms");
    }

    /**
     * Each added raw id is loaded by DBContactManager.getContactByRawId; an id that yields null is
     * skipped entirely. A loaded model goes into the cache and pendingContacts, and with notifyApp
     * its indexing is posted to the main thread.
     */
    public final void handleAddedContacts() {
        TZLog.d("ContactsChangeHandler", "handleAddedContacts size " + addedContactIds.size());
        for (final long rawId : addedContactIds) {
            final ContactListItemModel contact = DBContactManager.getContactByRawId(rawId);
            if (contact != null) {
                TZLog.d("ContactsChangeHandler", "handleAddedContacts conact name " + contact.getContactName());
                ContactDataMgr.getInstance().putPhoneContact(contact);
                // Reads the model back from the cache by its contact id right after storing it,
                // for the debug log.
                DebugLogger.logObject(" contact should not be null", ContactDataMgr.getInstance().getPhoneContact((int) contact.getContactId()));
                pendingContacts.add(contact);
                if (notifyApp) {
                    final ContactListItemModel afterSave = contact;
                    DTApplication.getInstance().postOnMain(new Runnable() {
                        @Override
                        public void run() {
                            ContactDataMgr.getInstance().indexContactForced(afterSave);
                        }
                    });
                }
            }
        }
    }

    /**
     * Removes each stored contact by id; with notifyApp, the cache's split entries for that id are
     * dropped on the main thread.
     */
    public final void handleDeletedContacts() {
        TZLog.d("ContactsChangeHandler", "handleDeleteContacts size " + deletedContactIds.size());
        for (final int contactId : deletedContactIds) {
            DBContactManager.deleteContactByContactId(contactId);
            if (notifyApp) {
                DTApplication.getInstance().postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        ContactDataMgr.getInstance().removeSplitContacts((int) contactId);
                    }
                });
            }
        }
    }

    /**
     * For each changed id the stored entry is deleted first and then reloaded by raw id. When the
     * reload yields null, the contact is only removed.
     */
    public final void handleUpdatedContacts() {
        TZLog.d("ContactsChangeHandler", "handleUpdatedContacts size " + changedContactIds.size());
        for (final long rawId : changedContactIds) {
            DBContactManager.deleteContactByContactId(rawId);
            final ContactListItemModel contact = DBContactManager.getContactByRawId(rawId);
            if (contact != null) {
                ContactDataMgr.getInstance().putPhoneContact(contact);
                pendingContacts.add(contact);
            }
            // The posted task removes the old split entries even when no model was reloaded, and
            // re-indexes only when one was.
            if (notifyApp) {
                DTApplication.getInstance().postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        ContactDataMgr.getInstance().removeSplitContacts((int) rawId);
                        if (contact != null) {
                            ContactDataMgr.getInstance().indexContactForced(contact);
                        }
                    }
                });
            }
        }
    }
}
