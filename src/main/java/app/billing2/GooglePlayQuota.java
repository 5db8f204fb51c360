/*
 * Holds the Google Play purchase quota under the name googlePlay. onQuotaExpired asks TpClient for
 * a new one, and BillingManager routes responses with command tag 2 here.
 */
package app.billing2;

import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;

public class GooglePlayQuota extends PurchaseQuota {
	private static class InstanceHolder {
		final private static GooglePlayQuota INSTANCE = new GooglePlayQuota();

		public static GooglePlayQuota getInstance() {
			return INSTANCE;
		}
	}

	public static GooglePlayQuota getInstance() {
		return InstanceHolder.getInstance();
	}

	public GooglePlayQuota() {
		super("googlePlay");
	}

	@Override
	public void onQuotaExpired() {
		// request a gp purchase quota
		TZLog.i("GPPurchaseQuota", "requestPurchaseQuota");
		TpClient.getInstance().getGPPurchaseQuota();
	}

}
