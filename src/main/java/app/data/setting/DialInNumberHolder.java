/*
 * Holds one DTRequestDialInNumberResponse in a public field, with a plain getter and setter for
 * it.
 */
package app.data.setting;

import me.syvovik.app.im.datatype.DTRequestDialInNumberResponse;

public class DialInNumberHolder {
    public DTRequestDialInNumberResponse response;

    public DTRequestDialInNumberResponse getResponse() {
        return response;
    }

    public void setResponse(DTRequestDialInNumberResponse response) {
        this.response = response;
    }
}
