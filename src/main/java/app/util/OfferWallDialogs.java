package app.util;

import android.app.Activity;
import android.content.DialogInterface;

import app.dialog2.CustomDialog;
import app.lorvilor.LorviLorManager;
import app.resources.StringIds;
import me.elrania.app.im.lorvilor.DTLorviLorObject;

/**
 * Follow-up dialogs of the "balance did not change" question after an offer wall offer. Offer type
 * 1 (app offers) and the other types (surveys) have their own texts. Nothing is shown without a
 * live activity.
 */
public class OfferWallDialogs {

    /**
     * Explains why the balance did not change; OK closes it.
     */
    public static void showNoChangeDialog(Activity activity, int offerType) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        int textId = offerType == 1 ? StringIds.sponsorpay_balance_no_changed_dialog_text1_dialog_text
                : StringIds.sponsorpay_balance_no_changed_survey_dialog_text1_dialog_text;
        CustomDialog.createWithNoteAndPrimaryButton(activity,
                activity.getString(StringIds.sponsorpay_balance_no_changed_dialog_title),
                activity.getString(textId), null,
                activity.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Asks to do the offer again; the positive button opens the offer, cancel closes the dialog.
     */
    public static void showRestartDialog(final Activity activity, int offerType, final DTLorviLorObject offer) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        int textId = offerType == 1 ? StringIds.sponsorpay_balance_no_changed_dialog_text23_dialog_text
                : StringIds.sponsorpay_balance_no_changed_survey_dialog_text2_dialog_text;
        CustomDialog.createWithNoteAndTwoButtons(activity,
                activity.getString(StringIds.sponsorpay_title_restart),
                activity.getString(textId), null,
                activity.getString(StringIds.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                activity.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (offer != null) {
                            LorviLorManager.getInstance().openClickedOffer(activity, offer);
                        }
                    }
                });
    }
}
