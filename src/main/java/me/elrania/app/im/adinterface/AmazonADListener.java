package me.elrania.app.im.adinterface;

import android.view.View;

/**
 * Result of one Amazon view-ad request.
 */
public interface AmazonADListener {

    void onAdLoaded(View adView);

    void onAdFailedToLoad();
}
