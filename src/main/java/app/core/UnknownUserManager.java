/*
 * Caches contacts for users outside the friend list, keyed by user id and backed by the
 * unknown-user table. loadUnknownUsers reads every row on the calling thread and then merges the
 * rows into the cache on the main thread, setting isLoadEnd. Until that merge runs, getContact
 * falls back to a per-user database query on a cache miss. handleMessage2 routes incoming messages
 * by type to the conversation, call or push-to-talk managers. The delete-master and delete-friend
 * checks read flags held on the cached contacts.
 */
package app.core;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.DbWriteThread;
import app.callhistory.db.UnknownUserDao;
import app.call.CallManager;
import app.conversation.ConversationManager;
import app.ptt.PushToTalkManager;
import app.resources.StringIds;
import app.util.BroadcastActions;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.DTFriend;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtMessageSenderInfo;
import me.syvovik.app.im.log.TZLog;

public class UnknownUserManager {
    public static String TAG = "UserUnknownMgr";
    /**
     * Filled in bulk by the load merge on the main thread, and one entry at a time by
     * updateContact and addContact.
     */
    public Map<Long, DTContact> unknownUsers = new HashMap<>();
    /**
     * Once this is true, a cache miss in getContact returns null without touching the database.
     */
    public boolean isLoadEnd = false;

    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * The volatile field, together with the second null check inside the lock, makes getInstance
     * create exactly one instance even when threads race.
     */
    public static volatile UnknownUserManager instance;

    public static UnknownUserManager getInstance() {
        if (instance == null) {
            synchronized (UnknownUserManager.class) {
                if (instance == null) {
                    instance = new UnknownUserManager();
                }
            }
        }
        return instance;
    }

    /**
     * The database save runs first, on the caller's thread. An existing cache entry has only its
     * country code, phone number and display name replaced; its other fields, elraniaId included,
     * stay as they were.
     */
    public void updateContact(DTContact contact) {
        DatabaseHelper.getInstance().saveUnknownUser(contact.getUserId(), contact.getElraniaId(), contact.getCountryCode(), contact.getPhoneNumber(), contact.getDisplayName());
        DTContact dt = unknownUsers.get(contact.getUserId());
        if (dt == null) {
            addContact(contact.getUserId(), contact);
        } else {
            dt.setCountryCode(contact.getCountryCode());
            dt.setPhoneNumber(contact.getPhoneNumber());
            dt.setDisplayName(contact.getDisplayName());
        }
    }

    public void addContact(long userId, DTContact contact) {
        unknownUsers.put(userId, contact);
    }

    public String getUnknownName () {
        return DTApplication.getInstance().getResources().getString(StringIds.unknown);
    }

    /**
     * A contact found by the database fallback is returned but not added to the cache, so later
     * calls query the database again.
     */
    public DTContact getContact(long userId) {
        DTContact contact = unknownUsers.get(userId);
        if (contact == null && !isLoadEnd) {
            TZLog.i(TAG, TAG + "...dt == null && isLoadEnd == false");
            contact = UnknownUserDao.getByUserId(userId);
        }
        return contact;
    }

    public DTContact getCachedContact(long userId) {
        return unknownUsers.get(userId);
    }


