/*
 * Shows one offer either as an image banner or as a text card with name, detail, reward and photo,
 * choosing between them from the offer's banner info for a placement type. Callers set the
 * activity with setActivity and then call bind, which stores the offer and placement type and runs
 * refresh to pick the display mode. An image banner keeps the whole view hidden until the shared
 * image loader delivers the bitmap, and the loaded URL is remembered so that showing the same URL
 * again skips the download. Taps on either area go to handleClick, which opens the offer in one of
 * several ways and then posts a Count event carrying the placement type.
 */
package me.elrania.app.im.view.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import app.lorvilor.OfferTipManager;
import app.lorvilor.LorviLorManager;
import app.analytics.AnalyticsLogger;
import app.util.NetworkUtil;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.resources.StyleRes;
import app.dialog2.SponsorPayDialog;
import app.data.setting.Count;

import java.util.ArrayList;

import me.elrania.app.im.activity.WebFullscreenActivity;
import me.elrania.app.im.headimg.FacebookHeadImageFetcher;
import me.elrania.app.im.lorvilor.DTLorviLorObject;
import me.syvovik.app.im.datatype.BannerInfo;
import me.syvovik.app.im.log.TZLog;

public class ADBanner extends FrameLayout{
    public View rlNormalWall;
    public ImageView photoView;
    public TextView creditsView;
    public TextView titleView;
    public TextView textView;
    public DTLorviLorObject offer;
    public ImageView bannerImageView;
    /**
     * Set only inside the load callback, so null means no image has arrived yet; showImageBanner
     * compares it with the offer's URL to decide whether to reload.
     */
    public String bannerImageUrl;
    public ProgressBar progressBar;
    public DisplayImageOptions displayOptions = null;
    public Activity activity;
    /**
     * Selects the BannerInfo in refresh and is the value posted in the Count event after a click.
     */
    public int placementType;

    public ADBanner(Context context) {
        super(context);
        initView(context);
    }

