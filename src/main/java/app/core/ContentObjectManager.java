package app.core;

import java.util.ArrayList;

import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;

/**
 * Asks the service for content objects (the stores a voice stream is uploaded to) and hands each
 * created id to the listener that asked for it, in the order of asking. The service reports a
 * created object through onContentObjectCreate.
 */
public class ContentObjectManager {
    private static final String TAG = "ContentObjectManager";
    /** Object type of a voice message's content object. */
    public static final int OBJECT_TYPE_VOICE = 1;

    private static final class Holder {
        private static final ContentObjectManager INSTANCE = new ContentObjectManager();
    }

    public static ContentObjectManager getInstance() {
        return Holder.INSTANCE;
    }

    private final ArrayList<ObjectCreatedListener> pending = new ArrayList<ObjectCreatedListener>();
    private int commandTag = 0;

    private ContentObjectManager() {
    }

    /**
     * Requests a new content object for the listener. When the request cannot be sent, the
     * listener is told at once with id 0.
     */
    public void createContentObject(ObjectCreatedListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (pending) {
            pending.add(listener);
        }
        boolean sent = TpClient.getInstance().createContentContentObject(++commandTag, OBJECT_TYPE_VOICE, 0);
        TZLog.i(TAG, "createContentObject sent=" + sent);
        if (!sent) {
            synchronized (pending) {
                pending.remove(listener);
            }
            listener.onObjectCreated(0);
        }
    }

    /** The service created an object: the oldest waiting listener gets its id. */
    public void onContentObjectCreate(int objectType, long objectId) {
        ObjectCreatedListener listener = null;
        synchronized (pending) {
            if (!pending.isEmpty()) {
                listener = pending.remove(0);
            }
        }
        TZLog.i(TAG, "onContentObjectCreate type=" + objectType + " id=" + objectId + " listener=" + listener);
        if (listener != null) {
            listener.onObjectCreated(objectId);
        }
    }

    /** The listener no longer waits for an object. */
    public void removeCallback(ObjectCreatedListener listener) {
        synchronized (pending) {
            pending.remove(listener);
        }
    }
}
