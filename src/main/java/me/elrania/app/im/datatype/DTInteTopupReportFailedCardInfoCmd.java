package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Reports a card payment that failed for a top-up order.
 */
public class DTInteTopupReportFailedCardInfoCmd extends DTRestCallBase {
    public int osType;
    public int appType;
    public String appVersion;
    public String transactionId;
    public long time;
    public int errorCode;
    public String cardInfo;
}
