/*
 * An IntentService that dispatches offer work by intent action string. Each of the three offer
 * actions refreshes LorviLorManager's offer cache and then posts the matching NewOfferManager step
 * as a LorviLorManager task, so the step is queued after the refresh call. The ad-cache action
 * clears cached ads asynchronously. The constructor builds a PendingIntent aimed at this same
 * service with the cached-offer action. When there is no network, that PendingIntent is handed to
 * the repeating alarm so the service starts again later.
 */
package me.elrania.app.im.ad;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;

import app.ads.NewOfferManager;
import app.lorvilor.LorviLorManager;
import app.analytics.AnalyticsLogger;
import app.util.AdsCacheCleaner;
import app.util.PendingIntentFlags;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.NetworkMonitor;

public class HandleCachedNewOfferService extends IntentService {
    public PendingIntent pendingIntent = null;

    public HandleCachedNewOfferService() {
        super("HandleCachedNewOfferService");
        // Intents are not redelivered if the process dies while one is being handled.
        setIntentRedelivery(false);
        Intent intent = new Intent(DTApplication.getInstance(), HandleCachedNewOfferService.class);
        intent.setAction("newoff.handle.cached.newoffer");
        // This is the same cached-offer action handled below, so an alarm firing this intent
        // re-enters that branch.
        this.pendingIntent = PendingIntent.getService(DTApplication.getInstance(), 0, intent, PendingIntentFlags.getImmutableFlag());
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // A null intent is ignored, as is any action not matched below.
        if(null == intent) return;
        String action = intent.getAction();
        TZLog.i("NewOfferManager", "onHandleIntent, action:" + action);
        if("newoff.handle.valid".equals(action)) {
            LorviLorManager.getInstance().refreshOfferCache();
            LorviLorManager.getInstance().postTask(new Runnable() {
                @Override
                public void run() {
                    HandleCachedNewOfferService.this.handleValidPushNewOffer();
                }
            });
        } else if("newoff.handle.reactivate".equals(action)) {
            LorviLorManager.getInstance().refreshOfferCache();
            LorviLorManager.getInstance().postTask(new Runnable() {
                @Override
                public void run() {
                    HandleCachedNewOfferService.this.handleReactivateNewOffer();
                }
            });
        } else if("newoff.handle.cached.newoffer".equals(action)) {
            LorviLorManager.getInstance().refreshOfferCache();
            LorviLorManager.getInstance().postTask(new Runnable() {
                @Override
                public void run() {
                    // Without a reachable network the cached offer is not handled now: the event
                    // is logged and the repeating alarm is armed with this service's PendingIntent
                    // to retry.
                    if (!NetworkMonitor.Companion.getInstance().isReachable()) {
                        TZLog.i("NewOfferManager", "HandleCachedNewOfferService, has not network");
                        AnalyticsLogger.getInstance().logEventWithDetails(
                                "new_offer_push", "new_offer_push_service_no_network", null, 0L);
                        NewOfferManager.getInstance().startRepeatAlarmForTodayTimeZone(DTApplication.getInstance(), pendingIntent);
                        return;
                    }
                    handleCachedPushNewOffer();
                }
            });
        } else if("actionClearAdCache".equals(action)){
            AdsCacheCleaner.clearAdsCacheAsync(true);
        }
    }

    private void handleValidPushNewOffer() {
        // Nothing happens unless a popup offer is currently stored.
        if(NewOfferManager.getInstance().getPopupOffer() != null) {
            NewOfferManager.getInstance().handlePopupNewOfferValid();
        }
    }

    private void handleReactivateNewOffer() {
        // Nothing happens unless a reactivate offer is currently stored.
        if(NewOfferManager.getInstance().getReactivateOffer() != null) {
            NewOfferManager.getInstance().handleReactivateOffer();
        }
    }

    private void handleCachedPushNewOffer() {
        NewOfferManager.getInstance().handleCachedNewOffer(true);
    }
}
