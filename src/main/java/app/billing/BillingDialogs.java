/*
 * Static helpers that tell the user about billing problems through CustomDialog dialogs or toasts.
 * Every dialog method first checks that the activity exists and is not finishing, so nothing is
 * attached to a window that is going away. The toast methods use the application context and need
 * no activity. The retry and pending dialogs are non-cancelable, so back presses and outside
 * touches do not close them, and both offer a button that opens FeedbackForMoreActivity.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;

import app.dialog2.CustomDialog;
import app.resources.StringIds;
import app.util.ToastUtil;

import me.elrania.app.im.activity.FeedbackForMoreActivity;
import me.elrania.app.im.manager.DTApplication;

public class BillingDialogs {

    public static void showRetryDialog(Activity activity, boolean forSubs, OnClickListener retryOnClick) {
        if(null != activity && !activity.isFinishing()) {
            CustomDialog.createWithNoteAndTwoButtons(activity,
                activity.getString(StringIds.warning),
                activity.getString(StringIds.deliver_failed_des_redo),
                null,
                activity.getString(StringIds.dialog_disconnected_retry),
                new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // retryOnClick receives this dialog and the button index, so it can use them
                    // before the dismiss that follows.
                    retryOnClick.onClick(dialog, which);
                    dialog.dismiss();
                }

            }, activity.getString(StringIds.contact_us),
                new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(activity, FeedbackForMoreActivity.class));
                    }

                }).setCancelable(false);
        }
    }

    public static void showPendingTipDialog(Activity activity) {
        if(null != activity && !activity.isFinishing()) {
            // The contact button label here is read from the application context rather than the
            // activity, using the same string id.
            CustomDialog.createWithNoteAndTwoButtons(activity,
                activity.getString(StringIds.warning),
                activity.getString(StringIds.google_play_error_pending_tip_conent),
                null,
                activity.getString(StringIds.ok),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                DTApplication.getInstance().getApplicationContext().getString(StringIds.contact_us),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.startActivity(new Intent(activity, FeedbackForMoreActivity.class));
                    }
                }).setCancelable(false);
        }
    }

    public static void showInvalidCreditsDialog(Activity activity) {
        if(null != activity && !activity.isFinishing()) {
            // A single cancel button that only dismisses the dialog.
            CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getString(StringIds.error),
                activity.getString(StringIds.more_get_credits_error_invalid),
                null, activity.getString(StringIds.cancel),
                new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Shows the create-order error string as a toast through the application context, so no
     * activity is needed.
     */
    public static void showCreateOrderError() {
        Context mContext = DTApplication.getInstance();
        ToastUtil.showText(DTApplication.getInstance(), mContext.getString(StringIds.pay_google_play_create_order_error));
    }

    public static void showQuotaNotEnoughDialog(Activity activity, int limit, int used) {
        if(activity != null && !activity.isFinishing()) {
            // 200 is the free-quota threshold. At 200 or more, the message names both the limit
            // and the free amount; below it, only the limit. For example, limit 1000 and used 700
            // gives free 300 and the enable text. Used 850 gives free 150 and the disable text, as
            // does any used value above the limit, since free then goes negative.
            int minPaidCredits = 200;
            String note = activity.getString(StringIds.pay_google_play_quota_not_enough_note);
            int free = limit - used;
            String msg = free >= minPaidCredits
                    ? activity.getString(StringIds.pay_google_play_quota_not_enough_enable, limit, free)
                    : activity.getString(StringIds.pay_google_play_quota_not_enough_disable, limit);
            CustomDialog.createWithNoteAndPrimaryButton(activity,
                activity.getString(StringIds.info),
                msg, note, activity.getString(StringIds.ok), new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    public static void showCreateOrderFailed() {
        Context mContext = DTApplication.getInstance();
        ToastUtil.showText(DTApplication.getInstance(), mContext.getString(StringIds.pay_google_play_create_order_failed));
    }
}
