/*
 * A base activity that the app's screens extend. It keeps live instances in a static list and
 * reapplies a saved UI language, or an English fallback. It routes screens to a password login and
 * runs one timed progress dialog per instance. It also forwards lifecycle callbacks to the ad and
 * invite managers. Password gating runs through DTApplication flags: onUserLeaveHint and the
 * destruction of the last registered activity set the enabled flag, and onCreate, onNewIntent and
 * onResume clear it and launch PasswordLoginActivity. A static leave timer marks the app idle
 * after 180 seconds with no resume. onCreate, onStart, onResume, onPause, onStop and onDestroy
 * skip their own work when TpClient is not loaded.
 */
package me.elrania.app.im.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.ads.AdManager;
import app.core.AppConfig;
import app.core.NotificationSettings;
import app.data.setting.SettingEvent;
import app.dialog2.CustomDialog;
import app.dialog2.PermissionOverlayDialog;
import app.invite.InviteManager;
import app.resources.DrawableRes;
import app.talk.TalkManager;
import app.ui.guide.CountdownProgressDialog;
import app.util.AppseeRecorder;
import app.util.CallConfig;
import app.util.KeyboardUtil;
import app.util.LanguagePrefs;
import dialog.action.DialogAction;
import dialog.action.DialogActionQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTTimer;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.ThreadMode;

public class DTActivity extends FragmentActivity {
    /**
     * Callback for the timed dialogs. It runs after the pending dialog has been cancelled, when
     * the timer expires and, in showTimedDialogDismissOnBack only, when the back key is pressed.
     */
    public interface TimeoutListener {
        void onTimeout();
    }

    /**
     * Registry shared by all instances. onCreate adds to it only when TpClient is loaded, and
     * onDestroy removes from it under the same check. getActivities hands out this same list
     * object, so callers see later additions and removals.
     */
    public static List<Activity> activeActivities = new ArrayList<>();
    /**
     * Set true in onResume and false in onStop, but only by MainElrania instances; other
     * activities never touch it.
     */
    public static boolean mainActivityVisible = false;
    /**
     * Static, so a single leave timer exists across all activities. onUserLeaveHint starts it, and
     * the onResume of any subclass stops and clears it.
     */
    public static DTTimer leaveTimer;
    /**
     * Timer to detect timeout.
     */
    public DTTimer timeoutTimer;
    /**
     * Paired with timeoutTimer. At most one dialog and one timer are pending per activity, because
     * every show method calls cancelPendingDialog first.
     */
    public CountdownProgressDialog progressDialog;
    /**
     * Read once from the "type" extra in onCreate. isPasswordRecoveryScreen uses it; onNewIntent
     * does not refresh it.
     */
    public String intentType;
    /**
     * Language codes matched by substring against the device default language in
     * applyLanguageIfSupported; the first match in array order wins. For example, a default of
     * "zh" matches "zh", and a blocked list such as "zh-Hans" contains "zh", so the fallback
     * triggers.
     */
    public String[] languageType = new String[] {"en", "zh", "tr", "fr", "es", "pt"};

    /**
     * Calls finish on each registered activity that is not already finishing. Each instance
     * removes itself from the list later, in its own onDestroy.
     */
    public static void finishAll() {
        for (Activity activity : activeActivities) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public static int getActivityCount() {
        return activeActivities.size();
    }

    public static List<Activity> getActivities() {
        return activeActivities;
    }

    /**
     * Plain delegate to getActivities, so it returns the same live list.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static List<Activity> getActivityList() {
        return getActivities();
    }

    /**
     * Recreates each registered activity that is not already finishing. This is how a language
     * change can be pushed to screens that are already open.
     */
    public static void recreateAll() {
        for (Activity activity : activeActivities) {
            if (activity != null && !activity.isFinishing()) {
                activity.recreate();
            }
        }
    }

    public final void initLayout() {
    }

    public void initData() {
    }

    /**
     * Hook called from onCreate with DrawableRes.bg_topbar; the base implementation ignores it.
     */
    public void setTopBarBackground(int id) {
    }

    /**
     * Both insets come from the same KeyboardUtil.getInsetHeight call, so top and bottom return
     * equal values.
     */
    public int getTopInset() {
        return KeyboardUtil.getInsetHeight(this);
    }

    public int getBottomInset() {
        return KeyboardUtil.getInsetHeight(this);
    }

    public void onScreenReady() {
    }

    public void onActivityChanged(Activity activity) {
    }

    /**
     * Scans the running processes for one whose name equals this package and whose importance is
     * IMPORTANCE_FOREGROUND. A null process list counts as background. onStop uses the result to
     * set the app's in-background flag.
     */
    public boolean isAppForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) &&
                    appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public final boolean isCallScreen() {
        return this instanceof CallActivity;
    }

