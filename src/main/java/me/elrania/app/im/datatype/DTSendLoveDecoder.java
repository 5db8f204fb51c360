/*
 * The constructor installs an empty DTSendLoveResponse, and decodeResponseData reads nothing from
 * the JSON. onRestCallResponse then passes that response to TpClient's onSendLoveResponse.
 */
package me.elrania.app.im.datatype;

import app.restcall.RestCallDecoder;

import me.elrania.app.im.tp.TpClient;

import org.json.JSONObject;

public class DTSendLoveDecoder extends RestCallDecoder{

    public DTSendLoveDecoder(String strUrlExt, int callID) {
        super(strUrlExt, callID);
        mRestCallResponse = new DTSendLoveResponse();
    }

    @Override
    public void decodeResponseData(JSONObject obj){

    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onSendLoveResponse(mRestCallResponse);
    }

}
