package me.syvovik.app.im.datatype;

import java.io.Serializable;

/**
 * A coupon the user holds: its schema ("coupon_basic", "coupon_ad_bonus"), content in JSON,
 * discount, and how long it lasts (lifeTime, in seconds) from the time it was got (getTimeLong, in
 * milliseconds). An expired coupon can be reset while resetNum is below useNum.
 */
public class DTCouponType implements Serializable {

    private static final long serialVersionUID = 1L;

    public int couponId;
    public int type;
    public int priority;
    public double lifeTime;
    public String schema;
    public String content;
    public long getTimeLong;
    public int useNum;
    public int resetNum;
    public int discount;

    public DTCouponType(int couponId, int type, int priority, double lifeTime, String schema, String content,
            long getTimeLong, int useNum, int resetNum, int discount) {
        this.couponId = couponId;
        this.type = type;
        this.priority = priority;
        this.lifeTime = lifeTime;
        this.schema = schema;
        this.content = content;
        this.getTimeLong = getTimeLong;
        this.useNum = useNum;
        this.resetNum = resetNum;
        this.discount = discount;
    }

    public int getCouponId() {
        return couponId;
    }

    /** A coupon can be used until its lifetime has passed since it was got. */
    public boolean canUse() {
        return System.currentTimeMillis() < getTimeLong + (long) (lifeTime * 1000.0);
    }

    /** An expired coupon can be reset a limited number of times. */
    public boolean canReset() {
        return !canUse() && resetNum < useNum;
    }

    @Override
    public String toString() {
        return "DTCouponType{" + "couponId=" + couponId + ", type=" + type + ", priority=" + priority
                + ", lifeTime=" + lifeTime + ", schema=" + schema + ", content=" + content
                + ", getTimeLong=" + getTimeLong + ", useNum=" + useNum + ", resetNum=" + resetNum
                + ", discount=" + discount + "}";
    }
}
