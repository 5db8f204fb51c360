/*
 * Grants an install reward for a saved offer when the system broadcasts that a package was added.
 * onReceive drops incomplete broadcasts and passes the added package name to handleOfferInstall.
 * That method reads the saved offer and rewards it only if the install came within 20 minutes of
 * the offer click and the ad type's quota is not full. It then marks the quota and clears the
 * saved offer.
 */
package me.elrania.app.im.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elrania.adlibrary.adConfig.DTAdConfigManager;

import app.ads.WatchVideoController;

import me.elrania.ad.mylibrary.AdRewardManager;
import me.elrania.ad.mylibrary.OfferInfo;
import me.elrania.ad.mylibrary.util.Utils;

public class AppInstallReceiver extends BroadcastReceiver {
    public AppInstallReceiver() {
    }

    /**
     * Static and synchronized, so calls from any thread run one at a time against the shared saved
     * offer.
     */
    public static synchronized void handleOfferInstall(String pkgName) {
        OfferInfo offerInfo = Utils.getOfferInfo();
        if (offerInfo == null) {
            return;
        }

        long clickTime = offerInfo.getClickTime();
        // The deadline is the click time plus 1,200,000 ms. For example, a click at t=1,000,000
        // gives a deadline of 2,200,000, and an install after that earns nothing.
        long distanceTime = clickTime + 20 * 60 * 1000;
        boolean overQuota = Utils.isOfferQuotaFullWithAdType(offerInfo.getAdType());

        if (distanceTime > System.currentTimeMillis() && !overQuota) {
            // report the reward, save quota, reset offer info.
            WatchVideoController.reportReward(offerInfo.adType, offerInfo.rewardType, DTAdConfigManager.Companion.getINSTANCE().getNewOfferConfig().getInstallValue());

            // The quota is updated and the offer cleared only on the rewarded path, so an expired
            // or over-quota offer stays saved.
            Utils.updateOfferQuotaFullWithAdType(offerInfo.adType);
            Utils.saveOfferInfo("");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // getData() is dereferenced only after getDataString() proved non-empty, which means the
        // data URI exists.
        if (intent == null || TextUtils.isEmpty(intent.getAction()) || TextUtils.isEmpty(intent.getDataString())
                || TextUtils.isEmpty(intent.getData().getSchemeSpecificPart())
                || AdRewardManager.getInstance().getApplication() == null || context == null || context.getPackageName() == null) {
            return;
        }

        // Only ACTION_PACKAGE_ADDED is acted on, and the scheme-specific part of its package URI
        // is the package name.
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            handleOfferInstall(intent.getData().getSchemeSpecificPart());
        }
    }
}
