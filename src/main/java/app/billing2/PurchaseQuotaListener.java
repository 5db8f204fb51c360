/*
 * An empty abstract class implementing PurchaseQuota.QuotaCallback, so subclasses take on that
 * interface's methods.
 */
package app.billing2;

public abstract class PurchaseQuotaListener implements PurchaseQuota.QuotaCallback {
}
