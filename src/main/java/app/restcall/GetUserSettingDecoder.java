package app.restcall;

import me.elrania.app.im.datatype.GetUserSettingResponse;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.DebugLogger;

/**
 * Decodes the getUserSetting reply into the GetUserSettingResponse made in the constructor, so
 * onRestCallResponse has an object to hand over even when decoding throws.
 */
public class GetUserSettingDecoder extends RestCallDecoder
{

    public GetUserSettingDecoder(String strCmdName, int serviceId)
    {
        super(strCmdName, serviceId);
        mRestCallResponse = new GetUserSettingResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObj)
    {
        TZLog.d("GetUserSettingDecoder", "decodeResponseData:" + jsonObj.toString());
        GetUserSettingResponse res = ((GetUserSettingResponse) mRestCallResponse);
        try
        {

            // An error code already set on the response picks the branch; only code 0 reads the
            // settings payload.
            if (res.getErrCode() == 0)
            {
                res.setResult(jsonObj.getInt("Result"));

                // The settings arrive as a JSON string inside the reply, so they are parsed a
                // second time.
                String userSettingContentString = jsonObj.getString("userSettingContent");

                JSONObject userSettingContentObj = new JSONObject(userSettingContentString);

                // getJSONArray throws when "multiRates" is missing, which jumps to the catch and
                // also skips userSettingVerId and banInAppPurchase.
                JSONArray multRatesArray = userSettingContentObj.getJSONArray("multiRates");
                if (multRatesArray != null && multRatesArray.length() > 0)
                {
                    int length = multRatesArray.length();
                    for (int index = 0; index < length; index++)
                    {
                        JSONObject object = multRatesArray.getJSONObject(index);
                        int levelId = object.getInt("levelId");
                        boolean enable = object.getBoolean("enable");
                        String content = object.getString("content");

                        GetUserSettingResponse.MultiRatesEnableItem item = new GetUserSettingResponse.MultiRatesEnableItem();
                        item.rateLevelId = levelId;
                        item.enable = enable;
                        item.content = content;
                        // Items are appended, so decoding twice into the same response would
                        // accumulate entries.
                        res.multiRatesEnableList.add(item);

                        TZLog.d("GetUserSettingDecoder", "enable is ----> " + enable);
                    }
                }

                int userSettingVerId = jsonObj.getInt("userSettingVerId");
                // banInAppPurchase is optional and defaults to 0; userSettingVerId at the top
                // level is required.
                int banInAppPurchase = 0;
                if (userSettingContentObj.has("banInAppPurchase")) {
                    banInAppPurchase = userSettingContentObj.getInt("banInAppPurchase");
                }
                res.userSettingVerId = userSettingVerId;
                res.banInAppPurchase = banInAppPurchase;

                mRestCallResponse = res;
            }
            else
            {

                res.setResult(jsonObj.getInt("Result"));
                res.setErrorCode(jsonObj.getInt("ErrCode"));
                res.setReason(jsonObj.getString("Reason"));
                mRestCallResponse = res;
            }

        }
        catch (Exception e)
        {
            // Failures are logged and swallowed; fields set before the throw stay set.
            String error = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
            TZLog.e("GetUserSettingDecoder", error);
            DebugLogger.logFlag(" decodeResponseData should not be here "+error, false);
        }
    }

    @Override
    public void onRestCallResponse()
    {
        TpClient.getInstance().onGetUserSettingResponse(mRestCallResponse);
    }

}
