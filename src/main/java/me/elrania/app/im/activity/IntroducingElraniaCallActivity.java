/*
 * Shows a two-page introduction in a ViewPager, with an underline indicator tied to the pager.
 * Both fragments are built once in init and kept in a list, and the adapter reads that list for
 * its page count and pages. Adding a page therefore means adding it to that list.
 */
package me.elrania.app.im.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.resources.IdRes;
import app.resources.LayoutRes2;

import java.util.ArrayList;
import java.util.List;

import me.elrania.app.im.fragment.FirstIntroduceCallFragment;
import me.elrania.app.im.fragment.SecondIntroduceCallFragment;
import me.elrania.app.im.viewpagerindicators.UnderlinePageIndicator;

public class IntroducingElraniaCallActivity extends DTActivity {
	public ViewPager pager;
	public FirstIntroduceCallFragment firstFragment;
	public SecondIntroduceCallFragment secondFragment;
	public PagerAdapter pagerAdapter;    
	public List<Fragment> fragments;
	public UnderlinePageIndicator indicator;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes2.activity_introduce_call);
		init();
	}
	
	public final void init() {
		pager=(ViewPager) findViewById(IdRes.pager);
		indicator = (UnderlinePageIndicator) findViewById(IdRes.indicator);
		firstFragment = new FirstIntroduceCallFragment();
		secondFragment = new SecondIntroduceCallFragment();
		
		fragments = new ArrayList<Fragment>();
		fragments.add(firstFragment);
		fragments.add(secondFragment);
		pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			
			@Override
			public int getCount() {
				return fragments.size();
			}
			
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		};
		pager.setAdapter(pagerAdapter);
		// The indicator follows this pager, fades are turned off, and paging starts on the first
		// page.
		indicator.setViewPager(pager);
		indicator.setFades(false);
		pager.setCurrentItem(0);
	}
	
}
