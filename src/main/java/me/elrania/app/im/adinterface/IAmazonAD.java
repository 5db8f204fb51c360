package me.elrania.app.im.adinterface;

import android.app.Activity;

/**
 * The Amazon view-ad provider.
 */
public interface IAmazonAD {

    void setListener(AmazonADListener listener);

    void init();

    void showAd(Activity activity);
}
