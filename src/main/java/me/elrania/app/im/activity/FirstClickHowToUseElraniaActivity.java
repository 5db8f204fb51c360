/*
 * Three-page tutorial pager. onCreate builds a TutorialPagerAdapter over the support fragment
 * manager and attaches it to the ViewPager. It then links an underline indicator to that pager
 * with fading turned off. The adapter creates each page fragment on first request and keeps it in
 * a field, so later getItem calls for the same position return the same instance.
 */
package me.elrania.app.im.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.resources.IdRes;
import app.resources.LayoutRes2;

import me.elrania.app.im.fragment.FirstClickUseElraniaEarnCreditsFragment;
import me.elrania.app.im.fragment.FirstClickUseElraniaGetNumberFragment;
import me.elrania.app.im.fragment.FirstClickUseElraniaMakeACallFragment;
import me.elrania.app.im.viewpagerindicators.UnderlinePageIndicator;

public class FirstClickHowToUseElraniaActivity extends DTActivity{
	public PagerAdapter pagerAdapter;
	
	public ViewPager viewPager;
	
	public UnderlinePageIndicator indicator;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes2.activity_first_click_user_elrania);
		
		viewPager = (ViewPager)findViewById(IdRes.pager);
		indicator = (UnderlinePageIndicator)findViewById(IdRes.indicator);
		
		pagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager());
		
		viewPager.setAdapter(pagerAdapter);
		
		indicator.setViewPager(viewPager);
		// With false the underline stays visible instead of fading out after a page change.
		indicator.setFades( false);
	}
	
	
	
	public class TutorialPagerAdapter extends FragmentStatePagerAdapter{
		public Fragment makeCallFragment;
		public Fragment getNumberFragment;
		public Fragment earnCreditsFragment;
		
		public TutorialPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			Fragment fra = null;
			// Positions 0, 1 and 2 map to the call, number and credits pages. Case 2 has no break
			// but falls only into the empty default, so it still returns the credits fragment. Any
			// other position returns null.
			switch (position) {
			case 0:

				if(makeCallFragment == null){
					makeCallFragment = FirstClickUseElraniaMakeACallFragment.newInstance();
				}
				fra = makeCallFragment;
				break;
				
			case 1:
				if(getNumberFragment == null){
					getNumberFragment = FirstClickUseElraniaGetNumberFragment.newInstance();
				}
				fra = getNumberFragment;
				break;
			case 2:
				if(earnCreditsFragment == null){
					earnCreditsFragment = FirstClickUseElraniaEarnCreditsFragment.newInstance();
				}
				fra = earnCreditsFragment;
			default:
				break;
			}
			
			return fra;
		}

		@Override
		public int getCount() {
			// Must match the cases in getItem. Raising it without a new case would hand the pager
			// a null fragment.
			return 3;
		}
		
		
		
	}
	
	
	
}
