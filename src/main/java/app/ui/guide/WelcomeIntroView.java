/*
 * Builds the four pages of a welcome ViewPager for an Activity and then sends the user on to the
 * next screen. Positions 0 to 3 each inflate their own layout, and positions 0, 1 and 3 also fill
 * their texts. Tapping page 0, 1 or 2 moves the pager to the following page. Tapping page 3 or its
 * start area calls goToMain. goToMain picks WelcomeActivity or the configured main activity from
 * AppInfo's reward and loaded flags and the profile's full name, passes facebookActive along,
 * starts that screen and finishes this one. Paging only works after setViewPager has been called.
 */
package app.ui.guide;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.resources.AppResources;
import app.core.AppInfo;
import app.core.MyProfileManager;
import app.settings.AppConstants;

import me.elrania.app.im.activity.WelcomeActivity;

public class WelcomeIntroView {
    public Activity activity = null;
    /**
     * Not used for layout; it is only forwarded as the "isFacebookActiveToMain" extra by goToMain.
     */
    public boolean facebookActive = false;
    
    public ViewPager viewPager = null;
    
    public OnClickListener firstPageListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Taps do nothing until setViewPager provides a pager.
			if(viewPager != null){
				viewPager.setCurrentItem(1);
				// The adapter is notified after each jump so the pager refreshes its pages.
				viewPager.getAdapter().notifyDataSetChanged();
			}
		}
	};
	
	public OnClickListener secondPageListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(viewPager != null){
				viewPager.setCurrentItem(2);
				viewPager.getAdapter().notifyDataSetChanged();
			}
		}
	};
	
	public OnClickListener thirdPageListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(viewPager != null){
				viewPager.setCurrentItem(3);
				viewPager.getAdapter().notifyDataSetChanged();
			}
		}
	};
    
    public OnClickListener startListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			goToMain();
		}
	};
    
    public WelcomeIntroView(Activity act, boolean facebookActived) {
    	this.activity = act;
    	this.facebookActive = facebookActived;
    }

	public void setViewPager(ViewPager vp) {
		this.viewPager = vp;
	}
	
	/**
	 * Position 2 is inflated without any fill step, and positions outside 0 to 3 return null.
	 */
	public View createPage(int position) {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		View view;
		if (position == 0) {
			view = inflater.inflate(AppResources.LayoutRes2.welcome_introduction_one, null);
			fillOneTip(view);
			view.setOnClickListener(firstPageListener);
		} else if (position == 1) {
			view = inflater.inflate(AppResources.LayoutRes2.welcome_introduction_two, null);
			fillTwoTip(view);
			view.setOnClickListener(secondPageListener);
		} else if (position == 2) {
			view = inflater.inflate(AppResources.LayoutRes2.welcome_introduction_three, null);
			view.setOnClickListener(thirdPageListener);
		} else if (position == 3) {
            view = inflater.inflate(AppResources.LayoutRes2.welcome_introduction_five, null);
            fillFiveTip(view);
			view.setOnClickListener(startListener);
		} else {
			view = null;
		}
		
		return view;
	}
	
	/**
	 * Reward flag false gives WelcomeActivity. Reward true and not loaded gives the main activity.
	 * Reward true, loaded, and an empty full name gives WelcomeActivity. Otherwise the main
	 * activity is used. The full name must be non-null in the loaded case, since isEmpty is called
	 * on it.
	 */
	public final void goToMain() {
		Intent intent;
		if (AppInfo.getInstance().getRewardFlag()) {
			if (AppInfo.getInstance().getLoaded()) {
				if(MyProfileManager.getMyProfile().getFullName().isEmpty()) {
					intent = new Intent(activity, WelcomeActivity.class);
				}else{
					intent = new Intent(activity, AppConstants.mainActivityClass);
				}
			}else{
				intent = new Intent(activity, AppConstants.mainActivityClass);
			}
		} else {
			intent = new Intent(activity, WelcomeActivity.class);
		}
	
		// The extra is added on every branch, so either target screen receives it.
		intent.putExtra("isFacebookActiveToMain", facebookActive);
		activity.startActivity(intent);
		// Finishing after the start replaces this screen instead of leaving it behind the next
		// one.
		activity.finish();
	}
	
	public final void fillFiveTip(View v) {
		TextView intro = (TextView)v.findViewById(AppResources.IdRes.introduction_five_text);
		final LinearLayout llayout = (LinearLayout) v
				.findViewById(AppResources.IdRes.introduction_five_start);
		String textIntro = activity.getString(AppResources.StringIds.welcome_introduction_page_five_text);
		intro.setText(textIntro);
		// The start area gets its own listener, so both it and the whole page (startListener) lead
		// to goToMain.
		llayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goToMain();
			}
		});
	}

	public final void fillOneTip(View v) {
		// 设置文本
		TextView intro = (TextView)v.findViewById(AppResources.IdRes.introduction_one_text);
		String textIntro = activity.getString(AppResources.StringIds.welcome_introduction_page_ont_text);
		intro.setText(textIntro);
	}

	public final void fillTwoTip(View v) {
		// 设置文本
		TextView introText = (TextView)v.findViewById(AppResources.IdRes.introduction_two_text);
		TextView introTextBottom = (TextView)v.findViewById(AppResources.IdRes.introduction_two_text_bottom);
		String textIntro = activity.getString(AppResources.StringIds.welcome_introduction_page_two_text);
		String textIntroLight = activity.getString(AppResources.StringIds.welcome_introduction_page_two_text_light);

		// The highlight text is wrapped in a #ffe400 font tag and passed as the base string's
		// format argument, then Html.fromHtml renders it. For example, a base "Call %1$s" and
		// highlight "friends" give "Call <font color="#ffe400">friends</font>".
		textIntroLight = String.format("<font color=\"#ffe400\">%1$s</font>", textIntroLight);
		textIntro = String.format(textIntro, textIntroLight);
		introText.setText(Html.fromHtml(textIntro));

		String textIntro2 = activity.getString(AppResources.StringIds.welcome_introduction_page_two_text_bottom);
		String textIntroLight2 = activity.getString(AppResources.StringIds.welcome_introduction_page_two_text_bottom_light);

		// The bottom text is built the same way, from its own base and highlight strings.
		textIntroLight2 = String.format("<font color=\"#ffe400\">%1$s</font>", textIntroLight2);
		textIntro2 = String.format(textIntro2, textIntroLight2);
		introTextBottom.setText(Html.fromHtml(textIntro2));
	}
}
