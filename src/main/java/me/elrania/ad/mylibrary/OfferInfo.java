/*
 * Serializable record of one ad offer: its position, type, reward type, name, call-to-action text,
 * and click and install times, with plain getters and setters.
 * VideoInterstitialRewardManager.saveOfferInfo fills in position, type, reward type and click
 * time, then hands the record to Utils.saveOfferInfo. On that path the name and call-to-action
 * stay null and the install time stays 0.
 */
package me.elrania.ad.mylibrary;

import java.io.Serializable;

public class OfferInfo implements Serializable {
    public int adPosition;
    public String name;
    public String callToAction;
    public int adType;
    public int rewardType;
    /**
     * saveOfferInfo fills clickTime from System.currentTimeMillis, so on that path it holds epoch
     * milliseconds; installTime keeps 0 unless setInstallTime is called.
     */
    public long installTime;
    public long clickTime;

    public int getAdPosition() {
        return adPosition;
    }

    public int getAdType() {
        return adType;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public long getClickTime() {
        return clickTime;
    }

    public long getInstallTime() {
        return installTime;
    }

    public String getName() {
        return name;
    }

    public int getRewardType() {
        return rewardType;
    }

    public void setAdPosition(int adPosition) {
        this.adPosition = adPosition;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public void setClickTime(long clickTime) {
        this.clickTime = clickTime;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    /**
     * Prints name first, although adPosition is declared first; a null name or call-to-action
     * appears as the text null inside the quotes.
     */
    @Override
    public String toString() {
        return "OfferInfo{" +
                "name='" + name + '\'' +
                ", callToAction='" + callToAction + '\'' +
                ", adType=" + adType +
                ", rewardType=" + rewardType +
                ", installTime=" + installTime +
                ", clickTime=" + clickTime +
                ", adPosition=" + adPosition +
                '}';
    }
}
