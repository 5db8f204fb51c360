/*
 * Converts server response models into the DT response objects, one static method per response
 * kind, with no shared state and no required call order. Each method creates a fresh DT object and
 * copies scalar fields across. Six of the seven also copy the ErrCode, Result and Reason header;
 * the device-version converter does not. Optional nested beans are null-checked, so missing parts
 * leave the DT fields at their class defaults. Missing lists become empty ArrayLists, and integer
 * flags become booleans only when they equal 1. Every method dereferences its argument at once, so
 * none accepts a null response.
 */
package app.telos.convert;

import java.util.ArrayList;

import me.elrania.app.im.datatype.DTGetCheckinLevelResponse;
import me.elrania.app.im.datatype.DTGetDoDailyCheckinResponse;
import me.elrania.app.im.datatype.DTQueryRateInfoResponse;
import me.elrania.app.im.telos.model.CheckInLevelResponse;
import me.elrania.app.im.telos.model.DeviceAppVersionOfUsersResponse;
import me.elrania.app.im.telos.model.DoDailyCheckInResponse;
import me.elrania.app.im.telos.model.InternationalPlan;
import me.elrania.app.im.telos.model.OrderPrivateNumberResponse;
import me.elrania.app.im.telos.model.PstnCallResponse;
import me.elrania.app.im.telos.model.RateInfoResponse;
import me.elrania.app.im.telos.model.SpecialNumberResponse;
import me.elrania.app.im.appfeature.DeviceAppInfo;
import me.elrania.app.im.appfeature.UserDeviceAppInfo;
import me.syvovik.app.im.datatype.DTCouponType;
import me.syvovik.app.im.datatype.DTGetDeviceAppVersionOfUsersResponse;
import me.syvovik.app.im.datatype.DTOrderPrivateNumberResponse;
import me.syvovik.app.im.datatype.DTPstnCallRequestResponse;
import me.syvovik.app.im.datatype.DTRequestSpecialNumberListResponse;
import me.syvovik.app.im.datatype.PGSInfo;
import me.elrania.app.im.datatype.GaldeRiaInfoCanApply;
import me.syvovik.app.im.datatype.PstnPhoneNumber;
import me.syvovik.app.im.datatype.RateCountryInfoItem;
import me.syvovik.app.im.datatype.RateInfoGaldeRiaNumber;
import me.elrania.app.im.datatype.RatePhoneInfoItem;
import me.elrania.app.im.datatype.RateSMSCountryInfoItem;
import me.syvovik.app.im.datatype.SipProvider;
import me.syvovik.app.im.datatype.UserCheckinLevelInfo;
import me.elrania.app.im.datatype.UserCheckinWindow;

