/*
 * Shows one top-up promotion passed in the "prom_info" extra: a title bar, a detail card built by
 * buildPromotionView, and a WebView with the promotion's HTML description. launch is the matching
 * way to start it, since it puts the promotion under the same key. Without a promotion the screen
 * closes at once.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import app.billing3.InteTopupManager;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.CountryCodes;
import app.util.TimeUtils;

import me.elrania.app.im.intetopup.InteTopupPromotion;
import me.elrania.app.im.view.AlwaysMarqueeTextView;

public class InteTopupPromThumbnailActivity extends DTActivity {

	public LinearLayout backLayout;
	public LinearLayout detailLayout;
	public AlwaysMarqueeTextView titleView;
	public WebView webView;
	
	public InteTopupPromotion promotion;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes2.activity_inte_topup_prom_thumbnail);
		Intent i = getIntent();
		if(i != null){
			promotion = (InteTopupPromotion) i.getSerializableExtra("prom_info");
		}
		// Returning here skips all view binding, so nothing below runs without a promotion.
		if(promotion == null){
			finish();
			return;
		}
		backLayout = (LinearLayout) findViewById(IdRes.prom_thumbnail_back);
		detailLayout = (LinearLayout) findViewById(IdRes.prom_thumbnail_detail);
		titleView = (AlwaysMarqueeTextView) findViewById(IdRes.prom_thumbnail_title);
		webView = (WebView) findViewById(IdRes.prom_thumbnail_more_info);
		
		titleView.setText(promotion.getTitle());
		detailLayout.addView(buildPromotionView(promotion));
		
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InteTopupPromThumbnailActivity.this.finish();
			}
		});
		
		// Set up WebView
		WebSettings webSettings = webView.getSettings();
		// JavaScript is enabled. The description is loaded as HTML in UTF-8, with a null base URL
		// and no history URL.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		webView.loadDataWithBaseURL(null, promotion.getDescription(), "text/html", "UTF-8", null);
	}

	public static void launch(Activity activity, InteTopupPromotion promotion){
		Intent i = new Intent(activity, InteTopupPromThumbnailActivity.class);
		i.putExtra("prom_info", promotion);
		activity.startActivity(i);
	}
	
	/**
	 * Fills a newly inflated detail card. Every value is read from promObject, and both amounts
	 * are shown in USD.
	 */
	public final View buildPromotionView(InteTopupPromotion promObject) {
		View view = LayoutInflater.from(this).inflate(LayoutRes2.layout_intetopup_prom_detail_info, null);

		AlwaysMarqueeTextView title = (AlwaysMarqueeTextView)view.findViewById(IdRes.inte_topup_promo_info_title_value);

		title.setText(promObject.getTitle());

		AlwaysMarqueeTextView country = (AlwaysMarqueeTextView)view.findViewById(IdRes.inte_topup_promo_info_country_value);
		country.setText(CountryCodes.getCountryNameForIso(promObject.getIsoCountryCode()));

		AlwaysMarqueeTextView operator = (AlwaysMarqueeTextView)view.findViewById(IdRes.inte_topup_promo_info_operator_value);
		operator.setText(promObject.getCarrier());

		AlwaysMarqueeTextView amount = (AlwaysMarqueeTextView)view.findViewById(IdRes.inte_topup_promo_info_amount_value);
		String amountFromS = InteTopupManager.currencySymbol("USD") + InteTopupManager.formatCurrency("USD",
				promObject.getAmountFrom(), 2);
		// An upper amount over 100 shows only the lower amount with the "from" string; otherwise
		// both amounts are shown. So from 5 to 50 gives a range, while from 5 to 150 gives just
		// the start.
		if (promObject.getAmountTo() > 100) {
			amount.setText(getString(StringIds.inte_topup_amount_from, amountFromS));
		} else {
			String amountToS = InteTopupManager.currencySymbol("USD") + InteTopupManager.formatCurrency("USD",
					promObject.getAmountTo(), 2);
			amount.setText(getString(StringIds.inte_topup_amount_from_to, amountFromS, amountToS));
		}

		// Each date is shown as the formatted date, two spaces, then the time of day.
		String from = InteTopupManager.getInstance().formatDate(promObject.getDateFrom()) + "  " + TimeUtils.formatTimeOfDay(promObject.getDateFrom());
		String to = InteTopupManager.getInstance().formatDate(promObject.getDateTo()) + "  " + TimeUtils.formatTimeOfDay(promObject.getDateTo());
		AlwaysMarqueeTextView starts = (AlwaysMarqueeTextView)view.findViewById(IdRes.inte_topup_promo_info_starts_value);
		starts.setText(from);
		AlwaysMarqueeTextView ends = (AlwaysMarqueeTextView)view.findViewById(IdRes.inte_topup_promo_info_ends_value);
		ends.setText(to);

		return view;
	}
}
