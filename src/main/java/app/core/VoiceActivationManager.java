/*
 * Watches incoming-call broadcasts during phone-number activation and decides whether a ringing
 * caller's number matches the expected code. setMaskCallInfo supplies the expected hash and the
 * digit count, and startVoiceActivate registers the receiver. When the phone rings, the hash of
 * the caller's last five characters is compared with the expected value. On a match the call is
 * ended through reflection, the first match is recorded in CallPrefs, and a hash of the caller's
 * trailing digits is handed to ActivationManager. stop unregisters the receiver.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.analytics.AnalyticsLogger;
import app.util.CallPrefs;
import me.elrania.app.im.manager.ActivationManager;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

public class VoiceActivationManager {
    /**
     * Static, so it is shared by every instance and replaced on each ringing event.
     */
    private static String incomingNumber;

    /**
     * Assigned in onReceive before endCall2 is called, since endCall2 reads this field.
     */
    private TelephonyManager telephonyManager;
    /**
     * A non-null filter marks the receiver as registered; unregisterReceiver2 relies on that.
     */
    private IntentFilter phoneStateFilter = null;
    /**
     * Expected code compared against md5Salted output, so a match needs a 32-character lowercase
     * hex string.
     */
    public String maskCallPhone = null;
    /**
     * How many trailing digits of the caller's number are sent for activation; 0 stops the flow
     * before any activation call.
     */
    public int callIdLength = 0;
    public boolean isFirstMaskCall = true;

    private static char HEX_DIGITS_CASE_DOWN[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * Maps the high nibble then the low nibble to lowercase hex; the mask removes the sign bits
     * from the byte-to-int promotion, so byte -1 gives "ff" and 10 gives "0a".
     */
    public static String toHex(byte ab) {
        char[] buf = new char[2];
        buf[0] = HEX_DIGITS_CASE_DOWN[(ab >>> 4) & 0X0F];
        buf[1] = HEX_DIGITS_CASE_DOWN[ab & 0X0F];
        return new String(buf);
    }

    /**
     * Returns MD5(phone bytes followed by the 16-byte MD5 of the salt) as 32 lowercase hex
     * characters. Both strings are encoded with the platform default charset, so the same inputs
     * give the same output only under the same encoding.
     */
    public static String md5Salted(String phone, String salting) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e1) {
        }
        byte[] saltingDigest = digest.digest(salting.getBytes());

        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e1) {
        }
        digest.update(phone.getBytes());

        // An MD5 digest is exactly 16 bytes, so this copies the whole salt hash.
        byte[] saltingPart = new byte[16];
        System.arraycopy(saltingDigest, 0, saltingPart, 0, 16);
        digest.update(saltingPart, 0, 16);

        byte rtnBytes[] = digest.digest();
        StringBuilder sb = new StringBuilder();
        for (byte rb : rtnBytes) {
            sb.append(toHex(rb));
        }

        return sb.toString();
    }

    public VoiceActivationManager() {
    }

    private static final class VoiceActivationManagerHolder {
        private static final VoiceActivationManager instance = new VoiceActivationManager();
    }

    public static VoiceActivationManager getInstance() {
        return VoiceActivationManagerHolder.instance;
    }

    /**
     * broadcast when phone state changes
     */
    private BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TZLog.i("VoiceActivationManager", "onReceive action is " + intent.getAction());
            if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
                telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                TZLog.i("VoiceActivationManager", "call state is " + telephonyManager.getCallState() + " phoneNumber is " + intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)+" isFirstMaskCall is "+isFirstMaskCall);
                // Only the ringing state is handled; other call states fall through without
                // action.
                switch (telephonyManager.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:
                    incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    // A missing number is only logged here; verifyActivationCode then returns
                    // false for it.
                    if (incomingNumber == null || "".equals(incomingNumber)) {
                        AnalyticsLogger.getInstance().logEventWithDetails(
                                "activation_new", "incoming_number_is_null", null, 0L);
                    }

                    // Prefers the saved number, but a non-empty current maskCallPhone that differs
                    // from it wins and sets the mask-call flag. Example: saved "a" and current "b"
                    // gives "b"; saved empty gives the current value even if it is null.
                    String tmpMaskPhone = CallPrefs.getSavedPhoneNumber();
                    if (tmpMaskPhone == null || "".equals(tmpMaskPhone)) {
                        tmpMaskPhone = maskCallPhone;
                    } else if (maskCallPhone != null && !"".equals(maskCallPhone)
                            && !maskCallPhone.equals(tmpMaskPhone)) {
                        tmpMaskPhone = maskCallPhone;
                        CallPrefs.setMaskCallFlag(true);
                    }

                    if (verifyActivationCode(tmpMaskPhone, incomingNumber)) {
                        endCall2();
                        // Once the stored flag is false from an earlier match, later matching
                        // calls are only ended and nothing else happens.
                        isFirstMaskCall = CallPrefs.getIsFirstMaskCall();
                        if(!isFirstMaskCall) {
                            return;
                        }
                        isFirstMaskCall = false;
                        CallPrefs.saveMaskCallNumber(tmpMaskPhone);
                        CallPrefs.setMaskCallFlag(isFirstMaskCall);
                        if (ActivationManager.getInstance().getPhoneNumberType() == 1) {
                            AnalyticsLogger.getInstance().logEventWithDetails(
                                    "activation_new", "call_listener_success_a", null, 0L);
                        } else if (ActivationManager.getInstance().getPhoneNumberType() == 2) {
                            AnalyticsLogger.getInstance().logEventWithDetails(
                                    "activation_new", "call_listener_success_b", null, 0L);
                        }
                        if(callIdLength==0) {
                            TZLog.i("VoiceActivationManager", "call id length is 0");
                            AnalyticsLogger.getInstance().logEventWithDetails(
                                    "activation_new", "callid_length_iszero", null, 0L);
                            return;
                        }
                        // Strips every non-digit: "+1 (555) 012-3456" becomes "15550123456", and
                        // with callIdLength 4 only "3456" is kept; a length at or above the digit
                        // count keeps all the digits.
                        String callId = incomingNumber.replaceAll("[^\\d]*", "");
                        if(callIdLength<callId.length()) {
                            callId = callId.substring(callId.length()-callIdLength);
                        }
                        // With the reward flag set and no VoIP number yet, activation is deferred;
                        // otherwise it happens at once. Both paths pass the digit count and the
                        // salted hash, not the digits themselves.
                        if(AppInfo.getInstance().getRewardFlag()) {
                            String phoneNumber = AppInfo.getInstance().getVoipNumber();
                            if(phoneNumber==null || phoneNumber.isEmpty()) {
                                TZLog.i("VoiceActivationManager", "activate phoneNumber later by Call "+callId);
                                ActivationManager.getInstance().activatePhoneNumberLaterByCall(2, callId.length(), md5Salted(callId, "http://www.voiceapp.example") );
                            } else {
                                ActivationManager.getInstance().activateByCall(callId.length(), md5Salted(callId, "http://www.voiceapp.example") );
                            }
                        } else {
                            TZLog.i("VoiceActivationManager", "activate first phoneNumber by Call "+callId);
                            ActivationManager.getInstance().activateByCall(callId.length(), md5Salted(callId, "http://www.voiceapp.example") );
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * getITelephony is a hidden method reached by reflection; any failure is only logged, so the
     * call keeps ringing and the flow continues.
     */
    private void endCall2() {
        TZLog.i("VoiceActivationManager", "voice end call");
        try {
            Method getITelephonyMethod = TelephonyManager.class.getDeclaredMethod("getITelephony");
            getITelephonyMethod.setAccessible(true);
            ITelephony iTelephony = (ITelephony) getITelephonyMethod.invoke(this.telephonyManager);
            ITelephony.class.getMethod("endCall").invoke(iTelephony);
        } catch (Exception e) {
            TZLog.i("VoiceActivationManager", "fail to end call " + e);
        }
    }

    /**
     * Uses the last five characters as they arrive, without stripping separators. Example:
     * "+15550123456" hashes "23456". Null, empty, or shorter than five characters returns false.
     */
    public boolean verifyActivationCode(String code, String phoneNumbber) {
        if (code == null || "".equals(code)) {
            return false;
        }
        if (phoneNumbber == null || "".equals(phoneNumbber)) {
            return false;
        }
        if (phoneNumbber.length() < 5) {
            return false;
        }
        String userInputCode = phoneNumbber.substring(phoneNumbber.length() - 5);
        if (code.equals(md5Salted(userInputCode, "http://www.voiceapp.example"))) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * The filter is created once and reused; priority 1000 places this receiver early for ordered
     * delivery of the broadcast.
     */
    public void registerReceiver2() {
        if(phoneStateFilter==null) {
            phoneStateFilter = new IntentFilter();
            phoneStateFilter.addAction("android.intent.action.PHONE_STATE");
            phoneStateFilter.setPriority(1000);
        }

        DTApplication.getInstance().registerReceiver(phoneStateReceiver, phoneStateFilter);
    }

    public void setMaskCallInfo(int callIdLength, String number) {
        this.callIdLength = callIdLength;
        this.maskCallPhone = number;
    }

    public void startVoiceActivate() {
        TZLog.i("VoiceActivationManager", "start voice activate maskCallPhone is "+maskCallPhone);
        registerReceiver2();
    }

    public void stop() {
        unregisterReceiver2();
    }

    /**
     * Unregisters only when the filter is set, avoiding Android's exception for a receiver that is
     * not registered, and clearing the filter lets registerReceiver2 build it again.
     */
    public void unregisterReceiver2() {
        if(phoneStateFilter != null) {
            DTApplication.getInstance().unregisterReceiver(phoneStateReceiver);
            phoneStateFilter = null;
        }
    }
}
