/*
 * Adapts the Tapjoy SDK to the BaseAdInstance contract for a single direct-play placement, reached
 * through a lazily created singleton. initializeConFig stores the activity and registers a
 * lifecycle manager. init reads the SDK key, user id and placement id, builds the connect flags
 * and connects on a background thread. Only a successful connect creates directPlayPlacement and
 * attaches its listeners. startLoad and startPlay check that shared state, report a status and
 * call requestContent or showContent, and the SDK callbacks turn the results into further
 * statuses, most of them posted to the activity's UI thread.
 */
package com.elrania.adlibrary.ad.adinstance.tapjoy;

import adsupport.lifecycle.activity.manager.AdLifecycleManager;
import adsupport.lifecycle.activity.manager.util.Preconditions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

import adcore.base.ad.instance.common.AdCallbackConstants;
import adcore.base.ad.instance.common.BaseAdInstance;
import adcore.base.ad.config.model.AdConfiguration;

import java.util.Hashtable;

import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

/**
 * TapjoyInterstitialServiceImpl
 */
public class TapjoyInterstitialServiceImpl extends BaseAdInstance {
    /**
     * Log tag shared by every message in this class, including those from the anonymous listeners.
     */
    public static final String TAG = "TapjoyInterstitialServiceImpl";
    public static final String AD_NAME = "TapjoyInterstitial";
    public static final int UNKNOWN_AD_TYPE_MIN_EXACTLY = 0x80000000;

    /**
     * Read by runOnUi on each callback and cleared by destroyInstance, after which posted UI
     * callbacks are dropped.
     */
    public Activity mActivity;
    public AdLifecycleManager lifecycleManager;

    public static final String PLACEMENT_NAME_COIN = "FS_NeedCoin";
    public static final String PLACEMENT_NAME_OFFERWALL = "Offerwall";
    public static final String PLACEMENT_NAME_REWARDVIDEO = "RewardedVideo";
    public static final String PLACEMENT_NAME_VIDEO = "FS_DirectPlayVideo";
    public static final String PLACEMENT_NAME_BALANCE = "FS_CheckBalance";

    /**
     * Stays null until handleConnectSuccess runs, so startLoad and startPlay report not-init
     * states until the SDK has connected.
     */
    public TJPlacement directPlayPlacement;
    public String mSDKKey;
    public String uUserID;
    public String mPlacementId;
    /**
     * Passed to Tapjoy.connect; Hashtable.put throws NullPointerException on a null value, so the
     * user id must be non-null when init stores it.
     */
    public final Hashtable<String, String> connectFlags = new Hashtable<String, String>();

    /**
     * The holder class is initialized on the first call, so INSTANCE is built then and JVM class
     * initialization ensures a single construction.
     */
    public static TapjoyInterstitialServiceImpl getInstance() {
        return TapjoyInterstitialServiceImpl.TapjoyInterstitialServiceImplHolder.INSTANCE;
    }

    private static class TapjoyInterstitialServiceImplHolder {
        public static TapjoyInterstitialServiceImpl INSTANCE = new TapjoyInterstitialServiceImpl();

        public TapjoyInterstitialServiceImplHolder() {
        }
    }

    /**
     * 广告名称
     */
    @Override
    public String getAdName() {
        return AD_NAME;
    }

