/*
 * Encodes an order for a private phone number. Fields shared by all orders are appended first. The
 * operation type then selects which extra fields follow, and for type 2 the number's settings are
 * packed into a JSON object. The full parameter string is logged at debug level before being set
 * on the common command.
 */
package billing.command;

import android.text.TextUtils;

import app.restcall.RestCallEncoder;

import me.elrania.app.im.datatype.DTOrderPrivateNumberCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPrivateNumberCmd extends RestCallEncoder {
    public OrderPrivateNumberCmd(DTRestCallBase restCallBase) {
        super(restCallBase);
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd dtCommonCmd = super.buildCommonCmd();
        dtCommonCmd.setCommandTag(1001);
        dtCommonCmd.setApiName("pstn/share/orderPrivateNumber");

        DTOrderPrivateNumberCmd cmd = (DTOrderPrivateNumberCmd) getRestCallBase();
        StringBuilder sb = new StringBuilder();
        sb.append("&appType=").append(cmd.getAppType());
        // The operation type is read once, both sent as opeType and used by the switch below to
        // choose the extra parameters.
        int orderType = cmd.getOpeType();
        sb.append("&opeType=").append(orderType);
        // The boolean is sent as 1 or 0, while isSimulator further down is appended in its plain
        // string form.
        sb.append("&specialNumber=").append(cmd.isSpecialNumber ? 1 : 0);
        sb.append("&countryCode=").append(cmd.countryCode);
        sb.append("&areaCode=").append(cmd.areaCode);
        sb.append("&phoneNumber=").append(cmd.phoneNumber);
        sb.append("&packageServiceId=").append(cmd.packageServiceId);
        sb.append("&providerId=").append(cmd.providerId);
        sb.append("&payYears=").append(cmd.payYears);
        sb.append("&payFlag=").append(cmd.payFlag);
        sb.append("&type=").append(cmd.phoneType);
        sb.append("&storeType=").append(2);
        // TextUtils.isEmpty is true for both null and "", so the coupon parameter appears only
        // when a coupon was actually given.
        if(!TextUtils.isEmpty(cmd.coupon)) {
            sb.append("&coupon=").append(cmd.coupon);
        }

        // Without a default case, any other operation type, such as 3, sends only the common
        // fields above.
        switch (orderType) {
            case 1:
                sb.append("&productId=").append(cmd.getProductId());
                sb.append("&productName=").append(cmd.getProductName());
                break;
            case 2:
                sb.append("&callPlanId=").append(cmd.callPlanId);
                sb.append("&simCC=").append(cmd.simCC);
                sb.append("&simu=").append(cmd.isSimulator);
                // org.json's put with a null value removes that key, so a null field is left out
                // of the JSON instead of being sent as null.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("formerPhoneNumber", cmd.formerPhoneNumber);
                    jsonObject.put("displayName", cmd.displayName);
                    jsonObject.put("primaryFlag", cmd.primaryFlag);
                    jsonObject.put("silentFlag", cmd.silentFlag);
                    jsonObject.put("suspendFlag", cmd.suspendFlag);
                    jsonObject.put("callForwardFlag", cmd.callForwardFlag);
                    jsonObject.put("forwardNumber", cmd.forwardNumber);
                    jsonObject.put("forwardCountryCode", cmd.forwardCountryCode);
                    jsonObject.put("forwardDestCode", cmd.forwardDestCode);
                } catch (JSONException e) {
                    // whatever was filled in so far is still sent
                } finally {
                    // Because this is in finally, the json parameter is appended even when a put
                    // throws. The JSON text is appended as it is, without Uri.encode.
                    sb.append("&json=").append(jsonObject.toString());
                }
                break;
            case 4:
                sb.append("&callPlanId=").append(cmd.callPlanId);
                break;
        }

        TZLog.d("Telos", "OrderPrivateNumber: " + sb.toString());
        dtCommonCmd.setApiParams(sb.toString());
        return dtCommonCmd;
    }
}