/* Converts telos model responses into the DT response types used by the rest of the app. */
public final class ResponseConvertersKt {
    /**
     * Builds the check-in level result. checkinLevelInfo and checkinWindow are always given new
     * instances, even when the server omitted the user level or the window. Callers can therefore
     * read their fields without a null check; the fields then hold whatever defaults
     * UserCheckinLevelInfo and UserCheckinWindow declare.
     */
    public static final DTGetCheckinLevelResponse toCheckinLevelResponse(CheckInLevelResponse checkInLevelResponse) {
        // These two scratch variables are reused for the upgrade, keep and recover groups. Each
        // branch assigns them before they are read, so no value carries over from one group to the
        // next.
        int checkInTimes;
        int minCreditsEarn;
        DTGetCheckinLevelResponse dTGetCheckinLevelResponse = new DTGetCheckinLevelResponse();
        // The header fields are copied as is, with no check of the result code, so a failed
        // response still gets its level and window mapped.
        dTGetCheckinLevelResponse.setErrorCode(checkInLevelResponse.ErrCode);
        dTGetCheckinLevelResponse.setResult(checkInLevelResponse.Result);
        dTGetCheckinLevelResponse.setReason(checkInLevelResponse.Reason);
        // The info object is created before the null check on userLevel so that a response without
        // a user level still carries an instance, with default values.
        UserCheckinLevelInfo userCheckinLevelInfo = new UserCheckinLevelInfo();
        CheckInLevelResponse.UserLevelBean userLevel = checkInLevelResponse.getUserLevel();
        if (userLevel != null) {
            userCheckinLevelInfo.level = userLevel.getLevel();
            userCheckinLevelInfo.lastLevel = userLevel.getLastLevel();
            userCheckinLevelInfo.levelChangeTriggered = userLevel.isLevelChangeTriggered();
            CheckInLevelResponse.UserLevelBean.CfgBean cfg = userLevel.getCfg();
            // Either cfg or its upgrade bean may be absent, and null at either level yields 0. In
            // the output, an omitted threshold therefore looks the same as a threshold the server
            // sent as zero.
            CheckInLevelResponse.UserLevelBean.CfgBean.UpgradeBean upgrade = cfg != null ? cfg.getUpgrade() : null;
            if (upgrade != null) {
                checkInTimes = upgrade.getMinCheckInTimes();
            } else {
                checkInTimes = 0;
            }
            userCheckinLevelInfo.upgradeMinCheckinTimes = checkInTimes;
            // Each threshold fetches cfg and its sub-bean again rather than reusing the earlier
            // lookup, so all six fields follow the same rule: use the value if both levels are
            // present, otherwise 0.
            CheckInLevelResponse.UserLevelBean.CfgBean cfg2 = userLevel.getCfg();
            CheckInLevelResponse.UserLevelBean.CfgBean.UpgradeBean upgrade2 = cfg2 != null ? cfg2.getUpgrade() : null;
            if (upgrade2 != null) {
                // The (int) cast narrows whatever the getter returns. A floating value loses its
                // fractional part (12.9 becomes 12), and a long outside int range keeps only its
                // low 32 bits.
                minCreditsEarn = (int) upgrade2.getMinCreditsEarn();
            } else {
                minCreditsEarn = 0;
            }
            userCheckinLevelInfo.upgradeMinCreditsEarn = minCreditsEarn;
            CheckInLevelResponse.UserLevelBean.CfgBean cfg3 = userLevel.getCfg();
            // The keep thresholds use the same absent-means-zero rule as the upgrade pair above,
            // applied to the keep sub-bean of cfg.
            CheckInLevelResponse.UserLevelBean.CfgBean.KeepBean keep = cfg3 != null ? cfg3.getKeep() : null;
            if (keep != null) {
                checkInTimes = keep.getMinCheckInTimes();
            } else {
                checkInTimes = 0;
            }
            userCheckinLevelInfo.keepMinCheckinTimes = checkInTimes;
            CheckInLevelResponse.UserLevelBean.CfgBean cfg4 = userLevel.getCfg();
            CheckInLevelResponse.UserLevelBean.CfgBean.KeepBean keep2 = cfg4 != null ? cfg4.getKeep() : null;
            if (keep2 != null) {
                minCreditsEarn = (int) keep2.getMinCreditsEarn();
            } else {
                minCreditsEarn = 0;
            }
            userCheckinLevelInfo.keepMinCreditsEarn = minCreditsEarn;
            CheckInLevelResponse.UserLevelBean.CfgBean cfg5 = userLevel.getCfg();
            // The recover thresholds follow the same pattern, read from the recover sub-bean.
            CheckInLevelResponse.UserLevelBean.CfgBean.RecoverBean recover = cfg5 != null ? cfg5.getRecover() : null;
            if (recover != null) {
                checkInTimes = recover.getMinCheckInTimes();
            } else {
                checkInTimes = 0;
            }
            userCheckinLevelInfo.recoverMinCheckinTimes = checkInTimes;
            CheckInLevelResponse.UserLevelBean.CfgBean cfg6 = userLevel.getCfg();
            CheckInLevelResponse.UserLevelBean.CfgBean.RecoverBean recover2 = cfg6 != null ? cfg6.getRecover() : null;
            if (recover2 != null) {
                minCreditsEarn = (int) recover2.getMinCreditsEarn();
            } else {
                minCreditsEarn = 0;
            }
            userCheckinLevelInfo.recoverMinCreditsEarn = minCreditsEarn;
        }
        // This is assigned whether or not userLevel was present, so checkinLevelInfo is never left
        // unset by this method.
        dTGetCheckinLevelResponse.checkinLevelInfo = userCheckinLevelInfo;
        // As with the level info, the window is created unconditionally, and its fields keep their
        // defaults when the server sends no window.
        UserCheckinWindow userCheckinWindow = new UserCheckinWindow();
        CheckInLevelResponse.WindowBean window = checkInLevelResponse.getWindow();
        if (window != null) {
            userCheckinWindow.checkinTimes = window.getCheckInTimes();
            userCheckinWindow.days = window.getDays();
            userCheckinWindow.isLastCheckin = window.isIsLastCheckIn();
            userCheckinWindow.earnCredits = window.getEarnCredits();
            // Purchased credits are stored in a field named differently from the getter, so a
            // search by one name will not find the other.
            userCheckinWindow.purchasedCredits = window.getPurchased();
            // Start and end dates are passed through without parsing or validation. A missing or
            // malformed date reaches callers unchanged.
            userCheckinWindow.startDate = window.getStartDate();
            userCheckinWindow.endDate = window.getEndDate();
        }
        dTGetCheckinLevelResponse.checkinWindow = userCheckinWindow;
        return dTGetCheckinLevelResponse;
    }

