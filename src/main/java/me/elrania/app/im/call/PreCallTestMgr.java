/*
 * Gates outgoing calls, both free calls to app users and paid calls to phone numbers, behind a
 * chain of checks before handing off to CallManager or PstnCallManager. Entry points such as
 * placeCall, startCheapCall and the free-call checks validate the number or user, the balance and
 * connectivity, then pass through the VPN prompt and checkPreCallQuality, which may show a
 * poor-network dialog capped at a configured count per day. A gate that shows a dialog stops the
 * flow and wraps the remaining steps in a Runnable, so the same call start can run later from that
 * dialog's continue action. The start methods stop and reset a running pre-call network test after
 * placing the call.
 */
package me.elrania.app.im.call;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.common.annotation.KeepName;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.OnPermissionCallback;

import app.telos.galderia.GaldeRiaHelper;
import app.analytics.AnalyticsLogger;
import app.call.CallManager;
import app.call.PstnCallManager;
import app.call.CallRateInfo;
import app.call.PrecallNetworkTest;
import app.call.RateManager;
import app.call.feedback.CallQualityFeedbackMgr;
import app.call.quality.CallQualityStatisticMgr;
import app.core.AppInfo;
import app.core.ContactManager;
import app.core.ContactUtil;
import app.core.UnblockUserManager;
import app.util.BroadcastActions;
import app.util.CallerIdSettingsHelper;
import app.util.AppseeRecorder;
import app.util.DateUtils;
import app.util.DialogUtil;
import app.util.InputValidator;
import app.util.TimeUtils;
import app.galderia.GaldeRiaNumberManager;
import app.deviceconfig.DeviceConfigManager;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.StringIds;
import app.resources.StyleRes;
import app.dialog2.CallTestForPlaceCallDialog;
import app.dialog2.CreditDialogUtil;
import app.dialog2.CustomDialog;
import app.dialog2.TitleTextButtonDialog;
import app.settings.AppConstants;

import java.util.Date;
import java.util.List;

import me.elrania.app.im.activity.WebViewHelpActivity;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.telos.model.PhoneNumberPlan;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.util.VPNChecker;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.NetworkMonitor;

/**
 * Management for Call Before Call Quality checking
 *
 */
@KeepName
public class PreCallTestMgr {

    /**
     * Process-wide switch held only in this static field and read and written through
     * isCheapCallEnabled and setCheapCallEnabled; nothing in this class persists it.
     */
    public static boolean cheapCallEnabled = false;

