package me.syvovik.app.im.datatype;

import java.io.Serializable;

/**
 * A group service of one group type, and the user id of its agent.
 */
public class GroupServiceItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public int groupServiceType;
    public long agentId;

    @Override
    public String toString() {
        return "GroupServiceItem{" + "groupServiceType=" + groupServiceType + ", agentId=" + agentId + "}";
    }
}
