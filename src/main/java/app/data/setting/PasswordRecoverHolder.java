/*
 * Holds one DTRecoverPasswordResponse in a public field, which can be read directly or through the
 * getter and setter.
 */
package app.data.setting;

import me.elrania.app.im.datatype.DTRecoverPasswordResponse;

public class PasswordRecoverHolder {
    public DTRecoverPasswordResponse response;

    public DTRecoverPasswordResponse getResponse() {
        return response;
    }

    public void setResponse(DTRecoverPasswordResponse response) {
        this.response = response;
    }
}
