/*
 * Decides whether to start an Appsee session recording and forwards named events to it.
 * startRecording needs the policy to be agreed. It then asks shouldStartRecording, which applies a
 * feature flag, a one-shot guard, an upgrader first-use check, a random sample of users stored in
 * LocalInfoPrefs, and a time window. Once recording has started, isRecording is true, and
 * addEvent, pauseRecording and resumeRecording act only while it is. Each log helper builds a
 * one-entry map and sends it through addEvent.
 */
package app.util;

import com.appsee.Appsee;

import java.util.HashMap;
import java.util.Map;

import app.core.AppConfig;
import app.core.AppInfo;
import app.settings.AppConstants;
import me.syvovik.app.im.log.TZLog;

public class AppseeRecorder {
    /**
     * Only startRecording sets this, always to true. It gates every Appsee call made after start.
     */
    public static boolean isRecording = false;
    /**
     * 0 means not yet known, 1 means not an upgrader and 2 means an upgrader. After the first call
     * of isUpgraderUser, it holds the value kept in LocalInfoPrefs.
     */
    public static int upgraderFlag = 0;
    /**
     * Once true, shouldStartRecording returns false, so the start decision is made at most once
     * until setRecordingChecked(false).
     */
    public static boolean recordingChecked = false;

    public static void startRecording(){
        boolean agreement = ServicePolicyPrefs.isPolicyAgreed();
        TZLog.d("AppseeUtil", "Violation Terms, AppSee isAgree: " + agreement);
        // Returning here leaves recordingChecked false, so a later call made after the user agrees
        // can still start recording.
        if (!agreement) {
            return;
        }
        TZLog.i("AppseeUtil", "startRecording");
        if(shouldStartRecording()){
            isRecording = true;
            Appsee.start(AppConstants.appseeApiKey);
            Appsee.setDebugToLogcat(false);
            Appsee.setUserId(AppInfo.getInstance().getUserNumber());
            TZLog.i("AppseeUtil", "Appsee record is started.");
        }
        // This is set even when recording did not start, so later calls to startRecording do
        // nothing.
        recordingChecked = true;
    }

    public static void logCallPlanTrial() {
        Map<String, Object> data = new HashMap<>();
        data.put("CallPlanBuy", "CallPlanBuyFreeTrial");
        addEvent("CallPlan", data);
    }

    public static void addEvent(String eventName,  Map<String, Object> data){
        // Events sent before recording starts, or when it never starts, are dropped.
        if(isRecording){
            TZLog.i("AppseeUtil", "addEvent event = " + eventName + ", properties: " + data.toString());
            Appsee.addEvent(eventName, data);
        }
    }

    public static void logInboundCall() {
        // Each log helper puts one key/value pair under a fixed event name. For example, an
        // inbound call sends event "Call" with {"CallIn": "InboundCall"}.
        Map<String, Object> data = new HashMap<>();
        data.put("CallIn", "InboundCall");
        addEvent("Call", data);
    }

    public static void logInboundFreeCall() {
        Map<String, Object> data = new HashMap<>();
        data.put("CallIn", "FreeCall");
        addEvent("Call", data);
    }

    public static void logInviteEmail() {
        Map<String, Object> data = new HashMap<>();
        data.put("Invite", "Email");
        addEvent("Invite", data);
    }

    public static void logInviteFacebook() {
        Map<String, Object> data = new HashMap<>();
        data.put("Invite", "Facebook");
        addEvent("Invite", data);
    }

    public static void logInviteSms() {
        Map<String, Object> data = new HashMap<>();
        data.put("Invite", "SMS");
        addEvent("Invite", data);
    }

    public static void logInviteWechat() {
        Map<String, Object> data = new HashMap<>();
        data.put("Invite", "Wechat");
        addEvent("Invite", data);
    }

    public static void logInviteWhatsapp() {
        Map<String, Object> data = new HashMap<>();
        data.put("Invite", "Whatsapp");
        addEvent("Invite", data);
    }

    public static void logSendInAppMessage() {
        Map<String, Object> data = new HashMap<>();
        data.put("Send Message", "INAPPMsg");
        addEvent("Send Message", data);
    }

    public static void logSendPstnGroupSms() {
        Map<String, Object> data = new HashMap<>();
        data.put("Send Message", "PSTNGroupSms");
        addEvent("Send Message", data);
    }

    public static void logSendPstnSms() {
        Map<String, Object> data = new HashMap<>();
        data.put("Send Message", "PSTNSms");
        addEvent("Send Message", data);
    }

    public static void logInviteQq() {
        Map<String, Object> data = new HashMap<>();
        data.put("Invite", "QQ");
        addEvent("Invite", data);
    }

    public static void logInviteTwitter() {
        Map<String, Object> data = new HashMap<>();
        data.put("Invite", "Twitter");
        addEvent("Invite", data);
    }

    public static void logInviteWechatGroup() {
        Map<String, Object> data = new HashMap<>();
        data.put("Invite", "WechatGroup");
        addEvent("Invite", data);
    }

    public static void logInviteWeibo() {
        Map<String, Object> data = new HashMap<>();
        data.put("Invite", "Weibo");
        addEvent("Invite", data);
    }

    public static void logCallOutCallback() {
        Map<String, Object> data = new HashMap<>();
        data.put("CallOut", "Callback");
        addEvent("Call", data);
    }

    public static void logCallOutPstn() {
        Map<String, Object> data = new HashMap<>();
        data.put("CallOut", "PSTNCall");
        addEvent("Call", data);
    }

