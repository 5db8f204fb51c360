/*
 * Routes the app's launch. A splash screen is held on screen while onCreate checks that TpClient
 * is loaded and reads the launching intent: app-link invite data, call intents and invite query
 * links. It then posts a delayed Handler message, and handleMessage uses it to open the
 * introduction, welcome, main or data-transfer screen before finishing this activity. Call
 * handling registers this activity in DTApplication. onCreate schedules no navigation while any
 * activity is registered there, and onResume finishes the splash when it finds one.
 */
package me.elrania.app.im.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import androidx.core.splashscreen.SplashScreen;

import app.invite.InviteManager;
import app.analytics.AnalyticsLogger;
import app.analytics.FirebaseEvents;
import app.call.CallManager;
import app.call.PstnCallManager;
import app.dialin.AppIdManager;
import app.core.AppChannelConfig;
import app.core.AppInfo;
import app.core.ChatManager;
import app.core.ContactDataMgr;
import app.core.MyProfileManager;
import app.data.setting.ContactEventHandler;
import app.data.setting.ProfileUploadHandler;
import app.resources.IdRes;
import app.settings.AppConstants;
import app.util.ClockUtil;
import app.util.LocalInfoPrefs;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import me.elrania.app.im.call.CallUtil;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.service.ShortCutCreateService;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.PhoneNumberParser;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

public class SplashActivity extends DTActivity implements Handler.Callback {
    /**
     * Read by handleMessage when a navigation message fires; onCreate overwrites it from
     * LocalInfoPrefs.isFirstIn() after posting the message, which works because every message is
     * posted with a one-second delay.
     */
    public boolean showIntroduction = true;


    public SplashScreen splashScreen;


