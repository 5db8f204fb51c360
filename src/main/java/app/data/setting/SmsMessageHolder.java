/*
 * Pairs a DtSmsToAppMessage with an int kind. TYPE_FIRST is 1 and TYPE_SECOND is 2, and setKind
 * accepts any int.
 */
package app.data.setting;

import me.syvovik.app.im.datatype.message.DtSmsToAppMessage;

public class SmsMessageHolder {

    public static int TYPE_FIRST = 1;
    public static int TYPE_SECOND = 2;

    public int kind;

    public DtSmsToAppMessage message;

    public int getKind() {
        return kind;
    }

    public DtSmsToAppMessage getMessage() {
        return message;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setMessage(DtSmsToAppMessage message) {
        this.message = message;
    }
}
