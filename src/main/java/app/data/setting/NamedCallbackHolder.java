/*
 * Pairs a String name with an RtcServerListManager.BestServer value in public fields.
 */
package app.data.setting;

import app.galrivan.RtcServerListManager;

public class NamedCallbackHolder {

    public String name;
    public RtcServerListManager.BestServer callback;
}
