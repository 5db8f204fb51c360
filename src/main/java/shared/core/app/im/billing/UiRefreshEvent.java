package shared.core.app.im.billing;

/**
 * Posted on the EventBus after a purchase changed what the user owns, so open screens reload it.
 * The code says what changed, e.g. 4 when a number plan was bought.
 */
public class UiRefreshEvent {
    private final int code;

    public UiRefreshEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
