package me.elrania.app.im.adinterface;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

/**
 * The Mediabrix provider: view ads and reward ads, loaded then shown.
 */
public interface IMediabrixAd {

    void initizlie(Context context, HashMap<String, String> manifestParams, MediabrixEventListener listener);

    void loadViews(Activity activity);

    void loadRewards(Activity activity);

    void showViews(Activity activity);

    void showRewards(Activity activity);
}
