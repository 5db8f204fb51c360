/*
 * Tracks blocked users in memory (blockUserMap, keyed by user id) and in the local block-user
 * table, and sends block, unblock and delete-friend commands through TpClient. Answers return
 * through dispatchBlockResponse, which routes on newVersionFlg to handlers that update the map,
 * database and contacts, broadcast the change and sync other devices. A second path keeps the list
 * current: onGetBlockVersionResponse compares versions, requestUnblockUserList fetches the full
 * list, syncBlockUsers reconciles the map, and ProfileDownloadThread gathers each blocked user's
 * profile to fill in names, with two counters deciding when the finish broadcast goes out.
 * Database work goes to DbWriteThread; the startup load is merged on the main looper.
 */
package app.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.blockuser.BlockUserStorage;
import app.callhistory.db.DBContactManager;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.DbWriteThread;
import app.cache.store.CallHistoryManager;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.dialog2.CustomDialog;
import app.resources.StringIds;
import app.util.BroadcastActions;
import app.util.DebugLogger;
import app.util.DialogUtil;
import app.util.LocalInfoPrefs;
import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.datatype.DTBlockUser;
import me.elrania.app.im.datatype.DTBlockUserCmd;
import me.elrania.app.im.datatype.DTBlockUserResponse;
import me.elrania.app.im.datatype.DTDownloadProfileCmd;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTDownloadProfileResponse;
import me.syvovik.app.im.datatype.DTFriend;
import me.syvovik.app.im.datatype.DTGetBlockUserListResponse;
import me.syvovik.app.im.datatype.DTUserItem;
import me.syvovik.app.im.datatype.DTUserProfileInfo;
import me.syvovik.app.im.log.TZLog;

public class UnblockUserManager {

	private static final String TAG = "UnblockUserManager";

    /**
     * Holds the very list object from the latest block-list response; ProfileDownloadThread walks
     * it to fetch profiles.
     */
    public ArrayList<Long> pendingUserIds;
    /**
     * Blocked users keyed by userID; isBlocked, getBlockUser and getBlockUserCount read only this
     * map, never the database.
     */
    public HashMap<Long, DTBlockUser> blockUserMap = new HashMap<Long, DTBlockUser>();
    /**
     * Set true only by the main-looper task that loadBlockUsersFromDb posts, after the merge, not
     * when that method returns.
     */
    public boolean blockListLoaded = false; // has loaded block user from database
    public static int downloadCommandTag = 3552;

    /**
     * Sent when loadedProfileCount meets pendingProfileCount in onDownloadProfileResponse; the
     * empty action is sent instead when the server list has no ids.
     */
    public static String finishBroadcastAction = "BROADCAST_UNBLOCKUSERLIST_FINISH";
    public static String emptyBroadcastAction = "BROADCAST_UNBLOCKUSERLIST_EMPTY";
	
    /**
     * Bound to the main looper; handleMessage adds nothing, and this class only uses the handler
     * to post runnables.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
    public static UnblockUserManager instance;
    
    /**
     * get UnblockUserManager instance
     * @return
     */
    public static UnblockUserManager getInstance() {
        if (instance == null) {
            instance = new UnblockUserManager();
        }
        return instance;
    }

    /**
     * Answers from the in-memory map only, so it gives false for everyone until a load or sync has
     * filled the map.
     */
    public boolean isBlocked(long userId) {
        DTBlockUser blockUser = blockUserMap.get(userId);
        boolean result = (blockUser != null);
        return result;
    }

    public int getBlockUserCount() {
        return blockUserMap.size();
    }

    /**
     * Null when the user is not in the map; an entry written by syncBlockUsers holds an empty name
     * until a downloaded profile fills it.
     */
    public String getBlockUserDisplayName(long userId) {
        String displayName = null;
        DTBlockUser blockUser = blockUserMap.get(userId);
        if (blockUser != null) {
            displayName = blockUser.displayName;
        }
        return displayName;
    }

