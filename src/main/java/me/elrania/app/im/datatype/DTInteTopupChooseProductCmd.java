package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTInteTopupChooseProductCmd extends DTRestCallBase {
    public String deviceId;
    public String isoCountryCode;
    public String countryCode;
    public String targetNumber;
    /** the server's product token, from InteTopupProduct.getProductInfo */
    public String productInfo;
    /** "AF" or "order", or none */
    public String action;
}
