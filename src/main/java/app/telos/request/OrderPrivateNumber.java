/*
 * Decodes the reply to a private-number order. On error code 0 it copies phoneNumber, payType,
 * gainTime, payTime, expireTime and provision from the body into a DTOrderPrivateNumberResponse.
 * It then clears the coupon looked up with PhonePlanManager.pendingCount, resets that counter and
 * passes the number to the secretary notifier. On 637 it saves the server's coupon instead. The
 * filled response is dispatched under event id 1001.
 */
package app.telos.request;

import app.restcall.RestCallDecoder;
import app.core.ChatEventDispatcher;
import app.telos.plan.PhonePlanManager;
import app.telos.plan.PlanDao;

import me.elrania.app.im.secretary.UtilSecretary;
import me.syvovik.app.im.datatype.DTOrderPrivateNumberResponse;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

public class OrderPrivateNumber extends RestCallDecoder {

    public OrderPrivateNumber(String apiUrl, int reqId) {
        super(apiUrl, reqId);
        mRestCallResponse = new DTOrderPrivateNumberResponse();
    }


    @Override
    public void decodeResponseData(JSONObject jsonObject) {
        TZLog.d("Telos", "OrderPrivateNumber Response: " + jsonObject);
        // Any throwable stops the remaining steps. Setters already called keep their values, and
        // onRestCallResponse still sends the partly filled response.
        try {
            int errCode = mRestCallResponse.getErrCode();
            if (errCode == 0) {
                // The constructor assigns a DTOrderPrivateNumberResponse, so this check passes
                // unless the field has been replaced since then.
                if (mRestCallResponse instanceof DTOrderPrivateNumberResponse) {
                    // Missing keys fall back to org.json defaults: an empty string from optString,
                    // 0 from optInt and NaN from optDouble. A partial body therefore still
                    // produces a filled response object.
                    String phoneNumber = jsonObject.optString("phoneNumber");
                    ((DTOrderPrivateNumberResponse) mRestCallResponse).setPhoneNumber(phoneNumber);

                    int payType = jsonObject.optInt("payType");
                    ((DTOrderPrivateNumberResponse) mRestCallResponse).setPayType(payType);

                    double gainTime = jsonObject.optDouble("gainTime");
                    ((DTOrderPrivateNumberResponse) mRestCallResponse).setGainTime(gainTime);


                    double payTime = jsonObject.optDouble("payTime");
                    ((DTOrderPrivateNumberResponse) mRestCallResponse).setPayTime(payTime);

                    double expireTime = jsonObject.optDouble("expireTime");
                    ((DTOrderPrivateNumberResponse) mRestCallResponse).setExpireTime(expireTime);

                    int provision = jsonObject.optInt("provision");
                    ((DTOrderPrivateNumberResponse) mRestCallResponse).setProvision(provision);

                    //支付成功，清理缓存的coupon
                    PlanDao.deleteCouponByPlanId(PhonePlanManager.pendingCount);
                    PhonePlanManager.pendingCount = 0;

                    // secretary notify
                    UtilSecretary.secretaryPrivatenumberGet(phoneNumber);
                }

            } else if (errCode == 637) {
                // Coupon returned by the server.
                String couponStr = jsonObject.optString("Coupon");
                TZLog.d("Telos", "OrderPrivateNumber Failed. Get Coupon: " + couponStr);
                PlanDao.saveCoupon(couponStr);

            }
        } catch (Throwable e) {

        }

    }

    @Override
    public void onRestCallResponse() {
        ChatEventDispatcher.getInstance().dispatchToListener(
                1001, mRestCallResponse);
    }
}
