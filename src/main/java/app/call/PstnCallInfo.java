/*
 * Holds the connection details of one connected PSTN call and turns them into a JSON string for
 * the call quality report. PstnCall.handlePstnCallResult creates an instance only when the result
 * error code is 0. It then fills in the server addresses, PGS name, codec, provider id,
 * transaction id, calling number, audio method mode, TCP flag, session status and rate level id.
 * toReportJson joins these fields with app, device and network state read at call time, so its
 * output depends on when it is invoked.
 */
package app.call;

import app.core.AppInfo;

import app.deviceconfig.DeviceConfigManager;

import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.NetworkMonitor;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * Connection details of a PSTN call, serialized for the call quality report.
 */
public class PstnCallInfo {
    public String mediaAddress;
    public String codec;
    public String edgeServerAddress;
    public int audioMethodMode = -1; // -1: unset
    public String callingPhoneNumber;
    /**
     * The duration, quality, VAD, jitter and volume fields are not set in PstnCall's shown flow;
     * they keep the int default 0 until their setters run, and the report then shows 0.
     */
    public int callDuration;
    public int callQuality;
    public int vadStatus;
    public long transactionId;
    public int maxSendoutJitter;
    public int maxRecordVolume;
    public String pgs;
    /**
     * callInfo, signalTag and sessionStatus have getters and setters, but toReportJson does not
     * write them.
     */
    public String callInfo;
    public int providerId;
    public boolean forceUseTcp;
    public String qualityInfo;
    public String signalTag;
    /**
     * PstnCall stores its rateLevelCount here, not a server session status.
     */
    public int sessionStatus;
    public int rateLevelId;
    public String routePath;

