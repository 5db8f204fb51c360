/*
 * Holds one talk session's data as a plain bean whose public fields also have matching getters and
 * setters, so callers may use either. Only addMessage has logic: it creates the message list
 * lazily and inserts at the front. Every other field stays null, zero or false until it is set.
 */
package app.talk;

import java.util.ArrayList;

public class TalkSession {
    public String sessionId;
    public String name;
    public int type;
    /**
     * Newest first when filled through addMessage; null until the first add or a setMessages call.
     */
    public ArrayList<TalkMember> messages;
    public ArrayList<GroupMemberInfo> members;

    public String lastText;
    /**
     * TalkSessionAdapter shows this as the time for type-4 sessions and activeTime for every other
     * type.
     */
    public long endTime;
    public long activeTime;
    public boolean isGroup;
    /**
     * For type-4 sessions TalkSessionAdapter appends this to the shown name as "(n)", but only
     * when it is above 1.
     */
    public int memberCount;
    public String remark;
    public String extraId;

    public void addMessage(TalkMember member) {
        if (messages == null) {
            messages = new ArrayList<>();
        }

        // Inserting at index 0 puts the newest entry first; each insert shifts the existing
        // entries, so it costs time linear in the list size.
        messages.add(0, member);
    }

    public String getExtraId() {
        return extraId;
    }

    public void setExtraId(String extraId) {
        this.extraId = extraId;
    }

    public long getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(long activeTime) {
        this.activeTime = activeTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public String getLastText() {
        return lastText;
    }

    public void setLastText(String lastText) {
        this.lastText = lastText;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }


    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<GroupMemberInfo> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<GroupMemberInfo> members) {
        this.members = members;
    }

    public ArrayList<TalkMember> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<TalkMember> messages) {
        this.messages = messages;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
