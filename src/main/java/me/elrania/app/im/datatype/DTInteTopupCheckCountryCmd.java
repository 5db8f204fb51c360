package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTInteTopupCheckCountryCmd extends DTRestCallBase {
    public String isoCountryCode;

    public String toString() {
        return "isoCountryCode=" + isoCountryCode;
    }
}
