/*
 * Abstract base that builds a DTCommonRestCallCmd from the wrapped DTRestCallBase, packing the
 * call's cookie and tag into the command cookie.
 */
package app.rest;

import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public abstract class RestCallCommandBuilder {
    public DTRestCallBase restCall;

    public RestCallCommandBuilder(DTRestCallBase restCallBase) {
        this.restCall = restCallBase;
    }

    public DTCommonRestCallCmd buildCommand() {
        DTCommonRestCallCmd dTCommonRestCallCmd = new DTCommonRestCallCmd();
        dTCommonRestCallCmd.setCommandCookie(packCookieAndTag((short) this.restCall.getCommandCookie(), (short) this.restCall.getCommandTag()));
        return dTCommonRestCallCmd;
    }

    /**
     * The cookie fills the low 16 bits and the tag the high 16, e.g. cookie 3 with tag 2 gives
     * 0x00020003, which is 131075.
     */
    public static int packCookieAndTag(short cookie, short tag) {
        return (cookie & 0xFFFF) | (tag << 16);
    }
}
