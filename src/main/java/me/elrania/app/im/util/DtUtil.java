package me.elrania.app.im.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Patterns;
import android.webkit.WebSettings;
import android.widget.SectionIndexer;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import alarm.SuspendNoBindPrivateNumberAlarmMgr;
import app.callhistory.db.FavoriteManager;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.conversation.GroupConversation;
import app.core.AppInfo;
import app.galderia.GaldeRiaDataManager;
import app.resources.StringIds;
import app.ui.adapter.ContactAllAdapter2;
import app.ui.adapter.SectionAdapter;
import app.util.TelephonyUtil;
import app.util.TimeUtils;
import me.elrania.app.im.activity.MessageChatActivity;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * The app's grab bag of helpers: phone number formatting and country codes, hashes and the
 * encryption of locally stored text, version and device facts, the invitation texts, side bar
 * catalogues, private numbers of users who have not bound a phone, and app-level actions
 * (store page, restart, exit).
 */
public class DtUtil {
    private static final String TAG = "DtUtil";

    /** Countries treated as the Middle East (calling codes). */
    private static final int[] MIDDLE_EAST_CODES = {971, 966, 965, 974, 973, 968, 962, 961, 964, 963, 967, 970, 98, 20, 90};

    /** How long a private number of a user without a bound phone stays usable before suspension. */
    private static final long SUSPEND_NOT_BOUND_DELAY_MS = 24L * 60 * 60 * 1000;

    private static Context context() {
        return DTApplication.getInstance();
    }

    // ---------------------------------------------------------------- phone numbers

    private static Phonenumber.PhoneNumber parseWhole(String wholeNumber) {
        if (wholeNumber == null) {
            return null;
        }
        String digits = wholeNumber.replaceAll("[^\\d]", "");
        if (digits.isEmpty()) {
            return null;
        }
        try {
            return PhoneNumberUtil.getInstance().parse("+" + digits, null);
        } catch (NumberParseException e) {
            return null;
        }
    }

    /** The calling code a whole number starts with, e.g. "86" for "8613812345678"; "" when unknown. */
    public static String getCountryCodeByPhoneNumber(String wholeNumber) {
        Phonenumber.PhoneNumber parsed = parseWhole(wholeNumber);
        if (parsed == null || parsed.getCountryCode() == 0) {
            return "";
        }
        String code = String.valueOf(parsed.getCountryCode());
        String digits = wholeNumber.replaceAll("[^\\d]", "");
        return digits.startsWith(code) ? code : "";
    }

