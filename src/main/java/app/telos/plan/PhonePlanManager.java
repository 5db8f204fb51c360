/*
 * Static helpers for phone-number plans. They build request objects and pass them to the shared
 * RestCallManager singleton. They decide whether a number's plan should raise an expiry alert, and
 * fill views with expiry text, status icons and provisioning text. They format price, usage and
 * error strings, map country codes to flags and fair-use pages, and open the right plan screen.
 * Balance and expiry facts come from the GaldeRiaNumberManager singleton. shouldShowExpireAlert
 * and updateExpireText branch on the same plan type, pay types and checks, so an alert and its
 * wording stay in step.
 */
package app.telos.plan;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.AppConfig;
import app.core.AppInfo;
import app.galderia.GaldeRiaNumberManager;
import app.resources.DrawableRes;
import app.resources.StringIds;
import app.analytics.AnalyticsLogger;
import app.util.CallConfig;
import app.util.ModeConstants;
import app.util.ToastUtil;
import app.telos.galderia.GaldeRiaHelper;
import app.telos.restcall.RestCallManager;
import app.purchase.request.CancelSubscriptionCmd;
import app.purchase.request.CheckSubBuyCmd;
import app.purchase.request.CallPlanRequest;
import app.purchase.request.PlanDetailsRequest;
import app.purchase.request.PrivateNumberRequest;

import java.util.ArrayList;
import java.util.List;

import me.elrania.app.im.activity.ApplyUKGaldeRiaActivity;
import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.activity.GaldeRiaChooseActivity;
import me.elrania.app.im.activity.GaldeRiaChoosePremiumActivity;
import me.elrania.app.im.entity.AppCommonConfig;
import me.elrania.app.im.telos.model.Coupon;
import me.elrania.app.im.telos.model.PhoneNumberPlan;
import me.telos.app.im.module.credit.GetTelosCreditsActivity;
import me.elrania.app.im.datatype.GaldeRiaInfoCanApply;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

public class PhonePlanManager {

    public static int pendingCount = 0;

    /**
     * Copies the applicable number into a PlanDetailsRequest and sends it as a plan-status query.
     * The isGaldeRia flag becomes provider id 1 or 0. The number's packageServiceId goes into the
     * receipt field and its providerId into the plan-type field, so read the setters rather than
     * the field names.
     */
    public static void sendApplyRequest(GaldeRiaInfoCanApply pi, boolean isGaldeRia) {
        PlanDetailsRequest req = new PlanDetailsRequest();
        req.setCommandTag(1103);
        req.setCountryCode(pi.countryCode);
        req.setAreaCode(pi.areaCode);
        req.setPhoneNumber(pi.phoneNumber);
        req.setPayFlag(2);
        req.setProviderId(isGaldeRia ? 1 : 0);
        req.setReceipt(pi.packageServiceId);
        req.setPlanType(pi.providerId);
        RestCallManager.getInstance().sendPlanStatusQuery(req);
    }

    /**
     * Sends the number, tagged 901, through the balance-query call. The planType argument goes to
     * setCallPlanId and paymentType goes to setPlanType.
     */
    public static void sendUpdatePhoneRequest(String phoneNumber, int planType, int paymentType) {
        PrivateNumberRequest req = new PrivateNumberRequest();
        req.setCommandTag(901);
        req.setPrivateNumber(phoneNumber);
        req.setCallPlanId(planType);
        req.setPlanType(paymentType);
        RestCallManager.getInstance().sendBalanceQuery(req);
    }

