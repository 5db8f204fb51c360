package app.call;

import me.elrania.app.im.util.DTSystemContext;
import me.syvovik.app.im.log.TZLog;

/**
 * Singleton that answers which destination the user most likely calls: the country the device is
 * in, as DTSystemContext reports it. The keypad prices a five-minute call to it for the low-credit
 * hint.
 */
public class CallDestinationManager {
    private static final String TAG = "CallDestinationManager";

    public static final class Holder {
        public static final CallDestinationManager INSTANCE = new CallDestinationManager();
    }

    public static CallDestinationManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Returns null while no country is known (a code of 0 or below), so callers skip the price
     * check.
     */
    public CallDestination getDefaultDestination() {
        short code = DTSystemContext.getCountryCode();
        TZLog.d(TAG, "getDefaultDestination countryCode = " + code);
        if (code <= 0) {
            return null;
        }
        return new CallDestination(String.valueOf(code));
    }
}
