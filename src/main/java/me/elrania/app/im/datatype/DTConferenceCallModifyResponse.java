package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTConferenceCallModifyResponse extends DTRestCallBase {
    /** set with error 2503, too many attendees */
    public int maxAttendees;
}
