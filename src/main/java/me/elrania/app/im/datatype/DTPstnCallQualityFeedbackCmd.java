package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTPstnCallQualityFeedbackCmd extends DTRestCallBase {
    /** the feedback as JSON */
    public String pstnCallQualityInfo;
}
