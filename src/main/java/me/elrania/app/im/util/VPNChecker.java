/*
 * Decides whether and where to show VPN-related prompts and reports VPN usage, based on two JSON
 * configs from AppConfig. The constructor parses both configs. updateVpnConfig fills
 * vpnListByCountry, vpnUrl and positionRules, and updateDingCreditConfig fills countryRules. The
 * query and tip methods read these shared fields, so a new config takes effect only when an update
 * method is called again. showVpnTip runs a chain of gates before showing a dialog, with
 * per-position show records kept in LocalInfoPrefs. A Timer started by setReconnectMonitoring
 * polls the VPN interface and forces a reconnect when the live state differs from the vpnConnected
 * baseline.
 */
package me.elrania.app.im.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.analytics.AnalyticsLogger;
import app.core.AppConfig;
import app.core.AppInfo;
import app.dialog2.VpnCreditDialog;
import client.im.main.app.setting.SettingChangedEvent;
import app.lorvilor.LorviLorManager;
import app.util.DialogUtil;
import app.util.LocalInfoPrefs;
import app.cache.connect.Connector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import me.elrania.app.im.ad.AdConfig;
import me.elrania.app.im.datatype.VPNData;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VPNChecker {
    /**
     * Fixed package list that isVpnInstalled checks ahead of the packages named in the VPN config.
     * Its 22 entries plus each configured VPNData package make up the array it tests.
     */
    public static final String[] VPN_PACKAGES = {
            "com.jrzheng.supervpnfree",
            "com.freevpnintouch",
            "hotspotshield.android.vpn",
            "net.bypass.vpn",
            "com.securevpn.securevpn",
            "im.zpn",
            "com.northghost.touchvpn",
            "com.af.installer",
            "com.liquidum.rocketvpn",
            "picasso.vpnhotspot.shield",
            "org.hola",
            "com.connecteasy.rocketvpn",
            "appvpn.vpn",
            "com.simplexsolutionsinc.vpn_unlimited",
            "mcd.secret.vpnhotspotshield",
            "com.aed.droidvpn",
            "com.vpn_menu_pro",
            "com.psiphon3",
            "free.vpn.unblock.proxy.vpnmaster",
            "us.gospeed.speedvpn",
            "com.lausny.ocvpn",
            "com.surfeasy",
    };

    /**
     * One entry of the Ding credit config: a country code and the share of account IDs, in
     * percent, that qualify under the bucket test in isCountryShowDingCredit. It is a non-static
     * inner class, so instances are created from within a VPNChecker.
     */
    public class CountryConfig {
        public String iso;
        public int showRatio;
    }

    /**
     * Rate limit for one tip position. limitDays is the window length in days, where 0 or less
     * means a lifetime cap, and limitTimes is the number of shows allowed.
     */
    public class PositionRule {
        public VPNPosition position;
        public int limitDays;
        public int limitTimes;
    }

    /**
     * Places where a VPN tip can appear. Each has its own PositionRule and its own show record in
     * LocalInfoPrefs.
     */
    public enum VPNPosition {
        VPN_CHECKIN,
        VPN_WATCHVIDEO,
        VPN_OFFERWALL,
    }

    /**
     * The instance is created when Holder is first loaded, which is on the first getInstance call,
     * so the constructor's AppConfig reads happen at that point.
     */
    public static class Holder {
        public static VPNChecker instance = new VPNChecker();
    }

    public static VPNChecker getInstance() {
        return Holder.instance;
    }

    /**
     * Set once the VPN config's top-level JSON parses. It is never reset to false, even when a
     * later config is empty.
     */
    public boolean configLoaded;
    /**
     * Maps a country code to the VPNData list parsed from "vpnList". It stays null until the first
     * non-empty VPN config arrives.
     */
    public HashMap<String, ArrayList<VPNData>> vpnListByCountry;
    /**
     * Read only by openVpnSettings, where a single name means launching that app.
     */
    public ArrayList<String> vpnPackageNames;
    public String vpnUrl;
    /**
     * Baseline VPN state, set by updateVpnConnectionState and by reconnectIfVpnChanged. The
     * polling task reconnects when the live state differs from it.
     */
    public boolean vpnConnected;
    public Timer timer;
    /**
     * Replaced only when a VPN config has a "period" object, and holds at most one rule per
     * position.
     */
    public ArrayList<PositionRule> positionRules = new ArrayList<PositionRule>();
    public ArrayList<CountryConfig> countryRules = new ArrayList<CountryConfig>();

    /**
     * Parses both configs at construction, so the query methods have data before any explicit
     * update call.
     */
    public VPNChecker() {
        updateVpnConfig(AppConfig.getInstance().getVpnCountryList());
        updateDingCreditConfig(AppConfig.getInstance().getDingCreditConfig());
    }

    /**
     * Rebuilds countryRules from the Ding credit JSON. Rules are kept only when "isOn" is above 0
     * and "ccList" has at least one entry. Example:
     * {"isOn":1,"ccList":[{"iso":"IN","showRatio":30}]} leaves one rule, and the same string with
     * "isOn":0 leaves none.
     */
    public void updateDingCreditConfig(String curConfigString) {
        TZLog.d("VPNChecker", "updateDingCreditConfig config = " + curConfigString);
        if (curConfigString == null || curConfigString.isEmpty()) {
            if (countryRules != null) {
                countryRules.clear();
            }
            return;
        }
        try {
            JSONObject jsonCreditObj = new JSONObject(curConfigString);
            int isPublish = jsonCreditObj.optInt("isPublish", 0);
            TZLog.d("VPNChecker", "updateDingCreditConfig isPublish = " + isPublish);

            int isOn = jsonCreditObj.optInt("isOn", 0);
            TZLog.d("VPNChecker", "updateDingCreditConfig isOn = " + isOn);

            if (isOn > 0) {
                JSONArray ccList = jsonCreditObj.optJSONArray("ccList");
                TZLog.d("VPNChecker", "updateDingCreditConfig ccList:" + ccList);
                if (ccList != null && ccList.length() > 0) {
                    countryRules.clear();
                    for (int i = 0; i < ccList.length(); i++) {
                        JSONObject curObj = ccList.getJSONObject(i);
                        CountryConfig countryConfig = new CountryConfig();
                        countryConfig.iso = curObj.optString("iso");
                        countryConfig.showRatio = curObj.optInt("showRatio");
                        // The new entries replace the previous list. It is also cleared on the
                        // empty, off or parse-failure paths.
                        countryRules.add(countryConfig);
                    }
                    // Returning here skips the clear below, which keeps the rules just built.
                    return;
                }
            }
        } catch (JSONException e) {
            TZLog.e("VPNChecker", "updateDingCreditConfig e = " + e);
            e.printStackTrace();
        }
        if (countryRules != null) {
            countryRules.clear();
        }
    }

    /**
     * Parses the VPN config. The map is emptied first and refilled country by country, so a JSON
     * error partway through keeps only the countries parsed before it. vpnUrl is set on any
     * successful top-level parse, and positionRules only when "period" is present. A null or empty
     * string empties the map but leaves vpnUrl, positionRules and configLoaded as they were.
     */
    public void updateVpnConfig(String vpnCCList) {
        //parse json
        TZLog.d("VPNChecker", "updateVPNCCList vpnCCList = " + vpnCCList);

        if (vpnCCList != null && !vpnCCList.isEmpty()) {
            if (vpnListByCountry == null) {
                vpnListByCountry = new HashMap<String, ArrayList<VPNData>>();
            }
            // Cleared before parsing, so a string that is not valid JSON leaves the map empty
            // rather than holding the old entries.
            vpnListByCountry.clear();
            try {
                JSONObject vpnItem = new JSONObject(vpnCCList);

                vpnItem.optInt("NetInt");

                configLoaded = true;

                // vpn url
                vpnUrl = vpnItem.optString("vpnUrl");

                // vpn rules
                JSONObject rules = vpnItem.optJSONObject("period");
                // Without "period" the previous position rules stay in force.
                if (rules != null) {
                    positionRules.clear();
                    // Each of the three positions is optional. optInt gives 0 for a missing "day",
                    // which canShowDialogTip treats as a lifetime cap of "times" shows.
                    JSONObject checkIn = rules.optJSONObject("CheckIn");
                    if (checkIn != null) {
                        PositionRule rule = new PositionRule();
                        rule.position = VPNPosition.VPN_CHECKIN;
                        rule.limitDays = checkIn.optInt("day");
                        rule.limitTimes = checkIn.optInt("times");
                        positionRules.add(rule);
                    }

                    JSONObject watchVideo = rules.optJSONObject("WatchVideo");
                    if (watchVideo != null) {
                        PositionRule rule = new PositionRule();
                        rule.position = VPNPosition.VPN_WATCHVIDEO;
                        rule.limitDays = watchVideo.optInt("day");
                        rule.limitTimes = watchVideo.optInt("times");
                        positionRules.add(rule);
                    }

                    JSONObject offerWall = rules.optJSONObject("OfferWall");
                    if (offerWall != null) {
                        PositionRule rule = new PositionRule();
                        rule.position = VPNPosition.VPN_OFFERWALL;
                        rule.limitDays = offerWall.optInt("day");
                        rule.limitTimes = offerWall.optInt("times");
                        positionRules.add(rule);
                    }
                }

                JSONArray vpnListObj = vpnItem.optJSONArray("vpnList");
                if (vpnListObj != null && vpnListObj.length() > 0) {
                    for (int i = 0; i < vpnListObj.length(); i++) {
                        JSONObject countryObj = vpnListObj.getJSONObject(i);
                        String isoCountryCode = countryObj.optString("iso");
                        int showRatio =  countryObj.optInt("showRatio");
                        // getJSONArray throws when "vpn" is missing, which ends the loop through
                        // the catch, so later countries are not loaded.
                        JSONArray vpnArray = countryObj.getJSONArray("vpn");
                        ArrayList<VPNData> vpnDataList = new ArrayList<VPNData>();
                        // The list is stored before it is filled. A repeated "iso" replaces the
                        // earlier country's list.
                        vpnListByCountry.put(isoCountryCode, vpnDataList);
                        for (int j = 0; j < vpnArray.length(); j++) {
                            JSONObject vpnObj = vpnArray.getJSONObject(j);
                            VPNData vpnData = new VPNData();
                            vpnData.fromJson(vpnObj);
                            // The country's showRatio is copied into every VPNData, and showVpnTip
                            // reads it from the first one.
                            vpnData.setShowRatio(showRatio);
                            vpnDataList.add(vpnData);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (vpnListByCountry != null) {
                vpnListByCountry.clear();
            }
        }
    }

    /**
     * Decides whether the tip at a position may be shown now and writes the result to
     * LocalInfoPrefs. It returns false when no rule exists for the position. The record is saved
     * on every call; on a refusal, the stored values are written back unchanged.
     */
    public final boolean canShowDialogTip(VPNPosition position) {
        if (positionRules == null || positionRules.isEmpty()) {
            return false;
        }
        PositionRule curRule = null;
        for (PositionRule rule : positionRules) {
            if (rule.position == position) {
                curRule = rule;
                break;
            }
        }
        if (curRule == null) {
            return false;
        }
        boolean canShowDialog = false;
        int lastShowCount = getLastShowCount(position);
        long lastShowTime = getLastShowTime(position);
        TZLog.i("VPNChecker", "canShowDialogTip last show time: " + lastShowTime + ", last show count: " + lastShowCount);
        // With no day window, limitTimes is a lifetime cap and the stored time is not advanced.
        // Example: with limitTimes 2 and a stored count of 0, two calls pass (0→1, 1→2) and later
        // calls are refused.
        if (curRule.limitDays <= 0) {
            if (lastShowCount < curRule.limitTimes) {
                lastShowCount++;
                canShowDialog = true;
            }
        } else {
            // Example with limitDays 1 and limitTimes 3: a last show 30 hours ago exceeds
            // 86,400,000 ms, so the count restarts at 1. Within the day, counts 1 and 2 advance to
            // 2 and 3, and a count of 3 is refused. Each allowed show updates the time, so the
            // window runs from the latest show.
            long pastTime = System.currentTimeMillis() - lastShowTime;
            // The 24L makes the product a long, so large day counts do not overflow int.
            if (pastTime > curRule.limitDays * 24L * 60 * 60 * 1000) {
                lastShowCount = 1;
                lastShowTime = System.currentTimeMillis();
                canShowDialog = true;
            } else {
                if (lastShowCount < curRule.limitTimes) {
                    lastShowCount++;
                    lastShowTime = System.currentTimeMillis();
                    canShowDialog = true;
                }
            }
        }
        saveShowRecord(position, lastShowTime, lastShowCount);
        TZLog.i("VPNChecker",
                "canShowDialogTip "
                + "lastShowCount = " + lastShowCount + ", "
                + "lastShowTime = " + lastShowTime + ", "
                + "limitDay = " + curRule.limitDays + ", "
                + "limitTimes = " + curRule.limitTimes + ", "
                + "position: " + position + ", canShow: " + canShowDialog
        );
        return canShowDialog;
    }

    /**
     * Persists the time and count for each position. getLastShowTime and getLastShowCount read
     * them back.
     */
    public final void saveShowRecord(VPNPosition position, long showTime, int showCount) {
        LocalInfoPrefs.saveVpnShowTime(position, showTime);
        LocalInfoPrefs.saveVpnShowCount(position, showCount);
    }

    public final long getLastShowTime(VPNPosition position) {
        return LocalInfoPrefs.getVpnShowTime(position);
    }

    public final int getLastShowCount(VPNPosition position) {
        return LocalInfoPrefs.getVpnShowCount(position);
    }

    /**
     * Returns null when nothing is loaded or the country has no entry. Otherwise it returns the
     * stored list itself, not a copy.
     */
    public ArrayList<VPNData> getVpnConfigs(String isoCC) {
        if (vpnListByCountry == null || vpnListByCountry.isEmpty()) {
            return null;
        }
        return vpnListByCountry.get(isoCC);
    }

    public String getVpnUrl() {
        return vpnUrl;
    }

    /**
     * Whether the Ding credit config covers this country and the user's ID falls within its show ratio.
     */
    public boolean isCountryShowDingCredit(String isoCountryCode) {
        TZLog.i("VPNChecker", "isCountryShowDingCredit, iso:" + isoCountryCode);
        if (countryRules != null) {
            // Iterates a copy of countryRules, so clears or adds made to the field during the loop
            // do not affect it. Only the first rule whose iso matches, ignoring case, decides the
            // result.
            ArrayList<CountryConfig> list = new ArrayList<>();
            list.addAll(countryRules);
            for (CountryConfig curConfig : list) {
                if (curConfig.iso.equalsIgnoreCase(isoCountryCode)) {
                    String accountID = AppInfo.getInstance().getAccountId();
                    long i;
                    try {
                        i = Long.parseLong(accountID);
                    } catch (NumberFormatException e) {
                        TZLog.e("VPNChecker", "isCountryShowDingCredit invalid account id: " + accountID);
                        return false;
                    }
                    TZLog.i("VPNChecker", "isCountryShowDingCredit, showRatio:" + curConfig.showRatio);
                    TZLog.i("VPNChecker", "isCountryShowDingCredit, ElraniaID:" + accountID);
                    // The last two digits of the account ID pick a bucket from 0 to 99. With
                    // showRatio 30, IDs ending 00 to 29 qualify, which is 30%. A missing or
                    // non-numeric ID does not qualify.
                    return (i%100) < curConfig.showRatio;
                }
            }
        }
        TZLog.i("VPNChecker", "isCountryShowDingCredit:false");
        return false;
    }

    /**
     * True only when the country maps to a non-empty list.
     */
    public boolean hasVpnConfig(String isoCountryCode) {
        if (vpnListByCountry == null || vpnListByCountry.isEmpty()) {
            return false;
        }
        ArrayList<VPNData> vpnDataList = vpnListByCountry.get(isoCountryCode);
        if (vpnDataList == null || vpnDataList.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns false without checking any packages when LocalInfoPrefs does not allow collecting
     * app info. Otherwise it builds one array of VPN_PACKAGES followed by every configured VPNData
     * package across all countries, and returns DtUtil.isPackageInstalled's answer. Example:
     * configs with 3 and 1 entries give 22 + 4 = 26 names, and duplicates are kept.
     */
    public boolean isVpnInstalled() {
        if (!LocalInfoPrefs.isCanCollectAppsInfo()) {
            return false;
        }

        ArrayList<String> vpnPackageList = new ArrayList<String>();
        if (vpnListByCountry != null && !vpnListByCountry.isEmpty()) {
            for (ArrayList<VPNData> vpnDataList : vpnListByCountry.values()) {
                if (vpnDataList != null && !vpnDataList.isEmpty()) {
                    for (VPNData vpnData : vpnDataList) {
                        vpnPackageList.add(vpnData.getVpnPackage());
                    }
                }
            }
        }
        String[] packageMerge = new String[vpnPackageList.size() + VPN_PACKAGES.length];
        int mergeIndex = 0;
        for (int i = 0; i < VPN_PACKAGES.length; i++) {
            packageMerge[mergeIndex++] = VPN_PACKAGES[i];
        }

        for (int i = 0; i < vpnPackageList.size(); i++) {
            packageMerge[mergeIndex++] = vpnPackageList.get(i);
        }

        return DtUtil.isPackageInstalled(packageMerge);
    }

    /**
     * Requires both a VPN interface reported by DtUtil and a non-empty config list for the local
     * country code.
     */
    public boolean isVpnConnectedAndConfigured() {
        String isoCountryCode = DtUtil.getLocalISOCountryCode();
        boolean hasVpnConfig = hasVpnConfig(isoCountryCode);
        boolean vpnConnected = DtUtil.checkVPNConnectionByNetworkInterface();
        return vpnConnected && hasVpnConfig;
    }

    public boolean isConfigLoaded() {
        return configLoaded;
    }

    /**
     * With exactly one name in vpnPackageNames, it launches that app, or does nothing if the
     * package has no launch intent. Otherwise it opens the system VPN settings screen. Only that
     * intent gets FLAG_ACTIVITY_NEW_TASK, which lets it start from a non-Activity context.
     */
    public void openVpnSettings(Context context) {
        if (vpnPackageNames != null && vpnPackageNames.size() == 1) {
            String packageName = vpnPackageNames.get(0);
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                context.startActivity(intent);
            }
        } else {
            Intent intent = new Intent("android.net.vpn.SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Logs VPN analytics events, each guarded by a LocalInfoPrefs flag so it is reported once.
     * Nothing is logged unless the country from AppInfo.getStatusText has a config whose first
     * VPNData is non-null.
     */
    public void reportVpnUsage() {
        if (vpnListByCountry == null || vpnListByCountry.isEmpty()) {
            return;
        }
        // Keys by AppInfo.getStatusText, as showVpnTip does, while isVpnConnectedAndConfigured
        // uses DtUtil.getLocalISOCountryCode.
        ArrayList<VPNData> vpnDataArrayList = vpnListByCountry.get(AppInfo.getInstance().getStatusText());
        if (vpnDataArrayList == null || vpnDataArrayList.isEmpty()) {
            return;
        }
        VPNData vpnData = vpnDataArrayList.get(0);
        if (vpnData == null) {
            return;
        }

        boolean vpnConnected = DtUtil.checkVPNConnectionByNetworkInterface();
        // The first-login event is logged before the app-info check. When collection is not
        // allowed, isVpnInstalled returns false, so the event depends on the VPN connection alone.
        if (LocalInfoPrefs.getVpnFirstLogin() < 0) {
            if (vpnConnected || isVpnInstalled()) {
                AnalyticsLogger.getInstance().logEvent("VPNTipV2", "first_login_use_vpn", null, 0L);
            } else {
                AnalyticsLogger.getInstance().logEvent("VPNTipV2", "first_login_not_use_vpn", null, 0L);
            }
            LocalInfoPrefs.saveVpnFirstLogin();
        }

        if (!LocalInfoPrefs.isCanCollectAppsInfo()) {
            return;
        }

        // Only the first configured VPN package for the country gates the events that follow.
        boolean installed = DtUtil.isPackageInstalled(new String[]{vpnData.getVpnPackage()});
        if (!installed) {
            return;
        }
        // reprot different situation
        if (LocalInfoPrefs.getVpnFirstShow() == 1) {
            // Reached after showVpnTip has shown the credit dialog and set the first-show flag to
            // 1. The install event is then logged once. isVpnInstalled runs only when no VPN is
            // connected, because || stops at the first true value.
            if (LocalInfoPrefs.getVpnFirstInstall() != 1) {
                if (vpnConnected || isVpnInstalled()) {
                    LocalInfoPrefs.saveVpnFirstInstall(1);
                    AnalyticsLogger.getInstance().logEvent("VPNTipV2", "vpn_installed_by_app_push", AppInfo.getInstance().getAccountId(), 0L);
                }
            }
        } else {
            // No credit dialog has been shown yet, so VPN use here came before any tip.
            // saveVpnUseWithoutTip limits the event to one report.
            if (LocalInfoPrefs.getVpnUseWithoutTip() != 1) {
                if (vpnConnected || isVpnInstalled()) {
                    LocalInfoPrefs.saveVpnUseWithoutTip();
                    AnalyticsLogger.getInstance().logEvent("VPNTipV2", "use_vpn_before_open_tip", AppInfo.getInstance().getAccountId(), 0L);
                }
            }
        }
    }

    /**
     * Captures the current VPN state as the baseline for reconnectIfVpnChanged. If it is never
     * called, the baseline is whatever was last stored, which is false at start, so the first poll
     * with a VPN on triggers a reconnect.
     */
    public void updateVpnConnectionState() {
        vpnConnected = DtUtil.checkVPNConnectionByNetworkInterface();
    }

    /**
     * Timer task that runs reconnectIfVpnChanged on the Timer's background thread.
     */
    public class ReconnectTask extends TimerTask {
        @Override
        public void run() {
            reconnectIfVpnChanged();
        }
    }

    /**
     * Passing true cancels the current timer. Passing false cancels any existing timer and starts
     * a new one, since a cancelled Timer cannot schedule again. The first run comes after 100 ms.
     */
    public void setReconnectMonitoring(boolean stop) {
        if (stop) {
            if (timer != null) {
                // The field still holds the cancelled timer, and a later start replaces it.
                timer.cancel();
            }
        } else {
            if (timer != null) {//还原定时器
                timer.cancel();
            }

            timer = new Timer();
            //创建一个5s时间调度
            timer.schedule(new ReconnectTask(), 100l, 5000l);
        }
    }

    /**
     * Compares the live VPN state with the baseline and, on a change, updates the baseline first,
     * so later polls compare against the new state. A reconnect follows only when the local
     * country passes isCountryShowDingCredit or has a VPN config. Otherwise the change is only
     * recorded.
     */
    public void reconnectIfVpnChanged() {
        boolean vpnConnectedNow = DtUtil.checkVPNConnectionByNetworkInterface();
        TZLog.d("VPNChecker", "doReconnectIfVPNChanged vpn is connected: " + vpnConnected + " when enter backgroud, now vpn connected is " + vpnConnectedNow);
        if (vpnConnected != vpnConnectedNow) {
            vpnConnected = vpnConnectedNow;
            TZLog.d("VPNChecker", "doReconnectIfVPNChanged vpn connection changed, now vpn connected is: " + vpnConnected);
            //VPN changed, disconnect and reconnect
            if (VPNChecker.getInstance().isCountryShowDingCredit(DtUtil.getLocalISOCountryCode()) || VPNChecker.getInstance().hasVpnConfig(DtUtil.getLocalISOCountryCode())) {
                // The reconnect steps run on the main thread in this order: clear the offer cache,
                // post SettingChangedEvent, disconnect, then call reconnectNow.
                DTApplication.getInstance().postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        LorviLorManager.getInstance().clearOfferCache();
                        org.greenrobot.eventbus.EventBus.getDefault().post(new SettingChangedEvent());
                        Connector.INSTANCE.disconnect();
                        DTApplication.reconnectNow();
                    }
                });
            }
        }
    }

    /**
     * Shows the close-VPN dialog at most once per calendar day, as judged by DtUtil.areSameDay.
     * The time is saved only when the dialog appears, so a day with no VPN connected does not use
     * up that day's chance. It returns true only when the dialog was shown.
     */
    public boolean showDisableVpnDialogOncePerDay(Activity activity, Runnable closeVpnRunnable) {
        long showTime = LocalInfoPrefs.getVpnDisableShowTime();
        if (DtUtil.areSameDay(System.currentTimeMillis(), showTime)) {
            return false;
        }

        boolean vpnConnected = DtUtil.checkVPNConnectionByNetworkInterface();
        if (vpnConnected) {
            DialogUtil.showVpnCloseDialog(activity, closeVpnRunnable);
            AnalyticsLogger.getInstance().logEvent("VPNTipV2", "show_disable_vpn_dialog", null, 0L);
            LocalInfoPrefs.saveVpnDisableShowTime(System.currentTimeMillis());
            return true;
        }
        return false;
    }

    /**
     * Gates run in order, and the first failure returns false: logged in, country not "US", no
     * Ding credit, config loaded, neither AppInfo purchase indicator set, empty ad black list, a
     * country config, the account-ID bucket, the position rate limit, and no active VPN. It
     * returns true when a dialog was shown.
     */
    public boolean showVpnTip(Activity activity, VPNPosition position) {
        if (!AppConnectionManager.getInstance().isLogined()) {
            TZLog.i("VPNChecker", "app is not logined, do not show VPN tip");
            return false;
        }

        String isoCountryCode = AppInfo.getInstance().getStatusText();
        if ("US".equals(isoCountryCode)) {
            TZLog.i("VPNChecker", "user iso country code is US, do not show VPN tip");
            return false;
        }

        // A country and account that qualify for Ding credit never get the VPN tip.
        if (isCountryShowDingCredit(isoCountryCode)) {
            TZLog.i("VPNChecker", "isCountryShowDingCredit, isoCountryCode:" + isoCountryCode);
            return false;
        }

        // The map is null only before the first non-empty VPN config. An empty map passes this
        // check and fails the lookup below.
        if (vpnListByCountry == null) {
            TZLog.i("VPNChecker", "vpn config list is empty, do not show VPN tip");
            return false;
        }

        if (AppInfo.getInstance().getForeground() || AppInfo.getInstance().getPollInterval() == 2) {
            //user has purchased credits, do not show VPN tips
            TZLog.i("VPNChecker", "has purchased credits, do not show VPN tip");
            return false;
        }

        if (!AdConfig.getInstance().isBlackListEmpty()) {
            TZLog.i("VPNChecker", "Ad black list is not empty, do not show VPN tip");
            return false;
        }

        ArrayList<VPNData> vpnList = vpnListByCountry.get(isoCountryCode);
        if (vpnList == null || vpnList.isEmpty()) {
            TZLog.i("VPNChecker", String.format("currrent country code %s has not config, do not show VPN tip", isoCountryCode));
            return false;
        }

        VPNData vpnData = vpnList.get(0);
        long accountId = Long.parseLong(AppInfo.getInstance().getAccountId());
        int ratio = (int) (accountId % 100);
        // As in isCountryShowDingCredit, with showRatio 30, remainders 0 to 29 pass, which is 30
        // buckets. A showRatio of 0 passes no IDs. Only the first VPNData of the country is
        // consulted.
        if (ratio >= vpnData.getShowRatio()) {
            TZLog.i("VPNChecker", String.format("user raito %d more than %d, do not show VPN tip", ratio, vpnData.getShowRatio()));
            return false;
        }

        // canShowDialogTip saves its record before the VPN checks below. A tip skipped because a
        // VPN is already connected still counts against the position's limit.
        if (!canShowDialogTip(position)) {
            return false;
        }

        if (DtUtil.checkVPNConnectionByNetworkInterface()) {
            TZLog.i("VPNChecker", "vpn has opened, do not show VPN tip");
            return false;
        }

        // With a VPN app already installed, the account status dialog replaces the credit dialog
        // and the first-show flag is left unset.
        if (isVpnInstalled()) {
            AnalyticsLogger.getInstance().logEvent("VPNTipV2", "show_installed_vpn_dialog_new", null, 0L);
            DialogUtil.showAccountStatusDialog(activity);
            TZLog.i("VPNChecker", "has installed vpn, do not show detail dialog.");
            return true;
        }

        VpnCreditDialog creditDialog = new VpnCreditDialog(activity, isoCountryCode);
        creditDialog.show();

        // Each position logs its own show event with the account ID.
        switch (position) {
            case VPN_CHECKIN: {
                AnalyticsLogger.getInstance().logEvent("VPNTipV2", "vpn_dialog_show_in_checkin", AppInfo.getInstance().getAccountId(), 0L);
                break;
            }
            case VPN_WATCHVIDEO: {
                AnalyticsLogger.getInstance().logEvent("VPNTipV2", "vpn_dialog_show_in_watchvideo", AppInfo.getInstance().getAccountId(), 0L);
                break;
            }
            case VPN_OFFERWALL: {
                AnalyticsLogger.getInstance().logEvent("VPNTipV2", "vpn_dialog_show_in_offerwall", AppInfo.getInstance().getAccountId(), 0L);
                break;
            }
            default:
                break;
        }

        // Marks that a credit dialog has been shown. reportVpnUsage reads this flag to choose
        // which install event to log.
        if (LocalInfoPrefs.getVpnFirstShow() != 1) {
            LocalInfoPrefs.saveVpnFirstShow(1);
        }
        return true;
    }

}
