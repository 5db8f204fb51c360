package app.conversation;

public class ConversationMessageLoader {
}
