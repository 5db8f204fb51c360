/*
 * Plain mutable holder for the reward-offer settings, each with a default: an on/off switch, a
 * list of ad types that get no reward, percentage ratios, click and install reward values, day
 * counts and credits for three steps, and per-network ratios. VideoInterstitialRewardManager reads
 * enable, notEnableAdList, ratio, clickRatio, clickValue and installValue through
 * DTAdConfigManager to decide on its reward toast and word it. Apart from that, the code here only
 * stores, returns and prints the fields. No getter or setter checks ranges, so percentages outside
 * 0 to 100 are kept as given.
 */
package me.elrania.ad.mylibrary.util;

import java.util.ArrayList;
import java.util.List;

public class NewOfferConfig {
    /**
     * 配置开是否开关 not enable
     */
    public int enable = 0;
    /**
     * 不开启奖励的广告类型列表
     */
    public List<Integer> notEnableAdList = new ArrayList<>();
    /**
     * 默认100,奖励弹出概率（0~100）
     */
    public int ratio = 100;
    /**
     * 默认1,点击奖励
     */
    public float clickValue = 1;
    /**
     * 默认5,安装奖励
     */
    public float installValue = 5;
    /**
     * 默认50,只弹出点击奖励提示的概率（0~100）
     */
    public int clickRatio = 50;
    /**
     * 默认50
     */
    public int videoOfferClickRatio = 50;
    /**
     * 默认3
     */
    public int gpTimes = 3;

    public float videoOfferClickValue = 1; // 视频点击奖励

    /**
     * Starts at 0 and changes only through setEarnCredits.
     */
    public float earnCredits = 0;

    /**
     * 新offer 是否弹框提醒奖励
     */
    public int offerRemindRewardDialogEnable = 0;
    /**
     * The three steps default to 1, 3 and 7 days and to 1, 2 and 5 credits; nothing here checks
     * that the days increase from step to step.
     */
    public int stepOneDays = 1;
    public int stepTwoDays = 3;
    public int stepThreeDays = 7;
    public float stepOneCredit = 1;
    public float stepTwoCredit = 2;
    public float stepThreeCredit = 5;

    /**
     * 默认100,Admob 广告奖励概率
     */
    public int admobOfferRatio = 100;

    /**
     * 默认100,flurry 广告奖励概率
     */
    public int flurryOfferRatio = 100;

    /**
     * 默认100,inmobi 广告广告概率
     */
    public int inmobiOfferRatio = 100;

    /**
     * 默认100,mopub 广告概率
     */
    public int mopubOfferRatio = 100;

    /**
     * 默认100,facebook 广告概率
     */
    public int fbOfferRatio = 100;

    /**
     * Stays null until setOfferClickLimit is called; toString then prints null inside quotes.
     */
    public String offerClickLimit ;

    public NewOfferConfig() {

    }

    /**
     * canShowToast returns false when this is 0. Since 0 is also the default, reward toasts stay
     * off until a nonzero value is set.
     */
    public int getEnable() {
        return enable;
    }

    /**
     * Returns the field itself rather than a copy, so a caller's changes alter this config;
     * canShowToast calls contains(adType) on it.
     */
    public List<Integer> getNotEnableAdList() {
        return notEnableAdList;
    }

    /**
     * A toast is allowed when the stored 0 to 100 draw is at or below this value, so the default
     * of 100 never blocks.
     */
    public int getRatio() {
        return ratio;
    }

    /**
     * Inserted into the toast text as a string, so the default appears as 1.0.
     */
    public float getClickValue() {
        return clickValue;
    }

    public float getInstallValue() {
        return installValue;
    }

    /**
     * Checked against the same draw once ratio has passed: a draw at or below this value picks the
     * click-only toast. With the defaults of 100 and 50, draws 0 to 50 get click-only and draws 51
     * to 100 get click-and-install.
     */
    public int getClickRatio() {
        return clickRatio;
    }

    public float getVideoOfferClickValue() {
        return videoOfferClickValue;
    }

    public int getVideoOfferClickRatio() {
        return videoOfferClickRatio;
    }

    public float getStepOneCredit() {
        return stepOneCredit;
    }

    public float getStepThreeCredit() {
        return stepThreeCredit;
    }

    public float getStepTwoCredit() {
        return stepTwoCredit;
    }

    public int getStepOneDays() {
        return stepOneDays;
    }

    public int getStepThreeDays() {
        return stepThreeDays;
    }

    public int getStepTwoDays() {
        return stepTwoDays;
    }


    /**
     * The three step-credit setters take int and widen it to float; no float overloads exist for
     * them.
     */
    public void setStepOneCredit(int stepOneCredit) {
        this.stepOneCredit = stepOneCredit;
    }

    public void setStepThreeCredit(int stepThreeCredit) {
        this.stepThreeCredit = stepThreeCredit;
    }

