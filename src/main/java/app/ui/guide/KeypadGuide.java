/*
 * Builds the three pages of a calling guide for a ViewPager. getPageView(index) inflates a new
 * keypad_guide page, points the shared view fields at that page's views and fills them through one
 * bind method, so the fields refer to the most recently built page. Tapping page 0 moves the pager
 * to page 1, tapping page 1 moves it to page 2, and tapping page 2 ends the guide. setViewPager
 * must be called before taps can change pages; without it, taps on the first two pages do nothing.
 */
package app.ui.guide;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.core.AppInfo;
import app.resources.AppResources;
import app.util.LocalInfoPrefs;

public class KeypadGuide {
    public Activity activity = null;
    
    public ViewPager pager = null;
    
    
    public TextView titleView;
    public TextView countryView;  
    public TextView rateView;
    public TextView freeView;
    
    public ImageView creditIcon;
    public ImageView rateIcon;
    public ImageView countryIcon;
    
    public KeypadGuide(Activity activity) {
        this.activity = activity;
    }
    
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
    }
    
    /**
     * Index 0 gets the credit, country and rate text, index 1 the keypad guide, and index 2 the
     * free-calling page. Any other index returns a page with only its title set and no click
     * listener. The bind methods read the fields assigned just below.
     */
    public View getPageView(int index) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        View pageView = inflater.inflate(AppResources.LayoutRes2.keypad_guide, null);
        
        countryView = (TextView) pageView.findViewById(AppResources.IdRes.tv_country);
        rateView = (TextView) pageView.findViewById(AppResources.IdRes.tv_rate);
        freeView = (TextView) pageView.findViewById(AppResources.IdRes.tv_free);
        titleView = (TextView) pageView.findViewById(AppResources.IdRes.tv_title);
        
        countryIcon = (ImageView) pageView.findViewById(AppResources.IdRes.iv_contry);
        rateIcon = (ImageView) pageView.findViewById(AppResources.IdRes.iv_rate);
        creditIcon = (ImageView) pageView.findViewById(AppResources.IdRes.iv_credit);
        
        // Set for every page first; bindFreePage and bindKeypadGuide then overwrite it.
        titleView.setText(activity.getString(AppResources.StringIds.keypad_introducing_call_out_title));
        
        if(index==0){
            bindCreditPage();
            pageView.setOnClickListener(pageOneClick);
        }else if(index==1){
            bindKeypadGuide();
            pageView.setOnClickListener(pageTwoClick);
        }else if(index==2){
            bindFreePage();
            pageView.setOnClickListener(closeClick);
        }
              
        return pageView;
    }
    
    public OnClickListener pageOneClick=new OnClickListener(){

        @Override
        public void onClick(View v) {
            if(pager!=null){
                pager.setCurrentItem(1);
                // getAdapter() is dereferenced without a check, so the pager must have an adapter
                // before a page is tapped.
                pager.getAdapter().notifyDataSetChanged();
            }
        }
    };
    
    public OnClickListener pageTwoClick=new OnClickListener(){
        @Override
        public void onClick(View v) {
            if(pager!=null){
                pager.setCurrentItem(2);
                pager.getAdapter().notifyDataSetChanged();
            }
        }
    };
    
    public OnClickListener closeClick=new OnClickListener(){
        @Override
        public void onClick(View v) {
            // Ends the guide by turning sync off in AppInfo, clearing the LocalInfoPrefs entry and
            // finishing the host activity; among the pages, only page 2 carries this listener.
            AppInfo.getInstance().setSync(false);
            LocalInfoPrefs.clearIntroducingOutCall();
            activity.finish();
        }
    };
       
    
    /**
     * Each line is built as the first string, then the second string wrapped in a font colour tag,
     * then the third string, and rendered with Html.fromHtml, so only the middle part is coloured:
     * green for credit, orange for country and cyan for rate.
     */
    public final void bindCreditPage() {
        String text_1 = "<font color=\"#008000\">" + activity.getString(AppResources.StringIds.keypad_introducing_call_out_credit2) + "</font>";
        freeView.setText(Html.fromHtml(activity.getString(AppResources.StringIds.keypad_introducing_call_out_credit1)
                + text_1 + activity.getString(AppResources.StringIds.keypad_introducing_call_out_credit3)));
 
        String text2 = "<font color=\"#FFA500\">" + activity.getString(AppResources.StringIds.keypad_introducing_call_out_country2) + "</font>";
        countryView.setText(Html.fromHtml(activity.getString(AppResources.StringIds.keypad_introducing_call_out_country1)
                + text2 + activity.getString(AppResources.StringIds.keypad_introducing_call_out_country3)));
        
        String text3 = "<font color=\"#00FFFF\">" + activity.getString(AppResources.StringIds.keypad_introducing_call_out_rate2) + "</font>";
        rateView.setText(Html.fromHtml(activity.getString(AppResources.StringIds.keypad_introducing_call_out_rate1)
                + text3 +  activity.getString(AppResources.StringIds.keypad_introducing_call_out_rate3)));
    }
    
    /**
     * Reuses the country, rate and free text views for three HTML-formatted lines and swaps two
     * icons; rateIcon keeps whatever image the layout defines.
     */
    public final void bindFreePage() {
        titleView.setText(activity.getString(AppResources.StringIds.intro_page2_title));
        countryView.setText(Html.fromHtml(activity.getString(AppResources.StringIds.intro_page2_free)));
        rateView.setText(Html.fromHtml(activity.getString(AppResources.StringIds.intro_page2_credits)));
        freeView.setText(Html.fromHtml(activity.getString(AppResources.StringIds.intro_page2_pay)));
        
        countryIcon.setImageResource(AppResources.DrawableRes.icon_keypad_free);
        creditIcon.setImageResource(AppResources.DrawableRes.icon_keypad_pay);       
    }
    
    public final void bindKeypadGuide() {
        String subTitle1 = "<font color=\"#BBA500\">" + activity.getString(AppResources.StringIds.keypad_guide_third_sub1) + "</font>";
        String subTitle2 = "<font color=\"#0088a0\">" + activity.getString(AppResources.StringIds.keypad_guide_third_sub2) + "</font>";
        
        titleView.setText(activity.getString(AppResources.StringIds.keypad_guide_third_title));
        // Coloured subtitle, then two line breaks, then the plain description.
        countryView.setText(Html.fromHtml(subTitle1 + "<br><br>" + activity.getString(AppResources.StringIds.keypad_guide_third_sub1_desc)));
        rateView.setText(Html.fromHtml(subTitle2 + "<br><br>" +  activity.getString(AppResources.StringIds.keypad_guide_third_sub2_desc)));
        
        Resources res = activity.getResources();
        // getDimension returns pixels as a float, truncated here; one square LayoutParams object
        // sizes all three icons.
        int imgHeight = (int) res.getDimension(AppResources.Dimens.Chat_Img_Min_Height);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgHeight, imgHeight);

        countryIcon.setImageResource(AppResources.DrawableRes.img_keypad_4);
        rateIcon.setImageResource(AppResources.DrawableRes.img_flexible_internet);
        countryIcon.setLayoutParams(params);
        rateIcon.setLayoutParams(params);
        creditIcon.setLayoutParams(params);

        // The third block describes dial-in when AppInfo reports it supported, and callback
        // otherwise, switching its icon and its green title and description together.
        if (AppInfo.getInstance().isDialInSupported()) {
        	String subTitle3 = "<font color=\"#009933\">" + activity.getString(AppResources.StringIds.keypad_guide_third_sub3din) + "</font>";
            creditIcon.setImageResource(AppResources.DrawableRes.img_keypad_2);
            freeView.setText(Html.fromHtml(subTitle3 + "<br><br>" + activity.getString(AppResources.StringIds.keypad_guide_third_sub3din_desc)));
        } else {
        	String subTitle3 = "<font color=\"#009933\">" + activity.getString(AppResources.StringIds.keypad_guide_third_sub3cb) + "</font>";
            creditIcon.setImageResource(AppResources.DrawableRes.img_keypad_calltypes_callback);
            freeView.setText(Html.fromHtml(subTitle3 + "<br><br>" + activity.getString(AppResources.StringIds.keypad_guide_third_sub3cb_desc)));
        }

    }
}
