/*
 * Converts call records, conversations and messages to backup JSON text and back, and holds the
 * helpers both directions share. On export, callRecordToJson and conversationToJson fill the
 * CallForBackup, ConversationForBackup and MessageForBackup holders with string fields. They turn
 * local type and state values into backup codes through the paired mapping methods.
 * conversationToJson also appends attachment and recording paths to lists the caller passes in. On
 * restore, callRecordFromBackup, conversationFromBackup and messageFromBackup parse those strings,
 * map the codes back, and copy attachment files from AppStorage.backupPath into app storage. The
 * database existence checks use the DatabaseHelper singleton, and the resume prompt reads and
 * clears flags in LocalInfoStore.
 */
package app.util;

import android.content.DialogInterface;
import android.database.Cursor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import app.callhistory.db.DatabaseHelper;
import app.codes.ResultCodes;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.conversation.ConversationMember;
import app.conversation.ConversationUtil;
import app.conversation.ConversationWithMembers;
import app.conversation.GroupConversation;
import app.core.AppInfo;
import app.callhistory.db.DbMessageManager;
import app.dialog2.CustomDialog;
import app.group.GroupServiceManager;
import app.resources.StringIds;
import app.voicemail.VoicemailUtil;
import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.call.recording.RecordingModel;
import me.elrania.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.elrania.app.im.datatype.DTGetSpaceUrlCmd;
import me.elrania.app.im.datatype.backup.CallForBackup;
import me.elrania.app.im.datatype.backup.ConversationForBackup;
import me.elrania.app.im.datatype.backup.MessageForBackup;
import me.elrania.app.im.datatype.message.DTSmsMmsMessage;
import me.elrania.app.im.datatype.message.DtSmsTextMessage;
import me.elrania.app.im.history.CallMotion;
import me.elrania.app.im.history.CallParticipantRecord;
import me.elrania.app.im.history.CallRecord;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;

public class BackupUtil {
	/**
	 * The name ends with the platform separator, so a file name can be appended to it directly.
	 */
	public static final String BACKUP_DIR = "backup" + File.separator;
	/**
	 * Written after every serialized conversation chunk, so one conversation can produce several
	 * records, each ending with this exact string including its newline.
	 */
	private static final String BACK_RECORD_SEPERATOR = "<!--!>\n";//每条纪录之间的分割符
	/**
	 * Chunk size for conversationToJson: each time the pending message list reaches a multiple of
	 * this count, the chunk is flushed as its own record.
	 */
	private static final int BACK_MESSAGE_COUNT = 50; // 定义message多少条时备份一下
	
	/**
	 * Adds up the lengths of the direct children of the backup directory and does not descend into
	 * subdirectories. A missing directory counts as zero bytes, so the method returns true.
	 */
	public static boolean isBackupSizeUnderLimit() {
		File backupFile = new File(AppStorage.backupPath);
		long count = 0;
		if (backupFile.exists()) {
			for(File file:backupFile.listFiles()) {
				count += file.length(); 
			}
		}
		// The limit is 200 MiB, or 209,715,200 bytes, which still fits in an int before it is
		// widened for the comparison with the long total.
		return count < 200*1024*1024;
	}

