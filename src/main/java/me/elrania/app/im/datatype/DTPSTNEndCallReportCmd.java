package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTPSTNEndCallReportCmd extends DTRestCallBase {
    public long transactionId;
    public int statusCode;
    public String targetPhoneNumber;
    /** the call's events as JSON */
    public String clientReportDetail;

    public String toString() {
        return super.toString() + " transactionId=" + transactionId + " statusCode=" + statusCode
                + " targetPhoneNumber=" + targetPhoneNumber + " clientReportDetail=" + clientReportDetail;
    }
}
