/*
 * Keeps one shared, mutable record of account, device, call and display state, reached through
 * getInstance, which hands out the single instance built by the nested SingletonHolder. Most
 * members are public fields with plain getters and setters that change memory only. Some setters
 * and every update* method also write the value out through LocalInfoPrefs or PreferenceStore.
 * Most sync* methods write a value to a store without touching any field, while syncRecordTime and
 * syncStartTime also set one. A handful of methods derive answers from several fields or from
 * device and region sources: identity checks, dial-in support, country tests, the status-flag test
 * and the volume-to-brightness ratio. No method synchronizes, so every caller reads and writes the
 * same fields directly.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import ads.region.RegionConfig;
import app.settings.AppConstants;
import app.util.LocalInfoPrefs;
import app.util.PreferenceStore;
import app.util.TelephonyUtil;
import app.util.VariousStatusPrefs;
import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.DTDialInNumberInfo;
import me.syvovik.app.im.log.TZLog;

/**
 * The implicit public constructor lets other code build extra instances. isStateTwo,
 * hasDeviceIdentity and isDialInSupported read getInstance() rather than this, so on such an
 * instance they still answer from the shared one.
 */
public class AppInfo {
    public static int MODE_ONE = 1;
    public static int MODE_TWO = 2;
    public int networkTypeCode;
    public boolean paid;
    public long deadline;
    public int carrierType;
    /**
     * pushId and userIdentity start as empty strings, not null, but their setters accept null.
     * isEmptyIdentity treats null and empty the same way.
     */
    public String pushId = "";
    public int pageCount;
    public int signalLevel;
    public boolean monitor;
    public long startTime;
    public int sessionCount;
    public int connectionType;
    public String appName;
    public long lastRunTime;
    /**
     * Null until setAdInfo stores a value; getAdInfo hands back that same object.
     */
    public AdvertisingIdClient.Info adInfo;
    public int wifiLevel;
    public short audioCodecId;
    public String referral;
    public int cellLevel;
    public int launchCount;
    public String referral2;
    public int roamingState;
    public short videoCodecId;
    public String secondaryDeviceToken;
    public int simState;
    /**
     * Read by getPhoneNumber and getAccessTokenValue as well as getUserIdentity, and checked by
     * isEmptyIdentity.
     */
    public String userIdentity = "";
    public float speed;
    public int sipPort;
    public short localPort;
    public boolean muted;
    public long pingTime;
    public long serverTime;
    public int retryDelay;
    public int sipType;
    public long balance;
    public short remotePort;
    public String sipVersion;
    public long firstRecordTime;
    public String statusFlags;
    public boolean recording;
    public long lastRecordTime;
    public short mediaPortStart;
    public boolean confirmed;
    public long lastLoginTime;
    public int vibrateMode;
    public long totalDuration;
    public short mediaPortEnd;
    public boolean eventSent;
    public String carrier;
    public boolean callDisabled;
    public long uploadFinishTime;
    public String sessionToken;
    public long dataSyncTimestamp;
    public boolean premium;
    public String serverInfo;
    public int unreadCount;
    public int messageCount;
    /**
     * vipFlag, premiumVerified, hasNewMsg, autoRenew and defaultFlag are Boolean objects left null
     * until set, so they carry an unknown state besides true and false. Unboxing one of them into
     * a boolean while it is still null throws NullPointerException.
     */
    public Boolean vipFlag;
    public String dataSyncVersion;
    public String channelName;
    public Boolean premiumVerified;
    public boolean hasMessage;
    public long syncTimestamp;
    public Boolean hasNewMsg;
    public boolean busy;
    public String callerId;
    public Boolean autoRenew;
    public int onlineStatus;
    public boolean notificationEnabled;
    public int callState;
    public String userAgent;
    public String portalUrl;
    public boolean soundOn;
    public String nickName;
    public String localNumber;
    public boolean callback;
    public boolean trialOut;
    public String displayName;
    public long unitBalance;
    public boolean dst;
    public boolean anonymous;
    public long credit;
    public String theme;
    public boolean loggedIn;
    public int loginType;
    public boolean showedPortSucceed;
    public boolean initialized;
    public String cachePath;
    public String bannerUrl;
    public boolean activated;
    public int sampleRate;
    public int unitType;
    public String serverNote;
    public long uptime;
    public int hangupCount;
    public int pendingTasks;
    public boolean needUpdate;
    public long expireTime;
    public long lastSyncTime;
    public long endTime;
    public Boolean defaultFlag;
    public String userNumber;
    public String fileName;
    public long lastCheckTime;
    public int freeNumberCount;
    public String marketNumber;
    public int areaCode;
    public String bindFacebookId;
    public int cardType;
    public short countryCode;
    public boolean facebookBound;
    public String facebookUserId;
    public boolean hasPermission;
    public String isoCountryCode;
    public int mainAreaCode;
    public short mainCountryCode;
    public String mainPhoneNumber;
    public int maxContacts;
    public String mediaText;
    public int secondAreaCode;
    public short secondCountryCode;
    public String secondPhoneNumber;
    public boolean showTip;
    public String tempText;
    public boolean vip;
    public int voiceLevel;
    public int gender;
    public boolean sync;
    public long lastUpdateTime;
    /**
     * Null until setDialInInfo; hasDialInNumber reads its phoneNumber and caches a positive result
     * in hasDialIn.
     */
    public DTDialInNumberInfo dialInInfo;
    public String cookie;
    public String configPath;
    public String deviceId;
    public int promptCount;
    public long totalTraffic;
    public String userId;
    public String regionCode;
    public String locale;
    public String operator;
    public String accountId;
    public boolean canRetry;
    public String registerUrl;
    public int cacheSize;
    public String secondaryDeviceId;
    public int userLevel;
    public boolean renew;
    public float volume;
    public String vpsServer;
    public boolean logged;
    public boolean working;
    public float ratio;
    public String stunServer;
    public boolean active;
    public float dpi;
    public String accessToken;
    public boolean hasApplied;
    public float vdpi;
    public String stunServerV2;
    public boolean needStartAccount;
    public float brightness;
    public String promoCode;
    public String inviteCode;
    public String version;
    /**
     * Null until setSyncRecords. The setter stores the caller's list itself, so later changes the
     * caller makes to that list show up through getSyncRecords.
     */
    public ArrayList<String> syncRecords;
    public int bitrate;
    public String languageCode;
    public String appVersion;
    public String deviceModel;
    public boolean useCellularData;
    public boolean needSyncFD;
    public int timezoneOffset;
    public boolean phoneVerified;
    public boolean networkChanged = false;
    /**
     * Starts at -1 rather than the int default 0, so getState reports -1 until setState runs.
     */
    public int state = -1;
    public float gain = 0.0F;
    /**
     * Starts at 0, which matches neither MODE_ONE nor MODE_TWO, until setMode is called.
     */
    public int mode = 0;
    public boolean askPerm = true;
    public boolean suggestCC = true;
    public boolean waiting = false;
    public boolean ringing = false;
    public boolean demo = false;
    public boolean syncEnabled = true;
    public boolean autoUpdate = true;
    public boolean chatMode = true;
    public boolean autoSave = true;
    /**
     * Unlike the other Boolean fields, which start null, this one starts as Boolean.FALSE.
     * getVerifiedFlag therefore returns a non-null value until someone stores null.
     */
    public Boolean verifiedFlag = Boolean.FALSE;
    public boolean allowed = true;
    public boolean displayed = true;
    public boolean dirty = false;
    public boolean loaded = false;
    public boolean connected = false;
    public int stepIndex = 0;
    public boolean needsAssist = true;
    /**
     * Copied from AppConstants.shortLinkUrl when the singleton is constructed; setDefaultBrand can
     * replace it afterwards.
     */
    public String defaultBrand = AppConstants.shortLinkUrl;
    public String statusText = "";
    public String statusDetail = "";
    public String payload = "";
    public boolean connecting = false;
    public String extra = "";
    /**
     * Starts at 0; isStateTwo is true only after this is set to 2.
     */
    public int accountType = 0;
    public boolean skipped = false;
    public boolean privateMode = true;
    public boolean monitorFlag = false;
    public boolean soundOnFlag = false;
    /**
     * Cache for hasDialInNumber. Nothing in this class sets it back to false once it is true.
     */
    public boolean hasDialIn = false;
    public int dirtyCount = 0;
    public int pollInterval = 0;
    public int unitTag = 0;
    /**
     * Starts empty; getAlternativeNumber returns this same field.
     */
    public String lastMessage = "";
    /**
     * Starts null, not empty like the String fields around it, so getRouteCode can return null
     * before setRouteCode is called.
     */
    public String routeCode = null;
    public boolean chatModeFlag = false;
    public boolean eventSentFlag = false;
    public boolean connectedFlag = false;
    public long lastActiveTime = 0L;
    /**
     * Properties below are kept the same way as those above: PreferenceStore reads them back at
     * start-up and writes them when they change. String values start empty, not null, because
     * several callers use them without a null check.
     */
    public String voipNumber = "";
    public String groupName = "";
    public int quota;
    public boolean rewardFlag;
    public short pinnedFlag;
    public short languageId;
    public String country = "";
    public String deviceToken = "";
    public String tempPath = "";
    public int dialMode;
    public short priorityLevel;
    public short flagValue;
    public int msgLimit;
    public short ringtoneId;
    public short badgeCount;
    public String username = "";
    public boolean answered;
    public String avatarUrl = "";
    public int bindMode;
    public int callerType;
    public int codecVersionCode;
    /**
     * Same as syncRecords: null until set, and the stored list is the caller's own object.
     */
    public ArrayList<String> contacts;
    public int countryId;
    public boolean debug;
    /**
     * enabled, open and pushEnabled start true, unlike the other booleans in this block, which
     * start false.
     */
    public boolean enabled = true;
    public String featureTag = "";
    public boolean foreground;
    public long heartbeatTime;
    public boolean hidden;
    public boolean inCall;
    public boolean init;
    public long joinTime;
    public long lastCallTime;
    public String lastError = "";
    public boolean limited;
    public boolean locked;
    public int maxRetries;
    public int retryCount2;
    public int networkType;
    public boolean notified;
    public boolean online;
    public boolean open = true;
    public boolean paused;
    public long pgsCallCount;
    public long freeCallCount;
    public String phoneNumberForCompare = "";
    public boolean playing;
    public boolean privateFlag;
    public boolean pushEnabled = true;
    public String rawAddress = "";
    public boolean ready;
    public String registerCode = "";
    public boolean registered;
    public int sampleCount;
    public float scale;
    public String secondaryAddress = "";
    public long sequence;
    public long serverOffset;
    public String sessionId = "";
    public String signature = "";
    public int sortIndex;
    public String subject = "";
    public String tnNumber = "";
    public boolean topChat;
    public String userPhoneNumber = "";
    public float zoomScale;
    public String redirectUrl;
    public String accountEmail = "";
    public boolean shownContactsDialog;
    public boolean avatarChanged;
    public boolean bindPhoneReminderPending;
    public boolean deactivated;
    public boolean phoneNumberDeleted;
    public boolean standardCallQualityOptionEnabled;
    public boolean reloginNeeded;
    public boolean recheckLoginNeeded;
    public boolean ap;
    public boolean acceptCall;
    public boolean allowedAddressBook;
    public String appInstallPath = "";
    public long appLastRunningDialogTime;
    public boolean appVersionChanged;
    public boolean bound;
    public int count;
    public long createTime;
    public long downloadId;
    public long durationMs;
    public int lastConfigVerCode;
    public long lastPaymentTime;
    public long lastPaypalDeal;
    public int localFollowListVersion;
    public long loginTime;
    public String name = "";
    public boolean needUpgrade;
    public boolean openFromLocalPush;
    public int popChatCall;
    public int popCreateGroup;
    public long rechargeTime;
    public int remoteVersionCode;
    public boolean riskRegionOfAPR;
    public int sendFacebookTimes;
    public int serverTimeOffset;
    public boolean showCallIntroduction;
    public boolean showForcedUpdate;
    public boolean showOptionalUpdate;
    public boolean takenActionOnAskUpload;
    public long thisMonthPaypalDealTime;
    public long timeoutMs;
    public float totalPaypalDeal;
    public boolean trial;
    public long updateCheckTime;
    public String upgradeMessage = "";
    public String upgradeTitle = "";
    public String upgradeUrl = "";

