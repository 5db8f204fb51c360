package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTAntiFraudResponse extends DTRestCallBase {
}
