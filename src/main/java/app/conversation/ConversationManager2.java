/*
 * Loads conversations and their members from the local database into ConversationManager. Creating
 * the singleton clears ConversationManager's list and then loads every conversation row on the
 * calling thread. Each row passes through readConversation, which builds the matching Conversation
 * subclass, fills it from the joined settings columns, loads its members, picks its last message,
 * and posts it to the main thread to be added to the list. queryLatestMessage can also run off the
 * main thread through loadLatestMessageAsync, with its result delivered on the main thread.
 */
package app.conversation;

import android.database.Cursor;

import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.DbMessageManager;
import app.callhistory.db.DbWriteThread;
import app.codes.ResultCodes;
import app.core.AppInfo;
import app.core.BlockInboundSmsManager;
import app.util.LocalInfoPrefs;

import java.util.ArrayList;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

public class ConversationManager2 {
	/**
	 * Log tag used by the loading methods. getTag returns it for use inside the posted runnable.
	 */
	public static String TAG = "DBConversationInit";
    public static String getTag() {
        return TAG;
    }
    /**
     * Set once loadAllConversations has walked every row. The list additions themselves are posted
     * to the main thread, so some may not have run yet when this becomes true.
     */
    public boolean loaded = false;
	
	/**
	 * Holder idiom: the JVM creates INSTANCE the first time InstanceHolder is touched, so the
	 * first caller pays for the full synchronous database load.
	 */
	public static ConversationManager2 getInstance() {
		return InstanceHolder.getInstance();
	}
	
	public static final class InstanceHolder {
		public static final ConversationManager2 INSTANCE = new ConversationManager2();
		public static ConversationManager2 getInstance() {
			return INSTANCE;
		}
	}
	
	/**
	 * Clearing first means ConversationManager's list holds only what this load posts.
	 */
	private ConversationManager2() {
		ConversationManager.getInstance().clear();
        loadAllConversations();
	}
	
	public boolean isLoaded() {
	    return loaded;
	}
	/**
	 * queryLatestMessage
	 * @param conversationId
	 * @return message
	 */
	public static DTMessage queryLatestMessage(String conversationId){
        // Selects the newest row of dt_message that belongs to conversationId and has one of the
        // listed types. It returns null when the cursor is null or has no rows.
        DTMessage message = null;
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        // the conversation id, followed by the message types the latest message is picked from
        String[] selectionArgs = new String[] { conversationId,
                "14", "1", "2", "3", "5", "6", "94", "91", "92", "93",
                "9", "308", "532", "531", "315", "533", "528", "529", "530", "542",
                "199", "1811", "1813", "1814", "595", "596", "597", "534", "537", "535",
                "10025", "10006", "538", "539", "10001", "10002", "10005", "10021", "1048578", "1048609",
                "1048579", "1048610", "10022", "10023", "10024", "10026", "10027", "1048580", "1048581", "1048582",
                "10100", "8000", "592", "17", "19", "18", "10003", "2301", "2302", "10000",
                "10004", "2001", "317", "318", "319", "320", "321", "324", "1048583", "1048584",
                "1048585", "2304", "2303", "10007", "10009", "1048592", "1048593", "1048594", "1048595", "1048596",
                "1048597", "10009", "1048591", "1048598", "1048599", "266", "1048601", "1048602", "1048603", "1048604",
                "1048605", "1048606", "1048607", "1048608", "1048611", "1048612", "1048613", "1048614", "1048625", "1048626",
                "1048627", "1048629", "336", "1048628", "1048630", "1048631", "1048632", "1048633", "1048634", "2513",
                "298", "5000", "5001", "5100", "5101", "5102", "5103", "5104", "5105", "5106",
                "5203", "5201", "5300", "5301", "5302", "5400", "540" };
        String SQL = "select * from dt_message where conversationId=? and type in ";
        int length = selectionArgs.length;
        StringBuilder builder = new StringBuilder(SQL);
        builder.append("(");
        // one placeholder for each entry of selectionArgs
        for (int index=0; index < length; index++) {
            // Every placeholder but the last is followed by a comma, and the last one closes the
            // list. With three entries, the loop appends "?,?,?)".
            if (index != length - 1) {
                builder.append("?,");
            } else {
                builder.append("?)");
            }
        }
        // Sorting descending by timestamp and keeping one row gives the newest matching message.
        builder.append(" order by timestamp");
        SQL = builder.append(" desc limit 1;").toString();
        Cursor cursor = dbHelper.getDatabase().rawQuery(SQL, selectionArgs);
        if (cursor == null) {
            return message;
        }

        // moveToFirst is needed because a new cursor sits before its first row.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            message = DbMessageManager.createMessageFromCursor(cursor);
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return message;
    }

