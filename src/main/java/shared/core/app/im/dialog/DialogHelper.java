package shared.core.app.im.dialog;

import android.content.Context;
import android.content.DialogInterface;

import app.dialog2.CustomDialog;

/**
 * Short forms for the app's dialogs (CustomDialog): a message with one button, or with two. Like
 * CustomDialog, a dialog is queued while another one shows.
 */
public class DialogHelper {

    /**
     * Title, message, optional note and a single button.
     */
    public static CustomDialog showDialog(Context context, CharSequence title, CharSequence message, CharSequence note,
                                          CharSequence buttonText, DialogInterface.OnClickListener listener) {
        return CustomDialog.createWithNoteAndPrimaryButton(context, title, message, note, buttonText, listener);
    }

    public static CustomDialog showAlertDialog(Context context, CharSequence title, CharSequence message, CharSequence note,
                                               CharSequence buttonText, DialogInterface.OnClickListener listener) {
        return showDialog(context, title, message, note, buttonText, listener);
    }

    /**
     * Title, message, optional note and two buttons; the first is the left (negative) one.
     */
    public static CustomDialog showTwoButtonDialog(Context context, CharSequence title, CharSequence message, CharSequence note,
                                                   CharSequence firstText, DialogInterface.OnClickListener firstListener,
                                                   CharSequence secondText, DialogInterface.OnClickListener secondListener) {
        return CustomDialog.createWithNoteAndTwoButtons(context, title, message, note, firstText, firstListener,
                secondText, secondListener);
    }

    public static CustomDialog showConfirmDialog(Context context, CharSequence title, CharSequence message, CharSequence note,
                                                 CharSequence firstText, DialogInterface.OnClickListener firstListener,
                                                 CharSequence secondText, DialogInterface.OnClickListener secondListener) {
        return showTwoButtonDialog(context, title, message, note, firstText, firstListener, secondText, secondListener);
    }

    /**
     * A CustomDialog builder whose show() builds and shows the dialog.
     */
    public static class Builder extends CustomDialog.Builder {
        public Builder(Context context) {
            super(context);
        }

        public CustomDialog show() {
            return showDialog();
        }
    }
}
