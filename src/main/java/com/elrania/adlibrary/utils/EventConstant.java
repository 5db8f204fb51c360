package com.elrania.adlibrary.utils;

import app.network.EventTracker;

/**
 * Event reporting of the ad strategies.
 */
public class EventConstant {

    public static void event(String category, String action, String label) {
        EventTracker.getInstance().logEventWithDetail(category, action, label);
    }

    /**
     * Label of a shown, clicked or closed ad: provider type, ad position and placement id.
     */
    public static String makeInterstitialLabel(int adProviderType, int adPosition, String adPlacementId) {
        return "adType=" + adProviderType + "_position=" + adPosition + "_placementId=" + adPlacementId;
    }
}
