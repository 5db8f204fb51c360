/*
 * Runs one screen that sets, changes or resets the account password, with its layout and behaviour
 * chosen by the "type" string passed in the launching intent ("setup", "backupSetup", "modify",
 * "recover" or "activate"). Tapping OK checks the network and the two new-password fields, then
 * builds a command and sends it through TpClient. Results come back as EventBus events that are
 * handled on the main thread. The handlers only receive events while the activity is registered,
 * which is between onResume and onStop. State carries over between the send and the reply:
 * newPassword is captured when a request goes out and hashed into settings on success, and
 * noCodeCount counts failed recovery replies and is sent with the next recovery request.
 */
package me.elrania.app.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.activation.ActivationUtil;
import app.analytics.AnalyticsLogger;
import app.core.AppInfo;
import app.core.NotificationSettings;
import app.data.setting.ActivationHolder;
import app.data.setting.PasswordChangeResult;
import app.data.setting.PasswordRecoverHolder;
import app.data.setting.PasswordSetupHolder;
import app.dialog2.CustomDialog;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.MoreSettingsStore;
import app.util.NetworkUtil;

import me.elrania.app.im.datatype.DTModifyPasswordCmd;
import me.elrania.app.im.datatype.DTRecoverPasswordCmd;
import me.elrania.app.im.datatype.DTSetupPasswordCmd;
import me.elrania.app.im.manager.ActivationManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTActivationResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Each of the four event handlers first cancels the waiting dialog opened by the matching send
 * method, so a reply never leaves the spinner on screen.
 */
public class MoreSetupPasswordActivity extends DTActivity implements View.OnClickListener {

    /**
     * Compared with equals() in onClick, updateViewsForType, the result handlers and onKeyDown, so
     * it must be non-null whenever views exist; onCreate stops before initViews when it is null.
     */
    public String type;
    public LinearLayout backLayout;
    public Button okButton;

    public RelativeLayout currentPasswordLayout;
    public EditText currentPasswordEdit;
    public ImageView currentPasswordClearBtn;

    public RelativeLayout passwordLayout;
    public EditText passwordEdit;
    public ImageView passwordClearBtn;

    public RelativeLayout confirmPasswordLayout;
    public EditText confirmPasswordEdit;
    public ImageView confirmPasswordClearBtn;

    public TextView titleText;
    public TextView backupSetupText;

    /**
     * Set by recoverPassword2 to 1 for the email route or 2 for the phone route, and read by
     * openRecoverActivity; while it is still 0, openRecoverActivity starts nothing.
     */
    public int recoverType;

    /**
     * Captured when the request is sent rather than re-read when the reply arrives, so editing the
     * field while waiting does not change the hash that saveNewPassword stores.
     */
    public String newPassword;

    /**
     * Filled only for "recover" and "activate"; onClick passes it as the current password in those
     * modes, and for every other type it stays null.
     */
    public String password;

    /**
     * Grows by one for each recovery reply with result 0 and returns to 0 on success. It is sent
     * with every recovery request and forwarded to the next screen; after two failures, the third
     * request carries 2.
     */
    public int noCodeCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsLogger.getInstance().logScreenView("more_myaccount");
        setContentView(LayoutRes2.more_setup_password);
        readIntentType();
        // the activity is already finishing when no type was passed
        if (type == null) {
            return;
        }
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * With no type, it shows a toast and finishes; onCreate must then skip initViews because the
     * rest of the class dereferences type.
     */
    public final void readIntentType() {
        type = getIntent().getStringExtra("type");
        if (type == null) {
            Toast.makeText(this, "unknow error!!!", Toast.LENGTH_SHORT).show();
            finish();
        } else if (type.equals("recover") || type.equals("activate")) {
            password = getIntent().getStringExtra("password");
        }
    }

