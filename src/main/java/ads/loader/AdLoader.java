package ads.loader;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import ads.nativead.AdCallback;
import ads.nativead.listener.AdLoadListener;
import app.ads.track.AdFactory;
import me.elrania.app.im.ad.AdConfig;

/**
 * Loads a native ad for an ad position and hands it to the AdCallback bound into a view of the
 * given ViewFactory view type. The native ad networks in this build (their SDK stand-ins) serve no
 * native ads, so every request ends, on the main looper, as a no-fill: onAdEvent(EVENT_NO_FILL,
 * null). The listeners AdFactory has cached are told of each request, with the app's ad config,
 * and of its result.
 */
public class AdLoader {

    public static final int EVENT_NO_FILL = 0;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void loadAd(final Activity activity, final int adPosition, final int viewType, final AdCallback callback) {
        final AdConfig config = AdConfig.getInstance();
        final List<AdLoadListener> listeners = new ArrayList<>();
        for (AdLoadListener listener : AdFactory.getInstance().cache.values()) {
            if (listener != null) {
                listeners.add(listener);
            }
        }
        for (AdLoadListener listener : listeners) {
            listener.onAdRequest(activity, config);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AdLoadListener listener : listeners) {
                    listener.onAdResult(false, callback);
                }
                if (callback != null) {
                    callback.onAdEvent(EVENT_NO_FILL, null);
                }
            }
        });
    }
}
