/*
 * Describes one top-up promotion: its ids, the country and carrier it applies to, a title with a
 * type and a bonus number, a validity window and an amount range. It maps to and from a JSONObject
 * under matching keys, so a saved promotion can be read back, and toString gives a one-line
 * summary for logs. The alarm receiver in this package compares dateFrom with
 * System.currentTimeMillis, so that value is used as epoch milliseconds.
 */
package me.elrania.app.im.intetopup;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InteTopupPromotion implements Serializable {
	public String promotionId;
	public String platformId;
	public String isoCountryCode;
	public String carrier;
	public String title;
	/**
	 * Meant to hold one of the TITLE_TYPE_ constants, but fromJSONObject does not check the range
	 * and keeps any number as given.
	 */
	public int titleType; 		//0.Normal; 1.Duplicate; 2.Percent;
	public int titleBonusnumber;
	public String description;
	/**
	 * Once the current time passes this value, the reminder check in this package counts the
	 * promotion as due.
	 */
	public long dateFrom;
	public long dateTo;
	public long amountFrom;
	public long amountTo;
	
	public static final int TITLE_TYPE_NORMAL = 0;
	public static final int TITLE_TYPE_DUPLICATE = 1;
	public static final int TITLE_TYPE_PERCENT = 2;
	
	public InteTopupPromotion() {
		super();
	}
	
	/**
	 * Returns null only when the object is null. Missing keys give empty strings for text and 0
	 * for numbers, so a promotion without dateFrom counts as already started in the reminder
	 * check.
	 */
	public static InteTopupPromotion fromJSONObject(JSONObject jobj) {
		if(jobj == null) {
			return null;
		}
		InteTopupPromotion prom = new InteTopupPromotion();
		prom.setPromotionId(jobj.optString("promotionId"));
		prom.setPlatformId(jobj.optString("platformId"));
		prom.setIsoCountryCode(jobj.optString("isoCountryCode"));
		prom.setCarrier(jobj.optString("carrier"));
		prom.setTitle(jobj.optString("title"));
		prom.setTitleType(jobj.optInt("titleType"));
		// Reads titleBonusNumber first and falls back to titleBonusnumber, the key that
		// toJSONObject writes. For {"titleBonusnumber":5} the inner optInt gives 5, which becomes
		// the default for the outer call.
		prom.setTitleBonusnumber(jobj.optInt("titleBonusNumber", jobj.optInt("titleBonusnumber")));
		prom.setDescription(jobj.optString("description"));
		prom.setDateFrom(jobj.optLong("dateFrom"));
		prom.setDateTo(jobj.optLong("dateTo"));
		prom.setAmountFrom(jobj.optLong("amountFrom"));
		prom.setAmountTo(jobj.optLong("amountTo"));
		prom.setCarrier(jobj.optString("carrier"));
		
		return prom;
	}
	
	public long getAmountFrom() {
		return amountFrom;
	}
	public long getAmountTo() {
		return amountTo;
	}
	public String getCarrier() {
		return carrier;
	}
	public long getDateFrom() {
		return dateFrom;
	}
	public long getDateTo() {
		return dateTo;
	}
	public String getDescription() {
		return description;
	}
	public String getIsoCountryCode() {
		return isoCountryCode;
	}
	public String getPlatformId() {
		return platformId;
	}
	public String getPromotionId() {
		return promotionId;
	}
	public String getTitle() {
		return title;
	}
	public int getTitleBonusnumber() {
		return titleBonusnumber;
	}
	public int getTitleType() {
		return titleType;
	}
	public void setAmountFrom(long amountFrom) {
		this.amountFrom = amountFrom;
	}
	public void setAmountTo(long amountTo) {
		this.amountTo = amountTo;
	}
	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}
	public void setDateFrom(long dateFrom) {
		this.dateFrom = dateFrom;
	}
	public void setDateTo(long dateTo) {
		this.dateTo = dateTo;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setIsoCountryCode(String isoCountryCode) {
		this.isoCountryCode = isoCountryCode;
	}
	public void setPlatformId(String platformId) {
		this.platformId = platformId;
	}
	public void setPromotionId(String promotionId) {
		this.promotionId = promotionId;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setTitleBonusnumber(int titleBonusnumber) {
		this.titleBonusnumber = titleBonusnumber;
	}
	public void setTitleType(int titleType) {
		this.titleType = titleType;
	}
	
	/**
	 * Writes every field under the keys fromJSONObject reads, so a round trip keeps them; a null
	 * string field leaves its key out and reads back as empty. Returns null, not a partial object,
	 * if any put throws.
	 */
	public JSONObject toJSONObject() {
		JSONObject s_prom = new JSONObject();
		try {
			s_prom.put("promotionId", getPromotionId());
			s_prom.put("platformId", getPlatformId());
			s_prom.put("isoCountryCode", getIsoCountryCode());
			s_prom.put("carrier", getCarrier());
			s_prom.put("title", getTitle());
			s_prom.put("titleType", getTitleType());
			s_prom.put("titleBonusnumber", getTitleBonusnumber());
			s_prom.put("description", getDescription());
			s_prom.put("dateFrom", getDateFrom());
			s_prom.put("dateTo", getDateTo());
			s_prom.put("amountFrom", getAmountFrom());
			s_prom.put("amountTo", getAmountTo());
			s_prom.put("carrier", getCarrier());
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		return s_prom;
	}
	
	@Override
	public String toString() {
		// Leaves out platformId and description.
		return "promotionId:" + promotionId
				+ ", isoCountryCode:" + isoCountryCode
				+ ", carrier:" + carrier
				+ ", title:" + title
				+ ", titleType:" + titleType
				+ ", titleBonusnumber:" + titleBonusnumber
				+ ", dateFrom:" + dateFrom
				+ ", dateTo:" + dateTo
				+ ", amountFrom:" + amountFrom
				+ ", amountTo:" + amountTo;
	}
}
