package app.util;

import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import java.util.HashSet;

import me.elrania.app.im.manager.DTApplication;

/**
 * Wraps a proximity wake lock, which turns the screen off while something is near the sensor.
 * Locks acquired through any instance are recorded in a static set, so releaseAll can drop them
 * together. acquire and release act only when the held state would change, and failures from the
 * platform calls are swallowed, so a device without this lock type just does nothing.
 */
public class WakeLockHelper {
    private WakeLock wakeLock;

    /**
     * Shared by all instances; each entry is a lock acquired and not yet released through this
     * class.
     */
    static final HashSet<WakeLock> activeWakeLocks = new HashSet<WakeLock>();

    static public void releaseAll() {
        for (WakeLock wl : activeWakeLocks) {
            try {
                // A lock already released elsewhere throws here; the catch keeps the loop going so
                // the remaining locks are still released.
                wl.release();
            } catch (Throwable t) {
                // do nothing
            }
        }
        activeWakeLocks.clear();
    }

    public WakeLockHelper() {
        wakeLock = null;
        PowerManager pm = (PowerManager) DTApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        try {
            // Creation can fail where proximity locks are unsupported; wakeLock then stays null,
            // and acquire and release return at once.
            wakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                                      "ProximityDetect"); //$NON-NLS-1$
        } catch (Throwable t) {
            // do nothing
        }
    }

    public void acquire() {
        if (null == wakeLock) {
            return;
        }

        try {
            // The isHeld check stops repeated acquire calls from stacking the lock's reference
            // count, so one release balances them.
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
                if (null != wakeLock) {
                    activeWakeLocks.add(wakeLock);
                }
            }
        } catch (Throwable t) {
            // do nothing
        }
    }

    public void release() {
        if (null == wakeLock) {
            return;
        }

        try {
            if (wakeLock.isHeld()) {
                wakeLock.release();
                if (null != wakeLock) {
                    activeWakeLocks.remove(wakeLock);
                }
            }
        } catch (Throwable t) {
            // do nothing
        }
    }

}
