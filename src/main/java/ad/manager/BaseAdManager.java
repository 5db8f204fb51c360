/*
 * Turns ad configurations into ad services and runs them through chained load and play sequences,
 * with subclass hooks deciding which services may load or play. initialize or resetConfigurations
 * must run first: each service is configured, initialized and registered under a provider-type and
 * placement key in the shared adLoadPlayManagerData, which also holds the queues, success counters
 * and one Toggle per key. The sequence entry points reset that data and start an action method
 * whose callbacks forward events to the configuration's listener and the manager's listener, then
 * choose the next step: recurse, reload, preload or report the end.
 */
package ad.manager;

import android.content.Context;

import ad.instance.manager.AdInstanceManager;
import app.ad.base.AdLoadListenerAdapter;
import app.ad.base.AdPlayListenerAdapter;
import ad.instance.service.AdInstanceService;
import ad.instance.service.AdLoadListener;
import ad.instance.service.AdPlayListener;
import ads.manager.data.AdInstanceLoadAndPlayManagerData;
import ads.manager.data.Toggle;
import ads.config.AdInstanceConfigKeyData;
import ads.config.AdInstanceConfiguration;
import ads.listener.AdInstanceLoadPlayListener;
import app.error.ErrorMsg;
import util.UILog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import me.elrania.baseadlibrary.ad.data.EnumAdStatus;
import me.elrania.baseadlibrary.exception.data.LoadError;
import me.elrania.baseadlibrary.exception.data.PlayError;

/**
 * Subclasses supply a tag and the intercept and close hooks; the four recursive action methods are
 * final and run entirely in this class. One instance keeps one shared data object, so starting a
 * new sequence calls reset on the same object that a running sequence reads and updates from its
 * callbacks.
 */
public abstract class BaseAdManager {

    /**
     * Holds the application context stored by initialize; addAdInstance passes it to each service
     * it configures, including services produced later by resetConfigurations.
     */
    public Context context;
    /**
     * The configurations last given to initialize or resetConfigurations; isInited reads its size,
     * and destroyAllAds empties and nulls it, which lets initialize run again.
     */
    public List<AdInstanceConfiguration> adInstancesConfigurations = new ArrayList<>();
    /**
     * Manager-wide load listener; each forwarded load event reaches it after the configuration's
     * own adLoadCallbackListener, and a null value simply turns that forwarding off.
     */
    public AdLoadListener adListener;
    /**
     * Manager-wide play listener, notified after each configuration's adPlayCallbackListener and
     * before any per-call adapter handed to playAdInstance.
     */
    public AdPlayListener playListener;
    /**
     * Shared state for every sequence: the load, play, preload and ad queues, the instance map,
     * the per-key Toggle flags and the load and play success counters. getAdLoadPlayData hands out
     * this same object.
     */
    public AdInstanceLoadAndPlayManagerData adLoadPlayManagerData = new AdInstanceLoadAndPlayManagerData();

    /**
     * Supplies the tag used in the null-configuration message of initialize and
     * resetConfigurations; the other calls discard its result.
     */
    public abstract String getTag();

    /**
     * Called when a played ad closes, before the play success counter is incremented, in each of
     * the three play paths that count closes.
     */
    public abstract void onPlayClosed(AdInstanceService adInstanceService);

    /**
     * Returning true skips a service: loadOneAd, loadThisAndLoadNextAction and the load branch of
     * loadOneAndPlayOneAction then report AD_LOAD_EXCEED_LIMIT_TIMES. It is also checked before
     * play in findAvailableAd and playOneAndLoadOneAction, and on play start to gate preloading.
     */
    public abstract boolean isLoadIntercepted(AdInstanceService adInstanceService);

    /**
     * Returning true stops a play: playAdInstance, playThisAndPlayNextAction and
     * playOneAndLoadOneAction report AD_PLAY_EXCEED_LIMIT_TIMES, and findAvailableAd never returns
     * such a service. The load branch of loadOneAndPlayOneAction also skips a head for which this
     * is true, before loading it.
     */
    public abstract boolean isPlayIntercepted(AdInstanceService adInstanceService);

    //--------------------------------------------------------------------------------------------------