    /**
     * Produces the daily check-in result. Beyond the header it adds flags, reward amounts,
     * coupons, and the same level and window mapping as toCheckinLevelResponse, applied to this
     * response's own nested bean types. A change to that mapping in one method must be repeated in
     * the other, or the two results will diverge.
     */
    public static final DTGetDoDailyCheckinResponse toDailyCheckinResponse(DoDailyCheckInResponse doDailyCheckInResponse) {
        int checkInTimes;
        DTGetDoDailyCheckinResponse dTGetDoDailyCheckinResponse = new DTGetDoDailyCheckinResponse();
        dTGetDoDailyCheckinResponse.setErrorCode(doDailyCheckInResponse.ErrCode);
        dTGetDoDailyCheckinResponse.setResult(doDailyCheckInResponse.Result);
        dTGetDoDailyCheckinResponse.setReason(doDailyCheckInResponse.Reason);
        // duplicated starts true and is cleared unless getDuplicated() returns exactly 1. A value
        // of 0 gives false, and so does any other value such as 2 or -1.
        boolean duplicated = true;
        if (doDailyCheckInResponse.getDuplicated() != 1) {
            duplicated = false;
        }
        dTGetDoDailyCheckinResponse.bDuplicated = duplicated;
        // autoFlag uses the same exactly-1 rule, written as a single comparison.
        dTGetDoDailyCheckinResponse.autoFlag = doDailyCheckInResponse.getAuto() == 1;
        dTGetDoDailyCheckinResponse.rewardCredits = doDailyCheckInResponse.getRewardCredits();
        // Both reward fields are copied independently; this method neither derives one from the
        // other nor checks that they agree.
        dTGetDoDailyCheckinResponse.rewardCreditsDouble = doDailyCheckInResponse.getRewardCreditsDouble();
        dTGetDoDailyCheckinResponse.mode = doDailyCheckInResponse.getMode();
        // The coupon list is always assigned, and it stays empty when the server sends no coupons.
        ArrayList<DTCouponType> arrayList = new ArrayList<>();
        Iterable<DoDailyCheckInResponse.CouponsBean> coupons = doDailyCheckInResponse.getCoupons();
        if (coupons != null) {
            for (DoDailyCheckInResponse.CouponsBean couponsBean : coupons) {
                // The arguments are positional, so their order must match the DTCouponType
                // constructor. The three literal zeros fill slots the coupon bean does not supply,
                // and discount is passed last.
                arrayList.add(new DTCouponType(couponsBean.getCouponId(), couponsBean.getType(), couponsBean.getPriority(), couponsBean.getLifeTime(), couponsBean.getSchema(), couponsBean.getContent(), 0L, 0, 0, couponsBean.getDiscount()));
            }
        }
        dTGetDoDailyCheckinResponse.coupons = arrayList;
        // Level info is mapped exactly as in toCheckinLevelResponse: absent cfg or sub-bean yields
        // 0, and the credit thresholds are narrowed to int.
        UserCheckinLevelInfo userCheckinLevelInfo = new UserCheckinLevelInfo();
        DoDailyCheckInResponse.UserLevelBean userLevel = doDailyCheckInResponse.getUserLevel();
        if (userLevel != null) {
            userCheckinLevelInfo.level = userLevel.getLevel();
            userCheckinLevelInfo.lastLevel = userLevel.getLastLevel();
            userCheckinLevelInfo.levelChangeTriggered = userLevel.isLevelChangeTriggered();
            DoDailyCheckInResponse.UserLevelBean.CfgBean cfg = userLevel.getCfg();
            DoDailyCheckInResponse.UserLevelBean.CfgBean.UpgradeBean upgrade = cfg != null ? cfg.getUpgrade() : null;
            if (upgrade != null) {
                checkInTimes = upgrade.getMinCheckInTimes();
            } else {
                checkInTimes = 0;
            }
            userCheckinLevelInfo.upgradeMinCheckinTimes = checkInTimes;
            DoDailyCheckInResponse.UserLevelBean.CfgBean cfg2 = userLevel.getCfg();
            DoDailyCheckInResponse.UserLevelBean.CfgBean.UpgradeBean upgrade2 = cfg2 != null ? cfg2.getUpgrade() : null;
            // This ternary form behaves the same as the if/else blocks in toCheckinLevelResponse:
            // 0 when upgrade2 is null, otherwise the cast value.
            userCheckinLevelInfo.upgradeMinCreditsEarn = upgrade2 != null ? (int) upgrade2.getMinCreditsEarn() : 0;
            DoDailyCheckInResponse.UserLevelBean.CfgBean cfg3 = userLevel.getCfg();
            DoDailyCheckInResponse.UserLevelBean.CfgBean.KeepBean keep = cfg3 != null ? cfg3.getKeep() : null;
            userCheckinLevelInfo.keepMinCheckinTimes = keep != null ? keep.getMinCheckInTimes() : 0;
            DoDailyCheckInResponse.UserLevelBean.CfgBean cfg4 = userLevel.getCfg();
            DoDailyCheckInResponse.UserLevelBean.CfgBean.KeepBean keep2 = cfg4 != null ? cfg4.getKeep() : null;
            userCheckinLevelInfo.keepMinCreditsEarn = keep2 != null ? (int) keep2.getMinCreditsEarn() : 0;
            DoDailyCheckInResponse.UserLevelBean.CfgBean cfg5 = userLevel.getCfg();
            DoDailyCheckInResponse.UserLevelBean.CfgBean.RecoverBean recover = cfg5 != null ? cfg5.getRecover() : null;
            userCheckinLevelInfo.recoverMinCheckinTimes = recover != null ? recover.getMinCheckInTimes() : 0;
            DoDailyCheckInResponse.UserLevelBean.CfgBean cfg6 = userLevel.getCfg();
            DoDailyCheckInResponse.UserLevelBean.CfgBean.RecoverBean recover2 = cfg6 != null ? cfg6.getRecover() : null;
            userCheckinLevelInfo.recoverMinCreditsEarn = recover2 != null ? (int) recover2.getMinCreditsEarn() : 0;
        }
        // This is assigned even when userLevel was null, so the field always holds an instance.
        dTGetDoDailyCheckinResponse.checkinLevelInfo = userCheckinLevelInfo;
        // The window is always created, as in the level converter, and keeps its defaults when
        // absent.
        UserCheckinWindow userCheckinWindow = new UserCheckinWindow();
        DoDailyCheckInResponse.WindowBean window = doDailyCheckInResponse.getWindow();
        if (window != null) {
            userCheckinWindow.checkinTimes = window.getCheckInTimes();
            userCheckinWindow.days = window.getDays();
            userCheckinWindow.isLastCheckin = window.isIsLastCheckIn();
            userCheckinWindow.earnCredits = window.getEarnCredits();
            userCheckinWindow.purchasedCredits = window.getPurchased();
            userCheckinWindow.startDate = window.getStartDate();
            userCheckinWindow.endDate = window.getEndDate();
        }
        dTGetDoDailyCheckinResponse.checkinWindow = userCheckinWindow;
        return dTGetDoDailyCheckinResponse;
    }

