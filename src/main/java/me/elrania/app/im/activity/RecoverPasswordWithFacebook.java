/*
 * Lets the user recover a password by signing in with Facebook. A tap on the login button checks
 * the network, logs out of Facebook, and starts a Facebook login. On success the pending dialog is
 * cancelled and the returned user id is compared with AppInfo's register value. A match opens
 * MoreSetupPasswordActivity in "recover" mode; otherwise an error dialog appears, and its OK
 * button logs out again.
 */
package me.elrania.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.dialog2.CustomDialog;
import app.facebook.FacebookManager;
import app.core.AppInfo;
import app.core.NotificationSettings;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.NetworkUtil;

import me.syvovik.app.im.log.TZLog;

public class RecoverPasswordWithFacebook extends DTActivity implements View.OnClickListener {

    public LinearLayout backLayout;
    public Button loginButton;

    /**
     * Must run after setContentView, which onCreate calls first.
     */
    public final void bindViews() {
        backLayout = (LinearLayout) findViewById(IdRes.recover_password_with_facebook_back);
        backLayout.setOnClickListener(this);

        loginButton = (Button) findViewById(IdRes.recover_password_with_facebook_btn);
        loginButton.setOnClickListener(this);
    }

    /**
     * Static helpers let the login callback call the activity's private flow through an explicit
     * activity reference.
     */
    public static void navigateToSetupPassword(RecoverPasswordWithFacebook activity) {
        activity.openSetupPassword();
    }

    public static void showRecoverFailed(RecoverPasswordWithFacebook activity) {
        activity.showRecoverFailedDialog();
    }

    public final void showRecoverFailedDialog() {
        String message = getResources().getString(StringIds.recover_password_failed);
        String okStr = getResources().getString(StringIds.ok);
        String title = getResources().getString(StringIds.error);
        // The OK button logs out of Facebook so that the failed account does not stay signed in.
        CustomDialog.createWithNoteAndPrimaryButton(this, title, message, null,
                okStr,  (dialog, which) -> {
                    dialog.dismiss();
                    FacebookManager.getInstance().logOut2();
                });
    }

    public final void openSetupPassword() {
        Intent intent = new Intent(this, MoreSetupPasswordActivity.class);
        intent.putExtra("type", "recover");
        intent.putExtra("password", NotificationSettings.getInstance().getSoundPath());
        // REORDER_TO_FRONT brings an existing MoreSetupPasswordActivity in the task forward
        // instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to FacebookManager, whatever its request code.
        FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == IdRes.recover_password_with_facebook_back) {
            finish();
        } else if (id == IdRes.recover_password_with_facebook_btn) {
            // Without a network the tap does nothing and shows no message.
            if (!NetworkUtil.isNetworkAvailable(this)) {
                return;
            }

            FacebookManager.getInstance().logOut2();
            FacebookManager.getInstance().loginWithFacebook(new FacebookManager.LoginCallback() {

                @Override
                public void onLoginSuccess(String userId, String userName, String accessToken) {
                    TZLog.i("RecoverPasswordWithFacebook", "userId..." + userId + "  userName  " + userName);
                    cancelPendingDialog();

                    // A null user id, or one that differs from the AppInfo value, leads to the
                    // failure dialog.
                    if (userId != null && userId.equals(AppInfo.getInstance().getRegisterUrl())) {
                        navigateToSetupPassword(RecoverPasswordWithFacebook.this);
                    } else {
                        showRecoverFailed(RecoverPasswordWithFacebook.this);
                    }
                }

                @Override
                public void onCancel2() {
                    showWaitingDialog(StringIds.wait);
                    TZLog.i("RecoverPasswordWithFacebook", "onLoginSuccess");
                }

                @Override
                public void onError2(final int error, final String errorInfo) {
                    // Every error shows the same short toast; the error code and text are not
                    // displayed.
                    Toast.makeText(RecoverPasswordWithFacebook.this, "facebook login failed", Toast.LENGTH_SHORT).show();
                }
            }, this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.more_recover_password_with_facebook);
        bindViews();
    }
}
