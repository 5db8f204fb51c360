/*
 * Base class for ad instances: it stores each instance's configuration and application context,
 * runs the subclass's init() lazily, and refuses to load or play once a per-provider counter is
 * nonzero. Subclasses implement init, startLoad, startPlay and destroyInstance, and report
 * progress by calling setAdStatus. setAdStatus stores the status and hands it to handleCallBack,
 * which turns it into an event log entry and a call on the current load or play listener.
 * initializeConFig must run before initAD, startLoadAD or startPlayAD, because those read the
 * configuration and context it sets. A load-timeout timer started on AD_STATUS_LOAD_START reads
 * adStatus later to decide whether to report a timeout.
 */
package app.ad.base;

import android.content.Context;
import android.os.CountDownTimer;

import ads.config.AdInstanceConfigKeyData;
import ads.config.AdInstanceConfiguration;
import app.error.ErrorMsg;
import app.network.EventTracker;
import ad.instance.service.AdLoadListener;
import ad.instance.service.AdPlayListener;
import common.util.core.lang.check.NullChecks;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;
import me.elrania.baseadlibrary.exception.data.LoadError;
import me.elrania.baseadlibrary.exception.data.PlayError;
import me.elrania.baseadlibrary.utils.SPOneDayLimitTimesUtils;

/**
 * 广告模板 基类
 */
public abstract class AbstractAdInstance extends AdBase {

    /**
     * Format template whose %s is filled with getAdName(); it is used for a null configuration and
     * for a missing context in reInitializeConFig.
     */
    public static final String EXCEPTION_INITIAL_WITH_NULL = "%s configuration can not be initialized with null , have you declared it in your ADManager?";

    /**
     * Suffix appended to adProviderType to form the preference key; for example, provider type 3
     * gives the key "3ad_video_status".
     */
    public static final String SP_AD_VIDEO_STATUS = "ad_video_status";

    // 初始配置
    public AdInstanceConfiguration adLoaderConfiguration;
    // 初始key data
    public AdInstanceConfigKeyData adLoaderConfigKeyData;

    // Callback listener
    public AdLoadListener mAdLoadCallbackListener;
    /**
     * Both listeners are replaced on every startLoadAD/startPlayAD call; the no-argument overloads
     * set them to null, and handleCallBack then skips the callback and its event logging.
     */
    public AdPlayListener mAdPlayCallbackListener;
    // 当前广告的状态
    public EnumAdStatus adStatus = EnumAdStatus.AD_STATUS_UNKNOWN;

    public Object extraMessage;

    /**
     * Set to true by checkIsInit only after init() returns; destroyADInstance leaves it unchanged.
     */
    public boolean isInit;

    // 计时器
    public CountDownTimer mLoadCountDownTimer;


    /**
     * 需要在广告Load 初始化的时候检查是否炸过
     */
    public Context mContext;

    // 初始化广告Instance
    public abstract void init();

    /**
     * Called inside initializeConFig before the configuration is stored, so it must not depend on
     * the configuration.
     */
    public abstract String getAdName();

    /**
     * Called by startLoadAD after init; any exception is turned into AD_STATUS_LOAD_FAIL. The
     * timeout timer only starts when the status is set to AD_STATUS_LOAD_START.
     */
    public abstract void startLoad();

    /**
     * Runs last in destroyADInstance, after the configuration fields are cleared, so
     * getAdInstanceConfiguration() returns null inside it.
     */
    public abstract void destroyInstance();

    /**
     * 检查是否已初始化，未初始化则初始化
     */
    private void checkIsInit() {
        // The flag is set only after init() completes, so an init() that throws leaves it false
        // and the next call retries init().
        if (!isInit) {
            init();
            isInit = true;
        }
    }

    @Override
    public void initAD() {
        // When isDelayInitUntilLoad is false, init runs now; otherwise it waits for the
        // checkIsInit call in startLoadAD. Both branches need the configuration to be set already.
        if (!getAdInstanceConfiguration().isDelayInitUntilLoad) {
            getAdName();
            String content = getAdName() + " initAD";


            checkIsInit();
        } else {
            if (!isInit) {
                getAdName();
                String content = getAdName() + " isDelayInitUntilLoad=true, so delay initAD";
            } else {
                getAdName();
                String content = getAdName() + " isDelayInitUntilLoad=true, has initialized";
            }
        }
    }

