package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTConferenceCallCancelCmd extends DTRestCallBase {
    public String conferenceId;
    public String fromCountryCode;
}
