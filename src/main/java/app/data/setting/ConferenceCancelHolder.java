/*
 * Mutable container for one DTConferenceCallCancelResponse, which starts null until set.
 */
package app.data.setting;

import me.elrania.app.im.datatype.DTConferenceCallCancelResponse;

public class ConferenceCancelHolder {

    /**
     * Public, so callers may read or replace it without the accessors.
     */
    public DTConferenceCallCancelResponse response;

    public DTConferenceCallCancelResponse getResponse() {
        return response;
    }

    public void setResponse(DTConferenceCallCancelResponse response) {
        this.response = response;
    }
}
