/*
 * Mutable data record holding the current and previous level, whether a level change fired, the
 * minimum check-in counts and credits for upgrading and for recovering, and a list of
 * KeepStarCheckin entries.
 */
package app.records;

import java.util.ArrayList;
import java.util.Arrays;

public class LevelRuleConfig {
    public boolean levelChangeTriggered;
    public int level;
    public int lastLevel;
    public int upgradeMinCheckinTimes;
    public int upgradeMinCreditsEarn;
    public int recoverMinCheckinTimes;
    public int recoverMinCreditsEarn;
    public ArrayList<KeepStarCheckin> keepStarCheckins = new ArrayList<>();

    @Override
    public String toString() {
        // Dumps every field on one line; each list entry appears through its own toString, and a
        // keepStarCheckins set to null would throw NullPointerException here.
        return new StringBuffer().append("level = ").append(this.level).append(" lastLevel = ").append(this.lastLevel).append(" levelChangeTriggered = ").append(this.levelChangeTriggered).append(" upgradeMinCheckinTimes = ").append(this.upgradeMinCheckinTimes).append(" upgradeMinCreditsEarn = ").append(this.upgradeMinCreditsEarn).append(" recoverMinCheckinTimes = ").append(this.recoverMinCheckinTimes).append(" recoverMinCreditsEarn = ").append(this.recoverMinCreditsEarn).append(" keepStarCheckins ").append(Arrays.toString(this.keepStarCheckins.toArray())).toString();
    }
}
