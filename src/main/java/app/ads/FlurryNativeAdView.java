package app.ads;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.core.UploadAdDataManager;
import app.data.setting.AdCollapseEvent;
import app.data.setting.IndexHolder;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.lorvilor.OfferHelper;
import app.util.ImageLoaderHelper;

import java.util.ArrayList;

import me.elrania.app.im.adinterface.NativeAd;
import me.elrania.app.im.adinterface.NativeAdEventListener;
import me.elrania.app.im.adinterface.NativeAdInfo;
import me.elrania.app.im.headimg.FacebookHeadImageFetcher;
import me.elrania.app.im.util.DTTimer;
import me.syvovik.app.im.log.TZLog;

import org.droidparts.util.Strings;
import org.droidparts.util.ui.ViewUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Flurry native
 */
public class FlurryNativeAdView extends AdTimerBase {
    /**
     * pendingAd holds the ad picked by isReady until isLoaded binds it; shownAd is the ad
     * currently bound to the views.
     */
    public Context context;
    public View adView;
    public NativeAd nativeAd;
    public boolean expanded;
    public RelativeLayout collapseLayout;
    public RelativeLayout ctaLayout;
    public ImageView imageView;
    public NativeAdInfo pendingAd;
    public LinearLayout imageContainer;
    public NativeAdEventListener adEventListener;
    public ImageView iconView;
    public TextView titleView;
    public TextView descriptionView ;
    public LinearLayout starburstLayout;
    public NativeAdInfo shownAd;


    /**
     * Registers with EventBus so AdCollapseEvent is delivered to onEventMainThread on the main
     * thread.
     */
    public FlurryNativeAdView(Context context,NativeAd nativeAd) {
        new ArrayList<>();
        this.context = context;
        this.nativeAd = nativeAd;
        EventBus.getDefault().register(this);
    }

    @Override
    public View getView() {
        return adView;
    }

    /**
     * Pulls up to 10 ads from nativeAd, skipping any already clicked (checked under type 22) or
     * sharing shownAd's formatted title. Each pull consumes an ad from the source. On success the
     * pick is stored in pendingAd.
     */
    @Override
    public boolean isReady() {
        if (nativeAd == null) {
            return false;
        }
        // judge ad is duplicate or already clicked
        int max = 10;
        int i = 0;
        NativeAdInfo adInfo = null;
        for (; i < max; ++i) {
            adInfo = nativeAd.getNextAdInfo();
            if (adInfo != null && (ShowcaseAdDisplayManager.getInstance().hasClicked(adInfo.title, 22) || isDuplicateAd(adInfo))) {
                TZLog.i("ShowcaseFlurryAdView", "adInfo is clicked or has showed");
            } else {
                break;
            }
        }
        // i only reaches max when all 10 pulls were skipped; then an entry from the reward
        // loader's shown list replaces the last skipped ad.
        if (i >= max) {
            if (AdPreloadManager.getInstance().rewardLoader != null) {
                adInfo = AdPreloadManager.getInstance().rewardLoader.findAlternativeAd(shownAd);
                TZLog.i("ShowcaseFlurryAdView", "get ad info from showed list, info: " + adInfo);
            }
            if (adInfo == null) {
                TZLog.i("ShowcaseFlurryAdView", "all ads are clicked.");
                pendingAd = null;
                return false;
            }
        } else if (adInfo == null) {
            pendingAd = null;
            return false;
        } else if (isDuplicateAd(adInfo)) {
            if (AdPreloadManager.getInstance().rewardLoader != null) {
                adInfo = AdPreloadManager.getInstance().rewardLoader.findAlternativeAd(adInfo);
            }
            if (adInfo == null) {
                pendingAd = null;
                return false;
            }
        }

        pendingAd = adInfo;
        return true;
    }

    /**
     * An ad counts as expired when nothing is bound or when the bound ad has been clicked since.
     */
    @Override
    public boolean isExpired() {
        if (shownAd == null){
            return true;
        }else{
            return ShowcaseAdDisplayManager.getInstance().hasClicked(shownAd.title, 22);
        }
    }

    @Override
    public void onAdReady() {
        if (adEventListener != null && nativeAd != null) {
            TZLog.i("ShowcaseFlurryAdView", "resume set native ad listener");
            nativeAd.setNativeAdEventListener(adEventListener);
        }
    }

