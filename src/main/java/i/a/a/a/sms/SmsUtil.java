/*
 * Static helpers that start SMS chats from the user's own numbers and convert SMS/MMS media
 * messages between their stored form and a JSON form. The start methods normalize the target
 * number (Mexican prefix rewrite, short-code "1" prefix, leading-zero and non-digit stripping),
 * choose or check one of the user's numbers, and pass to querySmsGatewayAndStartChat. That method
 * reads per-number gateway state from the SmsManager singleton and queries it asynchronously when
 * state is unknown, through the singleton's single listener slot. Only numbers with an available
 * gateway reach ChatManager through openSmsChatWithNumbers. The content helpers work in inverse
 * pairs (getSmsMmsContent/setSmsMmsMessageContent, mapMsgTypeToCode/mapCodeToMsgType), and the
 * content URL is kept as "url-with-{KEY},subKey" so getOriginalContentUrl can rebuild it.
 */
package i.a.a.a.sms;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import app.analytics.AnalyticsLogger;
import app.core.AppInfo;
import app.core.ChatManager;
import app.core.ContactDataMgr;
import app.dialog2.CustomDialog;
import app.galderia.GaldeRiaDataManager;
import app.galderia.GaldeRiaNumberManager;
import app.resources.StringIds;
import app.settings.AppConstants;
import app.util.ClockUtil;
import app.util.DebugLogger;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import me.elrania.app.im.activity.GaldeRiaGetActivity;
import me.elrania.app.im.activity.SmsSelectGaldeRiaNumberActivity;
import me.elrania.app.im.datatype.message.DTSmsLocationMessage;
import me.elrania.app.im.datatype.message.DTSmsMmsMessage;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.util.PhoneNumberParser;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsUtil {
  	//provisioning number
    public static void showProvisioningNumberDialog(final Activity activity, String phoneNumber) {
        // The resource string gets the formatted number and the remaining provisioning days. The
        // user is told the number is still being provisioned instead of a chat opening.
        String number = DtUtil.getFormatedGaldeRiaNumber(phoneNumber);
        int day = GaldeRiaNumberManager.getInstance().getRestProvisioningTimeByNumber(phoneNumber);
        String msg = activity.getResources().getString(StringIds.sms_provisioning_number_content, number, day);
        CustomDialog.createWithNoteAndPrimaryButton(activity,
                activity.getString(StringIds.sms_provisioning_number_title),
                msg, 
                null, 
                activity.getString(StringIds.more_feedback_select_type_tip_thanks),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Dismissing a dialog whose activity is already finishing is skipped; the
                        // window goes away with the activity anyway.
                        if(!activity.isFinishing()) {
                            dialogInterface.dismiss();
                        }
                    }
                });
    }
    
    public static void openSmsChatWithNumbers(Activity activity, String galdeRiaNumber, ArrayList<String> numbers) {
        // Each number first gets the short-code "1" prefix rule and then loses leading zeros and
        // non-digit characters. The chat is therefore keyed on digits-only numbers, for example
        // "054321" under a country-1 SIM becoming "154321".
        ArrayList<String> list = processPhoneNumbers(numbers);
        ArrayList<String> resultList = new ArrayList<String>();
        for(String number : list) {
            number = DtUtil.removePrefixZeroAndNonDigialCharacterOfPhoneNumber(number);
            resultList.add(number);
        }
        // Two or more targets open a group chat and exactly one opens a single chat. An empty list
        // opens nothing and gives no feedback.
        if(resultList.size() > 1) {
            ChatManager.getInstance().startSmsGroupChat(activity, galdeRiaNumber, resultList);
        } else if(resultList.size() == 1) {
            ChatManager.getInstance().startSmsChat(activity, galdeRiaNumber, resultList.get(0));
        }
    }

    /**
     * Behaves like openSmsChatWithNumbers but can route to the "WithFlag" variants of ChatManager.
     * Since those are only reached when sendFlag is true, they always receive true.
     */
    public static void openSmsChatWithNumbersAndOptions(Activity activity, String galdeRiaNumber, ArrayList<String> numbers, boolean sendFlag) {
        ArrayList<String> list = processPhoneNumbers(numbers);
        ArrayList<String> resultList = new ArrayList<String>();
        for(String number : list) {
            number = DtUtil.removePrefixZeroAndNonDigialCharacterOfPhoneNumber(number);
            resultList.add(number);
        }
        if(resultList.size() > 1) {
            if (sendFlag) {
                ChatManager.getInstance().startSmsGroupChatWithFlag(activity, galdeRiaNumber, resultList, sendFlag);
            } else {
                ChatManager.getInstance().startSmsGroupChat(activity, galdeRiaNumber, resultList);
            }
        } else if(resultList.size() == 1) {
            if (sendFlag) {
                ChatManager.getInstance().startSmsChatWithFlag(activity, galdeRiaNumber, resultList.get(0), sendFlag);
            } else {
                ChatManager.getInstance().startSmsChat(activity, galdeRiaNumber, resultList.get(0));
            }
        }
    }

    public static boolean startSmsChatWithPhoneNumber(final Activity activity, String targetPhoneNumber) {
        // Returns true only when something was opened right away (the gateway already known as
        // available, or the number-selection screen). Returns false for a null target, a number
        // still in provisioning, an asynchronous gateway query, the number-acquisition screen, or
        // no reachable target.
        DebugLogger.logObject("startSMSChatWithPhoneNumber targetPhoneNumber should not be null", targetPhoneNumber);
        if(targetPhoneNumber == null) {
            return false;
        }

        // Rewrites Mexican numbers to the "52" form without the extra "1" or "01" after the
        // country code, keeping a leading "+". For example, "5215512345678" becomes "525512345678"
        // and "+520155..." becomes "+5255...". The "521" check runs before "5201", but the two
        // prefixes cannot both match.
        if (PhoneNumberParser.isMexicoNumber(targetPhoneNumber) != null) {
            if (targetPhoneNumber.startsWith("521")) {
                targetPhoneNumber = "52" + targetPhoneNumber.substring(3);
            } else if (targetPhoneNumber.startsWith("+521")) {
                targetPhoneNumber = "+52" + targetPhoneNumber.substring(4);
            } else if (targetPhoneNumber.startsWith("5201")) {
                targetPhoneNumber = "52" + targetPhoneNumber.substring(4);
            } else if (targetPhoneNumber.startsWith("+5201")) {
                targetPhoneNumber = "+52" + targetPhoneNumber.substring(5);
            }
        }

        TZLog.i("SMSUtil", "startSMSChatWithPhoneNumber targetPhoneNumber = " + targetPhoneNumber);
        // The short-code rule runs on the raw number before stripping, so a leading "+" or zero
        // still counts toward its 4 to 6 character length check.
        String pNumber = DtUtil.removePrefixZeroAndNonDigialCharacterOfPhoneNumber(processPhoneNumberForSms(targetPhoneNumber));
        TZLog.i("SMSUtil", "start sms chat with processed phone number = " + pNumber);
        AnalyticsLogger.getInstance().logEventWithDetails("sms", "start_sms_click_msg_icon", null, 0L);

        // get private available my list
        ArrayList<String> privateAvailableNumbers = GaldeRiaDataManager.getInstance().getActivePhoneNumbers();
        // show the select private phone activity
        if(privateAvailableNumbers.size() == 0) {
            // With no own number, a target with country code "1" or a SIM country code of 1 sends
            // the user to the number-acquisition screen with TypeUI 3. Control then falls through
            // to the final return false. Any other destination is tried through the fixed sender
            // number below.
            String countryCode = DtUtil.getCountryCodeByPhoneNumber(pNumber);
            int simCountryCode = DtUtil.getCountryCodeForSMS();
            if("1".equals(countryCode) || 1 == simCountryCode) {
                Intent intent = new Intent(activity, GaldeRiaGetActivity.class);
                intent.putExtra("TypeUI", 3);
                activity.startActivity(intent);
            } else {
                ArrayList<String> list = new ArrayList<String>();
                list.add(pNumber);
                return querySmsGatewayAndStartChat(activity, "140800000000", list);
            }
        } else if(privateAvailableNumbers.size() == 1) {
            String privateNumber = privateAvailableNumbers.get(0);
            int totalDays = GaldeRiaNumberManager.getInstance().getRestProvisioningTimeByNumber(privateNumber);
            // A positive count of remaining provisioning days blocks the chat: the dialog is shown
            // and nothing is queried.
            if(totalDays > 0) {
                showProvisioningNumberDialog(activity, privateNumber);
                return false;
            }
            ArrayList<String> list = new ArrayList<String>();
            list.add(pNumber);
            return querySmsGatewayAndStartChat(activity, privateNumber, list);
        }else{
            //start chat and select private number
            ArrayList<String> targetPNList = new ArrayList<String>();
            targetPNList.add(pNumber);	
            // With several own numbers, the one-element target list is handed to the selection
            // screen under the "targetPNList" extra. True is returned because that screen
            // continues the flow.
            Intent intent = new Intent(activity, SmsSelectGaldeRiaNumberActivity.class);
            intent.putExtra("targetPNList", targetPNList);
            activity.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Same normalization as startSmsChatWithPhoneNumber, but the caller picks the own number. Only
     * the provisioning check and the gateway query remain. The return value follows
     * querySmsGatewayAndStartChat, or is false when the number is still provisioning or the target
     * is null.
     */
    public static boolean startSmsChatWithGaldeRiaNumber(final Activity activity, String galdeRiaNumber, String targetPhoneNumber) {
        DebugLogger.logObject("startSMSChatWithPhoneNumber targetPhoneNumber should not be null", targetPhoneNumber);
        if(targetPhoneNumber == null) {
            return false;
        }

        if (PhoneNumberParser.isMexicoNumber(targetPhoneNumber) != null) {
            if (targetPhoneNumber.startsWith("521")) {
                targetPhoneNumber = "52" + targetPhoneNumber.substring(3);
            } else if (targetPhoneNumber.startsWith("+521")) {
                targetPhoneNumber = "+52" + targetPhoneNumber.substring(4);
            } else if (targetPhoneNumber.startsWith("5201")) {
                targetPhoneNumber = "52" + targetPhoneNumber.substring(4);
            } else if (targetPhoneNumber.startsWith("+5201")) {
                targetPhoneNumber = "+52" + targetPhoneNumber.substring(5);
            }
        }

        TZLog.i("SMSUtil", "startSMSChatWithPhoneNumber targetPhoneNumber = " + targetPhoneNumber);
        String pNumber = DtUtil.removePrefixZeroAndNonDigialCharacterOfPhoneNumber(processPhoneNumberForSms(targetPhoneNumber));
        TZLog.i("SMSUtil", "start sms chat with processed phone number = " + pNumber);
        AnalyticsLogger.getInstance().logEventWithDetails("sms", "start_sms_click_msg_icon", null, 0L);
        int totalDays = GaldeRiaNumberManager.getInstance().getRestProvisioningTimeByNumber(galdeRiaNumber);
        if(totalDays > 0) {
            showProvisioningNumberDialog(activity, galdeRiaNumber);
            return false;
        }
        ArrayList<String> list = new ArrayList<String>();
        list.add(pNumber);
        return querySmsGatewayAndStartChat(activity, galdeRiaNumber, list);
    }
    
    /**
     * Decides whether an incoming SMS from targetNumber to one of the user's numbers should be
     * silenced. It checks only when that number's block handle is 2 or 3. Setting 1 silences
     * everything, 2 silences senders not in contacts, 4 silences senders on the item's block list,
     * and 6 silences either case. For example, handle 3 with setting 6 silences a sender that is a
     * contact but is on the block list. An unknown own number, another handle, or another setting
     * returns false.
     */
    public static boolean isSilentForBlockSms(String galdeRiaNumber, String targetNumber) {
        GaldeRiaItemOfMine item = GaldeRiaNumberManager.getInstance().findMineByNumber(galdeRiaNumber);
        if(item == null) {
            return false;
        }

        int callBlockHandle = item.getCallBlockHandle();
        if(callBlockHandle == 2 || callBlockHandle == 3) {
            int callblockSetting =  item.getCallBlockSetting();
            if(callblockSetting == 1) {
                TZLog.i("SMSUtil", "IsSilentForBlockSms return BLOCK_ALL");
                return true;
            } else if(callblockSetting == 2) {
                // A null lookup result means the sender is not a saved contact, and only such
                // senders are silenced under this setting.
                if(ContactDataMgr.getInstance().findContactByPhone(targetNumber) == null) {
                    TZLog.i("SMSUtil", "IsSilentForBlockSms return BLOCK_MY_CONTACTS");
                    return true;
                }
            } else if(callblockSetting == 4) {
                ArrayList<String> blockNumberList = item.getBlockNumberList();
                // The block-list check is an exact string match, so the target must be formatted
                // the same way as the stored entries.
                if(blockNumberList != null && blockNumberList.contains(targetNumber)) {
                    TZLog.i("SMSUtil", "IsSilentForBlockSms return BLOCK_THESE_CONTACTS");
                    return true;
                }
            } else if(callblockSetting == 6) {
                if(ContactDataMgr.getInstance().findContactByPhone(targetNumber) == null) {
                    TZLog.i("SMSUtil", "IsSilentForBlockSms return BLOCK_MY_CONTACTS_AND_THESE_CONTACTS not in contacts");
                    return true;
                }
                
                ArrayList<String> blockNumberList = item.getBlockNumberList();
                if(blockNumberList != null && blockNumberList.contains(targetNumber)) {
                    TZLog.i("SMSUtil", "IsSilentForBlockSms return BLOCK_MY_CONTACTS_AND_THESE_CONTACTS in block list");
                    return true;
                }
            }
        }
        return false;
    }

    
    /**
     * Returns the part before the first comma, which is the stored URL without its sub key. A URL
     * without a comma is returned whole.
     */
    public static String getFirstContentUrl(DTSmsMmsMessage message) {
        DebugLogger.logObject("content url should not be null", message.getContentUrl());
        String[] strs = message.getContentUrl().split(",");
        if(strs.length > 0) {
            return strs[0];
        }
        return message.getContentUrl(); 
    }

    /**
     * The content URL is expected to be "url,subKey". Any other part count, including a URL with
     * no comma or with extra commas, yields an empty key, which callers append to the "?k=" link
     * as an empty value.
     */
    public static String getHtmlKeyOfContentUrl(DTSmsMmsMessage message) {
        String contentUrl = message.getContentUrl();
        TZLog.d("SMSUtil",  " contentUrl = " + contentUrl);
        DebugLogger.logFlag("contentUrl should not be empty", !message.getContentUrl().isEmpty());
        String[] strs = contentUrl.split(",");
        DebugLogger.logFlag("arr size should be equal to 2", strs.length == 2);
        if(strs.length == 2) {
            String subKey = strs[1];
            TZLog.d("SMSUtil",  "getHtmlKeyOfContentUrl subKey = " + subKey);
            return subKey;
        } else {
            return "";
        }
    }
    
    /**
     * Build type 1 uses a fixed development server address. Every other build type uses the
     * configured MMS URL.
     */
    public static String getServerUrl() {
        if(TpClient.getBuildType() == 1) {
            return "http://203.0.113.10:8080";
        } else {
            return AppConstants.mmsUrl;
        }
    }
    
    /**
     * Only conversation type 3 gets a key. The key is the sum of the sender, target and user
     * numbers parsed as longs, then passed to convertDecimalToAbc. For example, "100", "200" and
     * "300" sum to 600 before conversion. Any missing, empty or non-numeric part leaves the key as
     * "".
     */
    public static String getConversationKey(DTSmsMmsMessage message) {
        if(message.getConversationType() != 3) {
            return "";
        }
        
        String thread = message.getFromPhoneNumber();
        String target = message.getTargetPhoneNumber();
        String my = AppInfo.getInstance().getUserNumber();
        String key = "";
        if(thread != null && target != null && my != null && thread.length() > 0 && target.length() > 0 && my.length() > 0) {
            try {
                long result = Long.parseLong(thread) + Long.parseLong(target) + Long.parseLong(my);
                key =  DtUtil.convertDecimalToAbc(result);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return key;
    }
    
    /**
     * Gateway state 0 means the state for the pair is not yet known. These numbers are the ones
     * querySmsGatewayAndStartChat must query before opening a chat.
     */
    public static ArrayList<String> getNumbersWithGatewayStatusNone(ArrayList<String> numbers, String galdeRiaNumber) {
        ArrayList<String> list = new ArrayList<String>();
        for(String number : numbers) {
            if(SmsManager.getInstance().getSMSGatewayState(number, galdeRiaNumber) == 0) {
                list.add(number);
            }
        }
        return list;
    }

    public static String getOriginalContentUrl(DTSmsMmsMessage message) {
        String contentUrl = message.getContentUrl();
        DebugLogger.logFlag("contentUrl should not be empty", !message.getContentUrl().isEmpty());
        String[] strs = contentUrl.split(",");
        DebugLogger.logFlag("arr size should be equal to 2", strs.length == 2);
        if(strs.length == 2) {
            String url = strs[0].replace("{KEY}", strs[1]);
            TZLog.d("SMSUtil",  "getOriginalContentUrl url = " + url);
            return url;
        } else {
            return contentUrl;
        }
    }

    /**
     * Joins target number, sender id and message id with underscores, for example
     * "15550001111_42_7". A null part appears as the text "null" through string concatenation.
     */
    public static String getMessageKey(DTSmsMmsMessage message) {
        return message.getTargetPhoneNumber() + "_" + message.getSenderId() + "_" + message.getMsgId();
    }

    /**
     * The name is the account id, a value 0 to 99, and the current milliseconds modulo 20000,
     * concatenated as decimal text and then converted by convertDecimalToAbc. For example, account
     * 12345, random 7 and time part 15432 give "12345715432". Text of 19 or more digits is cut to
     * 18, which always fits in a long. Long.valueOf still requires the account id to be digits
     * only.
     */
    public static String generateHtmlFileName() {
        Random r = new Random();
        //limit this number to less than 100
        int randomNumber = r.nextInt(Integer.MAX_VALUE) % 100;
        // generate another number based on milliseconds 
        int random_t = (int)(ClockUtil.getInstance().getTimeMillis() % 20000);
        //concat these two numbers with local user id to generate a temporary sms file name
        String numString = AppInfo.getInstance().getAccountId() + randomNumber + random_t;
        	   
        //limit the length of this number to the max length of long type to avoid exception
        if (numString.length() >= 19) {
            TZLog.d("SMSUtil",  "getS3FileNameForHtmlfile generate file number exceed the max long value fileName = " + numString);
            numString = numString.substring(0, 18);
        }
        
        long number = Long.valueOf(numString);
        String fileName = DtUtil.convertDecimalToAbc(number);
        return fileName;
    }


    /**
     * Builds the outgoing text that links to the hosted media page. Photo (17), video (19) and
     * voice (336) links carry the sub key of the content URL as "k", while a map (18) link carries
     * "latitude,longitude". Every result ends with " .", so any other type yields only " .".
     */
    public static String getHtmlMessageText(DTSmsMmsMessage message) {
        String htmUrl = message.getHtmlfileUrl();
        DebugLogger.logFlag("htmUrl should not be empty", !htmUrl.isEmpty());
        
        String htmlLink = "";
        String html = "";
        if(message.getMsgType() == 17 || message.getMsgType() == 19) {
            htmlLink = htmUrl + "?k=" + getHtmlKeyOfContentUrl(message);
            TZLog.d("SMSUtil",  "getSmsContent htmlLink = " + htmlLink);
            if(message.getMsgType() == 17) {
                html = DTApplication.getInstance().getResources().getString(StringIds.sms_received_photo, htmlLink);
            } else if(message.getMsgType() == 19) {
                html = DTApplication.getInstance().getResources().getString(StringIds.sms_received_video, htmlLink);
            }
        } else if(message.getMsgType() == 18) {
            // Type 18 is cast to the location subclass here, so messages of that type must be
            // created as DTSmsLocationMessage.
            DTSmsLocationMessage locationMessage = (DTSmsLocationMessage) message;
            htmlLink = htmUrl + "?k=" + locationMessage.getLatitude() + "," + locationMessage.getLongitude();
            html = DTApplication.getInstance().getResources().getString(StringIds.sms_received_map, htmlLink);
            TZLog.d("SMSUtil",  "getSmsContent map html link = " + htmlLink);
        } else if(message.getMsgType() == 336) {
            htmlLink = htmUrl + "?k=" + getHtmlKeyOfContentUrl(message);
            TZLog.d("SMSUtil",  "getSmsContent htmlLink = " + htmlLink);
            html = DTApplication.getInstance().getResources().getString(StringIds.sms_received_voice, htmlLink);
        }
        
        html += " .";
        return html;
    }

    /**
     * State 1 marks a number whose gateway is available. Only these numbers are passed on to open
     * a chat.
     */
    public static ArrayList<String> getNumbersWithGatewayStatusAvailable(ArrayList<String> numbers, String galdeRiaNumber) {
    	ArrayList<String> list = new ArrayList<String>();
        for(String number : numbers) {
            if(SmsManager.getInstance().getSMSGatewayState(number, galdeRiaNumber) == 1) {
                list.add(number);
            }
        }
        return list;
    }

    /**
     * State 2 marks a number whose gateway is unavailable. Such numbers are dropped from chats.
     */
    public static ArrayList<String> getNumbersWithGatewayStatusUnavailable(ArrayList<String> numbers, String galdeRiaNumber) {
    	ArrayList<String> list = new ArrayList<String>();
        for(String number : numbers) {
            if(SmsManager.getInstance().getSMSGatewayState(number, galdeRiaNumber) == 2) {
                list.add(number);
            }
        }
        return list;
    }

    /**
     * Maps (18) and voice (336) have their own JSON builders. Other media get "big" (the rebuilt
     * original URL), an optional "small", and the size fields split from the "#"-separated
     * content. For example, "2048#120#90" gives len 2048, swidth 120 and sheight 90. A six-field
     * video content adds bwidth, bheight and duration. Fewer than three fields leave the size keys
     * out.
     */
    public static String getSmsMmsContent(DTSmsMmsMessage message) {
        if(message.getMsgType() == 18) {
            return getMapSmsContent(message);
        } else if(message.getMsgType() == 336) {
            return getVoiceSmsContent(message);
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("big", getOriginalContentUrl(message));
                if(!"".endsWith(message.getThumbnailUrl())) {
                    json.put("small", message.getThumbnailUrl());
                }
                // content format: len#swidth#sheight
                String[] content = message.getContent().split("#");
                TZLog.d("SMSUtil",  " content = " + message.getContent());
                if(content.length >= 3) {
                    json.put("len", content[0]);
                    json.put("swidth", content[1]);
                    json.put("sheight", content[2]);
                }

                //video content 
                if(content.length >= 6) {
                    json.put("bwidth", content[3]);
                    json.put("bheight", content[4]);
                    json.put("duration", content[5]);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String jsonRep = json.toString();
            TZLog.d("SMSUtil",  "getSmsMmsContent jsonRep = " + jsonRep);
            return jsonRep;
        }
    }

    /**
     * Map content is already JSON; only the thumbnail is added back as "small". Content that does
     * not parse as JSON gives "".
     */
    public static String getMapSmsContent(DTSmsMmsMessage message) {
        try {
            JSONObject json = new JSONObject(message.getContent());
            json.put("small", message.getThumbnailUrl());
            return json.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Voice JSON keeps the same keys as the other media so the receiving side reads one shape. The
     * size fields are empty and duration is the message's duration time as text.
     */
    public static String getVoiceSmsContent(DTSmsMmsMessage message) {
        try {
            JSONObject json = new JSONObject();
            json.put("big", getOriginalContentUrl(message));
            json.put("small", message.getThumbnailUrl());

            json.put("len", "");
            json.put("swidth", "");
            json.put("sheight", "");

            json.put("bwidth", "");
            json.put("bheight", "");
            json.put("duration", "" + message.getDurationTime());

            return json.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Returns true on the first number whose country code is "44". An empty list gives false.
     */
    public static boolean containsUkNumber(ArrayList<String> numbers) {
        for(String number : numbers) {
            if("44".equals(DtUtil.getCountryCodeByPhoneNumber(number))) {
                return true;

            }
        }
        return false;
    }
    
    /**
     * Same scan as containsUkNumber, matching country code "1".
     */
    public static boolean containsUsNumber(ArrayList<String> numbers) {
        for(String number : numbers) {
            if("1".equals(DtUtil.getCountryCodeByPhoneNumber(number))) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Finds the "Signature" query parameter of the content URL. It cuts a random 3 to 5 character
     * piece starting at an index from 0 to length-6, so the piece always lies within the
     * signature. For a 10-character signature, the start is 0 to 4 and the end is at most 9. Every
     * occurrence of the piece in the URL becomes "{KEY}", and the piece is appended after a comma.
     * getOriginalContentUrl puts the piece back in every "{KEY}", so the URL is rebuilt even when
     * the piece occurred more than once.
     */
    public static void obfuscateContentUrl(DTSmsMmsMessage message) {
        String contentUrl = message.getContentUrl();
        DebugLogger.logFlag("contentUrl should not be empty", !message.getContentUrl().isEmpty());
        String signature = "";
        try {
            List<NameValuePair> list = URLEncodedUtils.parse(new URI(contentUrl),"UTF-8");
            for(NameValuePair pair : list) {
                if(org.apache.commons.lang.StringUtils.equals(pair.getName(), "Signature")) {
                    signature = pair.getValue();
                    break;
                }
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        
        TZLog.d("SMSUtil",  "processContentUrl signature = " + signature);
        //replace a random part of the signature with the {KEY} placeholder and append that part as sub key
        if(signature != null && signature.length() > 5) {
            Random random = new Random();
            int length = (random.nextInt(10000) % 3) + 3;
            int start = (random.nextInt(10000) % (signature.length() - 5));
            String subKey = signature.substring(start, start + length);
            String fakeFileUrl = contentUrl.replace(subKey, "{KEY}");
            TZLog.d("SMSUtil", "subKey = " + subKey + " fakeLink = " + fakeFileUrl);
            message.setContentUrl(fakeFileUrl + "," + subKey);
        }
    }

    /**
     * With a SIM country code of 1, a 4 to 6 character number that does not start with "1" is
     * given a leading "1". For example, "54321" becomes "154321", while "12345" and "5551234567"
     * stay as they are. sourcePhoneNumber must be non-null because its length is read.
     */
    public static String processPhoneNumberForSms(String sourcePhoneNumber) {
        TZLog.d("SMSUtil", "processedPhoneNumberByCheckShortCode sourcePhoneNumber = " + sourcePhoneNumber);
        int myCountryCode = DtUtil.getCountryCodeForSMS();

        if(myCountryCode == 1 && (sourcePhoneNumber.length() >= 4 && sourcePhoneNumber.length() <= 6 
            && !sourcePhoneNumber.startsWith("1"))) {
            sourcePhoneNumber = "1" + sourcePhoneNumber;
        }
        
        return sourcePhoneNumber;
    }

    public static ArrayList<String> processPhoneNumbers(ArrayList<String> numbers) {
        ArrayList<String> list = new ArrayList<String>();
        for(String number : numbers) {
            String processNumber = processPhoneNumberForSms(number);
            TZLog.d("SMSUtil", "processedPhoneNumberByCheckShortCode sourcePhoneNumber = " + number + " processNumber = " + processNumber);
            list.add(processNumber);
        }
        return list;
    }



    /**
     * Works on a copy of the targets so the callback sees a stable list. If any target has unknown
     * gateway state, the method shows a progress indicator, installs a one-shot listener, queries
     * the unknown numbers and returns false. The chat opens later from the callback. Otherwise it
     * opens a chat at once with the available targets only and returns true, or shows the
     * unsupported-destination dialog and returns false.
     */
    public static boolean querySmsGatewayAndStartChat(final Activity activity, final String galdeRiaNumber, final ArrayList<String> targetPhoneNumbers) {
        TZLog.d("SMSUtil", "querySmsGatewayOfTargetPhoneNumberAndStartSmsChat galdeRiaNumber = " + galdeRiaNumber + " targetPhoneNumber = "
            + targetPhoneNumbers);
        final ArrayList<String> newTargets = new ArrayList<String>();
        newTargets.addAll(targetPhoneNumbers);
        ArrayList<String> gatewayNoneList = getNumbersWithGatewayStatusNone(newTargets, galdeRiaNumber);
        if(gatewayNoneList.size() > 0) {
            SmsManager.getInstance().showIndicator(activity);
            // The listener is installed before the query is sent so the result has somewhere to
            // go. Because SmsManager holds one listener, a second concurrent query would replace
            // this one.
            SmsManager.getInstance().setListener(new SmsManager.GatewayCallback() {
                @Override
                public void onGatewayResult(boolean isSuccess) {
                    TZLog.i("SMSUtil", "onQuerySMSGateway isSuccess " + isSuccess);
                    SmsManager.getInstance().dismissIndicator();

                    if(isSuccess) {
                    	// After a successful query, state is read again for all targets, not just
                    	// the queried ones. Numbers already known as available are included, and
                    	// any target now in state 2 is left out.
                    	ArrayList<String> gatewayAvailableList = getNumbersWithGatewayStatusAvailable(newTargets, galdeRiaNumber);
                        TZLog.i("SMSUtil", " OnQuerySmsGateway available list " + Arrays.toString(gatewayAvailableList.toArray()));
                        if(gatewayAvailableList.size() > 0) {
                            openSmsChatWithNumbers(activity, galdeRiaNumber, gatewayAvailableList);
                        } else {
                            showUnsupportedDestinationDialog();
                        }
                    } else {
                        Toast.makeText(activity, StringIds.prepare_sms_chat_failed, Toast.LENGTH_LONG).show();
                    }
                    // Clearing the listener after handling stops a later gateway result from
                    // reopening a chat from this stale request.
                    SmsManager.getInstance().setListener(null);
                }
            });
            SmsManager.getInstance().querySMSGatewayOfPhoneNumberList(gatewayNoneList, galdeRiaNumber);

        } else {
            ArrayList<String> gatewayAvailableList = getNumbersWithGatewayStatusAvailable(newTargets, galdeRiaNumber);
            TZLog.i("SMSUtil", "gatewayAvailableList size = " + gatewayAvailableList.size());
            if(gatewayAvailableList.size() > 0) {
                // Only the available targets are opened.
                openSmsChatWithNumbers(activity, galdeRiaNumber, gatewayAvailableList);
                return true;
            } else {
                showUnsupportedDestinationDialog();
            }
        }
        return false;
    }
    
    /**
     * Inverse of getMapSmsContent: "small" moves into the thumbnail URL and the remaining JSON
     * becomes the content. The coordinates and zoom level are read from the keys "longtitude",
     * "latitude" and "zoomLevel". Zoom is truncated, so 12.7 becomes 12. If any key is missing,
     * the exception is logged and the message is left untouched, because every setter runs after
     * the reads.
     */
    public static void setMapMessageContent(DTSmsLocationMessage message, String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            message.setThumbnailUrl(jsonObject.optString("small"));
            jsonObject.remove("small");
            String jsonRep = jsonObject.toString();
            double longitude = jsonObject.getDouble("longtitude");
            double latitude = jsonObject.getDouble("latitude");
            double zooomLevel = jsonObject.getDouble("zoomLevel");
            TZLog.d("SMSUtil", "set content of map message jsonRep = " + jsonRep);
            message.setContent(jsonRep);
            message.setLatitude(latitude);
            message.setLongitude(longitude);
            message.setZoomLevel((int)zooomLevel);
        } catch (Exception e) {
            TZLog.e("SMSUtil", "setSmsMmsMapContent exception = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Dispatches on message type like getSmsMmsContent and reverses it. For other media, the
     * stored content becomes "len#swidth#sheight", with "#0#0#duration" added when a duration is
     * present. bwidth and bheight from the JSON are not kept, so a video round trip stores zeros
     * there.
     */
    public static void setSmsMmsMessageContent(DTSmsMmsMessage message, String content) {
        TZLog.d("SMSUtil", "setSmsMmsMessageContent mmsContent = " + content);
        if(18 == message.getMsgType()) {
            setMapMessageContent((DTSmsLocationMessage) message, content);
        } else if(336 == message.getMsgType()) {
            setSmsMmsVoiceContent(message, content);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(content);
                String bigUrl = jsonObject.getString("big");
                String smallUrl = jsonObject.optString("small");
                // getString throws when "big", "len", "swidth" or "sheight" is missing, which
                // skips all the setters. Only "small" and "duration" are optional.
                String bigSize = jsonObject.getString("len");
                String bigWidth = jsonObject.getString("swidth");
                String bigHeight = jsonObject.getString("sheight");
                String durationTime = jsonObject.optString("duration");
                message.setContentUrl(bigUrl);
                message.setThumbnailUrl(smallUrl);
                String contentPictureSize = bigSize + "#" + bigWidth + "#" + bigHeight;

                // with a duration, append two zero fields and the duration
                if (!"".equals(durationTime)) {
                    contentPictureSize = contentPictureSize + "#" + "0" + "#" + "0" + "#" + durationTime;
                }

                message.setContent(contentPictureSize);
                // If "len" is not an integer, the exception is caught here after the URL,
                // thumbnail and content have already been set, so only the clip size stays unset.
                message.setBigClipSize(Integer.parseInt(bigSize));
                TZLog.d("SMSUtil", "setSmsMmsMessageContent content = " + message.getContent() + " thumbnailurl = " + message.getThumbnailUrl() + " cotnentUrl = " + message.getContentUrl());
            } catch (Exception e) {
                TZLog.e("SMSUtil", "setSmsMmsMessageContent exception = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
            }
        }
    }

    /**
     * Voice content needs only "big" and "duration"; the clip size is fixed at 0. A missing or
     * non-numeric duration throws after the content URL is already set, and the exception is
     * logged.
     */
    public static void setSmsMmsVoiceContent(DTSmsMmsMessage message, String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            String bigUrl = jsonObject.getString("big");
            String durationTime = jsonObject.optString("duration");

            message.setContentUrl(bigUrl);
            message.setBigClipSize(0);
            message.setDurationTime(Integer.valueOf(durationTime));
            TZLog.d("SMSUtil", "setSmsMmsVoiceContent content = " + message.getContent() + " thumbnailurl = " + message.getThumbnailUrl() + " cotnentUrl = " + message.getContentUrl());
        } catch (Exception e) {
            TZLog.e("SMSUtil", "setSmsMmsMessageContent exception = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
        }
    }

    public static void showUnsupportedDestinationDialog() {
        // Uses the application's current activity rather than the caller's. When there is none, or
        // it is finishing, no dialog is shown and the user gets no feedback.
        Activity ownerActivity = DTApplication.getInstance().getDtActivity();
        if (ownerActivity != null && !ownerActivity.isFinishing()){
            CustomDialog.createWithNoteAndPrimaryButton(
                    ownerActivity, 
                    ownerActivity.getResources().getString(StringIds.sms_unsupport_destination_title), 
                    ownerActivity.getResources().getString(StringIds.sms_unsupport_destination_content), 
                    null, 
                    ownerActivity.getResources().getString(StringIds.ok), 
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();                        
                        }
                    });
        }
    }
    
    /**
     * Type to code: 17 is 1, 18 is 2, 19 is 3 and 336 is 4; any other type is 0. The reverse
     * mapping turns 0 or any unknown code into 17, so a round trip of an unknown type ends as type
     * 17.
     */
    public static int mapMsgTypeToCode(int msgType) {
        if(msgType == 17) {
            return 1;
        } else if(msgType == 18) {
            return 2;
        } else if(msgType == 19) {
            return 3;
        } else if(msgType == 336) {
            return 4;
        } else {
            return 0;
        }
    }

    public static int mapCodeToMsgType(int code) {
        if(code == 1) {
            return 17;
        } else if(code == 2) {
            return 18;
        } else if(code == 3) {
            return 19;
        } else if(code == 4) {
            return 336;
        } else {
            return 17;
        }
    }
    

}
