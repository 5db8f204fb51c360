/*
 * Static helpers for invite and share flows: they check email and phone input, pick an invite URL,
 * map locale and type codes to numbers and names, and launch share intents for messaging apps.
 * Most invite paths go through sendInviteToInvitee, which reads the invite key from AppInfo's temp
 * path. When that key is empty it requests a new invite link instead of sending.
 * onGetInviteLinkResponse stores a returned link through RefreshPreferences. Each network's last
 * share time is kept in the ShareToSNSInfo preferences file, written by saveLastShareTime and read
 * by isShareCooldownOver, which limits the social-share report to one per 24 hours.
 */
package app.invite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.analytics.AnalyticsLogger;
import app.callhistory.db.CallHistoryDb;
import app.core.ActivityRouter;
import app.core.AppInfo;
import app.core.GroupManager;
import app.util.DialogUtil;
import app.util.RefreshPreferences;
import app.util.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.elrania.app.im.activity.InviteActivity;
import me.elrania.app.im.datatype.DTGetInviteLinkCmd;
import me.elrania.app.im.datatype.DTSendToInviteeCmd;
import me.elrania.app.im.datatype.DTShareElraniaToSocialCmd;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTGetInviteLinkResponse;
import me.syvovik.app.im.datatype.GetInviteLinkResponse;
import me.syvovik.app.im.datatype.SendToInviteeParam;
import me.syvovik.app.im.log.TZLog;

public class InviteUtil {

    public static boolean isValidEmail(String email) {
        if (email == null || "".equals(email)) {
            return false;
        }

        if (email.length() > 254) {
            return false;
        }

        Pattern pattern;
        Matcher matcher;
        String EMAIL_PATTERN = "[a-zA-Z0-9]+([-+._][a-zA-Z0-9]+)*@[a-zA-Z0-9]+([-.+_][a-zA-Z0-9]+)*\\.[a-zA-Z0-9]+([-.+_][a-zA-Z0-9]+)*";
        // The pattern is compiled again on every call, and matches() requires the whole string to
        // fit, not just a substring.
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        if (!matcher.matches()) {
            return false;
        }

        return true;
    }

    /**
     * Returns "" for any type other than EMAIL and FACEBOOK, and for FACEBOOK when the stored list
     * is null or empty. Both branches append the temp path, the same value sendInviteToInvitee
     * reads as the invite key.
     */
    public static String getInviteUrl(InviteActivity.Type type) {
        String inviteUrl = "";
        if (type == InviteActivity.Type.EMAIL) {
            String inviteUrlByLanguage = DtUtil.getInviteUrlByLanguage();
            inviteUrl = inviteUrlByLanguage + AppInfo.getInstance().getTempPath();
        } else if (type == InviteActivity.Type.FACEBOOK) {
            ArrayList<String> inviteUrlList = AppInfo.getInstance().getContacts();
            if (inviteUrlList != null && !inviteUrlList.isEmpty()) {
                // The index is floor(random * size), in 0..size-1. For example, size 3 picks 0, 1
                // or 2.
                inviteUrl = inviteUrlList.get((int) (Math.random() * inviteUrlList.size())) + AppInfo.getInstance().getTempPath();
            } else {
                // With no stored URL, a new invite link is requested, but this call does not wait
                // for it and still returns "".
                TZLog.e("InviteUtil", "invite facebook url list is null");
                DTGetInviteLinkCmd inviteLinkCmd = new DTGetInviteLinkCmd();
                TpClient.getInstance().getInviteLink(inviteLinkCmd);
            }
        }
        return inviteUrl;
    }

