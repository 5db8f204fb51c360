/*
 * Holds one member's record within a talk session: ids, the session id, a state code, and join,
 * leave and update times, with plain getters and setters and no checks. GroupContactListAdapter
 * reads getState to choose the disabled styling and the link-broken icon. TalkGroupCreator turns
 * getUserId, getElraniaId and getUserName into group contacts.
 */
package app.talk;

public class GroupMemberInfo {
    public long contactId;
    public long elraniaId;
    public long joinTime;
    public long leaveTime;
    public String sessionId;
    public int state;
    /**
     * Stored as a string; TalkGroupCreator passes it to Long.parseLong, so it must hold a numeric
     * id there.
     */
    public String userId;
    public String userName;
    public long updateTime;

    public long getElraniaId() {
        return this.elraniaId;
    }

    public long getContactId() {
        return this.contactId;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public long getJoinTime() {
        return this.joinTime;
    }

    public long getLeaveTime() {
        return this.leaveTime;
    }

    public int getState() {
        return this.state;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setElraniaId(long elraniaId) {
        this.elraniaId = elraniaId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public void setLeaveTime(long leaveTime) {
        this.leaveTime = leaveTime;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override // java.lang.Object
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Only session, user, elraniaId, state and name are printed; contactId and the three times
        // are left out.
        sb.append("sessionId: " + this.sessionId).append(", userId: " + this.userId);
        sb.append(", elraniaId: " + this.elraniaId).append(", state: " + this.state);
        sb.append(", userName: " + this.userName);
        return sb.toString();
    }
}
