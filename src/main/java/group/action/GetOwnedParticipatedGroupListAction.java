/*
 * Asks GroupServiceManager for the owned group list, passing the int given at construction and the
 * Long agent id given to accept.
 */
package group.action;

import app.group.GroupServiceManager;
import me.syvovik.app.im.log.TZLog;

public class GetOwnedParticipatedGroupListAction  implements GroupAction {

    public int agentId;

    public GetOwnedParticipatedGroupListAction(int agentId) {
        this.agentId = agentId;
    }

    @Override
    public void accept(Object o) {
        // Shadows the field; this.agentId below is the constructor value.
        Long agentId = (Long)o;
        TZLog.i("GroupServiceManager", "GetOwnedParticipatedGroupListAction execute agentId = " + agentId);
        GroupServiceManager.getInstance().sendGetOwnedGroupListRequest(this.agentId, agentId);
    }
}