    /**
     * Message types not listed in the switch are ignored.
     */
    public void handleMessage2(DTMessage dtMessage){
        TZLog.i(TAG, "handleMessage type is " + dtMessage.getMsgType());
        switch (dtMessage.getMsgType()) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 91:
            case 92:
            case 93:
            case 94: {
                // The broadcast goes out only when an active call exists with the conversation's
                // user. The message is then handled as usual.
                if (CallManager.getInstance().findCallByUserId(dtMessage.getConversationUserId()) != null) {
                    DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.MESSAGE_RECEIVED_IN_CALL));
                }
                ConversationManager.getInstance().handleMessage(dtMessage);
                break;
            }

            case 8: {
                CallManager.getInstance().handleCallMessage(dtMessage);
                break;
            }
            case 9: {
                // Overwriting the timestamp with the local clock makes voice messages order by
                // arrival time.
                dtMessage.setMsgTimestamp(System.currentTimeMillis()); //set send time to receive time
                // A false result means the conversation did not accept the message. It is logged
                // as a duplicate and is not passed to push-to-talk.
                boolean result = ConversationManager.getInstance().handleMessage(dtMessage);
                if(result) {
                    PushToTalkManager.getInstance().dispatchVoiceMessage(dtMessage);
                } else {
                    TZLog.e(TAG, " voice message is duplated msgId = " + dtMessage.getMsgId() + " senderId = " + dtMessage.getSenderId());
                }
                break;
            }
        }
    }

    /**
     * Builds a full replacement contact from the sender info. The display name is copied from any
     * existing contact, so that updateContact does not blank the name out.
     */
    public void  updateContactFromSenderInfo(DtMessageSenderInfo senderInfo) {
        String phoneNumber = senderInfo.getPhoneNumber();
        if(phoneNumber == null) {
            phoneNumber = "";
        }
        DTContact contact = new DTContact();
        contact.setUserId(senderInfo.getUserId());
        contact.setElraniaId(senderInfo.getElraniaId());
        contact.setCountryCode(senderInfo.getCountryCode());
        contact.setPhoneNumber(phoneNumber);
        DTContact existing = getContact(senderInfo.getUserId());
        if (existing != null) {
            contact.setDisplayName(existing.getDisplayName());
        }
        updateContact(contact);
    }


    /**
     * Uses getContact, so before the load finishes this can query the database. A user with no
     * record reports false.
     */
    public boolean isDeleteMaster(long userId){
        TZLog.d(TAG, " isDeleteMaster " + userId);
        boolean result = false;
        DTContact contact = getInstance().getContact(userId);
        if(contact != null){
            TZLog.d(TAG, " isDeleteMaster  cache : " + contact.getDeleteMasterSlaveStr());
            result =  contact.isDeleteMaster();
        }

        TZLog.d(TAG, " isDeleteMaster result " + result);
        return result;
    }

    /**
     * Reads only the cache, and returns true only when the cached flag is set and no friend record
     * exists for the user.
     */
    public boolean isDeleteFriend(long userId){
        DTContact contact = getInstance().getCachedContact(userId);
        DTFriend friend = ContactDataMgr.getInstance().getFriend(userId);
        if(contact != null && contact.isDeleteFriend() && friend == null ){
            return true;
        }

        return false;
    }

    //Only exist in cache
    public boolean containsContact(long userId) {
        return unknownUsers != null && unknownUsers.get(userId) != null;
    }

    /**
     * UnknownUserDao.getAll runs on the calling thread. Only the merge and the isLoadEnd flag are
     * handed to the main thread.
     */
    public void loadUnknownUsers() {
        TZLog.i(TAG, TAG + "...loadDBDataForUnknownUserMap...start");
        final Map<Long, DTContact> unknonwMap = UnknownUserDao.getAll();
        TZLog.i(TAG, TAG + "...loadDBDataForUnknownUserMap...unknonwMap.size=" + unknonwMap.size());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The merged map is cleared after putAll, so the loaded contacts live on only in
                // the cache.
                if (unknonwMap != null) {
                    unknownUsers.putAll(unknonwMap);
                    unknonwMap.clear();
                }

                isLoadEnd = true;
            }
        });

        TZLog.i(TAG, TAG + "...loadDBDataForUnknownUserMap...isLoadEnd=" + isLoadEnd);
    }

    /**
     * The cache entry goes first, and the database delete then runs synchronously on the caller's
     * thread.
     */
    public void removeUnknownUser(long userId){
        removeFromCache(userId);
        DatabaseHelper.getInstance().deleteUnknownUser(null, userId);
    }

    public void removeFromCache(long userId){
        unknownUsers.remove(userId);
    }


    /**
     * Sets the flag on the contact object that getContact returns, and persists the string form on
     * the database write thread. If the user has no record, only a log line is written.
     */
    public void setIsDeleteMaster(final long userId, boolean deleteFromServer){
        TZLog.d(TAG, " setIsDeleteMaster " + userId + " " + deleteFromServer);
        DTContact contact = getInstance().getContact(userId);
        if(contact != null){
            contact.setIsDeleteMaster(deleteFromServer);
            final String masterStr = DTContact.getIsDeleteMasterStr(deleteFromServer);

            DbWriteThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The delete-master flag is stored as text in the reserved3 column.
                    DatabaseHelper.getInstance().updateUnknownUserField(userId, "reserved3", masterStr);
                }
            });
        }else {
            TZLog.d(TAG, " setIsDeleteMaster " + userId + " not in unknown cache.");
        }
    }

}
