/*
 * Android screen that edits how calls and messages to one number item are blocked: block
 * everything except an excluded list, or block only anonymous callers, strangers and a specified
 * list, plus what happens to a blocked call and whether SMS is still allowed. The item comes in as
 * an intent extra. Every blocking choice first needs voicemail; without it the screen offers to
 * order voicemail, or shows a low-balance dialog, and replays the choice once the order succeeds.
 * On back, readSettingsFromUi encodes the widgets into the item, which is then either saved
 * through the number managers or returned as the activity result. Dispatcher events and a
 * broadcast are turned into Handler messages, and all follow-up UI work happens there.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.analytics.AnalyticsLogger;
import app.core.AppInfo;
import app.core.ChatEventDispatcher;
import app.core.ResponseCallback;
import app.dialog2.CustomDialog;
import app.telos.galderia.GaldeRiaHelper;
import app.galderia.GaldeRiaNumberManager;
import app.galderia.GaldeRiaDataManager;
import app.galderia.GaldeRiaUtil;
import app.galderia.VoicemailManager;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import i.a.a.a.sms.SmsManager;
import app.util.BroadcastActions;
import app.util.CallRatesUtil;
import app.util.DialogUtil;
import app.util.NetworkUtil;

import java.util.ArrayList;

import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.DTOrderVoicemailResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.NetworkMonitor;

/**
 * Serves both as the dispatcher listener for the voicemail-order and save responses and as the
 * click listener for the back button and the two list rows.
 */
public class GaldeRiaSettingMuteActivity extends DTActivity implements ResponseCallback, View.OnClickListener {
    private static String TAG = "GaldeRiaSettingMuteActivity";

    private LinearLayout backLayout, blockAllLayout,
            blockFromLayout, blockFromFollowLayout;
    private ToggleButton anonymousToggle, strangerToggle, actionToggle, allowToggle;
    private LinearLayout alertActionButton, noAlertActionButton;
    private RelativeLayout blockListLayout;
    private LinearLayout whiteListLayout;
    private RadioButton blockAllRadio, blockFromRadio;
    private RadioButton alertRadio, noAlertRadio;
    private LinearLayout specifiedFollowLayout;
    private ListView specifiedFollowList;
    private Activity activity;
    /**
     * phoneItem is the working copy that the widgets edit and that gets saved or returned;
     * originalItem is the baseline that saveSettings compares it against to decide whether
     * anything changed.
     */
    private GaldeRiaItemOfMine phoneItem, originalItem;
    /**
     * When true, cancelling the voicemail-required dialog also closes this screen.
     */
    private boolean fromSmsOrRecords = false;
    private LinearLayout callActionLayout;
    private LinearLayout actionAllowLayout;
    private TextView whiteListTip, blockListTip;

    /**
     * Values 1, 2 and 3 make back save to the server; any other value hands the edited item back
     * to the caller as the result. Value 3 also takes the baseline from the number manager instead
     * of cloning the incoming item.
     */
    private int incomingType = 0;
    LinearLayout settingActionLayout;
    /**
     * Turns the SHOW_WAIT_DIALOG broadcast into handler message 11, so the wait dialog is opened
     * from the handler and not inside the receiver.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastActions.SHOW_WAIT_DIALOG)) {
                handler.sendEmptyMessage(11);
            }
        }
    };

    /**
     * Used as pendingType values to record which block mode to re-apply after voicemail is
     * ordered, and also passed as showBlockType to the numbers screen (1 for the excluded list, 2
     * for the block list).
     */
    private int whiteListType = 1;
    private int blockListType = 2;

    /**
     * Starts true and is cleared the first time the action toggle actually changes state, whether
     * the user or code changes it. While true, turning on a block mode also switches the action
     * toggle on and selects alert.
     */
    private boolean autoAlert = true;

    /**
     * Shows a wait dialog that gives up after 30 seconds and then shows the network error dialog,
     * unless the screen is already closing by then.
     */
    private void showWaitDialog() {
        if (!isFinishing()) {
            showTimedDialogSimple(30 * 1000, StringIds.wait, new TimeoutListener() {
                @Override
                public void onTimeout() {
                    if (!activity.isFinishing()) {
                        DialogUtil.showNetworkHttpErrorDialog();
                    }
                }
            });
        }
    }

