/*
 * Builds placement views for Facebook Audience Network native ads. Each create method casts the ad
 * to FacebookAd and hands its NativeAd and a layout to inflateAdView. That method fills the text
 * fields, adds an ad choices view and registers click handling. A setup method may then resize the
 * media view and install button from the screen width; it must run after inflation because it
 * looks views up in the inflated tree. Interstitial and video offer share one full-width sizing,
 * banner and loading share a half-width sizing, and splash gets no view.
 */
package ads.view.render;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;

import app.resources.R;
import app.ads.track.DisplayUtils;
import ads.nativead.model.AdInfo;
import ads.nativead.model.FacebookAd;

import java.util.ArrayList;
import java.util.List;

public class FacebookAdViewFactory implements AdViewFactory {
    @Override
    public View createInterstitialView(Context context, AdInfo ad) {
        // The ad must be a FacebookAd and the layout root a NativeAdLayout, otherwise the casts
        // throw ClassCastException.
        NativeAdLayout layout = (NativeAdLayout) inflateAdView(context,
                R.layout.facebook_interstial_view_bit_vpn,
                ((FacebookAd) ad).getNativeAd());
        // Same full-width media and 68% button sizing as the video offer view.
        setupVideoOfferLayout(layout);
        return layout;
    }

    @Override
    public View createVideoOfferView(Context context, AdInfo ad) {
        NativeAdLayout layout = (NativeAdLayout) inflateAdView(context,
                R.layout.facebook_video_offer_view_bit_vpn,
                ((FacebookAd) ad).getNativeAd());
        setupVideoOfferLayout(layout);
        return layout;
    }

    @Override
    public View createLuckyBoxView(Context context, AdInfo ad) {
        // No resizing step, so the lucky box keeps the sizes declared in its layout.
        return inflateAdView(context, R.layout.facebook_lucky_box_view, ((FacebookAd) ad).getNativeAd());
    }

    @Override
    public View createBannerView(Context context, AdInfo ad) {
        FacebookAd adInfo = (FacebookAd) ad;
        NativeAdLayout layout = (NativeAdLayout) inflateAdView(context,
                R.layout.facebook_banner_view_bit_vpn,
                adInfo.getNativeAd());
        setupBannerLayout(layout);
        return layout;
    }

    @Override
    public View createSpecialOfferView(Context context, AdInfo ad) {
        FacebookAd adInfo = (FacebookAd) ad;
        NativeAdLayout layout = (NativeAdLayout) inflateAdView(context,
                R.layout.facebook_special_offer_view_bit_vpn,
                adInfo.getNativeAd());
        setupSpecialOfferLayout(layout);
        return layout;
    }

    @Override
    public View createSplashView(Context context, AdInfo ad) {
        // Callers receive null for a splash view from this factory.
        return null;
    }

    @Override
    public View createInsSdkView(Context context, AdInfo ad) {
        return inflateAdView(context, R.layout.facebook_ins_sdk_view, ((FacebookAd) ad).getNativeAd());
    }

    @Override
    public View createLoadingView(Context context, AdInfo ad) {
        NativeAdLayout layout = (NativeAdLayout) inflateAdView(context,
                R.layout.facebook_loading_view_bit_vpn,
                ((FacebookAd) ad).getNativeAd());
        // Reuses the banner sizing: media half the screen wide at a 1.91:1 ratio.
        setupBannerLayout(layout);
        return layout;
    }

