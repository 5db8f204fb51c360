package app.restcall;

import me.elrania.app.im.datatype.RequestPhoneNumberInfoResponse;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestPhoneNumberInfoDecoder extends RestCallDecoder
{

    public RequestPhoneNumberInfoDecoder(String strCmdName, int serviceId)
    {
        super(strCmdName, serviceId);
        mRestCallResponse = new RequestPhoneNumberInfoResponse();
    }

    @Override
    public void decodeResponseData(JSONObject responseData)
    {
        TZLog.d("RequestPhoneNumerInfoDecoder", "RequestPhoneNumerInfoDecoder responseData jsonObj:" + responseData.toString());
        RequestPhoneNumberInfoResponse res = (RequestPhoneNumberInfoResponse) mRestCallResponse;
        if(responseData != null){
        	TZLog.d("RequestPhoneNumerInfoDecoder", responseData.toString());
        }
        try
        {
            // This API signals success with ResultId 1, not Result 0 as in the other decoders, and
            // names its message ResultMsg.
            int resultId = responseData.getInt("ResultId");
            if (resultId == 1)
            {
                // Success forces error code 0 whatever was set before, so callers can test
                // getErrCode() as usual.
                mRestCallResponse.setErrorCode(0);
                res.setResult(responseData.getInt("ResultId"));
                JSONObject array = responseData.getJSONObject("qResult");
                // countryCode arrives as an int and is stored as a string, e.g. 44 becomes "44".
                String countryCode1 =  "" + array.getInt("countryCode");
                String phoenNumber1 = array.getString("phoneNumber");
                int isNeedZero = array.getInt("isNeedZero");
                int isValid = array.getInt("isValid");
                res.phoneNumber = phoenNumber1;
                res.countryCode = countryCode1;
                res.isNeedZero = isNeedZero;
                res.isValid = isValid;
            }
            else
            {
                res.setResult(responseData.getInt("ResultId"));
                // ErrCode may be absent on failure; -1 marks that case.
                res.setErrorCode(responseData.optInt("ErrCode", -1));
                res.setReason(responseData.getString("ResultMsg"));
            }
        }
        catch (JSONException e)
        {
            // A JSON error leaves the fields set so far; the response is still dispatched.
            e.printStackTrace();
        }
    }
    
    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onRequestPhoneNumberInfoResponse(mRestCallResponse);
    }

}
