/*
 * Verification reply that adds a developerPayload string, which toString appends after the base
 * class text.
 */
package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGPVerifyPurchaseDataResponse extends DTRestCallBase {
    public String developerPayload;

    @Override
    public String toString() {
        return super.toString() + ", developerPayload:" + developerPayload;
    }
}
