/*
 * Static helpers that show one-button notice dialogs for low balance, dialling problems and PayPal
 * outcomes. Each first returns early when the application reports it is in the background or no
 * usable activity is at hand. The methods without an activity parameter take the current one from
 * DTApplication. Every OK listener only dismisses its dialog. showErrorCodeDialog alone falls back
 * to a system notification instead of showing nothing.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import app.resources.AppResources;
import app.telos.galderia.GaldeRiaHelper;
import app.util.ToolsForNotification;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

public class CreditDialogUtil {

    /**
     * Needs an activity to read the message string and to host the dialog; building and showing it
     * is left to GaldeRiaHelper.
     */
    public static void showLowBalanceDialog(Activity activity) {
        // The background check runs first, so nothing is shown while the app is backgrounded even
        // if an activity is passed.
        if (DTApplication.getInstance().isInBackground()||activity == null) {
            return;
        }
        GaldeRiaHelper.createLowBalanceDialog(activity,activity.getString(AppResources.StringIds.keypad_low_balance_dialog_content));
    }
    
    public static void showNoAreaCodeDialog(Activity activity) {
        if (DTApplication.getInstance().isInBackground()||activity == null) {
            return;
        }
        // Touching outside is disabled, so an outside tap does not close this notice.
        CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getString(AppResources.StringIds.keypad_no_area_code_dialog_title), activity.getString(AppResources.StringIds.keypad_no_area_code_dialog_content), null, activity.getString(AppResources.StringIds.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCanceledOnTouchOutside(false);

    }
    
    public static void showNoCountryCodeDialog(Activity activity) {
        if (DTApplication.getInstance().isInBackground()||activity == null) {
            return;
        } 
        CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getString(AppResources.StringIds.keypad_no_country_code_dialog_title), activity.getString(AppResources.StringIds.keypad_no_country_code_dialog_content), null, activity.getString(AppResources.StringIds.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCanceledOnTouchOutside(false);

    }
    
    /**
     * Logs the code, then picks one of three outcomes: a notification when the app is backgrounded
     * or has no live activity, a notification when the current activity is not the credits screen,
     * or an error dialog otherwise.
     */
    public static void showErrorCodeDialog(int errorCode,String msg) {
        TZLog.i("CreditDialogUtil", "showErroCodeDialog, errorCode:" + errorCode);
        Activity activity = DTApplication.getInstance().getDtActivity();
        // send notification push show info out of app
        if (DTApplication.getInstance().isInBackground() || activity == null || activity.isFinishing()) {
            String title = DTApplication.getInstance().getString(AppResources.StringIds.paypal_error_pending_title);
            String content = DTApplication.getInstance().getString(AppResources.StringIds.paypal_error_pending_conent);
            // Notification text comes from the pending strings, not from errorCode or msg, so
            // those values reach the user only through the dialog below.
            ToolsForNotification.showTipsPush(DTApplication.getInstance(), content, title, 8002);
            return;
        }
        // Compares exact classes, so a subclass of the credits activity counts as another screen
        // and gets the notification.
        if (!activity.getClass().equals(GaldeRiaHelper.creditsActivityClass)) {
            String title = DTApplication.getInstance().getString(AppResources.StringIds.paypal_error_pending_title);
            String content = DTApplication.getInstance().getString(AppResources.StringIds.paypal_error_pending_conent);
            ToolsForNotification.showTipsPush(DTApplication.getInstance(), content, title, 8002);
            return;
        }
        // The code becomes a string through "" + errorCode and fills the paypal_error_code format
        // together with msg; code 10 and msg "x" pass the arguments "10" and "x".
        CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getString(AppResources.StringIds.error), activity.getString(AppResources.StringIds.paypal_error_code, ""+errorCode, msg),
                null, activity.getString(AppResources.StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCanceledOnTouchOutside(false);
    }
    
    /**
     * Unlike the error case, nothing is shown when the app is backgrounded or no activity is live,
     * and the dialog keeps its default touch-outside behaviour.
     */
    public static void showPaypalPendingDialog() {
        Activity activity = DTApplication.getInstance().getDtActivity();
        if (DTApplication.getInstance().isInBackground() || activity == null || activity.isFinishing()) {
            return;
        }
        TZLog.i("CreditDialogUtil", "showPayaplPendingDailog");
        CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getString(AppResources.StringIds.warning), activity.getString(AppResources.StringIds.paypal_error_pending_conent),
                null, activity.getString(AppResources.StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }
    
    public static void showPaypalSuccessDialog() {
        Activity activity = DTApplication.getInstance().getDtActivity();
        if (DTApplication.getInstance().isInBackground() || activity == null || activity.isFinishing()) {
            return;
        }
        TZLog.i("CreditDialogUtil", "showPaypalSuccessDialog");
        // The returned dialog is kept only to block closing by an outside touch; the back key can
        // still cancel it.
        android.app.Dialog dialog = CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getString(AppResources.StringIds.paypal_pay_success), activity.getString(AppResources.StringIds.paypal_pay_content),
                null, activity.getString(AppResources.StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.setCanceledOnTouchOutside(false);
    }
    
    /**
     * A null activity is allowed and replaced by the application's current activity; desNumber
     * fills the message format.
     */
    public static void showWrongNumberDialog(Activity activity,String desNumber) {
        if (DTApplication.getInstance().isInBackground()) {
            return;
        }
        if (activity == null) {
            activity = DTApplication.getInstance().getDtActivity();
        }
        if (activity == null) {
            return;
        }
        
        Dialog dialog = CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getString(AppResources.StringIds.keypad_wrong_number_dialog_title), activity.getString(AppResources.StringIds.keypad_wrong_number_dialog_content,desNumber), null, activity.getString(AppResources.StringIds.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // With both flags off, neither an outside touch nor the back key closes the dialog, so
        // only the OK button dismisses it.
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);    
        }
    }

}
