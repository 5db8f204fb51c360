/*
 * Holds one row of dt_conversation_manager: a member's conversation id, user id, elraniaId and
 * username.
 */
package app.conversation;

public class ConversationMember {
	public String conversationId;
	public String userId;
	public String elraniaId;
	public String username;
	
	public String getConversationId() {
		return conversationId;
	}

	public String getElraniaId() {
		return elraniaId;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public String getUsername() {
		return username;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public void setElraniaId(String elraniaId) {
		this.elraniaId = elraniaId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	
	
	/**
	 * Concatenates all four fields with labels for log output. A null field prints as "null".
	 */
	@Override
	public String toString(){
		StringBuffer buffer = new StringBuffer();
		buffer.append(" userId = ").append(this.userId).append(" elraniaId = ").append(this.elraniaId)
		      .append(" userName = ").append(this.username).append(" conversationId = ").append(conversationId);
		return buffer.toString();
	}
}