    /**
     * Check if we need show expire alert for the number and its plan.
     */
    public static boolean shouldShowExpireAlert(final GaldeRiaItemOfMine mine, PhoneNumberPlan plan) {
        // Logs only when both arguments exist; the null case gets its own log line below.
        if (mine != null && plan != null) {
            TZLog.i("Telos", "PhonePlanManager showExpireAlert:: " + mine + ", " + plan);
        }
        if (mine == null || plan == null) {
            TZLog.i("Telos", "PhonePlanManager showExpireAlert:: null");
            return false;
        }
        // Only plans of type 2 can return true; every other type falls through to the false at the
        // end.
        int type = plan.getType();
        // 2: pay as you go
        if (type == 2) {
            TZLog.i("Telos", "PhonePlanManager PayAsYouGo.");
            // An expired number, or one with gvSuspend == 1, returns true before any balance or
            // date check, whatever its pay type.
            if (mine.getIsExpire() == 1) {
                TZLog.i("Telos", "PhonePlanManager isExpire.");
                return true;
            }
            if (mine.gvSuspend == 1) {
                return true;
            }

            // Both values are read before the pay-type branches, though branch 6 uses neither and
            // branches 5 and 2 ignore the balance.
            float balanceDollars = GaldeRiaNumberManager.getInstance().getBalanceInDollars();
            boolean expiredLess7Days = GaldeRiaNumberManager.getInstance().isExpiringWithinOneWeek(mine);

            int payType = mine.getPayType();

            // Pay type 3 needs both conditions. With a balance below defaultLimit and expiry
            // within a week, the result is true. With enough balance or a later expiry, this
            // branch adds nothing.
            if (payType == 3) {
                boolean lowBalance = balanceDollars < GaldeRiaNumberManager.defaultLimit;

                if (expiredLess7Days && lowBalance) {
                    TZLog.i("Telos", "PhonePlanManager TypeFreeOneMonth:: expiredLess7Days="
                            + expiredLess7Days + ", lowBalance=" + lowBalance);
                    return true;
                }
            } else if (payType == 6) {
                // Pay type 6 alerts only on expiry before the grace period; the balance plays no
                // part.
                boolean expired = GaldeRiaNumberManager.getInstance().isExpiredBeforeGrace(mine);

                if (expired) {
                    TZLog.i("Telos", "PhonePlanManager TypeTollFree:: isExpired");
                    return true;
                }
            } else if (payType == 5
                    || payType == 2) {
                // Pay types 5 and 2 alert when either the one-week check or the renew-window check
                // holds, whatever the balance. updateExpireText uses the balance here only to
                // choose its wording.
                boolean isInBuffer = GaldeRiaNumberManager.getInstance().isInRenewWindow(mine);

                if (expiredLess7Days || isInBuffer) {
                    TZLog.i("Telos", "PhonePlanManager TypeOther:: expiredLess7Days="
                            + expiredLess7Days + ", isInBuffer=" + isInBuffer);
                    return true;
                }
            }

            // Reached when no branch returned true, including pay types other than 2, 3, 5 and 6.
            // Quota mode two then forces an alert for any type-2 plan.
            if (AppInfo.getInstance().getQuota() == ModeConstants.modeTwo) {
                return true;
            }
        }

        TZLog.i("Telos", "PhonePlanManager showExpireAlert:: false");
        return false;
    }

    /**
     * When the balance is below the plan price, opens the credits screen with the shortfall cut to
     * an int. A balance of 3.2 and a price of 9.99 give 6.79, passed as 6. Otherwise it starts the
     * purchase.
     */
    public static void purchasePayAsYouGo(final DTActivity activity, final GaldeRiaInfoCanApply pi, final PhoneNumberPlan plan, boolean isBuyFromUnlimitedPlan) {
        float balance = GaldeRiaNumberManager.getInstance().getBalanceInDollars();
        final float price = (float) plan.getPrice();

        if (balance < price) {
            AnalyticsLogger.getInstance().logEvent("purchase_plan",
                    "purchase_plan_pay_as_you_go_buy_low_balance");
            GetTelosCreditsActivity.launch(activity, plan, (int) (price - balance));

        } else {
            AnalyticsLogger.getInstance().logEvent("purchase_plan",
                    "purchase_plan_pay_as_you_go_start_buy");

            // Shows a progress dialog first. Its listener only shows a timeout toast; nothing in
            // this method dismisses the dialog.
            activity.showDialogWithCallback(StringIds.pay_as_you_go_purchasing, new DTActivity.TimeoutListener() {
                @Override
                public void onTimeout() {
                    ToastUtil.showToast(activity, StringIds.telos_restcall_timeout);
                }
            });

            // Passes the caller's unlimited-plan flag and the plan to the purchase helper, with
            // null as the third argument.
            GaldeRiaHelper.startPurchase(1, pi, null,
                    isBuyFromUnlimitedPlan, plan, 2);
        }
    }

    /**
     * Sends the subscription receipt of the plan.
     */
    public static void sendSubscriptionReceipt(GaldeRiaItemOfMine mine, PhoneNumberPlan plan) {
        // Both arguments must be non-null. TextUtils.isEmpty is true for null or empty, so either
        // case falls back to the plan's own phone number. The command is then sent through
        // sendPlanPurchase.
        CancelSubscriptionCmd cmd = new CancelSubscriptionCmd();
        cmd.privateNumber = TextUtils.isEmpty(mine.phoneNumber) ? plan.getPhoneNumber() : mine.phoneNumber;
        cmd.planType = plan.getType();
        cmd.planId = plan.getProductId();
        cmd.subscriptionReceipt = plan.getSubscriptionReceipt();
        RestCallManager.getInstance().sendPlanPurchase(cmd);
    }

