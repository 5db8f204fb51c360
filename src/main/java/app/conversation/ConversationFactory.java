package app.conversation;

import app.codes.ResultCodes;

/**
 * This is class which provides demand conversation object by conversationType.
 */

public class ConversationFactory {
    /**
     * Type 3 gives a GroupConversation, types accepted by ResultCodes.isTypeFiveToSeven give a
     * ConversationWithMembers, and every other type gives a plain Conversation.
     */
    public static Conversation createConversation(final int conversationType) {
        Conversation conversation = null;
        if (conversationType == 3) {
            conversation = new GroupConversation();
        } else if (ResultCodes.isTypeFiveToSeven(conversationType)) {
            conversation = new ConversationWithMembers();
        } else {
            conversation = new Conversation();
        }
        return conversation;
    }
    
    /**
     * Uses the same isTypeFiveToSeven test, so the member subtype matches its conversation's type.
     */
    public static ConversationMember createMember(final int conversationType) {
        ConversationMember member = null;
        if (ResultCodes.isTypeFiveToSeven(conversationType)) {
            member = new RawConversationMember();
        } else {
            member = new ConversationMember();
        }
        return member;
    }
}
