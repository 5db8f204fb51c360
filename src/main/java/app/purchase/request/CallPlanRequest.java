/*
 * Request carrying a call plan id and a phone number, with getters and setters on top of the
 * DTRestCallBase fields.
 */
package app.purchase.request;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class CallPlanRequest extends DTRestCallBase {
    public int callPlanId;
    public String phoneNumber;

    public int getCallPlanId() {
        return callPlanId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setCallPlanId(int callPlanId) {
        this.callPlanId = callPlanId;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