    /** A whole number in international form, e.g. "+86 138 1234 5678"; the text itself when it is not a number. */
    public static String getFormatedPhoneNumber(String wholeNumber) {
        Phonenumber.PhoneNumber parsed = parseWhole(wholeNumber);
        if (parsed == null) {
            return wholeNumber == null ? "" : wholeNumber;
        }
        return PhoneNumberUtil.getInstance().format(parsed, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }

    /**
     * A private number as it is shown: North American numbers in national form, "(555) 123-4567",
     * others in international form.
     */
    public static String getFormatedGaldeRiaNumber(String wholeNumber) {
        Phonenumber.PhoneNumber parsed = parseWhole(wholeNumber);
        if (parsed == null) {
            return wholeNumber == null ? "" : wholeNumber;
        }
        PhoneNumberUtil.PhoneNumberFormat format = parsed.getCountryCode() == 1
                ? PhoneNumberUtil.PhoneNumberFormat.NATIONAL
                : PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL;
        return PhoneNumberUtil.getInstance().format(parsed, format);
    }

    /** Digits only, without leading zeros. */
    public static String removePrefixZeroAndNonDigialCharacterOfPhoneNumber(String number) {
        if (number == null) {
            return null;
        }
        return number.replaceAll("[^\\d]", "").replaceFirst("^0+", "");
    }

    public static boolean isPhoneNumberStartWithPlus(String number) {
        return number != null && number.trim().startsWith("+");
    }

    public static boolean isPureDigital(String text) {
        return text != null && text.matches("\\d+");
    }

    public static boolean isPureDigitalOrStartWithPlus(String text) {
        return text != null && text.matches("\\+?\\d+");
    }

    /** A phone number of 5 to 15 digits (the E.164 limit). */
    public static boolean isPhoneNumberLengthValid(String number) {
        if (number == null) {
            return false;
        }
        int digits = number.replaceAll("[^\\d]", "").length();
        return digits >= 5 && digits <= 15;
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    // ---------------------------------------------------------------- countries

    /** The device's country (ISO 3166, upper case): from the SIM, the network, or the locale. */
    public static String getLocalISOCountryCode() {
        String iso = null;
        try {
            iso = TelephonyUtil.getIsoCountryCode();
        } catch (Throwable e) {
            iso = null;
        }
        if (iso == null || iso.length() != 2) {
            iso = Locale.getDefault().getCountry();
        }
        return iso == null ? "" : iso.toUpperCase(Locale.US);
    }

    /** The calling code of the user's country: the one of the account, else the device's. */
    public static int getADCountryCode() {
        short accountCode = AppInfo.getInstance().countryCode;
        if (accountCode > 0) {
            return accountCode;
        }
        String iso = getLocalISOCountryCode();
        return iso.isEmpty() ? 0 : PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso);
    }

    /** The calling code of the SIM's country, else the user's country. */
    public static int getCountryCodeForSMS() {
        TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        String simIso = tm == null ? null : tm.getSimCountryIso();
        if (simIso != null && simIso.length() == 2) {
            return PhoneNumberUtil.getInstance().getCountryCodeForRegion(simIso.toUpperCase(Locale.US));
        }
        return getADCountryCode();
    }

    public static boolean isUSUser() {
        return getADCountryCode() == 1;
    }

    public static boolean isUAEuser() {
        return getADCountryCode() == 971;
    }

    public static boolean isMiddleEastUser() {
        int code = getADCountryCode();
        for (int c : MIDDLE_EAST_CODES) {
            if (c == code) {
                return true;
            }
        }
        return false;
    }

    /** Calls to China may not show a caller ID while the account's caller ID setting is off. */
    public static boolean isCallerIdForCallingChinaDisabled() {
        String callerId = AppInfo.getInstance().callerId;
        return callerId == null || callerId.isEmpty();
    }

    /** Stores the user's country code and ISO code for later use, when they are not stored yet. */
    public static void preSaveCountryCode() {
        AppInfo info = AppInfo.getInstance();
        if (info.isoCountryCode == null || info.isoCountryCode.isEmpty()) {
            info.isoCountryCode = getLocalISOCountryCode();
        }
        if (info.countryCode <= 0) {
            info.countryCode = (short) getADCountryCode();
        }
        app.util.LocalInfoPrefs.saveCcAndIsoCc();
    }

    /** The language and country of the device, e.g. "en_US". */
    public static String getLocaleInfo() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    // ---------------------------------------------------------------- dates

    public static boolean areSameDay(Date first, Date second) {
        return first != null && second != null && TimeUtils.isSameCalendarDay(first.getTime(), second.getTime());
    }

    public static boolean areSameDay(long first, long second) {
        return TimeUtils.isSameCalendarDay(first, second);
    }

    /** Whole calendar days from the day of time1 to the day of time2, without sign. */
    public static int daysBetween(long time1, long time2) {
        return Math.abs(TimeUtils.daysBetween(time1, time2));
    }

    /** Whether firstTime falls into the current period of `period` days (1 is today). */
    public static boolean areInSamePeriod(int period, long firstTime) {
        if (firstTime <= 0) {
            return false;
        }
        if (period <= 1) {
            return TimeUtils.isSameCalendarDay(firstTime, System.currentTimeMillis());
        }
        return TimeUtils.daysBetween(firstTime, System.currentTimeMillis()) < period;
    }

    /** Seconds as a call time, "mm:ss", or "h:mm:ss" from an hour on. */
    public static String secondsToCallTimeFormat(int seconds) {
        return TimeUtils.formatDurationSeconds(seconds);
    }

    // ---------------------------------------------------------------- hashes and encryption

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String digest(String algorithm, String text) {
        if (text == null) {
            return null;
        }
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            TZLog.e(TAG, algorithm + ": " + e);
            return null;
        }
    }

    /** The MD5 of text as 32 lower-case hex digits. */
    public static String md5HexDigest(String text) {
        return digest("MD5", text);
    }

    public static String getMd5(String text) {
        return digest("MD5", text);
    }

