/*
 * Reads rows of the dt_message table from the database held by DatabaseHelper and turns them into
 * DTMessage objects. Every read path runs a raw SQL query with bound string arguments, walks the
 * cursor, hands each row to createMessageFromCursor and closes the cursor before returning.
 * createMessageFromCursor picks a concrete message class from the row's type column, fills in
 * type-specific fields from shared columns whose meaning depends on that type, then sets the
 * fields common to all rows. The count methods never build messages; they only read the cursor's
 * row count. The class holds no state beyond its log tag, so its methods can be called in any
 * order.
 */
package app.callhistory.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import app.core.AppInfo;
import app.core.ChatUtil;
import app.core.MessageUtil;
import app.util.DebugLogger;
import app.util.KeyboardUtil;

import java.util.ArrayList;

import me.elrania.app.im.call.recording.RecordingModel;
import me.elrania.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.elrania.app.im.datatype.message.DTSmsLocationMessage;
import me.elrania.app.im.datatype.message.DTSmsMmsMessage;
import me.elrania.app.im.datatype.message.DtCallStateBubbleMessage;
import me.elrania.app.im.datatype.message.DtContactMessage;
import me.elrania.app.im.datatype.message.DtImageMessage;
import me.elrania.app.im.datatype.message.DtLocationMessage;
import me.elrania.app.im.datatype.message.DtSmsTextMessage;
import me.elrania.app.im.datatype.message.DtVideoMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtS3ContactMessage;
import me.syvovik.app.im.datatype.message.DtS3ImageMessage;
import me.syvovik.app.im.datatype.message.DtS3LocationMessage;
import me.syvovik.app.im.datatype.message.DtS3VideoMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.datatype.message.ILocation;
import me.syvovik.app.im.log.TZLog;

/**
 * All members are static and each method fetches the database from DatabaseHelper on every call,
 * so there is no setup step or instance to share.
 */
public class DbMessageManager
{
	private static final String TAG = "DBMessageManager";

	/**
	 * get a page of messages in one conversation, newest first
	 * 
	 * @return message list
	 */
	public static ArrayList<DTMessage> getMessageChatListByID(String senderNumber, String startIdx, String numberRecords)
	{
		ArrayList<DTMessage> msgList = null;
		SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();

		// Rows come newest first by _id. numberRecords binds to LIMIT and startIdx to OFFSET, so
		// startIdx "20" with numberRecords "10" skips the 20 newest rows of the conversation and
		// returns the next 10.
		String sql = "select * from dt_message where conversationId = ? order by _id desc limit ? offset ?";

		Cursor cur = db.rawQuery(sql, new String[] { senderNumber, numberRecords, startIdx });
		// When rawQuery gives no cursor, msgList stays null, so callers must handle a null result
		// as well as an empty list.
		if (cur != null)
		{
			msgList = new ArrayList<DTMessage>();

			while (cur.moveToNext())
			{
				DTMessage msg = createMessageFromCursor(cur);

				DebugLogger.logObject("msg shoul not be null", msg);
				if (msg != null)
				{
					msgList.add(msg);
					TZLog.d(TAG, "GetMessageChatListByID..." + msg.getSenderId() + "#" + msg.getMsgId() + "...isRead=" + msg.getIsReadFlag());
				}
			}
		}

		// The cursor is closed only after the loop, so every row has been copied into a DTMessage
		// before its data is released.
		if (cur != null && !cur.isClosed())
		{
			cur.close();
		}

		return msgList;
	}


