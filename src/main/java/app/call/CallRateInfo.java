/*
 * Holds one pricing entry for calls and texts to a destination: country and destination codes,
 * phone type, per-minute and per-second rates, connect fee, SMS rate and several ids. Every field
 * is public and mutable. Most fields have a getter or a setter, but not all, and toString flattens
 * the whole entry into one log line.
 */
package app.call;

public class CallRateInfo {
    public int countryCode;
    public long destCode;
    public int phoneType;
    public float rate;
    public float smsRate;
    public float connectFee;
    public float ratePerSecond;
    public int rateLevelId;
    /**
     * from, pgId and cli stay 0 until something sets them. destCode and cli have no setter and are
     * written directly.
     */
    public int from = 0;
    public int pgId = 0;
    public int cli = 0;

    public float getConnectFee() {
        return connectFee;
    }

    public int getPgId() {
        return pgId;
    }

    public float getRate() {
        return rate;
    }

    public float getRatePerSecond() {
        return ratePerSecond;
    }

    public int getRateLevelId() {
        return rateLevelId;
    }

    public float getSmsRate() {
        return smsRate;
    }

    public void setConnectFee(float connectFee) {
        this.connectFee = connectFee;
    }

    public void setCountryCode(int countryCode) {
        this.countryCode = countryCode;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setPgId(int pgId) {
        this.pgId = pgId;
    }

    public void setPhoneType(int phoneType) {
        this.phoneType = phoneType;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setRatePerSecond(float ratePerSecond) {
        this.ratePerSecond = ratePerSecond;
    }

    public void setRateLevelId(int rateLevelId) {
        this.rateLevelId = rateLevelId;
    }

    public void setSmsRate(float smsRate) {
        this.smsRate = smsRate;
    }

    @Override
    public String toString() {
        // Builds key=value pairs in field order. The first five use "=" while from, pgId, cli,
        // smsRate and ratelevelid use " = " with spaces, so anything reading this line must accept
        // both forms.
        String infoString = "";
        infoString += "countryCode=" + countryCode;
        infoString += " destCode=" + destCode;
        infoString += " phoneType=" + phoneType;
        infoString += " rate=" + rate;
        infoString += " connectFee=" + connectFee;
        infoString += " from = " + from;
        infoString += " pgId = " + pgId;
        infoString += " cli = " + cli;
        infoString += " smsRate = " + smsRate;
        infoString += " ratelevelid = " + rateLevelId;
        infoString += " rate_s = " + ratePerSecond;

        return infoString;
    }

}
