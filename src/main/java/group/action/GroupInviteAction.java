/*
 * Holds a new group's name, members, type and description until an agent id arrives, then asks
 * GroupServiceManager to create the group through that agent.
 */
package group.action;

import java.util.ArrayList;

import app.group.GroupServiceManager;
import me.elrania.app.im.entity.ContactListItemModel;

public class GroupInviteAction implements GroupAction {

    public String groupName;
    public ArrayList<ContactListItemModel> members;
    public int groupType;
    public String description;

    public GroupInviteAction(String groupName, ArrayList<ContactListItemModel> members, int groupType, String description) {
        this.groupName = groupName;
        this.members = members;
        this.groupType = groupType;
        this.description = description;
    }

    @Override
    public void accept(Object o) {
        // Unboxing into long throws NullPointerException if accept gets null.
        long agentId = (Long)o;
        GroupServiceManager.getInstance().sendCreateGroupRequest(groupName, members, groupType, description, agentId);
    }
}
