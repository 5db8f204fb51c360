package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTForwardCallRecordingCmd extends DTRestCallBase {
    public String recordID;
    /** the addresses to mail the recording to */
    public String mails;
    public String title;
    public String content;
}
