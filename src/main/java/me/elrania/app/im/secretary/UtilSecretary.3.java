package me.elrania.app.im.secretary;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import app.core.AppInfo;
import app.resources.StringIds;
import app.util.DebugLogger;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilSecretary {
	
    public static String[] getGiftSendQuantity(DTMessage m) {
        String content = null;

        if(m.getMsgType() != 14) {
            return null;
        }

        if (m.getContent() != null) {
            // A message not sent by the current account returns its whole content as one element.
            // A sent one must hold exactly one "#": "10#x" gives ["10", "x"], and any other count
            // gives null.
            if (!m.isSentMsg(AppInfo.getInstance().getUserId(), AppInfo.getInstance().getAccountId())) {
                return new String[] { m.getContent() };
            } else if (m.getContent().contains("#")) {
                content = m.getContent();
                String[] strings = content.split("#");
                if (strings.length != 2) {
                    return null;
                }
                return strings;
            }
        }
        return null;
    }
	
	/**
	 * Expects a JSON object whose "msgContent" value is itself JSON text holding "lvl". Returns -1
	 * for null or empty input or a JSON error.
	 */
	public static int getLevel(String content){
		if(content == null || content.length() == 0){
			return -1;
		}
		int template = -1;
		try {
			JSONObject json = new JSONObject(content);
			Object dmsg = json.get("msgContent");
			json = new JSONObject(dmsg.toString());
			String temp = json.getString("lvl");
			if (temp != null) {
				template = Integer.valueOf(temp);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return template;
	}
	
	public static SpannableString getLocalNewOfferContent(DTMessage data) {
		return getNewOfferContent(data, StringIds.lorvilor_new_offer_hint, StringIds.lorvilor_get_now);
	}
	
	public static SpannableString getNewDownloadAppOfferContent(DTMessage data) {
		return getNewOfferContent(data, StringIds.lorvilor_new_download_app_offer_hint, StringIds.lorvilor_start_now);
	}
	
	public static SpannableString getNewOtherOfferContent(DTMessage data) {
		return getNewOfferContent(data, StringIds.lorvilor_new_other_offer_hint, StringIds.lorvilor_start_now);
	}
	
	public static SpannableString getNewOfferContent(DTMessage data, int hintStrId, int linkTextStrId, int yesStrId) {
	    OfferData offerData = getNewOfferInfoByWebMessage(data.getContent());
	    if (offerData != null) {
	        String linkTxt = DTApplication.getInstance().getString(linkTextStrId);
            String sourceStr = DTApplication.getInstance().getString(hintStrId, offerData.getCredits(), 
                    linkTxt, offerData.getOfferName());
            
            String yesStr = DTApplication.getInstance().getString(yesStrId);
            SpannableString spannableString = getEmojSpannableString(new StartOfferSpan(offerData), sourceStr, yesStr);
            DebugLogger.logObject("get new offer content spannable should not be null", spannableString);
            if (spannableString == null) {
                spannableString = new SpannableString(sourceStr);
            }
            return spannableString;    
	    } else {
	    	// An unreadable offer payload yields the literal text "Error" rather than null.
	    	return new SpannableString("Error");
	    }
	}
	
	public static OfferData getNewOfferInfoByWebMessage(String content) {
	    WebMessageInfo webMessageInfo = decodeWebOfflineMsg(content);
	    DebugLogger.logObject("webMsgInfo should not be null", webMessageInfo);
	    if (webMessageInfo != null) {
	        TZLog.d("UtilSecretary", "getNewOfferInfoByWebMessage title = " + webMessageInfo.getMsgTitle() + " content = " + 
	                webMessageInfo.getMsgContent() + " metaData = " + webMessageInfo.getMsgContent());
	        String metaData = webMessageInfo.getMsgMeta();
	        if (metaData != null) {
	            OfferData offerData = new OfferData(metaData);
	            return offerData;
	        } else {
	            return null;
	        }
	    }
	    return null;
	}
	
	public static String getNewOfferPlainTextContent(DTMessage data) {
	    OfferData offerData = getNewOfferInfoByWebMessage(data.getContent());
        String content = "";
	    if (data.getMsgType() == 595) {
	        content = DTApplication.getInstance().getString(
	                StringIds.lorvilor_new_download_app_offer_hint, offerData.getCredits(), offerData.getOfferName());
	    } else if (data.getMsgType() == 596) {
	        content = DTApplication.getInstance().getString(
                    StringIds.lorvilor_new_other_offer_hint, offerData.getCredits(), offerData.getOfferName());
	    } else if (data.getMsgType() == 597) {
	        content = DTApplication.getInstance().getString(
                    StringIds.lorvilor_new_offer_hint, offerData.getCredits(), offerData.getOfferName());
	    } else {
	        DebugLogger.logFlag("should not go here msgType = " + data.getMsgType(), false);
	    }
	    return content;
	}
	
	public static SpannableString getNormalSpannableString(ClickableSpan clickableSpan, String sourceStr, String linkStr) {

		SpannableString spannableString = new SpannableString(sourceStr);

		int currentStart = -1;

		if (sourceStr.contains(linkStr)) {

			// Marks the last occurrence of the link text, whereas getEmojSpannableString marks the
			// first.
			currentStart = sourceStr.lastIndexOf(linkStr);
			spannableString.setSpan(clickableSpan, currentStart, currentStart
					+ linkStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return spannableString;
	}
	
	public static SpannableString getEmojSpannableString(ClickableSpan clickableSpan, String sourceStr, String linkStr) {

		// Returns null rather than unmarked text when the link text is absent; getNewOfferContent
		// falls back to plain text on that null.
		if (!sourceStr.contains(linkStr)) {
			return null;
		}

		int start = sourceStr.indexOf(linkStr);
		int end = linkStr.length() + start;
		SpannableString spannableString = new SpannableString(sourceStr);
		spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}
	
	public static SpannableString getSpannableString(ClickableSpan clickableSpan, String msgContent) {
		String linkString = findLinkString(msgContent);

		// Offsets are searched in the text with the tags removed, so the span lines up with what
		// is displayed. Example: "Tap <inapplink>here</inapplink>" becomes "Tap here", and "here"
		// spans 4 to 8.
		String sourceStr = msgContent.replaceAll("<inapplink>", "").replaceAll("</inapplink>", "");

		if(linkString.isEmpty()){
			return null;
		}

		int start = sourceStr.indexOf(linkString);
		int end = linkString.length() + start;
		SpannableString spannableString = new SpannableString(sourceStr);
		spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;	
	}
	
	public static String getTextFromSpanText(final DTMessage message) {

		Object conversationContent = UtilSecretary.getConversationContent(message);
		// Compares the exact class, so only a SpannableString itself takes this branch. Any other
		// object is cast to String.
		if (conversationContent.getClass().equals(SpannableString.class)) {
			return ((SpannableString) conversationContent).toString();
		} else {
			return (String) conversationContent;
		}
	}
	
	public static String getSecretaryDeductedCreditsFormatStr(int msgType, String jsonContent) {
		TZLog.d("UtilSecretary", "getSecretaryDeductedCreditsFormatStr, msgContent:" + jsonContent);		
		int stringId = 0;
		String result = "";

		switch (msgType) {
		case 10021:
		case 10022:
			// Empty or null content falls out of the switch with stringId still 0, so the result
			// is "".
			if (jsonContent != null && !jsonContent.isEmpty()) {
				stringId = StringIds.private_num_renew_month;
				// The first field is the phone number and the second the credits, so "A:B" formats
				// as credit "B", number "A". Content without a colon returns "".
				if (jsonContent.split(":").length > 1) {
					String credit = jsonContent.split(":")[1];
					String phoneNumber = jsonContent.split(":")[0];
					result = DTApplication.getInstance().getString(stringId, credit, phoneNumber);
				}
				return result;
			}
			break;
		case 10023:
			stringId = StringIds.secretary_deducted_credits_access_recording;
			break;
		case 10024:
			stringId = StringIds.secretary_deducted_credits_enable_voicemail;
			break;
		case 1048578:
		case 1048579:
		case 1048609:
		case 1048610:
			if (jsonContent != null && !jsonContent.isEmpty()) {
				stringId = StringIds.private_num_renew_month;
				if (jsonContent.split(":").length > 1) {
					String credit = jsonContent.split(":")[1];
					String phoneNumber = jsonContent.split(":")[0];
					phoneNumber = DtUtil.getFormatedGaldeRiaNumber(phoneNumber);
					result = DTApplication.getInstance().getString(stringId, credit, phoneNumber);
				}
				return result;
			}
			break;
			
		case 1048627:
			if (jsonContent != null && !jsonContent.isEmpty()) {
				stringId = StringIds.order_private_phone_succeed_secretary_message;
	
				// Needs at least three colon fields; "N:30:500" yields number "N", expireDay "30",
				// credit "500". The resource receives them as expireDay, credit, number.
				if (jsonContent.split(":").length > 2) {
					String phoneNumber = jsonContent.split(":")[0];
					String expireDay = jsonContent.split(":")[1];
					String credit = jsonContent.split(":")[2];
					phoneNumber = DtUtil.getFormatedGaldeRiaNumber(phoneNumber);
					result = DTApplication.getInstance().getString(stringId, expireDay,credit, phoneNumber);
				}
				return result;
			}
			break;
		default:
			break;
		}

		// Only 10023 and 10024 reach here with a resource id; the whole content fills the single
		// format argument. A formatting failure is logged and "" is returned.
		if (stringId > 0) {
			try {
				result = DTApplication.getInstance().getString(stringId, jsonContent);
			} catch (Exception e) {
				TZLog.i("UtilSecretary", "getSecretaryDeductedCreditsFormatStr get content error resId:" + stringId + " error:" + e.toString());
			}
		}
		return result;
	}
}
