package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * Sends sharing messages one after another through SharingMessageManager: the next message's
 * upload starts only when the one before it has completed or been canceled (SharingMessageManager
 * no longer holds an uploader for it). Messages are matched by message id and sender, as
 * SharingMessageManager keys them, so one message is never queued twice.
 */
public class SharingMessageQueue {
    private static final String TAG = "SharingMessageQueue";
    private static final SharingMessageQueue INSTANCE = new SharingMessageQueue();
    /** How often the message being sent is checked for completion. */
    private static final long CHECK_INTERVAL_MS = 500;

    private final LinkedList<DtSharingContentMessage> pending = new LinkedList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DtSharingContentMessage current;

    private final Runnable checkCurrent = new Runnable() {
        @Override
        public void run() {
            synchronized (SharingMessageQueue.this) {
                if (current != null && SharingMessageManager.getInstance().hasUploader(current)) {
                    handler.postDelayed(this, CHECK_INTERVAL_MS);
                    return;
                }
                current = null;
            }
            sendNext();
        }
    };

    public static SharingMessageQueue getInstance() {
        return INSTANCE;
    }

    private SharingMessageQueue() {
    }

    public void add(DtSharingContentMessage message) {
        if (message == null) {
            return;
        }
        synchronized (this) {
            if (contains(message)) {
                return;
            }
            pending.add(message);
            TZLog.d(TAG, "add msgId = " + message.getMsgId() + " pending = " + pending.size());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendNext();
            }
        });
    }

    /**
     * True when the message is waiting or is the one being sent.
     */
    public synchronized boolean contains(DtSharingContentMessage message) {
        if (message == null) {
            return false;
        }
        if (current != null && sameMessage(current, message)) {
            return true;
        }
        for (DtSharingContentMessage m : pending) {
            if (sameMessage(m, message)) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean remove(DtSharingContentMessage message) {
        for (DtSharingContentMessage m : pending) {
            if (sameMessage(m, message)) {
                pending.remove(m);
                return true;
            }
        }
        return false;
    }

    public synchronized int size() {
        return pending.size() + (current != null ? 1 : 0);
    }

    public synchronized void clear() {
        pending.clear();
        current = null;
        handler.removeCallbacks(checkCurrent);
    }

    private void sendNext() {
        DtSharingContentMessage next;
        synchronized (this) {
            if (current != null || pending.isEmpty()) {
                return;
            }
            next = pending.removeFirst();
            current = next;
        }
        TZLog.i(TAG, "sendNext msgId = " + next.getMsgId() + " type = " + next.getMsgType());
        SharingMessageManager.getInstance().sendMessage(next);
        handler.postDelayed(checkCurrent, CHECK_INTERVAL_MS);
    }

    private static boolean sameMessage(DtSharingContentMessage a, DtSharingContentMessage b) {
        return SharingMessageManager.getInstance().messageKey(a).equals(SharingMessageManager.getInstance().messageKey(b));
    }
}
