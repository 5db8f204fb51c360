/*
 * Gathers device and environment facts (clock, locale, network, carrier, storage paths, hardware
 * identifiers) for the app and for native code, and keeps one device identifier persistent. The
 * constructor registers a TZSystemContextForJNI callback whose methods delegate to the static
 * helpers, so native code gets the same values as Java callers. Most helpers read a system service
 * through DTApplication.getInstance() when called and cache nothing. The exceptions are the
 * identifier held in sUuidFromKeyStore, the lazily built timezone map and the KeyStore handle.
 * getMacAddress builds the identifier and AsyncKeyTask subclasses save it to the keystore and to
 * checksummed files; readUuidFromKeyStore restores it from them.
 */
package me.elrania.app.im.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import app.analytics.AnalyticsLogger;
import app.settings.AppConstants;
import app.keystore.KeyStoreClient;
import app.core.AppInfo;
import app.resources.ArrayResIds;
import app.util.AppStorage;
import app.util.CountryCodes;
import app.util.LocalInfoPrefs;
import app.permission.PermissionHelper;
import im.app.core.base.util.RootChecker;
import app.util.TelephonyUtil;
import app.util.TimeUtils;
import app.util.UserEmailFetcher;
import app.util2.UuidProvider;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.CRC32;

import me.elrania.app.im.androidkeystore.KeyStore;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.CarrierInfoEntity;
import me.syvovik.app.im.util.TZSystemContextForJNI;
import me.syvovik.im.core.connect.NetworkMonitor;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONObject;

/**
 * get system context: date/time/language.
 */
public class DTSystemContext {

    public static final String tag = "DTSystemContext";

    /**
     * Evaluated when the class is initialised, so DTApplication.getInstance() must already return
     * the application by then; it is the entry name used for both keystore put and get.
     */
    public static final String UUID_KEY = DTApplication.getInstance().getPackageName();

    /**
     * True from API level 18 on; getKeyStore uses it to choose which KeyStore implementation to
     * create.
     */
    public static final boolean IS_JB43 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;

    /**
     * In-memory copy of the persisted identifier, written through setUuidFromKeychain; null means
     * no identifier has been loaded or built yet in this process.
     */
    public static String sUuidFromKeyStore = null;

    /**
     * File name used in every directory that writeDeviceIdToFile and readDeiveIdFromFile touch, so
     * writer and reader must keep using the same value.
     */
    public static String keyFileName = ".ringtone";

    /**
     * Created once by getKeyStore under its class lock and reused afterwards.
     */
    public static KeyStore sKs = null;
    /**
     * Built on first use by getCountryCodeByTimezoneID, mapping timezone id to country code text.
     */
    public static HashMap<String, String> timezoneCCMap;
    public static boolean isCountryCodeSaved = false;


    /**
     * Base for the keystore tasks: subclasses put their blocking work in runInBackground, and
     * onResult is called on the main thread only when that work threw nothing.
     */
    public abstract static class AsyncKeyTask extends AsyncTask<Void, Void, String[]> {
        public Exception lastException;

        @Override
        public void onPreExecute() {

        }

        /**
         * Any exception from runInBackground is kept in lastException and the task yields null
         * instead of failing on the worker thread.
         */
        @Override
        public String[] doInBackground(Void... params) {
            try {
                return runInBackground();
            } catch (Exception e) {
                lastException = e;
                String errMsg = "Error: " + e.getMessage();
            }
            return null;
        }

        public abstract String[] runInBackground() throws Exception;

        /**
         * A recorded exception suppresses onResult entirely, so subclasses never see a result from
         * a failed run.
         */
        @Override
        public void onPostExecute(String[] result) {
            if (lastException != null) {
                return;
            }
            onResult(result);
        }

        public abstract void onResult(String[] result);

    }

    /**
     * Instance of DTSystemContext.
     */
    public static DTSystemContext INSTANSE = new DTSystemContext();

    /**
     * Get system context instance.
     *
     * @return DTSystemContext singleton
     */
    public static DTSystemContext getInstance() {
        return INSTANSE;
    }

    /**
     * Each construction hands a fresh callback to TZSystemContextForJNI; apart from
     * createTempFile, which uses this instance, every method forwards to the static helper of the
     * same role, and isVpnOpen goes to DtUtil.checkIsVPNOpen.
     */
    public DTSystemContext() {
        TZSystemContextForJNI.setNativeCallback(
            new TZSystemContextForJNI.NativeCallback() {
                @Override
                public String getUuid() {
                    return UuidProvider.INSTANCE.getUuid();
                }

                @Override
                public String getISOLanguageCode() {
                    return DTSystemContext.getISOLanguageCode();
                }

                @Override
                public boolean isFileExist(String path) {
                    return DTSystemContext.isFileExist(path);
                }

                @Override
                public String getWifiBssid() {
                    return DTSystemContext.getWifiBssid();
                }

                @Override
                public String getSubAppId() {
                    return DTSystemContext.getSubAppId();
                }

                @Override
                public String getDocumentHomeFolder() {
                    return DTSystemContext.getDocumentHomeFolder();
                }

                @Override
                public long getTimeIntervalFromReference() {
                    return DTSystemContext.getTimeIntervalFromReference();
                }

                @Override
                public int getAppType() {
                    return DTSystemContext.getAppType();
                }

                @Override
                public String getLocalIpAddress() {
                    return DTSystemContext.getLocalIpAddress();
                }

                @Override
                public String getISOCode() {
                    return DTSystemContext.getISOCode();
                }

                @Override
                public int getNetworkFlag() {
                    return DTSystemContext.getNetworkFlag();
                }

                @Override
                public CarrierInfoEntity getCarrierInfo() {
                    return DTSystemContext.getCarrierInfo();
                }

                @Override
                public boolean isVpnOpen() {
                    return DtUtil.checkIsVPNOpen();
                }

                @Override
                public boolean deleteTempFile(String path) {
                    return DTSystemContext.deleteTempFile(path);
                }

                @Override
                public String createTempFile() {
                    // Bound to the constructed instance, because createTempFile is the only
                    // non-static helper.
                    return DTSystemContext.this.createTempFile();
                }

                @Override
                public String getLocalDate() {
                    return DTSystemContext.getLocalDate();
                }

                @Override
                public int getNetworkType() {
                    return DTSystemContext.getNetworkType();
                }

                @Override
                public String getTimeZone() {
                    return DTSystemContext.getTimeZone();
                }

                @Override
                public String getAppShortName() {
                    return DTSystemContext.getAppShortName();
                }

                @Override
                public String getMacAddress() {
                    return DTSystemContext.getMacAddress();
                }

                @Override
                public boolean createFolder(String path) {
                    return DTSystemContext.createFolder(path);
                }

                @Override
                public String getGMTDateTime() {
                    return DTSystemContext.getGMTDateTime();
                }

                @Override
                public String getLocalDateTime() {
                    return DTSystemContext.getLocalDateTime();
                }
            }
        );
    }

