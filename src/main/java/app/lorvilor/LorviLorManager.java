package app.lorvilor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import app.core.AppInfo;
import app.util.TaskExecutor;
import me.elrania.app.im.lorvilor.DTLorviLorObject;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.secretary.CompleteOfferData;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.OfferTip;
import me.syvovik.app.im.log.TZLog;

/**
 * The offer wall ("super offer wall"): the offers the user can complete for credits, as the
 * server's ad list and the offer providers deliver them, cached here; which of them the user
 * opened (clicked) and completed; and the ids the providers know the user and the app by.
 */
public class LorviLorManager {
    private static final String TAG = "LorviLorManager";
    private static final String PREFS = "elrania_offerwall";

    private static final LorviLorManager INSTANCE = new LorviLorManager();

    private final ArrayList<DTLorviLorObject> offers = new ArrayList<DTLorviLorObject>();
    private final ArrayList<Runnable> whenReady = new ArrayList<Runnable>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean offersReady;

    public static LorviLorManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        return DTApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ---------------------------------------------------------------- ids

    /** The id an offer provider knows the user by. */
    public String getAdUserId(int providerType) {
        return AppInfo.getInstance().getUserNumber();
    }

    /** A key that identifies the user to a provider without revealing the user id. */
    public String getIdentityKey(int providerType) {
        return DtUtil.md5HexDigest(getAdUserId(providerType) + ":" + providerType);
    }

    /** The app id configured for a provider (by the server), else the built-in key. */
    public String getAppID(String defaultKey, int providerType) {
        return prefs().getString("app_id_" + providerType, defaultKey);
    }

    // ---------------------------------------------------------------- the offer list

    /** Asks the server for the current ad and offer list. */
    public void requestOfferList() {
        TpClient.getInstance().getAdList();
    }

    public void refreshOfferCache() {
        requestOfferList();
    }

    /** The server's offer configuration changed: the next request fetches it all again. */
    public void resetBusinessVersion() {
        prefs().edit().putInt("business_version", 0).apply();
    }

    /** Drops the cached offers and fetches them again. */
    public void regenerateOffersNow() {
        clearOfferCache();
        requestOfferList();
    }

    public void clearOfferCache() {
        synchronized (offers) {
            offers.clear();
            offersReady = false;
        }
    }

    /** New offers arrived (from the server or a provider): they replace the cached ones. */
    public void setOffers(ArrayList<DTLorviLorObject> list) {
        ArrayList<Runnable> ready;
        synchronized (offers) {
            offers.clear();
            if (list != null) {
                offers.addAll(list);
            }
            offersReady = true;
            ready = new ArrayList<Runnable>(whenReady);
            whenReady.clear();
        }
        for (Runnable r : ready) {
            mainHandler.post(r);
        }
    }

    /** Runs task now when the offers are loaded, else as soon as they are. */
    public void runWhenReady(Runnable task) {
        synchronized (offers) {
            if (!offersReady) {
                whenReady.add(task);
                return;
            }
        }
        mainHandler.post(task);
    }

    /** Runs work of the offer wall off the main thread. */
    public void postTask(Runnable task) {
        TaskExecutor.getInstance().execute(task);
    }

    public ArrayList<DTLorviLorObject> getCachedOffers() {
        synchronized (offers) {
            return new ArrayList<DTLorviLorObject>(offers);
        }
    }

    public boolean containsOffer(DTLorviLorObject offer) {
        if (offer == null) {
            return false;
        }
        for (DTLorviLorObject o : getCachedOffers()) {
            if (same(o, offer)) {
                return true;
            }
        }
        return false;
    }

    private static boolean same(DTLorviLorObject a, DTLorviLorObject b) {
        return a.adProviderType == b.adProviderType && a.name != null && a.name.equals(b.name);
    }

    public DTLorviLorObject findOfferById(String offerId) {
        if (offerId == null) {
            return null;
        }
        for (DTLorviLorObject o : getCachedOffers()) {
            if (offerId.equals(o.offerid)) {
                return o;
            }
        }
        return null;
    }

    /** The first offer of the given kind, shown as a banner; null when there is none. */
    public DTLorviLorObject findBannerOffer(int offerType) {
        for (DTLorviLorObject o : getCachedOffers()) {
            if (o.offertype == offerType && !o.isCompletedOffer) {
                return o;
            }
        }
        return null;
    }

    public DTLorviLorObject getOfferByNameAndAdType(String name, int adType) {
        if (name == null) {
            return null;
        }
        for (DTLorviLorObject o : getCachedOffers()) {
            if (name.equals(o.name) && (adType == 0 || o.adProviderType == adType)) {
                return o;
            }
        }
        return null;
    }

    /** The offer a tip is about. */
    public DTLorviLorObject getOfferByTip(OfferTip tip) {
        return tip == null ? null : getOfferByNameAndAdType(tip.offerName, tip.adType);
    }

    /** Whether an offer of the provider pays at least the given credits. */
    public boolean hasOfferWithReward(int adType, float credits) {
        for (DTLorviLorObject o : getCachedOffers()) {
            if (o.adProviderType == adType) {
                try {
                    if (Float.parseFloat(o.getReward()) >= credits) {
                        return true;
                    }
                } catch (NumberFormatException | NullPointerException e) {
                    // an offer without a numeric reward pays nothing
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- clicks and completions

    /** Opens the offer's page. */
    public void openClickedOffer(Activity activity, DTLorviLorObject offer) {
        if (activity == null || offer == null || offer.getLinkAction() == null) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(offer.getLinkAction())));
        } catch (ActivityNotFoundException e) {
            TZLog.e(TAG, "no app opens offer " + offer.name);
        }
    }

    /** Remembers that the user opened the offer (a later completion is matched against it). */
    public void recordClickedOffer(DTLorviLorObject offer) {
        if (offer == null) {
            return;
        }
        offer.setClickedTime(System.currentTimeMillis());
        prefs().edit().putLong("clicked_" + offer.adProviderType + "_" + offer.name, offer.getClickedTime()).apply();
    }

    /** The server reports a completed offer: offers of its provider are marked completed. */
    public void handleOfferCompleteNotification(CompleteOfferData data) {
        if (data == null) {
            return;
        }
        for (DTLorviLorObject o : getCachedOffers()) {
            if (o.adProviderType == data.getAdType() && o.getClickedTime() > 0 && !o.isCompletedOffer) {
                o.isCompletedOffer = true;
            }
        }
    }

    /** The user rated a call as good: a good moment to refresh the offers. */
    public void handleGoodCallQualitySelected() {
        prefs().edit().putLong("good_call_quality_time", System.currentTimeMillis()).apply();
        refreshOfferCache();
    }
}
