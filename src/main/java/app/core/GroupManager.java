/*
 * Manages group operations for the messaging client. Each request (create, add or remove users,
 * rename, quit, download) is built as a command, stored in pendingCommands under its cookie and
 * sent through TpClient. The matching on*Response callback then looks the command up by the
 * response cookie, updates the database, the in-memory contacts and the conversations, and
 * notifies the GroupResponseListeners. Incoming group messages are routed by type in
 * handleGroupMessage. Users added by non-managing members are tracked per group in pendingAddUsers
 * until a manager adds or ignores them. Join and quit notices travel as JSON {"group", "users"}.
 */
package app.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.data.setting.CountedTimeHolder;
import app.data.setting.GroupMemberChangedEvent;
import app.data.setting.LabelHolder;
import app.data.setting.NamedEvent;
import app.data.setting.TimeHolder;

import app.group.GroupServiceManager;
import app.group.GroupUtils;
import app.headimg.DownloadHeadImgTask;
import app.talk.TalkManager;
import app.call.CallManager;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.conversation.ConversationMember;
import app.conversation.ConversationUtil;
import app.callhistory.db.DBContactManager;
import app.callhistory.db.DatabaseHelper;
import app.dialog2.CustomDialog;
import app.resources.R;
import app.util.BroadcastActions;
import app.util.CallConfig;
import app.util.DebugLogger;
import app.util.DialogUtil;
import app.util.LocalInfoPrefs;
import user.profile.BitUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.call.DTCall;
import me.elrania.app.im.datatype.DTAddGroupCmd;
import me.elrania.app.im.datatype.DTDelGroupCmd;
import me.elrania.app.im.datatype.DTDownloadGroupCmd;
import me.elrania.app.im.datatype.DTQuitGroupCmd;
import me.elrania.app.im.datatype.DTUpdateGroupNameCmd;
import me.elrania.app.im.datatype.DTUpdateGroupUsersCmd;
import me.elrania.app.im.datatype.enums.DTActivityType;
import me.elrania.app.im.entity.ConMemberEntity;
import me.elrania.app.im.entity.ConMemberSysEntity;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.layouts.LayoutContacts;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.task.DTTask;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.DTAddGroupResponse;
import me.syvovik.app.im.datatype.DTDelGroupResponse;
import me.syvovik.app.im.datatype.DTDownloadGroupResponse;
import me.syvovik.app.im.datatype.DTFriend;
import me.syvovik.app.im.datatype.DTGroupContact;
import me.syvovik.app.im.datatype.DTQuitGroupResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.DTUpdateGroupNameResponse;
import me.syvovik.app.im.datatype.DTUpdateGroupUsersResponse;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtGroupCommonMessage;
import me.syvovik.app.im.datatype.message.DtGroupEditMessage;
import me.syvovik.app.im.datatype.message.DtGroupInfoMessage;
import me.syvovik.app.im.datatype.message.DtSyncGroupContactInfoMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.NetworkMonitor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupManager {
    private static final String TAG = "GroupMgr";
    /**
     * Holds either the cookie returned by deleteGroup2 when deletion is confirmed in
     * showDeleteGroupDialog, or 0 when it is cancelled, or whatever setLastOpResult last wrote;
     * read through getLastOpResult.
     */
    public int lastOpResult = 0;

    /**
     * Maps a command cookie to the command awaiting its server response. createGroup,
     * createNewGroup, addGroupUsers, deleteGroupUsers, downloadGroup, quitGroup and
     * updateGroupName insert here. The response handlers fetch the command by
     * resp.getCommandCookie() and return early when it is absent. deleteGroup2 does not register
     * here.
     */
    public HashMap<Integer, DTRestCallBase> pendingCommands = new HashMap<Integer, DTRestCallBase>();

    /**
     * Listeners that each response handler notifies after the local state has been updated;
     * addGroupListener skips a listener that is already present.
     */
    public ArrayList<GroupResponseListener> groupListeners = new ArrayList<GroupResponseListener>();

    /**
     * Listeners that receive every join or quit notice built in sendUserJoinOrQuitGroupMessage,
     * after it has been re-addressed to the group conversation.
     */
    public ArrayList<GroupMessageListener> messageListeners = new ArrayList<GroupMessageListener>();
    
    /**
     * Keyed by group id, each entry lists the users announced by a member's 308 invitation that
     * have not yet been added or ignored. Every method except getPendingAddUsers locks on this
     * map. A key exists only while its list is non-empty, provided the lists change only through
     * the methods below.
     */
    public HashMap<Long, ArrayList<PendingAddUser>> pendingAddUsers = new HashMap<Long, ArrayList<PendingAddUser>>();
    
    /**
     * Maps an addGroupUsers cookie to the callback passed to addGroupMember.
     * onAddGroupUserResponse runs the callback and removes it after the listeners, whether the
     * server succeeded or failed.
     */
    public HashMap<Integer, PendingAddCallback> pendingAddCallbacks = new HashMap<Integer, PendingAddCallback>();


    /**
     * Called once the add-user response for its cookie has been handled, on success or error.
     */
    public static interface PendingAddCallback {
    	void onFinished();
    }
    
    /**
     * userId is the user waiting to be added; inviterId is the member who sent the 308 invitation,
     * taken from that message's sender id.
     */
    public class PendingAddUser {
    	public long userId;
    	public long inviterId;
    }
    
    public static byte[] keyBuffer;

    /**
     * Uses the holder idiom: INSTANCE is created when this nested class is first initialised,
     * which happens on the first getInstance call. JVM class initialisation makes that creation
     * thread-safe.
     */
    public static class InstanceHolder {
        public static final GroupManager INSTANCE = new GroupManager();
    }

    public static GroupManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns the live list, not a copy, and takes no lock; returns null when the group has no
     * pending users.
     */
    public ArrayList<PendingAddUser> getPendingAddUsers(long groupId) {
    	ArrayList<PendingAddUser> userList = pendingAddUsers.get(groupId);
    	return userList;
    }
    
    /**
     * Returns 0 when the group has no entry.
     */
    public int getPendingAddUserCount(long groupId) {
    	synchronized (pendingAddUsers) {
    		ArrayList<PendingAddUser> userList = pendingAddUsers.get(groupId);
        	if (userList != null) {
        		return userList.size();
        	}
		}
    	
    	return 0;
    }
    
    /**
     * Does a linear scan of the group's list and returns the first entry with a matching userId,
     * or null when either the group or the user is missing.
     */
    public PendingAddUser getPendingAddUser(long groupId, long userId) {
    	synchronized (pendingAddUsers) {
    		ArrayList<PendingAddUser> userList = pendingAddUsers.get(groupId);
        	PendingAddUser pendingAddUser = null;
        	if (userList != null) {
        		for (PendingAddUser user : userList) {
					if (user.userId == userId) {
						pendingAddUser = user;
						break;
					}
				}
        		return pendingAddUser;
        	}
		}
    	return null;		
    }
    
    /**
     * Creates the group's list on first use. When the user is already pending, the first inviterId
     * is kept and the second request is only logged as an error.
     */
    public void addPendingAddUser(long groupId, long userId, long inviterId) {
    	TZLog.i(TAG, "addPendingAddUserOfGroup groupId = " + groupId + " userId = " + userId);
    	synchronized (pendingAddUsers) {
    		ArrayList<PendingAddUser> userList = pendingAddUsers.get(groupId);
        	if (userList == null) {
        		userList = new ArrayList<PendingAddUser>();
        		pendingAddUsers.put(groupId, userList);
        	}
        	PendingAddUser pendingAddUser = null;
        	for (PendingAddUser user : userList) {
				if (user.userId == userId) {
					pendingAddUser = user;
					break;
				}
			}
        	if (pendingAddUser == null) {
        		pendingAddUser = new PendingAddUser();
        		pendingAddUser.userId = userId;
        		pendingAddUser.inviterId = inviterId;
        		userList.add(pendingAddUser);
        	} else {
        		TZLog.e(TAG, "addPendingAddUserOfGroup add duplicate pending userId = " + userId);
        	}
		}
    }
    
    /**
     * Removing a missing group or user does nothing. When the last user of a group goes, the key
     * is dropped: group 5 holding [7], remove 7, the list is empty, key 5 is removed, and
     * hasPendingAddUsers(5) becomes false.
     */
    public void removePendingAddUser(long groupId, long userId) {
    	TZLog.i(TAG, "removePendingAddUserOfGroup groupId = " + groupId + " userId = " + userId);
    	synchronized (pendingAddUsers) {
    		ArrayList<PendingAddUser> userList = pendingAddUsers.get(groupId);
        	if (userList != null) {
    			PendingAddUser pendingAddUser = null;
    			for (PendingAddUser user : userList) {
					if (user.userId == userId) {
						pendingAddUser = user;
						break;
					}
				}
    			if (pendingAddUser != null) {
    				userList.remove(pendingAddUser);
    			}
    			
    			if (userList.size() == 0) {
    				pendingAddUsers.remove(groupId);
    			}
        	}
		}
    }
    
    
    /**
     * A user who cannot manage the group, as judged by canManageGroup, gets the quit dialog
     * instead. Otherwise the network and login checks must pass before deletion continues through
     * deleteGroupOrWarnInCall, which still asks the user to confirm.
     */
    public void onGroupSelected(final GroupModel group, final DTActivity context,
            final DialogInterface.OnClickListener listener) {
        if (!canManageGroup(group)) {
            DialogUtil.showQuitGroupDialog(context, group.getGroupId(), group.getGroupType());
            return ;
        }

        if (!checkConnectedForOperation(context)) {
            return ;
        }

        deleteGroupOrWarnInCall(group, context);
    }

    /**
     * Dispatches on the message type. Each case casts to the concrete message class its handler
     * expects, so the type code and the class must agree. Unlisted types are ignored.
     */
    public void handleGroupMessage(DTMessage msg) {
        int msgType = msg.getMsgType();
        switch (msgType) {
            case 271: {
                saveGroupInfoMessage(msg);
                break;
            }
            case 272: {
                // Type 272 is answered by GroupManager2.replyGroupInfo instead of being handled
                // here.
                GroupManager2.getInstance().replyGroupInfo(msg);
                break;
            }
            case 292: {
                handleSyncGroupContactInfoMessage(msg);
                break;
            }
            case 1025: {
                TZLog.i(TAG, String.format("MSG_TYPE_GROUP_ADD_USER_HINT"));
                handleAddUserHint(msg);
                break;
            }
            case 1026: {
                TZLog.i(TAG, String.format("MSG_TYPE_GROUP_DEL_USER_HINT"));
                handleDeleteUserHint(msg);
                break;
            }
            // user quit (1027) or join (1028) group
            case 1027:
            case 1028: {
            	// Both codes carry the JSON {"group": id, "users": [...]} written by
            	// buildJoinOrQuitContent.
            	DtGroupCommonMessage groupMessage = (DtGroupCommonMessage) msg;
            	handleUserJoinOrQuitGroupMessage(groupMessage);
            	break;
            }
            case 308: {
            	// 308 is the type sent by inviteUserIntoGroupByGroupMember.
            	handleInviteUserIntoGroupByMemberMessage((DtGroupCommonMessage)msg);
            	break;
            }
            case 288: {
            	TZLog.i(TAG, String.format("MSG_TYPE_PRIVATE_GROUP_DELETE"));
            	// The content is the bare group id. It is trimmed because deletePrivateGroup
            	// parses it with Long.valueOf, which rejects surrounding whitespace.
            	String groupId = msg.getContent().trim();
            	deletePrivateGroup(groupId);
            	break;
            }
            case 1035:
            	// 1035 is the type sent by sendQuitTemporaryGroupMessage; the sender is the member
            	// who left.
            	handleTemporaryGroupMemberQuitMessage(msg);
            	break;
            default: {
                break;
            }
        }
    }
    
    /**
     * Does nothing when the conversation is unknown or has no members. Otherwise it lowers the
     * member count, removes the sender from the members, and passes the message on with its
     * content replaced by the sender's id. It then re-downloads the group, deletes the member's
     * database row, drops the user from the group model and posts a LabelHolder event.
     */
    public void handleTemporaryGroupMemberQuitMessage(DTMessage msg) {
    	TZLog.i(TAG, "handleTemporaryGroupMemberQuitMessage, msg: " + msg.toString());
		Conversation conversation = ConversationManager.getInstance().getConversationById(msg.getConversationUserId());
        if(conversation == null) {
        	
        	return;
        }
        
        ArrayList<ConversationMember> members = conversation.getMembers();
		if (members == null || members.isEmpty()) {
			return;
		}
        
        // The count is lowered without going below zero: 4 becomes 3, and 0 stays 0. This happens
        // before the search, so the count drops even when the sender is not found among the
        // members.
        int size = conversation.getMemberCount();
        if (size != 0) {
        	--size;
        }
        
        conversation.setMemberCount(size);
        for (int i = 0; i < members.size(); ++i) {
            ConversationMember temp = members.get(i);
            // Breaking right after members.remove(i) avoids walking on over the shifted indices.
            if (temp.getUserId().equals(msg.getSenderId())) {
                members.remove(i);
                msg.setContent(temp.getUserId());
            	ConversationManager.getInstance().handleMessage(msg);
                // The conversation's user id must parse as a long for the re-download.
                downloadGroup(Long.parseLong(conversation.getUserId()));
                DatabaseHelper.getInstance().deleteConversationManagerMember(temp);
                break;
            }
        }
		GroupModel groupModel = conversation.getGroupModel();
		if (groupModel != null) {
			groupModel.removeItemByUserId(Long.parseLong(msg.getSenderId()));
		}
    	// Posted even when the sender was not found, so subscribers refresh regardless.
    	org.greenrobot.eventbus.EventBus.getDefault().post(new LabelHolder(conversation.getUserId()));
    }

    /**
     * For group 42 and users ["7","9"] the result holds "group":42 and "users":["7","9"]. The ids
     * stay strings, which is why parseGroupMembersJson reads them with getString. Returns "" on
     * JSONException.
     */
    public static String buildJoinOrQuitContent(long groupId, ArrayList<String> users) {
    	JSONObject jsonObject = new JSONObject();
        try {
        	jsonObject.put("group", groupId);
			JSONArray jsonArray = new JSONArray(users);
			jsonObject.put("users", jsonArray);			
		} catch (JSONException e) {
			TZLog.i(TAG, "makeJoinOrQuitGroupMessageContent exception = " + org.apache.commons.lang.exception.ExceptionUtils.getFullStackTrace(e));
			return "";
		}
		
		return jsonObject.toString();
	}
    
    /**
     * Stores the group id in LocalInfoPrefs under the given key. handleAutoInviteToGroupMessage
     * reads it back under the same key.
     */
    public static void inviteToGroup(String localGroupId,  long groupId) {
    	TZLog.i("GroupMgrinvite", "invite to group, inviteKey and groupId: " + localGroupId + "--" + groupId);
    	LocalInfoPrefs.saveLongByKeyValue(localGroupId, groupId);
    }
    
    /**
     * Resolves the group saved by inviteToGroup and, if the group is cached and inviteeId is
     * positive, issues addGroupUsers for that one user. The contact comes from the local contact
     * when there is one; otherwise it is built from the passed id, elraniaId and userName, with
     * contactId left at its default. Any other case adds no one.
     */
    public static void handleAutoInviteToGroupMessage(Long inviteeId, String localId,String userName, long elraniaId){
    	TZLog.i("GroupMgrinvite", "handleAutoInviteToGroupMessage called!! receive auto join group message, invitee's id:  " + inviteeId + "--inviteK: " + localId);
    	long groupID = LocalInfoPrefs.getLongByKey(localId);
    	// A stored value of 0 or less is treated as no saved group.
    	if(groupID > 0){
    		TZLog.i("GroupMgrinvite", "handleAutoInviteToGroupMessage!!,find local groupId! has local group id, is: " + groupID);
    		GroupModel tempGroupModel = ContactDataMgr.getInstance().getGroupById(groupID);
    		if(tempGroupModel!= null){
    			TZLog.i("GroupMgrinvite", "handleAutoInviteToGroupMessage,found group by id, groupName: " + tempGroupModel.getGroupName());
    			if(inviteeId > 0){
    				ContactListItemModel inviteeContact = ContactDataMgr.getInstance().getElraniaUserById(inviteeId);
    				if(inviteeContact != null){
    					TZLog.i("GroupMgrinvite", "handleAutoInviteToGroupMessage,has contact of userId, user is: " + inviteeContact.getContactNameForUI());
        				DTGroupContact groupContact = new DTGroupContact();
        				groupContact.contactId = inviteeContact.getContactId();
        				groupContact.elraniaID = inviteeContact.getElraniaId();
        				groupContact.userID = inviteeContact.getUserId();
        				groupContact.displayName = inviteeContact.getContactNameForUI();
        				ArrayList<DTGroupContact> contactList = new ArrayList<DTGroupContact>();
        				contactList.add(groupContact);
        				GroupManager.getInstance().addGroupUsers(groupID, contactList);
    				}else{
    					//build one contact for new user, and add it in group.
    					DTGroupContact groupContact = new DTGroupContact();
        				groupContact.elraniaID = elraniaId;
        				groupContact.userID = inviteeId;
        				groupContact.displayName = userName;
        				ArrayList<DTGroupContact> contactList = new ArrayList<DTGroupContact>();
        				contactList.add(groupContact);
        				GroupManager.getInstance().addGroupUsers(groupID, contactList);
    				}
    			}
    		}
    	}else{
    		TZLog.i("GroupMgrinvite", "handleAutoInviteToGroupMessage, cannot find local groupId with key: " + localId);
    	}
    }
    
    /**
     * Reads content in the format written by inviteUserIntoGroupByGroupMember. Each listed user
     * who is not yet pending gets a sub-user row and an entry in the in-memory group, and is
     * recorded as pending. The message is then shown in the group conversation.
     * GROUP_UPDATED_ACTION is broadcast even when the JSON fails to parse.
     */
    public final void handleInviteUserIntoGroupByMemberMessage(DtGroupCommonMessage msg) {
    	TZLog.i(TAG, "handleInviteUserIntoGroupByMemberMessage msg = " + msg.toString());
    	if (AppInfo.getInstance().getUserNumber().equals(msg.getSenderId())) {
    		// discard the message sended by self	
    		return;
    	}
    	
    	try {
			// Expected content: {"group": id, "users": [{"userName": name, "userId": id}, ...]}.
			JSONObject jsonObject = new JSONObject(msg.getContent());
			long groupId = jsonObject.getLong("group");
			JSONArray jsonArray = jsonObject.getJSONArray("users");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				String userName = item.getString("userName");
				long userId = item.getLong("userId");
				// Users already pending are skipped, so a repeated invitation adds no second row
				// or red tip. The unknown-contact registration further down still runs for them.
				if (getPendingAddUser(groupId, userId) == null) {
					ContactListItemModel listItemModel = ContactDataMgr.getInstance().getElraniaUserById(userId);
					if (listItemModel != null) {
						// Saved with the flag true and the inviter's id, unlike the false and null
						// that onAddGroupUserResponse uses once a user is really added.
						DBContactManager.saveGroupSubUser(groupId, userId, listItemModel.getElraniaId(), listItemModel.getContactId(), listItemModel.getContactNameForUI(), true, msg.getSenderId());
					} else {
						// With no local contact, the group gets a minimal model holding only the
						// id and name, and the row stores 0 for elraniaId and contactId.
						listItemModel = new ContactListItemModel();
						listItemModel.setUserId(userId);
						listItemModel.setContactName(userName);
						DBContactManager.saveGroupSubUser(groupId, userId, 0L, 0L, userName, true, msg.getSenderId());
					}
					
					ContactDataMgr.getInstance().addSubUserIntoGroup(groupId, listItemModel);
					// The sender id must parse as a long; it becomes the pending user's inviterId.
					addPendingAddUser(groupId, userId, Long.valueOf(msg.getSenderId()));
				
			    	// Only a user who can manage the group gets the red-tip flag and broadcast.
			    	if (GroupManager.getInstance().canManageGroupById(groupId)) {
			    		LocalInfoPrefs.saveBooleanByKey(LayoutContacts.groupRedTipKey, true);
                        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.GROUP_RED_TIP_ACTION));			    		
			    	}
				}
				
				// Runs for every listed user, pending or not, so a display name exists for users
				// with no contact.
				DTContact contact = ContactUtil.lookupContact(userId);
				if (contact == null) {
					TZLog.i(TAG, "handleInviteUserIntoGroupByMemberMessage add user = " + userId + " name = " + userName + " into unknownList");
				    DTContact untionwContact = new DTContact();
		            untionwContact.setUserId(userId);
		            untionwContact.setDisplayName(userName);
		            untionwContact.setIsGroup(false);
		            UnknownUserManager.getInstance().updateContact(untionwContact);					
				}
			}
			
	    	// The message arrived addressed one-to-one. Before the conversation layer sees it, it
	    	// is re-addressed to the group conversation with an empty payload and marked unread.
	    	msg.setConversationId(String.valueOf(groupId));
	    	msg.setConversationUserId(String.valueOf(groupId));
	    	msg.setGroupChat(true);
	    	msg.setContent("");
	    	msg.setIsRead(0);
	    	ConversationManager.getInstance().handleMessage(msg);			
		} catch (JSONException e) {
			e.printStackTrace();
			TZLog.e(TAG, "handleInviteUserIntoGroupByMemberMessage json exception = " + org.apache.commons.lang.exception.ExceptionUtils.getFullStackTrace(e));
		}
    	
    	DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.GROUP_UPDATED_ACTION));
    }
    
    /**
     * Sends a 308 message one-to-one to the group owner: both conversation ids are the owner's id
     * and group chat is off. The content lists each user's display name and id under "users", with
     * the group id under "group". This is the format handleInviteUserIntoGroupByMemberMessage
     * parses on the owner's side.
     */
    public void inviteUserIntoGroupByGroupMember(GroupModel groupModel, ArrayList<ContactListItemModel> userChangedList) {
    	TZLog.i(TAG, "inviteUserIntoGroupByGroupMember groupId = " + groupModel.getGroupId());
    	DtGroupCommonMessage dtGroupCommonItem = new DtGroupCommonMessage();
    	
    	
    	dtGroupCommonItem.setMsgType(308);
    	dtGroupCommonItem.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
    	dtGroupCommonItem.setGroupId(String.valueOf(groupModel.getGroupId()));
    	dtGroupCommonItem.setConversationId(String.valueOf(groupModel.getGroupOwnerId()));
        dtGroupCommonItem.setConversationUserId(String.valueOf(groupModel.getGroupOwnerId()));
    	dtGroupCommonItem.setGroupChat(false);
        dtGroupCommonItem.setSenderId(AppInfo.getInstance().getUserNumber());
    	
    	JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("group", groupModel.getGroupId());
			JSONArray jsonArray = new JSONArray();
			for (ContactListItemModel item : userChangedList) {
				JSONObject userInfo = new JSONObject();
				userInfo.put("userName", item.getContactNameForUI());
				userInfo.put("userId", item.getUserId());
				jsonArray.put(userInfo);
			}
			jsonObject.put("users", jsonArray);
			String jsonRep = jsonObject.toString();
			
			TZLog.i(TAG, "inviteUserIntoGroupByGroupMember jsonRep = " + jsonRep);
			dtGroupCommonItem.setContent(jsonRep);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		TpClient.getInstance().sendMessage(dtGroupCommonItem);
    }

    /**
     * Undoes what handleInviteUserIntoGroupByMemberMessage recorded for this user: the pending
     * entry, the pending database row and the in-memory group member.
     */
    public void ignoreUserToJoinGroup(long groupId, ContactListItemModel user) {
    	TZLog.i(TAG, "ignoreUserToJoinGroup groupId = " + groupId + " elraniaId = " + user.getElraniaId());
    	removePendingAddUser(groupId, user.getUserId());
    	DBContactManager.removePendingGroupSubUser(groupId, user.getUserId());
    	ArrayList<String> memberIds = new ArrayList<String>();
    	memberIds.add(String.valueOf(user.getUserId()));
    	ContactDataMgr.getInstance().removeGroupMembers(groupId, memberIds);
    }
    
    /**
     * Builds one 310 message and re-addresses the same object to each user before sending it.
     * Every copy therefore shares the single message id allocated in createGroupCommonMessage.
     */
    public void sendAddedIntoGroupByOwnerMessage(long groupId, ArrayList<String> userChangedList) {
    	TZLog.i(TAG, "sendAddedIntoGroupByOwnerMessage groupId=" + groupId);
    	
    	DTMessage dtMessage = createGroupCommonMessage(310, groupId);
    	
    	for (String item : userChangedList) {
    		dtMessage.setConversationId(item);
        	dtMessage.setConversationUserId(item);
        	dtMessage.setGroupChat(false);
        	dtMessage.setSenderId(AppInfo.getInstance().getUserNumber());
        	
        	TpClient.getInstance().sendMessage(dtMessage);    		
    	}
    }
    
    /**
     * Same as above but with type 311. onAddGroupUserResponse picks this variant when an added
     * user had been pending.
     */
    public void sendAddedIntoGroupInviteByMemberMessage(long groupId, ArrayList<String> userChangedList) {
    	TZLog.i(TAG, "sendAddedIntoGroupInviteByMemberMessage groupId = " + groupId);
    	
    	DTMessage dtMessage = createGroupCommonMessage(311, groupId);
    	
    	for (String item : userChangedList) {
    		dtMessage.setConversationId(item);
        	dtMessage.setConversationUserId(item);
        	dtMessage.setGroupChat(false);
        	dtMessage.setSenderId(AppInfo.getInstance().getUserNumber());
        	
        	TpClient.getInstance().sendMessage(dtMessage);    		
    	}
    }

    
    /**
     * If the current user is among the listed ids, only the friend list is re-requested. Otherwise
     * the group is queued for sync, and for a quit (1027) the listed members are also removed from
     * memory and the database. The message is then shown in the group conversation. Any exception
     * is logged and the message dropped.
     */
    public final void handleUserJoinOrQuitGroupMessage(DtGroupCommonMessage msg) {
    	TZLog.i(TAG, "handleUserJoinOrQuitGroupMessage msg = " + msg.toString());
    	
    	String jsonRep = msg.getContent();
		try {
			// On malformed JSON, parseGroupMembersJson returns memberIds as null. The contains
			// call below then throws, and the broad catch drops the message.
			ParsedGroupMembers groupMembers = parseGroupMembersJson(jsonRep);
				boolean hasFriend = groupMembers.memberIds.contains(AppInfo.getInstance().getUserNumber());
				if (hasFriend) {
					ContactManager.requestFriendList();
				} else {
	                TZLog.i(TAG, "handleUserJoinOrQuitGroupMessage download group");
	                ContactDataMgr.getInstance().addSyncId(groupMembers.groupId);
	                ContactManager.downloadNextGroup();
	                if (msg.getMsgType() == 1027) {
	                	ContactDataMgr.getInstance().removeGroupMembers(groupMembers.groupId, groupMembers.memberIds);
	                	DBContactManager.deleteGroupSubUsersAsync(groupMembers.groupId, groupMembers.memberIds);
	                }
				}

                // The local receive time replaces the sender's timestamp.
                msg.setMsgTimestamp(System.currentTimeMillis());
				msg.setGroupChat(true);
				msg.setConversationUserId(String.valueOf(groupMembers.groupId));
				msg.setConversationId(String.valueOf(groupMembers.groupId));
                
				Conversation conversation = ConversationManager.getInstance().getConversationById(String.valueOf(groupMembers.groupId));
			    if(conversation == null) {
					TZLog.i(TAG, "handleUserJoinOrQuitGroupMessage convesaiton is null create it");
			    	// The member count is the listed users plus the sender: three joined users
			    	// give 4. The sender id sits in the owner position and 1 in the version
			    	// position, matching the argument order used elsewhere.
			    	ConversationUtil.createGroupConversation(String.valueOf(groupMembers.groupId), msg.getSenderId(), (groupMembers.memberIds.size() + 1), 1);
			    } else if(msg.getMsgType() == 1027){
			    	ConversationUtil.deleteMembersById(conversation, groupMembers.memberIds);
			    }
			    
		    	ConversationManager.getInstance().handleMessage(msg);
				
		} catch (Exception e) {
			TZLog.e(TAG, "handleUserJoinOrQuitGroupMessage exception = "+ org.apache.commons.lang.exception.ExceptionUtils.getFullStackTrace(e));
			return;
		}
		
    }
    
    public void handleAddUserHint(DTMessage msg) {
        TZLog.i(TAG, "GroupMgr...addUserHint...IsValid=0...ConversationId=" + msg.getConversationId());
        DtGroupEditMessage groupMessage = (DtGroupEditMessage) msg;
        // The type is read from bits of the group id itself, so this works even when no group
        // model is cached.
        int groupType = GroupUtils.getGroupTypeBits(groupMessage.getGroupId());
        if (6 != groupType) {
        	// Sets 0 on the conversation; handleDeleteUserHint sets 1, the same value used after
        	// quitting or deleting a group.
        	ConversationManager.getInstance().updateIsValidByUserId(groupMessage.getGroupId(),
                    null, 0);
        }
    }

    public void handleDeleteUserHint(DTMessage msg) {
    	TZLog.i(TAG, "GroupMgr...deleteUserHint...IsValid=1...ConversationId=" + msg.getConversationId());
        DtGroupEditMessage groupMessage = (DtGroupEditMessage) msg;
        int groupType = GroupUtils.getGroupTypeBits(groupMessage.getGroupId());
        if (6 != groupType) {
        	ConversationManager.getInstance().updateIsValidByUserId(groupMessage.getGroupId(),
                    null, 1);
        }
    }

    /**
     * Gson turns the JSON payload into a ConMemberSysEntity. Each member entry becomes a
     * ConversationMember of the group session, is added to the in-memory group conversation when
     * there is one, and is inserted into the database. A null or empty payload returns at once.
     */
    public void handleSyncGroupContactInfoMessage(DTMessage syncGroupContactInfoMessage) {
        String strContent = ((DtSyncGroupContactInfoMessage) syncGroupContactInfoMessage).getGroupInfoJsonRep();
        if (null == strContent || "".equals(strContent)) {
            return;
        }
        TZLog.i(TAG, "GroupMgr...SYN_GROUP_CONTACT_INFO...strContent=" + strContent);

        // For a non-generic class this TypeToken yields the same Type as ConMemberSysEntity.class.
        Type synGroupContactConMembersEntityType = new TypeToken<ConMemberSysEntity>() {}.getType();
        Gson gson = new Gson();
        ConMemberSysEntity contactInfo = (ConMemberSysEntity) gson.fromJson(strContent, synGroupContactConMembersEntityType);
        if (contactInfo != null) {
            String groupSessionId = contactInfo.getGroupSessionId();
            Conversation tempConversation = ConversationManager.getInstance().getGroupConversation(groupSessionId);

            ArrayList<ConMemberEntity> resGroupInfo = new ArrayList<ConMemberEntity>();
            resGroupInfo.addAll(contactInfo.getGroupInfoForSynDevice());
            TZLog.i(TAG, "GroupMgr...SYN_GROUP_CONTACT_INFO...groupSessionId=" + groupSessionId);
            if (resGroupInfo.size() > 0) {
                for (ConMemberEntity itemContact : resGroupInfo) {
                    ConversationMember conversationMember = new ConversationMember();
                    conversationMember.setConversationId(groupSessionId);
                    conversationMember.setUserId(String.valueOf(itemContact.getContactUserId()));
                    conversationMember.setUsername(itemContact.getContactDisplayName());
                    conversationMember.setElraniaId(String.valueOf(itemContact.getElraniaId()));
                    // The current account is skipped with continue, so it is neither added to the
                    // conversation nor saved.
                    if(AppInfo.getInstance().getUserNumber().equals(conversationMember.getUserId())) {
                    	TZLog.i(TAG, "GroupMgr...SYN_GROUP_CONTACT_INFO...UserId=Me");
                    	continue;
                    } else{
                        if (tempConversation != null) {
                            ConversationUtil.addMemberIfAbsent(conversationMember, tempConversation);
                        }
                    }
                    TZLog.i(TAG, "GroupMgr...SYN_GROUP_CONTACT_INFO...UserId=" + conversationMember.getUserId());
                    // The database insert happens even when the conversation is not in memory. It
                    // is skipped only when isSameAccount matches the member id against the
                    // conversation id.
                    if (!ConversationUtil.isSameAccount(conversationMember.getUserId(), conversationMember.getConversationId())) {
                        DatabaseHelper.getInstance().insertConversationManager(conversationMember);

                    }
                }
            }
        }
    }

    /**
     * Writes the value and returns it, so it can be used inline in an expression.
     */
    public static int setLastOpResult(GroupManager groupManager, int i) {
        groupManager.lastOpResult = i;
        return i;
    }

    /**
     * Group id and member ids, as the decimal strings found under "users".
     */
    public class ParsedGroupMembers
    {
    	public long groupId;
    	public ArrayList<String> memberIds;
    }
    
    /**
     * For content {"group":5,"users":["7","9"]}, the result is groupId 5 and memberIds ["7","9"].
     * On JSONException the object is returned partly filled: groupId is set if "group" was read,
     * and memberIds stays null.
     */
    public ParsedGroupMembers parseGroupMembersJson(String jsonRep) {
    	ParsedGroupMembers parsedContent = new ParsedGroupMembers();
		try {
			JSONObject jsonObject = new JSONObject(jsonRep);
			parsedContent.groupId = jsonObject.getLong("group");
			JSONArray jsonArray = jsonObject.getJSONArray("users");
			ArrayList<String> memberIds = new ArrayList<String>();
			for (int i = 0; i < jsonArray.length(); i++) {
				memberIds.add(jsonArray.getString(i));
			}
			parsedContent.memberIds = memberIds;
			return parsedContent;
		} catch (JSONException e) {
		    TZLog.e(TAG, "getGroupMembersByJsonRep json exception");
			return parsedContent;
		}
	}
    
    /**
     * True for any type-1 group, and for a type-6 group only when its owner is the current user. A
     * type-6 group owned by someone else gives false, so onGroupSelected offers the quit dialog.
     */
    public boolean canManageGroup(GroupModel group) {
        return group.getGroupType() == 1 ||
                (group.getGroupType() == 6
                    && group.getGroupOwnerId() == AppInfo.getInstance().getUserNumberLong());
    }

    /**
     * Wraps one contact in addGroupUsers. If a callback is given, it is registered under the
     * returned cookie so onAddGroupUserResponse can run it.
     */
    public void addGroupMember(final long groupId, final ContactListItemModel user, final PendingAddCallback callback) {
		ArrayList<DTGroupContact> userList = new ArrayList<DTGroupContact>();
		DTGroupContact groupContact = new DTGroupContact();
		groupContact.userID = user.getUserId();
		groupContact.elraniaID = user.getElraniaId();
		groupContact.displayName = user.getContactNameForUI();
		groupContact.contactId = user.getContactId();
		userList.add(groupContact);
		int cookie = GroupManager.getInstance().addGroupUsers(groupId, userList);
		if (callback != null) {
			pendingAddCallbacks.put(cookie, callback);
		}

    }
    
    /**
     * Unknown cookies are logged and ignored. On success, a GroupModel owned by the current user
     * is built from the command's name and type and the response's ids, version and count, then
     * saved with its sub-users. For types other than 6, group info is also pushed to the members
     * and the model attached to an existing conversation. Success or not, the command is removed
     * and the listeners notified.
     */
    public void onAddGroupResponse(DTAddGroupResponse resp) {
        TZLog.i(TAG, String
                .format("onAddGroupResponse errCode(%d) cmdCookie(%d) groupId(%d)", resp.getErrCode(), resp.getCommandCookie(), resp.groupID));

        DTAddGroupCmd addGroupCmd = (DTAddGroupCmd) pendingCommands.get(resp.getCommandCookie());
        if (addGroupCmd == null) {
            TZLog.e(TAG, String.format("onAddGroupResponse no Group in adding return"));
            return;
        }


        if (resp.getErrCode() == 0) {
        	
        	TZLog.i(TAG, "groupType = " + addGroupCmd.groupType + ", userCount = " + resp.userCount);
            //succeed to add group, save it in db.
            GroupModel group = new GroupModel();
            group.setGroupOwnerId(Long.valueOf(AppInfo.getInstance().getUserNumber()));
            group.setGroupName(addGroupCmd.groupName);
            group.setGroupType(addGroupCmd.groupType);
            group.setElraniaId(resp.elraniaID);
            group.setGroupId(resp.groupID);
            group.setGroupVersion(resp.groupVersion);
            group.setUserCount(resp.userCount);
            group.isFirstEnterChat = true;
            DBContactManager.saveGroup(group);
            
            //save group contact in db.
            ArrayList<ContactListItemModel> subUsers = new ArrayList<ContactListItemModel>();
            for (DTGroupContact user : addGroupCmd.subUsers) {
                // Both sides unbox to long, so this is a numeric compare. The creator is in
                // subUsers (createNewGroup and buildGroupContacts add self) but is skipped, so
                // only the others become sub-users.
                if (user.userID == Long.valueOf(AppInfo.getInstance().getUserNumber())) {
                    continue;
                }

                ContactListItemModel groupSubUser = new ContactListItemModel();
                groupSubUser.setContactId(user.contactId);
                groupSubUser.setElraniaId(user.elraniaID);
                groupSubUser.setUserId(user.userID);
                groupSubUser.setContactName(user.displayName);
                subUsers.add(groupSubUser);
                DBContactManager.saveGroupSubUser(resp.groupID, user.userID
                        , user.elraniaID, user.contactId, user.displayName, false, null);
            }

            if(subUsers.size() > 0) {
            	group.addSubUserList(subUsers);
            }
            
            //send group message to new group.
            if(addGroupCmd.groupType != 6) {
            	GroupManager2.getInstance().sendGroupInfo(group, subUsers, null);
            	GroupManager2.getInstance().syncGroupContactInfo(String.valueOf(resp.groupID));
            	
            	Conversation conversation =  ConversationManager.getInstance().getConversationById(String.valueOf(group.getGroupId()));
            	if(conversation != null) {
            		conversation.setGroupModel(group);
            	}
            }
        } else {
            TZLog.e(TAG, "onAddGroupResponse errorCode=" + resp.getErrCode());
        }

        // Removed on both success and failure, before the listeners run.
        pendingCommands.remove(addGroupCmd.getCommandCookie());
        for (GroupResponseListener listener : groupListeners) {
            listener.onAddGroupResponse(resp, addGroupCmd);
        }
    }

    /**
     * On success, the cached group is used or a minimal one created. Each added user other than
     * self is saved, and pending entries are cleared. The conversation and members are then
     * synced: type 6 through join and added messages, other types through group info. On failure
     * an error dialog is shown. After that the command is removed, a TimeHolder posted, the
     * listeners called and any addGroupMember callback run.
     */
    public void onAddGroupUserResponse(DTUpdateGroupUsersResponse resp) {
    	int groupType = GroupUtils.getGroupTypeBits(resp.groupID);
        TZLog.i(TAG, String.format("onAddGroupUserResponse errCode(%d) cookie(%d) userCount(%d) groupId(%d) goupType(%d)", resp.getErrCode(),
                resp.getCommandCookie(),resp.userCount, resp.groupID, groupType));

        DTUpdateGroupUsersCmd cmd = (DTUpdateGroupUsersCmd) pendingCommands.get(resp.getCommandCookie());
        GroupModel targetGroup = null;
        if (cmd == null) {
            TZLog.e(TAG, String.format("onAddGroupUserResponse updateGroupUsersCmd is null"));
            return;
        }
 
        if (resp.getErrCode() == 0) {
        	targetGroup = ContactUtil.getGroupModel(resp.groupID);
        	
        	if(targetGroup == null) {
			   TZLog.i(TAG, "groupModel is null create it");
			   targetGroup = new GroupModel();
			   targetGroup.setGroupId(resp.groupID);
			   // The owner comes from the command, resolved in addGroupUsers; the type comes from
			   // the id bits.
			   targetGroup.setGroupOwnerId(cmd.groupOnwerId);
			   int targetGroupType = GroupUtils.getGroupTypeBits(resp.groupID);
			   targetGroup.setGroupType(targetGroupType);
		   }
        	
        	targetGroup.setGroupVersion(resp.groupVersion);
        	targetGroup.setUserCount(resp.userCount);

            //save group contact in db.
            ArrayList<ContactListItemModel> subUsers = new ArrayList<ContactListItemModel>();
            boolean addBuddy = false;
            for (DTGroupContact user : cmd.AddedChildUserIDs) {
            	
            	if (user.userID == Long.valueOf(AppInfo.getInstance().getUserNumber())) {
                    continue;
                }
                
            	
            	ContactListItemModel groupSubUser = new ContactListItemModel();
            	groupSubUser.setContactId(user.contactId);
            	groupSubUser.setElraniaId(user.elraniaID);
            	groupSubUser.setUserId(user.userID);
            	groupSubUser.setContactName(user.displayName);
            	TZLog.i(TAG, "onAddGroupUserResponse added userId = " + user.userID + " name = " + user.displayName + " elraniaId = " + user.elraniaID);
            	subUsers.add(groupSubUser); 
            	
                DBContactManager.saveGroupSubUser(resp.groupID, user.userID
                        , user.elraniaID, user.contactId, user.displayName, false, null);
                
                if (targetGroup.getGroupType() != 6) {
                	// Groups other than type 6 also get an add-user hint for each new member.
                	GroupManager2.getInstance().sendAddUserHint(String.valueOf(user.userID), resp.groupID);
				}
                
                // A pending user was already put into the in-memory group by
                // handleInviteUserIntoGroupByMemberMessage. Removing them here stops a duplicate
                // when subUsers is added below. addBuddy then selects message 311 over 310.
                PendingAddUser pendingAddUser = getPendingAddUser(resp.groupID, user.userID);
                if (pendingAddUser != null) {
					removePendingAddUser(resp.groupID, user.userID);
					targetGroup.removeItemByUserId(user.userID);
					addBuddy = true;
				}
            }
            
            DBContactManager.updateGroupVersionAndCount(targetGroup.getGroupId(),
    				resp.groupVersion, resp.userCount);
            
            TZLog.i(TAG, "onAddGroupUserResponse groupId = " + targetGroup.getGroupId() + " groupName = " + targetGroup.getGroupName() + " groupType = " + targetGroup.getGroupType());
            
            targetGroup.addSubUserList(subUsers);
            
            if(targetGroup.getGroupType() == 6) {
            	/**
                 * Conversation add member of group 
                 */
            	String groupId = String.valueOf(resp.groupID);
            	Conversation tempConversation = ConversationManager.getInstance().getConversationById(groupId);
                // A missing conversation is created from the model's owner and count and the
                // response version. An existing one is updated in the database and in memory with
                // the model's version, count and owner.
                if(tempConversation == null) {
            		TZLog.i(TAG, "onAddGroupUserResponse conversation is null create it");
                	tempConversation = ConversationUtil.createGroupConversation(groupId, String.valueOf(targetGroup.getGroupOwnerId()), targetGroup.getUserCount(), (int) resp.groupVersion);
                } else {
            		TZLog.i(TAG, "onAddGroupUserResponse update the conversation info");
                	DBContactManager.updateConversationAsync(null, (int)targetGroup.getGroupVersion()
                    		, targetGroup.getUserCount(), groupId, String.valueOf(targetGroup.getGroupOwnerId()));
                	DBContactManager.updateGroupVersionAsync((int)targetGroup.getGroupVersion(), targetGroup.getUserCount(), targetGroup.getGroupId());
                    tempConversation.setGroupVersion((int)targetGroup.getGroupVersion());
                    tempConversation.setMemberCount(targetGroup.getUserCount());
                    tempConversation.setGroupOwnerId(String.valueOf(targetGroup.getGroupOwnerId()));
                }
                
                // Saves every sub-user of the model, not only the newly added ones.
                ConversationUtil.saveConversationMembers(tempConversation, targetGroup.getSubUserList());
                ArrayList<String> memberList = new ArrayList<String>();
                for (ContactListItemModel item : subUsers) {
                	memberList.add(String.valueOf(item.getUserId()));
				}
                // The join notice goes to each sub-user of the model, the new ones included, and
                // lists only the new ids.
                GroupManager.getInstance().sendUserJoinGroupMessage(targetGroup.getGroupId(), memberList, targetGroup);
                
                // One pending user is enough to send 311 to all added users: adding A (pending)
                // and B together sends 311 to both.
                if (addBuddy) {
					// this user is pending and added by some group member 
                	GroupManager.getInstance().sendAddedIntoGroupInviteByMemberMessage(targetGroup.getGroupId(), memberList);
				} else {
					GroupManager.getInstance().sendAddedIntoGroupByOwnerMessage(targetGroup.getGroupId(), memberList);
				}
            } else {
            	targetGroup.addSubUserList(subUsers);
            	//send group message to update group.
            	GroupManager2.getInstance().sendGroupInfo(targetGroup, subUsers, null);
            	GroupManager2.getInstance().syncGroupContactInfo(String.valueOf(resp.groupID));
            	
            	// Only type-3 groups have their conversation set back to 0 after an add.
            	if (targetGroup.getGroupType() == 3) {
	            	Conversation conversation = ConversationManager.getInstance().getConversationById(String.valueOf(resp.groupID));
	            	if (conversation != null) {
	            		ConversationManager.getInstance().updateIsValidByConId(conversation.getConversationId(), 0);
					}
				}
            }
        } else {
        	// The failure dialog names the operation and shows the server's error code.
        	showGroupOperationFailed(R.string.pstn_group_add_member_failed, resp.getErrCode());
        }

        pendingCommands.remove(cmd.getCommandCookie());
        
        // Carries the command's group id and targetGroup, which is still null when the server
        // reported an error.
        org.greenrobot.eventbus.EventBus.getDefault().post(new TimeHolder(cmd.groupID, targetGroup));
        for (GroupResponseListener listener : groupListeners) {
            listener.onUpdateGroupUsersResult(resp, cmd);
        }
        
        
		// Runs after the listeners, on success and error alike, then is removed. It does not run
		// when the cookie was unknown, because the method returned earlier.
		PendingAddCallback callback = pendingAddCallbacks.get(cmd.getCommandCookie());
		if (callback != null) {
			TZLog.i(TAG, "OnAddGroupuserResponse remove listener");
			callback.onFinished();
			pendingAddCallbacks.remove(cmd.getCommandCookie());
		}
		
    }

    /**
     * The group is looked up in contacts first and then among talk groups. Each removed id loses
     * its database row. Type 6 then sends quit notices and trims the conversation; other types
     * push group info listing the removed contacts. Listeners are called with the command's ids
     * whatever the outcome.
     */
    public void onDeleteGroupUserResponse(DTUpdateGroupUsersResponse resp) {
        TZLog.i(TAG, String.format("onDeleteGroupUserResponse errCode(%d) cmdCookie(%d) groupId(%d)", resp.getErrCode(), resp.getCommandCookie(), resp.groupID));
        DTUpdateGroupUsersCmd cmd = (DTUpdateGroupUsersCmd) pendingCommands.get(resp.getCommandCookie());
        if (cmd == null) {
            TZLog.e(TAG, String.format("onDeleteGroupUserResponse updateGroupUsersCmd is null"));
            return;
        }

        if (resp.getErrCode() == 0) {
            //succeed to del subusers in group, update db record.
            GroupModel group = ContactUtil.getGroupModel(resp.groupID);
            if(group == null) {
                group = TalkManager.getInstance().getTalkGroup(String.valueOf(resp.groupID));
            }
            if (group != null) {
                ArrayList<ContactListItemModel> subUsers = new ArrayList<ContactListItemModel>();
                // Ids with no local contact still lose their database row, but they are left out
                // of the removed list passed to sendGroupInfo.
                for (Long user : cmd.DelChildUserIDs) {
                    ContactListItemModel item = ContactDataMgr.getInstance().getElraniaUserById(user);
                    if(item != null) {
                        subUsers.add(item);
                    }

                    DBContactManager.deleteGroupSubUser(group.getGroupId(), user);
                    if (group.getGroupType() != 6) {
                    	GroupManager2.getInstance().sendDeleteUserHint(String.valueOf(user), resp.groupID);
					}
                }
                
                // Only the version is stored here; the add path also stores the user count.
                DBContactManager.updateGroupVersion(group.getGroupId(), resp.groupVersion);
                
                if (group.getGroupType() == 6) {
                	ArrayList<String> memberList = new ArrayList<String>();
	                for (Long user : cmd.DelChildUserIDs) {
	                	memberList.add(String.valueOf(user));
					}
					sendUserQuitGroupMessage(
							group.getGroupId(), memberList, group);
					Conversation conversation = ConversationManager.getInstance().getConversationById(String.valueOf(resp.groupID));
					if (conversation != null) {
						ConversationUtil.deleteMembersById(conversation, memberList);
					}
				} else {
					// send this message to other members for local sync
					GroupManager2.getInstance().sendGroupInfo(group, null, subUsers);
					GroupManager2.getInstance().syncGroupContactInfo(String.valueOf(resp.groupID));
				}
            } else {
                TZLog.e(TAG, String.format("onDeleteGroupUserResponse Can't find group model"));
                // This dialog appears only when the server succeeded but no model was found. A
                // non-zero error code goes straight to the listener notification.
                showGroupOperationFailed(R.string.pstn_group_kickoff_member_failed, resp.getErrCode());
            }
        }

        for (GroupResponseListener listener : groupListeners) {
            listener.onGroupUsersUpdated(resp, cmd.DelChildUserIDs);
        }

        pendingCommands.remove(cmd.getCommandCookie());

        String groupIdStr = String.valueOf(cmd.groupID);
        if(TalkManager.getInstance().isTalkGroup(groupIdStr)) {
            // Reads the first removed id, so a talk-group deletion needs a non-empty
            // DelChildUserIDs.
            org.greenrobot.eventbus.EventBus.getDefault().post(new NamedEvent(groupIdStr, cmd.DelChildUserIDs.get(0), resp.getErrCode()));
        }
    }
    
	/**
	 * On success the name stored is the one taken from the command, not from the response.
	 */
	public void onUpdateGroupNameResponse(DTUpdateGroupNameResponse resp) {
		TZLog.i(TAG, String
				.format("onUpdateGroupNameResponse errCode(%d) cmdCookie(%d) groupId(%d)",
						resp.getErrCode(), resp.getCommandCookie(), resp.groupID));
		DTUpdateGroupNameCmd cmd = (DTUpdateGroupNameCmd) pendingCommands
				.get(resp.getCommandCookie());
		if (cmd == null) {
			TZLog.e(TAG, String.format("onUpdateGroupNameResponse updateGroupNameCmd is null"));
			return;
		}

		if (resp.getErrCode() == 0) {
			DBContactManager.updateGroupName(cmd.groupID, cmd.groupName);
		} else {
			showGroupOperationFailed(R.string.pstn_group_update_group_info_failed, resp.getErrCode());
		}

		for (GroupResponseListener listener : groupListeners) {
			listener.onUpdateGroupNameResponse(resp);
		}
	}

    /**
     * Not keyed by cookie: deleteGroup2 registers nothing, so the work is driven by resp.groupID.
     * On success the others are notified and the group is removed from the database.
     * deletePrivateGroup then marks the conversation, and the current activity's pending dialog is
     * cancelled.
     */
    public void onDeleteGroupResponse(DTDelGroupResponse resp) {
        TZLog.i(TAG, String.format("onDeleteGroupResponse errCode(%d) cmdCookie(%d) groupId(%d)", resp.getErrCode(), resp.getCommandCookie(), resp.groupID));
        if (resp.getErrCode() == 0) {
        	GroupManager2.getInstance().sendDeletePrivateGroupInfo(resp.groupID);
        	DBContactManager.deleteGroup(resp.groupID);
        	deletePrivateGroup(String.valueOf(resp.groupID));
        	
        	DTActivity activity = DTApplication.getInstance().getDtActivity();
        	if (activity != null) {
        		activity.cancelPendingDialog();
			}
        } else {
            //show failure information
        	showGroupOperationFailed(R.string.pstn_group_delete_group_failed, resp.getErrCode());
        }

        for (GroupResponseListener listener : groupListeners) {
            listener.onDeleteGroupResponse(resp);
        }
    }

    /**
     * A null response or unknown cookie is ignored. On success, the group conversation is fetched
     * or updated with the owner, the member count (the size of childUsers) and the version
     * (verCode). The command is removed on error too.
     */
    public void onDownloadGroupResponse(DTDownloadGroupResponse resp) {
    	if(resp == null) {
    		return;
    	}
    	TZLog.i(TAG, "onDownloadGroupResponse inGroupMgr " + resp.toString());
        DTDownloadGroupCmd dtDownloadGroupCmd = (DTDownloadGroupCmd) pendingCommands.get(resp.getCommandCookie());
        if (dtDownloadGroupCmd == null) {
            TZLog.e(TAG, String.format("onDownloadGroupResponse dtDownloadGroupCmd is null"));
            return;
        }

        if (resp.getErrCode() == 0) {
        	String groupId = String.valueOf(resp.groupID);
        	String groupOwnerId = String.valueOf(resp.groupOwnerId);
        	int groupCount = resp.childUsers.size();
        	int groupVersion = resp.verCode;
        	
        	ConversationManager.getInstance().getOrUpdateGroupConversation(groupId, groupOwnerId, groupCount, groupVersion);
        	TZLog.i(TAG, "GroupMgr...groupId="+ groupId + ",groupOwnerId=" + groupOwnerId + ",groupCount=" + groupCount);
        	
        }

        pendingCommands.remove(dtDownloadGroupCmd.getCommandCookie());
    }

    /**
     * Returns the cookie that onDownloadGroupResponse later matches.
     */
    public int downloadGroup(long groupId) {
        TZLog.i(TAG, "downloadGroup groupId " + groupId);
        DTDownloadGroupCmd cmd = new DTDownloadGroupCmd();
        cmd.setCommandCookie(DTTask.generateTaskId());
        cmd.groupID = groupId;
        pendingCommands.put(cmd.getCommandCookie(), cmd);

        TpClient.getInstance().downloadGroup(cmd);
        return cmd.getCommandCookie();
    }

    /**
     * Removes the command at once, then on success looks for the group in contacts and then among
     * talk groups. If either is found, a quit notice listing the current user goes to its members
     * and local data is cleared. If neither is found, the 1035 temporary-group quit is sent
     * instead and the method returns after its own event and broadcast.
     */
    public void onQuitGroupResponse(DTQuitGroupResponse resp) {
        TZLog.i(TAG, "onQuitGroupResponse groupId = " + resp.groupId + " errorCode = " + resp.getErrCode() + " cookie: " + resp.getCommandCookie());
        DTQuitGroupCmd quitGroupCmd = (DTQuitGroupCmd) pendingCommands.get(resp.getCommandCookie());
        pendingCommands.remove(resp.getCommandCookie());
        
        if (resp.getErrCode() == 0) {
        	GroupModel groupModel = ContactDataMgr.getInstance().getGroupById(resp.groupId);
        	String groupName;
            if (groupModel != null) {
				ArrayList<String> memberList = new ArrayList<String>();
				memberList.add(AppInfo.getInstance().getUserNumber());
				sendUserQuitGroupMessage(resp.groupId,
						memberList, groupModel);
				groupName = groupModel.getGroupName();
			} else {
                groupModel = TalkManager.getInstance().getTalkGroup(String.valueOf(resp.groupId));
                if (groupModel == null) {
                    TZLog.e(TAG, "onQuitGroupResponse groupModel is null");
                    sendQuitTemporaryGroupMessage(String.valueOf(resp.groupId));
                    ConversationManager.getInstance().updateIsValidByUserId(resp.groupId, "",  1);
                    // The early return skips the final post, so the event is posted here with the
                    // response's group id.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new CountedTimeHolder(resp.groupId, resp.getErrCode()));
                    Intent broadCastIntent = new Intent(BroadcastActions.GROUP_UPDATED_ACTION);
                    broadCastIntent.putExtra("groupId", resp.groupId);
                    DTApplication.getInstance().sendBroadcast(broadCastIntent);
                    return;
                }else {
                    TZLog.d(TAG, "is talk group: " + resp.groupId);
                    ArrayList<String> memberList = new ArrayList<String>();
                    memberList.add(AppInfo.getInstance().getUserNumber());
                    sendUserQuitGroupMessage(resp.groupId,
                            memberList, groupModel);
                    groupName = groupModel.getGroupName();
                }
            }
            DebugLogger.logObject("groupModel shoudl not be null", groupModel);

            // Database rows, stored HD images and the in-memory group are cleared before the
            // conversation is set to 1 with the group's name.
            DBContactManager.deleteGroupAsync(resp.groupId);
            DBContactManager.deleteHdImageInfoAsync(resp.groupId);
            HdImageManager.getInstance().clearAllHdImageFiles(resp.groupId);

            ContactDataMgr.getInstance().removeGroup(resp.groupId);
            ConversationManager.getInstance().updateIsValidByUserId(resp.groupId, groupName,
                    1);
            Intent broadCastIntent = new Intent(BroadcastActions.GROUP_UPDATED_ACTION);
            broadCastIntent.putExtra("groupId", groupModel.getGroupId());
            DTApplication.getInstance().sendBroadcast(broadCastIntent);
        }
        // Reads the group id from the command, so the cookie must have been registered by
        // quitGroup.
        org.greenrobot.eventbus.EventBus.getDefault().post(new CountedTimeHolder(quitGroupCmd.groupId, resp.getErrCode()));
    }



    /**
     * Duplicates are detected with contains, that is by equals, and ignored.
     */
    public void addGroupListener(GroupResponseListener listener) {
        if (!groupListeners.contains(listener)) {
            groupListeners.add(listener);
        }
    }

    public void removeGroupListener(GroupResponseListener listener) {
        groupListeners.remove(listener);
    }

    public void addMessageListener(GroupMessageListener l) {
        if (!messageListeners.contains(l)) {
            messageListeners.add(l);
        }
    }

    public void removeMessageListener(GroupMessageListener l) {
        messageListeners.remove(l);
    }

    /**
     * Network reachability is checked before login, so when both fail the poor-network message is
     * the one shown. Each failure shows an info dialog whose single OK button only dismisses it,
     * and returns false.
     */
    public static boolean checkConnectedForOperation(Activity context) {

        if (!NetworkMonitor.Companion.getInstance().isReachable()) {
            String alertInfo = context.getString(R.string.operation_not_allowed_network_poor);
            CustomDialog.createWithNoteAndPrimaryButton(context, context.getString(R.string.info)
                    , alertInfo, null, context.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });

            return false;
        }

        AppConnectionManager appConnectionManager = AppConnectionManager.getInstance();
        if (!appConnectionManager.isLogined()) {
            String alertInfo = context.getString(R.string.operation_not_allowed_disconnected);
            CustomDialog.createWithNoteAndPrimaryButton(context, context.getString(R.string.info)
                    , alertInfo, null, context.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });

            return false;
        }

        return true;
    }
    
    /**
     * A present key is enough, since removePendingAddUser drops a group once its list is empty.
     */
    public boolean hasPendingAddUsers(long groupId) {
    	synchronized (pendingAddUsers) {
    		ArrayList<PendingAddUser> userList = pendingAddUsers.get(groupId);
        	if (userList != null) {
        		return true;
        	}
		}
    	
    	return false;
    }

    /**
     * Sets only the type, a fresh message id and the group id; callers add the addressing, sender
     * and content.
     */
    public static DtGroupCommonMessage createGroupCommonMessage(int msgType, long groupId) {
        DtGroupCommonMessage msg = new DtGroupCommonMessage();
        
    	msg.setMsgType(msgType);
    	msg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
    	msg.setGroupId(String.valueOf(groupId));

        return msg;
    }
    
    /**
     * An empty list sends nothing; the quit variant has no such check.
     */
    public void sendUserJoinGroupMessage(long groupId, ArrayList<String> userChangedList, GroupModel groupModel) {
    	TZLog.i(TAG, "sendUserJoinGroupMessage groupId="+ groupId + ", userChangedList size = " + userChangedList.size());

    	if (userChangedList != null && userChangedList.size() > 0) {
    		sendUserJoinOrQuitGroupMessage(1028, groupId ,userChangedList, groupModel);
		}
    }
    
    public void sendUserQuitGroupMessage(long groupId, ArrayList<String> userList, GroupModel groupModel) {
    	TZLog.i(TAG, "sendUserQuitGroupMessage groupId="+ groupId);

    	sendUserJoinOrQuitGroupMessage(1027, groupId ,userList, groupModel);
    }
    
    /**
     * Builds the JSON once and sends the same message object one-to-one to each sub-user of
     * groupModel. It then re-addresses the object to the group conversation with the local time
     * for the listeners and ConversationManager. If building the content throws, nothing is sent.
     */
    public final void sendUserJoinOrQuitGroupMessage(int msgType, long groupId, ArrayList<String> userChangedList, GroupModel groupModel) {
    	DtGroupCommonMessage dtGroupCommonItem = createGroupCommonMessage(msgType, groupId);
    	
		try {
	    	String jsonRep = buildJoinOrQuitContent(groupId, userChangedList);
	    	TZLog.i(TAG, "sendUserJoinOrQuitGroupMessage jsonRep = " + jsonRep);
	    	dtGroupCommonItem.setContent(jsonRep);
    	} catch (Exception e) {
    		TZLog.e(TAG, "sendUserJoinOrQuitGroupMessage exception e= " + org.apache.commons.lang.exception.ExceptionUtils.getFullStackTrace(e));
    		return;
		}
    	  	
    	TZLog.i(TAG, "===========begin send message");
    	for (ContactListItemModel listItemModel : groupModel.getSubUserList()) {
	    	String userId = String.valueOf(listItemModel.getUserId());
	    	
	    	dtGroupCommonItem.setConversationId(userId);
	    	dtGroupCommonItem.setConversationUserId(userId);
	    	dtGroupCommonItem.setGroupChat(false);
	    	dtGroupCommonItem.setSenderId(AppInfo.getInstance().getUserNumber());
	    	
	    	TpClient.getInstance().sendMessage(dtGroupCommonItem);
    	}
    	TZLog.i(TAG, "============end send message");
    	
    	// The sends above used the one-to-one addressing; from here on the object is the local
    	// copy shown in the group chat.
    	dtGroupCommonItem.setConversationId(String.valueOf(groupId));
    	dtGroupCommonItem.setConversationUserId(String.valueOf(groupId));
    	dtGroupCommonItem.setGroupChat(true);
    	dtGroupCommonItem.setMsgTimestamp(System.currentTimeMillis());
    	
        for (GroupMessageListener listener:messageListeners) {
            listener.onGroupMessage(dtGroupCommonItem);
        }
        
        ConversationManager.getInstance().handleMessage(dtGroupCommonItem);
    }

    public int getLastOpResult() {
        return lastOpResult;
    }

    /**
     * Members are passed as given; buildGroupContacts already appends the current user.
     * onAddGroupResponse completes the creation when the server replies.
     */
    public int createGroup(String groupName, ArrayList<DTGroupContact> groupContacts, int groupType, boolean addToFriendList) {
        TZLog.i(TAG, "createGroup groupName=" + groupName+ " groupType=" + groupType+ " addToFriendList = "+ addToFriendList);
        DTAddGroupCmd dtAddGroupCmd = new DTAddGroupCmd();
        dtAddGroupCmd.setCommandCookie(DTTask.generateTaskId());
        dtAddGroupCmd.groupName = groupName;
        dtAddGroupCmd.publicKey = "";
        dtAddGroupCmd.groupType = groupType;
        dtAddGroupCmd.subUsers = groupContacts;
        dtAddGroupCmd.bAddtoFriendList = addToFriendList;
        
        pendingCommands.put(dtAddGroupCmd.getCommandCookie(), dtAddGroupCmd);

        TpClient.getInstance().addGroup(dtAddGroupCmd);

        return dtAddGroupCmd.getCommandCookie();
    }

    /**
     * Like createGroup, but the current user is the only member, with elraniaID taken from the
     * account id.
     */
    public int createNewGroup(String groupName, int groupType, boolean addToFriendList) {
    	TZLog.i(TAG, "createNewGroup groupName=" + groupName+ " groupType=" + groupType+ " addToFriendList = "+ addToFriendList);
        ArrayList<DTGroupContact> groupContacts = new ArrayList<DTGroupContact>();
        DTGroupContact DtGroupcontact = new DTGroupContact();
        DtGroupcontact.userID = Long.valueOf(AppInfo.getInstance().getUserNumber());
        DtGroupcontact.elraniaID = Long.valueOf(AppInfo.getInstance().getAccountId());
        DtGroupcontact.displayName = MyProfileManager.getMyProfile().getFullName();
        groupContacts.add(DtGroupcontact);
        DTAddGroupCmd dtAddGroupCmd = new DTAddGroupCmd();
        dtAddGroupCmd.setCommandCookie(DTTask.generateTaskId());
        dtAddGroupCmd.groupName = groupName;
        dtAddGroupCmd.publicKey = "";
        dtAddGroupCmd.groupType = groupType;
        dtAddGroupCmd.subUsers = groupContacts;
        dtAddGroupCmd.bAddtoFriendList = addToFriendList;
        
        pendingCommands.put(dtAddGroupCmd.getCommandCookie(), dtAddGroupCmd);

        TpClient.getInstance().addGroup(dtAddGroupCmd);

        return dtAddGroupCmd.getCommandCookie();
    }

    /**
     * Tag 0 marks an add and tag 1 a removal in deleteGroupUsers. The owner is the cached group's
     * owner, else the conversation's owner when that is non-empty, else the current user. For
     * example, no cached group and an owner of "" give the current user's number.
     */
    public int addGroupUsers(long groupId, ArrayList<DTGroupContact> userChangedList) {
    	if(userChangedList != null) {
	    	TZLog.i(TAG, "addGroupuser is Called!!"+ " groupid = " + groupId + "!!" + "  userListCount:" + userChangedList.size());
    	}
        DTUpdateGroupUsersCmd cmd = new DTUpdateGroupUsersCmd();
        cmd.setCommandCookie(DTTask.generateTaskId());
        cmd.groupID = groupId;
        cmd.AddedChildUserIDs = userChangedList;
        cmd.DelChildUserIDs = new ArrayList<Long>();
        cmd.setCommandTag(0);
        
        long groupOwnerId = Long.valueOf(AppInfo.getInstance().getUserNumber());
        GroupModel groupModel = ContactDataMgr.getInstance().getGroupById(groupId);
        if (groupModel != null) {
			groupOwnerId = groupModel.getGroupOwnerId();
		} else {
			Conversation conversation = ConversationManager.getInstance().getConversationById(String.valueOf(groupId));
			if (conversation != null && conversation.getGroupOwnerId() != null && !conversation.getGroupOwnerId().isEmpty()) {
				groupOwnerId = Long.parseLong(conversation.getGroupOwnerId());
			}
		}
        cmd.groupOnwerId = groupOwnerId;
        
        pendingCommands.put(cmd.getCommandCookie(), cmd);

        TpClient.getInstance().updateGroupUsers(cmd);
        return cmd.getCommandCookie();
    }

    /**
     * If the active call's user id equals the group id, a warning is shown, provided a current
     * DTActivity exists, and nothing is deleted. In every other case the confirmation dialog
     * follows.
     */
    public final void deleteGroupOrWarnInCall(final GroupModel group, final DTActivity context) {
        DTCall call = CallManager.getInstance().getCurrentCall();
        if (call != null) {
            if (Long.valueOf(call.getUserId()) == group.getGroupId()) {
                // Same userID as the call which is handing. warn user
                String message = context.getString(R.string.call_cannot_delete_group_when_in_call);
                String okText = context.getString(R.string.ok);

                if (DTApplication.getInstance().getDtActivity() != null) {
                    CustomDialog.createWithNoteAndPrimaryButton(DTApplication.getInstance().getDtActivity()
                            , null, message, null, okText, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                }
            } else {
                showDeleteGroupDialog(group, context);
            }
        } else {
            showDeleteGroupDialog(group, context);
        }
    }

    /**
     * "No" resets lastOpResult to 0. "Yes" shows the waiting dialog and stores the cookie from
     * deleteGroup2 in lastOpResult.
     */
    public final void showDeleteGroupDialog(final GroupModel group, final DTActivity context) {
        String title = context.getString(R.string.group_dialog_delete_title);
        String text = context.getString(R.string.group_dialog_delete_text);
        String cancelButton = context.getString(R.string.no);
        String okButton = context.getString(R.string.yes);

        CustomDialog.createWithNoteAndTwoButtons(context, title, text, null, cancelButton,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        lastOpResult = 0;
                    }
                }, okButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        if (context != null) {
                            context.showWaitingDialog(R.string.delete_group_notice);
                        }

                        lastOpResult = GroupManager.getInstance().deleteGroup2(group.getGroupId());
                    }
                });
    }

    /**
     * Not placed in pendingCommands; onDeleteGroupResponse relies on the group id in the response.
     */
    public int deleteGroup2(long groupId) {
        TZLog.i(TAG, "delete group groupId = " + groupId);
        DTDelGroupCmd cmd = new DTDelGroupCmd();
        cmd.groupID = groupId;
        cmd.setCommandCookie(DTTask.generateTaskId());
        TpClient.getInstance().deleteGroup(cmd);

        return cmd.getCommandCookie();
    }

    /**
     * Stores the caller's list by reference. onDeleteGroupUserResponse reads it later, so the
     * caller should leave it unchanged until the response arrives.
     */
    public int deleteGroupUsers(long groupId, ArrayList<Long> userChangedList) {
    	TZLog.i(TAG, "delete Group User"+ " groupId = " + groupId);
        DTUpdateGroupUsersCmd cmd = new DTUpdateGroupUsersCmd();
        cmd.groupID = groupId;
        cmd.AddedChildUserIDs = new ArrayList<DTGroupContact>();
        cmd.DelChildUserIDs = userChangedList;
        cmd.setCommandCookie(DTTask.generateTaskId());
        cmd.setCommandTag(1);

        pendingCommands.put(cmd.getCommandCookie(), cmd);
        TpClient.getInstance().updateGroupUsers(cmd);

        return cmd.getCommandCookie();
    }
    
	/**
	 * Messages about a type-1 group owned by the current user are ignored. Otherwise the group
	 * conversation is created, or updated only when the incoming version is higher: stored 4 and
	 * incoming 5 updates, incoming 4 is only logged. Afterwards chat event 281 is sent on the
	 * message screen, or 292 when the open chat is this group.
	 */
	public void saveGroupInfoMessage(DTMessage msg) {
		DtGroupInfoMessage groupInfoMessage = (DtGroupInfoMessage) msg;

		String groupOwnerId = String.valueOf(groupInfoMessage.getGroupOwnerId());
		int groupType = GroupUtils.getGroupTypeBits(groupInfoMessage.getGroupId());
		if (groupType == 1
				&& AppInfo.getInstance().getUserNumber().equals(groupOwnerId)) {
			// do nothing
		} else {
		    String groupId = String.valueOf(groupInfoMessage.getGroupId());
		    Conversation conTemp = ConversationManager.getInstance().getConversationById(groupId);
		    if (conTemp == null) {
                TZLog.i("Messenger", "saveGroupInfoMessage..........con==null");
		        conTemp = ConversationUtil.createGroupConversation(groupId, groupOwnerId
		                , groupInfoMessage.getGroupUserCount(), groupInfoMessage.getGroupVersion());
		    } else if (groupInfoMessage.getGroupVersion() > conTemp.getGroupVersion()) {
		        DBContactManager.updateConversationAsync(null, groupInfoMessage.getGroupVersion()
		                , groupInfoMessage.getGroupUserCount(), groupId, groupOwnerId);
                conTemp.setGroupVersion(groupInfoMessage.getGroupVersion());
                conTemp.setMemberCount(groupInfoMessage.getGroupUserCount());
                TZLog.i(TAG, "GroupMgr...groupId="+ groupId + ",groupOwnerId=" + groupOwnerId + ",groupCount=" + groupInfoMessage.getGroupUserCount());
		    } else {
                TZLog.i("Messenger", "saveGroupInfoMessage..........con.getGroupVersion()>=" + groupInfoMessage.getGroupVersion());
		    }
		    
            if(groupType == 3) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new GroupMemberChangedEvent(groupId, groupInfoMessage.getGroupUserCount()));
            }

			if (CallConfig.activityType == DTActivityType.ACTIVITY_TYPE_MESSAGE) {
				ChatEventDispatcher.getInstance().dispatchEvent(
						281, msg);
			} else if (DtUtil.isCurrentActivityChat()) {
				String userId = String.valueOf(groupInfoMessage.getGroupId());
				String curConverId = ChatManager.getInstance().getCurrentConversationUserId();
				if (userId.equals(curConverId)) {
					ChatEventDispatcher.getInstance().dispatchEvent(
							292,
							msg);
				}
			}
		}
	}

    /**
     * The type comes from the id bits. Cached data, database rows and HD images are removed, with
     * a broadcast, only for type 6. Every type gets its conversation set to 1 with the cached
     * group name, or "" when none is cached.
     */
    public void deletePrivateGroup(String groupId) {
    	long id = Long.valueOf(groupId);

    	int groupType = GroupUtils.getGroupTypeBits(id);
		GroupModel groupModel = ContactDataMgr.getInstance().getGroupById(id);
		String groupName = "";
		if (groupModel != null) {
			groupName = groupModel.getGroupName();
		} else {
			TZLog.e(TAG, "deletePrivateGroup groupModel is null");
		}
        TZLog.i(TAG, "GroupMgrdeletePrivateGroup groupId = " + groupId + " groupName = " + groupName + " groupType = " + groupType);

        if (groupType == 6) {
        	ContactDataMgr.getInstance().removeGroup(id);
            DBContactManager.deleteGroupAsync(id);
            DBContactManager.deleteHdImageInfoAsync(id);
            HdImageManager.getInstance().clearAllHdImageFiles(id);
			DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.GROUP_UPDATED_ACTION));
		}
		
        ConversationManager.getInstance().updateIsValidByUserId(Long.parseLong(groupId), groupName,
                1);
    }
    
    /**
     * Iterates a copy of the caller's list. Ids with no contact are skipped, and the current user
     * is appended last with an empty display name: [7, 9] with 9 unknown gives [contact 7, self].
     */
    public ArrayList<DTGroupContact> buildGroupContacts(ArrayList<Long> userList) {
		ArrayList<Long> clonedList = new ArrayList<Long>();
		clonedList.addAll(userList);
		DTContact cont;
		ArrayList<DTGroupContact> dtGroupContactList = new ArrayList<DTGroupContact>();
		for (Long userId: clonedList) {
			cont = ContactUtil.lookupContact(userId);
			if (cont == null) {
				continue;
			}
			DTGroupContact dtGroupContact = new DTGroupContact();
			dtGroupContact.elraniaID = cont.getElraniaId();
			dtGroupContact.userID = cont.getUserId();
	        dtGroupContact.displayName = cont.getDisplayName();
	        dtGroupContact.contactId = cont.getContactId();
	        
	        dtGroupContactList.add(dtGroupContact);
		}
		
		DTGroupContact dtGroupContact = new DTGroupContact();
        dtGroupContact.userID = Long.valueOf(AppInfo.getInstance().getUserNumber());
        dtGroupContact.elraniaID = Long.valueOf(AppInfo.getInstance().getAccountId());
        dtGroupContact.displayName = "";
        
        dtGroupContactList.add(dtGroupContact);
        
		return dtGroupContactList;
	}
    
    /**
     * Looks in GroupServiceManager first and then ContactDataMgr; an unknown group gives false.
     * Beyond canManageGroup's rules, it also accepts special group types owned by the current
     * user.
     */
    public boolean canManageGroupById(long groupId) {
    	GroupModel groupModel = GroupServiceManager.getInstance().getGroup(groupId);
    	if (groupModel == null) {
    		groupModel = ContactDataMgr.getInstance().findGroupById(groupId);
		}
    	
    	if (groupModel == null) {
			return false;
		} else {
			return groupModel.getGroupType() == 1
					|| (groupModel.getGroupType() == 6 && groupModel.getGroupOwnerId() == AppInfo.getInstance().getUserNumberLong())
					|| (GroupUtils.isSpecialGroupType(groupModel.getGroupType()) && groupModel.getGroupOwnerId() == AppInfo.getInstance().getUserNumberLong());
		}
    }
    
    /**
     * Receivers handle this 1035 message in handleTemporaryGroupMemberQuitMessage, which removes
     * the member whose id is the sender id set here.
     */
    public final void sendQuitTemporaryGroupMessage(String conversationId) {
    	TZLog.i(TAG, "send quit temporary group message to group: " + conversationId);
    	DTMessage dtMessage = new DTMessage();
    	dtMessage.setMsgType(1035);
    	dtMessage.setConversationId(conversationId);
    	dtMessage.setConversationUserId(conversationId);
        dtMessage.setSenderId(AppInfo.getInstance().getUserNumber());
    	dtMessage.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
    	dtMessage.setMsgTimestamp(System.currentTimeMillis());
    	dtMessage.setGroupChat(true);
    	
    	TpClient.getInstance().sendMessage(dtMessage);
    }

	/**
	 * Registered so that onQuitGroupResponse can read the group id from the command.
	 */
	public void quitGroup(long groupId) {
		TZLog.i(TAG, "quitGroup groupId = " + groupId);
		
		DTQuitGroupCmd dtQuitGroupCmd = new DTQuitGroupCmd();
		dtQuitGroupCmd.groupId = groupId;
		dtQuitGroupCmd.setCommandCookie(DTTask.generateTaskId());
		
		pendingCommands.put(dtQuitGroupCmd.getCommandCookie(), dtQuitGroupCmd);
		TZLog.d(TAG, "quitGroup cmd cookie: " + dtQuitGroupCmd.getCommandCookie());
		TpClient.getInstance().quitGroup(dtQuitGroupCmd);
	}
    
    /**
     * Registered under its cookie so that onUpdateGroupNameResponse can persist the name held in
     * the command.
     */
    public int updateGroupName(long groupId, String groupName) {
    	TZLog.i(TAG, "updageGroupName"+ " groupId = " + groupId + " groupName = " + groupName);
        DTUpdateGroupNameCmd cmd = new DTUpdateGroupNameCmd();

        cmd.groupID = groupId;
        cmd.groupName = groupName;
        cmd.setCommandCookie(DTTask.generateTaskId());
        TpClient.getInstance().updateGroupName(cmd);

        pendingCommands.put(cmd.getCommandCookie(), cmd);

        return cmd.getCommandCookie();
    }

    // Requests the group's head image when a newer version is available.
    public void updateGroupHeadImage(DTFriend friend, GroupModel groupItem){
        TZLog.i(TAG, "group "+ friend.userId+ ", old hdimage version "+ (groupItem == null? "null":groupItem.getHdHeadImgVersion()) + " new hdimage version "+ friend.hdHeadImgVersion);
        // A positive HD version means the HD image URL is requested when it is newer than the
        // cached one, or when no group is cached. Cached 2 and new 3 requests; cached 3 and new 3
        // does nothing.
        if(friend.hdHeadImgVersion > 0){
            if((groupItem != null && (friend.hdHeadImgVersion > groupItem.getHdHeadImgVersion()))
                    || (groupItem == null && (friend.hdHeadImgVersion > 0))){
                TZLog.i(TAG, "group, get small hdimage info..."+ friend.userId);
                HdImageManager.getInstance().startGetHdImageUrl(friend.userId, 4, null);
            }
        }else{
            int oldVersion = 0;
            int newVersion = 0;
            // The image version is the third byte of each profile version code. The old value
            // stays 0 when no group is cached, so any positive new version triggers a download.
            newVersion = BitUtils.getThirdByte(friend.profileVersionCode);
            if(groupItem != null){
                oldVersion = BitUtils.getThirdByte(groupItem.getProfileVersionCode());
            }
            TZLog.i(TAG, " group profile old image version " + oldVersion + " new image version " + newVersion);
            if(newVersion > oldVersion) {
                // A download task already queued for this user is reused, so the same head image
                // is not fetched twice at once.
                DTTask t1 = DTApplication.getInstance().getNetworkHelper().findTask(friend.userId, DTTask.TaskType.DOWNLOAD_HEADIMG);
                if(null == t1) {
                    DTTask t = new DownloadHeadImgTask(friend.userId, newVersion);
                    DTApplication.getInstance().getNetworkHelper().addTask(t);
                    t.setExtraData(friend.userId);
                } else {
                    TZLog.i(TAG, " download head iamge task already exist group " + friend.userId);
                }
            }
        }
    }

    /**
     * Shown only while the current activity exists and is not finishing. The message fills the
     * operation's name and the error code into the pstn_group_operate_failed format.
     */
    public final void showGroupOperationFailed(int operationRes, long errCode) {
    	Activity a = DTApplication.getInstance().getDtActivity();
		if (a != null && !a.isFinishing()) {
			String operation = a.getString(operationRes);
			CustomDialog.createWithNoteAndPrimaryButton(a, a.getResources()
					.getString(R.string.warning), a.getResources()
					.getString(R.string.pstn_group_operate_failed, operation, errCode), null, a
					.getResources().getString(R.string.close),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}

					});
		}    	
    }
}
