package app.permission;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import app.dialog2.BaseDialog;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StyleRes;

/**
 * For Android 12 or above, when it needs ACCESS_FINE_LOCATION permission, PreciseLocationDialog
 * will be displayed first to inform the user of precise location permission.
 */
public class PreciseLocationDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Must be non-null, since onClick calls it without a check.
     */
    public GuideListener listener;

    /**
     * Constructor method
     *
     * @param context  The context of current activity
     * @param listener notified when the user allows or skips
     */
    public PreciseLocationDialog(Context context, GuideListener listener) {
        super(context, StyleRes.PermissionGuideDialog);
        this.listener = listener;
    }

    /**
     * Needs the content view already set, or findViewById finds no buttons. The dialog ignores
     * back and outside touches, so the user must tap one of the two buttons.
     */
    public final void bindButtons() {
        findViewById(IdRes.btn_allow_access).setOnClickListener(this);
        findViewById(IdRes.btn_skip).setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.btn_allow_access) {
            // The dialog is dismissed before the listener runs, so it is gone before any
            // permission request starts.
            dismiss();

            listener.onAllow();
        } else if (id == IdRes.btn_skip) {  //skip guide
            dismiss();

            listener.onSkip();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.dialog_permission_precise_location);

        // Must come after setContentView, because the buttons are looked up in that layout.
        bindButtons();
    }

    /**
     * Guide listener interface to listen the operation behavior.
     */
    public interface GuideListener {

        void onAllow();
        void onSkip();
    }
}
