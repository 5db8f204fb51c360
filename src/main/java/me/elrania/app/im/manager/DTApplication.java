/*
 * Acts as the process-wide Android application object. At start it loads the native client, then
 * sets up storage, threads, push, analytics, ads and device config, and preloads contact,
 * conversation and invite data on AsyncTask threads. It tracks foreground, background, idle and
 * call flags that other code reads through the static instance. Connection callbacks registered at
 * start turn connect, disconnect, signal and network changes into reconnect attempts, broadcasts
 * and EventBus events. Going to background arms a ten-minute timer that disconnects when no call
 * or realtime voice playback is active, so the next foreground reconnects to the last address
 * instead of starting fresh.
 */
package me.elrania.app.im.manager;

import com.hjq.permissions.XXPermissions;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;

import com.elrania.adlibrary.utils.VideoInterstitialConfigManager;
import com.dt.client.android.analytics.DTEventManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.ads.AdManager;
import app.ads.NewOfferManager;
import app.ads.ShowcaseAdDisplayManager;
import app.ads.config.AdSdk;
import alarm.CreditsExpireAlarmMgr;
import alarm.OpenAppAlarmMgr;
import app.analytics.FirebaseEvents;
import app.analytics2.AnalyticsTracker;
import app.areacode.manager.AreaCodeManager;
import app.cache.CacheStore;
import app.settings.AppConstants;
import app.cache.connect.ConnectListener;
import app.cache.connect.Connector;
import app.cache.connect.NetworkSnapshot;
import app.cache.connect.NetworkSnapshotListener;
import app.cache.connect.SignalLevelListener;
import app.call.CallManager;
import app.call.PrecallNetworkTest;
import app.call.feedback.CallQualityFeedbackStore;
import app.callhistory.db.DBContactManager;
import app.callhistory.db.DbWriteThread;
import contacts.ContactChangeHandler;
import app.conversation.ConversationManager2;
import app.conversation.PrivateNumberSmsCloseAdCache;
import app.core.AppConfig;
import app.core.AppInfo;
import app.core.ClientInfoCollector;
import app.core.ContactDataMgr;
import app.core.FavoriteMessageManager;
import app.core.HdImageManager;
import app.core.NetUsageManager;
import app.core.NotificationSettings;
import app.core.UnblockUserManager;
import app.core.UnknownUserManager;
import app.core.UnreadManager;
import app.core.UploadAdDataManager;
import app.core.VoiceTimerManager;
import app.data.setting.AppForegroundEvent;
import app.data.setting.Duration;
import app.data.setting.ScreenOffTimeoutEvent;
import app.deviceconfig.DeviceConfigManager;
import app.events.ClientDisconnectedEvent;
import me.elrania.app.im.event.NetworkReachableEvent;
import app.facebook.FacebookManager;
import app.feature2.FeatureFlag;
import app.followlist.FollowListManager;
import app.group.GroupServiceManager;
import i.a.a.a.notifysettings.CustomNotificationSettingCache;
import app.permission.PermissionRequestHandler;
import app.galderia.GaldeRiaDataManager;
import app.galderia.GaldeRiaNumberManager;
import app.ptt.PushToTalkManager;
import app.push.PushManager;
import app.storage.KvStore;
import i.a.a.a.supplier.DefaultSupplier;
import i.a.a.a.supplier.Supplier;
import app.talk.TalkManager;
import app.task.TaskManager;
import app.task.UpdateFacebookContactsTask;
import app.util.AdsCacheCleaner;
import app.util.AndroidCompat;
import app.util.AppStorage;
import app.util.BroadcastActions;
import app.util.ClientInfoUploader;
import app.util.ClockUtil;
import app.util.CountryCodes;
import app.util.DebugLogger;
import app.util.LocalInfoPrefs;
import app.util.MoreSettingsStore;
import app.util.MoreUsagePrefs;
import app.util.NetworkUtil;
import app.permission.PermissionHelper;
import app.util.ServicePolicyPrefs;
import app.util.StartupTasks;
import app.util.TaskExecutor;
import app.util2.UuidProvider;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;

import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.ad.AdConfig;
import me.elrania.app.im.ad.AppInstallReceiver;
import me.elrania.app.im.invite.InviteFriendMgr;
import me.elrania.app.im.push.CoreService;
import me.elrania.app.im.receiver.HandsetPlugReceiver;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DTTimer;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.util.VPNChecker;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.ConnectReason;
import me.syvovik.im.core.connect.DisconnectedExtCode;
import me.syvovik.im.core.connect.NetworkMonitor;
import me.syvovik.im.core.connect.NetworkStatus;
import me.syvovik.im.core.connect.SignalLevelChangeType;

/**
 * Implements the timer listener so the background timer can call back into onTimer directly; the
 * screen-off and countdown timers use their own anonymous listeners instead.
 */
public class DTApplication extends Application implements DTTimer.OnTimerListener {

    static public String TAG = DTApplication.class.getSimpleName();

    /**
     * Captured when the class loads and used as the first foregroundTime, so
     * couldShowConnectStatus measures its grace period from process start until the first switch
     * to foreground.
     */
    public static final long launchTime = System.currentTimeMillis();
    /**
     * Assigned in attachBaseContext, before onCreate runs, so code reached during the rest of
     * startup can already use getInstance.
     */
    static private DTApplication instance = null;
    /**
     * Set to true in onCreate and changed only through setInBackground; read by the secondary
     * connect check, the background timer callback and the disconnect handler.
     */
    private boolean inBackground;
    private boolean focused;
    /**
     * Starts true and is set true again by the screen-off timer after three minutes; setIdle is
     * the only way to clear it.
     */
    private boolean idle = true;
    /**
     * Non-null only between startBackgroundTimer and either its firing or cancelBackgroundTimer;
     * onTimer compares each fired timer against it with equals to tell it apart.
     */
    private DTTimer backgroundTimer = null;
    private DTTimer screenOffTimer = null;