    /**
     * This method return the current time formated with the system 
     * time format as string.
     *
     * @return the current date and time in system format.
     */
    public static String getLocalDateTime() {
        // Date and time come from the user's system format settings and are joined with no
        // separator between them.
        Date nowDate = new Date();
        java.text.DateFormat dataFormatter = DateFormat.getDateFormat(
                DTApplication.getInstance());
        java.text.DateFormat timeFormatter = DateFormat.getTimeFormat(
                DTApplication.getInstance());
        return dataFormatter.format(nowDate) + timeFormatter.format(nowDate);
    }


    public static String getLocalDate() {
        Date nowDate = new Date();
        java.text.DateFormat dataFormatter = DateFormat.getDateFormat(
                DTApplication.getInstance());
        return dataFormatter.format(nowDate);
    }

    /**
     * @brief get the current date time in GMT.
     * @return the current date in string format YYYY-MM-DD HH:MM:SS.
     */
    public static String getGMTDateTime() {
        // A new formatter per call with its zone forced to GMT, so the result does not depend on
        // the device's default zone.
        final SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT")); 
        final Date currentTime = new Date();
        return formatter.format(currentTime);
    }


    /**
     * @brief get a mac address from android
     * @return mac address.
     */
    public static String getMacAddress() {
        TZLog.d(tag, "Violation Terms, getMacAddress");
        // A cached identifier wins, so after the first call or after readUuidFromKeyStore has
        // finished, every call returns the same string.
        String uuidFromKS = getUuidFromKeychain();
        if (uuidFromKS != null) {
            TZLog.d(tag, "uuid from keychain has value");
            return uuidFromKS;
        }

        // Built from the Wi-Fi MAC, the phone device id and the Android ID joined together; no
        // hashing is applied here.
        String md5Address = getMacAddressInternal();

        // The save runs asynchronously, but the cache is set right after, so later calls in this
        // process see the value before the write completes.
        writeUuidToKeyStore(md5Address);
        setUuidFromKeychain(md5Address);
        return md5Address;
    }

    public static String getWifiBssid() {
        String bssid = null;
        WifiManager wifiMgr = (WifiManager) DTApplication
                .getInstance().getSystemService(Context.WIFI_SERVICE);
        try {
          // Running inside the try means a missing WifiManager or any failure while reading the
          // connection gives null rather than an exception.
          WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
          if(null != wifiInfo){
            bssid = wifiInfo.getBSSID();
          }
        } catch (Exception ex) {
        }
        return bssid;
    }

    public static String getSubAppId() {
        return AppConstants.subAppId;
    }

    public static String getDocumentHomeFolder() {
        // Context.getDir creates the private directory when it does not exist yet, so the returned
        // path can be used at once.
        File filesDir = DTApplication.getInstance().getDir("config", 0);
        String docHomeFolder = filesDir.getAbsolutePath();
        TZLog.d(tag, String.format("getDocumentHomeFolder %s", docHomeFolder));
        return docHomeFolder;
    }

    public static long getTimeIntervalFromReference() {
        // Milliseconds since the Unix epoch, read from the wall clock.
        return System.currentTimeMillis();
    }

    public static int getAppType() {
        return AppConstants.modeNone;
    }

