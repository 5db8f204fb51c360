/*
 * Asks TpClient for dial-in numbers and handles the responses. The automatic path is
 * requestDialInNumber, then a tag-0 onRequestDialInNumResponse that picks the first number into
 * the static chosenNumberInfo and calls chooseDialInNumber. A tag-0 onChooseDialInNumResponse then
 * persists that same chosenNumberInfo. Tag-1 responses are posted on the default EventBus as
 * holder objects.
 */
package call.dialin;

import app.analytics.AnalyticsLogger;
import app.areacode.manager.AreaCodeManager;
import app.core.AppInfo;
import app.data.setting.DialInNumberHolder;
import app.data.setting.RestCallHolder;
import app.util.PreferenceStore;

import java.util.Arrays;

import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.PhoneNumberParser;
import me.syvovik.app.im.datatype.DTDialInNumberInfo;
import me.syvovik.app.im.datatype.DTRequestDialInNumberResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;

public class DialInNumberManager {

    /**
     * Shared between the two response handlers. It is written when a tag-0 request response has at
     * least one number and read by saveChosenNumber, so saving before any such response stores
     * null.
     */
    public static DTDialInNumberInfo chosenNumberInfo;

    public static void chooseDialInNumber(String countryCode, String areaCode,
                                           String phoneNumber, int type, int numberType, int purpose){
        TZLog.d("DialInNumMgr","chooseDialInNum is called");
        TpClient.getInstance().chooseDialInNumber(countryCode, areaCode, phoneNumber,type,numberType,purpose);
    }


    public static void requestDialInNumber() {
        TZLog.d("DialInNumMgr","requestDialInNum  0 is called ");
        // Requests only when dial-in is supported, no dial-in number is held yet and a VoIP number
        // exists. Otherwise the call does nothing.
        if(AppInfo.getInstance().isDialInSupported() &&
                !AppInfo.getInstance().hasDialInNumber() && AppInfo.getInstance().hasVoipNumber()){
            TZLog.i("DialInNumMgr","requestDialInNum0 has a main phone num "+ AppInfo.getInstance().getVoipNumber());
            // The value from getPinnedFlag is sent as the country code, and getDialMode as the
            // area code.
            short countryCode = AppInfo.getInstance().getPinnedFlag();
            int areaCode = AppInfo.getInstance().getDialMode();
            // A zero area code is logged as an exception event, then replaced by the area code
            // parsed from the VoIP number.
            if (areaCode == 0) {
                AnalyticsLogger.getInstance().logEventFull("exception_monitor", "local_dialin_areacode", AppInfo.getInstance().getVoipNumber(), 0);
                areaCode = PhoneNumberParser.getAreaCodeByPhoneNumber(AppInfo.getInstance().getVoipNumber());
                TZLog.i("DialInNumMgr","requestDialInNum0 parsedAreaCode = " + areaCode);
            }
            // The neighbouring area code is looked up only after any replacement, so it matches
            // the code actually sent.
            String areaCodeNeighbor = AreaCodeManager.getInstance().getNeighborhoodAreaCode(areaCode);
            TpClient.getInstance().requestDialInNumber(String.valueOf(countryCode), String.valueOf(areaCode),"",areaCodeNeighbor, 0,0);
            TZLog.i("DialInNumMgr", "requestDialInNum0 has send request, country: "+String.valueOf(countryCode) +"--area:"+String.valueOf(areaCode));
        }
    }

    public static void requestDialInNumberManual(String countryCode,String areaCode,String phoneNumber,String neighborhoodAreaCode,
                                                 int type){
        TZLog.d("DialInNumMgr","requestDialInNum1 is called");
        // Null or short numbers are sent as empty, so "12345" becomes "" while "123456" is kept.
        if (phoneNumber == null || phoneNumber.length() < 6) phoneNumber = "";
        // Only the exact string "0" triggers the fallback. Null or "" area codes are sent
        // unchanged.
        if ("0".equals(areaCode)) {
            AnalyticsLogger.getInstance().logEventFull("exception_monitor", "local_dialin_areacodeui", AppInfo.getInstance().getVoipNumber(), 0);
            areaCode = String.valueOf(PhoneNumberParser.getAreaCodeByPhoneNumber(AppInfo.getInstance().getVoipNumber()));
            TZLog.i("DialInNumMgr","requestDialInNum0 parsedAreaCode = " + areaCode);
        }
        TpClient.getInstance().requestDialInNumber(countryCode,areaCode,phoneNumber,neighborhoodAreaCode,
                type,0);
    }

    public static void saveChosenNumber(){
        PreferenceStore.saveDialInNumberInfo(chosenNumberInfo);
    }

    public static void saveNumberInfo(DTDialInNumberInfo info){
        PreferenceStore.saveDialInNumberInfo(info);
    }

    public static void onChooseDialInNumResponse(DTRestCallBase response) {
        TZLog.d("DialInNumMgr","onChooseDialInNumResponse is called");
        // Tag 0 saves the chosen number only when the error code is 0. Tag 1 is forwarded in a
        // RestCallHolder whatever its error code. Other tags are ignored.
        switch (response.getCommandTag())
        {
            case 0:
                if(response.getErrCode() == 0) {
                    saveChosenNumber();
                    TZLog.i("DialInNumMgr", "check din after save: " + AppInfo.getInstance().getDialInInfo().phoneNumber);
                }
                break;
            case 1:
                RestCallHolder holder = new RestCallHolder();
                holder.setCall(response);
                EventBus.getDefault().post(holder);
                break;
            default:
                break;
        }
    }

    public static void onRequestDialInNumResponse(DTRequestDialInNumberResponse response) {
        TZLog.i("DialInNumMgr", "onRequestDialInNumResponse errorCode " + response.getErrCode() + " tag = " + response.getCommandTag()
                + " numberType " + response.numberType);
        // A non-zero error code drops the response for every tag, leaving only the log line above.
        if (response.getErrCode() == 0) {
            if (response.dialInNumberInfoList != null) {
                TZLog.i("DialInNumMgr", "onRequestDialInNumResponse list = " + Arrays.toString(response.dialInNumberInfoList.toArray()));
            }
            switch (response.getCommandTag()) {
                case 0:// choose the first number
                    // An empty or null list chooses nothing and ends the automatic path.
                    if(response.dialInNumberInfoList != null && response.dialInNumberInfoList.size() > 0) {
                        chosenNumberInfo = response.dialInNumberInfoList.get(0);
                        TZLog.d("DialInNumMgr",chosenNumberInfo.toString());
                        // Chooses with numberType 0 and purpose 0. onChooseDialInNumResponse later
                        // persists this same chosenNumberInfo.
                        chooseDialInNumber(String.valueOf(chosenNumberInfo.countryCode),
                                String.valueOf(chosenNumberInfo.areaCode), chosenNumberInfo.phoneNumber,
                                chosenNumberInfo.type,0,0);
                    }
                    break;
                case 1:// post the response as an event
                    DialInNumberHolder holder = new DialInNumberHolder();
                    holder.setResponse(response);
                    EventBus.getDefault().post(holder);
                    break;
                default:
                    break;
            }
        }
    }
}
