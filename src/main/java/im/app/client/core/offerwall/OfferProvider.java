package im.app.client.core.offerwall;

import android.app.Activity;

import app.lorvilor.NativeXOfferProvider;

import me.syvovik.app.im.log.TZLog;

/**
 * Gets the offer wall ready when the main screen comes to the front: the offer provider session
 * is created once per process (it is kept after a success; a failed attempt is tried again on the
 * next resume).
 */
public class OfferProvider {

    public static void init(Activity activity) {
        if (activity == null || NativeXOfferProvider.isSessionCreated()) {
            return;
        }
        TZLog.d("OfferProvider", "init offer provider session");
        NativeXOfferProvider.createSessionWithSdk(activity);
    }
}
