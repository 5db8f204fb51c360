/*
 * Holds one carrier's pricing for a destination: a rate, a per-second rate, a connect fee,
 * currency, country code, phone type, carrier name and a rate level id. Every field is public and
 * also has a plain getter and setter, so both paths read and write the same state, and toString
 * renders it as one line for logging.
 */
package app.call;

public class CarrierRateInfo {
	/**
	 * The rate of this carrier
	 */
	public float rate;
	/**
	 * Connect fee of this carrier
	 */
	public float connectFee;
	/**
	 * Country code
	 */
	public int countryCode;
	/**
	 * Currency
	 */
	public String currency;
	/**
	 * Phone type
	 */
	public int phoneType;
	/**
	 * The rate per second of this carrier
	 */
	public float rateSecond;
	/**
	 * Carrier name
	 */
	public String carrier;
	
	/**
	 * Defaults to 0 until setRateLevelId is called; the other numeric fields start at Java's
	 * default 0 and the strings at null.
	 */
	public int rateLevelId = 0;
	
	public String getCarrier() {
		return carrier;
	}
	public float getConnectFee() {
		return connectFee;
	}
	public int getCountryCode() {
		return countryCode;
	}
	public String getCurrency() {
		return currency;
	}
	public int getPhoneType() {
		return phoneType;
	}
	public float getRate() {
		return rate;
	}
	public int getRateLevelId() {
		return rateLevelId;
	}
	
	public float getRateSecond() {
		return rateSecond;
	}
	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}
	public void setConnectFee(float connectFee) {
		this.connectFee = connectFee;
	}
	public void setCountryCode(int countryCode) {
		this.countryCode = countryCode;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public void setPhoneType(int phoneType) {
		this.phoneType = phoneType;
	}
	public void setRate(float rate) {
		this.rate = rate;
	}
	public void setRateLevelId(int rateLevelId) {
		this.rateLevelId = rateLevelId;
	}
	public void setRateSecond(float rateSecond) {
		this.rateSecond = rateSecond;
	}
	
	@Override
	public String toString() {
		// The currency field is left out of this text, and the labels " rate_s =" and "
		// ratelevelid =" have no space after the equals sign, so anything parsing this output must
		// match that exact spacing.
		StringBuffer buf = new StringBuffer();
		buf.append(" phoneType = ").append(phoneType)
		.append(" carrier = ").append(carrier)
		.append(" rate = ").append(rate)
		.append(" connectFee = ").append(connectFee)
		.append(" countryCode = ").append(countryCode)
		.append(" rate_s =").append(rateSecond)
		.append(" ratelevelid =").append(rateLevelId);
		return buf.toString();
	}
}