    public final void loadOneAndPlayOneAction(AdInstanceLoadAndPlayManagerData adLoadPlayManagerData,
                                              final int limitPlayNumber,
                                              final AdInstanceLoadPlayListener loadPlayListener,
                                              final List<Integer> readyProviderTypes) {
        // The preload queue is both the source of ready ads and the queue of ads to load; this
        // method only peeks and polls it and never adds to it.
        BlockingQueue<AdInstanceService> adLoadPlayServiceQueue = adLoadPlayManagerData.getPreloadAdQueue();
        getTag();
        String log = "loadOneAndPlayOneAction___adLoadServiceQueue.size()=" + adLoadPlayManagerData.getPreloadAdQueue().size();
        // With a null or empty readyProviderTypes this is always null, so the method goes straight
        // to loading the queue head.
        AdInstanceService inFrontOfAdLoadPlayServiceQueue = findAvailableAd(adLoadPlayServiceQueue, readyProviderTypes);
        // Found path: the ready ad is played through playAdInstance without being removed from the
        // queue.
        if (inFrontOfAdLoadPlayServiceQueue != null) {
            getTag();
            log = "loadOneAndPlayOneAction___in front of The AdLoadPlayServiceQueue has available ad_"
                    + inFrontOfAdLoadPlayServiceQueue.getAdInstanceConfiguration().adProviderType
                    + "_and is going to play";

            final AdInstanceService readyService = inFrontOfAdLoadPlayServiceQueue;
            // playAdInstance increments the play counter in its onAdClosed before it calls this
            // adapter, so the count read in onAdClosed below already includes this ad.
            playAdInstance(inFrontOfAdLoadPlayServiceQueue, new AdPlayListenerAdapter() {

                @Override
                public void onAdPlayError(ErrorMsg errorMsg) {
                    super.onAdPlayError(errorMsg);
                    getTag();
                    String log = "loadOneAndPlayOneAction___in front of The AdLoadPlayServiceQueue has available ad_"
                            + readyService.getAdInstanceConfiguration().adProviderType + "_but Play error,so stop";
                    // A play error on a ready ad ends the whole sequence instead of trying another
                    // ad.
                    notifyPlayEnd(loadPlayListener, adLoadPlayManagerData);
                }

                @Override
                public void onAdClosed(AdInstanceConfiguration adConfiguration) {
                    super.onAdClosed(adConfiguration);
                    getTag();
                    String log = "loadOneAndPlayOneAction___in front of The AdLoadPlayServiceQueue has available ad_"
                            + readyService.getAdInstanceConfiguration().adProviderType + "_Play Closed";
                    final int playSucceedTimes = adLoadPlayManagerData.getPlaySucceedTimes();
                    getTag();
                    log = "loadOneAndPlayOneAction___adLoadPlayManagerData.getPlaySucceedTimes() =" + playSucceedTimes;
                    // Example with limitPlayNumber 2 and a counter starting at 0: the first close
                    // reads 1 and recurses, the second close reads 2 and reports the end.
                    if (playSucceedTimes >= limitPlayNumber) {
                        getTag();
                        notifyPlayEnd(loadPlayListener, adLoadPlayManagerData);
                    } else {
                        getTag();
                        // Recursing restarts the ready-ad search, so another ready ad of an
                        // allowed type plays before any new load is started.
                        loadOneAndPlayOneAction(adLoadPlayManagerData, limitPlayNumber, loadPlayListener, readyProviderTypes);
                    }
                }

            });
        } else {
            // Peek leaves the head in place while it loads; this method polls it only when its
            // load fails or when a hook intercepts it.
            final AdInstanceService nextAdInstanceService = adLoadPlayServiceQueue.peek();
            if (nextAdInstanceService != null && adLoadPlayServiceQueue != null) {
                // Either hook returning true skips the head, so a service that may load but not
                // play is never loaded on this path.
                if (isLoadIntercepted(nextAdInstanceService)
                        || isPlayIntercepted(nextAdInstanceService)) {
                    getTag();
                    log = nextAdInstanceService.getAdInstanceConfiguration().adProviderType + " is intercepted  and poll self to loadOneAndPlayOneAction";
                    // Polling before recursing keeps the recursive call from peeking the same
                    // intercepted head again.
                    adLoadPlayServiceQueue.poll();
                    // The recursion runs before the error callbacks below, so those callbacks
                    // arrive after the next head's load has been requested or the end has been
                    // reported.
                    loadOneAndPlayOneAction(adLoadPlayManagerData, limitPlayNumber, loadPlayListener, readyProviderTypes);
                    if (nextAdInstanceService.getAdInstanceConfiguration().adLoadCallbackListener != null) {
                        nextAdInstanceService.getAdInstanceConfiguration().adLoadCallbackListener.onAdLoadError(new ErrorMsg(LoadError.AD_LOAD_EXCEED_LIMIT_TIMES.getErrorCode(), LoadError.AD_LOAD_EXCEED_LIMIT_TIMES.getErrorMsg(), nextAdInstanceService.getAdInstanceConfiguration()));
                    }
                    if (adListener != null) {
                        adListener.onAdLoadError(new ErrorMsg(LoadError.AD_LOAD_EXCEED_LIMIT_TIMES.getErrorCode(), LoadError.AD_LOAD_EXCEED_LIMIT_TIMES.getErrorMsg(), nextAdInstanceService.getAdInstanceConfiguration()));
                    }
                    return;
                }
                getTag();
                log = nextAdInstanceService.getAdInstanceConfiguration().adProviderType + " is not be intercepted,so start load ";
                // The head stays in the queue during its load; success hands over to
                // playOneAndLoadOneAction, while a first failure polls it and moves on.
                nextAdInstanceService.startLoadAD(new AdLoadListenerAdapter() {

                    @Override
                    public void onAdLoadReceived(AdInstanceConfiguration adConfiguration) {
                        super.onAdLoadReceived(adConfiguration);
                        getTag();
                        String log = "onAdLoadReceived___" + adConfiguration.adProviderType;
                        // Load events go to the configuration's own listener first, then to the
                        // manager-wide adListener.
                        if (adConfiguration.adLoadCallbackListener != null) {
                            adConfiguration.adLoadCallbackListener.onAdLoadReceived(adConfiguration);
                        }
                        if (adListener != null) {
                            adListener.onAdLoadReceived(adConfiguration);
                        }
                    }

                    @Override
                    public void onAdLoadError(ErrorMsg errorMsg) {
                        super.onAdLoadError(errorMsg);
                        getTag();
                        String log = "onAdLoadError___" + errorMsg.getAdInfo().adProviderType + " _" + errorMsg.toString();
//                        //this  an Id  has deal as next don't do next
                        if (adLoadPlayManagerData.getEnabledFlags().get(nextAdInstanceService.getAdInstanceConfigKeyData()) != null) {
//                            更改 标志位看是否adInstance有处理过其他事
                            if (adLoadPlayManagerData.getEnabledFlags().get(nextAdInstanceService.getAdInstanceConfigKeyData()).getEnabled()) {
                                getTag();
                                log = errorMsg.getAdInfo().adProviderType + "_Ad has dealed next ad ,so do nothing";
                            } else {
                                // The Toggle for this key lets only the first outcome advance the
                                // chain; a later error or success for the same service, while the
                                // flag stays set, is forwarded to listeners but starts nothing. If
                                // no Toggle is registered for the key, the error is only
                                // forwarded.
                                adLoadPlayManagerData.getEnabledFlags().get(nextAdInstanceService.getAdInstanceConfigKeyData()).setEnabled(true);//mark has deal

                                // Reloading self fires a separate loadOneAd whose callbacks only
                                // forward events and never drive the chain.
                                if (nextAdInstanceService.getAdInstanceConfiguration().isLoadErrorReloadSelf) {
                                    getTag();
                                    log = errorMsg.getAdInfo().adProviderType + "_Ad Load Error and load self";
                                    loadOneAd(nextAdInstanceService);
                                } else {
                                    getTag();
                                    log = errorMsg.getAdInfo().adProviderType + "_Ad Load Error and do not load self";
                                }

                                // The failed head leaves the queue only now, after its flag is
                                // set, so the recursive call moves to the next service. Example:
                                // queue [A, B]; A fails, A is polled, then B is peeked and loaded.
                                adLoadPlayServiceQueue.poll();
                                getTag();
                                log = errorMsg.getAdInfo().adProviderType + "_Ad Load Error and play this and load next";
                                loadOneAndPlayOneAction(adLoadPlayManagerData, limitPlayNumber, loadPlayListener, readyProviderTypes);

                            }
                        }
                        // Listeners hear every load error, including errors arriving after the
                        // Toggle was already set.
                        if (nextAdInstanceService.getAdInstanceConfiguration().adLoadCallbackListener != null) {
                            nextAdInstanceService.getAdInstanceConfiguration().adLoadCallbackListener.onAdLoadError(errorMsg);
                        }
                        if (adListener != null) {
                            adListener.onAdLoadError(errorMsg);
                        }

                    }

                    @Override
                    public void onAdLoadStart(AdInstanceConfiguration adConfiguration) {
                        super.onAdLoadStart(adConfiguration);
                        getTag();
                        String log = "onAdLoadStart___" + adConfiguration.adProviderType;
                        if (adConfiguration.adLoadCallbackListener != null) {
                            adConfiguration.adLoadCallbackListener.onAdLoadStart(adConfiguration);
                        }
                        if (adListener != null) {
                            adListener.onAdLoadStart(adConfiguration);
                        }

                    }

                    @Override
                    public void onAdLoadSucceeded(AdInstanceConfiguration adConfiguration) {
                        super.onAdLoadSucceeded(adConfiguration);
                        getTag();
                        String log = "onAdLoadSucceeded___" + adConfiguration.adProviderType;
                        if (adConfiguration.adLoadCallbackListener != null) {
                            adConfiguration.adLoadCallbackListener.onAdLoadSucceeded(adConfiguration);
                        }
                        if (adListener != null) {
                            adListener.onAdLoadSucceeded(adConfiguration);
                        }
                        // Success advances the chain once per Toggle; a repeated success callback
                        // for the same key is forwarded above but ignored here.
                        if (adLoadPlayManagerData.getEnabledFlags().get(nextAdInstanceService.getAdInstanceConfigKeyData()) != null) {
//                            更改 标志位看是否adInstance有处理过其他事
                            if (adLoadPlayManagerData.getEnabledFlags().get(nextAdInstanceService.getAdInstanceConfigKeyData()).getEnabled()) {
                                getTag();
                                log = adConfiguration.adProviderType + "_Ad has dealed next ad ,so do nothing";
                            } else {
                                adLoadPlayManagerData.getEnabledFlags().get(nextAdInstanceService.getAdInstanceConfigKeyData()).setEnabled(true);//mark has deal
                                getTag();
                                log = adConfiguration.adProviderType + "_Ad load Succeeded and play this and load next";
                                // The loaded ad is still in the queue; playOneAndLoadOneAction
                                // either finds a ready ad of an allowed provider type or polls
                                // this head and plays it directly.
                                playOneAndLoadOneAction(adLoadPlayManagerData, limitPlayNumber, loadPlayListener, readyProviderTypes);
                            }
                        }
                    }


                });
            } else {
                getTag();
                notifyPlayEnd(loadPlayListener, adLoadPlayManagerData);
            }
        }
    }

