/*
 * Holds a single DTConferenceCallRemindResponse; the field is public, so it can be read or
 * replaced directly as well as through the accessors.
 */
package app.data.setting;

import me.elrania.app.im.datatype.DTConferenceCallRemindResponse;

public class ConferenceCallRemindHolder {

    public DTConferenceCallRemindResponse response;

    public DTConferenceCallRemindResponse getResponse() {
        return response;
    }

    public void setResponse(DTConferenceCallRemindResponse response) {
        this.response = response;
    }
}
