// Stand-in for the PubNative SDK's AdRequest: the app token, format and ad count of a request.
package net.pubnative.library.model.request;

import android.content.Context;

import net.pubnative.library.model.AdFormat;

public class AdRequest {
    private final String appToken;
    private final AdFormat adFormat;
    private int adCount = 1;

    public AdRequest(String appToken, AdFormat adFormat) {
        this.appToken = appToken;
        this.adFormat = adFormat;
    }

    public void fillInDefaults(Context context) {
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public int getAdCount() {
        return adCount;
    }

    public AdFormat getAdFormat() {
        return adFormat;
    }
}