    /**
     * 初始化广告对象
     */
    @Override
    public void initializeConFig(Context context, AdInstanceConfiguration adInstanceConfiguration) {

        NullChecks.checkNotNull(context);
        // Keeps the application context rather than the caller's context, so the instance does not
        // hold on to an Activity.
        this.mContext = context.getApplicationContext();
        NullChecks.checkNotNullWithMessage(adInstanceConfiguration, String.format(EXCEPTION_INITIAL_WITH_NULL, getAdName()));
        this.adLoaderConfiguration = adInstanceConfiguration;
        // Key data is rebuilt from the provider type and placement id on every call, including
        // calls from reInitializeConFig.
        adLoaderConfigKeyData = new AdInstanceConfigKeyData(adInstanceConfiguration.adProviderType, adInstanceConfiguration.adPlacementId);
    }

    /**
     * 广告销毁 注销计时器
     */
    @Override
    public void destroyADInstance() {

        // Cancelling first stops a pending onFinish from reporting a timeout after destroy. The
        // listeners and adStatus are not reset here.
        if (mLoadCountDownTimer != null) {
            mLoadCountDownTimer.cancel();
            mLoadCountDownTimer = null;
        }
        adLoaderConfiguration = null;
        adLoaderConfigKeyData = null;
        destroyInstance();
    }

    /**
     * 重新初始化 AdConfig
     */
    @Override
    public void reInitializeConFig(AdInstanceConfiguration adInstanceConfiguration) {
        // Reuses the context saved by an earlier initializeConFig, so that method must have run
        // once before this one.
        NullChecks.checkNotNullWithMessage(mContext, String.format(EXCEPTION_INITIAL_WITH_NULL, getAdName()));
        initializeConFig(mContext, adInstanceConfiguration);
    }

    /**
     * 设置是否炸过
     */
    public void saveAdDisableStatus() {
        // Increments the counter stored under the provider key. Every instance with the same
        // adProviderType shares it, so once it is nonzero, load and play are refused for all of
        // them.
        SPOneDayLimitTimesUtils.addPlayTimes(mContext, adLoaderConfiguration.adProviderType + SP_AD_VIDEO_STATUS);
    }

    public boolean isAdDisableStatus() {

        // Needs mContext and adLoaderConfiguration to be set. Any nonzero count counts as
        // disabled.
        return SPOneDayLimitTimesUtils.getPlayTimes(mContext, adLoaderConfiguration.adProviderType + SP_AD_VIDEO_STATUS) != 0;
    }

    @Override
    public AdInstanceConfiguration getAdInstanceConfiguration() {
        return adLoaderConfiguration;
    }


    @Override
    public AdInstanceConfigKeyData getAdInstanceConfigKeyData() {
        return adLoaderConfigKeyData;
    }


    @Override
    public void startLoadAD() {
        // Passing null clears any load listener left by an earlier call.
        startLoadAD(null);
    }

    @Override
    public void startLoadAD(AdLoadListener adLoadCallbackListener) {

        // The listener is stored first, so the disabled and exception failures below reach it
        // through setAdStatus.
        this.mAdLoadCallbackListener = adLoadCallbackListener;

        // init() runs outside the try block, so an exception from init propagates to the caller
        // and is not reported as a load failure.
        checkIsInit();

        // When disabled, startLoad is never called, and the listener receives
        // LoadError.AD_LOAD_FAILED with the extra text.
        if (isAdDisableStatus()) {
            EnumAdStatus enumAdStatus = EnumAdStatus.AD_STATUS_LOAD_FAIL;
            String extra = "this ad is disable,did not load";
            setAdStatus(enumAdStatus, extra);
        } else {
            // Only a fixed extra string reaches the listener; the exception message goes only into
            // a local string.
            try {
                startLoad();
            } catch (Exception exception) {
                getAdName();
                String content = "load exception_" + exception.getMessage();
                EnumAdStatus enumAdStatus = EnumAdStatus.AD_STATUS_LOAD_FAIL;
                String extra = "ad load exception";
                setAdStatus(enumAdStatus, extra);
            }
        }
    }