    /**
     * Title, content and btn_install are used without null checks, so every layout passed here
     * must contain them; the logo, social, tag, sponsored and ad choice views are optional.
     */
    public final View inflateAdView(Context context, @LayoutRes int layoutRes,
                                    NativeAd nativeAd) {
        // With no parent the layout root itself is returned, unattached, for the caller to add to
        // a container.
        View convertView = LayoutInflater.from(context).inflate(layoutRes, null);

        MediaView mvLogo = convertView.findViewById(R.id.logo);
        TextView title = convertView.findViewById(R.id.title);
        TextView content = convertView.findViewById(R.id.content);
        Button btnInstall = convertView.findViewById(R.id.btn_install);
        RelativeLayout layoutChoice = convertView.findViewById(R.id.layout_ad_choice);
        TextView tvSocial = convertView.findViewById(R.id.tv_social);
        MediaView mediaView = convertView.findViewById(R.id.mv_media);
        TextView tvAdTag = convertView.findViewById(R.id.ad_tag);
        TextView tvSponsored = convertView.findViewById(R.id.native_ad_sponsored_label);

        title.setText(nativeAd.getAdvertiserName());
        content.setText(nativeAd.getAdBodyText());
        btnInstall.setText(nativeAd.getAdCallToAction());
        if (null != tvAdTag) {
            tvAdTag.setText(nativeAd.getAdTranslation());
        }
        if (null != tvSponsored) {
            tvSponsored.setText(nativeAd.getSponsoredTranslation());
        }
        NativeAdLayout nativeAdLayout = convertView.findViewById(R.id.native_ad_container);
        // The options view needs both its slot and the native_ad_container layout; if either is
        // missing no ad choices icon is shown.
        if (null != layoutChoice && null != nativeAdLayout) {
            AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, nativeAdLayout);
            // Clearing first leaves exactly one options view in the slot, whatever children the
            // layout placed there.
            layoutChoice.removeAllViews();
            layoutChoice.addView(adOptionsView, 0);
        }
        if (null != tvSocial) {
            tvSocial.setText(nativeAd.getAdSocialContext());
        }

        // Only these views take ad clicks; the logo joins only when the layout has one.
        List<View> clickableView = new ArrayList<>();
        clickableView.add(title);
        clickableView.add(btnInstall);
        clickableView.add(content);
        if (null != mvLogo) {
            clickableView.add(mvLogo);
        }

        // Passes the root, media view, logo view and clickable list to the SDK so it handles
        // impressions and clicks on them.
        nativeAd.registerViewForInteraction(convertView, mediaView, mvLogo, clickableView);
        return convertView;
    }

    /**
     * Media gets the screen width less 16 density-scaled units at 1.91:1, the button 68% of the
     * screen width; for 1080 pixels at density 3 that is 1080 - 48 = 1032 by 1032 / 1.91 = 540,
     * and a 734-wide button. Both ids must exist in the layout.
     */
    public final void setupVideoOfferLayout(final NativeAdLayout convertView) {
        MediaView mediaView = convertView.findViewById(R.id.mv_media);
        ViewGroup.LayoutParams params = mediaView.getLayoutParams();
        params.width = (int) ((DisplayUtils.getScreenWidth(mediaView.getContext()) - DisplayUtils.getDensity(mediaView.getContext()) * 16));
        params.height = (int) (params.width / 1.91f);
        mediaView.setLayoutParams(params);

        Button btnInstall = convertView.findViewById(R.id.btn_install);
        ViewGroup.LayoutParams params1 = btnInstall.getLayoutParams();
        params1.width = (int) (DisplayUtils.getScreenWidth(btnInstall.getContext()) * 0.68f);
        btnInstall.setLayoutParams(params1);
    }

    /**
     * Half the screen width, height width / 1.91 truncated: 1080 pixels gives 540 by 282. The
     * button keeps its layout width.
     */
    public final void setupBannerLayout(final NativeAdLayout convertView) {
        MediaView nativeAdIconView = convertView.findViewById(R.id.mv_media);
        ViewGroup.LayoutParams params = nativeAdIconView.getLayoutParams();
        params.width = DisplayUtils.getScreenWidth(convertView.getContext()) / 2;
        params.height = (int) (params.width / 1.91f);
        nativeAdIconView.setLayoutParams(params);
    }

    /**
     * Same half-width, 1.91:1 media sizing as setupBannerLayout; changing one does not affect the
     * other.
     */
    public final void setupSpecialOfferLayout(final NativeAdLayout convertView) {
        MediaView nativeAdIconView = convertView.findViewById(R.id.mv_media);
        ViewGroup.LayoutParams params = nativeAdIconView.getLayoutParams();
        params.width = DisplayUtils.getScreenWidth(convertView.getContext()) / 2;
        params.height = (int) (params.width / 1.91f);
        nativeAdIconView.setLayoutParams(params);
    }

}
