/*
 * Guides the user through VPN setup on a three-page pager: download, open the VPN app, and earn
 * credits. onCreate takes the first VPN config for the country code passed as "ISOCC" and gives
 * its package and name to each page's fragment. EventBus events for a VPN that is not installed or
 * not connected move the pager to page 0 or page 1. The subscription is registered in onCreate and
 * removed in onDestroy, and the back button does nothing on this screen.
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
import app.data.setting.VpnNotInstalledEvent;
import app.data.setting.VpnNotConnectedEvent;

import java.util.ArrayList;

import me.elrania.app.im.datatype.VPNData;
import me.elrania.app.im.fragment.EarnCreditsByVpnFragment;
import me.elrania.app.im.fragment.OpenVpnAppFragment;
import me.elrania.app.im.fragment.VPNDownloadFragment;
import me.elrania.app.im.util.VPNChecker;
import me.elrania.app.im.viewpagerindicators.UnderlinePageIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SetVPNActivity extends DTActivity {
	public String isoCode;
	public String vpnPackage;
	public String vpnName;

	public ViewPager viewPager;
	public UnderlinePageIndicator indicator;
	public PagerAdapter pagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes2.activity_set_vpn);
		isoCode = this.getIntent().getStringExtra("ISOCC");

		// With no config for the code, vpnPackage and vpnName stay null, and each fragment is
		// created with nulls.
		ArrayList<VPNData> list = VPNChecker.getInstance().getVpnConfigs(isoCode);
		if (list != null && !list.isEmpty()) {
			VPNData data = list.get(0);
			vpnPackage = data.getVpnPackage();
			vpnName = data.getVpnName();
		}

		viewPager = (ViewPager) findViewById(IdRes.pager);
		pagerAdapter = new VpnPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		indicator = (UnderlinePageIndicator) findViewById(IdRes.indicator);
		indicator.setViewPager(viewPager);
		indicator.setFades(false);

		// Registered after the pager exists, because both event handlers move it.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(VpnNotInstalledEvent event) {
		// Sends the user back to the download page with a smooth scroll.
		viewPager.setCurrentItem(0, true);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(VpnNotConnectedEvent event) {
		viewPager.setCurrentItem(1, true);
	}

	// Back is disabled on this screen.
	@Override
	public void onBackPressed() {

	}

	/**
	 * Creates each page's fragment on the first request for that position and keeps it in a field,
	 * so later requests return the same instance.
	 */
	public class VpnPagerAdapter extends FragmentStatePagerAdapter {

		public Fragment vpnDownloadFragment;
		public Fragment openVpnFragment;
		public Fragment earnCreditsFragment;

		public VpnPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment retFr = null;
			switch (position) {
			case 0:
				if (vpnDownloadFragment == null) {
					vpnDownloadFragment = VPNDownloadFragment.newInstance(vpnPackage, vpnName);
				}

				retFr = vpnDownloadFragment;
				break;

			case 1:
				if (openVpnFragment == null) {
					openVpnFragment = OpenVpnAppFragment.newInstance(vpnPackage, vpnName);
				}

				retFr = openVpnFragment;
				break;
			case 2:
				if (earnCreditsFragment == null) {
					earnCreditsFragment = EarnCreditsByVpnFragment.newInstance(vpnPackage, vpnName);
				}

				retFr = earnCreditsFragment;
				break;
			default:
				break;
			}

			return retFr;
		}

		@Override
		public int getCount() {
			// Matches cases 0 to 2 in getItem; any other position returns null.
			return 3;
		}
	}
}
