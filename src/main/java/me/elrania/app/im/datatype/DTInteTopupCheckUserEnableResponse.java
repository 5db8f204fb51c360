package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTInteTopupCheckUserEnableResponse extends DTRestCallBase {
    public boolean enable;

    public String toString() {
        return super.toString() + " enable=" + enable;
    }
}
