package app.core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import app.util.CallPrefs;
import app.util.TaskExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import me.elrania.app.im.datatype.DTUploadCallAndSmsRecordsCmd;
import me.elrania.app.im.manager.ActivationManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;

/**
 * After a phone number is registered, reports back to the server which calls and SMS the phone
 * received during the registration window, so the server can tell whether its verification call
 * or SMS reached this device ("regphonebackinfo"). Only records since the first registration
 * (CallPrefs.getFirstTime) are read: number, time and type. Reading needs the call log and SMS
 * permissions; without them that part is left empty.
 */
public class CallAndSmsUploader {
    public static final String TAG = "CallAndSmsUploader";

    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean timerRunning = false;

    public final Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            timerRunning = false;
            upload();
        }
    };

    public static final class InstanceHolder {
        public static final CallAndSmsUploader instance = new CallAndSmsUploader();
    }

    public static CallAndSmsUploader getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Uploads once after delayMs; a new call restarts the wait.
     */
    public void startTimer(long delayMs) {
        stopTimer();
        TZLog.i(TAG, "startTimer " + delayMs);
        timerRunning = true;
        handler.postDelayed(uploadTask, delayMs);
    }

    public void stopTimer() {
        if (timerRunning) {
            handler.removeCallbacks(uploadTask);
            timerRunning = false;
        }
    }

    public boolean isTimerRunning() {
        return timerRunning;
    }

    /**
     * Uploads now, off the main thread; a pending timer is dropped.
     */
    public void uploadNow() {
        stopTimer();
        upload();
    }

    public final void upload() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                long since = CallPrefs.getFirstTime();
                Context context = DTApplication.getInstance();
                DTUploadCallAndSmsRecordsCmd cmd = new DTUploadCallAndSmsRecordsCmd();
                cmd.osType = 2;
                cmd.deviceModel = Build.MODEL;
                cmd.clientIp = "";
                cmd.phoneNum = ActivationManager.getInstance().getRegisterPhoneNumber();
                cmd.getSim = hasSim(context) ? 1 : 0;
                JSONObject json = new JSONObject();
                try {
                    json.put("calls", readCalls(context.getContentResolver(), since));
                    json.put("sms", readSms(context.getContentResolver(), since));
                } catch (JSONException e) {
                    TZLog.e(TAG, "build json " + e);
                }
                cmd.json = json.toString();
                TZLog.i(TAG, "upload call and sms records since " + since);
                TpClient.getInstance().uploadCallAndSmsRecords(cmd);
            }
        });
    }

    public static boolean hasSim(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static JSONArray readCalls(ContentResolver resolver, long since) {
        JSONArray calls = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = resolver.query(CallLog.Calls.CONTENT_URI,
                    new String[] { CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.TYPE },
                    CallLog.Calls.DATE + ">=?", new String[] { String.valueOf(since) },
                    CallLog.Calls.DATE + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                JSONObject call = new JSONObject();
                call.put("number", cursor.getString(0));
                call.put("time", cursor.getLong(1));
                call.put("type", cursor.getInt(2));
                calls.put(call);
            }
        } catch (Exception e) {
            // No permission or no call log provider.
            TZLog.i(TAG, "read calls failed " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return calls;
    }

    public static JSONArray readSms(ContentResolver resolver, long since) {
        JSONArray messages = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = resolver.query(Uri.parse("content://sms/inbox"),
                    new String[] { "address", "date" },
                    "date>=?", new String[] { String.valueOf(since) }, "date DESC");
            while (cursor != null && cursor.moveToNext()) {
                JSONObject sms = new JSONObject();
                sms.put("number", cursor.getString(0));
                sms.put("time", cursor.getLong(1));
                messages.put(sms);
            }
        } catch (Exception e) {
            // No permission or no SMS provider.
            TZLog.i(TAG, "read sms failed " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messages;
    }
}
