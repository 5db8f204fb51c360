/*
 * Process-wide singleton that sends each plan, number and subscription request under a fixed
 * command tag through RestCallSender. Each send method first calls ensureTelosInterface, which
 * installs a RestCallSender on TpClient if none is set, and then hands its request object to
 * sendRestCall, where CommandFactory picks the encoder for the tag. It also holds one purchase
 * amount that callers set and read, logging both.
 */
package app.telos.restcall;

import app.purchase.request.CallPlanRequest;
import app.purchase.request.CancelSubscriptionCmd;
import app.purchase.request.CheckSubBuyCmd;
import app.purchase.request.ChangePlanCmd;
import app.purchase.request.CreateSubBuyCmd;
import app.purchase.request.PlanDetailsRequest;
import app.purchase.request.PlanTypeRequest;
import app.purchase.request.PrivateNumberRequest;
import app.purchase.request.PurchaseInternationalPlanCmd;

import me.elrania.app.im.datatype.DTOrderPrivateNumberCmd;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class RestCallManager {

	/**
	 * Volatile, so a thread outside the synchronized block never sees a partly built instance
	 * during double-checked locking.
	 */
	public static volatile RestCallManager instance;

	public static RestCallManager getInstance() {
		if (instance == null) {
			synchronized (RestCallManager.class) {
				if (instance == null) {
					instance = new RestCallManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Kept in memory only and starts at 0, so it reads 0 until setAmountForAppFlyer is called.
	 */
	public double amountForAppFlyer = 0d;

	public void setAmountForAppFlyer(double price ) {
		TZLog.i("AppFlyer", "setAmountForAppFlyer price ="   + price);
		this.amountForAppFlyer = price;
	}

	public double getAmountForAppFlyer() {
		TZLog.i("AppFlyer", "getAmountForAppFlyer price ="   + amountForAppFlyer);
		return amountForAppFlyer;
	}

	// 901  get the plan list
	public void sendBalanceQuery(PrivateNumberRequest privateNumberRequest) {
		// Installing the interface before sending means one exists before the first request goes
		// out.
		ensureTelosInterface();
		RestCallSender.sendRestCall(901, privateNumberRequest);
	}

	// 902 request plan change
	public void sendCallbackSetting(ChangePlanCmd changePlanCmd) {
		ensureTelosInterface();
		RestCallSender.sendRestCall(902, changePlanCmd);
	}

	// 1001 order private number
	public void orderPrivateNumber(DTOrderPrivateNumberCmd orderPrivateNumberCmd) {
		ensureTelosInterface();
		RestCallSender.sendRestCall(1001, orderPrivateNumberCmd);
	}

	//1101 request release phone number
	public void sendPrivateNumberRelease(CallPlanRequest privateNumberRequest) {
		ensureTelosInterface();
		RestCallSender.sendRestCall(1101, privateNumberRequest);
	}

	// 1102 request the plan list of phone number
	public void sendPlanListQuery(PlanTypeRequest planTypeRequest) {
		ensureTelosInterface();
		RestCallSender.sendRestCall(1102, planTypeRequest);
	}

	// 1103
	public void sendPlanStatusQuery(PlanDetailsRequest planDetailsRequest) {
		ensureTelosInterface();
		RestCallSender.sendRestCall(1103, planDetailsRequest);
	}

	// 1104 request all plan price list
	public void sendCommonRestCall() {
		// Tag 1104 carries no fields of its own, so an empty DTCommonRestCallCmd is sent.
		ensureTelosInterface();
		RestCallSender.sendRestCall(1104, new DTCommonRestCallCmd());
	}

	// 1201 create subscription (new number with its plan, paid by card)
	public void sendCreateSubscription(CreateSubBuyCmd createSubBuyCmd) {
		ensureTelosInterface();
		RestCallSender.sendRestCall(1201, createSubBuyCmd);
	}

	// 1204 buy an international plan by card
	public void sendInternationalPlanPurchase(PurchaseInternationalPlanCmd purchaseCmd) {
		ensureTelosInterface();
		RestCallSender.sendRestCall(1204, purchaseCmd);
	}

	// 1203 cancel subscription
	public void sendPlanPurchase(CancelSubscriptionCmd cancelSubscriptionCmd) {
		// Sends tag 1203, which CommandFactory encodes with CancelSubscriptionCmd and
		// ResponseFactory decodes with CancelSubscription.
		ensureTelosInterface();
		RestCallSender.sendRestCall(1203, cancelSubscriptionCmd);
	}

	// 1202 validate subscription
	public void sendCouponQuery(CheckSubBuyCmd buyCommand) {
		ensureTelosInterface();
		// Sends tag 1202, which CommandFactory encodes with ValidateSubscriptionCmd and
		// ResponseFactory decodes with CheckSubscription.
		RestCallSender.sendRestCall(1202, buyCommand);
	}

	// 1301
	public void sendPlanSync(){
		ensureTelosInterface();
		// Sends tag 1301 with an empty DTRestCallBase; CommandFactory encodes it with
		// BuyRemoveAdsCmd and ResponseFactory decodes it with RemoveAds.
		RestCallSender.sendRestCall(1301, new DTRestCallBase());
	}

	/**
	 * Installs a new RestCallSender only while TpClient reports none, so repeated calls leave the
	 * first one in place.
	 */
	public final void ensureTelosInterface() {
		if (TpClient.getInstance().isTelosInterfaceNull()) {
			TpClient.getInstance().setTelosInterface(new RestCallSender());
		}
	}

}
