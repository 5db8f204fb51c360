/*
 * Static SQLite helpers over the shared DatabaseHelper database for talk sessions, their buddies,
 * buddy state records, missed voice messages and groups. Read methods run a query, map each row
 * through one of the create mappers and close the cursor; list and map getters return null rather
 * than an empty collection when no row matches. Save methods upsert: they check for a row with a
 * has query, then update or insert, and saveTalkBuddies wraps many saves in one transaction. The
 * session, buddy and record mappers pair columns with fields exactly as their writers do, so each
 * pair must change together.
 */
package app.talk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.DbMessageManager;
import app.core.ContactDataMgr;
import app.util.MessageTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.GroupModel;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.log.TZLog;

public class TalkDao
{
	/**
	 * Log tag for the debug lines written by createGroupModel and createTalkBuddyRecord.
	 */
	final private static String TAG = "DTTalkDBUtil";

	/**
	 * Expects a cursor positioned on a dt_group row; reserved2, reserved1 and reserved3 hold the
	 * apply-to-all flag, the background URL and the profile version code. It then runs a second
	 * query on dt_group_subuser for the members, so every call costs one extra query.
	 */
	public static GroupModel createGroupModel(Cursor cursor){
		GroupModel groupModel = new GroupModel();
		groupModel.setGroupId(cursor.getLong(cursor.getColumnIndex("groupId")));
		groupModel.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
		groupModel.setApplyToAllMemberFlag(cursor.getString(cursor.getColumnIndex("reserved2")));
		groupModel.setElraniaId(cursor.getLong(cursor.getColumnIndex("elraniaId")));
		groupModel.setGroupBackGroundUrl(cursor.getString(cursor.getColumnIndex("reserved1")));
		groupModel.setGroupVersion(cursor.getLong(cursor.getColumnIndex("groupVersion")));
		groupModel.setGroupType(cursor.getInt(cursor.getColumnIndex("groupType")));
        groupModel.setGroupOwnerId(cursor.getLong(cursor.getColumnIndex("groupOwnerId")));
		groupModel.setProfileVersionCode(cursor.getInt(cursor.getColumnIndex("reserved3")));
		TZLog.d(TAG,"groupId = " + groupModel.getGroupId() + " groupName = " + groupModel.getGroupName() +
				" groupVersion = " + groupModel.getGroupVersion()  + " groupType = " + groupModel.getGroupType() + " groupOwnerId = " + groupModel.getGroupOwnerId());

		// Members are matched by the group id just read; when none match or no cursor comes back,
		// no list is added and setUserCount is not called.
		Cursor cursor1 = DatabaseHelper.getInstance().getDatabase().rawQuery("select * from dt_group_subuser where groupId=?",new String[]{String.valueOf(groupModel.getGroupId())});
		if(cursor1 != null){
			if(cursor1.getCount() > 0){
				ArrayList<ContactListItemModel> modelList = new ArrayList<ContactListItemModel>();
				while(cursor1.moveToNext()){
					ContactListItemModel contactModel = new ContactListItemModel();
					contactModel.setUserId(cursor1.getLong(cursor1.getColumnIndex("userId")));
					contactModel.setElraniaId(cursor1.getLong(cursor1.getColumnIndex("elraniaId")));
					contactModel.setContactId(cursor1.getLong(cursor1.getColumnIndex("contactId")));
					// The contact manager's UI name replaces this stored reserved1 name whenever
					// the user is found, and MessageTools fills in only when the result is still
					// null or empty.
					contactModel.setContactName(cursor1.getString(cursor1.getColumnIndex("reserved1")));
					ContactListItemModel dtContact = ContactDataMgr.getInstance().getElraniaContactByUserId(contactModel.getUserId());
					if (dtContact != null) {
						contactModel.setContactName(dtContact.getContactNameForUI());
					}
					if (contactModel.getContactName() == null || contactModel.getContactName().isEmpty()) {
						contactModel.setContactName(MessageTools.getNameForUserId(contactModel.getUserId()));
					}
					modelList.add(contactModel);
				}
				groupModel.addSubUserList(modelList);
				groupModel.setUserCount(modelList.size());
			}
			cursor1.close();
		}
		return groupModel;
	}