    /**
     * Builds the rate query result. It copies the header and version numbers, echoes the request
     * parameters, optionally sets the private number item, and fills five lists: call, callback
     * and SMS country rates, per-number rates, and international plans. Each list is always
     * assigned and is empty when its source is missing.
     */
    public static final DTQueryRateInfoResponse toRateInfoResponse(RateInfoResponse rateInfoResponse) {
        DTQueryRateInfoResponse dTQueryRateInfoResponse = new DTQueryRateInfoResponse();
        dTQueryRateInfoResponse.setErrorCode(rateInfoResponse.ErrCode);
        dTQueryRateInfoResponse.setResult(rateInfoResponse.Result);
        dTQueryRateInfoResponse.setReason(rateInfoResponse.Reason);
        // The call and SMS rate versions are copied alongside the rate data, so callers can
        // compare them with versions they already hold.
        dTQueryRateInfoResponse.mCallRateVersion = rateInfoResponse.getCallRateVer();
        dTQueryRateInfoResponse.mSmsRateVersion = rateInfoResponse.getSmsRateVer();
        // reqInfo echoes the parameters of the query. If it is absent, none of the caller,
        // destination or callback fields are written and they keep their defaults.
        RateInfoResponse.ReqInfoBean reqInfo = rateInfoResponse.getReqInfo();
        if (reqInfo != null) {
            dTQueryRateInfoResponse.mCallFrom = reqInfo.getCallFrom();
            dTQueryRateInfoResponse.mToCCode = reqInfo.getToCCode();
            dTQueryRateInfoResponse.mPGId = reqInfo.getPGId();
            dTQueryRateInfoResponse.mToISOCC = reqInfo.getToISOCC();
            dTQueryRateInfoResponse.mSmsFromISOCC = reqInfo.getSmsFromISOCC();
            // The callback country code and phone number are set only together, and only when the
            // callback number is present. A partial callback therefore never appears.
            if (reqInfo.getCallbackNum() != null) {
                dTQueryRateInfoResponse.mCallbackCC = reqInfo.getCallbackNum().getCountryCode();
                dTQueryRateInfoResponse.mCallbackPhoneNumber = reqInfo.getCallbackNum().getPhoneNumber();
            }
        }
        // mPrivateNumberItem is assigned only inside this branch. Without a private number it
        // keeps the class default and is not replaced by an empty item.
        if (rateInfoResponse.getPrivateNum() != null) {
            RateInfoGaldeRiaNumber rateInfoGaldeRiaNumber = new RateInfoGaldeRiaNumber();
            rateInfoGaldeRiaNumber.mPrivateNumber = rateInfoResponse.getPrivateNum().getPhoneNumber();
            rateInfoGaldeRiaNumber.mCountryCode = rateInfoResponse.getPrivateNum().getCountryCode();
            rateInfoGaldeRiaNumber.mProviderId = rateInfoResponse.getPrivateNum().getPid();
            rateInfoGaldeRiaNumber.mAreaCode = rateInfoResponse.getPrivateNum().getAreaCode();
            rateInfoGaldeRiaNumber.mPackageServiceId = rateInfoResponse.getPrivateNum().getPackageServiceId();
            dTQueryRateInfoResponse.mPrivateNumberItem = rateInfoGaldeRiaNumber;
        }
        // Call rates come from countryRate.callRate. Both countryRate and its list may be null,
        // and either case leaves this list empty.
        ArrayList<RateCountryInfoItem> arrayList = new ArrayList<>();
        RateInfoResponse.CountryRateBean countryRate = rateInfoResponse.getCountryRate();
        if (countryRate != null) {
            Iterable<RateInfoResponse.CountryRateBean.CallRateBean> callRate = countryRate.getCallRate();
            if (callRate != null) {
                for (RateInfoResponse.CountryRateBean.CallRateBean callRateBean : callRate) {
                    RateCountryInfoItem rateCountryInfoItem = new RateCountryInfoItem();
                    rateCountryInfoItem.mCarrier = callRateBean.getCarrier();
                    rateCountryInfoItem.mPhoneType = callRateBean.getPhoneType();
                    rateCountryInfoItem.mRate = callRateBean.getRate();
                    rateCountryInfoItem.mConnectFee = callRateBean.getConnectFee();
                    rateCountryInfoItem.mCountryCode = callRateBean.getCountryCode();
                    rateCountryInfoItem.mIsoCountryCode = callRateBean.getISOCC();
                    rateCountryInfoItem.mRateLevelId = callRateBean.getRateLevelId();
                    arrayList.add(rateCountryInfoItem);
                }
            }
        }
        dTQueryRateInfoResponse.mCountryRateList = arrayList;
        // Callback rates reuse the RateCountryInfoItem type, so consumers tell the two lists apart
        // only by the field that holds them. The seven fields are copied in the same order as for
        // call rates.
        ArrayList<RateCountryInfoItem> arrayList2 = new ArrayList<>();
        RateInfoResponse.CountryRateBean countryRate2 = rateInfoResponse.getCountryRate();
        if (countryRate2 != null) {
            Iterable<RateInfoResponse.CountryRateBean.CallbackRateBean> callbackRate = countryRate2.getCallbackRate();
            if (callbackRate != null) {
                for (RateInfoResponse.CountryRateBean.CallbackRateBean callbackRateBean : callbackRate) {
                    RateCountryInfoItem rateCountryInfoItem2 = new RateCountryInfoItem();
                    rateCountryInfoItem2.mCarrier = callbackRateBean.getCarrier();
                    rateCountryInfoItem2.mPhoneType = callbackRateBean.getPhoneType();
                    rateCountryInfoItem2.mRate = callbackRateBean.getRate();
                    rateCountryInfoItem2.mConnectFee = callbackRateBean.getConnectFee();
                    rateCountryInfoItem2.mCountryCode = callbackRateBean.getCountryCode();
                    rateCountryInfoItem2.mIsoCountryCode = callbackRateBean.getISOCC();
                    rateCountryInfoItem2.mRateLevelId = callbackRateBean.getRateLevelId();
                    arrayList2.add(rateCountryInfoItem2);
                }
            }
        }
        dTQueryRateInfoResponse.mCountryCallbackRateList = arrayList2;
        // SMS rates carry only the carrier plus SMS and MMS rates. The bean's rate getter fills
        // mSmsRate.
        ArrayList<RateSMSCountryInfoItem> arrayList3 = new ArrayList<>();
        RateInfoResponse.CountryRateBean countryRate3 = rateInfoResponse.getCountryRate();
        if (countryRate3 != null) {
            Iterable<RateInfoResponse.CountryRateBean.SmsRateBean> smsRate = countryRate3.getSmsRate();
            if (smsRate != null) {
                for (RateInfoResponse.CountryRateBean.SmsRateBean smsRateBean : smsRate) {
                    RateSMSCountryInfoItem rateSMSCountryInfoItem = new RateSMSCountryInfoItem();
                    rateSMSCountryInfoItem.mCarrier = smsRateBean.getCarrier();
                    rateSMSCountryInfoItem.mSmsRate = smsRateBean.getRate();
                    rateSMSCountryInfoItem.mMmsRate = smsRateBean.getMmsRate();
                    arrayList3.add(rateSMSCountryInfoItem);
                }
            }
        }
        dTQueryRateInfoResponse.mCountrySMSRateList = arrayList3;
        // Per-number rates are read from the top level of the response, not from countryRate, so
        // they survive even when countryRate is null.
        ArrayList<RatePhoneInfoItem> arrayList4 = new ArrayList<>();
        Iterable<RateInfoResponse.TargetNumsRateBean> targetNumsRate = rateInfoResponse.getTargetNumsRate();
        if (targetNumsRate != null) {
            for (RateInfoResponse.TargetNumsRateBean targetNumsRateBean : targetNumsRate) {
                RatePhoneInfoItem ratePhoneInfoItem = new RatePhoneInfoItem();
                ratePhoneInfoItem.mCountryCode = targetNumsRateBean.getCountryCode();
                ratePhoneInfoItem.mCallType = targetNumsRateBean.getCallType();
                ratePhoneInfoItem.mPgID = targetNumsRateBean.getPGId();
                ratePhoneInfoItem.mPhoneNumber = targetNumsRateBean.getPhoneNumber();
                ratePhoneInfoItem.mCallRate = targetNumsRateBean.getCallRate();
                ratePhoneInfoItem.mConnectFee = targetNumsRateBean.getConnectFee();
                ratePhoneInfoItem.mSmsRate = targetNumsRateBean.getSmsRate();
                ratePhoneInfoItem.mMmsRate = targetNumsRateBean.getMmsRate();
                ratePhoneInfoItem.mRateLevelId = targetNumsRateBean.getRateLevelId();
                // Each target number carries its own private-number flag, separate from the
                // optional mPrivateNumberItem set above.
                ratePhoneInfoItem.mIsPrivateNumber = targetNumsRateBean.isIsPrivateNum();
                arrayList4.add(ratePhoneInfoItem);
            }
        }
        dTQueryRateInfoResponse.mNumberRateList = arrayList4;
        // International plans are converted item by item; a null plan list leaves this list empty.
        ArrayList<InternationalPlan> arrayList5 = new ArrayList<>();
        Iterable<RateInfoResponse.InterPlansBean> interPlans = rateInfoResponse.getInterPlans();
        if (interPlans != null) {
            for (RateInfoResponse.InterPlansBean interPlansBean : interPlans) {
                InternationalPlan internationalPlan = new InternationalPlan();
                internationalPlan.setProductType(interPlansBean.getProdcutType());
                // The bean's maximum texts and minutes become the plan's total texts and minutes.
                internationalPlan.setTotalTexts(interPlansBean.getMaxCallTexts());
                internationalPlan.setTotalMinutes(interPlansBean.getMaxCallMiniutes());
                internationalPlan.setIsoCountryCode(interPlansBean.getIsoCC());
                internationalPlan.setPlanName(interPlansBean.getProductName());
                // The same product id fills both productId and payProductId, so the two always
                // match in plans built here.
                internationalPlan.setProductId(interPlansBean.getProductId());
                internationalPlan.setPayProductId(interPlansBean.getProductId());
                internationalPlan.setCurrency(interPlansBean.getCurrency());
                // Price and currency are copied as separate fields, with no formatting or
                // conversion.
                internationalPlan.setPrice(interPlansBean.getPlanPrice());
                arrayList5.add(internationalPlan);
            }
        }
        dTQueryRateInfoResponse.mInternationalPlanList = arrayList5;
        return dTQueryRateInfoResponse;
    }

