/*
 * Picks a preferred RTC server for each call session type and network environment. A request first
 * looks for a cached server list under a key built from session type, host role and status text.
 * On a miss it queries through TpClient, and the response stores the list and starts a ping
 * through RtcPingClient. The ping client answers in onEvent, which records the best server under a
 * second key describing the current network and posts it on the EventBus as a NamedCallbackHolder.
 * When creating a call fails, the cached list and its database row are dropped and the list is
 * queried again; database work runs on DbWriteThread, while the maps are unsynchronized.
 */
package app.galrivan;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.core.AppInfo;
import app.callhistory.db.DbWriteThread;
import app.callhistory.db.DatabaseHelper;
import app.analytics.AnalyticsLogger;
import app.data.setting.NamedCallbackHolder;
import app.deviceconfig.DeviceConfigManager;
import app.tasks.EventListener;
import app.util.DebugLogger;

import java.util.Arrays;
import java.util.HashMap;

import me.elrania.app.im.datatype.BOOL;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTQueryRtcServerListResponse;
import me.elrania.app.im.datatype.RtcServerList;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.tp.RtcPingClient;
import me.syvovik.app.im.util.CarrierInfoEntity;
import me.syvovik.im.core.connect.NetworkMonitor;
import me.syvovik.im.core.connect.NetworkStatus;

public class RtcServerListManager  implements EventListener {

    private static final String TAG = "RtcServerListManager";

    /**
     * Created in the constructor with this manager as its listener, so ping results arrive in
     * onEvent.
     */
    public RtcPingClient pingClient;

    /**
     * Keyed by the list key from formatKey/buildListKey: session type, host role and country code
     * joined with dashes.
     */
    public HashMap<String, RtcServerList> serverLists = new HashMap<>();

    /**
     * Keyed by the network-environment key from getCachedKey, so one list can have different best
     * servers on different networks.
     */
    public HashMap<String, BestServer> bestServers = new HashMap<>();

    /**
     * Keyed like bestServers; lets onEvent find the list that was pinged and map the winning IP
     * back to a server id. Entries are never removed.
     */
    public HashMap<String, RtcServerList> pingingServerLists = new HashMap<>();

    /**
     * A serverId of 0 with a placeholder IP marks that there was no list to ping; otherwise the id
     * is looked up from the server list by IP.
     */
    public static class BestServer{
        public String serverIp;
        public long serverId;
        public String detailInfo;
    }

    public RtcServerListManager() {
        pingClient = new RtcPingClient();
        pingClient.setListener(this);
    }

    public static RtcServerListManager getInstance() {
        return RtcServerListManager.InstanceHolder.getInstance();
    }

    public void requestAppToAppCallRtcServerList() {
        TZLog.i(TAG, "requestAppToAppCallRtcServerList");
        requestRtcServerListBySessionType(3);
    }

    public void requestPstnCallRtcServerList() {
        TZLog.i(TAG, "requestPstnCallRtcServerList");
        requestRtcServerListBySessionType(1);
    }

    public final void requestRtcServerListBySessionType(int sessionType) {
        // The lookup always uses BOOL.TRUE for host role and the current status text as country
        // code. It only hits lists whose own fields build the same key in buildListKey.
        String cachedListKey = formatKey(sessionType, BOOL.TRUE, AppInfo.getInstance().getStatusText());
        TZLog.i(TAG, "requestRtcServerListBySessionType key = " + cachedListKey);
        RtcServerList serverList = serverLists.get(cachedListKey);
        if (serverList == null) {
            queryRtcServerList(sessionType);
        } else {
            String bestServerKey = getCachedKey(sessionType);
            TZLog.i(TAG, "requestRtcServerListBySessionType has the cached pstn call rtc server list");
            BestServer serverId = bestServers.get(bestServerKey);
            // A cached list with no best server for the present network key is pinged again
            // without a new query, so a network change gets a fresh choice.
            if (serverId == null) {
                startRtcPing(serverLists.get(cachedListKey));
            }
        }
    }

