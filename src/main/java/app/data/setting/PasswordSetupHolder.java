/*
 * Holds one DTSetupPasswordResponse in a public field, which can be read directly or through the
 * accessors.
 */
package app.data.setting;

import me.elrania.app.im.datatype.DTSetupPasswordResponse;

public class PasswordSetupHolder {
    public DTSetupPasswordResponse response;

    public DTSetupPasswordResponse getResponse() {
        return response;
    }

    public void setResponse(DTSetupPasswordResponse response) {
        this.response = response;
    }
}
