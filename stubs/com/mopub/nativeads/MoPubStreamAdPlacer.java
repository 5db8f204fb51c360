// Stand-in for the MoPub SDK's MoPubStreamAdPlacer: keeps its registered renderers (view types from 1) and binds an ad through the renderer that supports it. It places no ads, since none ever load.
package com.mopub.nativeads;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MoPubStreamAdPlacer {
    private final List<MoPubAdRenderer<?>> renderers = new ArrayList<>();

    public void registerAdRenderer(MoPubAdRenderer<?> renderer) {
        renderers.add(renderer);
    }

    public MoPubAdRenderer<?> getAdRendererForViewType(int viewType) {
        int index = viewType - 1;
        return index >= 0 && index < renderers.size() ? renderers.get(index) : null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void bindAdView(NativeAd nativeAd, View adView) {
        if (nativeAd == null) {
            return;
        }
        for (MoPubAdRenderer renderer : renderers) {
            if (renderer.supports(nativeAd.getBaseNativeAd())) {
                renderer.renderAdView(adView, nativeAd.getBaseNativeAd());
                return;
            }
        }
    }
}
