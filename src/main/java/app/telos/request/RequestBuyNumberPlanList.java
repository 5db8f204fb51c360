/*
 * Decodes the list of numbers and plans the user already owns. decodeResponseData first logs the
 * whole body in 300-character pieces. On error code 0 it fills a PlanListResponse: callPlans are
 * split into phone-number and international plan lists, numberExArray and numberList entries go to
 * a_phone_list, and gvList entries go to gvPhoneList. onRestCallResponse saves the plans on
 * success, passes the response to GaldeRiaNumberManager to apply or schedule a refresh, recomputes
 * the earliest gain time and dispatches under event id 1102.
 */
package app.telos.request;

import app.restcall.RestCallDecoder;
import app.core.ChatEventDispatcher;
import app.galderia.GaldeRiaDataManager;
import app.galderia.GaldeRiaNumberManager;
import app.telos.numberlist.model.PlanListResponse;
import app.telos.plan.PlanDao;

import java.util.ArrayList;

import me.elrania.app.im.telos.model.InternationalPlan;
import me.elrania.app.im.telos.model.PhoneNumberPlan;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestBuyNumberPlanList extends RestCallDecoder {

    public RequestBuyNumberPlanList(String apiUrl, int reqId) {
        super(apiUrl, reqId);
        mRestCallResponse = new PlanListResponse();
        // Both phone lists are created in the constructor, so they exist as empty lists even when
        // decoding fails or the error code is not 0.
        if (mRestCallResponse instanceof PlanListResponse) {
            ((PlanListResponse) mRestCallResponse).a_phone_list = new ArrayList<GaldeRiaItemOfMine>();
            ((PlanListResponse) mRestCallResponse).gvPhoneList = new ArrayList<GaldeRiaItemOfMine>();
        }
    }

    /**
     * Splits an array of owned plans by their type field. Entries of type 302 become
     * InternationalPlan objects and all others become PhoneNumberPlan objects, each added only
     * when its flag is true. The caller's lists are appended to, not cleared. For example, types
     * 302, 1, 302 with both flags true add two international plans and one phone-number plan.
     */
    public final void resolveCallPlanData(JSONArray plansArray, ArrayList<PhoneNumberPlan> phoneNumberPlanList, ArrayList<InternationalPlan> internationalPlanList, boolean withPhoneNumber, boolean withInternationalPlan) {
        try {
            if (plansArray != null && plansArray.length() > 0) {
                int count = plansArray.length();
                for (int i = 0; i < count; i++) {
                    // A null entry makes optInt throw, and the catch below ends the whole loop, so
                    // entries after it are dropped while those already added remain.
                    JSONObject jsonObject = plansArray.optJSONObject(i);
                    // type 302 marks an international plan
                    if (jsonObject.optInt("type") == 302) {
                        if (withInternationalPlan) {
                            internationalPlanList.add(InternationalPlan.fromBuyedJsonObject(jsonObject));
                        }
                    } else {
                        if (withPhoneNumber) {
                            phoneNumberPlanList.add(PhoneNumberPlan.fromBuyedJsonObject(plansArray.optJSONObject(i)));
                        }
                    }

                }

            } else {
                TZLog.i("Telos", "ResolveCallPlanData:: No call Plan");
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void decodeResponseData(JSONObject jsonObject) {
        TZLog.i("Telos", "RequestBuyNumberPlanList Response: " + jsonObject);


        try {

            TZLog.i("Telos", "RequestBuyNumberPlanList for All Buyed Data=============");
            String string = jsonObject.toString();
            int length = string.length();
            // log the response in chunks of 300 characters
            for (int i = 0; i < length; i += 300) {
                // For a 650-character body the pieces are 0–300, 300–600 and 600–650; the last
                // piece is cut at length.
                int end = i + 300;
                if (end < length) {
                    TZLog.i("Telos", "Test:: " + string.substring(i, end));
                } else {
                    TZLog.i("Telos", "Test:: " + string.substring(i, length));
                }
            }
        } catch (Throwable e) {
        }

        try {
            if (mRestCallResponse.getErrCode() == 0) {
                // The plan lists are created fresh on each successful decode, so they are only set
                // when the error code is 0.
                if (mRestCallResponse instanceof PlanListResponse) {
                    ((PlanListResponse) mRestCallResponse).phoneNumberPlans = new ArrayList<PhoneNumberPlan>();
                    ((PlanListResponse) mRestCallResponse).internationalPlans = new ArrayList<InternationalPlan>();
                    long currentTime = jsonObject.optLong("currentTime");
                    currentTime = currentTime * 1000;

                    // Call Plan
                    try {
                        JSONArray plansArray = jsonObject.optJSONArray("callPlans");
                        // Both flags are true, so each call plan lands in one of the two lists.
                        // Every section below has its own try, so a failure in one array does not
                        // stop the others.
                        resolveCallPlanData(plansArray, ((PlanListResponse) mRestCallResponse).phoneNumberPlans, ((PlanListResponse) mRestCallResponse).internationalPlans, true, true);
                    } catch (Throwable e) {

                    }

                    // Number Ex Plan
                    try {
                        JSONArray numberExArray = jsonObject.optJSONArray("numberExArray");
                        if (numberExArray != null && numberExArray.length() > 0) {
                            int count = numberExArray.length();
                            for (int i = 0; i < count; i++) {
                                ((PlanListResponse) mRestCallResponse).a_phone_list.add(GaldeRiaItemOfMine.fromJson(numberExArray.optJSONObject(i)));
                            }
                        }
                    } catch (Throwable e) {

                    }

                    // DT Plan
                    try {
                        // Like numberExArray, numberList appends to a_phone_list, so that list
                        // holds both sets, in that order.
                        JSONArray dt_plan_array = jsonObject.optJSONArray("numberList");
                        if (dt_plan_array != null && dt_plan_array.length() > 0) {
                            int count = dt_plan_array.length();
                            for (int i = 0; i < count; i++) {
                                ((PlanListResponse) mRestCallResponse).a_phone_list.add(GaldeRiaItemOfMine.fromJson(dt_plan_array.optJSONObject(i)));
                            }
                        }
                    } catch (Throwable e) {
                    }

                    // Google Voice Plan
                    try {
                        JSONArray gvPhoneArray = jsonObject.optJSONArray("gvList");
                        if (gvPhoneArray != null && gvPhoneArray.length() > 0) {
                            int count = gvPhoneArray.length();
                            for (int i = 0; i < count; i++) {
                                ((PlanListResponse) mRestCallResponse).gvPhoneList.add(GaldeRiaItemOfMine.fromJson(gvPhoneArray.optJSONObject(i)));
                            }
                        }
                    } catch (Throwable e) {
                    }

                    TZLog.i("Telos", "RequestBuyNumberPlanList plan count: " + ((PlanListResponse) mRestCallResponse).phoneNumberPlans.size());

                    TZLog.i("Telos", "RequestBuyNumberPlanList international plan count: " + ((PlanListResponse) mRestCallResponse).internationalPlans.size());

                    TZLog.i("Telos", "RequestBuyNumberPlanList phone count: " + ((PlanListResponse) mRestCallResponse).a_phone_list.size());
                }
            }
        } catch (Throwable e) {
        }

    }

    @Override
    public void onRestCallResponse() {
        if (mRestCallResponse.getErrCode() == 0) {
            // Plans are saved only when the error code is 0, since the plan lists are only built
            // in that case.
            PlanDao.savePhoneNumberPlans(((PlanListResponse) mRestCallResponse).phoneNumberPlans);
            PlanDao.saveInternationalPlans(((PlanListResponse) mRestCallResponse).internationalPlans);
        }

        if (mRestCallResponse.getErrCode() == 0) {
                // On success the manager receives the decoded lists. Otherwise it gets the same
                // response, with its error state and empty phone lists, to schedule a refresh.
                GaldeRiaNumberManager.getInstance().onGetGaldeRiaListFromServer((PlanListResponse) mRestCallResponse);
        } else {
            GaldeRiaNumberManager.getInstance().scheduleNumberListRefresh((PlanListResponse) mRestCallResponse);
        }
        //时间提醒
        GaldeRiaDataManager.getInstance().findEarliestGainTime();

        // The dispatch comes last, after the plans are saved and both managers are updated.
        ChatEventDispatcher.getInstance().dispatchToListener(
                1102, mRestCallResponse);
    }
}
