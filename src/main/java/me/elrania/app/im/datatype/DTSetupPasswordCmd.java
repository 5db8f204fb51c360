package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTSetupPasswordCmd extends DTRestCallBase {
    public String password;

    /**
     * The password is not printed.
     */
    public String toString() {
        return super.toString();
    }
}
