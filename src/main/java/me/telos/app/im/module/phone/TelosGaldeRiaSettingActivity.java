/*
 * Implements the settings screen for one owned number, which arrives with its plan as intent
 * extras. The screen lets the user edit the display name, call forwarding, do-not-disturb and
 * auto-renew, and it opens the voicemail and mute screens, whose results are merged back into the
 * item. captureState records a baseline of the editable flags, and isDirty compares the current
 * item against it. On back, saveSettings either exits or sends the item to GaldeRiaNumberManager,
 * then waits for event 2052 and then event 1102 before the handler shows a result toast and exits.
 * EventBus subscriptions and a broadcast receiver keep the item and views in step with changes
 * made elsewhere.
 */
package me.telos.app.im.module.phone;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.core.AppInfo;
import app.core.ChatEventDispatcher;
import app.core.ResponseCallback;
import app.analytics.AnalyticsLogger;
import app.dialog2.CustomDialog;
import app.data.setting.GaldeRiaChangedEvent;
import app.phone.model.PhoneItemSlot;
import app.telos.galderia.CallRateInfo;
import app.telos.galderia.GaldeRiaHelper;
import app.galderia.GaldeRiaDataManager;
import app.galderia.GaldeRiaDbUtil;
import app.galderia.GaldeRiaNumberManager;
import app.galderia.GaldeRiaUtil;
import app.galderia.VoicemailUtils;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import i.a.a.a.sms.SmsManager;
import app.telos.plan.PhonePlanManager;
import app.util.BroadcastActions;
import app.util.DialogUtil;
import app.util.InputValidator;
import app.util.KeyboardUtil;
import app.util.ModeConstants;
import app.util.GaldeRiaConverter;
import app.util.ToggleButtonStyler;

import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.activity.MoreMyAccountActivity;
import me.elrania.app.im.activity.GaldeRiaForwardNumActivity;
import me.elrania.app.im.activity.GaldeRiaMgrActivity;
import me.elrania.app.im.activity.GaldeRiaSettingMuteActivity;
import me.elrania.app.im.activity.GaldeRiaVoiceMailActivity;
import me.elrania.app.im.datatype.DTApplyPortoutNumberResponse;
import me.elrania.app.im.datatype.DTGetPrivateNumberListCmd;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.secretary.UtilSecretary;
import me.elrania.app.im.telos.model.PhoneNumberPlan;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTSystemContext;
import me.telos.app.im.config.base.BaseTelosActivity;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.NetworkMonitor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own ResponseCallback for the event dispatcher and its own click listener for
 * most rows. Every view field is bound in setupViews, so any method that touches views must run
 * after it.
 */
public class TelosGaldeRiaSettingActivity extends BaseTelosActivity   implements ResponseCallback,View.OnClickListener {
    /**
     * Returns true when any of four flags differs from the captureState baseline, or when the
     * trimmed display name differs from the saved one. This check also has a side effect:
     * forwarding with no number is switched off before the comparison, so enabling the toggle
     * without choosing a number does not by itself count as a change.
     */
    public final boolean isDirty() {
        GaldeRiaItemOfMine phoneItemOfMine = this.phoneItem;
        if (phoneItemOfMine.callForwardFlag) {
            String newNumber = phoneItemOfMine.getForwardNumber();
            if (newNumber == null || newNumber.isEmpty()) {
                this.phoneItem.callForwardFlag = false;
            }
        }
        GaldeRiaItemOfMine phoneItemOfMine2 = this.phoneItem;
        // Any flag mismatch skips the name check and reports a change right away.
        if (phoneItemOfMine2.primaryFlag == this.savedPrimaryFlag && phoneItemOfMine2.callForwardFlag == this.savedCallForwardFlag && phoneItemOfMine2.isDoNotDisturbFlag() == this.savedDoNotDisturbFlag && this.phoneItem.isAutoRenew() == this.savedAutoRenewFlag) {
            String newDisplayName = this.displayNameInput.getText().toString().trim();
            // A null saved name and an empty input count as equal. For example, saved null and
            // input "   " trims to "" and returns false.
            if (TextUtils.isEmpty(newDisplayName) && TextUtils.isEmpty(this.savedDisplayName)) {
                return false;
            }
            // The input is trimmed but the saved name is not. Saved "Work" against typed " Work "
            // gives no change, while saved "Work " against typed "Work" reports a change.
            boolean isChanged = newDisplayName.equals(this.savedDisplayName);
            return !isChanged;
        }
        return true;
    }

    /**
     * Copies the five fields that isDirty compares against. A null item leaves the previous
     * baseline in place. It is called at creation, after a broadcast refresh, and after a
     * voicemail or mute result is accepted.
     */
    public final void captureState(GaldeRiaItemOfMine phoneItem2) {
        if (phoneItem2 != null) {
            this.savedPrimaryFlag = phoneItem2.primaryFlag;
            this.savedCallForwardFlag = phoneItem2.callForwardFlag;
            this.savedAutoRenewFlag = phoneItem2.isAutoRenew();
            this.savedDisplayName = phoneItem2.displayName;
            this.savedDoNotDisturbFlag = phoneItem2.doNotDisturbFlag;
        }
    }

