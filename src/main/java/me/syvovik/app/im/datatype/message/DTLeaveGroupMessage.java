package me.syvovik.app.im.datatype.message;

public class DTLeaveGroupMessage extends DTMessage {
}
