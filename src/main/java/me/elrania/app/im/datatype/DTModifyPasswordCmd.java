package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTModifyPasswordCmd extends DTRestCallBase {
    public String currentPassword;
    public String currentPassword2;
    public String newPassword;
    public long userId;

    /**
     * The passwords are not printed.
     */
    public String toString() {
        return super.toString() + " userId=" + userId;
    }
}