    /**
     * remove block user
     * @param friendUserId
     */
    public void unblockFriend(long friendUserId) {
        TZLog.i(TAG, "unBlockFriend friendId = " + friendUserId);

        // The command needs the stored id and name of the blocked user, so an id missing from the
        // map logs an error and sends nothing. The map is not touched here; the entry goes only
        // when the answer reaches onUnBlockUserResponse.
        DTBlockUser unblockUser = getBlockUser(friendUserId);
        if (unblockUser == null) {
            TZLog.e(TAG, "block list can't find friend " + friendUserId);
            //error state, should not be happened!! TODO
            return;
        }


        DTUserItem destInfo = new DTUserItem(unblockUser.userID, unblockUser.elraniaID, unblockUser.displayName);

        // send unblock message
        DTBlockUserCmd cmd = new DTBlockUserCmd();
        cmd.setCommandCookie(0);
        cmd.friendUserId = friendUserId;
        cmd.newVersionFlg = 2;//1: deleteFriend; 2: unblock; 3: block
        cmd.setCommandTag(2); // comes back as the answer's tag: an error answer names no flag
        // Unlike blockUser2, the unblock command also carries a cookie of 0 and the own full name
        // as selfName.
        cmd.selfName = MyProfileManager.getMyProfile().getFullName();
        cmd.usersToSetup = destInfo;
        TpClient.getInstance().unBlockUser(cmd);
    }

    /**
     * Show unblock dialog if the user is blocked
     * @param activity
     * @param userId
     * @return whether the user is blocked
     */
    public static boolean showUnblockDialog(Activity activity, final long userId) {
        // The cast runs before the blocked check, so the activity passed in must be a DTActivity
        // even when no dialog is shown, or a ClassCastException is thrown.
        final DTActivity dtActivity = (DTActivity) activity;
        boolean blocked = UnblockUserManager.getInstance().isBlocked(userId);
        if (blocked) {
            // The hint text is formatted with the blocked user's display name as both of its
            // arguments.
            CustomDialog.createWithNoteAndTwoButtons(
                    activity,
                    activity.getResources().getString(StringIds.warning),
                    activity.getResources().getString(StringIds.messages_chat_unblock_hint,
                            UnblockUserManager.getInstance().getBlockUserDisplayName(userId),UnblockUserManager.getInstance().getBlockUserDisplayName(userId)),
                    null,
                    activity.getString(StringIds.remove_block_user_btn),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Sends the unblock command, then shows a wait dialog whose timeout
                            // listener brings up the network error dialog.
                            UnblockUserManager.getInstance().unblockFriend(userId);
                            dtActivity.showDialogWithCallback(StringIds.wait, new DTActivity.TimeoutListener() {
                                @Override
                                public void onTimeout() {
                                    DialogUtil.showNetworkHttpErrorDialog();
                                }
                            });
                        }
                    }, activity.getResources().getString(StringIds.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }

        // Returns as soon as the dialog is shown, before any button is pressed; true means a
        // dialog is up and any unblock happens later in its listener.
        return blocked;

    }

    /**
     * block
     * @param friendUserId
     */
    public void blockUser2(long friendUserId) {
        TZLog.i(TAG,"blockUser friendId = "+friendUserId);
        ContactDataMgr.getInstance().getFriend(friendUserId);
        // Blocking requires a contact item for the user; with none, an error is logged and no
        // command goes out. The map changes only when the answer reaches onBlockUserResponse.
        if (ContactUtil.getLatestContactItem(friendUserId) == null) {
            TZLog.e(TAG,"Contact Data can't find friend " + friendUserId);
            //error state, should not be happened!! TODO
            return;
        }

        // send block message
        DTBlockUserCmd cmd = new DTBlockUserCmd();
        cmd.friendUserId = friendUserId;
        cmd.newVersionFlg = 3;//1: deleteFriend; 2: unblock; 3: block
        cmd.setCommandTag(3); // comes back as the answer's tag: an error answer names no flag
        TpClient.getInstance().blockUser(cmd);
    }

    public void blockFriend(long friendUserId) {
        blockUser2(friendUserId);
    }

    /**
     * init from local db
     */
    public void init() {
        loadBlockUsersFromDb();
    }
	
    /**
     * save block version to local
     * @param version
     */
    public void saveBlockListVersion(long version){
    	TZLog.d(TAG,"saveBlockListVersion " + version);
    	// The version goes both to AppInfo's server offset, which onGetBlockVersionResponse reads
    	// back as the local version, and to LocalInfoPrefs.
    	AppInfo.getInstance().setServerOffset(version);
    	LocalInfoPrefs.saveBlockListVersion(version);
    }

