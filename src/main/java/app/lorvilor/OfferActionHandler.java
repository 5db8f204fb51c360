package app.lorvilor;

import android.app.Activity;
import android.content.Intent;

import me.elrania.app.im.activity.FeedbackMissingCreditsOfferListActivity;
import me.elrania.app.im.lorvilor.DTLorviLorObject;

/**
 * What a tap on an offer does in the missing-credits flow once no offer tip took it over.
 */
public class OfferActionHandler {

    /**
     * A claimed offer in the missing-credits list: its page opens again, so the user can finish
     * the offer while the claim is checked.
     */
    public static void handleOfferClick(Activity activity, DTLorviLorObject offer) {
        if (activity == null || activity.isFinishing() || offer == null) {
            return;
        }
        LorviLorManager.getInstance().openClickedOffer(activity, offer);
    }

    /**
     * The missing-credit tip's action: the list of opened offers whose credits can be claimed.
     */
    public static void handleMissingCredit(Activity activity, DTLorviLorObject offer) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.startActivity(new Intent(activity, FeedbackMissingCreditsOfferListActivity.class));
    }
}