	/**
	 * Columns do not pair one to one with the setter names: JoinTime feeds updateTime,
	 * KickedOutTime feeds joinTime and IgnoreTime feeds contactId. saveTalkBuddy writes them back
	 * the same way, so a save followed by a load returns the same values.
	 */
	public static GroupMemberInfo createTalkBuddy(Cursor cursor){
		GroupMemberInfo talkBuddy = new GroupMemberInfo();
		talkBuddy.setUserId(cursor.getString(cursor.getColumnIndex("UserId")));
		talkBuddy.setSessionId(cursor.getString(cursor.getColumnIndex("TalkSessionId")));
		talkBuddy.setState(cursor.getInt(cursor.getColumnIndex("State")));
		talkBuddy.setUpdateTime(cursor.getLong(cursor.getColumnIndex("JoinTime")));
        talkBuddy.setLeaveTime(cursor.getLong(cursor.getColumnIndex("LeaveTime")));
        talkBuddy.setJoinTime(cursor.getLong(cursor.getColumnIndex("KickedOutTime")));
        talkBuddy.setUserName(cursor.getString(cursor.getColumnIndex("UserName")));
        talkBuddy.setContactId(cursor.getLong(cursor.getColumnIndex("IgnoreTime")));
        talkBuddy.setElraniaId(cursor.getLong(cursor.getColumnIndex("ElraniaID")));
		return talkBuddy;
	}

	/**
	 * Reads one TalkBuddyRecordTable row; the five columns are the ones saveTalkBuddyRecord
	 * writes.
	 */
	public static TalkMember createTalkBuddyRecord(Cursor cursor)
	{

		TalkMember talkRecord = new TalkMember();

		talkRecord.setTime(cursor.getLong(cursor.getColumnIndex("Time")));
		talkRecord.setUserId(cursor.getString(cursor.getColumnIndex("UserId")));
		talkRecord.setSessionId(cursor.getString(cursor.getColumnIndex("TalkSessionId")));
		talkRecord.setState(cursor.getInt(cursor.getColumnIndex("State")));
        talkRecord.setUserName(cursor.getString(cursor.getColumnIndex("UserName")));

		TZLog.d(TAG, "createTalkBuddyRecordDataByCursor data: " + talkRecord.toString());

		return talkRecord;
	}

	/**
	 * Inverse of insertTalkSession: TalkState holds the type, CmdSessionId the extra id,
	 * FriendUserId the remark, CreateTime the active time, OwnerId the last text,
	 * ReceiveInviteTime the end time and InviteMissCount the member count. IsGroup is stored as an
	 * int and any nonzero value reads as true.
	 */
	public static TalkSession createTalkSession(Cursor cursor){

		/*
		SessionId,IsGroup, FriendUserId, OwnerId, SessionName, CreateTime, ReceiveInviteTime, CmdSessionId, TalkState, InviteMissCount
		 */

		TalkSession talkSession = new TalkSession();

		talkSession.setSessionId(cursor.getString(cursor.getColumnIndex("SessionId")));
		talkSession.setType(cursor.getInt(cursor.getColumnIndex("TalkState")));
		talkSession.setExtraId(cursor.getString(cursor.getColumnIndex("CmdSessionId")));
		talkSession.setRemark(cursor.getString(cursor.getColumnIndex("FriendUserId")));
		talkSession.setActiveTime(cursor.getLong(cursor.getColumnIndex("CreateTime")));
		talkSession.setGroup(cursor.getInt(cursor.getColumnIndex("IsGroup")) != 0);
		talkSession.setLastText(cursor.getString(cursor.getColumnIndex("OwnerId")));
		talkSession.setName(cursor.getString(cursor.getColumnIndex("SessionName")));
		talkSession.setEndTime(cursor.getLong(cursor.getColumnIndex("ReceiveInviteTime")));
		talkSession.setMemberCount(cursor.getInt(cursor.getColumnIndex("InviteMissCount")));

		return talkSession;
	}

