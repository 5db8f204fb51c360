/*
 * Holds the target of a top-up: country code, name and ISO code, carrier and phone number, plus a
 * contact found for that number. It converts to and from a JSON string with five keys. The contact
 * is not written, and it is looked up again from the phone number when the string is read back.
 */
package me.elrania.app.im.intetopup;

import app.core.ContactDataMgr;

import java.io.Serializable;

import me.elrania.app.im.entity.ContactListItemModel;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

public class InteTopupCustomer implements Serializable {
	public static final String TAG = "InteTopupCustomer";
	
	public String carrier;
	public ContactListItemModel contactModel;
	public String countryCode;
	public String countryName;
	public String isoCode;
	public String targetPhoneNumber;
	
	public InteTopupCustomer() {
		super();
	}
	/**
	 * Returns null for a null or empty string and when parsing or any later step throws. Missing
	 * keys become empty strings through optString, so {"isoCode":"US"} yields a customer with that
	 * ISO code and all other text fields empty.
	 */
	public static InteTopupCustomer fromJsonString(String jsonStr) {
		if(jsonStr == null || jsonStr.isEmpty()) {
			return null;
		}
		
		try {
			JSONObject jobj = new JSONObject(jsonStr);
			InteTopupCustomer cust = new InteTopupCustomer();
			cust.setCountryCode(jobj.optString("countryCode"));
			cust.setCountryName(jobj.optString("countryName"));
			cust.setIsoCode(jobj.optString("isoCode"));
			String targetPhoneNumber = jobj.optString("targetPhoneNumber");
			cust.setCarrier(jobj.optString("carrier"));
			cust.setTargetPhoneNumber(targetPhoneNumber);
			// The contact comes from ContactDataMgr, looked up by the number just read, and it may
			// be empty when the key is missing.
			ContactListItemModel contactModel = ContactDataMgr.getInstance().findContactByPhone(targetPhoneNumber);
			cust.setContactModel(contactModel);
			
			return cust;
		} catch (Exception e) {
			TZLog.i(TAG, "fromJsonString exception:" + e.toString() + ", jsonStr:" + jsonStr);
		}
		return null;
	}
	
	public String getCarrier() {
		return carrier;
	}
	public ContactListItemModel getContactModel() {
		return contactModel;
	}
	public String getCountryCode() {
		return countryCode;
	}
	public String getCountryName() {
		return countryName;
	}
	public String getIsoCode() {
		return isoCode;
	}
	public String getTargetPhoneNumber() {
		return targetPhoneNumber;
	}
	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}
	public void setContactModel(ContactListItemModel contactModel) {
		this.contactModel = contactModel;
	}
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
	public void setIsoCode(String isoCode) {
		this.isoCode = isoCode;
	}
	public void setTargetPhoneNumber(String targetPhoneNumber) {
		this.targetPhoneNumber = targetPhoneNumber;
	}
	
	/**
	 * Writes the five text fields but not contactModel. A null field leaves its key out, because
	 * JSONObject.put drops a mapping for a null value, and it reads back as an empty string.
	 * Returns null if building the object throws.
	 */
	public String toJsonString() {
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("countryCode", getCountryCode());
			jobj.put("countryName", getCountryName());
			jobj.put("isoCode", getIsoCode());
			jobj.put("targetPhoneNumber", getTargetPhoneNumber());
			jobj.put("carrier", getCarrier());
			
			return jobj.toString();
		} catch (Exception e) {
			TZLog.i(TAG, "fromJsonString exception:" + e.toString());
		}
		return null;
	}
}