    /**
     * Returns true after starting the failure dialog activity and finishing, so onCreate must stop
     * at once; false means startup may continue.
     */
    public final boolean checkSoLoaded(Context context) {
        if (!TpClient.isLoaded()) {
            TZLog.i("SplashActivity", "so is load failed.");
            Intent intent = new Intent(this, ShowSoLoadedFailedDialogActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return false;
    }

    /**
     * Collects the distinct decoded parameter names of the URI's encoded query in first-seen
     * order, keeping names that have no '='. Example "a=1&b&c=3": the first pass ends at '&'
     * (index 3) with '=' at 1, giving "a". The second pass ends at 5 while the next '=' is at 7,
     * past the end, so the name runs to 5, giving "b". The third pass runs to the string end with
     * '=' at 7, giving "c".
     */
    public final Set<String> parseQueryKeys(Uri uri) {
        if (uri.isOpaque()) {
            throw new UnsupportedOperationException("This isn't a hierarchical URI.");
        }

        String query = uri.getEncodedQuery();
        if (query == null) {
            // A missing query yields an immutable empty set, while an empty query string still
            // adds one empty name.
            return Collections.emptySet();
        }

        Set<String> names = new LinkedHashSet();
        int start = 0;
        do {
            int next = query.indexOf('&', start);
            int end = next == -1 ? query.length() : next;
            int separator = query.indexOf('=', start);
            if (separator > end || separator == -1) {
                separator = end;
            }

            String name = query.substring(start, separator);
            names.add(Uri.decode(name));
            // Steps past the '&'; the loop stops once start reaches the length, so a trailing '&'
            // as in "a&" adds no empty name.
            start = end + 1;
        } while (start < query.length());

        return Collections.unmodifiableSet(names);
    }

    public void navigateDelayed() {
        sendDelayedNavigation();
    }

    /**
     * handleMessage turns this message into the introduction or welcome screen.
     */
    public void sendDelayedNavigation() {
        handler.sendEmptyMessageDelayed(MSG_NAVIGATE_SIGNIN, 1000L);
    }

    /**
     * Returns false for no intent, no data, or data not starting with the package name, so other
     * handlers get a turn. Otherwise it returns true even when the invite data is absent or fails
     * to parse. Only a non-empty inviteKey is stored as temporary text, saved as invite parameters
     * and resets the invite query time.
     */
    public final boolean parseAppLinkIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        Uri data = intent.getData();
        if (data == null) {
            return false;
        }

        try {
            String strData = intent.getData().toString();
            String packageName = this.getPackageName();
            TZLog.i("SplashActivity", "parseAppLinkIntent = " + strData + " packageName = " + packageName);
            if (!strData.startsWith(packageName)) {
                return false;
            }

            AnalyticsLogger.getInstance().logEvent("facebook", "facebook_app_link_intent");

            Uri appLinkUri = data;
            String dataV2 = appLinkUri.getQueryParameter("al_applink_data");
            TZLog.i("SplashActivity", " al_applink_data = " + dataV2);

            if (dataV2 != null) {
                // The parameter value is decoded once more before JSON parsing; getString throws
                // when inviteKey is missing, which lands in the catch and still returns true.
                dataV2 = Uri.decode(dataV2);
                TZLog.i("SplashActivity", " al_applink_data decode data = " + dataV2);
                JSONObject jsonObject = new JSONObject(dataV2);
                String mInviteCode = jsonObject.getString("inviteKey");
                TZLog.i("SplashActivity", " inviteKey = " + mInviteCode);
                if (mInviteCode != null && !mInviteCode.isEmpty()) {
                    AppInfo.getInstance().setTempText(mInviteCode);
                    LocalInfoPrefs.saveInviteParam();
                    InviteManager.getInstance().resetLastQueryTime();
                }
            } else {
                TZLog.e("SplashActivity", " app link data is null");
            }

            return true;
        }
        catch (Exception e){
            return true;
        }
    }

    /**
     * Handles an ACTION_CALL launch and returns true when the intent is consumed. A user without
     * the reward flag is sent to the welcome screen; otherwise the call data is handed off,
     * skipped or used to start a call. Any other action returns false so parseLaunchIntent
     * continues.
     */
    public final boolean handleCallIntent(){
        boolean ret = false;
        Intent intent = getIntent();
        if(intent!=null){
            String action = intent.getAction();
            if(action!=null && action.equals(Intent.ACTION_CALL)){
                if(!AppInfo.getInstance().getRewardFlag()){
                    //not login, we must redirect to welcome page
                    Intent welcomeIntent = new Intent(this, WelcomeActivity.class);
                    startActivity(welcomeIntent);
                    finish();
                    ret = true;
                }
                else{

                    String data = intent.getDataString();
                    // Data of four characters or fewer, such as "tel:", has no number after the
                    // scheme prefix, so it counts as handled without a call.
                    if (data != null && data.length() <= 4) {
                        ret = true;
                    } else {
                        String decodedString = Uri.decode(data);
                        // Decoded data containing a comma goes whole to AppIdManager instead of
                        // being parsed as one number; registering this activity makes onResume
                        // finish the splash.
                        if(decodedString.contains(",")){
                            AppIdManager.handleCallData(data, this);
                            DTApplication.getInstance().setDtActivity(this);
                            ret = true;
                            return ret;
                        }
                        // Drops the first four characters, the scheme prefix: "tel:+4420" becomes
                        // "+4420" before CallUtil normalises it, and a null result ends handling
                        // without a call.
                        data = data.substring(4);
                        data = CallUtil.parseCallNumber(data);
                        if (data == null) {
                            ret = true;
                        }
                        else{
                            String number;
                            if (data.startsWith("+")) {
                                number = PhoneNumberParser.getProcessedString(data);
                                if(number.length()>1){
                                    number = number.substring(1);
                                }
                            } else {
                                number = PhoneNumberParser.parserPhoneNumber(data);
                            }

                            // A matched contact with a positive user id gets an in-app call
                            // through CallManager. No match, or an id of 0 or less, gets a PSTN
                            // call, using the digits of the data when parsing gave null. Every
                            // branch registers this activity and then finishes it.
                            ContactListItemModel contact = ContactDataMgr.getInstance().findContactByPhone(number);
                            long contactId = 0;
                            if (contact != null) {
                                contactId = contact.getUserId();
                                if (contactId > 0) {
                                    DTApplication.getInstance().setDtActivity(this);
                                    CallManager.getInstance().startElraniaCall(contactId);
                                }
                                else{
                                    DTApplication.getInstance().setDtActivity(this);
                                    if(number==null){
                                        // The pattern strips every non-digit, so "+1 (555) 010"
                                        // becomes "1555010".
                                        number = data.replaceAll("[^\\d]*", "");
                                    }
                                    TZLog.i("SplashActivity", "pstn call number is " + number);
                                    PstnCallManager.getInstance().startPstnCall(contact, number);
                                }
                            }
                            else{
                                DTApplication.getInstance().setDtActivity(this);
                                if(number==null){
                                    number = data.replaceAll("[^\\d]*","");
                                }
                                TZLog.i("SplashActivity", "pstn call number is " + number);
                                PstnCallManager.getInstance().startPstnCall(contact, number);
                            }
                            this.finish();
                            ret = true;
                        }
                    }
                }
            }
        }

        return ret;
    }


    /**
     * Returns true only when a call intent was consumed, telling onCreate to finish; a handled app
     * link returns false so normal navigation still runs. Otherwise an "i" parameter on the launch
     * URI is stored as invite text and the full URI saved as media text. Without launch data, a
     * previously saved media URI is re-read so its invite parameter is restored.
     */
    public final boolean parseLaunchIntent() {
        boolean ret = false;

        if (parseAppLinkIntent()) {
            ret = false;
            TZLog.i("SplashActivity", " has parsed applink intent");
            return ret;
        }

        if (handleCallIntent()){
            TZLog.i("SplashActivity", "has parsed call intent");
            return true;
        }
        Uri data = getIntent().getData();

        if (data != null) {
            Set<String> queryKeys = parseQueryKeys(data);
            if (queryKeys != null && queryKeys.contains("i")) {
                AppInfo.getInstance().setTempText(data.getQueryParameter("i"));
                LocalInfoPrefs.saveInviteParam();
                InviteManager.getInstance().resetLastQueryTime();
                AppInfo.getInstance().setMediaText(data.toString());
                LocalInfoPrefs.saveAutoInviteFailedUrl();
                AnalyticsLogger.getInstance().logEventWithDetails("friend", "get_invite_link",null,0);
            }
        } else {
            String mediaText = AppInfo.getInstance().getMediaText();
            if (!mediaText.isEmpty()) {
                data = Uri.parse(mediaText);
                Set<String> queryKeys = this.parseQueryKeys(data);
                if (queryKeys != null && queryKeys.contains("i")) {
                    AppInfo.getInstance().setTempText(data.getQueryParameter("i"));
                    LocalInfoPrefs.saveInviteParam();
                }
            }
        }

        return ret;
    }

    protected static final int MSG_NAVIGATE_SIGNIN = 1;
    protected static final int MSG_NAVIGATE_MAIN = 2;
    protected static final int MSG_DATATRANSFER = 3;
    /**
     * Built with the Looper of the thread that creates the activity, so delayed messages reach
     * handleMessage on that thread.
     */
    public Handler handler = new Handler(this);

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case SplashActivity.MSG_NAVIGATE_SIGNIN:
                Intent intent;
                if (this.showIntroduction) {
                    intent = new Intent(this, WelcomeIntroductionActivity.class);
                } else {
                    intent = new Intent(this, WelcomeActivity.class);
                }

                startActivity(intent);
                finish();
                break;
            case SplashActivity.MSG_NAVIGATE_MAIN:
                // While showIntroduction is set, both navigation messages open the introduction
                // instead of their usual target.
                if (this.showIntroduction) {
                    intent = new Intent(this, WelcomeIntroductionActivity.class);
                } else {
                    intent = new Intent(this, AppConstants.mainActivityClass);
                }

                startActivity(intent);
                finish();
                break;
            case SplashActivity.MSG_DATATRANSFER:
                intent = new Intent(this, DataTransferActivity.class);
                startActivity(intent);
                finish();
                break;
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Handle the splash screen transition.
        splashScreen = SplashScreen.Companion.installSplashScreen(this);

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Splash Anim
        splashScreen.setKeepOnScreenCondition(new SplashScreen.KeepOnScreenCondition() {
            @Override
            public boolean shouldKeepOnScreen() {
                return true;
            }
        });

        if (this.checkSoLoaded(this)) {
            return;
        }

        try {
            boolean fin = this.parseLaunchIntent();
            if (fin) {
                finish();
                return;
            }
        } catch (Throwable e) {
            TZLog.e("SplashActivity", "launch anim exception");
        }

        // The shortcut service starts only while ClockUtil reports no shortcut yet; a start
        // failure is logged and ignored.
        boolean service = ClockUtil.getInstance().isShortcutCreated();
        if (!service) {
            try {
                Intent serviceIntent = new Intent(this, ShortCutCreateService.class);
                startService(serviceIntent);
            } catch (Exception e) {
                TZLog.e("SplashActivity", "start ShortCutCreateService failed " + e.getMessage());
            }
        }

        if (ClockUtil.getInstance().isNeedReportDownFromMarket()) {
            AppChannelConfig.reportDownFromMarket();
            // Clearing the flag right after reporting keeps the market-download report to one
            // launch.
            ClockUtil.getInstance().setNeedReportDownFromMarket(false);
        }

        // With the reward flag, a loaded account whose profile full name is empty goes to sign-in,
        // and anything else goes to main. Without the flag, a non-limited user reaches sign-in
        // after the same delay, and a limited user just finishes.
        if (DTApplication.getInstance().getDtActivity() == null) {
            if (AppInfo.getInstance().getRewardFlag()) {
                if (AppInfo.getInstance().getLoaded() && MyProfileManager.getMyProfile().getFullName().isEmpty()) {
                    handler.sendEmptyMessageDelayed(MSG_NAVIGATE_SIGNIN, 1000L);
                } else {
                    handler.sendEmptyMessageDelayed(MSG_NAVIGATE_MAIN, 1000L);
                }
            } else if (!AppInfo.getInstance().getLimited()) {
                this.navigateDelayed();
            } else {
                finish();
            }
        }

        this.showIntroduction = LocalInfoPrefs.isFirstIn();
        DTSystemContext.readUuidFromKeyStore();
        new ContactEventHandler();
        new ProfileUploadHandler();

        FirebaseEvents.INSTANCE.logAppOpen();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the splash layout's views once the activity is gone, then asks the VM for a
        // collection.
        releaseViewTree(this.findViewById(IdRes.splash_layout));
        System.gc();
    }

    @Override
    public void onResume() {
        // Captured before being cleared: a registered activity means another flow already took
        // over, so this splash finishes; each resume clears the registration.
        DTActivity mDtActivity = DTApplication.getInstance().getDtActivity();
        super.onResume();
        DTApplication.getInstance().setDtActivity(null);
        if (mDtActivity != null) {
            finish();
        }
    }
}