    /**
     * Created in onCreate right after the init hook; getNetworkHelper and getTaskManager both
     * return this same object, and setupAccountData queues a Facebook contacts update on it.
     */
    private TaskManager networkHelper;
    private Activity currentActivity;
    private boolean notifyPending = false;

    private DTActivity dtActivity;
    private boolean connectedToCall = false;
    private Handler mainHandler;
    /**
     * Replaced with a DefaultSupplier by initAppState during onCreate; setAppState lets other code
     * swap in a different supplier later.
     */
    private Supplier appState;
    /**
     * Receivers in this list are unregistered in onTerminate; registerPackageReceiver is the only
     * method in this class that adds to it.
     */
    private List<BroadcastReceiver> registeredReceivers = new ArrayList<BroadcastReceiver>();
    private boolean enabled = true;
    /**
     * Guard for runSyncOnce, read and written only inside its synchronized block, so a nested call
     * on the same thread returns at once while calls from other threads wait for the lock and then
     * run.
     */
    private boolean isSyncing;
    /**
     * Opened lazily by saveRemainingTime on its first call and reused afterwards.
     */
    private SharedPreferences localSettings;
    /**
     * Repeating one-second timer owned by startCountdown; it is stopped and cleared either when a
     * new countdown starts or when the stored time reaches zero or below.
     */
    private DTTimer countdownTimer;
    private boolean notified = false;
    /**
     * Set when the background timer disconnects; on the next foreground switch it selects
     * redoConnectWithLastIp over reconnectNow, and while set it makes couldShowConnectStatus
     * return false.
     */
    private boolean needRedoConnect;
    /**
     * Returns the object stored in attachBaseContext; if called before that it logs and ends the
     * whole process with System.exit instead of returning null, so callers never receive null.
     */
    public static DTApplication getInstance()
    {
        if (instance == null) {
            TZLog.e(TAG, "sInstance is null!!!");
            System.exit(0);
        }
        return instance;
    }

    /**
     * Stores the instance before installing MultiDex, so the static accessor works from the
     * earliest point the framework hands out this object, well before onCreate.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
        MultiDex.install(this);
    }

    /**
     * Registered in onCreate for screen off and on. Screen off restarts a three-minute one-shot
     * timer that marks the app idle; screen on only cancels a pending timer and never sets idle
     * back to false.
     */
    BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // On API 24 and later connectivity broadcasts also reach this receiver through the
            // shared filter, but they match neither branch and are ignored here.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // Any pending timer is stopped first so repeated screen-off broadcasts restart the
                // three-minute countdown instead of stacking several timers.
                if (screenOffTimer != null) {
                    screenOffTimer.stop();
                    screenOffTimer = null;
                }

