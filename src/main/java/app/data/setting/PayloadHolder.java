/*
 * Holds the AdTimerBase given to the constructor, plus an optional text string that stays null
 * until setText is called.
 */
package app.data.setting;

import app.ads.AdTimerBase;

public class PayloadHolder {
    public AdTimerBase payload;
    public String text;

    public PayloadHolder(AdTimerBase payload) {
        this.payload = payload;
    }

    public AdTimerBase getPayload() {
        return payload;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
