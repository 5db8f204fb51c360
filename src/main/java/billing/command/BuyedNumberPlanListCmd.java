/*
 * Encodes the request for the list of number plans the user has bought. An optional plan-type
 * filter comes from the wrapped PlanTypeRequest, and the parameters are logged at debug level.
 */
package billing.command;

import app.purchase.request.PlanTypeRequest;
import app.restcall.RestCallEncoder;

import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class BuyedNumberPlanListCmd extends RestCallEncoder {

    public BuyedNumberPlanListCmd(DTRestCallBase restCallBase) {
        super(restCallBase);
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd dtCommonCmd = super.buildCommonCmd();
        dtCommonCmd.setCommandTag(1102);
        dtCommonCmd.setApiName("/billing/user/getBuyedNumberPlanList");
        PlanTypeRequest planTypeRequest = (PlanTypeRequest) getRestCallBase();
        String sb = "";
        // Only a positive type is sent: type 3 gives "&getPlanType=3", while zero or a negative
        // type leaves the parameter string empty.
        if (planTypeRequest.getType() > 0) {
            sb += "&getPlanType=" + planTypeRequest.getType();
        }
        dtCommonCmd.setApiParams(sb);
        TZLog.d("Telos", "RequestBuyNumberPlanList Params: " + sb);

        return dtCommonCmd;
    }

}