    /**
     * 通话前网络检测
     */
    public static boolean checkPreCallQuality(Runnable callRunnable, Activity activity, boolean fromPstn, String phoneNumber){
        // Two branches follow: weak Wi-Fi (on Wi-Fi with signal level 1 or less) and everything
        // else, which relies on the last pre-call test result. Each branch requests at most a
        // configured number of dialogs per calendar day, tracked in CallQualityFeedbackMgr. A true
        // return means the caller may start the call now; false means a dialog was requested and
        // the call can only start from callRunnable.
        boolean isWifi = NetworkMonitor.Companion.getInstance().isReachableViaWifi();
        int signal = NetworkMonitor.Companion.getInstance().getSignalLevel();
        boolean showDialog = false;
        // Read only when showDialog ends up true, where it picks the dialog text in
        // showPoorNetworkDialog.
        int dialogType = DIALOG_TYPE_POOR_NETWORK;//默认普通的网络差
        String TAG = "PreCallTestMgr";
        TZLog.d(TAG, "isWifiNetwork:"+isWifi+"; signalLevel:"+signal);
        //条件1，有网络信号时，wifi信号差，显示界面提示弹窗
        if(isWifi && isWifi && signal<=1){
            TZLog.d(TAG, "Weak Wifi...");
            // When the weak-Wi-Fi prompt is disabled in device config, showDialog stays false and
            // the method returns true, but a fresh pre-call test is still started below.
            boolean enable = DeviceConfigManager.getInstance().isWeakWifiEnable();
            TZLog.d(TAG, "Weak Wifi, enableInWeakWifi:"+enable);
            if(enable){
                long lastWeakWifiDialogTime = CallQualityFeedbackMgr.getInstance().getLastWeakWifiShowTime();
                int hasShowedToday = CallQualityFeedbackMgr.getInstance().getWeakWifiShowCountToday();

                TZLog.d(TAG, "Weak Wifi, lastWeakWifiDialogTime:"+TimeUtils.formatFileTimestamp(lastWeakWifiDialogTime));
                TZLog.d(TAG, "Weak Wifi, currentTime:"+TimeUtils.formatFileTimestamp(System.currentTimeMillis()));

                // Daily limit: on the same calendar day as the last showing, today's count is
                // compared with the configured maximum; on a new day the count is reset to 0 and
                // saved first, so the dialog shows. Example: maximum 2 and count 2 today gives no
                // dialog and a true return; a last showing yesterday with count 5 resets to 0 and
                // shows.
                boolean areSameDay = DateUtils.isSameDay(new Date(lastWeakWifiDialogTime), new Date());
                if(areSameDay){
                    TZLog.d(TAG, "Weak Wifi, areSameDay");
                    int maxEnableCount = DeviceConfigManager.getInstance().getWeakWifiMaxPerDay();
                    TZLog.d(TAG, "Weak Wifi, maxEnableCount:"+maxEnableCount+"; hasShowedToday:"+hasShowedToday);
                    if(hasShowedToday<maxEnableCount){
                        showDialog = true;
                    }
                }else{
                    TZLog.d(TAG, "Weak Wifi, not SameDay");
                    CallQualityFeedbackMgr.getInstance().setWeakWifiShowCountToday(0);
                    CallQualityFeedbackMgr.getInstance().saveState();
                    showDialog = true;
                }
                // Set even when the daily limit blocked the dialog; it only matters when
                // showDialog is true.
                dialogType = DIALOG_TYPE_POOR_WIFI;//WIFI信号差
                if(showDialog){
                    // Recorded only when a dialog will be requested, so blocked prompts do not
                    // count toward the daily limit.
                    CallQualityFeedbackMgr.getInstance().recordWeakWifiShown();
                }
            }
            // Runs on weak Wi-Fi whether or not the prompt shows, so a newer quality result can be
            // available for later calls.
            PrecallNetworkTest.getInstance().startPrecallTest();
        }else{
            //非wifi 或者 好的wifi
            TZLog.d(TAG, "Not Wifi Or Good Wifi...");
            // isPretestBad also starts a new pre-call test when there is no result or the result
            // is bad, so this line can start a test even when the bad-pretest dialog is disabled
            // in config.
            boolean preCallTestBad = PreCallTestMgr.isPretestBad();

            boolean isPretestBadEnable = DeviceConfigManager.getInstance().isPretestBadEnable();
            TZLog.d(TAG, "preCallTestBad:"+preCallTestBad+"; isPretestBadDialogEnable:"+isPretestBadEnable);
            if(preCallTestBad && isPretestBadEnable){
                long lastBadPretestDialogTime = CallQualityFeedbackMgr.getInstance().getLastBadPretestDialogShowTime();
                int hasShowedToday = CallQualityFeedbackMgr.getInstance().getBadPretestDialogShowCountToday();

                TZLog.d(TAG, "lastBadPretestDialogTime:"+TimeUtils.formatFileTimestamp(lastBadPretestDialogTime));
                TZLog.d(TAG, "currentTime:"+TimeUtils.formatFileTimestamp(System.currentTimeMillis()));

                // Same per-day limit as the weak-Wi-Fi branch but with its own stored time, count
                // and configured maximum, so the two prompts are capped separately.
                boolean areSameDay = DateUtils.isSameDay(new Date(lastBadPretestDialogTime), new Date());
                if(areSameDay){
                    TZLog.d(TAG, "areSameDay");
                    int maxEnableCount = DeviceConfigManager.getInstance().getPretestBadMaxPerDay();
                    TZLog.d(TAG, "maxEnableCount:"+maxEnableCount+"; hasShowedToday:"+hasShowedToday);
                    if(hasShowedToday<maxEnableCount){
                        showDialog = true;
                    }
                }else{
                    TZLog.d(TAG, "not SameDay");
                    CallQualityFeedbackMgr.getInstance().setBadPretestDialogShowCountToday(0);
                    CallQualityFeedbackMgr.getInstance().saveState();
                    showDialog = true;
                }
                dialogType = DIALOG_TYPE_POOR_NETWORK;//普通的网络差
                if(showDialog){
                    CallQualityFeedbackMgr.getInstance().recordBadPretestDialogShown();
                }
            }

        }
       // Showing the dialog replaces the immediate call: the caller gets false and must not place
       // the call itself.
       if(showDialog){
           showPoorNetworkDialog(callRunnable, activity, fromPstn, phoneNumber, dialogType);
           return false;
       }else{
           return true;
       }
    }

    /**
     * Values passed as dialogType to showPoorNetworkDialog; DIALOG_TYPE_POOR_WIFI selects the
     * Wi-Fi wording, any other value the general poor-network wording.
     */
    public static final int DIALOG_TYPE_POOR_NETWORK = 0;
    public static final int DIALOG_TYPE_POOR_WIFI = 1;

    /**
     * Check Network Quality Before Start Free Elrania Call
     *
     */
    public static void checkNetworkQualityBeforeFreeCall(final Activity activity, final long callingUserId) {
        TZLog.d("PreCallTestMgr", "CheckNetworkQualityBeforeStartFreeElraniaCall..." + "callingUserId =" + callingUserId);

        AppseeRecorder.logCallOutFreeCall();

        // Handed to the VPN helper so the call can resume later; it re-enters startCallAterCheck
        // through checkQualityAndCall, the same path taken directly below.
        Runnable callRunnable = new Runnable() {
            @Override
            public void run() {
                PreCallTestMgr.checkQualityAndCall(activity, callingUserId, false);
            }
        };
        // A true result hands the flow to the VPN helper together with callRunnable; only false
        // continues here.
        boolean needCheckVpn =  VPNChecker.getInstance().showDisableVpnDialogOncePerDay(activity,callRunnable);
        if(!needCheckVpn){
            // Passing false selects startElraniaCall. The chat variant below passes true, which
            // uses startDirectCall and also sends a call-state broadcast.
            startCallAterCheck(activity, callingUserId, false);
        }
    }

