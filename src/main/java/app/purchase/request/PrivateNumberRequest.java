/*
 * Request carrying a private number, plan type and call plan id, all public and also reachable
 * through getters and setters.
 */
package app.purchase.request;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class PrivateNumberRequest extends DTRestCallBase {
    public String privateNumber;
    public int planType;
    public int callPlanId;

    public String getPrivateNumber() {
        return privateNumber;
    }

    public int getPlanType() {
        return planType;
    }

    public int getCallPlanId() {
        return callPlanId;
    }

    public void setPrivateNumber(String privateNumber) {
        this.privateNumber = privateNumber;
    }

    public void setPlanType(int planType) {
        this.planType = planType;
    }

    public void setCallPlanId(int callPlanId) {
        this.callPlanId = callPlanId;
    }
}
