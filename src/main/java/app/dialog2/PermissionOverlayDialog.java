/*
 * Prompts for the overlay permission on API 29 and later through static entry points that share
 * one overlayDialog reference. Neither show method shows over CallActivity or when the permission
 * is already held. showOverlayIfNeeded runs only when no call is in progress and shows the prompt
 * once, recorded by a call-end flag. showOverlayForPhone shows it at most once a day, recorded by
 * a saved time. dismissOverlayIfGranted closes the dialog once permission is held, and
 * needsOverlayPermission reports whether the prompt is showing or still due.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import app.resources.AppResources;
import app.call.CallManager;
import app.permission.overlay.OverlayPermissionHelper;
import app.util.DateUtils;
import app.util.LocalInfoPrefs;

import me.elrania.app.im.activity.CallActivity;
import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.call.DTCall;
import me.elrania.app.im.manager.DTApplication;

public class PermissionOverlayDialog extends Dialog implements View.OnClickListener {
    
    /**
     * Both show methods set it, and it is never cleared, so readers also check isShowing().
     */
    public static Dialog overlayDialog;

    public PermissionOverlayDialog(Context context) {
        super(context, AppResources.StyleRes.PermissionGuideDialog);
    }

    /**
     * The IllegalArgumentException that Android's dismiss can throw when the window is no longer
     * attached is ignored.
     */
    public static void dismissOverlayIfGranted() {
        if (Build.VERSION.SDK_INT >= 29) {
            if (overlayDialog != null && overlayDialog.isShowing()) {
                boolean granted = OverlayPermissionHelper.getInstance().hasOverlayPermission(DTApplication.getInstance());
                if (granted) {
                    Dialog dlg = overlayDialog;
                    if (dlg != null && dlg.isShowing()) {
                        try {
                            overlayDialog.dismiss();
                        } catch (IllegalArgumentException e) {
                            // ignore
                        }
                    }
                }
            }
        }
    }

    public static void showOverlayIfNeeded() {
        // A current call that has not ENDED blocks the prompt; with no current call it may go
        // ahead.
        DTCall currentCall = CallManager.getInstance().getCurrentCall();
        if (currentCall != null) {
            DTCall.CallState callState = currentCall.getCallState();
            if (callState != DTCall.CallState.ENDED) {
                return;
            }
        }

        if (Build.VERSION.SDK_INT >= 29) {
            boolean hasPerm = OverlayPermissionHelper.getInstance().hasOverlayPermission(DTApplication.getInstance());
            if (hasPerm) {
                return;
            }
            if (LocalInfoPrefs.isOverlayDialogCallEndShown()) {
                return;
            }

            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity != null) {
                if (activity instanceof CallActivity) {
                    return;
                }
                overlayDialog = new PermissionOverlayDialog(activity);
                overlayDialog.show();
                // Marking it after showing limits this path to one prompt ever;
                // needsOverlayPermission reads the same flag.
                LocalInfoPrefs.markOverlayDialogCallEndShown();
            }
        }
    }

    public static void showOverlayForPhone() {
        if (Build.VERSION.SDK_INT >= 29) {
            boolean hasPerm = OverlayPermissionHelper.getInstance().hasOverlayPermission(DTApplication.getInstance());
            if (hasPerm) {
                return;
            }

            boolean isBlocked = isPhoneStateBlocked();
            if (isBlocked) {
                return;
            }

            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity != null) {
                if (activity instanceof CallActivity) {
                    return;
                }
                overlayDialog = new PermissionOverlayDialog(activity);
                overlayDialog.show();
                LocalInfoPrefs.saveOverlayDialogHistoryTime();
            }
        }
    }

    /**
     * True when the last phone-state prompt time falls on today, as DateUtils.isToday judges it.
     */
    public static boolean isPhoneStateBlocked() {
        long historyTime = LocalInfoPrefs.getOverlayDialogHistoryTime();
        return DateUtils.isToday(historyTime);
    }

    /**
     * True while the prompt is on screen. Otherwise true only on API 29 and later when the
     * permission is missing and the call-end prompt was never shown. Below API 29 it is false
     * unless a dialog is showing.
     */
    public static boolean needsOverlayPermission() {
        if (overlayDialog != null && overlayDialog.isShowing()) {
            return true;
        }

        boolean needsPermission = false;
        if (Build.VERSION.SDK_INT >= 29) {
            boolean hasPerm = OverlayPermissionHelper.getInstance().hasOverlayPermission(DTApplication.getInstance());
            if (hasPerm) {
                needsPermission = false;
            } else if (LocalInfoPrefs.isOverlayDialogCallEndShown()) {
                needsPermission = false;
            } else {
                needsPermission = true;
            }
        }
        return needsPermission;
    }

    @Override
    public void onClick(View v) {
        // Only requests the permission and leaves this dialog up.
        if (v.getId() == AppResources.IdRes.btn_allow_access) {
            OverlayPermissionHelper.getInstance().requestOverlayPermission(DTApplication.getInstance());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes2.dialog_overlay_permission);
        // Not cancelable, so back cannot close it; dismissOverlayIfGranted is what closes it once
        // permission is granted.
        setCancelable(false);
        findViewById(AppResources.IdRes.btn_allow_access).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
