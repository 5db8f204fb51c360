/*
 * Keeps the device's voip configuration in three places: a version code in shared preferences, a
 * JSON file in the app's private device_config folder, and a parsed VoipConfig held in memory on
 * one shared instance. initialize() first clears stale data for isUAEuser users, then reads the
 * stored version code and rebuilds voipConfig from the file. When a version-code list response
 * reports a higher server code, requestVoipConfig sends a command whose cookie carries that code.
 * onGetDeviceConfig parses the reply, swaps in the new config when the hash differs, and writes
 * the file off the main thread, storing the version code only after the written bytes read back
 * equal. The many getters turn voipConfig into flags and limits, each with its own default when no
 * config or section exists, and onGetDeviceConfig pushes three of them into TpClient.
 */
package app.deviceconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncTask;

import app.core.AppInfo;
import app.settings.AppConstants;
import app.util.VariousStatusPrefs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import me.elrania.app.im.datatype.BOOL;
import me.elrania.app.im.datatype.DTGetDeviceConfigCmd;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTGetConfigVersionCodeListResponse;
import me.syvovik.app.im.datatype.DTGetDeviceConfigResponse;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.NetworkMonitor;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceConfigManager {

    private final String TAG = "DeviceConfigManager";

    /**
     * Name of the private preferences file; the only key this class writes to it is the version
     * code, while the config body lives in the file from getVoipSavedPath.
     */
    private final String SHARE_PREFERENCES_NAME = "DeviceConfig";
    private final String KEY_DEVICE_CONFIG_VER_CODE = "deviceConfigVerCode";

    /**
     * Version of the config last written to disk; 0 means none, so any positive server code
     * triggers a request in handleGetConfigVersionCodeListResponse. Within this class it is set
     * from preferences at start, after a verified save, or to 0 by clearConfig.
     */
    public int deviceConfigVerCode = 0;
    /**
     * Parsed config in use; null until initialize finds a saved file or a reply is parsed, and
     * while it is null every getter below returns its own fallback.
     */
    public VoipConfig voipConfig = null;
    /**
     * Set to true when a reply's hash differs from the current one or when no config is loaded; no
     * code in this class sets it back to false, so once true, later replies with a voip section
     * are parsed and saved even if their hash matches.
     */
    public boolean configChanged = false;


    /**
     * Only updates memory; saveDeviceConfigPreference must follow for the value to survive a
     * restart, as onPostExecute and clearConfig do.
     */
    public void setDeviceConfigVerCode(int code)
    {
        this.deviceConfigVerCode = code;
    }

    //just read version code from sharepreference
    public final void readDeviceConfigPreference()
    {
        // Same private preferences file that saveDeviceConfigPreference writes; a missing key
        // yields 0, which reads as having no stored config.
        SharedPreferences preferences = DTApplication.getInstance().getSharedPreferences(SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
        deviceConfigVerCode = preferences.getInt(KEY_DEVICE_CONFIG_VER_CODE,0);
        TZLog.d(TAG,"readDeviceConfigPreference version code = "+ deviceConfigVerCode);
    }

    /**
     * Returns null when the file is missing or unreadable, when it is not valid JSON, or when
     * createVoipConfigData rejects it; initialize stores that null, so the getters fall back to
     * their defaults.
     */
    public final VoipConfig readVoipConfigData()
    {
        String file = getVoipSavedPath();
        byte[] zipData = readConfigData(file);
        if(zipData == null)
        {
            return null;
        }

        try
        {
            // Bytes are decoded with the platform default charset, the same one String.getBytes
            // uses in saveVoipConfigFile, so the text survives the round trip on one device.
            String strVoip = new String(zipData);
            TZLog.i(TAG, "readVoipConfigData, strVoip:" + strVoip);
            // The file holds the voip object itself, with hash and data at its top, because
            // saveVoipConfigData receives voipObject.toString(); so it goes straight to
            // createVoipConfigData.
            JSONObject json = new JSONObject(strVoip);
            return createVoipConfigData(json);
        }
        catch (Exception e)
        {
            TZLog.d(TAG,"readVoipConfigData exception e = "+ org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
        }
        return null;
    }

    /**
     * Reads a whole file into a byte array sized from File.length(). Returns null if the file does
     * not exist or if any Throwable occurs while opening or reading.
     */
    public final byte[] readConfigData(String zipFilePath)
    {
        TZLog.d(TAG,"readConfigData filePath = "+ zipFilePath);
        byte[] data = null;
        File dataFile = new File(zipFilePath);
        if(dataFile.exists() == false)
        {
            return null;
        }
        DataInputStream dataIos = null;
        try
        {
            // An empty file gives a zero-length, non-null array; readVoipConfigData then fails to
            // parse "" as JSON and returns null.
            data = new byte[(int)dataFile.length()];
            dataIos = new DataInputStream(new FileInputStream(dataFile));
            int readLen = dataIos.read(data);
            TZLog.d(TAG,"readConfigData data in bytes = "+ readLen);
        }
        catch (Throwable t)
        {
            TZLog.e(TAG,"readConfigData zipFilePath = "+ zipFilePath + " e = "+ org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(t));
            return null;
        }
        finally
        {
            // dataIos is still null if the FileInputStream constructor threw, hence the guard; a
            // failure in close is only printed and the data is still returned.
            if(dataIos != null)
            {
                try
                {
                    dataIos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return data;
    }

    /**
     * Callers, including logFeatureFlags, go through the one instance created when SingletonHolder
     * is first loaded, so all fields above are shared by every user of this class.
     */
    public static DeviceConfigManager getInstance()
    {
        return SingletonHolder.getInstance();
    }

    /**
     * The JVM initialises the static field when this holder class is first accessed, which gives
     * lazy creation without explicit locking.
     */
    public static final class SingletonHolder
    {
        public static final DeviceConfigManager instance = new DeviceConfigManager();

        public static DeviceConfigManager getInstance()
        {
            return instance;
        }
    }

    /**
     * Expects {"hash": ..., "data": {...}}; both keys are required. Sections "pstn", "freecall"
     * and "multiRatesDialog" are optional. Any thrown exception returns null, and
     * onGetDeviceConfig then keeps the previous config. That covers a missing required key, a
     * missing key inside multiRatesDialog other than newUserElraniaId, or a non-numeric flag
     * string.
     */
    public final VoipConfig createVoipConfigData(JSONObject jsonObject)
    {
        try
        {
            VoipConfig config = new VoipConfig();
            String hash = jsonObject.getString("hash");
            config.setHash(hash);

            JSONObject jsonData = jsonObject.getJSONObject("data");

            JSONObject pstnObj = jsonData.optJSONObject("pstn");
            if (null != pstnObj) {
                // createVoipParam uses the type only to choose defaults; setType records it on the
                // returned object.
                CallParams pstnParam = createVoipParam(pstnObj, CallParams.TYPE_PSTN);
                pstnParam.setType(CallParams.TYPE_PSTN);
                // Stored under the same key the getters look up; a different key here would make
                // every pstn getter fall back to its no-section default.
                config.putParam("pstn", pstnParam);
                TZLog.d(TAG, "createVoipConfigData pstnParam = " + pstnParam.toString());
            }

            JSONObject freecallObj = jsonData.optJSONObject("freecall");
            if (null != freecallObj) {
                CallParams freeCallParam = createVoipParam(freecallObj, CallParams.TYPE_FREECALL);
                freeCallParam.setType(CallParams.TYPE_FREECALL);
                config.putParam("freecall", freeCallParam);
                TZLog.d(TAG, "createVoipConfigData freecallParam = " + freeCallParam.toString());
            }

            JSONObject multiRatesDialogObj = jsonData.optJSONObject("multiRatesDialog");
            if (null != multiRatesDialogObj) {
                // Keys map to differently named setters: callfailedCounts to setCallQualityLevel,
                // callfailedFrequency to resetFlag, ratio to setRetryLimit, poorQualityFrequency
                // to resetParam, poorQualityShowDialog to setFeatureEnabled and poorQualityCounts
                // to resetValue. The getters further down read back through those names.
                int callFailedCounts = multiRatesDialogObj.getInt("callfailedCounts");
                String callFailedFrequency = multiRatesDialogObj.getString("callfailedFrequency");
                int dialogRetryLimit = multiRatesDialogObj.getInt("ratio");
                String poorQualityFrequency = multiRatesDialogObj.getString("poorQualityFrequency");
                boolean poorQualityShowDialog = multiRatesDialogObj.getBoolean("poorQualityShowDialog");
                int poorQualityCounts = multiRatesDialogObj.getInt("poorQualityCounts");
                long newUserElraniaId = multiRatesDialogObj.optLong("newUserElraniaId", 0L);
                // Written to VariousStatusPrefs at once, before the remaining reads, so this value
                // stays stored even if a later step throws and the config is discarded; 0 is
                // stored when the key is absent.
                VariousStatusPrefs.setNewUserElraniaId(newUserElraniaId);
                config.setCallQualityLevel(callFailedCounts);
                config.resetFlag(callFailedFrequency);
                config.setRetryLimit(dialogRetryLimit);
                config.resetParam(poorQualityFrequency);
                config.setFeatureEnabled(poorQualityShowDialog);
                config.resetValue(poorQualityCounts);
            }

            String clientSockSecurity = jsonData.optString("clientSockSecurity");
            // optString returns "" for a missing key, so an absent key gives 0 and "1" gives 1,
            // while a value such as "yes" throws NumberFormatException and discards the whole
            // config.
            config.setClientSockSecurity(!(clientSockSecurity == null || "".equals(clientSockSecurity)) ? Integer.parseInt(clientSockSecurity) : 0);

            String antiDpi = jsonData.optString("AntiDPI");
            // BOOL.FALSE is the default when the key is absent; isAntiDPIEnabled later compares
            // the stored value with BOOL.TRUE.
            config.setAntiDpiEnabled(antiDpi == null || "".equals(antiDpi) ? BOOL.FALSE : Integer.parseInt(antiDpi));

            String clientRudp = jsonData.optString("clientRUDP");
            config.setClientRudp(!(clientRudp == null || "".equals(clientRudp)) ? Integer.parseInt(clientRudp) : 0);

            String use44kSampleRate = jsonData.optString("Use44kSamRate");
            // There is no null test here, but "" still covers the missing key because optString
            // returns "" for it; Integer.valueOf throws on bad text just as parseInt does.
            config.setSampleRate44k("".equals(use44kSampleRate) ? BOOL.FALSE : Integer.valueOf(use44kSampleRate).intValue());

            // The StaticNoiseLimit key is read into lowSpeed and stored with setStaticNoiseLimit;
            // getWeakWifiEnableStatus returns this value.
            String lowSpeed = jsonData.optString("StaticNoiseLimit");
            config.setStaticNoiseLimit("".equals(lowSpeed) ? BOOL.FALSE : Integer.valueOf(lowSpeed).intValue());

            String rudpPrior = jsonData.optString("rudpPriorToTcp");
            // Unlike most flags in this method, an absent key defaults to BOOL.TRUE rather than
            // BOOL.FALSE or 0.
            config.setRudpPriorToTcp(rudpPrior != null && !rudpPrior.isEmpty() ? Integer.valueOf(rudpPrior).intValue() : BOOL.TRUE);

            String pretestBadIndicateStatus = jsonData.optString("pretestbadindicatestatus");
            // The pretest and wifi status and limit values all default to 1 when their keys are
            // absent.
            config.setPretestBadIndicateStatus(pretestBadIndicateStatus != null && !pretestBadIndicateStatus.isEmpty() ? Integer.parseInt(pretestBadIndicateStatus) : 1);

            String pretestBadIndicateLimit = jsonData.optString("pretestbadindicatelimit");
            config.setPretestBadIndicateLimit(pretestBadIndicateLimit != null && !pretestBadIndicateLimit.isEmpty() ? Integer.parseInt(pretestBadIndicateLimit) : 1);

            String wifiBadIndicateStatus = jsonData.optString("wifibadindicatestatus");
            config.setWifiBadIndicateStatus(wifiBadIndicateStatus != null && !wifiBadIndicateStatus.isEmpty() ? Integer.parseInt(wifiBadIndicateStatus) : 1);

            String wifiBadIndicateLimit = jsonData.optString("wifibadindicatelimit");
            config.setWifiBadIndicateLimit(wifiBadIndicateLimit != null && !wifiBadIndicateLimit.isEmpty() ? Integer.parseInt(wifiBadIndicateLimit) : 1);

            String parallelSession = jsonData.optString("ParallelSession");
            // These two values go straight into public fields instead of setters;
            // getParallelSession and isMultiRatesDialogEnabled read them back.
            config.mParallelSession = parallelSession != null && !parallelSession.isEmpty() ? Integer.parseInt(parallelSession) : BOOL.FALSE;

            String enableRTCPingSession = jsonData.optString("EnableRTCPingSession");
            config.rtcPingEnabled = enableRTCPingSession != null && !enableRTCPingSession.isEmpty() ? Integer.parseInt(enableRTCPingSession) : BOOL.FALSE;

            TZLog.i(TAG, "createVoipConfigData config: "+config);
            return config;
        }
        catch (Exception e)
        {
            // Any exception drops the partly built config, and the caller sees only null.
            TZLog.d(TAG,"createVoipConfigData exception = "+ org.apache.commons.lang.exception.ExceptionUtils.getFullStackTrace(e));
        }
        return null;
    }

    /**
     * Builds CallParams for one section, with defaults chosen by type. Unlike createVoipConfigData
     * it never returns null: on a bad value it logs and returns the object with the fields set
     * before the failure, while later fields keep whatever CallParams starts with.
     */
    public final CallParams createVoipParam(JSONObject jsonObject,int type)
    {
        CallParams callParams = new CallParams();
        try
        {
            // defaults for missing values depend on the call type
            int defaultEvaluateProbRate = 50;
            // Example: a freecall section without CallFrameSize and evaluateprobrate gets 60 and
            // 20; a pstn section gets 30 and 50, and so does any other type value.
            int defaultCallFrameSize = 30;
            if (type == CallParams.TYPE_PSTN) {
                // pstn keeps the defaults above
            } else if (type == CallParams.TYPE_FREECALL) {
                defaultCallFrameSize = 60;
                defaultEvaluateProbRate = 20;
            }

            String forceUseTcp = jsonObject.optString("voipForceUseTCP");
            // Missing keys give 0 for the transport, FEC, VAD, audio and 2G or weak-wifi flags;
            // only evaluatestatus and evaluatelimit default to 1, and the frame size and
            // probability rate take the type defaults above.
            callParams.setForceUseTcp(!(forceUseTcp == null || forceUseTcp.isEmpty()) ? Integer.parseInt(forceUseTcp) : 0);

            String disableP2P = jsonObject.optString("voipDisableP2P");
            callParams.setDisableP2P(!(disableP2P == null || disableP2P.isEmpty()) ? Integer.parseInt(disableP2P) : 0);

            String fecStatus = jsonObject.optString("FECStatus");
            callParams.setFecStatus(!(fecStatus == null || fecStatus.isEmpty()) ? Integer.parseInt(fecStatus) : 0);

            String fecLevel = jsonObject.optString("FECLevel");
            callParams.setFecLevel(!(fecLevel == null || fecLevel.isEmpty()) ? Integer.parseInt(fecLevel) : 0);

            String vadStatus = jsonObject.optString("VADStatus");
            callParams.setVadStatus(!(vadStatus == null || vadStatus.isEmpty()) ? Integer.parseInt(vadStatus) : 0);

            String vadLevel = jsonObject.optString("VADLevel");
            callParams.setVadLevel(!(vadLevel == null || vadLevel.isEmpty()) ? Integer.parseInt(vadLevel) : 0);

            String callFrameSize = jsonObject.optString("CallFrameSize");
            callParams.setCallFrameSize(!(callFrameSize == null || callFrameSize.isEmpty()) ? Integer.parseInt(callFrameSize) : defaultCallFrameSize);

            String javeJniStatus = jsonObject.optString("AudioJNIStatus");
            callParams.setAudioJniStatus(!(javeJniStatus == null || javeJniStatus.isEmpty()) ? Integer.parseInt(javeJniStatus) : 0);

            String evaluateStatus = jsonObject.optString("evaluatestatus");
            // isFreecallQualityEnable and isPstncallQualityEnable compare this stored value with
            // BOOL.TRUE.
            callParams.setEvaluateStatus(!(evaluateStatus == null || evaluateStatus.isEmpty()) ? Integer.parseInt(evaluateStatus) : 1);

            String evaluateFor2G = jsonObject.optString("evaluatefor2g");
            callParams.setEvaluateFor2g(!(evaluateFor2G == null || evaluateFor2G.isEmpty()) ? Integer.parseInt(evaluateFor2G) : 0);

            String evaluateForWeakWifi = jsonObject.optString("evaluateforweakwifi");
            callParams.setEvaluateForWeakWifi(!(evaluateForWeakWifi == null || evaluateForWeakWifi.isEmpty()) ? Integer.parseInt(evaluateForWeakWifi) : 0);

            String evaluateLimit = jsonObject.optString("evaluatelimit");
            callParams.setEvaluateLimit(!(evaluateLimit == null || evaluateLimit.isEmpty()) ? Integer.parseInt(evaluateLimit) : 1);

            String evaluateProbRate = jsonObject.optString("evaluateprobrate");
            // The same 20 and 50 reappear in getFreecallQualityProbrate and
            // getPstncallQualityProbrate as the values used when no section exists.
            callParams.setEvaluateProbRate(!(evaluateProbRate == null || evaluateProbRate.isEmpty()) ? Integer.parseInt(evaluateProbRate) : defaultEvaluateProbRate);

            // null rather than an empty list is stored when the array is missing or empty;
            // isQualityDialogForToCountryEnable treats both alike, as allowing every country.
            ArrayList<String> countries = null;
            JSONArray evaluateCountries = jsonObject.optJSONArray("evaluateToList");
            if (evaluateCountries != null && evaluateCountries.length() > 0) {
                countries = new ArrayList<>();
                for (int j = 0; j < evaluateCountries.length(); j++) {
                    // Non-object entries are skipped, but an object without To adds "" because
                    // optString returns "" rather than null. Example: [{"To":"44"},5,{}] yields
                    // ["44",""].
                    JSONObject jsonCountry = evaluateCountries.optJSONObject(j);
                    if (jsonCountry != null && jsonCountry.optString("To") != null) {
                        countries.add(jsonCountry.optString("To"));
                    }
                }
            }
            callParams.setEvaluateCountryList(countries);

            // Same rules as the country list, reading the Provider key;
            // isPstncallQualityDialogForProviderEnable is the reader.
            ArrayList<String> providers = null;
            JSONArray evaluateProviders = jsonObject.optJSONArray("evaluateProviderList");
            if (evaluateProviders != null && evaluateProviders.length() > 0) {
                providers = new ArrayList<>();
                for (int j = 0; j < evaluateProviders.length(); j++) {
                    JSONObject jsonProvider = evaluateProviders.optJSONObject(j);
                    if (jsonProvider != null && jsonProvider.optString("Provider") != null) {
                        providers.add(jsonProvider.optString("Provider"));
                    }
                }
            }
            callParams.setEvaluateProviderList(providers);

        }
        catch (Exception e)
        {
            // The error is swallowed so the caller still stores the partly filled object.
            TZLog.d(TAG,"createVoipParam exception = "+ org.apache.commons.lang.exception.ExceptionUtils.getFullStackTrace(e));
        }
        return callParams;
    }

    /**
     * Returns the device's output sample rate from AudioManager on Jelly Bean MR1 or later; older
     * versions, or a null or empty property, give 44100. A non-numeric property throws
     * NumberFormatException to the caller.
     */
    public int getOutputSampleRate()
    {
        boolean jellyBeanMR1OrHigher = DtUtil.runningOnJellyBeanMR1OrHigher();
        int defaultSampleRate = 44100;
        if (!jellyBeanMR1OrHigher) {
            return defaultSampleRate;
        }
        // PROPERTY_OUTPUT_SAMPLE_RATE is available only from that release, hence the version check
        // before getProperty.
        AudioManager audioManager = (AudioManager) DTApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        String sampleRate = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        return sampleRate != null && !sampleRate.isEmpty() ? Integer.parseInt(sampleRate) : defaultSampleRate;
    }

    /**
     * Checks only that the file exists, not that it parses; an empty or corrupt file still reports
     * true.
     */
    public boolean isVoipConfigDataReady()
    {
        String configFile = getVoipSavedPath();
        File file = new File(configFile);
        if(file.exists() == false)
        {
            TZLog.d(TAG,"isVoipConfigDataReady file not exist");
            return false;
        }
        else
        {
            TZLog.d(TAG,"isVoipConfigDataReady file has exist");
        }
        return true;
    }

    /**
     * getDir creates the device_config directory when needed, so the parent of this path exists
     * before saveVoipConfigFile opens it.
     */
    public final String getVoipSavedPath()
    {
        File deviceFileFolder = DTApplication.getInstance().getDir("device_config", Context.MODE_PRIVATE);
        String voipSavedPath =  deviceFileFolder.getAbsolutePath() + "/" + "voip";
        TZLog.d(TAG,"getVoipSavedPath path = "+ voipSavedPath);
        return voipSavedPath;
    }

    /**
     * Requests a new config only when the server's code is strictly higher; equal or lower codes
     * and any nonzero error code do nothing. Example: local 3 and server 5 call
     * requestVoipConfig(5); local 5 and server 5 do nothing.
     */
    public void handleGetConfigVersionCodeListResponse(DTGetConfigVersionCodeListResponse resp)
    {
        if(resp.getErrCode() == 0)
        {
            int serverVersionCode = resp.deviceConfigVerCode;
            TZLog.i(TAG,"handleGetConfigVersionCodeListResponse serverVersionCode = "+ serverVersionCode + " localVersionCode = "+ deviceConfigVerCode);
            if(deviceConfigVerCode < serverVersionCode)
            {
                requestVoipConfig(serverVersionCode);
            }
        }
    }

    /**
     * Logs freecall, pstn, pretest and weak-wifi values as the getters compute them, so no-config
     * defaults show up in the log; it changes no state.
     */
    public final void logFeatureFlags()
    {
        boolean freecallQualityEnable = DeviceConfigManager.getInstance().isFreecallQualityEnable();
        boolean freecallQuality2GEnable = DeviceConfigManager.getInstance().isFreecallQuality2GEnable();
        boolean freecallQualityWeakWifiEnable = DeviceConfigManager.getInstance().isFreecallWeakWifiEnable();
        int freecallQualityProbRate = DeviceConfigManager.getInstance().getFreecallQualityProbrate();
        int freecallMaxPerDay = DeviceConfigManager.getInstance().getFreecallMaxPerDay();
        TZLog.d(TAG, "isFreecallQualityEnable:" + freecallQualityEnable);
        TZLog.d(TAG, "isFreecallQuality2GEnable:" + freecallQuality2GEnable);
        TZLog.d(TAG, "isFreecallQualityWeakWifiEnable:" + freecallQualityWeakWifiEnable);
        TZLog.d(TAG, "freecallQualityProbrate:" + freecallQualityProbRate);
        TZLog.d(TAG, "freecallMaxPerday:" + freecallMaxPerDay);

        boolean pstncallQualityEnable = DeviceConfigManager.getInstance().isPstncallQualityEnable();
        boolean pstncallQuality2GEnable = DeviceConfigManager.getInstance().isPstncallQuality2GEnable();
        boolean pstncallQualityWeakWifiEnable = DeviceConfigManager.getInstance().isPstncallQualityWeakWifiEnable();
        int pstncallQualityProbRate = DeviceConfigManager.getInstance().getPstncallQualityProbrate();
        int pstncallMaxPerDay = DeviceConfigManager.getInstance().getPstncallMaxPerDay();
        TZLog.d(TAG, "isPstncallQualityEnable:" + pstncallQualityEnable);
        TZLog.d(TAG, "isPstncallQuality2GEnable:" + pstncallQuality2GEnable);
        TZLog.d(TAG, "isPstncallQualityWeakWifiEnable:" + pstncallQualityWeakWifiEnable);
        TZLog.d(TAG, "pstncallQualityProbrate:" + pstncallQualityProbRate);
        TZLog.d(TAG, "pstncallMaxPerday:" + pstncallMaxPerDay);

        boolean pretestBadEnable = DeviceConfigManager.getInstance().isPretestBadEnable();
        int pretestBadMaxPerDay = DeviceConfigManager.getInstance().getPretestBadMaxPerDay();
        TZLog.d(TAG, "isPretestBadEnable:" + pretestBadEnable);
        TZLog.d(TAG, "pretestBadMaxPerDay:" + pretestBadMaxPerDay);

        boolean weakWifiEnable = DeviceConfigManager.getInstance().isWeakWifiEnable();
        int weakWifiMaxPerDay = DeviceConfigManager.getInstance().getWeakWifiMaxPerDay();
        TZLog.d(TAG, "isWeakWifiEnable:" + weakWifiEnable);
        TZLog.d(TAG, "weakWifiMaxPerDay:" + weakWifiMaxPerDay);
    }

    /**
     * apply() writes asynchronously; deviceConfigVerCode is already set in memory, so reads
     * through this instance see the new value at once.
     */
    public final void saveDeviceConfigPreference()
    {
        SharedPreferences preferences = DTApplication.getInstance().getSharedPreferences(SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_DEVICE_CONFIG_VER_CODE,deviceConfigVerCode);
        editor.apply();
    }

    /**
     * Writes the config file on a background thread, then reads it back and compares bytes with
     * the original text. Only a matching read-back stores versionCode, in memory and in
     * preferences, on the main thread; otherwise the old code stays, and the next version-code
     * response with a higher server code triggers another request.
     */
    public final void saveVoipConfigData(String jsonData,int versionCode)
    {
        final String jsonConfig = jsonData;
        final int finalVersionCode = versionCode;
        // The path is resolved on the calling thread before the task starts, and the values are
        // copied into finals so the anonymous task can capture them.
        final String path = getVoipSavedPath();
        new AsyncTask<Void, Void, Boolean>()
        {
            @Override
            public Boolean doInBackground(Void... params)
            {
                saveVoipConfigFile(path,jsonConfig);
                byte[] saved = readConfigData(path);
                // saveVoipConfigFile logs but swallows write errors, so this read-back is the only
                // check that the file matches; a missing file or different bytes give false.
                return saved != null && Arrays.equals(saved, jsonConfig.getBytes());
            }

            @Override
            public void onPostExecute(Boolean result)
            {
                // Boolean.TRUE.equals also treats a null result as failure.
                if (!Boolean.TRUE.equals(result))
                {
                    TZLog.e(TAG,"saveVoipConfigData write failed, version code not stored = "+ finalVersionCode);
                    return;
                }
                TZLog.d(TAG,"saveVoipConfigData version code = "+ finalVersionCode);
                setDeviceConfigVerCode(finalVersionCode);
                saveDeviceConfigPreference();
            }
        }.execute();
    }

    /**
     * FileOutputStream truncates an existing file before the string's bytes are written in the
     * default charset. Errors are only logged, so callers must verify the result themselves, as
     * saveVoipConfigData does.
     */
    public final void saveVoipConfigFile(String filePath,String data)
    {
        TZLog.d(TAG,"save voip config filePath = "+ filePath + " jsonData = "+data);

        DataOutputStream dos = null;
        try
        {
            dos = new DataOutputStream(new FileOutputStream(filePath));
            dos.write(data.getBytes());
        }
        catch (Throwable t)
        {
            TZLog.e(TAG,"saveVoipConfigFile filePath = "+ filePath + " e = "+ org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(t));
        }
        finally
        {
            if(dos != null)
            {
                try
                {
                    dos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
	/**
	 * versionCode travels as the command cookie; onGetDeviceConfig reads it back with
	 * getCommandCookie and passes it on as the version to store, which ties each response to the
	 * code that was requested.
	 */
	public final void requestVoipConfig(int versionCode) {
		TZLog.i(TAG, "requestVoipConfig versionCode = " + versionCode);
		DTGetDeviceConfigCmd configCmd = new DTGetDeviceConfigCmd();
		configCmd.registerCountryCode = AppInfo.getInstance()
				.getPinnedFlag();
		// isUAEuser users send a fixed locate country code; all others send
		// DtUtil.getADCountryCode().
		configCmd.locateCountryCode = DtUtil.isUAEuser() ? 971
				: DtUtil.getADCountryCode();
		configCmd.appVersion = DtUtil.getAppVersionName();
		configCmd.module = "voip";
		configCmd.setCommandCookie(versionCode);
		configCmd.elraniaId = AppInfo.getInstance().getAccountId();
		// With a config loaded its hash is sent; without one the hash field is left as the
		// command's default.
		if (voipConfig != null) {
			configCmd.hash = voipConfig.getHash();
		}
		TZLog.d(TAG, "requestVoipConfig cmd = " + configCmd.toString());
		TpClient.getInstance().getDeviceConfig(configCmd);
	}

    /**
     * Returns true when there is no config or freecall section, and otherwise only when
     * evaluatestatus equals BOOL.TRUE; the 2G and weak-wifi checks below default the other way, to
     * false.
     */
    public boolean isFreecallQualityEnable()
    {
        return voipConfig == null || voipConfig.getParam("freecall") == null || voipConfig.getParam("freecall").getEvaluateStatus() == BOOL.TRUE;
    }

    /**
     * Same rule as the freecall check, applied to the pstn section.
     */
    public boolean isPstncallQualityEnable()
    {
        return voipConfig == null || voipConfig.getParam("pstn") == null || voipConfig.getParam("pstn").getEvaluateStatus() == BOOL.TRUE;
    }

    /**
     * False without a config or freecall section; otherwise true only when evaluatefor2g equals
     * BOOL.TRUE.
     */
    public boolean isFreecallQuality2GEnable()
    {
        return voipConfig != null && voipConfig.getParam("freecall") != null && voipConfig.getParam("freecall").getEvaluateFor2g() == BOOL.TRUE;
    }

    public boolean isPstncallQuality2GEnable()
    {
        return voipConfig != null && voipConfig.getParam("pstn") != null && voipConfig.getParam("pstn").getEvaluateFor2g() == BOOL.TRUE;
    }

    /**
     * No config or pstn section gives false; a null or empty provider list gives true; otherwise
     * the result is true only if the list holds "0" or exactly providerId. Example: ["0"] allows
     * any id, while ["12","15"] allows "15" but not "7", and a null providerId matches only "0".
     */
    public boolean isPstncallQualityDialogForProviderEnable(String providerId)
    {
        if (voipConfig != null && voipConfig.getParam("pstn") != null) {
            ArrayList<String> list = voipConfig.getParam("pstn").getEvaluateProviderList();
            if (list == null || list.isEmpty()) {
                TZLog.d(TAG, "isPstncallQualityDialogForProviderEnable evaluate provider list is empty");
            } else {
                TZLog.d(TAG, "isPstncallQualityDialogForProviderEnable providerId: " + providerId + ", providers: " + Arrays.toString(list.toArray()));
                for (int i = 0; i < list.size(); i++) {
                    String availableProviderId = list.get(i);
                    // "0" stands for every provider
                    if ("0".equals(availableProviderId) || availableProviderId.equals(providerId)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Same three outcomes as the provider check, for the section named by callType, which must be
     * "pstn" or "freecall" to match a stored key; any other name gives false. Matching is exact,
     * so "us" does not match "US".
     */
    public boolean isQualityDialogForToCountryEnable(String callType, String toCountryCode)
    {
        if (voipConfig != null && voipConfig.getParam(callType) != null) {
            ArrayList<String> list = voipConfig.getParam(callType).getEvaluateCountryList();
            if (list == null || list.isEmpty()) {
                TZLog.d(TAG, "evaluate country list is empty");
            } else {
                TZLog.d(TAG, "isQualityDialogForToCountryEnable configType: " + callType
                        + ", countryCode: " + toCountryCode
                        + ", countries: " + Arrays.toString(list.toArray()));
                for (int i = 0; i < list.size(); i++) {
                    String availableCountry = list.get(i);
                    // "0" stands for every country
                    if ("0".equals(availableCountry) || availableCountry.equals(toCountryCode)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Delegates to VoipConfig.isVadEnabled with the given type; false when no config is loaded.
     */
    public boolean isFeatureActive(int type)
    {
        return voipConfig != null && voipConfig.isVadEnabled(type);
    }

    /**
     * With no config the result is isUAEuser(); once a config is loaded, only its
     * clientSockSecurity value decides.
     */
    public boolean isSocketSecureEnabled() {
        return voipConfig == null ? DtUtil.isUAEuser() : voipConfig.isClientSockSecurity();
    }

    public boolean isFreecallWeakWifiEnable()
    {
        return voipConfig != null && voipConfig.getParam("freecall") != null && voipConfig.getParam("freecall").getEvaluateForWeakWifi() == BOOL.TRUE;
    }

    public boolean isPstncallQualityWeakWifiEnable()
    {
        return voipConfig != null && voipConfig.getParam("pstn") != null && voipConfig.getParam("pstn").getEvaluateForWeakWifi() == BOOL.TRUE;
    }

    /**
     * Returns VoipConfig.isForceUseTcp(ipVersion) when a config exists, and isUAEuser() otherwise.
     */
    public boolean isFeatureEnabled(int ipVersion)
    {
        return voipConfig == null ? DtUtil.isUAEuser() : voipConfig.isForceUseTcp(ipVersion);
    }

    /**
     * Same fallback to isUAEuser(); a loaded config enables it only when AntiDPI was stored as
     * BOOL.TRUE, and an absent key was stored as BOOL.FALSE.
     */
    public boolean isAntiDPIEnabled() {
        return voipConfig == null ? DtUtil.isUAEuser() : voipConfig.getAntiDpiEnabled() == BOOL.TRUE;
    }

    /**
     * Reads the rtcPingEnabled field, filled from the EnableRTCPingSession key, not from the
     * multiRatesDialog section.
     */
    public boolean isMultiRatesDialogEnabled() {
        return voipConfig == null ? false : voipConfig.rtcPingEnabled == BOOL.TRUE;
    }

    /**
     * True with no config; otherwise VoipConfig.isPretestBadIndicateStatus decides.
     */
    public boolean isPretestBadEnable() {
        return voipConfig == null || voipConfig.isPretestBadIndicateStatus();
    }

    public boolean isWeakWifiEnable() {
        return voipConfig == null || voipConfig.isWifiBadIndicateStatus();
    }
    /**
     * False with no config; onGetDeviceConfig passes this to TpClient only when mobile data is
     * reported off.
     */
    public boolean isRudpEnabled()
    {
        return voipConfig == null ? false : voipConfig.isClientRudp();
    }

    /**
     * False with no config; otherwise VoipConfig.isPstnEnabled() decides.
     */
    public boolean isVoipDialogEnabled() {
        return voipConfig == null ? false : voipConfig.isPstnEnabled();
    }

    public int getFreecallQualityProbrate() {
    	if (null != voipConfig && null != voipConfig.getParam("freecall")) {
            return voipConfig.getParam("freecall").getEvaluateProbRate();
        }
		return 20;
	}
    
    /**
     * With no config the limit is 1, the same number createVoipConfigData stores when the limit
     * key is absent.
     */
    public int getPretestBadMaxPerDay() {
        return voipConfig != null ? voipConfig.getPretestBadIndicateLimit() : 1;
    }
    
    public int getWeakWifiMaxPerDay() {
        return voipConfig != null ?  voipConfig.getWifiBadIndicateLimit() : 1;
    }
    
	/**
	 * A loaded config without a freecall section also gives 1.
	 */
	public int getFreecallMaxPerDay() {
		if (null != voipConfig && null != voipConfig.getParam("freecall")) {
			return voipConfig.getParam("freecall").getEvaluateLimit();
		}
		return 1;
	}
    
    public int getPstncallMaxPerDay() {
		if (null != voipConfig && null != voipConfig.getParam("pstn")) {
			return voipConfig.getParam("pstn").getEvaluateLimit();
		}
		return 1;
	}

    /**
     * Without a config this gives BOOL.FALSE, whereas a loaded config that lacks rudpPriorToTcp
     * holds BOOL.TRUE.
     */
    public int getRudpPriorToTcp()
    {
        return voipConfig != null ? voipConfig.getRudpPriorToTcp() : BOOL.FALSE;
    }

    public int getPstncallQualityProbrate() {
        if (null != voipConfig && null != voipConfig.getParam("pstn")) {
            return voipConfig.getParam("pstn").getEvaluateProbRate();
        }
        return 50;
    }

    /**
     * Reads the public field set from ParallelSession; BOOL.FALSE without a config.
     */
    public int getParallelSession() {
        return voipConfig != null ? voipConfig.mParallelSession : BOOL.FALSE;
    }

    /**
     * Returns the StaticNoiseLimit value; with no config the default is BOOL.TRUE, while a loaded
     * config lacking that key holds BOOL.FALSE.
     */
    public int getWeakWifiEnableStatus()
    {
        return voipConfig != null ? voipConfig.getStaticNoiseLimit() : BOOL.TRUE;
    }

    /**
     * Returns the callfailedCounts value stored via setCallQualityLevel; 0 with no config, and a
     * config without multiRatesDialog gives whatever VoipConfig holds by default.
     */
    public int getCallFailedCounts()
    {
        return voipConfig == null ? 0 : voipConfig.getCallQualityLevel();
    }

    /**
     * Returns poorQualityShowDialog, stored via setFeatureEnabled; false with no config.
     */
    public boolean isPoorQualityShowDialog()
    {
        return voipConfig == null ? false : voipConfig.isFeatureEnabled();
    }

    /**
     * Returns getRetryLimit, which createVoipConfigData fills from the ratio key, not from
     * poorQualityCounts; 0 with no config.
     */
    public int getPoorQualityCounts()
    {
        return voipConfig == null ? 0 : voipConfig.getRetryLimit();
    }

    /**
     * On success with a non-empty body, reads the voip object, decides by hash whether to rebuild,
     * and on a good parse replaces voipConfig, logs it and saves it with the version code from the
     * cookie. Whatever happened before, it then pushes the current RUDP, secure-socket and
     * anti-DPI settings into TpClient, so a failed or empty reply still applies the existing
     * config or its defaults.
     */
    public void onGetDeviceConfig(final DTGetDeviceConfigResponse resp)
    {
        TZLog.d(TAG, "onGetDeviceConfig resposne " + resp.toString());

        if (resp.getErrCode() == 0) {
            if (resp.jsonDeviceConfig != null && !"".equals(resp.jsonDeviceConfig)) {
                try {
                    TZLog.i(TAG, "onGetDeviceConfig:" + resp.jsonDeviceConfig);
                    JSONObject rootObject = new JSONObject(resp.jsonDeviceConfig);
                    JSONObject voipObject = rootObject.optJSONObject("voip");
                    if (voipObject != null) {
                        // optString yields "" for a missing hash, so voipHash is not null here; ""
                        // differs from any stored non-empty hash and counts as a change.
                        final String voipHash = voipObject.optString("hash");

                        if (voipConfig != null) {
                            // Example: stored hash "a1" and reply "a1" leave configChanged as it
                            // was; reply "b2" sets it.
                            if (voipHash != null && !voipHash.equals(voipConfig.getHash())) {
                                configChanged = true;
                                TZLog.i(TAG, "voip config data is changed");
                            }
                        } else {
                            // With nothing loaded, any voip section counts as a change.
                            configChanged = true;
                        }

                        if (configChanged) {
                            VoipConfig config = createVoipConfigData(voipObject);
                            // A null result keeps the old config both in memory and on disk.
                            if (config != null) {
                                // The in-memory config changes before the background save
                                // finishes, so getters see the new values even if the write fails
                                // and the stored version code stays old.
                                voipConfig = config;
                                logFeatureFlags();
                                // update the device's ver code when complete saving voipconfig data
                                saveVoipConfigData(voipObject.toString(), resp.getCommandCookie());
                            }
                        }
                    }
                } catch (Exception e) {
                    // Only the message is logged; flow continues to the TpClient updates below.
                    TZLog.e(TAG, "onGetDeviceConfig parse json exceptoin e + " + e.getMessage());
                }
            }
        }
        boolean isRudpEnable = isRudpEnabled();
        boolean socketSecureEnable = isSocketSecureEnabled();
        boolean antiDPI = isAntiDPIEnabled();
        boolean is44kSampleRate = isUse44kSampleRate();
        TZLog.i(TAG, "onGetDeviceConfig is Rudp enalbed = " + isRudpEnable + " socket secure enabled = " + socketSecureEnable + " use44ksampleRate = " + is44kSampleRate + " antiDPIEnabled = " + antiDPI);
        // Any Throwable from NetworkMonitor or TpClient is swallowed, so a failure there silently
        // skips the remaining settings.
        try{
            // RUDP is set only when isMobileDataEnabled() is false; otherwise the TpClient RUDP
            // setting is left unchanged.
            if (!NetworkMonitor.Companion.getInstance().isMobileDataEnabled()) {
                TZLog.i(TAG, "onGetDeviceConfig set rudp " + isRudpEnable);
                TpClient.getInstance().setClientMcsRUDPEnabled(isRudpEnable);
            }
            TpClient.getInstance().setClientSecureSocketEnabled(socketSecureEnable);
            TpClient.getInstance().setSocketAntiDPIEnabled(antiDPI);
        }catch (Throwable e){}
    }


    /**
     * Returns the configChanged flag, which stays true once set.
     */
    public boolean isVoipConfigChanged()
    {
        return this.configChanged;
    }

    /**
     * False with no config; otherwise the stored Use44kSamRate value decides.
     */
    public boolean isUse44kSampleRate()
    {
        return this.voipConfig == null ? false : this.voipConfig.isSampleRate44k();
    }

    /**
     * Order matters: the clear check may delete the file and reset the stored code to 0 before
     * readDeviceConfigPreference reads it, and readVoipConfigData then finds no file and leaves
     * voipConfig null.
     */
    public void initialize()
    {
        checkNeedClearDeviceConfigForUAEUser();
        readDeviceConfigPreference();
        voipConfig = readVoipConfigData();
        logFeatureFlags();
    }

    // clears the saved device config of a UAE user whose last app version is older than AppConstants.currentVersionE
    public void checkNeedClearDeviceConfigForUAEUser()
    {
        if (!DtUtil.isUAEuser()) {
            return;
        }
        // The last and current versions come from AppInfo.getSessionToken and
        // AppInfo.getAvatarUrl.
        String lastAppVersion = AppInfo.getInstance().getSessionToken();
        String currentAppVersion = AppInfo.getInstance().getAvatarUrl();
        TZLog.i(TAG, "checkNeedClearDeviceConfigForUAEUser currentVersion " + currentAppVersion + " lastAppVersion " + lastAppVersion);
        // Clears only when the two differ and a last version exists; a null or empty last version
        // skips the clear. currentAppVersion must not be null, since equals is called on it.
        if (!currentAppVersion.equals(lastAppVersion) && lastAppVersion != null && !lastAppVersion.isEmpty()) {
            // Every non-digit becomes a dot before the comparison, so "5.2.1-beta" is passed as
            // "5.2.1....." to DtUtil.compareVersion; a result below 0 triggers clearConfig.
            if (DtUtil.compareVersion(lastAppVersion.replaceAll("[^\\d]", "."), AppConstants.currentVersionE) < 0) {
                TZLog.i(TAG, "appversion < " + AppConstants.currentVersionE + "should force clear device config for uae user" + AppConstants.currentVersionE);
                clearConfig();
            }
        }
    }
    /**
     * Deletes the saved file and resets the version code to 0 in memory and in preferences, so the
     * next version-code response with any positive server code triggers a request. voipConfig in
     * memory is left as it is, and any exception is only logged.
     */
    public void clearConfig()
    {
        try {
            String configFile = getVoipSavedPath();
            File file = new File(configFile);
            if (file.exists()){
                boolean ret = file.delete();
                TZLog.i(TAG, "clearConfig file exist delete it ret = " + ret);
            }
            setDeviceConfigVerCode(0);
            saveDeviceConfigPreference();
        } catch (Exception e) {
            TZLog.e(TAG, "clearConfig  exception e " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
        }
    }
}
