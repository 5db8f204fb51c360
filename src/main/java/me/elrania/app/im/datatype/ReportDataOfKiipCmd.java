package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class ReportDataOfKiipCmd extends DTRestCallBase {
    /** the report as JSON */
    public String json;
}
