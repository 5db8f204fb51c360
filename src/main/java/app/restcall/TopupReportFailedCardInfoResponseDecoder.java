/*
 * Handles the reply to the failed-card report with a plain DTRestCallBase. The body is not
 * decoded, and the response is forwarded to TpClient as it is, whatever its error code.
 */
package app.restcall;

import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTRestCallBase;

import org.json.JSONObject;

public class TopupReportFailedCardInfoResponseDecoder extends RestCallDecoder {

    public TopupReportFailedCardInfoResponseDecoder(String apiName, int commandTag) {
        super(apiName, commandTag);
        mRestCallResponse = new DTRestCallBase();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObject) {

    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onInteTopupReportFailedCardInfoResponse(mRestCallResponse);
    }
}