    /**
     * Only the language part of the default locale is compared, so region constants such as
     * Locale.CHINA and Locale.TAIWAN both reduce to "zh" and give 1. A device set to zh-TW returns
     * 1, while pt-BR falls to the final branch and returns 0, the same code as English.
     */
    public static int getLanguageCode() {
        int languageCode = 0;
        String language = Locale.getDefault().getLanguage();
        TZLog.i("InviteUtil", "language= " + language);
        if (Locale.UK.getLanguage().equals(language) || Locale.US.getLanguage().equals(language)) {
            languageCode = 0;
        } else if (Locale.CHINESE.getLanguage().equals(language) || Locale.CHINA.getLanguage().equals(language) || Locale.SIMPLIFIED_CHINESE.getLanguage().equals(language) || Locale.TAIWAN.getLanguage().equals(language) || Locale.TRADITIONAL_CHINESE.getLanguage().equals(language)) {
            languageCode = 1;
        } else if (new Locale("es").getLanguage().equals(language)) {
            languageCode = 2;
        } else if (Locale.GERMAN.getLanguage().equals(language) || Locale.GERMANY.getLanguage().equals(language)) {
            languageCode = 3;
        } else if (Locale.FRANCE.getLanguage().equals(language) || Locale.FRENCH.getLanguage().equals(language)) {
            languageCode = 4;
        } else if (new Locale("ru").getLanguage().equals(language)) {
            languageCode = 5;
        } else if (Locale.JAPAN.getLanguage().equals(language) || Locale.JAPANESE.getLanguage().equals(language)) {
            languageCode = 6;
        } else if (Locale.KOREA.getLanguage().equals(language) || Locale.KOREAN.getLanguage().equals(language)) {
            languageCode = 7;
        } else if (Locale.ITALIAN.getLanguage().equals(language) || Locale.ITALY.getLanguage().equals(language)) {
            languageCode = 8;
        } else {
            languageCode = 0;
        }
        return languageCode;
    }

    public static boolean isDailyQuotaReached() {
        // True when the monitor flag is off or the ping time is not on today's calendar day, so it
        // is false only when the flag is on and the ping was today. A ping at 23:59 yesterday
        // gives true right after midnight.
        return !AppInfo.getInstance().getMonitor() || !TimeUtils.isSameCalendarDay(AppInfo.getInstance().getPingTime(), new Date().getTime());
    }

    public static boolean isSecondaryQuotaReached() {
        // Same rule as isDailyQuotaReached, using the sound flag and the last sync time instead.
        return !AppInfo.getInstance().getSoundOn() || !TimeUtils.isSameCalendarDay(AppInfo.getInstance().getLastSyncTime(), new Date().getTime());
    }