    /**
     * PstnCall narrows the message's long VoIP provider id to int before calling this.
     */
    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }

    public void setVadStatus(int vadStatus) {
        this.vadStatus = vadStatus;
    }

    public void setCallQuality(int callQuality) {
        this.callQuality = callQuality;
    }

    public void setMediaAddress(String serverAddress) {
        this.mediaAddress = serverAddress;
    }

    public void setQualityInfo(String qualityInfo) {
        this.qualityInfo = qualityInfo;
    }

    public void setPgs(String pgs) {
        this.pgs = pgs;
    }

    public void setCallInfo(String callInfo) {
        this.callInfo = callInfo;
    }

    public void setSessionStatus(int sessionStatus) {
        this.sessionStatus = sessionStatus;
    }

    public void setRateLevelId(int levelId) {
        this.rateLevelId = levelId;
    }

    public void setRoutePath(String routePath) {
        this.routePath = routePath;
    }

    public void setSignalTag(String signalTag) {
        this.signalTag = signalTag;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Builds a new JSONObject on each call rather than caching it. String fields that are still
     * null are dropped, because org.json removes a key when put is given a null value. Callers
     * must handle a null return, which happens only when JSONException is thrown.
     */
    public String toReportJson() {
        JSONObject jsonRep = new JSONObject();
        try {
            jsonRep.put("DeviceModel", AppInfo.getInstance().getCountry());
            jsonRep.put("OS", AppInfo.getInstance().getAppName());
            jsonRep.put("AppVersion", DtUtil.getAppVersionCodeWithBuildNumber());
            jsonRep.put("country", DtUtil.getADCountryCode());
            jsonRep.put("pgs", this.getPgs());
            jsonRep.put("mediaAddress", this.getMediaAddress());
            jsonRep.put("codec", this.getCodec());
            jsonRep.put("edge", this.getEdgeServerAddress());
            jsonRep.put("providerId", this.getProviderId());
            jsonRep.put("transactionId", this.getTransactionId());
            jsonRep.put("phoneNumber", this.getCallingPhoneNumber());
            jsonRep.put("callDuration", this.getCallDuration());
            jsonRep.put("callQuality", this.getCallQuality());
            jsonRep.put("maxRecordVolume", this.getMaxRecordVolume());
            jsonRep.put("audioMethodMode", this.getAudioMethodMode());
            // forceUseTcp is written as a JSON boolean, while RudpStatus and 44kSamRateStatus
            // below are written as 1 or 0.
            jsonRep.put("forceUseTcp", this.forceUseTcp);
            boolean rudpStatus = TpClient.getInstance().isClientMcsRUDPEnabled();
            jsonRep.put("RudpStatus", rudpStatus ? 1 : 0);
            jsonRep.put("VadStatus", vadStatus);
            jsonRep.put("globalMaxSendoutJitter", this.getMaxSendoutJitter());
            jsonRep.put("routePath", this.getRoutePath());
            jsonRep.put("from", DTSystemContext.getCountryCode());
            // qualityInfo is added only when set, so reports made before any quality data exists
            // have no such key.
            if (this.qualityInfo != null) {
                jsonRep.put("qualityInfo", this.qualityInfo);
            }

            // The pre-call network test result is optional; without a current result the pretest
            // key is left out. The signal level below is written either way.
            PrecallNetworkTest.NetworkQualityResult result = null;
            result = PrecallNetworkTest.getInstance().getCurrentQuality();
            if (result != null) {
                jsonRep.put("pretest", result.toString());
            }
            jsonRep.put("network", DTSystemContext.getNetworkTypeDesc());
            jsonRep.put("network signal", NetworkMonitor.Companion.getInstance().getSignalDescription());
            jsonRep.put("pre-call test signal", PrecallNetworkTest.getInstance().getSignalLevel());
            jsonRep.put("countryRegion", AppInfo.getInstance().getCarrier());

            // These four values show the device configuration at report time, not at call start,
            // so a change made during the call shows up here.
            jsonRep.put("44kSamRateStatus", DeviceConfigManager.getInstance().isUse44kSampleRate() ? 1 : 0);
            jsonRep.put("StaticNoiseLimitStatus", DeviceConfigManager.getInstance().getWeakWifiEnableStatus());
            jsonRep.put("RudpPriorToTcp", DeviceConfigManager.getInstance().getRudpPriorToTcp());
            jsonRep.put("ParallelSession", DeviceConfigManager.getInstance().getParallelSession());

            jsonRep.put("rateLevelId", this.rateLevelId);

            // The string is built before logging, so the value returned is the same JSON that is
            // logged at debug level.
            String jsonStr = jsonRep.toString();
            TZLog.d("PSTNCallConnectedInfo", "reportPstnCallQualityFeedback jsonRep=" + jsonRep);
            return jsonStr;
        } catch (JSONException e) {
            TZLog.e("PSTNCallConnectedInfo", "parse json object exception");
            return null;
        }
    }

    public int getVadStatus() {
        return vadStatus;
    }

    public int getCallQuality() {
        return callQuality;
    }

    public String getMediaAddress() {
        return mediaAddress;
    }

    public String getPgs() {
        return pgs;
    }

    public String getCallInfo() {
        return callInfo;
    }

    public int getSessionStatus() {
        return sessionStatus;
    }

    public int getRateLevelId() {
        return rateLevelId;
    }

    public String getRoutePath() {
        return routePath;
    }

    public String getSignalTag() {
        return signalTag;
    }

    public String getCodec() {
        return codec;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public String getEdgeServerAddress() {
        return edgeServerAddress;
    }

    public int getProviderId() {
        return providerId;
    }

    public boolean isForceUseTcp() {
        return forceUseTcp;
    }

    /**
     * PstnCall passes TpClient.getAudioMethodMode() here. Until then the field keeps its unset
     * value in the report.
     */
    public void setAudioMethodMode(int audioMethodMode) {
        this.audioMethodMode = audioMethodMode;
    }

    public void setCallDuration(int callDuration) {
        this.callDuration = callDuration;
    }

    public void setCallingPhoneNumber(String callingPhoneNumber) {
        this.callingPhoneNumber = callingPhoneNumber;
    }

    public void setEdgeServerAddress(String edgeServerAddress) {
        this.edgeServerAddress = edgeServerAddress;
    }

    /**
     * PstnCall copies this flag from its DTCall via isForceUsingTcp once the call result has
     * arrived.
     */
    public void setForceUseTcp(boolean forceUseTcp) {
        this.forceUseTcp = forceUseTcp;
    }

    public void setMaxSendoutJitter(int maxSendoutJitter) {
        this.maxSendoutJitter = maxSendoutJitter;
    }

    public void setMaxRecordVolume(int maxRecordVolume) {
        this.maxRecordVolume = maxRecordVolume;
    }

    public int getAudioMethodMode() {
        return audioMethodMode;
    }

    public int getCallDuration() {
        return callDuration;
    }

    public String getCallingPhoneNumber() {
        return callingPhoneNumber;
    }

    /**
     * The jitter read here is written to the report under the key globalMaxSendoutJitter.
     */
    public int getMaxSendoutJitter() {
        return maxSendoutJitter;
    }

    public int getMaxRecordVolume() {
        return maxRecordVolume;
    }
}