    /**
     * Runs the query on DbWriteThread and hands the result to the listener on the main thread. The
     * listener receives null when nothing matches. With a null listener, the query still runs and
     * the result is dropped.
     */
    public static void loadLatestMessageAsync(String conversationId, MessageListener listener){
	    DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final DTMessage message = queryLatestMessage(conversationId);
                if (listener != null) {
                    DTApplication.getInstance().postOnMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.onMessageLoaded(message);
                        }
                    });
                    
                }
            }
        });
    }

    public static interface MessageListener {
        void onMessageLoaded(DTMessage message);
    }
	
	/**
	 * The left join keeps conversations that have no settings row. Their settings columns come
	 * back NULL, which getInt reads as 0, so those flags become false. The cursor is closed after
	 * every row has gone through readConversation. loaded is set even when the cursor is null.
	 */
	public final void loadAllConversations() {

        // The settings table's reserved2 is aliased to settingReserved2 so that it does not clash
        // with dt_conversation.reserved2, which readConversation reads as reservedText.
        String sql = "select dt_conversation.*, ConversationSettingTable.SignatureFlag,ConversationSettingTable.Signature,ConversationSettingTable.StickyOnTop,ConversationSettingTable.reserved2 as settingReserved2 from dt_conversation left join"
                + " " + "ConversationSettingTable on dt_conversation.conversationId=ConversationSettingTable.ConversationId";
	    
		DatabaseHelper dbHelper = DatabaseHelper.getInstance();
		Cursor cursor = dbHelper.getDatabase().rawQuery(sql, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				readConversation(cursor);
			}
			cursor.close();
		}
		loaded = true;
	}
	
	/**
	 * Returns false, leaving the group's current members untouched, when the cursor is null or has
	 * no rows for this conversation. Otherwise it builds a fresh list and swaps it in through
	 * setMembers.
	 */
	public final boolean loadGroupMembers(Conversation group){
		ArrayList<ConversationMember> list = new ArrayList<ConversationMember>();
		DatabaseHelper dbHelper = DatabaseHelper.getInstance();
		String select_rawSQL = "select * from dt_conversation_manager where conversationId=?;";
		Cursor cursor = dbHelper.getDatabase().rawQuery(select_rawSQL, new String[] {group.getConversationId()});
		
		if (cursor == null) {
			return false;
		}

        if (cursor.getCount() == 0) {
            cursor.close();
            return false;
		}
		
		while(cursor.moveToNext()){
			// ConversationFactory picks the member class from the conversation type.
			ConversationMember member =   ConversationFactory.createMember(group.getConversationType());
			
			String conversationId = cursor.getString(cursor.getColumnIndex("conversationId"));
			String user_id = cursor.getString(cursor.getColumnIndex("userId"));
			String elrania_id = cursor.getString(cursor.getColumnIndex("elraniaId"));
			String userName = cursor.getString(cursor.getColumnIndex("username"));
			
			member.setConversationId(conversationId);
		    member.setElraniaId(elrania_id);
		    member.setUserId(user_id);
		    member.setUsername(userName);
		    
		    // For these types the member is cast to RawConversationMember, so the factory must
		    // create that class for them. reserved1 supplies the raw id, and reserved2, parsed as
		    // an int, supplies the raw type. When reserved2 is null, both raw fields keep their
		    // defaults.
		    if(ResultCodes.isTypeFiveToSeven(group.getConversationType())){
		    	String rawId = cursor.getString(cursor.getColumnIndex("reserved1"));
				String rawType = cursor.getString(cursor.getColumnIndex("reserved2"));
				if(rawType != null){
					int type = Integer.valueOf(rawType);
					TZLog.d(TAG, "read pstn sms group conversatoin member rawId = " +rawId+ " rawType = " + rawType);
					RawConversationMember rawMember = (RawConversationMember) member;
					rawMember.setSrcRawId(rawId);
					rawMember.setSrcRawType(type);
					
				}
		    }

		    list.add(member);
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		group.setMembers(list);
		return true;
	}
	
	/**
	 * @param conversationId: id of the conversation to load.
	 * @return null if conversation not found.
	 */
	   public Conversation loadConversation(String conversationId) {
	        // Uses the same join as loadAllConversations, narrowed to one id. If several rows
	        // match, the last one read is returned. Because readConversation also posts the result
	        // to ConversationManager's list, loading a conversation adds it there as well.
	        Conversation conversation = null;
	        String sql = "select "
	                + "dt_conversation.*, "
	                + "ConversationSettingTable.SignatureFlag,ConversationSettingTable.Signature,ConversationSettingTable.StickyOnTop,ConversationSettingTable.reserved2 as settingReserved2 "
	                + "from dt_conversation left join "
	                + "ConversationSettingTable "
	                + "on dt_conversation.conversationId=ConversationSettingTable.ConversationId "
	                + "where dt_conversation.conversationId=?";
	        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
	        Cursor cursor = dbHelper.getDatabase().rawQuery(sql, new String[] {conversationId});
	        if (cursor != null) {
	            while (cursor.moveToNext()) {
	                conversation = readConversation(cursor);
	            }
	            cursor.close();
	        }
	        return conversation;
	    }
	
	
	/**
	 * Reads columns by name, so the query must supply every column used here, including the
	 * aliased settingReserved2. The generic reserved columns map as follows: reserved1 to
	 * reservedInt1, reserved2 to reservedText, reserved3 to reservedFloat, reserved4 to
	 * reservedInt2, reserved5 to extra, reserved6 to reservedLong and reserved7 to extraText.
	 */
	public final Conversation readConversation(Cursor cursor) {
	    final String conversationId = cursor.getString(cursor.getColumnIndex("conversationId"));
		
		String user_id = cursor.getString(cursor.getColumnIndex("conversationUserId"));
		final int type = cursor.getInt(cursor.getColumnIndex("conversationType"));
		
		boolean isGroup = cursor.getInt(cursor.getColumnIndex("isGroup")) > 0;
		String groupOwnerId = cursor.getString(cursor.getColumnIndex("groupOwnerId"));
		int userCount = cursor.getInt(cursor.getColumnIndex("userCount"));
		int groupVersion = cursor.getInt(cursor.getColumnIndex("groupVersion"));
        int unKnownInt = cursor.getInt(cursor.getColumnIndex("isUnknown"));
        int valid = cursor.getInt(cursor.getColumnIndex("isValid"));
		int msgCountForUnknown = cursor.getInt(cursor.getColumnIndex("msgCountForUnknown"));
		String name = cursor.getString(cursor.getColumnIndex("privateGroupName"));
	    int sendFacebook = cursor.getInt(cursor.getColumnIndex("isSendFacebookMsg"));
	    String extra = cursor.getString(cursor.getColumnIndex("reserved5"));
	    long reservedLong = cursor.getLong(cursor.getColumnIndex("reserved6"));
	    String extra_text = cursor.getString(cursor.getColumnIndex("reserved7"));
	    int reservedInt1 = cursor.getInt(cursor.getColumnIndex("reserved1"));
	    String reservedText = cursor.getString(cursor.getColumnIndex("reserved2"));
	    float reservedFloat = cursor.getFloat(cursor.getColumnIndex("reserved3"));
	    int reservedInt2 = cursor.getInt(cursor.getColumnIndex("reserved4"));
	    
	    int sigFlag = cursor.getInt(cursor.getColumnIndex("SignatureFlag"));
        String sig = cursor.getString(cursor.getColumnIndex("Signature"));
        int stick = cursor.getInt(cursor.getColumnIndex("StickyOnTop"));
        
        int reservedFlag = cursor.getInt(cursor.getColumnIndex("settingReserved2"));
        
        long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        // The type-3 branch below casts the result to GroupConversation, so the factory must
        // return that class for type 3.
        final Conversation conversation = ConversationFactory.createConversation(type);
        conversation.setConversationId(conversationId);
        conversation.setUserId(user_id);
        conversation.setConversationType(type);
        conversation.setGroup(isGroup);
        conversation.setGroupOwnerId(groupOwnerId);
        conversation.setGroupVersion(groupVersion);
        conversation.setMemberCount(userCount);
        conversation.setUnknownMsgCount(msgCountForUnknown);
        conversation.setUnknown(unKnownInt);
        conversation.setValidState(valid);
        conversation.setPrivateGroupName(name);
        conversation.setSendFacebookMsg(sendFacebook);
        // An empty extra is stored as null, so later code has only one "absent" value to check.
        conversation.setExtra("".equals(extra) ? null : extra);
        conversation.setReservedLong(reservedLong);
        // Only exactly 1 sets this flag. The signature and sticky flags below treat any nonzero
        // value as true.
        conversation.setReservedFlag(reservedFlag == 1);
        conversation.setReservedInt1(reservedInt1);
        conversation.setReservedText(reservedText);
        conversation.setReservedFloat(reservedFloat);
        conversation.setReservedInt2(reservedInt2);
        conversation.setExtraText(extra_text);
        conversation.setSignatureFlag(sigFlag == 0 ? false : true);
        conversation.setSignature(sig);
        conversation.setStickyOnTop(stick == 0 ? false : true);
        conversation.setTimestamp(timestamp);
		// Members are loaded before the type branches because the type-3 group path turns them
		// into target numbers.
		loadGroupMembers(conversation);
		TZLog.d(TAG, "readConversationDataFromCursor, conversationType:" + type  + ", conversationId:" + conversationId);	
		// For type 3, several columns carry a second meaning: groupOwnerId holds the private
		// number, privateGroupName the group name (applied only when non-empty), isUnknown the hop
		// type, and isSendFacebookMsg the Facebook message flag.
		if(type == 3){
			String phoneNum = cursor.getString(cursor.getColumnIndex("groupOwnerId"));
			GroupConversation groupConversation = (GroupConversation) conversation;
			groupConversation.setPrivateNumber(phoneNum);
			
			String groupName = cursor.getString(cursor.getColumnIndex("privateGroupName"));
	        if (groupName != null && !"".equals(groupName)) {
	        	groupConversation.setGroupName(groupName);
	        }
			int hopType = cursor.getInt(cursor.getColumnIndex("isUnknown"));
			groupConversation.setHopType(hopType);
	        conversation.setFacebookMsgFlag(cursor.getInt(cursor.getColumnIndex("isSendFacebookMsg")));
			TZLog.d(TAG, "read hopNumberProviderType from db "+ hopType);
			String targetPhoneNum = null;
			if(isGroup){
				ArrayList<ConversationMember> members = conversation.getMembers();
				// Each member's user id becomes a target phone number, in list order.
				for(ConversationMember cm : members){
					targetPhoneNum = cm.getUserId();
					TZLog.d(TAG, " targetPhoneNumber = " + targetPhoneNum);
					groupConversation.addTargetPhoneNumber(targetPhoneNum);
				}
			}else{
				// the conversation id is the private number, '|' and then the target number
				targetPhoneNum = conversationId.substring((phoneNum+"|").length());
				// For example, with private number 123 and conversation id 123|456, the substring
				// starts at index 4 and yields 456.
				groupConversation.addTargetPhoneNumber(targetPhoneNum);
				TZLog.d(TAG, " privateNum = " + phoneNum + " targetPhoneNum = " + targetPhoneNum);
			}
			
			// The inbound-count tip, possibly null, becomes the latest message. It is also the
			// last message when present. Otherwise the newest stored message of a listed type is
			// queried.
			DTMessage hopHistory = BlockInboundSmsManager.getInstance().getInboundCountTipMessage(conversation.getConversationId());
			conversation.setLatestMessage(hopHistory);
			if(hopHistory == null){
				DTMessage lastMsg = queryLatestMessage(conversationId);
				conversation.setLastMessage(lastMsg);
			}else{
				conversation.setLastMessage(hopHistory);
			}
			
			// This check runs last, so a non-null sensitive tip replaces whichever last message
			// was chosen above and is also kept as the pending message.
			DTMessage priceMessage = BlockInboundSmsManager.getInstance().getSensitiveTipMessage(conversation.getConversationId());
			conversation.setPendingMessage(priceMessage);
			if(priceMessage != null){
				conversation.setLastMessage(priceMessage);
			}
		}else if (type == 10){
			BlockInboundSmsManager.getInstance().refreshBlockedMessagesCache();
		}else{
		    conversation.setLastMessage(queryLatestMessage(conversationId));
		}

		// The list is changed only on the main thread. The runnable also sets one-way flags that
		// never go back to false. A type-3 conversation with a last message records that an SMS
		// was sent, and any type other than 1, 3 or 4 with a last message records an app-to-app
		// message.
		DTApplication.getInstance().postOnMain(new Runnable() {
            @Override
            public void run() {
                ConversationManager.getInstance().addConversationToList(conversation);
                if (conversation != null) {
                    if (conversation.getConversationType() == 3) {
                        if (conversation.getLastMessage() != null && !AppInfo.getInstance().getHasPermission()) {
                            TZLog.d(getTag(), "set has sent sms");
                            AppInfo.getInstance().setHasPermission(true);
                            LocalInfoPrefs.saveHasSentSms();
                        }
                    } else if (conversation.getConversationType() != 1
                            && conversation.getConversationType() != 4) {
                        if (conversation.getLastMessage() != null && !AppInfo.getInstance().getCallback()) {
                            TZLog.d(getTag(), "set has sent app to app message");
                            AppInfo.getInstance().setCallback(true);
                            LocalInfoPrefs.saveHasSentAppToAppMessage();
                        }
                    }
                }
            }
        });
		// Returns before the posted runnable has necessarily run, so the conversation may not be
		// in ConversationManager's list yet.
		return conversation;
	}
}
