package app.util;

import android.app.Activity;
import android.content.DialogInterface;

import app.dialog2.CustomDialog;
import app.resources.StringIds;
import me.elrania.app.im.manager.DTApplication;

/**
 * Dialogs for local calls through a dial-in number (DIN).
 */
public class DinUtil {

    /**
     * Tells the user that no dial-in number can be offered for the area. Nothing is shown while
     * the app is in the background.
     */
    public static void showNoDinDialog(Activity activity) {
        if (activity == null || DTApplication.getInstance().isInBackground()) {
            return;
        }
        CustomDialog.createWithNoteAndPrimaryButton(activity,
                activity.getString(StringIds.choose_din_title),
                activity.getString(StringIds.din_choose_no_result), null,
                activity.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }
}
