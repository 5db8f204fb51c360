/*
 * Records one member event in a talk session: user id and name, a state code and a time.
 * TalkMemberAdapter sorts these records by time, largest first, and labels states 1 to 4 with the
 * joined, left, ignore and kicked-out strings.
 */
package app.talk;

public class TalkMember {
    public String sessionId;
    public int state;
    public long time;
    /**
     * Must be a numeric string, because TalkMemberAdapter parses it with Long.parseLong.
     */
    public String userId;
    public String userName;

    public int getState() {
        return this.state;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public long getTime() {
        return this.time;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override // java.lang.Object
    public String toString() {
        return "sessionId: " + this.sessionId + ", userId: " + this.userId + ", name: " + this.userName + ", state: " + this.state + ", time: " + this.time;
    }
}
