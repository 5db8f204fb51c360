/*
 * Fallback decoder that installs a plain DTRestCallBase response and does nothing with the reply
 * body or on completion.
 */
package app.restcall;

import me.syvovik.app.im.datatype.DTRestCallBase;

import org.json.JSONObject;

public class DefaultDecoder extends RestCallDecoder {

    public DefaultDecoder(String cmd, int command_tag) {
        super(cmd, command_tag);
        mRestCallResponse = new DTRestCallBase();
    }

    @Override
    public void decodeResponseData(JSONObject json) {

    }

    @Override
    public void onRestCallResponse() {

    }
}
