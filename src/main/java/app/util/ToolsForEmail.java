/*
 * Composes support, feedback, invite and share e-mails from device, app, network and call
 * diagnostics, and hands them to mail apps through ACTION_SEND intents, most of them behind a
 * chooser. Most report builders collect labelled "Key: value" lines and pass them to one of two
 * senders. sendEmail attaches a single file synchronously. sendEmailIntent merges the lines with
 * the shared device block from buildEmailBody. When an attachment is requested, sendEmailIntent
 * hands the prepared intent to ZipLogFilesTask, which shows a timed progress dialog, zips the log
 * directory into log.zip off the main thread, and only then opens the chooser. Attached reports
 * share the TZLog log directory and rewrite log.zip in it.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.call.CallRateInfo;
import app.call.FreeCallInfo;
import app.call.PgsRequest;
import app.call.PrecallNetworkTest;
import app.call.PstnCallInfo;
import app.call.RateManager;
import app.cache.connect.ConnectConfigStore;
import app.cache.connect.Connector;
import app.core.AppInfo;
import app.core.NetworkQualityMonitor;
import app.billing2.BillingInfo;
import app.deviceconfig.DeviceConfigManager;
import app.invite.InviteUtil;
import app.galderia.GaldeRiaNumberManager;
import app.resources.StringIds;
import app.settings.AppConstants;
import app.lorvilor.NativeXOfferProvider;
import lib.util.ExceptionUtil;
import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.datatype.DTGetInviteLinkCmd;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.lorvilor.DTLorviLorObject;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.NetworkMonitor;

/**
 * Stateless holder of static helpers; the only field is the log tag, so each method reads its
 * diagnostics fresh from singletons at the moment it is called.
 */
public class ToolsForEmail {
    private static final String TAG = "ToolsForEmail";

    /**
     * Builds a language tag from the default locale, with the country lowercased; English in the
     * United States gives "en-us", and a locale without a country gives "en-" because the dash is
     * always added.
     */
    public static String getLocaleTag() {
        Locale language = Locale.getDefault();
        String countryCode = language.getCountry().toLowerCase();
        String languageCode = language.getLanguage();
        return languageCode + "-" + countryCode;
    }

