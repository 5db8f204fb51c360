/*
 * Holds the reply to a check-in level query: a TrackCode, the user's current and previous level
 * with the thresholds for each kind of level move, and the current check-in window's statistics.
 * Every field is public and mirrored by a getter and setter that store values without checks, so
 * nested beans stay null and numbers zero until assigned. The nested types match those in
 * DoDailyCheckInResponse field for field but are separate classes. Values cannot pass between the
 * two without copying each field.
 */
package me.elrania.app.im.telos.model;

public class CheckInLevelResponse extends TelosBaseResponse {

    /**
     * Capitalised unlike the other fields. getTrackCode and setTrackCode read and write this same
     * field.
     */
    public long TrackCode;
    public UserLevelBean userLevel;
    public WindowBean window;

    public long getTrackCode() {
        return TrackCode;
    }

    public UserLevelBean getUserLevel() {
        return userLevel;
    }

    public WindowBean getWindow() {
        return window;
    }

    public void setTrackCode(long TrackCode) {
        this.TrackCode = TrackCode;
    }

    public void setUserLevel(UserLevelBean userLevel) {
        this.userLevel = userLevel;
    }

    public void setWindow(WindowBean window) {
        this.window = window;
    }

    /**
     * level and lastLevel are stored side by side. Nothing here derives levelChangeTriggered from
     * whether they differ, so the flag must be set on its own.
     */
    public static class UserLevelBean {

        public int lastLevel;
        /**
         * Null until set, so check it before reading any threshold.
         */
        public CfgBean cfg;
        public int level;
        public boolean levelChangeTriggered;

        public int getLastLevel() {
            return lastLevel;
        }

        public CfgBean getCfg() {
            return cfg;
        }

        public int getLevel() {
            return level;
        }

        public boolean isLevelChangeTriggered() {
            return levelChangeTriggered;
        }

        public void setLastLevel(int lastLevel) {
            this.lastLevel = lastLevel;
        }

        public void setCfg(CfgBean cfg) {
            this.cfg = cfg;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setLevelChangeTriggered(boolean levelChangeTriggered) {
            this.levelChangeTriggered = levelChangeTriggered;
        }

        /**
         * Three threshold groups, each holding a minimum check-in count and a minimum credit
         * amount. The classes share a shape but are not interchangeable types.
         */
        public static class CfgBean {

            public UpgradeBean upgrade;
            public KeepBean keep;
            public RecoverBean recover;

            public UpgradeBean getUpgrade() {
                return upgrade;
            }

            public KeepBean getKeep() {
                return keep;
            }

            public RecoverBean getRecover() {
                return recover;
            }

            public void setUpgrade(UpgradeBean upgrade) {
                this.upgrade = upgrade;
            }

            public void setKeep(KeepBean keep) {
                this.keep = keep;
            }

            public void setRecover(RecoverBean recover) {
                this.recover = recover;
            }

            public static class UpgradeBean {

                public int minCheckInTimes;
                /**
                 * Credit thresholds are float while check-in counts are int.
                 */
                public float minCreditsEarn;

                public int getMinCheckInTimes() {
                    return minCheckInTimes;
                }

                public float getMinCreditsEarn() {
                    return minCreditsEarn;
                }

                public void setMinCheckInTimes(int minCheckInTimes) {
                    this.minCheckInTimes = minCheckInTimes;
                }

                public void setMinCreditsEarn(float minCreditsEarn) {
                    this.minCreditsEarn = minCreditsEarn;
                }
            }

            public static class KeepBean {

                /**
                 * Same pair of thresholds as UpgradeBean, kept in its own class.
                 */
                public int minCheckInTimes;
                public float minCreditsEarn;

                public int getMinCheckInTimes() {
                    return minCheckInTimes;
                }

                public float getMinCreditsEarn() {
                    return minCreditsEarn;
                }

                public void setMinCheckInTimes(int minCheckInTimes) {
                    this.minCheckInTimes = minCheckInTimes;
                }

                public void setMinCreditsEarn(float minCreditsEarn) {
                    this.minCreditsEarn = minCreditsEarn;
                }
            }

            public static class RecoverBean {

                /**
                 * Same pair again, as its own type for the recover group.
                 */
                public int minCheckInTimes;
                public float minCreditsEarn;

                public int getMinCheckInTimes() {
                    return minCheckInTimes;
                }

                public float getMinCreditsEarn() {
                    return minCreditsEarn;
                }

                public void setMinCheckInTimes(int minCheckInTimes) {
                    this.minCheckInTimes = minCheckInTimes;
                }

                public void setMinCreditsEarn(float minCreditsEarn) {
                    this.minCreditsEarn = minCreditsEarn;
                }
            }
        }
    }

    /**
     * Statistics for one check-in window. startDate and endDate stay raw strings, and nothing here
     * parses them or checks their order.
     */
    public static class WindowBean {

        public int checkInTimes;
        public int days;
        /**
         * earnCredits and purchased are float amounts. checkInTimes and days are independent
         * counts with no link enforced between them.
         */
        public float earnCredits;
        public String startDate;
        public String endDate;
        public float purchased;
        public boolean isLastCheckIn;

        public int getCheckInTimes() {
            return checkInTimes;
        }

        public int getDays() {
            return days;
        }

        public float getEarnCredits() {
            return earnCredits;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public float getPurchased() {
            return purchased;
        }

        /**
         * Named isIsLastCheckIn because the bean convention puts is before the field name
         * isLastCheckIn. The setter follows the same rule as setIsLastCheckIn.
         */
        public boolean isIsLastCheckIn() {
            return isLastCheckIn;
        }

        public void setCheckInTimes(int checkInTimes) {
            this.checkInTimes = checkInTimes;
        }

        public void setDays(int days) {
            this.days = days;
        }

        public void setEarnCredits(float earnCredits) {
            this.earnCredits = earnCredits;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public void setPurchased(float purchased) {
            this.purchased = purchased;
        }

        public void setIsLastCheckIn(boolean isLastCheckIn) {
            this.isLastCheckIn = isLastCheckIn;
        }
    }
}
