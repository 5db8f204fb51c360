package me.syvovik.app.im.datatype.message;

public class DTGetOwnedParticipatedGroupListMessage extends DTMessage {
}
