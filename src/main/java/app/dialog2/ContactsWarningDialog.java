/*
 * Shows a contacts warning layout and hands its ok, cancel and privacy buttons to callers, who
 * attach their own listeners.
 */
package app.dialog2;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import app.resources.AppResources;

public class ContactsWarningDialog extends BaseDialog {

    public Button privacyButton;
    public Button cancelButton;
    public Button okButton;

    public ContactsWarningDialog(Activity context, int theme) {
        super(context, theme);
    }

    public Button getCancelButton() {
        return cancelButton;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(AppResources.LayoutRes2.warning_find_friend_in_contacts_second);

        // The buttons are only looked up here, so each getter returns null until the dialog has
        // been created, as by show().
        this.okButton = (Button) findViewById(AppResources.IdRes.btn_ok);
        this.cancelButton = (Button) findViewById(AppResources.IdRes.btn_cancel);
        this.privacyButton = (Button) findViewById(AppResources.IdRes.btn_privacy);

    }

    public Button getOkButton() {
        return okButton;
    }

    public Button getPrivacyButton() {
        return privacyButton;
    }
}
