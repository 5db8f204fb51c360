package me.syvovik.app.im.datatype;

/**
 * The answer to ordering a private number: the number, how it is paid, and when it was got, paid
 * and expires (seconds since 1970).
 */
public class DTOrderPrivateNumberResponse extends DTRestCallBase {

    private String phoneNumber;
    private int payType;
    private int payFlag;
    private int payYears;
    private int provision;
    private double gainTime;
    private double payTime;
    private double expireTime;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getPayFlag() {
        return payFlag;
    }

    public void setPayFlag(int payFlag) {
        this.payFlag = payFlag;
    }

    public int getPayYears() {
        return payYears;
    }

    public void setPayYears(int payYears) {
        this.payYears = payYears;
    }

    public int getProvision() {
        return provision;
    }

    public void setProvision(int provision) {
        this.provision = provision;
    }

    public double getGainTime() {
        return gainTime;
    }

    public void setGainTime(double gainTime) {
        this.gainTime = gainTime;
    }

    public double getPayTime() {
        return payTime;
    }

    public void setPayTime(double payTime) {
        this.payTime = payTime;
    }

    public double getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(double expireTime) {
        this.expireTime = expireTime;
    }

    @Override
    public String toString() {
        return "DTOrderPrivateNumberResponse{" + "phoneNumber=" + phoneNumber + ", payType=" + payType
                + ", payFlag=" + payFlag + ", payYears=" + payYears + ", provision=" + provision
                + ", gainTime=" + gainTime + ", payTime=" + payTime + ", expireTime=" + expireTime
                + "}" + " " + super.toString();
    }
}
