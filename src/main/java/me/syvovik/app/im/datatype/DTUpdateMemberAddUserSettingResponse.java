package me.syvovik.app.im.datatype;

/**
 * The answer to changing the setting of who may add group members.
 */
public class DTUpdateMemberAddUserSettingResponse extends DTRestCallBase {
}
