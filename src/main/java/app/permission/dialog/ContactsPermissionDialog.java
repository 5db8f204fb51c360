/*
 * Shows a dialog built from the contacts-request layout and turns the user's choice into one
 * Boolean for the caller's listener: allow gives true, skip gives false, and either one then
 * dismisses the dialog. Back presses and outside taps cannot close it, so the two buttons are the
 * user's only way out.
 */
package app.permission.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StyleRes;
import app.dialog2.BaseDialog;

import me.elrania.app.im.dialog.requestcontact.ContactsScene;

/**
 * Displayed when application is trying to request access to the contacts.
 */
public final class ContactsPermissionDialog extends BaseDialog {

    public final Activity activity;
    /**
     * Receives true or false from the two click handlers; the constructor rejects a null listener.
     */
    public final Function1<Boolean, Unit> resultListener;

    public ContactsPermissionDialog(Activity activity, ContactsScene contactsScene,
                                    Function1<? super Boolean, Unit> listener) {
        super(activity, StyleRes.TranslucentFloatDialog);
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(contactsScene, "scene");
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.activity = activity;
        // The unchecked cast holds because a function that accepts any supertype of Boolean also
        // accepts a Boolean.
        resultListener = (Function1<Boolean, Unit>) listener;
    }

    /**
     * Runs the listener before dismissing, so the listener executes while the dialog is still on
     * screen.
     */
    public static final void onAllowClicked(ContactsPermissionDialog dialog, View view) {
        Intrinsics.checkNotNullParameter(dialog, "this$0");

        dialog.resultListener.invoke(Boolean.TRUE);
        dialog.dismiss();
    }

    public static final void onSkipClicked(ContactsPermissionDialog dialog, View view) {
        Intrinsics.checkNotNullParameter(dialog, "this$0");

        dialog.resultListener.invoke(Boolean.FALSE);
        dialog.dismiss();
    }

    public final void bindButtons() {
        final Button allowAccess = findViewById(IdRes.btn_allow_access);
        allowAccess.setOnClickListener(view -> {
            onAllowClicked(this, view);
        });

        final Button skip = findViewById(IdRes.btn_skip);
        skip.setOnClickListener(view -> {
            onSkipClicked(this, view);
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set before bindButtons, because its findViewById calls find no
        // buttons until then.
        setContentView(LayoutRes2.dialog_request_contacts);
        bindButtons();

        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }
}
