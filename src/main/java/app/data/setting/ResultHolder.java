/*
 * Mutable container for one WebNotificationMessage result, which starts null until set.
 */
package app.data.setting;

import i.a.a.a.webmessage.WebNotificationMessage;

public class ResultHolder {

    /**
     * Public, so it can be read or replaced without the accessors.
     */
    public WebNotificationMessage result;

    public WebNotificationMessage getResult() {
        return result;
    }

    public void setResult(WebNotificationMessage result) {
        this.result = result;
    }
}
