/*
 * Lets a user order, change, renew or move a private number, and shows one of several sub-pages
 * chosen by typeUI. onCreate reads the owned number and the apply candidate from the intent,
 * requests the product list and the balance, and builds the page. Purchase clicks check the
 * balance first, then issue orders through GaldeRiaNumberManager behind a waiting dialog. Server
 * answers come back through ChatEventDispatcher into onResultReceived, and broadcasts reach the
 * handler as message codes. Sub-pages are inflated into a container and kept on the shared
 * TabSwitcher.pageLayoutStack, with the low-balance page pushed over the purchase page and popped
 * back. statusType, jsonAction and credit are set before a number-status check and are read when
 * its answer arrives.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.analytics.AnalyticsLogger;
import app.core.AppInfo;
import app.core.ChatEventDispatcher;
import app.core.OrderPriceManager;
import app.core.ResponseCallback;
import app.dialog2.CustomDialog;
import app.galderia.GaldeRiaDialog;
import app.galderia.GaldeRiaLinkSpan;
import app.galderia.GaldeRiaNumberManager;
import app.galderia.GaldeRiaUtil;
import app.resources.ColorRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.telos.galderia.GaldeRiaHelper;
import app.util.BroadcastActions;
import app.util.CallRatesUtil;
import app.util.CallerIdSettingsHelper;
import app.util.DialogUtil;
import app.util.KeyboardUtil;
import app.util.NetworkUtil;
import app.util.TabSwitcher;

import java.util.ArrayList;

import me.elrania.app.im.datatype.DTGetPrivateNumberListCmd;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTGetVirtualProductListResponse;
import me.syvovik.app.im.datatype.DTOrderPrivateNumberResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.elrania.app.im.datatype.DTVirtualProduct;
import me.elrania.app.im.datatype.GaldeRiaInfoCanApply;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

/**
 * Screen for buying, changing, renewing or transferring a private number. typeUI picks the page.
 * The intent must carry an owned number or an apply candidate; with neither, the activity finishes
 * at once. Sub-pages are inflated into one container and tracked on the shared TabSwitcher.pageLayoutStack
 * stack.
 */
public class GaldeRiaBuyActivity extends DTActivity implements ResponseCallback, OnClickListener{

	public static String TAG = "GaldeRiaBuyActivity";

	public TextView topTitle;
	/**
	 * ownedPhone and applyInfo come from intent extras, and either may be null. Which of them are
	 * set picks the order path in orderPrivateNumber. Owned only renews the number, owned plus
	 * candidate changes the number, and candidate only buys a new one with credits.
	 */
	public GaldeRiaItemOfMine ownedPhone;
	public GaldeRiaInfoCanApply applyInfo;
	/**
	 * Number used in the unavailable dialog and released on a failed type-1 status check. onCreate
	 * takes it from applyInfo when a candidate is present, otherwise from ownedPhone.
	 */
	public String phoneNumber;
	/**
	 * Page selector read from the TypeUI extra, which defaults to 0; showPageForType builds no
	 * page for 0. A failed status check with statusType 1 rewrites it to 13 before the page is
	 * rebuilt through message 5.
	 */
	public int typeUI;
	public String searchCode;
	public boolean transferGiftToOfficial;
	public Activity activity;
	/**
	 * Taken from ownedPhone when present, else from the PayType extra. Among the methods here,
	 * only the us-finish page (typeUI 1) reads this field, mapped through
	 * GaldeRiaUtil.getPayTypeForUi; other methods read the pay type straight from the item.
	 */
	public int payType;
	/**
	 * The sub-page now on top. It is compared with findViewById(private_purchase_low_balance) in
	 * several places to tell whether the low-balance page is showing, which gates the balance
	 * refresh and the order retry.
	 */
	public LinearLayout currentLayout;
	public LinearLayout backLayout;
	/**
	 * These view fields are rebound by whichever init method last inflated a page.
	 * initPremiumLayout binds only the back row, number, credits, purchase button and note, so the
	 * other fields keep whatever an earlier inflate left, or null if there was none.
	 */
	public TextView infoText;
	public TextView phoneNumberText;
	public TextView secondaryText;
	public TextView creditsText;
	public LinearLayout purchaseLayout;
	public ImageView purchaseImage;
	public TextView purchaseText;
	public LinearLayout noteLayout;
	public TextView noteText;
	public LinearLayout topLayout;
	public LinearLayout bottomLayout;
	public Button actionButton;
	public TextView freeHintText;
	public LinearLayout deleteLayout;

	/**
	 * Set only by a product-list answer with error code 0. Until that arrives, getPriceString
	 * falls back to its fixed prices for 200 and 500 credits.
	 */
	public DTGetVirtualProductListResponse  productListResponse = null;
	
	/**
	 * Bound by reloadLowBalanceText; refreshMyBalance writes the current balance into it while the
	 * low-balance page is on top.
	 */
	public TextView lowBalanceText; 
	
	public Button premiumPurchaseButton;
	
