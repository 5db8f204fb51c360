package me.syvovik.app.im.datatype.message;

public class DTReadNotifyMessage extends DTMessage {

    public static class MsgReadNotifyInfo {
    }
}
