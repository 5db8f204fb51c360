package shared.core.app.im.manager;

import me.elrania.app.im.datatype.DTBrainTreePurchaseCmd;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTBrainTreePurchaseResponse;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Sends a card purchase of credits (the card fields already encrypted) through TpClient and hands
 * the service's answer, which arrives on the EventBus, to the listener of that purchase. One
 * purchase is in flight at a time; a new request replaces the listener.
 */
public class BrainTreePurchaser {
    private static final String TAG = "BrainTreePurchaser";

    public interface BrainTreePurchaseListener {
        void onBrainTreeResponse(DTBrainTreePurchaseResponse response);
    }

    private static final BrainTreePurchaser instance = new BrainTreePurchaser();

    private BrainTreePurchaseListener listener;

    public static BrainTreePurchaser getInstance() {
        return instance;
    }

    public synchronized void requestPurchase(DTBrainTreePurchaseCmd cmd, BrainTreePurchaseListener listener) {
        this.listener = listener;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        TZLog.i(TAG, "requestPurchase productId = " + cmd.productId);
        TpClient.getInstance().brainTreePurchase(cmd);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DTBrainTreePurchaseResponse response) {
        BrainTreePurchaseListener current;
        synchronized (this) {
            current = listener;
            listener = null;
        }
        TZLog.i(TAG, "onBrainTreeResponse " + response);
        if (current != null) {
            current.onBrainTreeResponse(response);
        }
    }
}