    /**
     * Every call returns the same object, the one held by SingletonHolder.
     */
    public static final AppInfo getInstance() {
        return SingletonHolder.getInstance();
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public boolean isChatMode() {
        return chatMode;
    }

    public int getState() {
        return state;
    }

    /**
     * Parses accountId before anything else, so a null or non-numeric accountId throws
     * NumberFormatException even when no other id is stored. A stored id of zero or below gives
     * false. Otherwise the result is true when the current id is larger. Example: accountId "120"
     * gives true with a stored 100, false with a stored 150, and false with a stored 0.
     */
    public boolean hasNewerElraniaId() {
        long currentElraniaId = Long.parseLong(accountId);
        long newElraniaId = VariousStatusPrefs.getNewUserElraniaId();
        TZLog.d("DtAppInfo", "newDingtoneid is -->" + newElraniaId);
        if (newElraniaId <= 0) {
            return false;
        } else {
            return currentElraniaId > newElraniaId;
        }
    }

    /**
     * Sets the field first and then calls the save, which is passed no value; setAskPerm on its
     * own changes memory only. The other update* methods whose save call takes no argument keep
     * the same set-then-save order.
     */
    public void updateAskPerm(boolean askPerm) {
        setAskPerm(askPerm);
        LocalInfoPrefs.saveAskPerm();
    }

    /**
     * Besides storing the field, this setter hands the new value to LocalInfoPrefs, so unlike the
     * plain setters it persists on every call.
     */
    public void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
        LocalInfoPrefs.saveSoundOn(soundOn);
    }

    /**
     * Only persists the given time. No field of this object changes, so no getter here reflects
     * it.
     */
    public void syncDuration(long lastShowTime) {
        LocalInfoPrefs.saveLastShowReportCallQualityDialogTime(lastShowTime);
    }