    /**
     * Plays one ad and, after it closes, returns to loadOneAndPlayOneAction to load the next, so
     * the two methods alternate until the queue empties, an error ends the run, or the play
     * counter reaches limitPlayNumber.
     */
    public final void playOneAndLoadOneAction(AdInstanceLoadAndPlayManagerData adLoadPlayManagerData, final
    int limitPlayNumber, final AdInstanceLoadPlayListener loadPlayListener,
                                              final List<Integer> readyProviderTypes) {
        BlockingQueue<AdInstanceService> adLoadPlayServiceQueue = adLoadPlayManagerData.getPreloadAdQueue();
        getTag();
        String log = "playOneAndLoadOneAction____adServiceQueue.size()=" + adLoadPlayManagerData.getPreloadAdQueue().size();
        // Same search as in loadOneAndPlayOneAction: a ready, non-intercepted ad of a type in
        // readyProviderTypes takes priority over the queue head.
        AdInstanceService adInstanceService = findAvailableAd(adLoadPlayServiceQueue, readyProviderTypes);
        if (adInstanceService != null) {
            getTag();
            playAdInstance(adInstanceService, new AdPlayListenerAdapter() {

                @Override
                public void onAdPlayError(ErrorMsg errorMsg) {
                    super.onAdPlayError(errorMsg);
                    getTag();
                    // As in the load path, a play error on a ready ad ends the sequence.
                    notifyPlayEnd(loadPlayListener, adLoadPlayManagerData);
                }

                @Override
                public void onAdClosed(AdInstanceConfiguration adConfiguration) {
                    super.onAdClosed(adConfiguration);
                    getTag();
                    // The counter was already raised by playAdInstance before this adapter ran,
                    // and the same limit rule as in loadOneAndPlayOneAction applies.
                    final int playSucceedTimes = adLoadPlayManagerData.getPlaySucceedTimes();
                    getTag();
                    String log = "playOneAndLoadOneAction____adLoadPlayManagerData.getPlaySucceedTimes() =" + playSucceedTimes;
                    if (playSucceedTimes >= limitPlayNumber) {
                        getTag();
                        notifyPlayEnd(loadPlayListener, adLoadPlayManagerData);
                    } else {
                        getTag();
                        loadOneAndPlayOneAction(adLoadPlayManagerData, limitPlayNumber, loadPlayListener, readyProviderTypes);
                    }
                }

            });
        } else {

            // Unlike loadOneAndPlayOneAction, this polls the head right away, so the played
            // service is out of the queue before it starts.
            final AdInstanceService nextAdInstanceService = adLoadPlayServiceQueue.poll();

            if (nextAdInstanceService != null) {
                // Either hook skips the head; the skip is reported as AD_PLAY_EXCEED_LIMIT_TIMES
                // to the play listeners after control has returned to loadOneAndPlayOneAction.
                if (isLoadIntercepted(nextAdInstanceService)
                        || isPlayIntercepted(nextAdInstanceService)) {
                    getTag();
                    log = nextAdInstanceService.getAdInstanceConfiguration().adProviderType + " is Intercepted  and  to loadOneAndPlayOne";
                    loadOneAndPlayOneAction(adLoadPlayManagerData, limitPlayNumber, loadPlayListener, readyProviderTypes);
                    if (nextAdInstanceService.getAdInstanceConfiguration().adPlayCallbackListener != null)
                        nextAdInstanceService.getAdInstanceConfiguration().adPlayCallbackListener
                                .onAdPlayError(new ErrorMsg(PlayError.AD_PLAY_EXCEED_LIMIT_TIMES.getErrorCode(), PlayError.AD_PLAY_EXCEED_LIMIT_TIMES.getErrorMsg(), nextAdInstanceService.getAdInstanceConfiguration()));
                    if (playListener != null) {
                        playListener.onAdPlayError(new ErrorMsg(PlayError.AD_PLAY_EXCEED_LIMIT_TIMES.getErrorCode(), PlayError.AD_PLAY_EXCEED_LIMIT_TIMES.getErrorMsg(), nextAdInstanceService.getAdInstanceConfiguration()));
                    }
                    return;
                }
                getTag();
                log = nextAdInstanceService.getAdInstanceConfiguration().adProviderType + " is not be intercepted,so start play ";
                // The head is played directly rather than through playAdInstance, so this listener
                // does its own close counting, hook call and forwarding.
                nextAdInstanceService.startPlayAD(new AdPlayListenerAdapter() {

                    @Override
                    public void onAdClick(AdInstanceConfiguration adConfiguration) {
                        super.onAdClick(adConfiguration);
                        getTag();
                        String log = "onAdClick___" + adConfiguration.adProviderType;
                        if (adConfiguration.adPlayCallbackListener != null) {
                            adConfiguration.adPlayCallbackListener.onAdClick(adConfiguration);
                        }
                        if (playListener != null) {
                            playListener.onAdClick(adConfiguration);
                        }
                    }

                    @Override
                    public void onAdEnded(AdInstanceConfiguration adConfiguration) {
                        super.onAdEnded(adConfiguration);
                        getTag();
                        String log = "onAdEnded___" + adConfiguration.adProviderType;
                        if (adConfiguration.adPlayCallbackListener != null) {
                            adConfiguration.adPlayCallbackListener.onAdEnded(adConfiguration);
                        }
                        if (playListener != null) {
                            playListener.onAdEnded(adConfiguration);
                        }
                    }

                    @Override
                    public void onAdOpened(AdInstanceConfiguration adConfiguration) {
                        super.onAdOpened(adConfiguration);
                        getTag();
                        String log = "onAdOpened___" + adConfiguration.adProviderType;
                        if (adConfiguration.adPlayCallbackListener != null) {
                            adConfiguration.adPlayCallbackListener.onAdOpened(adConfiguration);
                        }
                        if (playListener != null) {
                            playListener.onAdOpened(adConfiguration);
                        }
                    }

                    @Override
                    public void onAdPlayError(ErrorMsg errorMsg) {
                        super.onAdPlayError(errorMsg);
                        getTag();
                        String log = "onAdPlayError___" + errorMsg.getAdInfo().adProviderType + " _" + errorMsg.toString();
                        getTag();
                        log = errorMsg.getAdInfo().adProviderType + "_Ad PlayError and load next";
                        // A play error here moves on to loading the next head instead of ending;
                        // the error is forwarded only after that next step has been started.
                        loadOneAndPlayOneAction(adLoadPlayManagerData, limitPlayNumber, loadPlayListener, readyProviderTypes);
                        if (nextAdInstanceService.getAdInstanceConfiguration().adPlayCallbackListener != null) {
                            nextAdInstanceService.getAdInstanceConfiguration().adPlayCallbackListener.onAdPlayError(errorMsg);
                        }
                        if (playListener != null) {
                            playListener.onAdPlayError(errorMsg);
                        }
                    }

                    @Override
                    public void onAdClosed(AdInstanceConfiguration adConfiguration) {
                        super.onAdClosed(adConfiguration);
                        getTag();
                        String log = "onAdClosed___" + adConfiguration.adProviderType;
                        // Order on close: subclass hook, counter increment, limit decision,
                        // optional reload of the closed ad, optional preload of the new head, then
                        // forwarding to listeners.
                        onPlayClosed(nextAdInstanceService);
                        adLoadPlayManagerData.setPlaySucceedTimes(adLoadPlayManagerData.getPlaySucceedTimes() + 1);
                        final int playSucceedTimes = adLoadPlayManagerData.getPlaySucceedTimes();
                        getTag();
                        log = "adLoadPlayManagerData.getPlaySucceedTimes() =" + playSucceedTimes;
                        // The limit is checked against the incremented count: with limitPlayNumber
                        // 1 and a counter starting at 0, the first close reaches 1 and ends the
                        // sequence.
                        if (playSucceedTimes >= limitPlayNumber) {
                            getTag();
                            notifyPlayEnd(loadPlayListener, adLoadPlayManagerData);
                        } else {
                            getTag();
                            loadOneAndPlayOneAction(adLoadPlayManagerData, limitPlayNumber, loadPlayListener, readyProviderTypes);
                        }
                        // The reload and the preload below are started after the next step has
                        // already been requested by the branch above.
                        if (adConfiguration.isPlaySuccessReloadSelf) {
                            getTag();
                            log = adConfiguration.adProviderType + " _Ad Play closed , to reload self ";
                            loadOneAd(nextAdInstanceService);
                        } else {
                            getTag();
                            log = adConfiguration.adProviderType + " _Ad Play closed , do not to reload self ";
                        }

                        // Peek, not poll: the preloaded service stays at the head for the chain to
                        // take later.
                        AdInstanceService nextAdLoadPlayServiceQueue = adLoadPlayServiceQueue.peek();
                        if (nextAdLoadPlayServiceQueue != null) {
                            if (adConfiguration.isPlaySuccessPreloadNext) {
                                getTag();
                                log = adConfiguration.adProviderType + "_Ad closed, to preload next ";
                                loadOneAd(nextAdLoadPlayServiceQueue);
                            } else {
                                getTag();
                                log = adConfiguration.adProviderType + " _Ad closed, do not to preload next ";
                            }
                        }

                        if (adConfiguration.adPlayCallbackListener != null)
                            adConfiguration.adPlayCallbackListener.onAdClosed(adConfiguration);
                        if (playListener != null) {
                            playListener.onAdClosed(adConfiguration);
                        }

                    }

                    @Override
                    public void onAdPlayStart(AdInstanceConfiguration adConfiguration) {
                        super.onAdPlayStart(adConfiguration);
                        getTag();
                        String log = "onAdPlayStart___" + adConfiguration.adProviderType;
                        // Preloading is considered only when another service waits in the queue,
                        // the playing service passes its load-intercept check, and fewer than
                        // limitPlayNumber closes have been counted; onPreloadNext then receives
                        // the configured delay and the waiting service.
                        AdInstanceService nextAdLoadPlayServiceQueue = adLoadPlayServiceQueue.peek();
                        if (nextAdLoadPlayServiceQueue != null)
                            if (!isLoadIntercepted(nextAdInstanceService)) {
                                getTag();
                                log = nextAdInstanceService.getAdInstanceConfiguration().adProviderType + " is not be intercepted";
                                if (adLoadPlayManagerData.getPlaySucceedTimes() < limitPlayNumber) {
                                    getTag();
                                    onPreloadNext(adConfiguration.preLoadNextAdDelayMilliseconds, nextAdLoadPlayServiceQueue);
                                }
                            }
                        if (adConfiguration.adPlayCallbackListener != null)
                            adConfiguration.adPlayCallbackListener.onAdPlayStart(adConfiguration);
                        if (playListener != null) {
                            playListener.onAdPlayStart(adConfiguration);
                        }
                    }

                    @Override
                    public void onAdPlaySucceeded(AdInstanceConfiguration adConfiguration) {
                        super.onAdPlaySucceeded(adConfiguration);
                        getTag();
                        String log = "onAdPlaySucceeded___" + adConfiguration.adProviderType;
                        if (adConfiguration.adPlayCallbackListener != null)
                            adConfiguration.adPlayCallbackListener.onAdPlaySucceeded(adConfiguration);
                        if (playListener != null) {
                            playListener.onAdPlaySucceeded(adConfiguration);
                        }
                    }

                });
            } else {
                getTag();
                notifyPlayEnd(loadPlayListener, adLoadPlayManagerData);
            }
        }
    }

