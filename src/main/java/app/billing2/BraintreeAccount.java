/*
 * A plain holder for the four Braintree settings that BillingManager.setBraintreeAccountInfo
 * decrypts from the product list response. The fields are public but filled through the setters,
 * and toString prints all four for logging.
 */
package app.billing2;

public class BraintreeAccount
{
    public String merchantId;
    public String cecKey;
    public String kountMerchantId;
    public String collectorUrl;

    public void setCecKey(String cecKey)
    {
        this.cecKey = cecKey;
    }

    public void setCollectorUrl(String collectorUrl)
    {
        this.collectorUrl = collectorUrl;
    }

    public void setKountMerchantId(String kountMerchantId)
    {
        this.kountMerchantId = kountMerchantId;
    }

    public void setMerchantId(String merchantId)
    {
        this.merchantId = merchantId;
    }

    @Override
    public String toString()
    {
        String s = "";
        s += "mMerchantId = " + this.merchantId;
        s += " mCECKey = " + this.cecKey;
        s += " mKnoutMerchantId = " + this.kountMerchantId;
        s += " mCollectUrl = " + this.collectorUrl;
        return s;
    }

}