    public ADBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Must be called before any tap, because handleClick passes this activity to the network
     * check, the managers, the Intent and the dialog.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * The layout is inflated with this view as its root, so the found children live inside the
     * banner; both clickable areas share one handler.
     */
    public final void initView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(LayoutRes2.activity_get_credits_offer_item, this);
        rlNormalWall = rootView.findViewById(IdRes.rl_normal_wall);
        photoView = (ImageView) rootView.findViewById(IdRes.item_photo);
        creditsView = (TextView) rootView.findViewById(IdRes.item_credits);
        titleView = (TextView) rootView.findViewById(IdRes.item_title);
        textView = (TextView) rootView.findViewById(IdRes.item_text);
        bannerImageView = (ImageView) rootView.findViewById(IdRes.iv_banner_image);
        progressBar = (ProgressBar) rootView.findViewById(IdRes.progress);
        rlNormalWall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick();
            }
        });
        bannerImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick();
            }
        });
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        displayOptions = builder.build();
    }

    public DTLorviLorObject getOffer() {
        return offer;
    }

    /**
     * Reads the offer's URL, so an offer must be bound first. Only the completion callback is
     * overridden, so a failed load leaves the banner's visibility unchanged.
     */
    public final void loadBannerImage() {
        ImageLoader.getInstance().loadImage(offer.getBannerImageUrl(), displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                bannerImageView.setBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));
                // The URL is recorded only after success, so a retry happens on the next
                // showImageBanner if this load never completed.
                bannerImageUrl = offer.getBannerImageUrl();
                bannerImageView.setVisibility(View.VISIBLE);
                setVisibility(View.VISIBLE);
                TZLog.d("ADBanner", "Image is loaded!");
            }
        });
    }

    public void bind(DTLorviLorObject _offer, int placementType) {
        offer = _offer;
        this.placementType = placementType;
        // refresh runs before the null check here and calls methods on the offer directly.
        refresh();
        if (offer != null) {
            TZLog.d("ADBanner", "link open type=" + offer.getLinkOpenType());
        }
    }

    /**
     * Hides the text card; the image view is revealed either at once for a cached URL or later by
     * the load callback.
     */
    public final void showImageBanner() {
        rlNormalWall.setVisibility(View.GONE);
        // Configure the image loader once before the first banner request
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getContext());
            builder.threadPoolSize(4);
            builder.denyCacheImageMultipleSizesInMemory();
            // Last in, first out: the newest banner request is served before older queued ones.
            builder.tasksProcessingOrder(QueueProcessingType.LIFO);
            // 2 * 1024 * 1024 = 2,097,152 bytes of memory cache.
            builder.memoryCacheSize(2 * 1024 * 1024);
            ImageLoaderConfiguration config = builder.build();
            ImageLoader.getInstance().init(config);
        }
        if (bannerImageUrl == null) {
            // Nothing has loaded yet, so the whole banner stays hidden until onLoadingComplete
            // makes it visible.
            setVisibility(View.GONE);
        }
        // Example: an earlier load stored URL A; a newly bound offer with URL B triggers a reload,
        // while an offer still pointing at A just shows the existing image.
        if (bannerImageUrl == null || !bannerImageUrl.equals(offer.getBannerImageUrl())) {
            loadBannerImage();
        } else {
            bannerImageView.setVisibility(View.VISIBLE);
        }
        TZLog.d("ADBanner", "Loading image now!");
    }

    /**
     * Views may be reused across binds, so a null detail leaves the previous text in place; the
     * reward is formatted into a string resource.
     */
    public final void showTextBanner() {
        bannerImageView.setVisibility(View.GONE);
        rlNormalWall.setVisibility(View.VISIBLE);
        titleView.setText(offer.getName());
        if (offer.getDetail() != null) {
            textView.setText(Html.fromHtml(offer.getDetail().trim()));
        }
        String rewardInfo = getContext().getString(StringIds.more_get_credits_banner_earn, offer.getReward());
        creditsView.setText(rewardInfo);
        FacebookHeadImageFetcher.displayImage(offer.getImageUrl(), photoView, FacebookHeadImageFetcher.Shape.Rectangle);
    }

    /**
     * Text is the default; the image banner is chosen only when the list is non-empty and the
     * placement's entry has showType 1. Example: entries exist, but none for this placement type,
     * so the text card is shown.
     */
    public final void refresh() {
        ArrayList<BannerInfo> bannerInfoArrayList = offer.getBannerInfoList();

        if (bannerInfoArrayList != null && bannerInfoArrayList.size() > 0) {
            BannerInfo bannerInfo = offer.getBannerInfoByPlacementType(placementType);
            if (bannerInfo == null) {
                showTextBanner();
                return;
            }

            if (bannerInfo.showType == 1) {
                showImageBanner();
            } else {
                showTextBanner();
            }
        } else {
            showTextBanner();
        }
    }

    public final void handleClick() {
        // With no network the tap does nothing at all, not even the analytics event.
        boolean hasNetwork = NetworkUtil.isNetworkAvailable(activity);
        if (hasNetwork) {
            AnalyticsLogger.getInstance().logEventWithValue("getCredits",
                    "completeOffer", 0L);
            if (offer != null) {
                TZLog.d("ADBanner", "link=" + offer.getLinkAction());
                if (offer.getBannerInfoList() != null) {
                    int type = offer.getLinkOpenType();
                    TZLog.d("ADBanner", "link open type=" + type);
                    // Open type 0 lets the manager open the offer; any other value records the
                    // click and loads the link action in the fullscreen web activity.
                    if (type == 0) {
                        LorviLorManager.getInstance().openClickedOffer(activity, offer);
                    } else {
                        LorviLorManager.getInstance().recordClickedOffer(offer);
                        Intent intent = new Intent(activity, WebFullscreenActivity.class);
                        intent.putExtra("extra_url", offer.getLinkAction());
                        activity.startActivity(intent);
                    }
                } else {
                    //非图文互动
                    boolean shown = OfferTipManager.getInstance().showTipByType(activity, 3, offer);
                    if (!shown) {
                        SponsorPayDialog dialog = new SponsorPayDialog(activity,
                                StyleRes.alert_dialog,
                                offer);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                }
                // Posted after every branch once an offer is bound, carrying the placement type as
                // the count.
                Count count = new Count();
                count.setCount(placementType);
                org.greenrobot.eventbus.EventBus.getDefault().post(count);
            }
        }
    }
}
