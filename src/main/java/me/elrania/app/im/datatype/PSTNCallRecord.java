/*
 * Holds one call's billing data: target and caller numbers, start time, transaction ID, duration,
 * rate, connection fee, cost and call type, plus a month and credit exchange ratio.
 */
package me.elrania.app.im.datatype;

public class PSTNCallRecord {
    public static int CALL_TYPE_INTERNET_CALL = 2;
    public static int CALL_TYPE_LOCAL_CALL = 4;
    public static int CALL_TYPE_CALLBACK_CALL = 5;
    public static int CALL_TYPE_INBOUND_CALL_VOIP = 6;
    public static int CALL_TYPE_INBOUND_CALL_PSTN = 7;
    public static int CALL_TYPE_SWITCH_LOCAL_CALL = 8;
    public static int CALL_TYPE_SWITCH_CALLBACK = 9;

    public String targetPhoneNum;
    public long startTime;
    public long transactionId;
    public int duration;
    public float rate;
    public float cost;
    public float connectFee;
    public int callType;
    public String callerPhoneNumber;
    public int bAborted;

    public float creditExchangeRatio;
    public String month;

    /**
     * Prints only the first seven fields; callType, the caller number, bAborted, the ratio and the
     * month are left out.
     */
    public String toString() {
        String str = "targetPhoneNum=" + targetPhoneNum;
        str += " startTime="+startTime;
        str += " transactionId="+transactionId;
        str += " duration="+duration;
        str += " rate="+rate;
        str += " cost="+cost;
        str += " connectFee="+connectFee;
        return str;
    }
}
