package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Asks the server to credit the user for a watched ad; orderId makes the reward unique.
 */
public class DTAdRewardCmd extends DTRestCallBase {
    public int adType;
    public float amount;
    public String orderId;
    public String timeZone;

    public String toString() {
        return super.toString() + " adType=" + adType + " amount=" + amount + " orderId=" + orderId
                + " timeZone=" + timeZone;
    }
}
