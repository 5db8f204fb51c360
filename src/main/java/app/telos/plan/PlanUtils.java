/*
 * Maps ISO country codes to localized display names, and keeps the international plan product list
 * as one JSON string in TelosPreferences under a fixed key. cacheInternationalPlansJson writes
 * that string unchanged, and getCachedInternationalPlans reads it back, parses each element with
 * InternationalPlan.fromJsonObject and groups the plans by ISO country code.
 */
package app.telos.plan;

import android.content.Context;
import android.text.TextUtils;

import app.resources.StringIds;
import app.telos.convert.TelosPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.elrania.app.im.telos.model.InternationalPlan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanUtils {

	static {
		new ArrayList<String>();
	}
	
	/**
	 * A null context or an empty code gives null; US and CA share one name, and any code not
	 * listed, such as "FR", also gets the US/Canada name.
	 */
	public static String getCountryName(Context context, String country) {
		if (context == null || TextUtils.isEmpty(country)) {
			return null;
		}
		
		
		// A switch on String compares with equals, so matching is case-sensitive and "in" falls
		// through to the default.
		switch (country) {
		case "IN":
			return context.getString(StringIds.country_india);
		case "BD":
			return context.getString(StringIds.country_Bangladesh);
		case "PK":
			return context.getString(StringIds.country_Pakistan);
		case "NG":
			return context.getString(StringIds.country_Nigeria);
			
		case "NP":
			return context.getString(StringIds.country_Nepal);
		case "US":
		case "CA":
			return context.getString(StringIds.country_us_canada);
			
		case "MX":
			return context.getString(StringIds.country_Mexico);
		case "CU":
			return context.getString(StringIds.country_Cuba);
		case "PH":
			return context.getString(StringIds.country_Philippines);
			
		default:
			return context.getString(StringIds.country_us_canada);

		}
	}

    /**
     * Returns null when nothing is cached, when the cached array is empty, or when parsing throws
     * a JSONException; otherwise it returns a map from ISO country code to that country's plans.
     */
    public static Map<String, List<InternationalPlan>> getCachedInternationalPlans() {
        String json = TelosPreferences.getInstance().getString("pref_international_plan_products");
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONArray productsArray = new JSONArray(json);
                if (productsArray.length() > 0) {
                    int length = productsArray.length();
                    List<InternationalPlan> productList = new ArrayList<InternationalPlan>();
                    for (int i=0 ;i < length; i++) {
                        JSONObject plan = productsArray.getJSONObject(i);
                        productList.add(InternationalPlan.fromJsonObject(plan));
                    }
                    if (productList.size() > 0) {

                        handlePlans(productList);

                        // LinkedHashMap keeps countries in the order they first appear: plans for
                        // IN, PK, IN give {IN: [first, third], PK: [second]}.
                        Map<String, List<InternationalPlan>> result = new LinkedHashMap<String, List<InternationalPlan>>();
                        String countryCode;
                        List<InternationalPlan> countryPlans;
                        for (InternationalPlan plan : productList) {
                            countryCode = plan.getIsoCountryCode();
                            // Plans without a country code are left out of the map, so the map can
                            // be empty even when the list was not.
                            if (TextUtils.isEmpty(countryCode)) {
                                continue;
                            }
                            countryPlans = result.get(countryCode);
                            if (countryPlans == null) {
                                countryPlans = new ArrayList<>();
                            }
                            countryPlans.add(plan);
                            result.put(countryCode, countryPlans);
                        }
                        return result;
                    }
                }
            }
        } catch (JSONException e) {

        }
        return null;
    }

    public static void handlePlans(List<InternationalPlan> products) {

    }

    /**
     * Stores the string without checking it; if it is not a JSON array, later reads return null.
     */
    public static void cacheInternationalPlansJson(final String jsonString) {
        TelosPreferences.getInstance().putValue("pref_international_plan_products", jsonString);
    }


}
