/*
 * Handles the reply to a client-info upload with a plain DTRestCallBase. The body is not decoded,
 * and the upload time is recorded only when the error code is zero.
 */
package app.restcall;

import me.syvovik.app.im.datatype.DTRestCallBase;

import org.json.JSONObject;

import app.util.ClientInfoUploader;

public class ConfigRefreshResponseHandler extends RestCallDecoder {

    public ConfigRefreshResponseHandler(String apiName, int commandTag) {
        super(apiName, commandTag);
        mRestCallResponse = new DTRestCallBase();
    }

    @Override
    public void onRestCallResponse() {
        //记录更新时间,只有更新成功才算更新
        if(mRestCallResponse.getErrCode() == 0) {
            ClientInfoUploader.markUploadTime();
        }
    }

    @Override
    public void decodeResponseData(JSONObject jsonObject) {

    }
}
