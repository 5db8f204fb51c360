/*
 * Builds the two pages of a guide shown in a ViewPager inside an Activity. Page 0 is a main page
 * whose layout and fill step are picked by typeUI (1 banner tips, 2 end-call tip, 3 message page).
 * Page 1 is a "why" page. Tapping the main page moves the pager to page 1 through
 * nextPageListener. Tapping the why page or its continue button runs finishListener, which closes
 * the activity, after first launching GaldeRiaGetActivity with mode when typeUI is 3. Images and
 * texts switch between a phone variant and another variant depending on whether KeyboardUtil
 * reports the device type "Phone".
 */
package app.ui.guide;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.resources.AppResources;
import app.util.KeyboardUtil;

import me.elrania.app.im.activity.GaldeRiaGetActivity;
import me.syvovik.app.im.log.TZLog;

public  class GaldeRiaGuideView {
	public static String LOG_TAG = "GaldeRiaGetGuideView";
    /**
     * Used to inflate layouts, read resources and device type, and start and finish screens, so it
     * must be non-null before any page is built or tapped.
     */
    public Activity activity = null;

	/**
	 * Only read by finishListener, where it is sent as the initTypeKey extra when typeUI is 3.
	 */
	public int mode;
    
    /**
     * Stays null until setViewPager is called. Until then, tapping the main page does nothing
     * because nextPageListener checks for null.
     */
    public ViewPager viewPager = null;
    
    /**
     * Each of 1, 2 and 3 selects its own main-page layout, and only 3 makes finishing launch
     * GaldeRiaGetActivity.
     */
    public int typeUI = 1;
    
