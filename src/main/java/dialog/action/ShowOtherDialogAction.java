/*
 * Same flow as ShowNoticeDialogAction, but with mode 1, a PstnCallInfo and no overlay-permission
 * check. It shows only in the foreground with a host, and marks AppInfo confirmed on the first
 * show.
 */
package dialog.action;

import android.app.Activity;

import app.call.PstnCallInfo;
import app.core.AppInfo;
import app.dialog2.CallQualityFeedbackDialog2;
import app.resources.StyleRes;
import app.util.LocalInfoPrefs;

import me.elrania.app.im.manager.DTApplication;

public class ShowOtherDialogAction implements DialogAction {

    public boolean dismissable;

    public ShowOtherDialogAction(boolean dismissable) {
        this.dismissable = dismissable;
    }

    /**
     * Set through setInfo before show.
     */
    public PstnCallInfo info;

    @Override
    public void show(Activity hostActivity) {
        if(!DTApplication.getInstance().isInBackground() && hostActivity != null) {
            CallQualityFeedbackDialog2 dialog = new CallQualityFeedbackDialog2(hostActivity, StyleRes.dialog_new, 1);
            dialog.setPstnCallInfo(info);
            dialog.setCanceledOnTouchOutside(false);
            if (dismissable) {
                dialog.setFullScreen(true);
            }
            dialog.show();
            // Only the first show flips the flag and saves it; later shows skip both calls.
            if (!AppInfo.getInstance().getConfirmed()) {
                AppInfo.getInstance().setConfirmed(true);
                LocalInfoPrefs.saveIsNeedShow();
            }
        }

    }

    public void setInfo(PstnCallInfo info) {
        this.info = info;
    }
}
