package im.core.app.shared.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import app.core.AppInfo;
import app.galderia.GaldeRiaDataManager;
import me.elrania.app.im.call.CallUtil;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

/**
 * What the keypad and history screens show about the user's credit and calling setup: the balance
 * and its exchange ratio to credits (from AppInfo), the call mode, the dial-in numbers, the user's
 * private numbers, and when the "bind a phone number" tip was shown (kept in preferences so the
 * tip follows its two-day schedule across restarts).
 */
public class BalanceManager {
    private static final String TAG = "BalanceManager";
    private static final BalanceManager INSTANCE = new BalanceManager();

    /** The balance needs no action. */
    public static final int BALANCE_STATE_NORMAL = 0;
    /** A refresh from the server is running. */
    public static final int BALANCE_STATE_REFRESHING = 1;
    /** A purchase completed; the balance shown is out of date until the next refresh. */
    public static final int BALANCE_STATE_PURCHASED = 2;

    private static final String PREFS = "balance_manager";
    private static final String KEY_TIP_FIRST = "bind_phone_tip_first_time";
    private static final String KEY_TIP_SECOND = "bind_phone_tip_second_time";
    private static final String KEY_TIP_SHOW = "bind_phone_tip_show";
    private static final String KEY_BALANCE_STATE = "balance_state";
    private static final String KEY_SOUND_SETTINGS = "enabled_sound_settings";

    public static BalanceManager getInstance() {
        return INSTANCE;
    }

    private BalanceManager() {
    }

    // ------------------------------------------------------------ balance

    public float getBalance() {
        return AppInfo.getInstance().getBalance();
    }

    /** Balance units per credit; 0 or less until the server has sent it. */
    public float getCreditExchangeRatio() {
        return AppInfo.getInstance().ratio;
    }

    /** The balance in credits, rounded to cents, or 0 before the ratio is known. */
    public float getCredits() {
        float ratio = getCreditExchangeRatio();
        if (ratio <= 0) {
            return 0;
        }
        return Math.round(getBalance() * 100.0f / ratio) / 100.0f;
    }

    public int getBalanceState() {
        return prefs().getInt(KEY_BALANCE_STATE, BALANCE_STATE_NORMAL);
    }

    public void setBalanceState(int state) {
        TZLog.i(TAG, "setBalanceState " + state);
        prefs().edit().putInt(KEY_BALANCE_STATE, state).apply();
    }

    // ------------------------------------------------------------ account

    /** The user's id as a number, 0 before login. */
    public long getUserId() {
        String number = AppInfo.getInstance().getUserNumber();
        if (number == null || number.isEmpty()) {
            return 0;
        }
        try {
            return Long.parseLong(number.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getMainPhoneNumber() {
        return AppInfo.getInstance().mainPhoneNumber;
    }

    /**
     * The user's private number: the primary one when set, else the first active one, else null.
     */
    public String getGaldeRiaNumber() {
        ArrayList<GaldeRiaItemOfMine> active = GaldeRiaDataManager.getInstance().getSortedActiveList();
        if (active == null || active.isEmpty()) {
            return null;
        }
        for (GaldeRiaItemOfMine item : active) {
            if (item != null && item.primaryFlag) {
                return item.getPhoneNumber();
            }
        }
        return active.get(0) == null ? null : active.get(0).getPhoneNumber();
    }

    /** The number being ordered right now, if any. */
    public String getTempGaldeRiaNumber() {
        return GaldeRiaDataManager.getInstance().getSelectedNumber();
    }

    // ------------------------------------------------------------ call mode

    public boolean isInternetCallMode() {
        return CallUtil.getCallType() == CallUtil.CALL_TYPE_INTERNET;
    }

    public boolean isDinMode() {
        return CallUtil.getCallType() == CallUtil.CALL_TYPE_LOCAL_DIAL_IN;
    }

    public boolean isCallbackMode() {
        return CallUtil.getCallType() == CallUtil.CALL_TYPE_CALLBACK;
    }

    /** The server gave the user dial-in (access) numbers. */
    public boolean hasDinNumbers() {
        return AppInfo.getInstance().hasDialInNumber();
    }

    /** A dial-in number is chosen and can be dialled. */
    public boolean hasSelectedDin() {
        AppInfo info = AppInfo.getInstance();
        return info.getDialInInfo() != null && info.getDialInInfo().phoneNumber != null
                && !info.getDialInInfo().phoneNumber.isEmpty();
    }

    // ------------------------------------------------------------ bind-phone tip

    public long getBindPhoneTipFirstTime() {
        return prefs().getLong(KEY_TIP_FIRST, 0);
    }

    public void setBindPhoneTipFirstTime(long time) {
        prefs().edit().putLong(KEY_TIP_FIRST, time).apply();
    }

    public long getBindPhoneTipSecondTime() {
        return prefs().getLong(KEY_TIP_SECOND, 0);
    }

    public void setBindPhoneTipSecondTime(long time) {
        prefs().edit().putLong(KEY_TIP_SECOND, time).apply();
    }

    public boolean isShowBindPhoneTip() {
        return prefs().getBoolean(KEY_TIP_SHOW, true);
    }

    public void setShowBindPhoneTip(boolean show) {
        prefs().edit().putBoolean(KEY_TIP_SHOW, show).apply();
    }

    // ------------------------------------------------------------ notification sounds

    /**
     * NotificationSettings reports each sound setting switched on or off; the count of those on
     * tells whether any notification sound is left.
     */
    public void onSettingEnabled() {
        int count = prefs().getInt(KEY_SOUND_SETTINGS, 0) + 1;
        prefs().edit().putInt(KEY_SOUND_SETTINGS, count).apply();
        TZLog.d(TAG, "sound setting on, enabled = " + count);
    }

    public void onSettingDisabled() {
        int count = Math.max(0, prefs().getInt(KEY_SOUND_SETTINGS, 0) - 1);
        prefs().edit().putInt(KEY_SOUND_SETTINGS, count).apply();
        TZLog.d(TAG, "sound setting off, enabled = " + count);
    }

    public int getEnabledSoundSettingCount() {
        return prefs().getInt(KEY_SOUND_SETTINGS, 0);
    }

    private static SharedPreferences prefs() {
        return DTApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