    /**
     * Exits without a server call when there is no item, or when nothing was edited and
     * settingUpdated is false. Otherwise it checks reachability and then the app connection, in
     * that order. It either offers a dialog whose OK button exits without saving, or starts the
     * update and leaves exiting to the handler.
     */
    public final void saveSettings() {
        boolean changed = isDirty();
        TZLog.d(LOGTAG, "saveGaldeRiaSetting, isUpdateSetting:" + this.settingUpdated + "; isChanged:" + changed);
        GaldeRiaItemOfMine phoneItemOfMine = this.phoneItem;
        // settingUpdated is checked separately because forward-number and voicemail/mute changes
        // can leave the baseline equal to the item, so isDirty alone would miss them.
        if (phoneItemOfMine == null || (!this.settingUpdated && !changed)) {
            exitSettings();
            return;
        }
        Dialog dlg = null;
        if (!NetworkMonitor.Companion.getInstance().isReachable()) {
            String str = getResources().getString(StringIds.network_no_data_title);
            String str2 = getResources().getString(StringIds.network_no_data_text);
            dlg = CustomDialog.createWithNoteAndPrimaryButton(this, str, str2, null, getResources().getString(StringIds.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    TelosGaldeRiaSettingActivity.this.exitSettings();
                }
            });
        } else if (!AppConnectionManager.getInstance().isConnected()) {
            String str3 = getResources().getString(StringIds.network_error_title);
            String str4 = getResources().getString(StringIds.network_error_text);
            dlg = CustomDialog.createWithNoteAndPrimaryButton(this, str3, str4, null, getResources().getString(StringIds.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    TelosGaldeRiaSettingActivity.this.exitSettings();
                }
            });
        } else {
            // The loading dialog goes up before the request so it covers the whole 2052 then 1102
            // round trip.
            showLoadingWithTimeout();
            GaldeRiaNumberManager.getInstance().updateNumberSetting(this.phoneItem);
        }
        if (dlg != null) {
            // This keeps outside taps from dismissing the note, so the user can only leave through
            // the OK button, which exits the screen.
            dlg.setCanceledOnTouchOutside(false);
        }

    }

    /**
     * Shows the voicemail icon only when useVoicemail is 1. The mute icon starts hidden and is
     * shown with one of two images chosen from the block setting and handle values.
     */
    public final void updateIconStates() {
        this.voiceMailIcon.setVisibility(this.phoneItem.getUseVoicemail() == 1 ? View.VISIBLE : View.GONE);
        this.muteStateIcon.setVisibility(View.GONE);
        // Block setting 1 with handle 3 selects the reject image. The next check needs handle 2,
        // so the two cases never both match.
        if (this.phoneItem.getCallBlockSetting() == 1 && this.phoneItem.getCallBlockHandle() == 3) {
            this.muteStateIcon.setVisibility(View.VISIBLE);
            this.muteStateIcon.setImageResource(DrawableRes.icon_phonenumber_rejectcalls);
        }

        // Any nonzero block setting with handle 2 selects the silent image.
        if (this.phoneItem.getCallBlockSetting() != 0 && this.phoneItem.getCallBlockHandle() == 2) {
            this.muteStateIcon.setVisibility(View.VISIBLE);
            this.muteStateIcon.setImageResource(DrawableRes.icon_phonenumber_silent);
        }
    }

    /**
     * Starts this screen with the item and plan under the same extra keys that onCreate reads. A
     * null activity does nothing. The manager-view and expired-dialog flags are not set here, so
     * they default to false and exitSettings simply finishes.
     */
    public static void startSettingActivity(Activity activity, GaldeRiaItemOfMine phoneItem2, PhoneNumberPlan phoneNumberPlan2) {
        if (activity != null) {
            Intent intent = new Intent(activity, TelosGaldeRiaSettingActivity.class);
            intent.putExtra("field_phone", phoneItem2);
            intent.putExtra("field_plan", phoneNumberPlan2);
            activity.startActivity(intent);
        }
    }

    public LinearLayout willExpireLayout;
    public TextView willExpireDaysText;
    public TextView willExpireRenewText;
    public TextView unbindTipsText;
    public TextView planChangeText;
    /**
     * This field and the four saved flags below make up the baseline written by captureState and
     * read by isDirty.
     */
    public String savedDisplayName;
    public TextView planDescText;
    public TextView planPriceText;
    /**
     * When true, exitSettings finishes even if the screen was opened from the manager view.
     */
    public boolean fromExpiredDialog = false;

    public ToggleButton doNotDisturbToggle;
    public LinearLayout doNotDisturbLayout;
    public ToggleButton forwardToggle;
    public TextView forwardPhoneText;
    public TextView forwardPhoneEditText;
    public LinearLayout forwardPhoneLayout;
    public RelativeLayout forwardDisplayLayout;
    public TextView forwardPhoneEditEmptyText;
    public RelativeLayout voiceMailLayout;
    public ImageView voiceMailIcon;
    public LinearLayout voicemailAndForwardLayout;
    public RelativeLayout muteLayout;
    public ImageView muteStateIcon;
    public RelativeLayout autoRenewLayout;
    public ToggleButton autoRenewToggle;
    public TextView displayNameEdit;
    public EditText displayNameInput;
    public boolean savedPrimaryFlag = false;
    public boolean savedCallForwardFlag = false;
    public boolean savedDoNotDisturbFlag = false;
    public boolean savedAutoRenewFlag = false;
    public TextView phoneNumberText;
    public ImageView flagImage;

    public RelativeLayout manageLayout;

    private static final String LOGTAG = "Telos";

    /**
     * When true and fromExpiredDialog is false, exitSettings opens GaldeRiaMgrActivity before
     * finishing.
     */
    public boolean isFromManagerView = false;

    /**
     * The item being edited. Listeners and activity results mutate it in place, and it is replaced
     * on a broadcast refresh or an accepted voicemail/mute result.
     */
    public GaldeRiaItemOfMine phoneItem;
    public PhoneNumberPlan phoneNumberPlan;
    /**
     * Forces saveSettings to send an update even when isDirty reports no change. It is set by
     * forward-number and voicemail/mute results.
     */
    public boolean settingUpdated = false;
    /**
     * Gates both the loading dialog and the handler's exit. Each only acts while the value is 0.
     */
    public int pendingCount = 0;

    /**
     * Shows a wait dialog for up to 30000 ms, but only when pendingCount is 0. On timeout the HTTP
     * error dialog appears only if pendingCount is still 0.
     */
    public final void showLoadingWithTimeout() {
        if (pendingCount == 0) {
            showTimedDialogSimple(30000, StringIds.wait, new DTActivity.TimeoutListener() {
                @Override
                public void onTimeout() {
                    if (TelosGaldeRiaSettingActivity.this.pendingCount == 0) {
                        DialogUtil.showNetworkHttpErrorDialog();
                    }
                }
            });
        }
    }

    /**
     * Receives the final outcome of a save. Message 2 means success and message 3 means failure,
     * and each shows the matching toast and leaves through exitSettings. While pendingCount is
     * nonzero, both are ignored and the screen stays open.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    if (TelosGaldeRiaSettingActivity.this.pendingCount == 0) {
                        GaldeRiaUtil.showSetupResultToast(DTApplication.getInstance(), true);
                        TelosGaldeRiaSettingActivity.this.exitSettings();
                        break;
                    }
                    break;
                case 3:
                    if (TelosGaldeRiaSettingActivity.this.pendingCount == 0) {
                        GaldeRiaUtil.showSetupResultToast(DTApplication.getInstance(), false);
                        TelosGaldeRiaSettingActivity.this.exitSettings();
                        break;
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /**
     * Holds the last item returned by the voicemail or mute screen, whether or not
     * applyPhoneItemChange accepts it.
     */
    public GaldeRiaItemOfMine pendingPhoneItem;
    /**
     * Set only after a successful 2052, so a 1102 list refresh triggered by anything else does not
     * close the screen.
     */
    public boolean awaitingUpdate = false;

    /**
     * A suspended number hides both the do-not-disturb row and the voicemail/forward block, and an
     * active one shows both.
     */
    public final void updateSuspendViews() {
        this.doNotDisturbLayout.setVisibility(this.phoneItem.suspendFlag ? View.GONE : View.VISIBLE);
        this.voicemailAndForwardLayout.setVisibility(!this.phoneItem.suspendFlag ? View.VISIBLE : View.GONE);
    }

    // 2052: setting saved on the server; 1102: private number list refreshed
    @Override
    public void onResultReceived(int eventType, Object result) {
        // 1102 is handled only while awaitingUpdate is set. On a successful 2052 in modeTwo, a
        // suspended number has its auto-suspend flag cleared in both memory and the database.
        // Listeners are then notified, and a fresh number list is requested, whose 1102 reply
        // triggers success message 2. A null result or a nonzero error code sends failure message
        // 3 instead.
        if (eventType != 1102) {
            if (eventType == 2052) {
                TZLog.i(LOGTAG, "SETTING_PRIVATE_NUMBER...");
                DTRestCallBase restCall = (DTRestCallBase) result;
                if (restCall != null && restCall.getErrCode() == 0) {
                    if (AppInfo.getInstance().getQuota() == ModeConstants.modeTwo) {
                        if (this.phoneItem != null && this.phoneItem.isSuspendFlag()) {
                            GaldeRiaDataManager.getInstance().updateAutoSuspend(this.phoneItem.getPhoneNumber(), false);
                            GaldeRiaDbUtil.updateAutoSuspend(this.phoneItem.getPhoneNumber(), false);
                        }
                    }
                    TZLog.d(LOGTAG, "handleEvent, update private phone setting ok, filter setting:" + this.phoneItem.getFilterSetting());
                    SmsManager.getInstance().notifyGaldeRiaNumberSettingChanged(this.phoneItem.getPhoneNumber(), 8, this.phoneItem);
                    this.awaitingUpdate = true;
                    TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
                } else {
                    TZLog.i(LOGTAG, "SETTING_PRIVATE_NUMBER...err");
                    this.handler.sendEmptyMessage(3);
                }
            }
        } else if (this.awaitingUpdate) {
            this.handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onErrorReceived(int eventType, Object errMsg) {
    }

    /**
     * Hides the edit button while the name field has focus and shows it again when focus leaves,
     * including when onPause clears focus.
     */
    public View.OnFocusChangeListener displayNameFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            TZLog.d(LOGTAG, "TelosGaldeRiaSettingActivity displayName focusChanged:: hasFocus=" + hasFocus);
            TelosGaldeRiaSettingActivity.this.displayNameEdit.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
        }
    };

    /**
     * Only the Done action is consumed. It hides the keyboard, disables the field and brings back
     * the edit button. Other actions return false so the default handling runs.
     */
    public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            if (actionId != EditorInfo.IME_ACTION_DONE) {
                return false;
            }
            if (TelosGaldeRiaSettingActivity.this.displayNameInput != null) {
                KeyboardUtil.hideKeyboard(TelosGaldeRiaSettingActivity.this, TelosGaldeRiaSettingActivity.this.displayNameInput);
                TelosGaldeRiaSettingActivity.this.displayNameInput.setEnabled(false);
                TelosGaldeRiaSettingActivity.this.displayNameEdit.setVisibility(View.VISIBLE);
            }
            return true;
        }
    };

    /**
     * Enables the name field, focuses it and opens the keyboard. The cursor goes to the trimmed
     * text length, so "Home  " puts it at index 4, before the trailing spaces. The editor, text
     * and focus listeners are attached here, so they only act after the first edit.
     */
    public final void enterDisplayNameEdit() {
        this.displayNameEdit.setVisibility(View.GONE);
        this.displayNameInput.setEnabled(true);
        this.displayNameInput.requestFocus();
        this.displayNameInput.setSelection(this.displayNameInput.getText().toString().trim().length());
        this.displayNameInput.setOnEditorActionListener(this.editorActionListener);
        this.displayNameInput.addTextChangedListener(this.displayNameWatcher);
        this.displayNameInput.setOnFocusChangeListener(this.displayNameFocusListener);
        KeyboardUtil.showKeyboard(this, this.displayNameInput);
    }

    /**
     * Each keystroke writes the raw, untrimmed text into the current item's displayName, so the
     * item is what saveSettings sends. isDirty, however, reads the field text directly.
     */
    public TextWatcher displayNameWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String newDisplayName = s.toString();
            TelosGaldeRiaSettingActivity.this.phoneItem.displayName = newDisplayName;
        }
    };

    /**
     * The "order now" link starts the purchase flow in mode 3 with the item converted by
     * GaldeRiaConverter.toCanApply and the current plan.
     */
    public ClickableSpan orderNowSpan = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            GaldeRiaHelper.startGaldeRiaActivity(TelosGaldeRiaSettingActivity.this, 3, GaldeRiaConverter.toCanApply(TelosGaldeRiaSettingActivity.this.phoneItem), TelosGaldeRiaSettingActivity.this.phoneNumberPlan, false, true);
        }
    };

    /**
     * Fills the expiry notice with the day count in red followed by a unit string. For example, 5
     * gives the red "5" plus the days string, while 1, 0 or a negative count use the one_day
     * string. The fee text is passed twice because the format string takes it in two positions.
     */
    public final void showExpireText(String phoneNumber, int leftDays, int fee) {
        this.willExpireLayout.setVisibility(View.VISIBLE);
        String countStr = String.format("<font color=\"#ff0000\">%1$s</font>", Integer.valueOf(leftDays));
        String left = "" + fee;
        if (leftDays > 1) {
            countStr = countStr + getString(StringIds.days);
        } else {
            countStr = countStr + getString(StringIds.one_day);
        }
        // Newlines become <br> because Html.fromHtml collapses plain line breaks.
        String tip = getString(StringIds.private_phone_specific_will_expire, new Object[]{phoneNumber, countStr, left, left}).replaceAll("\n", "<br>");
        this.willExpireDaysText.setText(Html.fromHtml(tip));
        this.willExpireDaysText.setVisibility(View.VISIBLE);
        this.willExpireRenewText.setText(getString(StringIds.private_phone_expire_will_expire_renew));
        this.willExpireRenewText.setVisibility(View.VISIBLE);
        // Flag 8 is Paint.UNDERLINE_TEXT_FLAG. setFlags replaces every paint flag, so
        // anti-aliasing must be re-enabled right after.
        this.willExpireRenewText.getPaint().setFlags(8);
        this.willExpireRenewText.getPaint().setAntiAlias(true);
    }

    /**
     * The mute, forward and voicemail sections are only set up for a number that is not suspended.
     * For a suspended one they keep their layout defaults, and updateSuspendViews hides their
     * parent block.
     */
    public final void setupSections(boolean isSuspend) {
        if (!isSuspend) {
            showMuteLayout();
            setupForwardToggle();
            updateForwardDisplay();
            setupVoiceMailLayout();
        }
    }

    /**
     * Returns to the manager screen only when launched from the manager view and not from the
     * expired dialog. Every other case just finishes.
     */
    public void exitSettings() {
        TZLog.d(LOGTAG, "gotoGaldeRiaMgrViewOrFinish...isFromManagerGetView = " + this.isFromManagerView);
        if (!this.isFromManagerView || this.fromExpiredDialog) {
            finish();
            return;
        }
        startActivity(new Intent(this, GaldeRiaMgrActivity.class));
        finish();
    }

    /**
     * Styles the toggle and stores its checked state as autoRenew 1 or 0. It then posts a type 5
     * CallRateInfo, which this activity also receives and uses to set autoRenew again.
     */
    public final void toggleAutoRenew(boolean isCanceled) {
        applyToggleState(this.autoRenewToggle, isCanceled);
        this.phoneItem.autoRenew = isCanceled ? 1 : 0;
        CallRateInfo event = new CallRateInfo(5);
        event.loaded = isCanceled;
        EventBus.getDefault().post(event);
    }

    /**
     * Syncs the toggle and its style to callForwardFlag before attaching the listener. This order
     * matters because setChecked can fire a listener that is already attached.
     */
    public final void setupForwardToggle() {
        this.forwardToggle.setChecked(this.phoneItem.callForwardFlag);
        applyToggleState(this.forwardToggle, this.phoneItem.callForwardFlag);
        this.forwardToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TelosGaldeRiaSettingActivity telosGaldeRiaSettingActivity = TelosGaldeRiaSettingActivity.this;
                telosGaldeRiaSettingActivity.applyToggleState(telosGaldeRiaSettingActivity.forwardToggle, isChecked);
                TelosGaldeRiaSettingActivity.this.phoneItem.callForwardFlag = isChecked;
                // Turning forwarding on shows the forward block and opens the number picker with
                // request code 0, whose result lands in onActivityResult. Turning it off only
                // hides the block and leaves the stored number in place.
                if (isChecked) {
                    TelosGaldeRiaSettingActivity.this.updateForwardDisplay();
                    GaldeRiaForwardNumActivity.start(TelosGaldeRiaSettingActivity.this, TelosGaldeRiaSettingActivity.this.phoneItem.getForwardNumber(), TelosGaldeRiaSettingActivity.this.phoneItem.forwardCountryCode, 0);
                    AnalyticsLogger.getInstance().logEventWithDetails("private_phone", "private_phone_mgr_setting_forward_enable", null, 0L);
                    return;
                }
                TelosGaldeRiaSettingActivity.this.forwardPhoneLayout.setVisibility(View.GONE);
                AnalyticsLogger.getInstance().logEventWithDetails("private_phone", "private_phone_mgr_setting_forward_disable", null, 0L);
            }
        });
    }

    /**
     * Formats the forward number for display. With no number stored, it shows the "add number"
     * prompt instead. Both edit targets route to onClick, which reopens the picker.
     */
    public final void updateForwardDisplay() {
        if (this.phoneItem.callForwardFlag) {
            this.forwardPhoneLayout.setVisibility(View.VISIBLE);
            int codeValue = this.phoneItem.forwardCountryCode;
            String strForwardNum = this.phoneItem.getForwardNumber();
            if (strForwardNum != null && !strForwardNum.isEmpty()) {
                this.forwardDisplayLayout.setVisibility(View.VISIBLE);
                this.forwardPhoneEditEmptyText.setVisibility(View.GONE);
                // Country code 1 uses the local formatter. The "+1 " prefix is added only when the
                // device country is not 1.
                if (codeValue == 1) {
                    String version = InputValidator.formatNumber(this.phoneItem.getForwardNumber());
                    if (DTSystemContext.getCountryCode() == 1) {
                        this.forwardPhoneText.setText(version);
                    } else {
                        this.forwardPhoneText.setText("+1 " + version);
                    }
                } else if (strForwardNum.startsWith("" + codeValue)) {
                    strForwardNum = strForwardNum.replaceFirst("" + codeValue, "");
                    this.forwardPhoneText.setText("+" + codeValue + " " + strForwardNum);
                } else {
                    // Otherwise the stored number is shown whole after a plus sign.
                    this.forwardPhoneText.setText("+" + this.phoneItem.getForwardNumber());
                }
            } else {
                this.forwardDisplayLayout.setVisibility(View.GONE);
                this.forwardPhoneEditEmptyText.setVisibility(View.VISIBLE);
            }
            this.forwardPhoneEditText.setOnClickListener(this);
            this.forwardPhoneEditEmptyText.setOnClickListener(this);
            return;
        }
        this.forwardPhoneLayout.setVisibility(View.GONE);
    }

    /**
     * Redraws everything derived from the item: number, flag, sections, auto-renew and plan
     * notices. It is called from onCreate and the broadcast receiver, but icon states are only
     * refreshed separately.
     */
    public final void refreshPhoneInfo() {
        this.phoneNumberText.setText(GaldeRiaUtil.getFormattedNumber(this.phoneItem));
        this.flagImage.setImageResource(PhonePlanManager.getMineFlagResource(this.phoneItem));
        setupSections(this.phoneItem.isSuspendFlag());
        updateAutoRenewView();
        updatePlanInfo();
    }

    /**
     * Only ever hides the auto-renew row, for a suspended number. Showing it is left to
     * showAutoRenewLayout.
     */
    public final void updateAutoRenewView() {
        this.autoRenewToggle.setChecked(this.phoneItem.isAutoRenew());
        if (this.phoneItem.isSuspendFlag()) {
            autoRenewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every view and sets static content, so it must run before refreshPhoneInfo or any
     * method that reads the view fields.
     */
    public final void setupViews() {
        initViews();
        setTitleResource(StringIds.private_phone_your_phone_number, this);
        this.phoneNumberText = (TextView) findViewById(IdRes.private_setting_phone);
        this.flagImage = (ImageView) findViewById(IdRes.private_setting_flag);
        this.displayNameInput = (EditText) findViewById(IdRes.private_setting_display_name);
        this.displayNameInput.setText(this.phoneItem.displayName);
        this.displayNameEdit = (TextView) findViewById(IdRes.private_setting_display_name_edit);
        this.displayNameEdit.setOnClickListener(this);
        this.planPriceText = (TextView) findViewById(IdRes.private_setting_plan_price);
        this.planDescText = (TextView) findViewById(IdRes.private_setting_plan_desc);
        this.planChangeText = (TextView) findViewById(IdRes.private_setting_plan_change);

        this.planPriceText.setText(PhonePlanManager.getPriceSummary(this, this.phoneItem, this.phoneNumberPlan));
        planChangeText.setOnClickListener(this);
        // Hides the plan detail line only when all four conditions hold: the ISO code resolves to
        // "US", userNumberIndex is 1, the plan type is 2 and payType is not 6.
        boolean isFreeMonthUSNumber = "US".equals(GaldeRiaConverter.resolveIsoCountryCode(phoneItem)) && phoneItem.userNumberIndex == 1 && phoneNumberPlan.getType() == 2 && phoneItem.payType != 6;
        if (isFreeMonthUSNumber) {
            this.planDescText.setVisibility(View.GONE);
        } else {
            this.planDescText.setVisibility(View.VISIBLE);
            this.planDescText.setText(PhonePlanManager.getPlanDetailLine(this, this.phoneItem, this.phoneNumberPlan));
        }

        // The change-plan link is hidden when payType is 6 or userNumberIndex is 2.
        boolean notTollFreeNumber = phoneItem.getPayType() != 6 && phoneItem.userNumberIndex != 2;
        this.planChangeText.setVisibility(notTollFreeNumber ? View.VISIBLE : View.GONE);


        this.autoRenewLayout = (RelativeLayout) findViewById(IdRes.private_setting_auto_renew_layout);
        this.autoRenewToggle = (ToggleButton) findViewById(IdRes.private_setting_auto_renew_toggle);


        this.willExpireLayout = (LinearLayout) findViewById(IdRes.private_setting_will_expire);
        this.willExpireDaysText = (TextView) findViewById(IdRes.private_setting_will_expire_days);
        this.willExpireRenewText = (TextView) findViewById(IdRes.private_setting_will_expire_renew);
        this.unbindTipsText = (TextView) findViewById(IdRes.private_setting_unbind_user_tips_tv);
        // Pay type 7 with gvSuspend 1 hides the expiry block here. updatePlanInfo later sets its
        // visibility again.
        if (phoneItem.getPayType() == 7 && phoneItem.gvSuspend == 1) {
            willExpireLayout.setVisibility(View.GONE);
        }
        this.autoRenewToggle.setOnClickListener(this);
        this.muteLayout = (RelativeLayout) findViewById(IdRes.private_setting_mute_layout);
        this.muteStateIcon = (ImageView) findViewById(IdRes.mute_state_icon);
        this.voicemailAndForwardLayout = (LinearLayout) findViewById(IdRes.private_setting_voicemail_and_forward_layout);
        this.voiceMailLayout = (RelativeLayout) findViewById(IdRes.private_voice_mail_layout);
        this.voiceMailIcon = (ImageView) findViewById(IdRes.voice_mail_icon);
        this.forwardToggle = (ToggleButton) findViewById(IdRes.private_setting_forward_toggle);
        this.forwardPhoneLayout = (LinearLayout) findViewById(IdRes.private_setting_forward_phone_layout);
        this.forwardDisplayLayout = (RelativeLayout) findViewById(IdRes.private_setting_forward_display_layout);
        this.forwardPhoneText = (TextView) findViewById(IdRes.private_setting_forward_phone);
        this.forwardPhoneEditText = (TextView) findViewById(IdRes.private_setting_forward_phone_edit);
        this.forwardPhoneEditEmptyText = (TextView) findViewById(IdRes.private_setting_forward_phone_edit_whennonumber);
        this.manageLayout = (RelativeLayout) findViewById(IdRes.private_setting_manage);
        this.manageLayout.setOnClickListener(this);
        this.doNotDisturbLayout = (LinearLayout) findViewById(IdRes.private_setting_do_not_disturb_layout);
        this.doNotDisturbToggle = (ToggleButton) findViewById(IdRes.private_setting_disturb_toggle);
        this.doNotDisturbToggle.setChecked(this.phoneItem.isDoNotDisturbFlag());
        this.doNotDisturbToggle.setOnClickListener(this);
        updateSuspendViews();
    }

    /**
     * Reveals the mute row and routes its taps to onClick, which opens the mute screen with
     * request code 13.
     */
    public final void showMuteLayout() {
        this.muteLayout.setVisibility(View.VISIBLE);
        this.muteLayout.setOnClickListener(this);
    }

    /**
     * Reveals the voicemail row, whose tap opens the voicemail screen with request code 12.
     */
    public final void setupVoiceMailLayout() {
        this.voiceMailLayout.setVisibility(View.VISIBLE);
        this.voiceMailLayout.setOnClickListener(this);
    }

    /**
     * Shows the remaining renew days with a fixed price string and an "order now" span. If the
     * span cannot be built, plain text is used. The whole text view is also made clickable with
     * the same purchase flow, so the link works either way.
     */
    public final void showTollFreeExpired() {

        this.willExpireLayout.setVisibility(View.VISIBLE);
        int expDay = GaldeRiaNumberManager.getInstance().getRemainingRenewDays(this.phoneItem);
        String startTime1 = GaldeRiaNumberManager.getInstance().formatDaysText(expDay);

        String text = getString(StringIds.plan_toll_free_expired, startTime1, "$9.99");
        String spanContent = getString(StringIds.telos_plan_span_order_now);
        SpannableString spannableString = UtilSecretary.getNormalSpannableString(this.orderNowSpan, text, spanContent);

        if (spannableString != null) {
            this.willExpireDaysText.setText(spannableString);
        } else {
            this.willExpireDaysText.setText(text);
        }
        this.willExpireDaysText.setVisibility(View.VISIBLE);

        willExpireDaysText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GaldeRiaHelper.startGaldeRiaActivity(TelosGaldeRiaSettingActivity.this, 3, GaldeRiaConverter.toCanApply(TelosGaldeRiaSettingActivity.this.phoneItem), TelosGaldeRiaSettingActivity.this.phoneNumberPlan, false, true);
            }
        });
    }

    /**
     * Starts by hiding all four notice views so each call rebuilds the state from scratch. It then
     * branches on plan type 2 and the pay type. The modeTwo block below runs after the pay-type
     * branch and overrides its result.
     */
    public final void updatePlanInfo() {

        willExpireLayout.setVisibility(View.GONE);
        willExpireDaysText.setVisibility(View.GONE);
        willExpireRenewText.setVisibility(View.GONE);
        unbindTipsText.setVisibility(View.GONE);

        float balanceAmt = GaldeRiaNumberManager.getInstance().getBalanceInDollars();
        boolean needRenew = GaldeRiaNumberManager.getInstance().isExpiringWithinOneWeek(this.phoneItem);


        // The renew listener is attached on every call whether or not the renew text ends up
        // visible. A tap opens the buy flow with mode 7.
        willExpireRenewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaldeRiaUtil.gotoBuyActivity(TelosGaldeRiaSettingActivity.this, 7, TelosGaldeRiaSettingActivity.this.phoneItem);
            }
        });

        int payType = phoneItem.getPayType();

        if (phoneNumberPlan.getType() == 2) {
            if (payType == 3) {
                // The renew link shows only when the balance cannot cover the renew fee
                // (defaultLimit). For example, a balance of 3.5 against a fee of 4 shows the link.
                boolean isNotEnoughBalance = balanceAmt < GaldeRiaNumberManager.defaultLimit;
                // A pay-type 3 notice appears only within a week of expiry, and it uses
                // defaultLimit as the fee shown.
                if (needRenew) {
                    showAutoRenewLayout();
                    String tips = "";
                    int count = GaldeRiaNumberManager.getInstance().getDaysUntilExpire(this.phoneItem);
                    showExpireText(tips, count, GaldeRiaNumberManager.defaultLimit);
                    if (isNotEnoughBalance) {
                        willExpireRenewText.setVisibility(View.VISIBLE);
                    } else {
                        willExpireRenewText.setVisibility(View.GONE);
                    }
                }

            } else if (payType == 6) {
                // Pay type 6 shows the expired notice only while isExpiredBeforeGrace holds.
                if (GaldeRiaNumberManager.getInstance().isExpiredBeforeGrace(phoneItem)) {
                    showTollFreeExpired();
                }

            } else if (payType == 5 ||
                    payType == 2) {
                boolean isBuffer = GaldeRiaNumberManager.getInstance().isInRenewWindow(this.phoneItem);
                // Expiry within a week takes priority over the renew window. For example, a number
                // that is both expiring and in the window shows the expiry text, not the buffer
                // text.
                if (needRenew) {
                    showAutoRenewLayout();
                    willExpireLayout.setVisibility(View.VISIBLE);
                    String tips = "";
                    int count = GaldeRiaNumberManager.getInstance().getDaysUntilExpire(this.phoneItem);

                    showExpireText(tips, count, this.phoneItem.getOrderPrice());
                } else if (isBuffer) {
                    showAutoRenewLayout();
                    willExpireLayout.setVisibility(View.VISIBLE);
                    int leftDayInBuffer = GaldeRiaNumberManager.getInstance().getRemainingRenewDays(phoneItem);
                    showBufferExpireText(leftDayInBuffer, this.phoneItem.getOrderPrice());
                }
            }

            // In modeTwo the expiry texts are hidden and the unbind tip is shown in their place,
            // linking to the account screen. The tip text switches once the number has been held
            // for over a day.
            if (AppInfo.getInstance().getQuota() == ModeConstants.modeTwo) {
                this.willExpireLayout.setVisibility(View.VISIBLE);
                this.willExpireDaysText.setVisibility(View.GONE);
                this.willExpireRenewText.setVisibility(View.GONE);
                this.unbindTipsText.setVisibility(View.VISIBLE);
                this.unbindTipsText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(TelosGaldeRiaSettingActivity.this, MoreMyAccountActivity.class);
                        TelosGaldeRiaSettingActivity.this.startActivity(i);
                    }
                });
                if (GaldeRiaNumberManager.getInstance().isGainedOverOneDay(this.phoneItem.getPhoneNumber())) {
                    String unbindTips24hour = getString(StringIds.private_setting_unbind_user_tips_after24hour);
                    this.unbindTipsText.setText(Html.fromHtml(unbindTips24hour));
                } else {
                    String unbindTips = getString(StringIds.private_setting_unbind_user_tips);
                    this.unbindTipsText.setText(Html.fromHtml(unbindTips));
                }
            }
        } else {
            // Outside plan type 2, pay type 6 counts as expired once the current time in epoch
            // seconds passes the plan's end time.
            if (System.currentTimeMillis() / 1000L > phoneNumberPlan.getEndTime() && payType == 6) {
                showTollFreeExpired();
            }
        }
    }

    /**
     * Shows the auto-renew row only for a number that is not suspended. The row is checked from
     * the item before the checked-change listener is attached in this call. Tapping also fires the
     * click handler, so both setAutoRenew and toggleAutoRenew run.
     */
    public final void showAutoRenewLayout() {
        TZLog.i(LOGTAG, "showAutoRenewLayout, autoRenew:" + this.phoneItem.isAutoRenew());
        if (!this.phoneItem.isSuspendFlag()) {
            this.autoRenewLayout.setVisibility(View.VISIBLE);
            this.autoRenewToggle.setChecked(this.phoneItem.isAutoRenew());
            this.autoRenewToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    TelosGaldeRiaSettingActivity.this.phoneItem.setAutoRenew(isChecked);
                    TZLog.i(TelosGaldeRiaSettingActivity.LOGTAG, "showAutoRenewLayout, click toggle, autoRenew:" + TelosGaldeRiaSettingActivity.this.phoneItem.isAutoRenew());
                }
            });
        }
    }

    /**
     * Works like showExpireText for the renew window. The day count is red with a unit string, for
     * example 2 gives the red "2" plus the days string. The renew link reads "take it back" and is
     * underlined the same way.
     */
    public final void showBufferExpireText(int leftDayInBuffer, int payAmount) {
        this.willExpireLayout.setVisibility(View.VISIBLE);
        String countStr = String.format("<font color=\"#ff0000\">%1$s</font>", Integer.valueOf(leftDayInBuffer));
        if (leftDayInBuffer > 1) {
            countStr = countStr + DTApplication.getInstance().getString(StringIds.days);
        } else {
            countStr = countStr + DTApplication.getInstance().getString(StringIds.one_day);
        }

        String left = "" + payAmount;
        String tip = getString(StringIds.private_phone_setting_expiring_buffer_tip, new Object[]{countStr, left}).replaceAll("\n", "<br>");
        this.willExpireDaysText.setText(Html.fromHtml(tip));
        this.willExpireDaysText.setVisibility(View.VISIBLE);
        this.willExpireRenewText.setText(getString(StringIds.take_it_back));
        this.willExpireRenewText.setVisibility(View.VISIBLE);

        this.willExpireRenewText.getPaint().setFlags(8);
        this.willExpireRenewText.getPaint().setAntiAlias(true);

    }

    /**
     * Delegates the on/off styling of a toggle to ToggleButtonStyler, using this activity's
     * resources.
     */
    public void applyToggleState(ToggleButton toggleButton, boolean enabled) {
        ToggleButtonStyler.applyToggleStyle(getResources(), toggleButton, enabled);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_private_phone_telos_setting);
        AnalyticsLogger.getInstance().logScreenView("private_phone_mgr");
        AnalyticsLogger.getInstance().logEventWithDetails("private_phone", "private_phone_mgr_setting_view", null, 0L);
        AnalyticsLogger.getInstance().logEventWithValue("GaldeRia", "private_phone_mgr_setting_view", 0L);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.PRIVATE_PHONE_UPDATE);
        // The receiver and EventBus registration happen before the intent is checked, and both are
        // released in onDestroy.
        registerReceiver(this.phoneUpdateReceiver, intentFilter);
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        if (intent != null) {
            this.phoneItem = (GaldeRiaItemOfMine) intent.getSerializableExtra("field_phone");
            this.phoneNumberPlan = (PhoneNumberPlan) intent.getSerializableExtra("field_plan");
            TZLog.d(LOGTAG, "TelosPhoneSettingActivity Phone:; " + this.phoneItem);
            TZLog.d(LOGTAG, "TelosPhoneSettingActivity Plan:: " + this.phoneNumberPlan.toString());
            this.isFromManagerView = intent.getBooleanExtra("FromManagerGetView", false);
            this.fromExpiredDialog = intent.getBooleanExtra("from_phone_expired_dialog", false);
            // The order matters: the baseline is captured from the untouched item, views are
            // bound, then content and icons are drawn. A missing item leaves through exitSettings.
            if (this.phoneItem != null) {
                captureState(this.phoneItem);
                setupViews();
                refreshPhoneInfo();
                updateIconStates();
                return;
            }
            TZLog.e(LOGTAG, "onCreate GaldeRiaItemOfMine == null");
            exitSettings();
            return;
        }
        TZLog.e(LOGTAG, "onCreate intent == null");
        finish();
    }

    /**
     * On a number-update broadcast, the item is replaced with GaldeRiaNumberManager's
     * getGoogleVoiceNumber result and the baseline is reset to it. Any unsaved flag edits are
     * therefore no longer seen as changes.
     */
    public BroadcastReceiver phoneUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals(BroadcastActions.PRIVATE_PHONE_UPDATE)) {
                TelosGaldeRiaSettingActivity telosGaldeRiaSettingActivity = TelosGaldeRiaSettingActivity.this;
                telosGaldeRiaSettingActivity.phoneItem = GaldeRiaNumberManager.getInstance().getGoogleVoiceNumber();
                TelosGaldeRiaSettingActivity telosGaldeRiaSettingActivity2 = TelosGaldeRiaSettingActivity.this;
                telosGaldeRiaSettingActivity2.captureState(telosGaldeRiaSettingActivity2.phoneItem);
                TelosGaldeRiaSettingActivity.this.refreshPhoneInfo();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This releases the 2052 and 1102 listeners that onResume registers.
        ChatEventDispatcher.getInstance().unregisterListener(this);
        unregisterReceiver(this.phoneUpdateReceiver);
        EventBus.getDefault().unregister(this);
        KeyboardUtil.releaseKeyboard(this);
    }

    /**
     * Clearing focus here also triggers the focus listener, which shows the edit button again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.displayNameInput != null) {
            KeyboardUtil.releaseKeyboard(this);
            this.displayNameInput.clearFocus();
        }
    }

    /**
     * Redrawing forwarding here reflects picker results applied in onActivityResult. The result
     * listeners are registered before any save can start from this screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateForwardDisplay();
        ChatEventDispatcher.getInstance().registerListener(2052, this);
        ChatEventDispatcher.getInstance().registerListener(1102, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. Request code 0 is the forward picker, 100 only copies the zip
        // code, and 12 and 13 are the voicemail and mute screens.
        if (resultCode == -1) {
            if (requestCode != 0) {
                if (requestCode != 100) {
                    switch (requestCode) {
                        case 12:
                        case 13:
                            if (this.phoneItem == null) {
                                exitSettings();
                            }
                            GaldeRiaItemOfMine newItem = (GaldeRiaItemOfMine) data.getSerializableExtra("GaldeRiaItemOfMine");
                            this.pendingPhoneItem = newItem;
                            if (newItem != null) {
                                applyPhoneItemChange(this.phoneItem, newItem);
                                break;
                            }
                            break;
                    }
                } else {
                    GaldeRiaItemOfMine tmpPhoneItem = (GaldeRiaItemOfMine) data.getSerializableExtra("GaldeRiaItemOfMine");
                    GaldeRiaItemOfMine galdeRiaItemOfMine = this.phoneItem;
                    if (!(galdeRiaItemOfMine == null || tmpPhoneItem == null)) {
                        galdeRiaItemOfMine.zipCode = tmpPhoneItem.zipCode;
                    }
                }
            } else {
                String countryCode = data.getStringExtra("country_code");
                String forwardNumber = data.getStringExtra("phone_num");
                if (countryCode != null && !countryCode.isEmpty() && forwardNumber != null && !forwardNumber.isEmpty()) {
                    // The country code must be numeric, because Integer.valueOf throws on anything
                    // else. Each field is only overwritten and flagged when it actually differs.
                    if (this.phoneItem.forwardCountryCode != Integer.valueOf(countryCode).intValue()) {
                        this.settingUpdated = true;
                        this.phoneItem.forwardCountryCode = Integer.valueOf(countryCode).intValue();
                    }
                    if (!forwardNumber.equals(this.phoneItem.getForwardNumber())) {
                        this.settingUpdated = true;
                        this.phoneItem.forwardNumber = forwardNumber;
                    }
                    // forwardDestCode follows the picked country code whenever settingUpdated is
                    // true, including when it was set by an earlier result.
                    if (this.settingUpdated) {
                        this.phoneItem.forwardDestCode = Integer.valueOf(countryCode).intValue();
                        updateForwardDisplay();
                    }
                }
            }
        } else if (requestCode == 0) {
            setupForwardToggle();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KEYCODE_BACK. Back is consumed so that saveSettings decides when the
        // screen closes.
        if (keyCode != 4) {
            return super.onKeyDown(keyCode, event);
        }
        saveSettings();
        return true;
    }

    /**
     * Routes taps by view id. The back button in the action bar goes through saveSettings just
     * like the hardware back key. The do-not-disturb and auto-renew toggles read their new checked
     * state after the click.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == IdRes.public_ab_back) {
            saveSettings();
        } else if (id == IdRes.private_setting_forward_phone_edit) {
            GaldeRiaForwardNumActivity.start(this, this.phoneItem.getForwardNumber(), this.phoneItem.forwardCountryCode, 0);
        } else if (id == IdRes.private_setting_forward_phone_edit_whennonumber) {
            GaldeRiaForwardNumActivity.start(this, this.phoneItem.getForwardNumber(), this.phoneItem.forwardCountryCode, 0);
        } else if (id == IdRes.private_voice_mail_layout) {
            Intent i = new Intent(this, GaldeRiaVoiceMailActivity.class);
            i.putExtra("GaldeRiaItemOfMine", this.phoneItem);
            startActivityForResult(i, 12);
        } else if (id == IdRes.private_setting_mute_layout) {
            Intent i2 = new Intent(this, GaldeRiaSettingMuteActivity.class);
            i2.putExtra("GaldeRiaItemOfMine", this.phoneItem);
            startActivityForResult(i2, 13);
        } else if (id == IdRes.private_setting_manage) {
            ManageNumberActivity.launch(this, this.phoneItem, this.phoneNumberPlan);
        } else if (id == IdRes.private_setting_display_name_edit) {
            enterDisplayNameEdit();
        } else if (id == IdRes.private_setting_plan_change) {

            AnalyticsLogger.getInstance().logEvent("change_plan", "change_plan_trigger");
            // The purchase flow is started in mode 2, and two flags report whether payType is 5 or
            // 6.
            GaldeRiaHelper.startGaldeRiaActivity(this, 2, GaldeRiaConverter.toCanApply(this.phoneItem), this.phoneNumberPlan, this.phoneItem.payType == 5, this.phoneItem.payType == 6);
        } else if (id == IdRes.private_setting_disturb_toggle) {
            this.phoneItem.setDoNotDisturbFlag(this.doNotDisturbToggle.isChecked());
            AnalyticsLogger.getInstance().logEventFull("do_not_disturb", "do_not_disturb_trigger", String.valueOf(this.doNotDisturbToggle.isChecked()), 0L);
        } else if (id == IdRes.private_setting_auto_renew_toggle) {
            toggleAutoRenew(this.autoRenewToggle.isChecked());
        }
    }

    /**
     * A result is accepted only when voicemail or block settings changed. Blocking with handle 1
     * or 2 forces voicemail on. The new item then replaces the old one and the baseline is reset
     * to it, so settingUpdated must be set for saveSettings to send it.
     */
    public final void applyPhoneItemChange(GaldeRiaItemOfMine oldItem, GaldeRiaItemOfMine newItem) {
        boolean changed = VoicemailUtils.hasVoicemailChanged(oldItem, newItem);
        if (changed || GaldeRiaUtil.isBlockSettingChanged(oldItem, newItem)) {
            if (newItem.getCallBlockSetting() != 0 && (newItem.getCallBlockHandle() == 1 || newItem.getCallBlockHandle() == 2)) {
                newItem.useVoicemail = 1;
            }
            this.phoneItem = newItem;
            updateIconStates();
            captureState(this.phoneItem);
            this.settingUpdated = true;
        }
    }

    /**
     * Index 1 syncs the suspend flag for this number and redraws the affected sections. Index 2
     * closes the screen when it refers to this number, and index 7 always closes it. Other indexes
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PhoneItemSlot event) {
        int type = event.getIndex();
        if (type != 1) {
            if (type != 2) {
                if (type == 7) {
                    finish();
                    return;
                }
                return;
            }
            GaldeRiaItemOfMine phoneNumberInfo = event.getPhoneItem();
            if (phoneNumberInfo != null && this.phoneItem.getPhoneNumber().equals(phoneNumberInfo.getPhoneNumber())) {
                finish();
                return;
            }
            return;
        }
        GaldeRiaItemOfMine phoneNumberInfo2 = event.getPhoneItem();
        if (phoneNumberInfo2 != null && this.phoneItem.getPhoneNumber().equals(phoneNumberInfo2.getPhoneNumber())) {
            this.phoneItem.suspendFlag = phoneNumberInfo2.suspendFlag;
            updateSuspendViews();
        }
    }

    /**
     * After a take-back or renew succeeds, the expiry notice and auto-renew row are hidden until
     * the next updatePlanInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTakeBackOrRenewSuccessEvent(GaldeRiaChangedEvent event) {
        LinearLayout linearLayout = this.willExpireLayout;
        if (linearLayout != null) {
            linearLayout.setVisibility(View.GONE);
        }
        this.autoRenewLayout.setVisibility(View.GONE);
    }

    /**
     * Type 5 stores the auto-renew state, including the event this activity posts in
     * toggleAutoRenew. Type 2 replaces the number with the event description when it is not empty,
     * and then redraws it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CallRateInfo event) {
        int type = event.getType();
        if (type != 2) {
            if (type == 5) {
                this.phoneItem.autoRenew = event.loaded ? 1 : 0;
            }
        } else {
            String number = event.getDescription();
            if (!TextUtils.isEmpty(number)) {
                this.phoneItem.phoneNumber = number;
                this.phoneNumberText.setText(GaldeRiaUtil.getFormattedNumber(this.phoneItem));
            }
        }
    }

    /**
     * On error code 0, the response's port-out fields are copied onto the current item. Any other
     * code leaves the item unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DTApplyPortoutNumberResponse response) {
        if (response.getErrCode() == 0) {
            GaldeRiaItemOfMine galdeRiaItemOfMine = this.phoneItem;
            if (galdeRiaItemOfMine != null) {
                galdeRiaItemOfMine.subscriberName = response.subscriberName;
                galdeRiaItemOfMine.zipCode = response.zipCode;
                galdeRiaItemOfMine.accountNumber = response.accountNumber;
                galdeRiaItemOfMine.pin = response.pin;
                galdeRiaItemOfMine.portoutExpireTime = response.portoutExpireTime;
            }
        }
    }
}
