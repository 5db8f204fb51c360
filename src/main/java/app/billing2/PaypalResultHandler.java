/*
 * Acts on the server's verdict on a PayPal purchase. Result 1 passes the command cookie to
 * onCommandResponse, refetches the balance and private numbers, marks any coupon used, deletes the
 * stored payment, and shows the success dialog. Result 0 also passes the cookie; then error codes
 * -1 and -2 end quietly, 7 keeps the payment as pending, and every other code deletes it, with a
 * dialog and analytics event for 0, 1, 3 and 4. Any other result value only logs.
 */
package app.billing2;

import app.analytics.AnalyticsLogger;
import app.analytics.EventTracker;
import app.core.AppInfo;
import app.dialog2.CreditDialogUtil;
import app.util.PreferenceStore;

import me.elrania.app.im.datatype.DTGetPrivateNumberListCmd;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTNotifyPaypalPurchaseResultResponse;
import me.syvovik.app.im.log.TZLog;

public class PaypalResultHandler {

	public static void onPurchaseResult(
			DTNotifyPaypalPurchaseResultResponse resp) {
		TZLog.i("paypal", "onNotifyPayaplPurchaseResult result = " + resp.result
				+ " errorCode = " + resp.getErrCode());
		if (resp.result == 1) {
	         // paypal purchase success
	         AnalyticsLogger.getInstance().logEventWithDetails("get_credits", "paypal_server_verify_success", (String)null, 0L);
	         TZLog.i("paypal", "onNotifyPayaplPurchaseResult success");
	         DTApplication.getInstance().getNetworkHelper().onCommandResponse(resp.getCommandCookie(), true);
	         AppInfo.getInstance().setPollInterval(2);
	         PreferenceStore.saveFeeTypeKey();
	         TpClient.getInstance().getMyBalance();
	         if(resp.couponId > -1) {
	            // Only an id of 0 or more names a coupon; -1 or below means no coupon was used.
	            CouponDao.updateUseNum(Integer.valueOf(resp.couponId + ""));
	         }

	         TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
	         TZLog.i("paypal", "delete " + resp.paymentId);
	         // Removes the payment record from both memory and BillingDatabase.
	         BillingManager.getInstance().deleteBillingInfo(resp.paymentId);
	         CreditDialogUtil.showPaypalSuccessDialog();
	         // A zero or negative amount logs no purchase event.
	         if(resp.amount > 0) {
	            EventTracker.getInstance().logFloatEvent("purchase", EventTracker.toRatio(resp.amount));
	         }

	      } else if (resp.result == 0) {
	         // remove the specified purchase from database
	         DTApplication.getInstance().getNetworkHelper().onCommandResponse(resp.getCommandCookie(), true);
	         switch(resp.getErrCode()) {
	         // These codes return before the delete at the end, so the stored payment is kept.
	         case -2:
	         case -1:
	            return;
	         case 0:
	            TZLog.i("paypal", "ERRORCODE_DEFAULT");
	            CreditDialogUtil.showErrorCodeDialog(0, "default");
	            AnalyticsLogger.getInstance().logEventWithDetails("get_credits", "paypal_server_verify_error_default", (String)null, 0L);
	            break;
	         case 1:
	            TZLog.i("paypal", "ERRORCODE_ParametersInvalid");
	            CreditDialogUtil.showErrorCodeDialog(1, "invalid parameters");
	            AnalyticsLogger.getInstance().logEventWithDetails("get_credits", "paypal_server_verify_error_invalid_param", (String)null, 0L);
	            break;
	         case 3:
	            TZLog.i("paypal", "ERRORCODE_InvalidToken");
	            CreditDialogUtil.showErrorCodeDialog(3, "invalid token");
	            AnalyticsLogger.getInstance().logEventWithDetails("get_credits", "paypal_server_verify_error_invalid_token", (String)null, 0L);
	            break;
	         case 4:
	            TZLog.i("paypal", "ERRORCODE_InvalidReceipt");
	            CreditDialogUtil.showErrorCodeDialog(4, "invalid receipt");
	            AnalyticsLogger.getInstance().logEventWithDetails("get_credits", "paypal_server_verify_error_invalid_receipt", (String)null, 0L);
	            break;
	         case 7:
	            // The proof time is stamped before the record is flagged, and the return skips the
	            // delete, so the payment stays stored as pending.
	            TZLog.i("paypal_pending", String.format("Errocode pending paymentid(%s)", new Object[]{resp.paymentId}));
	            AnalyticsLogger.getInstance().logEventWithDetails("get_credits", "error_pending", (String)null, 0L);
				CreditDialogUtil.showPaypalPendingDialog();
				BillingManager.getInstance().updatePendingTime(resp.paymentId, System.nanoTime());
				BillingManager.getInstance().setBillingInfoPending(resp.paymentId);
	            return;
	         default:
	            break;
	         }
	         // Reached by codes 0, 1, 3, 4 and any code not listed; all of them drop the stored
	         // payment.
	         BillingManager.getInstance().deleteBillingInfo(resp.paymentId);
	      }

	}

}