    /**
     * sync block user list to local db and memory
     * @param listResponse
     */
    public void syncBlockUsers(final DTGetBlockUserListResponse listResponse) {
        // Assumes blockUserList is non-null; onGetUnblockUserResponse checks that before calling.
        ArrayList<Long> serverBlockUserlist = listResponse.blockUserList;
        TZLog.d(TAG," syncAllBlockUserToLocalAndDB " + serverBlockUserlist.size());
        List<DTBlockUser> deleteUserList = new ArrayList<DTBlockUser>();
        // With both lists empty it returns early, and the server version is then not saved.
        if (serverBlockUserlist.size() == 0 && blockUserMap.size() == 0) {
            //same, do nothing
            return;
        }

        //add the one in blocklist, but not in serverlist to delete list
        Set<Map.Entry<Long, DTBlockUser>> entries = blockUserMap.entrySet();
        // Entries missing from the server list are only collected during this loop and removed
        // afterwards, because removing from the map while iterating its entry set would throw
        // ConcurrentModificationException. Example: map {5, 7} and server [7, 9] give delete list
        // [5]; after the add and delete steps the map is {7, 9}.
        for (Map.Entry<Long, DTBlockUser> entry : entries) {
            DTBlockUser user = entry.getValue();
            boolean find = false;//find this user in server list?
            for (Long userId : serverBlockUserlist) {
                if (userId == user.userID) {
                    find = true;
                    break;
                }
            }

            if (find == false) {
                deleteUserList.add(user);
            }
        }

        //add all list server list to local list
        for (Long userId : serverBlockUserlist) {
            // Server ids are written with elraniaID 0 and an empty name, and addBlockUserToMap
            // overwrites entries that already exist. Real names come back later through
            // addBlockUserFromProfile once profiles download.
            addBlockUserToMap(userId, 0, "");
        }

        //delete user in delete list from local database
        if (deleteUserList.size() > 0) {
            for (DTBlockUser user : deleteUserList) {
                onUnblockUserSuccess(user.userID);//will delete user from db and map, will not broadcast
            }
        }

        //save version to local
        long serverVersion = listResponse.blockUserListVersionCode;
        saveBlockListVersion(serverVersion);

    }

    /**
     * insert block user to db
     *
     * @param userId
     * @param elraniaID
     * @param displayName
     */
    public void saveBlockUserToDb(Long userId, long elraniaID, String displayName) {
        DebugLogger.logFlag("saveBlockFriendIntoDB group Id shoulde great than 0", userId > 0);
        // A zero id is logged and not stored; negative ids pass this check.
        if (userId == 0) {
            TZLog.e(TAG,"saveBlockFriendIntoDB groupId is 0");
            return;
        }
        BlockUserStorage.saveBlockUser(userId, elraniaID, displayName);
    }

    /**
     * These static helpers take the manager explicitly and are what the anonymous runnables call;
     * getBlockUserMap hands out the live map itself, and setBlockListLoaded returns the value it
     * stored.
     */
    public static void saveBlockUserToDbFrom(UnblockUserManager shardPrefs, Long userId, long elraniaID, String displayName) {
        shardPrefs.saveBlockUserToDb(userId, elraniaID, displayName);
    }

    public static Handler getMainHandler(UnblockUserManager sharedPrefs) {
        return sharedPrefs.mainHandler;
    }

    public static boolean setBlockListLoaded(UnblockUserManager sharedPrefs, boolean value) {
        sharedPrefs.blockListLoaded = value;
        return value;
    }

    public static HashMap getBlockUserMap(UnblockUserManager sharedPrefs) {
        return sharedPrefs.blockUserMap;
    }

    /**
     * add new block user to mem list
     *
     * @param userId
     * @param elraniaID
     * @param displayName
     */
    public void addBlockUserToMap(Long userId, long elraniaID, String displayName) {
        // Insert or update: an existing entry is changed in place, so any DTBlockUser already
        // obtained from getBlockUser sees the new id and name, and the given values overwrite the
        // old ones even when they are 0 or empty. A zero id is skipped.
        DebugLogger.logFlag("addBlockFriend user Id shoulde great than 0", userId > 0);
        if (userId == 0) {
            TZLog.e(TAG,"addBlockFriend userId is 0");
            return;
        }

        //check if this user is already in list
        DTBlockUser blockUser = blockUserMap.get(userId);
        if (blockUser != null) {
            blockUser.elraniaID = elraniaID;
            blockUser.displayName = displayName;
        }else{
            blockUser = new DTBlockUser(userId, elraniaID, displayName);
            blockUserMap.put(blockUser.userID, blockUser);
        }
    }

