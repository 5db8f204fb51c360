package app.restcall;

import java.util.Arrays;

import me.elrania.app.im.datatype.DTCheckBLADTypesResponse;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckBLADTypesDecoder extends RestCallDecoder {

    public CheckBLADTypesDecoder(String strCmdName, int serviceId) {
        super(strCmdName, serviceId);
        mRestCallResponse = new DTCheckBLADTypesResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObj) {
        DTCheckBLADTypesResponse res = ((DTCheckBLADTypesResponse) mRestCallResponse);
        try {
            if (res.getErrCode() == 0) {
                // "BlackADTypes" is optional; when missing or empty, blackAdTypes is left unset.
                JSONArray array = jsonObj.optJSONArray("BlackADTypes");
                if(array != null && array.length() > 0){
                    res.blackAdTypes = new int[array.length()];
                    for(int i = 0; i < array.length(); ++i){
                        // optInt yields 0 for an element that is not a number, so the result
                        // always has the JSON array's length.
                        res.blackAdTypes[i] = array.optInt(i);
                    }
                    
                    TZLog.i("CheckBLADTypesDecoder", "black ad types: " + Arrays.toString(res.blackAdTypes));
                }
            } else {
                // On error, Result, ErrCode and Reason are all required; a missing one throws and
                // leaves the later fields unset.
                res.setResult(jsonObj.getInt("Result"));
                res.setErrorCode(jsonObj.getInt("ErrCode"));
                res.setReason(jsonObj.getString("Reason"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onCheckBLADTypesResponse((DTCheckBLADTypesResponse) mRestCallResponse);
    }

}
