package me.syvovik.app.im.datatype;

import java.util.ArrayList;

/**
 * Today's check-ins: how many, the credits earned, and some of the users.
 */
public class DTGetDailyCheckinUserInfoResponse extends DTRestCallBase {

    public int totalDailyCheck;
    public int totalEarnCount;
    public ArrayList<DailyCheckinUserInfo> checkUserInfo;

    @Override
    public String toString() {
        return "DTGetDailyCheckinUserInfoResponse{" + "totalDailyCheck=" + totalDailyCheck
                + ", totalEarnCount=" + totalEarnCount + ", checkUserInfo=" + checkUserInfo
                + "}" + " " + super.toString();
    }
}
