/*
 * Decodes the server's reply to a block or unblock request into the DTBlockUserResponse created in
 * the constructor. onRestCallResponse then hands that object to the TpClient singleton.
 * decodeResponseData picks its branch from the error code already stored on the response, not from
 * a field of the JSON body. On success it copies the friend id, the version flag and the block
 * list version; otherwise it copies Result, ErrCode and Reason.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTBlockUserResponse;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 
 * 封堵和解封的解析类，解析相应的数据
 * */
public class BlockUserDecoder extends RestCallDecoder {
    public BlockUserDecoder(String baseURL, int port) {
        super(baseURL, port);
        mRestCallResponse = new DTBlockUserResponse();
    }

    @Override
    public void decodeResponseData(JSONObject returnObj) {

        TZLog.d("BlockUserDecoder", "BlockUserDecoder, decodeResponseData:" + returnObj.toString());
        DTBlockUserResponse rep = (DTBlockUserResponse)mRestCallResponse;

        try {

            if (rep.getErrCode() == 0) {
                // getLong and getInt throw JSONException on a missing key, and the catch only
                // prints it. Fields read before the missing key keep their new values, and the
                // rest keep their previous ones.
                rep.friendUserId = returnObj.getLong("friendUserId");
                rep.newVersionFlg = returnObj.getInt("newVersionFlg");
                // The JSON key "blockVersionCode" fills the field blockListVersion.
                rep.blockListVersion = returnObj.getLong("blockVersionCode");
            } else {
                rep.setResult(returnObj.getInt("Result"));
                rep.setErrorCode(returnObj.getInt("ErrCode"));
                rep.setReason(returnObj.getString("Reason"));
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onBlockUnBlockUserResponse((DTBlockUserResponse)mRestCallResponse);
    }

}