    /**
     * Stores the flag and calls the save each time, even when the value is unchanged.
     */
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
        LocalInfoPrefs.saveLoggedIn(loggedIn);
    }

    public String getSipVersion() {
        return sipVersion;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public float getGain() {
        return gain;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * setFirstRecordTime changes memory only; this wrapper adds the save, which takes no argument
     * and runs after the field is set.
     */
    public void updateFirstRecordTime(long firstRecordTime) {
        setFirstRecordTime(firstRecordTime);
        LocalInfoPrefs.saveFirstRecordTime();
    }

    /**
     * Memory only; updateLastLogin sets this and persists it together with a count.
     */
    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setPollInterval(int pollInterval) {
        this.pollInterval = pollInterval;
    }

    public void setHasMessage(boolean hasMessage) {
        this.hasMessage = hasMessage;
    }

    public long getCredit() {
        return credit;
    }

    public int getPollInterval() {
        return pollInterval;
    }

    /**
     * Reads the timestamp saveSystemPrefTime writes, from the same private preferences file under
     * the key "system". Returns 0 when nothing has been saved yet, such as on a fresh install.
     */
    public long readSystemPrefTime() {
        SharedPreferences sharePreferences = DTApplication.getInstance()
                .getSharedPreferences("SYSTEM_SHAREPREFERENCE_NAME_FONTSIZE",
                        Context.MODE_PRIVATE);
        long systemTS = sharePreferences.getLong("system", 0L);
        return systemTS;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Same set-then-save order as updateFirstRecordTime, applied to the last record time.
     */
    public void updateLastRecordTime(long lastRecordTime) {
        setLastRecordTime(lastRecordTime);
        LocalInfoPrefs.saveLastRecordTime();
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    /**
     * Persists the new uptime through LocalInfoPrefs as well as storing it.
     */
    public void setUptime(long uptime) {
        this.uptime = uptime;
        LocalInfoPrefs.saveUptime(uptime);
    }

    public long getUnitBalance() {
        return unitBalance;
    }

    public String getCallerId() {
        return callerId;
    }

    public int getMode() {
        return mode;
    }

    public boolean hasMessage() {
        return hasMessage;
    }

    /**
     * setDisplayed changes memory only; this adds the argument-less save after the field is set.
     */
    public void updateDisplayed(boolean displayed) {
        setDisplayed(displayed);
        LocalInfoPrefs.saveDisplayed();
    }

    public void setEventSentFlag(boolean eventSentFlag) {
        this.eventSentFlag = eventSentFlag;
    }

    /**
     * Stores the value and persists it through LocalInfoPrefs. updateExpireTime calls this and
     * then also writes to PreferenceStore, so one call there reaches two stores.
     */
    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
        LocalInfoPrefs.saveExpireTime(expireTime);
    }

    public String getLocale() {
        return locale;
    }

    public String getServerInfo() {
        return serverInfo;
    }

    public String getExtra() {
        return extra;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Set-then-save wrapper around setSuggestCC, which by itself changes memory only.
     */
    public void updateSuggestCC(boolean suggestCC) {
        setSuggestCC(suggestCC);
        LocalInfoPrefs.saveSuggestCC();
    }

    public void setCanRetry(boolean canRetry) {
        this.canRetry = canRetry;
    }

    public void setServerInfo(String serverInfo) {
        this.serverInfo = serverInfo;
    }

    public void setRouteCode(String routeCode) {
        this.routeCode = routeCode;
    }

    public int getUnitType() {
        return unitType;
    }

    public long getLastActiveTime() {
        return lastActiveTime;
    }

    public String getConfigPath() {
        return configPath;
    }

    public boolean isActivated() {
        return activated;
    }

    /**
     * setCallerId changes memory only; this wrapper also persists, with the field set before the
     * save runs.
     */
    public void updateCallerId(String callerId) {
        setCallerId(callerId);
        LocalInfoPrefs.saveCallerId();
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Only persists the given time; no field here changes.
     */
    public void syncCreateTime(long firstTime) {
        LocalInfoPrefs.saveLastAdCacheClearTime(firstTime);
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public int getPromptCount() {
        return promptCount;
    }

    public String getMarketNumber() {
        return marketNumber;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    /**
     * Sets uploadFinishTime and then saves it; setUploadFinishTime alone does not persist.
     */
    public void updateUploadFinishTime(long uploadFinishTime) {
        setUploadFinishTime(uploadFinishTime);
        LocalInfoPrefs.saveUploadFinishTime();
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setLastActiveTime(long lastActiveTime) {
        this.lastActiveTime = lastActiveTime;
    }

    public void setStepIndex(int stepIndex) {
        this.stepIndex = stepIndex;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUserNumber() {
        return userNumber;
    }

    public boolean isDemo() {
        return demo;
    }

    /**
     * Wrapper over setDataSyncTimestamp that adds the save; the plain setter changes memory only.
     */
    public void updateDataSyncTimestamp(long dataSyncTimestamp) {
        setDataSyncTimestamp(dataSyncTimestamp);
        LocalInfoPrefs.saveDataSyncTimestamp();
    }

    public void setEventSent(boolean eventSent) {
        this.eventSent = eventSent;
    }

    /**
     * Persists the count as well as storing it.
     */
    public void setPromptCount(int promptCount) {
        this.promptCount = promptCount;
        LocalInfoPrefs.savePromptCount(promptCount);
    }

    public void setVibrateMode(int vibrateMode) {
        this.vibrateMode = vibrateMode;
    }

    public float getBrightness() {
        return brightness;
    }

    public int getUnitTag() {
        return unitTag;
    }

    public String getRegisterUrl() {
        return registerUrl;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /**
     * Unlike most update* wrappers, this passes the value to the save call directly instead of
     * calling a save with no argument.
     */
    public void updateMessageCount(int messageCount) {
        setMessageCount(messageCount);
        LocalInfoPrefs.saveMessageCount(messageCount);
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setMediaPortStart(short mediaPortStart) {
        this.mediaPortStart = mediaPortStart;
    }

    public String getTheme() {
        return theme;
    }

    public String getDataSyncVersion() {
        return dataSyncVersion;
    }

    /**
     * The userId field holds a separate value: setUserId writes it and getUserIdValue parses it.
     * This getter does not see what setUserId stores.
     */
    public String getUserId() {
        // The user id is kept as userNumber, which PreferenceStore and activation set.
        return userNumber;
    }

    public boolean isLogged() {
        return logged;
    }

    /**
     * Writes the count into messageCount, the same field that updateMessageTotal and
     * updateMessageCount use, so whichever of them runs last decides its value. The time goes to
     * lastLoginTime, and both values go to the store in one call.
     */
    public void updateLastLogin(int lastLoginCredit, long lastLoginTime) {
        setMessageCount(lastLoginCredit);
        setLastLoginTime(lastLoginTime);
        LocalInfoPrefs.saveSecondShowBindTime(lastLoginCredit, lastLoginTime);
    }

    /**
     * Stores and persists the flag in one step.
     */
    public void setCallback(boolean callback) {
        this.callback = callback;
        LocalInfoPrefs.saveCallback(callback);
    }

    public void setUnitTag(int unitTag) {
        this.unitTag = unitTag;
    }

    public void setMediaPortEnd(short mediaPortEnd) {
        this.mediaPortEnd = mediaPortEnd;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getPendingTasks() {
        return pendingTasks;
    }

    public boolean isTrialOut() {
        return trialOut;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Works like updateLastLogin, but the time goes to totalDuration. messageCount is shared, so
     * calling this after updateLastLogin replaces the count that method stored.
     */
    public void updateMessageTotal(int totalCredit, long totalTime) {
        setMessageCount(totalCredit);
        setTotalDuration(totalTime);
        LocalInfoPrefs.saveFirstShowBindTime(totalCredit, totalTime);
    }

    /**
     * Stores and persists the Boolean exactly as given, null included.
     */
    public void setVipFlag(Boolean vipFlag) {
        this.vipFlag = vipFlag;
        LocalInfoPrefs.saveVipFlag(vipFlag);
    }

    public void setDataSyncVersion(String dataSyncVersion) {
        this.dataSyncVersion = dataSyncVersion;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getPushId() {
        return pushId;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public int getDirtyCount() {
        return dirtyCount;
    }

    public boolean isWaiting() {
        return waiting;
    }

    /**
     * Sets stepIndex, then calls a save that receives no argument.
     */
    public void updateStepIndex(int stepindex) {
        setStepIndex(stepindex);
        LocalInfoPrefs.saveAppseeFirstDayTime();
    }

    /**
     * Stores and persists the Boolean, null included, so getHasNewMsg may return null afterwards.
     */
    public void setHasNewMsg(Boolean hasNewMsg) {
        this.hasNewMsg = hasNewMsg;
        LocalInfoPrefs.saveHasNewMsg(hasNewMsg);
    }

    public long getDeadline() {
        return deadline;
    }

    public int getCallState() {
        return callState;
    }

    public int getAccountType() {
        return accountType;
    }

    public boolean isShowedPortSucceed() {
        return showedPortSucceed;
    }

    /**
     * Passes the new number to the save directly; setMarketNumber alone changes memory only.
     */
    public void updateMarketNumber(String marketNumber) {
        setMarketNumber(marketNumber);
        LocalInfoPrefs.saveMarketNumber(marketNumber);
    }

    /**
     * Stores and persists the Boolean, null included, so getAutoRenew may return null afterwards.
     */
    public void setAutoRenew(Boolean autoRenew) {
        this.autoRenew = autoRenew;
        LocalInfoPrefs.saveAutoRenew(autoRenew);
    }

    /**
     * Only persists the install time; nothing in this object changes.
     */
    public void syncInstallTime(long installTime) {
        LocalInfoPrefs.saveInstallTime(installTime);
    }

    /**
     * Persists the flag as well as storing it.
     */
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
        LocalInfoPrefs.saveInitialized(initialized);
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public long getSyncTimestamp() {
        return syncTimestamp;
    }

    public float getSpeed() {
        return speed;
    }

    public boolean isDst() {
        return dst;
    }

    /**
     * setUserNumber changes memory only; this also persists. getUserId and getUserNumberLong both
     * read the field set here.
     */
    public void updateUserNumber(String userNumber) {
        setUserNumber(userNumber);
        LocalInfoPrefs.saveUserNumber(userNumber);
    }

    /**
     * Persists the flag as well as storing it.
     */
    public void setNotificationEnabled(boolean notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
        LocalInfoPrefs.saveNotificationEnabled(notificationEnabled);
    }

    public void setPendingTasks(int pendingTasks) {
        this.pendingTasks = pendingTasks;
    }

    /**
     * Persists as well as storing. getActivated and isActivated read the same field.
     */
    public void setActivated(boolean activated) {
        this.activated = activated;
        LocalInfoPrefs.saveActivated(activated);
    }

    public String getPromoCode() {
        return promoCode;
    }

    public long getServerTime() {
        return serverTime;
    }

    // once a dial-in number has been seen, the result stays cached
    public boolean hasDialInNumber() {
        // A null dialInInfo, a null phone number or an empty one gives false without touching
        // hasDialIn, so the next call checks again.
        if (hasDialIn) {
            return true;
        }
        DTDialInNumberInfo info = this.dialInInfo;
        if (info != null) {
            String phoneNumber = info.phoneNumber;
            if (phoneNumber != null && !phoneNumber.isEmpty()) {
                hasDialIn = true;
                return true;
            }
        }
        return false;
    }

    public boolean isCallDisabled() {
        return callDisabled;
    }

    /**
     * Set-then-save wrapper; setMonitor alone changes memory only.
     */
    public void updateMonitor(boolean monitor) {
        setMonitor(monitor);
        LocalInfoPrefs.saveMonitor();
    }

    /**
     * Stores and persists the Boolean, null included.
     */
    public void setPremiumVerified(Boolean premiumVerified) {
        this.premiumVerified = premiumVerified;
        LocalInfoPrefs.savePremiumVerified(premiumVerified);
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public String getVersion() {
        return version;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isNeedStartAccount() {
        return needStartAccount;
    }

    public void setRinging(boolean ringing) {
        this.ringing = ringing;
    }

    public void setCallState(int callState) {
        this.callState = callState;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getRetryDelay() {
        return retryDelay;
    }

    /**
     * Gives false for both null and empty flags. Any non-empty string gives true, even "0".
     */
    public boolean hasStatusFlags() {
        String flags = statusFlags;
        return flags != null && !flags.isEmpty();
    }

    public boolean hasApplied() {
        return hasApplied;
    }

    /**
     * No range check here; computeVolume clamps negative values to 0 when they are read.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setAdInfo(AdvertisingIdClient.Info mInfo) {
        adInfo = mInfo;
    }

    /**
     * Persists the timestamp as well as storing it.
     */
    public void setSyncTimestamp(long syncTimestamp) {
        this.syncTimestamp = syncTimestamp;
        LocalInfoPrefs.saveSyncTimestamp(syncTimestamp);
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getCachePath() {
        return cachePath;
    }

    public short getLocalPort() {
        return localPort;
    }

    public Boolean getDefaultFlag() {
        return defaultFlag;
    }

    // the first character of the status flags decides; without flags the online status does
    public boolean isFirstStatusFlagSet() {
        // Examples: flags "10" give true and flags "01" give false, whatever the online status.
        // Null or empty flags give true with online status 1 and false with any other status. A
        // non-empty string whose first character is not "1" gives false even when the status is 1,
        // because the status is read only in the else branch.
        String flags = getStatusFlags();
        if (!StringUtils.isEmpty(flags)) {
            if ("1".equals(flags.substring(0, 1))) {
                return true;
            }
        } else if (getOnlineStatus() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Memory only. A non-empty token makes isNotCnLocale true and isEmptyIdentity false.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    /**
     * Persists the choice as well as storing it.
     */
    public void setUseCellularData(boolean useCellularData) {
        this.useCellularData = useCellularData;
        LocalInfoPrefs.saveUseCellularData(useCellularData);
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getHangupCount() {
        return hangupCount;
    }

    public short getRemotePort() {
        return remotePort;
    }

    public boolean isMonitor() {
        return monitor;
    }

    /**
     * Compares the ISO country code from TelephonyUtil, not the device locale, against "US".
     * StringUtils.equals gives false for a null code instead of throwing, and the match is
     * case-sensitive.
     */
    public boolean isUsLocale() {
        return StringUtils.equals("US", TelephonyUtil.getIsoCountryCode());
    }

    public void setStunServerV2(String stunServerV2) {
        this.stunServerV2 = stunServerV2;
    }

    public void setTotalTraffic(long totalTraffic) {
        this.totalTraffic = totalTraffic;
    }

    /**
     * Persists the server time as well as storing it.
     */
    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
        LocalInfoPrefs.saveServerTime(serverTime);
    }

    public void setGain(float gain) {
        this.gain = gain;
    }

    public DTDialInNumberInfo getDialInInfo() {
        return dialInInfo;
    }

    public String getStatusFlags() {
        return statusFlags;
    }

    /**
     * Reads accountType from the shared instance, not from this one; true only for the value 2.
     */
    public boolean isStateTwo() {
        return getInstance().getAccountType() == 2;
    }

    public void setFreeNumberCount(int freeNumberCount) {
        this.freeNumberCount = freeNumberCount;
    }

    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    public void setRetryDelay(int retryDelay) {
        this.retryDelay = retryDelay;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getAccountId() {
        return accountId;
    }

    public long getUploadFinishTime() {
        return uploadFinishTime;
    }

    /**
     * Because && binds tighter than ||, this is true when either deviceId or secondaryDeviceId is
     * non-null and non-empty. Both are read through getInstance(), so an instance other than the
     * singleton answers from the shared one.
     */
    public boolean hasDeviceIdentity() {
        return getInstance().getDeviceId() != null && !getInstance().getDeviceId().isEmpty()
                || getInstance().getSecondaryDeviceId() != null && !getInstance().getSecondaryDeviceId().isEmpty();
    }

    public boolean isChatModeFlag() {
        return chatModeFlag;
    }

    public void setPingTime(long pingTime) {
        this.pingTime = pingTime;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setLocalPort(short localPort) {
        this.localPort = localPort;
    }

    public void setDemo(boolean demo) {
        this.demo = demo;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public long getDataSyncTimestamp() {
        return dataSyncTimestamp;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setSipPort(int sipPort) {
        this.sipPort = sipPort;
    }

    /**
     * Stores the URL, then calls a save that receives no argument.
     */
    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
        LocalInfoPrefs.saveBannerUrl();
    }

    public void setRemotePort(short remotePort) {
        this.remotePort = remotePort;
    }

    public void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    /**
     * Long.valueOf throws NumberFormatException for a null or non-numeric userId, and the result
     * is unboxed to long. getUserNumberLong, by contrast, falls back to 0.
     */
    public long getUserIdValue() {
        return Long.valueOf(userId);
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setSipType(int sipType) {
        this.sipType = sipType;
    }

    /**
     * Stores the note, then calls an argument-less save.
     */
    public void setServerNote(String serverNote) {
        this.serverNote = serverNote;
        LocalInfoPrefs.saveServerNote();
    }

    /**
     * Accepts null; hasStatusFlags and isFirstStatusFlagSet both treat null like an empty string.
     */
    public void setStatusFlags(String statusFlags) {
        this.statusFlags = statusFlags;
    }

    public void setLogged(boolean logged) {
        this.logged = logged;
    }

    public boolean isDirty() {
        return dirty;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public boolean isNetworkChanged() {
        return networkChanged;
    }

    public boolean isSuggestCC() {
        return suggestCC;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void setUploadFinishTime(long uploadFinishTime) {
        this.uploadFinishTime = uploadFinishTime;
    }

    /**
     * Persists as well as storing. isConnectedFlag reads a different field, connectedFlag, which
     * setConnectedFlag sets without persisting.
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
        LocalInfoPrefs.saveConnected(connected);
    }

    public Boolean getVipFlag() {
        return vipFlag;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    /**
     * Uses the country code from RegionConfig. Comparing from the literal side gives false, not an
     * exception, when that code is null.
     */
    public boolean isChinaRegion() {
        if ("CN".equals(RegionConfig.getInstance().getCountryCode())) {
            return true;
        }
        return false;
    }

    /**
     * Writes the current wall-clock time in milliseconds under "system", in the file that
     * readSystemPrefTime reads. commit writes synchronously on the calling thread and returns a
     * success flag that is not checked here.
     */
    public void saveSystemPrefTime() {
        SharedPreferences.Editor editor = DTApplication.getInstance()
                .getSharedPreferences("SYSTEM_SHAREPREFERENCE_NAME_FONTSIZE", Context.MODE_PRIVATE).edit();
        editor.putLong("system", System.currentTimeMillis());
        editor.commit();
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    /**
     * Stores the flag, then calls an argument-less save.
     */
    public void setActive(boolean active) {
        this.active = active;
        LocalInfoPrefs.saveActive();
    }

    public void setDataSyncTimestamp(long dataSyncTimestamp) {
        this.dataSyncTimestamp = dataSyncTimestamp;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    public Boolean getHasNewMsg() {
        return hasNewMsg;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public boolean isSoundOnFlag() {
        return soundOnFlag;
    }

    public void setLaunchCount(int launchCount) {
        this.launchCount = launchCount;
    }

    public void setSipVersion(String sipVersion) {
        this.sipVersion = sipVersion;
    }

    public void setWorking(boolean working) {
        this.working = working;
    }

    /**
     * Persists as well as storing.
     */
    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
        LocalInfoPrefs.saveAutoSave(autoSave);
    }

    /**
     * Logs the new value, stores it and saves it. setPortSucceeded writes the same field with no
     * log and no save.
     */
    public void setShowedPortSucceed(boolean showedPortSucceed) {
        TZLog.d("DtAppInfo", "setShowedPortSucceed, isShowedPortSucceed:" + showedPortSucceed);
        this.showedPortSucceed = showedPortSucceed;
        LocalInfoPrefs.saveShowedPortSucceed();
    }

    public int getLaunchCount() {
        return launchCount;
    }

    public Boolean getAutoRenew() {
        return autoRenew;
    }

    public long getLastCheckTime() {
        return lastCheckTime;
    }

    public boolean isMonitorFlag() {
        return monitorFlag;
    }

    public void setAudioCodecId(short audioCodecId) {
        this.audioCodecId = audioCodecId;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setRenew(boolean renew) {
        this.renew = renew;
    }

    /**
     * Only a change to false is persisted; setting true changes memory only. Example: calling
     * false then true leaves the field reading true, and nothing in this method clears what the
     * first call saved.
     */
    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
        if (!autoUpdate) {
            LocalInfoPrefs.saveAutoUpdateDisabled();
        }
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public short getAudioCodecId() {
        return audioCodecId;
    }

    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    public int getPageCount() {
        return pageCount;
    }

    public boolean isNeedSyncFD() {
        return needSyncFD;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Persists as well as storing.
     */
    public void setNetworkChanged(boolean networkChanged) {
        this.networkChanged = networkChanged;
        LocalInfoPrefs.saveNetworkChanged(networkChanged);
    }

    public void setAskPerm(boolean askPerm) {
        this.askPerm = askPerm;
    }

    public void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }

    public void setDst(boolean dst) {
        this.dst = dst;
    }

    public String getAppName() {
        return appName;
    }

    public Boolean getPremiumVerified() {
        return premiumVerified;
    }

    public int getSessionCount() {
        return sessionCount;
    }

    public boolean isPhoneVerified() {
        return phoneVerified;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    /**
     * Persists the credit as well as storing it; getCredit reads it back.
     */
    public void setCredit(long credit) {
        this.credit = credit;
        LocalInfoPrefs.saveCredit(credit);
    }

    public void setFirstRecordTime(long firstRecordTime) {
        this.firstRecordTime = firstRecordTime;
    }

    /**
     * Works like setAutoUpdate: only false is persisted, and true changes memory only, so nothing
     * here undoes an earlier saved false.
     */
    public void setSyncEnabled(boolean syncEnabled) {
        this.syncEnabled = syncEnabled;
        if (!syncEnabled) {
            LocalInfoPrefs.saveSyncDisabled();
        }
    }

    public void setConfigPath(String configPath) {
        this.configPath = configPath;
    }

    public long getBalance() {
        return balance;
    }

    public AdvertisingIdClient.Info getAdInfo() {
        return adInfo;
    }

    public int getTimezoneOffset() {
        return timezoneOffset;
    }

    /**
     * True only when deviceId, userIdentity and accessToken are each null or empty; any one
     * non-empty value makes it false. Example: deviceId "", userIdentity null and accessToken "x"
     * give false.
     */
    public boolean isEmptyIdentity() {
        return (((deviceId == null || ("").equals(deviceId)) && (userIdentity == null || ("").equals(userIdentity))) && (accessToken == null || "".equals(accessToken)));
    }

    public void setSecondaryDeviceId(String secondaryDeviceId) {
        this.secondaryDeviceId = secondaryDeviceId;
    }

    /**
     * Persists as well as storing.
     */
    public void setUnitBalance(long unitBalance) {
        this.unitBalance = unitBalance;
        LocalInfoPrefs.saveUnitBalance(unitBalance);
    }

    public void setLastRecordTime(long lastRecordTime) {
        this.lastRecordTime = lastRecordTime;
    }

    /**
     * Persists as well as storing; privateMode starts true.
     */
    public void setPrivateMode(boolean privateMode) {
        this.privateMode = privateMode;
        LocalInfoPrefs.savePrivateMode(privateMode);
    }

    public void setMarketNumber(String marketNumber) {
        this.marketNumber = marketNumber;
    }

    public String getSecondaryDeviceId() {
        return secondaryDeviceId;
    }

    public float getRatio() {
        return ratio;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    /**
     * The online status is read once from the shared instance and used for both country checks.
     * The two country tests cannot both hold, because one needs the code "US" and the other "GB".
     * Both branch results are logged on every call.
     */
    public boolean isDialInSupported() {
        int status = getInstance().getOnlineStatus();
        // Both country branches also need TelephonyUtil.hasPhoneNumber to be true. A "US" country
        // code accepts online status 0 or 1, and a "GB" code accepts 0 or 44. Any other country,
        // or a status outside the matching pair, gives false.
        boolean isInUS = isUsLocale() &&
                TelephonyUtil.hasPhoneNumber() &&
                (status == 0 || status == 1);

        // Same comparison as isUsLocale, made against "GB"; a null code gives false.
        boolean inUk = StringUtils.equals("GB", TelephonyUtil.getIsoCountryCode());
        boolean isInUK = inUk &&
                TelephonyUtil.hasPhoneNumber() &&
                (status == 0 || status == 44);

        TZLog.d("DtAppInfo", "isDialInSupported:: isInUs=" + isInUS + ", isInUK=" + isInUK);
        if (isInUS || isInUK) {
            return true;
        } else {
            return false; // we only support dialInNumber for USA and UK
        }
    }

    public void setVpsServer(String vpsServer) {
        this.vpsServer = vpsServer;
    }

    public void setSoundOnFlag(boolean soundOnFlag) {
        this.soundOnFlag = soundOnFlag;
    }

    /**
     * Writes nickName directly rather than through setNickName, then passes the new value to the
     * save call.
     */
    public void updateNickName(String nickName) {
        this.nickName = nickName;
        LocalInfoPrefs.saveIsFirstIn(nickName);
    }

    public void setNeedsAssist(boolean needsAssist) {
        this.needsAssist = needsAssist;
    }

    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    public String getVpsServer() {
        return vpsServer;
    }

    public long getTotalTraffic() {
        return totalTraffic;
    }

    public int getCarrierType() {
        return carrierType;
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    public void setVideoCodecId(short videoCodecId) {
        this.videoCodecId = videoCodecId;
    }

    public void setMonitorFlag(boolean monitorFlag) {
        this.monitorFlag = monitorFlag;
    }

    /**
     * Persists as well as storing; syncRecordTime also goes through here.
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
        LocalInfoPrefs.saveEndTime(endTime);
    }

    public short getVideoCodecId() {
        return videoCodecId;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public int getNetworkTypeCode() {
        return networkTypeCode;
    }

    public boolean isEventSentFlag() {
        return eventSentFlag;
    }

    /**
     * A value of 2 makes isNotCnLocale return true without any locale check.
     */
    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * Stores the time, then calls an argument-less save.
     */
    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
        LocalInfoPrefs.saveLastUpdateTime();
    }

    public int getLoginType() {
        return loginType;
    }

    public String getOperator() {
        return operator;
    }

    public int getConnectionType() {
        return connectionType;
    }

    public boolean isCanRetry() {
        return canRetry;
    }

    public void setUserIdentity(String userIdentity) {
        this.userIdentity = userIdentity;
    }

    public void setUnitType(int unitType) {
        this.unitType = unitType;
    }

    public void setStatusDetail(String statusDetail) {
        this.statusDetail = statusDetail;
    }

    /**
     * Stores the time, then calls an argument-less save.
     */
    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
        LocalInfoPrefs.saveLastSyncTime();
    }

    public String getUserIdentity() {
        return userIdentity;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public int getWifiLevel() {
        return wifiLevel;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    /**
     * No range check. isFirstStatusFlagSet tests this field for 1, isDialInSupported tests it for
     * 0, 1 and 44, and getIpCountryCode returns it as well.
     */
    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public void setDefaultBrand(String defaultBrand) {
        this.defaultBrand = defaultBrand;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public void setCallDisabled(boolean callDisabled) {
        this.callDisabled = callDisabled;
    }

    public String getCookie() {
        return cookie;
    }

    public String getServerNote() {
        return serverNote;
    }

    public int getCellLevel() {
        return cellLevel;
    }

    /**
     * Returns true at once when accessToken is non-empty or loginType is 2, without looking at any
     * locale. Otherwise it checks the country of the app's resource configuration locale, which is
     * a different source from the telephony code used by isUsLocale and the RegionConfig code used
     * by isChinaRegion. Example: no token, loginType 0 and locale zh_CN give false; en_US, or a
     * locale with no country, gives true.
     */
    public boolean isNotCnLocale() {
        String token = this.accessToken;
        if ((token != null && !"".equals(token)) || loginType == 2) {
            return true;
        }
        String country = DTApplication.getInstance().getResources().getConfiguration().locale.getCountry();
        boolean isInCn = StringUtils.equals("CN", country);
        return !isInCn;
    }

    /**
     * Memory only; updateDeviceId also persists the value.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setSyncRecords(ArrayList<String> syncRecords) {
        this.syncRecords = syncRecords;
    }

    /**
     * Persists as well as storing.
     */
    public void setLastCheckTime(long lastCheckTime) {
        this.lastCheckTime = lastCheckTime;
        LocalInfoPrefs.saveLastCheckTime(lastCheckTime);
    }

    /**
     * Stores the flag, then calls an argument-less save.
     */
    public void setNeedStartAccount(boolean needStartAccount) {
        this.needStartAccount = needStartAccount;
        LocalInfoPrefs.saveNeedStartAccount();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean isWorking() {
        return working;
    }

    public int getSimState() {
        return simState;
    }

    public boolean isEventSent() {
        return eventSent;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    /**
     * No range check. computeRatio substitutes 0.02 for any value below 0.00001.
     */
    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Only persists the given time; no field changes.
     */
    public void syncReportTime(long reportTime) {
        LocalInfoPrefs.saveReportTime(reportTime);
    }

    public String getRegionCode() {
        return regionCode;
    }

    public boolean isRenew() {
        return renew;
    }

    public int getRoamingState() {
        return roamingState;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public void setStunServer(String stunServer) {
        this.stunServer = stunServer;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * Stores the flag, then calls an argument-less save.
     */
    public void setHasApplied(boolean hasApplied) {
        this.hasApplied = hasApplied;
        LocalInfoPrefs.saveHasApplied();
    }

    public String getStunServer() {
        return stunServer;
    }

    public long getFirstRecordTime() {
        return firstRecordTime;
    }

    public long getLastRunTime() {
        return lastRunTime;
    }

    public boolean isDisplayed() {
        return displayed;
    }

    public void setLocalNumber(String localNumber) {
        this.localNumber = localNumber;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setReferral(String referral) {
        this.referral = referral;
    }

    public void setSessionCount(int sessionCount) {
        this.sessionCount = sessionCount;
    }

    public void setRegisterUrl(String registerUrl) {
        this.registerUrl = registerUrl;
    }

    public String getLocalNumber() {
        return localNumber;
    }

    public long getLastRecordTime() {
        return lastRecordTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isCallback() {
        return callback;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setNeedSyncFD(boolean needSyncFD) {
        this.needSyncFD = needSyncFD;
    }

    public void setSecondaryDeviceToken(String secondaryDeviceToken) {
        this.secondaryDeviceToken = secondaryDeviceToken;
    }

    public void setTimezoneOffset(int timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }

    /**
     * Writes the userId field that getUserIdValue parses; getUserId does not read it.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getNickName() {
        return nickName;
    }

    public long getUptime() {
        return uptime;
    }

    public boolean isRinging() {
        return ringing;
    }

    public void setDpi(float dpi) {
        this.dpi = dpi;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setReferral2(String referral2) {
        this.referral2 = referral2;
    }

    public void setChatModeFlag(boolean chatModeFlag) {
        this.chatModeFlag = chatModeFlag;
    }

    public String getPortalUrl() {
        return portalUrl;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setVdpi(float vdpi) {
        this.vdpi = vdpi;
    }

    public void setPhoneVerified(boolean phoneVerified) {
        this.phoneVerified = phoneVerified;
    }

    public void setDefaultFlag(Boolean defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

    public void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }

    /**
     * Stores the flag, then calls an argument-less save.
     */
    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
        LocalInfoPrefs.saveNeedUpdate();
    }

    public float getDpi() {
        return dpi;
    }

    public String getRouteCode() {
        return routeCode;
    }

    public boolean isAskPerm() {
        return askPerm;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public void setMonitor(boolean monitor) {
        this.monitor = monitor;
    }

    public void setCarrierType(int carrierType) {
        this.carrierType = carrierType;
    }

    public void setTrialOut(boolean trialOut) {
        this.trialOut = trialOut;
    }

    public float getVdpi() {
        return vdpi;
    }

    public String getStatusDetail() {
        return statusDetail;
    }

    public int getStepIndex() {
        return stepIndex;
    }

    public boolean isUseCellularData() {
        return useCellularData;
    }

    /**
     * setCookie changes memory only; this also persists the value it is given.
     */
    public void updateCookie(String cookie) {
        setCookie(cookie);
        LocalInfoPrefs.saveCookie(cookie);
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setNetworkTypeCode(int networkTypeCode) {
        this.networkTypeCode = networkTypeCode;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    /**
     * Clamps negative volumes to 0. A NaN volume also fails the >= test and becomes 0. Example:
     * -0.3 gives 0 and 0.7 gives 0.7.
     */
    public float computeVolume() {
        return (volume >= 0) ? volume : 0;
    }

    public String getDefaultBrand() {
        return defaultBrand;
    }

    public int getVibrateMode() {
        return vibrateMode;
    }

    public boolean isPaid() {
        return paid;
    }

    /**
     * setBalance changes memory only; this adds a save that receives the value.
     */
    public void updateBalance(long balance) {
        setBalance(balance);
        LocalInfoPrefs.saveBalance(balance);
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public void setVerifiedFlag(Boolean verifiedFlag) {
        this.verifiedFlag = verifiedFlag;
    }

    public void setDirtyCount(int dirtyCount) {
        this.dirtyCount = dirtyCount;
    }

    /**
     * Divides the clamped volume by brightness, using 0.02 in place of any brightness below
     * 0.00001, including zero and negative values, so the divisor is never zero. Example: volume
     * 0.5 gives 25.0 with brightness 0 and 2.0 with brightness 0.25, and a negative volume gives
     * 0. A NaN brightness is not below the limit, so the result is NaN.
     */
    public float computeRatio() {
        float currentBrightness = getBrightness();
        return computeVolume() / ((currentBrightness < 1e-05) ? 0.02f : currentBrightness);
    }

    public ArrayList<String> getSyncRecords() {
        return syncRecords;
    }

    public short getMediaPortStart() {
        return mediaPortStart;
    }

    public boolean isAutoSave() {
        return autoSave;
    }

    /**
     * setDeviceId changes memory only; this also persists. The deviceId field feeds
     * isEmptyIdentity, hasDeviceIdentity and getActivatedEmail.
     */
    public void updateDeviceId(String deviceId) {
        setDeviceId(deviceId);
        LocalInfoPrefs.saveDeviceId(deviceId);
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDisplayed(boolean displayed) {
        this.displayed = displayed;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getStatusText() {
        return statusText;
    }

    public short getMediaPortEnd() {
        return mediaPortEnd;
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    /**
     * Sets sessionToken, then calls an argument-less save; getLastAppVersion reads the same field.
     */
    public void updateSessionToken(String recentSession) {
        setSessionToken(recentSession);
        LocalInfoPrefs.saveSessionToken();
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setChatMode(boolean chatMode) {
        this.chatMode = chatMode;
    }

    public void setWifiLevel(int wifiLevel) {
        this.wifiLevel = wifiLevel;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public String getStunServerV2() {
        return stunServerV2;
    }

    public String getPayload() {
        return payload;
    }

    public String getCarrier() {
        return carrier;
    }

    public boolean isSkipped() {
        return skipped;
    }

    /**
     * Set-then-save wrapper; setNeedSyncFD alone changes memory only.
     */
    public void updateNeedSyncFD(boolean needSyncFD) {
        setNeedSyncFD(needSyncFD);
        LocalInfoPrefs.saveNeedSyncFD();
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setCellLevel(int cellLevel) {
        this.cellLevel = cellLevel;
    }

    public int getFreeNumberCount() {
        return freeNumberCount;
    }

    public String getReferral() {
        return referral;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public boolean isSyncEnabled() {
        return syncEnabled;
    }

    /**
     * Sets pushId, then calls an argument-less save; getUnverifiedEmail reads the same field.
     */
    public void updatePushId(String registerId) {
        setPushId(registerId);
        LocalInfoPrefs.savePushId();
    }

    public void setHangupCount(int hangupCount) {
        this.hangupCount = hangupCount;
    }

    public void setConnectedFlag(boolean connectedFlag) {
        this.connectedFlag = connectedFlag;
    }

    public void setSimState(int simState) {
        this.simState = simState;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public long getPingTime() {
        return pingTime;
    }

    public String getSecondaryDeviceToken() {
        return secondaryDeviceToken;
    }

    public int getBitrate() {
        return bitrate;
    }

    public boolean isPrivateMode() {
        return privateMode;
    }

    /**
     * Set-then-save wrapper over setPhoneVerified, which by itself changes memory only.
     */
    public void updatePhoneVerified(boolean phoneVerified) {
        setPhoneVerified(phoneVerified);
        LocalInfoPrefs.savePhoneVerified();
    }

    /**
     * Does not reset the hasDialIn cache. Once hasDialInNumber has returned true, passing null
     * here leaves that answer true.
     */
    public void setDialInInfo(DTDialInNumberInfo dialInInfo) {
        this.dialInInfo = dialInInfo;
    }

    public void setRoamingState(int roamingState) {
        this.roamingState = roamingState;
    }

    public int getSipPort() {
        return sipPort;
    }

    public String getReferral2() {
        return referral2;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public boolean isNeedsAssist() {
        return needsAssist;
    }

    /**
     * Sets canRetry, then passes the same value to the save.
     */
    public void updateCanRetry(boolean retry) {
        setCanRetry(retry);
        LocalInfoPrefs.saveNeedShowPostCallTestDialog(retry);
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setSuggestCC(boolean isSuggestCC) {
        this.suggestCC = isSuggestCC;
    }

    public void setLastRunTime(long time) {
        this.lastRunTime = time;
    }

    public int getSipType() {
        return sipType;
    }

    public Boolean getVerifiedFlag() {
        return verifiedFlag;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public boolean isConnectedFlag() {
        return connectedFlag;
    }

    /**
     * Set-then-save wrapper over setAllowed; allowed starts true.
     */
    public void updateAllowed(boolean allowed) {
        setAllowed(allowed);
        LocalInfoPrefs.saveAllowed();
    }

    public void setLastMessage(String message) {
        this.lastMessage = message;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setMaxRetry(int maxRetry) {}

    public void setRateLevel(int rateLevel) {}

    public void setLastSyncTimestamp(long timestamp) {}

    public void setReportLevel(int reportLevel) {}

    public void setAudioMode(int audioMode) {}

    public boolean isFeatureEnabled() {
        return true;
    }

    public void setAutoLogin(boolean autoLogin) {}

    public void setTestCountry(String country) {}

    public void setTestVipCountry(String country) {}

    public void setDemoCountry(String country) {}

    public void setDefaultData(String defaultData) {}

    public void setLogLevel(int logLevel) {}

    public void setTestSyncMode(boolean testSyncMode) {}

    public void setPremiumFlag(boolean premiumFlag) {}

    public void setSamplingRate(int samplingRate) {}

    public void setSageTimeout(long timeout) {}

    public void setNativeAcsId(int nativeAcsId) {}

    public void setLastTs(long lastTs) {}

    public void setContrast(float contrast) {}

    public void setDeadlineTime(long deadlineTime) {}

    public String getVoipNumber() {
        return voipNumber;
    }

    public void setVoipNumber(String voipNumber) {
        this.voipNumber = voipNumber;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getQuota() {
        return quota;
    }

    public void setQuota(int quota) {
        this.quota = quota;
    }

    public boolean getRewardFlag() {
        return rewardFlag;
    }

    public void setRewardFlag(boolean rewardFlag) {
        this.rewardFlag = rewardFlag;
    }

    public short getPinnedFlag() {
        return pinnedFlag;
    }

    public void setPinnedFlag(short pinnedFlag) {
        this.pinnedFlag = pinnedFlag;
    }

    public short getLanguageId() {
        return languageId;
    }

    public void setLanguageId(short languageId) {
        this.languageId = languageId;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public int getDialMode() {
        return dialMode;
    }

    public void setDialMode(int dialMode) {
        this.dialMode = dialMode;
    }

    public short getPriorityLevel() {
        return priorityLevel;
    }

    public void setPriorityLevel(short priorityLevel) {
        this.priorityLevel = priorityLevel;
    }

    public short getFlagValue() {
        return flagValue;
    }

    public void setFlagValue(short flagValue) {
        this.flagValue = flagValue;
    }

    public int getMsgLimit() {
        return msgLimit;
    }

    public void setMsgLimit(int msgLimit) {
        this.msgLimit = msgLimit;
    }

    public short getRingtoneId() {
        return ringtoneId;
    }

    public void setRingtoneId(short ringtoneId) {
        this.ringtoneId = ringtoneId;
    }

    public short getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(short badgeCount) {
        this.badgeCount = badgeCount;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean getAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getBindMode() {
        return bindMode;
    }

    public void setBindMode(int bindMode) {
        this.bindMode = bindMode;
    }

    public int getCallerType() {
        return callerType;
    }

    public int getCodecVersionCode() {
        return codecVersionCode;
    }

    public void setCodecVersionCode(int codecVersionCode) {
        this.codecVersionCode = codecVersionCode;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object's state.
     */
    public ArrayList<String> getContacts() {
        return contacts;
    }

    public void setContacts(ArrayList<String> contacts) {
        this.contacts = contacts;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public boolean getDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getFeatureTag() {
        return featureTag;
    }

    public void setFeatureTag(String featureTag) {
        this.featureTag = featureTag;
    }

    public boolean getForeground() {
        return foreground;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public long getHeartbeatTime() {
        return heartbeatTime;
    }

    public void setHeartbeatTime(long heartbeatTime) {
        this.heartbeatTime = heartbeatTime;
    }

    public boolean getHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean getInCall() {
        return inCall;
    }

    public void setInCall(boolean inCall) {
        this.inCall = inCall;
    }

    public boolean getInit() {
        return init;
    }

    public void setInit(boolean init) {
        this.init = init;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public long getLastCallTime() {
        return lastCallTime;
    }

    public void setLastCallTime(long lastCallTime) {
        this.lastCallTime = lastCallTime;
    }

    public String getLastError() {
        return lastError;
    }

    public void setLastError(String lastError) {
        this.lastError = lastError;
    }

    public boolean getLimited() {
        return limited;
    }

    public void setLimited(boolean limited) {
        this.limited = limited;
    }

    public boolean getLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public int getRetryCount2() {
        return retryCount2;
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public boolean getNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    public boolean getOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean getOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean getPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public long getPgsCallCount() {
        return pgsCallCount;
    }

    public void setPgsCallCount(long pgsCallCount) {
        this.pgsCallCount = pgsCallCount;
    }

    public long getFreeCallCount() {
        return freeCallCount;
    }

    public String getPhoneNumberForCompare() {
        return phoneNumberForCompare;
    }

    public boolean getPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean getPrivate() {
        return privateFlag;
    }

    public void setPrivate(boolean privateFlag) {
        this.privateFlag = privateFlag;
    }

    public boolean getPushEnabled() {
        return pushEnabled;
    }

    public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

    public String getRawAddress() {
        return rawAddress;
    }

    public void setRawAddress(String rawAddress) {
        this.rawAddress = rawAddress;
    }

    public boolean getReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public String getRegisterCode() {
        return registerCode;
    }

    public void setRegisterCode(String registerCode) {
        this.registerCode = registerCode;
    }

    public boolean getRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public void setSampleCount(int sampleCount) {
        this.sampleCount = sampleCount;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public String getSecondaryAddress() {
        return secondaryAddress;
    }

    public void setSecondaryAddress(String secondaryAddress) {
        this.secondaryAddress = secondaryAddress;
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public long getServerOffset() {
        return serverOffset;
    }

    public void setServerOffset(long serverOffset) {
        this.serverOffset = serverOffset;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public String getSubject() {
        return subject;
    }

    public String getTnNumber() {
        return tnNumber;
    }

    public boolean getTopChat() {
        return topChat;
    }

    public void setTopChat(boolean topChat) {
        this.topChat = topChat;
    }

    public String getUserPhoneNumber() {
        return userPhoneNumber;
    }

    public float getZoomScale() {
        return zoomScale;
    }

    public void setZoomScale(float zoomScale) {
        this.zoomScale = zoomScale;
    }

    public String getAccountEmail() {
        return accountEmail;
    }

    public boolean hasShownContactsDialog() {
        return shownContactsDialog;
    }

    public boolean isAvatarChanged() {
        return avatarChanged;
    }

    public void setAvatarChanged(boolean avatarChanged) {
        this.avatarChanged = avatarChanged;
    }

    public boolean isBindPhoneReminderPending() {
        return bindPhoneReminderPending;
    }

    public void setBindPhoneReminderPending(boolean bindPhoneReminderPending) {
        this.bindPhoneReminderPending = bindPhoneReminderPending;
    }

    public boolean isDeactivated() {
        // DeactivateManager.resetAfterDeactivate sets this flag (hidden) and the deactivated
        // dialog clears it once shown
        return hidden;
    }

    public boolean isPhoneNumberDeleted() {
        return phoneNumberDeleted;
    }

    public boolean isStandardCallQualityOptionEnabled() {
        return standardCallQualityOptionEnabled;
    }

    public boolean needRelogin() {
        return reloginNeeded;
    }

    public boolean needRecheckLogin() {
        return recheckLoginNeeded;
    }

    public void setAP(boolean ap) {
        this.ap = ap;
    }

    public void setAcceptCall(boolean acceptCall) {
        this.acceptCall = acceptCall;
    }

    public void setAllowedAddressBook(boolean allowedAddressBook) {
        this.allowedAddressBook = allowedAddressBook;
    }

    public void setAppInstallPath(String appInstallPath) {
        this.appInstallPath = appInstallPath;
    }

    public void setAppLastRunningDialogTime(long appLastRunningDialogTime) {
        this.appLastRunningDialogTime = appLastRunningDialogTime;
    }

    public void setAppVersionChanged(boolean appVersionChanged) {
        this.appVersionChanged = appVersionChanged;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public void setLastConfigVerCode(int lastConfigVerCode) {
        this.lastConfigVerCode = lastConfigVerCode;
    }

    public long getLastPaymentTime() {
        return lastPaymentTime;
    }

    public void setLastPaymentTime(long lastPaymentTime) {
        this.lastPaymentTime = lastPaymentTime;
    }

    public void setLastPaypalDeal(long lastPaypalDeal) {
        this.lastPaypalDeal = lastPaypalDeal;
    }

    public void setLocalFollowListVersion(int localFollowListVersion) {
        this.localFollowListVersion = localFollowListVersion;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNeedUpgrade(boolean needUpgrade) {
        this.needUpgrade = needUpgrade;
    }

    public void setOpenFromLocalPush(boolean openFromLocalPush) {
        this.openFromLocalPush = openFromLocalPush;
    }

    public void setPopChatCall(int popChatCall) {
        this.popChatCall = popChatCall;
    }

    public void setPopCreateGroup(int popCreateGroup) {
        this.popCreateGroup = popCreateGroup;
    }

    public void setRechargeTime(long rechargeTime) {
        this.rechargeTime = rechargeTime;
    }

    public void setRemoteVersionCode(int remoteVersionCode) {
        this.remoteVersionCode = remoteVersionCode;
    }

    public void setRiskRegionOfAPR(boolean riskRegionOfAPR) {
        this.riskRegionOfAPR = riskRegionOfAPR;
    }

    public void setSendFacebookTimes(int sendFacebookTimes) {
        this.sendFacebookTimes = sendFacebookTimes;
    }

    public void setServerTimeOffset(int serverTimeOffset) {
        this.serverTimeOffset = serverTimeOffset;
    }

    public boolean shouldShowCallIntroduction() {
        return showCallIntroduction;
    }

    public void setShowCallIntroduction(boolean showCallIntroduction) {
        this.showCallIntroduction = showCallIntroduction;
    }

    public void setShowForcedUpdate(boolean showForcedUpdate) {
        this.showForcedUpdate = showForcedUpdate;
    }

    public void setShowOptionalUpdate(boolean showOptionalUpdate) {
        this.showOptionalUpdate = showOptionalUpdate;
    }

    public void setTakenActionOnAskUpload(boolean takenActionOnAskUpload) {
        this.takenActionOnAskUpload = takenActionOnAskUpload;
    }

    public void setThisMonthPaypalDealTime(long thisMonthPaypalDealTime) {
        this.thisMonthPaypalDealTime = thisMonthPaypalDealTime;
    }

    public void setTimeoutMs(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public void setTotalPaypalDeal(float totalPaypalDeal) {
        this.totalPaypalDeal = totalPaypalDeal;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
    }

    public void setUpdateCheckTime(long updateCheckTime) {
        this.updateCheckTime = updateCheckTime;
    }

    public void setUpgradeMessage(String upgradeMessage) {
        this.upgradeMessage = upgradeMessage;
    }

    public void setUpgradeTitle(String upgradeTitle) {
        this.upgradeTitle = upgradeTitle;
    }

    public void setUpgradeUrl(String upgradeUrl) {
        this.upgradeUrl = upgradeUrl;
    }

    public String getBindFacebookId() {
        return bindFacebookId;
    }

    public void setBindFacebookId(String bindFacebookId) {
        this.bindFacebookId = bindFacebookId;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getFacebookUserId() {
        return facebookUserId;
    }

    public void setFacebookUserId(String facebookUserId) {
        this.facebookUserId = facebookUserId;
    }

    public void setFacebookBound(boolean facebookBound) {
        this.facebookBound = facebookBound;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public boolean getHasPermission() {
        return hasPermission;
    }

    public void setHasPermission(boolean hasPermission) {
        this.hasPermission = hasPermission;
    }

    public void setIsoCountryCode(String isoCountryCode) {
        this.isoCountryCode = isoCountryCode;
    }

    public void setMainAreaCode(int mainAreaCode) {
        this.mainAreaCode = mainAreaCode;
    }

    public void setMainCountryCode(short mainCountryCode) {
        this.mainCountryCode = mainCountryCode;
    }

    public void setMainPhoneNumber(String mainPhoneNumber) {
        this.mainPhoneNumber = mainPhoneNumber;
    }

    public int getMaxContacts() {
        return maxContacts;
    }

    public void setMaxContacts(int maxContacts) {
        this.maxContacts = maxContacts;
    }

    public String getMediaText() {
        return mediaText;
    }

    public void setMediaText(String mediaText) {
        this.mediaText = mediaText;
    }

    public void setSecondAreaCode(int secondAreaCode) {
        this.secondAreaCode = secondAreaCode;
    }

    public void setSecondCountryCode(short secondCountryCode) {
        this.secondCountryCode = secondCountryCode;
    }

    public void setSecondPhoneNumber(String secondPhoneNumber) {
        this.secondPhoneNumber = secondPhoneNumber;
    }

    public boolean getShowTip() {
        return showTip;
    }

    public void setShowTip(boolean showTip) {
        this.showTip = showTip;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public String getTempText() {
        return tempText;
    }

    public void setTempText(String tempText) {
        this.tempText = tempText;
    }

    public boolean getVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public int getVoiceLevel() {
        return voiceLevel;
    }

    public void setVoiceLevel(int voiceLevel) {
        this.voiceLevel = voiceLevel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPortalUrl(String portalUrl) {
        this.portalUrl = portalUrl;
    }

    /**
     * Callers name some properties of this class in a second way; the methods below reach the
     * same fields as the accessors above, so a value set under one name is read under the other.
     */
    public boolean hasVoipNumber() {
        // False for null or empty. voipNumber starts as "", so this stays false until a number is
        // set.
        return voipNumber != null && !voipNumber.isEmpty();
    }

    /**
     * Sets the field, then calls a PreferenceStore save that gets no argument. This persists to
     * PreferenceStore rather than LocalInfoPrefs.
     */
    public void updateGroupName(String groupName) {
        setGroupName(groupName);
        PreferenceStore.saveCallbackCallerNumber();
    }

    /**
     * Passes the value to PreferenceStore after setting it; getActivatedTime reads the same
     * joinTime field.
     */
    public void updateJoinTime(long joinTime) {
        setJoinTime(joinTime);
        PreferenceStore.saveActivatedDeviceIdTime(joinTime);
    }

    /**
     * Sets limited, then calls an argument-less PreferenceStore save; getDataTransferCompleted
     * reads the same field.
     */
    public void updateLimited(boolean limited) {
        setLimited(limited);
        PreferenceStore.saveIsDataTransferCompleted();
    }

    /**
     * Sets open, which starts true, then calls an argument-less PreferenceStore save.
     */
    public void updateOpen(boolean open) {
        setOpen(open);
        PreferenceStore.saveHistroyBindNeedToShow();
    }

    /**
     * Sets pushEnabled, which starts true, then calls an argument-less PreferenceStore save.
     */
    public void updatePushEnabled(boolean pushEnabled) {
        setPushEnabled(pushEnabled);
        PreferenceStore.saveIsMessageSetupPasswordNeedToShow();
    }

    /**
     * Passes the value on after setting it. The boolean getter further down that returns
     * acceptCall reads the same field.
     */
    public void updateAcceptCall(boolean acceptCall) {
        setAcceptCall(acceptCall);
        PreferenceStore.saveIsFbEmailBinded(acceptCall);
    }

    /**
     * setMuted changes memory only; this adds an argument-less PreferenceStore save.
     */
    public void updateMuted(boolean muted) {
        setMuted(muted);
        PreferenceStore.saveIsAllAnonymous();
    }

    /**
     * Goes through setExpireTime, which already saves through LocalInfoPrefs, and then calls a
     * PreferenceStore save as well, so one call writes to both stores.
     */
    public void updateExpireTime(long expireTime) {
        setExpireTime(expireTime);
        PreferenceStore.saveMessageSecondShowSetupPasswordTime();
    }

    /**
     * setEndTime stores the value and saves it through LocalInfoPrefs; the PreferenceStore call
     * after it is a second write, so this reaches both stores.
     */
    public void syncRecordTime(long recordTime) {
        setEndTime(recordTime);
        PreferenceStore.saveHistroyFirstShowBindTime();
    }

    /**
     * setStartTime changes memory only, so here the only persistence is the PreferenceStore call
     * that follows.
     */
    public void syncStartTime(long startTime) {
        setStartTime(startTime);
        PreferenceStore.saveHistroySecondShowBindTime();
    }

    /**
     * Only persists the given time; no field changes.
     */
    public void syncLastLogin(long lastLoginTime) {
        PreferenceStore.saveLastFreeCallReportQualityDialogTime(lastLoginTime);
    }

    /**
     * Only persists the given time; no field changes.
     */
    public void syncLastSeen(long lastSeenTime) {
        PreferenceStore.saveUploadPackageInfoLastTime(lastSeenTime);
    }

    /** The user number as a long; 0 while no number is stored. */
    public long getUserNumberLong() {
        // Long.parseLong throws NumberFormatException for null, empty, non-numeric or out-of-range
        // text, and each of those cases becomes 0. Examples: "8001" gives 8001, "+42" gives 42, ""
        // gives 0, and "99999999999999999999" exceeds the long range and gives 0.
        try {
            return Long.parseLong(userNumber);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * Same as getUserNumberLong, so it reads userNumber, not the userId field.
     */
    public long getUserIdAsLong() {
        return getUserNumberLong();
    }

    public String getAccessTokenValue() {
        return userIdentity;
    }

    public String getPhoneNumber() {
        return userIdentity;
    }

    public String getPrimaryPhoneNumber() {
        return voipNumber;
    }

    public String getBoundPhoneNumber() {
        return voipNumber;
    }

    public String getAlternativeNumber() {
        return lastMessage;
    }

    /**
     * Returns deviceId, with null turned into "".
     */
    public String getActivatedEmail() {
        return deviceId == null ? "" : deviceId;
    }

    /**
     * Returns pushId, with null turned into "".
     */
    public String getUnverifiedEmail() {
        return pushId == null ? "" : pushId;
    }

    public String getUnverifiedPhoneNumber() {
        return nickName;
    }

    public long getActivatedTime() {
        return joinTime;
    }

    public int getActivationType() {
        return sipPort;
    }

    public int getBindStatus() {
        return bindMode;
    }

    public int getTokenType() {
        return codecVersionCode;
    }

    public String getCurrentAppVersion() {
        return avatarUrl;
    }

    public String getClientVersion() {
        return avatarUrl;
    }

    public String getLastAppVersion() {
        return sessionToken;
    }

    public long getLastCheckinTime() {
        return timeoutMs;
    }

    public boolean getPreloaded() {
        return appVersionChanged;
    }

    public boolean hasEverPurchased() {
        return foreground;
    }

    public boolean isFacebookActivation() {
        return acceptCall;
    }

    public boolean isDataTransferNotifyEnabled() {
        return paused;
    }

    public boolean getDataTransferCompleted() {
        return limited;
    }

    public boolean getDataTransferedToOtherApp() {
        return notified;
    }

    public String getDataTransferWebUrl() {
        return registerCode;
    }

    public String getDeviceOtherNames() {
        return theme;
    }

    public String getOtherDeviceName() {
        return theme;
    }

    public String getFacebookId() {
        // Null turns into "" here, as in the two getters above that guard against null.
        return bindFacebookId == null ? "" : bindFacebookId;
    }

    public int getIpCountryCode() {
        return onlineStatus;
    }

    public long getPstnCallCount() {
        return pgsCallCount;
    }

    public short getDefaultCountryCode() {
        return countryCode;
    }

    public short getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(int countryCode) {
        // Takes an int, but the field is a short, so the cast keeps only the low 16 bits. Example:
        // 86 stays 86, but 40000 becomes -25536. getCountryCode and getDefaultCountryCode both
        // read this field.
        this.countryCode = (short) countryCode;
    }

    public void setIsAllowedAddressBook(boolean allowedAddressBook) {
        // Delegates to setAllowedAddressBook; both names write the same field.
        setAllowedAddressBook(allowedAddressBook);
    }

    public void setSecondPhoneAreaCode(int secondAreaCode) {
        // Delegates to setSecondAreaCode; both names write the same field.
        setSecondAreaCode(secondAreaCode);
    }

    public void setClientIp(String clientIp) {
        this.languageCode = clientIp;
    }

    public void setCountryIPRegion(String countryIPRegion) {
        this.carrier = countryIPRegion;
    }

    public void setIpCity(String ipCity) {
        this.inviteCode = ipCity;
    }

    public void setIpContinent(String ipContinent) {
        this.promoCode = ipContinent;
    }

    public void setIpISP(String ipISP) {
        this.featureTag = ipISP;
    }

    public boolean getPortSucceeded() {
        // Reads the showedPortSucceed field, the same one isShowedPortSucceed reads.
        return showedPortSucceed;
    }

    public void setPortSucceeded(boolean showedPortSucceed) {
        // Writes showedPortSucceed without the log line or the save that setShowedPortSucceed
        // adds, so a value set here is not persisted by this class.
        this.showedPortSucceed = showedPortSucceed;
    }

    /** Account info is present once the user is known by device, phone number or Facebook. */
    public boolean hasAccountInfo() {
        // Example: with deviceId empty, userIdentity empty and accessToken "t", isEmptyIdentity is
        // false, so this returns true.
        return !isEmptyIdentity();
    }

    /** Brand and model of this device, as "brand_model". */
    public String getDeviceBrandName() {
        // Joins Build.BRAND and Build.MODEL with an underscore; brand "acme" and model "X1" give
        // "acme_X1".
        return android.os.Build.BRAND + "_" + android.os.Build.MODEL;
    }

    /** The user agent web requests send; the system's own while none is set. */
    public String getRedirectUrl() {
        // A non-null redirectUrl is returned even when it is empty. Otherwise the http.agent
        // system property is used, or an empty string when that property is unset.
        return redirectUrl != null ? redirectUrl : System.getProperty("http.agent", "");
    }

    /**
     * The get* boolean accessors from here on read the same fields as the is* accessors above, so
     * either form gives the same value.
     */
    public boolean getActivated() {
        return activated;
    }

    public boolean getActive() {
        return active;
    }

    public boolean getAllowed() {
        return allowed;
    }

    public boolean getAutoSave() {
        return autoSave;
    }

    public boolean getAutoUpdate() {
        return autoUpdate;
    }

    public boolean getCallback() {
        return callback;
    }

    public boolean getCanRetry() {
        return canRetry;
    }

    public boolean getConfirmed() {
        return confirmed;
    }

    public boolean getDemo() {
        return demo;
    }

    public boolean getDirty() {
        return dirty;
    }

    public boolean getDisplayed() {
        return displayed;
    }

    public boolean getEventSent() {
        return eventSent;
    }

    public boolean getLoaded() {
        return loaded;
    }

    public boolean getLoggedIn() {
        return loggedIn;
    }

    public boolean getMonitor() {
        return monitor;
    }

    public boolean getMuted() {
        return muted;
    }

    public boolean getPaid() {
        return paid;
    }

    public boolean getPremium() {
        return premium;
    }

    public boolean getRecording() {
        return recording;
    }

    public boolean getSkipped() {
        return skipped;
    }

    public boolean getSoundOn() {
        return soundOn;
    }

    public boolean getSyncEnabled() {
        return syncEnabled;
    }

    public boolean getWaiting() {
        return waiting;
    }

    /**
     * The instance is created when this nested class is first initialized, which happens on the
     * first getInstance call unless other code reads SingletonHolder.singleton first. That field
     * is public, so it can also be read directly.
     */
    public static class SingletonHolder {
        /**
         * Built once during class initialization. The field is final, so the reference never
         * changes, but every field of the instance stays mutable.
         */
        public static final AppInfo singleton = new AppInfo();

        public static AppInfo getInstance() {
            return singleton;
        }
    }
}