    /**
     * Binds pendingAd, logs an impression and clears it. isReady runs first only when nothing is
     * pending. Returns false when there is nothing to bind.
     */
    @Override
    public boolean isLoaded() {
        if (pendingAd == null && !isReady()) {
            return false;
        }
        NativeAdInfo adInfo = pendingAd;
        if (adInfo != null) {
            bindAd(adInfo);
            AnalyticsLogger.getInstance().logEventWithDetails("flurry_native", "sms_click_showad", null, 0L);
            UploadAdDataManager.getInstance().saveAdImpression(System.currentTimeMillis(), getType(), getPriority());
            // Cleared so the next call picks a fresh ad instead of binding the same one again.
            pendingAd = null;
            return true;
        }
        return false;
    }

    /**
     * Rebinds the current shownAd through isLoaded, which also records another impression.
     */
    @Override
    public void onAdShown() {
        pendingAd = shownAd;
        isLoaded();
    }

    /**
     * Inflates a fresh row and refreshes every view reference; the next bindAd fills the new
     * views.
     */
    @Override
    public void onAdClosed() {
        createAdView();
    }

    public void showCollapsed() {
        TZLog.i("ShowcaseFlurryAdView", "set on collapse");
        imageContainer.setVisibility(View.GONE);
        ctaLayout.setVisibility(View.VISIBLE);
        collapseLayout.setVisibility(View.GONE);
    }

    /**
     * Collapsing halves the image's max height based on its current height; for example, 400px
     * shown becomes a 200px max.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdCollapseEvent adCollapseEvent) {
        expanded = false;
        if (imageView != null) {
            imageView.setMaxHeight(imageView.getHeight() / 2);
        }
        showCollapsed();
    }

    /**
     * Shows the next ad if one is ready; otherwise posts IndexHolder with this type, as
     * TimedAdStub does.
     */
    @Override
    public void onTimer(DTTimer timer) {
        if (isReady()) {
            TZLog.d("ShowcaseFlurryAdView", "onTimer, show next");
            isLoaded();
        } else {
            EventBus.getDefault().post(new IndexHolder(getType()));
        }
    }

