package app.core;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

/**
 * Watches the SMS store for a while after a phone number was activated. When an SMS arrives in
 * that window, the registration back-info (CallAndSmsUploader) is sent at once instead of waiting
 * for its timer. The watch ends by itself after the given time.
 */
public class SmsObserverMgr {
    public static final String TAG = "SmsObserverMgr";

    public final Handler handler = new Handler(Looper.getMainLooper());
    public ContentObserver smsObserver = null;

    public final Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };

    public static final class InstanceHolder {
        public static final SmsObserverMgr instance = new SmsObserverMgr();
    }

    public static SmsObserverMgr getInstance() {
        return InstanceHolder.instance;
    }

    public void startTimer(long timeoutMs) {
        stop();
        TZLog.i(TAG, "start observing sms for " + timeoutMs);
        smsObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                TZLog.i(TAG, "sms changed");
                CallAndSmsUploader.getInstance().uploadNow();
            }
        };
        try {
            DTApplication.getInstance().getContentResolver().registerContentObserver(
                    Uri.parse("content://sms"), true, smsObserver);
        } catch (Exception e) {
            TZLog.i(TAG, "register sms observer failed " + e);
            smsObserver = null;
            return;
        }
        handler.postDelayed(stopTask, timeoutMs);
    }

    public void stop() {
        handler.removeCallbacks(stopTask);
        if (smsObserver != null) {
            DTApplication.getInstance().getContentResolver().unregisterContentObserver(smsObserver);
            smsObserver = null;
        }
    }

    public boolean isObserving() {
        return smsObserver != null;
    }
}
