/*
 * Decodes a get-balance reply into a DTGetMyBalanceResponse, with balance info and any bought
 * calling plans, and reports it to TpClient. Command tag 2 marks a balance fetch from s3, and its
 * success or failure is logged to analytics. When that fetch fails, a fresh DTGetMyBalanceCmd with
 * tag 1 is sent through CommonRestCallManager with id 104 as a fallback. onResponseReady, the
 * RestCallCallback entry, always takes the failure path and sends that same fallback.
 */
package app.restcall;

import java.util.ArrayList;

import me.elrania.app.im.datatype.DTGetMyBalanceCmd;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTCallingPlanProduct;
import me.syvovik.app.im.datatype.DTGetMyBalanceResponse;
import me.syvovik.app.im.datatype.DTMyBalanceInfo;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

import app.analytics.AnalyticsLogger;
import app.http.restcall.RestCallCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBalanceDecoder extends RestCallDecoder implements RestCallCallback {
    public GetBalanceDecoder(String cmdUrl, int cmdTag) {
        super(cmdUrl, cmdTag);
        mRestCallResponse = new DTGetMyBalanceResponse();
    }
    
    /**
     * Treats this callback as a failed s3 fetch without checking anything. It logs the failure and
     * sends the same tag-1 fallback as the tag-2 failure branch of onRestCallResponse.
     */
    @Override
    public void onResponseReady() {
        AnalyticsLogger.getInstance().logEventFull("cloud_front", "balance_request_failed", null, 0L);
        TZLog.i("Rest call", "Get balance from s3 failed");
        
        DTRestCallBase cmd = new DTGetMyBalanceCmd();
        cmd.setCommandTag(1);
        CommonRestCallManager.sendCommonRestCall(104, cmd);
    }

    @Override
	public void decodeResponseData(JSONObject response) {
        TZLog.d("Telos", "Get My Balance Result:: " + response);

        // Only a zero error code is parsed. On error, balanceInfo is not set here, and
        // onRestCallResponse then takes its failure branch if it is still null.
        if (mRestCallResponse.getErrCode() == 0) {
            try {
                DTGetMyBalanceResponse r = (DTGetMyBalanceResponse) mRestCallResponse;
                DTMyBalanceInfo info = new DTMyBalanceInfo();
                info.fromJson(response);
                r.balanceInfo = info;
                TZLog.d("Telos", "Get My Balance Result:: Balance:: " + info.toString());

                // getJSONArray throws if callPlans is absent. balanceInfo has already been stored
                // by then, so the balance still reaches TpClient while plans stay unset. An empty
                // array also leaves plans unset.
                JSONArray plans = response.getJSONArray("callPlans");
                if (plans.length() > 0) {
                    ArrayList<DTCallingPlanProduct> list = new ArrayList<DTCallingPlanProduct>();
                    for (int i = 0; i < plans.length(); i++) {
                        JSONObject planObj = plans.getJSONObject(i);
                        DTCallingPlanProduct product = new DTCallingPlanProduct();
                        product.buildBoughtFromJson(planObj);
                        list.add(product);
                    }
                    
                    r.plans = list;
                }
            } catch(JSONException e) {
                e.printStackTrace();
            }
        } 
	}
	
    @Override
	public void onRestCallResponse() {
        DTRestCallBase resp = mRestCallResponse;
        DTGetMyBalanceResponse r = (DTGetMyBalanceResponse) mRestCallResponse;
        DTMyBalanceInfo balanceInfo = r.balanceInfo;
        // Success needs both a zero error code and non-null balance info.
        if (resp.getErrCode() == 0 && balanceInfo != null) {
            TpClient.getInstance().onGetMyBalanceResponse((DTGetMyBalanceResponse)mRestCallResponse);
            if (mRestCallResponse.getCommandTag() == 2) {//get balance from s3
                AnalyticsLogger.getInstance().logEventFull("cloud_front", "balance_request_success", null, 0L);
                TZLog.i("Rest call", "Get balance from s3 success");
            }
        } else {
            // Only the s3 fetch (tag 2) falls back to another request. The fallback carries tag 1,
            // so if it fails as well this branch does not resend it.
            if (mRestCallResponse.getCommandTag() == 2) {
                AnalyticsLogger.getInstance().logEventFull("cloud_front", "balance_request_failed", null, 0L);
                TZLog.i("Rest call", "Get balance from s3 failed");
                
                DTRestCallBase cmd = new DTGetMyBalanceCmd();
                cmd.setCommandTag(1);
                CommonRestCallManager.sendCommonRestCall(104, cmd);
            }
        }
        
	}
}
