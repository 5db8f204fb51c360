/*
 * Mutable holder for one DTActivationResponse, reachable through the public field or through its
 * getter and setter.
 */
package app.data.setting;

import me.syvovik.app.im.datatype.DTActivationResponse;

public class ActivationHolder {

    public DTActivationResponse response;

    public DTActivationResponse getResponse() {
        return response;
    }

    public void setResponse(DTActivationResponse response) {
        this.response = response;
    }
}