    public static void logCallOutFreeCall() {
        Map<String, Object> data = new HashMap<>();
        data.put("CallOut", "FreeCall");
        addEvent("Call", data);
    }

    public static void logCallOutLocalCall() {
        Map<String, Object> data = new HashMap<>();
        data.put("CallOut", "LocalCall");
        addEvent("Call", data);
    }

    public static boolean shouldStartRecording(){
        if (!AppConstants.appseeEnabled) {
            return false;
        }

        if(recordingChecked){
            return false;
        }

        // An upgrader is allowed through only while the first-use flag is still set. The flag is
        // cleared on that pass, so any later check turns the upgrader away and marks the decision
        // as made.
        if(isUpgraderUser()) {
            boolean needAppsee = LocalInfoPrefs.isUpgraderFirstUse();
            TZLog.i("AppseeUtil", "is upgrader first user: " + needAppsee);
            if (!needAppsee) {
                recordingChecked = true;
                return false;
            }
            LocalInfoPrefs.saveUpgraderFirstUse(false);
        }

        // -1 means not sampled yet, 0 means excluded and 1 means included. The sampling branch
        // below writes 0 or 1, so the draw happens once per install.
        int isUserEnable = LocalInfoPrefs.getAppseeEnableUser();
        TZLog.i("AppseeUtil", "shouldAppseeRecording isUserEnable = " + isUserEnable);

        if (isUserEnable == -1) {
            int appseePercent = AppConfig.getInstance().getAppseePercent();
            // A positive pending delta replaces the configured percent; it is not added to it. For
            // example, a percent of 10 with a delta of 30 uses 30.
            if (AppConfig.getInstance().getPendingAppseeDelta() > 0) {
                appseePercent = AppConfig.getInstance().getPendingAppseeDelta();
            }
            // radom is 0..99 and the user is included when radom < percent. So percent 10 admits
            // 10 of 100 values, and percent 0 admits none.
            int radom = ((int) (Math.random() * 100)) % 100;
            TZLog.i("AppseeUtil", "shouldAppseeRecording radom = " + radom + ", appseePercent = " + appseePercent);
            if (radom >= appseePercent) {
                LocalInfoPrefs.saveAppseeEnableUser(0);
                return false;
            } else {
                // An included user still has to pass the time window before recording starts.
                LocalInfoPrefs.saveAppseeEnableUser(1);
            }
        } else {
            if(isUserEnable == 0) {
                TZLog.i("AppseeUtil", "shouldAppseeRecording isUserEnable = " + isUserEnable);
                return false;
            }
        }

        TZLog.i("AppseeUtil", "shouldAppseeRecording isUserEnable = " + isUserEnable);

        return isWithinRecordingWindow();
    }

    /**
     * Allows recording through a first day and then a second 24-hour span. The first call with
     * nothing stored saves the current time as the first day. Calls within 24 hours of it are
     * allowed without saving anything. The first call at least 24 hours later saves the second-day
     * time, and calls are allowed until 24 hours after that. For example, a first day at T and a
     * call at T+30h give a second day of T+30h, with recording allowed until T+54h.
     */
    public static boolean isWithinRecordingWindow() {
        long now = System.currentTimeMillis();
        long secondTime = LocalInfoPrefs.getAppseeSecondDayTime();
        long firstTime = LocalInfoPrefs.getAppseeFirstDayTime();
        boolean isEnable = false;
        if (secondTime == 0) {
            if (firstTime == 0) {
                LocalInfoPrefs.saveAppseeFirstDayTime(now);
            } else {
                if (now - firstTime >= 1000 * 60 * 60 * 24) {
                    LocalInfoPrefs.saveAppseeSecondDayTime(now);
                }
            }
            isEnable = true;
        } else {
            if (now - secondTime >= 1000 * 60 * 60 * 24) {
                isEnable = false;
            } else {
                isEnable = true;
            }
        }
        TZLog.i("AppseeUtil", "now = " + now + ", firstDay = " + firstTime + ", secondDay = " + secondTime + ", isEnable = " + isEnable);
        return isEnable;
    }

    public static void pauseRecording(){
        if(isRecording){
            Appsee.pause();
            TZLog.i("AppseeUtil", "Appsee record is paused.");
        }
    }

    public static void resumeRecording(){
        if(isRecording){
            Appsee.resume();
            TZLog.i("AppseeUtil", "Appsee record is resumed.");
        }
    }

    /**
     * Passing false lets shouldStartRecording decide again, although the choices stored in
     * LocalInfoPrefs still apply.
     */
    public static void setRecordingChecked(boolean checked){
        recordingChecked = checked;
    }

    public static boolean isUpgraderUser(){
        boolean upgrader = false;
        // When the flag is not known, it is read from prefs. If prefs hold 0 as well, the user is
        // classified now: a non-empty session token gives 2, otherwise 1. The value is saved, so
        // this classification is made only once.
        if(upgraderFlag == 0){
            upgraderFlag = LocalInfoPrefs.getIsUserUpgrader();
            if(upgraderFlag == 0){
                String token = AppInfo.getInstance().getSessionToken();
                if(token != null && !token.isEmpty()){
                    upgraderFlag = 2;
                }else{
                    upgraderFlag = 1;
                }
                LocalInfoPrefs.saveIsUserUpgrader(upgraderFlag);
            }
        }

        TZLog.i("AppseeUtil", "user upgrader flag = " + upgraderFlag);

        if(upgraderFlag == 2){
            upgrader = true;
        }

        return upgrader;
    }
}
