/*
 * Holds the single Braintree purchase quota under the name braintree. Its onQuotaExpired asks
 * TpClient for a fresh quota, and BillingManager routes responses with command tag 8 back to this
 * instance.
 */
package app.billing2;

import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;

public class BrainTreeQuota extends PurchaseQuota {
	public static String TAG = "BrainTreePurchaseQuota";

	private static class InstanceHolder {
		final private static BrainTreeQuota INSTANCE = new BrainTreeQuota();

		public static BrainTreeQuota getInstance() {
			return INSTANCE;
		}
	}

	public static BrainTreeQuota getInstance() {
		return InstanceHolder.getInstance();
	}

	private BrainTreeQuota() {
		super("braintree");
	}

	@Override
	public void onQuotaExpired() {
		// request a brainTree purchase quota
		TZLog.d(TAG, "braintree requestPurchaseQuota");
		TpClient.getInstance().getBrainTreePurchaseQuota();
	}

}
