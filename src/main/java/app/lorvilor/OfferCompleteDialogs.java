/*
 * Shows the completion dialog for a finished offer and records an analytics event with the offer
 * type. A null activity or offer is ignored.
 */
package app.lorvilor;

import android.app.Activity;
import android.app.Dialog;

import app.resources.AppResources;
import app.analytics.AnalyticsEvents;
import app.analytics.AnalyticsLogger;
import app.dialog2.SponsorPayOfferDialog;

import me.elrania.app.im.lorvilor.DTLorviLorObject;
import me.syvovik.app.im.log.TZLog;

public class OfferCompleteDialogs {
    public static void showOfferCompleteDialog(Activity activity, DTLorviLorObject offer) {
        if (activity == null || offer == null) {
            return;
        }

        int type = offer.getOffertype();
        TZLog.d("OfferWallDialogMgr", "showOfferCompleteDialogForMyBalanceNoChanged..." + "type=" + type);

        AnalyticsLogger.getInstance().
                logEventWithDetails("super_offerwall", AnalyticsEvents.OFFER_COMPLETE,
                        "offer_type", type);

        // The dialog is built with the offer type and cannot be dismissed by touching outside it.
        Dialog dialog = new SponsorPayOfferDialog(activity,type, offer, AppResources.StyleRes.dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
