/*
 * Shows a dialog built from the post-notifications request layout and reports the user's choice to
 * the caller's listener, true for allow and false for skip, dismissing the dialog after each. Back
 * presses and outside taps are disabled, so only these two controls close it.
 */
package app.permission.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StyleRes;
import app.dialog2.BaseDialog;

/**
 * Displayed when application is trying to request the posting notification permission.
 */
public final class NotificationPermissionDialog extends BaseDialog {

    public final Activity activity;
    /**
     * Gets exactly one Boolean per click before the dialog dismisses itself.
     */
    public final Function1<Boolean, Unit> resultListener;

    public NotificationPermissionDialog(Activity activity, Function1<? super Boolean, Unit> listener) {
        super(activity, StyleRes.TranslucentFloatDialog);
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(listener, "listener");

        this.activity = activity;
        // The cast is unchecked but holds, since a function that accepts a supertype of Boolean
        // accepts Boolean too.
        this.resultListener = (Function1<Boolean, Unit>) listener;
    }

    public static final void onAllowClicked(NotificationPermissionDialog dialog, View view) {
        Intrinsics.checkNotNullParameter(dialog, "this$0");

        // The listener is invoked first, while the dialog is still showing, and only then is the
        // dialog dismissed.
        dialog.resultListener.invoke(Boolean.TRUE);
        dialog.dismiss();
    }

    public static final void onSkipClicked(NotificationPermissionDialog dialog, View view) {
        Intrinsics.checkNotNullParameter(dialog, "this$0");

        dialog.resultListener.invoke(Boolean.FALSE);
        dialog.dismiss();
    }

    public final void bindButtons() {
        final Button allowAccess = findViewById(IdRes.btn_allow_access);
        allowAccess.setOnClickListener(view -> {
            onAllowClicked(this, view);
        });

        // Skip is bound as a TextView under its own id, unlike allow, which is a Button.
        final TextView skip = findViewById(IdRes.tv_skip);
        skip.setOnClickListener(view -> {
            onSkipClicked(this, view);
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must exist before bindButtons looks up its controls.
        setContentView(LayoutRes2.dialog_request_post_notifications);
        bindButtons();

        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }
}
