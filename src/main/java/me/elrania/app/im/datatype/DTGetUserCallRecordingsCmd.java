package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGetUserCallRecordingsCmd extends DTRestCallBase {
    public static final int RECORDING_TYPE_CALLRECORDING = 1;
    public static final int RECORDING_VOICE_MAIL = 2;

    /** RECORDING_TYPE_CALLRECORDING or RECORDING_VOICE_MAIL */
    public int type;
}
