package app.core;

import app.galderia.GaldeRiaDataManager;

import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

/**
 * State about the user's private numbers that the number list reconciles with the server.
 */
public class SystemInfo {
    private static final String TAG = "SystemInfo";

    public static final class Holder {
        public static final SystemInfo INSTANCE = new SystemInfo();
    }

    public static SystemInfo getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The extra charge of a number is settled: the number held in memory no longer carries it.
     */
    public void clearExtraChargeState(String phoneNumber) {
        GaldeRiaItemOfMine item = GaldeRiaDataManager.getInstance().findItemByPhoneNumber(phoneNumber);
        TZLog.i(TAG, "clearExtraChargeState " + phoneNumber + " found = " + (item != null));
        if (item != null) {
            item.isExtraCharge = false;
        }
    }
}