    public final void initViews() {
        currentPasswordLayout = (RelativeLayout) findViewById(IdRes.setup_password_password_current_layout);

        passwordLayout = (RelativeLayout) findViewById(IdRes.setup_password_password_layout);

        confirmPasswordLayout = (RelativeLayout) findViewById(IdRes.setup_password_password_confirm_layout);

        backLayout = (LinearLayout) findViewById(IdRes.setup_password_back);
        backLayout.setOnClickListener(this);

        currentPasswordClearBtn = (ImageView) this.findViewById(IdRes.setup_password_password_current_clear_btn);
        currentPasswordClearBtn.setOnClickListener(this);

        passwordClearBtn = (ImageView) this.findViewById(IdRes.setup_password_password_clear_btn);
        passwordClearBtn.setOnClickListener(this);

        confirmPasswordClearBtn = (ImageView) this.findViewById(IdRes.setup_password_password_confirm_clear_btn);
        confirmPasswordClearBtn.setOnClickListener(this);

        okButton = (Button) findViewById(IdRes.setup_password_ok_btn);
        okButton.setOnClickListener(this);

        passwordEdit = (EditText) findViewById(IdRes.setup_password_password_edit);
        passwordEdit.setTypeface(Typeface.SANS_SERIF);
        // The clear button is shown only while the field has text. Clearing the field through the
        // button fires this watcher with empty text, which hides the button again.
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString() == null || s.toString().isEmpty()) {
                    passwordClearBtn.setVisibility(View.GONE);
                } else {
                    passwordClearBtn.setVisibility(View.VISIBLE);
                }
            }
        });

        currentPasswordEdit = (EditText) findViewById(IdRes.setup_password_password_current);
        currentPasswordEdit.setTypeface(Typeface.SANS_SERIF);
        currentPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString() == null || s.toString().isEmpty()) {
                    currentPasswordClearBtn.setVisibility(View.GONE);
                } else {
                    currentPasswordClearBtn.setVisibility(View.VISIBLE);
                }
            }
        });

        confirmPasswordEdit = (EditText) findViewById(IdRes.setup_password_password_confirm);
        confirmPasswordEdit.setTypeface(Typeface.SANS_SERIF);
        confirmPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString() == null || s.toString().isEmpty()) {
                    confirmPasswordClearBtn.setVisibility(View.GONE);
                } else {
                    confirmPasswordClearBtn.setVisibility(View.VISIBLE);
                }
            }
        });

        titleText = (TextView) findViewById(IdRes.setup_password_title);
        backupSetupText = (TextView) findViewById(IdRes.backup_setup_password);

        // Runs last because it writes into titleText and backupSetupText, which are looked up just
        // above.
        updateViewsForType();
    }


    @Override
    public void onClick(View v) {
        // For OK the order is: a silent return when the network is unavailable, then new-password
        // validation, then dispatch by type. In "modify" mode the new password is therefore
        // checked before the current one.
        int vId = v.getId();
        if (vId == IdRes.setup_password_ok_btn) {
            if (!NetworkUtil.isNetworkAvailable(this)) {
                return;
            }

            if (!validateNewPassword()) {
                return;
            }

            if (type.equals("setup") || type.equals("backupSetup")) {
                setupPassword2();
            } else if (type.equals("modify")) {
                // In modify mode the stored hash is sent as the current password, and the typed
                // current password goes separately into currentPassword2 inside modifyPassword2.
                if (isCurrentPasswordCorrect()) {
                    modifyPassword2(NotificationSettings.getInstance().getSoundPath());
                } else {
                    showCurrentPasswordError();
                }
            } else if (type.equals("recover") || type.equals("activate")) {
                modifyPassword2(password);
            }


        } else if (vId == IdRes.setup_password_password_clear_btn) {
            passwordEdit.setText("");
        } else if (vId == IdRes.setup_password_password_confirm_clear_btn) {
            confirmPasswordEdit.setText("");
        } else if (vId == IdRes.setup_password_password_current_clear_btn) {
            currentPasswordEdit.setText("");
        } else if (vId == IdRes.setup_password_back) {
            // For "recover", the back button first asks the front activity to show password login,
            // then finishes this screen in every mode.
            if (type.equals("recover")) {
                finishRecoverFlow();
            }
            finish();
        }
    }

    public final void updateViewsForType() {
        // Assumes the current-password row's parent is a LinearLayout whose own params are
        // LinearLayout.LayoutParams; otherwise the casts throw ClassCastException.
        LinearLayout linearLayout = (LinearLayout) currentPasswordLayout.getParent();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        // The weight is 3 when the extra current-password row is shown, 2.1 for backupSetup with
        // its note text, and 1.8 for the other types. A type matching none of these keeps the
        // layout's existing weight and title.
        if (type.equals("modify")) {
            currentPasswordLayout.setVisibility(View.VISIBLE);
            layoutParams.weight = 3;
            titleText.setText(StringIds.modify_password);
        } else if (type.equals("backupSetup")) {
            currentPasswordLayout.setVisibility(View.GONE);
            layoutParams.weight = 2.1f;
            titleText.setText(StringIds.more_setup_password);
        } else if (type.equals("setup")) {
            currentPasswordLayout.setVisibility(View.GONE);
            layoutParams.weight = 1.8f;
            titleText.setText(StringIds.more_setup_password);
        } else if (type.equals("recover")) {
            currentPasswordLayout.setVisibility(View.GONE);
            layoutParams.weight = 1.8f;
            titleText.setText(StringIds.recover_password);
        } else if (type.equals("activate")) {
            currentPasswordLayout.setVisibility(View.GONE);
            layoutParams.weight = 1.8f;
            titleText.setText(StringIds.recover_password);
        }

        if (type.equals("backupSetup")) {
            backupSetupText.setVisibility(View.VISIBLE);
        } else {
            backupSetupText.setVisibility(View.GONE);
        }
        // The edited params are set again so the new weight is applied to the layout.
        linearLayout.setLayoutParams(layoutParams);
    }

    /**
     * Returns true only for non-empty input whose MD5 hex matches the stored value, either on the
     * raw text or on its Uri.encode form. For "ab c", both the hash of "ab c" and the hash of
     * "ab%20c" are tried; empty input always fails.
     */
    public final boolean isCurrentPasswordCorrect() {
        String enteredPassword = currentPasswordEdit.getText().toString();
        String enteredMd5 = DtUtil.md5HexDigest(enteredPassword);
        String enterEncodeMd5 = DtUtil.md5HexDigest(Uri.encode(enteredPassword));

        // the stored hash may come from either the plain or the URI-encoded password
        String oldPassword = NotificationSettings.getInstance().getSoundPath();
        // The value compared here is the same setting that saveNewPassword writes the MD5 of a new
        // password into.
        if (enteredPassword != null && !enteredPassword.isEmpty() && (enteredMd5.equals(oldPassword) || enterEncodeMd5.equals(oldPassword))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The allowed length is 6 to 16 characters inclusive. For example, 5 fails, 6 and 16 pass, and
     * 17 fails. The length check runs before the match check, and any failure clears both
     * new-password fields and shows a one-button alert.
     */
    public final boolean validateNewPassword() {
        int pwdLength = passwordEdit.getText().toString().length();
        if (pwdLength < 6 || pwdLength > 16) {
            showAlert(this.getResources().getString(StringIds.more_setup_password), this.getResources().getString(StringIds.more_setup_password_length_tip), "OK");
            passwordEdit.setText("");
            confirmPasswordEdit.setText("");
            return false;
        }

        if (!passwordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
            showAlert(this.getResources().getString(StringIds.more_setup_password), this.getResources().getString(StringIds.more_setup_password_confirm_tip), "OK");
            passwordEdit.setText("");
            confirmPasswordEdit.setText("");
            return false;
        }
        return true;
    }

    /**
     * newPassword is recorded before sending so the PasswordSetupHolder handler can hash it once
     * the server confirms.
     */
    public final void setupPassword2() {
        showWaitingDialog(StringIds.wait);
        DTSetupPasswordCmd cmd = new DTSetupPasswordCmd();
        cmd.password = passwordEdit.getText().toString();
        newPassword = cmd.password;
        TpClient.getInstance().setupPassword(cmd);
    }

    /**
     * The caller supplies the current password: the stored hash for "modify", or the intent's
     * password for "recover" and "activate".
     */
    public final void modifyPassword2(String sCurrentPassword) {
        showWaitingDialog(StringIds.wait);
        DTModifyPasswordCmd cmd = new DTModifyPasswordCmd();

        newPassword = passwordEdit.getText().toString();

        cmd.currentPassword = sCurrentPassword;
        cmd.currentPassword2 = currentPasswordEdit.getText().toString();
        cmd.newPassword = newPassword;
        cmd.userId = Long.valueOf(AppInfo.getInstance().getUserNumber());

        TpClient.getInstance().modifyPassword(cmd);
    }

    /**
     * The waiting dialog is opened before the contact check, so the branch with neither value has
     * to cancel it itself. When both values are present, the email route wins.
     */
    public final void recoverPassword2() {
        showWaitingDialog(StringIds.wait);
        DTRecoverPasswordCmd cmd = new DTRecoverPasswordCmd();
        // check if the email or phone number is ready
        if (AppInfo.getInstance().getDeviceId() != null && !AppInfo.getInstance().getDeviceId().isEmpty()) {
            //email
            cmd.type = 1;
            // The value from getDeviceId is sent under the "email" key and is the same value
            // openRecoverActivity later passes on as "email".
            cmd.json = DTRecoverPasswordCmd.toJsonRep("email", AppInfo.getInstance().getDeviceId(), AppInfo.getInstance().getPinnedFlag());
            cmd.noCode = noCodeCount;
            recoverType = 1;
        } else if (AppInfo.getInstance().getVoipNumber() != null && !AppInfo.getInstance().getVoipNumber().isEmpty()) {
            //phone number
            cmd.type = 2;
            cmd.json = DTRecoverPasswordCmd.toJsonRep("phoneNumber", AppInfo.getInstance().getVoipNumber(), AppInfo.getInstance().getPinnedFlag());
            cmd.noCode = noCodeCount;
            recoverType = 2;
        } else {
            cancelPendingDialog();
            Toast.makeText(this, StringIds.email_is_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        TpClient.getInstance().recoverPassword(cmd);
    }

    /**
     * The dialog has a single button, which only dismisses it.
     */
    public final void showAlert(String title, String content, String rightBtnName) {
        CustomDialog.createWithNoteAndPrimaryButton(this, title, content, null, rightBtnName, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shown when the typed current password does not match. The "forget password" button starts a
     * recovery request, and the OK button only dismisses the dialog.
     */
    public final void showCurrentPasswordError() {
        CustomDialog.createWithNoteAndTwoButtons(this, null, getResources().getString(StringIds.password_current_error_tip), null, getResources().getString(
                StringIds.forgetpassword)
                , new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recoverPassword2();
                    }
                }, getResources().getString(StringIds.ok), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

    }

    /**
     * Asks the activity that DTApplication reports as current to show password login, falling back
     * to this one. The cast assumes that activity is a DTActivity.
     */
    public final void finishRecoverFlow() {
        DTActivity currentDTActivity = (DTActivity) DTApplication.getInstance().getCurrentActivity();
        if (currentDTActivity != null) {
            currentDTActivity.showPasswordLogin(false);
        } else {
            this.showPasswordLogin(false);
        }
    }

    /**
     * Does nothing when no new password was captured. Otherwise it stores the MD5 hex that
     * isCurrentPasswordCorrect compares against, persists the settings, and sets the application's
     * notify-pending flag.
     */
    public final void saveNewPassword() {
        if (newPassword == null || newPassword.isEmpty()) {
            return;
        }
        String passwordmd5 = DtUtil.md5HexDigest(newPassword);
        NotificationSettings.getInstance().setSoundPath(passwordmd5);

        MoreSettingsStore.saveSettings(this);

        DTApplication.getInstance().setNotifyPending(true);
    }

    /**
     * The extras tell PasswordLoginActivity it comes from activation and should finish when done.
     */
    public final void openPasswordLoginActivity() {
        Intent i = new Intent(MoreSetupPasswordActivity.this, PasswordLoginActivity.class);
        i.putExtra("type", "activate");
        i.putExtra("should_finished", true);
        startActivity(i);
    }

    /**
     * Routes to the email or phone verification screen according to recoverType. The contact value
     * is read again, and if it is now empty a toast appears and nothing starts. REORDER_TO_FRONT
     * brings an existing instance of that screen forward instead of stacking a new one.
     */
    public final void openRecoverActivity() {
        if (recoverType == 1) {
            Intent i = new Intent(MoreSetupPasswordActivity.this, LinkEmailAddressActivity.class);
            i.putExtra("type", "recoverPassword");
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            String e = AppInfo.getInstance().getDeviceId();
            if (e != null && !e.isEmpty()) {
                i.putExtra("email", e);
                i.putExtra("noCode", noCodeCount);
                startActivity(i);
            } else {
                Toast.makeText(this, StringIds.email_is_empty, Toast.LENGTH_SHORT).show();
            }
        } else if (recoverType == 2) {
            Intent i = new Intent(MoreSetupPasswordActivity.this, LinkSecondPhoneActivity.class);
            i.putExtra("type", "recoverPassword");
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            String n = AppInfo.getInstance().getVoipNumber();
            if (n != null && !n.isEmpty()) {
                i.putExtra("phoneNumber", n);
                i.putExtra("noCode", noCodeCount);
                startActivity(i);
            } else {
                Toast.makeText(this, StringIds.phone_is_empty, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PasswordSetupHolder event) {
        DTRestCallBase resp = event.getResponse();
        cancelPendingDialog();
        // A result of 1 means success. Any other value keeps the screen open with the typed
        // fields, so the user can retry.
        if (resp.getResult() == 1) {
            Toast.makeText(this, StringIds.more_setup_password_password_success, Toast.LENGTH_SHORT).show();
            NotificationSettings.getInstance().setBadgeEnabled(true);

            saveNewPassword();

            // Only backupSetup reports RESULT_OK to its caller; the other modes just finish.
            if (type.equals("backupSetup")) {
                setResult(RESULT_OK);
            }
            finish();
        } else {
            Toast.makeText(this, StringIds.more_setup_password_password_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PasswordChangeResult event) {
        DTRestCallBase resp = event.getResponse();
        cancelPendingDialog();
        // On success each mode closes this screen, and "activate" first opens password login.
        // finish() does not return from the method, so saveNewPassword below still runs in every
        // mode.
        if (resp.getResult() == 1) {
            AnalyticsLogger.getInstance().logEventWithDetails("password_protection",
                                      "modify_password_success", null, 0L);

            Toast toast = Toast.makeText(this, StringIds.modify_password_success, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            // In recover mode, two notification settings are reset to 0 and persisted before
            // finishing; saveNewPassword then writes the settings again with the new hash.
            if (type.equals("recover")) {
                showPasswordLogin(false);
                NotificationSettings.getInstance().setLedMode(0);
                NotificationSettings.getInstance().setLastNotifyTime(0L);
                MoreSettingsStore.saveSettings(this);
                finish();
            } else if (type.equals("activate")) {
                openPasswordLoginActivity();
                finish();
            } else {
                finish();
            }

            saveNewPassword();
        } else {
            AnalyticsLogger.getInstance().logEventWithDetails("password_protection",
                                      "modify_password_failed", null, 0L);
            Toast.makeText(this, StringIds.modify_password_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PasswordRecoverHolder event) {
        DTRestCallBase resp = event.getResponse();
        cancelPendingDialog();
        // Result 1 records the current time with ActivationManager, resets the counter, and hands
        // over to the verification screen. Result 0 increments the counter for the next request.
        // Any other value only closes the waiting dialog.
        if (resp.getResult() == 1) {
            ActivationManager.getInstance().setRegisterSuccessTime(System.currentTimeMillis());
            noCodeCount = 0;
            openRecoverActivity();
            finish();
        } else if (resp.getResult() == 0) {
            noCodeCount++;
            Toast.makeText(this, "recover password failed", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ActivationHolder event) {
        DTActivationResponse resp = event.getResponse();
        cancelPendingDialog();
        // A missing response and any error code other than 0 or 60303 show the same generic
        // activation-failed toast. Code 0 is passed to ActivationUtil, and 60303 gets the
        // wrong-password message.
        if (resp == null) {
                Toast.makeText(this, StringIds.password_activate_failed, Toast.LENGTH_SHORT).show();
            return;
        } else if (resp.getErrCode() == 0) {
            ActivationUtil.onActivationSucceeded(resp, this);
        } else if (resp.getErrCode() == 60303) {
            Toast.makeText(this, StringIds.password_wrong, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, StringIds.password_activate_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here pairs with registering in onResume, so no event handler runs while
        // the activity is stopped.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The isRegistered guard matters because EventBus throws when the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In recover mode, the hardware back key triggers the same password-login hand-off as the
        // on-screen back button. The key event is then passed on, so normal back handling still
        // closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && type.equals("recover")) {
            finishRecoverFlow();
        }
        return super.onKeyDown(keyCode, event);
    }
}