    public void showExpanded() {
        TZLog.i("ShowcaseFlurryAdView", "set on expanded");
        imageContainer.setVisibility(View.VISIBLE);
        ctaLayout.setVisibility(View.GONE);
        collapseLayout.setVisibility(View.VISIBLE);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * A null ad counts as a duplicate. With no shownAd nothing is a duplicate; otherwise formatted
     * titles are compared.
     */
    public final boolean isDuplicateAd(NativeAdInfo adInfo) {
        if (adInfo == null) {
            return true;
        }
        if (shownAd == null) {
            return false;
        }
        String oldValue = null;
        if (adInfo != null) {
            oldValue = OfferHelper.formatOfferTitle(adInfo.title);
        }
        String formatShowcaseTitle = OfferHelper.formatOfferTitle(shownAd.title);
        boolean sameOfferInShowcase = formatShowcaseTitle.equals(oldValue);
        if (sameOfferInShowcase) {
            return true;
        }
        return false;
    }

    public void createAdView() {
        TZLog.i("ShowcaseFlurryAdView", "ShowcaseMultiAdView make view");
        LayoutInflater lif = LayoutInflater.from(context);
        adView = lif.inflate(LayoutRes2.pn_view_row_native_delegate, null);

        iconView = (ImageView) adView.findViewById(IdRes.view_icon);
        titleView = (TextView) adView.findViewById(IdRes.view_title);
        descriptionView = (TextView) adView.findViewById(IdRes.view_description);
        starburstLayout = (LinearLayout) adView.findViewById(IdRes.ad_Starburst);
        collapseLayout = (RelativeLayout) adView.findViewById(IdRes.rl_collapse);
        ctaLayout = (RelativeLayout) adView.findViewById(IdRes.rl_cta);
        imageView = (ImageView) adView.findViewById(IdRes.img);
        imageContainer = (LinearLayout) adView.findViewById(IdRes.ll_img);
    }

    /**
     * Makes info the shownAd, adds it to the reward loader's shown list, fills the views and
     * installs the listener. It then restores the expand state.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressWarnings("deprecation")
    public void bindAd(final NativeAdInfo info) {
        TZLog.i("ShowcaseFlurryAdView", "setFlurryValues current show ad title = " + info.title);
        // Set first so that isDuplicateAd and isExpired compare against this ad from now on.
        shownAd = info;
        if (AdPreloadManager.getInstance().rewardLoader != null) {
            AdPreloadManager.getInstance().rewardLoader.addShowedAd(info);
        }
        if (adView == null) {
            createAdView();
        }

        if (titleView != null) {
            titleView.setText(info.title);
        }

        if (descriptionView != null) {
            descriptionView.setText(info.summary);
            ViewUtils.setInvisible(Strings.isEmpty(info.summary), descriptionView);
        }

        if (starburstLayout != null) {
            starburstLayout.setVisibility(View.VISIBLE);
        }
        if (iconView != null) {
            String imageUrl = info.imageUrl_82x82;
            // Falls back to the 40x40 logo when there is no 82x82 image.
            if (imageUrl == null) {
                imageUrl = info.logoUrl_40x40;
            }
            FacebookHeadImageFetcher.loadImage(imageUrl, iconView, FacebookHeadImageFetcher.Shape.Rectangle);
        }

        if (imageView != null) {
            String imageUrl = null;
            // The default 1200/627 ratio (about 1.914) is kept when neither image URL exists;
            // imageUrl then stays null.
            double ratio = 1200.0 / 627;
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            // Image height is capped at a third of the display height.
            imageView.setMaxHeight(height / 3);
            if (info.imageUrl_1200x627 != null) {
                imageUrl = info.imageUrl_1200x627;
                ratio = 1200.0 / 627;
            } else if (info.imageUrl_627x627 != null) {
                imageUrl = info.imageUrl_627x627;
                ratio = 1;
            }
            TZLog.i("ShowcaseFlurryAdView", "ratio is--->" + ratio);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageContainer.getLayoutParams();
            // The container is 40% of the screen width wide and width/ratio high; for example, a
            // 1080 width with a 1200x627 image gives 432x225.
            lp.width = (int) (width * 0.4);
            lp.height = (int) (lp.width / ratio);
            TZLog.d("ShowcaseFlurryAdView", "width is --->" + lp.width + "    height is --->" + lp.height);
            // In landscape the 40% is taken from the display height instead, keeping the same
            // ratio.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                TZLog.i("ShowcaseFlurryAdView", "landscape");
                lp.width = (int) (height * 0.4);
                lp.height = (int) (lp.width / ratio);
            }
            imageContainer.setLayoutParams(lp);
            ImageLoaderHelper.display(imageUrl, imageView);
        }

        if (nativeAd != null) {

            // A new listener is created per bind so its callbacks refer to this info; onAdReady
            // reinstalls the latest one.
            adEventListener = new NativeAdEventListener() {

                @Override
                public void onClicked() {
                    TZLog.i("ShowcaseFlurryAdView", "on click");
                    AnalyticsLogger.getInstance().logEventWithDetails("flurry_native", "sms_click", null, 1L);
                    UploadAdDataManager.getInstance().saveAdClick(System.currentTimeMillis(), getType(), getPriority());
                    // Only non-empty titles are recorded as clicked, which lets later isReady and
                    // isExpired checks recognise this ad.
                    if (info.title != null && !"".equals(info.title)) {
                        String showcaseTitle = info.title;
                        TZLog.i("ShowcaseFlurryAdView", "onclick title = " + info.title);
                        ShowcaseAdDisplayManager.getInstance().addShowcaseAndSave(showcaseTitle, getType());
                    }
                    if (AdPreloadManager.getInstance().rewardLoader != null) {
                        AdPreloadManager.getInstance().rewardLoader.addClickedAdInfo(info);
                    }
                }

                @Override
                public void onCollapsed() {
                    AnalyticsLogger.getInstance().logEventWithDetails("flurry_native", "sms_click_collapse", null, 0L);
                    expanded = false;
                    showCollapsed();
                    TZLog.i("ShowcaseFlurryAdView", "listener on collapse");

                }

                @Override
                public void onExpanded() {
                    AnalyticsLogger.getInstance().logEventWithDetails("flurry_native", "sms_click_expandable", null, 0L);
                    expanded = true;
                    TZLog.i("ShowcaseFlurryAdView", "listener on expanded");
                    showExpanded();
                }

                @Override
                public void onCloseFullscreen() {
                    AnalyticsLogger.getInstance().logEventWithDetails("flurry_native", "sms_click_close_fullscreen", null, 0L);
                    TZLog.i("ShowcaseFlurryAdView", "on close full screen");

                }

                @Override
                public void onShowFullscreen() {
                    AnalyticsLogger.getInstance().logEventWithDetails("flurry_native", "sms_click_show_fullscreen", null, 0L);
                    TZLog.d("ShowcaseFlurryAdView", "on show full screen");

                }

                @Override
                public void onCancelled() {
                    TZLog.i("ShowcaseFlurryAdView", "on cancelled");
                }

                @Override
                public void onUnavailable() {

                }
            };
            TZLog.i("ShowcaseFlurryAdView", "setTrackingView view is " + adView);
            nativeAd.setNativeAdEventListener(adEventListener);
            // Reapplies the previous expand state to the freshly bound views.
            if (expanded) {
                showExpanded();
            } else {
                showCollapsed();
            }
        }
    }
}
