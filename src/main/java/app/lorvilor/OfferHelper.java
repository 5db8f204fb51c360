/*
 * Converts incoming ad offer records into offerwall objects and supplies shared helpers for them:
 * a cached title normalizer, a hash of the normalized title used as an offer's md5Name, detail
 * text chosen by provider type, and a provider-code mapping. createOfferObject copies the record
 * field by field, derives md5Name when none arrives, then finishes with copyExtraFields.
 * titleCache is static and shared, and every access to it locks the map itself.
 */
package app.lorvilor;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import app.resources.StringIds;
import me.elrania.app.im.lorvilor.DTLorviLorObject;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTAdOfferInfo;
import me.syvovik.app.im.log.TZLog;

public class OfferHelper {

    /**
     * Keyed by the trimmed raw title. Entries are only added, never removed. The lookup and the
     * store are separate locked sections, so two threads may both compute the same title.
     */
    public static HashMap<String, String> titleCache = new HashMap<String, String>();

	public static DTLorviLorObject createOfferObject(DTAdOfferInfo adOffer, int type){
		DTLorviLorObject offer = new DTLorviLorObject();
		offer.setMd5Name(adOffer.md5Name);
		offer.setName(adOffer.offerName);
		// The hash is derived only when the incoming md5Name is null or empty and the name is
		// non-empty, e.g. name "Game - Level Up" normalizes to "Game" and that is hashed.
		if ((offer.getMd5Name() == null || "".equals(offer.getMd5Name())) && (offer.getName() != null && !"".equals(offer.getName()))) {
			offer.setMd5Name(md5Of(formatOfferTitle(offer.getName())));
		}
		offer.setConverationRate(adOffer.cRate);
		offer.setOfferId(adOffer.offerId);
		offer.setOffertype(type);
		offer.setAdProviderType(adOffer.adProviderId);
		offer.setDetail(adOffer.desc);
		offer.setLinkAction(adOffer.link);
		offer.setInstructions(adOffer.instructions);
		offer.setImpressionUrlList(adOffer.impressionUrlList);
		offer.setIsFromserver(adOffer.isFromServer);
		// The amount is truncated toward zero before becoming text, e.g. 12.9 gives "12".
		offer.setReward("" + (int)adOffer.amount);
		offer.setOfferFree(adOffer.free);
		offer.setImageUrl(adOffer.imageUrl);
		offer.setConverationRate(adOffer.cRate);
		OfferHelper.copyExtraFields(offer, adOffer);
		return offer;
	}

	public static String formatOfferTitle(String offerName) {
        if(offerName == null){
            return "";
        }
        offerName = offerName.trim();
        synchronized (titleCache) {
            if (titleCache.get(offerName) != null) {
                return titleCache.get(offerName);
            }
        }

        TZLog.d("lorvilor", "formatOfferTitle before = " + offerName);

		// keep only the leading part of the title before dashes, colons and a trailing parenthesis
        String result = offerName;
        if(offerName.contains("-")){
            // A run of hyphens, spaces and more hyphens is one separator, e.g. "Foo -- Bar" gives
            // "Foo " and then "Foo" after trimming.
            result = offerName.split("[-]+[\\s]*[-]*")[0].trim();
        }

		if(result.contains("–")) {
			result = result.split("[–]+[\\s]*[–]*")[0].trim();
		}

		if(result.contains(":")) {
			result = result.split(":")[0].trim();
		}

		// The pattern needs at least one non-parenthesis character before the first "(", so a
		// title starting with "(" is kept. The split then drops the text from that "(" through a
		// ")" at the very end, e.g. "Foo (Free)" becomes "Foo", while "Foo (Free) x" is left
		// unchanged.
		if(result.matches("[^\\(]+\\([\\s\\S]*\\)[\\w\\W]*")) {
			result = result.split("\\([\\s\\S]*\\)$")[0].trim();
		}
		TZLog.d("lorvilor", "formatOfferTitle after= " + result);
        synchronized (titleCache) {
            titleCache.put(offerName, result);
        }
		return result;
	}

	/**
	 * Returns a letter code for the listed numbers and the number itself as text otherwise, e.g. 6
	 * gives "SS" and 7 gives "7".
	 */
	public static String providerTypeCode(int type) {
		String providerType = "" + type;
		
		if (type == 5) {
			providerType = "A";
		} else if (type == 2) {
			providerType = "S";
		} else if (type == 8) {
			providerType = "N";
		} else if (type == 18) {
			providerType = "G";
		} else if (type == 6) {
			providerType = "SS";
		} else if (type == 3) {
			providerType = "F";
		} else if (type == 51) {
			providerType = "R";
		} else if (type == 52) {
			providerType = "T";
		} else if (type == 53) {
			providerType = "AW";
		} else if (type == 54) {
			providerType = "O";
		} else if (type == 101) {
			providerType = "I";
		}
		
		return providerType;
	}

	public static String md5Of(String offerName) {
		String md5Name = DtUtil.getMd5(offerName);
		return md5Name;
	}

	/**
	 * Provider 2 keeps its own detail. Provider 8 keeps it unless it equals exactly "Free Install
	 * and Run", and then gets the resource string. Every other provider gets the resource string,
	 * so the first read of offer.detail is always replaced.
	 */
	public static String getOfferDetail(Context context, DTLorviLorObject offer) {
		String strCon = offer.detail;
		if (offer.getAdProviderType() == 2) {
			strCon = offer.getDetail();
		} else if (offer.getAdProviderType() == 8) {
			// if the detail contains "Free Install and Run", use the fixed content string instead
			if (org.apache.commons.lang.StringUtils.equals(offer.getDetail(), "Free Install and Run")) {
				strCon = context.getString(StringIds.lorvilor_content);
			} else {
				strCon = offer.getDetail();
			}
		} else {
			strCon = context.getString(StringIds.lorvilor_content);
		}
		return strCon;
	}

	/**
	 * The conversion rate is set again here, so it ends equal to the source cRate even when called
	 * on its own.
	 */
	public static void copyExtraFields(DTLorviLorObject offerWallObject, DTAdOfferInfo adOfferInfo){
		offerWallObject.setBannerImageUrl(adOfferInfo.bannerImageUrl);
		offerWallObject.setFullImageUrl(adOfferInfo.fullImageUrl);
		offerWallObject.setPackageName(adOfferInfo.urlSchema);
		offerWallObject.setRepeatOffer(adOfferInfo.repeated);
		offerWallObject.setReborned(adOfferInfo.reborned);
		offerWallObject.setCompletedOffer(adOfferInfo.competed);
		offerWallObject.setSupportUrl(adOfferInfo.supportUrl);
		offerWallObject.setBannerInfoList(adOfferInfo.bannerInfoList);
		offerWallObject.setConverationRate(adOfferInfo.cRate);
	}

	/**
	 * Appends one "(offerName = ... adType = ...) " entry per offer. An empty list gives "".
	 */
	public static String describeOffers(ArrayList<DTLorviLorObject> list){
		String ret = "";
		for(DTLorviLorObject offer : list){
			ret += "(offerName = "+offer.name + " adType = "+offer.getAdProviderType()+") ";
		}
		return ret;
	}

	/**
	 * Numbers 3, 51 to 54 and 101 have codes in providerTypeCode but are not in this set.
	 */
	public static boolean isSpecialProviderType(int providerType){
		return providerType == 5
				|| providerType == 18
				|| providerType == 8
				|| providerType == 2
				|| providerType == 6;
	}

}
