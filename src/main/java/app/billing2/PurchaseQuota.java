/*
 * Tracks a purchase quota and persists it in a SharedPreferences file named by prefName: maximum
 * and available quota, a validity window in seconds, the time the quota was acquired, and how much
 * has been bought in that window. The constructor loads stored values through readConfig.
 * onGetPurchaseQuota replaces them from a server response, zeroes the purchased amount and
 * restarts the window. addPurchasedCredits adds to the purchased amount, and canBuy checks a
 * prospective purchase against availableQuota. isQuotaExpired zeroes purchasedAmount once the
 * window lapses, and refreshQuotaIfExpired then calls the subclass hook onQuotaExpired.
 */
package app.billing2;

import android.content.Context;
import android.content.SharedPreferences;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.DTGetPurchaseQuotaResponse;
import me.syvovik.app.im.datatype.QuotaInfo;
import me.syvovik.app.im.log.TZLog;

public abstract class PurchaseQuota {

    /**
     * Name of the SharedPreferences file that readConfig, saveConfig and clearConfig all open, so
     * instances with different names keep separate quotas.
     */
    public String prefName;

    public int maxQuota;
    public int availableQuota;
    /**
     * Length of the quota window in seconds; isQuotaExpired multiplies it by 1000 to compare
     * against millisecond times.
     */
    public int expiration;
    /**
     * Wall-clock milliseconds when the quota was last received; 0, the readConfig default, makes
     * isQuotaExpired report expiry.
     */
    public long acquireTime;
    /**
     * Credits bought since acquireTime; canBuy adds the requested amount to this and compares the
     * sum with availableQuota.
     */
    public int purchasedAmount;

    public interface QuotaCallback {
        void onResult(boolean result);
    }

    public QuotaCallback listener;

    public PurchaseQuota(String prefName) {
        // Must be assigned before readConfig runs, because readConfig opens the preferences file
        // by this name.
        this.prefName = prefName;
        readConfig();
    }

    /**
     * Called by refreshQuotaIfExpired only after isQuotaExpired has returned true, so
     * purchasedAmount is already 0 and saved when this runs.
     */
    public abstract void onQuotaExpired();

    public void addPurchasedCredits(int credits) {
        // No cap is applied here, so the total can exceed availableQuota; it is saved at once.
        purchasedAmount += credits;
        TZLog.d("PurchaseQuota", "addPurchasedCredits credits = " + credits + " mPurchasedAmount = " + purchasedAmount);
        saveConfig();
    }

    public boolean canBuy(int creditToBy) {
        int afterBuy = purchasedAmount + creditToBy;
        TZLog.i("PurchaseQuota", "braintree canBuy creditToBy = " + creditToBy + " quota = " + availableQuota + " after buy = " + afterBuy);
        // For example, with 30 purchased and 50 available, buying 20 gives 50 <= 50 and returns
        // true, while buying 21 returns false.
        return (creditToBy + purchasedAmount) <= availableQuota;
    }

    public void clearConfig() {
        SharedPreferences sPreferences = DTApplication.getInstance().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPreferences.edit();
        editor.clear();
        // Uses synchronous commit and leaves the in-memory fields untouched, so a later saveConfig
        // writes the old values back.
        editor.commit();
    }

    public int getMaxQuota() {
        return maxQuota;
    }

    public void refreshQuotaIfExpired() {
        boolean isExpired = isQuotaExpired();
        TZLog.i("PurchaseQuota", "requestPaypalPurchaseQuota isExpired = " + isExpired);
        if (isExpired) {
            onQuotaExpired();
        }
    }

    public int getPurchasedAmount() {
        return this.purchasedAmount;
    }