	public static void deleteOldestTalkSession(){
		// Removes every row tied for the smallest CreateTime, so two sessions with the same
		// CreateTime both go; on an empty table the subquery yields NULL and nothing is deleted.
		String sql = "delete from TalkSession where CreateTime=(select min(CreateTime) from TalkSession)";
		DatabaseHelper.getInstance().getDatabase().execSQL(sql);
	}

	public static void deleteTalkBuddies(String sessionId){
		String sql = "delete from TalkBuddy where TalkSessionId=?";
		DatabaseHelper.getInstance().getDatabase().execSQL(sql,new String[]{sessionId});
	}

	public static void deleteTalkBuddyRecords(String sessionId){
		DatabaseHelper.getInstance().getDatabase().delete("TalkBuddyRecordTable","TalkSessionId=?",new String[]{sessionId});
	}

	/**
	 * Removes all missed-voice rows of a session; deleteMissVoiceMessage below removes one by
	 * message id and sender id.
	 */
	public static void deleteMissVoiceMessages(String sessionId){
		String sql = "delete from MissVoiceMessage where SessionId=?";
		DatabaseHelper.getInstance().getDatabase().execSQL(sql,new String[]{sessionId});
	}

	public static void deleteMissVoiceMessage(String msgId,String senderId){
		String sql = "delete from MissVoiceMessage where MsgId=? and SenderId=?";
		DatabaseHelper.getInstance().getDatabase().execSQL(sql,new String[]{msgId,senderId});
	}

	public static void deleteTalkSession(String sessionId){
		String sql = "delete from TalkSession where SessionId=?";
		DatabaseHelper.getInstance().getDatabase().execSQL(sql,new String[]{sessionId});
	}

