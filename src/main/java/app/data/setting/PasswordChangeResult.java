/*
 * Mutable container for one DTModifyPasswordResponse, which starts null until set.
 */
package app.data.setting;

import me.elrania.app.im.datatype.DTModifyPasswordResponse;

public class PasswordChangeResult {

    /**
     * Public, so callers may read or replace it without the accessors.
     */
    public DTModifyPasswordResponse response;

    public DTModifyPasswordResponse getResponse() {
        return response;
    }

    public void setResponse(DTModifyPasswordResponse response) {
        this.response = response;
    }
}
