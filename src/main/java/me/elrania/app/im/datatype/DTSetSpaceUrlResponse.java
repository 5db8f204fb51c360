package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTSetSpaceUrlResponse extends DTRestCallBase {
}
