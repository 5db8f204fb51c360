/*
 * Holds the PayPal purchase quota under the name paypal, created once through a holder.
 * onQuotaExpired requests a new quota from TpClient, and responses with tag 6 return through
 * BillingManager.
 */
package app.billing2;

import me.elrania.app.im.tp.TpClient;

public class PaypalQuota extends PurchaseQuota {
	private static class InstanceHolder {
		final private static PaypalQuota INSTANCE = new PaypalQuota();

		public static PaypalQuota getInstance() {
			return INSTANCE;
		}
	}

	public static PaypalQuota getInstance() {
		return InstanceHolder.getInstance();
	}

	private PaypalQuota() {
		super("paypal");
	}

	@Override
	public void onQuotaExpired() {
		TpClient.getInstance().getPaypalPurchaseQuota();
	}

}
