/*
 * Holds the reply to a daily check-in: the credits awarded in whole and double form, bonus
 * credits, offered coupons, the updated check-in window and user level, and several integer flags.
 * It is plain data. Public fields and getter and setter pairs store values without checks, so
 * references stay null and numbers zero until assigned. The window and level types repeat those in
 * CheckInLevelResponse field for field but are distinct classes. toString walks the nested
 * objects, though only some of them define their own toString.
 */
package me.elrania.app.im.telos.model;

import java.util.List;

public class DoDailyCheckInResponse extends TelosBaseResponse {

    /**
     * rewardCreditsDouble and rewardCredits are independent. Nothing converts or rounds one into
     * the other, so they agree only if both are given matching values.
     */
    public double rewardCreditsDouble;

    public int rewardCredits;
    public WindowBean window;
    /**
     * duplicated, auto and mode are stored as raw ints, and nothing in this class interprets their
     * values.
     */
    public int duplicated;
    /**
     * bonusCredits is a separate field. Nothing here adds it to rewardCredits.
     */
    public int bonusCredits;
    public UserLevelBean userLevel;
    public int auto;
    /**
     * Capitalised field. setTrackCode can assign it without this because the parameter differs in
     * case.
     */
    public long TrackCode;
    public int mode;
    /**
     * Null until set. toString prints it through each CouponsBean's own toString.
     */
    public List<CouponsBean> coupons;

    public int getAuto() {
        return auto;
    }

    public int getBonusCredits() {
        return bonusCredits;
    }

    public List<CouponsBean> getCoupons() {
        return coupons;
    }

    public int getDuplicated() {
        return duplicated;
    }

    public int getMode() {
        return mode;
    }

    public int getRewardCredits() {
        return rewardCredits;
    }

    public double getRewardCreditsDouble() {
        return rewardCreditsDouble;
    }

    public long getTrackCode() {
        return TrackCode;
    }

    public UserLevelBean getUserLevel() {
        return userLevel;
    }

    public WindowBean getWindow() {
        return window;
    }

    public void setAuto(int auto) {
        this.auto = auto;
    }

    public void setBonusCredits(int bonusCredits) {
        this.bonusCredits = bonusCredits;
    }

    public void setCoupons(List<CouponsBean> coupons) {
        this.coupons = coupons;
    }

    public void setDuplicated(int duplicated) {
        this.duplicated = duplicated;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setRewardCredits(int rewardCredits) {
        this.rewardCredits = rewardCredits;
    }

    public void setRewardCreditsDouble(double rewardCreditsDouble) {
        this.rewardCreditsDouble = rewardCreditsDouble;
    }

    public void setTrackCode(long trackCode) {
        TrackCode = trackCode;
    }

    public void setUserLevel(UserLevelBean userLevel) {
        this.userLevel = userLevel;
    }

    public void setWindow(WindowBean window) {
        this.window = window;
    }

    @Override
    public String toString() {
        // String concatenation turns a null window, userLevel or coupons into the text null, so
        // printing an unfilled reply does not throw.
        return "DoDailyCheckInResponse{" +
                "rewardCreditsDouble=" + rewardCreditsDouble +
                ", rewardCredits=" + rewardCredits +
                ", window=" + window +
                ", duplicated=" + duplicated +
                ", bonusCredits=" + bonusCredits +
                ", userLevel=" + userLevel +
                ", auto=" + auto +
                ", TrackCode=" + TrackCode +
                ", mode=" + mode +
                ", coupons=" + coupons +
                '}';
    }

    /**
     * Same fields as CheckInLevelResponse.WindowBean, but a separate type. The dates stay raw
     * strings and are never parsed here.
     */
    public static class WindowBean {

        public int checkInTimes;
        public int days;
        /**
         * earnCredits and purchased are floats, unlike the int rewardCredits on the response.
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
         * isLastCheckIn.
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

        @Override
        public String toString() {
            // Lists the fields in a different order from their declaration, starting with
            // purchased.
            return "WindowBean{" +
                    "purchased=" + purchased +
                    ", startDate='" + startDate + '\'' +
                    ", days=" + days +
                    ", isLastCheckIn=" + isLastCheckIn +
                    ", earnCredits=" + earnCredits +
                    ", checkInTimes=" + checkInTimes +
                    ", endDate='" + endDate + '\'' +
                    '}';
        }
    }

    /**
     * levelChangeTriggered is stored next to level and lastLevel. Nothing here derives it from
     * whether the two differ.
     */
    public static class UserLevelBean {

        public int level;
        public int lastLevel;
        public boolean levelChangeTriggered;
        public CfgBean cfg;

        public int getLevel() {
            return level;
        }

        public int getLastLevel() {
            return lastLevel;
        }

        public boolean isLevelChangeTriggered() {
            return levelChangeTriggered;
        }

        public CfgBean getCfg() {
            return cfg;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setLastLevel(int lastLevel) {
            this.lastLevel = lastLevel;
        }

        public void setLevelChangeTriggered(boolean levelChangeTriggered) {
            this.levelChangeTriggered = levelChangeTriggered;
        }

        public void setCfg(CfgBean cfg) {
            this.cfg = cfg;
        }

        @Override
        public String toString() {
            // cfg prints with Object's default toString, a class name and hash code, because
            // CfgBean and its threshold classes define none.
            return "UserLevelBean{" +
                    "level=" + level +
                    ", lastLevel=" + lastLevel +
                    ", levelChangeTriggered=" + levelChangeTriggered +
                    ", cfg=" + cfg +
                    '}';
        }

        /**
         * Three threshold groups, each a minimum check-in count as int and a minimum credit amount
         * as float. The groups share a shape but not a type.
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

            /**
             * Same two thresholds as UpgradeBean, in its own class.
             */
            public static class KeepBean {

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

            /**
             * Recover thresholds, with the same shape as the upgrade and keep groups.
             */
            public static class RecoverBean {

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
     * One coupon offered in the reply. couponId is an int here, while Coupon in this package holds
     * couponId as a String, so ids must be converted between the two.
     */
    public static class CouponsBean {

        public String schema;
        public String content;
        public int priority;
        /**
         * lifeTime is a double, and discount and priority are ints. All are stored as received
         * with no range checks.
         */
        public double lifeTime;
        public int couponId;
        /**
         * type and schema are kept as received, and nothing here branches on them.
         */
        public int type;
        public int discount;

        public String getContent() {
            return content;
        }

        public int getCouponId() {
            return couponId;
        }

        public int getDiscount() {
            return discount;
        }

        public double getLifeTime() {
            return lifeTime;
        }

        public int getPriority() {
            return priority;
        }

        public String getSchema() {
            return schema;
        }

        public int getType() {
            return type;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCouponId(int couponId) {
            this.couponId = couponId;
        }

        public void setDiscount(int discount) {
            this.discount = discount;
        }

        public void setLifeTime(double lifeTime) {
            this.lifeTime = lifeTime;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public void setSchema(String schema) {
            this.schema = schema;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public String toString() {
            // Strings are wrapped in single quotes, so a null schema or content shows as 'null'.
            return "CouponsBean{" +
                    "schema='" + schema + '\'' +
                    ", content='" + content + '\'' +
                    ", priority=" + priority +
                    ", lifeTime=" + lifeTime +
                    ", couponId=" + couponId +
                    ", type=" + type +
                    ", discount=" + discount +
                    '}';
        }
    }
}
