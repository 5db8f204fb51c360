/*
 * A type-3 conversation that adds a group name, a private number, a list of target phone numbers
 * and a hop counter. The loader fills the target numbers either from the member user ids or from
 * the part of the conversation id after the private number. The hop counter advances only while
 * hopEnabled is true, and resetHopNumber returns it to zero.
 */
package app.conversation;

import java.util.ArrayList;

import app.util.DebugLogger;

public class GroupConversation extends Conversation {
	
	public String groupName;
    public String privateNumber;
    public int hopNumber;
    /**
     * Created empty in the constructor, so adding to it never meets a null list.
     */
    public ArrayList<String> targetPhoneNumbers;
    public int hopType;
    public boolean hopEnabled;
    
	
	public GroupConversation(){
		this.setConversationType(3);
		targetPhoneNumbers=new ArrayList<String>();
	}
	
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setHopType(int hopNumberProviderType) {
		this.hopType = hopNumberProviderType;
	}
	
	public void setHopEnabled(boolean hopEnable) {
		this.hopEnabled=hopEnable;
	}
    
    public void setPrivateNumber(String number) {
		this.privateNumber = number;
	}
	
	public void addTargetPhoneNumber(String targetDefaultPhoneNumber) {
		this.targetPhoneNumbers.add(targetDefaultPhoneNumber);
	}
	
	/**
	 * Logs through DebugLogger.logFlag, with the list being empty as the flag, and then appends
	 * every given number whether or not the list was already filled.
	 */
	public void addTargetPhoneNumbers(ArrayList<String> targetPhoneNumbers) {
	    DebugLogger.logFlag("target phone number list size is not 0 size = "+this.targetPhoneNumbers.size(), this.targetPhoneNumbers.size() == 0);
		this.targetPhoneNumbers.addAll(targetPhoneNumbers);
	}

    public String getGroupName() {
        return groupName;
    }

    public int getHopType() {
        return hopType;
    }
	
	public String getPrivateNumber() {
		return privateNumber;
	}

	public ArrayList<String> getTargetPhoneNumbers() {
		return targetPhoneNumbers;
	}
	
	public int getHopNumber() {
		return hopNumber;
	}
	
	/**
	 * Does nothing while hop is disabled, so the count stays where it was.
	 */
	public void incrementHopNumber(){
		if( isHopEnabled() ){
			hopNumber++;
		}
	}
	
	/**
	 * Exact string comparison; it gives false when privateNumber is null.
	 */
	public boolean isDefaultPrivateNumber() {
		return "140800000000".equals(privateNumber);
	}

	public boolean isHopEnabled() {
		return hopEnabled;
	}

	public void resetHopNumber() {
		hopNumber=0;		
	}

}
