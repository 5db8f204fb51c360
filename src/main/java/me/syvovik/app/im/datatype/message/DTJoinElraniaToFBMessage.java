package me.syvovik.app.im.datatype.message;

public class DTJoinElraniaToFBMessage extends DTMessage {
}
