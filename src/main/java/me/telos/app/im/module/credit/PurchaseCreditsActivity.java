/*
 * Shows the credit purchase screen: the user's balance, a list of credit products with an optional
 * coupon offer, and a gift entry, and starts Google Play in-app orders. onCreate registers
 * broadcasts and server event codes, then checkProductList either reuses the product list cached
 * in BillingManager or requests it through TpClient. A successful list is stored in
 * productResponse and posted to uiHandler as message 6. That handler has billingManager load
 * Google Play details, and skuDetailsListener passes them to showProductList, which fills the
 * adapter and then calls showCoupon. A product tap opens the payment chooser, and picking Google
 * Play runs the quota check and then createGooglePlayOrder; uiHandler message codes carry most UI
 * updates between these steps.
 */
package me.telos.app.im.module.credit;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import app.ads.AdManager;
import app.ads.MediabrixManager;
import app.analytics.AnalyticsLogger;
import app.analytics.FirebaseEvents;
import app.billing.GooglePlayBillingManager;
import app.billing.ProductDetailsHelper;
import app.billing2.BillingManager;
import app.billing2.BrainTreeQuota;
import app.billing2.CouponDao;
import app.billing2.GooglePlayQuota;
import app.billing2.PaypalQuota;
import app.billing2.PurchaseQuota;
import app.checkin.CouponBonusListWrapper;
import app.checkin.CouponManager;
import app.core.AppInfo;
import app.core.ChatEventDispatcher;
import app.core.ChatEventListener;
import app.dialog2.CreditDialogUtil;
import app.dialog2.CustomDialog;
import i.a.a.a.crypto.PaymentTypeUtil;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.lorvilor.LorviLorManager;
import app.telos.galderia.GaldeRiaHelper;
import app.ui.adapter.CreditsProductAdapter;
import app.util.BroadcastActions;
import app.util.CallConfig;
import app.util.CallRatesUtil;
import app.util.ContactListUtils;
import app.util.DialogUtil;
import app.util.KeyboardUtil;
import app.util.NetworkUtil;
import app.util.RefreshPreferences;
import app.util.TimeUtils;
import app.util.ToolsForEmail;

import me.syvovik.app.im.datatype.DTGPInAppProduct;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.activity.GiftCreditsActivity;
import me.elrania.app.im.activity.InviteCreidtActivity;
import me.elrania.app.im.activity.WebViewHelpActivity;
import me.elrania.app.im.ad.AdConfig;
import me.elrania.app.im.antifraud.AntiFraudMgr;
import me.elrania.app.im.datatype.DTGetCouponListCmd;
import me.elrania.app.im.headimg.FacebookHeadImageFetcher;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DTTimer;
import me.elrania.app.im.util.LocationHelper;
import me.telos.app.im.config.base.BaseTelosActivity;
import me.syvovik.app.im.datatype.DTCouponType;
import me.syvovik.app.im.datatype.DTGetVirtualProductListResponse;
import me.syvovik.app.im.datatype.DTQueryHasMadeCallResponse;
import me.syvovik.app.im.datatype.DTQueryHasPurchasedCreditsResponse;
import me.elrania.app.im.datatype.DTVirtualProduct;
import me.syvovik.app.im.log.TZLog;