    /**
     * Loads services one at a time from the load queue, each success or first failure starting the
     * next, until the queue is empty or limitLoadNumber successes are counted; notifyLoadEnd
     * reports either end.
     */
    public final void loadThisAndLoadNextAction(final AdInstanceLoadAndPlayManagerData
                                                        adLoadPlayManagerData, final int limitLoadNumber, final
                                                AdInstanceLoadPlayListener loadPlayListener) {

        BlockingQueue<AdInstanceService> adLoadServiceQueue = adLoadPlayManagerData.getLoadAdQueue();
        getTag();
        String log = "loadThisAndLoadNextAction___adLoadServiceQueue.size()=" + adLoadServiceQueue.size();
        // Each service is polled before loading, so one pass of the chain visits each queued
        // service at most once.
        final AdInstanceService adInstanceService = adLoadServiceQueue.poll();
        if (adInstanceService != null) {
            if (isLoadIntercepted(adInstanceService)) {
                getTag();
                log = adInstanceService.getAdInstanceConfiguration().adProviderType + " is Intercepted  and  to loadThisAndLoadNext";
                // As in the other chains, the recursion runs before the skip is reported to
                // listeners.
                loadThisAndLoadNextAction(adLoadPlayManagerData, limitLoadNumber, loadPlayListener);
                if (adInstanceService.getAdInstanceConfiguration().adLoadCallbackListener != null) {
                    adInstanceService.getAdInstanceConfiguration().adLoadCallbackListener.onAdLoadError(new ErrorMsg(LoadError.AD_LOAD_EXCEED_LIMIT_TIMES.getErrorCode(), LoadError.AD_LOAD_EXCEED_LIMIT_TIMES.getErrorMsg(), adInstanceService.getAdInstanceConfiguration()));
                }
                if (adListener != null) {
                    adListener.onAdLoadError(new ErrorMsg(LoadError.AD_LOAD_EXCEED_LIMIT_TIMES.getErrorCode(), LoadError.AD_LOAD_EXCEED_LIMIT_TIMES.getErrorMsg(), adInstanceService.getAdInstanceConfiguration()));
                }
                return;
            }
            getTag();
            log = adInstanceService.getAdInstanceConfiguration().adProviderType + " is not be intercepted,so start load ";
            adInstanceService.startLoadAD(new AdLoadListenerAdapter() {

                @Override
                public void onAdLoadReceived(AdInstanceConfiguration adConfiguration) {
                    super.onAdLoadReceived(adConfiguration);
                    getTag();
                    String log = "onAdLoadReceived__" + adConfiguration.adProviderType;
                    if (adConfiguration.adLoadCallbackListener != null) {
                        adConfiguration.adLoadCallbackListener.onAdLoadReceived(adConfiguration);
                    }
                    if (adListener != null) {
                        adListener.onAdLoadReceived(adConfiguration);
                    }
                }

                @Override
                public void onAdLoadError(ErrorMsg errorMsg) {
                    super.onAdLoadError(errorMsg);
                    getTag();
                    String log = "onAdLoadError___" + errorMsg.getAdInfo().adProviderType + " _" + errorMsg.toString();

                    // do not load duplicate
                    if (adLoadPlayManagerData.getEnabledFlags().get(adInstanceService.getAdInstanceConfigKeyData()) != null) {
//                            更改 标志位看是否adInstance有处理过其他事
                        if (adLoadPlayManagerData.getEnabledFlags().get(adInstanceService.getAdInstanceConfigKeyData()).getEnabled()) {
                            getTag();
                            log = errorMsg.getAdInfo().adProviderType + "_Ad has dealed next ad ,so do nothing";
                        } else {
                            adLoadPlayManagerData.getEnabledFlags().get(adInstanceService.getAdInstanceConfigKeyData()).setEnabled(true);//mark has deal
                            // The self-reload is a standalone loadOneAd and does not count toward
                            // limitLoadNumber.
                            if (adInstanceService.getAdInstanceConfiguration().isLoadErrorReloadSelf) {
                                getTag();
                                log = errorMsg.getAdInfo().adProviderType + "_Ad Load Error and load self";
                                loadOneAd(adInstanceService);
                            } else {
                                getTag();
                                log = errorMsg.getAdInfo().adProviderType + "_Ad Load Error and do not load self";
                            }

                            getTag();
                            log = errorMsg.getAdInfo().adProviderType + "_Ad Load Error and load next";
                            // After a failure the chain moves to the next service; the failed one
                            // was already removed by the poll above.
                            loadThisAndLoadNextAction(adLoadPlayManagerData, limitLoadNumber, loadPlayListener);
                        }
                    }

                    if (adInstanceService.getAdInstanceConfiguration().adLoadCallbackListener != null) {
                        adInstanceService.getAdInstanceConfiguration().adLoadCallbackListener.onAdLoadError(errorMsg);
                    }
                    if (adListener != null) {
                        adListener.onAdLoadError(errorMsg);
                    }
                }

                @Override
                public void onAdLoadStart(AdInstanceConfiguration adConfiguration) {
                    super.onAdLoadStart(adConfiguration);
                    getTag();
                    String log = "onAdLoadStart___" + adConfiguration.adProviderType;
                    if (adConfiguration.adLoadCallbackListener != null) {
                        adConfiguration.adLoadCallbackListener.onAdLoadStart(adConfiguration);
                    }
                    if (adListener != null) {
                        adListener.onAdLoadStart(adConfiguration);
                    }
                }

                @Override
                public void onAdLoadSucceeded(AdInstanceConfiguration adConfiguration) {
                    super.onAdLoadSucceeded(adConfiguration);
                    getTag();
                    String log = "onAdLoadSucceeded___" + adConfiguration.adProviderType;
                    // The counter is raised before the Toggle check, so a repeated success
                    // callback for the same service still counts although it does not advance the
                    // chain. Example: limit 3, services A and B; A succeeds (count 1, loads B), B
                    // succeeds (count 2), the empty queue then reports the end.
                    adLoadPlayManagerData.setLoadSucceedTimes(adLoadPlayManagerData.getLoadSucceedTimes() + 1);
                    if (adLoadPlayManagerData.getEnabledFlags().get(adInstanceService.getAdInstanceConfigKeyData()) != null) {
//                            更改 标志位看是否adInstance有处理过其他事
                        if (adLoadPlayManagerData.getEnabledFlags().get(adInstanceService.getAdInstanceConfigKeyData()).getEnabled()) {
                            getTag();
                            log = adConfiguration.adProviderType + "_Ad has dealed next ad ,so do nothing";
                        } else {
                            adLoadPlayManagerData.getEnabledFlags().get(adInstanceService.getAdInstanceConfigKeyData()).setEnabled(true);
//                                mark has deal
                            final int loadSucceedTimes = adLoadPlayManagerData.getLoadSucceedTimes();
                            getTag();
                            log = "adLoadPlayManagerData.getLoadSucceedTimes() =" + loadSucceedTimes;
                            // Reaching the limit stops the chain here and calls notifyLoadEnd,
                            // as an empty queue does.
                            if (loadSucceedTimes >= limitLoadNumber) {
                                getTag();
                                notifyLoadEnd(loadPlayListener, adLoadPlayManagerData);
                            } else {
                                getTag();
                                loadThisAndLoadNextAction(adLoadPlayManagerData, limitLoadNumber, loadPlayListener);
                            }
                        }
                    }
                    if (adConfiguration.adLoadCallbackListener != null) {
                        adConfiguration.adLoadCallbackListener.onAdLoadSucceeded(adConfiguration);
                    }
                    if (adListener != null) {
                        adListener.onAdLoadSucceeded(adConfiguration);
                    }
                }

            });
        } else {
            getTag();
            // Also reached on the very first poll when the queue is empty, for instance after
            // filterQueueByProvider removed every service.
            notifyLoadEnd(loadPlayListener, adLoadPlayManagerData);
        }
    }