    /**
     * Finishes this activity directly instead of using the FragmentActivity default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applySavedLanguage();
    }

    /**
     * Delivered on the main thread by EventBus. When this screen requires the password and the
     * enabled flag is already off, notifyPending is cleared first because showPasswordLogin
     * returns early while it is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SettingEvent settingEvent) {
        if (needsPasswordCheck()) {
            if (!DTApplication.getInstance().isEnabled()) {
                DTApplication.getInstance().setNotifyPending(false);
                showPasswordLogin(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!TpClient.isLoaded()) {
            return;
        }

        initLayout();
        setTopBarBackground(DrawableRes.bg_topbar);

        applySavedLanguage();

        activeActivities.add(this);
        // Must be read before checkPasswordProtection, because needsPasswordCheck calls
        // isPasswordRecoveryScreen, which depends on intentType.
        intentType = getIntent().getStringExtra("type");
        checkPasswordProtection();

        // A mode of zero means the display has not been measured yet, so the first created
        // activity records width into mode, height into state and density into ratio. For example,
        // a 1080x2340 screen at density 2.75 sets mode=1080, state=2340 and ratio=2.75.
        if (CallConfig.mode == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            CallConfig.mode = dm.widthPixels;
            CallConfig.state = dm.heightPixels;
            CallConfig.ratio = dm.density;
            int densityDpi = dm.densityDpi;
            String str = "width=" + CallConfig.mode + ";height=" + CallConfig.state + ";density=" + CallConfig.ratio + ";densityDpi=" + densityDpi;
            TZLog.i("DTActivity", "DTActivity...onCreate..." + str);
        }
        AppseeRecorder.startRecording();
    }

    /**
     * Maps the saved code to a locale: 0 is the device default, 1 English, 2 es_ES, 3 fr_FR, 4
     * pt_PT, 5 tr_TR, 6 simplified Chinese and 7 traditional Chinese. Any other value leaves the
     * locale as it was, but updateConfiguration still runs on the base context's resources.
     */
    public final void setAppLocale(int languageType) {
        Resources res = getBaseContext().getResources();
        Configuration config = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();

        switch (languageType) {
            case 0:
                config.locale = Locale.getDefault();
                break;
            case 1:
                config.locale = Locale.ENGLISH;
                break;
            case 2:
                config.locale = new Locale("es", "ES");
                break;
            case 3:
                config.locale = Locale.FRANCE;
                break;
            case 4:
                config.locale = new Locale("pt", "PT");
                break;
            case 5:
                config.locale = new Locale("tr", "TR");
                break;
            case 6:
                config.locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 7:
                config.locale = Locale.TRADITIONAL_CHINESE;
                break;
        }

        res.updateConfiguration(config, dm);
    }

    /**
     * A set enabled flag is turned off here and opens the login unless a call is connected.
     * Independently, a connected call always opens it. So enabled=true with no call shows the
     * login once, and enabled=false with a connected call also shows it.
     */
    public final void checkPasswordProtection() {
        if (needsPasswordCheck()) {
            if (DTApplication.getInstance().isEnabled()) {
                DTApplication.getInstance().setEnabled(false);
                if (!DTApplication.getInstance().isConnectedToCall())
                    showPasswordLogin(false);
            }
            if (DTApplication.getInstance().isConnectedToCall()) {
                TZLog.d("DTActivity", "start to show password protection");
                showPasswordLogin(false);
            }
        }
    }

