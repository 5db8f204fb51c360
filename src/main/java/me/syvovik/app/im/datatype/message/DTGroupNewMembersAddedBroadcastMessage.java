package me.syvovik.app.im.datatype.message;

import me.elrania.app.im.datatype.message.DTGroupBaseMessage;

public class DTGroupNewMembersAddedBroadcastMessage extends DTGroupBaseMessage {
}
