package me.elrania.app.im.view.ad;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.lorvilor.LorviLorManager;

import me.elrania.app.im.lorvilor.DTLorviLorObject;
import me.syvovik.app.im.log.TZLog;

/**
 * Banner slot in a list or screen. It shows the banner offer the offer manager holds for its
 * placement, through an ADBanner. When there is no such offer (no fill) the slot and its divider
 * stay hidden, and the screen shows without it.
 *
 * start/resume look for an offer again; stop/pause stop that. refresh looks again while the slot
 * is running.
 */
public class AdBannerView extends FrameLayout {
    private static final String TAG = "AdBannerView";

    public Activity activity;
    public int placementType;
    public boolean showReward = true;
    public boolean running = false;
    public ADBanner banner;
    public View dividerView;

    public AdBannerView(Context context) {
        super(context);
    }

    public AdBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binds the slot to an activity and a placement; nothing is shown before start or startShow.
     */
    public void init(Activity activity, int placementType, boolean showReward) {
        this.activity = activity;
        this.placementType = placementType;
        this.showReward = showReward;
        if (banner == null) {
            banner = new ADBanner(getContext());
            addView(banner, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        banner.setActivity(activity);
        showBanner(false);
    }

    public void setShowRewardEnable(boolean showReward) {
        this.showReward = showReward;
        if (banner != null && banner.creditsView != null) {
            banner.creditsView.setVisibility(showReward ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A divider drawn outside this view that must appear and disappear with the banner.
     */
    public void setDividerView(View dividerView) {
        this.dividerView = dividerView;
        if (dividerView != null) {
            dividerView.setVisibility(hasVisibleAd() ? View.VISIBLE : View.GONE);
        }
    }

    public void startShow() {
        start();
    }

    public void start() {
        running = true;
        refresh();
    }

    public void resume() {
        start();
    }

    public void stop() {
        running = false;
    }

    public void pause() {
        stop();
    }

    public void refresh() {
        if (!running || banner == null) {
            return;
        }
        DTLorviLorObject offer = LorviLorManager.getInstance().findBannerOffer(placementType);
        if (offer == null) {
            TZLog.d(TAG, "no banner offer for placement " + placementType);
            showBanner(false);
            return;
        }
        banner.bind(offer, placementType);
        setShowRewardEnable(showReward);
        showBanner(true);
    }

    /**
     * True while an offer is bound and on screen.
     */
    public boolean hasVisibleAd() {
        return banner != null && banner.getVisibility() == View.VISIBLE;
    }

    /**
     * Stops looking for offers and hides the banner, as for a recycled list row.
     */
    public void deInit() {
        stop();
        showBanner(false);
    }

    public final void showBanner(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        if (banner != null) {
            banner.setVisibility(visibility);
        }
        if (dividerView != null) {
            dividerView.setVisibility(visibility);
        }
    }
}