	/**
	 * Returns a window of one conversation centred on the row whose _id is msgId. The list starts
	 * with that row and up to numAfter newer rows in ascending order, then adds up to numBefore
	 * older rows in descending order. With msgId 50, numAfter "3" and numBefore "2", the _id order
	 * is 50, 51, 52, 49, 48, so the list is not sorted as a whole.
	 */
	public static ArrayList<DTMessage> getMessagesAroundId(String senderNumber,int msgId,
													String numBefore, String numAfter)
	{
		ArrayList<DTMessage> msgList = new ArrayList<DTMessage>();

		SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
		/******Get messages after the id******/
		String sqlAfter = "select * from dt_message where conversationId = ? and _id >= ? order by _id asc limit ?";
		// msgId is turned into text so it binds like the other arguments; the >= comparison places
		// the anchor row in this first batch rather than the second.
		Cursor cur = db.rawQuery(sqlAfter, new String[]{senderNumber, msgId + "", numAfter});
		int cnt = 0;
		if (cur != null)
		{
			cnt += cur.getCount();
			if(cnt>0){
				while (cur.moveToNext()) {
					DTMessage msg = createMessageFromCursor(cur);
					DebugLogger.logObject("msg shoul not be null", msg);
					if (msg != null) {
						msgList.add(msg);
						TZLog.d(TAG, "GetMessageChatListByID..." + msg.getSenderId() + "#" + msg.getMsgId() + "...isRead=" + msg.getIsReadFlag());
					}
				}
			}
		}
		if (cur != null)
		{
			cur.close();
		}

		/******Get messages before the id******/
		String sqlBefore = "select * from dt_message where conversationId = ? and _id < ? order by _id desc limit ?";
		// The strict < keeps the anchor row from appearing twice, since the first query already
		// took it with >=.
		Cursor cur2 = db.rawQuery(sqlBefore, new String[]{senderNumber, msgId + "", numBefore});
		if(cur2 != null)
		{
			cnt += cur2.getCount();
			ChatUtil.noop(cur2.getCount());
			while (cur2.moveToNext()){
				DTMessage msg = createMessageFromCursor(cur2);
				DebugLogger.logObject("msg shoul not be null", msg);
				if (msg != null) {
					msgList.add(msg);
					TZLog.d(TAG, "GetMessageChatListByID..." + msg.getSenderId() + "#" + msg.getMsgId() + "...isRead=" + msg.getIsReadFlag());
				}
			}
		}
		else{
			ChatUtil.noop(0);
		}

		if(cur2 != null){
			cur2.close();
		}
		return msgList;
	}



	
	/**
	 * get all messages total count of one conversation
	 */
	public static int countMessagesByConversation(String conversationId)
	{
		int count = 0;
		SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();

		// The count comes from the cursor's row count of a select over all columns, so every
		// matching row is loaded to be counted.
		String sql = "select * from dt_message where conversationId = ?";

		Cursor cur = db.rawQuery(sql, new String[] { conversationId });
		if (cur != null)
		{
			count = cur.getCount();
		}
		if (cur != null && !cur.isClosed())
		{
			cur.close();
		}
		return count;
	}

