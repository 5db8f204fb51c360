package me.syvovik.app.im.datatype.message;

import me.elrania.app.im.datatype.message.DTGroupBaseMessage;

/**
 * Dismisses a group.
 */
public class DTGroupDismissMessage extends DTGroupBaseMessage {

    private static final long serialVersionUID = 1L;

    private String deleteReason;

    public String getDeleteReason() {
        return deleteReason;
    }

    public void setDeleteReason(String deleteReason) {
        this.deleteReason = deleteReason;
    }

    @Override
    public String toString() {
        return "DTGroupDismissMessage{" + "deleteReason=" + deleteReason + "}" + " " + super.toString();
    }
}
