package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class SetUserSettingCmd extends DTRestCallBase {
    public String clientUserId;
    /** the settings as JSON */
    public String userSettingContent;
    public String networkId;
}
