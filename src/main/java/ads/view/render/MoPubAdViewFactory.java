/*
 * Builds placement views for MoPub static native ads. inflateAdView inflates a layout, gathers its
 * views into a ViewHolder, stores that holder on the StaticAdRenderer registered with the ad's
 * placer for view type 1, and then asks the placer to bind the ad to the inflated view.
 * renderAdView fills whichever views the current holder has. The renderer keeps only the last
 * holder set, so the holder must be set before binding and each inflation replaces it. A setup
 * method may then resize the main image and call-to-action button from the screen width; insert
 * SDK and lucky box get no view.
 */
package ads.view.render;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.NativeImageHelper;
import com.mopub.nativeads.NativeRendererHelper;
import com.mopub.nativeads.StaticNativeAd;

import app.resources.R;
import app.ads.track.DisplayUtils;
import ads.nativead.model.AdInfo;
import ads.nativead.model.MopubAd;

public class MoPubAdViewFactory implements AdViewFactory {

    @Override
    public View createInterstitialView(Context context, AdInfo ad) {
        ViewHolder holder = inflateAdView(context, R.layout.mopub_interstial_view_bit_vpn, ad);
        setupVideoOfferLayout(holder);
        return holder.rootView;
    }

    @Override
    public View createVideoOfferView(Context context, AdInfo ad) {
        ViewHolder holder = inflateAdView(context, R.layout.mopub_video_offer_view_for_bit_vpn, ad);
        setupVideoOfferLayout(holder);
        return holder.rootView;
    }

    @Override
    public View createBannerView(Context context, AdInfo ad) {
        ViewHolder holder = inflateAdView(context, R.layout.mopub_banner_view_bit_vpn, ad);
        setupBannerLayout(holder);
        return holder.rootView;
    }

    @Override
    public View createSpecialOfferView(Context context, AdInfo ad) {
        // Uses its own layout with no resizing step.
        ViewHolder holder = inflateAdView(context, R.layout.mopub_banner_get_traffic, ad);
        return holder.rootView;
    }

    @Override
    public View createSplashView(Context context, AdInfo ad) {
        ViewHolder holder = inflateAdView(context, R.layout.mopub_splash_view_for_bit_vpn, ad);
        setupSplashLayout(holder);
        return holder.rootView;
    }

    @Override
    public View createInsSdkView(Context context, AdInfo ad) {
        // Returns null, as does createLuckyBoxView below.
        return null;
    }

    @Override
    public View createLuckyBoxView(Context context, AdInfo ad) {
        return null;
    }


    @Override
    public View createLoadingView(Context context, AdInfo ad) {
        ViewHolder holder = inflateAdView(context, R.layout.mopub_loading_view_bit_vpn, ad);
        setupLoadingLayout(holder);
        return holder.rootView;
    }

    /**
     * The create methods return holder.rootView; views missing from a layout stay null in the
     * holder.
     */
    public final ViewHolder inflateAdView(Context context, int layoutId, AdInfo adInfo) {
        View convertView = LayoutInflater.from(context).inflate(layoutId, null);
        ViewHolder holder = new ViewHolder();
        holder.rootView = convertView;
        holder.titleView = convertView.findViewById(R.id.title);
        holder.contentView = convertView.findViewById(R.id.content);
        holder.rewardView = convertView.findViewById(R.id.tv_jiang_li);
        holder.ctaView = convertView.findViewById(R.id.call_to_action);
        holder.mainImageView = convertView.findViewById(R.id.native_main_image);
        holder.privacyIconView = convertView.findViewById(R.id.native_privacy_information_icon_image);
        holder.logoView = convertView.findViewById(R.id.logo);

        // The ad must be a MopubAd and the renderer for view type 1 a StaticAdRenderer, otherwise
        // these casts throw ClassCastException.
        MopubAd mopubAd = (MopubAd) adInfo;
        StaticAdRenderer adRenderer = (StaticAdRenderer) mopubAd.getPlacer().getAdRendererForViewType(1);
        // Set before bindAdView so that rendering reads this layout's views rather than those of
        // an earlier inflation.
        adRenderer.setHolder(holder);

        mopubAd.getPlacer().bindAdView(mopubAd.getNativeAd(), convertView);

        return holder;
    }

    /**
     * Image gets the screen width less 16 density-scaled units at 1.91:1 and the button 68% of the
     * screen width; 1080 pixels at density 3 gives 1032 by 540 and 734. mainImageView and ctaView
     * must exist or this throws NullPointerException.
     */
    public final void setupVideoOfferLayout(final ViewHolder holder) {
        ViewGroup.LayoutParams params = holder.mainImageView.getLayoutParams();
        params.width = (int) ((DisplayUtils.getScreenWidth(holder.mainImageView.getContext()) - DisplayUtils.getDensity(holder.mainImageView.getContext()) * 16));
        params.height = (int) (params.width / 1.91f);
        holder.mainImageView.setLayoutParams(params);

        ViewGroup.LayoutParams ctaParams = holder.ctaView.getLayoutParams();
        ctaParams.width = (int) (DisplayUtils.getScreenWidth(holder.mainImageView.getContext()) * 0.68f);
        holder.ctaView.setLayoutParams(ctaParams);
    }