    /**
     * Check Network Quality Before Start Free Elrania call From Chat Page
     *
     */
    public static void checkNetworkQualityBeforeFreeCallForChat(final Activity activity, final long callingUserId) {
        TZLog.d("PreCallTestMgr", "CheckNetworkQualityBeforeStartFreeElraniaCallForChat..." + "callingUserId =" + callingUserId);

        AppseeRecorder.logCallOutFreeCall();


        // Same flow as checkNetworkQualityBeforeFreeCall but with isChat true, so the call ends in
        // startElraniaChatCallingOut.
        Runnable chatCallRunnable = new Runnable() {
            @Override
            public void run() {
                PreCallTestMgr.checkQualityAndCall(activity, callingUserId, true);
            }
        };
        boolean needCheckVpn =   VPNChecker.getInstance().showDisableVpnDialogOncePerDay(activity,chatCallRunnable);
        if(!needCheckVpn){
            startCallAterCheck(activity, callingUserId, true);
        }
    }

    /**
     * Check Network Quality Before Start Pstn Call
     *
     */
    public static boolean checkNetworkQualityBeforePstnCall(final Activity activity, final String wholePhoneNumber, final ContactListItemModel contact) {
        TZLog.d("PreCallTestMgr", "CheckNetworkQualityBeforeStartFreeElraniaCall..." + "wholePhoneNumber =" + wholePhoneNumber);

        // Used only if a dialog defers the call; it starts the call without repeating the quality
        // checks.
        Runnable pstnRunnable = new Runnable() {
            @Override
            public void run() {
                PreCallTestMgr.startPstnCall(wholePhoneNumber, contact);
            }
        };

        // With no current test result, the call history for this number, converted to E.164,
        // decides whether to warn. The dialog gets fromPstn true, so its continue button may open
        // the call-test dialog. If no warning is needed, the usual checkPreCallQuality gate runs
        // next.
        PrecallNetworkTest.NetworkQualityResult quality = PrecallNetworkTest.getInstance().getCurrentQuality();
        if (quality == null) {
            TZLog.i("PreCallTestMgr", "Quality param is null");
            String e164num = InputValidator.toE164Number(wholePhoneNumber);
            boolean promptUserBadQuality = CallQualityStatisticMgr.getInstance().needPromptUserBadQuality(e164num);
            if (promptUserBadQuality) {
                TZLog.i("PreCallTestMgr", "CheckNetworkQualityBeforeStartPstnCall need prompt user bad quality wholePhoneNumber = " + wholePhoneNumber);
                //prompt user the network quality is not good
                AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "prompt_bad_call_quality_according_last_call", null, 0L);
                showPoorNetworkDialog(pstnRunnable, activity, true, wholePhoneNumber, DIALOG_TYPE_POOR_NETWORK);
                return false;
            }
        }