    public void setStepTwoCredit(int stepTwoCredit) {
        this.stepTwoCredit = stepTwoCredit;
    }

    /**
     * Step day setters store the value as given, including zero or negative counts.
     */
    public void setStepOneDays(int stepOneDays) {
        this.stepOneDays = stepOneDays;
    }

    public void setStepThreeDays(int stepThreeDays) {
        this.stepThreeDays = stepThreeDays;
    }

    public void setStepTwoDays(int stepTwoDays) {
        this.stepTwoDays = stepTwoDays;
    }

    public void setEarnCredits(float earnCredits) {
        this.earnCredits = earnCredits;
    }

    public void setVideoOfferClickValue(float videoOfferClickValue) {
        this.videoOfferClickValue = videoOfferClickValue;
    }

    public void setVideoOfferClickRatio(int videoOfferClickRatio) {
        this.videoOfferClickRatio = videoOfferClickRatio;
    }

    public float getEarnCredits() {
        return earnCredits;
    }

    public void setOfferRemindRewardDialogEnable(int offerRemindRewardDialogEnable) {
        this.offerRemindRewardDialogEnable = offerRemindRewardDialogEnable;
    }

    public int getOfferRemindRewardDialogEnable() {
        return offerRemindRewardDialogEnable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setNotEnableAdList(List<Integer> notEnableAdList) {
        this.notEnableAdList = notEnableAdList;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setClickValue(float clickValue) {
        this.clickValue = clickValue;
    }

    /**
     * Both int and float overloads exist; an int argument picks this one and is widened to float,
     * so setClickValue(2) stores 2.0.
     */
    public void setClickValue(int clickValue) {
        this.clickValue = clickValue;
    }

    public void setInstallValue(float installValue) {
        this.installValue = installValue;
    }

    /**
     * Like setClickValue(int), this overload widens an int argument to float.
     */
    public void setInstallValue(int installValue) {
        this.installValue = installValue;
    }

    public void setClickRatio(int clickRatio) {
        this.clickRatio = clickRatio;
    }

    public void setGpTimes(int gpTimes) {
        this.gpTimes = gpTimes;
    }

    public int getGpTimes() {
        return gpTimes;
    }

    public int getAdmobOfferRatio() {
        return admobOfferRatio;
    }

    public void setAdmobOfferRatio(int admobOfferRatio) {
        this.admobOfferRatio = admobOfferRatio;
    }

    public int getFlurryOfferRatio() {
        return flurryOfferRatio;
    }

    public void setFlurryOfferRatio(int flurryOfferRatio) {
        this.flurryOfferRatio = flurryOfferRatio;
    }

    public int getInmobiOfferRatio() {
        return inmobiOfferRatio;
    }

    public void setInmobiOfferRatio(int inmobiOfferRatio) {
        this.inmobiOfferRatio = inmobiOfferRatio;
    }

    public int getMopubOfferRatio() {
        return mopubOfferRatio;
    }

    public void setMopubOfferRatio(int mopubOfferRatio) {
        this.mopubOfferRatio = mopubOfferRatio;
    }

    public int getFbOfferRatio() {
        return fbOfferRatio;
    }

    public void setFbOfferRatio(int fbOfferRatio) {
        this.fbOfferRatio = fbOfferRatio;
    }

    public String getOfferClickLimit() {
        return offerClickLimit;
    }

    public void setOfferClickLimit(String offerClickLimit) {
        this.offerClickLimit = offerClickLimit;
    }

    /**
     * Prints every field in declaration order; notEnableAdList uses the list's own toString, e.g.
     * [1, 2].
     */
    @Override
    public String toString() {
        return "NewOfferConfig{" +
                "enable=" + enable +
                ", notEnableAdList=" + notEnableAdList +
                ", ratio=" + ratio +
                ", clickValue=" + clickValue +
                ", installValue=" + installValue +
                ", clickRatio=" + clickRatio +
                ", videoOfferClickRatio=" + videoOfferClickRatio +
                ", gpTimes=" + gpTimes +
                ", videoOfferClickValue=" + videoOfferClickValue +
                ", earnCredits=" + earnCredits +
                ", offerRemindRewardDialogEnable=" + offerRemindRewardDialogEnable +
                ", stepOneDays=" + stepOneDays +
                ", stepTwoDays=" + stepTwoDays +
                ", stepThreeDays=" + stepThreeDays +
                ", stepOneCredit=" + stepOneCredit +
                ", stepTwoCredit=" + stepTwoCredit +
                ", stepThreeCredit=" + stepThreeCredit +
                ", admobOfferRatio=" + admobOfferRatio +
                ", flurryOfferRatio=" + flurryOfferRatio +
                ", inmobiOfferRatio=" + inmobiOfferRatio +
                ", mopubOfferRatio=" + mopubOfferRatio +
                ", fbOfferRatio=" + fbOfferRatio +
                ", offerClickLimit='" + offerClickLimit + '\'' +
                '}';
    }
}