    public static String SHA1Hash(String text) {
        return digest("SHA-1", text);
    }

    /** The AES key for text the app keeps on this device, made from the device id and the package. */
    private static SecretKeySpec localKey() {
        String androidId = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = (androidId == null ? "" : androidId) + "/" + context().getPackageName();
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
            return new SecretKeySpec(key, 0, 16, "AES");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] aes(int mode, byte[] iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, localKey(), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    /** data encrypted with the device's key, as Base64 of IV and cipher text; null on failure. */
    public static String encryptAESData(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] encrypted = aes(Cipher.ENCRYPT_MODE, iv, data);
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            TZLog.e(TAG, "encryptAESData: " + e);
            return null;
        }
    }

    /** Text to keep in local storage, encrypted with the device's key; "" stays "". */
    public static String encryptText(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        String encrypted = encryptAESData(text.getBytes(StandardCharsets.UTF_8));
        return encrypted == null ? "" : encrypted;
    }

    /** Text stored by encryptText; "" when it is empty or cannot be read. */
    public static String decryptText(String encrypted) {
        if (encrypted == null || encrypted.isEmpty()) {
            return "";
        }
        try {
            byte[] all = Base64.decode(encrypted, Base64.NO_WRAP);
            if (all.length <= 16) {
                return "";
            }
            byte[] iv = new byte[16];
            System.arraycopy(all, 0, iv, 0, 16);
            byte[] data = new byte[all.length - 16];
            System.arraycopy(all, 16, data, 0, data.length);
            return new String(aes(Cipher.DECRYPT_MODE, iv, data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            TZLog.e(TAG, "decryptText: " + e);
            return "";
        }
    }

    /** A number written with the letters a-z as digits (base 26), e.g. 0 is "a" and 27 is "bb". */
    public static String convertDecimalToAbc(long number) {
        if (number < 0) {
            number = -number;
        }
        StringBuilder sb = new StringBuilder();
        do {
            sb.append((char) ('a' + (number % 26)));
            number /= 26;
        } while (number > 0);
        return sb.reverse().toString();
    }

    // ---------------------------------------------------------------- app and device

    private static PackageInfo packageInfo() {
        try {
            return context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getAppVersion() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /** The version name followed by the build number (the version code), e.g. "4.2.1.1234". */
    public static String getAppVersionCodeWithBuildNumber() {
        return getAppVersionName() + "." + getAppVersion();
    }

    /** Compares dotted versions part by part: negative, 0 or positive as v1 is lower, equal or higher. */
    public static int compareVersion(String v1, String v2) {
        String[] a = v1 == null ? new String[0] : v1.trim().split("\\.");
        String[] b = v2 == null ? new String[0] : v2.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parseIntOrZero(a[i]) : 0;
            int y = i < b.length ? parseIntOrZero(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseIntOrZero(String text) {
        try {
            return Integer.parseInt(text.replaceAll("[^\\d]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        if (packageName == null || context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** True when any of the packages is installed. */
    public static boolean isPackageInstalled(String[] packageNames) {
        if (packageNames == null) {
            return false;
        }
        for (String name : packageNames) {
            if (isPackageInstalled(name, context())) {
                return true;
            }
        }
        return false;
    }

    /** The app's signing certificate as text (the first one). */
    public static String getPackageSigninfo(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            return signatures == null || signatures.length == 0 ? "" : signatures[0].toCharsString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isRunningOnEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86") || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    public static boolean runningOnJellyBeanMR1OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** A screen no taller than 800 pixels or of the small size class. */
    public static boolean isSmallScreen() {
        Configuration config = context().getResources().getConfiguration();
        int size = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size == Configuration.SCREENLAYOUT_SIZE_SMALL
                || context().getResources().getDisplayMetrics().heightPixels <= 800;
    }

    public static boolean isSimReady(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /** True when a VPN interface (tun, ppp, ipsec) is up. */
    public static boolean checkVPNConnectionByNetworkInterface() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ni : interfaces) {
                String name = ni.getName();
                if (ni.isUp() && name != null
                        && (name.startsWith("tun") || name.startsWith("ppp") || name.startsWith("ipsec"))) {
                    return true;
                }
            }
        } catch (Throwable e) {
            TZLog.e(TAG, "checkVPNConnectionByNetworkInterface: " + e);
        }
        return false;
    }

    public static boolean checkIsVPNOpen() {
        return checkVPNConnectionByNetworkInterface();
    }

    /** Free space of the external storage, in KB. */
    public static long getSDFreeSize() {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / 1024;
        } catch (Throwable e) {
            return 0;
        }
    }

    public static boolean isExternalStorageRemovable() {
        return Environment.isExternalStorageRemovable();
    }

    /** The width text takes when drawn at textSize. */
    public static float getStringWidth(String text, float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return text == null ? 0 : paint.measureText(text);
    }

    /** Fills AppInfo's user agent from the system web view, when it is not known yet. */
    public static void checkAndGetUserAgent() {
        String agent = AppInfo.getInstance().getUserAgent();
        if (agent == null || agent.isEmpty()) {
            try {
                AppInfo.getInstance().setUserAgent(WebSettings.getDefaultUserAgent(context()));
            } catch (Throwable e) {
                AppInfo.getInstance().setUserAgent(System.getProperty("http.agent", ""));
            }
        }
    }

    /** The advertising id info read by getGADInfoAndPingTime, or null. */
    public static AdvertisingIdClient.Info getGADInfo() {
        return AppInfo.getInstance().getAdInfo();
    }

    /** Reads the advertising id info in the background and keeps it in AppInfo. */
    public static void getGADInfoAndPingTime() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppInfo.getInstance().setAdInfo(AdvertisingIdClient.getAdvertisingIdInfo(context()));
                } catch (Throwable e) {
                    TZLog.w(TAG, "advertising id unavailable: " + e);
                }
            }
        }, "GADInfo").start();
    }

    public static void printProcessInfo() {
        ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        if (am != null) {
            am.getMemoryInfo(memoryInfo);
        }
        Runtime rt = Runtime.getRuntime();
        TZLog.i(TAG, "process " + Process.myPid() + " heap used=" + (rt.totalMemory() - rt.freeMemory())
                + " max=" + rt.maxMemory() + " system avail=" + memoryInfo.availMem + " low=" + memoryInfo.lowMemory);
    }

    public static boolean isCurrentActivityChat() {
        return DTApplication.getInstance().getDtActivity() instanceof MessageChatActivity;
    }

    // ---------------------------------------------------------------- app actions

    public static void gotoAppStore(Activity activity) {
        String pkg = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            gotoBrowser(activity, "https://play.google.com/store/apps/details?id=" + pkg);
        }
    }

    public static void gotoBrowser(Activity activity, String url) {
        if (activity == null || url == null || url.isEmpty()) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            TZLog.e(TAG, "no browser for " + url);
        }
    }

    public static void startAppService(Context context, String packageName, String serviceClass) {
        Intent intent = new Intent();
        String className = serviceClass.startsWith(".") || !serviceClass.contains(".")
                ? packageName + (serviceClass.startsWith(".") ? "" : ".") + serviceClass
                : (serviceClass.startsWith(packageName) ? serviceClass : packageName + "." + serviceClass);
        intent.setComponent(new ComponentName(packageName, className));
        try {
            context.startService(intent);
        } catch (Throwable e) {
            TZLog.e(TAG, "startAppService " + className + ": " + e);
        }
    }

    /** Starts the app anew from its launcher screen and ends this process. */
    public static void restartApplication(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
        activity.finish();
        Process.killProcess(Process.myPid());
    }

    /** Closes the current screen and ends the app's process. */
    public static void exit() {
        Activity activity = DTApplication.getInstance().getDtActivity();
        if (activity != null) {
            activity.finish();
        }
        Process.killProcess(Process.myPid());
    }

    // ---------------------------------------------------------------- invitations and sharing

    /** The invitation link base, ending in "/", followed by the user's invite key in messages. */
    public static String getInviteUrlByLanguage() {
        String base = AppInfo.getInstance().getDefaultBrand();
        if (base == null) {
            base = "";
        }
        if (!base.isEmpty() && !base.endsWith("/")) {
            base = base + "/";
        }
        String language = Locale.getDefault().getLanguage();
        if ("zh".equals(language)) {
            return base + "cn/";
        }
        return base;
    }

    private static String inviteLink(boolean withKey) {
        String key = AppInfo.getInstance().getTempPath();
        return getInviteUrlByLanguage() + (withKey && key != null ? key : "");
    }

    private static String text(int resId, Object... args) {
        return context().getString(resId, args);
    }

    public static String getShareContentWithInviteKey() {
        return text(StringIds.invite_sms_content, inviteLink(true));
    }

    public static String getShareContentWithoutInviteKey() {
        return text(StringIds.invite_sms_content, inviteLink(false));
    }

    public static String getTwitterShareContentWithInviteKey() {
        return text(StringIds.share_usingdingtone_twitter, inviteLink(true));
    }

    public static String getTwitterShareContentWithoutInviteKey() {
        return text(StringIds.share_usingdingtone_twitter, inviteLink(false));
    }

    public static String getCNShareContentWithInviteKey() {
        return text(StringIds.share_usingdingtone_cnwechat, inviteLink(true));
    }

    public static String getCNShareContentWithoutInviteKey() {
        return text(StringIds.share_usingdingtone_cnwechat, inviteLink(false));
    }

    public static String getCNQQShareContentWithInviteKey() {
        return text(StringIds.share_usingdingtone_cnwechat, inviteLink(true));
    }

    public static String getCNQQShareContentWithoutInviteKey() {
        return text(StringIds.share_usingdingtone_cnwechat, inviteLink(false));
    }

    public static String getCNWeChatShareContentWithInviteKey() {
        return text(StringIds.share_wechat, inviteLink(true));
    }

    public static String getCNLinkUrlWithInviteKey() {
        return inviteLink(true);
    }

    /** The invitation to a conference call: who calls, the dial-in number, the call id and password, and the link. */
    public static String getConferenceNotifyContentWithInviteKey(String callerName, String dialInNumber, long callId,
                                                                 String password, String link) {
        return text(StringIds.conference_call_share_remind_via_sms_or_email, callerName, dialInNumber,
                String.valueOf(callId), password, link == null || link.isEmpty() ? inviteLink(true) : link);
    }

    public static String getCNConferenceNotifyContentWithInviteKey(String groupName, String owner, long conferenceId,
                                                                   String userId, String content) {
        return text(StringIds.conference_call_share_remind_via_sms_or_email, groupName, owner,
                String.valueOf(conferenceId), userId, content == null || content.isEmpty() ? inviteLink(true) : content);
    }

    // ---------------------------------------------------------------- contact lists

    /**
     * The side bar's index letters: each row's one-letter section title once, in the rows' order,
     * and the favourites' title as a trailing "\u2729", which the bar moves to the front. Longer
     * titles (a "G20" or group part) are left out: a caller that indexes them puts its own entry
     * in front. An adapter without row titles gives its sections, if any.
     */
    public static String[] getCatalogForSideBar(Object adapter) {
        if (adapter instanceof SectionAdapter) {
            SectionAdapter rows = (SectionAdapter) adapter;
            int count = rows.getCount();
            if (adapter instanceof ContactAllAdapter2 && ((ContactAllAdapter2) adapter).getHeaderView() != null) {
                count--; // its titles are its contacts', after the search row
            }
            ArrayList<String> catalogs = new ArrayList<String>();
            boolean favorites = false;
            for (int i = 0; i < count; i++) {
                String title = rows.getSectionTitle(i);
                if (FavoriteManager.isFavoritesCatalog(title)) {
                    favorites = true;
                } else if (title != null && title.length() == 1 && !catalogs.contains(title)) {
                    catalogs.add(title);
                }
            }
            if (favorites) {
                catalogs.add("\u2729");
            }
            return catalogs.toArray(new String[0]);
        }
        if (!(adapter instanceof SectionIndexer)) {
            return new String[0];
        }
        Object[] sections = ((SectionIndexer) adapter).getSections();
        if (sections == null) {
            return new String[0];
        }
        String[] catalogs = new String[sections.length];
        for (int i = 0; i < sections.length; i++) {
            catalogs[i] = String.valueOf(sections[i]);
        }
        return catalogs;
    }

    public static String[] getCatalogForSideBarFromThreadLocal(Object adapter) {
        return getCatalogForSideBar(adapter);
    }

    /** How many index buttons the side bar gets: the non-empty catalogue entries. */
    public static int getIndexBarNumber(String[] catalogs) {
        int count = 0;
        if (catalogs != null) {
            for (String catalog : catalogs) {
                if (catalog != null && !catalog.trim().isEmpty()) {
                    count++;
                }
            }
        }
        return count;
    }

    /** The names of the users, each looked up among contacts and friends, joined by split. */
    public static String getTitleByUsersWithSplit(ArrayList<Long> userIds, String split) {
        StringBuilder sb = new StringBuilder();
        if (userIds != null) {
            for (Long userId : userIds) {
                if (userId == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(split);
                }
                sb.append(app.util.MessageTools.getNameForUserId(userId));
            }
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- messages

    /** A message rebuilt from the JSON a push carries; null when the JSON cannot be read. */
    public static DTMessage JsonRepToDTMessage(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            DTMessage message = new DTMessage();
            message.setMsgType(obj.optInt("msgType"));
            message.setSenderId(obj.optString("senderId"));
            message.setConversationId(obj.optString("conversationId", obj.optString("senderId")));
            message.setConversationUserId(obj.optString("conversationUserId", obj.optString("senderId")));
            message.setMsgId(obj.optString("msgId"));
            message.setContent(obj.optString("content"));
            message.setMsgTimestamp(obj.optLong("msgTimestamp", System.currentTimeMillis()));
            return message;
        } catch (JSONException e) {
            TZLog.e(TAG, "JsonRepToDTMessage: " + e);
            return null;
        }
    }

    // ---------------------------------------------------------------- private numbers of unbound users

    /** The private number an SMS group conversation is sent from, or "". */
    public static String getPrivateNumberFromSmsGroupID(String groupId) {
        Conversation conversation = ConversationManager.getInstance().getGroupConversation(groupId);
        if (conversation instanceof GroupConversation) {
            String number = ((GroupConversation) conversation).getPrivateNumber();
            return number == null ? "" : number.replaceAll("[^\\d]", "");
        }
        return "";
    }

    private static SharedPreferences privateNumberSmsCounts() {
        return context().getSharedPreferences("private_number_sms_count", Context.MODE_PRIVATE);
    }

    /** Counts one more SMS sent from a private number by a user who has not bound a phone. */
    public static void updateTheCountOfPrivateNumberSMSMessage(String privateNumber) {
        if (privateNumber == null || privateNumber.isEmpty()) {
            return;
        }
        SharedPreferences prefs = privateNumberSmsCounts();
        prefs.edit().putInt(privateNumber, prefs.getInt(privateNumber, 0) + 1).apply();
    }

    /** Whether the delivery report's extra info says the SMS went out from a private number. */
    public static boolean parsePrivateNumberSMSExtraInfo(String extraInfo) {
        if (extraInfo == null || extraInfo.isEmpty()) {
            return false;
        }
        try {
            JSONObject obj = new JSONObject(extraInfo);
            String number = obj.optString("privateNumber", obj.optString("fromNumber", ""));
            return !number.isEmpty();
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * A user without a bound phone keeps a private number for a day: an alarm is set to suspend
     * the first number still in use then.
     */
    public static void suspendPrivateNumberWhenNotBind(Context context) {
        ArrayList<String> numbers = GaldeRiaDataManager.getInstance().getUnsuspendedPhoneNumbers();
        if (numbers == null || numbers.isEmpty()) {
            return;
        }
        String number = numbers.get(0);
        GaldeRiaDataManager.getInstance().updateAutoSuspend(number, true);
        SuspendNoBindPrivateNumberAlarmMgr.getInstance().createAlarm(context,
                System.currentTimeMillis() + SUSPEND_NOT_BOUND_DELAY_MS, number);
    }

    /** Once a phone is bound, no private number is suspended for it any more. */
    public static void unSuspendAllPrivateNumberWhenBinded() {
        SuspendNoBindPrivateNumberAlarmMgr.getInstance().cancelAlarm();
        var list = GaldeRiaDataManager.getInstance().getAutoSuspendList();
        if (list == null) {
            return;
        }
        for (var item : list) {
            GaldeRiaDataManager.getInstance().updateAutoSuspend(item.getPhoneNumber(), false);
            GaldeRiaDataManager.getInstance().updateSuspendFlag(item.getPhoneNumber(), false);
        }
    }
}
