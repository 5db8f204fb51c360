/*
 * Shows CallQualityFeedbackDialog2 in mode 2 with a FreeCallInfo, unless overlay permission is
 * still needed, the app is in the background or no host is given. The first time it shows, it
 * marks AppInfo confirmed and saves that through LocalInfoPrefs.
 */
package dialog.action;

import android.app.Activity;

import app.call.FreeCallInfo;
import app.core.AppInfo;
import app.dialog2.CallQualityFeedbackDialog2;
import app.dialog2.PermissionOverlayDialog;
import app.resources.StyleRes;
import app.util.LocalInfoPrefs;

import me.elrania.app.im.manager.DTApplication;

public class ShowNoticeDialogAction implements DialogAction {

    public boolean dismissable;

    public ShowNoticeDialogAction(boolean dismissable) {
        this.dismissable = dismissable;
    }

    /**
     * Set via setNoticeInfo before show; it is passed to the dialog as is, even if null.
     */
    public FreeCallInfo noticeInfo;

    @Override
    public void show(Activity hostActivity) {
        if (PermissionOverlayDialog.needsOverlayPermission()) {
            return;
        }
        if(!DTApplication.getInstance().isInBackground() && hostActivity != null) {
            CallQualityFeedbackDialog2 dialog = new CallQualityFeedbackDialog2(hostActivity, StyleRes.dialog_new, 2);
            dialog.setFreeCallInfo(noticeInfo);
            dialog.setCanceledOnTouchOutside(false);
            // dismissable only switches the dialog to full screen; outside touches never cancel
            // it.
            if (dismissable) {
                dialog.setFullScreen(true);
            }
            dialog.show();
            if (!AppInfo.getInstance().getConfirmed()) {
                AppInfo.getInstance().setConfirmed(true);
                LocalInfoPrefs.saveIsNeedShow();
            }
        }
    }

    public void setNoticeInfo(FreeCallInfo noticeInfo) {
        this.noticeInfo = noticeInfo;
    }
}
