package app.credit;

import android.app.Activity;
import android.content.Intent;

import me.telos.app.im.module.credit.PurchaseCreditsActivity;

/**
 * Opens the screen where the user buys or earns credits.
 */
public class GetCreditsLauncher {

    /**
     * Does nothing without an activity or while it is finishing.
     */
    public static void open(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.startActivity(new Intent(activity, PurchaseCreditsActivity.class));
    }
}
