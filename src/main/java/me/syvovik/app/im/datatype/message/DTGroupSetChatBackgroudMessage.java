package me.syvovik.app.im.datatype.message;

import me.elrania.app.im.datatype.message.DTGroupBaseMessage;

/**
 * Sets the chat background of a group.
 */
public class DTGroupSetChatBackgroudMessage extends DTGroupBaseMessage {

    private static final long serialVersionUID = 1L;

    private String backgroundName;

    public String getBackgroundName() {
        return backgroundName;
    }

    public void setBackgroundName(String backgroundName) {
        this.backgroundName = backgroundName;
    }

    @Override
    public String toString() {
        return "DTGroupSetChatBackgroudMessage{" + "backgroundName=" + backgroundName
                + "}" + " " + super.toString();
    }
}