        // True means no dialog was needed, so the call starts here and its started flag becomes
        // the return value; false means a dialog now owns the call.
        boolean enable = PreCallTestMgr.checkPreCallQuality(pstnRunnable, activity, true, wholePhoneNumber);
        if (enable) {
            return PreCallTestMgr.startPstnCall(wholePhoneNumber, contact);
        } else {
            return false;
        }
    }

    /**
     * Check Network Quality Before Start Pstn Call
     *
     */
    public static boolean checkNetworkQualityBeforePstnCallWithIds(final Activity activity, final String wholePhoneNumber, final String countryId, final String areaCode) {
        TZLog.d("PreCallTestMgr", "CheckNetworkQualityBeforeStartFreeElraniaCall..." + "wholePhoneNumber =" + wholePhoneNumber);

        // Mirror of checkNetworkQualityBeforePstnCall for calls identified by country id and area
        // code; the call itself goes through startPstnCallWithIds.
        Runnable pstnRunnable = new Runnable() {
            @Override
            public void run() {
                PreCallTestMgr.startPstnCallWithIds(wholePhoneNumber, countryId, areaCode);
            }
        };

        PrecallNetworkTest.NetworkQualityResult quality = PrecallNetworkTest.getInstance().getCurrentQuality();
        if (quality == null) {
            TZLog.i("PreCallTestMgr", "Quality param is null");
            String e164num = InputValidator.toE164Number(wholePhoneNumber);
            boolean promptUserBadQuality = CallQualityStatisticMgr.getInstance().needPromptUserBadQuality(e164num);
            if (promptUserBadQuality) {
                TZLog.i("PreCallTestMgr", "CheckNetworkQualityBeforeStartPstnCall need prompt user bad quality wholePhoneNumber = " + wholePhoneNumber);
                //prompt user the network quality is not good
                AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "prompt_bad_call_quality_according_last_call", null, 0L);
                showPoorNetworkDialog(pstnRunnable, activity, true, wholePhoneNumber, DIALOG_TYPE_POOR_NETWORK);
                return false;
            }
        }

        boolean enable = PreCallTestMgr.checkPreCallQuality(pstnRunnable, activity, true, wholePhoneNumber);
        if (enable) {
            return PreCallTestMgr.startPstnCallWithIds(wholePhoneNumber, countryId, areaCode);
        } else {
            return false;
        }
    }

    /**
     * Place Normal Call
     */
    public static void  placeCall(final Activity activity, final String whileNumber, final ContactListItemModel contact) {
        // Logged before any validation, so rejected numbers are counted as well.
        AppseeRecorder.logCallOutPstn();
        // Checks run in a fixed order and the first failure ends the method: length of at least 5,
        // canCallNumber, private-number warning, keypad verification, length of at most 25, own
        // number, then connectivity, credit and caller ID. A null number or one shorter than 5
        // characters returns with no dialog.
        if (whileNumber == null || whileNumber.length() < 5)
            return;

        //检查电话能否拨出
        boolean canCall = CallManager.getInstance().canCallNumber(contact, whileNumber);
        if (!canCall) {
            return;
        }

        if (DialogUtil.showUnbindPrivateNumberWarning(activity)) {
            return;
        }
        //检查键盘锁,未绑定号码，提示
        if (DialogUtil.showKeypadVerifyDialog(activity)) {
            return;
        }
        // Numbers longer than 25 characters get a wrong-number dialog showing the display form of
        // the number.
        if (whileNumber != null) {
            if (whileNumber.length() > 25) {
                String num = InputValidator.getDisplayNumber(whileNumber);
                CreditDialogUtil.showWrongNumberDialog(activity, num);
                return;
            }
        }

        // Calling one's own number shows an error dialog whose only button closes it; with no
        // activity the method still returns without calling.
        if (CallUtil.isMyOwnNumber(whileNumber, 0)) {
            if (activity != null) {
                DialogInterface.OnClickListener oc = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface which, int button) {
                        which.dismiss();
                    }
                };
                CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getString(StringIds.error),
                        activity.getString(StringIds.dialog_call_myself_content), null, activity.getString(StringIds.ok),
                        oc);
            }
            return;
        }

        // Queried once here; a null result skips the rate-based credit test and leaves the dial-in
        // button with its unpriced label.
        CallRateInfo callRateInfo = RateManager.getInstance().queryCallRateByNumberWithCallback(whileNumber, null);
        // 检查网络是否可用，是否还有credit
        if (AppConnectionManager.getInstance().isActive()) {
            // 检查credit
            boolean canMakeCall = false;
            // Credit is enough when the balance is positive or exceeds the rate plus the connect
            // fee, the fee counted only when AppConstants.connectFeeEnabled is set. Example:
            // balance 0 with rate 0.02 and fee 0.05 leaves canMakeCall false; balance 1.5 makes it
            // true.
            float total = AppInfo.getInstance().computeVolume();

            if (total > 0) {
                canMakeCall = true;
            }

            if (callRateInfo != null &&
                    total > callRateInfo.getRate() + (AppConstants.connectFeeEnabled ? callRateInfo.getConnectFee() : 0)) {
                canMakeCall = true;
            }

            String callNumber = CallUtil.getCallerNumber(whileNumber, contact);
            // With neither a caller number for this number and contact nor a callback number, the
            // user is asked to choose a caller ID and the call does not proceed now.
            if ((callNumber == null || callNumber.isEmpty()) && (PstnCallManager.getInstance().getCallbackNumber() == null || PstnCallManager.getInstance().getCallbackNumber().isEmpty())) {
                //为描述描述没有绑定外显号码的情况，所以弹出选框和系统提示，让用户自己选择去绑定
                DialogUtil.chooseCallerId(activity, CallerIdSettingsHelper.getSelectCallerIdSetting(), whileNumber, contact, null, 0);
                return;
            }

            TZLog.d("Telos", "PreCallTestMgr Low Balance:: whileNumber=" + whileNumber);
            if (!canMakeCall) {

                // Low credit does not end the call yet, since a calling plan may cover it; the
                // callback number stands in for the caller number when none was found.
                String callerNumber = PstnCallManager.getInstance().getCallbackNumber();

                if (TextUtils.isEmpty(callNumber)) {
                    callNumber = callerNumber;
                }
                TZLog.d("Telos", "PreCallTestMgr Low Balance:: phoneNumber=" + callNumber + ", whileNumber=" + whileNumber + ", code=" + DtUtil.getCountryCodeByPhoneNumber(whileNumber));
                PhoneNumberPlan plan = GaldeRiaHelper.getPlanForNumber(callNumber);
                boolean supportCountry = GaldeRiaHelper.isPlanSupported(GaldeRiaNumberManager.getInstance().getCountryIsoByCode(whileNumber));
                // Low balance blocks the call only when the destination country has no supported
                // plan and also the two numbers' country codes differ, there is no plan, or the
                // plan is neither type 3 nor type 1 with minutes left. Example: unsupported
                // destination, same country code and a type 1 plan with minutes left gives no
                // dialog and the call continues; the same with a type 2 plan shows the low-balance
                // dialog.
                if (!supportCountry && (!DtUtil.getCountryCodeByPhoneNumber(callNumber).equals(DtUtil.getCountryCodeByPhoneNumber(whileNumber)) ||
                        (plan == null || ((plan.getType() != 3) &&
                                (plan.getType() != 1 || !plan.hasRemainingMinutes()))))) {
                    CreditDialogUtil.showLowBalanceDialog(activity);
                    return;
                }
            }
        } else {
            // Offline: the dialog needs an activity, so the app's current one stands in for a null
            // argument; with neither, the method returns silently.
            final Activity dialogActivity = activity == null ? DTApplication.getInstance().getDtActivity() : activity;
            if (dialogActivity == null) {
                return;
            }

            // When dial-in is supported the dialog offers a local dial-in; with a known rate its
            // label shows the rate divided by AppInfo.getBrightness(), and tapping it broadcasts
            // localDialInAction. Either way no call is placed from here.
            if (AppInfo.getInstance().isDialInSupported()) {
                String localCall = dialogActivity.getString(StringIds.more_call_type_local_dialin);
                if (callRateInfo != null) {
                    float localPrice = callRateInfo.getRate();
                    localCall = dialogActivity.getString(StringIds.network_error_text_local_button, localPrice / AppInfo.getInstance().getBrightness());
                }
                DialogInterface.OnClickListener oc = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction(BroadcastActions.localDialInAction);
                        dialogActivity.sendBroadcast(intent);
                    }
                };
                CustomDialog.createWithNoteAndPrimaryButton(dialogActivity, dialogActivity.getString(StringIds.info),
                        dialogActivity.getString(StringIds.network_error_text_local_detail), null, localCall, oc);
            } else {
                DialogUtil.showNetworkErrorDialog(dialogActivity);
            }

            return;
        }

        final Activity callActivity = activity;
        final String phoneNumber = whileNumber;
        // Handed to the VPN helper: it repeats the full PSTN network gate and broadcasts
        // callStateUpdate only if the call started.
        Runnable callRunnable = new Runnable() {
            @Override
            public void run() {
                boolean isPstnStarted = PreCallTestMgr.checkQualityAndStartPstnCall(callActivity, phoneNumber, contact);
                // send broadcast
                if (isPstnStarted) {
                    DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.callStateUpdate));
                }
            }
        };
        //检查VPN
        boolean needCheckVpn =   VPNChecker.getInstance().showDisableVpnDialogOncePerDay(activity,callRunnable);
        if(!needCheckVpn) {
            // Direct path: the broadcast goes out only when the call actually started, not when a
            // poor-network dialog deferred it.
            boolean enable = PreCallTestMgr.checkNetworkQualityBeforePstnCall(activity, whileNumber, contact);
            if (enable) {
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.callStateUpdate));
            }
        }
    }

    /**
     * Shared tail of both free-call flows. Contacts that are not groups first pass the unblock and
     * unknown-contact dialogs; a true result from either means a dialog took over and the call
     * stops here. The network gate then decides between calling now and deferring to
     * runnableForNet.
     */
    public static void startCallAterCheck(final Activity activity, final long callingUserId, final boolean isChat) {
        boolean canCall = CallManager.getInstance().canCallUser(callingUserId);
        if (!canCall) {
            return;
        }

        if (!ContactUtil.findContact(callingUserId).isGroup()) {
            boolean hasContact = UnblockUserManager.showUnblockDialog(activity, callingUserId);
            if (hasContact) {
                return;
            }

            boolean unknownConfirm = ContactManager.showUnknownContactDialog(activity, callingUserId);
            if (unknownConfirm) {
                return;
            }
        }

        final long finalCallingUserId = callingUserId;
        final boolean finalIsChat = isChat;
        // Deferred variant run from the poor-network dialog; startChatCallingOut and
        // startCallingOut delegate to the same start methods the direct branch uses, so both
        // routes place the call the same way.
        Runnable runnableForNet = new Runnable() {
            @Override
            public void run() {
                if (finalIsChat) {
                    PreCallTestMgr.startChatCallingOut(finalCallingUserId);
                } else {
                    PreCallTestMgr.startCallingOut(finalCallingUserId);
                }
            }
        };
        // fromPstn false makes the dialog's continue button run runnableForNet directly instead of
        // opening the call-test dialog; the phone number is null because the callee is an app
        // user.
        boolean goodNet = PreCallTestMgr.checkPreCallQuality(runnableForNet, activity, false, null);
        if (goodNet) {
            if (isChat) {
                PreCallTestMgr.startElraniaChatCallingOut(callingUserId);
            } else {
                PreCallTestMgr.startElraniaCallingOut(callingUserId);
            }
        }
    }

    /**
     * Places a PSTN call without further quality checks; used directly once the gate passes and by
     * the deferred runnable. An empty number or a failed checkCanStartPstnCall returns false
     * before anything starts.
     */
    public static boolean startPstnCall(String phoneNumber, ContactListItemModel contact) {
        if (!phoneNumber.isEmpty()) {
            TZLog.i("PreCallTestMgr", "call out phone num:(in startPstnCall) " + phoneNumber);
            boolean canCall = CallUtil.checkCanStartPstnCall(phoneNumber, 0, null);
            if (!canCall) {
                return false;
            }
            boolean started = PstnCallManager.getInstance().startPstnCall(contact, phoneNumber);
            TZLog.d("PreCallTestMgr", "startPstnCall..." + "started=" + started);
            // A running pre-call test is stopped and reset only after a successful start, so a
            // failed attempt leaves it running.
            if (started) {
                boolean isPrecallTestRunning = PrecallNetworkTest.getInstance().isTestRunning();
                TZLog.d("PreCallTestMgr", "startPstnCall..." + "isPrecallTestRunning=" + isPrecallTestRunning);
                if (isPrecallTestRunning) {
                    PrecallNetworkTest.getInstance().stopPrecallTest();
                    PrecallNetworkTest.getInstance().resetPrecallTest();
                }
            }
            return started;
        } else {
            TZLog.d("PreCallTestMgr", "call out phone num is empty ");
            return false;
        }
    }

    /**
     * Differs from startPstnCall by skipping checkCanStartPstnCall and dialing through
     * startPstnCallDirect with the given country id and area code.
     */
    public static boolean startPstnCallWithIds(String phoneNumber, String countryId, String areaCode) {
        if (!phoneNumber.isEmpty()) {
            TZLog.i("PreCallTestMgr", "call out phone num:(in startPstnCall) " + phoneNumber);
            boolean started = PstnCallManager.getInstance().startPstnCallDirect(countryId, phoneNumber, areaCode);
            TZLog.d("PreCallTestMgr", "startPstnCall..." + "started=" + started);
            if (started) {
                boolean isPrecallTestRunning = PrecallNetworkTest.getInstance().isTestRunning();
                TZLog.d("PreCallTestMgr", "startPstnCall..." + "isPrecallTestRunning=" + isPrecallTestRunning);
                if (isPrecallTestRunning) {
                    PrecallNetworkTest.getInstance().stopPrecallTest();
                    PrecallNetworkTest.getInstance().resetPrecallTest();
                }
            }
            return started;
        } else {
            TZLog.d("PreCallTestMgr", "call out phone num is empty ");
            return false;
        }
    }

    /**
     * Returns true when the last pre-call test reported quality 1 or 2; starts a new test
     * in that case and when no result is available yet.
     */
    public static boolean isPretestBad() {
        PrecallNetworkTest.NetworkQualityResult param = PrecallNetworkTest.getInstance().getCurrentQuality();
        if (param != null) {
            TZLog.d("PreCallTestMgr", "param.quality:" + param.quality);

            if (param.quality == 2 || param.quality == 1) {
                PrecallNetworkTest.getInstance().startPrecallTest();
                return true;
            }
        } else {
            TZLog.d("PreCallTestMgr", "param.quality:" + param);//for NPE exception
            // A missing result counts as not bad, so a call is not held up for lack of data; the
            // test started here supplies a result for later calls.
            PrecallNetworkTest.getInstance().startPrecallTest();
        }
        return false;
    }

    /**
     * Runnable target of the free-call flows; it reruns every check in startCallAterCheck.
     */
    public static void checkQualityAndCall(final Activity activity, final long callingUserId, boolean isForChatPage) {
        startCallAterCheck(activity, callingUserId, isForChatPage);
    }

    /**
     * Reruns the whole PSTN network gate, including the per-number history check, before calling.
     */
    public static boolean checkQualityAndStartPstnCall(final Activity activity, final String phoneNumber, ContactListItemModel contact) {
        return PreCallTestMgr.checkNetworkQualityBeforePstnCall(activity, phoneNumber, contact);
    }

    /**
     * Same as checkQualityAndStartPstnCall for calls given by country id and area code.
     */
    public static boolean checkQualityAndStartPstnCallWithIds(Activity activity, String phoneNumber, String countryId, String areaCode) {
        return PreCallTestMgr.checkNetworkQualityBeforePstnCallWithIds(activity, phoneNumber, countryId, areaCode);
    }

    /**
     * Starts the call with no network gate.
     */
    public static boolean startPstnCallOut(String phoneNumber, ContactListItemModel contact) {
        return startPstnCall(phoneNumber, contact);
    }

    public static boolean startPstnCallOutWithIds(String phoneNumber, String countryId, String areaCode) {
        return startPstnCallWithIds(phoneNumber, countryId, areaCode);
    }

    public static void showPoorNetworkDialog(final Runnable continueCallRunnable, final Activity activity, final
    boolean showBadPretestDlg, final String phoneNumber, int dialogType) {
        // Nothing is shown in the background or without an activity; the callers have already
        // returned false, so no call starts in these cases.
        if (DTApplication.getInstance().isInBackground()) {
            return;
        }
        if (activity == null) {
            return;
        }
        AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "pstn_call_event_poor_network_dialog", null, 0L);
        Resources resources = activity.getResources();
        String title = resources.getString(StringIds.call_test_poor_network_condition_title);
        String content;
        // Any dialogType other than DIALOG_TYPE_POOR_WIFI uses the general poor-network text.
        if(dialogType == DIALOG_TYPE_POOR_WIFI)
            content = resources.getString(StringIds.signal_bad_warning_during_call_wifi);
        else
            content = resources.getString(StringIds.call_test_poor_network_condition_content);
        String call = resources.getString(StringIds.call_test_poor_network_condition_btn_call);
        String cancel = resources.getString(StringIds.cancel);
        // The left button continues the call and is styled red, the right button cancels, and the
        // close icon leads to the help page.
        final TitleTextButtonDialog dialog = new TitleTextButtonDialog(activity, title, content, call, cancel);
        dialog.show();
        dialog.setCloseIcon(DrawableRes.icon_calltest_help);
        dialog.leftButton.setTextColor(resources.getColor(ColorRes.red));
        dialog.leftButtonLayout.setBackgroundResource(DrawableRes.bg_ellipse_red);
        dialog.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "pstn_call_event_poor_network_dialog_click_continue", null, 0L);
                dialog.dismiss();
                // For PSTN flows (showBadPretestDlg true) with AppInfo.getAutoUpdate() set,
                // continuing opens CallTestForPlaceCallDialog, which receives continueCallRunnable
                // and the number; otherwise the runnable runs at once. Free-call flows pass false,
                // so they always take the immediate path.
                if (showBadPretestDlg && AppInfo.getInstance().getAutoUpdate()) {
                    AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "pstn_call_event_bad_pretest_dialog", null, 0L);
                    CallTestForPlaceCallDialog callTestDialog = new CallTestForPlaceCallDialog(activity, StyleRes.dialog_new, continueCallRunnable, phoneNumber);
                    // Touching outside does not close it, and a cancel is only logged here, so no
                    // call is placed from that route.
                    callTestDialog.setCanceledOnTouchOutside(false);
                    callTestDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "pstn_call_event_bad_pretest_dialog_click_back", null, 0L);
                        }
                    });

                    callTestDialog.show();
                } else {
                    AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "pstn_call_event_poor_network_dialog_continue_call", null, 0L);
                    continueCallRunnable.run();
                }
            }
        });
        dialog.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "pstn_call_event_poor_network_dialog_click_cancel", null, 0L);
                dialog.dismiss();
            }
        });
        // The help icon closes the dialog without calling and opens the network help page.
        dialog.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "pstn_call_event_poor_network_dialog_click_help", null, 0L);
                dialog.dismiss();
                openCallTestHelp(activity);
            }
        });
    }

    /**
     * Non-positive user ids are rejected with an error log. canCallUser is checked again here
     * because this method is also reached from the deferred runnable, after the earlier checks
     * ran.
     */
    public static void startElraniaCallingOut(long callingUserId) {
        if (callingUserId > 0) {

            boolean canCall = CallManager.getInstance().canCallUser(callingUserId);
            if (!canCall) {
                return;
            }

            CallManager.getInstance().startElraniaCall(callingUserId);
            // The test is stopped whether or not startElraniaCall succeeded, since its result is
            // not checked.
            boolean isPrecallTestRunning = PrecallNetworkTest.getInstance().isTestRunning();
            TZLog.d("PreCallTestMgr", "StartElraniaCallingOut..." + "isPrecallTestRunning=" + isPrecallTestRunning);
            if (isPrecallTestRunning) {
                PrecallNetworkTest.getInstance().stopPrecallTest();
                PrecallNetworkTest.getInstance().resetPrecallTest();
            }

        } else {
            TZLog.e("PreCallTestMgr", "startElraniaCallingOut callingUserId == 0");
        }
    }

    public static void startElraniaChatCallingOut(long callingUserId) {
        if (callingUserId > 0) {
            //Check Whether can call
            boolean canCall = CallManager.getInstance().canCallUser(callingUserId);
            if (!canCall) {
                return;
            }

            // Unlike startElraniaCallingOut, this uses startDirectCall and broadcasts
            // callStateUpdate without checking whether the call started.
            CallManager.getInstance().startDirectCall(callingUserId);

            //Add broadcast update call State

            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.callStateUpdate));
            boolean isPrecallTestRunning = PrecallNetworkTest.getInstance().isTestRunning();
            TZLog.d("PreCallTestMgr", "StartElraniaCallingOutForChat..." + "isPrecallTestRunning=" + isPrecallTestRunning);
            if (isPrecallTestRunning) {
                PrecallNetworkTest.getInstance().stopPrecallTest();
                PrecallNetworkTest.getInstance().resetPrecallTest();
            }

        } else {
            TZLog.e("PreCallTestMgr", "startElraniaCallingOut callingUserId == 0");
        }
    }

    /**
     * Alias used by the deferred runnable in startCallAterCheck for chat calls.
     */
    public static void startChatCallingOut(long callingUserId) {
        startElraniaChatCallingOut(callingUserId);
    }

    /**
     * Alias used by the deferred runnable in startCallAterCheck for non-chat calls.
     */
    public static void startCallingOut(long callingUserId) {
        startElraniaCallingOut(callingUserId);
    }

    public static void openCallTestHelp(Activity mActivity) {
        openHelpPage(mActivity);
    }

    /**
     * The help page receives the title as a string resource id under "Title" and the address under
     * "URL"; a null activity opens nothing.
     */
    public static void openHelpPage(Activity mActivity) {
        if (mActivity != null) {
            String helpUrl = AppConstants.networkHelpUrl;
            Bundle bundle = new Bundle();
            bundle.putInt("Title", StringIds.help);
            bundle.putString("URL", helpUrl);
            Intent intent = new Intent(mActivity, WebViewHelpActivity.class);
            intent.putExtras(bundle);
            mActivity.startActivity(intent);
        }
    }

    /**
     * Cheap-call counterpart of placeCall: the same validation order with no contact, but no
     * caller-ID step and a different credit test.
     */
    public static void startCheapCall(final Activity activity, final String whileNumber, final String countryId, final String areaCode) {
        //检查拨打的参数
        if (whileNumber == null || whileNumber.length() < 5)
            return;

        //检查电话能否拨出
        boolean canCall = CallManager.getInstance().canCallNumber(null, whileNumber);
        if (!canCall) {
            return;
        }

        if (DialogUtil.showUnbindPrivateNumberWarning(activity)) {
            return;
        }
        //检查键盘锁
        if (DialogUtil.showKeypadVerifyDialog(activity)) {
            return;
        }
        //检查拨打号码长度
        if (whileNumber != null) {
            if (whileNumber.length() > 25) {
                String num = InputValidator.getDisplayNumber(whileNumber);
                CreditDialogUtil.showWrongNumberDialog(activity, num);
                return;
            }
        }

        if (CallUtil.isMyOwnNumber(whileNumber, 0)) {
            if (activity != null) {
                DialogInterface.OnClickListener oc = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface which, int button) {
                        which.dismiss();
                    }
                };
                CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getString(StringIds.error),
                        activity.getString(StringIds.dialog_call_myself_content), null, activity.getString(StringIds.ok),
                        oc);
            }
            return;
        }

        // With no rate known the credit test is skipped entirely and the call goes on to the VPN
        // and network gates.
        CallRateInfo callRateInfo = RateManager.getInstance().queryCallRateByNumberWithCallback(whileNumber, null);
        // 检查网络是否可用，是否还有credit
        if (AppConnectionManager.getInstance().isActive()) {
            // 检查credit
            if(callRateInfo != null) {
                float total = AppInfo.getInstance().computeVolume();
                float connectfee = AppConstants.connectFeeEnabled ?
                        callRateInfo.getConnectFee() : 0;
                float rateFee = callRateInfo.getRate();
                // Strict comparison: with connect fees enabled, balance 0.10 against rate 0.05 and
                // fee 0.05 gives 0.10 > 0.10, which is false, so the low-balance dialog shows.
                boolean canMakeCall = total > (connectfee + rateFee);
                TZLog.i("PreCallTestMgr", "ClickedCheapCall check balance balance:"+total
                        +" connectFee:"+connectfee+" rateFee:"+rateFee);
                if (!canMakeCall) {
                    CreditDialogUtil.showLowBalanceDialog(activity);
                    return;
                }
            }
            final Activity callActivity = activity;
            //检查VPN
            Runnable cheapCallRunnable = new Runnable() {
                @Override
                public void run() {
                    PreCallTestMgr.checkQualityAndStartPstnCallWithIds(callActivity, whileNumber, countryId, areaCode);
                }
            };
            // Same VPN gate as placeCall; the network check's return value is ignored, so no
            // callStateUpdate broadcast is sent on this path.
            boolean needCheckVpn = VPNChecker.getInstance().showDisableVpnDialogOncePerDay(activity, cheapCallRunnable);
            if (!needCheckVpn) {
                PreCallTestMgr.checkNetworkQualityBeforePstnCallWithIds(activity, whileNumber, countryId, areaCode);
            }
        } else {
            // Offline handling matches placeCall: a local dial-in offer or a network error dialog,
            // and no call.
            final Activity dialogActivity = activity == null ? DTApplication.getInstance().getDtActivity() : activity;
            if (dialogActivity == null) {
                return;
            }

            if (AppInfo.getInstance().isDialInSupported()) {
                String localCall = dialogActivity.getString(StringIds.more_call_type_local_dialin);
                if (callRateInfo != null) {
                    float localPrice = callRateInfo.getRate();
                    localCall = dialogActivity.getString(StringIds.network_error_text_local_button, localPrice / AppInfo.getInstance().getBrightness());
                }
                DialogInterface.OnClickListener oc = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction(BroadcastActions.localDialInAction);
                        dialogActivity.sendBroadcast(intent);
                    }
                };
                CustomDialog.createWithNoteAndPrimaryButton(dialogActivity, dialogActivity.getString(StringIds.info),
                        dialogActivity.getString(StringIds.network_error_text_local_detail), null, localCall, oc);
            } else {
                DialogUtil.showNetworkErrorDialog(dialogActivity);
            }
        }
    }

    public static boolean isCheapCallEnabled() {
        return cheapCallEnabled;
    }

    public static void setCheapCallEnabled(boolean enabled) {
        cheapCallEnabled = enabled;
    }

    /**
     * RECORD_AUDIO is requested first and startCheapCall runs only from onGranted; nothing here
     * starts a call when the permission is refused.
     */
    public static void requestPermissionAndStartCheapCall(final Activity activity, final String whileNumber, final String countryId, final String areaCode) {
        XXPermissions permissionRequest = XXPermissions.with(activity);
        permissionRequest.permission("android.permission.RECORD_AUDIO");
        permissionRequest.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> sucesspermissions, boolean isallGranted) {
                startCheapCall(activity, whileNumber, countryId, areaCode);
            }
        });
    }

    /** A call to a phone number from a screen: the network is checked first, as for any call out. */
    public static boolean startPstnCall(Activity activity, String phoneNumber, ContactListItemModel contact) {
        return checkQualityAndStartPstnCall(activity, phoneNumber, contact);
    }

    /** A free call to an app user from a screen, after the network check. */
    public static void startFreeCall(Activity activity, long userId) {
        checkQualityAndCall(activity, userId, false);
    }

    /**
     * Same path as startFreeCall: a non-chat free call through the full checks.
     */
    public static void startCall(Activity activity, long userId) {
        checkQualityAndCall(activity, userId, false);
    }
}
