package shared.module.app.im.pay.pricing;

import android.content.Context;

import app.telos.plan.PhonePlanManager;

import me.elrania.app.im.telos.model.PhoneNumberPlan;

/**
 * The texts the card payment screens show for a number plan: its price, what is bought, and the
 * message for a failed purchase. The plan last sent for purchase is remembered.
 */
public class PhoneNumberPricing {
    /**
     * Plan id of the number plan last sent for purchase by card.
     */
    public static int selectedPlanId;

    public static String getPrice(Context context, PhoneNumberPlan plan, boolean showPlanPeriod) {
        return PhonePlanManager.getPriceText(context, plan, showPlanPeriod);
    }

    /**
     * What the payment buys: the plan's name.
     */
    public static String getAmount(Context context, PhoneNumberPlan plan) {
        return plan.getPlanName();
    }

    /**
     * The reason for the failure, replaced by the plan-purchase texts for the codes that have
     * one; center names where the payment was made.
     */
    public static String buildErrorMessage(Context context, int errorCode, String reason, String center) {
        return PhonePlanManager.getPurchaseErrorMessage(context, errorCode, reason, center);
    }
}
