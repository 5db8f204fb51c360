package app.dialog2;

import android.app.Activity;
import android.content.DialogInterface;

import app.resources.StringIds;
import me.elrania.app.im.manager.DTApplication;

/**
 * Dialog shown when a number dialled from the keypad could not be called. Like the other keypad
 * dialogs in CreditDialogUtil, nothing is shown while the app is in the background or without an
 * activity.
 */
public class KeypadCallFailedDialogs {

    /**
     * The number typed cannot be called as it is (a code 1 number under ten digits, with no area
     * code to offer); OK closes the dialog.
     */
    public static void showInvalidNumberDialog(Activity activity) {
        if (DTApplication.getInstance().isInBackground() || activity == null) {
            return;
        }
        CustomDialog.createWithNoteAndPrimaryButton(activity,
                activity.getString(StringIds.invalid_number),
                activity.getString(StringIds.keypad_invalid_num_tip), null,
                activity.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * The number that failed is named in the text; OK closes the dialog.
     */
    public static void showCallFailed(Activity activity, String wholeNumber) {
        if (DTApplication.getInstance().isInBackground() || activity == null) {
            return;
        }
        CustomDialog.createWithNoteAndPrimaryButton(activity,
                activity.getString(StringIds.keypad_call_failed_dialog_title),
                activity.getString(StringIds.keypad_call_failed_dialog_content, wholeNumber), null,
                activity.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }
}
