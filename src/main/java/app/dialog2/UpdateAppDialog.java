/*
 * Shows an app-update prompt with the current version, the new version and a description, all
 * passed in at construction and written into the views in onCreate. The close area dismisses the
 * dialog. The cancel and confirm buttons get no listeners here, so callers reach them through the
 * getters to attach behaviour.
 */
package app.dialog2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.AppResources;

public class UpdateAppDialog extends BaseDialog {
    public LinearLayout closeLayout;
    public TextView currentVersionView;
    public TextView updateVersionView;
    public EditText describeView;
    public Button cancelButton;
    public Button confirmButton;

    public String currentVersion;
    public String updateVersion;
    public String describe;

    /**
     * Only stores the strings; the views do not exist yet, so onCreate applies them.
     */
    public UpdateAppDialog(Context context, int theme, String currentVersion, String updateVersion, String describe) {
        super(context, theme);
        this.currentVersion = currentVersion;
        this.updateVersion = updateVersion;
        this.describe = describe;
    }

    /**
     * Returns null until onCreate has run, because the buttons are looked up there, so attach
     * listeners only after the dialog has been created, for instance after show().
     */
    public Button getCancelButton() {
        return cancelButton;
    }

    public Button getConfirmButton() {
        return confirmButton;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes2.notify_update_app_dialog);

        closeLayout = (LinearLayout)findViewById(AppResources.IdRes.update_close_layout);
        currentVersionView = (TextView)findViewById(AppResources.IdRes.update_current_version);
        updateVersionView = (TextView)findViewById(AppResources.IdRes.update_update_version);
        // The description goes into an EditText rather than a TextView and is filled from the
        // constructor argument.
        describeView = (EditText)findViewById(AppResources.IdRes.update_version_describe);
        cancelButton = (Button)findViewById(AppResources.IdRes.update_cancel);
        confirmButton = (Button)findViewById(AppResources.IdRes.update_confirm);

        currentVersionView.setText(this.currentVersion);
        updateVersionView.setText(this.updateVersion);
        describeView.setText(this.describe);

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