    /**
     * Send request of purchase plan, subscribe
     */
    public static void sendPurchaseRequest(GaldeRiaInfoCanApply pi, PhoneNumberPlan plan, String subscriptionReceipt, boolean isFreeTrial, boolean isFirstFreeTrial, String orderId) {
        CheckSubBuyCmd cmd = new CheckSubBuyCmd();
        cmd.privateNumber = pi.phoneNumber;
        // The free-trial flag wins. If isFreeTrial is true the type is 2, whatever
        // isFirstFreeTrial says. If only isFirstFreeTrial is true the type is 3. If both are false
        // the type is 1.
        cmd.privateNumType = isFreeTrial ? 2 : isFirstFreeTrial ? 3 : 1;
        cmd.planId = plan.getProductId();
        plan.getPrice();
        cmd.countryCode = pi.countryCode;
        cmd.areaCode = pi.areaCode;
        cmd.isoCountryCode = pi.isoCountryCode;
        cmd.providerId = pi.providerId;
        cmd.packageServiceId = pi.packageServiceId;
        cmd.currency = plan.getCurrency();
        // Payment method 2 is the one value isGooglePlayPayment accepts.
        cmd.paymentMethod = 2;
        cmd.paymentMethodPlanId = plan.getPayProductId();
        cmd.subscriptionReceipt = subscriptionReceipt;
        cmd.developerPayload = "testPayload";
        cmd.orderId = orderId;
        // The filled command goes out through sendCouponQuery.
        RestCallManager.getInstance().sendCouponQuery(cmd);
    }

    /**
     * Sends the number and plan id as a CallPlanRequest through sendPrivateNumberRelease.
     */
    public static void sendSetCallPlanRequest(String phoneNumber, int planId) {
        CallPlanRequest req = new CallPlanRequest();
        req.setPhoneNumber(phoneNumber);
        req.setCallPlanId(planId);
        RestCallManager.getInstance().sendPrivateNumberRelease(req);
    }

