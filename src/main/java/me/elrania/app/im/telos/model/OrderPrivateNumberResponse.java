/*
 * Carries the result of ordering a private phone number: the inherited result fields plus purchase
 * timing, payment details, the assigned number and the related plan and provider ids. Every field
 * is public and also has a plain getter and setter, so direct writes and setter calls change the
 * same state, and toString dumps all of them.
 */
package me.elrania.app.im.telos.model;

/**
 * Extends TelosBaseResponse, whose Result, ErrCode and Reason fields toString below reads
 * directly.
 */
public class OrderPrivateNumberResponse extends TelosBaseResponse {
    /**
     * The time-like values here are doubles, while rewardTime is an int; nothing in this class
     * converts between them or fixes a unit.
     */
    public double expireTime;
    public int payYears;
    public double gainTime;
    public int provision;
    public double payTime;
    public int payFlag;
    public String packageServiceId;
    public String phoneNumber;
    public int callPlanId;
    public int rewardTime;
    public int payType;
    public int providerId;

    /**
     * Leaves every number at zero and both strings null until setters or direct field writes fill
     * them.
     */
    public OrderPrivateNumberResponse() {
    }


    public int getCallPlanId() {
        return this.callPlanId;
    }

    public double getExpireTime() {
        return this.expireTime;
    }

    public double getGainTime() {
        return this.gainTime;
    }

    public String getPackageServiceId() {
        return this.packageServiceId;
    }

    public int getPayFlag() {
        return this.payFlag;
    }

    public double getPayTime() {
        return this.payTime;
    }

    public int getPayType() {
        return this.payType;
    }

    public int getPayYears() {
        return this.payYears;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public int getProviderId() {
        return providerId;
    }

    public int getProvision() {
        return this.provision;
    }

    public int getRewardTime() {
        return this.rewardTime;
    }

    public void setCallPlanId(int callPlanId) {
        this.callPlanId = callPlanId;
    }

    public void setExpireTime(double expireTime) {
        this.expireTime = expireTime;
    }

    public void setGainTime(double gainTime) {
        this.gainTime = gainTime;
    }

    public void setPackageServiceId(String packageServiceId) {
        this.packageServiceId = packageServiceId;
    }

    public void setPayFlag(int payFlag) {
        this.payFlag = payFlag;
    }

    public void setPayTime(double payTime) {
        this.payTime = payTime;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setPayYears(int payYears) {
        this.payYears = payYears;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }

    public void setProvision(int provision) {
        this.provision = provision;
    }

    public void setRewardTime(int rewardTime) {
        this.rewardTime = rewardTime;
    }

    @Override
    public String toString() {
        // String fields are quoted and numbers are not. The text from super.toString() follows the
        // closing brace, after this class's own field list.
        return "OrderPrivateNumberResponse{" +
                "expireTime=" + expireTime +
                ", payYears=" + payYears +
                ", gainTime=" + gainTime +
                ", provision=" + provision +
                ", payTime=" + payTime +
                ", payFlag=" + payFlag +
                ", packageServiceId='" + packageServiceId + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", callPlanId=" + callPlanId +
                ", rewardTime=" + rewardTime +
                ", payType=" + payType +
                ", providerId=" + providerId +
                ", Result=" + Result +
                ", ErrCode=" + ErrCode +
                ", Reason='" + Reason + '\'' +
                "} " + super.toString();
    }
}
