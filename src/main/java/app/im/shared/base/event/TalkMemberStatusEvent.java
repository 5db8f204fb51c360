package app.im.shared.base.event;

/**
 * Posted when a member's status changes in a talk session.
 */
public class TalkMemberStatusEvent {
    public String sessionId;
    public String userId;

    public TalkMemberStatusEvent(String sessionId, String userId) {
        this.sessionId = sessionId;
        this.userId = userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserId() {
        return userId;
    }
}