	/**
	 * Credits handed to the credits page. They are stored together with jsonAction before a status
	 * check and read only if that check succeeds.
	 */
	public int credit;
	/**
	 * Chooses what the next status answer does. On success, 2 opens the owned number, 1 does
	 * nothing, and any other value opens the credits page with jsonAction. On error, 2 offers a
	 * premium choice, 1 releases the number and shows page 13, and any other value shows the
	 * unavailable dialog.
	 */
	public int statusType = 0;
	/**
	 * An empty action makes gotoGetCreditsViewForJsonAction return without opening anything or
	 * finishing.
	 */
	public String jsonAction = "";
	/**
	 * Read from the from_phone_expired_dialog extra and passed on unchanged to
	 * GaldeRiaMgrGetActivity.
	 */
	public boolean fromExpiredDialog = false;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy. On GET_BALANCE_SUCCESS it posts
	 * message 1, so the balance refresh runs through the handler instead of inside the receiver.
	 */
	public BroadcastReceiver balanceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(BroadcastActions.GET_BALANCE_SUCCESS)) {
				TZLog.i(getTag(), "mBroadcastReceiver...GET_BALANCE_SUCCESS");
				handler.sendEmptyMessage(1); 
			}
		}
	};
	
	/**
	 * Runs work by message code: 1 refreshes the low-balance text and may retry the order, 3
	 * requests the balance again, 5 clears the page stack and rebuilds the page, and 6 redraws the
	 * current page once prices are known. Codes it does not know are ignored. It is bound to the
	 * looper of the thread that builds the activity.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int t = msg.what;
			switch (t) {
			case 1:
				callRefreshMyBalance(GaldeRiaBuyActivity.this);
				break;
			case 3:
				callRequestMyBalance(GaldeRiaBuyActivity.this);
				break;
			
			case 5:
				callResetAndShowPage(GaldeRiaBuyActivity.this);
				break;
			case 6:
				callUpdateCurrentView(GaldeRiaBuyActivity.this);
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Price of the pending purchase in credits, set by showNoUsPage and showPurchasePage. It stays
	 * 0 until one of them runs; showPurchasePage and checkLowBalanceOnRestart then substitute
	 * getBuyWithCreditPrice.
	 */
	public int purchaseCredits = 0;
	/**
	 * Set when the cannot-renew page hands the owned number to another screen, so that onDestroy
	 * keeps the manager's current item for it.
	 */
	public boolean renewStarted = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TZLog.i(TAG, "onCreate...");
		setContentView(LayoutRes2.activity_private_phone_purchase);
		activity = this;
		
		AnalyticsLogger.getInstance().setUserId("private_phone_buy");
		String event = "private_phone_buy_view";
		AnalyticsLogger.getInstance().logEventWithDetails("private_phone", event, null, 0);
		AnalyticsLogger.getInstance().logEventWithValue("GaldeRia", event, 0);
		
		//register broadcast
		registerReceiver(balanceReceiver, new IntentFilter(BroadcastActions.GET_BALANCE_SUCCESS));
		// Registers for the three dispatcher events handled in onResultReceived: 1296 for the
		// product list, 2050 for order results and 2053 for number status. onDestroy removes them
		// with unregisterListener.
		ChatEventDispatcher.getInstance().registerListener(1296, this);
		ChatEventDispatcher.getInstance().registerListener(2050, this);
		ChatEventDispatcher.getInstance().registerListener(2053, this);
		// The product list is fetched without waiting. Until it arrives, prices use the fallbacks
		// in getPriceString, and its arrival redraws the page through message 6.
		requestVirtualProductList();
		
		Intent intent = getIntent();
		if(intent != null) {
			ownedPhone = (GaldeRiaItemOfMine) intent.getSerializableExtra("GaldeRiaItemOfMine");
			applyInfo = (GaldeRiaInfoCanApply) intent.getSerializableExtra("GaldeRiaInfoCanApply");
			typeUI = intent.getIntExtra("TypeUI", 0);
			searchCode = intent.getStringExtra("SearchCode");
			transferGiftToOfficial = intent.getBooleanExtra("TransferGiftToOfficial", false);
			TZLog.i(TAG, "onCreate typeUI = " + typeUI);
			
			fromExpiredDialog = intent.getBooleanExtra("from_phone_expired_dialog", false);
			
			if(this.applyInfo != null){
				GaldeRiaNumberManager.getInstance().getPhoneTypeForApply(this.applyInfo);
			}
				
			// With an owned number a candidate may also be present, as in a number change. The
			// candidate's number then takes precedence for phoneNumber. With neither item the
			// activity finishes without building a page.
			if(ownedPhone != null) {
				phoneNumber = ownedPhone.getPhoneNumber();
				if(applyInfo != null) {
					phoneNumber = applyInfo.phoneNumber;
				}
				payType = ownedPhone.getPayType();
				// The balance is requested before the page is built, so the page first uses the
				// balance AppInfo already holds. When GET_BALANCE_SUCCESS arrives, the low-balance
				// text is updated.
				requestMyBalance();
				resetAndShowPage();
			} else {
				if(applyInfo == null) {
					TZLog.e(TAG, "onCreate GaldeRiaInfoCanApply == null");
					finish();
				} else {
					phoneNumber = applyInfo.phoneNumber;
					// The PayType extra is read only on the candidate-only path; on the owned path
					// the pay type comes from the owned number.
					payType = intent.getIntExtra("PayType", 0);
					requestMyBalance();
					resetAndShowPage();
				}
			}
		} else {
			TZLog.e(TAG, "onCreate intent == null");
			finish();
		}
	}
	
	public static String getTag(){
		return TAG;
	}

	// a gifted number (pay type 3) that is to be transferred to an official one
	public final boolean isTransferGiftPhone(GaldeRiaItemOfMine itemMine){
		// A null item counts as not transferable, so callers can pass ownedPhone without checking
		// it first.
		if(itemMine == null){
			return false;
		}
		int payType = itemMine.getPayType();
		if(payType == 3 && this.transferGiftToOfficial){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * These static forwarders are called from the anonymous listeners below, and each one passes
	 * its arguments straight to the instance method of the given activity. Field getters such as
	 * getPurchaseCredits read the value at call time.
	 */
	public static void callRefreshMyBalance(GaldeRiaBuyActivity ppba){
		ppba.refreshMyBalance();
	}
	
	public static void callRequestMyBalance(GaldeRiaBuyActivity ppba){
		ppba.requestMyBalance();
	}
	
	public static void callResetAndShowPage(GaldeRiaBuyActivity ppba){
		ppba.resetAndShowPage();
	}
	
	public static void callUpdateCurrentView(GaldeRiaBuyActivity ppba){
		ppba.updateCurrentView();
	}
	
	public static void callTransferGiftPhone(GaldeRiaBuyActivity ppba, GaldeRiaItemOfMine itemMine) {
		ppba.transferGiftPhoneToOfficial(itemMine);
	}
	
	public static boolean callCheckMyBalance(GaldeRiaBuyActivity ppba, String logStr, int price){
		return ppba.checkMyBalance(logStr, price);
	}
	
	public static void callSubmitOrder(GaldeRiaBuyActivity ppba, int payFlag, GaldeRiaInfoCanApply item, int price){
		ppba.submitOrder(payFlag, item, price);
	}
	
	public static void callGotoGetCreditsView(GaldeRiaBuyActivity ppba, int credits, int payFlag, GaldeRiaInfoCanApply phoneNumber){
		ppba.gotoGetCreditsView(credits, payFlag,  phoneNumber);
	}

	public static int getPurchaseCredits(GaldeRiaBuyActivity ppba){
		return ppba.purchaseCredits;
	}
	
	public static void callOrderPrivateNumber(GaldeRiaBuyActivity ppba, GaldeRiaItemOfMine itemMine, GaldeRiaInfoCanApply itemApply, int price){
		ppba.orderPrivateNumber(itemMine, itemApply, price);
	}
	
	public static void callOrderPrivateNumberForRenew(GaldeRiaBuyActivity ppba, GaldeRiaItemOfMine itemMine){
		ppba.orderPrivateNumberForRenew(itemMine);
	}
	
	public static void callCheckMineNumberStatus(GaldeRiaBuyActivity ppba, GaldeRiaItemOfMine itemMine){
		ppba.checkMineNumberStatus(itemMine);
	}
	
	public static GaldeRiaItemOfMine getOwnedPhone(GaldeRiaBuyActivity ppba) {
		return ppba.ownedPhone;
	}

	public static Activity getActivity(GaldeRiaBuyActivity ppba){
		return ppba.activity;
	}
	
	public static boolean callIsTransferGiftPhone(GaldeRiaBuyActivity ppba, GaldeRiaItemOfMine itemMine){
		return ppba.isTransferGiftPhone(itemMine);
	}
	
	public static void callOrderPrivateNumberForTwoWeek(GaldeRiaBuyActivity ppba, GaldeRiaItemOfMine itemMine, int price) {
		ppba.orderPrivateNumberForTwoWeek(itemMine, price);
	}

	public static void callGotoCreditsForTwoWeek(GaldeRiaBuyActivity ppba,int credits, GaldeRiaItemOfMine itemMine) {
		ppba.gotoGetCreditsViewForTwoWeek(credits, itemMine);
	}

	/**
	 * Locks the candidate through lockSelectedNumber2 only when the manager's phone type is
	 * neither 3 nor 2 and the item's own phoneType field is 2. For example, manager type 1 with
	 * item.phoneType 2 locks the number, while manager type 2 does not. A null item does nothing.
	 */
	public final void saveApplyNumberIfNeeded(GaldeRiaInfoCanApply item) {
		if (item == null) {
			return;
		}

		int phoneType = GaldeRiaNumberManager.getInstance().getPhoneTypeForApply(item);
		if (phoneType != 3 && phoneType != 2 && item.phoneType == 2) {
			GaldeRiaNumberManager.getInstance().lockSelectedNumber2(item.countryCode, item.areaCode, item.phoneNumber);
		}
	}

	/**
	 * Locks the owned number unless its package service id is DT02001 or DT02002. These are the
	 * same two ids that make showPageForType case 7 show the cannot-renew page for an expired
	 * number.
	 */
	public final void saveMineNumberIfNeeded(GaldeRiaItemOfMine itemMine) {
		if (itemMine == null) {
			return;
		}
		String packageId = itemMine.getPackageServiceId();
		if (!"DT02001".equals(packageId) && !"DT02002".equals(packageId)) {
			GaldeRiaNumberManager.getInstance().lockSelectedNumber2(itemMine.getCountryCode(), itemMine.getAreaCode(), itemMine.getPhoneNumber());
		}
	}

	/**
	 * Sends the order through the manager after showing a waiting dialog. Flag 2 buys the
	 * candidate with credits. Flag 6 changes ownedPhone to the candidate, marked super when typeUI
	 * is 5 or 6; without an owned number it only closes the dialog. A null item or a flag below 1
	 * returns at once, and with no network nothing is shown or sent.
	 */
	public final void submitOrder(int payFlag, final GaldeRiaInfoCanApply item, final int price) {
		if (item == null) {
			TZLog.i(TAG, "orderPrivateNumber, item is null, return.");
			return;
		}
		if (payFlag <= 0) {
			TZLog.i(TAG, "orderPrivateNumber, invalid payFlag, return.");
			return;
		}
		if (NetworkUtil.isNetworkAvailable(this)) {
			startAsyncWait();
			TZLog.i(TAG, "orderPrivateNumber, payFlag:" + payFlag + ", phonenum:" + item.phoneNumber + ", price:" + price);
			if (payFlag == 2) {
				GaldeRiaNumberManager.getInstance().orderNumberForCredit(item, price);
			} else if (payFlag == 6) {
				if (ownedPhone != null) {
					boolean isSuper = typeUI == 5 || typeUI == 6;
					GaldeRiaNumberManager.getInstance().orderNumberForChange(item, ownedPhone, isSuper);
				} else {
					cancelPendingDialog();
				}
			}
		}
	}

	/**
	 * Runs the balance check first; a shortfall opens the low-balance page and sends nothing. Then
	 * the order is chosen by which items exist: owned only renews at price, owned plus candidate
	 * submits flag 6, and candidate only submits flag 2. Example: no owned number, price 200 and a
	 * rounded balance of 150.0 give the low-balance page showing 150.0.
	 */
	public final void orderPrivateNumber(GaldeRiaItemOfMine itemMine, GaldeRiaInfoCanApply itemApply, int price) {
		TZLog.i(TAG, "orderPrivateNumber, itemMine:" + itemMine + "; itemApply:" + itemApply + "; price:" + price);
        if (itemMine != null) {
            if (itemApply == null) {
                if (checkMyBalance("orderPrivateNumber", price)) {
                    orderPrivateNumberForTwoWeek(itemMine, price);
                }
            } else {
                if (checkMyBalance("orderPrivateNumber", price)) {
                    submitOrder(6, itemApply, price);
                }
            }
        } else {
        	if (checkMyBalance("orderPrivateNumber", price)) {
                submitOrder(2, itemApply, price);
            }
        }
	}

	/**
	 * Passes the flag value 10022 through to renewNumber; renewNow passes 1048609 instead.
	 */
	public final void orderRenewal(GaldeRiaItemOfMine itemMine, boolean isSuper, int price) {
		submitRenewOrder(itemMine, isSuper, price, 10022);
	}

	/**
	 * Shared by orderRenewal and renewNow. A null item or an unavailable network returns without
	 * showing the waiting dialog.
	 */
	public final void submitRenewOrder(GaldeRiaItemOfMine itemMine, boolean isSuper, int price, int flags) {
		if (itemMine == null) {
			return;
		}

		if (NetworkUtil.isNetworkAvailable(this)) {
			startAsyncWait();
			GaldeRiaNumberManager.getInstance().renewNumber(itemMine, isSuper, price, flags);
		}
	}

	/**
	 * The price is the item's own order price, and pay types 5 and 6 mark the renewal as super.
	 * The balance is checked first, and a shortfall opens the low-balance page instead of
	 * renewing.
	 */
	public final void orderPrivateNumberForRenew(GaldeRiaItemOfMine itemMine) {
		TZLog.i(TAG, "orderPrivateNumberForRenew");
		if (itemMine == null) {
			return;
		}
		
		int payType = itemMine.getPayType();
		int price = itemMine.getOrderPrice();
		if(checkMyBalance("orderPrivateNumberForRenew", price)) {
			boolean isSuper = (5 == payType || 6 == payType);
			orderRenewal(itemMine, isSuper, price);
		}
	}
	
	/**
	 * Buys the candidate through the manager's special-number order. A null item or an unavailable
	 * network does nothing.
	 */
	public final void submitSpecialNumberOrder(GaldeRiaInfoCanApply item, int price) {
		if (item == null) {
			return;
		}

		if (NetworkUtil.isNetworkAvailable(this)) {
			startAsyncWait();
			GaldeRiaNumberManager.getInstance().orderNumberForSpecial(item, price);
		}
	}

	/**
	 * Called from checkLowBalanceOnRestart for typeUI 5 and 6. After the balance check, an owned
	 * number without a candidate is renewed as super, an owned number with a candidate is changed
	 * with flag 6, and a candidate alone goes to submitSpecialNumberOrder.
	 */
	public final void orderSpecialNumber(GaldeRiaItemOfMine itemMine, final GaldeRiaInfoCanApply itemApply, int price) {
        if (checkMyBalance("orderPrivateNumberForSpecialNum", price)) {
            if (itemMine != null) {
                TZLog.i(TAG, "orderPrivateNumberForSpecialNum...itemMine != null");
                if (itemApply == null) {
                    TZLog.i(TAG, "orderPrivateNumberForSpecialNum...itemApply == null");
                    orderRenewal(itemMine, true, price);
                } else {
                    TZLog.i(TAG, "orderPrivateNumberForSpecialNum...itemApply != null...changeNum");
                    submitOrder(6, itemApply, price);
                }
            } else {
            	TZLog.i(TAG, "orderPrivateNumberForSpecialNum...itemMine == null");
            	submitSpecialNumberOrder(itemApply, price);
            }
        }
	}
	
	/**
	 * Does not check the balance itself; both callers here, orderPrivateNumber and the
	 * out-two-week action button, check it first. The order is sent at the given price through
	 * renewNumberAtOrderPrice.
	 */
	public final void orderPrivateNumberForTwoWeek(GaldeRiaItemOfMine itemMine, int price){
		TZLog.d(TAG, "orderPrivateNumberForTwoWeek, price："+price);
		if (itemMine == null) {
			return;
		}

		if (NetworkUtil.isNetworkAvailable(this)) {
			startAsyncWait();
			GaldeRiaNumberManager.getInstance().renewNumberAtOrderPrice(itemMine, price);
		}
	}
	
	/**
	 * Stores credits and builds a two-week JSON action with phone type 2, then starts a status
	 * check with type 0. A successful check therefore opens the credits page with that action and
	 * finishes this screen.
	 */
	public final void gotoGetCreditsViewForTwoWeek(int credits, GaldeRiaItemOfMine itemMine) {
		TZLog.i(TAG, "gotoGetCreditsViewForTwoWeek credit " + credits + " phoneNumber = "+itemMine.getPhoneNumber());
		this.credit = credits;
		this.jsonAction = GaldeRiaNumberManager.getInstance().buildOutTwoWeekJson(itemMine.getCountryCode(), 
				itemMine.getAreaCode(), itemMine.getPhoneNumber(), 2);
		checkNumberStatus(itemMine.getCountryCode(), itemMine.getAreaCode(), 2, itemMine.getPhoneNumber(), 0);
	}
	
	/**
	 * Status check with type 2: success opens the owned number through openGaldeRiaFromMine, and
	 * failure asks whether to pick a new premium number.
	 */
	public final void checkMineNumberStatus(GaldeRiaItemOfMine itemMine) {
		checkNumberStatus(itemMine.getCountryCode(), itemMine.getAreaCode(), 2, 
				itemMine.getPhoneNumber(), 2);
	}

	/**
	 * Clears the shared stack before building, so the new page becomes its only entry.
	 */
	public final void resetAndShowPage(){
		TabSwitcher.pageLayoutStack.clear();
		showPageForType();
	}
	
	/**
	 * Acts only while the low-balance page is on top. It rewrites the balance line from AppInfo,
	 * then retries the pending order through checkLowBalanceOnRestart, so a balance that now
	 * covers the price continues the order.
	 */
	public final void refreshMyBalance() {
		if(currentLayout != null && currentLayout.equals(findViewById(IdRes.private_purchase_low_balance))) {
			if(lowBalanceText != null) {
				float t = AppInfo.getInstance().computeVolume();
				String s = CallRatesUtil.formatUnits(t);
				TZLog.d(TAG, "refreshMyBalance...myBalance=" + t + "; myBalanceStr=" + s);
				int resId = StringIds.private_phone_buy_low_balance_text1;
				String infoText1 = String.format(getString(resId), s);
				lowBalanceText.setText(infoText1);
			}
			checkLowBalanceOnRestart();
		}
	}
	
	@Override
	public void onResultReceived(int eventId, Object rsp) {
		switch (eventId) {
		case 1296:
			TZLog.i(TAG, "DTGetElraniaProductListResponse...");
			// Closes any waiting dialog raised by startAsyncWait before the answer is read.
			cancelPendingDialog();
			DTGetVirtualProductListResponse response = (DTGetVirtualProductListResponse) rsp;
			// Only an answer with error code 0 is kept. Any other answer leaves
			// productListResponse as it was, and the fallback prices stay in use.
			if(response != null && response.getErrCode() == 0) {		
				productListResponse = response;
				handler.sendEmptyMessage(6);
			}
			break;
		case 2050:
			TZLog.i(TAG, "ORDER_PRIVATE_NUMBER...");
			cancelPendingDialog();
			DTOrderPrivateNumberResponse resp = (DTOrderPrivateNumberResponse) rsp;
			if(resp != null && resp.getErrCode() == 0) {
				// On success, the mute flag is cleared when no caller ids are set. The result
				// screen then opens with the number returned by the server, and this activity
				// finishes.
				resetCallerIdIfNeeded();
				TZLog.i(TAG, "ORDER_PRIVATE_NUMBER...phoneNum=" + resp.getPhoneNumber());
				startMgrGetActivity(ownedPhone, applyInfo, resp.getPhoneNumber());
			} else if(resp != null) {
				int errorCode = resp.getErrCode();
				TZLog.i(TAG, "ORDER_PRIVATE_NUMBER...errCode=" + errorCode);
				AnalyticsLogger.getInstance().logEventWithDetails("private_phone", "private_phone_buy_order_private_number_error", "ErrCode", errorCode);
				AnalyticsLogger.getInstance().logEventWithValue("GaldeRia", "private_phone_buy_order_private_number_error", errorCode);
				// Error 630 shows the unavailable dialog when a number is known. Error 632
				// requests the balance again and opens the low-balance page if it is not already
				// on top. Any other code shows a short toast.
				switch (errorCode) {
				case 630:
					if(phoneNumber != null && !phoneNumber.isEmpty()) {
						GaldeRiaDialog.showPhoneNoUnavailableDialog(this, phoneNumber, searchCode, applyInfo, typeUI);
					}
					break;
				case 632:
					// Message 3 requests the balance again, so the GET_BALANCE_SUCCESS broadcast
					// that follows refreshes the low-balance text.
					handler.sendEmptyMessage(3);
					if(currentLayout != null && currentLayout.equals(findViewById(IdRes.private_purchase_low_balance))) {
						TZLog.i(TAG, "ORDER_PRIVATE_NUMBER...ErrorCode_632...in lowBalance view");
					} else {
						// The required amount comes from typeUI; checkMyBalance then opens the
						// low-balance page when the rounded balance is below it.
						int priceNeeds = GaldeRiaUtil.getAvailableCount(typeUI);
						if (ownedPhone != null) {
							TZLog.i(TAG, "ORDER_PRIVATE_NUMBER...ErrorCode_632...itemMine != null");
							if(applyInfo == null){
								TZLog.i(TAG, "ORDER_PRIVATE_NUMBER...ErrorCode_632...item == null");
								checkMyBalance("ORDER_PRIVATE_NUMBER", priceNeeds);
							} else {
								TZLog.i(TAG, "ORDER_PRIVATE_NUMBER...ErrorCode_632...item != null...changeNum");
								checkMyBalance("ORDER_PRIVATE_NUMBER", priceNeeds);
							}
						} else {
							TZLog.i(TAG, "ORDER_PRIVATE_NUMBER...ErrorCode_632...itemMine == null");
							checkMyBalance("ORDER_PRIVATE_NUMBER", priceNeeds);
						}
					}
					break;
					
				default:
					Toast.makeText(this, StringIds.order_private_phone_failed, Toast.LENGTH_SHORT).show();
					break;
				}
			}
			break;
		case 2053:
			cancelPendingDialog();
			DTRestCallBase resultBase = (DTRestCallBase) rsp;
			TZLog.i(TAG, "STATUS...statusType="+statusType);
			if (resultBase != null&& resultBase.getErrCode() == 0) {	
				AnalyticsLogger.getInstance().logEventWithDetails("private_phone", "private_phone_buy_check_status_ok", null, 0);
				AnalyticsLogger.getInstance().logEventWithValue("GaldeRia", "private_phone_buy_check_status_ok", 0);
				// statusType was set by checkNumberStatus when the request was sent, and decides
				// whether this success opens the owned number or the credits page.
				if(statusType == 2){
					GaldeRiaHelper.openGaldeRiaFromMine(this, ownedPhone);
				}else if(statusType != 1){
					gotoGetCreditsViewForJsonAction();
				}
			} else {
				AnalyticsLogger.getInstance().logEventWithDetails("private_phone", "private_phone_buy_check_status_error", null, 0);
				AnalyticsLogger.getInstance().logEventWithValue("GaldeRia", "private_phone_buy_check_status_error", 0);
				TZLog.i(TAG, "STATUS...err...");
				if(statusType == 2){
					CustomDialog.createWithNoteAndTwoButtons(GaldeRiaBuyActivity.this, 
							getString(StringIds.tip),
							getString(StringIds.telos_private_phone_toll_free_choose_new), null,
							getString(StringIds.cancel), null,
							getString(StringIds.ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface d, int i) {
									// OK opens the premium choose screen with field_select_mode 3
									// and leaves this activity open.
									Intent mtIntent = new Intent(GaldeRiaBuyActivity.this, GaldeRiaChoosePremiumActivity.class);
									mtIntent.putExtra("field_select_mode", 3);
									startActivity(mtIntent);
								}

							});
				}else if(statusType == 1){
					// Releases the number, then switches typeUI to 13 and posts message 5. That
					// clears the stack and shows the other-owned page, whose continue row returns
					// to the choose screen.
					GaldeRiaNumberManager.getInstance().releaseNumber(phoneNumber);
					typeUI = 13;
					handler.sendEmptyMessage(5);
				}else{
					if(phoneNumber != null && !phoneNumber.isEmpty()) {
						GaldeRiaDialog.showPhoneNoUnavailableDialog(this, phoneNumber, searchCode, applyInfo, typeUI);
					}
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Nothing is done here. A waiting dialog from startAsyncWait then ends through its 30-second
	 * timeout unless a result arrives first.
	 */
	@Override
	public void onErrorReceived(int eventId, Object rsp) {
		
	}
	
	/**
	 * Skipped when the network is unreachable, in which case the screen keeps using the fallback
	 * prices.
	 */
	public final void requestVirtualProductList() {
		if(NetworkUtil.isNetworkReachable()) {
			TpClient.getInstance().getVirtualProductList(1);
		}
	}
	
	/**
	 * Skipped when the network is unreachable; the balance then stays as AppInfo last held it.
	 */
	public final void requestMyBalance() {
		if(NetworkUtil.isNetworkReachable()) {
			TpClient.getInstance().getMyBalance();
		}
	}
	
	/**
	 * Builds the page for typeUI. Each case inflates its layout before calling its show method,
	 * because show methods write into the views that the init call just bound. Cases 2 and 3 lock
	 * the candidate first. Values with no case build nothing but still wire backLayout.
	 */
	public final void showPageForType() {
		switch (typeUI) {
	    case 3:
	    	saveApplyNumberIfNeeded(applyInfo);
	    	initBuyLayout();
			showPurchasePage(applyInfo);
			break;
	    case 2:
	    	saveApplyNumberIfNeeded(applyInfo);
	    	initBuyLayout();
			showNoUsPage(applyInfo);
			break;
	    case 1:
	    	// The finish page takes its conditions flag from the pay type field mapped through
	    	// getPayTypeForUi.
	    	int priceType = GaldeRiaUtil.getPayTypeForUi(payType);
	    	initUsFinishLayout(applyInfo, priceType);
	    	break;
	        
		case 5:
			initPremiumLayout();
			showPremiumPage(ownedPhone, applyInfo, 5);
			break;
			
		case 6:
			initPremiumLayout();
			showPremiumPage(ownedPhone, applyInfo, 6);
			break;
			
		case 7:
			if(ownedPhone != null) {
				String packageId = ownedPhone.getPackageServiceId();
				// An unexpired number shows the renew page when it is a gift transfer, and the
				// renew-tip page otherwise. An expired number with package DT02001 or DT02002
				// cannot be renewed. Any other expired number is locked and shows the renew page.
				if (0 == ownedPhone.getIsExpire()){
				    if (isTransferGiftPhone(this.ownedPhone)){
                        saveMineNumberIfNeeded(ownedPhone);
                        initBuyLayout();
                        showRenewPage(ownedPhone);
                    }else{
                        initRenewLowBalanceLayout(ownedPhone);
                    }
                }
                else if ("DT02001".equals(packageId)
                         || "DT02002".equals(packageId)) {
					initCannotRenewLayout();
			    } else {
				    saveMineNumberIfNeeded(ownedPhone);
				    initBuyLayout();
				    showRenewPage(ownedPhone);
			    }
			}
			break;
		case 11:
			initBuyLayout();
			showInTwoWeekPage(GaldeRiaNumberManager.getInstance().
					getNextDaysForTwoWeek(ownedPhone), ownedPhone);
			break;
		case 12:
			saveMineNumberIfNeeded(ownedPhone);
			initBuyLayout();
			showOutTwoWeekPage(ownedPhone);
			break;
		case 13:
			initBuyLayout();
			showOtherOwnedPage(ownedPhone);
			break;
		case 14:
			initCannotRenewLayout();
			break;
			
		default:
			break;
		}
		
		// backLayout keeps the reference bound by the last init method that set it.
		// initRenewLowBalanceLayout, initUsFinishLayout and reloadLowBalanceText bind their own
		// local back views instead.
		if(backLayout != null) {
			backLayout.setOnClickListener(this);
		}
	}
	
	/**
	 * Redraws after the product list arrives so that prices from getPriceString replace the
	 * fallbacks. The low-balance page gets its text rebuilt with the current balance, and pages 2,
	 * 11 and 12 rerun their show method on the views already bound. Other pages are left as they
	 * are.
	 */
	public final void updateCurrentView() {
		if(currentLayout != null && currentLayout.equals(findViewById(IdRes.private_purchase_low_balance))) {
			float t = AppInfo.getInstance().computeVolume();
			String s = CallRatesUtil.formatUnits(t);
			reloadLowBalanceText(s);
		} else {
			switch (typeUI) {
		    case 2:
		    	showNoUsPage(applyInfo);
				break;
		    case 11:
		    	showInTwoWeekPage(GaldeRiaNumberManager.getInstance().
						getNextDaysForTwoWeek(ownedPhone), ownedPhone);
		    	break; 
		    case 12:
		    	showOutTwoWeekPage(ownedPhone);
		    	break;
			default:
				break;
			}
			
			if(backLayout != null) {
				backLayout.setOnClickListener(this);
			}
		}
		
	}
	
	/**
	 * Renews at the item's order price with flags 1048609, not super, and without a balance check.
	 * The renew-tip page uses it when the balance covers the order price within one week of
	 * expiry, or when the number is in its renew window.
	 */
	public void renewNow(GaldeRiaItemOfMine itemMine) {
		if(itemMine == null) {
			return;
		}
		submitRenewOrder(itemMine, false, itemMine.getOrderPrice(), 1048609);
	}
	
	/**
	 * Fills the buy layout for a number in its two-week period. days appears in red in two texts,
	 * with day or days chosen by days > 1, and a fixed 200-credit package is offered. Both buttons
	 * leave this screen after opening their target.
	 */
	public final void showInTwoWeekPage(final int days, final GaldeRiaItemOfMine itemMine) {
		
		topLayout.setVisibility(View.VISIBLE);
		topLayout.setBackgroundResource(ColorRes.gray_white);
		
		bottomLayout.setVisibility(View.VISIBLE);
		creditsText.setVisibility(View.GONE);
		purchaseImage.setVisibility(View.VISIBLE);
		noteLayout.setVisibility(View.GONE);
		
		String s = DtUtil.getFormatedGaldeRiaNumber(itemMine.getPhoneNumber());
		phoneNumberText.setText(s);
		actionButton.setText(StringIds.private_phone_buy_in_two_week_text_btn);
		
		String infoText1;	
		String t1 = String.format("<font color=\"#ff0000\">%d</font>", days);
		int resId = StringIds.private_phone_buy_in_two_week_text1;
		infoText1 = String.format(getString(resId), t1);
		infoText.setText(Html.fromHtml(infoText1));
		
		String secondInfoText;
		// Fixed package size used for both the credits amount and its price. With no product list
		// and a non-CN ISO code, the button text is formatted with 200 and $3.99.
		int priceChecked = 200;
		String dayText;
		String t3 = String.format("<font color=\"#ff0000\">%d</font>", priceChecked);
		String t4 = String.format("<font color=\"#ff0000\">%d</font>", days);
		int resId2 = StringIds.private_phone_buy_in_two_week_text2;
		if(days > 1) {
			dayText = DTApplication.getInstance().getString(StringIds.days);
		} else {
			dayText = DTApplication.getInstance().getString(StringIds.day);
		}
		secondInfoText = String.format(getString(resId2), t3, t4 + dayText);
		secondaryText.setText(Html.fromHtml(secondInfoText));
		secondaryText.setVisibility(View.VISIBLE);
				
		String freeHintText1;	
		int resId3 = StringIds.private_phone_buy_in_two_week_text_free_hint;
		freeHintText1 = String.format(getString(resId3), String.format("<font color=\"#ff0000\">%d</font>", priceChecked));
		freeHintText.setText(Html.fromHtml(freeHintText1));
		

		String text;
		int resIdStr = StringIds.private_phone_buy_free_btn_text;
		String price = getPriceString(priceChecked);
		text = String.format(getString(resIdStr), priceChecked, price);
		purchaseText.setText(text);
		
		actionButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A system country code of 86 opens the credits store; any other code opens the
				// offer wall.
				if(86 == DTSystemContext.getCountryCode()){
					openCreditsStore();
					activity.finish();
				}else{
					openOfferwall();
					activity.finish();
				}
			}
			
		});
		
		purchaseLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openCreditsGeneric();
				activity.finish();
			}
			
		});
	}
	
	/**
	 * The price comes from getBuyWithCreditPrice and is stored in purchaseCredits for a later
	 * low-balance retry. The action button orders with flag 2 after a balance check. The purchase
	 * row instead starts a status check that, on success, opens the credits page for 500 credits
	 * with a no-US buy action.
	 */
	public final void showNoUsPage(final GaldeRiaInfoCanApply item) {
		topLayout.setVisibility(View.VISIBLE);
		topLayout.setBackgroundResource(ColorRes.gray_white);
		
		bottomLayout.setVisibility(View.VISIBLE);
		secondaryText.setVisibility(View.GONE);
		purchaseImage.setVisibility(View.VISIBLE);
		noteLayout.setVisibility(View.GONE);
		infoText.setText(getString(StringIds.private_phone_buy_no_us_text1));	
				
	    String formattedNumber = GaldeRiaUtil.formatApplyNumber(item);
		phoneNumberText.setText(formattedNumber);

		actionButton.setText(StringIds.private_phone_buy_no_us_text_btn);

		
		final int price = GaldeRiaNumberManager.getInstance().getBuyWithCreditPrice();
		purchaseCredits = price;
		// Fixed package offered by the purchase row. Without a product list, getPriceString gives
		// $9.99, or ￥68 for ISO code CN.
		final int obtainedCredits = 500;
		TZLog.i(TAG, "setListenerForNoUS, order, price:" + price);
		
		String purchaseText1;
		String t1 = String.format("<font color=\"#ff0000\">%d</font>", price);
		int resId = StringIds.private_phone_buy_credits;
		purchaseText1 = String.format(getString(resId), t1);
		creditsText.setText(Html.fromHtml(purchaseText1));
				
		String freeHintText1;	
		int resId2 = StringIds.private_phone_buy_no_us_text_free_hint;
		String t2 = String.format("<font color=\"#ff0000\">%d</font>", obtainedCredits);
		freeHintText1 = String.format(getString(resId2), t2);
		freeHintText.setText(Html.fromHtml(freeHintText1));
						
		String text;
		int resIdStr = StringIds.private_phone_buy_free_btn_text;
		String priceString = getPriceString(obtainedCredits);
		text = String.format(getString(resIdStr), obtainedCredits, priceString);
		purchaseText.setText(text);
		
		actionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(callCheckMyBalance(GaldeRiaBuyActivity.this, "setListenerForNoUS", price)) {
					callSubmitOrder(GaldeRiaBuyActivity.this, 2, item, price);
				}
			}
		});
		
		purchaseLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callGotoGetCreditsView(GaldeRiaBuyActivity.this, obtainedCredits, 12, item);
			}
		});
	}
	
	/**
	 * Same pattern as showNoUsPage for an owned number past its two weeks. The action button
	 * renews through the two-week order after a balance check, and the purchase row prepares a
	 * two-week credits action. This page does not set purchaseCredits.
	 */
	public final void showOutTwoWeekPage(final GaldeRiaItemOfMine itemMine) {
		topLayout.setVisibility(View.VISIBLE);
		topLayout.setBackgroundResource(ColorRes.gray_white);
		
		bottomLayout.setVisibility(View.VISIBLE);
		secondaryText.setVisibility(View.GONE);
		purchaseImage.setVisibility(View.VISIBLE);
		noteLayout.setVisibility(View.GONE);
		topTitle.setText(StringIds.private_phone_renew_phone_num);
		
		infoText.setText(StringIds.private_phone_buy_out_two_week_text1);
        String s = DtUtil.getFormatedGaldeRiaNumber(itemMine.getPhoneNumber());
		phoneNumberText.setText(s);
		
		actionButton.setText(StringIds.private_phone_buy_out_two_week_text_btn);

		
		final int price = GaldeRiaNumberManager.getInstance().getBuyWithCreditPrice();
		final int obtainedCredits = 500;
		
		String purchaseText1;
		String t1 = String.format("<font color=\"#ff0000\">%d</font>", price);
		int resId = StringIds.private_phone_buy_credits;
		purchaseText1 = String.format(getString(resId), t1);
		creditsText.setText(Html.fromHtml(purchaseText1));
				
		String freeHintText1;	
		int resId2 = StringIds.private_phone_buy_no_us_text_free_hint;
		String t2 = String.format("<font color=\"#ff0000\">%d</font>", obtainedCredits);
		freeHintText1 = String.format(getString(resId2), t2);
		freeHintText.setText(Html.fromHtml(freeHintText1));
						
		String text;
		int resIdStr = StringIds.private_phone_buy_free_btn_text;
		String priceString = getPriceString(obtainedCredits);
		text = String.format(getString(resIdStr), obtainedCredits, priceString);
		purchaseText.setText(text);
		
		actionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TZLog.i(getTag(), "setListenerForOutTwoWeek...Click");
				if(callCheckMyBalance(GaldeRiaBuyActivity.this, "setListenerForOutTwoWeek", price)) {
					callOrderPrivateNumberForTwoWeek(GaldeRiaBuyActivity.this, itemMine, price);
				}
			}
		});
		
		purchaseLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callGotoCreditsForTwoWeek(GaldeRiaBuyActivity.this, obtainedCredits, itemMine);
			}
		});
	}
	
	/**
	 * Hides the bottom section, the action button and the price. The purchase row becomes a
	 * Continue row that opens the choose screen and finishes this one.
	 */
	public final void showOtherOwnedPage(final GaldeRiaItemOfMine mine) {
		topLayout.setVisibility(View.VISIBLE);
		topLayout.setBackgroundResource(ColorRes.bg_default);
		
		bottomLayout.setVisibility(View.GONE);
		noteLayout.setVisibility(View.GONE);
		
		infoText.setText(StringIds.private_phone_buy_out_two_week_text1);
        String s = DtUtil.getFormatedGaldeRiaNumber(mine.getPhoneNumber());
		phoneNumberText.setText(s);
		
		secondaryText.setVisibility(View.VISIBLE);
		secondaryText.setText(StringIds.private_phone_buy_out_two_week_other_owned_text2);
		
		actionButton.setVisibility(View.GONE);
		creditsText.setVisibility(View.GONE);
		purchaseImage.setVisibility(View.GONE);
		purchaseText.setText(StringIds.btn_continue);
		purchaseLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startChooseActivity();
			}
		});
	}
	
	/**
	 * Fills the premium layout for typeUI 5 or 6 with the candidate's number if there is one, else
	 * the owned number, whose order price then replaces the count from getNumberCount. The
	 * purchase button acts only for an owned number, starting a type-2 status check.
	 */
	public final void showPremiumPage(final GaldeRiaItemOfMine itemMine, final GaldeRiaInfoCanApply applyInfo, 
			int payFlags) {
		int priceNeeds = GaldeRiaUtil.getNumberCount(payFlags);
		if(applyInfo != null){
			phoneNumberText.setText(GaldeRiaUtil.formatApplyNumber(applyInfo));
			GaldeRiaNumberManager.getInstance().getPhoneTypeForApply(applyInfo);
		}else if(itemMine != null){
			String s = DtUtil.getFormatedGaldeRiaNumber(itemMine.getPhoneNumber());
			phoneNumberText.setText(s);			
			GaldeRiaNumberManager.getInstance().getPhoneTypeForMine(itemMine);
			priceNeeds = itemMine.getOrderPrice();
		}
		getResources().getString(StringIds.private_phone_buy_hint_text,
				String.format("<font color=\"#ff0000\">%s</font>", priceNeeds));
		
		String purchaseText1;
		String t1 = String.format("<font color=\"#ff0000\">%s</font>", "$9.99");
	    int resId = StringIds.telos_private_phone_buy_hint_text;
		purchaseText1 = getString(resId,t1);
		// Newlines in the resource text become <br>, because Html.fromHtml treats raw line breaks
		// as plain whitespace.
		purchaseText1 = purchaseText1.replaceAll("\n","<br>");
		creditsText.setText(Html.fromHtml(purchaseText1));
		
		String linkText =  getString(StringIds.private_phone_us_note_cretain);
		String note =  String.format(getString(StringIds.private_phone_us_note_tip), linkText);
		
		ClickableSpan span = new ApplyLinkSpan(this, itemMine, applyInfo, payFlags);
		SpannableString spannableString = GaldeRiaUtil.setSpanOnText(span, note, linkText);
		if (applyInfo != null) {
			spannableString = GaldeRiaUtil.setSpanOnText(span, note, linkText);
		} else if (itemMine != null) {
			// With only an owned number, the note link opens the conditions screen through
			// ConditionsLinkSpan with renew off instead of ApplyLinkSpan.
			ClickableSpan conditionsLinkSpan = new ConditionsLinkSpan(this, itemMine, false);
			spannableString = GaldeRiaUtil.setSpanOnText(conditionsLinkSpan, note, linkText);
		}
		// setSpanOnText can return null; the note text is then left as the layout set it.
		if(spannableString != null) {
			noteText.setText(spannableString);
			noteText.setHighlightColor(Color.TRANSPARENT);
			noteText.setMovementMethod(LinkMovementMethod.getInstance());
		}
		
		premiumPurchaseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemMine != null) {
					callCheckMineNumberStatus(GaldeRiaBuyActivity.this, itemMine);
				}
			}
			
		});
			
	}
	
	/**
	 * Rebuilds the page only when the buy container is on top again after the low-balance page was
	 * popped. The check is by id, so any layout inflated under private_purchase_buy counts.
	 */
	public void refreshPurchaseView() {
		if (currentLayout != null && currentLayout.getId() == IdRes.private_purchase_buy) {
			showPageForType();
		}
	}
	
	/**
	 * Fills the buy layout for a candidate. Price and conditions flag both depend on the manager's
	 * phone type, and the purchase row orders with the price held in purchaseCredits when clicked.
	 */
	public final void showPurchasePage(final GaldeRiaInfoCanApply item) {
		TZLog.i(TAG, "setListenerForPurchase, packageServiceId:" + item.packageServiceId + ", cc:" + item.countryCode);
		topLayout.setVisibility(View.VISIBLE);
		topLayout.setBackgroundResource(ColorRes.bg_default);
		
		bottomLayout.setVisibility(View.GONE);
		infoText.setText(getString(StringIds.private_phone_buy_no_us_text1));	
				
		String formattedNumber = GaldeRiaUtil.formatApplyNumber(item);
		phoneNumberText.setText(formattedNumber);
				
		secondaryText.setVisibility(View.VISIBLE);
		secondaryText.setText(StringIds.private_phone_buy_no_us_text_btn);		
		actionButton.setVisibility(View.GONE);
						
		String tempStr = getString(StringIds.private_phone_buy_credits);
		int phoneType = GaldeRiaNumberManager.getInstance().getPhoneTypeForApply(item);
		TZLog.i(TAG, "setListenerForPurchase, galdeRiaType:" + phoneType);
		// extra info for the conditions page, depends on the phone type
		int payFlags = 3;
		if (phoneType == 3) {
			purchaseCredits = OrderPriceManager.getInstance().getPriceType3();
			tempStr = getString(StringIds.private_phone_buy_credits_per_month);
			payFlags = 9;
		} else if (phoneType == 2) {
			purchaseCredits = OrderPriceManager.getInstance().getPriceType2();
			tempStr = getString(StringIds.private_phone_buy_credits_per_month);
			payFlags = 8;
		} else if (phoneType == 5) {
			purchaseCredits = OrderPriceManager.getInstance().getPriceType5();
			tempStr = getString(StringIds.private_phone_buy_credits_per_month);
			payFlags = 11;
		} else if (phoneType == 9) {
			purchaseCredits = OrderPriceManager.getInstance().getPriceType9();
			tempStr = getString(StringIds.private_phone_buy_credits_per_month);
			payFlags = 11;
		} else if (phoneType == 6) {
			purchaseCredits = OrderPriceManager.getInstance().getPriceType6();
			payFlags = 13;
			tempStr = getString(StringIds.private_phone_buy_credits_per_month);
		} else if (phoneType == 7) {
			purchaseCredits = OrderPriceManager.getInstance().getPriceType7();
			payFlags = 14;
			tempStr = getString(StringIds.private_phone_buy_credits_per_month);
		} else if (phoneType == 8) {
			purchaseCredits = OrderPriceManager.getInstance().getPriceType8();
			payFlags = 15;
			tempStr = getString(StringIds.private_phone_buy_credits_per_month);
		} else if (phoneType == 10) {
			purchaseCredits = OrderPriceManager.getInstance().getPriceType10();
			tempStr = getString(StringIds.private_phone_buy_credits_per_month);
			payFlags = 9;
		} else if (phoneType == 11) {
			purchaseCredits = OrderPriceManager.getInstance().getPriceType11();
			tempStr = getString(StringIds.private_phone_buy_credits_per_month);
			payFlags = 9;
		}

		TZLog.i(TAG, "setListenerForPurchase, purchaseCredits:" + purchaseCredits);
		// 0 here means neither OrderPriceManager nor an earlier page supplied a price, so the
		// general credit price is used.
		if (purchaseCredits == 0) {
			purchaseCredits = GaldeRiaNumberManager.getInstance().getBuyWithCreditPrice();
		}
		TZLog.i(TAG, "setListenerForPurchase, purchaseCredits:" + purchaseCredits);

		String purchaseText1;
		String t1 = String.format("<font color=\"#ff0000\">%d</font>", purchaseCredits);
		purchaseText1 = String.format(tempStr, t1);
		creditsText.setText(Html.fromHtml(purchaseText1));
		
		noteLayout.setVisibility(View.VISIBLE);
		
		String noteFormat =  getString(StringIds.private_phone_us_note_tip);
		String linkText =  getString(StringIds.private_phone_us_note_cretain);
		String noteStr = String.format(noteFormat, linkText);
		GaldeRiaLinkSpan span = new GaldeRiaLinkSpan(this, payFlags);
		SpannableString spannableString = GaldeRiaUtil.setSpanOnText(span, noteStr, linkText);
		// Without a span, the link is drawn as underlined blue HTML, and the whole note row opens
		// the conditions screen with the same flag.
		if(spannableString == null) {
			TZLog.i(TAG, "initGaldeRiaUsFinish...spanStr == null");
			String spannableStr = String.format(noteFormat, String.format("<font color=\"#008ef0\"" + " style=\"TEXT-DECORATION: underline\"" + ">"+ "%1$s" + "</font>", linkText));
			noteText.setText(Html.fromHtml(spannableStr));
			final int extraInfo = payFlags;
			noteLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					GaldeRiaDialog.openGaldeRiaConditions(GaldeRiaBuyActivity.this,extraInfo);
				}
				
			});
		} else {
			noteText.setText(spannableString);
			noteText.setHighlightColor(Color.TRANSPARENT);
			noteText.setMovementMethod(LinkMovementMethod.getInstance());
		}
		
		purchaseImage.setVisibility(View.GONE);
		purchaseText.setText(StringIds.private_phone_purchase_btn_text);		
		purchaseLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// purchaseCredits and ownedPhone are read at click time, so a price updated after
				// this listener was set is the one ordered.
				callOrderPrivateNumber(GaldeRiaBuyActivity.this, 
						getOwnedPhone(GaldeRiaBuyActivity.this), item, getPurchaseCredits(GaldeRiaBuyActivity.this));
			}
		});		
	}
	
	/**
	 * Fills the buy layout for renewing an owned number. Pay types 5 and 6 show the count from
	 * getPurchasableCount; others show the item's order price. The purchase row transfers a gifted
	 * number when isTransferGiftPhone holds, and renews it otherwise.
	 */
	public final void showRenewPage(final GaldeRiaItemOfMine itemMine) {
		TZLog.d(TAG, "setListenerForRenew");
		topLayout.setVisibility(View.VISIBLE);
		topLayout.setBackgroundResource(ColorRes.bg_default);
		
		bottomLayout.setVisibility(View.GONE);
		topTitle.setText(StringIds.private_phone_renew_phone_num);
		infoText.setText(getString(StringIds.private_phone_buy_no_us_text1));	
				
		String formattedNumber = DtUtil.getFormatedGaldeRiaNumber(itemMine.getPhoneNumber());
		phoneNumberText.setText(formattedNumber);
				
		secondaryText.setVisibility(View.VISIBLE);
		secondaryText.setText(StringIds.private_phone_buy_no_us_text_btn);		
		actionButton.setVisibility(View.GONE);
		final int price;
		if (itemMine.getPayType() == 5 || itemMine.getPayType() == 6){
			price = GaldeRiaUtil.getPurchasableCount(itemMine.getPayType());
		}else{
			price = itemMine.getOrderPrice();
		}

		String purchaseText1;
		String t1 = String.format("<font color=\"#ff0000\">%d</font>", price);
		int resId = StringIds.private_phone_buy_credits;
		purchaseText1 = String.format(getString(resId), t1);
		creditsText.setText(Html.fromHtml(purchaseText1));
		
		noteLayout.setVisibility(View.VISIBLE);		
		String note =  getString(StringIds.private_phone_us_note_tip);
		String linkText =  getString(StringIds.private_phone_us_note_cretain);
		note = String.format(note, linkText);
		ConditionsLinkSpan span = new ConditionsLinkSpan(activity, itemMine, true);
		SpannableString spannableString = GaldeRiaUtil.setSpanOnText(span, note, linkText);
		if(spannableString != null) {
			noteText.setText(spannableString);
			noteText.setHighlightColor(Color.TRANSPARENT);
			noteText.setMovementMethod(LinkMovementMethod.getInstance());
		}
		
		purchaseImage.setVisibility(View.GONE);
		purchaseText.setText(StringIds.private_phone_purchase_btn_text);		
		purchaseLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TZLog.i(getTag(), "setListenerForRenew...Purchase Click");
				if(callIsTransferGiftPhone(GaldeRiaBuyActivity.this, itemMine)){
					callTransferGiftPhone(GaldeRiaBuyActivity.this, itemMine);
				}else{
					callOrderPrivateNumberForRenew(GaldeRiaBuyActivity.this, itemMine);
				}
			}
			
		});
		
		// The delete row goes through onClick by its id private_buy_delete, which asks for
		// confirmation before deleting.
		deleteLayout.setVisibility(View.VISIBLE);
		deleteLayout.setOnClickListener(this);		
		
		TZLog.i(TAG, "show delete button " + deleteLayout.getVisibility());
	}
	
	
	/**
	 * Shows a waiting dialog for at most 30000 ms. Unless cancelPendingDialog closes it first, the
	 * timeout replaces it with the network error dialog. Callers start it only after the network
	 * check passes.
	 */
	public final void startAsyncWait(){
		showTimedDialogSimple(30000, StringIds.wait, new TimeoutListener() {
			
			@Override
			public void onTimeout() {
				DialogUtil.showNetworkHttpErrorDialog();
			}
		});
	}
	
	/**
	 * The price is the item's order price, or getBuyWithCreditPrice when that is 0. The transfer
	 * order is sent only after the balance check and the network check pass; a shortfall opens the
	 * low-balance page instead.
	 */
	public final void transferGiftPhoneToOfficial(final GaldeRiaItemOfMine itemMine){
	    TZLog.d(TAG, "transferGiftPhoneToOfficial");
		if(itemMine == null){
			return;		
		}
		int priceNeeds = itemMine.getOrderPrice();
		if (0 == priceNeeds){
            priceNeeds = GaldeRiaNumberManager.getInstance().getBuyWithCreditPrice();
        }
		TZLog.d(TAG, "transferGiftPhoneToOfficial, orderPrice:"+priceNeeds);
		if(checkMyBalance("transferGiftPhoneToOfficial", priceNeeds)) {
			if (NetworkUtil.isNetworkAvailable(this)) {
				startAsyncWait();
				TZLog.d(TAG, "transferGiftPhoneToOfficial, start order");
				GaldeRiaNumberManager.getInstance().orderNumberForTwoWeekToOfficial(itemMine);
			}
		}
	}
	
	/**
	 * With no caller ids configured, clears the muted flag in AppInfo; with any ids present, the
	 * flag is left as it is.
	 */
	public final void resetCallerIdIfNeeded() {
		if( CallerIdSettingsHelper.getCallerIds().length == 0)
		{
			AppInfo.getInstance().updateMuted(false);
		}
	}

	/**
	 * Back button/operation, also used for the physical back key.
	 */
	public void handleBack() {
		// Without a candidate the screen just closes. With one, pages 11 to 13 close, pages 5 and
		// 6 return to the premium choose screen, and other pages close for phone types 1 and 2 or
		// open the UK apply screen with that phone type.
		if( applyInfo == null )
		{
			finish();
		}
		else
		{
			if ((typeUI == 11)
					|| (typeUI == 12)
					|| (typeUI == 13)) {
				finish();
			} else {
				if ((typeUI == 5)
						|| (typeUI == 6)) {
					startPremiumChooseActivity();
				} else if (applyInfo != null) {
					int phoneType = GaldeRiaNumberManager.getInstance().getPhoneTypeForApply(applyInfo);
					if ((phoneType == 1)
							|| (phoneType == 2)) {
						finish();
					} else {
						startApplyUkActivity(phoneType);
					}
				}
			}
		}
	}
		
	/**
	 * Called from onRestart and after a balance refresh, and acts only while the low-balance page
	 * is on top. It retries the order matching typeUI. If the balance is still short,
	 * checkMyBalance keeps the low-balance page and rewrites its text.
	 */
	public final void checkLowBalanceOnRestart() {
		if(currentLayout != null && currentLayout.equals(findViewById(IdRes.private_purchase_low_balance))) {
			TZLog.i(TAG, "checkLowBalanceForOnRestart...typeUI=" + typeUI);
			int needCredits;
			// Pages 5 and 6 retry the special order priced by getNumberCount. Page 7 retries the
			// renewal unless the number is a gift transfer. A gift transfer on any other page
			// retries the transfer, and everything else goes through orderPrivateNumber.
			if (typeUI == 5){
				needCredits = GaldeRiaUtil.getNumberCount(5);
				orderSpecialNumber(ownedPhone, applyInfo, needCredits);
			}else if(typeUI == 6){
				needCredits = GaldeRiaUtil.getNumberCount(6);
				orderSpecialNumber(ownedPhone, applyInfo, needCredits);
			}else if(typeUI == 7 && !isTransferGiftPhone(this.ownedPhone)){
				orderPrivateNumberForRenew(ownedPhone);
			}else if (isTransferGiftPhone(this.ownedPhone)){
                transferGiftPhoneToOfficial(ownedPhone);
            } else {
            	if (purchaseCredits == 0) {
					purchaseCredits = GaldeRiaNumberManager.getInstance().getBuyWithCreditPrice();
				}
				orderPrivateNumber(ownedPhone, applyInfo, purchaseCredits);
            }
		}
	}

	
	/**
	 * Compares the rounded balance with price using Float.compare, so an equal balance passes:
	 * 200.0 against 200 returns true. Below the price it opens or refreshes the low-balance page
	 * with the rounded balance as text and returns false, and callers then skip the order.
	 */
	public final boolean checkMyBalance(String logStr, int price) {
		float t = AppInfo.getInstance().computeVolume();
		
		t = CallRatesUtil.calcUnitsRounded(t);
		TZLog.i(TAG, "checkMyBalance, logStr" + logStr + "; price:" + price + "; myBalance:" + t);
		if(Float.compare(t, price) >= 0) {
			return true;
		}
		String s = "" + t;
		reloadLowBalanceText(s);
		return false;
	}
	
	/**
	 * statusType is stored only when the request is actually sent. With no network nothing
	 * happens, and the previous statusType stays for the next status answer.
	 */
	public final void checkNumberStatus(int countryCode, int areaCode, int phoneType, String phoneNumber, int type) {
		TZLog.i(TAG, "checkNumberStatus number = " + phoneNumber + " statusType = " + type
				+ " phoneType = " + phoneType);
		if (NetworkUtil.isNetworkAvailable(GaldeRiaBuyActivity.this)) {
			startAsyncWait();
			statusType = type;
			GaldeRiaNumberManager.getInstance().checkNumberStatus(countryCode, areaCode, phoneType, phoneNumber);
		}
	}
	
	/**
	 * Searches the fetched products for one whose amount equals num; the last match wins and gives
	 * the currency symbol followed by the price. Without a match, fixed fallbacks cover 200 and
	 * 500 in yuan for ISO code CN and dollars otherwise. Example: num 500, no list and ISO code US
	 * give $9.99. Other amounts give an empty string.
	 */
	public final String getPriceString(int num) {
		String s = "";
		if(this.productListResponse != null) {
			ArrayList<DTVirtualProduct> l = this.productListResponse.selfProductList;
			// Products are read only when the response also carries payment types.
			if(l != null && this.productListResponse.paymentTypes != null) {
				for(DTVirtualProduct p : l) {
					if(p.amount == num) {
						String a = KeyboardUtil.getCurrencySymbol(p.currency) + p.price;
						s = a;
					}
				}
			}
		}
		
		if(s == null || s.isEmpty()) {
			String isoCode = DTSystemContext.getISOCode();
			if("CN".equals(isoCode) || "cn".equals(isoCode)) {
				if(num == 200) {
					s = "￥25";
				} else if(num == 500) {
					s = "￥68";
				}
			} else {
				if(num == 200) {
					s = "$3.99";
				} else if(num == 500) {
					s = "$9.99";
				}
			}
		}
		
		return s;
	}
	
	/**
	 * Inflates the buy layout into the private_purchase_buy container, pushes it onto the shared
	 * stack and rebinds every buy-page view field. The buy show methods rely on running after
	 * this.
	 */
	public final void initBuyLayout() {
		TZLog.i(TAG, "initGaldeRiaBuy");
		
		TabSwitcher.inflateIntoGroup(GaldeRiaBuyActivity.this, 
				IdRes.private_purchase_buy, LayoutRes2.activity_private_phone_buy);
		
		currentLayout = (LinearLayout) findViewById(IdRes.private_purchase_buy);
		TabSwitcher.pushLayout(TabSwitcher.pageLayoutStack, currentLayout);
		backLayout = (LinearLayout) findViewById(IdRes.private_buy_back);
		topTitle = (TextView) findViewById(IdRes.private_buy_top_title);
		topLayout = (LinearLayout) findViewById(IdRes.private_buy_top_layout);
		bottomLayout = (LinearLayout) findViewById(IdRes.private_buy_bottom_layout);
		infoText = (TextView) findViewById(IdRes.private_buy_text_1);
		phoneNumberText = (TextView) findViewById(IdRes.private_buy_text_phone);
		secondaryText = (TextView) findViewById(IdRes.private_buy_text_2);
		creditsText = (TextView) findViewById(IdRes.private_buy_text_credits);
		actionButton = (Button) findViewById(IdRes.private_buy_text_btn);
		freeHintText = (TextView) findViewById(IdRes.private_buy_free_hint_text);
		purchaseLayout = (LinearLayout) findViewById(IdRes.private_buy_purchase);
		purchaseImage = (ImageView) findViewById(IdRes.private_buy_purchase_img);
		purchaseText = (TextView) findViewById(IdRes.private_buy_purchase_text);
		noteLayout = (LinearLayout) findViewById(IdRes.private_buy_note_layout);
		noteText = (TextView) findViewById(IdRes.private_buy_note_tip);
		deleteLayout = (LinearLayout) findViewById(IdRes.private_buy_delete);
	}

	/**
	 * Inflates the cannot-renew page and shows ownedPhone's number, so it needs an owned number.
	 * The back, continue and delete views all go through onClick.
	 */
	public final void initCannotRenewLayout() {
		TZLog.i(TAG, "initUKCanotRenewPage");
		
		TabSwitcher.inflateIntoGroup(GaldeRiaBuyActivity.this, 
				IdRes.private_purchase_buy, LayoutRes2.activity_private_phone_canot_renew);
		currentLayout = (LinearLayout) findViewById(IdRes.private_purchase_buy);
		TabSwitcher.pushLayout(TabSwitcher.pageLayoutStack, currentLayout);

		backLayout = (LinearLayout) findViewById(IdRes.private_canot_renew_back);
		TextView phoneNumber = (TextView) findViewById(IdRes.private_phone_canot_renew_number);
		Button continueBtn = (Button) findViewById(IdRes.private_phone_canot_renew_continue);

		String formatedPhoneNumber = DtUtil.getFormatedGaldeRiaNumber(ownedPhone.getPhoneNumber());
		phoneNumber.setText(formatedPhoneNumber);
		backLayout.setOnClickListener(this);
		continueBtn.setOnClickListener(this);
		((LinearLayout) findViewById(IdRes.private_canot_renew_delete)).setOnClickListener(this);
	}
	
	/**
	 * Inflates and pushes the low-balance page only if it is not already on top. Repeat calls just
	 * rebind and rewrite the texts, so each visit adds one stack entry. The back row pops back to
	 * the purchase page instead of closing the screen.
	 */
	public final void reloadLowBalanceText(String myBalanceStr) {
		TZLog.i(TAG, "initGaldeRiaLowBalance, myBalanceStr:" + myBalanceStr);
		
		if(currentLayout != null && currentLayout.equals(findViewById(IdRes.private_purchase_low_balance))) {
			TZLog.i(TAG, "initGaldeRiaLowBalance...refresh");
		} else {
			TZLog.i(TAG, "initGaldeRiaLowBalance...init add");
			
			TabSwitcher.inflateIntoGroup(GaldeRiaBuyActivity.this, 
					IdRes.private_purchase_low_balance, LayoutRes2.activity_private_phone_low_balance);
			currentLayout = (LinearLayout) findViewById(IdRes.private_purchase_low_balance);
			TabSwitcher.pushLayout(TabSwitcher.pageLayoutStack, currentLayout);
		}
		LinearLayout backLayout = (LinearLayout) findViewById(IdRes.private_low_back);
		lowBalanceText = (TextView) findViewById(IdRes.private_low_tip);
		Button btn1 = (Button) findViewById(IdRes.private_low_earn_btn);
		TextView buyText = (TextView) findViewById(IdRes.private_low_buy_text);
		buyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		buyText.getPaint().setAntiAlias(true);
		
		String infoText1;
		// The balance text passes through KeyboardUtil.formatBalanceText and is shown in red; the
		// buy link offers 200 credits priced by getPriceString.
		String t1 = String.format("<font color=\"#ff0000\">%s</font>", KeyboardUtil.formatBalanceText(myBalanceStr));
		int resId = StringIds.private_phone_buy_low_balance_text1;
		infoText1 = String.format(getString(resId), t1);
		infoText1 = infoText1.replaceAll("\n","<br>");
		lowBalanceText.setText(Html.fromHtml(infoText1));		

		String text;
		int resIdStr = StringIds.private_phone_buy_free_btn_text;
		String price1 = getPriceString(200);
		text = String.format(getString(resIdStr),200, price1);
		buyText.setText(text);
		
		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    // The earn button opens the credits store in the China region and the offer wall
			    // elsewhere, without finishing this screen.
			    if(AppInfo.getInstance().isChinaRegion()){
			        openCreditsStore();
			    }else{
			    	openOfferwall();
			    }
			}
		});
		
		buyText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openCreditsGeneric();
			}
		});
		
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadPurchaseLayout();
			}
		});
	}
	
	/**
	 * Pops the low-balance page off the shared stack, then rebuilds the purchase page if the buy
	 * container is on top again.
	 */
	public void reloadPurchaseLayout() {
		currentLayout = TabSwitcher.popLayout(TabSwitcher.pageLayoutStack, currentLayout, GaldeRiaBuyActivity.this);
		refreshPurchaseView();
	}
	
	/**
	 * Binds only the views the premium page uses; showPremiumPage then writes into these and into
	 * premiumPurchaseButton.
	 */
	public final void initPremiumLayout(){
		TZLog.d(TAG, "initGaldeRiaPremium");
		
		TabSwitcher.inflateIntoGroup(GaldeRiaBuyActivity.this, 
				IdRes.private_purchase_buy, LayoutRes2.activity_private_phone_buy_premium);
		
		currentLayout = (LinearLayout) findViewById(IdRes.private_purchase_buy);
		TabSwitcher.pushLayout(TabSwitcher.pageLayoutStack, currentLayout);
		backLayout = (LinearLayout) findViewById(IdRes.private_buy_premium_back);
		phoneNumberText = (TextView) findViewById(IdRes.private_buy_premium_text_phone);
		creditsText = (TextView) findViewById(IdRes.private_buy_premium_text_credits);
		premiumPurchaseButton = (Button) findViewById(IdRes.private_buy_premium_purchase);

		noteText = (TextView) findViewById(IdRes.private_buy_premium_note_tip);
	}
	
	/**
	 * Builds the renew-tip page for an owned number. The tip text is chosen by pay type and by how
	 * close expiry is. The button opens the credits dialog by default, and some branches relabel
	 * it to renew instead. A null item builds nothing.
	 */
	public final void initRenewLowBalanceLayout(final GaldeRiaItemOfMine itemMine) {
		if(itemMine == null) {
			return;
		}
		
		TZLog.i(TAG, "initRenewLowBalance");
		
		TabSwitcher.inflateIntoGroup(GaldeRiaBuyActivity.this, 
				IdRes.private_renew_tip, LayoutRes2.activity_private_phone_renew_tip);
		
		currentLayout = (LinearLayout) findViewById(IdRes.private_renew_tip);
		TabSwitcher.pushLayout(TabSwitcher.pageLayoutStack, currentLayout);
		LinearLayout renewBackLayout = (LinearLayout) currentLayout.findViewById(IdRes.renew_low_balance_back);
		TextView phoneNumText = (TextView) currentLayout.findViewById(IdRes.renew_low_balance_phone_number);
		final Button getCredits = (Button) currentLayout.findViewById(IdRes.renew_low_balance_get_credits);
		TextView tipText = (TextView) findViewById(IdRes.renew_low_balance_tip);
		TextView noteText = (TextView) currentLayout.findViewById(IdRes.renew_low_balance_note);

		renewBackLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity(GaldeRiaBuyActivity.this).finish();
			}
		});
		
		getCredits.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openCreditPage();
			}
		});
		
		String formatedPhoneNumber = GaldeRiaUtil.getFormattedNumber(itemMine);
		phoneNumText.setText(formatedPhoneNumber);
		
		int daysUntilExpire;
		String textStr;
		float balanceInDollars = GaldeRiaNumberManager.getInstance().getBalanceInDollars();
		// A whole balance prints without decimals: 5.0 shows as 5, while 5.5 shows as 5.5.
		int balance = (int)balanceInDollars;
		if (balance == balanceInDollars) {
			textStr = String.valueOf(balance);
		} else {
			textStr = String.valueOf(balanceInDollars);
		}
		boolean isExpiredOneWeek = GaldeRiaNumberManager.getInstance().isExpiringWithinOneWeek(itemMine);
		boolean isExpiredTwoWeek = GaldeRiaNumberManager.getInstance().isExpireWithinTwoWeeks(itemMine);
		
		int payType = itemMine.getPayType();
		// Pay type 1 warns only within one week of expiry and below its renew price trilGiftBalance.
		// Pay type 3 warns within one week and quotes the gifted number's renew price defaultLimit.
		if (payType == 1) {
			boolean isLowBalance = balanceInDollars < GaldeRiaNumberManager.trilGiftBalance;
			if (isExpiredOneWeek && isLowBalance) {
				daysUntilExpire = GaldeRiaNumberManager.getInstance().getDaysUntilExpire(itemMine);
				tipText.setText(getString(StringIds.private_phone_expiring_expire_but_low_balance, 
						GaldeRiaNumberManager.getInstance().formatDaysText(daysUntilExpire),
						GaldeRiaNumberManager.trilGiftBalance, textStr));
			}
		} else if (payType == 3) {
			if (isExpiredOneWeek) {
				daysUntilExpire = GaldeRiaNumberManager.getInstance().getDaysUntilExpire(itemMine);
				tipText.setText(getString(StringIds.private_phone_expiring_renew_but_low_balance, 
						daysUntilExpire, GaldeRiaNumberManager.defaultLimit, textStr));
			}
		} else if (payType == 5 || payType == 6
				|| (payType == 2 && GaldeRiaNumberManager.getInstance().getPhoneTypeForMine(itemMine) == 1)) {
			// Pay types 5 and 6, and pay type 2 with phone type 1, use a two-week window. Within
			// it, a balance below the order price warns, and an adequate one offers to renew now.
			// Outside it but inside the renew window, the button offers to take the number back.
			// Both buttons renew through orderPrivateNumberForRenew.
			boolean isInOfflineWindow = GaldeRiaNumberManager.getInstance().isInRenewWindow(itemMine);
			if (isExpiredTwoWeek) {
				daysUntilExpire = GaldeRiaNumberManager.getInstance().getDaysUntilExpire(itemMine);
				if (balanceInDollars < itemMine.getOrderPrice()) {
					tipText.setText(getString(StringIds.private_phone_expiring_renew_but_low_balance, 
							daysUntilExpire, itemMine.getOrderPrice(), textStr));
				} else {
					tipText.setText(getString(StringIds.private_phone_expiring_auto_renew, 
							GaldeRiaNumberManager.getInstance().formatDaysText(daysUntilExpire), itemMine.getOrderPrice()));
					getCredits.setText(activity.getString(StringIds.private_phone_renew_now));
					getCredits.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							callOrderPrivateNumberForRenew(GaldeRiaBuyActivity.this, itemMine);
						}
					});
				}
			} else if (isInOfflineWindow) {
				daysUntilExpire = GaldeRiaNumberManager.getInstance().getRemainingDays(itemMine);
				tipText.setText(getString(StringIds.private_phone_expiring_buffer_but_low_balance, 
						GaldeRiaNumberManager.getInstance().formatDaysText(daysUntilExpire), itemMine.getOrderPrice()));
				getCredits.setText(activity.getString(StringIds.take_it_back));
				getCredits.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									callOrderPrivateNumberForRenew(GaldeRiaBuyActivity.this, itemMine);
								}
							});
			}
		} else if (payType == 2) {
			// Remaining pay-type-2 numbers of the listed phone types use a one-week window, and
			// their buttons renew through renewNow. Phone types not listed keep the default text
			// and the credits dialog.
			int phoneType = GaldeRiaNumberManager.getInstance().getPhoneTypeForMine(itemMine);
			if (phoneType == 3 || phoneType == 2 || phoneType == 5 || phoneType == 7 || phoneType == 8
					|| phoneType == 6 || phoneType == 9 || phoneType == 10 || phoneType == 11) {
				boolean isInOfflineWindow = GaldeRiaNumberManager.getInstance().isInRenewWindow(itemMine);
				if (isExpiredOneWeek) {
					daysUntilExpire = GaldeRiaNumberManager.getInstance().getDaysUntilExpire(itemMine);
					if (balanceInDollars < itemMine.getOrderPrice()) {
						tipText.setText(getString(StringIds.private_phone_expiring_renew_but_low_balance, 
								daysUntilExpire, itemMine.getOrderPrice(), textStr));
					} else {
						tipText.setText(getString(StringIds.private_phone_expiring_auto_renew, 
								GaldeRiaNumberManager.getInstance().formatDaysText(daysUntilExpire), itemMine.getOrderPrice()));
						getCredits.setText(activity.getString(StringIds.private_phone_renew_now));
						getCredits.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								GaldeRiaBuyActivity.this.renewNow(itemMine);
							}
						});
					}
				} else if (isInOfflineWindow) {
					daysUntilExpire = GaldeRiaNumberManager.getInstance().getRemainingDays(itemMine);
					tipText.setText(getString(StringIds.private_phone_expiring_buffer_but_low_balance, 
							GaldeRiaNumberManager.getInstance().formatDaysText(daysUntilExpire), itemMine.getOrderPrice()));
					getCredits.setText(activity.getString(StringIds.take_it_back));
					getCredits.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							GaldeRiaBuyActivity.this.renewNow(itemMine);
						}
					});
				}
			}
		}
		
		// The note link opens renewal or conditions for the item through NoteLinkSpan.
		String note = getString(StringIds.private_phone_setting_note);
		String linkText = getString(StringIds.private_phone_setting_note_tip);
		note = String.format(note, linkText);
		
		ClickableSpan noteSpan = new NoteLinkSpan(activity, itemMine);
		SpannableString spanStr = GaldeRiaUtil.setSpanOnText(noteSpan, note, linkText);
		noteText.setText(spanStr);
		noteText.setHighlightColor(Color.TRANSPARENT);
		noteText.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * Clears the stack itself before inflating, so the finish page is its only entry. The finish
	 * button opens the result screen with the candidate's number, and the back row opens the
	 * choose screen.
	 */
	public final void initUsFinishLayout(final GaldeRiaInfoCanApply applyInfo, int priceType) {
		TZLog.d(TAG, "initGaldeRiaUsFinish");
		TabSwitcher.pageLayoutStack.clear();
		
		TabSwitcher.inflateIntoGroup(GaldeRiaBuyActivity.this, 
				IdRes.private_purchase_buy, LayoutRes2.activity_private_phone_us_finish);
		
		currentLayout = (LinearLayout) findViewById(IdRes.private_purchase_buy);
		TabSwitcher.pushLayout(TabSwitcher.pageLayoutStack, currentLayout);
		LinearLayout backLayout = (LinearLayout) findViewById(IdRes.private_us_back);
		TextView phoneNumberText = (TextView) findViewById(IdRes.private_us_text_phone);
		
		String formattedNumber = GaldeRiaUtil.formatApplyNumber(applyInfo);
		phoneNumberText.setText(formattedNumber);
		
		TextView noteText = (TextView) findViewById(IdRes.private_us_note_tip2);
		String note = getString(StringIds.private_phone_us_note_tip2);
		String linkText = getString(StringIds.private_phone_us_note_cretain);
		note = String.format(note, linkText);
		

		GaldeRiaLinkSpan useSpan1 = new GaldeRiaLinkSpan(this, priceType);
		SpannableString spanStr = GaldeRiaUtil.setSpanOnText(useSpan1, note, linkText);
		if(spanStr != null) {
			noteText.setText(spanStr);
			noteText.setHighlightColor(Color.TRANSPARENT);
			noteText.setMovementMethod(LinkMovementMethod.getInstance());
		}
		
		Button backToHome = (Button) findViewById(IdRes.private_us_finish);
		
		backToHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startMgrGetActivity(getOwnedPhone(GaldeRiaBuyActivity.this), applyInfo,applyInfo.phoneNumber);
			}
		});
		
		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startChooseActivity();
			}
		});
	}	
	
	/**
	 * Opens the UK apply screen with the given phone type and finishes this one.
	 */
	public void startApplyUkActivity(int type) {
		Intent intent = new Intent(this, ApplyUKGaldeRiaActivity.class);
		intent.putExtra("applyPhoneType", type);
		startActivity(intent);
		
		this.finish();
	}
	
	public void openCreditsStore() {
		GaldeRiaHelper.openSecretaryWatch(this, 0, null);
	}
	
	public void openCreditPage() {
		GaldeRiaHelper.showCreditsDialog(this);
	}
	
	/**
	 * Flag 11 builds a two-week JSON action and flag 12 a no-US buy action; any other flag leaves
	 * jsonAction as it was. A type-0 status check on the candidate follows, and its success opens
	 * the credits page.
	 */
	public final void gotoGetCreditsView(int credits, int payFlag, GaldeRiaInfoCanApply item) {
		TZLog.i(TAG, "gotoGetCreditsView credit = " + credits + " payFlag = " + payFlag + " phoneNumber = "+ item.phoneNumber);
		this.credit = credits;
		if (payFlag == 11) {
			this.jsonAction = GaldeRiaNumberManager.getInstance().buildOutTwoWeekJson(item.countryCode, 
					item.areaCode, item.phoneNumber, item.phoneType);
		} else if (payFlag == 12) {
			this.jsonAction = GaldeRiaNumberManager.getInstance().buildNoUsBuyJson(item.countryCode, 
					item.areaCode, item.phoneNumber, item.phoneType);
		}
		
		checkNumberStatus(item.countryCode, item.areaCode, item.phoneType, item.phoneNumber, 0);
	}
	
	/**
	 * A null or empty action leaves the user on this screen. Otherwise the credits page opens with
	 * the stored credit and this activity finishes.
	 */
	public void gotoGetCreditsViewForJsonAction() {
		TZLog.i(TAG, "gotoGetCreditsViewForJsonAction jsonAction = " + jsonAction + " intentCredit = " + credit);
		if(jsonAction != null && !jsonAction.isEmpty()) {
			GaldeRiaHelper.openCreditsPage(this, jsonAction, credit, null, null);
			finish();
		}
	}
	
	/**
	 * Opens the premium choose screen with the same search code and finishes this one.
	 */
	public void startPremiumChooseActivity() {
		Intent intent = new Intent(this, GaldeRiaChoosePremiumActivity.class);
		intent.putExtra("SearchCode", searchCode);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Shared click handler for the views wired with this: the back rows, the cannot-renew continue
	 * button and both delete rows.
	 */
	@Override
	public void onClick(View v) {		
		int id = v.getId();
		
		if(id == IdRes.private_buy_back 
				|| id == IdRes.private_buy_premium_back) {
			handleBack();
		} else if (id == IdRes.private_canot_renew_back) {
			finish();
		} else if(id == IdRes.private_phone_canot_renew_continue) {
			TZLog.i(TAG, "getCountryCode: " + ownedPhone.getCountryCode());
			Intent intent = null;
			// Continue picks the next screen by the owned number's country code. Code 1 opens the
			// choose screen, with apply type 2 for package DT02002, and code 44 opens
			// ApplyUKGaldeRiaActivity with type 3. The item is handed to the manager, and
			// renewStarted stops onDestroy from clearing it.
			if(ownedPhone.getCountryCode() == 1) {
				intent = new Intent(activity, GaldeRiaChooseActivity.class);
				if("DT02002".equals(ownedPhone.getPackageServiceId())) {
					intent.putExtra("applyPhoneType", 2);
				}
			} else if(ownedPhone.getCountryCode() == 44) {
				intent = new Intent(activity, ApplyUKGaldeRiaActivity.class);
				intent.putExtra("applyPhoneType", 3);
			}
			GaldeRiaNumberManager.getInstance().setCurrentItem(ownedPhone);
			renewStarted = true;
			activity.startActivity(intent);
			activity.finish();
		} else if (id == IdRes.private_canot_renew_delete
				|| id == IdRes.private_buy_delete) {
			confirmDeletePhone(ownedPhone);
		}
	}
	
	/**
	 * Note link on the premium page. With a candidate, the conditions flag comes from
	 * getPayTypeForUi(extraInfo), overridden to 9 for phone type 3 and 8 for phone type 2. With
	 * only an owned number, pay type 3 opens the conditions screen in transfer mode, and other
	 * types go to openRenewOrConditions.
	 */
	public class ApplyLinkSpan extends ClickableSpan {
		public Activity activity;
		public GaldeRiaItemOfMine itemMine;
		public GaldeRiaInfoCanApply itemApply;
		public int extraInfo;
		
		public ApplyLinkSpan(Activity activity, GaldeRiaItemOfMine itemMine, 
				GaldeRiaInfoCanApply itemApply, int extraInfo) {
			this.activity = activity;
			this.itemMine = itemMine;
			this.itemApply = itemApply;
			this.extraInfo = extraInfo;
		}
		
		@Override
		public void onClick(View v) {
			if (itemApply != null) {
				int phoneInfo = GaldeRiaUtil.getPayTypeForUi(extraInfo);
				int phoneType = GaldeRiaNumberManager.getInstance().getPhoneTypeForApply(itemApply);
				if (phoneType == 3) {
					phoneInfo = 9;
				} else if (phoneType == 2) {
					phoneInfo = 8;
				}
				GaldeRiaDialog.openGaldeRiaConditions(activity, phoneInfo);
			} else if (itemMine != null) {
				if (itemMine.getPayType() == 3) {
					Intent intent = new Intent(activity, GaldeRiaConditionsActivity.class);
					intent.putExtra("GaldeRiaItemOfMine", itemMine);
					intent.putExtra("TransferGiftToOfficial", true);
					activity.startActivity(intent);
				} else {
					GaldeRiaDialog.openRenewOrConditions(activity, itemMine);	
				}				
			}
		}
		
	}
	
	
	/**
	 * Opens the conditions screen for an owned number. Pay type 3 opens in transfer mode; other
	 * types add renewPhoneCondition only when renew is true. A null number does nothing.
	 */
	public class ConditionsLinkSpan extends ClickableSpan {
		public Activity activity;
		public GaldeRiaItemOfMine itemMine;
		public boolean renew;
		
		public ConditionsLinkSpan(Activity activity, GaldeRiaItemOfMine itemMine, boolean renew) {
			this.activity = activity;
			this.itemMine = itemMine;
			this.renew = renew;
		}
		
		@Override
		public void onClick(View v) {
			if (itemMine == null) {
				return;
			}

			if (itemMine.getPayType() == 3) {
				Intent intent = new Intent(activity, GaldeRiaConditionsActivity.class);
				intent.putExtra("GaldeRiaItemOfMine", itemMine);
				intent.putExtra("TransferGiftToOfficial", true);
				activity.startActivity(intent);
			} else {
				Intent intent = new Intent(activity, GaldeRiaConditionsActivity.class);
				intent.putExtra("GaldeRiaItemOfMine", itemMine);
				if(renew) {
					intent.putExtra("renewPhoneCondition", renew);
				}
				activity.startActivity(intent);
			}	
		}
	}
	
	/**
	 * Note link on the renew-tip page; it passes the owned number to openRenewOrConditions, and a
	 * null number does nothing.
	 */
	public class NoteLinkSpan extends ClickableSpan {
		public Activity activity;
		public GaldeRiaItemOfMine itemMine;
		
		public NoteLinkSpan(Activity activity, GaldeRiaItemOfMine itemMine) {
			this.activity = activity;
			this.itemMine = itemMine;
		}
		
		@Override
        public void onClick(View wiget) {
			if (itemMine == null) {
				return;
			}
			
			GaldeRiaDialog.openRenewOrConditions(activity, itemMine);
        }	
	}
	
	/**
	 * Clears the shared stack, stops listening to the dispatcher and the balance broadcast, and
	 * clears the manager's current item unless the continue button passed it on to the next
	 * screen.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		TZLog.i(TAG, "onDestory...");
		TabSwitcher.pageLayoutStack.clear();
		ChatEventDispatcher.getInstance().unregisterListener(this);
		unregisterReceiver(balanceReceiver);
		
		if(!renewStarted) {
			GaldeRiaNumberManager.getInstance().setCurrentItem(null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to handleBack and is consumed; other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * When the user returns after another screen covered this one, such as the credits store
	 * opened from the low-balance page, the pending order is retried if the low-balance page is
	 * still on top.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		TZLog.i(TAG, "onRestart...");
		checkLowBalanceOnRestart();
	}

	/**
	 * Opens the choose screen with the search code, passing apply type 2 when the owned number's
	 * package is DT02002, and finishes this one.
	 */
	public void startChooseActivity() {
		Intent intent = new Intent(this, GaldeRiaChooseActivity.class);
		intent.putExtra("SearchCode", searchCode);
		if (ownedPhone != null) {
			if ("DT02002".equals(ownedPhone.getPackageServiceId())) {
				intent.putExtra("applyPhoneType", 2);
			}
		}
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		TZLog.i(TAG, "onStart...");
	}
	
	/**
	 * Asks the server for the number list and broadcasts PRIVATE_PHONE_LIST_CHANGED. It then opens
	 * the result screen with both items, the number and the expired-dialog flag, and finishes this
	 * activity.
	 */
	public void startMgrGetActivity(GaldeRiaItemOfMine itemMine, GaldeRiaInfoCanApply item, String number) {
		// analytics event for a completed apply
		if (item != null && item.packageServiceId != null) {
			String region = GaldeRiaNumberManager.getInstance().getRegionNameForPackageId(item.packageServiceId);
			AnalyticsLogger.getInstance().logEventWithDetails("private_phone", "apply_private_phone_completed", region, 0);
		}
		
		DTGetPrivateNumberListCmd cmd = new DTGetPrivateNumberListCmd();
		TpClient.getInstance().GetPrivateNumberList(cmd);
		
		DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.PRIVATE_PHONE_LIST_CHANGED));
		Intent intent = new Intent(GaldeRiaBuyActivity.this, GaldeRiaMgrGetActivity.class);
		intent.putExtra("GaldeRiaInfoCanApply", item);
		intent.putExtra("GaldeRiaItemOfMine", itemMine);
		intent.putExtra("GaldeRiaNum", number);
		intent.putExtra("from_phone_expired_dialog",fromExpiredDialog);
		startActivity(intent);
		finish();
	}
		
	/**
	 * Opens the credits page with no action and 0 credits, unlike gotoGetCreditsViewForJsonAction,
	 * which passes both.
	 */
	public void openCreditsGeneric() {
		GaldeRiaHelper.openCreditsPage(this, null, 0, null, null); 
	}
	
	/**
	 * Starts LorvilorActivity without extras; callers decide whether to finish this screen.
	 */
	public void openOfferwall(){
		Intent intent = new Intent(this, LorvilorActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Asks before deleting. The tip switches to the ported-out text when portouted is set. Yes
	 * deletes the local history of ownedPhone, which is the item the one caller here passes, and
	 * finishes. No only closes the dialog.
	 */
	public final void confirmDeletePhone(final GaldeRiaItemOfMine itemMine) {
		if(itemMine == null) {
			return;
		}
		String formatedPhoneNumber =	DtUtil.getFormatedGaldeRiaNumber(itemMine.getPhoneNumber());
		String tip = activity.getString(StringIds.delete_expired_phone_number_tip, formatedPhoneNumber);
		if (itemMine.portouted) {
			tip = activity.getString(StringIds.delete_ported_out_phone_number_tip, formatedPhoneNumber);
		}
		CustomDialog.createWithNoteAndTwoButtons(activity, 
				activity.getString(StringIds.warning),
				tip, null,
				activity.getString(StringIds.yes),
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						GaldeRiaNumberManager.getInstance().deleteLocalHistory(getOwnedPhone(GaldeRiaBuyActivity.this));
						getActivity(GaldeRiaBuyActivity.this).finish();
					}
				},
				
				activity.getString(StringIds.no),
				new DialogInterface.OnClickListener() {
						
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}
}
