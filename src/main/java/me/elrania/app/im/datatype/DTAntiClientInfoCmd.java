package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Client information uploaded for fraud checks.
 */
public class DTAntiClientInfoCmd extends DTRestCallBase {
    public String clientInfo;

    public String getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(String clientInfo) {
        this.clientInfo = clientInfo;
    }
}