	/**
	 * The 100 rows with the largest CreateTime, largest first; older rows stay in the table.
	 * Returns null, not an empty list, when there are none.
	 */
	public static ArrayList<TalkSession> getRecentTalkSessions(){

		ArrayList<TalkSession> result = null;

		Cursor cursor = DatabaseHelper.getInstance().getDatabase().rawQuery("select * from TalkSession order by CreateTime desc limit 100",null);
		if(cursor  != null)
		{
			if(cursor.getCount() > 0)
			{
				result = new ArrayList<TalkSession>();
				while(cursor.moveToNext())
				{
					result.add(createTalkSession(cursor));
				}
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * All buddies stored for one session, in table order; null when there are none.
	 */
	public static ArrayList<GroupMemberInfo> getTalkBuddies(String sessionId){
		ArrayList<GroupMemberInfo> result = null;
		Cursor cursor = DatabaseHelper.getInstance().getDatabase().rawQuery("select * from TalkBuddy where TalkSessionId=?",new String[]{sessionId});
		if(cursor  != null)
		{
			if(cursor.getCount() > 0)
			{
				result = new ArrayList<GroupMemberInfo>();
				while(cursor.moveToNext())
				{
					result.add(createTalkBuddy(cursor));
				}
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Counts rows by pulling every _id into a cursor and reading its size; 0 if no cursor comes
	 * back.
	 */
	public static int countTalkSessions(){
		Cursor localCursor = null;
		int count = 0;
		localCursor = DatabaseHelper.getInstance().getDatabase().rawQuery("select _id from TalkSession", null);
		if (localCursor != null)
		{
			count = localCursor.getCount();
			localCursor.close();
		}

		return count;
	}

	/**
	 * Returns the first matching dt_group row with its members, or null when the id is not found.
	 */
	public static GroupModel getGroupById(String groupId){
		GroupModel groupModel = null;
		Cursor cursor = DatabaseHelper.getInstance().getDatabase().rawQuery("select * from dt_group where groupId=?",new String[]{groupId});
		if (cursor != null)
		{
			if (cursor.getCount() > 0 && cursor.moveToFirst() ) {
				groupModel = createGroupModel(cursor);
			}
			cursor.close();
		}
		return groupModel;
	}

	/**
	 * Reads only rows whose groupType is 3, keyed by the decimal string of each group id, so a
	 * repeated id keeps the last row. Each group adds a member query inside createGroupModel; null
	 * when none match.
	 */
	public static HashMap<String,GroupModel> getGroupsByType(){
		HashMap<String,GroupModel> groupModelList = null;
		Cursor cursor = DatabaseHelper.getInstance().getDatabase().rawQuery("select * from dt_group where groupType=3",null);
		if(cursor  != null)
		{
			if(cursor.getCount() > 0)
			{
				groupModelList = new HashMap<String, GroupModel>();
				while(cursor.moveToNext())
				{
					GroupModel groupModel = createGroupModel(cursor);
					groupModelList.put(String.valueOf(groupModel.getGroupId()),groupModel);
				}
			}
			cursor.close();
		}
		return groupModelList;
	}

	/**
	 * A null session is ignored. Inserts without checking for an existing SessionId, unlike the
	 * save methods, which test with a has query first.
	 */
	public static void insertTalkSession(TalkSession talkSession){
		if(talkSession == null){
			return;
		}

		/*
		SessionId,IsGroup, FriendUserId, OwnerId, SessionName, CreateTime, ReceiveInviteTime, CmdSessionId, TalkState, InviteMissCount
		 */
		ContentValues values = new ContentValues();
		values.put("SessionId", talkSession.getSessionId());
		values.put("IsGroup", talkSession.isGroup()?1:0);
		values.put("FriendUserId", talkSession.getRemark());
		values.put("OwnerId", talkSession.getLastText());
		values.put("SessionName", talkSession.getName());
		values.put("CreateTime", talkSession.getActiveTime());
		values.put("ReceiveInviteTime", talkSession.getEndTime());
		values.put("CmdSessionId", talkSession.getExtraId());
		values.put("TalkState", talkSession.getType());
		values.put("InviteMissCount", talkSession.getMemberCount());
		DatabaseHelper.getInstance().getDatabase().insert("TalkSession", null, values);
	}

	/**
	 * Rewrites every column, SessionId included, on rows whose SessionId matches; when none match
	 * nothing is written and no row is added.
	 */
	public static void updateTalkSession(TalkSession talkSession){
		if(talkSession == null){
			return;
		}

		/*
		SessionId,IsGroup, FriendUserId, OwnerId, SessionName, CreateTime, ReceiveInviteTime, CmdSessionId, TalkState, InviteMissCount
		 */
		ContentValues values = new ContentValues();
		values.put("SessionId", talkSession.getSessionId());
		values.put("IsGroup", talkSession.isGroup()?1:0);
		values.put("FriendUserId", talkSession.getRemark());
		values.put("OwnerId", talkSession.getLastText());
		values.put("SessionName", talkSession.getName());
		values.put("CreateTime", talkSession.getActiveTime());
		values.put("ReceiveInviteTime", talkSession.getEndTime());
		values.put("CmdSessionId", talkSession.getExtraId());
		values.put("TalkState", talkSession.getType());
		values.put("InviteMissCount", talkSession.getMemberCount());

		DatabaseHelper.getInstance().getDatabase().update("TalkSession", values, "SessionId=?", new String[]{talkSession.getSessionId()});

	}

	/**
	 * Existence checks like this one select only _id and return true for one or more matches.
	 */
	public static boolean hasMissVoiceMessage(String msgId,String senderId){
		boolean result = false;
		Cursor cursor = DatabaseHelper.getInstance().getDatabase().rawQuery("select _id from MissVoiceMessage where MsgId=? and SenderId=?",new String[]{msgId,senderId});
		if(cursor != null){
			if(cursor.getCount() > 0){
				result = true;
			}
			cursor.close();
		}
		return result;
	}

	public static boolean hasTalkBuddy(String userId,String sessionId){
		boolean result = false;
		Cursor cursor = DatabaseHelper.getInstance().getDatabase().rawQuery("select _id from TalkBuddy where UserId=? and TalkSessionId=?",new String[]{userId,sessionId});
		if(cursor != null){
			if(cursor.getCount() > 0){
				result = true;
			}
			cursor.close();
		}
		return result;
	}

	public static boolean hasTalkBuddyRecord(String sessionId,String userId){
		boolean result = false;

		Cursor cursor = DatabaseHelper.getInstance().getDatabase().rawQuery("select _id from TalkBuddyRecordTable where TalkSessionId=? and UserId=?",new String[]{sessionId,userId});
		if(cursor != null){
			if(cursor.getCount() > 0){
				result = true;
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * The int state is appended to the SQL text, while the session and user ids are bound as
	 * arguments.
	 */
	public static boolean hasTalkBuddyRecordWithState(String sessionId,String userId,int state){
		boolean result = false;

		Cursor cursor = DatabaseHelper.getInstance().getDatabase().rawQuery(
				"select _id from TalkBuddyRecordTable where TalkSessionId=? and UserId=? and State=" + state,
				new String[]{sessionId,userId});
		if(cursor != null){
			if(cursor.getCount() > 0){
				result = true;
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Records of one session, highest Time first; null when none.
	 */
	public static ArrayList<TalkMember> getTalkBuddyRecords(String sessionId){
		ArrayList<TalkMember> result = null;
		Cursor cursor = DatabaseHelper.getInstance().getDatabase().rawQuery("select * from TalkBuddyRecordTable where TalkSessionId=? order by Time desc",new String[]{sessionId});
		if(cursor != null){
			if(cursor.getCount() > 0){
				result = new ArrayList<TalkMember>();
				while (cursor.moveToNext()){
					result.add(createTalkBuddyRecord(cursor));
				}
			}
			cursor.close();
		}
		return result;
	}


	/**
	 * Joins dt_message with MissVoiceMessage on both message id and sender id, keeps rows whose
	 * conversationId equals sessionId and sorts by timestamp, highest first. Each row is cast to
	 * DtVoiceMessage, so every joined row must map to that class or the cast throws.
	 */
	public static ArrayList<DtVoiceMessage> getMissVoiceMessages(String sessionId,long lastTime){
		ArrayList<DtVoiceMessage> result = null;
		Cursor cursor = DatabaseHelper.getInstance().getDatabase().rawQuery("select * from dt_message, MissVoiceMessage"
				+ " where dt_message.msgId=MissVoiceMessage.MsgId and dt_message.senderId=MissVoiceMessage.SenderId"
				+ " and dt_message.conversationId=? order by timestamp desc",new String[]{sessionId});
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				result = new ArrayList<DtVoiceMessage>();
				while (cursor.moveToNext()) {
					result.add((DtVoiceMessage) DbMessageManager.createMessageFromCursor(cursor));
				}
			}
			cursor.close();
		}
		return result;
	}

	public static ArrayList<DTMessage> getVoiceMessages(String conversationUserId){
		ArrayList<DTMessage> result = null;
		// Selects by conversation id and message type 298 only, with no ordering.
		Cursor cursor = DatabaseHelper.getInstance().getDatabase().rawQuery("select * from dt_message where conversationId=? and type=298",new String[]{conversationUserId});
		if(cursor != null){
			if(cursor.getCount() > 0){
				result = new ArrayList<DTMessage>();
				while (cursor.moveToNext()){
					result.add(DbMessageManager.createMessageFromCursor(cursor));
				}
			}
			cursor.close();
		}
		return result;
	}


	/**
	 * Upsert keyed by UserId and TalkSessionId; see createTalkBuddy for the column pairing.
	 */
	public static void saveTalkBuddy(GroupMemberInfo talkBuddy)
	{
		ContentValues values = new ContentValues();

		values.put("UserId", talkBuddy.getUserId());
		values.put("TalkSessionId", talkBuddy.getSessionId());
		values.put("State", talkBuddy.getState());
		values.put("JoinTime", talkBuddy.getUpdateTime());
		values.put("LeaveTime", talkBuddy.getLeaveTime());
		values.put("KickedOutTime", talkBuddy.getJoinTime());
		values.put("UserName", talkBuddy.getUserName());
		values.put("IgnoreTime", talkBuddy.getContactId());
		values.put("ElraniaID", talkBuddy.getElraniaId());

		// The existence check runs before each write, so saving the same buddy twice updates the
		// first row instead of adding another.
		if(hasTalkBuddy(talkBuddy.getUserId(),talkBuddy.getSessionId()) )
		{
			DatabaseHelper.getInstance().getDatabase().update("TalkBuddy", values, "UserId=? and TalkSessionId=?", new String[]{talkBuddy.getUserId(), talkBuddy.getSessionId()});
		}
		else
		{
			DatabaseHelper.getInstance().getDatabase().insert("TalkBuddy", null, values);
		}
	}

	/**
	 * All saves run inside one transaction, so their checks and writes commit together when
	 * endTransaction follows setTransactionSuccessful. An empty collection commits an empty
	 * transaction.
	 */
	public static void saveTalkBuddies(Collection<GroupMemberInfo> talkBuddies){
		SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
		database.beginTransaction();
		for(GroupMemberInfo talkBuddy : talkBuddies){
			saveTalkBuddy(talkBuddy);
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}



	/**
	 * With isForceUpdate, any existing row for the session and user is overwritten whatever its
	 * state; otherwise only a row with the same state is updated, and a new state adds a row.
	 * Example: with a stored state 1 record, saving state 2 gives two rows without force, and one
	 * row now at state 2 with force.
	 */
	public static void saveTalkBuddyRecord(TalkMember talkRecord,boolean isForceUpdate)
	{
		/*
		 * _id, UserId, TalkSessionId, Time, State, UserName
		 */
		ContentValues values = new ContentValues();

		values.put("TalkSessionId", talkRecord.getSessionId());
		values.put("UserId", talkRecord.getUserId());
		values.put("UserName", talkRecord.getUserName());
		values.put("State", talkRecord.getState());
		values.put("Time", talkRecord.getTime());

		if(isForceUpdate && hasTalkBuddyRecord(talkRecord.getSessionId(), talkRecord.getUserId())){
			String where = "TalkSessionId=? and UserId=?";
			// This where clause matches every row for the pair, so several state rows all receive
			// the same values.
			DatabaseHelper.getInstance().getDatabase().update("TalkBuddyRecordTable", values, where, new String[]{talkRecord.getSessionId(),talkRecord.getUserId()});
		}else{
			if(hasTalkBuddyRecordWithState(talkRecord.getSessionId(), talkRecord.getUserId(), talkRecord.getState())){
				String where = "TalkSessionId=? and UserId=? and State=" + talkRecord.getState();
				DatabaseHelper.getInstance().getDatabase().update("TalkBuddyRecordTable", values, where, new String[]{talkRecord.getSessionId(),talkRecord.getUserId()});
			}else{
				DatabaseHelper.getInstance().getDatabase().insert(
						"TalkBuddyRecordTable", null, values);
			}
		}
	}

	/**
	 * Upsert keyed by message id and sender id; on update the session id is rewritten too, so the
	 * row takes the given session instead of a second row being added.
	 */
	public static void saveMissVoiceMessage(String sessionId,String messageId,String senderId){
		ContentValues values = new ContentValues();
		values.put("SessionId", sessionId);
		values.put("MsgId", messageId);
		values.put("SenderId", senderId);
		if(hasMissVoiceMessage(messageId, senderId)){
			String where = "MsgId=? and SenderId=?";
			DatabaseHelper.getInstance().getDatabase().update("MissVoiceMessage", values, where, new String[]{messageId,senderId});
		}else{
			DatabaseHelper.getInstance().getDatabase().insert(
					"MissVoiceMessage", null, values);
		}
	}

	/**
	 * True when at least one TalkSession row has this id.
	 */
	public static boolean hasTalkSession(String sessionId){
		boolean result = false;
		Cursor cursor = DatabaseHelper.getInstance().getDatabase().rawQuery("select _id from TalkSession where SessionId=?",new String[]{sessionId});
		if(cursor != null){
			if(cursor.getCount() > 0){
				result = true;
			}
			cursor.close();
		}
		return result;
	}
}
