package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGetGroupServiceCmd extends DTRestCallBase {
    public int groupServiceType;
}
