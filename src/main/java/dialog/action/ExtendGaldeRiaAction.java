/*
 * Offers a two-step dialog to extend an owned number. show builds a tip dialog on the foreground
 * host activity. Its continue button opens a price confirmation on the app's DTActivity, and
 * confirming there marks the conversation as sensitive and asks BlockInboundSmsManager to apply
 * the extension. Both tip buttons clear the sensitive conversation id, and each button logs an
 * analytics event.
 */
package dialog.action;

import android.app.Activity;
import android.content.DialogInterface;

import app.analytics.AnalyticsLogger;
import app.core.BlockInboundSmsManager;
import app.core.OrderPriceManager;
import app.dialog2.CustomDialog;
import app.galderia.GaldeRiaNumberManager;
import app.resources.StringIds;

import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

public class ExtendGaldeRiaAction implements DialogAction {

    /**
     * The number as received; both dialogs reduce it to its prefix for lookup and display.
     */
    public String phoneNumber;

    public ExtendGaldeRiaAction(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void show(Activity hostActivity) {
        // Nothing is shown while the app is in the background or when there is no host.
        if(!DTApplication.getInstance().isInBackground() && hostActivity != null){
            String prefix = BlockInboundSmsManager.getInstance().extractNumberPrefix(phoneNumber);
            GaldeRiaItemOfMine galdeRiaItemOfMine = GaldeRiaNumberManager.getInstance().getItemByNumber(prefix);
            // No owned item for this prefix means there is nothing to extend, so no dialog
            // appears.
            if(galdeRiaItemOfMine == null){
                return;
            }
            // Captured now; the confirm dialog is hosted by this activity, not by hostActivity.
            final DTActivity dtActivity = DTApplication.getInstance().getDtActivity();
            CustomDialog.createWithNoteAndTwoButtons(hostActivity,
                    hostActivity.getString(StringIds.blocked_sensitive_sms_lock_phone_number),
                    hostActivity.getString(StringIds.blocked_sensitive_sms_renew_phone_by_year_tip, DtUtil.getFormatedGaldeRiaNumber(prefix)),
                    null, hostActivity.getString(StringIds.not_now), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    AnalyticsLogger.getInstance().logEventFull("blocked_sensitive_sms", "blocked_sensitive_sms_extend_tip_dialog_cancel", null, 0L);
                    TZLog.i("ExtendGaldeRiaDialog", "showDialogForExtendPhoneNumber, cancel");
                    BlockInboundSmsManager.getInstance().setSensitiveConversationId(null);
                }
            }, hostActivity.getString(StringIds.btn_continue), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TZLog.i("ExtendGaldeRiaDialog", "showDialogForExtendPhoneNumber, continue");
                    dialog.dismiss();
                    // Runs before the id is cleared below; the confirm dialog sets the id again
                    // only if the user confirms.
                    showExtendConfirmDialog(dtActivity, galdeRiaItemOfMine);
                    AnalyticsLogger.getInstance().logEventFull("blocked_sensitive_sms", "blocked_sensitive_sms_extend_tip_dialog_extend", null, 0L);
                    BlockInboundSmsManager.getInstance().setSensitiveConversationId(null);
                }
            });
        }
    }

    /**
     * Needs the owned item found in show; the prefix is derived again from phoneNumber for the
     * message text.
     */
    public void showExtendConfirmDialog(final Activity hostActivity, final GaldeRiaItemOfMine galdeRiaItemOfMine) {
        String prefix = BlockInboundSmsManager.getInstance().extractNumberPrefix(phoneNumber);
        int extendTotalPriceInt = OrderPriceManager.getInstance().getExtraChargeMonthsPriceForItem(galdeRiaItemOfMine);
        int extendTotalMonths = OrderPriceManager.getInstance().getExtraChargeMonthsCountForItem(galdeRiaItemOfMine);
        // The saving is the plain monthly price times the months, less the bundled price: 5 a
        // month over 12 months against 50 gives 60 - 50 = 10.
        int saverPrice = OrderPriceManager.getInstance().getPriceForGaldeRiaItem(galdeRiaItemOfMine) * extendTotalMonths - extendTotalPriceInt;
        String save_price_text = "";
        // The savings text stays empty for phone type 1 or when nothing is saved, so the format
        // argument is then an empty string.
        if(GaldeRiaNumberManager.getInstance().getPhoneTypeForMine(galdeRiaItemOfMine) != 1 && saverPrice > 0) {
            save_price_text = hostActivity.getString(StringIds.blocked_sensitive_sms_lock_phone_number_tip_saved, saverPrice);
        }
        CustomDialog.createWithNoteAndTwoButtons(hostActivity,
                hostActivity.getString(StringIds.blocked_sensitive_sms_lock_phone_number),
                hostActivity.getString(StringIds.blocked_sensitive_sms_lock_phone_number_tip, DtUtil.getFormatedGaldeRiaNumber(prefix),
                        extendTotalPriceInt, save_price_text, extendTotalMonths),
                null,
                hostActivity.getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only dismisses and logs; the sensitive id stays as the tip dialog
                        // left it.
                        dialog.dismiss();
                        TZLog.i("ExtendGaldeRiaDialog", "showExtendConfirmDialog, cancel");
                        AnalyticsLogger.getInstance().logEventFull("blocked_sensitive_sms", "blocked_sensitive_sms_extend_confirm_dialog_cancel", null, 0L);
                    }
                },
                hostActivity.getString(StringIds.private_phone_buy_bottom_btn_text),
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TZLog.i("ExtendGaldeRiaDialog", "showExtendConfirmDialog, continue");
                        dialog.dismiss();
                        // Set before the extend call, so the id is already in place while that
                        // call runs.
                        BlockInboundSmsManager.getInstance().setSensitiveConversationId(phoneNumber);
                        BlockInboundSmsManager.getInstance().handleApplyExtendPhoneNumber(galdeRiaItemOfMine);
                        AnalyticsLogger.getInstance().logEventFull("blocked_sensitive_sms", "blocked_sensitive_sms_extend_confirm_dialog_extend", null, 0L);
                    }
                });
    }

    /**
     * Static read of the number, returned as stored.
     */
    public static String getPhoneNumber(ExtendGaldeRiaAction action) {
        return action.phoneNumber;
    }
}
