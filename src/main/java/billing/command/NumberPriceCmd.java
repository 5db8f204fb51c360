/*
 * Encodes a price query for one phone number. Location, number, pay flag and other fields are read
 * from the wrapped PlanDetailsRequest and appended in a fixed order. The parameters are logged at
 * debug level before being set on the common command.
 */
package billing.command;

import app.purchase.request.PlanDetailsRequest;
import app.restcall.RestCallEncoder;

import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class NumberPriceCmd extends RestCallEncoder {
    public NumberPriceCmd(DTRestCallBase cmd) {
        super(cmd);
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd dtCommonCmd = super.buildCommonCmd();
        dtCommonCmd.setCommandTag(1103);
        dtCommonCmd.setApiName("/pstn/getNumberPrice");
        PlanDetailsRequest planDetailsRequest = (PlanDetailsRequest) getRestCallBase();
        StringBuilder sb = new StringBuilder();

        // Each value is appended with StringBuilder.append and is not URL-encoded. A null String
        // getter result becomes the text "null".
        sb.append("&countryCode=").append(planDetailsRequest.getCountryCode());
        sb.append("&areaCode=").append(planDetailsRequest.getAreaCode());
        sb.append("&phoneNumber=").append(planDetailsRequest.getPhoneNumber());
        sb.append("&payFlag=").append(planDetailsRequest.getPayFlag());
        sb.append("&specialNumber=").append(planDetailsRequest.getProviderId());
        sb.append("&packageServiceId=").append(planDetailsRequest.getReceipt());
        sb.append("&providerId=").append(planDetailsRequest.getPlanType());
        // phoneIndex does not come from the request; it is always the constant 12.
        sb.append("&phoneIndex=").append(12);
        TZLog.d("Telos", "RequestNumberPrice Params: " + sb.toString());

        dtCommonCmd.setApiParams(sb.toString());
        return dtCommonCmd;
    }
}