    /**
     * Always addresses the single support address; path is read only when bHasAttachment is true,
     * and is then turned into a shareable URI through FileUris. The chooser lets the user pick the
     * mail app, and startActivity is used, so no result comes back to the activity.
     */
    public static void sendEmail(String emailTitle, String emailText, String path, Activity activity, boolean bHasAttachment) {
        TZLog.d(TAG, "email  path=" + path);
        Resources resources = activity.getResources();
        String addresses[] = new String[1];
        addresses[0] = AppConstants.supportEmail;

        Intent sendIntent = new Intent(Intent.ACTION_SEND);

        // The RFC 822 message type steers the chooser toward apps that handle e-mail messages
        // rather than every app that accepts text.
        sendIntent.setType("message/rfc822");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, addresses);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, emailTitle);
        sendIntent.putExtra(Intent.EXTRA_TEXT, emailText);

        if (bHasAttachment) {
            File file = new File(path);

            Uri uri = FileUris.getFileUri(activity, file);

            TZLog.d(TAG, "email  uri=" + uri);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        // Lets the receiving mail app read the attachment URI; a content URI from FileUris would
        // not be readable by another app without this grant.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(sendIntent, resources.getString(StringIds.welcome_send_email_text)));
    }

    /**
     * Lists each pending purchase as its payment id and formatted creation time between dashed
     * separators, puts a fixed device block in front, and attaches the current log file. A null
     * list still yields the "Purchase Transactions" header followed by one separator line.
     */
    public static void sendPurchaseCreditsPendingEmail(Activity activity, ArrayList<BillingInfo> list) {
        String emailTitle = String.format("Purchasing credits from %1$s is pending", AppInfo.getInstance().getAccountId());

        String emailContent = "Purchase Transactions:\n";
        if (list != null) {
            for (BillingInfo billingInfo : list) {
                emailContent = emailContent + "---------------------------------------\n";
                emailContent = emailContent + String.format("Transaction ID: %s\n", billingInfo.getPaymentId());
                emailContent = emailContent + String.format("Transaction Date: %s\n", TimeUtils.formatDateTimeLong(billingInfo.getOrderCreateTime()));
            }
        }
        emailContent = emailContent + "---------------------------------------\n";


        // In this block the service provider is always written as unknown, whereas the log report
        // fills that line with the local number.
        String platformStr = "Platform: Android " + Build.VERSION.RELEASE + "\n";
        String elraniaVersion = "Talkora Version: " + DtUtil.getAppVersionName() + "\n";
        String model = "Model: " + Build.MODEL + "\n";
        String deviceIdStr = "Device ID:" + TpClient.getInstance().getDeviceId() + "\n";
        String serverProvider = "Service Provider: UnKnown" + "\n";
        String dataNetWorkStr = "Data Network:" + TelephonyUtil.getNetworkType() + "\n";

        String timezoneStr = "Time Zone:" + TimeZone.getDefault().getID() + "\n";
        String localeStr = "Language:" + getLocaleTag() + "\n";

        String emailBody = "IssueType: Purchase Credits" + "\n" + platformStr + elraniaVersion + model + deviceIdStr + serverProvider + dataNetWorkStr + timezoneStr + localeStr + emailContent;


        String path = "file://" + TZLog.getLogFilePath();
        ToolsForEmail.sendEmail(emailTitle, emailBody, path, activity, true);
    }

    /**
     * Builds the body with a StringBuilder, rebuilds log.zip from the log directory synchronously
     * on the calling thread, and attaches the zip when it exists. If the zip does not exist, the
     * mail is sent with an empty path, which sendEmail reads only when bHasAttachment is true.
     */
    public static void sendLogReportEmail(Activity activity, String emailTitle, String emailContent, boolean bHasAttachment, String subject) {
        StringBuilder sb = new StringBuilder();
        String issueType = "IssueType:" + subject + "\n";
        String platformStr = "Platform:" + AppInfo.getInstance().getAppName() + "\n";
        // The localized version label is used only when an activity is present; otherwise the line
        // holds just the version code with build number.
        String modelString = (activity != null ? activity.getResources().getString(StringIds.report_call_quality_send_email_elrania_version) : "") + DtUtil.getAppVersionCodeWithBuildNumber() + "\n";
        String deviceName = "Model:" + AppInfo.getInstance().getDeviceModel() + "\n";
        String deviceId = "Device ID:" + TpClient.getInstance().getDeviceId() + "\n";
        String serverProvider = "Service Provider:" + AppInfo.getInstance().getLocalNumber() + "\n";
        String dataNetWorkStr = "Data Network:" + TelephonyUtil.getNetworkType() + "\n";

        String timezoneStr = "Time Zone:" + TimeZone.getDefault().getID() + "\n";
        String localeStr = "Language:" + getLocaleTag() + "\n";
        String mTypeStr = "mType: " + AppInfo.getInstance().getPollInterval() + "\n";


        String qualityDesc = "";


        // The NetworkStatus line is written only when the pre-call test has a current result; it
        // reports quality, round-trip time, jitter and loss rate, in that order.
        PrecallNetworkTest.NetworkQualityResult qualityResult = PrecallNetworkTest.getInstance().getCurrentQuality();
        String networkStatus = "";
        if (qualityResult != null) {
            qualityDesc = "(quality: " + qualityResult.quality + " R: " + qualityResult.rttMs + " J: " + qualityResult.jitter + " L: " + qualityResult.lossRate + ")\n";
            TZLog.d(TAG, "qualityDesc = " + qualityDesc);
            networkStatus = "NetworkStatus: " + qualityDesc + "\n";
        }

        String userContent = emailContent + "\n";

        String signalStatus = "Signal: " + NetworkMonitor.Companion.getInstance().getSignalDescription() + "\n";

        String preCallTestSignal = "Pre-call test signal: " + PrecallNetworkTest.getInstance().getSignalLevel() + "\n";

        sb.append(issueType);
        sb.append(platformStr);
        sb.append(modelString);
        sb.append(deviceName);
        sb.append(deviceId);
        sb.append(serverProvider);
        sb.append(dataNetWorkStr);
        sb.append(timezoneStr);
        sb.append(localeStr);
        sb.append(mTypeStr);
        sb.append(networkStatus);
        sb.append(signalStatus);
        sb.append(preCallTestSignal);
        // The config flag is appended without its own newline, so the following append supplies
        // the line break before the user's text.
        sb.append("RtcPingEnabled: " + DeviceConfigManager.getInstance().isMultiRatesDialogEnabled());
        sb.append("\n");
        sb.append(userContent);


        // Deletes the previous log.zip first, so that the listing below, which takes .data and
        // .zip files, cannot pack the old bundle into the new one.
        File logFile = new File(TZLog.getLogDirPath() + "log.zip");
        if (logFile.exists() && logFile.isFile()) {
            logFile.delete();
        }
        ArrayList<String> suffixes = new ArrayList<>();
        suffixes.add("data");
        suffixes.add("zip");
        final File[] logFiles = FileUtil.listFilesBySuffixes(TZLog.getLogDirPath(), suffixes);
        // pickSpreadFiles selects which of the listed log files go into the bundle, and that
        // selection is zipped into log.zip in the same directory.
        final File[] spreadFiles = FileUtil.pickSpreadFiles(logFiles);


        ZipUtils.zipFiles(TZLog.getLogDirPath() + "log.zip", spreadFiles);
        // Checks the disk again after zipping; if log.zip is absent, the mail is still sent, with
        // an empty path.
        logFile = new File(TZLog.getLogDirPath() + "log.zip");
        if (logFile.exists() && logFile.isFile()) {
            sendEmail(emailTitle, sb.toString(), logFile.getAbsolutePath(), activity, bHasAttachment);
        } else {
            sendEmail(emailTitle, sb.toString(), "", activity, bHasAttachment);
        }
    }


    /**
     * Reports that the recording for callid is unavailable. The body uses the same fixed device
     * block as the purchase mail, plus the poll interval, and the current log file is attached.
     */
    public static void sendCallRecordingUnavailableEmail(Activity activity, long callid) {
        String emailTitle = String.format("Call\u00a0recording\u00a0not\u00a0available\u00a0for %1$s", AppInfo.getInstance().getAccountId());

        String platformStr = "Platform: Android " + Build.VERSION.RELEASE + "\n";
        String elraniaVersion = "Talkora Version: " + DtUtil.getAppVersionName() + "\n";
        String model = "Model: " + Build.MODEL + "\n";
        String deviceIdStr = "Device ID:" + TpClient.getInstance().getDeviceId() + "\n";
        String serverProvider = "Service Provider: UnKnown" + "\n";
        String dataNetWorkStr = "Data Network:" + TelephonyUtil.getNetworkType() + "\n";

        String timezoneStr = "Time Zone:" + TimeZone.getDefault().getID() + "\n";
        String localeStr = "Language:" + getLocaleTag() + "\n";
        String mTypeStr = "mType: " + AppInfo.getInstance().getPollInterval() + "\n";

        String emailContent = "Call Recording with id: " + callid + " not available \n";
        String emailBody = "IssueType: Call\u00a0Recording\u00a0not\u00a0available\n" + platformStr + elraniaVersion + model + deviceIdStr + serverProvider + dataNetWorkStr + timezoneStr + localeStr + mTypeStr + "Feedback or issue: \n" + emailContent;

        String path = "file://" + TZLog.getLogFilePath();
        ToolsForEmail.sendEmail(emailTitle, emailBody, path, activity, true);
    }

    /**
     * Picks the localized subject and text by access code type, inserting the code into the
     * subject; any other type leaves both empty but still sends the device details. The wait time
     * and retry count come last, and the current log file is attached.
     */
    public static void sendAccessCodeEmail(String accessCode, int accessCodeType, String waitTime, int retryTimes, Activity activity) {
        Resources resources = activity.getResources();
        String emailTitle = "";
        String emailContent = "";
        if (accessCodeType == 1) {//sms
            emailTitle = String.format(activity.getString(StringIds.welcome_send_email_sms_access_code_subject), accessCode);
            emailContent = resources.getString(StringIds.welcome_send_email_sms_access_code_text);
        } else if (accessCodeType == 2) {//voice
            // getString with format arguments substitutes accessCode the same way String.format
            // does in the SMS branch.
            emailTitle = activity.getString(StringIds.welcome_send_email_call_access_code_subject, accessCode);
            emailContent = resources.getString(StringIds.welcome_send_email_call_access_code_text);
        }

        String deviceIdStr = "Device ID:" + TpClient.getInstance().getDeviceId() + "\n";
        String appVersion = "App Version: " + DtUtil.getAppVersionName() + "\n";
        String androidVersion = "Android Version: " + Build.VERSION.RELEASE + "\n";
        String brand = " Brand: " + Build.BRAND + "\n";
        String buildId = " buildId: " + Build.ID + "\n";

        String model = "Model: " + Build.MODEL + "\n";
        String serverProvider = "Service Provider:" + AppInfo.getInstance().getLocalNumber() + "\n";
        String dataNetWorkStr = "Data Network:" + TelephonyUtil.getNetworkType() + "\n";
        String timezoneStr = "Time Zone:" + TimeZone.getDefault().getID() + "\n";
        String localeStr = "Language:" + getLocaleTag() + "\n";

        String timeStr = "Wait Time:" + waitTime + "\n";
        String retryStr = "Retry Access Code:" + retryTimes + "\n";

        String emailBody = emailContent + deviceIdStr + appVersion + androidVersion + brand + buildId + model + serverProvider + dataNetWorkStr + timezoneStr + localeStr + timeStr + retryStr;

        String path = "file://" + TZLog.getLogFilePath();
        ToolsForEmail.sendEmail(emailTitle, emailBody, path, activity, true);
    }

    /**
     * Thin alias over waitForPrepare; ZipLogFilesTask calls it before zipping starts.
     */
    public static void showPrepareProgress(int promptStringId, int duration) {
        waitForPrepare(promptStringId, duration);
    }

    /**
     * Concatenates header, then a localized device block (platform, version, model, device id,
     * local number, network type, time zone, language, account id, poll interval), then content
     * and tail, each only when non-null. header is appended as given, with no null check.
     */
    public static String buildEmailBody(Activity activity, String header, String content, String tail) {
        StringBuffer emailBody = new StringBuffer();
        String platformStr = activity.getString(StringIds.report_call_quality_send_email_platform) + " " + AppInfo.getInstance().getAppName() + "\n";
        String modelString = activity.getString(StringIds.report_call_quality_send_email_elrania_version) + " " + DtUtil.getAppVersionCodeWithBuildNumber() + "\n";
        String deviceName = activity.getString(StringIds.report_call_quality_send_email_model) + " " + AppInfo.getInstance().getDeviceModel() + "\n";
        String deviceId = activity.getString(StringIds.report_call_quality_send_email_deviceid) + " " + TpClient.getInstance().getDeviceId() + "\n";
        String serverProvider = activity.getString(StringIds.report_call_quality_send_email_server_provider) + " " + AppInfo.getInstance().getLocalNumber() + "\n";
        String dataNetWorkStr = activity.getString(StringIds.report_call_quality_send_email_data_network) + " " + TelephonyUtil.getNetworkType() + "\n";
        String timezoneStr = activity.getString(StringIds.report_call_quality_send_email_timezone) + " " + TimeZone.getDefault().getID() + "\n";
        String localeStr = activity.getString(StringIds.report_call_quality_send_email_language) + " " + getLocaleTag() + "\n";

        // Unlike the other labels above it, the mType label is a fixed string and is not taken
        // from resources.
        String mTypeStr = "mType: " + AppInfo.getInstance().getPollInterval() + "\n";

        String userId = activity.getString(StringIds.elrania_id) + " " + AppInfo.getInstance().getAccountId() + "\n";

        emailBody.append(header);
        emailBody.append(platformStr);
        emailBody.append(modelString);
        emailBody.append(deviceName);
        emailBody.append(deviceId);
        emailBody.append(serverProvider);
        emailBody.append(dataNetWorkStr);
        emailBody.append(timezoneStr);
        emailBody.append(localeStr);
        emailBody.append(userId);
        emailBody.append(mTypeStr);
        if (content != null) {
            emailBody.append(content);
        }

        if (tail != null) {
            emailBody.append(tail);
        }
        return emailBody.toString();

    }

    /**
     * Builds the body and then either attaches the log bundle asynchronously through
     * ZipLogFilesTask or opens the chooser at once. The call passes content into buildEmailBody's
     * header slot, tail into its content slot and header into its tail slot. The resulting body is
     * therefore the caller's content, then the device block, then tail, then header. With no
     * attachment, a requestCode of 0 means no result is expected; the zip task always uses
     * startActivityForResult.
     */
    public static void sendEmailIntent(Activity activity, String[] sentTo, String[] ccTo,
                                       String emailTitle, String header, String content, String tail,
                                       int requestCode, boolean bHasAttachment) {
        String emailBody = buildEmailBody(activity, content, tail, header);
        // An exception from building or launching the intent ends the call without reaching the
        // caller.
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, sentTo);
            intent.putExtra(Intent.EXTRA_SUBJECT, emailTitle);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
            // CC is set only for a non-empty array; a null or empty array leaves the field unset.
            if (ccTo != null && ccTo.length > 0) {
                intent.putExtra(Intent.EXTRA_CC, ccTo);
            }
            if (bHasAttachment) {
                // The intent is finished later, in onPostExecute, which adds the zip URI and opens
                // the chooser once zipping is done.
                ZipLogFilesTask task = new ZipLogFilesTask(intent, activity, requestCode);
                task.execute();
            } else {
                if (requestCode != 0) {
                    activity.startActivityForResult(Intent.createChooser(intent, activity.getString(StringIds.welcome_send_email_text)), requestCode);
                } else {
                    activity.startActivity(Intent.createChooser(intent, activity.getString(StringIds.welcome_send_email_text)));
                }
            }

        } catch (Exception e) {
        }
    }


    /**
     * Returns early for a null offer or a null activity. Otherwise it collects offer details,
     * device ids, click time, signal readings and user number, and then picks recipients by the
     * offer's provider type.
     */
    public static void sendMissingCreditsEmail(Activity activity, DTLorviLorObject offerItem, String advertisingId) {
        if (offerItem == null) {
            return;
        }

        if (activity == null) {
            return;
        }

        TZLog.i(TAG, "sendEmailForClaimingMissingCredits");

        String emailTitle = "Talkora Credits not received - " + "(Provider type " + offerItem.getAdProviderType() + ")";

        StringBuffer emailContent = new StringBuffer();

        String offerName = "OfferName: [" + offerItem.getName() + "]\n";
        String offerId = "OfferID: [" + offerItem.getOfferId() + "]\n";
        String payout = "Payout: [" + offerItem.getReward() + " Credits]\n";
        String androidId = "AndroidId: [" + DTSystemContext.getAndroidId() + "]\n";
        String deviceId = "AndroidDeviceId: [" + DTSystemContext.getDeviceId() + "]\n";

        emailContent.append(offerName);
        emailContent.append(offerId);
        emailContent.append(payout);
        emailContent.append(androidId);
        emailContent.append(deviceId);

        // An empty advertising id leaves out the advertisingId line.
        if (!("".equals(advertisingId))) {
            emailContent.append("advertisingId: [" + advertisingId + "]\n");
        }

        // The click time uses US medium date-time style in the device's default time zone, so the
        // field reads the same whatever the user's language.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US);
        String startTime = "StartTime: [" + df.format(new Date(offerItem.getClickedTime())) + "]\n";
        emailContent.append(startTime);

        String signal = "Signal: [" + NetworkMonitor.Companion.getInstance().getSignalDescription() + "]\n";
        emailContent.append(signal);

        String precallSignal = "Pre-call test signal: [" + PrecallNetworkTest.getInstance().getSignalLevel() + "]\n";
        emailContent.append(precallSignal);

        String userId = "UserID: [" + AppInfo.getInstance().getUserNumber() + "]\n";
        emailContent.append(userId);

        if (offerItem.getAdProviderType() == 53) {
            String adscendPublisherId = "Publisher ID: [YOUR_PUBLISHER_ID]\n";
            emailContent.append(adscendPublisherId);

            String adscendWallId = "AdWall ID: [YOUR_ADWALL_ID]\n";
            emailContent.append(adscendWallId);
        }

        String[] strArrayTo = null;
        String[] strArrayCc = null;
        // Types 53 and 54 go to a provider support address with the app support address in CC;
        // every other type goes only to the app support address, with no CC.
        if (offerItem.getAdProviderType() == 53) {
            strArrayTo = new String[1];
            strArrayTo[0] = "publisher@adscendmedia.example";

            strArrayCc = new String[1];
            strArrayCc[0] = AppConstants.supportEmail;
        } else if (offerItem.getAdProviderType() == 54) {
            strArrayTo = new String[1];
            strArrayTo[0] = "help@offertoro.com";

            strArrayCc = new String[1];
            strArrayCc[0] = AppConstants.supportEmail;
        } else {
            strArrayTo = new String[1];
            strArrayTo[0] = AppConstants.supportEmail;
        }


        // With content "Credits not received" and the offer block as tail, the body reads: that
        // issue line, then the device block, then the offer block. The log bundle is attached.
        sendEmailIntent(activity, strArrayTo, strArrayCc, emailTitle, null, "Credits not received\n", emailContent.toString(), 0, true);


    }

    /**
     * Same flow as sendMissingCreditsEmail, but the offer is given only by name, id, payout and
     * click time. The mail always goes to app support with no CC, and it carries no device-id or
     * advertising-id line.
     */
    public static void sendGrowMissingCreditsEmail(Activity activity, String offerName, String offerId, String payout, long clickedTime) {

        if (activity == null) {
            return;
        }

        TZLog.i(TAG, "sendEmailForCliamingMissingGrowCredits");

        String emailTitle = "Credits not received (GrowMobile)";

        StringBuffer emailContent = new StringBuffer();

        String _offerName = "OfferName: [" + offerName + "]\n";
        String _offerId = "OfferID: [" + offerId + "]\n";
        String _payout = "Payout: [" + payout + " Credits]\n";
        String androidId = "AndroidId: [" + DTSystemContext.getAndroidId() + "]\n";


        emailContent.append(_offerName);
        emailContent.append(_offerId);
        emailContent.append(_payout);
        emailContent.append(androidId);


        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US);
        String startTime = "StartTime: [" + df.format(new Date(clickedTime)) + "]\n";
        emailContent.append(startTime);

        String signal = "Signal: [" + NetworkMonitor.Companion.getInstance().getSignalDescription() + "]\n";
        emailContent.append(signal);

        String precallSignal = "Pre-call test signal: [" + PrecallNetworkTest.getInstance().getSignalLevel() + "]\n";
        emailContent.append(precallSignal);

        String userId = "UserID: [" + AppInfo.getInstance().getUserNumber() + "]\n";
        emailContent.append(userId);

        String[] strArray = new String[1];
        strArray[0] = AppConstants.supportEmail;


        sendEmailIntent(activity, strArray, null, emailTitle, null, "Credits not received\n", emailContent.toString(), 0, true);


    }

    /**
     * Logs a null activity and returns. Otherwise the call-failed label leads the body, errorInfo
     * follows the device block, and the log bundle is attached.
     */
    public static void sendCallErrorEmail(Activity activity, String errorInfo) {
        DebugLogger.logObject("activity should not be null", activity);
        if (activity == null) {
            return;
        }

        String emailTitle = activity.getResources().getString(StringIds.call_error_occurred_email_subject);
        String recipients[] = new String[1];
        recipients[0] = AppConstants.supportEmail;
        String header = activity.getResources().getString(StringIds.call_failed) + "\n";

        sendEmailIntent(activity, recipients, null, emailTitle, null, header, errorInfo, 0, true);

    }

    /**
     * Returns on a null activity. When freeCallInfo is present, the method collects call ids,
     * route, quality, audio and transport flags and device config into an extra block, and uses
     * request code 0. When freeCallInfo is absent, no extra block is sent and code 5300 returns
     * the result to the activity.
     */
    public static void sendFreeCallReportEmail(Activity activity, String[] to, String title, String content,
                                               boolean hasAttachment, FreeCallInfo freeCallInfo) {
        TZLog.d(TAG, "sendEmailForFreeCallReportCallQuality");

        if (activity == null) {
            return;
        }
        String callIssueTypeStr = activity.getString(StringIds.report_call_quality_send_email_issuetype) + "\n";
        String feedbackContent = activity.getString(StringIds.report_call_quality_send_email_feedback) + " " + content + "\n";
        String info = null;
        if (freeCallInfo != null) {
            StringBuffer extraInfo = new StringBuffer();

            String myElraniaId = "MyTalkoraId: " + freeCallInfo.getMyElraniaId() + "\n";
            extraInfo.append(myElraniaId);

            String otherUserId = "OtherUserId: " + freeCallInfo.getOtherUserId() + "\n";
            extraInfo.append(otherUserId);

            // Only "free" and "inbound" call types produce a CallType line; any other value writes
            // no line at all.
            if ("free".equals(freeCallInfo.getCallType())) {
                extraInfo.append("CallType: free call\n");
            } else if ("inbound".equals(freeCallInfo.getCallType())) {
                extraInfo.append("CallType: inbound call\n");
            }

            String sessionId = "SessionId: " + freeCallInfo.getSessionId() + "\n";
            extraInfo.append(sessionId);

            String routePath = "RoutePath: " + freeCallInfo.getRoutePath() + "\n";
            extraInfo.append(routePath);

            String callQuality = "CallQuality: " + freeCallInfo.getCallQuality() + "\n";
            extraInfo.append(callQuality);

            String sessionTime = "CallDuration: " + freeCallInfo.getDuration() + "\n";
            extraInfo.append(sessionTime);

            String qualityDesc = "";
            PrecallNetworkTest.NetworkQualityResult qualityResult = PrecallNetworkTest.getInstance().getCurrentQuality();
            String networkStatus = "";
            if (qualityResult != null) {
                qualityDesc = "(quality: " + qualityResult.quality + " R: " + qualityResult.rttMs + " J: " + qualityResult.jitter + " L: " + qualityResult.lossRate + ")\n";
                TZLog.d(TAG, "qualityDesc = " + qualityDesc);
            }
            // Unlike the log report, this NetworkStatus line is always written, with an empty
            // description when the pre-call test has no current result.
            networkStatus = "NetworkStatus: " + qualityDesc + "\n";
            extraInfo.append(networkStatus);

            String qualityInfo = "QualityInfo: " + freeCallInfo.getQualityInfo() + "\n";
            extraInfo.append(qualityInfo);

            String audioModeMode = "AudioMethodMode: " + TpClient.getAudioMethodMode() + "\n";
            extraInfo.append(audioModeMode);

            String rudpStatus = "RudpStatus: " + freeCallInfo.isClientRudpStatus() + "\n";
            extraInfo.append(rudpStatus);

            String vadStatus = "VadStatus: " + freeCallInfo.isAllowStreamVad() + "\n";
            extraInfo.append(vadStatus);

            String forceUseTcp = "ForceUseTcp: " + freeCallInfo.isForceUseTcp() + "\n";
            extraInfo.append(forceUseTcp);

            String netInfo = "Signal: " + freeCallInfo.getNetInfo() + "\n";
            extraInfo.append(netInfo);

            String countryRegion = "countryRegion: " + AppInfo.getInstance().getCarrier() + "\n";
            extraInfo.append(countryRegion);

            // The sample-rate flag is written as 1 or 0 rather than as a boolean.
            String usenonstandardrate = "44kSamRateStatus: " + (DeviceConfigManager.getInstance().isUse44kSampleRate() ? 1 : 0) + "\n";
            extraInfo.append(usenonstandardrate);

            String staticNoiseLimitStatus = "StaticNoiseLimitStatus: " + DeviceConfigManager.getInstance().getWeakWifiEnableStatus() + "\n";
            extraInfo.append(staticNoiseLimitStatus);

            String rudpPriorToTcp = "RudpPriorToTcp: " + DeviceConfigManager.getInstance().getRudpPriorToTcp() + "\n";
            extraInfo.append(rudpPriorToTcp);

            String rtcPingEnabled = "RtcPingEnabled: " + DeviceConfigManager.getInstance().isMultiRatesDialogEnabled() + "\n";
            extraInfo.append(rtcPingEnabled);

            info = extraInfo.toString();
            TZLog.d(TAG, "extra info = " + info);
        }
        // After the argument remapping in sendEmailIntent, the body reads: issue type, device
        // block, this extra block when present, and the user's feedback text last.
        sendEmailIntent(activity, to, null, title, feedbackContent, callIssueTypeStr, info, freeCallInfo != null ? 0 : 5300, hasAttachment);
    }

    /**
     * Returns on a null activity or null recipients. A non-zero groupId with a non-null
     * inviterName builds the group invite from the invite URL plus temp path. Any other
     * combination builds the personal invite, picking the reward template when isUnReward is true
     * and appending the device model.
     */
    public static void sendInviteEmail(Activity activity, String[] strArray, boolean changeReward, long groupId, String inviterName, boolean isUnReward) {
        if (activity == null) {
            return;
        }

        if (strArray == null) {
            return;
        }

        Resources resources = activity.getResources();
        // Compose Email
        StringBuffer sb = new StringBuffer();
        Intent sendIntent;
        String title;
        String msg;
        if (groupId != 0 && inviterName != null) {
            title = resources.getString(StringIds.invite_2group_email_title);
            String temp = DtUtil.getInviteUrlByLanguage() + AppInfo.getInstance().getTempPath();
            String content = resources.getString(StringIds.invite_2group_email_content, inviterName, temp);
            sb.append(content);
        } else {
            title = resources.getString(StringIds.invite_email_subject);
            String url = DtUtil.getInviteUrlByLanguage();
            TZLog.i(TAG, "send email url is " + url);
            // Both templates receive the same two arguments: the full invite URL with temp path,
            // and the account id.
            msg = isUnReward ? String.format(resources.getString(StringIds.inte_topup_invite_reward_email), url + AppInfo.getInstance().getTempPath(), AppInfo.getInstance().getAccountId()) : String.format(resources.getString(StringIds.invite_email_content), url + AppInfo.getInstance().getTempPath(), AppInfo.getInstance().getAccountId());
            sb.append(msg);
            sb.append(resources.getString(StringIds.invite_email_send_from) + " " + AppInfo.getInstance().getDeviceModel());
        }
        sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("message/rfc822");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, strArray);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sendIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());

        // Records the invite with the recipient count before the chooser opens, so the call does
        // not depend on whether the user actually sends.
        InviteUtil.sendInviteToInvitee(2, strArray.length, changeReward, groupId);
        activity.startActivityForResult(Intent.createChooser(sendIntent, resources.getString(StringIds.welcome_send_email_text)), 2);
        // Requests the invite link only after the chooser has been launched.
        TpClient.getInstance().getInviteLink(new DTGetInviteLinkCmd());
    }

    /**
     * Always sends the personal, non-reward variant with groupId 0 and an empty inviter name; only
     * changeReward is passed through.
     */
    public static void sendDefaultInviteEmail(Activity activity, String[] strArray, boolean changeReward, boolean isUnReward) {
        sendInviteEmail(activity, strArray, changeReward, 0, "", false);
    }


    /**
     * Same layout as the free-call report: issue type, device block, PSTN call details, then
     * feedback. Request code 0 is used when call info is present, and 5300 when it is absent.
     */
    public static void sendCallReportEmail(Activity activity, String[] to, String title, String content,
                                           boolean hasAttachment, PstnCallInfo pstnCallInfo) {
        if (activity == null) {
            return;
        }
        String callIssueTypeStr = activity.getString(StringIds.report_call_quality_send_email_issuetype) + "\n";
        String feedbackContent = activity.getString(StringIds.report_call_quality_send_email_feedback) + " " + content + "\n";
        String info = null;
        if (pstnCallInfo != null) {
            StringBuffer extraInfo = new StringBuffer();
            String pstnNumber = "CallingPhoneNumber: " + pstnCallInfo.getCallingPhoneNumber() + "\n";
            extraInfo.append(pstnNumber);

            String sessionTime = "CallDuration: " + pstnCallInfo.getCallDuration() + "\n";
            extraInfo.append(sessionTime);

            // Joins the transaction id, the Pgs value, the media address and the codec with dashes
            // inside one CallInfo(...) entry.
            String callInfo = "CallInfo(" + pstnCallInfo.getTransactionId() + "-" + pstnCallInfo.getPgs() + "-" + pstnCallInfo.getMediaAddress() + "-" + pstnCallInfo.getCodec() + ")\n";
            extraInfo.append(callInfo);

            String qualityDesc = "";
            PrecallNetworkTest.NetworkQualityResult qualityResult = PrecallNetworkTest.getInstance().getCurrentQuality();
            String networkStatus = "";
            if (qualityResult != null) {
                qualityDesc = "(quality: " + qualityResult.quality + " R: " + qualityResult.rttMs + " J: " + qualityResult.jitter + " L: " + qualityResult.lossRate + ")\n";
                TZLog.d(TAG, "qualityDesc = " + qualityDesc);
            }
            networkStatus = "NetworkStatus: " + qualityDesc + "\n";
            extraInfo.append(networkStatus);

            String qualityInfo = "QualityInfo: " + pstnCallInfo.getCallInfo() + "\n";
            extraInfo.append(qualityInfo);

            String providerInfo = "provider:" + pstnCallInfo.getProviderId() + "\n";
            extraInfo.append(providerInfo);

            String audioModeMode = "AudioMethodMode: " + TpClient.getAudioMethodMode() + "\n";
            extraInfo.append(audioModeMode);

            // Here the RUDP status comes from the client rather than from the call info, and is
            // written as "1" or "0".
            String rudpStatus = "RudpStatus: " + (TpClient.getInstance().isClientMcsRUDPEnabled() ? "1" : "0") + "\n";
            extraInfo.append(rudpStatus);

            String vadStatus = "VadStatus: " + pstnCallInfo.getVadStatus() + "\n";
            extraInfo.append(vadStatus);

            String routePath = "RoutePath: " + pstnCallInfo.getRoutePath() + "\n";
            extraInfo.append(routePath);

            // The ForceUseTcp line appears only when the flag is set, so its absence in a report
            // means false.
            if (pstnCallInfo.isForceUseTcp()) {
                String forceUseTcp = "ForceUseTcp: " + pstnCallInfo.isForceUseTcp() + "\n";
                extraInfo.append(forceUseTcp);
            }

            String netInfo = "Signal: " + NetworkMonitor.Companion.getInstance().getSignalDescription() + "\n";
            extraInfo.append(netInfo);

            String preCallTestSignal = "Pre-call test signal: " + PrecallNetworkTest.getInstance().getSignalLevel() + "\n";
            extraInfo.append(preCallTestSignal);

            String countryRegion = "countryRegion: " + AppInfo.getInstance().getCarrier() + "\n";
            extraInfo.append(countryRegion);

            String usenonstandardrate = "44kSamRateStatus: " + (DeviceConfigManager.getInstance().isUse44kSampleRate() ? 1 : 0) + "\n";
            extraInfo.append(usenonstandardrate);

            String staticNoiseLimitStatus = "StaticNoiseLimitStatus: " + DeviceConfigManager.getInstance().getWeakWifiEnableStatus() + "\n";
            extraInfo.append(staticNoiseLimitStatus);

            String rudpPriorToTcp = "RudpPriorToTcp: " + DeviceConfigManager.getInstance().getRudpPriorToTcp() + "\n";
            extraInfo.append(rudpPriorToTcp);

            String parallelSession = "ParallelSession: " + DeviceConfigManager.getInstance().getParallelSession() + "\n";
            extraInfo.append(parallelSession);

            String rtcPingEnabled = "RtcPingEnabled: " + DeviceConfigManager.getInstance().isMultiRatesDialogEnabled() + "\n";
            extraInfo.append(rtcPingEnabled);

            String rate = "RateLevelid: " + pstnCallInfo.getRateLevelId() + "\n";
            extraInfo.append(rate);

            info = extraInfo.toString();
            TZLog.d(TAG, "extra info = " + info);
        }
        sendEmailIntent(activity, to, null, title, feedbackContent, callIssueTypeStr, info, pstnCallInfo != null ? 0 : 5300, hasAttachment);
    }

    /**
     * Returns on a null activity. The PgsRequest's name is reported as the calling number, and its
     * handler, when present, supplies duration and the call summary. The current connection's edge
     * id and address, network quality and signal lines follow. The body is issue type, device
     * block, then these lines; the bundle is always attached and code 5311 is used.
     */
    public static void sendPostCallTestEmail(Activity activity, String title, PgsRequest pgsRequest) {
        if (activity == null) {
            return;
        }
        String callIssueTypeStr = activity.getString(StringIds.report_post_call_test_send_email_issuetype);
        StringBuffer extraInfo = new StringBuffer();
        if (pgsRequest != null) {
            String pstnNumber = "CallingPhoneNumber: " + pgsRequest.getName() + "\n";
            extraInfo.append(pstnNumber);
            PstnCallInfo pstnCallInfo = pgsRequest.getHandler();
            if (pstnCallInfo != null) {
                String sessionTime = "CallDuration: " + pstnCallInfo.getCallDuration() + "\n";
                extraInfo.append(sessionTime);

                String callInfo = "CallInfo(" + pstnCallInfo.getTransactionId() + "-" + pstnCallInfo.getPgs() + "-" + pstnCallInfo.getMediaAddress() + "-" + pstnCallInfo.getCodec() + ")\n";
                extraInfo.append(callInfo);
            }
        }
        String edgeId = "EdgeId: " + ConnectConfigStore.INSTANCE.getConnectedServerEdgeId() + "\n";
        extraInfo.append(edgeId);

        String edgeServer = "EdgeServer: " + Connector.INSTANCE.getConnectingAddress() + "\n";
        extraInfo.append(edgeServer);

        // Combines the monitor's quality value with its own textual description on one line.
        String qualityDesc = "Quality:" + NetworkQualityMonitor.getInstance().getQuality() +
                "; " + NetworkQualityMonitor.getInstance().describe();
        TZLog.d(TAG, "qualityDesc = " + qualityDesc);

        String networkStatus = "Network State: " + qualityDesc;
        extraInfo.append(networkStatus);

        String netInfo = "Signal: " + NetworkMonitor.Companion.getInstance().getSignalDescription() + "\n";
        extraInfo.append(netInfo);

        String preCallTestSignal = "Pre-call test signal: " + PrecallNetworkTest.getInstance().getSignalLevel() + "\n";
        extraInfo.append(preCallTestSignal);


        String info = extraInfo.toString();
        TZLog.d(TAG, "extra info = " + info);

        String recipients[] = new String[1];
        recipients[0] = AppConstants.supportEmail;
        sendEmailIntent(activity, recipients, null, title, null, callIssueTypeStr, info, 5311, true);
    }

    /**
     * Same report as sendPostCallTestEmail, but it takes the PstnCallInfo directly and uses
     * request code 5310, so the activity can tell the two results apart.
     */
    public static void sendPostCallTestReportEmail(Activity activity, String title, PstnCallInfo pstnCallInfo) {
        if (activity == null) {
            return;
        }
        String callIssueTypeStr = activity.getString(StringIds.report_post_call_test_send_email_issuetype);
        StringBuffer extraInfo = new StringBuffer();
        if (pstnCallInfo != null) {
            String pstnNumber = "CallingPhoneNumber: " + pstnCallInfo.getCallingPhoneNumber() + "\n";
            extraInfo.append(pstnNumber);

            String sessionTime = "CallDuration: " + pstnCallInfo.getCallDuration() + "\n";
            extraInfo.append(sessionTime);

            String callInfo = "CallInfo(" + pstnCallInfo.getTransactionId() + "-" + pstnCallInfo.getPgs() + "-" + pstnCallInfo.getMediaAddress() + "-" + pstnCallInfo.getCodec() + ")\n";
            extraInfo.append(callInfo);
        }
        String edgeId = "EdgeId: " + ConnectConfigStore.INSTANCE.getConnectedServerEdgeId() + "\n";
        extraInfo.append(edgeId);

        String edgeServer = "EdgeServer: " + Connector.INSTANCE.getConnectingAddress() + "\n";
        extraInfo.append(edgeServer);

        String qualityDesc = "Quality:" + NetworkQualityMonitor.getInstance().getQuality() +
                "; " + NetworkQualityMonitor.getInstance().describe();
        TZLog.d(TAG, "qualityDesc = " + qualityDesc);

        String networkStatus = "Network State: " + qualityDesc;
        extraInfo.append(networkStatus);

        String netInfo = "Signal: " + NetworkMonitor.Companion.getInstance().getSignalDescription() + "\n";
        extraInfo.append(netInfo);

        String preCallTestSignal = "Pre-call test signal: " + PrecallNetworkTest.getInstance().getSignalLevel() + "\n";
        extraInfo.append(preCallTestSignal);


        String info = extraInfo.toString();
        TZLog.d(TAG, "extra info = " + info);

        String recipients[] = new String[1];
        recipients[0] = AppConstants.supportEmail;
        sendEmailIntent(activity, recipients, null, title, null, callIssueTypeStr, info, 5310, true);
    }

    /**
     * Returns on a null activity or null recipients. Otherwise it inserts the user's usable
     * GaldeRia number, formatted, into the share text, or an empty string when there is none. The
     * chooser is started with request code 2, the same code the invite mail uses.
     */
    public static void shareAppByEmail(Activity activity, String[] strArray) {
        if (activity == null) {
            return;
        }

        if (strArray == null) {
            return;
        }

        Resources resources = activity.getResources();
        // Compose Email
        StringBuffer sb = new StringBuffer();
        Intent sendIntent;
        String title = resources.getString(StringIds.share_title);

        GaldeRiaItemOfMine galdeRiaItemOfMine = GaldeRiaNumberManager.getInstance().getUsableNumber();
        String galdeRiaNumber = "";
        if (galdeRiaItemOfMine != null) {
            galdeRiaNumber = DtUtil.getFormatedGaldeRiaNumber(galdeRiaItemOfMine.getPhoneNumber());
        }
        sb.append(String.format(resources.getString(StringIds.share_comments), galdeRiaNumber));
        sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("message/rfc822");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, strArray);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sendIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        activity.startActivityForResult(Intent.createChooser(sendIntent, resources.getString(StringIds.welcome_send_email_text)), 2);
    }

    /**
     * Logs a null activity and returns. Otherwise it looks up the rate for dialNum and writes the
     * error code, the SIP code only when it is zero or above (so -1 leaves that line out), the
     * region and the rate details. The body is the issue-type header, device block, then these
     * details, with the bundle attached.
     */
    public static void sendNoSipEmail(Activity activity, String dialNum, int errorCode, int sipErrorCode) {
        DebugLogger.logObject("activity should not be null", activity);
        if (activity == null) {
            return;
        }

        CallRateInfo callRateInfo = RateManager.getInstance().getCallRateOfPhoneNumber(dialNum);
        String emailTitle = activity.getResources().getString(StringIds.keypad_call_failed_no_sip_email_title, dialNum);

        String header = activity.getString(StringIds.keypad_call_failed_no_sip_email_issutype) + "\n";

        StringBuilder sb = new StringBuilder();
        sb.append("ErrCode: " + errorCode + "\n");
        if (sipErrorCode >= 0) {
            sb.append("SipErrorCode: " + sipErrorCode + "\n");
        }
        sb.append("countryRegion: " + AppInfo.getInstance().getCarrier() + "\n");
        if (callRateInfo != null) {
            sb.append("ratelevelid: " + callRateInfo.getRateLevelId() + "\n");
            sb.append("rate : " + callRateInfo.getRate() + "\n");
            sb.append("rate_s : " + callRateInfo.getRatePerSecond() + "\n");
        } else {
            // When no rate is known, a single marker entry replaces the three rate lines.
            sb.append("call rate: null");
        }

        String emailContent = sb.toString();

        String recipients[] = new String[1];
        recipients[0] = AppConstants.supportEmail;

        sendEmailIntent(activity, recipients, null, emailTitle, null, header, emailContent, 0, true);
    }

    /**
     * Builds a support request for an offer provider with a fixed recipient and starts it on the
     * given context without a chooser. If starting throws, for example because no app handles the
     * intent, a long toast says no e-mail app was found.
     */
    public static void sendNativeXClaimEmail(Context activity, String appId, String offerName, String offerId,
                                             String payout, long clickedTime, String advertisingId) {
        TZLog.i(TAG, "sendEmailToNativeXForClaimMissingCredits appId = " + appId + " offerName = " + offerName);
        String emailTitle = "Support Request (NativeX Mobile Solutions)";

        String recipients[] = new String[1];
        recipients[0] = "mobilesupport@nativex.com";

        StringBuffer emailContent = new StringBuffer();
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US);
        // Because the GMT zone is set on the shared formatter, both the current time and the click
        // time below are written in GMT.
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        String time = "[" + df.format(new Date()) + "]";
        String appTitle = "[" + DTApplication.getInstance().getString(StringIds.app_name) + " Low-cost Phone Calls & Texting]";
        String appLog = "AppId:[" + appId + "] Version:[" + DtUtil.getAppVersionName() + "]";

        emailContent.append(time + " " + appTitle + "\n");
        emailContent.append(appLog + "\n");

        String deviceId = "DeviceId: [" + NativeXOfferProvider.getApiDeviceId() + "]\n";
        emailContent.append(deviceId);

        String androidDeviceId = "AndroidDeviceId: [" + DTSystemContext.getDeviceId() + "]\n";
        emailContent.append(androidDeviceId);

        String androidId = "AndroidId: [" + DTSystemContext.getAndroidId() + "]\n";
        emailContent.append(androidId);

        String userId = "UserID: [" + AppInfo.getInstance().getUserNumber() + "]\n";
        emailContent.append(userId);

        if (!("".equals(advertisingId))) {
            emailContent.append("AndroidIDFA: [" + advertisingId + "]\n");
        }

        String macAddress = "";

        // The MAC address is read from the current Wi-Fi connection info; it stays an empty string
        // when that info is null.
        WifiManager wifiMn = (WifiManager) DTApplication.getInstance().getSystemService(Context.WIFI_SERVICE);

        if (wifiMn.getConnectionInfo() != null) {
            macAddress = wifiMn.getConnectionInfo().getMacAddress();
            TZLog.d(TAG, "mac address : " + macAddress);
        } else {
            TZLog.e(TAG, "WifiInfo is null can't get wifi address through wifiINfo");
        }

        // The three newlines separate the device block from the offer block that follows.
        String macWlan = "WLANMAC: [" + macAddress + "]\n\n\n";
        emailContent.append(macWlan);

        String unRewardDesc = "Offer that did not reward currency:\n";
        emailContent.append(unRewardDesc);

        String _offerName = "OfferName: [" + offerName + "]\n";
        String _offerId = "OfferID: [" + offerId + "]\n";
        String _payout = "Payout: [" + payout + " Credits]\n";

        emailContent.append(_offerName);
        emailContent.append(_offerId);
        emailContent.append(_payout);

        String startTime = "StartTime: [" + df.format(new Date(clickedTime)) + "]\n";
        emailContent.append(startTime);

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("message/rfc822");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, emailTitle);
        sendIntent.putExtra(Intent.EXTRA_TEXT, emailContent.toString());
        try {
            activity.startActivity(sendIntent);
        } catch (Exception e) {
            Toast.makeText(DTApplication.getInstance().getApplicationContext(), StringIds.no_email_activity_found, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Does nothing when the title or the URI is null. No chooser is used and the type is a generic
     * binary stream, so any app that accepts octet-stream shares can receive the attachment.
     */
    public static void sendEmailWithAttachment(Context context, String emailTitle, Uri attachmentUri) {

        if (emailTitle == null || attachmentUri == null) {
            return;
        }

        TZLog.i(TAG, String.format("start email, emailTitle = %s, attachmentUri = %s", emailTitle, attachmentUri.toString()));

        String emailContent = DTApplication.getInstance().getString(StringIds.email_text);
        Intent email = new Intent(Intent.ACTION_SEND);

        email.putExtra(Intent.EXTRA_TEXT, emailContent);
        email.putExtra(Intent.EXTRA_SUBJECT, emailTitle);
        email.putExtra(Intent.EXTRA_STREAM, attachmentUri);
        email.setType("application/octet-stream");
        context.startActivity(email);


    }

    /**
     * Shows a timed dialog on the application's current DTActivity; if it times out before being
     * cancelled, a short toast reports that preparation failed. When there is no current activity,
     * nothing is shown. ZipLogFilesTask.onPostExecute is what cancels the dialog.
     */
    public static void waitForPrepare(int prompt, int duration) {
        DTActivity activity = DTApplication.getInstance().getDtActivity();
        if (activity != null) {
            DTActivity.TimeoutListener listener = new DTActivity.TimeoutListener() {
                @Override
                public void onTimeout() {
                    Toast.makeText(DTApplication.getInstance(), StringIds.report_call_quality_send_email_prepare_fail, Toast.LENGTH_SHORT).show();
                }
            };
            activity.showTimedDialogSimple(duration, prompt, listener);
        }
    }

    /**
     * Runs the log zipping for sendEmailIntent. onPreExecute shows the timed dialog on the main
     * thread, doInBackground builds log.zip on a worker thread, and onPostExecute cancels the
     * dialog, attaches the zip and opens the chooser. The intent and request code are held from
     * construction until onPostExecute uses them.
     */
    public static class ZipLogFilesTask extends AsyncTask<Void, Void, String> {

        public Intent intent;
        public int requestCode;

        public ZipLogFilesTask(Intent intent, Activity ctx, int requestCode) {
            this.intent = intent;
            this.requestCode = requestCode;
        }

        @Override
        public void onPreExecute() {
            // 20000 is the duration handed to the timed dialog; if zipping outlasts it, the
            // failure toast from waitForPrepare appears.
            ToolsForEmail.showPrepareProgress(StringIds.report_call_quality_send_email_prepare, 20000);
        }

        @Override
        public String doInBackground(Void... args) {
            String logZipFileName = "";
            try {
                // Old logs are cleared and the directory made sure to exist before TZLog zips the
                // previous logs, so those archives appear in the listing below.
                KeyboardUtil.clearOldLogs();
                KeyboardUtil.ensureLogDir();

                String logFileDir = TZLog.getLogDirPath();
                TZLog.zipPreviousLogs(logFileDir, false, false);


                ArrayList<String> suffixes = new ArrayList<String>();
                suffixes.add("data");
                suffixes.add("zip");
                final File[] logFiles = FileUtil.listFilesBySuffixes(TZLog.getLogDirPath(), suffixes);
                final File[] spreadFiles = FileUtil.pickSpreadFiles(logFiles);
                // A null selection ends the task with an empty path.
                if (spreadFiles == null) {
                    return logZipFileName;
                }
                final List<File> _logFiles = new ArrayList<File>();
                for (int i = 0; i < spreadFiles.length; i++) {
                    File file = spreadFiles[i];
                    // Skips names containing "_0.zip" and the previous log.zip, so the bundle
                    // never nests an older bundle. For example, from "a.data", "b_0.zip",
                    // "log.zip" and "c_1.zip", only "a.data" and "c_1.zip" are kept.
                    if (!file.getName().contains("_0.zip") && !"log.zip".equals(file.getName())) {
                        _logFiles.add(file);
                    }
                }
                final File[] _spreadFiles = _logFiles.toArray(new File[_logFiles.size()]);

                ZipUtils.zipFiles(TZLog.getLogDirPath() + "log.zip", _spreadFiles);
                File logZipFile = new File(TZLog.getLogDirPath() + "log.zip");
                logZipFileName = logZipFile.getAbsolutePath();

            } catch (Exception e) {
                TZLog.e(TAG, "ZipLogFilesTask exception = " + ExceptionUtil.getStackTrace(e));
            }
            // Returns an empty string when nothing was zipped or an exception was logged;
            // otherwise it returns the absolute path of log.zip.
            return logZipFileName;
        }

        @Override
        public void onPostExecute(String logFileName) {
            // Uses the application's current DTActivity at completion; if there is none, the mail
            // is not opened.
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity == null) {
                TZLog.e(TAG, "onPostExecute activity is freed");
                return;
            }
            activity.cancelPendingDialog();
            File logFile = new File(logFileName);

            // The attachment is added only now, after zipping has finished, so the mail app never
            // sees a half-written zip.
            intent.putExtra(Intent.EXTRA_STREAM, FileUris.getFileUri(activity, logFile));

            activity.startActivityForResult(Intent.createChooser(intent, activity.getString(StringIds.welcome_send_email_text)), requestCode);
        }
    }


}