    public boolean isQuotaExpired() {
        TZLog.i("PurchaseQuota","isQuotaExpired quota = " + availableQuota + " mQuotaExpiration = "
                + expiration + " mQuotaAccquiredTime = " + acquireTime + " mPurchasedAmount = " + purchasedAmount);
        // Any of these being 0, as after a first readConfig with nothing stored, counts as expired
        // whatever the elapsed time.
        boolean isExpired = (maxQuota == 0) || (acquireTime == 0) || (expiration == 0);
        long now = System.currentTimeMillis();
        long ellcpsed = now - acquireTime;
        // The long literal keeps the multiplication out of int range; an expiration of 86400
        // seconds gives 86,400,000 ms, so the window ends one day after acquireTime.
        long maxExpiration = expiration * 1000L;
        TZLog.d("PurchaseQuota", "isPaypalQuotaExpired ellcpsed time = " + (ellcpsed / 1000L));
        if (ellcpsed >= maxExpiration) {
            isExpired = true;
        }
        if (isExpired) {
            // Resetting here means checking expiry also clears the count, and this save repeats on
            // every call while the quota stays expired.
            purchasedAmount = 0;
            saveConfig();
        }
        return isExpired;
    }

    public void onGetPurchaseQuota(DTGetPurchaseQuotaResponse event) {
        TZLog.i("PurchaseQuota", "onGetPaypalPurchaseQuota errCode = " + event.getErrCode());
        boolean success = false;
        if (event.getErrCode() == 0) {
            // Only a zero error code with a non-empty list updates state, and only the first
            // QuotaInfo is used.
            if (event.quotas != null && event.quotas.size() > 0) {
                QuotaInfo info = event.quotas.get(0);
                TZLog.i("PurchaseQuota", "onGetPurchaseQuota availableQuota = " + info.availableQuota + " maxQuota = " + info.maxQuota + " expiration = " + info.expiration);
                setAvailableQuota(info.availableQuota);
                setMaxQuota(info.maxQuota);
                setExpiration(info.expiration);
                setPurchasedAmount(0);
                // Starts a new window from now with nothing purchased in it.
                setAcquireTime(System.currentTimeMillis());
                saveConfig();
                success = true;
            }
        }
        // The listener gets false on an error code or an empty list, and in that case no field has
        // changed.
        if (null != listener) {
            listener.onResult(success);
        }
    }

    public void setAvailableQuota(int availableQuota) {
        this.availableQuota = availableQuota;
    }

    public void setMaxQuota(int maxQuota) {
        this.maxQuota = maxQuota;
    }

    public void setListener(QuotaCallback listener) {
        this.listener = listener;
    }

    public void setPurchasedAmount(int purchasedAmount) {
        this.purchasedAmount = purchasedAmount;
    }

    public void setAcquireTime(long acquireTime) {
        this.acquireTime = acquireTime;
    }

    public void setExpiration(int expiration) {
        this.expiration = expiration;
    }

    public final void readConfig() {
        TZLog.d("PurchaseQuota", "readConfig preference name = " + prefName);
        SharedPreferences sPreferences = DTApplication.getInstance().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        availableQuota = sPreferences.getInt("availableQuota", 0);
        expiration = sPreferences.getInt("expiration", 0);
        // The key spellings here must match those in saveConfig exactly. A missing key yields 0,
        // which isQuotaExpired treats as expired.
        acquireTime = sPreferences.getLong("accquireTime", 0);
        purchasedAmount = sPreferences.getInt("purchaseAmount", 0);
        maxQuota = sPreferences.getInt("maxQuota", 0);
        TZLog.d("PurchaseQuota", "readPaypalPurchaseConfig available quota = " + availableQuota + " mQuotaExpiration = "
                + expiration + " mQuotaAccquiredTime = " + acquireTime + " mPurchasedAmount = " + purchasedAmount);
    }

    public final void saveConfig() {
        TZLog.d("PurchaseQuota", "savePaypalPurchaseConfig quota = " + availableQuota + " mQuotaExpiration = "
                + expiration + " mQuotaAccquiredTime = " + acquireTime + " mPurchasedAmount = " + purchasedAmount + " maxQuota = " + maxQuota);
        SharedPreferences spPreferences = DTApplication.getInstance().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spPreferences.edit();
        editor.putInt("availableQuota", availableQuota);
        editor.putInt("expiration", expiration);
        editor.putLong("accquireTime", acquireTime);
        editor.putInt("purchaseAmount", purchasedAmount);
        editor.putInt("maxQuota", maxQuota);
        // apply writes in the background, so the in-memory fields stay the current values while
        // the write is pending.
        editor.apply();
    }

}