    /**
     * 释放视图树（防止内存泄漏）
     *
     * @param view 需要释放的视图
     */
    public void releaseViewTree(View view) {
        if (view == null) {
            return;
        }
        try {
            // Clearing the background drawable's callback stops the drawable from keeping a
            // reference to the view.
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup) {
                // Recurses depth-first, releasing every descendant before this group removes its
                // children.
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    releaseViewTree(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The blocked-language fallback takes priority. The saved language is applied only when no
     * fallback happened and a choice exists, since -1 means none. For example, saved=3 with "fr"
     * blocked gives English; saved=3 with nothing blocked gives fr_FR.
     */
    public final void applySavedLanguage() {
        try {
            if (!applyLanguageIfSupported() && LanguagePrefs.getCurrentLanguage() != -1) {
                int topLanguage = LanguagePrefs.getCurrentLanguage();
                setAppLocale(topLanguage);
            }
        } catch (Exception e) {
            TZLog.e("DTActivity", "onStart set language have exception." + e.getMessage());
        }
    }

    // Falls back to English when the selected language is in the configured list.
    public final boolean applyLanguageIfSupported() {
        // A null or empty list disables the fallback, and the method returns false so the caller
        // applies the saved language.
        String blockedLanguages = AppConfig.getInstance().getBlockedLanguageList();
        if (blockedLanguages == null || blockedLanguages.isEmpty()) {
            return false;
        }
        // Codes -1 and 0 both follow the system, so the device language is turned into a short
        // code from languageType before the list is checked.
        if (LanguagePrefs.getCurrentLanguage() == -1 ||
                LanguagePrefs.getCurrentLanguage() == 0) {
            String currentLanguageType = Locale.getDefault().getLanguage();
            int topLanguage;
            String currentLanguage = "";
            for (int t = 0; t < languageType.length; t++) {
                if (currentLanguageType.contains(languageType[t])) {
                    currentLanguage = languageType[t];
                    break;
                }
            }
            if (blockedLanguages.contains(currentLanguage)) {
                topLanguage = 1;
                setAppLocale(topLanguage);
                return true;
            }
        } else {
            // An explicit choice is checked against its own tag: 2 es, 3 fr, 4 pt, 5 tr, 6
            // zh-Hans, 7 zh-Hant. English (1) and any code above 7 return false. For example,
            // saved=5 with list "tr,pt" switches to English and returns true.
            int topLanguage = LanguagePrefs.getCurrentLanguage();
            if (topLanguage == 1) {
                return false;
            } else if (topLanguage == 2) {
                if (blockedLanguages.contains("es")) {
                    setAppLocale(1);
                    return true;
                }
                return false;
            } else if (topLanguage == 3) {
                if (blockedLanguages.contains("fr")) {
                    setAppLocale(1);
                    return true;
                }
                return false;
            } else if (topLanguage == 4) {
                if (blockedLanguages.contains("pt")) {
                    setAppLocale(1);
                    return true;
                }
                return false;
            } else if (topLanguage == 5) {
                if (blockedLanguages.contains("tr")) {
                    setAppLocale(1);
                    return true;
                }
                return false;
            } else if (topLanguage == 6) {
                if (blockedLanguages.contains("zh-Hans")) {
                    setAppLocale(1);
                    return true;
                }
                return false;
            } else if (topLanguage == 7) {
                if (blockedLanguages.contains("zh-Hant")) {
                    setAppLocale(1);
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Stops the timer before dismissing, so an expiry cannot fire after a manual cancel. Both
     * fields are nulled, which makes a second call do nothing.
     */
    public void cancelPendingDialog() {
        if (timeoutTimer != null) {
            timeoutTimer.stop();
            timeoutTimer = null;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (!TpClient.isLoaded()) {
            return;
        }

        cancelPendingDialog();

        activeActivities.remove(this);
        // Removing the last registered activity sets enabled, so the next screen that needs a
        // password check opens the login.
        if (activeActivities.size() == 0) {
            DTApplication.getInstance().setEnabled(true);
        }

        CustomDialog.cancelForContext(this);
        TalkManager.getInstance().cleanupForActivity(this);

        // Clears the app's current-activity reference only if it still points here, so a newer
        // activity that registered in its onResume is kept.
        if (DTApplication.getInstance().getDtActivity() == this) {
            DTApplication.getInstance().setDtActivity(null);
        }

        try {
            // KeyboardUtil.floatingView is static and is removed through this activity's window
            // manager. Any failure is ignored, and the field is then left set.
            WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
            if (KeyboardUtil.floatingView != null) {
                manager.removeView(KeyboardUtil.floatingView);
                KeyboardUtil.floatingView = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkPasswordProtection();
    }

    /**
     * Back only cancels the dialog and does not notify the listener. The key listener returns true
     * for every key, so all keys are consumed. A timeout of zero or less becomes 15000 ms. On
     * expiry the dialog is cancelled before the listener runs.
     */
    public void showTimedDialog(final int timeout, int messageId, final TimeoutListener listener) {
        cancelPendingDialog();

        String message = "";
        if (messageId > 0) {
            message = getResources().getString(messageId);
        }
        progressDialog = new CountdownProgressDialog(DTActivity.this, message);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    cancelPendingDialog();
                }
                return true;
            }
        });
        progressDialog.show();

        int finalTimeout = timeout;
        if (timeout <= 0) {
            finalTimeout = 15 * 1000;
        }

        timeoutTimer = new DTTimer(finalTimeout, false, new DTTimer.OnTimerListener() {
            @Override
            public void onTimer(DTTimer timer) {
                cancelPendingDialog();
                if (listener != null) {
                    listener.onTimeout();
                }
            }
        });
        timeoutTimer.start();
    }

    /**
     * Same as showTimedDialog except that back also calls the listener. Because
     * cancelPendingDialog stops the timer first, the listener runs for either back or expiry, not
     * both.
     */
    public void showTimedDialogDismissOnBack(final int timeout, int messageId, final TimeoutListener listener) {
        cancelPendingDialog();

        String message = "";
        if (messageId > 0) {
            message = getResources().getString(messageId);
        }
        progressDialog = new CountdownProgressDialog(DTActivity.this, message);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    cancelPendingDialog();
                    if (listener != null) {
                        listener.onTimeout();
                    }
                }
                return true;
            }
        });
        progressDialog.show();

        int finalTimeout = timeout;
        if (timeout <= 0) {
            finalTimeout = 15 * 1000;
        }

        timeoutTimer = new DTTimer(finalTimeout, false, new DTTimer.OnTimerListener() {
            @Override
            public void onTimer(DTTimer timer) {
                cancelPendingDialog();
                if (listener != null) {
                    listener.onTimeout();
                }
            }
        });
        timeoutTimer.start();
    }

    /**
     * Shows a seconds countdown using integer division; a timeout of 0 becomes 15000 ms and counts
     * 15, while 2500 counts 2. When the activity is finishing, only the earlier cancel happens,
     * and neither a dialog nor a timer is created.
     */
    public void showCountdownDialog(final int timeout, int messageId, final TimeoutListener listener) {
        cancelPendingDialog();

        String message = "";
        if (messageId > 0) {
            message = getResources().getString(messageId);
        }

        int finalTimeout = timeout;
        if (timeout <= 0) {
            finalTimeout = 15 * 1000;
        }

        if (!isFinishing()) {
            progressDialog = new CountdownProgressDialog(DTActivity.this, message);
            progressDialog.setCountdown(finalTimeout / 1000);
            progressDialog.show();

            timeoutTimer = new DTTimer(finalTimeout, false, new DTTimer.OnTimerListener() {
                @Override
                public void onTimer(DTTimer timer) {
                    cancelPendingDialog();
                    if (listener != null) {
                        listener.onTimeout();
                    }
                }
            });
            timeoutTimer.start();
        }
    }

    /**
     * Plain variant with no key listener and no countdown value. The dialog is dismissed by
     * cancelPendingDialog on expiry or when another dialog replaces it.
     */
    public void showTimedDialogSimple(final int timeout, int messageId, final TimeoutListener listener) {
        cancelPendingDialog();

        String message = "";
        if (messageId > 0) {
            message = getResources().getString(messageId);
        }
        progressDialog = new CountdownProgressDialog(DTActivity.this, message);
        progressDialog.show();

        int finalTimeout = timeout;
        if (timeout <= 0) {
            finalTimeout = 15 * 1000;
        }

        timeoutTimer = new DTTimer(finalTimeout, false, new DTTimer.OnTimerListener() {
            @Override
            public void onTimer(DTTimer timer) {
                cancelPendingDialog();

                if (listener != null) {
                    listener.onTimeout();
                }
            }
        });
        timeoutTimer.start();
    }

    /**
     * Display progress dialog waiting for operation completion.
     */
    public void showWaitingDialog(int resId) {
        showDialogWithCallback(resId, null);
    }

    /**
     * Passes a timeout of 0, so the dialog stays up for the 15000 ms default unless cancelled
     * sooner.
     */
    public void showDialogWithCallback(int resId, final TimeoutListener listener) {
        showTimedDialogSimple(0, resId, listener);
    }

    public boolean isMainActivityVisible() {
        return mainActivityVisible;
    }

    /**
     * Excludes call, password login, recovery and splash screens, so the login prompt is never
     * launched from those screens, including from itself.
     */
    public boolean needsPasswordCheck() {
        return !isCallScreen()
                && !isPasswordLoginScreen()
                && !isPasswordRecoveryScreen() && !isSplashScreen();
    }

    public final boolean isSplashScreen() {
        return this instanceof SplashActivity;
    }

    /**
     * On API 33 and later, every receiver registered through this method is marked
     * RECEIVER_NOT_EXPORTED, so it does not receive broadcasts from other apps.
     */
    @Override
    public Intent registerReceiver(@Nullable BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return super.registerReceiver(receiver, filter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            return super.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        try {
            super.startActivity(intent);
        } catch (Throwable e) {
            TZLog.e("DTActivity", "startActivity1 error for intent : " + intent);
        }
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        try {
            super.startActivity(intent, options);
        } catch (Throwable e) {
            TZLog.e("DTActivity", "startActivity2 error for intent : " + intent);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Adds the same flag as startActivity, but without the try/catch, so launch errors reach
        // the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        super.startActivityForResult(intent, requestCode, options);
    }

    public final boolean isPasswordLoginScreen() {
        return this instanceof PasswordLoginActivity;
    }

    /**
     * Recovery screens are the email or phone linking activities when type is "recoverPassword",
     * MoreSetupPasswordActivity when type is "recover", and RecoverPasswordWithFacebook when type
     * is neither.
     */
    public final boolean isPasswordRecoveryScreen() {
        if (intentType != null && intentType.equals("recoverPassword")) {
            if (this instanceof LinkEmailAddressForPasswordProtectionActivity) {
                return true;
            } else if (this instanceof LinkPhoneForPasswordProtectionActivity) {
                return true;
            }
            return false;
        } else if (intentType != null && intentType.equals("recover")) {
            return this instanceof MoreSetupPasswordActivity;
        } else if (this instanceof RecoverPasswordWithFacebook) {
            return true;
        }
        return false;
    }

    // Show password login
    public void showPasswordLogin(boolean isRegisterButtonHid) {
        // Does nothing when the badge setting is off, a notification is pending or the app is not
        // idle. BackgroundTimeoutTask sets the idle flag.
        if (!NotificationSettings.getInstance().getBadgeEnabled() || DTApplication.getInstance().isNotifyPending() || !DTApplication.getInstance().isIdle()) {
            return;
        }

        Intent passwordIntent = new Intent(DTActivity.this, PasswordLoginActivity.class);
        if (isRegisterButtonHid) {
            passwordIntent.putExtra("should_finished", true);
        } else {
            passwordIntent.putExtra("should_finished", false);
        }

        // REORDER_TO_FRONT brings an existing login instance forward instead of stacking a new
        // one. The launch goes through the overridden startActivity, which adds NO_USER_ACTION.
        passwordIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(passwordIntent);
    }

    @Override
    public void onPause() {
        if (!TpClient.isLoaded()) {
            super.onPause();
            return;
        }

        super.onPause();

        AdManager.getInstance().onPauseAds(this);
    }

    @Override
    public void onResume() {
        if (!TpClient.isLoaded()) {
            super.onResume();
            return;
        }

        if (needsPasswordCheck() &&
                DTApplication.getInstance().isEnabled()) {
            DTApplication.getInstance().setEnabled(false);
            showPasswordLogin(false);
        }
        super.onResume();
        // Resuming any activity before the 180-second leave timer fires cancels it, so the app
        // does not become idle.
        if (leaveTimer != null) {
            leaveTimer.stop();
            leaveTimer = null;
        }
        // The in-background flag set by onStop is cleared only when the screen is on, so a resume
        // while the screen is off leaves it set.
        if (DTApplication.getInstance().isInBackground() && isDeviceScreenOn()) {
            DTApplication.getInstance().setInBackground(false);
        }
        if (this instanceof MainElrania) {
            mainActivityVisible = true;
        }

        AdManager.getInstance().onResumeAds(this);

        DTApplication.getInstance().setDtActivity(this);
        // Each resume takes at most one queued dialog action and shows it on this activity. The
        // splash screen leaves the queue untouched.
        if (!(this instanceof SplashActivity)) {
            DialogAction dialogAction = DialogActionQueue.getInstance().dequeue();
            if (dialogAction != null) {
                dialogAction.show(this);
            }
        }

        InviteManager.getInstance().queryInviteInfo();
        PermissionOverlayDialog.dismissOverlayIfGranted();
    }

    public boolean isDeviceScreenOn() {
        PowerManager powerManager = (PowerManager) this
                .getSystemService(Context.POWER_SERVICE);
        // PowerManager.isScreenOn reports whether the device display is currently on.
        return powerManager.isScreenOn();
    }

    @Override
    public void onStart() {
        if (!TpClient.isLoaded()) {
            super.onStart();
            return;
        }

        super.onStart();

        // Reapplied on every start, so returning activities pick up language preference changes
        // made elsewhere.
        applySavedLanguage();

        AdManager.getInstance().onStartNativeAd(this);

        AdManager.getInstance().onStartAds(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (!TpClient.isLoaded()) {
            return;
        }

        // Runs after super.onStop. The app is marked as in the background only when its process no
        // longer has foreground importance.
        if (!isAppForeground()) {
            DTApplication.getInstance().setInBackground(true);
        }
        if (this instanceof MainElrania) {
            mainActivityVisible = false;
        }

        AdManager.getInstance().onNativeAdStop(this);

        AdManager.getInstance().onStopAds(this);
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Any running leave timer is replaced, so only the latest leave counts.
        if (leaveTimer != null) {
            leaveTimer.stop();
            leaveTimer = null;
        }
        // Start a 3 minute timer; if no activity resumes within this time, the app enters the idle state.
        DTTimer.OnTimerListener onTimeoutTask = new BackgroundTimeoutTask();
        leaveTimer = new DTTimer(180 * 1000L, false, onTimeoutTask);
        leaveTimer.start();

        // Setting enabled here makes the next resume of a screen that needs a password check open
        // the login.
        DTApplication.getInstance().setEnabled(true);
    }

    /**
     * Runs when the leave timer expires: it marks the app idle, which showPasswordLogin requires,
     * and clears notifyPending. As a static nested class it holds no reference to the activity
     * that started the timer.
     */
    public static class BackgroundTimeoutTask implements DTTimer.OnTimerListener {
        @Override
        public void onTimer(DTTimer timer) {
            DTApplication.getInstance().setIdle(true);
            DTApplication.getInstance().setNotifyPending(false);
        }
    }
}
