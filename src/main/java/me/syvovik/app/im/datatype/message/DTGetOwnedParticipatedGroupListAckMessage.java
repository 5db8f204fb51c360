package me.syvovik.app.im.datatype.message;

public class DTGetOwnedParticipatedGroupListAckMessage extends DTGroupAckMessage {
}