    public abstract void startPlay();

    @Override
    public void startPlayAD() {
        startPlayAD(null);
    }

    @Override
    public void startPlayAD(AdPlayListener adPlayListener) {
        // Unlike startLoadAD, this does not call checkIsInit.
        this.mAdPlayCallbackListener = adPlayListener;
        // The disabled case goes through AD_STATUS_PLAY_PLAY_ERROR, so it also logs
        // ad_instance_play_error when a play listener is set.
        if (isAdDisableStatus()) {
            EnumAdStatus enumAdStatus = EnumAdStatus.AD_STATUS_PLAY_PLAY_ERROR;
            String extra = "this ad is disable,did not play";
            setAdStatus(enumAdStatus, extra);
        } else {
            try {
                startPlay();
            } catch (Exception exception) {
                getAdName();
                String content = "play exception_" + exception.getMessage();
                EnumAdStatus enumAdStatus = EnumAdStatus.AD_STATUS_PLAY_PLAY_ERROR;
                String extra = "ad play exception";
                setAdStatus(enumAdStatus, extra);
            }
        }
    }

    @Override
    public void finishPlayAD() {
    }

    @Override
    public EnumAdStatus getAdStatus() {
        return adStatus;
    }

    /**
     * Uses an empty string as the extra.
     */
    public void setAdStatus(EnumAdStatus enumAdStatus) {
        setAdStatus(enumAdStatus, "");
    }

    /**
     * 设置广告状态
     *
     * @param enumAdStatus 广告状态
     * @param extra        附加信息
     */
    public void setAdStatus(EnumAdStatus enumAdStatus, Object extra) {
        // The status is stored before the callback, so listeners and the timer's onFinish read the
        // new value through getAdStatus().
        this.adStatus = enumAdStatus;

        handleCallBack(adStatus, extra);
    }

