/*
 * Holds a group id and a member name until accept supplies the agent id, then sends a
 * member-activated notice through GroupServiceManager. The id is cast to Long and passed along
 * with the name and the group.
 */
package group.action;

import app.group.GroupServiceManager;
import me.syvovik.app.im.log.TZLog;

public class GroupMemberActivatedAction implements GroupAction {

    public int groupId;
    public String memberName;

    public GroupMemberActivatedAction(int groupId, String memberName) {
        this.groupId = groupId;
        this.memberName = memberName;
    }

    @Override
    public void accept(Object o) {
        Long agentId = (Long)o;
        TZLog.i("GroupServiceManager", "GroupMemberActivatedNotifyAction execute agentId = " + agentId);
        GroupServiceManager.getInstance().sendGroupMemberActivatedNotify(this.memberName, agentId, groupId);
    }
}