public class PurchaseCreditsActivity extends BaseTelosActivity implements
		View.OnClickListener, ChatEventListener {

	/**
	 * Compared in onActivityResult; a RESULT_OK result with this code has the URL extra of the
	 * returned intent opened.
	 */
	static int purchaseRequestCode = 112;
	static String TAG = "PurchaseCreditsActivity";
	private TextView myBalanceText;
	private LinearLayout orderErrorLayout;
	private LinearLayout productLayout;
	private LinearLayout loadingLayout;
	private LinearLayout listLayout;

	private TextView specialOfferTitle;
	private TextView specialOfferText;
	private DTTimer refreshTimer;
	private ListView productListView;
	private CreditsProductAdapter productAdapter;
	/**
	 * One instance per screen: showProductInfo initializes it with the Google Play product list,
	 * the purchase path looks up ProductDetails and creates orders through it, and onDestroy ends
	 * its connection.
	 */
	private GooglePlayBillingManager billingManager = new GooglePlayBillingManager();
	/**
	 * Last product list whose errCode was 0; null until then, and showCoupon, showProductList,
	 * showPaymentChooseDialog and handler case 6 return early or hide the product views while it
	 * is null.
	 */
	private DTGetVirtualProductListResponse productResponse = null;
	/**
	 * Stays -1 until an order is created with a usable coupon; it then holds that coupon's id,
	 * which is passed to the order as a string.
	 */
	private int selectedCouponId = -1;
	/**
	 * Rewritten on every product tap: the referrer when the tapped amount covers requiredCredits,
	 * otherwise null; passed along with each Google Play order.
	 */
	private String sourceTag;
	private String referrer;
	/**
	 * Read from the intent with default 0; at 0 or below the tap check never matches, so sourceTag
	 * is always null.
	 */
	private int requiredCredits;
	private String sourceAction;

	/**
	 * Self-reference set in onCreate and cleared in onDestroy; the quota callback checks it for
	 * null before cancelling the waiting dialog.
	 */
	private DTActivity activity;

	private LocationHelper.LocationCallback geoCountryListener;
	/**
	 * Stops a second payment chooser from opening while one is up; set true just before showing
	 * and cleared when an item is picked or the dialog is cancelled.
	 */
	private boolean paymentDialogShowing;

	/**
	 * When true, onResume clears it and re-handles the cached product list once.
	 */
	private boolean needsProductRefresh = false;
	/**
	 * In-flight guard for requestProductList; cleared either by the product list event (1296) or
	 * by quotaTimer when no answer comes within 10 seconds.
	 */
	private boolean productListRequesting = false;
	/**
	 * Created in onCreate with 10000 ms and started by each product list request; onResultReceived
	 * stops it when the list arrives.
	 */
	private DTTimer quotaTimer;

	private RelativeLayout giftLayout;
	/**
	 * Remembers whether the pending has-purchased query came from a gift tap, so the 2133 response
	 * knows whether to open the gift screen or show the not-paid dialog; reset after that
	 * response.
	 */
	private boolean isFromGift = false;

	/**
	 * Must run after setContentView, because findViewById searches the content layout; later
	 * methods use these view fields without null checks, so it also has to run before
	 * showLoadingProduct and setupListeners.
	 */
	private void initViews4() {
		initViews();
		setTitleResource(StringIds.topbar_title_purchase_credits, this);
		myBalanceText = (TextView) findViewById(IdRes.public_credit_my_balance);
		orderErrorLayout = (LinearLayout) findViewById(IdRes.get_credits_order_error);
		productLayout = (LinearLayout) findViewById(IdRes.get_credits_product);
		loadingLayout = (LinearLayout) findViewById(IdRes.loading_layout);
		listLayout = (LinearLayout) findViewById(IdRes.list_layout);

		specialOfferTitle = (TextView) findViewById(IdRes.special_offer_title);
		specialOfferText = (TextView) findViewById(IdRes.special_offer_text);

		productListView = (ListView) findViewById(IdRes.product_list);

		giftLayout = (RelativeLayout) findViewById(IdRes.gift_layout);

	}

	/**
	 * Only onProductsLoaded acts; every other billing callback is empty here, so purchase results
	 * are not handled by this screen's listener.
	 */
	private final GooglePlayBillingManager.PurchaseCallback skuDetailsListener = new GooglePlayBillingManager.PurchaseCallback() {

		@Override
		public void onProductsLoaded(String purchaseType, @Nullable Map<String, ProductDetails> inAppProducts) {
			// The map may be null; it is handed to the adapter unchanged.
			showProductList(inAppProducts);
		}

		@Override
		public void onSetupSuccess() {

		}

		@Override
		public void onDeliverSuccess() {

		}

		@Override
		public void onDeliverFailed(int requestCode, int responseCode, String errorMsg) {

		}

		@Override
		public void onPurchaseUpdated(Purchase purchase) {

		}

		@Override
		public void onPurchaseAcknowledged(Purchase purchase) {

		}

		@Override
		public void onPurchaseFailed(int requestCode, String msg, boolean fromCallback) {

		}

		@Override
		public void onPurchasesQueried(@Nullable List<Purchase> purchases) {

		}
	};

	/**
	 * Reached from the payment chooser when Google Play is picked. Offline, it only clears the
	 * selection after 300 ms. With an expired quota it registers a one-shot listener, shows a
	 * waiting dialog and refreshes the quota; the purchase continues only when the refresh
	 * succeeds. With a valid quota it goes straight to the quota amount check.
	 */
	private void onProductClickGooglePlay(int position) {

		TZLog.i(TAG, "listOnitemClickGooglePlay, position:" + position);
		// Product and coupon are captured as finals so the async quota callback buys what was
		// tapped, even if the adapter changes in the meantime.
		final DTVirtualProduct product = productAdapter.getItem(position);
		final DTCouponType coupon = productAdapter.getCoupon();

		if (NetworkUtil.isNetworkAvailable(this)) {
			AnalyticsLogger.getInstance().logEventWithDetails("google_play_in_app", "gp_inapp_click_gp", null, 0);

			if (GooglePlayQuota.getInstance().isQuotaExpired()) {
				TZLog.i(TAG, "listOnitemClickGooglePlay, QuotaExpired");
				// The listener is set before refreshQuotaIfExpired is called, so a result that
				// comes back at once is not missed.
				GooglePlayQuota.getInstance().setListener(new PurchaseQuota.QuotaCallback() {
					@Override
					public void onResult(boolean isSuccessful) {
						TZLog.d(TAG, "onGetQuota isSuccessful = " + isSuccessful);
						if (activity != null) {
							activity.cancelPendingDialog();
						}
						if (isSuccessful) {
							checkAndPurchaseUsingGooglePlay(product, coupon);
						}
						// Unregisters itself so a later quota refresh cannot start this purchase
						// again.
						GooglePlayQuota.getInstance().setListener(null);
					}
				});
				// The timeout handler is empty; the quota callback cancels the dialog on both
				// success and failure.
				activity.showTimedDialogSimple(CallConfig.connectTimeoutMs, StringIds.wait, new DTActivity.TimeoutListener() {

					@Override
					public void onTimeout() {
					}
				});
				GooglePlayQuota.getInstance().refreshQuotaIfExpired();
			} else {
				TZLog.i(TAG, "listOnitemClickGooglePlay, QuotaNotExpired");
				checkAndPurchaseUsingGooglePlay(product, coupon);
			}
		} else {
			// Message 62 clears the highlighted row; the 300 ms delay lets the tap's own selection
			// update run first.
			uiHandler.sendEmptyMessageDelayed(62, 300);
		}

	}

	/**
	 * Returns without feedback when the billing service is not connected, the product is null, or
	 * no ProductDetails is loaded for its id. A usable coupon's id goes with the order. An
	 * unusable coupon does not block the order: it is placed without a coupon and an out-of-date
	 * toast is shown.
	 */
	private void createGooglePlayOrder(final DTVirtualProduct product, DTCouponType coupon) {
		if (NetworkUtil.isNetworkAvailable(this)) {
			TZLog.i(TAG, "listOnItemClickForGooglePlay");

			if (!GooglePlayBillingManager.isServiceConnected()) {
				return;
			}
			if (product == null) {
				return;
			}
			ProductDetails detail = billingManager.findProductDetails(product.getProductId());
			if (detail == null) {
				return;
			}

			// Records the product on the BillingManager singleton before the order is created.
			BillingManager.getInstance().setLastPayProduct(product);

			AnalyticsLogger.getInstance().logEventWithDetails("google_play_in_app", "gp_inapp_create_order", null, 0);

			// The ProductDetails are serialized to a JSON string because createInAppOrder takes
			// them in that form.
			final String productDetailsStr = ProductDetailsHelper.toJson2(detail);
			if (coupon != null && coupon.canUse()) {

				selectedCouponId = coupon.getCouponId();
				billingManager.createInAppOrder(product, productDetailsStr, String.valueOf(selectedCouponId), sourceTag);
			} else {

				billingManager.createInAppOrder(product, productDetailsStr, null, sourceTag);
				if (coupon != null) {
					Toast.makeText(this,
							DTApplication.getInstance().getString(StringIds.purchase_product_coupon_out_of_date),
							Toast.LENGTH_LONG).show();
				}
			}
		} else {
			uiHandler.sendEmptyMessageDelayed(62, 300);
		}
	}

	public void onInviteCreidt(View v) {
		Intent intent = new Intent(this, InviteCreidtActivity.class);
		startActivity(intent);
	}

	private void handleIntentExtras() {
		// Shows the received-gift dialog when the intent carries the gift extras
		Intent intent = this.getIntent();
		String creditCount = intent.getStringExtra(GaldeRiaHelper.creditsExtraKey);
		String displayName = intent.getStringExtra(GaldeRiaHelper.nameExtraKey);
		TZLog.d(TAG, " creditCount=" + creditCount + " displayName=" + displayName);
		if (creditCount != null && displayName != null) {
			DialogUtil.showGiftReceivedDialog(this, displayName, creditCount);
		}
	}

	/**
	 * Registered for each action in onCreate and unregistered in onDestroy. Most branches hand
	 * work to uiHandler: 5 redraws the balance, 61 re-evaluates the coupon and 6 refreshes the
	 * product views.
	 */
	private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BroadcastActions.GET_BALANCE_SUCCESS)) {
				TZLog.i(TAG, "mBroadcastReceiver...GET_BALANCE_SUCCESS");
				uiHandler.sendEmptyMessage(5);
			} else if (intent.getAction().equals(
					BroadcastActions.APP_LOGIN_SUCCESS)) {
				TZLog.i(TAG, "mBroadcastReceiver...APP_LOGIN_SUCCESS");
				// After a login the billing state is cleared and reset, the product list is
				// checked again and the purchased status is re-queried without the gift flow.
				BillingManager.getInstance().clearState();
				BillingManager.getInstance().resetState();
				checkProductList();
				queryPurchaseCreditFromServer(false);

			} else if (intent.getAction().equals(
					BroadcastActions.CONNECTED_WITH_SERVER)) {
				TZLog.d(TAG, " receive connected with server notiifcaiton");
			} else if (intent.getAction().equals(
					BroadcastActions.READ_BILLING_DB_FINISH)) {
				TZLog.i(TAG, "mBroadcastReceiver...READ_BILLING_DB_FINISH");
				BillingManager.getInstance().clearState();
				BillingManager.getInstance().resetState();
			} else if (intent.getAction().equals(
					BroadcastActions.READ_COUPON_DB_INIT)) {
				TZLog.i(TAG, "mBroadcastReceiver...READ_COUPON_DB_INIT");
				// Only sends a coupon request; the coupon views are redrawn later through message
				// 61.
				requestCouponList();
			} else if (intent.getAction().equals(
					BroadcastActions.READ_COUPON_DB_REREAD)) {
				TZLog.i(TAG, "mBroadcastReceiver...READ_COUPON_DB_REREAD");
				uiHandler.sendEmptyMessage(61);
			} else if (intent.getAction().equals(
					BroadcastActions.CLEAR_COUPON_DB_FINISH)) {
				TZLog.i(TAG, "mBroadcastReceiver...CLEAR_COUPON_DB_FINISH");
				uiHandler.sendEmptyMessage(61);
			} else if (intent.getAction().equals(
					BroadcastActions.INSERT_COUPON_DB_FINISH)) {
				TZLog.i(TAG, "mBroadcastReceiver...INSERT_COUPON_DB_FINISH");
				// Reloads coupons with argument 2, where onCreate uses 1.
				CouponDao.loadCoupons(2);
			} else if (intent.getAction().equals(
					BroadcastActions.REFRESH_COUPON_TIMEOUT)) {
				TZLog.i(TAG, "mBroadcastReceiver...REFRESH_COUPON_TIMEOUT");
				// Message 6 re-runs the product refresh, which reloads Google Play details and
				// ends in showCoupon, so the expired offer is re-evaluated.
				uiHandler.sendEmptyMessage(6);
			}
		}

	};

	/**
	 * A cached true flag (set from the 2133 response) sends a gift tap straight to the gift
	 * screen. Otherwise, when connected, the server is asked at most once per calendar day: a
	 * stored time of 0 or one from another day triggers a query. For example, a query stored at
	 * 23:50 is repeated at 00:10, while one stored at 09:00 makes a 15:00 gift tap show the
	 * not-paid dialog instead. Offline, nothing happens.
	 */
	private void queryPurchaseCreditFromServer(boolean isFromGift) {
		boolean serverPurchased = AppInfo.getInstance().getForeground();
		TZLog.i(TAG, "queryPurchaseCreditFromServer, isFromGift:" + isFromGift + ", serverPurchased:" + serverPurchased);
		if (serverPurchased) {
			if (isFromGift) {
				Intent intent = new Intent(PurchaseCreditsActivity.this, GiftCreditsActivity.class);
				startActivity(intent);
			}
		} else {
			if (NetworkUtil.isConnected()) {
				// Stored even when no query is sent; the flag is only cleared when a 2133 response
				// arrives.
				this.isFromGift = isFromGift;

				long lastRunTime = AppInfo.getInstance().getLastRunTime();
				long nowTime = System.currentTimeMillis();
				if (lastRunTime == 0 || !TimeUtils.isSameCalendarDay(lastRunTime, nowTime)) {
					if (isFromGift) {
						// The waiting dialog is shown only for gift taps; onResultReceived cancels
						// it when the answer comes.
						showWaitingDialog(StringIds.wait);
					}
					TpClient.getInstance().queryHasPurchasedCredits();
				} else {
					if (isFromGift) {
						DialogUtil.showGiftNoPaidDialog(this);
					}
				}

			}
		}
	}

	/**
	 * Position -1 removes the highlight, and notifyDataSetInvalidated makes the list redraw every
	 * row.
	 */
	private void clearAdapterSelection() {
		if (productAdapter != null) {
			productAdapter.onItemSelected(-1);
			productAdapter.notifyDataSetInvalidated();
		}
	}

	/**
	 * Four cases for the basic coupon: none found sends a reset request, a usable one sends a
	 * normal fetch, and a resettable one sends a reset and increments resetNum. The new resetNum
	 * is persisted only when the coupon id is above -1. Any other state sends nothing.
	 */
	private void requestCouponList() {
		if (NetworkUtil.isConnected()) {

			TZLog.i(TAG, "requestCouponList...start");
			DTCouponType coupon = CouponManager.getInstance()
					.findBasicCoupon();
			if (coupon == null) {
				resetCouponList();
			} else if (coupon.canUse()) {
				fetchCouponList();
			} else if (coupon.canReset()) {
				resetCouponList();
				coupon.resetNum++;
				if (coupon.getCouponId() > -1) {
					CouponDao.updateResetNum(coupon.getCouponId(),
							coupon.resetNum);
				}
			}
		}
	}

	/**
	 * Skipped when offline or while a request is in flight. For example, a country callback two
	 * seconds after the onCreate request is dropped, and a request is allowed again only after
	 * event 1296 arrives or quotaTimer fires after 10 seconds.
	 */
	private void requestProductList() {
		if (NetworkUtil.isConnected()) {
			TZLog.i(TAG, "requestElraniaProductList ");
			if (!productListRequesting) {

				TpClient.getInstance().getVirtualProductList(1);
				productListRequesting = true;
				if (quotaTimer != null) {
					quotaTimer.start();
				}
			}
		}
	}

	/**
	 * The receiver's GET_BALANCE_SUCCESS branch redraws the balance through message 5.
	 */
	private void requestBalance() {
		TpClient.getInstance().getMyBalance();
	}

	/**
	 * Coupon request with flag true, where fetchCouponList sends false.
	 */
	private void resetCouponList() {
		TZLog.i(TAG, "resetCouponList...start");
		final DTGetCouponListCmd command = new DTGetCouponListCmd();
		command.flag = true;
		TpClient.getInstance().getCouponList(command);
	}

	/**
	 * Undoes what onCreate set up: the location callback, the billing connection, the receiver and
	 * event listener registrations, and the Rectangle head-image shape, which goes back to Circle.
	 * Dropping every pending uiHandler message keeps queued work, such as a delayed 62, from
	 * touching released views. quotaTimer.stop assumes onCreate has run.
	 */
	@Override
	public void onDestroy() {
		LocationHelper.getInstance().removeCallback(geoCountryListener);
		billingManager.endConnection();
		this.activity = null;
		super.onDestroy();
		stopRefreshTimer();
		unregisterReceiver(eventReceiver);
		ChatEventDispatcher.getInstance().unregisterListener(this);
		FacebookHeadImageFetcher.setShape(FacebookHeadImageFetcher.Shape.Circle);
		releaseViewTree(findViewById(IdRes.layout_get_credits));
		quotaTimer.stop();
		quotaTimer = null;
		uiHandler.removeCallbacksAndMessages(null);
		System.gc();
	}

	/**
	 * Drops both the coupon and its per-product bonuses from the adapter so rows no longer show
	 * the offer.
	 */
	private void clearCouponAdapter() {
		if (productAdapter != null) {
			productAdapter.setCoupon(null);
			productAdapter.setCreditBonuses(null);
			productAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {

		// Three ids are handled; any other click is ignored.
		int id = v.getId();
		if (id == IdRes.public_ab_back) {
			AnalyticsLogger.getInstance().logEventWithValue("getCredits", "backBtn", 0);
			AdManager.getInstance().resetOfferAdType();

			finish();
		} else if (id == IdRes.get_credits_order_error_btn) {
			AnalyticsLogger.getInstance().logEventWithDetails("get_credits", "get_credits_to_report", null, 0);
			TZLog.i(TAG, "onClick...get_credits_order_error_btn");
			// The pending-order report email carries BillingManager's billing infos.
			ToolsForEmail.sendPurchaseCreditsPendingEmail(this, BillingManager.getInstance().getBillingInfos());

		} else if (id == IdRes.gift_layout) {
			AnalyticsLogger.getInstance().logEventWithValue("getCredits", "giftFriend", 0);

			// If isStateTwo is already true, the gift screen opens directly; otherwise the daily
			// purchased check decides.
			if (AppInfo.getInstance().isStateTwo()) {
				Intent intent = new Intent(PurchaseCreditsActivity.this, GiftCreditsActivity.class);
				startActivity(intent);
			} else {
				queryPurchaseCreditFromServer(true);
			}
		}
	}

	/**
	 * Runs on every onStart and decides gift entry visibility. The local flag is checked first,
	 * then the stored server answer from getTopChat. Failing both, the server is queried when the
	 * last query time is 0 or from another calendar day; in that case visibility is left unchanged
	 * until event 2134 posts message 15. Otherwise the entry is hidden. The balance text is
	 * redrawn at the end.
	 */
	private void setupListeners() {
		giftLayout.setOnClickListener(PurchaseCreditsActivity.this);
		//first, check for local status
		boolean isPstnCalledOneMinuteDuration = AppInfo
				.getInstance().getOnline();
		TZLog.i(TAG,
				"setListener...isPstnCalledOneMinuteDuration="
						+ isPstnCalledOneMinuteDuration
						+ "; isUserEverIAP="
						+ AppInfo.getInstance()
						.isStateTwo());
		if (isPstnCalledOneMinuteDuration) {
			//PSTN call already had been made
			giftLayout.setVisibility(View.VISIBLE);
		} else {
			//Second, check for server's status
			boolean serverPstnCall = AppInfo.getInstance()
					.getTopChat();
			TZLog.i(TAG,
					"setListener...serverPstnCall=" + serverPstnCall);
			if (serverPstnCall) {
				giftLayout.setVisibility(View.VISIBLE);
			} else {
				//query again if necessary
				long heartbeatMillis = AppInfo.getInstance()
						.getHeartbeatTime();
				long currentMillis = System.currentTimeMillis();
				if (heartbeatMillis == 0
						|| !TimeUtils.isSameCalendarDay(heartbeatMillis,
						currentMillis)) {
					TpClient.getInstance().queryHasMadePstnCall();
				} else {
					giftLayout.setVisibility(View.GONE);
				}
			}
		}

		setMyBalanceText();
	}

	/**
	 * The offer texts are hidden first, so every branch that does not show them leaves them
	 * hidden. Coupon work runs only when productResponse has both paymentTypes and
	 * selfProductList. A usable coupon with an empty description is treated like no coupon. For
	 * the title, a lifetime whose hours round up to 24 or more gets the one-day text; otherwise,
	 * for example, 6 rounded-up hours are formatted into the hours text.
	 */
	private void showCoupon() {
		specialOfferTitle.setVisibility(View.GONE);
		specialOfferText.setVisibility(View.GONE);
		if (productResponse == null || productResponse.paymentTypes == null
				|| productResponse.selfProductList == null) {
			TZLog.d(TAG, "showCoupon...productResponse == null");
		} else {
			DTCouponType couponType = CouponManager.getInstance()
					.findBasicCoupon();
			if (couponType == null) {
				TZLog.d(TAG, "showCoupon...couponType == null");
				clearCouponAdapter();
			} else if (couponType.canUse()) {
				TZLog.d(TAG, "showCoupon...couponType.canUse");

				CouponBonusListWrapper.setProductListResponse(productResponse);
				// The cast assumes parseCoupon returns a CouponBonusListWrapper for the basic
				// coupon; any other type throws ClassCastException here.
				CouponBonusListWrapper bean = (CouponBonusListWrapper) CouponManager
						.parseCoupon(couponType);
				String des = bean.toString();
				if (des.isEmpty()) {
					TZLog.d(TAG, "showCoupon...bean == null");
					clearCouponAdapter();
				} else {
					specialOfferTitle.setVisibility(View.VISIBLE);
					if (TimeUtils.toHoursCeil(couponType.lifeTime) >= 24) {
						specialOfferTitle
								.setText(StringIds.more_get_credits_purchase_special_for_one_day);
					} else {
						specialOfferTitle
								.setText(String
										.format(getString(StringIds.more_get_credits_purchase_special),
												String.valueOf(TimeUtils
														.toHoursCeil(couponType.lifeTime))));
					}
					// Raw newlines are collapsed when the text is parsed as HTML, so they are
					// turned into <br> to keep the line breaks.
					des = des.replaceAll("\n", "<br>");
					specialOfferText.setText(Html.fromHtml(des));
					specialOfferText.setVisibility(View.VISIBLE);

					if (productAdapter != null) {
						// The timeout is scheduled only when an adapter exists, so a coupon that
						// arrives before the product list gets no timeout from this call.
						CouponManager.getInstance().scheduleTimeout(couponType);

						productAdapter.setCoupon(couponType);
						productAdapter.setCreditBonuses(bean.getBonusList());
						productAdapter.notifyDataSetChanged();
					} else {
						TZLog.i(TAG,
								"showCoupon...couponType.canUse...adapter == null");
					}
				}
			} else if (couponType.canReset()) {
				TZLog.d(TAG, "showCoupon...couponType.canReset");
				clearCouponAdapter();
				resetCouponList();
				// Same reset bookkeeping as in requestCouponList: resetNum rises in memory and is
				// persisted only for ids above -1.
				couponType.resetNum++;
				if (couponType.getCouponId() > -1) {

					CouponDao.updateResetNum(couponType.getCouponId(),
							couponType.resetNum);
				}
			} else {
				TZLog.d(TAG, "showCoupon...!couponType.canReset");
				clearCouponAdapter();
			}
		}
	}

	private void setMyBalanceText() {
		// A negative balance is clamped before formatting; for example, -0.5 is shown as the
		// formatted value of 0.
		float myBalance = AppInfo.getInstance().computeVolume();
		if (myBalance < 0) {
			myBalance = (float) 0.0;
		}
		TZLog.d(TAG, "setMyBalanceText...myBalance=" + myBalance);
		String balance = CallRatesUtil.formatUnits(myBalance);
		myBalanceText.setText(balance);
	}

	/**
	 * Puts the product area into its loading state; showProductList later hides the loading view
	 * and shows the list.
	 */
	private void showLoadingProduct() {
		TZLog.i(TAG, "showLoadingProduct...");
		productLayout.setVisibility(View.VISIBLE);
		orderErrorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		listLayout.setVisibility(View.GONE);
	}

	@Override
	public void onErrorReceived(int eventType, Object event) {

	}

	@Override
	public void onResultReceived(int eventType, Object event) {
		// Event codes match those registered in onCreate. For 2133 and 2134, an error response
		// changes no stored flag.
		if (eventType == 2134) {
			TZLog.i(TAG, "DTQueryHasMadeCallResponse...");
			DTQueryHasMadeCallResponse response = (DTQueryHasMadeCallResponse) event;
			if (response != null && response.getErrCode() == 0) {
				boolean isPstnCall = response.hasMadeCall;
				TZLog.i(TAG, "DTQueryHasMadeCallResponse...hasMadeCall="
						+ isPstnCall);

				// Storing the answer with its time lets setupListeners skip the query for the rest
				// of the calendar day; message 15 then applies it to the gift entry.
				AppInfo.getInstance().setTopChat(isPstnCall);
				AppInfo.getInstance().setHeartbeatTime(System.currentTimeMillis());

				uiHandler.sendEmptyMessage(15);
			}
		} else if (eventType == 2133) {
			TZLog.i(TAG, "DTQueryHasPurchasedCreditsResponse...");
			DTQueryHasPurchasedCreditsResponse response = (DTQueryHasPurchasedCreditsResponse) event;
			if (response != null && response.getErrCode() == 0) {
				boolean isHasPurchased = response.hasPurchased;
				TZLog.i(TAG, "DTQueryHasPurchasedCreditsResponse...isHasPurchased="
						+ isHasPurchased);
				// Same pattern for the purchased answer, which queryPurchaseCreditFromServer reads
				// the next time.
				AppInfo.getInstance().setForeground(isHasPurchased);
				AppInfo.getInstance().setLastRunTime(System.currentTimeMillis());

				if (isFromGift) {
					uiHandler.sendEmptyMessage(16);
				}
			}

			// Runs whatever the response says, so a failed query still removes the waiting dialog,
			// but then neither the gift screen nor the not-paid dialog appears.
			if (isFromGift) {
				isFromGift = false;
				cancelPendingDialog();
			}
		}//DTGetVirtualProductListResponse
		else if (eventType == 1296) {
			TZLog.i(TAG, "handleEvent, DTGetElraniaProductListResponse");
			// Clears the in-flight guard and stops the timer so it cannot clear the guard of a
			// later request.
			productListRequesting = false;
			quotaTimer.stop();
			DTGetVirtualProductListResponse response = (DTGetVirtualProductListResponse) event;
			handleProductListResponse(response);
		}

	}

	/**
	 * Created with no looper argument while the activity is constructed, so it runs on the main
	 * thread. Its codes are 3 request balance, 5 redraw balance, 6 refresh products, 61 redraw
	 * coupon, 62 clear selection, 7 and 8 error toasts, 15 gift visibility and 16 gift query
	 * result.
	 */
	private final Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 3: {
					requestBalance();
				}
				break;

				case 5: {
					setMyBalanceText();
				}
				break;

				case 6: {
					// With a product list present, Google Play details are loaded, and the flow
					// continues asynchronously into showProductList. Without one, the missing
					// parts are logged and the whole product area is hidden; a null paymentTypes
					// alone does not hide it.
					if (productResponse != null) {
						if (productResponse.selfProductList != null) {
							showProductInfo();
						} else {
							if (productResponse.paymentTypes == null) {
								TZLog.i(TAG,
										"REFRESH_PRODUCT_LIST...productResponse.getPaymentTypes()=null");
							}

							if (productResponse.selfProductList == null) {
								TZLog.i(TAG,
										"REFRESH_PRODUCT_LIST...productResponse.getSelfProductList()=null");
							}
							hideProductViews();

						}
					} else {
						TZLog.i(TAG, "REFRESH_PRODUCT_LIST...productResponse == null");
						hideProductViews();

					}
				}
				break;

				case 61: {
					TZLog.i(TAG, "REFRESH_COUPON_LIST...");
					showCoupon();
				}
				break;

				case 62: {
					clearAdapterSelection();
				}
				break;

				case 7: {
					Toast toast = Toast
							.makeText(
									PurchaseCreditsActivity.this,
									StringIds.more_get_credits_error_not_connect,
									Toast.LENGTH_LONG);
					toast.show();
				}
				break;

				case 8: {
					Toast toast = Toast
							.makeText(
									PurchaseCreditsActivity.this,
									StringIds.more_get_credits_error_invalid,
									Toast.LENGTH_LONG);
					toast.show();
				}
				break;

				case 15:

					// The gift layout is checked for null because this message comes from a server
					// response that can arrive at any time.
					if (PurchaseCreditsActivity.this.giftLayout != null) {
						if (AppInfo.getInstance().getTopChat()) {
							PurchaseCreditsActivity.this.giftLayout
									.setVisibility(View.VISIBLE);
						} else {
							PurchaseCreditsActivity.this.giftLayout
									.setVisibility(View.GONE);
						}
					}
					break;

				case 16: {
					if (AppInfo.getInstance().getForeground()) {
						Intent intent = new Intent(PurchaseCreditsActivity.this,
								GiftCreditsActivity.class);
						PurchaseCreditsActivity.this.startActivity(intent);
					} else {
						// The not-paid dialog is shown only while destroyed is 0; the gift screen
						// is started regardless.
						if (destroyed == 0) {
							DialogUtil.showGiftNoPaidDialog(PurchaseCreditsActivity.this);
						}
					}
				}
				break;

				default:
			}

		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		TZLog.i(TAG, "onActivityResult...start requestCode = " + requestCode + ", resultCode = " + resultCode);
		// The result intent is read only for this request code with RESULT_OK.
		if (requestCode == purchaseRequestCode) {
			if (resultCode == RESULT_OK) {
				String urlStr = data
						.getStringExtra(WebViewHelpActivity.OPEN_URL_EXTRA);
				KeyboardUtil.openUrl(PurchaseCreditsActivity.this, urlStr);
			}
		}
	}

	/**
	 * The order matters here. The layout is set before the views are looked up, and receivers and
	 * event codes are registered before any request so no answer is missed. quotaTimer is created
	 * before checkProductList, because requestProductList starts it. The loading state is shown
	 * before the list can arrive. Location permissions are requested with request code 0.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		TZLog.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		this.activity = this;

		AppInfo.getInstance().updateStepIndex(1);
		AnalyticsLogger.getInstance().logScreenView("get_credits");
		AnalyticsLogger.getInstance().logEventWithDetails("get_credits", "get_credits_view", null, 0);
		AnalyticsLogger.getInstance().logEvent("purchase_credits", "purchase_credits_enter_page");

		setContentView(LayoutRes2.activity_purchase_credits);

		onActivityChanged(this);

		registerReceiver(eventReceiver, new IntentFilter(BroadcastActions.GET_BALANCE_SUCCESS));
		registerReceiver(eventReceiver, new IntentFilter(BroadcastActions.APP_LOGIN_SUCCESS));
		registerReceiver(eventReceiver, new IntentFilter(BroadcastActions.CONNECTED_WITH_SERVER));
		registerReceiver(eventReceiver, new IntentFilter(BroadcastActions.READ_BILLING_DB_FINISH));
		registerReceiver(eventReceiver, new IntentFilter(BroadcastActions.READ_COUPON_DB_INIT));
		registerReceiver(eventReceiver, new IntentFilter(BroadcastActions.READ_COUPON_DB_REREAD));
		registerReceiver(eventReceiver, new IntentFilter(BroadcastActions.INSERT_COUPON_DB_FINISH));
		registerReceiver(eventReceiver, new IntentFilter(BroadcastActions.REFRESH_COUPON_TIMEOUT));
		registerReceiver(eventReceiver, new IntentFilter(BroadcastActions.CLEAR_COUPON_DB_FINISH));

		ChatEventDispatcher.getInstance().registerListener(2134, this);
		ChatEventDispatcher.getInstance().registerListener(2133, this);
		ChatEventDispatcher.getInstance().registerListener(1296, this);

		if (AppInfo.getInstance().getActivated()) {
			AppInfo.getInstance().setActivated(false);
		}

		// Get source of activity
		Intent intent = getIntent();
		if (null != intent) {
			// These extras drive later behavior: referrer and requiredCredits feed sourceTag on
			// product taps, and sourceAction can trigger the PayPal pending dialog in onResume.
			referrer =
					intent.getStringExtra(GaldeRiaHelper.actionExtraKey);
			requiredCredits =
					intent.getIntExtra(GaldeRiaHelper.creditTypeExtraKey, 0);
			sourceAction =
					intent.getStringExtra(GaldeRiaHelper.paypalPendingExtraKey);
		}
		// Releases the in-flight flag when the product list request gets no answer
		quotaTimer = new DTTimer(10000, false, new DTTimer.OnTimerListener() {

			@Override
			public void onTimer(DTTimer timer) {
				productListRequesting = false;
			}
		});
		initViews4();
		showLoadingProduct();
		CouponDao.loadCoupons(1);
		handleIntentExtras();
		PaypalQuota.getInstance().refreshQuotaIfExpired();
		BrainTreeQuota.getInstance().refreshQuotaIfExpired();
		if (!AppInfo.getInstance().isChinaRegion()) {
			LorviLorManager.getInstance().refreshOfferCache();
		}
		// Head images use the rectangle shape while this screen lives; onDestroy switches back to
		// circle.
		FacebookHeadImageFetcher.setShape(FacebookHeadImageFetcher.Shape.Rectangle);
		BillingManager.getInstance().initialize();
		startLocationLookup();
		checkProductList();
		// The video ad views are preloaded only on network type 16 and only when both ad config
		// checks pass.
		if (DTSystemContext.getNetworkType() == 16) {
			if (AdConfig.getInstance().canShowMediabrixAd(AdConfig.VIDEOLISTTYPE.FELLING_LUCKY)
					&& AdConfig.getInstance().canShowAdForListType(17, AdConfig.VIDEOLISTTYPE.FELLING_LUCKY)) {
				MediabrixManager.getSharedManager().loadViews(
						DTApplication.getInstance().getDtActivity());
			}
		}

		// Queried without the gift flow, so only the stored flag and timestamp are refreshed.
		queryPurchaseCreditFromServer(false);
		requestBalance();


		String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION};
		ActivityCompat.requestPermissions(this, permissions, 0);
		FirebaseEvents.INSTANCE.logSelectContent("credit");
	}

	/**
	 * The cast to int drops any fractional amount before the quota check; for example, 9.99 would
	 * be checked as 9. When the quota is short, a dialog shows the maximum and the purchased
	 * amount, and the selection is cleared after 300 ms.
	 */
	final private void checkAndPurchaseUsingGooglePlay(final DTVirtualProduct product, DTCouponType coupon) {
		TZLog.i(TAG, "checkAndPurchaseUsingGooglePlay");
		if (product == null) {
			return;
		}
		int amount = (int) (product.amount);
		if (GooglePlayQuota.getInstance().canBuy(amount)) {
			if (product != null) {
				createGooglePlayOrder(product, coupon);
			}

		} else {

			BillingManager.getInstance().showQuotaNotEnoughDialog(activity, GooglePlayQuota.getInstance().getMaxQuota(), GooglePlayQuota.getInstance().getPurchasedAmount());
			AnalyticsLogger.getInstance().logEventWithDetails("google_play_in_app", "gp_inapp_not_enouht_toast", null, 0);
			TZLog.i(TAG, "Today paypal deal is =" + AppInfo.getInstance().getZoomScale());
			uiHandler.sendEmptyMessageDelayed(62, 300);
		}
	}

	private void checkProductList() {
		TZLog.i(TAG, "checkProductList");
		// A list cached in the BillingManager singleton is reused, so reopening the screen skips
		// the network request.
		if (BillingManager.getInstance().getVirtualProductList() == null) {
			requestProductList();
		} else {
			handleProductListResponse(BillingManager.getInstance().getVirtualProductList());
		}
	}

	@Override
	public void onRestart() {
		TZLog.i(TAG, "onRestart");
		super.onRestart();
		// Balance refresh is limited to one every 120000 ms. If the stored refresh time is older,
		// the balance is requested now; otherwise a timer requests it 2 minutes later.
		if (RefreshPreferences.isTimeExpired(RefreshPreferences.getCreditsRefreshTime(),
				120000L)) {
			requestBalance();
		} else {
			startRefreshTimer();
		}

	}

	@Override
	public void onStart() {
		TZLog.i(TAG, "onStart");
		super.onStart();
		// Gift visibility and the balance text are re-evaluated each time the screen becomes
		// visible.
		setupListeners();
	}

	@Override
	public void onStop() {
		TZLog.i(TAG, "onStop");
		super.onStop();
		stopRefreshTimer();
	}

	@Override
	public void onResume() {
		TZLog.i(TAG, "onResume");
		super.onResume();
		// The dialog appears only when the extra held the key string itself. Clearing sourceAction
		// stops later resumes from showing it again.
		if (sourceAction != null) {
			if (GaldeRiaHelper.paypalPendingExtraKey.equals(sourceAction)) {
				CreditDialogUtil.showPaypalPendingDialog();
				sourceAction = null;
			}
		}
		TZLog.i(TAG, "onResume currentActivity = "
				+ DTApplication.getInstance().getDtActivity());

		// The flag is cleared before handling so the refresh runs only once.
		if (needsProductRefresh) {
			needsProductRefresh = false;
			handleProductListResponse(BillingManager.getInstance().getVirtualProductList());
		}
	}

	@Override
	public void onPause() {
		TZLog.i(TAG, "onPause");
		super.onPause();
		// Clears any highlighted row so it is not still selected when the user comes back.
		clearAdapterSelection();

	}

	@Override
	public void onNewIntent(Intent intent) {
		TZLog.i(TAG, "onNewIntent");
		super.onNewIntent(intent);
		// setIntent comes first because handleIntentExtras reads getIntent().
		setIntent(intent);
		handleIntentExtras();
	}

	private void checkAntiFraud() {
		AntiFraudMgr.getInstance().check();
	}

	private void startRefreshTimer() {
		// Stopping first keeps at most one timer alive; the one-shot timer stops itself before
		// requesting the balance.
		stopRefreshTimer();
		refreshTimer = new DTTimer(120000L,
				false, new DTTimer.OnTimerListener() {
			@Override
			public void onTimer(DTTimer timer) {
				stopRefreshTimer();
				requestBalance();
			}
		});
		refreshTimer.start();
	}

	private void stopRefreshTimer() {
		if (refreshTimer != null) {
			refreshTimer.stop();
			refreshTimer = null;
		}
	}

	private void fetchCouponList() {
		TZLog.i(TAG, "getCouponList...start");
		final DTGetCouponListCmd command = new DTGetCouponListCmd();
		command.flag = false;
		TpClient.getInstance().getCouponList(command);
	}

	/**
	 * Builds the options from the server's payment types, adding a Google Play entry only when
	 * ProductDetails for this product are loaded. With no options, nothing is shown and the guard
	 * flag stays false. Items are matched by their localized label, and only the Google Play label
	 * starts a purchase; the others just close the dialog.
	 */
	private void showPaymentChooseDialog(final DTVirtualProduct product, final int position) {
		if (productResponse == null) {
			return;
		}
		TZLog.i(TAG, "showPaymentChooseDialog, typeList: what is the product's payment type: " + productResponse.paymentTypes);
		ArrayList<String> typeList = PaymentTypeUtil.toStringPaymentList(productResponse.paymentTypes);

		ProductDetails skuDetail = billingManager.findProductDetails(product.getProductId());
		TZLog.d(TAG, "showPaymentChooseDialog, skuDetail:" + skuDetail);
		if (skuDetail != null) {
			typeList.add(DTApplication.getInstance().getString(StringIds.pay_google_play));
		}
		if (typeList.size() == 0) {
			// no payment method available
			TZLog.i(TAG, "showPaymentChooseDialog, paymentArray is null");
			return;
		}
		this.paymentDialogShowing = true;
		final String[] paymentArray = typeList
				.toArray(new String[typeList.size()]);
		TZLog.i(TAG, "showPaymentChooseDialog, paymentArray filter: " + Arrays.toString(paymentArray));
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(getString(StringIds.pay_choose_payment_title));
		builder.setItems(paymentArray, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				PurchaseCreditsActivity.this.paymentDialogShowing = false;
				String paymentItem = paymentArray[which];
				if (paymentItem == null) {
					return;
				}
				if (paymentItem.equals(DTApplication.getInstance().getString(StringIds.pay_google_play))) {
					AnalyticsLogger.getInstance().logEvent("purchase_credits",
							"purchase_credits_google_play_choose");
					onProductClickGooglePlay(position);
				}

			}

		});
		Dialog d = builder.showDialog();
		// A touch outside cancels the dialog, and the cancel listener resets the guard so the next
		// tap can open a new chooser.
		d.setCanceledOnTouchOutside(true);
		d.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				PurchaseCreditsActivity.this.paymentDialogShowing = false;
			}

		});
	}

	/**
	 * Loads Google Play details for the server's in-app product list; the result comes back
	 * through skuDetailsListener.onProductsLoaded into showProductList. Runs on every message 6.
	 */
	private void showProductInfo() {
		TZLog.i(TAG, "showProductInfo");
		ArrayList<DTGPInAppProduct> creditCode = productResponse.gpInAppProductList;
		billingManager.initialize(this, "inapp", creditCode, skuDetailsListener);
	}

	/**
	 * Switches the product area from loading to list. The adapter is created once and updated in
	 * place after that, and the list height is set from its rows. The item click listener is set
	 * again on every call. showCoupon runs last because it needs the adapter in place.
	 */
	private void showProductList(Map<String, ProductDetails> inAppProducts) {
		TZLog.i(TAG, "showProductList, inAppProducts:" + inAppProducts);
		if (productResponse == null) {
			return;
		}
		productLayout.setVisibility(View.VISIBLE);
		orderErrorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		listLayout.setVisibility(View.VISIBLE);
		ArrayList<DTVirtualProduct> productList = productResponse.selfProductList;

		if (productAdapter == null) {
			productAdapter = new CreditsProductAdapter(PurchaseCreditsActivity.this, productList);
			productAdapter.setProductDetails(inAppProducts);
			productListView.setAdapter(productAdapter);
		} else {
			productAdapter.setProducts(productList);
			productAdapter.setProductDetails(inAppProducts);
			productAdapter.notifyDataSetChanged();
		}
		ContactListUtils.setListViewHeightByChildren(productListView);
		productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
			                        int position, long id) {
				// The anti-fraud check runs on every tap, before any analytics or selection work.
				checkAntiFraud();
				DTVirtualProduct item = productAdapter.getItem(position);
				// A missing item counts as amount 200 for the requiredCredits comparison below.
				int amount = (item == null) ? 200 : (int) item.amount;
				TZLog.i(TAG, "onItemClick...position=" + position);
				// Only the first three positions get their own analytics event; every tap also
				// logs the generic click event with the product id.
				switch (position) {
					case 0: {
						AnalyticsLogger.getInstance().logEventWithValue("getCredits", "purchaseProduct1", 0);
					}
					break;

					case 1: {
						AnalyticsLogger.getInstance().logEventWithValue("getCredits", "purchaseProduct2", 0);
					}
					break;

					case 2: {
						AnalyticsLogger.getInstance().logEventWithValue("getCredits", "purchaseProduct3", 0);
					}
					break;

					default:
				}
				AnalyticsLogger.getInstance().logEventFull("purchase_credits",
						"purchase_credits_click_product", item == null ? null : item.getProductId(), 0);

				productAdapter.onItemSelected(position);
				productAdapter.notifyDataSetInvalidated();

				// For example, with requiredCredits 300, a 500-credit product keeps the referrer
				// as sourceTag, while a 200-credit product gets null.
				if (requiredCredits > 0 && requiredCredits <= amount) {
					sourceTag = referrer;
				} else {
					sourceTag = null;
				}

				if (!paymentDialogShowing) {
					showPaymentChooseDialog(item, position);
				}
			}

		});

		showCoupon();
	}

	/**
	 * Hides the whole product area, loading view included, so a failed or empty list shows no
	 * spinner.
	 */
	private void hideProductViews() {
		TZLog.i(TAG, "goneLoadingAndProduct...");
		productLayout.setVisibility(View.GONE);
		orderErrorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		listLayout.setVisibility(View.GONE);
	}

	/**
	 * A null response only logs a failure event. An error code logs its reason and code and leaves
	 * productResponse and the views unchanged, so the loading state stays. Only errCode 0 caches
	 * the list in BillingManager and posts message 6.
	 */
	private void handleProductListResponse(DTGetVirtualProductListResponse response) {
		if (response == null) {
			AnalyticsLogger.getInstance().logEvent("purchase_credits",
					"purchase_credits_get_product_list_fail");
			return;
		}
		TZLog.d(TAG, "handleGetVirtualProductList, response:" + response.toString());
		if (response.getErrCode() == 0) {
			AnalyticsLogger.getInstance().logEvent("purchase_credits",
					"purchase_credits_get_product_list_success");
			BillingManager.getInstance().setVirtualProductList(response);
			productResponse = response;

			uiHandler.sendEmptyMessage(6);
		} else {
			AnalyticsLogger.getInstance().logEventFull("purchase_credits",
					"purchase_credits_get_product_list_fail",
					response.getReason(),
					response.getErrCode());
		}
	}

	/**
	 * Requests the current location with argument 30. The callback object is created once but
	 * added on every call, and onDestroy removes it. Each non-empty country name triggers another
	 * product list request, which the in-flight guard may skip.
	 */
	private void startLocationLookup() {
		LocationHelper.getInstance().getCurrentLocation(30);
		if (geoCountryListener == null) {
			geoCountryListener = new LocationHelper.LocationCallback() {
				@Override
				public void onCountryName(String countryName) {
					TZLog.i(TAG, "getGeoCountryCode coutryName = " + countryName);
					if (countryName != null && !countryName.isEmpty()) {
						requestProductList();
					}
				}

			};
		}
		LocationHelper.getInstance().addCallback(geoCountryListener);
	}

}