    /**
     * Maps each status to one listener method: load statuses go to the load listener, and play and
     * click statuses go to the play listener. A status with no branch here, such as
     * AD_STATUS_UNKNOWN, produces no callback. Events are logged only when the matching listener
     * is non-null, under the tag "ad_instance_" plus the provider type; for example, provider 5
     * gives "ad_instance_5".
     */
    private void handleCallBack(EnumAdStatus enumAdStatus, Object extra) {

        if (enumAdStatus == EnumAdStatus.AD_STATUS_LOAD_NOT_INIT) {
            getAdName();
            String content = getAdName() + "_load,is not init";
            if (mAdLoadCallbackListener != null) {
                String errorMsg = LoadError.AD_IS_NOT_INIT.getErrorMsg();
                int errorCode = LoadError.AD_IS_NOT_INIT.getErrorCode();
                mAdLoadCallbackListener.onAdLoadError(new ErrorMsg<>(errorCode, errorMsg, getAdInstanceConfiguration(), extra));
            }
        } else if (enumAdStatus == EnumAdStatus.AD_STATUS_LOAD_IS_LOADING) {
            getAdName();
            String content = getAdName() + "_load, is loading";
            if (mAdLoadCallbackListener != null) {
                String errorMsg = LoadError.AD_IS_LOADING.getErrorMsg();
                int errorCode = LoadError.AD_IS_LOADING.getErrorCode();
                mAdLoadCallbackListener.onAdLoadError(new ErrorMsg<>(errorCode, errorMsg, getAdInstanceConfiguration(), extra));
            }
        } else if (enumAdStatus == EnumAdStatus.AD_STATUS_LOAD_START) {

            getAdName();
            String content = getAdName() + "_load, load start";

            // The timer starts even when no load listener is set. It captures the listener present
            // at this moment, so a later startLoadAD with a different listener does not redirect
            // this timer's timeout.
            createAndStartCountDownTimer(getAdInstanceConfiguration().loadTimeoutMilliseconds, mAdLoadCallbackListener);

            if (mAdLoadCallbackListener != null) {
                int adProviderType = getAdInstanceConfiguration().adProviderType;
                String tag = "ad_instance_" + adProviderType;
                String action = "ad_instance_load_start";
                EventTracker.getInstance().logEvent(tag, action);
                mAdLoadCallbackListener.onAdLoadStart(getAdInstanceConfiguration());
            }
        } else if (enumAdStatus == EnumAdStatus.AD_STATUS_LOAD_FAIL) {

            getAdName();
            String content = getAdName() + "_load, load fail";
            if (mAdLoadCallbackListener != null) {
                String errorMsg = LoadError.AD_LOAD_FAILED.getErrorMsg();
                int errorCode = LoadError.AD_LOAD_FAILED.getErrorCode();
                mAdLoadCallbackListener.onAdLoadError(new ErrorMsg<>(errorCode, errorMsg, getAdInstanceConfiguration(), extra));
            }
        } else if (enumAdStatus == EnumAdStatus.AD_STATUS_LOAD_LOAD_READY) {

            getAdName();
            String content = getAdName() + "_load, load ready";

            if (mAdLoadCallbackListener != null) {

                // equals is called on the constant, so a null extra is allowed. An extra equal to
                // AdBase.AD_CALL_BACK_LOAD_READY logs the "_ad_call_back" action, and any other
                // extra logs the plain succeed action.
                if (AdBase.AD_CALL_BACK_LOAD_READY.equals(extra)) {
                    int adProviderType = getAdInstanceConfiguration().adProviderType;
                    String tag = "ad_instance_" + adProviderType;
                    String action = "ad_instance_load_succeed_ad_call_back";
                    EventTracker.getInstance().logEvent(tag, action);
                } else {
                    int adProviderType = getAdInstanceConfiguration().adProviderType;
                    String tag = "ad_instance_" + adProviderType;
                    String action = "ad_instance_load_succeed";
                    EventTracker.getInstance().logEvent(tag, action);
                }


                mAdLoadCallbackListener.onAdLoadSucceeded(getAdInstanceConfiguration());
            }
        } else if (enumAdStatus == EnumAdStatus.AD_STATUS_PLAY_NOT_INIT) {
            getAdName();
            String content = getAdName() + "_play, not init";
            if (mAdPlayCallbackListener != null) {
                String errorMsg = PlayError.AD_IS_NOT_INIT.getErrorMsg();
                int errorCode = PlayError.AD_IS_NOT_INIT.getErrorCode();
                mAdPlayCallbackListener.onAdPlayError(new ErrorMsg<>(errorCode, errorMsg, getAdInstanceConfiguration(), extra));
            }
        } else if (enumAdStatus == EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY) {

            getAdName();
            String content = getAdName() + "_play, not ready";
            if (mAdPlayCallbackListener != null) {
                // A play request before a completed load is reported as
                // PlayError.AD_DO_NOT_LOADED.
                String errorMsg = PlayError.AD_DO_NOT_LOADED.getErrorMsg();
                int errorCode = PlayError.AD_DO_NOT_LOADED.getErrorCode();
                mAdPlayCallbackListener.onAdPlayError(new ErrorMsg<>(errorCode, errorMsg, getAdInstanceConfiguration(), extra));
            }
        } else if (enumAdStatus == EnumAdStatus.AD_STATUS_PLAY_PLAY_ERROR) {

            getAdName();
            String content = getAdName() + "_play, paly error";
            if (mAdPlayCallbackListener != null) {

                int adProviderType = getAdInstanceConfiguration().adProviderType;
                String tag = "ad_instance_" + adProviderType;
                String action = "ad_instance_play_error";
                EventTracker.getInstance().logEvent(tag, action);


                String errorMsg = PlayError.AD_PLAY_FAILED.getErrorMsg();
                int errorCode = PlayError.AD_PLAY_FAILED.getErrorCode();
                mAdPlayCallbackListener.onAdPlayError(new ErrorMsg<>(errorCode, errorMsg, getAdInstanceConfiguration(), extra));
            }
        } else if (enumAdStatus == EnumAdStatus.AD_STATUS_PLAY_START) {
            getAdName();
            String content = getAdName() + "_play, play start";

            if (mAdPlayCallbackListener != null) {

                int adProviderType = getAdInstanceConfiguration().adProviderType;
                String tag = "ad_instance_" + adProviderType;
                String action = "ad_instance_play_start";
                EventTracker.getInstance().logEvent(tag, action);


                mAdPlayCallbackListener.onAdPlayStart(getAdInstanceConfiguration());
            }
        } else if (enumAdStatus == EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING) {

            getAdName();
            String content = getAdName() + "_play, is playing";

            if (mAdPlayCallbackListener != null) {

                int adProviderType = getAdInstanceConfiguration().adProviderType;
                String tag = "ad_instance_" + adProviderType;
                String action = "ad_instance_play_succeed";
                EventTracker.getInstance().logEvent(tag, action);


                mAdPlayCallbackListener.onAdPlaySucceeded(getAdInstanceConfiguration());
            }
        } else if (enumAdStatus == EnumAdStatus.AD_STATUS_PLAY_CLOSED) {

            getAdName();
            String content = getAdName() + "_play, closed";
            if (mAdPlayCallbackListener != null) {

                int adProviderType = getAdInstanceConfiguration().adProviderType;
                String tag = "ad_instance_" + adProviderType;
                String action = "ad_instance_play_closed";
                EventTracker.getInstance().logEvent(tag, action);

                mAdPlayCallbackListener.onAdClosed(getAdInstanceConfiguration());
            }
        } else if (enumAdStatus == EnumAdStatus.AD_STATUS_PLAY_COMPLETE) {

            getAdName();
            String content = getAdName() + "_play, complete";
            if (mAdPlayCallbackListener != null) {

                int adProviderType = getAdInstanceConfiguration().adProviderType;
                String tag = "ad_instance_" + adProviderType;
                String action = "ad_instance_play_complete";
                EventTracker.getInstance().logEvent(tag, action);
                mAdPlayCallbackListener.onAdEnded(getAdInstanceConfiguration());
            }
        }
        else if(enumAdStatus == EnumAdStatus.AD_STATUS_CLICK_AD) {

            getAdName();
            String content = getAdName() + "_click, complete";
            // Clicks go to the play listener but, unlike the other play statuses, log no event.
            if (mAdPlayCallbackListener != null) {
                mAdPlayCallbackListener.onAdClick(getAdInstanceConfiguration());
            }
        }
    }