    /**
     * Plays the play queue one service at a time; each close or play error starts the next, and
     * the chain ends when the queue is empty or limitPlayNumber closes are counted.
     */
    public final void playThisAndPlayNextAction(AdInstanceLoadAndPlayManagerData adLoadPlayManagerData, final
    int limitPlayNumber, final AdInstanceLoadPlayListener loadPlayListener) {

        final BlockingQueue<AdInstanceService> playServiceQueue = adLoadPlayManagerData.getPlayAdQueue();
        getTag();
        String log = "playThisAndPlayNextAction____adServiceQueue.size()=" + playServiceQueue.size();
        // Polled before play, so a skipped or failed service is not retried by this chain.
        final AdInstanceService playService = playServiceQueue.poll();
        if (playService != null) {
            if (isPlayIntercepted(playService)) {
                getTag();
                log = playService.getAdInstanceConfiguration().adProviderType + " is Intercepted  and  to  PlayNext";
                // The recursion runs before the skip is reported to listeners.
                playThisAndPlayNextAction(adLoadPlayManagerData, limitPlayNumber, loadPlayListener);
                if (playService.getAdInstanceConfiguration().adPlayCallbackListener != null)
                    playService.getAdInstanceConfiguration().adPlayCallbackListener
                            .onAdPlayError(new ErrorMsg(PlayError.AD_PLAY_EXCEED_LIMIT_TIMES.getErrorCode(), PlayError.AD_PLAY_EXCEED_LIMIT_TIMES.getErrorMsg(), playService.getAdInstanceConfiguration()));
                if (playListener != null) {
                    playListener.onAdPlayError(new ErrorMsg(PlayError.AD_PLAY_EXCEED_LIMIT_TIMES.getErrorCode(), PlayError.AD_PLAY_EXCEED_LIMIT_TIMES.getErrorMsg(), playService.getAdInstanceConfiguration()));
                }
                return;
            }
            getTag();
            log = playService.getAdInstanceConfiguration().adProviderType + " is not be intercepted,so start play ";
            playService.startPlayAD(new AdPlayListenerAdapter() {

                @Override
                public void onAdPlayError(ErrorMsg errorMsg) {
                    super.onAdPlayError(errorMsg);
                    getTag();
                    String log = "onAdPlayError___" + errorMsg.getAdInfo().adProviderType + " _" + errorMsg.toString();
                    getTag();
                    log = errorMsg.getAdInfo().adProviderType + "_Ad PlayError and Play next";
                    // A play error moves straight to the next service without counting; only
                    // closes raise the play counter.
                    playThisAndPlayNextAction(adLoadPlayManagerData, limitPlayNumber, loadPlayListener);
                    if (playService.getAdInstanceConfiguration().adPlayCallbackListener != null) {
                        playService.getAdInstanceConfiguration().adPlayCallbackListener.onAdPlayError(errorMsg);
                    }
                    if (playListener != null) {
                        playListener.onAdPlayError(errorMsg);
                    }
                }

                @Override
                public void onAdClosed(AdInstanceConfiguration adConfiguration) {
                    super.onAdClosed(adConfiguration);
                    getTag();
                    String log = "onAdClosed___" + adConfiguration.adProviderType;
                    onPlayClosed(playService);
                    // Example with limitPlayNumber 2, three queued services and a counter starting
                    // at 0: the first close counts 1 and plays the second, the second close counts
                    // 2 and reports the end, leaving the third in the queue.
                    adLoadPlayManagerData.setPlaySucceedTimes(adLoadPlayManagerData.getPlaySucceedTimes() + 1);
                    final int playSucceedTimes = adLoadPlayManagerData.getPlaySucceedTimes();
                    getTag();
                    log = "adLoadPlayManagerData.getPlaySucceedTimes() =" + playSucceedTimes;
                    if (playSucceedTimes >= limitPlayNumber) {
                        getTag();
                        notifyPlayEnd(loadPlayListener, adLoadPlayManagerData);
                    } else {
                        getTag();
                        playThisAndPlayNextAction(adLoadPlayManagerData, limitPlayNumber, loadPlayListener);
                    }

                    // Reload and preload are started after the next play or the end has already
                    // been requested.
                    if (adConfiguration.isPlaySuccessReloadSelf) {
                        getTag();
                        log = adConfiguration.adProviderType + "_Ad closed, to reload self ";
                        loadOneAd(playService);
                    } else {
                        getTag();
                        log = adConfiguration.adProviderType + "_Ad closed, do not to reload self ";
                    }

                    // The preload target is peeked, so it stays at the head and is the next
                    // service this chain polls.
                    AdInstanceService nextPlayServiceQueue = playServiceQueue.peek();
                    if (nextPlayServiceQueue != null) {
                        if (adConfiguration.isPlaySuccessPreloadNext) {
                            getTag();
                            log = adConfiguration.adProviderType + "_Ad closed, to preload next ";
                            loadOneAd(nextPlayServiceQueue);
                        } else {
                            getTag();
                            log = adConfiguration.adProviderType + "_ Ad closed, do not to preload next ";
                        }
                    }

                    if (adConfiguration.adPlayCallbackListener != null) {
                        adConfiguration.adPlayCallbackListener.onAdClosed(adConfiguration);
                    }
                    if (playListener != null) {
                        playListener.onAdClosed(adConfiguration);
                    }
                }

                @Override
                public void onAdClick(AdInstanceConfiguration adConfiguration) {
                    super.onAdClick(adConfiguration);
                    getTag();
                    String log = "onAdClick___" + adConfiguration.adProviderType;
                    if (adConfiguration.adPlayCallbackListener != null) {
                        adConfiguration.adPlayCallbackListener.onAdClick(adConfiguration);
                    }
                    if (playListener != null) {
                        playListener.onAdClick(adConfiguration);
                    }
                }

                @Override
                public void onAdOpened(AdInstanceConfiguration adConfiguration) {
                    super.onAdOpened(adConfiguration);
                    getTag();
                    String log = "onAdOpened___" + adConfiguration.adProviderType;
                    if (adConfiguration.adPlayCallbackListener != null) {
                        adConfiguration.adPlayCallbackListener.onAdOpened(adConfiguration);
                    }
                    if (playListener != null) {
                        playListener.onAdOpened(adConfiguration);
                    }
                }

                @Override
                public void onAdEnded(AdInstanceConfiguration adConfiguration) {
                    super.onAdEnded(adConfiguration);
                    getTag();
                    String log = "onAdEnded___" + adConfiguration.adProviderType;
                    if (adConfiguration.adPlayCallbackListener != null) {
                        adConfiguration.adPlayCallbackListener.onAdEnded(adConfiguration);
                    }
                    if (playListener != null) {
                        playListener.onAdEnded(adConfiguration);
                    }
                }

                @Override
                public void onAdPlayStart(AdInstanceConfiguration adConfiguration) {
                    super.onAdPlayStart(adConfiguration);
                    getTag();
                    String log = "onAdPlayStart___" + adConfiguration.adProviderType;
                    // Same preload gate as in playOneAndLoadOneAction: another queued service, the
                    // load hook allowing the playing one, and the limit not yet reached.
                    AdInstanceService nextPlayServiceQueue = playServiceQueue.peek();
                    if (nextPlayServiceQueue != null) {
                        if (!isLoadIntercepted(playService)) {
                            getTag();
                            log = playService.getAdInstanceConfiguration().adProviderType + " is not be intercepted";
                            if (adLoadPlayManagerData.getPlaySucceedTimes() < limitPlayNumber) {
                                getTag();
                                onPreloadNext(adConfiguration.preLoadNextAdDelayMilliseconds, nextPlayServiceQueue);
                            }
                        }
                    }
                    if (adConfiguration.adPlayCallbackListener != null)
                        adConfiguration.adPlayCallbackListener.onAdPlayStart(adConfiguration);
                    if (playListener != null) {
                        playListener.onAdPlayStart(adConfiguration);
                    }
                }

                @Override
                public void onAdPlaySucceeded(AdInstanceConfiguration adConfiguration) {
                    super.onAdPlaySucceeded(adConfiguration);
                    getTag();
                    String log = "onAdPlaySucceeded___" + adConfiguration.adProviderType;
                    if (adConfiguration.adPlayCallbackListener != null) {
                        adConfiguration.adPlayCallbackListener.onAdPlaySucceeded(adConfiguration);
                    }
                    if (playListener != null) {
                        playListener.onAdPlaySucceeded(adConfiguration);
                    }
                }

            });
        } else

        {
            getTag();
            // Also reached at the start when the play queue is empty.
            notifyPlayEnd(loadPlayListener, adLoadPlayManagerData);
        }
    }

    /**
     * Hook for preloading the next service while one plays; the base version does nothing, so
     * play-start preloading has an effect only in a subclass that overrides it and handles the
     * delay itself.
     */
    public void onPreloadNext(long preLoadNextAdDelayMilliseconds, AdInstanceService
            nextAdInstanceService) {

    }

    //--------------------------------------------------------------------------------------------------
    public void loadAllAds() {
        // The default limit 1073741824 is 2 to the 30th; the chain ends by limit only after that
        // many successes, so an emptied queue normally ends it first.
        loadAllAds(1073741824);
    }

    /**
     * These overloads fill in null for the provider filter and the end listener; with a null
     * listener the end of the chain is not reported.
     */
    public void loadAllAds(int limitLoadNumber) {
        loadAllAds(limitLoadNumber, null);
    }

    public void loadAllAds(int limitLoadNumber, final List<Integer> providerTypes) {
        loadAllAds(limitLoadNumber, providerTypes, null);
    }

    /**
     * Resets the shared data with action code 0, drops load-queue services whose provider type is
     * not in providerTypes, then starts the load chain.
     */
    public void loadAllAds(int limitLoadNumber, List<Integer> providerTypes, AdInstanceLoadPlayListener loadPlayListener) {
        //do not check init

        getTag();
        String log = "loadAllAds___limitLoadNumber=" + limitLoadNumber;
        setActionType(0);
        @SuppressWarnings("unchecked")
        BlockingQueue<AdInstanceService> tarQueue = adLoadPlayManagerData.getLoadAdQueue();
        // The filter edits the shared queue itself rather than a copy.
        filterQueueByProvider((BlockingQueue<AdInstanceService>) tarQueue, providerTypes);
        loadThisAndLoadNextAction(adLoadPlayManagerData, limitLoadNumber, loadPlayListener);
    }