    public OnClickListener nextPageListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(viewPager != null){
				viewPager.setCurrentItem(1);
				// The adapter is told its data changed after the jump so the pager refreshes its
				// pages.
				viewPager.getAdapter().notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Type 3 hands off to GaldeRiaGetActivity with the start action and the mode. Other types
	 * just close the screen.
	 */
	public OnClickListener finishListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (typeUI == 3) {
				Intent intent = new Intent(activity, GaldeRiaGetActivity.class);
				intent.putExtra("TypeUI", 3);
				intent.putExtra(GaldeRiaGetActivity.msgActionKey, GaldeRiaGetActivity.msgActionStart);
				intent.putExtra(GaldeRiaGetActivity.initTypeKey, mode);
				activity.startActivity(intent);
				// Finishing right after startActivity leaves the new screen in place of this guide
				// rather than above it.
				activity.finish();
			} else {
				activity.finish();
			}
		}
	};
    
    public GaldeRiaGuideView(Activity act, int typeUI, int mode) {
    	this.activity = act;
    	this.mode = mode;
    	this.typeUI = typeUI;
		TZLog.i(LOG_TAG, "GaldeRiaGetGuideView typeUI = " + typeUI);
    }

	public void setViewPager(ViewPager vp) {
		this.viewPager = vp;
	}
	
	/**
	 * Position 0 returns createMainPage's view, position 1 returns createWhyPage's view, and any
	 * other position returns null, overwriting the first inflation in every case.
	 */
	public View createPage(int position) {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(AppResources.LayoutRes2.ls_localcall_guide, null);
		if (position == 0) {
			view = createMainPage(inflater);
		} else if (position == 1) {
			view = createWhyPage(inflater);
		} else {
			view = null;
		}
			
		return view;
	}
	
	public final View createMainPage(LayoutInflater inflater) {
		
		View view = null;
		if (typeUI == 1) {
			view = inflater.inflate(AppResources.LayoutRes2.activity_private_phone_get_main, null);
			fillBannerTip(view);
		} else if (typeUI == 2) {
			view = inflater.inflate(AppResources.LayoutRes2.activity_private_phone_get_end_call, null);
			fillEndCallTip(view);
		} else if (typeUI == 3) {
			view = inflater.inflate(AppResources.LayoutRes2.activity_private_phone_get_msg, null);
			fillMsgPage(view);
		}

		// The listener is attached after the typeUI branch, so whichever main layout was inflated
		// advances to page 1 when tapped.
		view.setOnClickListener(nextPageListener);
		return view;
	}
	
	public final void fillEndCallTip(View view) {
		ImageView phoneImage = (ImageView) view.findViewById(AppResources.IdRes.end_call_tip_phone_image);
		TextView phoneTip = (TextView) view.findViewById(AppResources.IdRes.end_call_tip_phone_text);
		
		// For example, a device type of "Phone" shows img_getanumber_4 with the phone tip; any
		// other value, including null, shows img_getanumber_2 with the pad tip.
		if ("Phone".equals(KeyboardUtil.getDeviceType(activity))) {
			phoneImage.setImageResource(AppResources.DrawableRes.img_getanumber_4);
			phoneTip.setText(AppResources.StringIds.private_phone_welcome_end_call_tip_phone);
		} else {
			phoneImage.setImageResource(AppResources.DrawableRes.img_getanumber_2);
			phoneTip.setText(AppResources.StringIds.private_phone_welcome_end_call_tip_pad);
		}
	}
	
	public final void fillBannerTip(View view) {
		ImageView bannarImage = (ImageView) view.findViewById(AppResources.IdRes.tip_banner_image);
		TextView bannarTip = (TextView) view.findViewById(AppResources.IdRes.tip_banner_text);
		
		// The US/CA entrance string is passed as the format argument of tip_one, so it is
		// substituted into that tip's placeholder.
		String caStr = activity.getResources().getString(AppResources.StringIds.apply_number_entrance_us_ca);
		bannarImage.setImageResource(AppResources.DrawableRes.img_getanumber_us);
		bannarTip.setText(activity.getResources().getString(AppResources.StringIds.private_phone_welcome_tip_one, caStr));
		
		ImageView phoneImage = (ImageView) view.findViewById(AppResources.IdRes.tip_phone_image);
		TextView phoneTip = (TextView) view.findViewById(AppResources.IdRes.tip_phone_text);
		if ("Phone".equals(KeyboardUtil.getDeviceType(activity))) {
			phoneImage.setImageResource(AppResources.DrawableRes.img_getanumber_4);
			phoneTip.setText(AppResources.StringIds.private_phone_welcome_tip_three);
		} else {
			phoneImage.setImageResource(AppResources.DrawableRes.img_getanumber_2);
			phoneTip.setText(AppResources.StringIds.private_phone_welcome_tip_four);
		}
	}
	
	public final void fillMsgPage(View view) {
		
	}
	
	
	/**
	 * Both the whole page and its continue button get finishListener, so a tap anywhere on this
	 * page ends the guide.
	 */
	public final View createWhyPage(LayoutInflater inflater) {
		View view = inflater.inflate(AppResources.LayoutRes2.activity_private_phone_get_why_simple, null);
		
		Button continueButton = (Button) view.findViewById(AppResources.IdRes.private_why_continue);
		
		ImageView phoneImage = (ImageView) view.findViewById(AppResources.IdRes.tip_one_image);
		TextView phoneTipOne = (TextView) view.findViewById(AppResources.IdRes.tip_one_text);
		if ("Phone".equals(KeyboardUtil.getDeviceType(activity))) {
			phoneImage.setImageResource(AppResources.DrawableRes.img_getanumber_4);
			phoneTipOne.setText(AppResources.StringIds.private_phone_why_tip_one_phone);
		} else {
			phoneImage.setImageResource(AppResources.DrawableRes.img_getanumber_2);
			phoneTipOne.setText(AppResources.StringIds.private_phone_why_tip_one_pad);
		}
		
		TextView phoneTipTwo = (TextView) view.findViewById(AppResources.IdRes.tip_two_text);
		// The device type is read a second time here to choose the second tip's text, and the same
		// "Phone" test applies.
		if ("Phone".equals(KeyboardUtil.getDeviceType(activity))) {
			phoneTipTwo.setText(AppResources.StringIds.private_phone_why_tip_two_phone);
		} else {
			phoneTipTwo.setText(AppResources.StringIds.private_phone_why_tip_two_pad);
		}
		
		view.setOnClickListener(finishListener);
		continueButton.setOnClickListener(finishListener);
		
		return view;
	}
	

}