	/**
	 * check whether some messages already exists in database check conditions:
	 * senderNumber && messageId
	 */
	public static boolean isMessageExist(String senderNumber, String messageId)
	{
		// A null sender or message id is logged and answered with false without touching the
		// database.
		if (senderNumber == null || messageId == null)
		{
			TZLog.e(TAG, "IsExistMessage db quary's args should not be null!");
			return false;
		}

		int count = 0;
		SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
		String sql = "select * from dt_message where senderId = ? and msgId=?";
		Cursor cur = db.rawQuery(sql, new String[] { senderNumber, messageId });
		if (cur != null)
		{
			count = cur.getCount();
		}

		if (cur != null && !cur.isClosed())
		{
			cur.close();
		}

		// Any number of matching rows above zero counts as present, so duplicates of the same
		// sender and msgId pair still give true.
		if (count > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * 通过发送者+msgId查找消息
	 */
	public static DTMessage getMessageBySenderAndMsgId(String senderNumber, String messageId)
	{
		DTMessage msg = null;

		SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();

		String sql = "select * from dt_message where senderId = ? and msgId=?";

		// There is no null check here, unlike isMessageExist, so the arguments go straight to
		// rawQuery.
		Cursor cur = db.rawQuery(sql, new String[] { senderNumber, messageId });

		if (cur != null)
		{
			// If several rows share the sender and msgId, each is built in turn and the last one
			// read is returned; no rows leave the result null.
			while (cur.moveToNext())
			{
				msg = createMessageFromCursor(cur);
			}
		}

		if (cur != null && !cur.isClosed())
		{
			cur.close();
		}
		return msg;
	}

	

	/**
	 * Builds one message from the cursor's current row and does not move the cursor; callers
	 * position it first. It reads the columns every type needs, lets MessageUtil create a default
	 * object for the type and conversation type, then replaces that object for the types in the
	 * switch. Many columns are reused with a different meaning per type: data3, for example, is a
	 * call state for type 263, a call session id for 592 and a thumbnail URL for the SMS/MMS and
	 * S3 types.
	 */
	public static DTMessage createMessageFromCursor(Cursor cursor)
	{
		DTMessage message = null;
		int msgSqlId = cursor.getInt(cursor.getColumnIndex("_id"));
		String conversationId = cursor.getString(cursor.getColumnIndex("conversationId"));
		String userId = cursor.getString(cursor.getColumnIndex("conversationUserId"));
		int conversationType = cursor.getInt(cursor.getColumnIndex("conversationType"));
		int msgType = cursor.getInt(cursor.getColumnIndex("type"));
		boolean isGroupMsg = cursor.getInt(cursor.getColumnIndex("isGroupChat")) > 0;

		String senderId = cursor.getString(cursor.getColumnIndex("senderId"));

		String msgId = cursor.getString(cursor.getColumnIndex("msgId"));
		int isUnreadFlag = cursor.getInt(cursor.getColumnIndex("isRead"));
		int msgState = cursor.getInt(cursor.getColumnIndex("msgState"));
		int msgSenderType = cursor.getInt(cursor.getColumnIndex("senderType"));
		String content = cursor.getString(cursor.getColumnIndex("content"));

		long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
		int msgFlag = cursor.getInt(cursor.getColumnIndex("msgFlag"));

		long currentTime = cursor.getLong(cursor.getColumnIndex("time"));
		int isSync = cursor.getInt(cursor.getColumnIndex("isSync"));

		long sImgId = cursor.getLong(cursor.getColumnIndex("sImgId"));
		String sImgPath = cursor.getString(cursor.getColumnIndex("sImgPath"));
		int sImgSize = cursor.getInt(cursor.getColumnIndex("sImgSize"));
		long bImgId = cursor.getLong(cursor.getColumnIndex("bImgId"));
		String bImgPath = cursor.getString(cursor.getColumnIndex("bImgPath"));
		int bImgSize = cursor.getInt(cursor.getColumnIndex("bImgSize"));

		String videoPath = cursor.getString(cursor.getColumnIndex("videoPath"));

		// The reserved columns carry the read time (reserved3), the video URI text (reserved10)
		// and the text handed to buildBroadcastReadUsers (reserved5).
		long readTime = cursor.getLong(cursor.getColumnIndex("reserved3"));
		
		String videoUri = cursor.getString(cursor.getColumnIndex("reserved10"));
		String usersReadMsg = cursor.getString(cursor.getColumnIndex("reserved5"));
		
		
		
		// This default object is the result for every type that no switch case below replaces.
		message = MessageUtil.createMessageByConversation(msgType, conversationType);
		// Clip paths are built by joining this directory for the conversation user straight onto
		// the stored file name, with no separator added here.
		String imgBasePath  = KeyboardUtil.getUserMediaDir(userId);
		// build the type specific message, other types keep the one created above
		switch (msgType)
		{
			// location
			case 3:
			case 18:
			case 93:
			{
				// Location rows keep their coordinates in longitude and latitude, and the zoom
				// level in data1.
				double longtitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
				double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
				int zoomlevel = cursor.getInt(cursor.getColumnIndex("data1"));

				DtSharingContentMessage locationMessage;
				ILocation location;
				
				// Type 3 builds a DtLocationMessage, 93 a DtS3LocationMessage and 18 a
				// DTSmsLocationMessage; each also fills the small clip fields from the sImg
				// columns and is then used through its ILocation view.
				if (msgType == 3) {
					locationMessage = new DtLocationMessage();
					location = (DtLocationMessage) locationMessage;
					locationMessage.setSmallClipId(sImgId);
					locationMessage.setSmallClipName(sImgPath);
					locationMessage.setSmallClipPath(imgBasePath + sImgPath);
					locationMessage.setSmallClipSize(sImgSize);
				} else if (msgType == 93) {
					locationMessage = new DtS3LocationMessage();
					location = (DtS3LocationMessage)locationMessage;
					locationMessage.setSmallClipId(sImgId);
					locationMessage.setSmallClipName(sImgPath);
					locationMessage.setSmallClipPath(imgBasePath + sImgPath);
					locationMessage.setSmallClipSize(sImgSize);
				} else {
					locationMessage = new DTSmsLocationMessage();
					location = (DTSmsLocationMessage)locationMessage;
					locationMessage.setSmallClipId(sImgId);
					locationMessage.setSmallClipName(sImgPath);
					locationMessage.setSmallClipPath(imgBasePath + sImgPath);
					locationMessage.setSmallClipSize(sImgSize);
				}
				
				message = locationMessage;
				
				location.setLongitude(longtitude);
				location.setLatitude(latitude);
				location.setZoomLevel(zoomlevel);

			}

				break;
			
			// contact
			case 5:
			case 94: {
				// Type 5 fills the small clip from the sImg columns.
				if (msgType == 5) {
					DtContactMessage contactMessage = new DtContactMessage();
					
					contactMessage.setSmallClipId(sImgId);
					contactMessage.setSmallClipName(sImgPath);
					contactMessage.setSmallClipPath(imgBasePath + sImgPath);
					contactMessage.setSmallClipSize(sImgSize);
					message = contactMessage;
				} else {
					// Type 94 takes its clip name, path and size from the bImg columns.
					DtSharingContentMessage contactMessage = new DtS3ContactMessage();
					contactMessage.setSmallClipId(sImgId);
					contactMessage.setBigClipName(bImgPath);
					contactMessage.setBigClipPath(imgBasePath + bImgPath);
					contactMessage.setBigClipSize(bImgSize);
					message = contactMessage;
				}
			}
				break;
				
			// image
			case 2:
			case 17:
			case 91:
			{
				DtSharingContentMessage contentMsg;
				// Type 2 builds a DtImageMessage, 91 a DtS3ImageMessage and 17 a DTSmsMmsMessage;
				// all three get both small and big clip fields.
				if (msgType == 2) {
					contentMsg = new DtImageMessage();
				} else if (msgType == 91) {
					contentMsg = new DtS3ImageMessage();
				} else {
					contentMsg = new DTSmsMmsMessage();
				}
				contentMsg.setSmallClipId(sImgId);
				contentMsg.setSmallClipName(sImgPath);
				contentMsg.setSmallClipPath(imgBasePath + sImgPath);
				contentMsg.setSmallClipSize(sImgSize);
				contentMsg.setBigClipId(bImgId);
				contentMsg.setBigClipName(bImgPath);
				contentMsg.setBigClipPath(imgBasePath + bImgPath);
				contentMsg.setBigClipSize(bImgSize);
				
				message = contentMsg;
			}
				break;
			// video
			case 6:
			case 19:
			case 92:
			{
				DtSharingContentMessage videoMsg;
				if (msgType == 6) {
					videoMsg = new DtVideoMessage();
				} else if (msgType == 92) {
					videoMsg = new DtS3VideoMessage();
				} else {
					// Type 19 shares the DTSmsMmsMessage class with 17; the extra SMS/MMS fields
					// are added after the switch.
					videoMsg = new DTSmsMmsMessage();
				}
				videoMsg.setSmallClipId(sImgId);
				videoMsg.setSmallClipName(sImgPath);
				videoMsg.setSmallClipPath(imgBasePath + sImgPath);
				videoMsg.setSmallClipSize(sImgSize);
				videoMsg.setBigClipId(bImgId);
				videoMsg.setBigClipName(bImgPath);
				videoMsg.setBigClipPath(imgBasePath + bImgPath);
				videoMsg.setBigClipSize(bImgSize);
				
				videoMsg.setVideoPath(videoPath);
				// An empty or null reserved10 value leaves the video URI unset instead of parsing
				// an empty string.
				if (!TextUtils.isEmpty(videoUri)) {
					videoMsg.setVideoUri(Uri.parse(videoUri));
				}
				
				message = videoMsg;
			}
				break;
			// voice
			case 9:
				{
					// Voice rows keep the duration in data5, the file path in data6, the object id
					// in reserved1 and the voice state in reserved2.
					int voiceTime = cursor.getInt(cursor.getColumnIndex("data5"));
					String voicePath = cursor.getString(cursor.getColumnIndex("data6"));
					long bVoiceObjId = cursor.getLong(cursor.getColumnIndex("reserved1"));
					int voiceMessageState = cursor.getInt(cursor.getColumnIndex("reserved2"));
					DtVoiceMessage voiceMsg = new DtVoiceMessage();
					voiceMsg.setDuration(voiceTime);
					voiceMsg.setVoiceFilePath(voicePath);
					voiceMsg.setVoiceObjectId(bVoiceObjId);
					voiceMsg.setVoiceMessageState(voiceMessageState);
					message = voiceMsg;
					
					
				}
				break;
			// voicemail record notify
			case 592:
				// Voicemail rows reuse columns: data1 is the caller, data2 the private number,
				// data3 the call session id, and the recording id, file path and duration come
				// from bImgId, bImgPath and bImgSize.
				String callerNumber = cursor.getString(cursor.getColumnIndex("data1"));
				String privateNumber = cursor.getString(cursor.getColumnIndex("data2"));
				String recordingID = cursor.getString(cursor.getColumnIndex("data3"));
				DtSmsVoicemailMessage voicemailMessage  = new DtSmsVoicemailMessage();
				
				voicemailMessage.setCallerNumber(callerNumber);
				voicemailMessage.setPrivateNumber(privateNumber);
				voicemailMessage.setRecordingId(bImgId);
				voicemailMessage.setCallSessionId(recordingID);
				RecordingModel voiceMailModel = new RecordingModel();
				voiceMailModel.setFilePath(bImgPath);
				voiceMailModel.setDuration(bImgSize);
				voicemailMessage.setRecordingModel(voiceMailModel);
				message = voicemailMessage;
				
				TZLog.d(TAG, "MESSAGE_TYPE_VOICEMAIL_RECORD_NOTIFY" + voicemailMessage.toString());
				break;
			// call state bubble
			case 263:
				// A call state bubble stores the session id in data2, the call state in data3 and
				// the duration in data4.
				String callSessionId = cursor.getString(cursor.getColumnIndex("data2"));
				int isCallIn =  cursor.getInt(cursor.getColumnIndex("data3"));
				long callDuration = cursor.getLong(cursor.getColumnIndex("data4"));
				DtCallStateBubbleMessage callStateBubble = new DtCallStateBubbleMessage();
				callStateBubble.setCallId(callSessionId);
				callStateBubble.setCallState(isCallIn);
				callStateBubble.setCallDuration(callDuration);
				message = callStateBubble;
				break;
			case 336:
				// Type 336 keeps the duration in reserved7 and the attachment path in data6, which
				// serves as both voice path and big clip path.
				int audioDurationTime  = cursor.getInt(cursor.getColumnIndex("reserved7"));
				String audiAttachPath  = cursor.getString(cursor.getColumnIndex("data6"));
				DTSmsMmsMessage smsMmsMessage = new DTSmsMmsMessage();
				smsMmsMessage.setDurationTime(audioDurationTime);
				smsMmsMessage.setVoicePath(audiAttachPath);
				smsMmsMessage.setBigClipPath(audiAttachPath);
				message = smsMmsMessage;
				break;
		}

		// generic data
		message.setMsgSqlId(msgSqlId);
		// These shared fields are set after the switch, so they land on whichever object the
		// switch finally chose.
		message.setConversationId(conversationId);
		message.setConversationUserId(userId);
		message.setConversationType(conversationType);
		message.setMsgType(msgType);
		message.setSenderId(senderId);
		message.setMsgId(msgId);
		message.setIsReadFlag(isUnreadFlag);
		message.setMsgSenderType(msgSenderType);
		message.setContent(content);
		message.setMsgTimestamp(timestamp);
		message.setMsgFlag(msgFlag);
		message.setMsgTime(currentTime);
		message.setMsgIsSync(isSync);
		message.setGroupChat(isGroupMsg);
		message.setMsgReadTime(readTime);
		message.buildBroadcastReadUsers(usersReadMsg);
		// Wall-clock time now, compared against the stored timestamp to age the message state.
		long mis = System.currentTimeMillis();

		// messages older than ten minutes leave their pending states
		if((mis - timestamp)>10*60*1000){
			// The limit is 10*60*1000 = 600000 ms; with a timestamp of 1000000 and a current time
			// of 1700000 the gap is 700000, so state 1 becomes 3, 4 becomes 5 and 13 becomes 14,
			// while any other state is kept. Only the object is changed; the row in the database
			// is not updated here.
			switch (msgState){
				case 1:
					msgState = 3;
					break;
				case 4:
					msgState = 5;
					break;
				case 13:
					msgState = 14;
					break;
			}
		}
		message.setMsgState(msgState);
		// For these types data2 holds the target phone number and data3 to data5 hold the
		// thumbnail, content and HTML file URLs.
		if (msgType == 17
				|| msgType == 19
				|| msgType == 18
				|| msgType == 336
				) {
			String targetPhoneNumber = cursor.getString(cursor.getColumnIndex("data2"));
			String thumbnailUrl = cursor.getString(cursor.getColumnIndex("data3"));
			String contentUrl = cursor.getString(cursor.getColumnIndex("data4"));
			String htmlFileUrl = cursor.getString(cursor.getColumnIndex("data5"));
			DTSmsMmsMessage mmsMessage = (DTSmsMmsMessage)message;
			mmsMessage.setThumbnailUrl(thumbnailUrl);
			mmsMessage.setContentUrl(contentUrl);
			mmsMessage.setHtmlfileUrl(htmlFileUrl);
			mmsMessage.setTargetPhoneNumber(targetPhoneNumber);
		}
		
		// All four S3 types were built above as DtSharingContentMessage subclasses, so this cast
		// holds; data3 and data4 hold the S3 thumbnail and content URLs here.
		if (msgType == 91
				|| msgType == 92
				|| msgType == 94
				|| msgType == 93) {
			String s3ThumbnailUrl = cursor.getString(cursor.getColumnIndex("data3"));
			String s3ContentUrl = cursor.getString(cursor.getColumnIndex("data4"));
			DtSharingContentMessage contentMessage = (DtSharingContentMessage)message;
			contentMessage.setS3ThumbnailUrl(s3ThumbnailUrl);
			contentMessage.setS3ContentUrl(s3ContentUrl);
		}
		
		// This cast relies on the MessageUtil factory returning a DtSmsTextMessage for
		// conversation type 3 and message type 1, since the switch has no case for type 1.
		if (conversationType == 3 && msgType == 1) {
			String number = cursor.getString(cursor.getColumnIndex("data1"));
			TZLog.d(TAG, "phone number = " + number);
			DtSmsTextMessage shownumberMessage = (DtSmsTextMessage) message;
			shownumberMessage.setConversationPhoneNumber(number);
		}
		TZLog.d(TAG, "create message by cursor..." + senderId + "#" + msgId + "#" +msgType);
		return message;
	}

	public static ArrayList<DTMessage> getMessagesByConversation(String conversationId) {
		// A null or empty conversation id returns null before any query runs.
		if (conversationId == null || conversationId.isEmpty())
		{
			return null;
		}

		ArrayList<DTMessage> messages = null;

		SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();

		String sql = "select * from dt_message where conversationId =?";

		Cursor cur = db.rawQuery(sql, new String[] { conversationId });

		if (cur != null) {
			// A query that matches no rows also returns null rather than an empty list, and no
			// ORDER BY is given, so row order is whatever SQLite yields.
			if (cur.getCount() > 0) {
				messages = new ArrayList<DTMessage>();
				while (cur.moveToNext()) {
					// Unlike the paging methods, results are added without a null check.
					messages.add(createMessageFromCursor(cur));
				}
			}
			cur.close();
		}
		return messages;
	}
	
	public static ArrayList<DTMessage> getMessagesByType(String conversationId, int type) {
		if (conversationId == null || conversationId.isEmpty()) {
			return null;
		}

		ArrayList<DTMessage> messages = null;

		SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();

		// The type is bound as text; the result is null for an empty id or for no matching rows.
		String sql = "select * from dt_message where type = ? and conversationId =?";

		Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(type), conversationId });

		if (cur != null) {
			if (cur.getCount() > 0) {
				messages = new ArrayList<DTMessage>();
				while (cur.moveToNext()) {
					messages.add(createMessageFromCursor(cur));
				}
			}
			cur.close();
		}
		return messages;
	}
	
