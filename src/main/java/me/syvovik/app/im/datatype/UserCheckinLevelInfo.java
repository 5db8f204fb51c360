package me.syvovik.app.im.datatype;

import java.io.Serializable;

/**
 * The user's check-in level, and how many check-ins and earned credits keep, recover or raise it.
 */
public class UserCheckinLevelInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int level;
    public int lastLevel;
    public boolean levelChangeTriggered;
    public int keepMinCheckinTimes;
    public int keepMinCreditsEarn;
    public int recoverMinCheckinTimes;
    public int recoverMinCreditsEarn;
    public int upgradeMinCheckinTimes;
    public int upgradeMinCreditsEarn;

    @Override
    public String toString() {
        return "UserCheckinLevelInfo{" + "level=" + level + ", lastLevel=" + lastLevel
                + ", levelChangeTriggered=" + levelChangeTriggered
                + ", keepMinCheckinTimes=" + keepMinCheckinTimes + ", keepMinCreditsEarn=" + keepMinCreditsEarn
                + ", recoverMinCheckinTimes=" + recoverMinCheckinTimes
                + ", recoverMinCreditsEarn=" + recoverMinCreditsEarn
                + ", upgradeMinCheckinTimes=" + upgradeMinCheckinTimes
                + ", upgradeMinCreditsEarn=" + upgradeMinCreditsEarn + "}";
    }
}
