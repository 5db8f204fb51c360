package app.data.setting;

/**
 * Posted when a group's member list changed; carries the group id and its member count as the
 * group info message gave it.
 */
public class GroupMemberChangedEvent {
    public String groupId;
    public int memberCount;

    public GroupMemberChangedEvent(String groupId, int memberCount) {
        this.groupId = groupId;
        this.memberCount = memberCount;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getMemberCount() {
        return memberCount;
    }
}