	public static int countMessagesByType(String conversationId, int type) {
		int count = 0;
		SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();

		// Only _id is selected because only the row count is used.
		String sql = "select _id from dt_message where type = ? and conversationId =?";

		Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(type), conversationId });
		if (cur != null)
		{
			count = cur.getCount();
		}
		if (cur != null && !cur.isClosed())
		{
			cur.close();
		}
		return count;
	}

	public static DTMessage getLastMessageBySender(String senderId, String conversationId)
	{
		// Either argument being null is logged and returns null.
		if (senderId == null || conversationId == null)
		{
			TZLog.i(TAG, "getMessageBySenderIdAndMessageId db quary's args should not be null!");
			return null;
		}

		DTMessage message = null;

		SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
		String sql = "select * from dt_message where senderId = ? and msgId=?";
		Cursor cur = db.rawQuery(sql, new String[] { senderId, conversationId });
		// Every matching row is built in turn and only the last one read is kept.
		if (cur != null && cur.getCount() > 0)
		{
			while (cur.moveToNext())
			{
				message = DbMessageManager.createMessageFromCursor(cur);
			}
		}

		if (cur != null && !cur.isClosed())
		{
			cur.close();
		}
		return message;
	}

	public static ArrayList<DTMessage> getMessagesAfterId(String conversationId, int msgId, String numAfter)
	{
		ArrayList<DTMessage> msgList = null;
		SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();

		// The strict > leaves out the row msgId itself; numAfter is the LIMIT and rows come oldest
		// first.
		String sql = "select * from dt_message where conversationId = ? and _id > ? order by _id asc limit ?";

		Cursor cur = db.rawQuery(sql, new String[] { conversationId, msgId + "", numAfter });
		if (cur != null)
		{
			msgList = new ArrayList<DTMessage>();
			while (cur.moveToNext())
			{
				DTMessage msg = createMessageFromCursor(cur);
				if (msg != null)
				{
					msgList.add(msg);
					TZLog.d(TAG, "getMessageChatListByIDWithMessageBefor..." + msg.getSenderId() + "#" + msg.getMsgId() + "...isRead=" + msg.getIsReadFlag());
				}
			}
			cur.close();
		}

		return msgList;
	}
	
	public static ArrayList<DTMessage> getMessagesBeforeId(String conversationId, int msgId, String numAfter)
	{
		ArrayList<DTMessage> msgList = null;
		SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();

		// numAfter is the LIMIT here too; rows strictly older than msgId come newest first, so the
		// first element is the one right before the anchor.
		String sql = "select * from dt_message where conversationId = ? and _id < ? order by _id desc limit ?";

		Cursor cur = db.rawQuery(sql, new String[] { conversationId, msgId + "", numAfter });
		if (cur != null)
		{
			msgList = new ArrayList<DTMessage>();
			while (cur.moveToNext())
			{
				DTMessage msg = createMessageFromCursor(cur);
				if (msg != null)
				{
					msgList.add(msg);
					TZLog.d(TAG, "getMessageChatListByIDWithMessageBefor..." + msg.getSenderId() + "#" + msg.getMsgId() + "...isRead=" + msg.getIsReadFlag());
				}
			}
			cur.close();
		}
		return msgList;
	}
	
	public static int countAllMessagesByType(int type) {
		int count = 0;
		SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();

		// Counts rows of this type across all conversations, with no conversation filter.
		String sql = "select _id from dt_message where type = ?";

		Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(type) });
		if (cur != null)
		{
			count = cur.getCount();
		}
		if (cur != null && !cur.isClosed())
		{
			cur.close();
		}
		return count;
	}
	
	public static int getLatestMessageId(String conversationId) {
		// Stays -1 when the cursor is null or the conversation has no rows, so callers can tell
		// that apart from any real _id.
		int msgId = -1;
		SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
		String sql = "select _id from dt_message where conversationId = ? order by _id desc limit 1";
		Cursor cur = db.rawQuery(sql, new String[] { conversationId });
		if (cur != null) {
	        if (cur.getCount() > 0) {
	        	cur.moveToFirst();
	            msgId = cur.getInt(cur.getColumnIndex("_id"));
	        }
	        cur.close();
		}
		return msgId;
	}
	
	public static ArrayList<DTMessage> getUnreadMessages(String conversationId) {
		ArrayList<DTMessage> msgList = null;
		SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
		// Unread means isRead equal to 0, and rows whose sender is the current user's own number
		// from AppInfo are left out; results are oldest first.
		String sql = "select * from dt_message where conversationId = ? and isRead = 0 and senderId <> ? order by _id asc";
		Cursor cur = db.rawQuery(sql, new String[] { conversationId, AppInfo.getInstance().getUserNumber() });
		if (cur != null)
		{
			msgList = new ArrayList<DTMessage>();
			while (cur.moveToNext())
			{
				DTMessage msg = createMessageFromCursor(cur);
				if (msg != null)
				{
					msgList.add(msg);
					TZLog.d(TAG, "getUnreadChatList..." + msg.getSenderId() + "#" + msg.getMsgId() + "...isRead=" + msg.getIsReadFlag());
				}
			}
			cur.close();
		}
		return msgList;
	}
	
	public static DtSmsVoicemailMessage getVoicemailByCallSessionId(String callSessionId)
	{
		if (callSessionId == null || callSessionId.isEmpty())
		{
			return null;
		}
		
		DtSmsVoicemailMessage msg = null;
		
		SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
		// Voicemail rows keep the call session id in data3, as createMessageFromCursor reads for
		// type 592, so the type filter keeps this match to voicemail rows.
		String sql = "select * from dt_message where data3 = ? and type=?";
		Cursor cur = db.rawQuery(sql, new String[] { callSessionId, String.valueOf(592) });
		if (cur != null)
		{
			// Only the first matching row is used; because its type is 592,
			// createMessageFromCursor built a DtSmsVoicemailMessage, which makes the cast hold.
			if(cur.moveToFirst())
			{
				msg = (DtSmsVoicemailMessage) createMessageFromCursor(cur);
			}
			cur.close();
		}
		return msg;
	}

	public static ArrayList<DTMessage> searchMessagesInConversation(String matchString, String conversationId, int limit, int offset)
	{
	    ArrayList<DTMessage> retArray = new ArrayList<DTMessage>();
	    SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
		// The match string is wrapped in % for a substring match, and only type 1 rows are
		// searched; any % or _ inside matchString also act as LIKE wildcards.
		String sql = "select * from dt_message where content like ? and conversationId = ? and type = ? order by _id desc limit ? offset ?";
		Cursor cur = db.rawQuery(sql, new String[] { "%" + matchString + "%", conversationId, String.valueOf(1), String.valueOf(limit), String.valueOf(offset) });
		if(cur != null) {
		    if (cur.getCount() > 0) {
		        while (cur.moveToNext()) {
		            DTMessage dtMessage = createMessageFromCursor(cur);
		            retArray.add(dtMessage);
		        }
		    }
		    cur.close();
		}
		return retArray;
	}
	
	/**
	 * messages with a time before the given one; includeRead chooses
	 * between messages with the read bit set and those without it
	 */
	public static ArrayList<DTMessage> getMessagesBeforeTime(long time, boolean includeRead) {
		ArrayList<DTMessage> result = new ArrayList<DTMessage>();
		
		SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
		String sql;
		if (includeRead) {
			// includeRead true keeps rows whose isRead has bit 0 set, false keeps rows where it is
			// clear; an isRead of 3 counts as read, 2 as not read. time > 0 drops rows with a zero
			// or negative time.
			sql = "select * from dt_message where time < ? and time > 0 and (isRead&1) != 0";
		} else {
			sql = "select * from dt_message where time < ? and time > 0 and (isRead&1) = 0";
		}
		
		String[] args = new String[]{"" + time};
		
		TZLog.d(TAG, "queryMessagesBefore, sql: " + sql);
		
		Cursor c = db.rawQuery(sql, args);
		// The list is empty, never null, when nothing matches.
		if (c != null && c.getCount() > 0) {
			while (c.moveToNext()) {
				DTMessage msg = createMessageFromCursor(c);
				result.add(msg);
			}
		}
		
		if (c != null && !c.isClosed()) {
			c.close();
		}
		
		return result;
	}
	
	public static ArrayList<DTMessage> searchMessages(String matchString, int limit, int offset) {
	    ArrayList<DTMessage> retArray = new ArrayList<DTMessage>();
	    SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
	    // Same substring search as searchMessagesInConversation but across all conversations,
	    // newest _id first, paged by limit and offset.
	    String sql = "select * from dt_message where content like ? and type = ? order by _id desc limit ? offset ?";
	    Cursor cur = db.rawQuery(sql, new String[] { "%" + matchString + "%", String.valueOf(1), String.valueOf(limit), String.valueOf(offset) });
	    if(cur != null) {
	        if (cur.getCount() > 0) {
	            while (cur.moveToNext()) {
	                DTMessage dtMessage = createMessageFromCursor(cur);
	                retArray.add(dtMessage);
	            }
	        }
	        cur.close();
	    }
	    return retArray;
	}
	

}
