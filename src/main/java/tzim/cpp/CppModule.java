/*
 * Starts the native "tzim" library and keeps it ticking. init loads the library and, on success,
 * sends the app version to native code, opens logging in the log directory and initialises
 * TpClientForJNI. It then starts a heartbeat that calls native code every 100 ms on the main
 * thread. After a successful init further calls return true at once. A failed load returns false
 * and leaves initialized false, so the next call tries again.
 */
package tzim.cpp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import kotlin.text.StringsKt;

import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.tp.TpClientForJNI;

public final class CppModule {



    public static boolean nativeLoaded;

    public static final CppModule INSTANCE = new CppModule();

    public static boolean initialized;

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Runnable heartbeatTask = new Runnable() {

        public long lastLogTime;

        public long heartBeatCount;

        public String tag = "CPPModule.heartBeatTask";

        @Override
        public void run()
        {
            try {
                // Removing pending copies before reposting keeps a single heartbeat queued even if
                // run is called again from elsewhere.
                mainHandler.removeCallbacks(this);
                // The next tick is scheduled before the native call, so a throw from that call
                // does not stop the loop.
                mainHandler.postDelayed(this, 100);
                heartBeatCount++;
                TpClientForJNI tpClient = TpClientForJNI.INSTANCE;
                tpClient.nativeHeartbeat(tpClient.getmPtr());
                long nowTime = System.currentTimeMillis();
                // lastLogTime starts at 0, so the first tick logs; after that a line is logged at
                // most once every 10 seconds.
                if (nowTime > 10000 + lastLogTime)
                {
                    TZLog.i(tag, "nowTime=" + nowTime + " lastLogTime=" + lastLogTime + " heartBeatCount="+heartBeatCount);
                    lastLogTime = nowTime;
                }
            }
            catch (Throwable e)
            {
                e.printStackTrace();
                TZLog.i(tag, "heartBeatTask Err=" + e.getMessage());
            }
        }
    };

    public final void initLog(Context applicationContext)
    {
        TZLog.initLog(LogFileNames.getLogDirectory(applicationContext), false);
    }

    public boolean init(Context applicationContext) {

        if (initialized)
            return true;

        // The load result is stored in nativeLoaded and also decides whether setup runs.
        if (nativeLoaded = loadNativeLibrary()) {
            setCurrentVersion(applicationContext);
            initLog(applicationContext);
            TpClientForJNI.INSTANCE.setContext(applicationContext);
            TpClientForJNI.INSTANCE.nativeInit();
            heartbeatTask.run();
        }
        return initialized = nativeLoaded;
    }

    public final boolean loadNativeLibrary(){
        try{
            System.loadLibrary("tzim");
        } catch(Throwable err) {
            TZLog.e("CPPModule", err.getMessage());
            return false;
        }
        return true;
    }

    public final void setCurrentVersion(Context applicationContext)
    {
        String versionName;
        try {
            versionName = applicationContext.getPackageManager()
                    .getPackageInfo(applicationContext.getPackageName(), 0).versionName;

            List<Short> versionNumbers = new ArrayList<Short>();

            // "1.2.3" becomes shorts 1, 2 and 3, and parts after the third are ignored. Fewer than
            // three parts or a non-numeric part throws, and that error is rethrown unchecked out
            // of init.
            for (String versionNumber : StringsKt.split(versionName, new String[] { "." }, false, 0)) {
                versionNumbers.add(Short.parseShort(versionNumber));
            }

            TpClientForJNI.nativeSetCurrentVersion(versionNumbers.get(0), versionNumbers.get(1), versionNumbers.get(2));

        } catch (Throwable error)
        {
            throw sneakyThrow(error);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


 }
