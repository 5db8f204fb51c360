/*
 * Answers phone-number questions for the Telos feature and places number orders. Owned numbers
 * come from the local GaldeRiaDataManager list, and their plans come from PlanDao. The ad-related
 * checks first ask FreeSmsManager.canShowAd and stop with false when ads are off. Plan-list
 * queries, common calls and orders are sent through RestCallManager. submitApply turns the chosen
 * number, plan, payment method and coupon into a DTOrderPrivateNumberCmd, sets
 * PhonePlanManager.pendingCount to the plan id, then sends the order.
 */
package app.telos.plan;

import android.content.Context;
import android.text.TextUtils;

import app.core.FreeSmsManager;
import app.core.OrderPriceManager;
import app.galderia.GaldeRiaDataManager;
import app.purchase.request.PlanTypeRequest;
import app.telos.galderia.TelosService;
import app.telos.restcall.RestCallManager;
import app.util.NetworkUtil;
import app.util.GaldeRiaConverter;

import java.util.List;

import org.apache.commons.lang.StringUtils;

import me.elrania.app.im.datatype.DTOrderPrivateNumberCmd;
import me.elrania.app.im.telos.model.Coupon;
import me.elrania.app.im.telos.model.InternationalPlan;
import me.elrania.app.im.telos.model.PhoneNumberPlan;
import me.elrania.app.im.datatype.GaldeRiaInfoCanApply;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