                // register a 3 minutes timer to make app in idle state.
                screenOffTimer = new DTTimer(3 * 60 * 1000, false, new DTTimer.OnTimerListener() {
                    @Override
                    public void onTimer(DTTimer timer) {
                        // Idle is set even during a call; only the timeout event is held back
                        // while connectedToCall is true, so screen off with a call active leaves
                        // idle true after three minutes but posts nothing.
                        setIdle(true);
                        if (!isConnectedToCall()) {
                            EventBus.getDefault().post(new ScreenOffTimeoutEvent());
                        }
                    }
                });
                screenOffTimer.start();

            }  else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                if (screenOffTimer != null) {
                    screenOffTimer.stop();
                    screenOffTimer = null;
                }

            }
        }
    };

    /**
     * The Handler uses the no-argument constructor, which binds it to the Looper of the
     * constructing thread, the main thread for an Application; postOnMain and postDelayedOnMain
     * depend on that.
     */
    public DTApplication() {
        super();
        mainHandler = new Handler();
    }

    /**
     * If the native client fails to load, onCreate returns right after logging, so only the screen
     * receiver, app state, init hook, task manager, ad config, country codes, log folders and
     * local properties exist; everything from StartupTasks onward is skipped, including threads,
     * the core service, connection callbacks, analytics and the package receiver.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        DTSystemContext.readUuidFromKeyStore();
        // The process starts marked as background and stays so until setInBackground(false) is
        // called, so a fresh start is treated as background by the secondary connect check and the
        // disconnect handler.
        inBackground = true;

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);

        // Connectivity changes join the same filter only on API 24 and later; on older versions
        // the receiver sees screen events only.
        if (Build.VERSION.SDK_INT >= 24) {
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }

        registerReceiver(screenReceiver, filter);

        // App state is set before the overridable init hook runs, so a subclass hook can read or
        // replace it.
        initAppState();
        onInitHook();

        networkHelper = new TaskManager();

        VideoInterstitialConfigManager.initVideoInterstitialConfig(DtUtil.getLocalISOCountryCode(), this, TZLog.isDbg());
        String versionName = DtUtil.getAppVersionName();
        // Every non-digit character becomes a dash, e.g. version name 3.1.2 becomes 3-1-2, and
        // that string is what setAvatarUrl receives.
        versionName = versionName.replaceAll("[^\\d]", "-");
        AppInfo.getInstance().setAvatarUrl(versionName);
        // Country codes load only if not yet loaded, so a second run in the same class loader
        // keeps the existing table.
        if (CountryCodes.countryCodes == null) {
            CountryCodes.init();
        }
        AppStorage.createLogDirs();
        LocalInfoPrefs.loadLocalProperties();
        // The Crashlytics key is set only when an account id is present; IllegalStateException or
        // NullPointerException from Crashlytics is logged and startup carries on.
        if (!"".equals(AppInfo.getInstance().getAccountId())) {
            try {
                FirebaseCrashlytics.getInstance().setCustomKey("elrania_id", AppInfo.getInstance().getAccountId());
            } catch(IllegalStateException e) {
                TZLog.e(TAG, e.toString());
            } catch(NullPointerException e) {
                TZLog.e(TAG, e.toString());
            }
        }
        TpClient.getInstance().init(DTSystemContext.getDocumentHomeFolder());
        // When the native library did not load, startup stops here and none of the later modules,
        // threads, receivers or callbacks are set up.
        if (!TpClient.isLoaded()) {
            DebugLogger.logFlag("acme so should not load failed", false);
            return;
        }

        StartupTasks.run();

        AdsCacheCleaner.clearAdsCacheAsync(false);

        MoreSettingsStore.loadSettings();
        MoreUsagePrefs.loadUsage();
        CallQualityFeedbackStore.loadState();

        // Facebook is initialized only after the service policy has been agreed to; otherwise it
        // is left uninitialized for this process.
        if (ServicePolicyPrefs.isPolicyAgreed()) {
            FacebookManager.getInstance().init(getApplicationContext());
        }

        // The executor and the database writer are threads started only from the NEW state,
        // because Thread.start throws IllegalThreadStateException on a thread that has already
        // been started.
        if (TaskExecutor.getInstance().getState() == Thread.State.NEW) {
            TaskExecutor.getInstance().start();
        }

        if (DbWriteThread.getInstance().getState() == Thread.State.NEW) {
            DbWriteThread.getInstance().start();
        }

        // Both preloads run on AsyncTask threads; PreloadTask registers the contacts observer in
        // onPostExecute, so the observer exists only after that preload has finished.
        preloadInviteData();

        new PreloadTask().execute();


        initCoreModules();

        startCoreService();

        DeviceConfigManager.getInstance().initialize();

        TpClient.getInstance().setDeviceAudioMode();

        AdsCacheCleaner.removeLogsAsync(true);

        GroupServiceManager.getInstance().loadGroupCache();
        VoiceTimerManager.getInstance().checkAllTimers(getApplicationContext());

        FavoriteMessageManager.getInstance().refreshFavorites();
        DtUtil.getGADInfoAndPingTime();


        // The headset receiver goes through the overridden registerReceiver but is not added to
        // registeredReceivers.
        HandsetPlugReceiver headsetReceiver = new HandsetPlugReceiver();
        IntentFilter headsetFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");
        registerReceiver(headsetReceiver, headsetFilter);

        // VPN state and the Mobile Ads SDK start on their own named threads so onCreate does not
        // wait on them; the ads completion callback does nothing with the status.
        new Thread(new Runnable() {
            @Override
            public void run() {
                VPNChecker.getInstance().updateVpnConnectionState();
            }
        }, "VPNChecker").start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                MobileAds.initialize(DTApplication.this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {

                    }
                });
            }
        }, "MobileAds").start();

        KvStore.getInstance().init(this);

        // Connect, disconnect, signal and network listeners are attached only after the core
        // service has been started and KvStore is initialized.
        registerConnectionCallbacks();
        initAnalytics();
        initAdsSdk();

        // The native client's device id becomes the Crashlytics user id; any exception is printed
        // and ignored.
        try {
            FirebaseCrashlytics.getInstance().setUserId(TpClient.getInstance().getDeviceId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        registerPackageReceiver();
        // From here on, permission requests made through XXPermissions pass through
        // PermissionRequestHandler.
        XXPermissions.setInterceptor(new PermissionRequestHandler());
    }


    /**
     * Only push initialization runs here, and onCreate calls it just before starting the core
     * service.
     */
    private void initCoreModules() {
        PushManager.getInstance().initializePush();
    }

    static public String getTag() {
        return TAG;
    }

    /**
     * Branches on the reward flag. Without it, phone contacts are synced into the database and
     * rebuilt in memory; with it, app friends, the follow list, unblock list and HD image sync
     * load, a Facebook contacts update is queued when not in debug and a token exists, and phone
     * contacts are read, diffed and rebuilt. Any exception is logged with its stack trace and
     * swallowed, leaving the rest of that branch undone.
     */
    private void setupAccountData() {
        try {
            if (!AppInfo.getInstance().getRewardFlag()) {
                FollowListManager.getInstance().reloadFromDb();
                DBContactManager.syncPhoneContacts();

                if (AppInfo.getInstance().getRewardFlag()) {
                    ContactDataMgr.getInstance().parsePhoneNumbersOfSystemContacts();
                }

                ContactDataMgr.getInstance().setGroupsLoaded(true);
                ContactDataMgr.getInstance().rebuildPhoneContacts();

            } else {
                DBContactManager.resetContactQueryState();
                DBContactManager.loadElraniaFriends();
                DBContactManager.initElraniaContactList();
                FollowListManager.getInstance().reloadFromDb();
                UnblockUserManager.getInstance().init();
                HdImageManager.getInstance().resumeHdImageSync();
                if (!AppInfo.getInstance().getDebug()) {
                    if (!AppInfo.getInstance().getAccessTokenValue().equals("")) {
                        UpdateFacebookContactsTask updateFbTask = new UpdateFacebookContactsTask();
                        // Queued on networkHelper, which onCreate creates before PreloadTask or
                        // prepareContacts can reach this code.
                        getNetworkHelper().enqueue(updateFbTask);
                    }
                }

                DBContactManager.readPhoneContacts();
                new ContactChangeHandler(false).checkContacts();
                ContactDataMgr.getInstance().rebuildPhoneContacts();
            }
        } catch (Exception e) {
            DebugLogger.logBoolean("exception occured e = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e), true);
        }
    }

    /** Loads the contact data the way preloading does, once the contacts permission is held. */
    public void prepareContacts() {
        if (hasReadContactsPermission()) {
            setupAccountData();
        }
    }

    /** Reads the phone's contacts into the app, as the start does once the contacts permission is held. */
    public void readSystemContacts() {
        DBContactManager.readPhoneContacts();
        new ContactChangeHandler(false).checkContacts();
        ContactDataMgr.getInstance().rebuildPhoneContacts();
    }

    /**
     * Shared by prepareContacts and PreloadTask so both gate contact loading on the same
     * READ_CONTACTS check.
     */
    private boolean hasReadContactsPermission() {
        return PermissionHelper.hasPermissions(Manifest.permission.READ_CONTACTS);
    }

    public boolean isInBackground() {
        return inBackground;
    }

    public boolean isFocused() {
        return focused;
    }

    public boolean isIdle() {
        return idle;
    }

    public boolean isNotifyPending() {
        return notifyPending;
    }

    public boolean isConnectedToCall() {
        return connectedToCall;
    }

    public boolean isNotified() {
        return notified;
    }

    /**
     * Empty hook in this class; the flag passed in is not stored.
     */
    public void onVisibilityHook(boolean notified) {

    }

    /**
     * Called from onCreate after app state is set and before the task manager exists; empty here
     * so a subclass can add startup work at that point.
     */
    public void onInitHook() {

    }

    public void onCallHook(boolean connectedToCall) {

    }

    /**
     * Loads stored GaldeRia list data and pending invite requests on an AsyncTask thread, only
     * when the reward flag is set; otherwise the task does nothing.
     */
    public void preloadInviteData() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (AppInfo.getInstance().getRewardFlag()) {
                    GaldeRiaDataManager.getInstance().loadListDataFromDB();
                    InviteFriendMgr.getInstance().loadOlInviteFriendRequest();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Listens for package installs and removals; the package data scheme is needed because those
     * broadcasts carry a package URI, and a filter without a scheme would not match them.
     */
    private void registerPackageReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");

        AppInstallReceiver appInstallReceiver = new AppInstallReceiver();
        registerReceiver(appInstallReceiver, intentFilter);
        registeredReceivers.add(appInstallReceiver);
        TZLog.i(TAG, "complete AppInstallReceiver register");
    }

    /**
     * A non-static inner task, so it holds the application and can call its private helpers such
     * as setupAccountData and registerContactsObserver.
     */
    public class PreloadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Area codes are initialized and the conversation manager singleton is created before
            // any contact data loads.
            AreaCodeManager.getInstance().initialize();
            ConversationManager2.getInstance();

            // Account contact data loads only with the contacts permission; without it,
            // prepareContacts can run the same load later.
            if (hasReadContactsPermission()) {
                setupAccountData();
            }
            if (AppInfo.getInstance().getRewardFlag()) {
                UnknownUserManager.getInstance().loadUnknownUsers();
                UnreadManager.getInstance().syncUnread();
                ShowcaseAdDisplayManager.getInstance().loadShowcaseMap();
                PrivateNumberSmsCloseAdCache.getInstance().reload();
                CustomNotificationSettingCache.getInstance().reloadFromDb();
            }

            // A leftover packets.log in the log folder is deleted on each start; any error is
            // ignored so preloading still completes.
            try {
                File f = new File(TZLog.getLogDirPath() + "packets.log");
                if (f.exists()) {
                    f.delete();
                }
            } catch (Throwable t) {
                // ignore
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            registerContactsObserver();
        }
    }

    /**
     * Watches the contacts provider including its descendant URIs. The observer gets a null
     * Handler, so onChange runs on a binder thread, not the main thread; a failure to register is
     * swallowed and the app runs without it.
     */
    private void registerContactsObserver() {
        try {

            getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true,
                    new ContentObserver(null) {
                        @Override
                        public void onChange(boolean selfChange) {
                            super.onChange(selfChange);
                            // Without the reward flag, contact changes are logged and otherwise
                            // ignored.
                            if (!AppInfo.getInstance().getRewardFlag()) {
                                TZLog.i(TAG, "initContactsObserver not activate return");
                                return;
                            }
                            // The handler is built with true here, unlike the false used by the
                            // startup and on-demand reads.
                            ContactChangeHandler handler = new ContactChangeHandler(true);
                            handler.checkContacts();
                            ContactDataMgr.getInstance().rebuildElraniaContacts();
                            ContactDataMgr.getInstance().rebuildPhoneContacts();
                        }

                        @Override
                        public boolean deliverSelfNotifications() {
                            return true;
                        }

                    });
        } catch(Throwable t) {
            // the contacts observer is skipped if registration fails
        }
    }

    /**
     * Firebase events start first, then the event manager builder receives device, country and
     * debug settings and starts with a push limit of 10 and push time of 1. The user id is added
     * only when the user number parses as a long; a non-numeric value is logged and skipped while
     * the rest still starts. Any other exception is logged and analytics stays off.
     */
    private void initAnalytics() {
        FirebaseEvents.INSTANCE.init(this);
        try{
            DTEventManager.Builder builder = new DTEventManager.Builder(this)
                    .setPushUrl("https://collector.example/report/log/async")
                    .setSensitiveFields(false)
                    .setPushToken(NotificationSettings.getInstance().getRingtoneName())
                    .setAppName("Nimbus")
                    .setDebug(TpClient.getInstance().isDevMode())
                    .setCountryCode(DtUtil.getLocalISOCountryCode())
                    .setDeviceId(TpClient.getInstance().getDeviceId());
            try {
                builder.setUserId(Long.parseLong(AppInfo.getInstance().getUserNumber()));
            } catch (NumberFormatException e) {
                TZLog.i(TAG, "initAnalytics user number not set: " + e.toString());
            }
            builder.setPushLimitNum(10)
                    .setPushTime(1).start();
        }catch (Exception e){
            TZLog.e(TAG, e.toString());
        }
    }

    /**
     * Builds the ads SDK with the local country code and the app key constant, with debug always
     * off.
     */
    private void initAdsSdk() {
        AdSdk.Builder builder = new AdSdk.Builder(this);
        builder.setCountryCode(DtUtil.getLocalISOCountryCode());
        builder.setAppKey(AppConstants.sdkKey);
        builder.setDebug(false);
        builder.build();
    }

    /**
     * The whole resync runs under the application's monitor. When fewer than 5 phone contacts are
     * held in memory it first syncs phone contacts into the database, e.g. 3 cached contacts
     * trigger that sync and 5 do not. The finally block clears the flag even if a step throws, so
     * the exception reaches the caller but later calls still run.
     */
    public void runSyncOnce() {
        synchronized (this) {
            if (isSyncing) {
                return;
            }

            isSyncing = true;

            try {
            // Clears the read flag and the query state before reading again, so the following read
            // does not reuse earlier results.
            ContactDataMgr.getInstance().setSystemContactsRead(false);
            DBContactManager.resetContactQueryState();
            if (ContactDataMgr.getInstance().getPhoneContacts().size() < 5) {
                DBContactManager.syncPhoneContacts();
            }
            FollowListManager.getInstance().reloadFromDb();
            DBContactManager.readPhoneContacts();
            ContactDataMgr.getInstance().rebuildPhoneContacts();
            } finally {
                isSyncing = false;
            }
        }
    }

    /**
     * Writes the time both to the local preferences file and to NotificationSettings;
     * getStoredRemainingTime reads only from NotificationSettings. commit writes synchronously on
     * the calling thread, which for the countdown is the thread the timer calls back on.
     */
    private void saveRemainingTime(long time) {

        if (localSettings == null) {
            localSettings = getSharedPreferences("local_more_settings", MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = localSettings.edit();

        editor.putLong("passwordWrongTimerRemainingTime", time);
        NotificationSettings.getInstance().setLastNotifyTime(time);
        editor.commit();
    }

    private long getStoredRemainingTime() {
        return NotificationSettings.getInstance().getLastNotifyTime();
    }

    public void setAppState(Supplier appState) {
        this.appState = appState;
    }


    /**
     * True only when more than reconnectDelay has passed since foregroundTime and no redo connect
     * is pending, e.g. foreground at 1,000,000 ms and a check at 1,008,000 ms gives 8,000 ms,
     * which is under 10,000, so false and no DISCONNECTED broadcast is sent.
     */
    public boolean couldShowConnectStatus() {
        boolean couldShowConnectStatus = ((System.currentTimeMillis()  - foregroundTime) > reconnectDelay && !needRedoConnect);
        TZLog.i(TAG, "couldShowConnectStatus is " + couldShowConnectStatus + ", needRedoConnectWithPreIpAndPort is " + needRedoConnect);
        return couldShowConnectStatus;
    }

    /**
     * Installs the connector listener, two connect checks, a signal listener and a network
     * listener; all of them read shared flags through this instance or the static accessor.
     */
    private void registerConnectionCallbacks() {
        Connector.INSTANCE.addConnectListener(new  ConnectListener() {

            @Override
            public void onConnectFailed(int status) {
                // For users matching isUAEuser each failure is tracked with an extra of
                // address-anti-secure-vpn, each flag 1 or 0, e.g. address A with only VPN active
                // gives A-0-0-1.
                if (DtUtil.isUAEuser()) {
                    final int anti = DeviceConfigManager.getInstance().isAntiDPIEnabled() ? 1 : 0;
                    final int secure = DeviceConfigManager.getInstance().isSocketSecureEnabled() ? 1 : 0;
                    final int vpn = DtUtil.checkVPNConnectionByNetworkInterface() ? 1 : 0;
                    final String extra = Connector.INSTANCE.getConnectingAddress() + "-" + anti + "-" +
                            secure + "-" + vpn;
                    AnalyticsTracker.getInstance().trackEventRouted("connection",
                            "uae_connection_failed", extra, 0L);
                }

                // The CONNECT_FAILED broadcast goes out before the manager is told, for every
                // failure status.
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.CONNECT_FAILED));


                AppConnectionManager.getInstance().onConnectFailed();
                // these results do not start an automatic reconnect
                if (status != 10 && status != 15 && status != 5) {
                    AppConnectionManager.getInstance().startReconnecting();
                }
            }

            @Override
            public void onConnected() {
                // Order on connect: manager state, stop the reconnect loop, log in, then check
                // push registration; the first-connect flag is cleared only the first time.
                AppConnectionManager.getInstance().onConnected();
                AppConnectionManager.getInstance().stopReconnecting();
                AppConnectionManager.getInstance().login2();
                PushManager.getInstance().checkRegistration();

                if (ClockUtil.getInstance().isFirstConnect()) {
                    ClockUtil.getInstance().setFirstConnect(false);
                    TZLog.i(getTag(), "first connect to server");
                }
                if(AppInfo.getInstance().getRewardFlag())
                    NewOfferManager.getInstance().onConnectedWithServer();
                // The success extra carries no address, e.g. anti-DPI on and the rest off gives
                // 1-0-0.
                if (DtUtil.isUAEuser()) {
                    final int anti = DeviceConfigManager.getInstance().isAntiDPIEnabled() ? 1 : 0;
                    final int secure = DeviceConfigManager.getInstance().isSocketSecureEnabled() ? 1 : 0;
                    final int vpn = DtUtil.checkVPNConnectionByNetworkInterface() ? 1 : 0;
                    final String extra = anti + "-" + secure + "-" + vpn;
                    AnalyticsTracker.getInstance().trackEventRouted("connection",
                            "uae_connect_success", extra, 0L);
                }
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.CONNECTED));
            }

            @Override
            public void onConnecting() {
                AppConnectionManager.getInstance().onConnecting();
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.CONNECTING));
            }

            @Override
            public void onDisconnected(int result, DisconnectedExtCode errorReason){
                TZLog.i(DTApplication.getTag(), "onClientDisconnected result = "+ result + " extCode = " + errorReason+ " inbackground = "+ DTApplication.getInstance().isInBackground());
                AppConnectionManager.getInstance().onDisconnected();
                PrecallNetworkTest.getInstance().stopPrecallTest();
                PrecallNetworkTest.getInstance().resetPrecallTest();
                PrecallNetworkTest.getInstance().clearResult();
                TpClient.getInstance().getmMessageDeliverMgr().handleClientDisconnected();
                if (DTApplication.this.couldShowConnectStatus()) {
                    DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.DISCONNECTED));
                }
                EventBus.getDefault().post(new ClientDisconnectedEvent());
                // In background an open-app alarm is scheduled only when no GaldeRia number is
                // held and the call state is 0; in foreground only a log line is written.
                if (DTApplication.getInstance() != null && DTApplication.getInstance().isInBackground()) {
                    if(GaldeRiaNumberManager.getInstance().hasAnyNumber()) {
                        TZLog.i(DTApplication.getTag(), "onClientDisconnected...hasGaldeRiaNumber true");
                        return;
                    }
                    if(AppInfo.getInstance().getCallState()!= 0){
                        TZLog.i(DTApplication.getTag(), "onClientDisconnected...caller type != 0");
                        return;
                    }

                    TZLog.i(DTApplication.getTag(), "onClientDisconnected...caller type = 0");
                    OpenAppAlarmMgr.getInstance().createOpenAppAlarm(DTApplication.getInstance());
                }else{
                    TZLog.i(DTApplication.getTag(), "onClientDisconnected...null");
                }
            }

        });

        // Passed as a function so the connector reevaluates isUAEuser each time it invokes the
        // check.
        Connector.INSTANCE.setPrimaryConnectCheck(new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                return DtUtil.isUAEuser();
            }
        });

        // True only while the app is in background with no current call and no realtime voice
        // message playing.
        Connector.INSTANCE.setSecondaryConnectCheck(new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                return isInBackground() && isCallAndPttIdle();
            }
        });

        NetworkMonitor.Companion.getInstance().addSignalListener(new SignalLevelListener() {
            @Override
            public void onSignalLevelChanged(SignalLevelChangeType changeType, int oldLevel, int newLevel) {
                // A precall test is tried only when the network is reachable and the level moves
                // by more than 1, e.g. 4 to 2 triggers and 4 to 3 does not.
                if (NetworkMonitor.Companion.getInstance().isReachable() && Math.abs(oldLevel - newLevel) > 1) {
                    tryStartPreCallTest();
                }
            }


            private void tryStartPreCallTest(){
                TZLog.i(getTag(), "tryToStartPreCallTest bgn");
                // The test starts only for a logged-in session and never while another test is
                // already running.
                if(!AppConnectionManager.getInstance().isLogined())return;
                PrecallNetworkTest instance = PrecallNetworkTest.getInstance();
                if(!instance.isTestRunning()) {
                    TZLog.i(getTag(), "tryToStartPreCallTest call startPreCallTest");
                    PrecallNetworkTest.getInstance().startPrecallTest();
                }
                TZLog.i(getTag(), "tryToStartPreCallTest end");
            }
        });

        NetworkMonitor.Companion.getInstance().addNetworkListener(new NetworkSnapshotListener() {
            // Keeps the status from the previous callback across calls; before the first callback
            // it counts as NotReachable.
            private NetworkStatus lastStatus = null;
            @Override
            public void onNetworkChanged(NetworkSnapshot oldSnapshot, NetworkSnapshot newSnapshot) {
                NetworkStatus preNetworkStatus = lastStatus != null ? lastStatus : NetworkStatus.NotReachable;
                // The new status comes from the monitor itself, not from newSnapshot.
                lastStatus = NetworkMonitor.Companion.getInstance().getNetworkStatus();
                TZLog.i(getTag(), String.format("reachabilityChanged NetworkStatus(%s)", lastStatus.toString()));
                if (lastStatus != NetworkStatus.NotReachable) {

                    EventBus.getDefault().post(new NetworkReachableEvent());
                    long preTime = 0;
                    // The last ping time is used only when cached as a Long; otherwise 0 stays,
                    // which always counts as overdue.
                    if(CacheStore.INSTANCE.get("LastPingServerTime") instanceof Long) {
                        preTime = (long) CacheStore.INSTANCE.get("LastPingServerTime");
                    }
                    long now = System.currentTimeMillis();
                    TZLog.i(getTag(), "PingServerCheck now="+now+" LastPingServerTime="+preTime);
                    // Pings again once more than 300,000 ms have passed, e.g. a ping 200,000 ms
                    // ago is skipped and one 400,000 ms ago triggers a new one.
                    if (now - preTime > 1000*60*5) {
                        DtUtil.getGADInfoAndPingTime();
                    }

                    // Data usage is tagged as Wi-Fi for ReachableViaWifi and with 16 for every
                    // other reachable status.
                    if (lastStatus == NetworkStatus.ReachableViaWifi) {
                        TpClient.getInstance().SetDataUsageMonitorNetworkType(1 /* WIFI */);
                    } else {
                        TpClient.getInstance().SetDataUsageMonitorNetworkType(16);
                    }
                }
            }
        });
    }

    /**
     * Returns false, with a log line, while a call object exists or any realtime voice message is
     * playing; both the background timer and the secondary connect check depend on it.
     */
    private boolean isCallAndPttIdle() {
        if (CallManager.getInstance().getCurrentCall() != null) {
            TZLog.i(TAG, "DTCallManager has current call");
            return false;
        }
        if (PushToTalkManager.getInstance().isAnyRealtimePlaying()) {
            TZLog.i(TAG, "DTPttManager has RealtimePlayingVoiceMessage");
            return false;
        }
        return true;
    }
    /**
     * On API 26 and later startService throws IllegalStateException when the app may not start
     * background services, so the call is wrapped and the error logged; older versions call it
     * directly.
     */
    public void startCoreService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                startService(new Intent(DTApplication.this, CoreService.class));
            } catch (Exception e) {
                TZLog.e(DTApplication.getTag(), e.getMessage());
            }
        } else {
            startService(new Intent(DTApplication.this, CoreService.class));
        }
    }



    /**
     * Saves the given time and posts it as a Duration at once, then returns when it is zero or
     * below. Otherwise it replaces any running countdown with a repeating one-second timer.
     */
    public void startCountdown(long remainingTime) {
        DTApplication.getInstance().saveRemainingTime(remainingTime);
        Duration duration = new Duration();
        duration.setDuration(getStoredRemainingTime());
        EventBus.getDefault().post(duration);
        if (getStoredRemainingTime() <= 0) {
            return;
        }

        if (countdownTimer != null) {
            countdownTimer.stop();
            countdownTimer = null;
        }

        final long second = 1000L;
        countdownTimer = new DTTimer(second, true, new DTTimer.OnTimerListener() {
            @Override
            public void onTimer(DTTimer timer) {

                // Each tick subtracts 1000 ms from the stored value and posts the result, e.g.
                // 3,000 ms posts 2,000, 1,000 and 0, and the timer stops on the tick that reaches
                // zero or below.
                saveRemainingTime(getStoredRemainingTime() - second);

                if (getStoredRemainingTime() <= 0) {
                    countdownTimer.stop();
                    countdownTimer = null;

                }
                Duration duration = new Duration();
                duration.setDuration(getStoredRemainingTime());
                EventBus.getDefault().post(duration);

            }
        });
        countdownTimer.start();
    }

    /**
     * Unregisters only the receivers collected in registeredReceivers.
     */
    private void unregisterAllReceivers() {
        for (BroadcastReceiver broadcastReceiver : registeredReceivers) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterAllReceivers();
    }

    @SuppressLint("NewApi")
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        if (level >= TRIM_MEMORY_MODERATE) {
            try {
                if (isInBackground()) {
                    System.gc();
                }
            } catch (Throwable t) {
                ;
            }
        }
    }

    @Override
    public void onTimer(DTTimer timer) {



        if (timer.equals(backgroundTimer)) {
            // Cancelled first so backgroundTimer is null before a possible restart in the busy
            // branch.
            cancelBackgroundTimer();

            if (isInBackground()) {
                if (isCallAndPttIdle()) {


                    Connector.INSTANCE.disconnect();

                    UuidProvider.INSTANCE.refreshUuid();
                    needRedoConnect = true;

                    if (DeviceConfigManager.getInstance().isVoipConfigChanged()) {
                        TZLog.i(TAG, "Voip changed restart process");
                        DtUtil.exit();
                    }

                    AdsCacheCleaner.removeLogsAsync(true);

                    AdsCacheCleaner.clearAdsCacheAsync(false);
                } else {
                    startBackgroundTimer();
                }
            }
        }
    }

    private void cancelBackgroundTimer() {
        if (backgroundTimer != null) {
            backgroundTimer.stop();
            backgroundTimer = null;
        }
    }

    /**
     * System.nanoTime of the last switch to background; 0 until the app first goes to background.
     */
    private long backgroundSince;
    /**
     * Wall-clock time in ms of the last switch to foreground, starting at launchTime.
     */
    private long foregroundTime = launchTime;
    /**
     * Grace period in ms that couldShowConnectStatus compares against the time since foreground.
     */
    private long reconnectDelay = 10 * 1000; //10s

    /**
     * Cancels any running timer first so only one exists; the new one fires once after 600,000 ms
     * and calls onTimer.
     */
    public void startBackgroundTimer() {
        this.cancelBackgroundTimer();
        long backgroundInterval = 10 * 60 * 1000; // 10 minutes
        backgroundTimer = new DTTimer(backgroundInterval, false, this);
        backgroundTimer.start();
    }

    /** Set once a call object is set up. */
    private boolean hasActiveCall;

    public void setHasActiveCall(boolean hasActiveCall) {
        this.hasActiveCall = hasActiveCall;
    }

    /**
     * The flag is stored first so every module called below sees the new state. Calling it twice
     * with the same value runs the whole branch again, e.g. a second background call restarts the
     * ten-minute timer from zero.
     */
    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;

        if (inBackground) {
            TZLog.i(getTag(), "App enter background");
            NetUsageManager.getInstance().updateUsage();

            // Client info is collected here only with the READ_PHONE_STATE permission.
            if (PermissionHelper.hasPermissions(Manifest.permission.READ_PHONE_STATE)) {
                ClientInfoCollector.collectAndSend();
            }

            sendBroadcast(new Intent(BroadcastActions.APP_ENTER_BACKGROUND));

            startBackgroundTimer();
            AdsCacheCleaner.createAlarmForClearAdsCache(this);

            TpClient.getInstance().handleAppEnterBackground();

            if (AppInfo.getInstance().getRewardFlag()) {
                AdManager.releaseAds();

                UploadAdDataManager.getInstance().uploadAdData();
            }
            // Client info is uploaded only when not yet uploaded today and a network is connected;
            // otherwise it waits for a later switch to background.
            if (!ClientInfoUploader.isUploadedToday()) {
                if (NetworkUtil.isNetworkConnected()) {
                    ClientInfoUploader.collectClientInfo();
                }
            }

            backgroundSince = System.nanoTime();
            CreditsExpireAlarmMgr.getInstance().createCheckCreditExpireAlarm(DTApplication.getInstance().getBaseContext());


        } else {
            TZLog.i(getTag(), "App enter foreground");
            foregroundTime = System.currentTimeMillis();
            AdsCacheCleaner.cancelAlarmForClearAdsCache(this);

            cancelBackgroundTimer();
            // The redo flag is cleared before reconnecting, so only the first foreground after a
            // background disconnect reuses the last address.
            if (needRedoConnect){
                needRedoConnect = false;
                redoConnectWithLastIp();
            } else {
                reconnectNow();
            }

            AppForegroundEvent appForegroundEvent = new AppForegroundEvent();
            if (backgroundSince > 0) {
                long timeDiff = System.nanoTime() - backgroundSince;
            }
            EventBus.getDefault().post(appForegroundEvent);

            TpClient.getInstance().handleAppEnterForeground();

            TalkManager.getInstance().resumeTalk();


        }
        // VPN reconnect monitoring follows the background flag: on in background, off in
        // foreground.
        VPNChecker.getInstance().setReconnectMonitoring(inBackground);
    }

    /**
     * Reads the current connecting address and port, disconnects, then reconnects to that pair
     * with the last argument false; when the address is empty or the port is 0 it starts a fresh
     * connect with null and true instead. Afterwards it logs in again if the status is LOGIN_FAIL
     * or CONNECTED.
     */
    public static void redoConnectWithLastIp() {

        final boolean isNewPingEnabled = DtUtil.isUAEuser() &&
                AppConfig.getInstance().isNewPingEnabled();
        if (isNewPingEnabled) {
            FeatureFlag.getInstance().isEnabled();
        }

        // Address and port are read before disconnect is called.
        String latestIp = Connector.INSTANCE.getConnectingAddress();
        int latestPort = Connector.INSTANCE.getConnectingPort();

        Connector.INSTANCE.disconnect();
        if (latestIp.isEmpty() || latestPort == 0) {
            TZLog.i(TAG, "try redoConnect, but get latest ip or port is empty, so try a new connect");
            Connector.INSTANCE.startConnect(null, ConnectReason.Default, true);
        } else {
            Connector.INSTANCE.startConnect(new Pair<>(latestIp, latestPort), ConnectReason.Default, false);
        }

        AppConnectionManager.ConnectionStatus status = AppConnectionManager.getInstance().getConnectionStatus();
        if (status == AppConnectionManager.ConnectionStatus.LOGIN_FAIL
                || status == AppConnectionManager.ConnectionStatus.CONNECTED) {
            AppConnectionManager.getInstance().login2();
        }
    }

    /**
     * Starts a fresh connect without a preset address; the login retry follows the same status
     * rule as redoConnectWithLastIp.
     */
    public static void reconnectNow() {
        if (DtUtil.isUAEuser() && AppConfig.getInstance().isNewPingEnabled()) {
            FeatureFlag.getInstance().isEnabled();
        }

        Connector.INSTANCE.startConnect(null, ConnectReason.Default, true);

        AppConnectionManager.ConnectionStatus status = AppConnectionManager.getInstance().getConnectionStatus();
        if (status == AppConnectionManager.ConnectionStatus.LOGIN_FAIL
                || status == AppConnectionManager.ConnectionStatus.CONNECTED) {
            AppConnectionManager.getInstance().login2();
        }
    }

    public Supplier getAppState() {
        return appState;
    }

    public DTActivity getDtActivity() {
        return dtActivity;
    }

    /**
     * Same object that getTaskManager returns.
     */
    public TaskManager getNetworkHelper() {
        return networkHelper;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Same field that getForegroundActivity returns.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public void setDtActivity(DTActivity dtActivity) {
        this.dtActivity = dtActivity;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setConnectedToCall(boolean connectedToCall) {
        this.connectedToCall = connectedToCall;
    }

    public void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }

    /**
     * Called from onCreate before the init hook, so a DefaultSupplier is always in place during
     * startup.
     */
    public void initAppState() {
        setAppState(new DefaultSupplier());
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setIdle(boolean idle) {
        this.idle = idle;
    }

    public void setNotifyPending(boolean pending) {
        notifyPending = pending;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    /**
     * Set by the main screen: while the app restarts itself, destroying the main screen is not
     * an exit; exiting, leaving the foreground and the main screen's destruction are recorded
     * when the user leaves.
     */
    private boolean restartingApp = false;
    private boolean exitingApp = false;
    private boolean appForeground = true;
    private boolean mainDestroyed = false;

    public boolean isRestartingApp() {
        return restartingApp;
    }

    public void setRestartingApp(boolean restartingApp) {
        this.restartingApp = restartingApp;
    }

    public boolean isExitingApp() {
        return exitingApp;
    }

    public void setExitingApp(boolean exitingApp) {
        this.exitingApp = exitingApp;
    }

    public boolean isAppForeground() {
        return appForeground;
    }

    public void setAppForeground(boolean appForeground) {
        this.appForeground = appForeground;
    }

    public boolean isMainDestroyed() {
        return mainDestroyed;
    }

    public void setMainDestroyed(boolean mainDestroyed) {
        this.mainDestroyed = mainDestroyed;
    }

    public TaskManager getTaskManager() {
        return networkHelper;
    }

    /**
     * Alias of isInBackground, reading the same flag.
     */
    public boolean isAppInBackground() {
        return isInBackground();
    }

    public Activity getForegroundActivity() {
        return currentActivity;
    }

    /**
     * Both post variants go to the main-thread handler built in the constructor.
     */
    public void post(Runnable runnable) {
        postOnMain(runnable);
    }

    public void postDelayed(Runnable runnable, long delay) {
        postDelayedOnMain(runnable, delay);
    }

    /**
     * Set when the user sends the app to the back from the call history instead of leaving it.
     */
    private boolean movedToBack = false;

    public boolean isMovedToBack() {
        return movedToBack;
    }

    public void setMovedToBack(boolean movedToBack) {
        this.movedToBack = movedToBack;
    }

    /**
     * Runs the task on the main thread's queue, whatever thread calls it.
     */
    public void postOnMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void postDelayedOnMain(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    /**
     * Every registerReceiver call in this class goes through here; on Android 13 and later
     * receivers are registered as not exported, so they get only system broadcasts and broadcasts
     * from this app.
     */
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    @Override
    public Intent registerReceiver(@Nullable BroadcastReceiver receiver, IntentFilter filter) {
        if (AndroidCompat.isAndroid13OrLater()) {
            return super.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            return super.registerReceiver(receiver, filter);
        }
    }

}
