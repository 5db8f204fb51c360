/*
 * Holds a single DTConferenceCallListResponse; the field is public, so code can use it directly or
 * through the accessors.
 */
package app.data.setting;

import me.elrania.app.im.datatype.DTConferenceCallListResponse;

public class ConferenceCallListHolder {
    public DTConferenceCallListResponse response;

    public DTConferenceCallListResponse getResponse() {
        return response;
    }

    public void setResponse(DTConferenceCallListResponse response) {
        this.response = response;
    }
}
