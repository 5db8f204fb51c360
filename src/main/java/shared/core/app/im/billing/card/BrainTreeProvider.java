package shared.core.app.im.billing.card;

import me.elrania.app.im.braintree.IBraintree;

/**
 * Holds the card payment provider's client that encrypts card fields and collects device data.
 * Nothing is set while no provider library is present; the pay screens then send no encrypted
 * card fields and the service refuses the payment.
 */
public class BrainTreeProvider {
    private static final BrainTreeProvider instance = new BrainTreeProvider();

    private IBraintree braintree;

    public static BrainTreeProvider getInstance() {
        return instance;
    }

    public synchronized IBraintree getBraintree() {
        return braintree;
    }

    public synchronized void setBraintree(IBraintree braintree) {
        this.braintree = braintree;
    }
}
