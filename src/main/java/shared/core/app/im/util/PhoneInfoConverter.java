package shared.core.app.im.util;

import me.elrania.app.im.datatype.GaldeRiaInfoCanApply;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts a private number into the phone info the service reads, in the keys that
 * GaldeRiaInfoCanApply.fromJSONObject takes back ("type", "isoCC", ...). The ISO code is the
 * number's own, or the one its package maps to.
 */
public class PhoneInfoConverter {

    public static JSONObject convert(GaldeRiaInfoCanApply info) {
        if (info == null) {
            return null;
        }
        JSONObject phoneInfo = new JSONObject();
        try {
            phoneInfo.put("type", info.phoneType);
            phoneInfo.put("phoneNumber", info.phoneNumber);
            phoneInfo.put("areaCode", info.areaCode);
            phoneInfo.put("countryCode", info.countryCode);
            phoneInfo.put("isoCC", info.getIsoCountryCode());
            phoneInfo.put("cityName", info.cityName);
            phoneInfo.put("stateName", info.stateName);
            phoneInfo.put("providerId", info.providerId);
            phoneInfo.put("packageServiceId", info.packageServiceId);
        } catch (JSONException e) {
            return null;
        }
        return phoneInfo;
    }
}