	/**
	 * Shows a yes/no dialog only when a restore or a backup transfer is flagged as interrupted.
	 * The text names the restore whenever its flag is set, even if the backup flag is set too.
	 */
	public static void promptResumeTransfer(){
		final DTActivity context = DTApplication.getInstance().getDtActivity();
		boolean restoreResume = LocalInfoStore.getBoolean("restore_resume");
		boolean backResume = LocalInfoStore.getBoolean("back_resume");
		// A final copy is needed so the anonymous "no" listener can read which flag to clear.
		final boolean finalRestoreResume = restoreResume;
		String notifyText = "";
		if(restoreResume){
			notifyText = context.getString(StringIds.more_backup_download_notify);
		}else{
			notifyText = context.getString(StringIds.more_backup_upload_notify);
		}
		if(restoreResume || backResume){
			CustomDialog.createWithNoteAndTwoButtons(context, context.getString(StringIds.warning), notifyText, null,
					context.getString(StringIds.yes), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// On "yes" the flags are left set. The transfer is started again by requesting
					// the space URL with a fresh command object.
					context.showWaitingDialog(StringIds.wait);
					DTGetSpaceUrlCmd dtGetSpaceUrlCmd = new DTGetSpaceUrlCmd();
					TpClient.getInstance().getSpaceUrl(dtGetSpaceUrlCmd);
					
				}
			}, context.getString(StringIds.no), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Only one flag is cleared. If both were set, the restore flag is cleared and
					// back_resume stays set, so the prompt can appear again later.
					if(finalRestoreResume){
						LocalInfoStore.putBoolean("restore_resume", false);
					}else{
						LocalInfoStore.putBoolean("back_resume", false);
					}
				}
			});
		}
	}
	
	/**
	 * Maps the call motion and call type onto the two backup codes, checked in this order: forward
	 * gives record type 0 and phone type 5, incoming gives 1, missed gives 3. For any other
	 * motion, call type 5 gives record type 7 and phone type 1, and everything else goes through
	 * callMotionToCode and callTypeToPhoneType. Example: CALL_OUT with call type 6 gives record
	 * type "2" and phone type callTypeToPhoneType(6) = "5".
	 */
	public static String callRecordToJson(CallRecord record) {
		String jsonRecord = "";
		CallForBackup backup = new CallForBackup();
		if (record.getCallMotion() == CallMotion.CALL_FORWARD ) {
			backup.call_record_type = String.valueOf(0);
			backup.phone_type = String.valueOf(5);
		}
		else if(record.getCallMotion() == CallMotion.CALL_IN){
			backup.call_record_type = String.valueOf(1);
			backup.phone_type = String.valueOf(callTypeToPhoneType(record.getCallType()));
		}else if(record.getCallMotion() == CallMotion.CALL_MISSED){
			backup.call_record_type = String.valueOf(3);
			backup.phone_type = String.valueOf(callTypeToPhoneType(record.getCallType()));
		}else{
			if (record.getCallType() == 5) {
				backup.call_record_type = String.valueOf(7);
				backup.phone_type = String.valueOf(1);
			}else {
				backup.call_record_type = String.valueOf(callMotionToCode(record.getCallMotion()));
				backup.phone_type = String.valueOf(callTypeToPhoneType(record.getCallType()));
			}
		}

		// For incoming and missed calls the record's call id is the caller. For every other motion
		// the call id and the other number swap fields, and callRecordFromBackup undoes this with
		// the same test on codes 1 and 3.
		if (record.getCallMotion() == CallMotion.CALL_IN || record.getCallMotion() == CallMotion.CALL_MISSED) {
			backup.caller_id = record.getCallId();
			backup.target_id = record.getToGaldeRiaNumber();
		}
		else {
			backup.caller_id = record.getToGaldeRiaNumber();
			backup.target_id = record.getCallId();
		}
		
		backup.call_session_id = record.getCallSessionId();
		backup.start_time = String.valueOf(record.getStartTime());
		backup.end_time = String.valueOf(record.getEndTime());
		backup.is_group_call = (record.isGroupCall() ? "1" : "0");
		backup.is_read = String.valueOf(record.getIsRead());
		backup.transaction_id = record.getTransactionId();
		backup.has_voicemail = (record.hasVoiceMail() ? "1" : "0");
		backup.recording_count = String.valueOf(record.getRecordingCount());
		ArrayList<CallParticipantRecord> callParticipantRecords = record.getCallParticipantRecords();
		backup.participaints = callParticipantRecords;
		TZLog.i("BackupUtil", "callbackup is " +  backup.toString());
		
		// 添加分隔符
		jsonRecord = backup.toJson() + "," +"\n";
		
		return jsonRecord;
		
	}
	
	/**
	 * Builds a new list and leaves the manager's list unchanged. Only conversation types 0, 3, 5,
	 * 6, 7 and 10 are kept, and a group conversation is also dropped when it has no last message.
	 */
	public static ArrayList<Conversation> getBackupConversations() {
		ArrayList<Conversation> scrConversations = ConversationManager.getInstance().getConversationList();
		ArrayList<Conversation> dscConversationList = new ArrayList<Conversation>();
		for (Conversation conversation:scrConversations) {
			int type = conversation.getConversationType();
			// 只备份这些类型的会话
			if (type != 0
					&& type != 3
					&& type != 10
					&& type != 5
					&& type != 6
					&& type != 7) {
				continue;
			}
			if (conversation.isGroup() && conversation.getLastMessage() == null) {
				continue;
			}
			
			dscConversationList.add(conversation);
		}
		return dscConversationList;
	}
	
	/**
	 * Returns null when the conversation has no stored messages or none of its messages has a
	 * supported type. Otherwise it returns one or more JSON records, each holding the same
	 * conversation fields and up to BACK_MESSAGE_COUNT messages, each followed by
	 * BACK_RECORD_SEPERATOR. As a side effect it appends local file paths to clipPath for message
	 * types 2 and 17, and to recordingPath for type 592.
	 */
	public static String conversationToJson(Conversation conversation, ArrayList<String> clipPath,
			ArrayList<String> recordingPath) {
		String convDataStr = "";
		ConversationForBackup backup = new ConversationForBackup();

		backup.conversation_type = String.valueOf(getConversationTypeCode(conversation));
		backup.is_invalid = String.valueOf(conversation.getValidState());
		backup.is_group = conversation.isGroup()?"1":"0";
		backup.user_count = String.valueOf(conversation.getMemberCount());
		backup.group_version = String.valueOf(conversation.getGroupVersion());
		backup.buddys = conversation.getMembers();
		
		// Conversations of type 3 are written with phone numbers instead of a user id. With code
		// 8, my_number carries the group name, and conversationFromBackup reads it back the same
		// way.
		if (conversation.getConversationType() == 3) {
			GroupConversation groupConversation = (GroupConversation) conversation;
			if (backup.conversation_type.equals(String.valueOf(8))) {
				backup.my_number = groupConversation.getGroupName();
			}
			else {
				backup.my_number = groupConversation.getPrivateNumber();
			}
			
			// Joins the target numbers, each followed by "|". For example ["111","222"] becomes
			// "111|222|", and the last "|" is cut off below.
			String toNumber = "";
			for (String number:groupConversation.getTargetPhoneNumbers()) {
				toNumber += number + "|";
			}
			// This block only writes log lines. It compares the stored conversation id with one
			// recomputed from the private number and targets.
			if (conversation.isGroup()) {
				String toNumber2 = "";
				for (String number:groupConversation.getTargetPhoneNumbers()) {
					toNumber2 += number;
				}
				TZLog.d("BackupUtil", "private Number : " + groupConversation.getPrivateNumber() + " toNumber : " + toNumber2);
				TZLog.d("BackupUtil", "conversationId : " + conversation.getConversationId());
				TZLog.d("BackupUtil", "calculate conversationId : " + ConversationUtil.makeSmsGroupId(groupConversation.getPrivateNumber(), groupConversation.getTargetPhoneNumbers()));
			}
			
			backup.other_number = toNumber.substring(0,toNumber.length()-1);//去掉多余的"|"
			
			// Without members, one placeholder member is stored with id "0" and the joined numbers
			// as its user id, so the backup always carries at least one buddy.
			if (conversation.getMembers().size() == 0) {
				ArrayList<ConversationMember> members_temp = new ArrayList<ConversationMember>();
				ConversationMember tmpMember = new ConversationMember();
				tmpMember.setConversationId(conversation.getConversationId());
				tmpMember.setElraniaId("0");
				tmpMember.setUserId(backup.other_number);
				members_temp.add(tmpMember);
				backup.buddys = members_temp;
			}
			
		}
		else {
			// For types other than 3, the conversation id travels in user_id, and
			// conversationFromBackup uses it as the restored id.
			backup.user_id = conversation.getConversationId();
		}
		ArrayList<DTMessage> messages = DbMessageManager.getMessagesByConversation(conversation.getConversationId());
		if (messages == null || messages.size() == 0) {
			return null;
		}
		else {
			ArrayList<String> convData = new ArrayList<String>();
			// The chunk list is cleared after each flush, so this separate counter is what tells
			// whether any message was written at all.
			int messageCount = 0;
			for(DTMessage message:messages) {
				int type = message.getMsgType();
				MessageForBackup msgBackup = new MessageForBackup();
				msgBackup.msg_type = String.valueOf(message.getMsgType());
				// getChatTypeCode returns Integer.MAX_VALUE for types it has no code for, and
				// chat_type is then left unset instead of holding that value.
				if (getChatTypeCode(conversation) != Integer.MAX_VALUE) {
					msgBackup.chat_type = String.valueOf(getChatTypeCode(conversation));
				}
				msgBackup.target_user_id = message.getConversationUserId();
				msgBackup.sequence_id = String.valueOf(message.getMsgSqlId());
				msgBackup.conversation_type = String.valueOf(getConversationTypeCode(conversation));
				msgBackup.create_time = String.valueOf(message.getMsgTimestamp());
				msgBackup.read_time = String.valueOf(message.getMsgReadTime());
				msgBackup.msg_id = String.valueOf(message.getMsgId());
				msgBackup.text = message.getContent();
				msgBackup.sent_user_id = message.getSenderId();
				msgBackup.is_sync = String.valueOf(message.getMsgIsSync());
				msgBackup.is_read = String.valueOf(message.getIsRead());
				msgBackup.msg_state = String.valueOf(msgStateToBackupCode(message.getMsgState()));
				msgBackup.broadcast_receive_info = message.broadcastReadUserToString();
				if (message.isGroupChat()) {
					msgBackup.is_group = "1";
				}
				else{
					msgBackup.is_group = "0";
				}
				// In code-8 conversations the sender is replaced by the group name for every
				// message, before any per-type handling.
				if (msgBackup.conversation_type.equals(String.valueOf(8))) {
					if (conversation instanceof GroupConversation) {
						GroupConversation gConversation = (GroupConversation) conversation;
						msgBackup.sent_user_id = gConversation.getGroupName();
					}
				}
				
				// Only the listed message types are serialized. Types in the first group are
				// written as text, 2 and 17 with attachment fields, and 592 as a voicemail. Any
				// other type falls to default and is neither written nor counted.
				switch (type) {
				case 1:
				case 266:
				case 308:
				case 1027:
				case 1028:
				case 8200:
				case 8204:
				case 8292:
				case 8294:
				case 8296:
				case 8298:
				case 8300:
				case 8302:
				case 8304:
				case 8308:
				case 8310:
				case 8316:
				case 10008:
					// In type 3 conversations each message repeats the joined target numbers as
					// to_number. from_number is the group name for code 8 and the private number
					// otherwise.
					if (conversation.getConversationType() == 3) {
						if (conversation instanceof GroupConversation) {
							GroupConversation gConversation = (GroupConversation) conversation;
							String toNumber = "";
							for (String number:gConversation.getTargetPhoneNumbers()) {
								toNumber += number + "|";
							}
							msgBackup.to_number = toNumber.substring(0,toNumber.length()-1);//去掉多余的"|"
							if (msgBackup.conversation_type.equals(String.valueOf(8))) {
								msgBackup.from_number = gConversation.getGroupName();
							}
							else {
								msgBackup.from_number = gConversation.getPrivateNumber();
							}
							
						}
						
					}else if (conversation.getConversationType() == 5
							&& conversation instanceof ConversationWithMembers
							&& !message.isSentBySelf(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())) {
						msgBackup.from_number = msgBackup.sent_user_id;
					}
					convData.add(msgBackup.toJson());
					messageCount++;
					break;
				case 2:
				case 17:
					// The record stores only the clip ids, names and sizes. The full local paths
					// go to clipPath so the caller can ship the files, small clip first and big
					// clip second, for each message.
					if (message instanceof DtSharingContentMessage) {
						DtSharingContentMessage shareContent = (DtSharingContentMessage) message;
						msgBackup.small_clip_object_id = String.valueOf(shareContent.getSmallClipId());
						msgBackup.small_clip_object_path = shareContent.getSmallClipName();
						msgBackup.small_clip_object_size = String.valueOf(shareContent.getSmallClipSize());
						msgBackup.big_clip_object_id = String.valueOf(shareContent.getBigClipId());
						msgBackup.big_clip_object_path = shareContent.getBigClipName();
						msgBackup.big_clip_object_size = String.valueOf(shareContent.getBigClipSize());
						clipPath.add(shareContent.getSmallClipPath());
						clipPath.add(shareContent.getBigClipPath());
						if (conversation.getConversationType() == 3) {
							if (conversation instanceof GroupConversation) {
								GroupConversation gConversation = (GroupConversation) conversation;
								String toNumber = "";
								for (String number:gConversation.getTargetPhoneNumbers()) {
									toNumber += number + "|";
								}
								msgBackup.to_number = toNumber.substring(0,toNumber.length()-1);//去掉多余的"|"
								if (msgBackup.conversation_type.equals(String.valueOf(8))) {
									msgBackup.from_number = gConversation.getGroupName();
								}
								else {
									msgBackup.from_number = gConversation.getPrivateNumber();
								}
								
							}
							// MMS URLs are only copied inside the type 3 branch, so an MMS message
							// in another conversation type keeps only the clip fields.
							if (shareContent instanceof DTSmsMmsMessage) {
								DTSmsMmsMessage dTSmsMmsMessage = (DTSmsMmsMessage) shareContent;
								msgBackup.sms_html_link_url = dTSmsMmsMessage.getHtmlfileUrl();
								msgBackup.sms_content_url = dTSmsMmsMessage.getContentUrl();
								msgBackup.sms_thumbnail_url = dTSmsMmsMessage.getThumbnailUrl();
							}
							
						}
					}
					
					convData.add(msgBackup.toJson());
					messageCount++;
					break;
				case 592:
					// The caller number goes to to_number and the private number to from_number.
					// messageFromBackup reads them back in the same crossed way.
					if (message instanceof DtSmsVoicemailMessage) {
						DtSmsVoicemailMessage voiceMessage = (DtSmsVoicemailMessage) message;
						msgBackup.to_number = voiceMessage.getCallerNumber();
						msgBackup.from_number = voiceMessage.getPrivateNumber();
						msgBackup.voice_mail_call_session_id = voiceMessage.getCallSessionId();
						msgBackup.voice_msg_object_id = String.valueOf(voiceMessage.getRecordingId());
						msgBackup.voice_duration = String.valueOf(voiceMessage.getRecordingModel().getDuration());
						// This overwrites the mapped state with the raw message state.
						// messageFromBackup also restores the raw value for voicemail, after its
						// general mapping.
						msgBackup.msg_state = String.valueOf(voiceMessage.getMsgState());
						// The file name is stored only when the recording exists, but its path is
						// added to recordingPath either way.
						File voiceFile = new File(voiceMessage.getRecordingModel().getFilePath());
						if (voiceFile.exists()) {
							msgBackup.big_clip_object_path = voiceFile.getName();
						}
						recordingPath.add(voiceMessage.getRecordingModel().getFilePath());
					}
					convData.add(msgBackup.toJson());
					messageCount++;
					break;
				default:
					break;
				}
				// Flush step. Example: 120 supported messages give records of 50 and 50 here, and
				// the last 20 are flushed after the loop. backup.msgs points to the same list, so
				// it has to be serialized before clear() empties it.
				if (convData.size() > 0 && convData.size() % BACK_MESSAGE_COUNT == 0) {
					backup.msgs = convData;
					convDataStr += backup.toJson() + BACK_RECORD_SEPERATOR;
					convData.clear();
				}
			}
			
			// Messages existed, but none had a supported type, so the conversation is left out
			// like an empty one.
			if(messageCount==0) {
				return null;
			}
			
			//添加分割在两条会话数据间的分隔符
			if (convData.size() > 0) {
				// Writes the remainder that did not fill a whole chunk. When the count is an exact
				// multiple of 50, the list is already empty and nothing more is added.
				backup.msgs = convData;
				convDataStr += backup.toJson() + BACK_RECORD_SEPERATOR;
			}
		}
		
		return convDataStr;
	}
	
	/**
	 * Chat type code for a conversation type. Example: type 3 gives 8 when the group uses the
	 * default private number and 5 otherwise, and type 6 gives 7. Types without a case give
	 * Integer.MAX_VALUE.
	 */
	public static int getChatTypeCode(Conversation conversation) {
		int code = 0;
		switch (conversation.getConversationType()) {
		case 0:
			code = 0;
			break;
		case 4:
			code = 3;
			break;
		case 5:
			code = 6;
			break;
		case 3:
			if (conversation instanceof GroupConversation
					&& ((GroupConversation) conversation).isDefaultPrivateNumber()) {
				code = 8;
			}
			else {
				code = 5;
			}
			break;
		case 6:
			code = 7;
			break;
		case 7:
			code = 4;
			break;
		default:
			code = Integer.MAX_VALUE;
			break;
		}
		return code;
	}
	
	/**
	 * Backup conversation code. Most types keep their number, but 6 and 7 swap, 8 becomes 11, 9
	 * becomes 10 and 10 becomes 12. Type 3 becomes 8 when the group uses the default private
	 * number. Unknown types give Integer.MAX_VALUE.
	 */
	public static int getConversationTypeCode(Conversation conversation) {
		int code = 0;
		switch (conversation.getConversationType()) {
		case 0:
			code = 0;
			break;
		case 1:
			code = 1;
			break;
		case 2:
			code = 2;
			break;
		case 3:
			code = 3;
			if (conversation instanceof GroupConversation) {
				GroupConversation groupConversation = (GroupConversation) conversation;
				if (groupConversation.isDefaultPrivateNumber()) {
					code = 8;
				}
				else {
					code = 3;
				}
			}
			break;
		case 4:
			code = 4;
			break;
		case 5:
			code = 5;
			break;
		case 6:
			code = 7;
			break;
		case 7:
			code = 6;
			break;
		case 8:
			code = 11;
			break;
		case 9:
			code = 10;
			break;
		case 10:
			code = 12;
			break;
		default:
			code = Integer.MAX_VALUE;
			break;
		}
		return code;
	}
	
	/**
	 * Mostly the inverse of getConversationTypeCode. Codes 3 and 8 both map to type 3, so callers
	 * that need to tell them apart compare the raw code string, as conversationFromBackup does.
	 */
	public static int backupTypeToConversationType(int code) {
		int type = 0;
		switch (code) {
		case 0:
			type = 0;
			break;
		case 1:
			type = 1;
			break;
		case 3:
		case 8:
			type = 3;
			break;
		case 4:
			type = 4;
			break;
		case 5:
			type = 5;
			break;
		case 6:
			type = 7;
			break;
		case 7:
			type = 6;
			break;
		case 10:
			type = 9;
			break;
		case 11:
			type = 8;
			break;
		case 12:
			type = 10;
			break;
		default:
			type = Integer.MAX_VALUE;
			break;
		}
		return type;
	}
	
	/**
	 * Collapses many local message states into four backup codes: 1, 2 or 10 others become 3, 11
	 * becomes 2, and any state without a case becomes 0.
	 */
	public static int msgStateToBackupCode(int msgState) {
		int code = 0;
		switch (msgState) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 12:
		case 13:
		case 14:
		case 15:
			code = 1;
			break;
		case 8:
		case 9:
		case 10:
		case 16:
			code = 3;
			break;
		case 11:
			code = 2;
			break;
		default:
			break;
		}
		return code;
		
	}

	/**
	 * Each backup code maps back to one chosen state, so the round trip can change a state.
	 * Example: state 3 is written as code 1 and restored as state 5. Unknown codes give
	 * Integer.MAX_VALUE.
	 */
	public static int backupCodeToMsgState(int code) {
		switch (code) {
		case 0:
			return 7;
		case 1:
			return 5;
		case 2:
			return 11;
		case 3:
			return 10;
		default:
			return Integer.MAX_VALUE;
		}
	}


    /**
     * Looks only at the direct children and uses a case-sensitive suffix match. listFiles returns
     * null for a missing path or a non-directory, and the method then returns an empty list.
     */
    public static ArrayList<File> listFilesWithSuffix(String filePath, String suffix) {  
    	ArrayList<File> listFile = new ArrayList<File>();  
        File f = new File(filePath);  
        File[] files = f.listFiles(); 
        if (files == null) return listFile;
        for (File file : files) {  
        	if (!file.getName().endsWith(suffix))  
                continue;  
        	listFile.add(file); 
        }  
		return listFile;    
    }
    
	/**
	 * True when at least one history_call row has the record's session id. The id is passed as a
	 * bound query argument, not spliced into the SQL.
	 */
	public static boolean callRecordExists(CallRecord record) {
		Cursor cursor = null;
		boolean exist = false; 
		DatabaseHelper dbHelper = DatabaseHelper.getInstance();
		String sql = "SELECT * FROM history_call where sessionId = ?";
		cursor = dbHelper.getDatabase().rawQuery(sql, new String[] { String.valueOf(record.getCallSessionId()) });
		if (cursor != null && cursor.getCount() != 0) {
			exist = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return exist;
	}
	
	/**
	 * Same check against dt_conversation, keyed by the conversation id.
	 */
	public static boolean conversationExists(Conversation conversation) {
		Cursor cursor = null;
		boolean exist = false; 
		DatabaseHelper dbHelper = DatabaseHelper.getInstance();
		String sql = "SELECT * FROM dt_conversation where conversationId = ?";
		cursor = dbHelper.getDatabase().rawQuery(sql, new String[] { String.valueOf(conversation.getConversationId()) });
		if (cursor != null && cursor.getCount() != 0) {
			exist = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return exist;
	}
	
	/**
	 * Matches on userId alone, so a member with the same user id in any conversation counts as
	 * existing.
	 */
	public static boolean conversationMemberExists(ConversationMember member) {
		Cursor cursor = null;
		boolean exist = false; 
		DatabaseHelper dbHelper = DatabaseHelper.getInstance();
		String sql = "SELECT * FROM dt_conversation_manager where userId = ?";
		cursor = dbHelper.getDatabase().rawQuery(sql, new String[] { String.valueOf(member.getUserId()) });
		if (cursor != null && cursor.getCount() != 0) {
			exist = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return exist;
	}
	
	/**
	 * Copies the whole source in one transferTo call from offset 0. IOExceptions from opening,
	 * copying or closing are printed and not rethrown, and the method has no return value to
	 * report them.
	 */
	public static void copyFile(File src, File dst) {
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		FileInputStream input = null;
		FileOutputStream output = null;
		try {
			try {
				try {
					input = new FileInputStream(src);
					output = new FileOutputStream(dst);
					inChannel = input.getChannel();
					outChannel = output.getChannel();
					inChannel.transferTo(0, inChannel.size(), outChannel);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} finally {
				// Closing in finally runs even when opening or copying failed. The null checks
				// cover streams that were never opened.
				if (input != null)
					input.close();
				if (inChannel != null)
					inChannel.close();
				if (output != null)
					output.close();
				if (outChannel != null)
					outChannel.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 通话记录类型to服务器上的记录类型
	 */
	public static int callTypeToPhoneType(int type) {
		switch (type) {
		case 0:
			return 0;
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 3;
		case 4:
			return 4;
		case 6:
			return 5;
		default:
			return Integer.MAX_VALUE;
		}
	}
	
	/**
	 * 呼叫类型to服务器上的记录类型
	 */
	public static int callMotionToCode(CallMotion motion) {
		int code = 0;
		switch (motion) {
		case UNDEFINED:
			code = 0;
			break;
		case CALL_OUT:
			code = 2;
			break;
		case CALL_IN:
			code = 1;
			break;
		case CALL_MISSED:
			code = 3;
			break;
		case CALL_CANCELED:
			code = 4;
			break;
		case CALLEE_BUSY:
			code = 5;
			break;
		case CALL_DECLINED:
			code = 6;
			break;
		default:
			code = Integer.MAX_VALUE;
			break;
		}
		return code;
	}
	
	/**
	 * 服务器上的记录类型to通话记录类型
	 */
	public static int phoneTypeToCallType(int type) {
		switch (type) {
		case 0:
			return 0;
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 3;
		case 4:
			return 4;
		case 5:
			return 6;
		default:
			return Integer.MAX_VALUE;
		}
	}
	
	/**
	 * Inverse of callMotionToCode. A code with no case returns null instead of a sentinel.
	 */
	public static CallMotion callMotionFromCode(int code) {
		CallMotion motion;
		switch (code) {
		case 0:
			motion = CallMotion.UNDEFINED;
			break;
		case 1:
			motion = CallMotion.CALL_IN;
			break;
		case 2:
			motion = CallMotion.CALL_OUT;
			break;
		case 3:
			motion = CallMotion.CALL_MISSED;
			break;
		case 4:
			motion = CallMotion.CALL_CANCELED;
			break;
		case 5:
			motion = CallMotion.CALLEE_BUSY;
			break;
		case 6:
			motion = CallMotion.CALL_DECLINED;
			break;
			
		default:
			motion = null;
			break;
		}
		return motion;
	}
	
	/**
	 * 服务器上备份的记录类型to通话记录
	 */
	public static CallRecord callRecordFromBackup(CallForBackup backup) {
		TZLog.i("BackupUtil", "call..." + backup.toString());
		CallRecord record = new CallRecord();
		if (backup.call_record_type.equals(String.valueOf(7))) {
			record.setCallMotion(CallMotion.UNDEFINED);
			record.setCallType(5);
		}
		else if (backup.call_record_type.equals(String.valueOf(1))) {
			record.setCallMotion(CallMotion.CALL_IN);
			record.setCallType(phoneTypeToCallType(Integer.parseInt(backup.phone_type)));
		}
		else if(backup.call_record_type.equals(String.valueOf(3))){
			record.setCallMotion(CallMotion.CALL_MISSED);
			record.setCallType(phoneTypeToCallType(Integer.parseInt(backup.phone_type)));
		}else{
			if (backup.phone_type.equals(String.valueOf(5))) {
				record.setCallMotion(CallMotion.CALL_FORWARD);
				record.setCallType(6);
			}
			else {
				
			record.setCallMotion(callMotionFromCode(Integer.parseInt(backup.call_record_type)));
			record.setCallType(phoneTypeToCallType(Integer.parseInt(backup.phone_type)));
			}
		}
		ArrayList<CallParticipantRecord> callParticipantRecords = backup.participaints;
		// When the backup has no participant list, the record keeps whatever participant list its
		// constructor gives it.
		if (callParticipantRecords != null) {
			record.setmCallParticipantRecords(callParticipantRecords);

		}
		// Reverses the swap in callRecordToJson: for codes 1 and 3 caller_id is the call id,
		// otherwise target_id is.
		if (backup.call_record_type.equals(String.valueOf(1)) || backup.call_record_type.equals(String.valueOf(3))) {
			record.setCallId(backup.caller_id);
			record.setToGaldeRiaNumber(backup.target_id);
		}
		else {
			record.setCallId(backup.target_id);
			record.setToGaldeRiaNumber(backup.caller_id);
		}
		
		record.setCallSessionId(backup.call_session_id);
		
		record.setStartTime(Long.parseLong(backup.start_time));
		record.setEndTime(Long.parseLong(backup.end_time));
		
		record.setIsRead(Integer.parseInt(backup.is_read));
		record.setGroupCall(backup.is_group_call.equals("1"));
		
		record.setTransactionId(backup.transaction_id);
		record.setVoiceMail(backup.has_voicemail.equals("1"));
		record.setRecordingCount(Integer.parseInt(backup.recording_count));
		
		return record;
		
	}
	
	/**
	 * 服务器上备份的记录类型to会话
	 */
	public static Conversation conversationFromBackup(ConversationForBackup backup) {
		TZLog.i("BackupUtil", "conversation..." + backup.toString());
		Conversation conversation;
		int conversationType = backupTypeToConversationType(Integer.parseInt(backup.conversation_type));
		
		boolean isGroup = backup.is_group.equals("1");
		if (conversationType == 3) {
			GroupConversation groupConversation = new GroupConversation();
			
			conversation = groupConversation;
			
			// Code 8 stores the group name in my_number, so it goes back into the group name, and
			// a fixed private number is set in place of the stored one.
			if (backup.conversation_type.equals(String.valueOf(8))) {
				groupConversation.setPrivateNumber("140800000000");
				groupConversation.setGroupName(backup.my_number);
			}
			else {
				groupConversation.setPrivateNumber(backup.my_number);
			}
			
			ArrayList<String> targetPhones = new ArrayList<String>();
			String toNumber2 = "";
			// The bar is escaped because split takes a regular expression. Example: "111|222"
			// becomes ["111","222"].
			String[] numbers = backup.other_number.split("\\|");
			for (String number:numbers) {
				targetPhones.add(number.replace("|", ""));
			}
			groupConversation.addTargetPhoneNumbers(targetPhones);
			

			// Group conversations get their id recomputed by makeSmsGroupId from the private
			// number and targets. Non-group ones use the private number, "|", and the stored
			// number string.
			if (isGroup) {
				for (String number:groupConversation.getTargetPhoneNumbers()) {
					toNumber2 += number;
				}
				TZLog.d("BackupUtil", "private Number : " + groupConversation.getPrivateNumber() + " toNumber : " + toNumber2);
				conversation.setConversationId(ConversationUtil.makeSmsGroupId(groupConversation.getPrivateNumber(), groupConversation.getTargetPhoneNumbers()));
				TZLog.d("BackupUtil", "conversationId : " + conversation.getConversationId());
			}else {
				String gId=groupConversation.getPrivateNumber()+"|"+backup.other_number;
				conversation.setConversationId(gId);
			}
			
		}
		else if(ResultCodes.isTypeFiveToSeven(conversationType)){
			conversation = new ConversationWithMembers();
			conversation.setConversationId(backup.user_id);
		}
		else {
			conversation = new Conversation();
			conversation.setConversationId(backup.user_id);
		}
		
		conversation.setConversationType(conversationType);
		
		conversation.setGroup(isGroup);
		
		conversation.setUserId(conversation.getConversationId());
		
		conversation.setMemberCount(Integer.parseInt(backup.user_count));
		
		conversation.setGroupVersion(Integer.parseInt(backup.group_version));
		
		conversation.setValidState(Integer.parseInt(backup.is_invalid));
		

		// These conversation ids are parsed as long, which throws NumberFormatException if the id
		// is not numeric. When the group service does not know the group, the group type (5→7,
		// 6→9, 7→8) is stored under the id and a base-info refresh is requested.
		if(ResultCodes.isTypeFiveToSeven(conversationType)){
			if(GroupServiceManager.getInstance().getGroup(Long.parseLong(conversation.getConversationId()))==null){
				int groupType = 0;
				switch (conversation.getConversationType()) {
					case 5:
						groupType = 7;
						break;
					case 6:
						groupType = 9;
						break;
					case 7:
						groupType = 8;
						break;
					default:
						break;
				}
				LocalInfoStore.putHybridInt(conversation.getConversationId(),groupType);
				GroupServiceManager.getInstance().refreshGroupBaseInfo(Long.parseLong(conversation.getConversationId()),groupType,0);
			}
		}

		
		ArrayList<ConversationMember> members = backup.buddys;
		if (members!=null && members.size() > 0) {
			// Each member object from the backup is changed in place to point at the rebuilt
			// conversation id, then added.
			for (ConversationMember member:backup.buddys) {
				member.setConversationId(conversation.getConversationId());
				conversation.addMember(member);
			}
		}


		return conversation;
		
	}
	
	/**
	 * 服务器上备份的记录类型to DTMessage
	 */
	public static DTMessage messageFromBackup(MessageForBackup backup, String conversationId) {
		TZLog.i("BackupUtil", "message.." + backup.toString());
		DTMessage message;
		int msgType = Integer.parseInt(backup.msg_type);
		int conversationType = backupTypeToConversationType(Integer.parseInt(backup.conversation_type));
		boolean isGroup = backup.is_group.equals("1");
		if (msgType == 2) {
			message = new DtSharingContentMessage();
		}
		else if (msgType == 17) {
			message = new DTSmsMmsMessage();
		}
		else if (msgType == 592) {
			message = new DtSmsVoicemailMessage();
		}
		else if (conversationType == 3) {
			message = new DtSmsTextMessage();
		}
		else {
			message = new DTMessage();
		}
		message.setMsgType(msgType);
		message.setContent(backup.text);
		message.setConversationType(conversationType);
		message.setGroupChat(isGroup);
		// The given id is used as both the conversation user id and the conversation id.
		message.setConversationUserId(conversationId);
		message.setConversationId(conversationId);
		message.setMsgId(backup.msg_id);
		message.setMsgReadTime(Long.parseLong(backup.read_time));
		message.setMsgTimestamp(Long.parseLong(backup.create_time));
		message.setSenderId(backup.sent_user_id);
		
		message.setMsgSqlId(Integer.parseInt(backup.sequence_id));
		message.setIsRead(Integer.parseInt(backup.is_read));
		message.setMsgIsSync(Integer.parseInt(backup.is_sync));
		// State goes through backupCodeToMsgState, except for voicemail, where it is overwritten
		// with the raw stored value below.
		message.setMsgState(backupCodeToMsgState(Integer.parseInt(backup.msg_state)));
		message.buildBroadcastReadUsers(backup.broadcast_receive_info);

		// Each clip is restored under the conversation directory with its stored name, copied from
		// a file of the same name in the backup directory. Both steps are skipped unless both
		// resolved paths stay inside their directories, so a name such as "../x" is not used. An
		// empty target is created first and the copy then fills it.
		if (message instanceof DtSharingContentMessage) {
			String fileLocation = KeyboardUtil.getConversationDir(message.getConversationId());
			DtSharingContentMessage sMessage = (DtSharingContentMessage) message;
			sMessage.setSmallClipId(Long.parseLong(backup.small_clip_object_id));
			sMessage.setSmallClipPath(fileLocation + backup.small_clip_object_path);
			sMessage.setSmallClipSize(Integer.parseInt(backup.small_clip_object_size));
			sMessage.setSmallClipName(backup.small_clip_object_path);
			sMessage.setBigClipId(Long.parseLong(backup.big_clip_object_id));
			sMessage.setBigClipPath(fileLocation + backup.big_clip_object_path);
			
			sMessage.setBigClipSize(Integer.parseInt(backup.big_clip_object_size));
			sMessage.setBigClipName(backup.big_clip_object_path);
			TZLog.d("BackupUtil", "s Path .. " + sMessage.getSmallClipPath());
			TZLog.d("BackupUtil", "b Path .." + sMessage.getBigClipPath());
			File sFile = new File(AppStorage.backupPath + backup.small_clip_object_path);
			File smallClip= new File(sMessage.getSmallClipPath());
			File bFile = new File(AppStorage.backupPath + backup.big_clip_object_path);
			File bigClip = new File(sMessage.getBigClipPath());
			boolean smallClipInPlace = isInsideDir(fileLocation, smallClip) && isInsideDir(AppStorage.backupPath, sFile);
			boolean bigClipInPlace = isInsideDir(fileLocation, bigClip) && isInsideDir(AppStorage.backupPath, bFile);
			try {
				if (smallClipInPlace && !smallClip.exists()) {
					smallClip.createNewFile();
				}
				if (bigClipInPlace && !bigClip.exists()) {
					bigClip.createNewFile();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			//把文件放到存储目录
			if (smallClipInPlace) {
				copyFile(sFile, smallClip);
			}
			if (bigClipInPlace) {
				copyFile(bFile, bigClip);
			}
			
			if (message instanceof DTSmsMmsMessage) {
				DTSmsMmsMessage smsMessage = (DTSmsMmsMessage) message;
				
				smsMessage.setTargetPhoneNumber(backup.to_number);
				smsMessage.setHtmlfileUrl(backup.sms_html_link_url);
				smsMessage.setContentUrl(backup.sms_content_url);
				smsMessage.setThumbnailUrl(backup.sms_thumbnail_url);
				
			}
		}
		else if (message instanceof DtSmsVoicemailMessage) {
			// The save path comes from VoicemailUtil, not from the stored name. An empty file is
			// created there even when the copy is skipped, and the copy runs only when the source
			// resolves inside the backup directory.
			RecordingModel recmodel = new RecordingModel();
			String filePath = VoicemailUtil.getSaveFilePath(message.getConversationUserId(), backup.voice_msg_object_id);
			File backFile = new File(AppStorage.backupPath + backup.big_clip_object_path);
			File bFileSaved = new File(filePath);
			if (!bFileSaved.exists()) {
				try {
					bFileSaved.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			//把文件放到存储目录
			if (isInsideDir(AppStorage.backupPath, backFile)) {
				copyFile(backFile, bFileSaved);
			}
			
			recmodel.setFilePath(filePath);
			recmodel.setDuration(Integer.parseInt(backup.voice_duration));
			DtSmsVoicemailMessage voiceMessage = (DtSmsVoicemailMessage) message;
			voiceMessage.setRecordingModel(recmodel);
			voiceMessage.setPrivateNumber(backup.from_number);
			voiceMessage.setCallSessionId(backup.voice_mail_call_session_id);
			voiceMessage.setCallerNumber(backup.to_number);
			// Raw state, matching what conversationToJson wrote for voicemail.
			voiceMessage.setMsgState(Integer.parseInt(backup.msg_state));
			
		}
		return message;
	}

	/**
	 * Canonical paths resolve ".." and links before the comparison. The base gets a trailing
	 * separator, so "/data/backup2/x" does not match "/data/backup", and the directory itself does
	 * not count as inside. If either path cannot be resolved, the method returns false.
	 */
	private static boolean isInsideDir(String dir, File file) {
		try {
			String base = new File(dir).getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