    /**
     * A timeout of 0 disables the timer. Any running timer is cancelled first, so only the most
     * recent load start can report a timeout. The 50 ms tick interval has no effect because onTick
     * is empty.
     */
    private void createAndStartCountDownTimer(final long milliseconds, final AdLoadListener adLoadListener) {

        getAdName();
        String content = "createAndStartCountDownTimer_milliseconds=" + milliseconds;
        if (milliseconds == 0) {
            return;
        }
        if (mLoadCountDownTimer != null) {
            mLoadCountDownTimer.cancel();
        }
        mLoadCountDownTimer = new CountDownTimer(milliseconds, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {


                // Only a load that is still in progress reports AD_LOAD_TIMEOUT. A load that
                // already failed, succeeded or moved on to playing does not.
                if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START || getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_IS_LOADING) {
                    // Example: with loadTimeoutMilliseconds 10000, if the status is still
                    // AD_STATUS_LOAD_START after 10 s, the listener gets AD_LOAD_TIMEOUT with that
                    // status as its extra. If AD_STATUS_LOAD_LOAD_READY was set at 3 s, nothing is
                    // reported. The timer does not change adStatus itself.
                    if (adLoadListener != null) {
                        String errorMsg = LoadError.AD_LOAD_TIMEOUT.getErrorMsg();
                        int errorCode = LoadError.AD_LOAD_TIMEOUT.getErrorCode();
                        adLoadListener.onAdLoadError(new ErrorMsg<>(errorCode, errorMsg, getAdInstanceConfiguration(), getAdStatus()));
                    }
                }
            }
        };
        // CountDownTimer creates its Handler on the constructing thread, so that thread needs a
        // Looper, and onFinish runs on it.
        mLoadCountDownTimer.start();
    }
}
