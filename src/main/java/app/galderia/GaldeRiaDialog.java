/*
 * Static helpers that show dialogs about changing, losing or searching for a number and about
 * voicemail, or that route to the conditions and renewal screens, all from a caller's Activity.
 * Every public entry point first returns without doing anything when DTApplication reports the app
 * is in the background or the activity is null. The follow-up work lives in the button listeners.
 * The change-number confirm path compares the user's credit with the price from
 * GaldeRiaNumberManager. It then either opens the low-balance dialog or launches a chooser or
 * apply activity carrying the item and plan, and finishes the caller. Messages about low balance
 * and applying are built by GaldeRiaHelper.
 */
package app.galderia;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;

import app.analytics.AnalyticsLogger;
import app.core.AppInfo;
import app.dialog2.CustomDialog;
import app.resources.StringIds;
import app.telos.galderia.GaldeRiaHelper;
import app.util.CallRatesUtil;
import app.util.FilePathUtil;

import me.elrania.app.im.activity.ApplyUKGaldeRiaActivity;
import me.elrania.app.im.activity.GaldeRiaChooseActivity;
import me.elrania.app.im.activity.GaldeRiaChoosePremiumActivity;
import me.elrania.app.im.activity.GaldeRiaConditionsActivity;
import me.elrania.app.im.activity.RenewFreeTwoWeaksPhoneActivity;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.telos.model.PhoneNumberPlan;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.datatype.GaldeRiaInfoCanApply;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

public class GaldeRiaDialog {