    /**
     * 广告平台初始化
     */
    @Override
    public void init() {
        // Reads the same configuration object that initializeConFig reads after its super call, so
        // this runs after that setup.
        mSDKKey = Preconditions.checkNotNull(getAdInstanceConfiguration().sdkKey);
        uUserID = Preconditions.checkNotNull(getAdInstanceConfiguration().userId);
        mPlacementId = Preconditions.checkNotNull(getAdInstanceConfiguration().placementId);
        // Logs only whether the key is empty, never its value.
        Log.i(TAG, "Tapjoy mSDKKey=" + (TextUtils.isEmpty(mSDKKey) ? "empty" : "set"));
        Log.i(TAG, "Tapjoy uUserID=" + uUserID);
        Log.i(TAG, "Tapjoy mPlacementId=" + mPlacementId);

        // The logging option is added only when enabled, while the user id is always sent.
        if (getAdInstanceConfiguration().enableLogging) {
            connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
        }
        connectFlags.put("TJC_OPTION_USER_ID", uUserID);

        // Connecting runs off the calling thread, and any exception from connectToTapjoy is caught
        // here, leaving directPlayPlacement null.
        new Thread() {
            public void run() {
                super.run();
                try {
                    TapjoyInterstitialServiceImpl.this.connectToTapjoy();
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * 初始化 相关配置
     */
    @Override
    public void initializeConFig(@NonNull Context context, @NonNull AdConfiguration config) {
        super.initializeConFig(context, config);
        mActivity = Preconditions.checkNotNull(getAdInstanceConfiguration().activity, "activity can not be null");
        // A new manager, named with AD_NAME, is built on every call.
        lifecycleManager = new AdLifecycleManager(getAdName());
        // Registers only for a live activity; assertNotDestroyed is true only when the activity is
        // already destroyed.
        if (mActivity != null && !mActivity.isFinishing()) {
            if (!assertNotDestroyed(mActivity)) {
                lifecycleManager.register(mActivity, this);
            }
        }
    }

    /**
     * 开始加载广告
     */
    @Override
    public void startLoad() {
        // The checks run in a fixed order and the first match sets the status; for example, with
        // key, user and placement set but the SDK not yet connected, the result is LOAD_NOT_INIT
        // with the connecting message.
        if (TextUtils.isEmpty(mSDKKey)) {
            Log.i(TAG, "Tapjoy null == mSDKKey");
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT, "Tapjoy null == mSDKKey");
        } else if (TextUtils.isEmpty(uUserID)) {
            Log.i(TAG, "Tapjoy null == mUserId");
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT, "Tapjoy null == mUserId");
        } else if (directPlayPlacement == null) {
            Log.i(TAG, "Tapjoy null == directPlayPlacement");
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT, "Tapjoy null == directPlayPlacement");
        } else if (!Tapjoy.isConnected()) {
            Log.i(TAG, "Tapjoy SDK must finish connecting before requesting content.");
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_NOT_INIT, "Tapjoy SDK must finish connecting before requesting content.");
        } else if (getAdStatus() == EnumAdStatus.AD_STATUS_LOAD_START) {
            Log.i(TAG, "Tapjoy is Loading");
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_IS_LOADING);
        } else if (directPlayPlacement.isContentReady()) {
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY);
            Log.i(TAG, "Tapjoy is Ready");
        } else {
            Log.i(TAG, "Tapjoy  start load");
            // The status is set before requesting, so a repeated startLoad during the request
            // takes the loading branch; the outcome arrives through onContentReady or
            // onRequestFailure.
            setAdStatus(EnumAdStatus.AD_STATUS_LOAD_START);
            directPlayPlacement.requestContent();
        }
    }

    /**
     * 开始播放广告
     */
    @Override
    public void startPlay() {
        // No connection check here, because a placement exists only after a successful connect.
        if (directPlayPlacement == null) {
            Log.i(TAG, "Tapjoy play not init ");
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_NOT_INIT);
        } else if (!directPlayPlacement.isContentReady()) {
            Log.i(TAG, "Tapjoy is not  loaded");
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_NOT_READY);
        } else {
            Log.i(TAG, "Tapjoy show video");
            // Marks PLAY_START before showing; onContentShow then moves the status to
            // PLAY_IS_PLAYING.
            setAdStatus(EnumAdStatus.AD_STATUS_PLAY_START);
            directPlayPlacement.showContent();
        }
    }

    /**
     * 销毁 回调函数
     */
    @Override
    public void destroyInstance() {
        // Only drops references; this method does not touch the Tapjoy connection or the
        // earned-currency listener set on connect.
        if (directPlayPlacement != null) {
            directPlayPlacement = null;
        }
        // With the activity cleared, runOnUi discards every later listener callback.
        mActivity = null;
    }


    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "activity onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "activity onStop");
    }

    /**
     * Below API 17 this always returns false, so registration goes ahead there.
     */
    @TargetApi(17)
    private boolean assertNotDestroyed(Activity activity) {
        return Build.VERSION.SDK_INT >= 17 && activity.isDestroyed();
    }

    /**
     * Posts to the stored activity's UI thread; if the activity is null, the runnable is silently
     * discarded.
     */
    private void runOnUi(Runnable runnable) {
        Activity activity = mActivity;
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    private void connectToTapjoy() {
        // mContext comes from the base configuration; the two outcomes go to handleConnectFail and
        // handleConnectSuccess.
        Tapjoy.connect(mContext, mSDKKey, connectFlags, new TJConnectListener() {
            public void onConnectFailure() {
                handleConnectFail();
            }

            public void onConnectSuccess() {
                handleConnectSuccess();
            }
        });
    }

    /**
     * Failure only logs, so the placement stays null and startLoad keeps reporting not-init.
     */
    public void handleConnectFail() {
        Log.i(TAG, "Tapjoy onConnectFail");
    }

    public void handleConnectSuccess() {
        Log.i(TAG, "Tapjoy onConnectSucces");
        // The request, content and dismiss callbacks go through runOnUi, while onClick and the
        // purchase and reward callbacks run on whatever thread the SDK calls them on.
        directPlayPlacement = Tapjoy.getPlacement(mPlacementId, new TJPlacementListener() {
            public void onRequestSuccess(TJPlacement placement) {
                runOnUi(new Runnable() {
                    public void run() {
                        Log.i(TAG, "Tapjoy onRequestSuccess");
                    }
                });
            }

            public void onRequestFailure(TJPlacement placement, TJError error) {
                runOnUi(new Runnable() {
                    public void run() {
                        Log.i(TAG, "Tapjoy onRequestFailure=" + error.message);
                        // Reports the SDK's error message as the reason for the load failure.
                        setAdStatus(EnumAdStatus.AD_STATUS_LOAD_FAIL, error.message);
                    }
                });

            }

            public void onContentReady(TJPlacement placement) {
                runOnUi(new Runnable() {
                    public void run() {
                        Log.i(TAG, "Tapjoy onContentReady");
                        // Passes the shared load-ready callback constant along with the status.
                        setAdStatus(EnumAdStatus.AD_STATUS_LOAD_LOAD_READY, AdCallbackConstants.AD_CALL_BACK_LOAD_READY);
                    }
                });

            }

            public void onContentShow(TJPlacement placement) {
                runOnUi(new Runnable() {
                    public void run() {
                        Log.i(TAG, "Tapjoy onContentShow");
                        setAdStatus(EnumAdStatus.AD_STATUS_PLAY_IS_PLAYING);
                    }
                });
            }

            public void onContentDismiss(TJPlacement placement) {
                runOnUi(new Runnable() {
                    public void run() {
                        Log.i(TAG, "Tapjoy onContentDismiss");
                        // Reports CLOSED and then COMPLETE, in that order, for every dismissal.
                        setAdStatus(EnumAdStatus.AD_STATUS_PLAY_CLOSED);
                        setAdStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
                    }
                });
            }

            // Purchase and reward requests are only logged, with no status change.
            public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String name) {
                Log.i(TAG, "Tapjoy onPurchaseRequest");
            }

            public void onRewardRequest(TJPlacement placement, TJActionRequest request, String name, int amount) {
                Log.i(TAG, "Tapjoy onRewardRequest");
            }

            public void onClick(TJPlacement placement) {
                Log.i(TAG, "onClicked");
                setAdStatus(EnumAdStatus.AD_STATUS_CLICK_AD);
            }
        });

        // Attached right after the placement is created; these video callbacks run without
        // runOnUi, and error and completion only log.
        this.directPlayPlacement.setVideoListener(new TJPlacementVideoListener() {
            public void onVideoStart(TJPlacement placement) {
                Log.i(TAG, "Tapjoy Video has started has started for: " + placement.getName());
                setAdStatus(EnumAdStatus.AD_STATUS_PLAY_COMPLETE);
            }

            public void onVideoError(TJPlacement placement, String error) {
                Log.i(TAG, "Tapjoy Video error: " + error + " for " + placement.getName());
            }

            public void onVideoComplete(TJPlacement placement) {
                Log.i(TAG, "Tapjoy Video has completed for: " + placement.getName());
            }
        });

        // Set globally on the SDK, so each successful connect replaces the previous listener;
        // earned currency is only logged.
        Tapjoy.setEarnedCurrencyListener(new TJEarnedCurrencyListener() {
            public void onEarnedCurrency(String currencyName, int amount) {
                Log.i(TAG, "Tapjoy You've just earned " + amount + " " + currencyName);
                Log.i(TAG, "Tapjoy You've just earned " + amount + " " + currencyName);
            }
        });
    }
}
