/*
 * Holds the AdTimerBase given to the constructor and returns it from getPayload.
 */
package app.data.setting;

import app.ads.AdTimerBase;

public class PayloadWrapper {
    public AdTimerBase payload;

    public PayloadWrapper(AdTimerBase payload) {

        this.payload = payload;
    }

    public AdTimerBase getPayload() {
        return payload;
    }
}
