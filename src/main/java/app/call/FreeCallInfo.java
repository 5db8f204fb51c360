/*
 * Collects the details of one free call and turns them into a JSON string for a connection-info
 * log line. Fields are set one by one through setters. toJsonString then reads them through
 * getters and adds device, app and configuration values from AppInfo, DeviceConfigManager, DtUtil
 * and the PrecallNetworkTest quality result. callQuality is written only when it is 0 or more.
 * targetCallInfo, when present, must itself be JSON object text because it is parsed and nested.
 * Any exception while building makes toJsonString return null.
 */
package app.call;

import android.os.Build;

import app.core.AppInfo;
import app.deviceconfig.DeviceConfigManager;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

public class FreeCallInfo {

	public long sessionId;// 通话ID
	public String myElraniaId;// 本地用户的Dingtone Id
	public long otherUserId;// 呼叫的免费用户的Dingtone Id
	public int duration;// 该通话的时长
	public String routePath;// 该通话用的路由路径
	public boolean host;// 该客户端是否为主方
	/**
	 * Written as "callType"; stays "free" unless setCallType changes it.
	 */
	public String callType = "free";// 该通话类型
	public int callQuality = -1;// 通话质量，默认 -1 时不写入返回中
	public String netInfo; //当前连接网络的信息

    public String codec;
    public String from;
    public String to;
    /**
     * Written under the key "ClientRUDPStatus".
     */
    public boolean clientRudpStatus;
    public boolean allowStreamVad;
    public boolean forceUseTcp;
    public int audioMethodMode;
    public String qualityInfo;
    /**
     * Written under the key "ErrorInfo".
     */
    public String errorInfo;
    /**
     * When set, must hold a JSON object string; toJsonString parses it with new JSONObject, and
     * text that isn't a JSON object makes the whole result null.
     */
    public String targetCallInfo;
    public String extraData;
    public String extraInfo;

    public int globalMaxSendoutJitter;

	public void setHost(boolean host) {
		this.host = host;
	}

	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}
	
	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	public void setCallQuality(int quality) {
		this.callQuality = quality;
	}

	public void setNetInfo(String netInfo) {
		this.netInfo = netInfo;
	}

    public void setCodec(String codec) {
        this.from = codec;
    }

    public void setClientRudpStatus(boolean clientRudpStatus) {
        this.clientRudpStatus = clientRudpStatus;
    }

    public void setForceUseTcp(boolean forceUseTcp) {
        this.forceUseTcp = forceUseTcp;
    }

    public void setGlobalMaxSendoutJitter(int globalMaxSendoutJitter) {
        this.globalMaxSendoutJitter = globalMaxSendoutJitter;
    }

    public void setMyElraniaId(String myElraniaId) {
        this.myElraniaId = myElraniaId;
    }

    /**
     * Builds a new string on each call. The pretest result and device config values are read at
     * that moment, so two calls on the same object can differ.
     */
    public String toJsonString() {

        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("myElraniaId", getMyElraniaId());
            jsonObject.put("otherUserId", getOtherUserId());
            jsonObject.put("duration", getDuration());
            jsonObject.put("routePath", getRoutePath());
            jsonObject.put("isHost", isHost());
            jsonObject.put("callType", callType);
            // Example: the default -1 leaves the key out, while 0 is written.
            if (this.callQuality >= 0) {
                jsonObject.put("callQuality", getCallQuality());
            }
            jsonObject.put("manufacturer", Build.MANUFACTURER);
            jsonObject.put("model", AppInfo.getInstance().getCountry());
            jsonObject.put("sessionId", getSessionId());
            jsonObject.put("AppVersion", DtUtil.getAppVersionCodeWithBuildNumber());
            jsonObject.put("OS", AppInfo.getInstance().getAppName());
            jsonObject.put("netInfo", getNetInfo());
            // A null codec becomes an empty string. Other null strings, such as from or to, go to
            // JSONObject.put as null, which leaves that key out.
            jsonObject.put("codec", (getCodec() == null ? "" : getCodec()));
            jsonObject.put("from", getFrom());
            jsonObject.put("to", getTo());
            jsonObject.put("ClientRUDPStatus", isClientRudpStatus());
            jsonObject.put("allowStreamVAD", isAllowStreamVad());
            jsonObject.put("forceUseTcp", isForceUseTcp());
            jsonObject.put("audioMethodMode", getAudioMethodMode());
            // With no pretest result the key holds an empty string; otherwise it holds the
            // result's toString text.
            PrecallNetworkTest.NetworkQualityResult result = PrecallNetworkTest.getInstance().getCurrentQuality();
            jsonObject.put("pretest", result == null ? "" : result.toString());
            jsonObject.put("qualityInfo", getQualityInfo());
            jsonObject.put("ErrorInfo", getErrorInfo());
            jsonObject.put("globalMaxSendoutJitter", getGlobalMaxSendoutJitter());
            if (this.targetCallInfo != null) {
                JSONObject targetJsonObject = new JSONObject(this.targetCallInfo);
                jsonObject.put("targetCallInfo", targetJsonObject);
            }

            jsonObject.put("countryRegion", AppInfo.getInstance().getCarrier());
            jsonObject.put("RudpPriorToTcp", DeviceConfigManager.getInstance().getRudpPriorToTcp());
            jsonObject.put("ParallelSession", DeviceConfigManager.getInstance().getParallelSession());

            String jsonString = jsonObject.toString();
            // The full JSON is logged before it is returned.
            TZLog.d("DTCallConnectedInfo", "Freecall connection info " + jsonString);
            return jsonString;
        }catch (Exception e) {
            return null;
        }
    }

	public boolean isHost() {
		return host;
	}

	public int getAudioMethodMode() {
		return audioMethodMode;
	}

	public int getDuration() {
		return duration;
	}

	public int getCallQuality() {
		return callQuality;
	}

	public String getCallType() {
		return callType;
	}

	public String getCodec() {
		return codec;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public String getFrom() {
		return from;
	}

	public int getGlobalMaxSendoutJitter() {
		return globalMaxSendoutJitter;
	}

	public String getMyElraniaId() {
		return myElraniaId;
	}

	public String getNetInfo() {
		return netInfo;
	}

	public long getOtherUserId() {
		return otherUserId;
	}

	public String getQualityInfo() {
		return qualityInfo;
	}

	public String getRoutePath() {
		return routePath;
	}

	public String getExtraData() {
		return extraData;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public long getSessionId() {
		return sessionId;
	}

	public String getTo() {
		return to;
	}

	public boolean isAllowStreamVad() {
		return allowStreamVad;
	}

	public boolean isClientRudpStatus() {
		return clientRudpStatus;
	}

	public boolean isForceUseTcp() {
		return forceUseTcp;
	}

	public void setAllowStreamVad(boolean allowStreamVad) {
		this.allowStreamVad = allowStreamVad;
	}

	public void setAudioMethodMode(int audioMethodMode) {
		this.audioMethodMode = audioMethodMode;
	}

	public void setOtherUserId(long otherUserId) {
		this.otherUserId = otherUserId;
	}

	public void setQualityInfo(String qualityInfo) {
		this.qualityInfo = qualityInfo;
	}

	public void setRoutePath(String routePath) {
		this.routePath = routePath;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	public void setTargetCallInfo(String targetCallInfo) {
		this.targetCallInfo = targetCallInfo;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setCallType(String callType) {
		this.callType = callType;
	}
}
