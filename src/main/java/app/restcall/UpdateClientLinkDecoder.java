/*
 * Reads nothing from the reply body and passes its DTUpdateClientLinkResponse to TpClient
 * unchanged.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTUpdateClientLinkResponse;
import me.elrania.app.im.tp.TpClient;

import org.json.JSONObject;

public class UpdateClientLinkDecoder extends RestCallDecoder {

    public UpdateClientLinkDecoder(String cmd, int command_tag) {
        super(cmd, command_tag);
        mRestCallResponse = new DTUpdateClientLinkResponse();
    }

    @Override
    public void decodeResponseData(JSONObject json) {
        DTUpdateClientLinkResponse response = (DTUpdateClientLinkResponse) mRestCallResponse;
    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onUpdateClientLink((DTUpdateClientLinkResponse) mRestCallResponse);
    }
}
