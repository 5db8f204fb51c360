package app.ads.view;

import android.util.SparseArray;

import ads.view.render.AdViewFactory;
import ads.view.render.AdmobDetail;
import ads.view.render.FacebookAdViewFactory;
import ads.view.render.MoPubAdViewFactory;

/**
 * The view factory of each native ad network, by ad type (34 AdMob, 39 Facebook, 112 MoPub). All
 * positions of one network share its factory.
 */
public class ViewRegistry {

    public static final SparseArray<AdViewFactory> factories = new SparseArray<>();

    static {
        factories.put(34, new AdmobDetail());
        factories.put(39, new FacebookAdViewFactory());
        factories.put(112, new MoPubAdViewFactory());
    }

    /**
     * Null for an ad type without a factory.
     */
    public static AdViewFactory find(int adType, int adPosition) {
        return factories.get(adType);
    }
}
