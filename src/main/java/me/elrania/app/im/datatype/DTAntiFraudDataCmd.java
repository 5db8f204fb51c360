package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * User data uploaded for fraud checks, held as JSON text.
 */
public class DTAntiFraudDataCmd extends DTRestCallBase {
    public String jsonObject;

    public String getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(String jsonObject) {
        this.jsonObject = jsonObject;
    }
}
