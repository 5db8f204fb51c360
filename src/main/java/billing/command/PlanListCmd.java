/*
 * Encodes a request for the product plan list. Fixed app values, the store type and a free-trial
 * flag are combined with three values from the wrapped PrivateNumberRequest and with the app
 * version name from DtUtil. The result is logged at debug level and set as the API parameters.
 */
package billing.command;

import app.settings.AppConstants;
import app.purchase.request.PrivateNumberRequest;
import app.restcall.RestCallEncoder;

import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class PlanListCmd extends RestCallEncoder {

    public PlanListCmd(DTRestCallBase restCallBase) {
        super(restCallBase);
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd dtCommonCmd = super.buildCommonCmd();
        dtCommonCmd.setCommandTag(901);
        dtCommonCmd.setApiName("/billing/product/v2/get");
        PrivateNumberRequest privateNumberRequest = (PrivateNumberRequest) getRestCallBase();
        StringBuilder sb = new StringBuilder();
        // Appending the empty string adds nothing, so the parameter string begins with "&appId",
        // following the same leading-'&' pattern as the other encoders.
        sb.append("").append("&appId=me.elrania.im");
        // The bundle ID comes from the static AppConstants.packageName rather than from the
        // request.
        sb.append("&bid=").append(AppConstants.packageName);
        // storeType is the fixed value 2, the same value OrderPrivateNumberCmd sends.
        sb.append("&storeType=").append(2);
        sb.append("&isoCountryCode=").append(privateNumberRequest.getPrivateNumber());
        sb.append("&type=").append(privateNumberRequest.getCallPlanId());
        sb.append("&planNumberId=").append(privateNumberRequest.getPlanType());
        // supportFreeTrial is always 1 for this request.
        sb.append("&supportFreeTrial=").append(1);
        sb.append("&appVersion=").append(DtUtil.getAppVersionName());
        TZLog.d("Telos", "RequestPlanList Params: " + sb.toString());

        dtCommonCmd.setApiParams(sb.toString());

        return dtCommonCmd;
    }
}