    public final void startRtcPing(RtcServerList serverList) {
        String key = getCachedKey(serverList.sessionType);
        // With no IPs there is nothing to ping. A placeholder result is posted at once under the
        // same key a real ping would use, so listeners still get an answer.
        if (serverList == null || serverList.serverIpList == null || serverList.serverIpList.size() == 0) {
            TZLog.i(TAG, "startRtcPing server ip list size is 0");
            NamedCallbackHolder callbackHolder  = new NamedCallbackHolder();
            callbackHolder.name = key;
            BestServer bestServer = new BestServer();
            bestServer.serverId = 0;
            bestServer.serverIp = "no prefered rtc server";
            callbackHolder.callback = bestServer;
            // 直接通知测试该下rtc server list
            org.greenrobot.eventbus.EventBus.getDefault().post(callbackHolder);
        } else {
            TZLog.i(TAG, " startRtcPing cachedKey = " + key);
            pingClient.Ping(key, serverList.serverIpList);
            // The stamp is read back in onEvent to time the ping. The list is stored under the key
            // so onEvent can match the result to it.
            serverList.startPingTime = System.nanoTime();
            pingingServerLists.put(key, serverList);
            AnalyticsLogger.getInstance().logEventFull("rtcping", "start_ping", null, 0);
        }
    }

    public void handleCreatePstnCallFailed() {
        // 如果创建PSTN call 失败，把这个缓存去掉重新查询
        String key = formatKey(1, BOOL.TRUE, AppInfo.getInstance().getStatusText());
        TZLog.e(TAG, "handleCreatePstnCallFailed key = " + key);
        RtcServerList list = serverLists.get(key);
        if (list != null) {
            // 先去掉缓存
            serverLists.remove(key);
            // 然后删除db
            deleteServerListAsync(list);
        }

        // The query is sent whether or not a cache entry existed, so a failure always leads to a
        // fresh list.
        queryPstnCallRtcServerList();
    }

    public void handleCreateAppToAppCallFailed() {
        // 如果创建APP_TO_APP call 失败，把这个缓存去掉重新查询
        String key = formatKey(3, BOOL.TRUE, AppInfo.getInstance().getStatusText());
        TZLog.e(TAG, "handleCreateAppToAppCallFailed key = " + key);
        RtcServerList list = serverLists.get(key);
        if (list != null) {
            // 先去掉缓存
            serverLists.remove(key);
            // 然后删除db
            deleteServerListAsync(list);
        }
        queryAppToAppCallRtcServerList();
    }

