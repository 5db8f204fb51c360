/*
 * Shows a short stack of pages for a number whose free period is running out. The display page
 * shows the days left and the number, the earn page offers ways to get credit, and the conditions
 * page explains the terms. Each show*Layout method inflates its page, pushes it onto layoutMap and
 * looks up its views, and the matching bind*Listeners call must come after it because it uses
 * those view fields. onCreate registers for the product list response and requests it, and
 * onResultReceived stores the response and posts to handler, which refreshes the price on the earn
 * page. Back pops one page, or finishes the activity when only one page is left.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.telos.galderia.GaldeRiaHelper;
import app.core.AppInfo;
import app.core.ChatEventDispatcher;
import app.core.ResponseCallback;
import app.util.TabSwitcher;
import app.util.FilePathUtil;
import app.util.NetworkUtil;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.galderia.GaldeRiaNumberManager;
import app.settings.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTGetVirtualProductListResponse;
import me.elrania.app.im.datatype.DTVirtualProduct;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;

public class RenewFreeTwoWeaksPhoneActivity extends DTActivity implements View.OnClickListener, ResponseCallback{
	public Activity activity;
	/**
	 * Page stack managed through TabSwitcher; its size tells backToPreviousLayout whether there is
	 * a page to return to. onCreate clears it so the stack starts with only the display page.
	 */
	public Map<Integer, LinearLayout> layoutMap;
	/**
	 * Page now on top; its id decides which listener set bindCurrentLayoutListeners attaches.
	 */
	public LinearLayout currentLayout;
	
	public LinearLayout displayBackLayout;
	public TextView expiresDaysText;
	public TextView phoneNumberText;
	public TextView avoidLostText;
	public TextView whyText;
	public Button continueButton;
	
	public LinearLayout conditionsDoneLayout;
	public TextView cheapText;
	public TextView vipText;
	public TextView qualityText;
	
	public LinearLayout earnBackLayout;
	public LinearLayout earnAdLayout;
	public TextView adTipText;
	public TextView whatCreditText;
	public TextView purchaseText;
	
	/**
	 * Number item read from the launching intent; onCreate finishes the activity when it is
	 * missing.
	 */
	public GaldeRiaItemOfMine galdeRia = null;
	/**
	 * Stays null until a response with error code 0 arrives; while it is null, getPriceText uses
	 * its fixed fallback prices.
	 */
	public DTGetVirtualProductListResponse productListResponse = null;
	
	public final void backToPreviousLayout(){
		// With two or more pages, the page TabSwitcher returns becomes current and its listeners
		// are bound again; with only the display page left, the activity closes.
		if (layoutMap.size() > 1 ) {
			currentLayout = TabSwitcher.popLayout(layoutMap, currentLayout, RenewFreeTwoWeaksPhoneActivity.this);
			bindCurrentLayoutListeners();
		}else {
			finish();
		}
	}
	
	/**
	 * Builds currency symbol plus price from the product whose amount matches, e.g. a currency
	 * mapped to "$" with price 3.99 gives "$3.99". The loop has no break, so if several products
	 * share the amount, the last one wins.
	 */
	public final String getPriceText(int amount){
		String price = "";
		// All three lists must be non-null, even paymentTypes, which is not read here; otherwise
		// the products are skipped and the fallback is used.
		if (null != productListResponse &&
				null != productListResponse.selfProductList&&
				null!= productListResponse.paymentTypes) {
			ArrayList<DTVirtualProduct> vpList = productListResponse.selfProductList;
			for (DTVirtualProduct dtVirtualProduct : vpList) {
				if (dtVirtualProduct.amount == amount) {
					price = FilePathUtil.getCurrencySymbol(dtVirtualProduct.currency) + dtVirtualProduct.price;
				}
			}
			
		}
		
		// Fallback when no product matched: the device ISO code picks yuan or dollar prices, and
		// only amounts 200 and 500 have one, so any other amount returns the empty string.
		if (price == null || price.isEmpty()) {
			String countryCode = DTSystemContext.getISOCode();
			if ("CN".equals(countryCode) || "cn".equals(countryCode)) {
				if (amount == 200) {
					price = "￥25";
				}else if (amount == 500) {
					price = "￥68"; 
				}
			}else {
				if (amount == 200) {
					price = "$3.99";
				}else if (amount == 500) {
					price = "$9.99";
				}
			}
		}
		return price;
	}
	
	public void openPurchaseFlow() {
		String bundle = null;
		GaldeRiaHelper.launchSecretaryWatch(activity, -1, bundle);
	}
	
	@Override
	public void onErrorReceived(int responseType, Object data) {
		
	}
	
	@Override
	public void onResultReceived(int responseType, Object data) {
		switch(responseType){
		// virtual product list response
		case 1296:
			cancelPendingDialog();
			DTGetVirtualProductListResponse response = (DTGetVirtualProductListResponse)data;
			// A null or failed response keeps the earlier list and the fallback prices; the
			// pending dialog has already been cancelled either way.
			if (null == response || response.getErrCode() != 0) {
				return;
			}
			productListResponse = response;
			// The refresh goes through handler, which applies it only when the earn page is on
			// top.
			handler.sendEmptyMessage(1);
			break;
			
		default:
			break;
		}
	}
	
	public void openOfferWall() {
		Intent it = new Intent(activity, LorvilorActivity.class);
		activity.startActivity(it);
	}
	
	public final void showConditionsLayout(){
		TabSwitcher.inflateIntoGroup(RenewFreeTwoWeaksPhoneActivity.this, 
				IdRes.renew_condition, LayoutRes2.renew_free_two_weaks_private_phone_conditions);
		// The inflated page becomes current before it is pushed, so a later pop returns to the
		// page beneath it.
		currentLayout = (LinearLayout)findViewById(IdRes.renew_condition);
		TabSwitcher.pushLayout(layoutMap, currentLayout);
		
		conditionsDoneLayout = (LinearLayout)findViewById(IdRes.renew_conditions_done);
		cheapText = (TextView)findViewById(IdRes.renew_condition_cheap);
		vipText = (TextView)findViewById(IdRes.renew_condition_vip);
		qualityText = (TextView)findViewById(IdRes.renew_condition_quality);
		// The condition strings contain HTML markup and are rendered through Html.fromHtml.
		cheapText.setText(Html.fromHtml(activity.getString(StringIds.renew_free_two_weak_phone_why_cheap)));
		vipText.setText(Html.fromHtml(activity.getString(StringIds.renew_free_two_weak_phone_why_vip)));
		qualityText.setText(Html.fromHtml(activity.getString(StringIds.renew_free_two_weak_phone_why_quality)));
	}
	
	/**
	 * Needs galdeRia to be non-null; onCreate finishes the activity before this runs without
	 * it.
	 */
	public final void showDisplayLayout(){
		TabSwitcher.inflateIntoGroup(RenewFreeTwoWeaksPhoneActivity.this, 
				IdRes.renew_display, LayoutRes2.renew_free_two_weaks_private_phone_display);
		currentLayout = (LinearLayout)findViewById(IdRes.renew_display);
		TabSwitcher.pushLayout(layoutMap, currentLayout);

		displayBackLayout = (LinearLayout)findViewById(IdRes.renew_display_back);
		expiresDaysText = (TextView)findViewById(IdRes.renew_display_expires_days);
		phoneNumberText = (TextView)findViewById(IdRes.renew_display_phone_number);
		avoidLostText = (TextView)findViewById(IdRes.renew_display_avoid_lost);
		whyText = (TextView)findViewById(IdRes.renew_display_why);
		continueButton = (Button)findViewById(IdRes.renew_display_continue);
		
		// Days remaining. For example, 5 gives a red "5" followed by the plural days string, while
		// 1, 0 or a negative value use the single-day string.
		int lastDays = GaldeRiaNumberManager.getInstance().getDaysUntilExpire(galdeRia);
		String day = String.format("<font color=\"#ff0000\">%d</font>", lastDays);
		if (lastDays > 1) {
			day += DTApplication.getInstance().getString(StringIds.days);
		}else {
			day += DTApplication.getInstance().getString(StringIds.one_day);
		}
		String dayLabel = String.format(getString(StringIds.private_phone_buy_in_two_week_text1), day);
		expiresDaysText.setText(Html.fromHtml(dayLabel));
		phoneNumberText.setText(DtUtil.getFormatedGaldeRiaNumber(galdeRia.getPhoneNumber()));
		
		// Gift credit amount from the manager's static field, inserted together with the days into
		// the expiry tip.
		int credit = GaldeRiaNumberManager.trilGiftBalance;
		String label = activity.getString(StringIds.renew_free_two_weak_phone_expire_tip, credit, lastDays);
		avoidLostText.setText(Html.fromHtml(label));
		
		// setFlags replaces every paint flag, anti-aliasing included, so anti-aliasing is turned
		// back on right after the underline is set.
		whyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		whyText.getPaint().setAntiAlias(true);
	}
	
	public final void showEarnLayout(){
		TabSwitcher.inflateIntoGroup(RenewFreeTwoWeaksPhoneActivity.this, 
				IdRes.renew_earn, LayoutRes2.renew_free_two_weaks_private_phone_earn);
		currentLayout = (LinearLayout)findViewById(IdRes.renew_earn);
		TabSwitcher.pushLayout(layoutMap, currentLayout);
		earnBackLayout = (LinearLayout)findViewById(IdRes.renew_earn_back);
		earnAdLayout = (LinearLayout)findViewById(IdRes.renew_earn_earn_ad_layout);
		adTipText = (TextView)findViewById(IdRes.renew_earn_ad_tip);
		whatCreditText = (TextView)findViewById(IdRes.renew_earn_what_credit);
		purchaseText = (TextView)findViewById(IdRes.renew_earn_purchase);
		
		int credit = GaldeRiaNumberManager.trilGiftBalance;
		String adTipTextLabel = getString(StringIds.renew_free_two_weak_phone_earn_note, credit);
		adTipText.setText(Html.fromHtml(adTipTextLabel));
		
		// Wraps the translated "what is credit" text in blue underlined HTML inside parentheses,
		// giving "(<u><font ...>text</font></u>)".
		String whatCreditLabel = "(" + String.format("<u><font color=\"#0000ff\">%s</font></u>", 
				getString(StringIds.what_is_credit)) + ")";
		whatCreditText.setText(Html.fromHtml(whatCreditLabel));
		
		purchaseText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		purchaseText.getPaint().setAntiAlias(true);
		
		// Uses whatever product list has arrived so far; a later response updates the text through
		// handler.
		refreshPurchaseText();
	}
	
	public final void requestVirtualProducts(){
		// With no network, nothing is requested and the prices stay at their fallback values.
		if (NetworkUtil.isNetworkAvailable()) {
			int itemType = 1;
			TpClient.getInstance().getVirtualProductList(itemType);
		}
	}
	
	public final void bindConditionsListeners(){
		conditionsDoneLayout.setOnClickListener(this);
	}
	
	public final void bindDisplayListeners(){
		displayBackLayout.setOnClickListener(this);
		continueButton.setOnClickListener(this);
		whyText.setOnClickListener(this);
	}
	
	public final void bindCurrentLayoutListeners(){
		// Null before any page is shown, so there is nothing to bind.
		if (null == currentLayout) return;
		int id = currentLayout.getId();
		if (id == IdRes.renew_display) {
			bindDisplayListeners();
		}else if (id == IdRes.renew_earn) {
			bindEarnListeners();
		}else if (id == IdRes.renew_condition) {
			bindConditionsListeners();
		}
	}
	
	public final void bindEarnListeners(){
		earnBackLayout.setOnClickListener(this);
		earnAdLayout.setOnClickListener(this);
		purchaseText.setOnClickListener(this);
		whatCreditText.setOnClickListener(this);
	}
	
	public final void refreshPurchaseText(){
		String label = getString(StringIds.private_phone_buy_free_btn_text);
		// Both the shown count and the price lookup use 200; the label's first placeholder gets
		// 200 and the second gets the price string.
		int days = 200;
		String price = getPriceText(200);
		String text = String.format(label, days, price);
		// purchaseText stays null until the earn page has been inflated, so the text is only set
		// once it exists.
		if (purchaseText != null) {
			purchaseText.setText(Html.fromHtml(text));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Back on the display page closes the activity directly instead of popping a page.
		if (id == IdRes.renew_display_back) {
			finish();
		}else if (id == IdRes.renew_display_continue) {
			showEarnLayout();
			bindEarnListeners();
		}else if (id == IdRes.renew_display_why) {
			showConditionsLayout();
			bindConditionsListeners();
		}else if (id == IdRes.renew_conditions_done || id == IdRes.renew_earn_back) {
			backToPreviousLayout();
		}else if (id == IdRes.renew_earn_purchase) {
			openPurchaseFlow();
		}else if (id == IdRes.renew_earn_earn_ad_layout) {
			// In the China region, the ad entry opens the purchase flow instead of the offer wall.
			if(AppInfo.getInstance().isChinaRegion()){
				openPurchaseFlow();
			}else{
				openOfferWall();
			}
		}else if (id == IdRes.renew_earn_what_credit) {
			// Opens the FAQ in WebViewActivity, passing the title resource id and the URL as
			// extras.
			Bundle bundle = new Bundle();
			bundle.putInt("Title", StringIds.faq);
			bundle.putString("URL", AppConstants.faqUrl);
			Intent intent = new Intent(activity, WebViewActivity.class);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}
	}
	
	public Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// Refreshes only while the earn page is on top; otherwise showEarnLayout reads the
				// stored list when it runs.
				if (currentLayout != null && currentLayout.getId() == IdRes.renew_earn) {
					refreshPurchaseText();
				}
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes2.renew_free_two_weaks_private_phone);
		activity = this;
		if (layoutMap == null ) {
			layoutMap = new HashMap<Integer, LinearLayout>();
		}
		layoutMap.clear();
		Intent intent = getIntent();
		if (intent != null) {
			galdeRia = (GaldeRiaItemOfMine)intent.getSerializableExtra("GaldeRiaItemOfMine");
			if (galdeRia == null) {
				finish();
			}else {
				// Registers for response 1296 before sending the request, so the response reaches
				// onResultReceived.
				ChatEventDispatcher.getInstance().registerListener(1296, this);
				requestVirtualProducts();
				// Show comes before bind because bindDisplayListeners uses the view fields that
				// showDisplayLayout assigns.
				showDisplayLayout();
				bindDisplayListeners();
			}
		}else {
			finish();
		}
	}

	/**
	 * Back is reported as handled and pops one page instead of running the default back
	 * behaviour; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToPreviousLayout();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
