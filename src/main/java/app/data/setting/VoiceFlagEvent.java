package app.data.setting;

/**
 * Posted when a friend's presence status changed; carries the user id and the new status.
 */
public class VoiceFlagEvent {
    public long userId;
    public int presenceStatus;

    public VoiceFlagEvent(long userId, int presenceStatus) {
        this.userId = userId;
        this.presenceStatus = presenceStatus;
    }

    public long getUserId() {
        return userId;
    }

    public int getPresenceStatus() {
        return presenceStatus;
    }

    /** The same presence status. */
    public int getStatus() {
        return presenceStatus;
    }
}
