/*
 * Request holding a receipt, plan type, provider, phone number, pay flag and country and area
 * codes, each with a getter and setter. No field is validated or defaulted beyond Java's zero and
 * null.
 */
package app.purchase.request;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class PlanDetailsRequest extends DTRestCallBase {
    public String receipt;
    public int planType;
    public int providerId;
    public String phoneNumber;
    public int payFlag;
    public int countryCode;
    public int areaCode;

    public int getAreaCode() {
        return areaCode;
    }

    public int getCountryCode() {
        return countryCode;
    }

    public String getReceipt() {
        return receipt;
    }

    public int getPlanType() {
        return planType;
    }

    public int getProviderId() {
        return providerId;
    }

    public void setAreaCode(int areaCode) {
        this.areaCode = areaCode;
    }

    public void setCountryCode(int countryCode) {
        this.countryCode = countryCode;
    }

    public int getPayFlag() {
        return payFlag;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public void setPlanType(int planType) {
        this.planType = planType;
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }

    public void setPayFlag(int payFlag) {
        this.payFlag = payFlag;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
