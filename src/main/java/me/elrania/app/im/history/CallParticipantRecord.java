package me.elrania.app.im.history;

import java.io.Serializable;

/**
 * One participant of a group call, as stored in history_call_participant and in call backups:
 * who took part, in which call session, when they joined and left (milliseconds, 0 while they are
 * still in the call), and the action type (1 for users invited by the caller, 2 for users who
 * joined).
 */
public class CallParticipantRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    public String userId;
    public String callSessionid;
    public long joinCallTime;
    public long leaveCallTime;
    public int actionType;

    public CallParticipantRecord(String userId, String callSessionid, long joinCallTime, long leaveCallTime, int actionType) {
        this.userId = userId;
        this.callSessionid = callSessionid;
        this.joinCallTime = joinCallTime;
        this.leaveCallTime = leaveCallTime;
        this.actionType = actionType;
    }

    public String getUserId() {
        return userId;
    }

    public String getCallSessionid() {
        return callSessionid;
    }

    public long getJoinCallTime() {
        return joinCallTime;
    }

    public long getLeaveCallTime() {
        return leaveCallTime;
    }

    public void setLeaveCallTime(long leaveCallTime) {
        this.leaveCallTime = leaveCallTime;
    }

    public int getAcitonType() {
        return actionType;
    }

    @Override
    public String toString() {
        return "CallParticipantRecord{userId=" + userId + ", session=" + callSessionid + ", join=" + joinCallTime
                + ", leave=" + leaveCallTime + ", actionType=" + actionType + "}";
    }
}
