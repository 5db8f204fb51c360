/*
 * Bundles a PGSInfo with an index, a name and the PstnCallInfo handler it belongs to, all set in
 * the constructor and read through getters.
 */
package app.call;

import me.syvovik.app.im.datatype.PGSInfo;

public class PgsRequest {
    public PstnCallInfo handler;
    public int index;
    public PGSInfo pgsInfo;
    public String name;
    public PgsRequest(PGSInfo pgs, int index, String name, PstnCallInfo handler) {
        this.index = index;
        this.pgsInfo = pgs;
        this.name = name;
        this.handler = handler;
    }

    public PstnCallInfo getHandler() {
        return handler;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public PGSInfo getPgsInfo() {
        return pgsInfo;
    }
}
