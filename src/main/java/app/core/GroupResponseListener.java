package app.core;

import java.util.ArrayList;

import me.elrania.app.im.datatype.DTAddGroupCmd;
import me.elrania.app.im.datatype.DTUpdateGroupUsersCmd;
import me.syvovik.app.im.datatype.DTAddGroupResponse;
import me.syvovik.app.im.datatype.DTDelGroupResponse;
import me.syvovik.app.im.datatype.DTUpdateGroupNameResponse;
import me.syvovik.app.im.datatype.DTUpdateGroupUsersResponse;

/**
 * Told by GroupManager (addGroupListener) of the server's answers to group requests.
 */
public interface GroupResponseListener {
    /** A group was created; cmd is the request that created it. */
    void onAddGroupResponse(DTAddGroupResponse response, DTAddGroupCmd cmd);

    void onDeleteGroupResponse(DTDelGroupResponse response);

    void onUpdateGroupNameResponse(DTUpdateGroupNameResponse response);

    /** Members were removed; userIds are the ones the request removed. */
    void onGroupUsersUpdated(DTUpdateGroupUsersResponse response, ArrayList<Long> userIds);

    /** The answer to any member change, with the request that asked for it. */
    void onUpdateGroupUsersResult(DTUpdateGroupUsersResponse response, DTUpdateGroupUsersCmd cmd);
}