    /**
     * Asks the user to confirm a number change at the price GaldeRiaNumberManager gives for this
     * item, and on confirm either reports low balance or moves to a number-selection screen.
     */
    public static void showChangePhoneNumDialog(final Activity activity, final GaldeRiaItemOfMine item, final PhoneNumberPlan numPlan) {
        TZLog.i("GaldeRiaDialog", "ShowDialogForChangePhoneNum");
        if (DTApplication.getInstance().isInBackground() || activity == null) {
            return;
        }
        Resources resource = activity.getResources();
        // A null item returns here, after the background check, so no price lookup or dialog
        // happens.
        if (item == null)
            return;
        // The price is read once, before the dialog is built, and captured by both the tip text
        // and the confirm listener, so the shown price and the one compared against credit are the
        // same value.
        final int price = GaldeRiaNumberManager.getInstance().getChangeNumberPrice(item);
        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TZLog.i("GaldeRiaDialog", "ShowDialogForChangePhoneNum, cancel");
                dialog.dismiss();
                AnalyticsLogger.getInstance().logEvent("change_number", "change_number_dialog_cancel");
            }
        };
        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TZLog.i("GaldeRiaDialog", "ShowDialogForChangePhoneNum, yes");
                dialog.dismiss();
                AnalyticsLogger.getInstance().logEvent("change_number", "change_number_dialog_sure");

                // The comparison uses the rounded units from calcUnitsRounded, while the text
                // shown to the user comes from formatUnits on the raw credit. For example, if
                // lastCredit is 9 and price is 10, the low-balance dialog opens; at 10 or more the
                // change proceeds.
                float credit = AppInfo.getInstance().computeVolume();
                float lastCredit = CallRatesUtil.calcUnitsRounded(credit);
                String volume = CallRatesUtil.formatUnits(credit);
                if (lastCredit < price) {
                    String displayCredits = FilePathUtil.formatBalance(volume);
                    // Returning here skips building the intent, and the calling activity is not
                    // finished, so the user stays on the current screen.
                    showChangeNumLowBalanceDialog(activity, price, displayCredits);
                    return;
                }
                Intent intent;
                int phoneType = GaldeRiaNumberManager.getInstance().getPhoneTypeForMine(item);
                // Phone types 1 and 2 go to a number chooser. Any other type goes to
                // ApplyUKGaldeRiaActivity with that type.
                if (phoneType == 1 || phoneType == 2) {
                    TZLog.d("Telos", "Change Number==> number=" + item.phoneNumber + ", payType=" + item.payType);
                    // Within the chooser branch, payType 5 opens the premium chooser in select
                    // mode 2 and payType 6 opens it in mode 3. Any other pay type uses the
                    // standard chooser, which is given the phone type and a flag marking it as a
                    // change rather than a new number.
                    if (item.payType == 5) {
                        intent = new Intent(activity, GaldeRiaChoosePremiumActivity.class);
                        intent.putExtra("field_select_mode", 2);
                    } else if (item.payType == 6) {
                        intent = new Intent(activity, GaldeRiaChoosePremiumActivity.class);
                        intent.putExtra("field_select_mode", 3);
                    } else {
                        intent = new Intent(activity, GaldeRiaChooseActivity.class);
                        intent.putExtra("applyPhoneType", phoneType);
                        intent.putExtra("field_is_change_number", true);
                    }
                } else {
                    intent = new Intent(activity, ApplyUKGaldeRiaActivity.class);
                    intent.putExtra("applyPhoneType", phoneType);
                }
                // Item and plan are attached after the branch, so every target activity receives
                // both extras under the same keys.
                intent.putExtra("GaldeRiaItemOfMine", item);
                intent.putExtra("PhoneNumberPlan", numPlan);
                activity.startActivity(intent);
                // The caller is finished only after the next screen has been started, so the flow
                // replaces the current screen instead of stacking on it.
                activity.finish();
            }
        };
        // The tip string is formatted with the price as text. The "no" button logs a cancel event
        // and the "yes" button runs the credit check above.
        CustomDialog.createWithNoteAndTwoButtons(activity, resource.getString(StringIds.private_phone_setting_change_dialog),
                resource.getString(StringIds.private_phone_setting_change_dialog_tip, "" + price),
                null, resource.getString(StringIds.no), noListener, resource.getString(StringIds.yes), yesListener);
    }

    /**
     * Formats the needed amount and the already formatted balance into the low-balance message. It
     * logs an analytics event before handing off to GaldeRiaHelper, which also receives the value
     * 1.
     */
    public static void showChangeNumLowBalanceDialog(Activity activity, int needVolume, String displayCredits) {
        TZLog.i("GaldeRiaDialog", "ShowDialogForChangePhoneNumLowBalance");
        if (DTApplication.getInstance().isInBackground() || activity == null) {
            return;
        }
        Resources resource = activity.getResources();
        AnalyticsLogger.getInstance().logEvent("change_number", "change_number_low_balance");
        GaldeRiaHelper.createLowBalanceDialogWithTracking(activity, activity.getString(StringIds.private_phone_setting_change_dialog_tip_low, needVolume, displayCredits), 1);
    }

    /**
     * Opens the conditions screen for the given type, passing the type through unchanged.
     */
    public static void openGaldeRiaConditions(Activity activity, int type) {
        if (DTApplication.getInstance().isInBackground() || activity == null) {
            return;
        }
        GaldeRiaConditionsActivity.startWithConditionType(activity, type);
    }

    /**
     * Unlike the other helpers, the item null check runs before the background check. Pay type 1
     * opens the renewal screen with the item, and any other pay type opens the conditions screen
     * for that item. The caller is not finished in either case.
     */
    public static void openRenewOrConditions(Activity activity, GaldeRiaItemOfMine item) {
        if (item == null) {
            return;
        }
        if (DTApplication.getInstance().isInBackground() || activity == null) {
            return;
        }
        int payType = item.getPayType();
        if (payType == 1) {
            Intent intent = new Intent(activity, RenewFreeTwoWeaksPhoneActivity.class);
            intent.putExtra("GaldeRiaItemOfMine", item);
            activity.startActivity(intent);
        } else {
            GaldeRiaConditionsActivity.startWithPhoneItem(activity, item);
        }
    }

    /**
     * Tells the user a chosen number is unavailable, showing it in display format. The OK button
     * releases the number and may reopen a selection screen.
     */
    public static void showPhoneNoUnavailableDialog(final Activity activity, final String number, final String searchCode, final GaldeRiaInfoCanApply canApplyItem, final int payType) {
        if (DTApplication.getInstance().isInBackground() || activity == null) {
            return;
        }

        TZLog.i("GaldeRiaDialog", "ShowDialogForPhoneNoUnavailable, phoneNum:" + number);
        final String displayNum = DtUtil.getFormatedGaldeRiaNumber(number);
        Resources resource = activity.getResources();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The number is released before any navigation, whether or not canApplyItem is
                // present.
                GaldeRiaNumberManager.getInstance().releaseNumber(number);
                if (canApplyItem != null) {
                    Intent intent;
                    // Country code 1 reopens a chooser, premium for pay types 5 and 6, and keeps
                    // the search code. Other country codes map to a phone type for
                    // ApplyUKGaldeRiaActivity instead.
                    if (canApplyItem.countryCode == 1) {
                        if (payType == 5 || payType == 6) {
                            intent = new Intent(activity, GaldeRiaChoosePremiumActivity.class);
                        } else {
                            intent = new Intent(activity, GaldeRiaChooseActivity.class);
                        }
                        // The search code is forwarded only on the country-code-1 path, so the
                        // reopened chooser can resume the same search. ApplyUKGaldeRiaActivity
                        // gets only a phone type.
                        intent.putExtra("SearchCode", searchCode);
                    } else {
                        // The phone type for the apply screen is derived from the item's country
                        // code by GaldeRiaNumberManager, not from the payType argument.
                        int phoneType = GaldeRiaNumberManager.getInstance().getPhoneTypeForCountryCode(canApplyItem.countryCode);
                        intent = new Intent(activity, ApplyUKGaldeRiaActivity.class);
                        intent.putExtra("applyPhoneType", phoneType);
                    }
                    activity.startActivity(intent);
                }
                // Finish sits outside the canApplyItem check, so the caller closes even when no
                // new screen is started.
                activity.finish();
            }
        };
        CustomDialog.createWithNoteAndPrimaryButton(activity, resource.getString(StringIds.private_phone_dialog_unavailable),
                resource.getString(StringIds.private_phone_dialog_unavailable_text, displayNum),
                null, resource.getString(StringIds.ok), listener);
    }

    /**
     * Reports a failed number search with a single close button that only dismisses the dialog.
     * There is no retry or navigation.
     */
    public static void showSearchPhoneFailedDialog(final Activity activity) {
        if (DTApplication.getInstance().isInBackground() || activity == null) {
            return;
        }
        Resources resource = activity.getResources();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        CustomDialog.createWithNoteAndPrimaryButton(activity, resource.getString(StringIds.private_phone_get_a_phone_num),
                resource.getString(StringIds.private_phone_dialog_search_phone_failed),
                null, resource.getString(StringIds.close), listener);
    }

    /**
     * Informational dialog for a failed voicemail upload. OK only dismisses it.
     */
    public static void showVoicemailUploadFailedDialog(final Activity activity) {
        if (DTApplication.getInstance().isInBackground() || activity == null) {
            return;
        }
        Resources resource = activity.getResources();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        CustomDialog.createWithNoteAndPrimaryButton(activity, resource.getString(StringIds.info),
                resource.getString(StringIds.private_phone_dialog_voicemail_upload_failed_text),
                null, resource.getString(StringIds.ok), listener);
    }

    /**
     * Informational dialog for a successful voicemail upload. OK only dismisses it.
     */
    public static void showVoicemailUploadOkDialog(final Activity activity) {
        if (DTApplication.getInstance().isInBackground() || activity == null) {
            return;
        }
        Resources resource = activity.getResources();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        CustomDialog.createWithNoteAndPrimaryButton(activity, resource.getString(StringIds.info),
                resource.getString(StringIds.private_phone_dialog_voicemail_upload_ok_text),
                null, resource.getString(StringIds.ok), listener);
    }

    /**
     * Shows the shared low-balance dialog, with authToken formatted into the no-credit message
     * text.
     */
    public static void showVoicemailNoCreditDialog(Activity activity, String authToken) {
        if (DTApplication.getInstance().isInBackground() || activity == null) {
            return;
        }
        GaldeRiaHelper.createLowBalanceDialog(activity, activity.getString(StringIds.private_phone_dialog_voicemail_no_credit_text, authToken));
    }

    /**
     * A null item is rejected along with the background and activity checks. Cancel only dismisses
     * the dialog, while OK dismisses it and then asks VoicemailManager to order voicemail for this
     * item.
     */
    public static void showVoicemailOrderDialog(final Activity activity, final GaldeRiaItemOfMine item) {
        if (DTApplication.getInstance().isInBackground() || activity == null || item == null) {
            return;
        }
        TZLog.i("GaldeRiaDialog", "ShowDialogForVoicemailOrder, item:" + item.getPhoneNumber());
        Resources resource = activity.getResources();
        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TZLog.i("GaldeRiaDialog", "ShowDialogForVoicemailOrder, dismiss.");
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TZLog.i("GaldeRiaDialog", "ShowDialogForVoicemailOrder, apply.");
                dialog.dismiss();
                VoicemailManager.getInstance().orderVoicemail(activity, item);
            }
        };
        Dialog dialog = CustomDialog.createWithNoteAndTwoButtons(activity, resource.getString(StringIds.private_phone_dialog_voicemail),
                resource.getString(StringIds.private_phone_dialog_voicemail_text),
                null, resource.getString(StringIds.cancel), noListener, resource.getString(StringIds.ok), yesListener);
        // The dialog returned by CustomDialog is null-checked before a cancel listener is
        // attached. The listener's body is empty, so cancelling the dialog triggers no further
        // action.
        if (dialog != null) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }
    }

    /**
     * Informational dialog shown when the voicemail time is too short. OK only dismisses it.
     */
    public static void showVoicemailTimeLessDialog(final Activity activity) {
        if (DTApplication.getInstance().isInBackground() || activity == null) {
            return;
        }
        Resources resource = activity.getResources();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        CustomDialog.createWithNoteAndPrimaryButton(activity, resource.getString(StringIds.info),
                resource.getString(StringIds.private_phone_dialog_voicemail_time_less_text),
                null, resource.getString(StringIds.ok), listener);
    }

    /**
     * Shows the applying-in-progress text through the same GaldeRiaHelper dialog used for low
     * balance.
     */
    public static void showApplyingDialog(Activity activity) {
        if (DTApplication.getInstance().isInBackground() || activity == null) {
            return;
        }
        GaldeRiaHelper.createLowBalanceDialog(activity, activity.getString(StringIds.private_phone_dialog_applying_second_text));
    }

}