    /**
     * Each of snstype 1, 2 and 3 has its own key in ShareToSNSInfo, and any other value writes
     * nothing. apply() writes to disk in the background, but the in-memory copy is updated at
     * once, so getLastShareTime in the same process sees the new time.
     */
    public static void saveLastShareTime(int snstype) {
        if (snstype == 1) {
            SharedPreferences sharePrefs = DTApplication.getInstance().getSharedPreferences("ShareToSNSInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharePrefs.edit();
            editor.putLong("SinaWeiboLastShareTime", System.currentTimeMillis());
            editor.apply();
        } else if (snstype == 2) {
            SharedPreferences sharePrefs = DTApplication.getInstance().getSharedPreferences("ShareToSNSInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharePrefs.edit();
            editor.putLong("TwitterLastShareTime", System.currentTimeMillis());
            editor.apply();
        } else if (snstype == 3) {
            SharedPreferences sharePrefs = DTApplication.getInstance().getSharedPreferences("ShareToSNSInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharePrefs.edit();
            editor.putLong("QQLastShareTime", System.currentTimeMillis());
            editor.apply();
        }
    }

    /**
     * Reads the key that saveLastShareTime wrote for the same snstype. It returns 0 when nothing
     * was saved or when snstype is not 1 to 3.
     */
    public static long getLastShareTime(int snstype) {
        if (snstype == 1) {
            SharedPreferences sharePrefs = DTApplication.getInstance().getSharedPreferences("ShareToSNSInfo", Context.MODE_PRIVATE);
            return sharePrefs.getLong("SinaWeiboLastShareTime", 0);
        } else if (snstype == 2) {
            SharedPreferences sharePrefs = DTApplication.getInstance().getSharedPreferences("ShareToSNSInfo", Context.MODE_PRIVATE);
            return sharePrefs.getLong("TwitterLastShareTime", 0);
        } else if (snstype == 3) {
            SharedPreferences sharePrefs = DTApplication.getInstance().getSharedPreferences("ShareToSNSInfo", Context.MODE_PRIVATE);
            return sharePrefs.getLong("QQLastShareTime", 0);
        }
        return 0;
    }

    public static boolean isShareCooldownOver(int snstype) {
        // 24 * 60 * 60 * 1000 is 86,400,000 ms, which fits in int before it is widened to long.
        final long SHARE_TIME_DELAY = 24 * 60 * 60 * 1000;
        long lastShareTime = getLastShareTime(snstype);
        long now = System.currentTimeMillis();
        // A share saved at time T keeps this false until the clock is strictly past T +
        // 86,400,000. A type never saved reads 0, so it passes at once.
        if (now > lastShareTime + SHARE_TIME_DELAY) {
            return true;
        }
        return false;
    }

    public static void sendInvite(int type, int size, boolean needbonus) {
        // A groupId of 0 tells sendInviteToInvitee there is no group, so neither the group event
        // nor the group invite happens.
        sendInviteToInvitee(type, size, needbonus, 0L);
    }

    public static void shareToWhatsApp(Activity activity, boolean needbonus) {
        shareToWhatsAppWithParams(activity, needbonus, 0L, "");
    }

    /**
     * The invite (type 10, count 1) is reported and the chooser opened with invite-key text only
     * when the package is installed; otherwise an install dialog is shown and nothing is sent. The
     * size argument is passed on as the group id, so any nonzero value takes the group path.
     */
    public static void shareToWhatsAppWithParams(Activity activity, boolean needbonus, long size, String md5words) {
        if (DtUtil.isPackageInstalled("com.whatsapp", activity)) {
            int whatsapptype = 10;
            sendInviteToInvitee(whatsapptype, 1, needbonus, size);
            shareToSNS("com.whatsapp", activity, true);
        } else {
            DialogUtil.showInstallAppDialog(activity, "WhatsApp", "http://www.whatsapp.com/download/");
        }
    }

    /**
     * Same installed check as the plain share, but the invite carries no bonus and no group, and
     * the shared text is the conference notice built from the call details.
     */
    public static void shareConferenceToWhatsApp(Activity activity, String callerName, String DialCallId, long nCallId, String password,String filePath) {
        if (DtUtil.isPackageInstalled("com.whatsapp", activity)) {
            int whatsapptype = 10;
            sendInviteToInvitee(whatsapptype, 1, false, 0);
            shareConferenceToSNS("com.whatsapp", activity,callerName,DialCallId,nCallId,password,filePath);
        } else {
            DialogUtil.showInstallAppDialog(activity, "WhatsApp", "http://www.whatsapp.com/download/");
        }
    }


    /**
     * Accepts 4 to 18 characters, made of digits with an optional leading '+'. "+123" passes at
     * length 4, "123" fails the length check, and "12-34" fails the pattern.
     */
    public static boolean isValidPhoneNumber(String number) {
        if (number == null || "".equals(number)) {
            return false;
        }

        int minNumberlength = 3;
        int maxnumberlength = 18;
        if (number.length() <= minNumberlength || number.length() > maxnumberlength) {
            return false;
        }

        Pattern pattern;
        Matcher matcher;
        String numberPattern = "\\+?[0-9]*";
        pattern = Pattern.compile(numberPattern);
        matcher = pattern.matcher(number);
        if (!matcher.matches()) {
            return false;
        }
        return true;
    }

    /**
     * The analytics event is logged before the key check, so it is recorded even when nothing is
     * sent. Its label is the type name plus "_invite_friends", or "_invite_friends_group" for a
     * nonzero groupId; type 1 with a group logs "sms_invite_friends_group". A type with no name
     * gives a label that starts with "_".
     */
    public static void sendInviteToInvitee(int invitetype, int size, boolean needBonus,long groupId) {
        DTSendToInviteeCmd send = new DTSendToInviteeCmd();
        SendToInviteeParam param = new SendToInviteeParam();
        param.inviteType = invitetype;
        // The temp path is used as the invite key and must not be null, since isEmpty() is called
        // on it below.
        String inviteeKey = AppInfo.getInstance().getTempPath();
        TZLog.i("InviteUtil", "sendToInvitee inviteekey = " + inviteeKey + " size = " + size + " needbonus = " + needBonus + " type = " + invitetype);
        String tracePrefix = getInviteTypeName(invitetype) + "_";
        if (groupId != 0) {
            AnalyticsLogger.getInstance().logEventFull("invite_friends", tracePrefix + "invite_friends_group", needBonus ? "bonus" : "nobonus", 0L);
        } else {
            AnalyticsLogger.getInstance().logEventFull("invite_friends", tracePrefix + "invite_friends", needBonus ? "bonus" : "nobonus", 0L);
        }

        // With no key the invite is dropped. A key-empty event is logged, a new invite link is
        // requested, and the method returns before SendToInvitee and before any group invite.
        if (inviteeKey.isEmpty()) {
            TZLog.e("InviteUtil", "sendToInvitee invite url is empty");
            AnalyticsLogger.getInstance().logEventFull("invite_friends", tracePrefix + "invite_friends_keyempty", needBonus ? "bonus" : "nobonus", 0L);
            DTGetInviteLinkCmd inviteLinkCmd = new DTGetInviteLinkCmd();
            TpClient.getInstance().getInviteLink(inviteLinkCmd);
            return;
        }

        param.inviteKey = inviteeKey;
        // No invitee list is set; only the count says how many were invited.
        param.inviteeList = null;
        param.inviteCount = size;
        param.needBonus = needBonus;
        send.param = param;
        TpClient.getInstance().SendToInvitee(send);
        // The group invite only follows a send that had a non-empty key.
        if (groupId != 0) {
            GroupManager.inviteToGroup(inviteeKey,groupId);
        }
    }

    /**
     * Any code not listed here, including 4 and 0, maps to "", and that empty string goes into the
     * analytics labels.
     */
    public static String getInviteTypeName(int inviteType) {
        String inviteTypeName = "";
        if (inviteType == 1) {
            inviteTypeName = "sms";
        } else if (inviteType == 2) {
            inviteTypeName = "email";
        } else if (inviteType == 3) {
            inviteTypeName = "facebook";
        } else if (inviteType == 5) {
            inviteTypeName = "facebookshare";
        } else if (inviteType == 6) {
            inviteTypeName = "twitter";
        } else if (inviteType == 9) {
            inviteTypeName = "qq";
        } else if (inviteType == 7) {
            inviteTypeName = "wechatfrined";
        } else if (inviteType == 8) {
            inviteTypeName = "wechatgroup";
        } else if (inviteType == 10) {
            inviteTypeName = "whatapp";
        }
        return inviteTypeName;
    }

    /**
     * This numbering differs from getInviteTypeName (here 1 is "facebook" and 2 is "twitter"), so
     * the two kinds of code must not be swapped.
     */
    public static String getSnsName(int snsType) {
        String snsName = "";
        if (snsType == 1) {
            snsName = "facebook";
        } else if (snsType == 9) {
            snsName = "qq";
        } else if (snsType == 2) {
            snsName = "twitter";
        } else if (snsType == 3) {
            snsName = "wechat";
        }
        return snsName;
    }

    public static void shareToQQ(final Activity activity, String callerName, String DialCallId, final long nCallId, String password, String filePath) {
        boolean isPackageInstalled =  DtUtil.isPackageInstalled("com.tencent.mobileqq", activity);
        // If the package is installed, invite type 9 is reported with no bonus and no group, then
        // the conference notice is shared; otherwise an install dialog is shown.
        if (isPackageInstalled) {
            int qqtype = 9;
            sendInviteToInvitee(qqtype, 1, false,0);
            shareConferenceToSNS("com.tencent.mobileqq", activity,callerName,DialCallId,nCallId,password,filePath);
        } else {
            DialogUtil.showInstallAppDialog(activity, "QQ", "http://im.qq.com/mobileqq/");
        }
    }

    public static void shareToSNS(String packageName, Activity activity, boolean needPara) {
        if (null == activity) {
            TZLog.e("InviteUtil", "shareToSNS error");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);

        if(packageName.contains("qq") || packageName.contains("whatsapp"))
        {
        	 intent.setType("text/*");
        }
        else
        {
        	 intent.setType("image/*");
        }
       
        
        if(packageName.contains("whatsapp"))
		{
			
		}else
		{
			 intent.putExtra(Intent.EXTRA_SUBJECT, "Share");  
		}
        
        // setPackage narrows the chooser to activities of that one package.
        intent.setPackage(packageName);
        // needPara chooses text that includes the invite key or text that does not. Three packages
        // have their own text builders, and every other package uses the generic one.
        if (needPara){
            if (packageName.equals("com.tencent.mobileqq")) {
                intent.putExtra(Intent.EXTRA_TEXT, DtUtil.getCNQQShareContentWithInviteKey());
            } else if (packageName.equals("com.sina.weibo")) {
                intent.putExtra(Intent.EXTRA_TEXT, DtUtil.getCNShareContentWithInviteKey());
            } else if (packageName.equals("com.twitter.android")) {
                intent.putExtra(Intent.EXTRA_TEXT, DtUtil.getTwitterShareContentWithInviteKey());
            } else {
                intent.putExtra(Intent.EXTRA_TEXT, DtUtil.getShareContentWithInviteKey());
            }
        } else {
            if (packageName.equals("com.tencent.mobileqq")) {
                intent.putExtra(Intent.EXTRA_TEXT, DtUtil.getCNQQShareContentWithoutInviteKey());
            } else if (packageName.equals("com.sina.weibo")) {
                intent.putExtra(Intent.EXTRA_TEXT, DtUtil.getCNShareContentWithoutInviteKey());
            } else if (packageName.equals("com.twitter.android")) {
                intent.putExtra(Intent.EXTRA_TEXT, DtUtil.getTwitterShareContentWithoutInviteKey());
            } else {
                intent.putExtra(Intent.EXTRA_TEXT, DtUtil.getShareContentWithoutInviteKey());
            }
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A failed launch is only logged, so the caller is not told whether sharing opened.
        try {
            activity.startActivity(Intent.createChooser(intent, ""));
        } catch (Exception ex){
            TZLog.e("InviteUtil", "startActivity method in shareTOSNS errors. exception is: " + ex.toString());
        }
        // A new invite link is requested after every share attempt, even a failed launch. It is
        // skipped only when activity is null, because of the early return.
        DTGetInviteLinkCmd inviteLinkCmd = new DTGetInviteLinkCmd();
        TpClient.getInstance().getInviteLink(inviteLinkCmd);
    }

    /**
     * Sets up the intent the same way as shareToSNS, but the text always comes from the conference
     * details, and no invite link is requested afterwards.
     */
    public static void shareConferenceToSNS(String packageName, Activity activity,String callerName,String DialCallId,long nCallId,String password,String filePath) {
        if (null == activity) {
            TZLog.e("InviteUtil", "shareToSNS error");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);

        if(packageName.contains("qq") || packageName.contains("whatsapp"))
        {
            intent.setType("text/*");
        }
        else
        {
            intent.setType("image/*");
        }


        if(packageName.contains("whatsapp"))
        {

        }else
        {
            intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
        }

        intent.setPackage(packageName);

        intent.putExtra(Intent.EXTRA_TEXT, DtUtil.getConferenceNotifyContentWithInviteKey(callerName,DialCallId,nCallId,password,filePath));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(Intent.createChooser(intent, ""));
        } catch (Exception ex){
            TZLog.e("InviteUtil", "startActivity method in shareTOSNS errors. exception is: " + ex.toString());
        }
    }

    public static void shareToTwitter(boolean needbonus, Activity activity) {
        // The invite and the social-share report need both needbonus and an installed package. The
        // chooser is opened and the share time saved in every case, even without the app.
        if (needbonus) {
            String packageName = "com.twitter.android";
            boolean isPackageInstalled = DtUtil.isPackageInstalled(packageName, activity);
            if (isPackageInstalled) {
                TZLog.d("InviteUtil", "shareToTwitter package installed");
                int type = 6;
                sendInvite(type, 1, needbonus);
                // The cooldown is checked before saveLastShareTime(2) runs below, so only the
                // first bonus share in any 24-hour window sends the report.
                if (isShareCooldownOver(2)) {
                	TZLog.d("InviteUtil", "shareElraniaToSocial ");
                	// Today's date string from CallHistoryDb is sent with the report.
                	TpClient.getInstance().shareElraniaToSocial(new DTShareElraniaToSocialCmd(2, "", CallHistoryDb.getTodayDateString()));
				}
            }
        }
        shareToSNS("com.twitter.android", activity, false);
        saveLastShareTime(2);
    }

    /**
     * Works like shareToTwitter, but uses snstype 1 for the cooldown and code 4 for both the
     * invite and the report.
     */
    public static void shareToWeibo(boolean needbonus, Activity activity) {
        if (needbonus) {
            String packageName = "com.sina.weibo";
            boolean isPackageInstalled = DtUtil.isPackageInstalled(packageName, activity);
            if (isPackageInstalled) {
                sendInvite(4, 1, needbonus);
                if (isShareCooldownOver(1)) {
                    TpClient.getInstance().shareElraniaToSocial(new DTShareElraniaToSocialCmd(4, "", CallHistoryDb.getTodayDateString()));
                }
            }
        }
        shareToSNS("com.sina.weibo", activity, false);
        saveLastShareTime(1);
    }

    public static void shareElraniaToQQ(boolean needbonus, final Activity activity) {
        // The invite and cooldown check need needbonus and an installed package, as on the other
        // share paths. Here the app is opened through ActivityRouter.launchUrl instead of a share
        // chooser, and the report is delayed on the main thread.
        if (needbonus) {
            String packageName = "com.tencent.mobileqq";
            boolean isPackageInstalled = DtUtil.isPackageInstalled(packageName, activity);
            if (isPackageInstalled) {
                TZLog.d("InviteUtil", "shareToQQ package installed");
                int qqtype = 9;
                sendInvite(qqtype, 1, needbonus);
                if (isShareCooldownOver(3)) {
                    TZLog.d("InviteUtil", "shareElraniaToSocial ");
                    // report the share two minutes later
                    DTApplication.getInstance().postDelayedOnMain(new Runnable() {
                        @Override
                        public void run() {
                            // The runnable does not use the activity, so it still runs after the
                            // activity closes. The date is read when the runnable fires, not when
                            // it is queued, so a report that fires just after midnight carries the
                            // new day.
                            TpClient.getInstance().shareElraniaToSocial(new DTShareElraniaToSocialCmd(9, "", CallHistoryDb.getTodayDateString()));
                        }
                    }, 2 * 60 * 1000L);
                }

            }
        }
        String packageName = "com.tencent.mobileqq";
        ActivityRouter.getInstance().launchUrl(packageName, activity, true);
        // The share time is saved right away, before the delayed report fires. A second call
        // within 24 hours sees the cooldown as not over, while a report that is already queued
        // still fires.
        saveLastShareTime(3);
    }

    /**
     * Keeps the account's invite link from the service: saved, then copied to the settings the
     * invite paths read (the key, the link and the Facebook links, comma-separated).
     */
    public static void onGetInviteLinkResponse(DTGetInviteLinkResponse response) {
        // A null response, a nonzero error code or a missing payload returns early and leaves the
        // stored link unchanged.
        if (response == null || response.getErrCode() != 0 || response.aGetInviteLinkResponse == null) {
            return;
        }
        GetInviteLinkResponse link = response.aGetInviteLinkResponse;
        // A null URL list is stored as "", and a list ["u1","u2"] becomes "u1,u2".
        String facebookUrls = link.vectorInviteUrlList == null ? "" : android.text.TextUtils.join(",", link.vectorInviteUrlList);
        RefreshPreferences.saveInviteInfo(link.inviteUrl, link.inviteKey, link.inviteUrl_QQ, facebookUrls);
        // The sync runs after the save so that it copies the values just saved.
        RefreshPreferences.syncToSettings();
    }
}
