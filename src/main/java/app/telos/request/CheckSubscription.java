/*
 * Decodes a subscription-check reply and updates the locally stored coupon to match it. On error
 * code 0 the coupon looked up with PhonePlanManager.pendingCount is deleted and that counter is
 * reset to 0. On 637 the coupon string sent by the server is saved instead. The response is then
 * dispatched under event id 1202.
 */
package app.telos.request;

import app.restcall.RestCallDecoder;
import app.core.ChatEventDispatcher;
import app.telos.plan.PhonePlanManager;
import app.telos.plan.PlanDao;

import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

public class CheckSubscription extends RestCallDecoder {

    public CheckSubscription(String apiUrl, int reqId) {
        super(apiUrl, reqId);
        mRestCallResponse = new DTRestCallBase();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObject) {
        TZLog.i("Telos", "Check Subscription Result: " + jsonObject);
        // Any throwable here, for example a null jsonObject reaching optString, is swallowed and
        // the coupon state is left as it was; the dispatch still runs.
        try {
            // Branching uses the error code already held in mRestCallResponse, not a field read
            // from jsonObject.
            int errCode = mRestCallResponse.getErrCode();
            if (errCode == 0) {
                //Payment method done , clear the number coupon.
                PlanDao.deleteCouponByPlanId(PhonePlanManager.pendingCount);
                PhonePlanManager.pendingCount = 0;
            } else if (errCode == 637) {
                // Coupon returned by the server.
                String couponStr = jsonObject.optString("Coupon");
                TZLog.i("Telos", "Check Subscription failed. Get coupon: " + couponStr);
                PlanDao.saveCoupon(couponStr);

            }
        } catch (Throwable e) {

        }

    }

    @Override
    public void onRestCallResponse() {
        ChatEventDispatcher.getInstance().dispatchToListener(
                1202, mRestCallResponse);
    }
}
