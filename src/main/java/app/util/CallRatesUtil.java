/*
 * Turns numeric rate-type codes and carrier names into localized strings, and converts credit
 * costs into display units by dividing by the brightness value from AppInfo. Every unit method
 * uses one formula, Math.round(costCredits * 100 / brightness) / 100, and gives 0 when brightness
 * is zero or below. getStarMask sorts a cost into 0 to 3 stars, and getStarString turns that count
 * into asterisks.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;

import java.util.Locale;

import app.core.AppInfo;
import app.resources.StringIds;
import me.elrania.app.im.manager.DTApplication;

public class CallRatesUtil {
	/**
	 * Codes 1 through 9 each map to a resource string. Any other code, including 0 or a negative
	 * one, falls through and returns null.
	 */
	public static String getRateTypeName(int numberType) {
		Context ctx = DTApplication.getInstance();
		String textRateType = null;
		if (numberType == 1) {
			textRateType = ctx.getString(StringIds.calling_rates_type_Landline);
		} else if (numberType == 2) {
			textRateType = ctx.getString(StringIds.calling_rates_type_Mobile);
		} else if (numberType == 3) {
			textRateType = ctx.getString(StringIds.calling_rates_type_Satellite);
		} else if (numberType == 4) {
			textRateType = ctx.getString(StringIds.calling_rates_type_Paging);
		} else if (numberType == 5) {
			textRateType = ctx.getString(StringIds.calling_rates_type_PersonalNumber);
		} else if (numberType == 6) {
			textRateType = ctx.getString(StringIds.calling_rates_type_Faxing);
		} else if (numberType == 7) {
			textRateType = ctx.getString(StringIds.calling_rates_type_premium);
		} else if (numberType == 8) {
			textRateType = ctx.getString(StringIds.calling_rates_type_special);
		} else if (numberType == 9) {
			textRateType = ctx.getString(StringIds.calling_rates_type_Other);
		}
		return textRateType;
	}
	/**
	 * Null or empty input returns null. Otherwise the input comes back unchanged unless
	 * countryCode is 886 and the name exactly matches one of the listed values (case-sensitive),
	 * in which case the matching resource string replaces it.
	 */
	public static String getCarrierName(String carrierName, int countryCode) {
		if (null == carrierName || carrierName.isEmpty()) {
			return null;
		}
		Resources res = DTApplication.getInstance().getResources();
		String name = carrierName;
		if (countryCode==886){	//是中国台湾，那么必要的地方要判断替换本地化文字
			if(carrierName.equals("Taiwan Mobile")){
				name = res.getString(StringIds.calling_rates_carrier_TaiwanMobile);
			}else if(carrierName.equals("Chungwa")){
				name = res.getString(StringIds.calling_rates_carrier_Chungwa);
			}else if(carrierName.equals("FarEastTone")){
				name = res.getString(StringIds.calling_rates_carrier_FarEastTone);
			}else if(carrierName.equals("CHT")){
				name = res.getString(StringIds.calling_rates_carrier_CHT);
			}else if(carrierName.equals("Pager")){
				name = res.getString(StringIds.calling_rates_carrier_Pager);
			}else if(carrierName.equals("TWM")){
				name = res.getString(StringIds.calling_rates_carrier_TWM);
			}else if(carrierName.equals("Vibo")){
				name = res.getString(StringIds.calling_rates_carrier_Vibo);
			}else if(carrierName.equals("TWN")){
				name = res.getString(StringIds.calling_rates_carrier_TWN);
			}else if(carrierName.equals("Others")){
				name = res.getString(StringIds.calling_rates_carrier_Others);
			}
		}
		return name;
	}

	public static float getCostLevel(float costCredits) {
		float brightness = AppInfo.getInstance().getBrightness();
		float costLevel = 0;
		if (brightness > 0) {
			// Example: 1.5 credits at brightness 0.7 gives 150 / 0.7 = 214.29, which rounds to 214
			// and becomes 2.14.
			costLevel = Math.round(costCredits * 100 / brightness) / 100.0f;
		}
		return costLevel;
	}

	/**
	 * 计算浮点数并进行精度处理,精度为0.01
	 */

	public static float calcUnitsRounded(float costCredits) {
		float brightness = AppInfo.getInstance().getBrightness();
		float roundedNum = 0;
		if (brightness > 0) {
			roundedNum = Math.round(costCredits * 100 / brightness) / 100.0f;
			// Formatting with Locale.US keeps a dot as the decimal separator, so Float.parseFloat
			// can read the string back. A comma locale would make the parse throw.
			roundedNum = Float.parseFloat(String.format(Locale.US, "%.2f", roundedNum));
			if(roundedNum <0){
				roundedNum =0.0f;
			}
		}
		return roundedNum;
	}

	public static String formatUnits(float costCredits) {
		float brightness = AppInfo.getInstance().getBrightness();
		float roundedNum = 0;
		if (brightness > 0) {
			roundedNum = Math.round(costCredits * 100 / brightness) / 100.0f;
		}
		// Uses the app locale, so the separator may be a comma, unlike the Locale.US string inside
		// calcUnitsRounded.
		return String.format(TimeUtils.getAppLocale(), "%.2f", roundedNum);
	}

	public static String formatUnitsWith(float costCredits, float brightness) {
		float roundedNum = 0;
		if (brightness > 0) {
			roundedNum = Math.round(costCredits * 100 / brightness) / 100.0f;
		}
		return String.format(TimeUtils.getAppLocale(), "%.2f", roundedNum);
	}

	public static String formatUnitsAsInt(float costCredits) {
		float brightness = AppInfo.getInstance().getBrightness();
		float roundedNum = 0;
		if (brightness > 0) {
			// Math.round of a float returns an int, so dividing by 100 is integer division and
			// drops the fraction. For example, 1.99 credits at brightness 1 gives 199 / 100 = 1,
			// printed as "1".
			roundedNum = Math.round(costCredits * 100 / brightness) / 100;
		}
		return String.format(Locale.US, "%d", (int) roundedNum);
	}

	public static int getStarMask(float costCredits){
		if(costCredits>0f && costCredits <0.02){
			// 费率为大于0小于0.02的，统一使用1星显示
			return 1;
		}
		// Values within 0.0001 of 0.02, 0.04 or 0.08 give 1, 2 or 3 stars. Every other value, such
		// as 0, a negative cost or 0.05, gives 0.
		if(costCredits - 0.02 < 0.0001 && costCredits - 0.02 >-0.0001){
			return 1;
		}else if(costCredits - 0.04 < 0.0001 && costCredits - 0.04 >-0.0001) {
			return 2;
		}else if(costCredits - 0.08 < 0.0001 && costCredits - 0.08 >-0.0001) {
			return 3;
		}
		return 0;
	}

	/**
	 * Only 1, 2 or 3 produce asterisks; 0 and every other count return null.
	 */
	public static String getStarString(int starMask){
		switch (starMask){
			case 1:
				return "*";
			case 2:
				return "**";
			case 3:
				return "***";
		}
		return null;
	}

}