    /**
     * Starts a load on every service in the load queue at once, without chaining, Toggles or
     * counting; iterating does not poll, so the queue keeps its entries.
     */
    public void loadAllAdInstances() {
        getTag();
        setActionType(0);
        BlockingQueue<AdInstanceService> loadAdQueue = adLoadPlayManagerData.getLoadAdQueue();
        Iterator<AdInstanceService> iterator = loadAdQueue.iterator();
        while (iterator.hasNext()) {
            AdInstanceService instanceService = iterator.next();
            loadOneAd(instanceService);
        }
    }

    /**
     * Loads one service outside any chain: an intercepted service gets AD_LOAD_EXCEED_LIMIT_TIMES,
     * otherwise events are only forwarded and no counter, Toggle or queue is touched. The
     * self-reload and preload steps use it.
     */
    public void loadOneAd(AdInstanceService adInstanceService) {
        getTag();
        String log = "loadOneAd___start load one Ad, adProviderType = " + adInstanceService.getAdInstanceConfiguration().adProviderType;
        if (isLoadIntercepted(adInstanceService)) {
            getTag();
            log = adInstanceService.getAdInstanceConfiguration().adProviderType + " is Intercepted ";
            if (adInstanceService.getAdInstanceConfiguration().adLoadCallbackListener != null) {
                adInstanceService.getAdInstanceConfiguration().adLoadCallbackListener.onAdLoadError(new ErrorMsg(LoadError.AD_LOAD_EXCEED_LIMIT_TIMES.getErrorCode(), LoadError.AD_LOAD_EXCEED_LIMIT_TIMES.getErrorMsg(), adInstanceService.getAdInstanceConfiguration()));
            }
            if (adListener != null) {
                adListener.onAdLoadError(new ErrorMsg(LoadError.AD_LOAD_EXCEED_LIMIT_TIMES.getErrorCode(), LoadError.AD_LOAD_EXCEED_LIMIT_TIMES.getErrorMsg(), adInstanceService.getAdInstanceConfiguration()));
            }
        } else {
            getTag();
            log = adInstanceService.getAdInstanceConfiguration().adProviderType + " is not be intercepted,so start load ";
            adInstanceService.startLoadAD(new AdLoadListenerAdapter() {

                @Override
                public void onAdLoadStart(AdInstanceConfiguration adConfiguration) {
                    super.onAdLoadStart(adConfiguration);
                    getTag();
                    String log = "onAdLoadStart___" + adConfiguration.adProviderType;
                    if (adConfiguration.adLoadCallbackListener != null) {
                        adConfiguration.adLoadCallbackListener.onAdLoadStart(adConfiguration);
                    }
                    if (adListener != null) {
                        adListener.onAdLoadStart(adConfiguration);
                    }
                }

                @Override
                public void onAdLoadSucceeded(AdInstanceConfiguration adConfiguration) {
                    super.onAdLoadSucceeded(adConfiguration);
                    getTag();
                    String log = "onAdLoadSucceeded___" + adConfiguration.adProviderType;
                    if (adConfiguration.adLoadCallbackListener != null) {
                        adConfiguration.adLoadCallbackListener.onAdLoadSucceeded(adConfiguration);
                    }
                    if (adListener != null) {
                        adListener.onAdLoadSucceeded(adConfiguration);
                    }
                }

                @Override
                public void onAdLoadReceived(AdInstanceConfiguration adConfiguration) {
                    super.onAdLoadReceived(adConfiguration);
                    getTag();
                    String log = "onAdLoadReceived___" + adConfiguration.adProviderType;
                    if (adConfiguration.adLoadCallbackListener != null) {
                        adConfiguration.adLoadCallbackListener.onAdLoadReceived(adConfiguration);
                    }
                    if (adListener != null) {
                        adListener.onAdLoadReceived(adConfiguration);
                    }
                }

                @Override
                public void onAdLoadError(ErrorMsg errorMsg) {
                    super.onAdLoadError(errorMsg);
                    getTag();
                    String log = "onAdLoadError___" + errorMsg.getAdInfo().adProviderType + " _" + errorMsg.toString();
                    // Errors go to this service's configuration listener, while the other
                    // callbacks use the configuration passed in with the event.
                    if (adInstanceService.getAdInstanceConfiguration().adLoadCallbackListener != null) {
                        adInstanceService.getAdInstanceConfiguration().adLoadCallbackListener.onAdLoadError(errorMsg);
                    }
                    if (adListener != null) {
                        adListener.onAdLoadError(errorMsg);
                    }
                }
            });

        }
    }

    /**
     * Default limit 1073741824, no end listener and no filters.
     */
    public void loadOneAndPlayOne() {
        loadOneAndPlayOne(1073741824);
    }

    public void loadOneAndPlayOne(int limitPlayNumber) {
        loadOneAndPlayOne(limitPlayNumber, null);
    }

    public void loadOneAndPlayOne(int limitPlayNumber, AdInstanceLoadPlayListener loadPlayListener) {
        loadOneAndPlayOne(limitPlayNumber, loadPlayListener, null);
    }

    /**
     * Passes null for providerTypes, so this overload never filters the preload queue;
     * readyProviderTypes only decides which ready ads may be played first.
     */
    public void loadOneAndPlayOne(int limitPlayNumber, AdInstanceLoadPlayListener loadPlayListener, List<
            Integer> readyProviderTypes) {
        loadOneAndPlayOne(limitPlayNumber, loadPlayListener, null, readyProviderTypes);
    }

    /**
     * Resets with action code 2, filters the preload queue by providerTypes, then starts with a
     * load. A null or empty readyProviderTypes turns off the ready-ad shortcut, so each play in
     * the sequence comes after a successful load.
     */
    public void loadOneAndPlayOne(int limitPlayNumber, AdInstanceLoadPlayListener loadPlayListener,
                                  List<Integer> providerTypes, final List<Integer> readyProviderTypes) {
        getTag();
        String log = "loadOneAndPlayOne___limitPlayNumber=" + limitPlayNumber;
        setActionType(2);
        @SuppressWarnings("unchecked")
        BlockingQueue<AdInstanceService> tarQueue = adLoadPlayManagerData.getPreloadAdQueue();
        filterQueueByProvider((BlockingQueue<AdInstanceService>) tarQueue, providerTypes);
        loadOneAndPlayOneAction(adLoadPlayManagerData, limitPlayNumber, loadPlayListener, readyProviderTypes);
    }

    //--------------------------------------------------------------------------------------------------
    public void playAllAds() {
        // Default limit 1073741824, no end listener and no provider filter.
        playAllAds(1073741824);
    }

    public void playAllAds(int limitPlayNumber) {
        playAllAds(limitPlayNumber, null);
    }

    public void playAllAds(int limitPlayNumber, AdInstanceLoadPlayListener loadPlayListener) {
        playAllAds(limitPlayNumber, loadPlayListener, null);
    }

    /**
     * The play entry points check the main thread through UILog before starting, while loadAllAds
     * and loadOneAndPlayOne do not. Action code 1 resets the data for the chain over the play
     * queue.
     */
    public void playAllAds(int limitPlayNumber, AdInstanceLoadPlayListener loadPlayListener,
                           List<Integer> providerTypes) {
        //do not check init
        UILog.checkMainThread();
        getTag();
        String log = "playAllAds___limitPlayNumber=" + limitPlayNumber;
        setActionType(1);
        @SuppressWarnings("unchecked")
        BlockingQueue<AdInstanceService> tarQueue = adLoadPlayManagerData.getPlayAdQueue();
        filterQueueByProvider((BlockingQueue<AdInstanceService>) tarQueue, providerTypes);
        playThisAndPlayNextAction(adLoadPlayManagerData, limitPlayNumber, loadPlayListener);
    }

    /**
     * Plays one service with no extra adapter; its close still raises the shared play counter.
     */
    public void playAdInstance(AdInstanceService adInstanceService) {
        playAdInstance(adInstanceService, null);
    }

