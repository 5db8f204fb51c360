/*
 * Builds the three pages of a local-call guide for a ViewPager, with the same tap flow as the
 * keypad guide: page 0 advances to 1, page 1 advances to 2, and page 2 ends the guide. Page 0 uses
 * one layout and switches its text and icon to the dial-in version when AppInfo reports dial-in
 * support. The later pages use a second layout. setViewPager must be called before taps can change
 * pages.
 */
package app.ui.guide;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.core.AppInfo;
import app.resources.AppResources;
import app.util.LocalInfoPrefs;

public class LocalCallGuide {
    public Activity activity = null;
    
    public ViewPager pager = null;
    public TextView line1View;
    public TextView line2View;
    public TextView line3View;
    public TextView line4View;
    public ImageView imageView1x;
    
    public TextView titleView;
    public TextView descView;
    public ImageView iconView;
    
    public LocalCallGuide(Activity activity) {
        this.activity = activity;
    }
    
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
    }
    
    public View getPageView(int index) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        View pageView = inflater.inflate(AppResources.LayoutRes2.ls_localcall_guide, null);
        
        // Without dial-in support, page 0 keeps the text and icon that the layout defines.
        if(index==0) {
            titleView = (TextView)pageView.findViewById(AppResources.IdRes.tv_3);
            descView = (TextView)pageView.findViewById(AppResources.IdRes.tv_3_desc);
            iconView = (ImageView)pageView.findViewById(AppResources.IdRes.iv_3);
            
            if (AppInfo.getInstance().isDialInSupported()) {
                iconView.setImageResource(AppResources.DrawableRes.img_keypad_2);
                titleView.setText(AppResources.StringIds.keypad_guide_third_sub3din);
                descView.setText(AppResources.StringIds.keypad_guide_third_sub3din_desc);
            }
            
            pageView.setOnClickListener(pageOneClick);
                        
    	}else {
    	    // For any index other than 0, the first inflated view is replaced, so pageView becomes
    	    // this second layout; indices above 2 get it with no click listener.
    	    pageView = inflater.inflate(AppResources.LayoutRes2.ls_localcall_guide_2, null);
    	    
    	    if(index==1) {
    	        pageView.setOnClickListener(pageTwoClick);
    	    }
    	    else if(index==2) {
    	    	// Only page 2 fills these fields, so they refer to the most recent page 2 built.
    	    	line1View = (TextView) pageView.findViewById(AppResources.IdRes.tv_1x);
	            line2View = (TextView) pageView.findViewById(AppResources.IdRes.tv_2x);
	            line3View = (TextView) pageView.findViewById(AppResources.IdRes.tv_3x);
	            imageView1x = (ImageView) pageView.findViewById(AppResources.IdRes.imageView1xguide);
	            line4View = (TextView)pageView.findViewById(AppResources.IdRes.tv_4x);
	              
	            // Dial-in shows the l_call lines and the dial-in image; otherwise the page shows
	            // the c_call lines, the callback image and line4View, which is left as the layout
	            // defines it in the dial-in case.
	            if (AppInfo.getInstance().isDialInSupported()) {
	                line1View.setText(AppResources.StringIds.l_call_1);
	                line2View.setText(AppResources.StringIds.l_call_2);
	                line3View.setText(AppResources.StringIds.l_call_3);
	                imageView1x.setImageResource(AppResources.DrawableRes.img_dialinnumber);
	            }else {
	                line1View.setText(AppResources.StringIds.c_call_1);
	                line2View.setText(AppResources.StringIds.c_call_2);
	                line3View.setText(AppResources.StringIds.c_call_3);
	                imageView1x.setImageResource(AppResources.DrawableRes.img_callback);
	                line4View.setVisibility(View.VISIBLE);
	            }
	            pageView.setOnClickListener(closeClick);
    	   }             
        }
        return pageView;
    }
    
    public OnClickListener pageOneClick=new OnClickListener(){

        @Override
        public void onClick(View v) {
            if(pager!=null){
                pager.setCurrentItem(1);
                // The pager needs an adapter here, since getAdapter() is used without a check.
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
            // finishing the host activity.
            AppInfo.getInstance().setSync(false);
            LocalInfoPrefs.clearIntroducingOutCall();
            activity.finish();
        }
    };
}
