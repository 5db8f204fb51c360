/*
 * Decodes the call-plan catalogue. On error code 0 it stores braintreeInfo as the response's
 * countryCode and passes it to BillingManager when non-empty. It builds the phone-number plan list
 * with free-trial plans moved to the front. It also builds the international plan list, caching
 * its raw JSON, running it through PlanUtils.handlePlans and grouping it by ISO country code. The
 * filled PlanGroupResponse is dispatched under event id 901.
 */
package app.telos.request;

import android.text.TextUtils;

import app.restcall.RestCallDecoder;
import app.core.ChatEventDispatcher;
import app.billing2.BillingManager;
import app.telos.numberlist.model.PlanGroupResponse;
import app.telos.plan.PhonePlanManager;
import app.telos.plan.PlanUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.elrania.app.im.telos.model.InternationalPlan;
import me.elrania.app.im.telos.model.PhoneNumberPlan;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Note: this is call plan list, here there is return braintreeInfo and plans info;
 */
public class RequestPlanList extends RestCallDecoder {
    public RequestPlanList(String apiUrl, int reqId) {
        super(apiUrl, reqId);
        mRestCallResponse = new PlanGroupResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObject) {
        TZLog.i("Telos", "CallPlan, RequestPlanList Response: " + jsonObject);

        try {
            int errCode = mRestCallResponse.getErrCode();
            if (errCode == 0) {
                String countryCode = jsonObject.optString("braintreeInfo");
                ((PlanGroupResponse) mRestCallResponse).countryCode = countryCode;
                if (!TextUtils.isEmpty(countryCode)) {
                    BillingManager.getInstance().setBraintreeAccountInfo(countryCode);
                }

                JSONArray plansArray = jsonObject.optJSONArray("plans");
                if (plansArray != null && plansArray.length() > 0) {
                    int count = plansArray.length();

                    List<PhoneNumberPlan> phoneNumberPlans = new ArrayList<PhoneNumberPlan>();
                    for (int index = 0; index < count; index++) {
                        // getJSONObject throws on a non-object element. That jumps to the outer
                        // catch and leaves all later parsing, including the international plans,
                        // undone.
                        PhoneNumberPlan plan = PhoneNumberPlan.fromJsonObject(plansArray.getJSONObject(index));
                        if (plan != null) {
                            TZLog.i("Telos", "CallPlan, RequestPlanList Response payProductId=" + plan.getPayProductId());
                            // Plans whose pay product id ends in "_free" are kept only while
                            // PhonePlanManager.isUSFreeTrialOpen() is true, and are then inserted
                            // at index 0; the rest keep their server order. For ids a, b_free, c
                            // with the trial open the result is b_free, a, c; with it closed the
                            // result is a, c.
                            if (plan.getPayProductId().endsWith("_free")) {
                                if (PhonePlanManager.isUSFreeTrialOpen()) {
                                    phoneNumberPlans.add(0, plan);
                                }
                            } else {
                                phoneNumberPlans.add(plan);
                            }
                        }
                    }

                    // An empty result leaves phoneNumberPlans as the response object started with,
                    // rather than setting an empty list.
                    if (phoneNumberPlans.size() > 0) {
                        ((PlanGroupResponse) mRestCallResponse).phoneNumberPlans = phoneNumberPlans;
                    }

                }

                JSONArray interPlansArray = jsonObject.optJSONArray("interPlans");
                if (interPlansArray != null && interPlansArray.length() > 0) {

                    // The raw array is cached before parsing, so it is stored even if a later
                    // element fails to parse.
                    PlanUtils.cacheInternationalPlansJson(interPlansArray.toString());
                    int count = interPlansArray.length();

                    List<InternationalPlan> internationalPlanList = new ArrayList<InternationalPlan>();
                    for (int index = 0; index < count; index++) {
                        InternationalPlan plan = InternationalPlan.fromJsonObject(interPlansArray.getJSONObject(index));
                        internationalPlanList.add(plan);
                    }

                    // handlePlans runs before the size check, so the grouping works on the list as
                    // that call leaves it.
                    PlanUtils.handlePlans(internationalPlanList);

                    if (internationalPlanList.size() > 0) {
                        ((PlanGroupResponse) mRestCallResponse).internationalPlans = internationalPlanList;
                        // 网络请求到的结果分组
                        Map<String, List<InternationalPlan>> plansByCountry = new LinkedHashMap<>();

                        // The LinkedHashMap keeps countries in the order they first appear. For
                        // plans US, CA, US the map holds US with the first and third plans, then
                        // CA with the second.
                        for (InternationalPlan plan : internationalPlanList) {
                            String countryCodeStr = plan.getIsoCountryCode();
                            // The first plan with no country code ends the loop, so only the plans
                            // before it are grouped; the partial map is still assigned.
                            if (TextUtils.isEmpty(countryCodeStr)) {
                                // don't group by country
                                break;
                            }
                            List<InternationalPlan> listInters = plansByCountry.get(countryCodeStr);
                            if (listInters == null) {
                                listInters = new ArrayList<>();
                            }
                            listInters.add(plan);
                            plansByCountry.put(countryCodeStr, listInters);
                        }
                        ((PlanGroupResponse) mRestCallResponse).plansByCountry = plansByCountry;
                    }

                }

            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestCallResponse() {
        ChatEventDispatcher.getInstance().dispatchToListener(
                901, mRestCallResponse);
    }
}