    /**
     * Builds the per-user device list from a nested users-to-devices structure. The header is not
     * copied here, so the DT object's error code, result and reason stay at their defaults.
     */
    public static final DTGetDeviceAppVersionOfUsersResponse toDeviceAppVersionResponse(DeviceAppVersionOfUsersResponse deviceAppVersionOfUsersResponse) {
        ArrayList<UserDeviceAppInfo> arrayList = new ArrayList<>();
        Iterable<DeviceAppVersionOfUsersResponse.User> user = deviceAppVersionOfUsersResponse.getUser();
        if (user != null) {
            for (DeviceAppVersionOfUsersResponse.User userItem : user) {
                // A device list is created for every user before its devices are read. A user with
                // no device data still gets an empty list rather than null.
                ArrayList<DeviceAppInfo> arrayList2 = new ArrayList<>();
                Iterable<DeviceAppVersionOfUsersResponse.User.Device> device = userItem.getDevice();
                if (device != null) {
                    for (DeviceAppVersionOfUsersResponse.User.Device deviceItem : device) {
                        DeviceAppInfo deviceAppInfo = new DeviceAppInfo();
                        // All five device fields are copied directly, including the push token and
                        // its version.
                        deviceAppInfo.setAppVersion(deviceItem.getAppVersion());
                        deviceAppInfo.setClientVersion(deviceItem.getClientVersion());
                        deviceAppInfo.setDeviceId(deviceItem.getDeviceId());
                        deviceAppInfo.setPushMessageToken(deviceItem.getPushMessageToken());
                        deviceAppInfo.setTokenVersion(deviceItem.getTokenVersion());
                        arrayList2.add(deviceAppInfo);
                    }
                }
                UserDeviceAppInfo userDeviceAppInfo = new UserDeviceAppInfo();
                userDeviceAppInfo.setUserId(userItem.getUserId());
                userDeviceAppInfo.setAppType(userItem.getAppType());
                // Both version codes are set to -1 rather than read from the response, which
                // supplies no version code that this method uses.
                userDeviceAppInfo.setAppVersionCodeLocal(-1);
                userDeviceAppInfo.setAppVersionCodeServer(-1);
                // Users are added in source order, each holding its own device list.
                userDeviceAppInfo.setDeviceAppInfoList(arrayList2);
                arrayList.add(userDeviceAppInfo);
            }
        }
        // The response is created after both loops. Only userDeviceAppInfoList is set on it.
        DTGetDeviceAppVersionOfUsersResponse dTGetDeviceAppVersionOfUsersResponse = new DTGetDeviceAppVersionOfUsersResponse();
        dTGetDeviceAppVersionOfUsersResponse.userDeviceAppInfoList = arrayList;
        return dTGetDeviceAppVersionOfUsersResponse;
    }