    public final void deleteServerListAsync(final RtcServerList list) {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Runs on the database write thread so the delete does not block the caller;
                // removeServerList swallows its own errors.
                removeServerList(list);
            }
        }) ;
    }

    public int parseSessionType(String key) {
        // Takes the text before the first dash, so "3-1-US" gives 3. An empty key, or one whose
        // first segment is not numeric, makes Integer.parseInt throw NumberFormatException.
        String[] strings = key.split("-");
        String sessionType = strings[0];
        return Integer.parseInt(sessionType);
    }

    public BestServer getBestPstnServer(){
        return getBestServerBySessionType(1);
    }

    public BestServer getBestAppToAppServer() {
        return getBestServerBySessionType(3);
    }

    public final BestServer getBestServerBySessionType(int sessionType) {
        // The key reflects the network at this moment, so this returns null when no ping result
        // has been stored under the current network's key.
        String key = getCachedKey(sessionType);
        BestServer bestServerId = getBestServerByKey(key);
        if (bestServerId != null) {
            TZLog.i(TAG, "getBestRtcServerBySessionType sessionType " + sessionType + " bestServerId = " + bestServerId.serverId);
            return bestServerId;
        }
        TZLog.i(TAG, "getBestRtcServerBySessionType can't get rtc server");
        return null;
    }

    public final BestServer getBestServerByKey(String key) {
        BestServer bestServerId = bestServers.get(key);
        if (bestServerId != null) {
            TZLog.i(TAG, "getBestServerId ip " + bestServerId.serverIp + " serverId " + bestServerId.serverId);
        }
        return bestServerId;
    }

    public final String getCachedKey(int sessionType) {
        // When the network is unreachable the key is the empty string.
        if (!NetworkMonitor.Companion.getInstance().isReachable()) {
            return "";
        }
        String key = "";
        NetworkStatus curNetStatus = NetworkMonitor.Companion.getInstance().getNetworkStatus();
        final StringBuffer hostRoleKeyBuffer = new StringBuffer();
        // The session type appears twice. For session 1 on Wi-Fi the key starts "1-11-", followed
        // by network type, BSSID, VPN flag, status text and signal level, each separated by a
        // dash.
        hostRoleKeyBuffer.append(sessionType).append("-");
        hostRoleKeyBuffer.append(sessionType).append(1).append("-");
        hostRoleKeyBuffer.append(NetworkMonitor.Companion.getInstance().getNetworkType()).append("-");
        if (curNetStatus == NetworkStatus.ReachableViaWifi) {
            hostRoleKeyBuffer.append(DTSystemContext.getWifiBssid()).append("-");
        } else if (curNetStatus == NetworkStatus.ReachableViaWWAN) {
            CarrierInfoEntity carrierInfoEntity = DTSystemContext.getCarrierInfo();
            if (carrierInfoEntity != null) {
                // The mcc and mnc are concatenated without a separator. Null carrier info skips
                // both carrier segments, and a null carrier name skips only the name.
                hostRoleKeyBuffer.append(carrierInfoEntity.mcc + carrierInfoEntity.mnc).append("-");
                if (carrierInfoEntity.carrierName != null) {
                    hostRoleKeyBuffer.append(carrierInfoEntity.carrierName).append("-");
                }
            }
        } else{
            DebugLogger.logFlag("getCurLocalNetEnv should not be here", false);
        }
        hostRoleKeyBuffer.append(DtUtil.checkVPNConnectionByNetworkInterface()).append("-");
        hostRoleKeyBuffer.append(AppInfo.getInstance().getStatusText()).append("-");
        // Signal level is part of the key, so a change in level alone yields a new key and a new
        // ping on the next request.
        int signalLevel = NetworkMonitor.Companion.getInstance().getSignalLevel();
        TZLog.i(TAG, "getCached key signal level = " + signalLevel);
        hostRoleKeyBuffer.append(signalLevel);
        key = hostRoleKeyBuffer.toString();
        TZLog.i(TAG, "getCachedKey key is " + key);
        return key;
    }

    public final String formatKey(int sessionType, int isHostRole, String isoCountryCode) {
        // For example, formatKey(3, 1, "US") gives "3-1-US".
        return sessionType + "-" + isHostRole + "-" + isoCountryCode;
    }

    public final String buildListKey(RtcServerList serverList) {
        // Uses the list's own fields, so a list is found by requestRtcServerListBySessionType only
        // when the server-supplied host role and country code match what that method passes to
        // formatKey.
        return formatKey(serverList.sessionType ,serverList.isHostRole, serverList.isoCountryCode);
    }

    public final void removeServerList(RtcServerList serverList) {
        try{
            String key = buildListKey(serverList);
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            // Deletes every row carrying this list key; any failure, including opening the
            // database, is swallowed.
            long rows = db.delete("rtc_server_ex", "svrListKey = ? ", new String[]{key});
            TZLog.i(TAG, "deleteRtcServerListFromDB rows = " + rows);
        } catch (Throwable e) {
            // deletion failures are ignored
        }
    }

    public static final class InstanceHolder {
        /**
         * Created when this holder class is first loaded, which the JVM does once and lazily on
         * the first getInstance call.
         */
        public static final RtcServerListManager instance = new RtcServerListManager();

        public static RtcServerListManager getInstance() {
            return instance;
        }
    }

    public void requestRtcServerList() {
        // Both session types are requested only when this device-config flag is on; otherwise
        // nothing is fetched or pinged.
        boolean isPingEnabled = DeviceConfigManager.getInstance().isMultiRatesDialogEnabled();
        TZLog.i(TAG, " requestRtcServerList is rtc ping enabled " + isPingEnabled);
        if (isPingEnabled) {
            requestPstnCallRtcServerList();
            requestAppToAppCallRtcServerList();
        }
    }

    public void queryPstnCallRtcServerList() {
        TZLog.i(TAG, "queryPstnCallRtcServerList");
        queryRtcServerList(1);
    }

    public void queryAppToAppCallRtcServerList() {
        TZLog.i(TAG, "queryAppToAppCallRtcServerList");
        queryRtcServerList(3);
    }

    public final void queryRtcServerList(int sessionType) {
        AnalyticsLogger.getInstance().logEventFull("rtcping", "request_rtc_server", sessionType + "", 0);
        TpClient.getInstance().queryRtcServerListEx(sessionType);
    }

    public void onQueryRtcServerListResponse(DTQueryRtcServerListResponse response) {
        TZLog.i(TAG, "onQueryRtcServerListResponse erroCode = " + response.getErrCode());
        RtcServerList serverList = null;
        // Non-zero error codes are ignored silently and leave any cached list in place.
        if (response.getErrCode() == 0) {
            serverList = response.rtcServerList;
            if (serverList == null) {
                TZLog.e(TAG, "onQueryRtcServerListResponse serverList is null");
                return;
            }
            TZLog.i(TAG, "onQueryRtcServerListResponse " + serverList.toString());
            // The session type is taken from the response's command tag and must be set before
            // buildListKey. This path caches the list and saves it to the database, but does not
            // ping.
            serverList.sessionType = response.getCommandTag();
            String key = buildListKey(serverList);
            serverLists.put(key, serverList);
            saveToDbAsync(serverList);
        }
    }

    // start rtc ping once rtc server list query as done
    public void onQueryRtcServerListExResponse(DTQueryRtcServerListResponse response) {
        TZLog.i(TAG, "onQueryRtcServerListExResponse erroCode = " + response.getErrCode());
        RtcServerList serverList = null;
        if (response.getErrCode() == 0) {
            serverList = response.rtcServerList;
            if (serverList == null) {
                TZLog.e(TAG, "onQueryRtcServerListExResponse serverList is null");
                return;
            }
            TZLog.i(TAG, "onQueryRtcServerListExResponse " + serverList.toString());
            // Same session-type rule as the other handler; this path pings right away but does not
            // save to the database.
            serverList.sessionType = response.getCommandTag();
            String logKey = "";
            // The IP list is only joined into the analytics label; without a list the label is
            // just the session type.
            if (serverList.serverIpList != null) {
                logKey = Arrays.toString(serverList.serverIpList.toArray());
            }
            AnalyticsLogger.getInstance().logEventFull("rtcping", "request_rtc_server_response", serverList.sessionType + logKey, 0);
            String key = buildListKey(serverList);
            serverLists.put(key, serverList);
            startRtcPing(serverList);
        }
    }

    public final void saveToDbAsync(final RtcServerList serverList) {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try{
                    SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
                    ContentValues values = new ContentValues();
                    String key = buildListKey(serverList);
                    values.put("svrListKey", key);
                    final String json = RtcServerList.toJsonRep(serverList);
                    TZLog.i(TAG, "saveIntoDB sessionType = " + serverList.sessionType  + " isHostRole " + serverList.isHostRole + " serverListKey = " + key + " json = " + json);
                    // A null JSON form skips the insert. Any exception is logged and dropped, so a
                    // failed save leaves only the in-memory copy.
                    if(json != null) {
                        values.put("svrList", json);
                        db.insert("rtc_server_ex", null, values);
                    }
                } catch (Throwable e) {
                    String error = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
                    TZLog.e(TAG, " saveIntodB failed e " + error);
                    DebugLogger.logFlag(" saveIntoDB failed e = " + error, false);
                }
            }
        }) ;
    }

    @Override
    public void onEvent(String key, String serverIp, String detailInfo) {
        TZLog.i(TAG, "onGetBestServer key = " + key + " ip = " + serverIp + " detailInfo " + detailInfo);
        // The key is the environment key passed to Ping in startRtcPing; a result for an unknown
        // key is dropped after the debug check.
        RtcServerList rtcServreList = pingingServerLists.get(key);
        DebugLogger.logObject("onGetBestServer rtcServreList should not be null", rtcServreList);
        if (rtcServreList!= null) {
            BestServer serverId = new BestServer();
            serverId.serverIp = serverIp;
            serverId.serverId = rtcServreList.getServerIdByIp(serverIp);
            serverId.detailInfo = detailInfo;
            DebugLogger.logFlag(" server id should not be 0", serverId.serverId > 0);
            // Stored before the event is posted, so a listener reacting to it can already read the
            // result through getBestServerByKey.
            bestServers.put(key, serverId);
            NamedCallbackHolder callbackHolder  = new NamedCallbackHolder();
            callbackHolder.callback = serverId;
            callbackHolder.name = key;
            org.greenrobot.eventbus.EventBus.getDefault().post(callbackHolder);
            if (rtcServreList.startPingTime > 0) {
                long nowNs = System.nanoTime();
                long deltaNs = nowNs - rtcServreList.startPingTime;
                // Elapsed time is cut to whole seconds before converting: 2,700,000,000 ns gives 2
                // s and logs "2000". startPingTime is then reset to 0, so only the first result
                // per ping is logged.
                long deltaInSec = deltaNs / (1000 * 1000 * 1000);
                long deltaMS = deltaInSec * 1000;
                rtcServreList.startPingTime = 0;
                String pingTime = deltaMS + "";
                AnalyticsLogger.getInstance().logEventFull("rtcping", "rtc_ping_result", pingTime, 0);
            }
        }
    }
}
