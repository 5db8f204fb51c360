package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGetElraniaProductListCmd extends DTRestCallBase {
    public String appId;
    public String bid;
    public String appVersion;
    public int productType;
    public int storeType;
    public String isoCountryCode;
    public String clientInfo;

    /**
     * clientInfo is not printed.
     */
    public String toString() {
        return " appId = " + appId + " bid = " + bid + " appVersion = " + appVersion + " productType = " + productType
                + " storeType = " + storeType + " isoCountryCode = " + isoCountryCode;
    }
}
