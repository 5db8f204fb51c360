package me.elrania.app.im.push;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import me.syvovik.app.im.log.TZLog;

/**
 * The application's long-lived service. Started, it keeps the process running so that the
 * connection to the service and incoming calls are not lost in the background; a call binds to it
 * and puts it in the foreground with the call notification while the call lasts.
 */
public class CoreService extends Service {
    private static final String TAG = "CoreService";

    /** What a bound client gets: the running service itself. */
    public class LocalBinder extends Binder {
        public CoreService getService() {
            return CoreService.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        TZLog.i(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TZLog.i(TAG, "onStartCommand");
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        TZLog.i(TAG, "onBind");
        return binder;
    }

    @Override
    public void onDestroy() {
        TZLog.i(TAG, "onDestroy");
        super.onDestroy();
    }
}