    /**
     * Sets text in this order: first the text for the pay type, then a quota-mode override, then
     * the port-out text, which goes last so it always wins. Visibility is decided at the end from
     * whether any text was set.
     */
    public static void updateExpireText(final Context context, final TextView expiredTv, final GaldeRiaItemOfMine mine, PhoneNumberPlan plan) {
        if (mine == null) {
            expiredTv.setVisibility(View.GONE);
            return;
        }
        // Made visible here, then hidden again for non-type-2 plans or when no text ends up set.
        expiredTv.setVisibility(View.VISIBLE);

        if (plan.getType() != 2) {
            expiredTv.setVisibility(View.GONE);
            return;
        }
        // Clearing the text first makes the final empty check work: a branch that sets nothing
        // leaves the view hidden.
        expiredTv.setText("");

        // The expired case and the suspended case come before the pay-type checks, in the same
        // order as in shouldShowExpireAlert.
        if (mine.getIsExpire() == 1) {
            expiredTv.setText(StringIds.private_phone_expired);
        } else if (mine.gvSuspend == 1) {
            // A suspended number shows how many days remain before expiry, not the expired text.
            int days = GaldeRiaNumberManager.getInstance().getDaysUntilExpire(mine);
            String expireText = context.getString(StringIds.private_phone_expire_days, GaldeRiaNumberManager.getInstance().formatDaysText(days));
            expiredTv.setText(expireText);

        } else {
            float balance = GaldeRiaNumberManager.getInstance().getBalanceInDollars();
            boolean expiredLess7Days = GaldeRiaNumberManager.getInstance().isExpiringWithinOneWeek(mine);

            int payType = mine.getPayType();
            if (payType == 3) {
                boolean lowBalance = balance < GaldeRiaNumberManager.defaultLimit;
                if (expiredLess7Days && lowBalance) {
                    // A whole shortfall loses its decimal: a gap of 3.0 shows as "3". Any other
                    // gap uses Java's float form, so 2.5 shows as "2.5".
                    float left = GaldeRiaNumberManager.defaultLimit - balance;
                    int leftInt = (int) left;
                    String leftText = leftInt == left ? leftInt + "" : left + "";
                    String expiredLess7DaysText = context.getString(StringIds.tril_number_expiring_low_balance, leftText);
                    expiredTv.setText(expiredLess7DaysText);
                }
            } else if (payType == 6) {
                boolean expired = GaldeRiaNumberManager.getInstance().isExpiredBeforeGrace(mine);
                if (expired) {
                    expiredTv.setText(StringIds.private_phone_expired);
                }
            } else if (payType == 5
                    || payType == 2) {
                boolean isInBuffer = GaldeRiaNumberManager.getInstance().isInRenewWindow(mine);
                // The balance against the order price picks low-balance or enough-balance wording.
                // In both cases the one-week check comes before the renew-window check.
                if (balance < mine.getOrderPrice()) {
                    if (expiredLess7Days) {
                        int days = GaldeRiaNumberManager.getInstance().getDaysUntilExpire(mine);
                        String expiredLess7DaysText = context.getString(StringIds.private_phone_expiring_low_balance_renew_tip,
                                GaldeRiaNumberManager.getInstance().formatDaysText(days),
                                mine.getOrderPrice());
                        expiredTv.setText(expiredLess7DaysText);
                    } else if (isInBuffer) {
                        // The low-balance renew-window text counts remaining days. The
                        // enough-balance renew-window text below counts days until expiry.
                        int days = GaldeRiaNumberManager.getInstance().getRemainingDays(mine);
                        String expiredLess7DaysText = context.getString(StringIds.private_phone_expiring_buffer_low_balance_tip,
                                GaldeRiaNumberManager.getInstance().formatDaysText(days),
                                mine.getOrderPrice());
                        expiredTv.setText(expiredLess7DaysText);
                    }
                } else {
                    if (expiredLess7Days) {
                        int days = GaldeRiaNumberManager.getInstance().getDaysUntilExpire(mine);
                        String expiredLess7DaysText = context.getString(StringIds.private_phone_monthly_expiring_enough_renew,
                                GaldeRiaNumberManager.getInstance().formatDaysText(days),
                                mine.getOrderPrice());
                        expiredTv.setText(expiredLess7DaysText);
                    } else if (isInBuffer) {
                        int days = GaldeRiaNumberManager.getInstance().getDaysUntilExpire(mine);
                        String expiredLess7DaysText = context.getString(StringIds.private_phone_expiring_days,
                                GaldeRiaNumberManager.getInstance().formatDaysText(days));
                        expiredTv.setText(expiredLess7DaysText);
                    }
                }
            }
        }
        // Quota mode two replaces any text set above. A number held over a day, or auto-suspended,
        // gets the after-24-hours tip; every other number gets the plain unbind tip.
        if (AppInfo.getInstance().getQuota() == ModeConstants.modeTwo) {
            if (GaldeRiaNumberManager.getInstance().isGainedOverOneDay(mine.getPhoneNumber())) {
                expiredTv.setText(context.getString(StringIds.unbind_private_num_tips_after24hour));
            } else if (mine.isSuspendFlag()) {
                if (mine.mBAutoSuspend) {
                    expiredTv.setText(context.getString(StringIds.unbind_private_num_tips_after24hour));
                } else {
                    expiredTv.setText(context.getString(StringIds.unbind_private_num_tips));
                }
            } else {
                expiredTv.setText(context.getString(StringIds.unbind_private_num_tips));
            }
        }
        // Port-out text is applied last, so it overrides every earlier text, including the
        // quota-mode tip.
        if (mine.portouted) {
            expiredTv.setText(context.getString(StringIds.ported_out));
        }
        // Visibility follows the final text, so a view with no text left takes no space.
        if (!expiredTv.getText().toString().isEmpty()) {
            expiredTv.setVisibility(View.VISIBLE);
        } else {
            expiredTv.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the icon row from scratch on each call; removeAllViews stops repeat calls from
     * stacking icons. A suspended number shows only the suspend icon.
     */
    public static void showStatusIcons(Context context, LinearLayout containerIcons, GaldeRiaItemOfMine mine) {
        if (mine == null) {
            containerIcons.setVisibility(View.GONE);
            return;
        }
        containerIcons.setVisibility(View.VISIBLE);
        ArrayList<Integer> statusArray = new ArrayList<>();
        containerIcons.removeAllViews();

        if (mine.isSuspendFlag() || mine.gvSuspend == 1) {
            statusArray.add(DrawableRes.icon_phonenumber_suspend);
        } else {
            // Reject-calls (handle 3 with setting 1) replaces the voicemail and forwarding icons.
            // Silent and do-not-disturb are checked separately.
            if (mine.getCallBlockHandle() == 3 && mine.getCallBlockSetting() == 1) {
                statusArray.add(DrawableRes.icon_phonenumber_rejectcalls);

            } else {
                if (mine.getUseVoicemail() == 1 && mine.getVoicemailStatus() == 1) {
                    statusArray.add(DrawableRes.icon_phonenumber_voicemail);
                }

                if (mine.getForwardNumber() != null && mine.getForwardNumber().length() > 0) {
                    statusArray.add(DrawableRes.icon_phonenumber_forwarding);
                }
            }

            // Silent needs handle 2 and reject-calls needs handle 3, so the two icons never appear
            // together.
            if (mine.getCallBlockSetting() != 0 && mine.getCallBlockHandle() == 2) {
                statusArray.add(DrawableRes.icon_phonenumber_silent);
            }

            if (GaldeRiaHelper.isNoDisturbEnabled(mine.phoneNumber)) {
                statusArray.add(DrawableRes.icon_no_disturb);
            }
        }

        // When no other status applies, the running icon is added, so the row always holds at
        // least one icon.
        if (statusArray.size() == 0) {
            statusArray.add(DrawableRes.icon_phonenumber_run);
        }

        for (Integer resourceId : statusArray) {
            ImageView iconTV = new ImageView(context);
            iconTV.setImageResource(resourceId);
            // Each icon is 24 units scaled by CallConfig.ratio and cut to an int. A ratio of 2.0
            // gives a 48-pixel square with 6-pixel top and bottom margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (24 * CallConfig.ratio), (int) (24 * CallConfig.ratio));
            params.setMargins(0, (int) (3 * CallConfig.ratio), 0, (int) (3 * CallConfig.ratio));
            containerIcons.addView(iconTV, params);
        }
    }

    /**
     * Phone types 2 and 3 never show provisioning text. Other numbers show it only while the
     * remaining provisioning time is positive and the pay type is not 7.
     */
    public static void showProvisionText(Context context, GaldeRiaItemOfMine mine, TextView provisionTV) {
        if (mine == null) {
            provisionTV.setVisibility(View.GONE);
            return;
        }
        int phoneType = GaldeRiaNumberManager.getInstance().getPhoneTypeForMine(mine);

        if (phoneType == 2
                || phoneType == 3) {
            provisionTV.setVisibility(View.GONE);
            return;
        }

        int mineProvisioningTime = GaldeRiaNumberManager.getInstance().getRestProvisioningTimeOfItem(mine);
        if (mineProvisioningTime > 0
                && mine.getPayType() != 7) {
            // The remaining time is put into the resource string with String.format.
            String provisionText = String.format(context.getString(StringIds.private_phone_mgr_provision), mineProvisioningTime);
            provisionTV.setText(provisionText);
            provisionTV.setVisibility(View.VISIBLE);
        } else {
            provisionTV.setVisibility(View.GONE);
        }
    }

    /**
     * A null plan gives an empty array. Otherwise it keeps each payment type that
     * isGooglePlayPayment accepts, in order, and names it. A plan that lists 2 twice gets two
     * entries.
     */
    public static String[] getPaymentTypeNames(Context context, PhoneNumberPlan plan) {
        if (plan == null) {
            return new String[0];
        }

        List<Integer> paymentTypeList = new ArrayList<>();

        for (Integer p : plan.getPaymentTypes()) {
            if (isGooglePlayPayment(p)) {
                paymentTypeList.add(p);
            }
        }

        String[] paymentApiTypes = new String[paymentTypeList.size()];

        for (int i = 0; i < paymentApiTypes.length; i++) {
            paymentApiTypes[i] = getPaymentTypeName(context, paymentTypeList.get(i));
        }

        return paymentApiTypes;
    }

    /**
     * Both arguments must be non-null. Pay type 6 always gets the usage summary and a newline.
     * Otherwise only plans other than type 2 get it, and type-2 plans return an empty string.
     */
    public static String getPlanDetailLine(Context context, GaldeRiaItemOfMine mine, PhoneNumberPlan plan) {
        int type = plan.getType();

        String line = "";
        if (mine.payType == 6) {
            line = getUsageSummary(context, mine, plan) + "\n";
        } else {
            if (type != 2) {
                line = getUsageSummary(context, mine, plan) + "\n";
            }
        }
        return line;
    }

    /**
     * Uses the local price string when it is present. Otherwise it builds one from the numeric
     * price: price type 1 puts the dollar label in front, and any other price type puts the
     * credits label after.
     */
    public static String getPriceText(Context context, PhoneNumberPlan plan, boolean showPlanPeriod) {
        String costText = plan.getLocalPrice();

        if (TextUtils.isEmpty(costText)) {
            double price = plan.getPrice();
            if (plan.getPriceType() == 1) {
                costText = context.getString(StringIds.choose_plan_dollar) + price;
            } else {
                costText = price + " " + context.getString(StringIds.choose_plan_credits);
            }
        }

        // The period is added when asked for, and always for type-3 plans. A count of 1 is left
        // out: period 1 gives "/month", while period 3 with periodType 4 gives "/3 year". Any
        // periodType other than 4 uses the month label.
        if (showPlanPeriod || plan.getType() == 3) {
            int planPeriod = plan.getPeriod();
            int periodType = plan.getPeriodType();
            costText += "/";
            if (planPeriod > 1) {
                costText += planPeriod + " ";
            }
            costText += periodType == 4 ? context.getString(StringIds.choose_plan_year)
                    : context.getString(StringIds.choose_plan_month);
        }
        return costText;
    }

    /**
     * Pay type 6 gets a fixed price literal whatever the plan says. Type-2 plans get the
     * pay-as-you-go label. Other plans get the dollar label, a space and the numeric price, unlike
     * getPriceText, which adds no space.
     */
    public static String getPriceSummary(Context context, GaldeRiaItemOfMine mine, PhoneNumberPlan plan) {
        String priceSummary;
        if (mine.getPayType() == 6) {
            priceSummary = context.getString(StringIds.choose_plan_dollar) + "9.99";
        } else {
            int planType = plan.getType();
            if (planType == 2) {
                priceSummary = context.getString(StringIds.choose_plan_pay_as_you_go);
            } else {
                priceSummary = context.getString(StringIds.choose_plan_dollar) + " " + plan.getPrice();
            }
        }

        return priceSummary;
    }

    /**
     * Here mine may be null, and then the choice rests on the plan type alone. For type 1 it shows
     * used and total minutes, then used and total texts. For example, 30 of 100 minutes and 5 of
     * 50 texts give "30/100 minutes", a newline, then "5/50 texts", with the labels taken from
     * resources.
     */
    public static String getUsageDescription(Context context, GaldeRiaItemOfMine mine, PhoneNumberPlan plan) {
        String usageDescription = "";
        if (mine != null && mine.payType == 6) {
            usageDescription = context.getString(StringIds.choose_plan_unlimited);
        } else {
            int planType = plan.getType();
            switch (planType) {
                case 1:
                    int totalTexts = plan.getTotalTexts();
                    int usedTexts = plan.getUsedTexts();
                    int totalMinutes = plan.getTotalMinutes();
                    int usedMinutes = plan.getUsedminutes();

                    // With no minutes but some texts, a pay-per-minute line comes before the
                    // texts. With both totals at zero the result stays empty and falls back to
                    // pay-as-you-go below, as unknown plan types do.
                    if (totalTexts > 0 || totalMinutes > 0) {
                        if (totalMinutes > 0) {
                            usageDescription += usedMinutes + "/" + totalMinutes + " " + context.getString(StringIds.choose_plan_minutes) + "\n";
                        } else {
                            usageDescription += context.getString(StringIds.choose_plan_pay_per_minute) + "\n";
                        }

                        if (totalTexts > 0) {
                            usageDescription += usedTexts + "/" + totalTexts + " " + context.getString(StringIds.choose_plan_texts);
                        }
                    }
                    break;
                case 2:
                    usageDescription = context.getString(StringIds.choose_plan_pay_as_you_go);
                    break;
                case 3:
                    usageDescription = context.getString(StringIds.choose_plan_unlimited);
                    break;
                default:
                    break;
            }
        }
        if (TextUtils.isEmpty(usageDescription)) {
            usageDescription = context.getString(StringIds.choose_plan_pay_as_you_go);
        }
        return usageDescription;
    }

    public static String getUsageHtml(Context context, PhoneNumberPlan plan) {
        String usageHtml = "";
        int planType = plan.getType();
        switch (planType) {
            case 1:
                usageHtml += "<html>";

                // The HTML form shows totals only, texts first and then minutes, joined by a line
                // break tag.
                int totalTexts = plan.getTotalTexts();
                int totalMinutes = plan.getTotalMinutes();

                if (totalTexts > 0 || totalMinutes > 0) {
                    if (totalTexts > 0) {
                        usageHtml += totalTexts + " " + context.getString(StringIds.choose_plan_texts) + "<br>";
                    }

                    if (totalMinutes > 0) {
                        usageHtml += totalMinutes + " " + context.getString(StringIds.choose_plan_minutes);
                    } else {
                        usageHtml += context.getString(StringIds.choose_plan_pay_per_minute);
                    }
                } else {
                    // no allowance: the text replaces the opening tag
                    usageHtml = context.getString(StringIds.choose_plan_pay_as_you_go);
                }
                // The dot string and the closing tag are added in both type-1 cases, including the
                // plain pay-as-you-go text.
                usageHtml += context.getString(StringIds.choose_plan_html_dot);
                usageHtml += "</html>";
                break;
            case 2:
                usageHtml = context.getString(StringIds.choose_plan_pay_as_you_go);
                break;
            case 3:
                // Type 3 uses the unlimited string that already carries the dot.
                usageHtml = context.getString(StringIds.choose_plan_unlimited_with_dot);
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(usageHtml)) {
            usageHtml = context.getString(StringIds.choose_plan_pay_as_you_go);
        }
        return usageHtml;
    }

    /**
     * Works like getUsageDescription but shows totals only, texts before minutes. Here mine must
     * be non-null, since its pay type is read before the plan is checked.
     */
    public static String getUsageSummary(Context context, GaldeRiaItemOfMine mine, PhoneNumberPlan plan) {
        String usageSummary = "";
        if (mine.payType == 6) {
            usageSummary = context.getString(StringIds.choose_plan_unlimited);
        } else {
            int planType = plan.getType();
            switch (planType) {
                case 1:
                    int totalTexts = plan.getTotalTexts();
                    int totalMinutes = plan.getTotalMinutes();

                    if (totalTexts > 0 || totalMinutes > 0) {
                        if (totalTexts > 0) {
                            usageSummary += totalTexts + " " + context.getString(StringIds.choose_plan_texts) + "\n";
                        }

                        if (totalMinutes > 0) {
                            usageSummary += totalMinutes + " " + context.getString(StringIds.choose_plan_minutes);
                        } else {
                            usageSummary += context.getString(StringIds.choose_plan_pay_per_minute);
                        }
                    }
                    break;
                case 2:
                    usageSummary = context.getString(StringIds.choose_plan_pay_as_you_go);
                    break;
                case 3:
                    usageSummary = context.getString(StringIds.choose_plan_unlimited);
                    break;
                default:
                    break;
            }
        }
        if (TextUtils.isEmpty(usageSummary)) {
            usageSummary = context.getString(StringIds.choose_plan_pay_as_you_go);
        }
        return usageSummary;
    }

    /**
     * Three error codes are replaced by localized messages, and the 89998 message includes the
     * country code. Any other code returns the caller's errMsg as it came, even when it is null.
     */
    public static String getPurchaseErrorMessage(Context context, int errCode, String errMsg, String countryCode) {
        if (errCode == 87001) {
            errMsg = context.getString(StringIds.plan_purchase_fail_too_frequent);

        } else if (errCode == 89999) {
            errMsg = context.getString(StringIds.plan_purchase_success_service_fail);

        } else if (errCode == 89998) {
            errMsg = context.getString(StringIds.plan_purchase_success_sub_not_available, countryCode);
        }

        return errMsg;
    }

    /**
     * countryCode must be non-null, because a switch on a null String throws NullPointerException.
     * CA shares the US page, UK and GB share one page, and any unlisted code gets the US page.
     */
    public static String getFairUseUrl(String countryCode) {
        switch (countryCode) {
            case "CA":
                return "http://planapp.example/fairuse/us";
            case "UK":
            case "GB":
                return "http://planapp.example/fairuse/uk";
            case "BE":
                return "http://planapp.example/fairuse/be";
            case "NL":
                return "http://planapp.example/fairuse/nl";
            case "SE":
                return "http://planapp.example/fairuse/se";
            case "ES":
                return "http://planapp.example/fairuse/es";
            case "RU":
                return "http://planapp.example/fairuse/ru";
            case "US":
            default:
                return "http://planapp.example/fairuse/us";
        }
    }

    /**
     * Dialing code 1 gives 50 and any other gives 60, the same values getCountryNumberLength gives
     * for US or CA and for other ISO codes.
     */
    public static int getApplyNumberLength(GaldeRiaInfoCanApply pi) {
        if (pi.countryCode == 1) {
            return 50;
        } else {
            return 60;
        }
    }

    /**
     * Matches two-letter codes exactly and needs a non-null value. "US" maps to the combined US/CA
     * flag, while unlisted codes, "GB" among them, get the plain US flag.
     */
    public static int getFlagResource(String countryCode) {
        switch (countryCode) {
            case "US":
                return DrawableRes.flag_us_ca;

            case "CA":
                return DrawableRes.flag_ca;

            case "UK":
                return DrawableRes.flag_uk;

            case "SE":
                return DrawableRes.flag_sweden;

            case "RU":
                return DrawableRes.flag_russia;

            case "CN":
                return DrawableRes.flag_china;

            case "BE":
                return DrawableRes.flag_belgium;

            case "NL":
                return DrawableRes.flag_netherlands;

            case "ES":
                return DrawableRes.flag_spain;

            case "BD":
                return DrawableRes.flag_bangladesh;

            case "CU":
                return DrawableRes.flag_cuba;

            case "NG":
                return DrawableRes.flag_nigeria;

            case "IN":
                return DrawableRes.flag_india;

            case "NP":
                return DrawableRes.flag_nepal;

            case "PK":
                return DrawableRes.flag_pakistan;

            case "MX":
                return DrawableRes.flag_mexico;

            case "PH":
                return DrawableRes.flag_philippines;
            default:
                return DrawableRes.flag_us;

        }
    }

    /**
     * Dialing code 1 is split by package service id: null, empty or "DT01001" gives the US flag,
     * and any other id gives Canada. Some codes map to img_ resources and others to flag_ ones.
     * Unlisted codes get the US flag.
     */
    public static int getFlagResourceByCode(int countryCode, String packageServiceId) {
        switch (countryCode) {
            case 1: {
                if (TextUtils.isEmpty(packageServiceId) || packageServiceId.equals("DT01001")) {
                    return DrawableRes.flag_us;
                } else {
                    return DrawableRes.flag_ca;
                }
            }
            case 86:
                return DrawableRes.img_china;
            case 44:
                return DrawableRes.flag_uk;
            case 31:
                return DrawableRes.img_netherlands;
            case 32:
                return DrawableRes.img_belgium;
            case 34:
                return DrawableRes.img_spain;
            case 7:
                return DrawableRes.img_russian;
            case 46:
                return DrawableRes.flag_sweden;
            default:
                return DrawableRes.flag_us;
        }
    }

    /**
     * mine must be non-null; its dialing code and package id go straight to getFlagResourceByCode.
     */
    public static int getMineFlagResource(GaldeRiaItemOfMine mine) {
        int code = mine.getCountryCode();
        String packageServiceId = mine.getPackageServiceId();
        return getFlagResourceByCode(code, packageServiceId);
    }

    public static boolean isGooglePlayPayment(int payment) {
        return (payment == 2);
    }

    /**
     * Only payment type 2 has a name; any other value gives an empty string.
     */
    public static String getPaymentTypeName(Context context, int payment) {
        switch (payment) {
            case 2:
                return context.getString(StringIds.pay_google_play);
        }
        return "";
    }

    /**
     * Null or empty counts as US or Canada and gives 50. The comparison is case-sensitive, so "us"
     * gives 60.
     */
    public static int getCountryNumberLength(String countryISO) {
        if (TextUtils.isEmpty(countryISO)) {
            return 50;
        }

        if (countryISO.equals("US") || countryISO.equals("CA")) {
            return 50;
        } else {
            return 60;
        }
    }

    /**
     * Pay type 8 maps to credit card and 2 to Google Play. Every other value gets the generic
     * platform label.
     */
    public static String getPaymentPlatformName(Context context, int payType) {
        switch (payType) {
            case 8: {
                return context.getString(StringIds.telos_pay_credit_card);
            }
            case 2: {
                return context.getString(StringIds.telos_pay_google_play);
            }
            default: {
                return context.getString(StringIds.telos_payment_platform);
            }

        }
    }

    /**
     * Does nothing unless PlanDao returns a coupon for the plan's id and the helper finds it
     * valid. plan must be non-null even when context is not null.
     */
    public static void openPlanActivity(Context context, PhoneNumberPlan plan) {
        if (context == null) {
            return;
        }

        Coupon coupon = PlanDao.getCouponByPlanId(plan.getPlanId());
        if (GaldeRiaHelper.hasValidCoupon(coupon)) {
            Intent intent;
            // Coupon phone types 2 and 3 open the premium chooser, with the select mode set to
            // that type.
            if (coupon.phoneType == 2) {
                intent = new Intent(context, GaldeRiaChoosePremiumActivity.class);
                intent.putExtra("field_select_mode", 2);
            } else if (coupon.phoneType == 3) {
                intent = new Intent(context, GaldeRiaChoosePremiumActivity.class);
                intent.putExtra("field_select_mode", 3);
            } else {
                // For other coupons the phone type comes from the coupon's ISO code. Types 1 and 2
                // open the standard chooser and any other type opens ApplyUKGaldeRiaActivity; both
                // get the type as applyPhoneType.
                int galdeRiaType = GaldeRiaNumberManager.getInstance().getPhoneTypeForIsoCode(coupon.isoCountryCode);
                if (galdeRiaType == 1
                        || galdeRiaType == 2) {
                    intent = new Intent(context, GaldeRiaChooseActivity.class);
                    intent.putExtra("applyPhoneType", galdeRiaType);
                } else {
                    intent = new Intent(context, ApplyUKGaldeRiaActivity.class);
                    intent.putExtra("applyPhoneType", galdeRiaType);
                }
            }
            context.startActivity(intent);
        }
    }

    /**
     * Returns true only when the common config and its plan config are both present and
     * openUsFreeTrial equals 1. A missing config or any other value gives false, and each outcome
     * is logged.
     */
    public static boolean isUSFreeTrialOpen(){
        AppCommonConfig appCommonConfig = AppConfig.getInstance().getAppCommonConfig();

        if(appCommonConfig != null && appCommonConfig.planConfig != null){
            if(appCommonConfig.planConfig.openUsFreeTrial == 1){
                TZLog.d("PhonePlanManager", "isUSFreeTrialOpen true");
                return true;
            }
        }

        TZLog.d("PhonePlanManager", "isUSFreeTrialOpen false");
        return false;
    }

}
