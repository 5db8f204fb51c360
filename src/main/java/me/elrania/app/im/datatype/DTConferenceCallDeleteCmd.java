package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTConferenceCallDeleteCmd extends DTRestCallBase {
    public String conferenceId;
    public String fromCountryCode;
}
