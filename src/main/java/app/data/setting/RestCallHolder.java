/*
 * Holds one DTRestCallBase in the public call field, with a getter and setter.
 */
package app.data.setting;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class RestCallHolder {

    public DTRestCallBase call;

    public DTRestCallBase getCall() {
        return call;
    }

    public void setCall(DTRestCallBase call) {
        this.call = call;
    }
}
