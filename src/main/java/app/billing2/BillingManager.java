/*
 * Keeps the app's payment state in one instance, created through a holder class: the pending
 * payment records in memory, mirrored in BillingDatabase; the last product paid for, saved as JSON
 * in a private file; the cached credit product list; and the Braintree account decrypted from that
 * list. requestProductList registers the instance on the default EventBus and asks TpClient for
 * the list. The main-thread subscriber caches a successful answer, unpacks its braintreeInfo and
 * passes the response to the waiting callback. Balance and quota responses are routed into
 * AppInfo, preferences, broadcasts and the three PurchaseQuota singletons, and makeClientInfo
 * packages device location data for the server.
 */
package app.billing2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;

import app.core.AppInfo;
import app.dialog2.CustomDialog;
import app.resources.StringIds;
import app.util.BroadcastActions;
import app.util.PreferenceStore;
import app.util.RefreshPreferences;
import app.util.TelephonyUtil;

import i.a.a.a.crypto.Base64Util;
import i.a.a.a.crypto.RsaCipher;
import i.a.a.a.crypto.XorDecoder;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang.exception.ExceptionUtils;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.LocationHelper;
import me.syvovik.app.im.datatype.DTGetMyBalanceResponse;
import me.syvovik.app.im.datatype.DTGetPurchaseQuotaResponse;
import me.syvovik.app.im.datatype.DTGetVirtualProductListResponse;
import me.elrania.app.im.datatype.DTVirtualProduct;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class BillingManager {

	/**
	 * The JVM builds INSTANCE when InstanceHolder is first touched, and class initialisation runs
	 * once even across threads.
	 */
	public static BillingManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private BillingManager() {
	}

	private static class InstanceHolder {
		private final static BillingManager INSTANCE = new BillingManager();
	}

	/**
	 * Records are matched by payment id. addBillingInfo and the non-empty path of addBillingInfos
	 * skip an id already held. The list is public and getBillingInfos returns it directly, so
	 * callers share this same list.
	 */
	public ArrayList<BillingInfo> billingInfos = new ArrayList<BillingInfo>();

	public BraintreeAccount braintreeAccount;

	/**
	 * setLastPayProduct mirrors this field in the file at getLastPayProductPath; assigning the
	 * field directly leaves the file as it is.
	 */
	public DTVirtualProduct lastPayProduct = null;

	public boolean initialized = false;

	/**
	 * An empty list takes the whole batch without checks. Otherwise each entry is added only if
	 * its payment id is new, so merging [A, B] into [B] gives [B, A]. Unlike addBillingInfo,
	 * nothing is written to BillingDatabase.
	 */
	public void addBillingInfos(ArrayList<BillingInfo> billingInfos) {
		if (null == billingInfos) {
			return;
		}
		if (this.billingInfos.size() == 0) {
			this.billingInfos.addAll(billingInfos);
			return;
		}
		if (this.billingInfos.size() > 0) {
			for (int i = 0; i < billingInfos.size(); i++) {
				BillingInfo bi = billingInfos.get(i);
				if (!containsBillingInfo(bi)) {
					this.billingInfos.add(bi);
				}
			}
		}
	}

	/**
	 * The record joins memory only when its payment id is new, but insertBillingInfo is called
	 * every time, so a repeated id still reaches the database.
	 */
	public void addBillingInfo(BillingInfo billingInfo) {
		TZLog.i("BillingMgr", "addBillingInfo paymentId = " + billingInfo.getPaymentId() + " type = " + billingInfo.getPaymentType());
		if (!containsBillingInfo(billingInfo)) {
			billingInfos.add(billingInfo);
		}
		BillingDatabase.getInstance().insertBillingInfo(billingInfo);
	}

	/**
	 * Uses iterator.remove so every record with this id can be dropped mid-loop without a
	 * ConcurrentModificationException, then deletes the id from the database. A null or empty id
	 * is logged and ignored.
	 */
	public void deleteBillingInfo(String paymentId) {
		if (null == paymentId || paymentId.isEmpty()) {
			TZLog.e("BillingMgr", "deleteBillingInfoByPaymentId paymentId is null");
			return;
		}
		TZLog.i("BillingMgr", "deleteBillingInfoByPaymentId paymentId = " + paymentId);
		for (Iterator<BillingInfo> iterator = billingInfos.iterator(); iterator.hasNext();) {
			BillingInfo bi = iterator.next();
			if (bi.getPaymentId().equals(paymentId)) {
				iterator.remove();
			}
		}
		BillingDatabase.getInstance().deletePaymentById(paymentId);
	}

	/**
	 * Any exception is caught and dropped, so this method never throws.
	 */
	public void deleteLastPayProduct() {
		try {
			String path = getLastPayProductPath();
			File file = new File(path);
			if (file.exists()) {
				boolean suc = file.delete();
				TZLog.d("BillingMgr", "deleteLastPayProduct delted = " + suc);
			} else {
				TZLog.d("BillingMgr", "deleteLastPayProduct file not exist ");
			}
		} catch (Exception e) {
		}
	}

	public ArrayList<BillingInfo> getBillingInfos() {
		return billingInfos;
	}

	public BraintreeAccount getBraintreeAccount() {
		return braintreeAccount;
	}

	public void clearState() {
	}

	public void resetState() {
	}

	/**
	 * A fixed file name in the app's internal files directory, shared by saveLastPayProduct and
	 * deleteLastPayProduct.
	 */
	public String getLastPayProductPath() {
		return DTApplication.getInstance().getFilesDir().getAbsolutePath() + "/" + "lastPayedProductData";
	}

	public DTGetVirtualProductListResponse virtualProductList = null;

	public DTGetVirtualProductListResponse getVirtualProductList() {
		return virtualProductList;
	}

	/**
	 * Loads stored payment records from BillingDatabase only on the first call; later calls only
	 * log.
	 */
	public void initialize() {
		TZLog.i("BillingMgr", "BillingMgr initialize = " + initialized);
		if (!initialized) {
			BillingDatabase.getInstance().loadBillingInfo();
			initialized = true;
		}
	}

	/**
	 * A linear scan comparing payment ids: a null item gives false, and the cost grows with the
	 * list.
	 */
	public final boolean containsBillingInfo(BillingInfo item) {
		if (null != item) {
			for (int i = 0; i < billingInfos.size(); i++) {
				String paymentId = billingInfos.get(i).getPaymentId();
				if (paymentId.equals(item.getPaymentId())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Overwrites the file with the bytes of toJsonRep in the platform default charset. Does
	 * nothing while no product is set, and any exception is dropped.
	 */
	public void saveLastPayProduct() {
		if (null == lastPayProduct) {
			return;
		}

		try {
			String path = getLastPayProductPath();
			DataOutputStream out = new DataOutputStream(new FileOutputStream(path));

			String jsonRep = lastPayProduct.toJsonRep();

			TZLog.d("BillingMgr", "saveLastPayProduct jsonRep = " + jsonRep);
			out.write(jsonRep.getBytes());

			out.close();
		} catch (Exception e) {

		}
	}

	public void setBraintreeAccountInfo(String braintreeInfo) {
		TZLog.d("BillingMgr", "setBraintreeAccountInfo braintreeInfo = " + braintreeInfo);
		// The public key is rebuilt by XorDecoder from these two literals; makeClientInfo uses the
		// same pair.
		String publicKey = XorDecoder.xorDecode("KSApATkuXiJtPhQjOicFRys/IGwsNDEoL1MzIS8hbS8MNSIsACUrBTZCAionJSUlMQtFAUwoUQtYB1IBQF8DXisuUhpYEUFaQQBmXiMiHAUNEEA5LHoZHVIOKQIdLgMoayUqCCIhD00CXjVsABdRCz1WHRo9CnoDDy4hNw4xODo0QQUVJRsFBRAfLQkcWQ4eEyUpMDsFPEVCDBQTAhAeLi0BAV9XIyJdJiU/QTd5DiQeWkESJgddLEoLKE8BHhVbGTQoaF4SJg4PD0wnIV0aD04TIComJS4s",
				"XOR_KEY_PLACEHOLDER");
		TZLog.d("BillingMgr", "public key " + publicKey);
		try {
			// Expects Base64 text that the public key decrypts to JSON. getString throws if
			// merchantId, CECKey, kountMerchantId or collectorURL is missing, so braintreeAccount
			// is replaced only when all four are present; otherwise the previous account stays.
			byte[] infoBytes = Base64Util.decodeBase64(braintreeInfo);
			byte[] plainText = RsaCipher.decryptByPublicKey(infoBytes, publicKey);
			String s = new String(plainText);
			JSONObject infoJson = new JSONObject(s);
			TZLog.d("Telos", "Brain Tree Info: " + infoJson);
			String merchantId = infoJson.getString("merchantId");
			String cecKey = infoJson.getString("CECKey");
			String knountId = infoJson.getString("kountMerchantId");
			String collectUrl = infoJson.getString("collectorURL");
			this.braintreeAccount = new BraintreeAccount();
			this.braintreeAccount.setMerchantId(merchantId);
			this.braintreeAccount.setCecKey(cecKey);
			this.braintreeAccount.setKountMerchantId(knountId);
			this.braintreeAccount.setCollectorUrl(collectUrl);
			TZLog.d("BillingMgr", "Braintree account " + this.braintreeAccount.toString());
		} catch (Exception e) {
			TZLog.e("BillingMgr", "exceptoin e = " + ExceptionUtils.getStackTrace(e));
		}
	}

	/**
	 * A product is saved to the file and null deletes the file, which keeps the field and the file
	 * in step.
	 */
	public void setLastPayProduct(DTVirtualProduct product) {
		lastPayProduct = product;
		if (null != product) {
			saveLastPayProduct();
		} else {
			deleteLastPayProduct();
		}
	}

	public void setVirtualProductList(DTGetVirtualProductListResponse resp) {
		this.virtualProductList = resp;
	}

	public interface ProductListCallback {
		void onProductList(DTGetVirtualProductListResponse response);
	}

	/**
	 * Only one request is tracked at a time: the flag marks a list this manager asked for and the
	 * callback is its waiter. onEventMainThread reads and clears both under the instance lock.
	 */
	public ProductListCallback productListCallback;
	public boolean productListRequesting = false;

	/**
	 * Asks the server for the credit products (type 1). The answer arrives on the EventBus; a
	 * successful one is cached as the product list, and either is handed to callback, which may be
	 * null. A new request replaces the callback.
	 */
	public synchronized void requestProductList(ProductListCallback callback) {
		productListCallback = callback;
		productListRequesting = true;
		// Registers only once and never unregisters, so every later list response arrives here and
		// is filtered by productListRequesting.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		TZLog.i("BillingMgr", "requestProductList");
		TpClient.getInstance().getVirtualProductList(1);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(DTGetVirtualProductListResponse response) {
		ProductListCallback current;
		synchronized (this) {
			// Lists asked for by a screen itself are left to that screen.
			if (!productListRequesting) {
				return;
			}
			productListRequesting = false;
			current = productListCallback;
			productListCallback = null;
		}
		if (response != null && response.getErrCode() == 0) {
			setVirtualProductList(response);
			if (response.braintreeInfo != null && !response.braintreeInfo.isEmpty()) {
				setBraintreeAccountInfo(response.braintreeInfo);
			}
		}
		if (current != null) {
			current.onProductList(response);
		}
	}

	/**
	 * The difference todayAvaible is the quota minus what remained of it. For example, 500 and 250
	 * give 250, which is at least 200, so the message names both numbers; 500 and 400 give 100, so
	 * the other message names only the quota. A null or finishing activity shows nothing.
	 */
	public void showQuotaNotEnoughDialog(Activity ctx, int google_play_quota_yesterday, int google_play_quota_remaining_yesterday) {
		if (ctx == null || ctx.isFinishing()) {
			return;
		}

		String msg = "";
		int todayAvaible = google_play_quota_yesterday - google_play_quota_remaining_yesterday;
		if (todayAvaible >= 200) {
			msg = ctx.getString(StringIds.pay_google_play_quota_not_enough_enable, google_play_quota_yesterday, todayAvaible);
		} else {
			msg = ctx.getString(StringIds.pay_google_play_quota_not_enough_disable, google_play_quota_yesterday);
		}

		CustomDialog.createWithNoteAndPrimaryButton(ctx, ctx.getString(StringIds.info), msg, ctx.getString(StringIds.pay_google_play_quota_not_enough_note), ctx.getString(StringIds.ok),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Flags only the first matching record in memory, then marks the id pending in the database
	 * even if no record in memory matched.
	 */
	public void setBillingInfoPending(String paymentId) {
		if (null == paymentId) {
			return;
		}
		for (BillingInfo billingInfo : billingInfos) {
			if (billingInfo != null && paymentId.equals(billingInfo.getPaymentId())) {
				TZLog.i("BillingMgr", "update billing info to pending");
				billingInfo.setPending(true);
				break;
			}
		}
		BillingDatabase.getInstance().markPending(paymentId);
	}

	/**
	 * Sets the time on every matching record in memory only; unlike setBillingInfoPending, nothing
	 * goes to BillingDatabase. The value shown passed here comes from System.nanoTime, which is
	 * comparable only within one device boot.
	 */
	public void updatePendingTime(String paymentId, long timeNanos) {
		if (null == paymentId) {
			return;
		}
		for (BillingInfo billingInfo : billingInfos) {
			if (billingInfo != null && paymentId.equals(billingInfo.getPaymentId())) {
				TZLog.d("BillingMgr", "update pending time=" + timeNanos);
				billingInfo.setLastProofNanoTime(timeNanos);
			}
		}
	}

	/**
	 * Serialises buildClientInfo, encrypts the bytes with RsaCipher under the same decoded public
	 * key as setBraintreeAccountInfo, and returns the result as Base64. Any failure returns null.
	 */
	public static String makeClientInfo() {
		JSONObject clientInfo = buildClientInfo();
		String jsonRep = clientInfo.toString();
		TZLog.d("BillingMgr", "makeClientInfo jsonRep = " + jsonRep);
		try {
			String base64Rep = Base64Util.encodeBase64(RsaCipher.encryptByPublicKey(jsonRep.getBytes(),
					XorDecoder.xorDecode("KSApATkuXiJtPhQjOicFRys/IGwsNDEoL1MzIS8hbS8MNSIsACUrBTZCAionJSUlMQtFAUwoUQtYB1IBQF8DXisuUhpYEUFaQQBmXiMiHAUNEEA5LHoZHVIOKQIdLgMoayUqCCIhD00CXjVsABdRCz1WHRo9CnoDDy4hNw4xODo0QQUVJRsFBRAfLQkcWQ4eEyUpMDsFPEVCDBQTAhAeLi0BAV9XIyJdJiU/QTd5DiQeWkESJgddLEoLKE8BHhVbGTQoaF4SJg4PD0wnIV0aD04TIComJS4s",
							"XOR_KEY_PLACEHOLDER")));
			return base64Rep;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * geoCCs lists every country name from LocationHelper. lng and lat are added as strings only
	 * when a last location exists, and simCC only when TelephonyUtil returns one. An exception
	 * stops the filling, and the keys already put are still returned, so the object may be partial
	 * or empty.
	 */
	public static JSONObject buildClientInfo() {
		JSONObject json = new JSONObject();
		try {
			ArrayList<String> countryNames = LocationHelper.getInstance().getCountryNames();
			JSONArray ja = new JSONArray();
			for (String s : countryNames) {
				ja.put(s);
			}
			json.put("geoCCs", ja);
			Location lastLocation = LocationHelper.getInstance().getLastLocation();
			if (null != lastLocation) {
				json.put("lng", String.valueOf(lastLocation.getLongitude()));
				json.put("lat", String.valueOf(lastLocation.getLatitude()));
			}
			String simCountryCode = TelephonyUtil.getIsoCountryCode();
			if (null != simCountryCode) {
				json.put("simCC", simCountryCode);
			}
		} catch (Exception e) {
		}
		return json;
	}

	/**
	 * Takes the balance the service answered: it becomes the balance shown, the gift and ad-earned
	 * balances are kept where PreferenceStore loads them (scale, speed), its credit exchange ratio
	 * the one credits are counted by; all are saved with the refresh time, and GET_BALANCE_SUCCESS
	 * and BALANCE_CHANGED tell the open screens.
	 */
	public void onGetMyBalanceResponse(DTGetMyBalanceResponse response) {
		if (response == null || response.getErrCode() != 0 || response.balanceInfo == null) {
			return;
		}
		AppInfo info = AppInfo.getInstance();
		info.setVolume(response.balanceInfo.balance);
		info.setScale(response.balanceInfo.giftBalance);
		info.setSpeed(response.balanceInfo.adEarnBalance);
		// The credit exchange ratio, kept where PreferenceStore loads it from and CallRatesUtil reads it.
		if (response.balanceInfo.creditExchangeRatio > 0) {
			info.setBrightness(response.balanceInfo.creditExchangeRatio);
		}
		// The balance saved comes from computeVolume, not straight from the response, and the
		// preferences are written before either broadcast goes out.
		PreferenceStore.saveBalances(info.computeVolume(), info.getScale(), info.getSpeed(), info.getBrightness());
		RefreshPreferences.setCreditsRefreshTime(System.currentTimeMillis());
		DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.GET_BALANCE_SUCCESS));
		DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.BALANCE_CHANGED));
	}

	/** The service's purchase quota goes to the payment type it was asked for (the command tag). */
	public void onGetPurchaseQuotaResponse(DTGetPurchaseQuotaResponse response) {
		if (response == null) {
			return;
		}
		// Tags 2, 6 and 8 select Google Play, PayPal and Braintree; a response with any other tag
		// is dropped.
		if (response.getCommandTag() == 2) {
			GooglePlayQuota.getInstance().onGetPurchaseQuota(response);
		} else if (response.getCommandTag() == 6) {
			PaypalQuota.getInstance().onGetPurchaseQuota(response);
		} else if (response.getCommandTag() == 8) {
			BrainTreeQuota.getInstance().onGetPurchaseQuota(response);
		}
	}

}