    public static String getLocalIpAddress() {
        try {
            // Interfaces and their addresses are visited in the order the platform lists them; the
            // first match ends both loops.
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkInterface
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Loopback addresses and point-to-point interfaces are skipped, and among the
                    // rest only the first address whose text is a valid IPv4 form is returned.
                    if (!inetAddress.isLoopbackAddress()
                            && !networkInterface.isPointToPoint()) {
                        if (InetAddressUtils.isIPv4Address(inetAddress
                                .getHostAddress())) {
                            String ipAddress = inetAddress.getHostAddress()
                                    .toString();
                            TZLog.d(tag, String.format("ip address %s",
                                    ipAddress));
                            return ipAddress;
                        }

                    }
                }
            }
        } catch (Exception e) {
            // Failures, including a null interface list, are reported to analytics with their
            // stack trace and the method falls through to null.
            AnalyticsLogger.getInstance().logBooleanEvent("DTSystemContext:getLocalIpAddress():\n" + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e), false);
            e.toString();
        }
        return null;
    }

    public static int getNetworkFlag() {
        // Returns 1 when DtUtil sees a VPN interface, else 0.
        boolean vpnConnection = DtUtil.checkVPNConnectionByNetworkInterface();
        TZLog.i(tag, "getNetworkFlag vpnConnected " + vpnConnection);
        if (vpnConnection) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Get network type info.
     * @return int network type
     */
    public static int getNetworkType() {
        int rt = NetworkMonitor.Companion.getInstance().getNetworkType();
        TZLog.d(tag, String.format("getNetworkType %d", rt));
        return rt;
    }
    /**
     * Get network type description.
     * @return String network type description
     */
    public static String getNetworkTypeDesc() {
        // The numeric codes tested below must agree with those NetworkMonitor returns; any code
        // not listed, including new ones, reads as "UNSURE".
        int rt = NetworkMonitor.Companion.getInstance().getNetworkType();
        String desc;
        if (rt == 16) {
            desc = "WIFI";
        } else if (rt == 33) {
            desc = "2G";
        } else if (rt == 37) {
            desc = "3G";
        } else if (rt == 38) {
            desc = "4G";
        } else if (rt == 34) {
            desc = "EDGE";
        } else if (rt == 35) {
            desc = "GPRS";
        } else if (rt == 41) {
            desc = "CELLUAR_UNSURE";
        } else if (rt == 0) {
            desc = "UNREACHABLE";
        } else {
            desc = "UNSURE";
        }
        return desc;
    }

    public static CarrierInfoEntity getCarrierInfo() {
          CarrierInfoEntity carrierInfo = null;
          TelephonyManager tManager = (TelephonyManager) DTApplication
                          .getInstance().getSystemService(Context.TELEPHONY_SERVICE);

          // The carrier entity is always created, so callers receive a non-null object even when
          // no operator is available.
          String networkOperator = tManager.getNetworkOperator();
          carrierInfo = new CarrierInfoEntity();
          if(null != networkOperator){
            TZLog.d(tag, "getCarrierInfo networkOperator = " + networkOperator);
            // Both values stay 1 when the operator string is shorter than five characters or the
            // first parse fails; if only the MNC parse fails, the parsed MCC is kept.
            int mcc = 1;
            int mnc = 1;
            try{
              //sometimes, we use try{} catch(e) to avoid crash forcibly
              if(networkOperator.length()>=5){
                // The first three digits are the MCC and the rest the MNC. So "310260" gives
                // mcc 310 and mnc 260.
                mcc = Integer.parseInt(networkOperator.substring(0, 3));
                mnc = Integer.parseInt(networkOperator.substring(3));
              }else{
                // Short operator strings are not parsed but reported to analytics with the string
                // itself.
                String classify = "networkOperator is not correct "+networkOperator;
                AnalyticsLogger.getInstance().logBooleanEvent(classify,false);
              }
            }catch(Exception ex){
              String classify = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(ex);
              TZLog.e(tag, "getCarrierInfo exception = " + classify);
              AnalyticsLogger.getInstance().logBooleanEvent(classify,false);
            }
            carrierInfo.mcc = mcc;
            carrierInfo.mnc = mnc;
            TZLog.d(tag, String.format("mcc(%d) mnc(%d)", mcc, mnc));
          } else {
              TZLog.e(tag, "Can't get network operator");
          }

          // The carrier name is set independently of the MCC and MNC branch, so it can be present
          // even when the operator code is missing.
          String operatorName = tManager.getNetworkOperatorName();
          if(null != operatorName){
              carrierInfo.carrierName = operatorName;
              TZLog.d(tag, String.format("carrier name %s", operatorName));
          }

          return carrierInfo;
    }

        public static boolean createFolder(String path) {
        TZLog.d(tag, String.format("CreateFolder %s", path));
        File f = new File(path);
        // mkdir creates one level only, so a missing parent gives false; an existing directory at
        // the path counts as success, while an existing plain file does not.
        if(f.mkdir()) {
          return true;
        }
        else if(f.isDirectory()) {
          return true;
        }

        return false;

          }


        public static boolean isFileExist(String filePath) {
        TZLog.d(tag, String.format("isFileExist filePath(%s)", filePath));

        // A null path answers false instead of throwing from the File constructor.
        if (filePath == null) {
          return false;
        }

        File file = new File(filePath);
        if (file.exists()) {
          return true;
        } else {
          return false;
        }
    }

    /**
     * delete temp file.
     * @param path temp file path
     */
    public static boolean deleteTempFile(String path) {
        File f = new File(path);
        boolean result = f.delete();
        TZLog.d(tag, String.format("deleteTempFile(%b)", result));
        return true;
    }

    /**
     * get app short name.
     * @return String
     */
    public static String getAppShortName() {
        return AppConstants.appShortName;
    }


    /**
     * Get iso language code.
     * @return  String iso language code
     */
    public static String getISOLanguageCode() {
        Locale locale = Locale.getDefault();
        String isolanguage = locale.getLanguage();
        // An empty language from an unspecified default locale falls back to "en".
        if (isolanguage == null || "".equals(isolanguage)) {
            isolanguage = "en";
        }
        return isolanguage;
    }

    /**
     * Get iso code.
     *
     * @return  String iso code
     */
    public static String getISOCode() {
        try {
            String iso = "";
            // Sources are tried in order and each later one runs only while the result is still
            // null or empty: the VoIP number's country code turned into an ISO code, the SIM
            // country, the status text, the online status read as a numeric code, the raw address,
            // then the configured locale's country.
            String mainCountryCode = AppInfo.getInstance().getVoipNumber();
            if (mainCountryCode != null && !mainCountryCode.isEmpty()) {
                TZLog.d(tag, "getISOCode...mainCountryCode :" + AppInfo.getInstance().getPinnedFlag());
                iso = CountryCodes.getIsoForCode(DtUtil.getCountryCodeByPhoneNumber(mainCountryCode));
            }
            if (iso == null || "".equals(iso)) {
                TelephonyManager tm = (TelephonyManager) DTApplication
                        .getInstance().getSystemService(Context.TELEPHONY_SERVICE);
                // getSimCountryIso is lower case, which is why the final result is upper-cased.
                iso = tm.getSimCountryIso();
            }
            if (iso == null || "".equals(iso)) {
                // Status text and raw address are taken as ISO codes directly, without lookup.
                if (!"".equals(AppInfo.getInstance().getStatusText())){
                    iso = AppInfo.getInstance().getStatusText();
                }
                TZLog.d(tag, "getISOCode from login ip code :" + iso);
            }
            if (iso == null || "".equals(iso)) {
                // Only positive values are looked up; getIsoForCode receives the number as text,
                // for example 44 becomes "44".
                int onlineStatus = AppInfo.getInstance().getOnlineStatus();
                if (onlineStatus > 0) {
                    iso = CountryCodes.getIsoForCode("" + onlineStatus);
                }
            }
            if (iso == null || "".equals(iso)) {
                if(!"".equals(AppInfo.getInstance().getRawAddress())){
                    iso = AppInfo.getInstance().getRawAddress();
                }
                TZLog.d(tag, "get iso code from ping " + iso);
            }
            if (iso == null || "".equals(iso)) {
                // Last resort; an empty locale country leaves the result empty, which is still
                // returned.
                Locale locale = DTApplication.getInstance().getResources().getConfiguration().locale;
                iso = locale.getCountry();
                TZLog.d(tag, "getISOCode...locale code :" + iso);
            }
            TZLog.d(tag, String.format("getISOCode...get iso code %s", iso));
            // A null result at this point throws, and the catch below turns that into "US".
            iso = iso.toUpperCase();
            return iso;
        }catch(Exception e){
            // Any failure in the chain, including a null system service, yields the fixed value
            // "US".
            return "US";
        }
    }

    /**
     * Get country code.
     *
     * @return short country code
     */
    public static short getCountryCode() {
        try {
            String countryCode = "";
            // The VoIP number returns at once: its country code prefix is parsed as a short, and
            // text that does not parse throws into the catch below.
            if (AppInfo.getInstance().getVoipNumber() != null && !"".equals(AppInfo.getInstance().getVoipNumber())) {
                String mainWholePhoneNum = AppInfo.getInstance().getVoipNumber();
                String mainCountryCode = DtUtil.getCountryCodeByPhoneNumber(mainWholePhoneNum);
                TZLog.d("DTSystemContextgetCountryCode", "getCountryCode -- getMainWholePhoneNum = " + mainCountryCode);
                return Short.valueOf(mainCountryCode);
            }

            TelephonyManager tm = (TelephonyManager) DTApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            // The SIM country is upper-cased before lookup so it matches CountryCodes keys in the
            // same case used elsewhere in this class.
            String iso = tm.getSimCountryIso();
            TZLog.d(tag, "getCountryCode -- getSimCountryIso: " + iso);
            if (iso != null && !iso.isEmpty()) {
                countryCode = CountryCodes.getCodeForIso(iso.toUpperCase());
            }
            TZLog.d(tag, "getCountryCode -- getCountryCodeForIsoCode: " + countryCode);
            if (countryCode != null && !countryCode.isEmpty()) {
                return Short.valueOf(countryCode);
            }

            // Any nonzero online status is returned as is; values above 32767 wrap when cast to
            // short.
            int countryOnlineCode = AppInfo.getInstance().getOnlineStatus();
            if (countryOnlineCode != 0) {
                TZLog.d(tag, "getCountryCode -- getCountryCodeFromServer:: " + countryOnlineCode);
                return (short) countryOnlineCode;
            }

            // The raw address is treated as an ISO code; a null here throws on toUpperCase and
            // ends in the catch.
            String ip2IsoCode = AppInfo.getInstance().getRawAddress();
            TZLog.d(tag, "getCountryCode -- getIP2CountryCode: " + ip2IsoCode);

            if (!"".equals(ip2IsoCode)) {
                String codeForIso = CountryCodes.getCodeForIso(ip2IsoCode.toUpperCase());
                if (codeForIso != null) {
                    return Short.parseShort(codeForIso);
                }
            }
            // Default used when the locale country is empty or has no known code.
            int retCountryCode = 1;

            Locale locale = DTApplication.getInstance().getResources().getConfiguration().locale;
            String localeCountry = locale.getCountry();
            TZLog.d(tag, "getCountryCode -- getLocaleCountry: " + localeCountry);
            if (localeCountry != null && !localeCountry.isEmpty()) {
                String codeForIso = CountryCodes.getCodeForIso(localeCountry.toUpperCase());
                if (codeForIso != null) {
                    retCountryCode = Short.parseShort(codeForIso);
                }
            }
            TZLog.d(tag, "getCountryCode -- return: " + retCountryCode);
            return (short) retCountryCode;
        } catch (Exception e) {
            // Parse errors or other failures in any step return 86.
            return (short)86;
        }
    }

    public static String getCountryCodeByTimezoneID(String timeZoneId) {
        // The map is built on first call and kept for the process; an unknown timezone id returns
        // null.
        if (timezoneCCMap == null) {
            initTimezoneCCMap();
        }
        return timezoneCCMap.get(timeZoneId);
    }

    public static void initTimezoneCCMap() {
        String[] countryCodeArrays = DTApplication.getInstance().getResources().getStringArray(ArrayResIds.timezone_cc);
        timezoneCCMap = new HashMap<String, String>();
        for (String ccMapString : countryCodeArrays) {
            // Each resource entry has the form key#value, such as "A#B" giving key "A" and value
            // "B"; an entry without '#' throws ArrayIndexOutOfBoundsException, and a repeated key
            // keeps the later value.
            String[] ccMapArray = ccMapString.split("#");
            timezoneCCMap.put(ccMapArray[0], ccMapArray[1]);
        }
    }

    /**
     * Get timezone info.
     * @return String timezone info
     */
    public static String getTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getID();
    }

    /**
     * Collect CPU details from /proc/cpuinfo.
     * @return the concatenated values of the known cpuinfo fields, without whitespace
     */
    public static String getCpuInfo() {
        // Stays empty when /proc/cpuinfo is missing or unreadable.
        String cpuInfo = "";
        File cpuInfoFile = new File("/proc/cpuinfo");
        if (cpuInfoFile.exists()) {
            try (FileReader fileReader = new FileReader(cpuInfoFile);
                 BufferedReader bufferedReader = new BufferedReader(fileReader)) {
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    if (line.contains("Processor")) {
                        // Each matched line adds the text after its first colon with all
                        // whitespace removed, so "Hardware : Abc Def" adds "AbcDef"; values are
                        // joined in file order with no separator. A matched line without a colon
                        // throws ArrayIndexOutOfBoundsException, which the IOException handler
                        // does not catch. Labels are matched case-sensitively.
                        cpuInfo = cpuInfo + line.split(":", -1)[1].replaceAll("\\s*", "");
                    } else if (line.contains("architecture")) {
                        cpuInfo = cpuInfo + line.split(":", -1)[1].replaceAll("\\s*", "");
                    } else if (line.contains("CPU variant")) {
                        cpuInfo = cpuInfo + line.split(":", -1)[1].replaceAll("\\s*", "");
                    } else if (line.contains("CPU part")) {
                        cpuInfo = cpuInfo + line.split(":", -1)[1].replaceAll("\\s*", "");
                    } else if (line.contains("CPU revision")) {
                        cpuInfo = cpuInfo + line.split(":", -1)[1].replaceAll("\\s*", "");
                    } else if (line.contains("Hardware")) {
                        cpuInfo = cpuInfo + line.split(":", -1)[1].replaceAll("\\s*", "");
                    } else if (line.contains("Revision")) {
                        cpuInfo = cpuInfo + line.split(":", -1)[1].replaceAll("\\s*", "");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        TZLog.d(tag, String.format("Cpu info %s", cpuInfo));
        return cpuInfo;
    }

    /**
     * @brief create temp file in the cache directory.
     * @return  the path of the temp file.
     */
    public String createTempFile() {
        String mpath = null;
        // Files go in the app cache directory, which the system may clear, so callers should not
        // rely on them lasting.
        File cacheDirectory = DTApplication.getInstance().getCacheDir();
        File tempFile = null;
        try {
            String timestamp = TimeUtils.currentTimestampString();
            // The timestamp string is the name prefix and File.createTempFile adds a unique part
            // before ".tmp" and creates the empty file.
            tempFile = File.createTempFile(timestamp, ".tmp", cacheDirectory);
        } catch (IOException e) {
             
            e.printStackTrace();
        }
        if (tempFile != null) {
            mpath = tempFile.getAbsolutePath();
        }
        if (mpath != null) {
            TZLog.d(tag, String.format("createTemp path(%s)", mpath));
            return mpath;
        } else {
            // An empty string instead of null tells callers that creation failed.
            return "";
        }
    }

    /**
     * get client info.
     * @return string
     */
    public static String getClientInfo() { 
        String clientInfo = getClientInfoAsJsonObject().toString();
        TZLog.i(tag, "client info: " + clientInfo);
        
        return clientInfo;
    }
    
    public static String getWifiSSID() {
    	// Like getWifiBssid, any failure, including a null WifiManager, yields null.
    	WifiManager wifiMgr = (WifiManager) DTApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        String ssid = null;
        try {
        	WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        	if(null != wifiInfo){
        		ssid = wifiInfo.getSSID();
        	}
        } catch (Exception ex) {
        }
        
        return ssid;
    }
    
    public static String getWifiMacAddress() {
    	WifiManager wifiMgr = (WifiManager) DTApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        String macAddress = "";
        // A missing WifiManager gives an empty string, while a null WifiInfo keeps the initial
        // empty string.
        if (wifiMgr == null) {
            TZLog.e(tag, "wifiMgr is null can't get wifi address through wifiINfo");
            macAddress = "";
        } else {
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            if (wifiInfo != null) {
                macAddress = wifiInfo.getMacAddress();
                TZLog.d(tag, "mac address : " + macAddress);
            } else {
                TZLog.e(tag, "WifiInfo is null can't get wifi address through wifiINfo");
            }
        }
        return macAddress;
    }
    
    public static String getLoginClientInfo() {
        JSONObject loginClientInfo = new JSONObject();
        try {
            // pingTime is added only when both counters are positive, as "a;b", so values 120 and
            // 300 give "120;300".
            int avgPingTime = AppInfo.getInstance().getRetryCount2();
            int maxPingTime = AppInfo.getInstance().getMaxRetries();
            if (avgPingTime > 0 && maxPingTime > 0) {
                loginClientInfo.put("pingTime", avgPingTime + ";" + maxPingTime);
            }
            boolean vpnConnection = DtUtil.checkVPNConnectionByNetworkInterface();
            loginClientInfo.put("connectedVPN", vpnConnection ? 1 : 0);
            loginClientInfo.put("hasVpn", !vpnConnection ? 0 : 1);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return loginClientInfo.toString();
    }

    /**
     * Get the MAC address of a network interface.
     * @param interfaceName interface name, or null for the first interface
     * @return MAC address as upper-case hex separated by colons, or empty string
     */
    public static String getMACAddress(String interfaceName) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // With a name, other interfaces are skipped with a case-insensitive match; with
                // null, the first listed interface is used.
                if (interfaceName != null && !networkInterface.getName().equalsIgnoreCase(interfaceName)) {
                    continue;
                }
                byte[] mac = networkInterface.getHardwareAddress();
                // The first selected interface without a hardware address ends the search with an
                // empty string instead of trying the rest.
                if (mac == null) {
                    return "";
                }
                StringBuilder buf = new StringBuilder();
                for (int idx = 0; idx < mac.length; idx++) {
                    // Each byte becomes two upper-case hex digits plus a colon, and negative bytes
                    // print unsigned, so bytes 0x0A and -1 give "0A:FF:".
                    buf.append(String.format("%02X:", mac[idx]));
                }
                if (buf.length() > 0) {
                    // Drops the trailing colon, so the example gives "0A:FF".
                    buf.deleteCharAt(buf.length() - 1);
                }
                return buf.toString();
            }
        } catch (Exception e) {
            String.format("exception %s", e.toString());
            e.printStackTrace();
        }
        return "";
    }

    /**
     * get network info of device
     * @return JSONObject
     */
    public static JSONObject getClientInfoAsJsonObject() {
        // Optional fields are added only when non-null and non-empty. Keys and their exact
        // spelling form the contract with whatever reads this JSON.
        JSONObject clientInfo = new JSONObject();
        try {
            clientInfo.put("deviceOriginalId", getAndroidId());
            AdvertisingIdClient.Info ADInfo = AppInfo.getInstance().getAdInfo();
            if (ADInfo != null && ADInfo.getId() != null && !ADInfo.getId().isEmpty()) {
                clientInfo.put("advertisingId", ADInfo.getId());
            }
            clientInfo.put("appVersion", DtUtil.getAppVersionName());
            clientInfo.put("timezone", getTimeZone());
            TimeZone tz = TimeZone.getDefault();
            // Short, non-daylight display name of the default zone, rendered with US locale rules
            // so the text does not follow the user's language.
            clientInfo.put("tzOffset", tz.getDisplayName(false, TimeZone.SHORT, Locale.US));

            String simCC = TelephonyUtil.getSimCountryIso();
            if (simCC != null && !simCC.isEmpty()) {
                clientInfo.put("simCC", simCC);
            }

            String mac = getWifiMacAddress();
            if (mac != null && !mac.isEmpty()) {
                // getWifiMacAddress is called again for the stored value; the same applies to
                // getDeviceId below.
                clientInfo.put("mac", getWifiMacAddress());
            }

            String imei = getDeviceId();
            if (imei != null && !imei.isEmpty()) {
                clientInfo.put("imei", getDeviceId());
            }

            //add local info
            String mainPurchasedNumber = TelephonyUtil.getLocalPhoneNumber();
            if (mainPurchasedNumber != null && !mainPurchasedNumber.isEmpty()) {
                clientInfo.put("mobileNum", mainPurchasedNumber);
            }

            String email = UserEmailFetcher.fetchEmail(DTApplication.getInstance());
            if (email != null && !email.isEmpty()) {
                clientInfo.put("email", email);
            }

            String wifiSSid = getWifiSSID();
            if (wifiSSid != null && !wifiSSid.isEmpty()) {
                // getSSID may wrap the network name in double quotes; they are removed before
                // storing.
                clientInfo.put("wifiSSid", wifiSSid.replace("\"", ""));
            }
            clientInfo.put("language", getISOLanguageCode());

            String serialNumber = getSerialNumber();

            //serialNumber
            TZLog.i(tag, "getSerialNumber value is " + serialNumber);
            if (serialNumber != null && !serialNumber.isEmpty()) {
                clientInfo.put("serialNumber", serialNumber);
            }

            int avgPingTime = AppInfo.getInstance().getRetryCount2();
            int maxPingTime = AppInfo.getInstance().getMaxRetries();
            if (avgPingTime > 0 && maxPingTime > 0) {
                clientInfo.put("pingTime", avgPingTime + ";" + maxPingTime);
            }

            // getCarrierInfo always returns an entity, so the carrier object is present whenever
            // this step is reached.
            CarrierInfoEntity carrierInfo = getCarrierInfo();
            if (carrierInfo != null) {
                JSONObject carrierJson = new JSONObject();
                carrierJson.put("mcc", carrierInfo.mcc);
                carrierJson.put("mnc", carrierInfo.mnc);
                carrierJson.put("carrierNmae", carrierInfo.carrierName);
                clientInfo.put("mobileNetworkCarrier", carrierJson);
            }

            clientInfo.put("isoCountryCode", getISOCode());
            clientInfo.put("isSimulator", DtUtil.isRunningOnEmulator() ? 1 : 0);
            clientInfo.put("rooted", RootChecker.isRooted() ? 1 : 0);//check root
            boolean vpnConnection = DtUtil.checkVPNConnectionByNetworkInterface();
            clientInfo.put("connectedVPN", vpnConnection ? 1 : 0);
            clientInfo.put("hasVpn", vpnConnection ? 1 : 0);
            clientInfo.put("appId", DTApplication.getInstance().getPackageName());
            clientInfo.put("deviceId", TpClient.getInstance().getDeviceId());
            clientInfo.put("platform", "Android");
            clientInfo.put("manufacture", Build.MANUFACTURER);
            clientInfo.put("osVersion", Build.VERSION.RELEASE);
            clientInfo.put("deviceModel", Build.MODEL);
            clientInfo.put("clientTime", System.currentTimeMillis());
            // 1 when the stored first-install counter is at least 1, else 0.
            clientInfo.put("useVPNAfterTips", LocalInfoPrefs.getVpnFirstInstall() >= 1? 1 : 0);

            // ipv4
            String ipv4 = getLocalIpAddress();
            if (ipv4 != null && !ipv4.isEmpty()) {
                clientInfo.put("ipv4", ipv4);
            }


        } catch (Exception e) {
            // An exception stops filling at the failing step, but the partly filled object is
            // still returned.
            e.printStackTrace();
        }
        return clientInfo;
    }

    public static String getSerialNumber() {
        // From API level 29 on, the serial is never read; levels 26 to 28 need READ_PHONE_STATE,
        // while older levels read the Build.SERIAL field directly.
        if(Build.VERSION.SDK_INT>=29){
            return "";
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            if (ContextCompat.checkSelfPermission(DTApplication.getInstance(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            return Build.getSerial();
        } else {
            return Build.SERIAL;
        }
    }

    public static String getDeviceId() {    
        TelephonyManager mTelephonyManager = (TelephonyManager) DTApplication
                .getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String imeiId = null;
        // Read only with a TelephonyManager, READ_PHONE_STATE granted and API level below 29;
        // otherwise the result is an empty string, never null.
        if (mTelephonyManager != null && PermissionHelper.hasPermissions(Manifest.permission.READ_PHONE_STATE) && Build.VERSION.SDK_INT <29) {
            imeiId = mTelephonyManager.getDeviceId();
            String.format("IMEI id %s", imeiId);
        }
        if (imeiId != null) {
            return imeiId;
        }
        return "";
    }

    public static String getAndroidId() {
        String androidId = Settings.Secure.getString(DTApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return androidId;
    }
    
    public static String getMacAddressInternal() {
        WifiManager wifiMgr = (WifiManager) DTApplication
                .getInstance().getSystemService(Context.WIFI_SERVICE);
        String macAddress = "";
        // Assumes the WifiManager exists; if it is null, this throws to the caller.
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if (wifiInfo != null) {
            macAddress += wifiInfo.getMacAddress();
            TZLog.d(tag, "mac address : " + macAddress);
        } else {
            TZLog.e(tag, "WifiInfo is null can't get wifi address through wifiINfo");
        }
        // getDeviceId returns an empty string when unavailable, which adds nothing to the joined
        // value.
        String imeiId = getDeviceId();
        if (imeiId != null) {
            macAddress += imeiId;
            TZLog.d(tag, "IMEI : " + imeiId);
        } else {
            TZLog.e(tag, "can't get IMEI");
        }
        String androidId = getAndroidId();
        if (androidId != null) {
            macAddress += androidId;
            TZLog.d(tag, "android id: " + androidId);
        } else {
            TZLog.e(tag, "can't get android id");
        }
        TZLog.d(tag, String.format("mac address is %s", macAddress));
        return macAddress;
    }

    /**
     * @fn getUuidFromKeychain
     * @brief return the cached uuid if we have it
     * @return If we can read UUID from keychain succeed,return the value,else return null;
     */
    public static String getUuidFromKeychain() {
        return sUuidFromKeyStore;
    }

    /**
     *
     * @param md5Address
     *            md5Address for saved.
     * @fn writeUuidToKeyStore
     * @brief write md5Address to keychain.
     */
    public static void writeUuidToKeyStore(String md5Address) {
        new AsyncKeyTask() {

            @Override
            public String[] runInBackground() throws Exception {
                // The string is encoded with the platform default charset, matching the new
                // String(bytes) decoding used on read.
                final byte[] uuid = md5Address.getBytes();

                try {
                    KeyStore ks = getKeyStore();
                    String stateMsg = "KeyStore state = " + ks.state();
                    // The keystore is written only when it reports UNLOCKED; any keystore error is
                    // swallowed so the file copies below are still written.
                    if(ks.state() == KeyStore.State.UNLOCKED) {
                        ks.put(UUID_KEY, uuid);
                    }
                } catch (Exception e) {}

                // Files go to up to three places: the public ringtones directory when storage is
                // mounted and scoped storage is not in use, AppStorage.defaultPath when mounted,
                // and the private KeyStore directory always.
                if (AppStorage.isStorageMounted()) {
                    if (!AppStorage.usesScopedStorage()) {
                        File ringtonePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
                        String pathMsg = "ringtonePath=" + ringtonePath.getAbsolutePath();
                        writeDeviceIdToFile(ringtonePath, uuid);
                    }

                    File configPath = new File(AppStorage.defaultPath);
                    writeDeviceIdToFile(configPath, uuid);
                }

                // Written unconditionally, so at least the app-private copy exists even without
                // external storage.
                File dir = DTApplication.getInstance().getDir("KeyStore", Context.MODE_PRIVATE);
                writeDeviceIdToFile(dir, uuid);
                return null;
            }

            @Override
            public void onResult(String[] result) {

            }

        }.execute();
    }
    /**
     * Synchronized so concurrent tasks create at most one KeyStore; API level 18 and above use
     * KeyStoreClient.create, older levels KeyStore.getInstance.
     */
    public static synchronized KeyStore getKeyStore() {
      if(sKs == null) {
        TZLog.d(tag, "sdk version = " + Build.VERSION.SDK_INT);
        if(IS_JB43) {
          sKs = KeyStoreClient.create();
        }else{
          sKs = KeyStore.getInstance();
        }
      }
      return sKs;
    }
    /**
     * File layout: an 8-byte CRC32 of the identifier, a 4-byte length, then the identifier bytes,
     * so a 5-byte identifier yields a 17-byte file. Errors are logged and not rethrown.
     */
    @SuppressWarnings("IOStreamConstructor")
    public static void writeDeviceIdToFile(File directory, byte[] uuid) {
        TZLog.d(tag, "write device id to directory =" + directory.getAbsolutePath());
        // The file name is the same in every directory, and each write replaces the earlier file
        // there.
        File file = new File(directory, keyFileName);
        DataOutputStream out = null;
        try {
            CRC32 crc = new CRC32();
            crc.update(uuid);
            long checksum = crc.getValue();
            String checksumMsg = "checksum=" + checksum;
            // Missing parent directories are created first; the FileOutputStream would fail
            // without them.
            directory.mkdirs();
            out = new DataOutputStream(new FileOutputStream(file));
            out.writeLong(checksum);
            out.writeInt(uuid.length);
            out.write(uuid);
            out.close();
        } catch (Exception e) {
            TZLog.e(tag, "write uuid exception = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void readUuidFromKeyStore() {

        // A cached identifier means nothing needs loading, so no task is started.
        final String uuid = getUuidFromKeychain();

        if (uuid != null) {
            return;
        }

        // Runs off the main thread and returns at once, so the cache may still be null right after
        // this call; a getMacAddress call made before the task sets it builds and saves a new
        // value.
        new AsyncKeyTask() {

            @Override
            public String[] runInBackground() throws Exception {

                try {
                    KeyStore ks = getKeyStore();
                    String stateMsg = "KeyStore state = " + ks.state();
                    // The keystore is the first source and is read only when UNLOCKED; its errors
                    // are ignored so the file sources are still tried.
                    if (ks.state() == KeyStore.State.UNLOCKED) {
                        byte[] saved_uuid = ks.get(UUID_KEY);
                        if (saved_uuid != null) {
                            String deviceId = new String(saved_uuid);
                            setUuidFromKeychain(deviceId);
                        }
                    }
                } catch (Exception e) {}

                // File sources follow the write order: ringtones directory, then
                // AppStorage.defaultPath, each tried only while the cache is still null.
                if (AppStorage.isStorageMounted()) {
                    if (!AppStorage.usesScopedStorage()) {
                        if (getUuidFromKeychain() == null) {
                            TZLog.d(tag, "can't find in keystore");
                            File ringtonePath = Environment
                                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
                            readDeiveIdFromFile(ringtonePath);
                        }
                    }

                    if (getUuidFromKeychain() == null) {
                        File configPath = new File(AppStorage.defaultPath);
                        readDeiveIdFromFile(configPath);
                    }
                }
                
                // The private directory is the last source and is tried even when external storage
                // is not mounted.
                if (getUuidFromKeychain() == null) {
                    File dir = DTApplication.getInstance().getDir("KeyStore", Context.MODE_PRIVATE);
                    readDeiveIdFromFile(dir);
                }
                
                return null;
            }

            @Override
            public void onResult(String[] result) {

            }

        }.execute();
    }

    /**
     * Sets the cache only when a file with valid length and matching CRC32 is found; a missing
     * file leaves it unchanged. All errors, including Throwable, are logged and swallowed.
     */
    @SuppressWarnings("IOStreamConstructor")
    public static void readDeiveIdFromFile(File directory) {
        DataInputStream in = null;
        try {
            String msg = "readDeiveIdFromFile directory=" + directory.getAbsolutePath();
            // The file name comes from keyFileName, so this reader must match writeDeviceIdToFile.
            File file = new File(directory, keyFileName);
            if (file.exists()) {
                in = new DataInputStream(new FileInputStream(file));

                long checksum = in.readLong();
                msg = "read checksum=" + checksum;
                int length = in.readInt();
                // 12 is the header size, the 8-byte checksum plus the 4-byte length, so the
                // remainder is the most the length field may claim.
                long available = file.length() - 12;
                // Rejects negative or oversized lengths before allocating, so a damaged length
                // such as 2000000000 in a 17-byte file is refused instead of allocating.
                if (length < 0 || length > available) {
                    TZLog.e(tag, "invalid device id length=" + length);
                    return;
                }
                byte[] bs = new byte[length];
                in.readFully(bs);

                CRC32 crc = new CRC32();
                crc.update(bs);
                long calcChecksum = crc.getValue();
                TZLog.d(tag, "generated checksum=" + calcChecksum);
                // A matching checksum accepts the bytes as the identifier, decoded with the
                // default charset.
                if (checksum == calcChecksum) {
                    setUuidFromKeychain(new String(bs));
                } else {
                    TZLog.e(tag, "checksum is not equal user has modify the file");
                    in.close();
                    // A mismatched file is closed before it is deleted, so a later write can
                    // replace it.
                    file.delete();
                }
            }
        } catch (Throwable e) {
            TZLog.e(tag, "exception e=" + e.getMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @fn setUuidFromKeychain
     * @param uuid
     *            uuid to cache, would be used in getUuidFromKeychain
     */
    public static void setUuidFromKeychain(String uuid) {
        // Also called from background tasks, so the cache can change while the main thread is
        // running.
        sUuidFromKeyStore = uuid;
    }


}
