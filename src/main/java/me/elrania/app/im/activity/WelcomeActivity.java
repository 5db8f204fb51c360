package me.elrania.app.im.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.activation.ActivationUtil;
import app.core.ActivationListener;
import app.core.AppInfo;
import app.resources.StringIds;

import java.util.ArrayList;

import me.elrania.app.im.manager.ActivationManager;
import me.syvovik.app.im.datatype.DTActivateFacebookResponse;
import me.syvovik.app.im.datatype.DTActivationResponse;
import me.syvovik.app.im.datatype.DTCheckActivatedUserResponse;
import me.syvovik.app.im.datatype.DTRegisterPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTReplaceRegisterPrimaryPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

/**
 * Sign-up entry for a device that is not activated yet. "Get started" registers and activates
 * this device through ActivationManager; once the device is activated, activation completes
 * (login, then the main screen). A device that is already activated goes straight on. Failures are shown by
 * ActivationManager's own dialogs, and the button can be pressed again.
 */
public class WelcomeActivity extends DTActivity implements View.OnClickListener, ActivationListener {
    public static final String TAG = "WelcomeActivity";

    public Button startButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TZLog.i(TAG, "onCreate activated=" + AppInfo.getInstance().getRewardFlag());

        if (AppInfo.getInstance().getRewardFlag()) {
            goOn(AppInfo.getInstance().getUserNumberLong(), 0L);
            return;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);

        TextView title = new TextView(this);
        title.setText(StringIds.app_name);
        title.setTextSize(24);
        title.setGravity(Gravity.CENTER);
        root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        startButton = new Button(this);
        startButton.setText(StringIds.permission_request_get_started);
        startButton.setOnClickListener(this);
        root.addView(startButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);

        ActivationManager.getInstance().addListener(this);
        ActivationManager.getInstance().attachActivity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivationManager.getInstance().detachActivity(this);
        ActivationManager.getInstance().removeListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == startButton) {
            TZLog.i(TAG, "get started: register this device");
            ActivationManager.getInstance().registerDevice2();
        }
    }

    /**
     * Leaves the welcome screen the way activation completes (ActivationUtil.gotoMainElrania): the
     * client logs in and the main screen replaces the activity stack.
     */
    public final void goOn(long userId, long publicUserId) {
        TZLog.i(TAG, "activated user " + userId + " (" + publicUserId + "), go to the main screen");
        ActivationUtil.gotoMainElrania(this);
    }

    @Override
    public void onActivationResponse(DTActivationResponse response) {
        TZLog.i(TAG, "onActivationResponse errCode=" + response.getErrCode());
        if (response.getErrCode() == 0) {
            ActivationUtil.onActivationSucceeded(response, this);
        }
    }

    @Override
    public void onActivated(DTActivationResponse response) {
        onActivationResponse(response);
    }

    @Override
    public void onNetworkError(DTRestCallBase cmd) {
    }

    @Override
    public void onActivationFailed(DTRestCallBase cmd) {
    }

    @Override
    public void onActivationCodeSent(DTActivationResponse response) {
    }

    @Override
    public void onCheckFailed(DTRestCallBase cmd) {
    }

    @Override
    public void onVerifyResult(boolean ok) {
    }

    @Override
    public void onVerifyFailed(DTRestCallBase cmd) {
    }

    @Override
    public void onStatusChanged(boolean isReplace) {
    }

    @Override
    public void onRegisterFailed(DTRestCallBase cmd) {
    }

    @Override
    public void onFacebookActivated(DTActivateFacebookResponse response) {
    }

    @Override
    public void onActivatedUsersLoaded(int pageNumber, ArrayList<DTCheckActivatedUserResponse.ActivatedUser> userList) {
    }

    @Override
    public void onPhoneNumberRegistered(DTRegisterPhoneNumberResponse response) {
    }

    @Override
    public void onPrimaryNumberReplaced(DTReplaceRegisterPrimaryPhoneNumberResponse response) {
    }
}
