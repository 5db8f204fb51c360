/*
 * Mutable container for one DTVerifyAccessCodeResponse, which starts null until set.
 */
package app.data.setting;

import me.elrania.app.im.datatype.DTVerifyAccessCodeResponse;

public class VerifyAccessCodeHolder {

    /**
     * Public, so callers may read or replace it directly instead of through the accessors.
     */
    public DTVerifyAccessCodeResponse response;

    public DTVerifyAccessCodeResponse getResponse() {
        return response;
    }

    public void setResponse(DTVerifyAccessCodeResponse response) {
        this.response = response;
    }
}
