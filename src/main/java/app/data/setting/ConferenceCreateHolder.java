/*
 * Mutable container for one DTConferenceCallCreateResponse, which starts null until set.
 */
package app.data.setting;

import me.elrania.app.im.datatype.DTConferenceCallCreateResponse;

public class ConferenceCreateHolder {
    /**
     * Public, so callers may read or replace it without the accessors.
     */
    public DTConferenceCallCreateResponse response;

    public DTConferenceCallCreateResponse getResponse() {
        return response;
    }

    public void setResponse(DTConferenceCallCreateResponse response) {
        this.response = response;
    }
}
