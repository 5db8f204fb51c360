/*
 * Holds the RTC server assignment for a session: the client's external IP, a list of server ids
 * with a matching list of server IPs, host role, country code, time and session type. toJsonRep
 * and fromJson turn it into and out of one JSON string with fixed keys. startPingTime is not part
 * of that string, so it is lost on a round trip. getServerIdByIp relies on the two lists lining up
 * index by index.
 */
package me.elrania.app.im.datatype;

import java.util.ArrayList;
import java.util.Arrays;

import me.elrania.app.im.log.DTLog;
import app.util.ToastUtil;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class RtcServerList {
    private static final String TAG = "RtcServerList";

    public String externalIp;
    /**
     * serverList.get(i) is the id of the server whose IP is serverIpList.get(i); getServerIdByIp
     * depends on this pairing, so both lists must be built in the same order.
     */
    public ArrayList<Long> serverList;
    public ArrayList<String> serverIpList;

    public int isHostRole;
    public String isoCountryCode;
    public long gmtTime;

    /**
     * Neither serialized by toJsonRep nor printed by toString.
     */
    public long startPingTime;


    public static final int JU_SESSION_TYPE_GENERAL = 0;
    public static final int JU_SESSION_TYPE_PSTN_VOICE_CALL = 1;
    public static final int JU_SESSION_TYPE_WALKIETALIE_VOICE = 2;
    public static final int JU_SESSION_TYPE_APP2APP_VOICE_CALL = 3;

    /**
     * Written under "sessionType" and read back with getInt, but not shown by toString.
     */
    public int sessionType;

    private static final String JSON_IS_HOST_ROLE = "isHost";
    private static final String JSON_EXTERNAL_IP = "externalIP";
    private static final String JSON_ISO_CC = "isoCC";
    private static final String JSON_GMT_TIME = "gmtTime";
    private static final String JSON_SERVER_LIST = "svrList";
    private static final String JSON_SESSION_TYPE = "sessionType";
    private static final String JSON_SERVER_IP_LIST = "svIpList";


    @Override
    public String toString() {
        // Each list is printed only when non-null, so an object that is still being filled in can
        // be logged without a NullPointerException.
        StringBuffer buffer = new StringBuffer();
        buffer.append(" externalIp = ").append(externalIp);
        buffer.append(" isHostRole = ").append(isHostRole);
        buffer.append(" isoCountryCode = ").append(isoCountryCode);
        buffer.append(" gmtTime = ").append(gmtTime);
        if (serverList != null) {
            buffer.append(" serverList = ").append(Arrays.toString(serverList.toArray()));
        }
        if (serverIpList != null) {
            buffer.append(" serverIpList = ").append(Arrays.toString(serverIpList.toArray()));
        }
        return buffer.toString();
    }

    /**
     * Any failure inside is caught, including a null argument or a null serverList or
     * serverIpList. The error is logged, a toast is shown and null is returned, so callers must
     * check for null.
     */
    public static String toJsonRep(RtcServerList rtcServerList) {
        try {
            JSONObject serverListJson = new JSONObject();
            serverListJson.put(JSON_IS_HOST_ROLE, rtcServerList.isHostRole);
            serverListJson.put(JSON_EXTERNAL_IP, rtcServerList.externalIp);
            serverListJson.put(JSON_ISO_CC, rtcServerList.isoCountryCode);
            serverListJson.put(JSON_GMT_TIME, rtcServerList.gmtTime);
            JSONArray serverListJsonArray = new JSONArray();
            // Ids are copied in list order so that, after parsing, the id at index i still matches
            // the IP at index i.
            for (int i = 0; i < rtcServerList.serverList.size(); i++) {
                serverListJsonArray.put(rtcServerList.serverList.get(i));
            }
            serverListJson.put(JSON_SERVER_LIST, serverListJsonArray);
            serverListJson.put(JSON_SESSION_TYPE, rtcServerList.sessionType);

            JSONArray serverIpListJsonArray = new JSONArray();
            for (int i = 0; i < rtcServerList.serverIpList.size(); i++) {
                serverIpListJsonArray.put(rtcServerList.serverIpList.get(i));
            }
            serverListJson.put(JSON_SERVER_IP_LIST, serverIpListJsonArray);
            String rep = serverListJson.toString();
            DTLog.d(TAG, "toJsonRep = " + rep);
            return rep;
        } catch (Exception e) {
            DTLog.e(TAG, "toJsonRep exception " + ExceptionUtils.getMessage(e));
            ToastUtil.showToast(" To json failed ", false);
        }
        return null;
    }

    /**
     * Every key written by toJsonRep is required. A missing key, a value of the wrong type or
     * malformed text throws inside the try, which logs, shows a toast and returns null rather than
     * a half-filled object; startPingTime is always left at 0.
     */
    public static RtcServerList fromJson(String jsonRep) {
        RtcServerList rtcServerList = new RtcServerList();
        try {
            JSONObject serverListJson = new JSONObject(jsonRep);
            rtcServerList.isHostRole = serverListJson.getInt(JSON_IS_HOST_ROLE);
            rtcServerList.externalIp = serverListJson.getString(JSON_EXTERNAL_IP);
            rtcServerList.isoCountryCode = serverListJson.getString(JSON_ISO_CC);
            rtcServerList.gmtTime = serverListJson.getLong(JSON_GMT_TIME);

            ArrayList<Long> localServerList = new ArrayList<Long>();
            JSONArray serverListJsonArray = serverListJson.getJSONArray(JSON_SERVER_LIST);
            for (int i = 0; i < serverListJsonArray.length(); i++) {
                localServerList.add(serverListJsonArray.getLong(i));
            }
            rtcServerList.serverList = localServerList;


            ArrayList<String> localServerIpList = new ArrayList<String>();
            JSONArray serverIpListJsonArray = serverListJson.getJSONArray(JSON_SERVER_IP_LIST);
            for (int i = 0; i < serverIpListJsonArray.length(); i++) {
                localServerIpList.add(serverIpListJsonArray.getString(i));
            }
            rtcServerList.serverIpList = localServerIpList;

            rtcServerList.sessionType = serverListJson.getInt(JSON_SESSION_TYPE);
        } catch (Exception e) {
            DTLog.e(TAG, "toJsonRep exception " + ExceptionUtils.getMessage(e));
            ToastUtil.showToast(" To json failed ", false);
            return null;
        }
        return rtcServerList;
    }

    /**
     * Finds the first index whose IP equals serverIP and returns the id at that index, or 0 when
     * nothing matches. Example: serverIpList ["a", "b"] and serverList [11, 22] with "b" gives
     * index 1 and returns 22. serverIP must be non-null because equals is called on it.
     */
    public long getServerIdByIp(String serverIP) {
        int index = -1;
        for (int i = 0; i < serverIpList.size(); i++) {
            if (serverIP.equals(serverIpList.get(i))) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            return serverList.get(index);
        }
        return 0;
    }

}