    /**
     * Half-width image at 1.91:1 and a button 27% of the screen wide; 1080 pixels gives 540 by 282
     * and a 291-wide button.
     */
    public final void setupBannerLayout(final ViewHolder holder) {
        ViewGroup.LayoutParams params = holder.mainImageView.getLayoutParams();
        params.width = DisplayUtils.getScreenWidth(holder.mainImageView.getContext()) / 2;
        params.height = (int) (params.width / 1.91f);
        holder.mainImageView.setLayoutParams(params);

        ViewGroup.LayoutParams ctaParams = holder.ctaView.getLayoutParams();
        ctaParams.width = (int) (DisplayUtils.getScreenWidth(holder.mainImageView.getContext()) * 0.27f);
        holder.ctaView.setLayoutParams(ctaParams);
    }

    /**
     * Combines the full-width image of the video offer with the 27% button of the banner.
     */
    public final void setupLoadingLayout(final ViewHolder holder) {
        ViewGroup.LayoutParams params = holder.mainImageView.getLayoutParams();
        params.width = (int) ((DisplayUtils.getScreenWidth(holder.mainImageView.getContext()) - DisplayUtils.getDensity(holder.mainImageView.getContext()) * 16));
        params.height = (int) (params.width / 1.91f);
        holder.mainImageView.setLayoutParams(params);

        ViewGroup.LayoutParams ctaParams = holder.ctaView.getLayoutParams();
        ctaParams.width = (int) (DisplayUtils.getScreenWidth(holder.mainImageView.getContext()) * 0.27f);
        holder.ctaView.setLayoutParams(ctaParams);
    }

    /**
     * Only the image is resized; the button keeps its layout width.
     */
    public final void setupSplashLayout(final ViewHolder holder) {
        ViewGroup.LayoutParams params = holder.mainImageView.getLayoutParams();
        params.width = (int) ((DisplayUtils.getScreenWidth(holder.mainImageView.getContext()) - DisplayUtils.getDensity(holder.mainImageView.getContext()) * 16));
        params.height = (int) (params.width / 1.91f);
        holder.mainImageView.setLayoutParams(params);
    }

    /**
     * Draws into views inflated by the factory: it creates no views and ignores the view passed to
     * renderAdView, taking its targets from the holder set by inflateAdView.
     */
    public static class StaticAdRenderer implements MoPubAdRenderer<StaticNativeAd> {
        public ViewHolder holder;

        public void setHolder(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public View createAdView(Context context, ViewGroup parent) {
            // Returns null because views come from the factory's layouts.
            return null;
        }

        /**
         * holder must be set before this runs or the field reads throw NullPointerException; each
         * view is filled only if its layout contains it.
         */
        @Override
        public void renderAdView(View view, StaticNativeAd staticNativeAd) {
            if (this.holder.titleView != null) {
                NativeRendererHelper.addTextView(this.holder.titleView, staticNativeAd.getTitle());
            }
            if (this.holder.contentView != null) {
                NativeRendererHelper.addTextView(this.holder.contentView, staticNativeAd.getText());
            }
            if (this.holder.ctaView != null) {
                NativeRendererHelper.addTextView(this.holder.ctaView, staticNativeAd.getCallToAction());
            }
            if (this.holder.mainImageView != null) {
                NativeImageHelper.loadImageView(staticNativeAd.getMainImageUrl(), this.holder.mainImageView);
            }
            if (this.holder.logoView != null) {
                NativeImageHelper.loadImageView(staticNativeAd.getIconImageUrl(), this.holder.logoView);
            }
            if (this.holder.privacyIconView != null) {
                NativeRendererHelper.addPrivacyInformationIcon(this.holder.privacyIconView, staticNativeAd.getPrivacyInformationIconImageUrl(), staticNativeAd.getPrivacyInformationIconClickThroughUrl());
            }
        }

        /**
         * Only static native ads are handled by this renderer.
         */
        @Override
        public boolean supports(BaseNativeAd nativeAd) {
            return nativeAd instanceof StaticNativeAd;
        }
    }

    /**
     * Inner class, so each holder belongs to a factory instance; fields stay null for ids the
     * inflated layout lacks.
     */
    public class ViewHolder {
        public View rootView;
        public TextView titleView;
        public TextView contentView;
        public TextView rewardView;
        public TextView ctaView;
        public ImageView mainImageView;
        public ImageView logoView;
        public ImageView privacyIconView;
    }
}
