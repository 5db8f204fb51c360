/*
 * Holds a phone number with its country, area, provider and package details, built either from a
 * server JSON object or from a GaldeRiaItemOfMine. The two factories fill different fields. The
 * JSON path sets phoneType, city and state but leaves userNumberIndex at 0. The copy path sets
 * userNumberIndex but leaves phoneType at 0 and both names null. getIsoCountryCode prefers the
 * stored ISO code and otherwise derives one from the package service ID.
 */
package me.elrania.app.im.datatype;

import android.text.TextUtils;

import java.io.Serializable;

import me.elrania.app.im.log.DTLog;

import org.json.JSONObject;

public class GaldeRiaInfoCanApply implements Serializable{
    private static final long serialVersionUID = 1L;
    private static final String TAG = "GaldeRiaInfoCanApply";
    public int countryCode;
    public int areaCode;
    public String phoneNumber;
    public int phoneType;
    public int providerId; //provider ID
    public String packageServiceId; //package ID
    public String cityName;
    public String stateName;
    public int userNumberIndex;
    public String isoCountryCode;

    /**
     * The ISO code comes from the item's getIsoCountryCode, so an item with a null
     * packageServiceId throws NullPointerException here.
     */
    public static GaldeRiaInfoCanApply fromGaldeRiaItemOfMine(GaldeRiaItemOfMine galdeRiaItemOfMine) {
        GaldeRiaInfoCanApply galdeRiaInfoCanApply = new GaldeRiaInfoCanApply();
        galdeRiaInfoCanApply.countryCode = galdeRiaItemOfMine.countryCode;
        galdeRiaInfoCanApply.areaCode = galdeRiaItemOfMine.areaCode;
        galdeRiaInfoCanApply.isoCountryCode = galdeRiaItemOfMine.getIsoCountryCode();
        galdeRiaInfoCanApply.phoneNumber = galdeRiaItemOfMine.phoneNumber;
        galdeRiaInfoCanApply.providerId = galdeRiaItemOfMine.providerId;
        galdeRiaInfoCanApply.packageServiceId = galdeRiaItemOfMine.packageServiceId;
        galdeRiaInfoCanApply.userNumberIndex = galdeRiaItemOfMine.userNumberIndex;

        return galdeRiaInfoCanApply;
    }

    /**
     * Missing keys fall back to org.json defaults, 0 for ints and an empty string for strings, so
     * packageServiceId is never null on this path.
     */
    public static GaldeRiaInfoCanApply fromJSONObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        DTLog.d(TAG, "json info:" + jsonObject.toString());

        GaldeRiaInfoCanApply galdeRiaInfoCanApply = new GaldeRiaInfoCanApply();
        galdeRiaInfoCanApply.phoneType = jsonObject.optInt("type");
        galdeRiaInfoCanApply.phoneNumber = jsonObject.optString("phoneNumber");
        galdeRiaInfoCanApply.areaCode = jsonObject.optInt("areaCode");
        galdeRiaInfoCanApply.countryCode = jsonObject.optInt("countryCode");
        galdeRiaInfoCanApply.isoCountryCode = jsonObject.optString("isoCC");
        galdeRiaInfoCanApply.cityName = jsonObject.optString("cityName");
        galdeRiaInfoCanApply.stateName = jsonObject.optString("stateName");
        galdeRiaInfoCanApply.providerId = jsonObject.optInt("providerId");
        galdeRiaInfoCanApply.packageServiceId = jsonObject.optString("packageServiceId");

        return galdeRiaInfoCanApply;
    }

    /**
     * A null or empty isoCountryCode falls through to the package ID table; for example, an empty
     * code with packageServiceId DT02002 gives CA. An unknown ID gives an empty string, and a null
     * ID throws NullPointerException from the String switch.
     */
    public String getIsoCountryCode() {
        if (!TextUtils.isEmpty(isoCountryCode)) {
            return isoCountryCode;
        }

        switch (packageServiceId) {
            case "DT01001": return "US";
            case "DT02001": return "UK";
            case "DT03001": return "BE";
            case "DT03002": return "RU";
            case "DT03003": return "ES";
            case "DT03004": return "SE";
            case "DT03005": return "NL";
            case "DT02002": return "CA";
            case "DT04001": return "CN";
            case "DT03006": return "UK";
        }
        return "";
    }

    @Override
    public String toString() {
        String info = "phoneNumber:" + phoneNumber;
        info += ", providerId:" + providerId;
        info += ", packageServiceId:" + packageServiceId;
        info += ", cityName:" + cityName;
        info += ", stateName:" + stateName;
        return info;
    }
}
