package app.core;

import java.util.ArrayList;

import me.elrania.app.im.datatype.DTAddGroupCmd;
import me.elrania.app.im.datatype.DTUpdateGroupUsersCmd;
import me.syvovik.app.im.datatype.DTAddGroupResponse;
import me.syvovik.app.im.datatype.DTDelGroupResponse;
import me.syvovik.app.im.datatype.DTUpdateGroupNameResponse;
import me.syvovik.app.im.datatype.DTUpdateGroupUsersResponse;

/**
 * Told by GroupManager (addGroupListener) of the server's answers to group requests. Every method
 * does nothing by default, so a listener overrides only the answers it waits for.
 */
public interface GroupResponseListener {
    /** A group was created; cmd is the request that created it. */
    default void onAddGroupResponse(DTAddGroupResponse response, DTAddGroupCmd cmd) {
        OnAddGroupResponse(response, cmd);
    }

    /** The same answer under the capitalised name some listeners implement. */
    default void OnAddGroupResponse(DTAddGroupResponse response, DTAddGroupCmd cmd) {
    }

    default void onDeleteGroupResponse(DTDelGroupResponse response) {
    }

    default void onUpdateGroupNameResponse(DTUpdateGroupNameResponse response) {
    }

    /** Members were removed; userIds are the ones the request removed. */
    default void onGroupUsersUpdated(DTUpdateGroupUsersResponse response, ArrayList<Long> userIds) {
        OnGroupUsersUpdated(response, userIds);
    }

    /** The same answer under the capitalised name some listeners implement. */
    default void OnGroupUsersUpdated(DTUpdateGroupUsersResponse response, ArrayList<Long> userIds) {
    }

    /** The answer to any member change, with the request that asked for it. */
    default void onUpdateGroupUsersResult(DTUpdateGroupUsersResponse response, DTUpdateGroupUsersCmd cmd) {
        OnUpdateGroupUsersResult(response, cmd);
    }

    /** The same answer under the capitalised name some listeners implement. */
    default void OnUpdateGroupUsersResult(DTUpdateGroupUsersResponse response, DTUpdateGroupUsersCmd cmd) {
    }
}
