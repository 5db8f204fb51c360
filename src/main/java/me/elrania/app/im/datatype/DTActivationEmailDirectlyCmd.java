package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTActivationEmailDirectlyCmd extends DTRestCallBase {
    public String emailAddress;

    public String toString() {
        return " emailAddress : " + emailAddress;
    }
}