    /**
     * A flat copy of the header plus eight order fields, with no nested beans and no null checks
     * of its own. Any value the server omits arrives as whatever the getters return.
     */
    public static final DTOrderPrivateNumberResponse toOrderPrivateNumberResponse(OrderPrivateNumberResponse orderPrivateNumberResponse) {
        DTOrderPrivateNumberResponse dTOrderPrivateNumberResponse = new DTOrderPrivateNumberResponse();
        dTOrderPrivateNumberResponse.setErrorCode(orderPrivateNumberResponse.ErrCode);
        dTOrderPrivateNumberResponse.setResult(orderPrivateNumberResponse.Result);
        dTOrderPrivateNumberResponse.setReason(orderPrivateNumberResponse.Reason);
        dTOrderPrivateNumberResponse.setPhoneNumber(orderPrivateNumberResponse.getPhoneNumber());
        dTOrderPrivateNumberResponse.setPayType(orderPrivateNumberResponse.getPayType());
        // The gain, pay and expire times are copied without conversion, so they keep the units and
        // format the server used.
        dTOrderPrivateNumberResponse.setGainTime(orderPrivateNumberResponse.getGainTime());
        dTOrderPrivateNumberResponse.setPayTime(orderPrivateNumberResponse.getPayTime());
        dTOrderPrivateNumberResponse.setExpireTime(orderPrivateNumberResponse.getExpireTime());
        dTOrderPrivateNumberResponse.setPayYears(orderPrivateNumberResponse.getPayYears());
        dTOrderPrivateNumberResponse.setProvision(orderPrivateNumberResponse.getProvision());
        dTOrderPrivateNumberResponse.setPayFlag(orderPrivateNumberResponse.getPayFlag());
        return dTOrderPrivateNumberResponse;
    }