    /**
     * Plays one service outside the queues: an intercepted service reports
     * AD_PLAY_EXCEED_LIMIT_TIMES, otherwise each event goes to the configuration's listener, then
     * playListener, then the adapter. The two mixed sequences use the adapter to learn about
     * errors and closes.
     */
    public void playAdInstance(AdInstanceService adInstanceService, AdPlayListenerAdapter adPlayListenerAdapter) {
        getTag();
        String log = "play___play one adInstanceService,adProviderType = " + adInstanceService.getAdInstanceConfiguration().adProviderType;
        if (adInstanceService != null) {
            if (isPlayIntercepted(adInstanceService)) {
                getTag();
                log = adInstanceService.getAdInstanceConfiguration().adProviderType + " is Intercepted  and  stop play";
                if (adInstanceService.getAdInstanceConfiguration().adPlayCallbackListener != null) {
                    adInstanceService.getAdInstanceConfiguration().adPlayCallbackListener.onAdPlayError(new ErrorMsg(PlayError.AD_PLAY_EXCEED_LIMIT_TIMES.getErrorCode(), PlayError.AD_PLAY_EXCEED_LIMIT_TIMES.getErrorMsg(), adInstanceService.getAdInstanceConfiguration()));
                }
                if (playListener != null) {
                    playListener.onAdPlayError(new ErrorMsg(PlayError.AD_PLAY_EXCEED_LIMIT_TIMES.getErrorCode(), PlayError.AD_PLAY_EXCEED_LIMIT_TIMES.getErrorMsg(), adInstanceService.getAdInstanceConfiguration()));
                }
                // The adapter also receives the skip error, which ends a mixed sequence if its
                // ready ad is intercepted by the time it is played.
                if (adPlayListenerAdapter != null) {
                    adPlayListenerAdapter.onAdPlayError(new ErrorMsg(PlayError.AD_PLAY_EXCEED_LIMIT_TIMES.getErrorCode(), PlayError.AD_PLAY_EXCEED_LIMIT_TIMES.getErrorMsg(), adInstanceService.getAdInstanceConfiguration()));
                }
                return;
            }
            getTag();
            log = adInstanceService.getAdInstanceConfiguration().adProviderType + " is not be intercepted,so start play ";
            adInstanceService.startPlayAD(new AdPlayListenerAdapter() {

                @Override
                public void onAdPlayError(ErrorMsg errorMsg) {
                    super.onAdPlayError(errorMsg);
                    getTag();
                    String log = "onAdPlayError___" + errorMsg.getAdInfo().adProviderType + " _" + errorMsg.toString();
                    if (adInstanceService.getAdInstanceConfiguration().adPlayCallbackListener != null) {
                        adInstanceService.getAdInstanceConfiguration().adPlayCallbackListener.onAdPlayError(errorMsg);
                    }
                    if (playListener != null) {
                        playListener.onAdPlayError(errorMsg);
                    }
                    if (adPlayListenerAdapter != null) {
                        adPlayListenerAdapter.onAdPlayError(errorMsg);
                    }
                }

                @Override
                public void onAdPlayStart(AdInstanceConfiguration adConfiguration) {
                    super.onAdPlayStart(adConfiguration);
                    getTag();
                    String log = "onAdPlayStart___" + adConfiguration.adProviderType;
                    if (adConfiguration.adPlayCallbackListener != null) {
                        adConfiguration.adPlayCallbackListener.onAdPlayStart(adConfiguration);
                    }
                    if (playListener != null) {
                        playListener.onAdPlayStart(adConfiguration);
                    }
                    if (adPlayListenerAdapter != null) {
                        adPlayListenerAdapter.onAdPlayStart(adConfiguration);
                    }
                }

                @Override
                public void onAdPlaySucceeded(AdInstanceConfiguration adConfiguration) {
                    super.onAdPlaySucceeded(adConfiguration);
                    getTag();
                    String log = "onAdPlaySucceeded___" + adConfiguration.adProviderType;
                    if (adConfiguration.adPlayCallbackListener != null) {
                        adConfiguration.adPlayCallbackListener.onAdPlaySucceeded(adConfiguration);
                    }
                    if (playListener != null) {
                        playListener.onAdPlaySucceeded(adConfiguration);
                    }
                    if (adPlayListenerAdapter != null) {
                        adPlayListenerAdapter.onAdPlaySucceeded(adConfiguration);
                    }
                }

                @Override
                public void onAdClosed(AdInstanceConfiguration adConfiguration) {
                    super.onAdClosed(adConfiguration);
                    getTag();
                    String log = "onAdClosed___" + adConfiguration.adProviderType;
                    // Hook and counter run before any listener hears the close, so an adapter
                    // reading the counter sees this play included.
                    onPlayClosed(adInstanceService);
                    adLoadPlayManagerData.setPlaySucceedTimes(adLoadPlayManagerData.getPlaySucceedTimes() + 1);
                    if (adConfiguration.adPlayCallbackListener != null) {
                        adConfiguration.adPlayCallbackListener.onAdClosed(adConfiguration);
                    }
                    if (playListener != null) {
                        playListener.onAdClosed(adConfiguration);
                    }
                    if (adPlayListenerAdapter != null) {
                        adPlayListenerAdapter.onAdClosed(adConfiguration);
                    }
                }

                @Override
                public void onAdClick(AdInstanceConfiguration adConfiguration) {
                    super.onAdClick(adConfiguration);
                    getTag();
                    String log = "onAdClick___" + adConfiguration.adProviderType;
                    if (adConfiguration.adPlayCallbackListener != null) {
                        adConfiguration.adPlayCallbackListener.onAdClick(adConfiguration);
                    }
                    if (playListener != null) {
                        playListener.onAdClick(adConfiguration);
                    }
                    if (adPlayListenerAdapter != null) {
                        adPlayListenerAdapter.onAdClick(adConfiguration);
                    }
                }

                @Override
                public void onAdOpened(AdInstanceConfiguration adConfiguration) {
                    super.onAdOpened(adConfiguration);
                    getTag();
                    String log = "onAdOpened___" + adConfiguration.adProviderType;
                    if (adConfiguration.adPlayCallbackListener != null) {
                        adConfiguration.adPlayCallbackListener.onAdOpened(adConfiguration);
                    }
                    if (playListener != null) {
                        playListener.onAdOpened(adConfiguration);
                    }
                    if (adPlayListenerAdapter != null) {
                        adPlayListenerAdapter.onAdOpened(adConfiguration);
                    }
                }

                @Override
                public void onAdEnded(AdInstanceConfiguration adConfiguration) {
                    super.onAdEnded(adConfiguration);
                    getTag();
                    String log = "onAdEnded___" + adConfiguration.adProviderType;
                    if (adConfiguration.adPlayCallbackListener != null) {
                        adConfiguration.adPlayCallbackListener.onAdEnded(adConfiguration);
                    }
                    if (playListener != null) {
                        playListener.onAdEnded(adConfiguration);
                    }
                    if (adPlayListenerAdapter != null) {
                        adPlayListenerAdapter.onAdEnded(adConfiguration);
                    }
                }

            });
        } else {
            getTag();
            if (adInstanceService.getAdInstanceConfiguration() != null) {
                if (adInstanceService.getAdInstanceConfiguration().adPlayCallbackListener != null) {
                    adInstanceService.getAdInstanceConfiguration().adPlayCallbackListener.onAdPlayError(new ErrorMsg(PlayError.AD_DO_NOT_LOADED.getErrorCode(), PlayError.AD_DO_NOT_LOADED.getErrorMsg(), adInstanceService.getAdInstanceConfiguration(), "this adInstanceService can not be null"));
                }

            }
        }
    }

    /**
     * Same defaults as loadOneAndPlayOne, but the sequence starts with a play.
     */
    public void playOneAndLoadNext() {
        playOneAndLoadNext(1073741824);
    }

    public void playOneAndLoadNext(int limitPlayNumber) {
        playOneAndLoadNext(limitPlayNumber, null);
    }

    public void playOneAndLoadNext(int limitPlayNumber, AdInstanceLoadPlayListener loadPlayListener) {
        playOneAndLoadNext(limitPlayNumber, loadPlayListener, null);
    }

    /**
     * Like the matching loadOneAndPlayOne overload, this passes null providerTypes, so no
     * filtering happens.
     */
    public void playOneAndLoadNext(int limitPlayNumber, AdInstanceLoadPlayListener loadPlayListener, List<
            Integer> readyProviderTypes) {
        playOneAndLoadNext(limitPlayNumber, loadPlayListener, null, readyProviderTypes);
    }

    /**
     * Resets with action code 2 and starts playOneAndLoadOneAction on the preload queue; with no
     * ready provider types it polls and plays the queue head directly, without a prior load in
     * this sequence.
     */
    public void playOneAndLoadNext(int limitPlayNumber, AdInstanceLoadPlayListener loadPlayListener,
                                   List<Integer> providerTypes, final List<Integer> readyProviderTypes) {
        //do not check init
        UILog.checkMainThread();
        getTag();
        String log = "playOneAndLoadNext___limitPlayNumber=" + limitPlayNumber;
        setActionType(2);
        @SuppressWarnings("unchecked")
        BlockingQueue<AdInstanceService> tarQueue = adLoadPlayManagerData.getPreloadAdQueue();
        filterQueueByProvider((BlockingQueue<AdInstanceService>) tarQueue, providerTypes);
        playOneAndLoadOneAction(adLoadPlayManagerData, limitPlayNumber, loadPlayListener, readyProviderTypes);
    }

    //--------------------------------------------------------------------------------------------------
    public final void notifyLoadEnd(AdInstanceLoadPlayListener loadPlayListener, AdInstanceLoadAndPlayManagerData
            adLoadPlayManagerData) {
        // A null listener makes the end silent; nothing else happens here.
        if (loadPlayListener != null) {
            getTag();
            // The listener gets this manager's own data object; every call in this class passes
            // that same field as the parameter, so the two coincide.
            loadPlayListener.onAdsLoadEnd(this.adLoadPlayManagerData);
        }
    }

    public final void notifyPlayEnd(AdInstanceLoadPlayListener loadPlayListener, AdInstanceLoadAndPlayManagerData
            adLoadPlayManagerData) {
        if (loadPlayListener != null) {
            getTag();
            loadPlayListener.onAdsPlayEnd(this.adLoadPlayManagerData);
        }
    }

