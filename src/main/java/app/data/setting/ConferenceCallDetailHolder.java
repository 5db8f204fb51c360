/*
 * Holds a single DTConferenceCallDetailResponse; the field is public, so it can be read or
 * replaced directly as well as through the accessors.
 */
package app.data.setting;

import me.elrania.app.im.datatype.DTConferenceCallDetailResponse;

public class ConferenceCallDetailHolder {

    public DTConferenceCallDetailResponse response;

    public DTConferenceCallDetailResponse getResponse() {
        return response;
    }

    public void setResponse(DTConferenceCallDetailResponse response) {
        this.response = response;
    }
}