    /**
     * Builds the call setup result. Scalars are copied first, then four optional beans (fee, PGS
     * config, antispam, private number) are each copied only when present. Last comes the gateway
     * list, with nested SIP providers.
     */
    public static final DTPstnCallRequestResponse toPstnCallRequestResponse(PstnCallResponse pstnCallResponse) {
        DTPstnCallRequestResponse dTPstnCallRequestResponse = new DTPstnCallRequestResponse();
        dTPstnCallRequestResponse.setErrorCode(pstnCallResponse.ErrCode);
        dTPstnCallRequestResponse.setResult(pstnCallResponse.Result);
        dTPstnCallRequestResponse.setReason(pstnCallResponse.Reason);
        dTPstnCallRequestResponse.transactionId = pstnCallResponse.getTransactionId();
        dTPstnCallRequestResponse.securityToken = pstnCallResponse.getSecToken();
        dTPstnCallRequestResponse.balance = pstnCallResponse.getBalance();
        dTPstnCallRequestResponse.smsRateVer = pstnCallResponse.getSmsRateVer();
        dTPstnCallRequestResponse.callRateVer = pstnCallResponse.getCallRateVer();
        // usingFreeCall and isFreeChargeCall are copied as separate values, and neither is derived
        // from the other.
        dTPstnCallRequestResponse.usingFreeCall = pstnCallResponse.getUsingFreeCall();
        dTPstnCallRequestResponse.rateLevelId = pstnCallResponse.getRateLevelId();
        dTPstnCallRequestResponse.rateLevelCount = pstnCallResponse.getRateLevelCount();
        dTPstnCallRequestResponse.isFreeChargeCall = pstnCallResponse.getIsFreeChargeCall();
        // Without a fee bean, all five target-call fee fields keep their defaults. The fee values
        // are written together or not at all.
        PstnCallResponse.FeeBean fee = pstnCallResponse.getFee();
        if (fee != null) {
            dTPstnCallRequestResponse.targetCallConnectFee = fee.getConnectFee();
            dTPstnCallRequestResponse.targetCallRate = fee.getRate();
            dTPstnCallRequestResponse.targetCallFirstInterval = fee.getFirstInterval();
            dTPstnCallRequestResponse.targetCallSubInterval = fee.getSubInterval();
            dTPstnCallRequestResponse.targetCallTax = fee.getTax();
        }
        // The two notification timings come only from the PGS config bean and are left unset when
        // it is absent.
        PstnCallResponse.PgsCfgBean pgsCfg = pstnCallResponse.getPgsCfg();
        if (pgsCfg != null) {
            dTPstnCallRequestResponse.pgsCfgTimeToNotifyCharge = pgsCfg.getTimeToNotifyCharge();
            dTPstnCallRequestResponse.pgsCfgTimeToNotifyBalanceExhausted = pgsCfg.getTimeToNotifyBalanceExhausted();
        }
        // The antispam wait time and penalty time map onto the wait and block fields. Both are
        // skipped when antispam is null.
        PstnCallResponse.AntispamBean antispam = pstnCallResponse.getAntispam();
        if (antispam != null) {
            dTPstnCallRequestResponse.antisapmWaitTime = antispam.getWaitTime();
            dTPstnCallRequestResponse.antispamBlockTime = antispam.getPenaltyTime();
        }
        // The owner id, country code, full number and filter setting are copied only when a
        // private number bean exists.
        PstnCallResponse.PrivateNumBean privateNum = pstnCallResponse.getPrivateNum();
        if (privateNum != null) {
            dTPstnCallRequestResponse.ownerUserId = privateNum.getOwnerId();
            dTPstnCallRequestResponse.countryCode = privateNum.getCountryCode();
            dTPstnCallRequestResponse.fullNumber = privateNum.getFullNumber();
            dTPstnCallRequestResponse.filterSetting = privateNum.getFilterSetting();
        }
        // The gateway list is always assigned, and it is empty when getPGS() returns null.
        ArrayList<PGSInfo> arrayList = new ArrayList<>();
        Iterable<PstnCallResponse.PGSBean> pgs = pstnCallResponse.getPGS();
        if (pgs != null) {
            for (PstnCallResponse.PGSBean pGSBean : pgs) {
                PGSInfo pGSInfo = new PGSInfo();
                // agentId is stored as text via String.valueOf; for example, a numeric id 42
                // becomes "42".
                pGSInfo.agentId = String.valueOf(pGSBean.getAgentId());
                pGSInfo.cloudZoneId = pGSBean.getCid();
                // isBgpNetwork is true only when the BGP value equals 1. Zero, or any other value,
                // gives false.
                pGSInfo.isBgpNetwork = pGSBean.getBGP() == 1;
                pGSInfo.isp = pGSBean.getIsp();
                pGSInfo.continent = pGSBean.getCt();
                pGSInfo.continentRegion = pGSBean.getCr();
                pGSInfo.state = pGSBean.getSt();
                pGSInfo.countryCode = pGSBean.getCc();
                pGSInfo.networkId = pGSBean.getNetworkId();
                pGSInfo.load = pGSBean.getLoad();
                // Each gateway gets its own provider list, which stays empty when the gateway
                // lists no providers.
                ArrayList<SipProvider> arrayList2 = new ArrayList<>();
                Iterable<PstnCallResponse.PGSBean.ProvidersBean> providers = pGSBean.getProviders();
                if (providers != null) {
                    for (PstnCallResponse.PGSBean.ProvidersBean providersBean : providers) {
                        SipProvider sipProvider = new SipProvider();
                        sipProvider.sipId = providersBean.getId();
                        sipProvider.sipServerAddress = providersBean.getSipsvr();
                        sipProvider.phonePrefix = providersBean.getPrefix();
                        sipProvider.continent = providersBean.getCt();
                        sipProvider.continentRegion = providersBean.getCr();
                        sipProvider.countryCode = providersBean.getCc();
                        sipProvider.state = providersBean.getSt();
                        sipProvider.codec = providersBean.getCodec();
                        // A PstnPhoneNumber is always attached to the provider. When phoneNum is
                        // null, its text fields are null, phoneType is 0 and international is
                        // false.
                        PstnPhoneNumber pstnPhoneNumber = new PstnPhoneNumber();
                        PstnCallResponse.PGSBean.ProvidersBean.PhoneNumBean phoneNum = providersBean.getPhoneNum();
                        // The phone number bean is fetched again for each field. All six use the
                        // same rule: take the bean's value if the bean is present, otherwise the
                        // fallback.
                        pstnPhoneNumber.countryCode = phoneNum != null ? phoneNum.getCountryCode() : null;
                        PstnCallResponse.PGSBean.ProvidersBean.PhoneNumBean phoneNum2 = providersBean.getPhoneNum();
                        pstnPhoneNumber.destCode = phoneNum2 != null ? phoneNum2.getDestCode() : null;
                        PstnCallResponse.PGSBean.ProvidersBean.PhoneNumBean phoneNum3 = providersBean.getPhoneNum();
                        pstnPhoneNumber.remainNum = phoneNum3 != null ? phoneNum3.getRemainNum() : null;
                        PstnCallResponse.PGSBean.ProvidersBean.PhoneNumBean phoneNum4 = providersBean.getPhoneNum();
                        pstnPhoneNumber.fullNumber = phoneNum4 != null ? phoneNum4.getFullNumber() : null;
                        PstnCallResponse.PGSBean.ProvidersBean.PhoneNumBean phoneNum5 = providersBean.getPhoneNum();
                        pstnPhoneNumber.phoneType = phoneNum5 != null ? phoneNum5.getPhoneType() : 0;
                        PstnCallResponse.PGSBean.ProvidersBean.PhoneNumBean phoneNum6 = providersBean.getPhoneNum();
                        pstnPhoneNumber.international = phoneNum6 != null ? phoneNum6.isInternational() : false;
                        sipProvider.phoneNumber = pstnPhoneNumber;
                        arrayList2.add(sipProvider);
                    }
                }
                // This is assigned after the provider loop, so sipProviderList is never null for a
                // gateway built here.
                pGSInfo.sipProviderList = arrayList2;
                arrayList.add(pGSInfo);
            }
        }
        dTPstnCallRequestResponse.pgsList = arrayList;
        return dTPstnCallRequestResponse;
    }

