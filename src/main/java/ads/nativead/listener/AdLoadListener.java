/*
 * Listener contract for one ad load: the request with its context and config, ad readiness, and
 * the final result.
 */
package ads.nativead.listener;

import android.content.Context;

import me.elrania.app.im.ad.AdConfig;
import ads.nativead.AdCallback;
import ads.nativead.model.AdInfo;

public interface AdLoadListener {
    void onAdReady(AdInfo adInfo);

    void onAdRequest(Context context, AdConfig config);

    void onAdResult(boolean success, AdCallback callback);
}
