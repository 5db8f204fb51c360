package shared.module.app.im.pay.pricing;

import android.content.Context;

import app.resources.StringIds;

import me.elrania.app.im.telos.model.InternationalPlan;

/**
 * The texts the card payment screens show for an international calling plan: its price in dollars
 * and its minutes, as the plan list shows them.
 */
public class InternationalPlanPricing {

    public static String getPrice(Context context, InternationalPlan plan) {
        return "$" + plan.getPrice();
    }

    public static String getAmount(Context context, InternationalPlan plan) {
        return plan.getTotalMinutes() + " " + context.getString(StringIds.international_plan_minutes);
    }
}
