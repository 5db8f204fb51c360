package shared.feature.app.im.module.event;

/**
 * Posted on the EventBus as a card payment goes on, so the screens of the payment close in turn.
 * The code says what happened, e.g. 7 a plan changed, 8 a payment completed.
 */
public class PaymentEvent {
    private final int code;

    public PaymentEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
