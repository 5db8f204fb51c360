/*
 * A conversation of type 5 whose members are RawConversationMember objects, looked up by their
 * source raw id.
 */
package app.conversation;

public class ConversationWithMembers extends Conversation {
	
	public ConversationWithMembers(){
		this.setConversationType(5);
	}
	
    /**
     * Returns the first member whose srcRawId equals rawId, or null when none does. The cast
     * requires that every member be a RawConversationMember.
     */
    public ConversationMember getMemberById(String rawId) {
        for (ConversationMember conversationMember : getMembers()) {
        	RawConversationMember rawCovMember = (RawConversationMember) conversationMember;
            if (rawId.equals(rawCovMember.getSrcRawId())) {
                return rawCovMember;
            }
        }
        return null;
    }
    
    public void removeMember(ConversationMember member){
    	this.getMembers().remove(member);
    }
	   
}