    /**
     * after get a new block friend from server
     *
     * @param userId
     * @param displayName
     * @param profileInfo
     */
    public void blockUserSuccess(long userId, String displayName, DTUserProfileInfo profileInfo) {
        // The map is updated at once on the calling thread, while the block-table insert and the
        // dt_user deletion go to DbWriteThread as two separate tasks. The elraniaID takes the
        // friend's value first, then the profile's; the name keeps a non-empty argument, else the
        // friend's, else the profile's, else empty.
        TZLog.d(TAG,"blockUserSuccess " + userId);
        //add to block map
        DTFriend friend = ContactDataMgr.getInstance().getFriend(userId);
        long elraniaID = resolveElraniaId(friend, profileInfo);
        displayName = resolveDisplayName(displayName, friend, profileInfo);
        addBlockUserToMap(userId, elraniaID, displayName);
        TZLog.d(TAG,"add block user into mem " + userId);

        // displayName is reassigned above, so it is not effectively final and cannot be captured
        // by the runnables; these final copies carry the resolved values into them.
        final long blockUserId = userId;
        final long blockUserElraniaId = elraniaID;
        final String blockUserDisplayName = displayName;

        //add to db
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                TZLog.d(TAG,"insert block user into db " + blockUserId);
                saveBlockUserToDbFrom(UnblockUserManager.this, blockUserId, blockUserElraniaId, blockUserDisplayName);

            }
        });

        //delete this user from contact friend list
        TZLog.d(TAG,"remove block user from contact friend list " + userId);
        ContactDataMgr.getInstance().removeElraniaUser(userId);
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                TZLog.d(TAG,"delete block user from dt_user:db " + blockUserId);
                DBContactManager.deleteUserOnly(blockUserId);
            }
        });
    }

    /**
     * after unblock a friend success
     * @param userId
     */
    public void onUnblockUserSuccess(final long userId){
        TZLog.d(TAG,"unBlockUserSuccess " + userId);

        // The map removal is skipped for an id not in the map, yet the database delete is posted
        // every time.
        if (getBlockUser(userId) != null) {
            TZLog.d(TAG,"remove unblock user from mem "+userId);
            removeBlockUserFromMap(userId);
        }
        //delete it from block list database
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                TZLog.d(TAG,"delete unblock user from db "+userId);
                BlockUserStorage.deleteBlockUser(userId);
            }
        });
    }

    public void removeBlockUserFromMap(long userId) {
        blockUserMap.remove(userId);
    }

    public DTBlockUser getBlockUser(long userId) {
        return blockUserMap.get(userId);
    }


    /**
     * load all block user information
     */
    public void loadBlockUsersFromDb() {
        TZLog.d(TAG,"loadDBDataForBlockUserMap start");
        // The read runs on DbWriteThread and the merge on the main looper; putAll adds and
        // overwrites entries but never drops ones the map already holds, so users added in the
        // meantime survive.
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Map blockUsers = BlockUserStorage.loadBlockUsers();
                TZLog.i(TAG,"loadDBDataForBlockUserMap size=" + (blockUsers == null ? 0 : blockUsers.size()));
                getMainHandler(UnblockUserManager.this).post(new Runnable() {
                    @Override
                    public void run() {
                        if (blockUsers != null) {
                            getBlockUserMap(UnblockUserManager.this).putAll(blockUsers);
                            // putAll has already copied the mappings, so clearing the loaded map
                            // leaves blockUserMap intact.
                            blockUsers.clear();
                        }
                        setBlockListLoaded(UnblockUserManager.this,true);
                    }
                });

            }
        });
        // Runs right after posting, so it can log false while the load is still pending.
        TZLog.d(TAG,"loadDBDataForBlockUserMap isLoadBlockListEnd="+blockListLoaded);
    }

    public void dispatchBlockResponse(DTBlockUserResponse response) {
        // BlockUserDecoder reads the flag only from a success: an error answer takes it from the
        // request's tag (block 3, unblock 2); an untagged one is a deletion's, whose request
        // (TpClient.deleteFriendRelationship) carries no tag.
        if (response.newVersionFlg == 0 && response.getErrCode() != 0) {
            response.newVersionFlg = response.getCommandTag() != 0 ? response.getCommandTag() : 1;
        }
        // Example: an error answer tagged 2 becomes flag 2 and reaches onUnBlockUserResponse,
        // which only logs; an untagged error becomes 1 and reaches onDeleteFriendResponse, which
        // still broadcasts DELETE_FRIEND with the code. Any other flag value, including 0 on a
        // success, matches no branch and is dropped.
        if (response.newVersionFlg == 3) {
            //block
            onBlockUserResponse(response);
        } else if (response.newVersionFlg == 2) {
            //unblock
            onUnBlockUserResponse(response);
        } else if (response.newVersionFlg == 1) {
            //delete user
            onDeleteFriendResponse(response);
        }
    }

    /**
     * block a friend success, sync to java side
     * @param response
     */
    public void onBlockUserResponse(DTBlockUserResponse response) {
        TZLog.i(TAG,"onBlockUserResponse "+response.friendUserId);
        int errCode = response.getErrCode();

    	// Only a success changes state or broadcasts; a failed block is just logged.
    	// blockUserSuccess must run first so that getBlockUser below finds the new entry for the
    	// multi-device sync.
    	if (errCode == 0) {
    		long friendUserId = response.friendUserId;
            //add to block map and delete it from contact list and user table
            blockUserSuccess(friendUserId, null, null);

            //also need update block version
            long blockListVersion = response.blockListVersion;
            saveBlockListVersion(blockListVersion);
            


            // Receivers get the user id, the block flag true and the error code, which is always 0
            // on this path.
            Intent intent = new Intent(BroadcastActions.BLOCK_STATE_CHANGED);
            intent.putExtra("extra_userid", friendUserId);
            intent.putExtra("extra_isblock", true);
            intent.putExtra("errorCode", response.getErrCode());
            DTApplication.getInstance().sendBroadcast(intent);

            //sync a block user command to other devices
            DTBlockUser blockUser = getBlockUser(friendUserId);
            DebugLogger.logFlag("onBlockUserResponse " + friendUserId + " not in black list cache!!! ", blockUser != null);
            MultipleDeviceSyncManager.getInstance().syncBlockUser(blockUser, true, blockListVersion);
    	} else {
            TZLog.e(TAG,"onUnBlockUserResponse failed ! " + response.errorCode);
    	}
	}

    /**
     * unblock a friend success, sync to java side
     * @param response
     */
    public void onUnBlockUserResponse(DTBlockUserResponse response) {
        TZLog.i(TAG,"onUnBlockUserResponse "+response.friendUserId);
        if (response.getErrCode() == 0) {
            long friendUserId = response.friendUserId;
            // Read before onUnblockUserSuccess removes the entry from the map, so the multi-device
            // sync below still gets the record; reading it afterwards would yield null.
            DTBlockUser blockUser = getBlockUser(friendUserId);
            DebugLogger.logFlag("onUnBlockUserResponse " + friendUserId + " not in black list cache!!! ", blockUser != null);
            //delete from block map and db
            onUnblockUserSuccess(friendUserId);

            long blockListVersion = response.blockListVersion;
            saveBlockListVersion(blockListVersion);
            ContactManager.requestFriendList();

            Intent intent = new Intent(BroadcastActions.BLOCK_STATE_CHANGED);
            intent.putExtra("extra_userid", friendUserId);
            intent.putExtra("extra_isblock", false);
            intent.putExtra("errorCode", response.getErrCode());
            DTApplication.getInstance().sendBroadcast(intent);

            //sync an unblock user command to other devices
            MultipleDeviceSyncManager.getInstance().syncBlockUser(blockUser, false, blockListVersion);
        } else {
            TZLog.i(TAG,"onUnBlockUserResponse failed ! " + response.errorCode);
        }
    }

    /**
     * delete a user success, sync to java
     * @param response
     */
    public void onDeleteFriendResponse(DTBlockUserResponse response) {
        TZLog.i(TAG,"onDeleteFriendResponse "+response.friendUserId);
        int errCode = response.getErrCode();
        if (errCode == 0) {
            long friendUserId = response.friendUserId;
            // Local cleanup runs only for a success with a positive user id: contact, chat
            // messages and call history are deleted, the user is marked through setIsDeleteMaster,
            // and a conversation with unknown messages has that count set to 5 and saved.
            if (friendUserId > 0) {
                ContactManager.deleteContact(friendUserId);
                ContactManager.sendMessageToUser(friendUserId);

                //delete chat
                ConversationManager.getInstance().deleteAllMessagesByUser(friendUserId);

                //delete call history
                CallHistoryManager.getInstance().deleteHistoryById(friendUserId);

                UnknownUserManager.getInstance().setIsDeleteMaster(friendUserId, true);
                Conversation conversation = ConversationManager.getInstance().getConversationOrLoad(Long.toString(friendUserId));
                if (conversation != null && conversation.getUnknownMsgCount() > 0) {
                    conversation.setUnknownMsgCount(5);
                    DatabaseHelper.getInstance().updateConversationUnknownCount(conversation);
                }


                MultipleDeviceSyncManager.getInstance().syncDeleteFriend(friendUserId);
            }
        } else {
            TZLog.e(TAG,"onUnBlockUserResponse failed ! " + response.errorCode);
        }

        // Unlike the block and unblock handlers, DELETE_FRIEND is broadcast for every answer,
        // success or failure, carrying the error code so receivers can tell them apart.
        Intent intent = new Intent(BroadcastActions.DELETE_FRIEND);
        intent.putExtra("errorCode", response.getErrCode());
        intent.putExtra("extra_userid", response.friendUserId);
        DTApplication.getInstance().sendBroadcast(intent);
    }
	
    public void addBlockUserFromProfile(DTUserProfileInfo userProfile) {
        long userId = userProfile.getUserID();
        String displayName = userProfile.getFullName();
        // The profile's full name is passed as displayName, so it wins over the friend record's
        // name whenever it is non-empty.
        blockUserSuccess(userId, displayName, userProfile);
    }

    public void onGetUnblockUserResponse(DTGetBlockUserListResponse listResponse) {
    	TZLog.i(TAG,"onGetUnblockUserResponse blockUserListVersionCode "+listResponse.blockUserListVersionCode);

        // The response list itself is kept; a null list is logged and ends the round with no sync
        // and no broadcast.
        pendingUserIds = listResponse.blockUserList;
        if(pendingUserIds == null){
            TZLog.e(TAG,"DTGetBlockUserListResponse from native is wrong");
            return;
        }
        TZLog.i(TAG,"onGetUnblockUserResponse called, unblockListSize is(inblude invalid user):" + listResponse.blockUserList.size());
        //sync block user list
        syncBlockUsers(listResponse);

        // pendingProfileCount starts at the full list size, including ids whose profiles later
        // prove invalid; onDownloadProfileResponse lowers it for those. An empty list sends the
        // empty broadcast at once, otherwise one ProfileDownloadThread fetches the profiles.
        pendingProfileCount = pendingUserIds.size();
        if(pendingProfileCount == 0){
            //send broadcast to ui
            DTApplication.getInstance().getApplicationContext().sendBroadcast(new Intent(emptyBroadcastAction));
        }else{
            //start a ProfileDownloadThread
            try {
                new ProfileDownloadThread().start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String resolveDisplayName(String displayName, DTFriend friend, DTUserProfileInfo profileInfo) {
        // A non-empty argument is kept; otherwise the friend's name, then the profile's full name,
        // then "" is used. Example: (null, friend named "F", profile named "P") gives "F"; ("",
        // null, null) gives "".
        if (displayName == null || "".equals(displayName)) {
            if (friend != null) {
                displayName = friend.displayName;
            } else if (profileInfo != null){
                displayName = profileInfo.getFullName();
            } else {
                displayName = "";
            }
        }

        return displayName;
    }

    public long resolveElraniaId(DTFriend friend, DTUserProfileInfo profileInfo) {
        long elraniaId = 0;
        // The friend's dingonteId wins over the profile's elraniaID; with neither object present
        // the result is 0.
        if (friend != null) {
            elraniaId = friend.dingonteId;
        } else if (profileInfo != null){
            elraniaId = profileInfo.elraniaID;
        }
        return elraniaId;
    }

    /**
     * get block version response
     * @param error
     * @param version
     */
    public void onGetBlockVersionResponse(int error, long version){
    	TZLog.d(TAG,"onGetBlockVersionResponse " + error + " " + version);
    	if (error != 0) {
    		TZLog.e(TAG," onGetBlockVersionResponse error "+error);
    		return;
    	}
    	long localVersion = AppInfo.getInstance().getServerOffset();
    	TZLog.i(TAG," onGetBlockVersionResponse Serv block Version "+version+" Local block Version "+localVersion);
        // Only a strictly newer server version fetches the list: local 10 and server 12 request
        // it, while server 10 or 9 does nothing.
        if (version > localVersion) {
            requestUnblockUserList();
        }
    }
    
    
    /**
     * request newest block list from server
     */
    public void requestUnblockUserList() {
    	TZLog.d(TAG," requestUnblockUserList ");
        TpClient.getInstance().getBlockUserList(1, 1);
        // Counters and collected profiles are reset here, so the round started when this request's
        // answer arrives counts from zero.
        pendingProfileCount = 0;
        loadedProfileCount = 0;
        profileInfos.clear();
    }

    /**
     * pendingProfileCount is how many profile answers the round expects, lowered for each invalid
     * one; loadedProfileCount counts valid ones; profileInfos collects those valid profiles for
     * getProfileInfos.
     */
    public int pendingProfileCount = 0;
    public int loadedProfileCount = 0;
    public ArrayList<DTUserProfileInfo> profileInfos = new ArrayList<>();

    public ArrayList<DTUserProfileInfo> getProfileInfos(){
        return profileInfos;
    }

    public void onDownloadProfileResponse(final DTDownloadProfileResponse response, boolean isLocalCache){
        TZLog.i(TAG,"onDownloadProfileResponse called:"+response.profileInfo.toString());
        final DTUserProfileInfo userProfile = response.profileInfo;
        // The finish broadcast goes out whenever the two counts meet. Example with three ids
        // answered valid, invalid, valid: loaded/pending go 1/3, then 1/2, then 2/2, which sends
        // it. Valid profiles also enter the block map through addBlockUserFromProfile; only server
        // answers are saved to the database, since cached ones were read from it.
        if (userProfile.isValid()){
            loadedProfileCount++;
            profileInfos.add(userProfile);
            if (!isLocalCache){
                //store in db
                DBContactManager.saveUserProfile(userProfile);
            }

            //add current block user to block map
            addBlockUserFromProfile(userProfile);
        }else{
            //invalid profile, do not wait for it
            pendingProfileCount--;
        }
        if(loadedProfileCount == pendingProfileCount){
            //send broadcast to ui
            DTApplication.getInstance().getApplicationContext().sendBroadcast(new Intent(finishBroadcastAction));
        }


    }
    
    /**
     * Runs off the main thread so the per-id database reads do not block it. For each pending id a
     * complete stored profile is wrapped in a built response and handed to
     * onDownloadProfileResponse on the main thread with isLocalCache true; any other id gets a
     * download command tagged with downloadCommandTag.
     */
    public class ProfileDownloadThread extends Thread {
        @Override
        public void run() {
            super.run();
            for(final Long userId : pendingUserIds) {
                DTUserProfileInfo profileInfo = DBContactManager.getUserProfile(userId);

                // A stored profile is used only if it has a non-empty name and a positive
                // elraniaID; otherwise the profile is requested from the server.
                if(null!=profileInfo && profileInfo.getFullName().length()>0 && profileInfo.elraniaID>0){
                    TZLog.i(TAG,"has user profile in db, USE IT");
                    //simulate downloadProfile api
                    final DTDownloadProfileResponse response = new DTDownloadProfileResponse();
                    response.profileInfo = profileInfo;

                    DTApplication.getInstance().postOnMain(new Runnable() {
                        @Override
                        public void run() {
                            onDownloadProfileResponse(response, true);
                        }
                    });
                }else{
                    TZLog.i(TAG,"no user profile in db");
                    DTDownloadProfileCmd cmd = new DTDownloadProfileCmd();
                    cmd.userID = userId;
                    cmd.requestVer = 0;
                    cmd.taskID = 0;
                    cmd.setCommandTag(downloadCommandTag);
                    TpClient.getInstance().downloadProfile(cmd);
                }
            }
        }
    }

}