    /**
     * Shows the excluded-list row and adds the list size to its label. For example, three numbers
     * give " (3)"; a null or empty list leaves the plain label.
     */
    private void updateWhiteListText() {
        whiteListLayout.setVisibility(View.VISIBLE);
        String tipText = "";
        ArrayList<String> blockAllWhiteList = phoneItem.getBlockAllWhiteList();
        if (blockAllWhiteList != null && blockAllWhiteList.size() > 0) {
            tipText = " (" + blockAllWhiteList.size() + ")";
        }
        whiteListTip.setText(getString(StringIds.private_phone_block_setting_excluded_list) + tipText);
    }

    /**
     * Same as updateWhiteListText, but for the block-list row and phoneItem's block number list.
     */
    private void updateBlockListText() {
        blockListLayout.setVisibility(View.VISIBLE);
        String tipText = "";
        ArrayList<String> blockNumberList = phoneItem.getBlockNumberList();
        if (blockNumberList != null && blockNumberList.size() > 0) {
            tipText = " (" + blockNumberList.size() + ")";
        }
        blockListTip.setText(getString(StringIds.private_phone_block_setting_blocked_list) + tipText);
    }

    /**
     * Fills the action section from the stored item. The section stays hidden unless useVoicemail
     * or voicemailStatus is 1. The alert choices are shown only when voicemailStatus is 1 and
     * callBlockHandle is 1 (alert) or 2 (no alert). Any other handle, for example 3, which
     * readSettingsFromUi writes when the toggle is off, leaves the toggle off.
     */
    private void updateAlertSettings() {
        TZLog.d(TAG, "updateBlockActionAlert, useVoicemail:" + phoneItem.getUseVoicemail() + ", voicemail status:" + phoneItem.getVoicemailStatus());
        if (phoneItem.getUseVoicemail() != 1
                && phoneItem.getVoicemailStatus() != 1) {
            settingActionLayout.setVisibility(View.GONE);
            return;
        }

        settingActionLayout.setVisibility(View.VISIBLE);

        allowToggle.setChecked(phoneItem.allowReceiveSMS);

        if (phoneItem.getVoicemailStatus() == 1) {
            actionToggle.setChecked(true);
            callActionLayout.setVisibility(View.VISIBLE);
            int callBlockHandle = phoneItem.callBlockHandle;
            TZLog.d(TAG, "updateBlockActionAlert, callBlockHandle:" + callBlockHandle);
            if (callBlockHandle == 1) {
                alertRadio.setChecked(true);
                noAlertRadio.setChecked(false);
            } else if (callBlockHandle == 2) {
                alertRadio.setChecked(false);
                noAlertRadio.setChecked(true);
            } else {
                actionToggle.setChecked(false);
                callActionLayout.setVisibility(View.GONE);
            }
        } else {
            actionToggle.setChecked(false);
            callActionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * phone1 is the baseline and phone2 the edited item. If nothing changed, the screen just
     * closes. Otherwise it checks connectivity and then login. If either fails, a dialog is shown
     * whose OK closes the screen without saving. The activity listens for event 2052, which
     * onResultReceived logs as the save response.
     */
    private void saveSettings(GaldeRiaItemOfMine phone1, GaldeRiaItemOfMine phone2) {
        boolean isSettingChanged = GaldeRiaUtil.isBlockSettingChanged(phone1, phone2);
        if (isSettingChanged) {
            // A block setting with an alert or no-alert handle depends on voicemail, so
            // useVoicemail is forced to 1 before the save.
            if (phone2.getCallBlockSetting() != 0) {
                if (phone2.getCallBlockHandle() == 1 || phone2.getCallBlockHandle() == 2) {
                    phone2.useVoicemail = 1;
                }
            }

            // Both error dialogs cannot be cancelled by touching outside, so the only way out is
            // the OK button, which finishes the activity.
            if (!NetworkMonitor.Companion.getInstance().isReachable()) {
                Dialog dialog = CustomDialog.createWithNoteAndPrimaryButton(this, getResources().getString(StringIds.network_no_data_title), getResources().getString(StringIds.network_no_data_text), null, getResources()
                        .getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface d, final int id) {
                        d.dismiss();
                        activity.finish();
                    }
                });
                if (dialog != null) {
                    dialog.setCanceledOnTouchOutside(false);
                }
            } else if (!AppConnectionManager.getInstance().isLogined()) {
                Dialog dialog = CustomDialog.createWithNoteAndPrimaryButton(this, getResources().getString(StringIds.network_error_title), getResources().getString(StringIds.network_error_text), null, getResources()
                        .getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int id) {
                        d.dismiss();
                        activity.finish();
                    }
                });
                if (dialog != null) {
                    dialog.setCanceledOnTouchOutside(false);
                }
            } else {
                showWaitDialog();
                // The local data manager copy is replaced before the server answers, so the local
                // copy holds the edited values even if the save later fails.
                GaldeRiaDataManager.getInstance().replaceItem(phone2);
                GaldeRiaNumberManager.getInstance().updateNumberSetting(phone2);
            }
        } else {
            finish();
        }
    }

    /**
     * Encodes the widget state into phoneItem. For example, block-from with anonymous and stranger
     * on and two numbers in the block list gives useBlock 1 and flags 8|2|4 = 14. Block-all gives
     * 1. With neither radio checked, both values are 0 and callBlockHandle is left as it was.
     */
    private void readSettingsFromUi() {
        ArrayList<String> blockNumberList = phoneItem.getBlockNumberList();
        // The specified-list flag comes from whether the block list has entries, not from any
        // widget, so flag 4 is set whenever the list is non-empty and block-from is chosen.
        boolean blockSpecifiedUser = blockNumberList != null && blockNumberList.size() > 0;
        TZLog.d(TAG, "updatePrivateNumberSettingData, blockSpecifiedUser:" + blockSpecifiedUser);
        int useBlock = 0;
        int callBlockSettingFlag = 0;

        if (blockAllRadio.isChecked()) {
            useBlock = 1;
            callBlockSettingFlag |= 1;
        } else if (blockFromRadio.isChecked()) {
            if (anonymousToggle.isChecked()) {
                useBlock |= 1;
                callBlockSettingFlag |= 8;
            }

            // The three branches add the same bits as testing stranger and the non-empty list
            // separately: both give 2|4, either one gives its own bit.
            if (strangerToggle.isChecked() && blockSpecifiedUser) {
                useBlock |= 1;
                callBlockSettingFlag |= 2;
                callBlockSettingFlag |= 4;
            } else if (strangerToggle.isChecked()) {
                useBlock |= 1;
                callBlockSettingFlag |= 2;
            } else if (blockSpecifiedUser) {
                useBlock |= 1;
                callBlockSettingFlag |= 4;
            }
        }
        phoneItem.useBlock = useBlock;
        phoneItem.callBlockSetting = callBlockSettingFlag;
        TZLog.d(TAG, "updatePrivateNumberSettingData, useBlock:" + (useBlock != 0) + ", callBlockSettingFlag:" + callBlockSettingFlag);

        // Handle values: 1 means alert and 2 means no alert, both with the action toggle on; 3
        // means the toggle is off.
        if (useBlock != 0) {
            if (actionToggle.isChecked()) {
                if (alertRadio.isChecked()) {
                    phoneItem.callBlockHandle = 1;
                } else {
                    phoneItem.callBlockHandle = 2;
                }
            } else {
                phoneItem.callBlockHandle = 3;
            }
        }

        phoneItem.allowReceiveSMS = allowToggle.isChecked();
    }

    /**
     * Does nothing while the app is in the background or when either argument is null. OK orders
     * voicemail for the item; the response comes back as event 1541. Cancel only dismisses, unless
     * the screen was opened from SMS or records, in which case it also closes.
     */
    private void showVoicemailRequiredDialog(final Activity activity, final GaldeRiaItemOfMine item) {
        if (DTApplication.getInstance().isInBackground()) {
            return;
        }

        if (activity == null || item == null) {
            return;
        }

        TZLog.i(TAG, "ShowDialogForVoicemailRequired, item:" + item.getPhoneNumber());
        Resources resources = activity.getResources();
        CustomDialog.createWithNoteAndTwoButtons(activity,
                resources.getString(StringIds.private_phone_dialog_voicemail_required)
                , resources.getString(StringIds.private_phone_block_setting_voicemail_required_tip)
                , null
                , resources.getString(StringIds.cancel)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        TZLog.i(TAG, "ShowDialogForVoicemailRequired, dismiss.");
                        dialogInterface.dismiss();
                        if (fromSmsOrRecords) {
                            // Qualified to reach the field, because the parameter of the same name
                            // shadows it.
                            GaldeRiaSettingMuteActivity.this.activity.finish();
                        }
                    }
                }
                , resources.getString(StringIds.ok)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        TZLog.i(TAG, "ShowDialogForVoicemailRequired, apply.");
                        dialogInterface.dismiss();
                        VoicemailManager.getInstance().orderVoicemail(activity, item);
                    }
                });
    }

    /**
     * Skipped while the app is in the background. The dialog text includes the already formatted
     * balance.
     */
    private void showLowBalanceDialog(final Activity activity, String balanceText) {
        if (DTApplication.getInstance().isInBackground()) {
            return;
        }

        if (activity == null) {
            return;
        }
        GaldeRiaHelper.createLowBalanceDialog(activity, activity.getString(StringIds.private_phone_dialog_voicemail_required_low_balance_text, balanceText));
    }

    /**
     * Both responses first dismiss the pending dialog, then hand UI work to the handler. A null
     * response stops right after the dismissal, and no message is sent.
     */
    @Override
    public void onResultReceived(int eventType, Object resultCode) {
        if (eventType == 1541) {
            TZLog.i(TAG, "handleEvent, order voice mail response.");
            cancelPendingDialog();
            DTOrderVoicemailResponse response = (DTOrderVoicemailResponse) resultCode;
            if (response == null) {
                return;
            }

            if (response.getErrCode() == 0) {
                TZLog.i(TAG, "handleEvent, order voice mail succeed.");
                AnalyticsLogger.getInstance().logEventWithDetails("private_phone"
                        , "private_phone_voicemail_order_ok", null, 0L);
                AnalyticsLogger.getInstance().logEventWithValue("GaldeRia"
                        , "private_phone_voicemail_order_ok", 0L);
                // The success analytics are already logged even if phoneItem is null.
                if (phoneItem == null) {
                    return;
                }

                String phoneNumber = response.phoneNumber;
                // The item is marked as having voicemail, with alert as the handle, only when the
                // response's number matches. Message 12 is sent either way, and the replay in the
                // handler relies on this marking to pass checkVoicemailEnabled.
                if (phoneNumber != null && phoneNumber.equals(phoneItem.getPhoneNumber())) {
                    phoneItem.voicemailStatus = 1;
                    phoneItem.useVoicemail = 1;
                    phoneItem.defaultGreetings = 1;
                    phoneItem.voicemailExpireTime = response.expireTime;
                    phoneItem.callBlockHandle = 1;
                }

                handler.sendEmptyMessage(12);
            } else {
                TZLog.i(TAG, "handleEvent, order voice mail failed, errorCode:" + response.getErrCode());
                AnalyticsLogger.getInstance().logEventWithDetails("private_phone"
                        , "private_phone_voicemail_order_error", null, 0L);
                AnalyticsLogger.getInstance().logEventWithValue("GaldeRia"
                        , "private_phone_voicemail_order_error", 0L);
                handler.sendEmptyMessage(13);
            }
        } else if (eventType == 2052) {
            TZLog.i(TAG, "handleEvent, save setting response.");
            cancelPendingDialog();
            DTRestCallBase restCall = (DTRestCallBase) resultCode;
            if (restCall == null) {
                return;
            }
            if (restCall.getErrCode() == 0) {
                TZLog.i(TAG, "handleEvent, save setting succeed.");
                // Other parts of the app are told about the new setting before message 2 closes
                // the screen.
                SmsManager.getInstance().notifyGaldeRiaNumberSettingChanged(phoneItem.getPhoneNumber(), 8, phoneItem);
                handler.sendEmptyMessage(2);
            } else {
                TZLog.i(TAG, "handleEvent, save setting failed, errorCode:" + restCall.getErrCode());
                handler.sendEmptyMessage(3);
            }
        }
    }

    @Override
    public void onErrorReceived(int eventType, Object resultCode) {

    }

    /**
     * Request 8001 comes from openBlockNumbersActivity. Only the two number lists are copied back,
     * so the other edits made on this screen are kept. Labels are refreshed only for rows that are
     * visible, and updateSettingLayout may now show the action section because the block list is
     * no longer empty.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 8001) {
                GaldeRiaItemOfMine item = (GaldeRiaItemOfMine) data.getSerializableExtra("GaldeRiaItemOfMine");
                phoneItem.blockAllWhiteList = item.blockAllWhiteList;
                phoneItem.blockNumberList = item.blockNumberList;
                if (blockListLayout.getVisibility() == View.VISIBLE) {
                    updateBlockListText();
                }
                if (whiteListLayout.getVisibility() == View.VISIBLE) {
                    updateWhiteListText();
                }
                updateSettingLayout();
            }
        }
    }

    /**
     * The block-list row opens the numbers screen with type 2 and the excluded-list row with type
     * 1, matching blockListType and whiteListType.
     */
    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == IdRes.private_setting_mute_back) {
            handleBack();
        } else if (resId == IdRes.block_all_calls_block_list_layout) {
            openBlockNumbersActivity(2);
        } else if (resId == IdRes.block_all_calls_white_list_layout) {
            openBlockNumbersActivity(1);
        }
    }

    /**
     * The receiver is registered before the intent is checked, so the unregister in onDestroy
     * always has a matching registration, even when the screen closes early.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_private_phone_setting_block);
        activity = this;
        AnalyticsLogger.getInstance().logScreenView("private_phone_mgr");
        AnalyticsLogger.getInstance().logEventWithDetails("private_phone", "private_phone_setting_mute_view", null, 0L);
        AnalyticsLogger.getInstance().logEventWithValue("GaldeRia", "private_phone_setting_mute_view", 0L);
        registerReceiver(actionReceiver, new IntentFilter(BroadcastActions.SHOW_WAIT_DIALOG));

        Intent intent = getIntent();
        if (intent == null) {
            TZLog.e(TAG, "onCreate intent == null");
            finish();
        } else {
            phoneItem = (GaldeRiaItemOfMine) intent.getSerializableExtra("GaldeRiaItemOfMine");
            fromSmsOrRecords = intent.getBooleanExtra("FromSmsOrRecords", false);
            incomingType = intent.getIntExtra("IncomingType", 0);
            TZLog.i(TAG, "incomingType:" + incomingType + ", isFromSmsOrRecords:" + fromSmsOrRecords);

            // For types other than 3, the baseline is a clone of the incoming item, so later edits
            // to phoneItem do not change what saveSettings compares against.
            if (incomingType == 3) {
                originalItem = GaldeRiaNumberManager.getInstance().findMineByNumber(phoneItem.getPhoneNumber());
            } else {
                if (phoneItem != null) {
                    originalItem = (GaldeRiaItemOfMine)phoneItem.clone();
                }
            }

            // With no item, the views are never bound and the screen closes.
            if (phoneItem == null) {
                TZLog.e(TAG, "onCreate GaldeRiaItemOfMine == null");
                finish();
            } else {
                TZLog.d(TAG, "useBlock = " + phoneItem.useBlock + "; " + "handle=" + phoneItem.getCallBlockHandle() + "; " + "setting=" + phoneItem.getCallBlockSetting());
                bindViews();
                bindClickListeners();
            }
        }
    }

    /**
     * Removes the dispatcher listeners added in onStart and the receiver added in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        TZLog.i(TAG, "onDestory");
        ChatEventDispatcher.getInstance().unregisterListener(this);
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
    }

    /**
     * The hardware back key goes through handleBack, so edits are saved or returned instead of
     * being dropped. Returning true stops the default finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        TZLog.i(TAG, "onResume, isFromSmsOrRecords=" + fromSmsOrRecords);
    }

    /**
     * Subscribes to the save response (2052) and the voicemail-order response (1541) that
     * onResultReceived handles.
     */
    @Override
    public void onStart() {
        super.onStart();
        TZLog.i(TAG, "onStart");
        ChatEventDispatcher.getInstance().registerListener(2052, this);
        ChatEventDispatcher.getInstance().registerListener(1541, this);
        NetworkUtil.bindToContext(this);
    }

    /**
     * Clears the action widgets so that initBlockSetting rebuilds them only from the stored item.
     */
    private void resetActionChecks() {
        actionToggle.setChecked(false);
        alertRadio.setChecked(false);
        noAlertRadio.setChecked(false);
        allowToggle.setChecked(false);
    }

    private void resetBlockModeChecks() {
        blockAllRadio.setChecked(false);
        blockFromRadio.setChecked(false);
        strangerToggle.setChecked(false);
        anonymousToggle.setChecked(false);
    }

    /**
     * Sends the current working item so the numbers screen starts from unsaved edits. Its result
     * is read in onActivityResult under request 8001.
     */
    protected void openBlockNumbersActivity(int showBlockType) {
        Intent intent = new Intent(this, GaldeRiaSettingBlockNumbersActivity.class);
        intent.putExtra("GaldeRiaItemOfMine", phoneItem);
        intent.putExtra("showBlockType", showBlockType);
        startActivityForResult(intent, 8001);
    }

    /**
     * Listeners are attached first, then every widget is cleared and rebuilt from the item's block
     * flags. Because block-all is restored through performClick, it runs the same voicemail check
     * as a tap, so opening the screen without voicemail already shows the voicemail-required or
     * low-balance dialog.
     */
    private void initBlockSetting() {
        TZLog.i(TAG, "initBlockSetting");

        // Tapping block-all turns it off when it is on. When it is off, it turns on only if
        // voicemail is enabled; otherwise pendingType becomes whiteListType and message 12 replays
        // this click after a successful order.
        blockAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (blockAllRadio.isChecked()) {
                    blockAllRadio.setChecked(false);
                    settingActionLayout.setVisibility(View.GONE);
                    whiteListLayout.setVisibility(View.GONE);
                } else {
                    if (checkVoicemailEnabled(whiteListType)) {
                        blockAllRadio.setChecked(true);
                        blockFromRadio.setChecked(false);

                        blockFromFollowLayout.setVisibility(View.GONE);
                        settingActionLayout.setVisibility(View.VISIBLE);
                        if (autoAlert) {
                            actionToggle.setChecked(true);
                        }

                        updateWhiteListText();
                        actionAllowLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Turns block-from off when it is on; otherwise, after the voicemail check, it switches
        // from block-all. The action section appears only if anonymous or stranger is on, or the
        // block list has numbers. The alert choices follow the current state of the action toggle.
        blockFromLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (blockFromRadio.isChecked()) {
                    blockFromRadio.setChecked(false);
                    blockFromFollowLayout.setVisibility(View.GONE);
                    settingActionLayout.setVisibility(View.GONE);
                } else {
                    if (checkVoicemailEnabled(blockListType)) {
                        blockAllRadio.setChecked(false);
                        whiteListLayout.setVisibility(View.GONE);
                        blockFromRadio.setChecked(true);
                        blockFromFollowLayout.setVisibility(View.VISIBLE);
                        updateBlockListText();
                        settingActionLayout.setVisibility(View.GONE);

                        if (anonymousToggle.isChecked()
                                || strangerToggle.isChecked()) {
                            settingActionLayout.setVisibility(View.VISIBLE);
                        }
                        ArrayList<String> blockNumberList = phoneItem.getBlockNumberList();
                        if (blockNumberList != null && blockNumberList.size() > 0) {
                            settingActionLayout.setVisibility(View.VISIBLE);
                        }
                        callActionLayout.setVisibility(actionToggle.isChecked() ? View.VISIBLE
                                : View.GONE);
                    }
                }
            }
        });

        // Either category toggle can change whether the action section is needed, so both re-run
        // updateSettingLayout.
        anonymousToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final CompoundButton buttonView,
                                         final boolean isChecked) {
                updateSettingLayout();
            }
        });

        strangerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final CompoundButton buttonView,
                                         final boolean isChecked) {
                updateSettingLayout();
            }
        });

        // Turning the action toggle on also needs voicemail; pendingType 0 means nothing is
        // replayed after an order. If neither alert radio is selected, alert becomes the default.
        actionToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                autoAlert = false;
                boolean isChecked = actionToggle.isChecked();
                if (isChecked) {
                    if (checkVoicemailEnabled(0)) {
                        callActionLayout.setVisibility(View.VISIBLE);
                        if (!alertRadio.isChecked() && !noAlertRadio.isChecked()) {
                            alertRadio.setChecked(true);
                        }
                    }
                } else {
                    callActionLayout.setVisibility(View.GONE);
                }
            }
        });

        allowToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            }
        });

        // The two option rows set both radios so that only one of them is ever selected.
        alertActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertRadio.setChecked(true);
                noAlertRadio.setChecked(false);
            }
        });

        noAlertActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertRadio.setChecked(false);
                noAlertRadio.setChecked(true);
            }
        });

        // Clears everything before restoring, so only what the item's flags allow ends up checked.
        resetBlockModeChecks();
        resetActionChecks();

        TZLog.i(TAG, "initBlockSetting, callBlockFlag:" + phoneItem.getCallBlockSetting());

        if (GaldeRiaNumberManager.getInstance().hasCallBlockBit1(phoneItem)) {
            TZLog.i(TAG, "initBlockSetting, block all.");
            blockAllLayout.performClick();// if has bit1, block all is checked
        }

        // The bit-2, bit-8 and bit-4 checks set the radio and toggles directly instead of
        // clicking, so they do not hide the action section or apply the autoAlert defaults. The
        // bit-4 check selects block-from only when the block list has numbers.
        if (GaldeRiaNumberManager.getInstance().hasCallBlockBit2(phoneItem)) {
            TZLog.i(TAG, "initBlockSetting, block not in my cotnacts.");
            if (checkVoicemailEnabled(blockListType)) {
                blockFromRadio.setChecked(true);
                blockFromFollowLayout.setVisibility(View.VISIBLE);
                strangerToggle.setChecked(true);
            }
        }

        if (GaldeRiaNumberManager.getInstance().hasCallBlockBit8(phoneItem)) {
            TZLog.i(TAG, "initBlockSetting, block anonymous callers.");
            if (checkVoicemailEnabled(blockListType)) {
                blockFromRadio.setChecked(true);
                blockFromFollowLayout.setVisibility(View.VISIBLE);
                anonymousToggle.setChecked(true);
            }
        }

        if (GaldeRiaNumberManager.getInstance().hasCallBlockBit4(phoneItem)) {
            TZLog.i(TAG, "initBlockSetting, block specified contacts.");
            if (checkVoicemailEnabled(blockListType)) {
                ArrayList<String> blockNumberList = phoneItem.getBlockNumberList();
                if (blockNumberList != null && blockNumberList.size() > 0) {
                    blockFromRadio.setChecked(true);
                    blockFromFollowLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        // With a mode selected, the action section is filled from the stored handle; with none
        // selected, both follow-up sections are hidden.
        if (blockAllRadio.isChecked() || blockFromRadio.isChecked()) {
            updateAlertSettings();
        } else {
            blockFromFollowLayout.setVisibility(View.GONE);
            settingActionLayout.setVisibility(View.GONE);
        }

        if (blockFromFollowLayout.getVisibility() == View.VISIBLE) {
            updateBlockListText();
        }
    }

    /**
     * Has to run before bindClickListeners, which attaches listeners to these views and reads
     * their state.
     */
    private void bindViews() {
        backLayout = (LinearLayout) findViewById(IdRes.private_setting_mute_back);

        blockAllLayout = (LinearLayout) findViewById(IdRes.block_all_calls_messages_layout);
        blockFromLayout = (LinearLayout) findViewById(IdRes.block_calls_messages_from_layout);
        blockFromFollowLayout = (LinearLayout) findViewById(IdRes.block_calls_messages_from_follow_layout);

        blockListLayout = (RelativeLayout) findViewById(IdRes.block_all_calls_block_list_layout);

        alertActionButton = (LinearLayout) findViewById(IdRes.block_calls_action_alert);
        noAlertActionButton = (LinearLayout) findViewById(IdRes.block_calls_action_no_alert);

        specifiedFollowLayout = (LinearLayout) findViewById(IdRes.block_from_specified_follow_layout);

        settingActionLayout = (LinearLayout) findViewById(IdRes.setting_block_calls_action_layout);
        callActionLayout = (LinearLayout) findViewById(IdRes.block_calls_action_layout);


        anonymousToggle = (ToggleButton) findViewById(IdRes.block_calls_messages_from_anonymous);
        strangerToggle = (ToggleButton) findViewById(IdRes.block_calls_messages_from_stranger);
        actionToggle = (ToggleButton) findViewById(IdRes.block_action_tootle_btn);

        blockAllRadio = (RadioButton) findViewById(IdRes.block_all_calls_messages_radio);
        blockFromRadio = (RadioButton) findViewById(IdRes.block_calls_messages_from_radio);
        alertRadio = (RadioButton) findViewById(IdRes.block_calls_action_alert_radio);
        noAlertRadio = (RadioButton) findViewById(IdRes.block_calls_action_no_alert_radio);

        specifiedFollowList = (ListView) findViewById(IdRes.block_from_specified_follow_list);

        whiteListLayout = (LinearLayout) findViewById(IdRes.block_all_calls_white_list_layout);

        actionAllowLayout = (LinearLayout) findViewById(IdRes.block_calls_action_allow_layout);
        allowToggle = (ToggleButton) findViewById(IdRes.block_action_allow_tootle_btn);

        whiteListTip = (TextView) findViewById(IdRes.private_phone_block_setting_white_list_tip);
        blockListTip = (TextView) findViewById(IdRes.private_phone_block_setting_block_list_tip);
    }

    /**
     * Returns true when useVoicemail or voicemailStatus is 1. Otherwise it always returns false,
     * so the caller does not apply the change now. A rounded balance under 100 shows the
     * low-balance dialog, for example 80 units, and pendingType is left as it was. A higher
     * balance stores the requested mode in pendingType and offers to order voicemail.
     */
    private boolean checkVoicemailEnabled(int applyVoicemailMeta) {
        TZLog.d(TAG, "isVoicemailEnable, applyVoicemailMeta:" + applyVoicemailMeta);
        if (phoneItem.getUseVoicemail() == 1
                || phoneItem.getVoicemailStatus() == 1) {
            return true;
        }

        float balance = AppInfo.getInstance().computeVolume();
        String balanceText = CallRatesUtil.formatUnits((balance));
        if (CallRatesUtil.calcUnitsRounded(balance) < 100.0F) {
            showLowBalanceDialog(this, balanceText);
        } else {
            pendingType = applyVoicemailMeta;
            showVoicemailRequiredDialog(this, phoneItem);
        }

        return false;
    }

    /**
     * Copies the widget state into phoneItem first, so both the save path and the result path see
     * the latest choices. For types 1 to 3 the screen closes later, from the handler or an error
     * dialog; for other types it returns at once with RESULT_OK.
     */
    private void handleBack() {
        TZLog.i(TAG, "onClickTopBack");

        if (phoneItem != null) {
            readSettingsFromUi();
        }
        if (incomingType == 1
                || incomingType == 2
                || incomingType == 3) {
            saveSettings(originalItem, phoneItem);
        } else {
            Intent data = new Intent();
            if (phoneItem != null) {
                data.putExtra("GaldeRiaItemOfMine", phoneItem);
            }
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Recomputes whether the action section is shown. It is always hidden without voicemail and
     * always shown for block-all. For block-from it is shown when anonymous or stranger is on or
     * the block list is non-empty. With neither radio checked, visibility is left unchanged.
     */
    private void updateSettingLayout() {
        if (phoneItem.getUseVoicemail() != 1
                && phoneItem.getVoicemailStatus() != 1) {
            settingActionLayout.setVisibility(View.GONE);
            return;
        }

        if (blockAllRadio.isChecked()) {
            settingActionLayout.setVisibility(View.VISIBLE);
            return;
        }

        if (blockFromRadio.isChecked()) {
            settingActionLayout.setVisibility(View.GONE);
            if (anonymousToggle.isChecked()
                    || strangerToggle.isChecked()) {
                settingActionLayout.setVisibility(View.VISIBLE);
            }

            ArrayList<String> blockNumberList = phoneItem.getBlockNumberList();
            if (blockNumberList != null && blockNumberList.size() > 0) {
                settingActionLayout.setVisibility(View.VISIBLE);
            }

            // While autoAlert is still set, a newly needed action section comes preset with the
            // toggle on and alert selected.
            if (settingActionLayout.getVisibility() == View.VISIBLE) {
                if (autoAlert) {
                    actionToggle.setChecked(true);
                    alertRadio.setChecked(true);
                    noAlertRadio.setChecked(false);
                }
            }
        }
    }

    /**
     * Needs the views from bindViews, and ends by restoring the block state, which can already
     * show dialogs.
     */
    private void bindClickListeners() {
        backLayout.setOnClickListener(this);
        blockListLayout.setOnClickListener(this);
        whiteListLayout.setOnClickListener(this);
        initBlockSetting();
    }

    /**
     * Holds the mode to re-apply after voicemail is ordered: 1 for block-all, 2 for block-from, 0
     * for none. It is reset only when an order fails.
     */
    private int pendingType = 0;

    /**
     * Message codes: 2 and 3 are save success and failure, 12 and 13 are voicemail order success
     * and failure, and 11 shows the wait dialog. The success, failure and replay branches do
     * nothing once the screen is finishing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    if (!activity.isFinishing()) {
                        GaldeRiaUtil.showSetupResultToast(DTApplication.getInstance(), true);
                        // Only the save path, types 1 to 3, reports RESULT_OK; the other types
                        // have already set their result in handleBack.
                        if (incomingType == 1
                                || incomingType == 2
                                || incomingType == 3) {
                            activity.setResult(RESULT_OK);
                        }
                        activity.finish();
                    }
                    break;
                case 3:
                    if (!activity.isFinishing()) {
                        GaldeRiaUtil.showSetupResultToast(DTApplication.getInstance(), false);
                        activity.finish();
                    }
                    break;
                case 12:
                    if (!activity.isFinishing()) {
                        // Replays the block-all click that was refused earlier. It should now
                        // pass, because onResultReceived has set voicemailStatus on a matching
                        // item. Handle 1 is then forced and the action section refilled, with
                        // alert selected by default.
                        if (pendingType == whiteListType) {
                            blockAllLayout.performClick();
                            phoneItem.callBlockHandle = 1;

                            updateAlertSettings();
                            actionToggle.setChecked(true);
                            callActionLayout.setVisibility(View.VISIBLE);
                            if (!alertRadio.isChecked() && !noAlertRadio.isChecked()) {
                                alertRadio.setChecked(true);
                            }
                        } else if (pendingType == blockListType) {
                            // The toggle is set before the click, because the block-from listener
                            // shows the alert choices only when the action toggle is already
                            // checked.
                            actionToggle.setChecked(true);
                            blockFromLayout.performClick();
                        }

                        Toast.makeText(activity, activity.getString(StringIds.private_phone_dialog_voicemail_open_ok_text), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 13:
                    pendingType = 0;
                    Toast.makeText(activity, activity.getString(StringIds.private_phone_dialog_voicemail_open_failed_text), Toast.LENGTH_SHORT).show();
                    break;
                case 11:
                    showWaitDialog();
                    break;
            }
        }

    };
}