    /**
     * Returns the first service, in queue order, whose provider type is in readyProviderTypes,
     * whose status is AD_STATUS_LOAD_LOAD_READY, and which neither hook intercepts; null when none
     * matches or the list is null or empty.
     */
    public final AdInstanceService findAvailableAd(BlockingQueue<AdInstanceService> originalAdInstanceServices, List<
            Integer> readyProviderTypes) {

        if (readyProviderTypes == null || readyProviderTypes.size() == 0) {
            return null;
        }

        // Scanning a copy lets poll walk the services without removing anything from the shared
        // queue. Example: queue [A, B, C] with only B ready and allowed returns B and leaves all
        // three in place.
        Queue<AdInstanceService> tmpAdInstanceServiceQueue = new LinkedBlockingQueue<>();
        tmpAdInstanceServiceQueue.addAll(originalAdInstanceServices);
        int k = tmpAdInstanceServiceQueue.size();
        // k is fixed before the loop, so the loop polls exactly the copied entries.
        for (int i = 0; i < k; i++) {
            AdInstanceService service = tmpAdInstanceServiceQueue.poll();
            if (service != null) {
                if (readyProviderTypes.contains(service.getAdInstanceConfiguration().adProviderType)) {

                    if (service.getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY
                            && !isLoadIntercepted(service) && !isPlayIntercepted(service)) {
                        return service;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Delegates to reset on the shared data; the entry points pass 0 for the load-all paths, 1 for
     * play-all and 2 for the two mixed sequences.
     */
    public final void setActionType(int actionType) {
        adLoadPlayManagerData.reset(actionType);
    }

    /**
     * Clears the queues of the shared data; resetConfigurations calls it before producing new
     * instances.
     */
    public void clearAdData() {
        adLoadPlayManagerData.clearQueues();
    }

    /**
     * Keeps only services whose provider type is in the list, removing the others from the given
     * queue in place; a null or empty list keeps everything. Example: list [2] over services of
     * types 1, 2 and 3 leaves only the type-2 service.
     */
    public final void filterQueueByProvider(BlockingQueue<AdInstanceService> originalAdInstanceServices, List<
            Integer> readyProviderTypes) {
        if (readyProviderTypes == null || readyProviderTypes.size() == 0) {
            return;
        }
        for (AdInstanceService adInstanceService : originalAdInstanceServices) {
            if (!readyProviderTypes.contains(adInstanceService.getAdInstanceConfiguration().adProviderType)) {
                originalAdInstanceServices.remove(adInstanceService);
            }
        }
    }

    /**
     * True only when a non-null, non-empty configuration list is held; initializing with an empty
     * list therefore leaves it false and lets initialize run again.
     */
    public final boolean isInited() {
        getTag();
        String log = "isInited___Check isInited :adInstancesConfigurations size ="
                + (adInstancesConfigurations == null ? 0 : adInstancesConfigurations.size());
        return !(adInstancesConfigurations == null || adInstancesConfigurations.size() == 0);
    }

    /**
     * Stores listeners, a copy of the configurations and the application context, then produces
     * the ad instances; it does nothing once initialized, so later configuration changes go
     * through resetConfigurations.
     */
    public void initialize(
            Context context,
            final List<AdInstanceConfiguration> adInstancesConfigurations,
            AdLoadListener adListener,
            AdPlayListener playListener) {
        // The early return also skips the listener assignments, so listeners passed to a second
        // call are ignored.
        if (isInited()) {
            getTag();
            return;
        }
        this.adListener = adListener;
        this.playListener = playListener;

        UILog.checkNotNull(adInstancesConfigurations, String.format("%s configuration can not be initialized with null , have you declared it in your ADManager?", getTag()));
        // The field now holds a copy of the caller's list.
        this.adInstancesConfigurations = new ArrayList<>(adInstancesConfigurations);
        // The application context is kept instead of the passed one, so the manager holds no
        // reference to an Activity or other short-lived context.
        Context tmpContext = context.getApplicationContext();
        UILog.requireNonNull(tmpContext);
        this.context = tmpContext;
        // The context is set above before producing, because addAdInstance passes it to each new
        // service.
        produceAllAdInstances(adInstancesConfigurations);
        getTag();
        String log = "initialize___produce success ad instance size =" + adLoadPlayManagerData.getEnabledFlags().size();
    }

    /**
     * Replaces the configurations without checking isInited, keeping the existing context and
     * listeners; it clears the shared queues, then rebuilds the map, ad queue and Toggles.
     */
    public void resetConfigurations(final List<AdInstanceConfiguration> adInstancesConfigurations) {
        getTag();
        UILog.checkNotNull(adInstancesConfigurations,
                String.format("%s configuration can not be initialized with null , have you declared it in your ADManager?", getTag()));
        clearAdData();
        this.adInstancesConfigurations = new ArrayList<>(adInstancesConfigurations);
        produceAllAdInstances(adInstancesConfigurations);
        getTag();
        String log = "resetConfigurations___produce success ad instance size =" + adLoadPlayManagerData.getEnabledFlags().size();
    }

    /**
     * Clears the instance map, ad queue and Toggle flags, then produces one service per
     * configuration in list order; a configuration for which no service is created leaves no
     * entry.
     */
    public void produceAllAdInstances(List<AdInstanceConfiguration> adInstancesConfigurations) {
        int size = adInstancesConfigurations.size();
        getTag();
        String log = "produceAllAdInstances___adInstancesConfigurations size =" + size;
        for (int i = 0; i < size; i++) {
            getTag();
            log = "produceAllAdInstances___" + "adProviderType=" + adInstancesConfigurations.get(i).adProviderType;
        }
        adLoadPlayManagerData.getAdInstanceMap().clear();
        adLoadPlayManagerData.getAdQueue().clear();
        adLoadPlayManagerData.getEnabledFlags().clear();
        for (int j = 0; j < size; j++) {
            produceAdInstance(adInstancesConfigurations.get(j));
        }
    }

    public void produceAdInstance(AdInstanceConfiguration adInstanceConfiguration) {
        // AdInstanceManager's shared instance builds the service; a null result is skipped by
        // addAdInstance.
        AdInstanceService adInstance = AdInstanceManager.getInstance().createAdInstance(adInstanceConfiguration);
        addAdInstance(adInstance, adInstanceConfiguration);
    }

    public void addAdInstance(AdInstanceService adInstanceService, AdInstanceConfiguration
            adInstanceConfiguration) {
        if (adInstanceService != null) {
            // Order: configure with context and configuration, then initAD, then register, so a
            // service enters the map and queue only after it was initialized.
            adInstanceService.initializeConFig(context, adInstanceConfiguration);
            initAdInstance(adInstanceService);
            registerAdInstance(adInstanceService, adInstanceConfiguration);
        }
    }

    /**
     * Overridable step between configuration and registration; the base version just calls initAD.
     */
    public void initAdInstance(final AdInstanceService adInstanceService) {
        adInstanceService.initAD();
    }

    /**
     * Registers under a key built from provider type and placement ID: a map entry, a place at the
     * tail of the ad queue, and a fresh Toggle for the chains' first-outcome check. Two
     * configurations with equal keys keep one map entry and one Toggle, both from the later one,
     * but both services are queued.
     */
    public final void registerAdInstance(final AdInstanceService adInstanceService, AdInstanceConfiguration
            adInstanceConfiguration) {
        AdInstanceConfigKeyData adInstanceConfigKeyData = new AdInstanceConfigKeyData(
                adInstanceConfiguration.adProviderType,
                adInstanceConfiguration.adPlacementId);
        getTag();
        String log = "initAdManagerData___ad instance's keyData=" + adInstanceConfigKeyData.toString();
        adLoadPlayManagerData.getAdInstanceMap().put(adInstanceConfigKeyData, adInstanceService);
        adLoadPlayManagerData.getAdQueue().offer(adInstanceService);
        adLoadPlayManagerData.getEnabledFlags().put(adInstanceConfigKeyData, new Toggle());
    }

    /**
     * Destroys every service in the ad queue and drops the configuration list, which makes
     * isInited false; this method does not clear the queues or the map.
     */
    public void destroyAllAds() {
        int size = adLoadPlayManagerData.getAdQueue().size();
        getTag();
        String log = "destroyAllAds___, size=" + size;
        for (AdInstanceService adInstanceServiceInterface : adLoadPlayManagerData.getAdQueue()) {
            if (adInstanceServiceInterface != null) {
                adInstanceServiceInterface.destroyADInstance();
            }
        }

        if (adInstancesConfigurations != null) {
            // When set by initialize or resetConfigurations this list is the manager's copy, so
            // clearing it leaves the caller's list untouched.
            adInstancesConfigurations.clear();
            adInstancesConfigurations = null;
        }
    }

    /**
     * Returns the live shared object, so changes made through it affect running sequences.
     */
    public AdInstanceLoadAndPlayManagerData getAdLoadPlayData() {
        return adLoadPlayManagerData;
    }
}
