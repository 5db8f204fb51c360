/*
 * Fills the dialog from the offer object in onCreate: image, name, a detail text rendered from
 * HTML, a hint line and a button label built from the reward as a whole number. For offer type 1
 * the detail comes from the offer itself or from OfferHelper, depending on provider type and
 * reward; other offer types use the offer's own detail and hide the hint. The button dismisses the
 * dialog, opens the offer and logs analytics, and any exception there is logged instead of thrown.
 * show does nothing while the app is in the background or the activity is missing or finishing.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.core.AppInfo;
import app.resources.AppResources;
import app.lorvilor.OfferHelper;
import app.lorvilor.LorviLorManager;

import me.elrania.app.im.headimg.FacebookHeadImageFetcher;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.lorvilor.DTLorviLorObject;
import me.elrania.app.im.util.VPNChecker;
import me.syvovik.app.im.log.TZLog;

/**
 * Shows one offer-wall entry. The button opens that offer through LorviLorManager.
 */
public class SponsorPayDialog extends Dialog implements android.view.View.OnClickListener
{

    public ImageView closeImage;
    public TextView titleView;
    public TextView detailTextView;
    public TextView hintTextView;
    public LinearLayout buttonLayout;
    public TextView buttonTextView;
    public ImageView photoView;
    /**
     * Must be non-null before onCreate, since the image, name, detail and reward are all read from
     * it.
     */
    public DTLorviLorObject offerWall;
    
    public Activity activity;
    
    public SponsorPayDialog(Activity activity, int theme, DTLorviLorObject offerWall)
    {
        super(activity, AppResources.StyleRes.dialog_new);
        this.activity = activity;
        this.offerWall = offerWall;
    }

    @Override
    public void onClick(View v)
    {
        int vid = v.getId();
        if(vid == AppResources.IdRes.dialog_close_image)
        {
            dismiss();
        }
        else if(vid == AppResources.IdRes.dialog_btn)
        {
            // Dismissed before opening the offer, so the dialog closes even if opening or logging
            // throws.
            dismiss();
            try
            {
                LorviLorManager.getInstance().openClickedOffer(activity, offerWall);
                AnalyticsLogger.getInstance().logEventWithDetails("super_offerwall", "click_offer_url", null, 0L);
                
                // A second event, tagged with the account id, is logged only while a configured
                // VPN is connected.
                if (VPNChecker.getInstance().isVpnConnectedAndConfigured()) {
                    AnalyticsLogger.getInstance().logEventFull("VPNTipV2", "vpn_click_offer_url", AppInfo.getInstance().getAccountId(), 0L);
                }                
                
            }
            catch (Exception e)
            {
                TZLog.e("lorvilor", org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
            } 
        }
        
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes2.activity_sponsorpay_dialog);
        
        closeImage = (ImageView)findViewById(AppResources.IdRes.dialog_close_image);
        photoView = (ImageView)findViewById(AppResources.IdRes.dialog_photo);
        titleView = (TextView)findViewById(AppResources.IdRes.dialog_title);
        detailTextView = (TextView)findViewById(AppResources.IdRes.dialog_text_detail);
        hintTextView = (TextView)findViewById(AppResources.IdRes.dialog_text_hint);
        buttonLayout = (LinearLayout)findViewById(AppResources.IdRes.dialog_btn);
        buttonTextView = (TextView)findViewById(AppResources.IdRes.dialog_btn_text);
        
        closeImage.setOnClickListener(this);
        buttonLayout.setOnClickListener(this);
        
        FacebookHeadImageFetcher.displayImage(offerWall.getImageUrl(), photoView);
        titleView.setText(offerWall.getName());
        if(offerWall.getOffertype() == 1)
        {
            hintTextView.setVisibility(View.VISIBLE);
            // For provider type 6, a reward of at least 100 with a non-null detail shows the
            // offer's own detail; a lower reward, a null detail or an unparsable reward uses
            // OfferHelper's text. For example reward "120" with a detail uses the detail, while
            // "abc" parses to 0 and falls back.
            if(offerWall.getAdProviderType() == 6)
            {  
                float temp = 0;
                float reward = 0;
                try
                {
                    temp = Float.parseFloat(offerWall.getReward());
                    reward = temp;
                }
                catch (NumberFormatException e)
                {
                    TZLog.e("lorvilor", e.toString());
                    
                }
                
                if(reward >= 100f && offerWall.getDetail() != null)
                {
                    detailTextView.setText(Html.fromHtml(offerWall.getDetail()));
                    detailTextView.setGravity(Gravity.LEFT);
                }
                else
                {              
                    String string = OfferHelper.getOfferDetail(activity, offerWall);
                    detailTextView.setText(Html.fromHtml(string));
                    detailTextView.setGravity(Gravity.LEFT);
                }
            }
            else if (OfferHelper.isSpecialProviderType(offerWall.getAdProviderType())) {
                String string = OfferHelper.getOfferDetail(activity, offerWall);
                detailTextView.setText(Html.fromHtml(string));
                detailTextView.setGravity(Gravity.LEFT);
            }
            else
            {                         
                // When the detail is null, the detail view keeps the text and gravity from the
                // layout.
                if(offerWall.getDetail() != null)
                {
                    detailTextView.setText(Html.fromHtml(offerWall.getDetail()));
                    detailTextView.setGravity(Gravity.LEFT);
                }
            }
        }
        else
        {
            detailTextView.setText(Html.fromHtml(offerWall.getDetail()));
            detailTextView.setGravity(Gravity.LEFT);
            hintTextView.setVisibility(View.GONE);
        }
        
        // The button text gets the parsed float truncated to an int, so "12.9" shows 12 and an
        // unparsable value shows 0.
        String tempView = activity.getString(AppResources.StringIds.more_get_credits_sponsorpay_earn_dialog_btn_text,parseRewardAsInt(offerWall.getReward()));
        buttonTextView.setText(tempView);
       
    }
    
    /**
     * Catches any exception, not only NumberFormatException, so a null reward, for which
     * Float.parseFloat throws NullPointerException, also yields 0.
     */
    private int parseRewardAsInt(String value)
    {
        try
        {
            return (int) Float.parseFloat(value);
        }
        catch (Exception e)
        {
            TZLog.e("lorvilor", e.toString());
            return 0;
        }
    }

    @Override
    public void show()
    {
        // Checked before super.show so the dialog is not shown over a finishing activity or while
        // the app is in the background.
        if (DTApplication.getInstance().isInBackground() || activity == null || activity.isFinishing()) {
            return;
        }
        super.show();
    }    

}