    /**
     * Builds the special number list result. It copies the header, converts the free chance flag,
     * and passes the later action through. Each offered number becomes a GaldeRiaInfoCanApply, and
     * the list is always assigned, empty when the server sends none.
     */
    public static final DTRequestSpecialNumberListResponse toSpecialNumberListResponse(SpecialNumberResponse specialNumberResponse) {
        DTRequestSpecialNumberListResponse dTRequestSpecialNumberListResponse = new DTRequestSpecialNumberListResponse();
        dTRequestSpecialNumberListResponse.setErrorCode(specialNumberResponse.ErrCode);
        dTRequestSpecialNumberListResponse.setResult(specialNumberResponse.Result);
        dTRequestSpecialNumberListResponse.setReason(specialNumberResponse.Reason);
        // freeChance is true only when getFreeChance() returns exactly 1. Zero, or any other
        // value, makes it false.
        boolean freeChance = true;
        if (specialNumberResponse.getFreeChance() != 1) {
            freeChance = false;
        }
        dTRequestSpecialNumberListResponse.freeChance = freeChance;
        // laterAction is passed through unchanged. This method gives it no meaning and applies no
        // check.
        dTRequestSpecialNumberListResponse.laterAction = specialNumberResponse.getLaterAction();
        ArrayList<GaldeRiaInfoCanApply> arrayList = new ArrayList<>();
        Iterable<SpecialNumberResponse.PhoneListBean> phoneList = specialNumberResponse.getPhoneList();
        if (phoneList != null) {
            for (SpecialNumberResponse.PhoneListBean phoneListBean : phoneList) {
                GaldeRiaInfoCanApply galdeRiaInfoCanApply = new GaldeRiaInfoCanApply();
                galdeRiaInfoCanApply.countryCode = phoneListBean.getCountryCode();
                galdeRiaInfoCanApply.areaCode = phoneListBean.getAreaCode();
                galdeRiaInfoCanApply.phoneNumber = phoneListBean.getPhoneNumber();
                galdeRiaInfoCanApply.providerId = phoneListBean.getProviderId();
                galdeRiaInfoCanApply.cityName = phoneListBean.getCityName();
                // The bean's type getter fills phoneType.
                galdeRiaInfoCanApply.phoneType = phoneListBean.getType();
                galdeRiaInfoCanApply.isoCountryCode = phoneListBean.getIsoCC();
                galdeRiaInfoCanApply.packageServiceId = phoneListBean.getPackageServiceId();
                galdeRiaInfoCanApply.stateName = phoneListBean.getStateName();
                arrayList.add(galdeRiaInfoCanApply);
            }
        }
        // Numbers are kept in the order the server listed them, with no filtering or
        // deduplication.
        dTRequestSpecialNumberListResponse.phoneNumberList = arrayList;
        return dTRequestSpecialNumberListResponse;
    }
}
