/*
 * Holds one conversation's state as read from the database: its identity and type, group data,
 * member list, the messages shown for it and its per-conversation settings. Most members only get
 * or set a field. The members list is created once, and setMembers replaces its contents in place.
 * setLastMessage accepts only certain message types and keeps the previous value for any other
 * type. The last-read time lives outside the object, in SharedPreferences keyed by conversationId,
 * so conversationId must be set before markRead or getLastReadTime is called.
 */
package app.conversation;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.ArrayList;

import app.core.ChatManager;
import app.tips.TipsUtil;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.secretary.UtilSecretary;
import me.syvovik.app.im.datatype.message.DTMessage;

public class Conversation {
	
	public String conversationId;
	public String userId;
	public int conversationType;
	public boolean group;
	public int memberCount = 0;
	public long timestamp;
	
	public int groupVersion;
	public int validState = 0;
	public int unknownFlag = 0;
	public String groupOwnerId;
	public DTMessage lastMessage;
	/**
	 * Never replaced after construction; setMembers and addMember only change its contents, so a
	 * list obtained earlier from getMembers sees later updates.
	 */
	public ArrayList<ConversationMember> members = new ArrayList<ConversationMember>();
	public GroupModel groupModel;
	/**
	 * Starts at 5 until setUnknownMsgCount overwrites it, for example with the msgCountForUnknown
	 * column when loaded from the database.
	 */
	public int unknownMsgCount=5;
	
	public String privateGroupName;
	public int sendFacebookMsg;
	public String extra;
	public long reservedLong;
	public boolean reservedFlag;
	/**
	 * Defaults to -2 rather than 0, both here and in the constructor.
	 */
	public int reservedInt1 = -2;
	public String reservedText;
	public float reservedFloat;
	public int reservedInt2;
	public String extraText;
	
	public boolean signatureFlag;
	public String signature;
	public boolean stickyOnTop;
	public int facebookMsgFlag;
	
	public DTMessage latestMessage;
	
	public DTMessage pendingMessage;

	/** A group's chat background image, as the server reports it with the group's info. */
	public String backgroundImageUrl;
	
	public boolean selected=false;
	
	/**
	 * Resets the flag and counter fields to the same defaults the field initializers give, with
	 * reservedInt1 again at -2 and every boolean false.
	 */
	public Conversation(){
		sendFacebookMsg = 0; 
		unknownFlag = 0;
        facebookMsgFlag = 0;
		conversationType = 0;
		validState = 0;
		reservedInt1 = -2;
		reservedFloat = 0;
		reservedInt2=0;
		signatureFlag = false;
		stickyOnTop = false;
        reservedFlag = false;
	}
	
	public int getReservedInt2() {
        return reservedInt2;
    }

