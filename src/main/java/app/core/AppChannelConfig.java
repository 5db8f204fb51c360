/*
 * Loads channel settings once, from the bundled appchannel.properties asset, when the class is
 * first loaded. It fills in the update and rate URLs and a raw utm string, and the report methods
 * turn that utm string into analytics events. The static block calls init, so the fields are set
 * before any static member is first used. A failure while opening or parsing the asset is only
 * logged, and each field that was not yet reached keeps its empty default.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import app.analytics.AnalyticsLogger;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

public class AppChannelConfig {
    public static String updateUrl = "";
    public static String rateUrl = "";
    public static String utm = "";

    static {
        init();
    }

    /**
     * Takes the value of the second &-separated pair. For "a=b&src=market&c", the split gives
     * ["a=b","src=market","c"], and "src=market" splits into ["src","market"], so the result is
     * "market". With no "&", or no "=" in the second pair, the whole utm string comes back
     * unchanged. A null or empty input returns null.
     */
    public static String parseUtmValue(String utm) {
        if (null != utm && !utm.isEmpty()) {
            String recutm = "";
            String[] utmArray = utm.split("&");
            if (utmArray.length >= 2) {
                String[] utmSourceArray = utmArray[1].split("=");
                if (utmSourceArray.length >= 2) {
                    recutm = utmSourceArray[1];
                }
            }

            if (!recutm.isEmpty()) {
                return recutm;
            }
            return utm;
        }
        return null;
    }

    public static String getRateUrl() {
        return rateUrl;
    }

    public static String getUpdateUrl() {
        return updateUrl;
    }

    public static void init() {
        readChannelProperties();
    }

    public static void readChannelProperties() {
        InputStream in = null;

        // Defaults when a key is absent: channeltype "1", and an empty string for every other key.
        try {
            in = DTApplication.getInstance().getResources().getAssets().open("appchannel.properties");
            Properties prop = new Properties();
            prop.load(in);

            String tmpChannel = prop.getProperty("channeltype", "1");
            // Integer.valueOf throws NumberFormatException on a non-numeric channeltype. The catch
            // then skips every property below, so the URLs and utm stay empty.
            setChannelType(Integer.valueOf(tmpChannel));

            String tmpDownloadUrl = prop.getProperty("downloadurl", "");
            setDownloadUrl(tmpDownloadUrl);

            String tmpUpdateUrl = prop.getProperty("updateurl", "");
            setUpdateUrl(tmpUpdateUrl);

            String tmpRateUrl = prop.getProperty("rateurl", "");
            setRateUrl(tmpRateUrl);

            utm = prop.getProperty("utm", "");

            TZLog.d("AppChannelConfigMgr", "downloadUrl: "+tmpDownloadUrl+
                    " updateUrl: "+tmpUpdateUrl+" reateUrl: "+tmpRateUrl +"channel: "+tmpChannel+"utm: "+utm);
        } catch (Exception e) {
            String reason = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            TZLog.e("AppChannelConfigMgr", "readAndConfigChannle exception = " + reason);
        }finally {
            // Closing in finally releases the asset stream on both the success path and the
            // failure path.
            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public static void reportDownFromMarket() {
        if(AppChannelConfig.utm != null
                && !AppChannelConfig.utm.isEmpty()) {
            // The analytics user id becomes the full raw utm string, while the event detail
            // carries only the value parsed from it.
            AnalyticsLogger.getInstance().setUserId(AppChannelConfig.utm);
            String market = parseUtmValue(utm);
            TZLog.d("AppChannelConfigMgr", "reportDownToGA market = " + market);
            AnalyticsLogger.getInstance().logEventWithDetails("app_down_from_market", market, null, 0L);
        }
    }

    /**
     * Logs the same way as reportDownFromMarket but leaves the analytics user id untouched.
     * Nothing is logged while utm is null or empty.
     */
    public static void reportActivateFromMarket() {
        if(AppChannelConfig.utm != null
                && !AppChannelConfig.utm.isEmpty()) {
            String market = parseUtmValue(utm);
            AnalyticsLogger.getInstance().logEventWithDetails("app_activate_from_market", market, null, 0L);
        }
    }

    public static void setChannelType(int tmpChannelType) {

    }

    public static void setDownloadUrl(String tmpUrl) {

    }

    public static void setRateUrl(String tmpUrl) {
        rateUrl = tmpUrl;
    }

    public static void setUpdateUrl(String tmpUrl) {
        updateUrl = tmpUrl;
    }

}
