/*
 * Rotates non-incentive ads. Ads are requested by type through AdPreloadManager, results arrive
 * through the AdLoadListener callbacks, and each ad chosen for display is announced as a
 * PayloadHolder on EventBus, tagged with the caller's start tag. adList is the live list from
 * NonIncentiveAdListManager. Its first entry is preferred: a load of that type takes over the
 * rotation, and its failures schedule limited retries. Later ads come from adIndex walking the
 * list cyclically. StubModel, ProgressCallback and IndexHolder events move on to the next ad on
 * the main thread. Until initShowManager runs, adList is null, getFirstAdType yields -1, and
 * startShowing stops again at once.
 */
package app.ads;

import android.os.Handler;

import app.core.FreeSmsManager;
import app.data.setting.IndexHolder;
import app.data.setting.PayloadHolder;
import app.data.setting.ProgressCallback;
import app.data.setting.StubModel;

import java.util.ArrayList;
import java.util.Arrays;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.DTOfferWallInfoType;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NonincentiveAdShowManager implements AdLoadListener {

    /**
     * Index in adList of the type last chosen by getNextAdType. It is reset to 0 whenever the head
     * of the list is requested again.
     */
    private int adIndex;
    private ArrayList<DTOfferWallInfoType> adList;
    /**
     * The last ad accepted in onLoaded. currentAdType can differ from its type, because requestAd
     * changes currentAdType before any load completes.
     */
    private AdTimerBase currentAd;
    private long intervalMillis;
    // 0 = showing, 1 = stopped, 2 = paused, 3 = resumed
    private int state = 1;
    /**
     * Only the caller that started showing can stop it, but a null tag in stopShowing always
     * passes.
     */
    private String startTag;
    private int currentAdType;
    /**
     * Independent of state: it is only read and written through isPaused and setPaused.
     */
    private boolean paused = false;
    /**
     * Fallback request scheduled by requestFirstAd. It is removed by cancelNextRequest.
     */
    Runnable requestNextRunnable = null;
    Runnable retryRunnable = null;
    /**
     * Counts failures of the first ad type since the last startShowing. The checks 0, 1 and 2
     * against the limit of 3 schedule retries, so at most three retries run.
     */
    private int retryCount = 0;
    private static class Holder {
        private static NonincentiveAdShowManager instance = new NonincentiveAdShowManager();
    }

    private NonincentiveAdShowManager() {
        // Registering here means the @Subscribe handlers receive events only once getInstance has
        // been called, and they stay registered for the singleton's lifetime.
        EventBus.getDefault().register(this);
    }

    public static NonincentiveAdShowManager getInstance() {
        return Holder.instance;
    }

    /**
     * Reads the list reference and interval on every call, but resets the index and state only the
     * first time. The interval is seconds times 1000, e.g. 30 gives 30000 ms.
     */
    public void initShowManager() {
        adList = NonIncentiveAdListManager.getInstance().getAdList();
        intervalMillis = NonIncentiveAdListManager.getInstance().getShowIntervalSeconds() * 1000;

        if (!initialized) {
            adIndex = 0;
            state = 1;
            initialized = true;
        }
        AdPreloadManager.getInstance().init(DTApplication.getInstance());
        TZLog.i("NonincentiveAdShowManager", "init show timer interval = " + intervalMillis);
        TZLog.i("NonincentiveAdShowManager", "adList = " + Arrays.toString(adList.toArray()));
    }

    public void startShowing(String tag) {
        TZLog.i("NonincentiveAdShowManager", "start show ad, state = " + state + ", tag = " + tag);
        // A repeat start with the same non-null tag while already showing does nothing. Otherwise
        // the rotation, retry count and pending retry are all reset.
        if (tag != null && tag.equals(startTag) && state == 0) {
            return;
        }
        startTag = tag;
        state = 0;
        adIndex = 0;
        retryCount = 0;
        cancelRetry();
        requestFirstAd();
    }

    /**
     * Only state 0 becomes stopped, so a paused (2) or resumed (3) manager keeps its state and
     * tag. The pending retry is still cancelled.
     */
    public void stopShowing(String tag) {
        TZLog.i("NonincentiveAdShowManager", "stop show ad, state = " + state + ", tag = " + tag);
        if (tag != null && !tag.equals(startTag)) {
            return;
        }
        cancelRetry();
        // if paused, do not mark as stop.
        if (state == 0) {
            state = 1;
            startTag = null;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StubModel stubModel) {
        TZLog.d("NonincentiveAdShowManager", "receive show next event");
        // The StubModel event advances the rotation only when FreeSmsManager reports that ads are
        // shown in free mode.
        if (FreeSmsManager.getInstance().isAdShownInFreeMode()) {
            showNextAd();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProgressCallback clickEvent) {
        TZLog.d("NonincentiveAdShowManager", "receive ad click event");
        DTApplication.getInstance().postDelayedOnMain(new Runnable() {
            @Override
            public void run() {
                showNextAd();
            }
        }, 500);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IndexHolder adClosedEvent) {
        // Acts only on a close of the type currently in focus. The ad is dropped first, so
        // showNextAd cannot reshow it and requests a new one.
        if (adClosedEvent.getIndex() == currentAdType) {
            if (currentAd != null) {
                currentAd.stopTimer();
            }
            currentAd = null;
            showNextAd();
        }
    }

    /**
     * Only records state 2. The load callbacks ignore this state, so results keep arriving while
     * paused.
     */
    public void pauseShowing() {
        if (state != 2) {
            state = 2;
        }
    }

    /**
     * If the current ad is of the first type, it is announced again. Otherwise the rotation
     * restarts from the head of the list. Calling this again while already resumed does nothing.
     */
    public void resumeShowing() {
        if (state != 3) {
            state = 3;
            if (currentAd != null && isFirstAdType(currentAd.getType())) {
                DTApplication.getInstance().postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        postShowAdEvent(currentAd);
                    }
                });
            } else {
                adIndex = 0;
                requestFirstAd();
            }
        }
    }

    /**
     * With a current ad of the first type there are three cases: ready shows it, not ready but
     * unexpired resets and reannounces it, and expired requests that type again. Otherwise the
     * first type is requested. If nothing has loaded yet, requestFollowingAd is also scheduled 3 s
     * later, so a slow first provider does not leave the slot empty. A later first-type load or
     * any failure cancels that fallback.
     */
    private void requestFirstAd() {
        TZLog.i("NonincentiveAdShowManager", "request ad at the top of adList");
        if (currentAd != null && isFirstAdType(currentAd.getType())) {
            if (currentAd.isReady()) {
                TZLog.d("NonincentiveAdShowManager", "showFirstAd post show ad event, type = " + currentAd.getType());
                showFirstAd();
            } else if (!currentAd.isExpired()) {
                DTApplication.getInstance().postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        currentAd.onAdClosed();
                        currentAd.onAdShown();
                        currentAd.setInterval(intervalMillis);
                        postShowAdEvent(currentAd);
                    }
                });
            } else {
                requestAd(currentAd.getType());
            }
        } else {
            int type = getFirstAdType();
            if (type > 0) {
                requestAd(type);
                if (currentAd == null) {
                    Handler mainHandler = DTApplication.getInstance().getMainHandler();
                    if (requestNextRunnable != null) {
                        mainHandler.removeCallbacks(requestNextRunnable);
                    }
                    requestNextRunnable = new Runnable() {
                        @Override
                        public void run() {
                            requestFollowingAd();
                        }
                    };
                    mainHandler.postDelayed(requestNextRunnable, 3 * 1000);
                }
            } else {
                stopShowing(startTag);
            }
        }
    }

    /**
     * The null check runs inside the posted task because currentAd can be cleared, for example by
     * a close event, before the task runs.
     */
    private void showFirstAd() {
        DTApplication.getInstance().postOnMain(new Runnable() {
            @Override
            public void run() {
                if (currentAd != null) {
                    currentAd.onAdClosed();
                    currentAd.isLoaded();
                    currentAd.setInterval(intervalMillis);
                    postShowAdEvent(currentAd);
                }
            }
        });
    }

    /**
     * If the ad in focus is still the loaded current ad, it is reshown without moving on.
     * Otherwise adIndex advances: with [22,27,26,28] and index 0 the next type is 27, and from
     * index 3 it wraps to 22. When the next type matches the current ad, as with a one-entry list,
     * that ad is reused if loaded. If it is not loaded, its type is requested again, except type
     * 26, which is reannounced as is. A type of -1 stops showing.
     */
    private void showNextAd() {
        TZLog.i("NonincentiveAdShowManager", "show next ad, current ad is: " + currentAdType);
        if (currentAd != null && currentAdType == currentAd.getType() && currentAd.isLoaded()) {
            TZLog.d("NonincentiveAdShowManager", "showAdNext post show ad event, type = " + currentAd.getType());
            postShowAdEvent(currentAd);
        } else {
            int type = getNextAdType();
            if (currentAd != null && currentAd.getType() == type) {
                TZLog.d("NonincentiveAdShowManager", "showAdNext the next show ad type is same as current showed ad, type = " + type);
                if (currentAd.isLoaded()) {
                    TZLog.d("NonincentiveAdShowManager", "showAdNext the same ad, has next." + type);
                    postShowAdEvent(currentAd);
                } else {
                    if (currentAd.getType() != 26) {
                        requestAd(currentAd.getType());
                    } else {
                        postShowAdEvent(currentAd);
                    }
                }
            } else {
                TZLog.d("NonincentiveAdShowManager", "showAdNext get next ad provider, type = " + type);
                if (type > 0) {
                    requestAd(type);
                } else {
                    stopShowing(startTag);
                }
            }
        }
    }

    /**
     * Records the announced type in currentAdType, so close events and load callbacks are matched
     * against the ad actually shown. The start tag lets subscribers tell which caller the ad
     * belongs to.
     */
    private void postShowAdEvent(AdTimerBase ad) {
        if (ad == null) {
            return;
        }
        this.currentAdType = ad.getType();
        PayloadHolder holder = new PayloadHolder(ad);
        holder.setText(startTag);
        EventBus.getDefault().post(holder);
    }

    /**
     * Like every request, this also moves the focus to this type.
     */
    public void requestAdByType(int type)
    {
        requestAd(type);
    }

    @Override
    public void onLoaded(AdTimerBase adTimerBase) {
        TZLog.i("NonincentiveAdShowManager", "onRequestSuccess ad type = " + adTimerBase.getType() + " currentAdProvider is " + this.currentAdType + ", currentStartTag = " + startTag);
        if (state == 1) {
            TZLog.d("NonincentiveAdShowManager", "onRequestSuccess state is stop, do not show ad.");
            return;
        }

        if (adTimerBase.getView() == null) {
            if (adTimerBase.getType() == currentAdType) {
                onFailure(adTimerBase.getType());
            }
            return;
        }

        int firstAdType = getFirstAdType();
        if (firstAdType == adTimerBase.getType()) {
            cancelNextRequest();

            adIndex = 0;
            currentAdType = firstAdType;
            currentAd = adTimerBase;
            adTimerBase.setInterval(intervalMillis);
            DTApplication.getInstance().postOnMain(new Runnable() {
                @Override
                public void run() {
                    postShowAdEvent(currentAd);
                }
            });
        } else { // if current loaded ad is same as showing ad , update
            if (adTimerBase.getType() == currentAdType) {
                currentAd = adTimerBase;
                adTimerBase.setInterval(intervalMillis);
                DTApplication.getInstance().postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        postShowAdEvent(currentAd);
                    }
                });
            }
        }
    }

    @Override
    public void onFailure(int type) {
        TZLog.i("NonincentiveAdShowManager", "onRequestFailed ad type = " + type + ", current ad provider = " + currentAdType);
        if (state == 1) {
            TZLog.d("NonincentiveAdShowManager", "onRequestFailed state is stop, do not show request next ad.");
            return;
        }

        cancelNextRequest();
        if (type == getFirstAdType()) {
            Handler handler = DTApplication.getInstance().getMainHandler();
            if (retryRunnable != null) {
                handler.removeCallbacks(retryRunnable);
            }
            if (retryCount < 3) {
                handler.postDelayed(createRetryRunnable(), 20 * 1000);
            } else {
                TZLog.i("NonincentiveAdShowManager", "request flurry count (" + retryCount + ") more than limit(3), do not request.");
            }
            retryCount++;
        }

        if (type != currentAdType) {
            return;
        }
        showNextAd();
    }

    public AdTimerBase getCurrentAd() {
        return currentAd;
    }

    /**
     * Returns -1 when the list is missing or empty. Callers treat any value of 0 or below as
     * "nothing to show".
     */
    private int getFirstAdType() {
        if (adList == null || adList.isEmpty()) {
            return -1;
        }
        return adList.get(0).adType;
    }

    private boolean isFirstAdType(int type) {
        return (adList != null && !adList.isEmpty()) && type == adList.get(0).adType;
    }

    /**
     * Increments before reading, so the first call after a reset returns index 1, not 0. A
     * one-entry list always returns index 0.
     */
    private int getNextAdType() {
        if (adList != null && !adList.isEmpty()) {
            adIndex++;
            if (adIndex >= adList.size()) {
                adIndex = 0;
            }
            return adList.get(adIndex).adType;
        } else {
            return -1;
        }
    }

    private void cancelRetry() {
        if (retryRunnable != null) {
            DTApplication.getInstance().getMainHandler().removeCallbacks(retryRunnable);
            retryRunnable = null;
        }
    }

    /**
     * Clearing the reference keeps a later removeCallbacks from targeting a task that has already
     * been cancelled.
     */
    private void cancelNextRequest() {
        if (requestNextRunnable != null) {
            TZLog.i("NonincentiveAdShowManager", "remove request next ad runnable");
            DTApplication.getInstance().getMainHandler().removeCallbacks(requestNextRunnable);
            requestNextRunnable = null;
        }
    }


    /**
     * The focus is set before the request, so this type's callbacks are recognized as current.
     * AdPreloadManager reports back through this listener.
     */
    private void requestAd(int type) {
        TZLog.i("NonincentiveAdShowManager", "reqeustAd request ad, type = " + type);
        this.currentAdType = type;
        AdPreloadManager.getInstance().showAd(type, this, DTApplication.getInstance().getDtActivity());
    }

    /**
     * Runs as the delayed fallback from requestFirstAd. It does nothing when the list is empty.
     */
    private void requestFollowingAd() {
        int type = getNextAdType();
        if (type > 0) {
            requestAd(type);
        }
    }

    /**
     * The runnable is stored in retryRunnable so cancelRetry and onFailure can remove it. It
     * requests type 22 directly rather than reading the first list entry.
     */
    private Runnable createRetryRunnable() {
        retryRunnable = new Runnable() {
            @Override
            public void run() {
                TZLog.i("NonincentiveAdShowManager", "request flurry again when last request failed.");
                AdPreloadManager.getInstance().showAd(22, NonincentiveAdShowManager.this, DTApplication.getInstance().getDtActivity());
            }
        };
        return retryRunnable;
    }

    /**
     * Guards the one-time reset in initShowManager.
     */
    private boolean initialized = false;
    /**
     * Called by NonIncentiveAdListManager.setShowIntervalSeconds. The current ad gets the new
     * interval at once, and later ads get it when onLoaded or showFirstAd calls setInterval. For
     * example, 45 gives 45000 ms.
     */
    public void setDelaySeconds(long newSeconds) {
        TZLog.d("NonincentiveAdShowManager", "onResponse success setDelayTimer = " + newSeconds);
        this.intervalMillis = newSeconds * 1000;
        if (currentAd != null) {
            currentAd.setInterval(this.intervalMillis);
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