    public String getSignature() {
        return signature;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public boolean isGroup() {
        return group;
    }
	
	public boolean isSelected() {
		return selected;
	}

	public boolean isSignatureFlag() {
        return signatureFlag;
    }

    public boolean isStickyOnTop() {
        return stickyOnTop;
    }

    /**
     * Linear scan that stops at the first member whose user id equals userId. An empty list gives
     * false.
     */
    public boolean hasMember(String userId){
		if(members == null){
			return false;
		}
		for(ConversationMember member : members){
			if(member.getUserId().equals(userId)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Stores the current wall-clock time under this conversation's id in a private preferences
	 * file. commit() writes synchronously on the calling thread before returning.
	 */
	public void markRead(){
		SharedPreferences.Editor editor = DTApplication.getInstance().getSharedPreferences("SHAREPREFERENCE_NAME_FONTSIZE", Activity.MODE_PRIVATE).edit();
        editor.putLong(conversationId, System.currentTimeMillis());
        editor.commit();
	}
	
	/**
	 * Clears the existing list and copies the given entries in, instead of keeping the caller's
	 * list.
	 */
	public void setMembers(ArrayList<ConversationMember> members) {
        this.members.clear();
        this.members.addAll(members);
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

	public void setConversationType(int conversatoinType) {
		this.conversationType = conversatoinType;
	}
	
    public void setUserId(String userId) {
        this.userId = userId;
    }
    
    public void setGroupModel(GroupModel groupModel) {
		this.groupModel = groupModel;
	}
	public void setReservedLong(long reservedLong) {
		this.reservedLong = reservedLong;
	}
	
	/**
	 * A null message clears lastMessage. A non-null message is stored only if its type passes one
	 * of the checks below. Otherwise the earlier lastMessage stays. For example, a type-308
	 * message is stored, while a type that no check accepts changes nothing.
	 */
	public void setLastMessage(DTMessage message){
		if (message != null) {
			try {
				int type = message.getMsgType();
				if (ChatManager.isChatMessageType(type) || ChatManager.isCallMessageType(type)
						|| 308 == type
						|| 592 == type
						|| 8300 == type
						|| 266 == type
						|| 1048601 == type || 1048602 == type
						|| UtilSecretary.isSecretaryMsg(type) || 1048608 == type
						|| 1048625 == type || 1048626 == type
						|| 1048629 == type || TipsUtil.getInstance().isTipType(type)
						|| 2513 == type || 298 == type) {
					lastMessage = message;
				}
				
			} catch (Throwable e) {
			}
		} else {
			lastMessage = null;
		}
	}
	
	public void setFacebookMsgFlag(int facebookMsgFlag) {
        this.facebookMsgFlag = facebookMsgFlag;
    }
	
    public void setGroup(boolean isGroup){
		group = isGroup;
	}

    public void setGroupOwnerId(String groupOwnerId){
		this.groupOwnerId = groupOwnerId;
	}
	
    public void setGroupVersion( int groupVersion){
		this.groupVersion = groupVersion;
	}
	
    public void setReservedFlag(boolean flag) {
        this.reservedFlag = flag;
    }
    
	public void setLatestMessage(DTMessage latestMessage) {
		this.latestMessage = latestMessage;
	}
	
	public void setSendFacebookMsg(int sendFb){
		sendFacebookMsg = sendFb;
	}
	
	public void setUnknown(int unknownFlag){
		this.unknownFlag = unknownFlag;
	}
	
	public void setValidState(int validState){
		this.validState = validState;
	}
	
	public void addMember(ConversationMember conversationMember){
		members.add(conversationMember);
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	/**
	 * Same scan as hasMember, but returns the matching member itself. It returns null when no
	 * member matches.
	 */
	public ConversationMember getMember(String userId){
		if(members == null){
			return null;
		}
		for(ConversationMember member : members){
			if(member.getUserId().equals(userId)){
				return member;
			}
		}
		return null;
    }
	
	public void setUnknownMsgCount(int unknownCount){
		unknownMsgCount = unknownCount;
	}
	
	/**
	 * Returns the live list rather than a copy, so changes through it alter this conversation.
	 */
	public ArrayList<ConversationMember> getMembers() {
		return members;
	}

	public void setPrivateGroupName(String privateGroupName) {
        this.privateGroupName = privateGroupName;
    }

	public String getConversationId() {
		return conversationId;
	}
	
	public void setExtraText(String extra_text) {
		this.extraText = extra_text;
	}
	
	public int getConversationType() {
		return conversationType;
	}

    public void setExtra(String extra) {
        this.extra = extra;
    }

	public String getUserId() {
		return userId;
	}

	/**
	 * Holds the message kept aside by the loader, which also makes that message the last message
	 * when it is non-null.
	 */
	public void setPendingMessage(DTMessage priceMessage) {
		this.pendingMessage = priceMessage;
	}
	
    public GroupModel getGroupModel() {
		return groupModel;
	}
    
    public void setReservedText(String reservedText) {
        this.reservedText = reservedText;
    }

	public long getReservedLong() {
		return reservedLong;
	}
	
	public void setReservedInt1(int reservedInt) {
		this.reservedInt1 = reservedInt;
	}
	
	public DTMessage getLastMessage() {
		return lastMessage;
	}

	public void setReservedFloat(float reservedFloat) {
		this.reservedFloat = reservedFloat;
	}

	public int getFacebookMsgFlag() {
        return facebookMsgFlag;
    }

    public void setReservedInt2(int reservedInt2) {
        this.reservedInt2 = reservedInt2;
    }

    public String getGroupOwnerId() {
		return groupOwnerId;
	}

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getGroupVersion() {
		return groupVersion;
	}

    public void setSignatureFlag(boolean signatureFlag) {
        this.signatureFlag = signatureFlag;
    }
	
    public DTMessage getLatestMessage() {
		return latestMessage;
	}

    public void setStickyOnTop(boolean stickyOnTop) {
        this.stickyOnTop = stickyOnTop;
    }

	public boolean isReservedFlag() {
        return reservedFlag;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
	
	public int getSendFacebookMsg() {
        return sendFacebookMsg;
    }

    public void setBackgroundImageUrl(String backgroundImageUrl) {
        this.backgroundImageUrl = backgroundImageUrl;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getUnknown() {
        return unknownFlag;
    }

    public int getValidState() {
        return validState;
    }

    public int getUnknownMsgCount() {
        return unknownMsgCount;
    }

    public String getPrivateGroupName() {
        return privateGroupName;
    }
    
    public String getExtraText() {
		return extraText;
	}

	public String getExtra() {
		return extra;
	}

	public DTMessage getPendingMessage() {
		return pendingMessage;
	}

	public String getReservedText() {
        return reservedText;
    }

    public int getReservedInt1() {
        return reservedInt1;
    }

    public float getReservedFloat() {
		return reservedFloat;
	}

    /**
     * Reads the time written by markRead from the same preferences file and key. It returns 0 when
     * this conversation was never marked.
     */
    public long getLastReadTime() {
        return DTApplication.getInstance().getSharedPreferences("SHAREPREFERENCE_NAME_FONTSIZE", Activity.MODE_PRIVATE)
                .getLong(conversationId, 0);
    }
}
