/*
 * Holds a single DTConferenceCallModifyResponse; the field is public, so it can be read or
 * replaced directly as well as through the accessors.
 */
package app.data.setting;

import me.elrania.app.im.datatype.DTConferenceCallModifyResponse;

public class ConferenceCallModifyHolder {

    public DTConferenceCallModifyResponse response;

    public DTConferenceCallModifyResponse getResponse() {
        return response;
    }

    public void setResponse(DTConferenceCallModifyResponse response) {
        this.response = response;
    }
}
