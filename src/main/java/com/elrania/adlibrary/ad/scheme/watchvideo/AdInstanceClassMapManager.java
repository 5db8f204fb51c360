/*
 * Keeps a static table from integer ad provider type codes to the AdBase implementation class that
 * serves each one, covering interstitial and video classes for several networks. The static block
 * fills the table once, when the class is initialized, so the table is complete before any lookup
 * runs. getAdInstanceClassWithAdproviderType returns the mapped class, and isSupportAdProviderType
 * tells whether a code has an entry. InterstitialStrategyManager uses the first to set the
 * implementation class on the configurations it builds.
 */
package com.elrania.adlibrary.ad.scheme.watchvideo;

import android.util.SparseArray;

import app.ad.base.AdBase;

import com.elrania.adlibrary.ad.adinstance.adcolony.AdColonyInterstitialServiceImpl;
import com.elrania.adlibrary.ad.adinstance.adcolony.AdColonyVideoServiceImpl;
import com.elrania.adlibrary.ad.adinstance.admob.AdmobInterstitialServiceImpl;
import com.elrania.adlibrary.ad.adinstance.admob.AdmobVideoServiceImpl;
import com.elrania.adlibrary.ad.adinstance.applovin.AppLovinInterstitialServiceImpl;
import com.elrania.adlibrary.ad.adinstance.applovin.AppLovinVideoServiceImpl;
import com.elrania.adlibrary.ad.adinstance.fb.FbInterstitialServiceImpl;
import com.elrania.adlibrary.ad.adinstance.ironSource.IronSourceInterstitialServiceImpl;
import com.elrania.adlibrary.ad.adinstance.ironSource.IronSourceVideoServiceImpl;
import com.elrania.adlibrary.ad.adinstance.mopub.MopubInterstitialServiceImpl;
import com.elrania.adlibrary.ad.adinstance.mopub.MopubVideoServiceImpl;
import com.elrania.adlibrary.ad.adinstance.unityAds.UnityAdsInterstitialServiceImpl;
import com.elrania.adlibrary.ad.adinstance.unityAds.UnityAdsVideoServiceImpl;
import com.elrania.adlibrary.ad.adinstance.vungle.VungleInterstitialServiceImpl;
import com.elrania.adlibrary.ad.adinstance.vungle.VungleVideoServiceImpl;

public class AdInstanceClassMapManager {
    /**
     * Public and mutable, so a put made anywhere else changes what both lookups return; each code
     * holds one class, and a later put for the same code replaces the earlier one.
     */
    public static SparseArray<Class<? extends AdBase>> sAdClassMap = new SparseArray<>();
    
    static {
        sAdClassMap.put(28, AdmobInterstitialServiceImpl.class);
        sAdClassMap.put(1238, AdColonyInterstitialServiceImpl.class);
        sAdClassMap.put(36, AppLovinVideoServiceImpl.class);
        sAdClassMap.put(1236, FbInterstitialServiceImpl.class);
        sAdClassMap.put(4, AdColonyVideoServiceImpl.class);
        sAdClassMap.put(118, AdmobVideoServiceImpl.class);
        sAdClassMap.put(111, MopubInterstitialServiceImpl.class);
        sAdClassMap.put(110, MopubVideoServiceImpl.class);
        sAdClassMap.put(130, VungleInterstitialServiceImpl.class);
        sAdClassMap.put(120, VungleVideoServiceImpl.class);
        sAdClassMap.put(1239, AppLovinInterstitialServiceImpl.class);
        sAdClassMap.put(326, UnityAdsInterstitialServiceImpl.class);
        sAdClassMap.put(327, UnityAdsVideoServiceImpl.class);
        sAdClassMap.put(1257, IronSourceVideoServiceImpl.class);
        sAdClassMap.put(1258, IronSourceInterstitialServiceImpl.class);

    }

    /**
     * Returns null for a code with no entry; the raw Class return type drops the AdBase bound.
     */
    public static Class getAdInstanceClassWithAdproviderType(int adType) {
        return sAdClassMap.get(adType);
    }

    /**
     * Presence test on the same table: for example, 28 gives true and 34 gives false.
     */
    public static boolean isSupportAdProviderType(int type) {
        return sAdClassMap.get(type) != null;
    }

}
