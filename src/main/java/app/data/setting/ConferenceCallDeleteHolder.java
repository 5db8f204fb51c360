/*
 * Holds a single DTConferenceCallDeleteResponse; the field is public, so it can be read or
 * replaced directly as well as through the accessors.
 */
package app.data.setting;

import me.elrania.app.im.datatype.DTConferenceCallDeleteResponse;

public class ConferenceCallDeleteHolder {
    public DTConferenceCallDeleteResponse response;

    public DTConferenceCallDeleteResponse getResponse() {
        return response;
    }

    public void setResponse(DTConferenceCallDeleteResponse response) {
        this.response = response;
    }
}
