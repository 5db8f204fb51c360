// Stand-in for the PubNative SDK's NativeAdHolder: a view and the ad shown in it.
package net.pubnative.library.model.holder;

import android.view.View;

import net.pubnative.library.model.response.Ad;

public class NativeAdHolder {
    public Ad ad;
    private final View view;

    public NativeAdHolder(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