public class TelosPhoneService implements TelosService{
    @Override
    public boolean isSupported() {
        // Returns true as soon as any owned number's plan needs an expire alert; an empty list
        // gives false.
        List<GaldeRiaItemOfMine> items = GaldeRiaDataManager.getInstance().getSortedLocalList();
        for (GaldeRiaItemOfMine item : items) {
            PhoneNumberPlan phoneNumberPlan = PlanDao.getPlanForPhoneNumber(item);
            if (PhonePlanManager.shouldShowExpireAlert(item, phoneNumberPlan)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isNumberAvailable(String phoneNumber) {
        // A null or empty number returns false before any lookup.
        if(TextUtils.isEmpty(phoneNumber)) {
            TZLog.d("Telos", "Telos Check Show Ad for Phone:: empty phoneNumber. return false.");
            return false;
        }

        // Once ads are removed, this returns false for every number.
        if (!FreeSmsManager.getInstance().canShowAd()) {
            TZLog.d("Telos", "Telos Check Show Ad for Phone("+phoneNumber+"):: already removed ads. return false.");
            return false;
        }

        // A number not found among the owned numbers returns false.
        GaldeRiaItemOfMine item =  GaldeRiaDataManager.getInstance().findItemByPhoneNumber(phoneNumber);
        if(item == null) {
            TZLog.d("Telos", "Telos Check Show Ad for Phone("+phoneNumber+"):: phone object null. return false.");
            return false;
        }

        String country = GaldeRiaConverter.resolveIsoCountryCode(item);
        // The first US number is only logged here; both paths reach the final return true.
        if("US".equals(country) && item.userNumberIndex == 1) {
            TZLog.d("Telos", "Telos Check Show Ad for Phone("+phoneNumber+"):: first us free number. return true.");
        }
        return true;
    }

    @Override
    public String formatRate(Context context, float ratePerMinute, String countryCode) {
        // Plain concatenation with no rounding or currency formatting, so 0.05f with a country
        // code gives "$0.05 " followed by the country name from PlanUtils.
        return "$"+ratePerMinute+" "+PlanUtils.getCountryName(context, countryCode);
    }

    @Override
    public PhoneNumberPlan getPlan(String phoneNumber) {
        // Returns null when the number is not owned, so callers must check the result.
        GaldeRiaItemOfMine item =  GaldeRiaDataManager.getInstance().findItemByPhoneNumber(phoneNumber);
        if(item != null) {
            return PlanDao.getPlanForPhoneNumber(item);
        }
        return null;
    }

    @Override
    public void refresh() {
        // Only sends the plan-list query with a new empty PlanTypeRequest; nothing is returned
        // here.
        RestCallManager.getInstance().sendPlanListQuery(new PlanTypeRequest());
    }

    @Override
    public boolean hasPendingOrder() {
        // The result depends only on whether ads can still be shown; no order state is read.
        if (!FreeSmsManager.getInstance().canShowAd()) {
            TZLog.d("Telos", "Telos Check Show Ad:: already removed ads. return false.");
            return false;
        }

        TZLog.d("Telos", "Telos Check Show Ad:: need show ad from Server.");
        return true;
    }

    @Override
    public void reset() {
        // Only starts the common REST call; no local state is cleared here.
        RestCallManager.getInstance().sendCommonRestCall();
    }

    @Override
    public boolean isValidNumber(String phoneToCall) {
        boolean valid = false;
        // The given value is passed straight to the country lookup; the result is true if any
        // returned plan is valid, and false for an empty list.
        List<InternationalPlan> plans = PlanDao.getInternationalPlansByCountry(phoneToCall);

        for(InternationalPlan p : plans) {
            if(p.isValid()) {
                valid = true;
                break;
            }
        }
        return valid;
    }

    @Override
    public void submitApply(int opeType, GaldeRiaInfoCanApply numForOrder, GaldeRiaItemOfMine oldNumber, boolean isSpecialNumber, Object planObj, int payMethod, Coupon coupon) {
        // A plan of any other type ends the call silently and no order is sent.
        if(!(planObj instanceof PhoneNumberPlan)) {
            return;
        }
        PhoneNumberPlan plan = (PhoneNumberPlan)planObj;

        // Without network nothing is sent and no error is reported.
        if (NetworkUtil.isNetworkAvailable()) {
                DTOrderPrivateNumberCmd cmd = new DTOrderPrivateNumberCmd();
                cmd.setAppType(5);
                cmd.setOpeType(opeType);
                cmd.isSpecialNumber = isSpecialNumber;
                cmd.countryCode = numForOrder.countryCode;
                cmd.areaCode = numForOrder.areaCode;
                cmd.phoneType = numForOrder.phoneType;
                // A package service id already on the number wins; otherwise it is chosen from the
                // country code. For example, code 1 with iso "CA" gives DT02002, code 1 with any
                // other iso gives DT01001, and code 44 gives DT02001. Codes not listed leave the
                // field unset.
                if (!StringUtils.isEmpty(numForOrder.packageServiceId)) {
                    cmd.packageServiceId = numForOrder.packageServiceId;
                } else {
                    if (numForOrder.countryCode == 1) {
                        if (StringUtils.equals("CA", numForOrder.isoCountryCode)) {
                            cmd.packageServiceId = "DT02002";
                        } else {
                            cmd.packageServiceId = "DT01001";
                        }
                    } else if (numForOrder.countryCode == 44) {
                        cmd.packageServiceId = "DT02001";
                    } else if (numForOrder.countryCode == 32) {
                        cmd.packageServiceId = "DT03001";
                    } else if (numForOrder.countryCode == 7) {
                        cmd.packageServiceId = "DT03002";
                    } else if (numForOrder.countryCode == 46) {
                        cmd.packageServiceId = "DT03004";
                    } else if (numForOrder.countryCode == 34) {
                        cmd.packageServiceId = "DT03003";
                    } else if (numForOrder.countryCode == 31) {
                        cmd.packageServiceId = "DT03005";
                    }
                }

                // Converted to a string, so providerId 3 becomes "3".
                cmd.providerId = numForOrder.providerId+"";
                cmd.payYears = 1;
                cmd.payFlag = payMethod;
                // The coupon id is attached only when payMethod is 23 and a coupon is given.
                if(payMethod == 23 && coupon != null) {
                    cmd.coupon = coupon.couponId;
                }

                // opeType 2 carries over the settings of the former number
                switch (opeType) {
                    // Prefers the plan's own number and falls back to the number being ordered
                    // when the plan has none.
                    case 1:
                        cmd.phoneNumber = plan.getPhoneNumber();
                        if (TextUtils.isEmpty(cmd.phoneNumber)) {
                            cmd.phoneNumber = numForOrder.phoneNumber;
                        }
                        cmd.setProductName(plan.getPlanName());
                        break;
                    case 4:
                        cmd.callPlanId = plan.getPlanId();
                        cmd.phoneNumber = numForOrder.phoneNumber;
                        break;
                    // oldNumber is dereferenced here, so it must be non-null for this case; the
                    // booleans are sent as 1 or 0.
                    case 2:
                        cmd.callPlanId = plan.getPlanId();
                        cmd.phoneNumber = numForOrder.phoneNumber;
                        cmd.extraChargeMonthsCount = OrderPriceManager.getInstance().getExtraChargeMonthsCountForItem(oldNumber);
                        cmd.formerPhoneNumber = oldNumber.getPhoneNumber();
                        cmd.displayName = oldNumber.displayName;
                        cmd.primaryFlag = oldNumber.primaryFlag ? 1 : 0;
                        cmd.silentFlag = oldNumber.silentFlag ? 1 : 0;
                        cmd.suspendFlag = oldNumber.isSuspendFlag() ? 1 : 0;
                        cmd.callForwardFlag = oldNumber.callForwardFlag ? 1 : 0;
                        cmd.forwardNumber = oldNumber.getForwardNumber();
                        cmd.forwardCountryCode = oldNumber.forwardCountryCode;
                        cmd.forwardDestCode = oldNumber.forwardDestCode;
                        break;
                }

                // Product id and pendingCount are set for every opeType, including values that
                // match no case and so get only the common fields.
                cmd.setProductId(plan.getProductId());
                PhonePlanManager.pendingCount = plan.getPlanId();
                RestCallManager.getInstance().orderPrivateNumber(cmd);
        }

    }
}
