/*
 * Forwards each event to every listener in one shared static set. The dispatcher itself implements
 * EventListener, so it can be passed wherever a listener is expected.
 */
package event.dispatch;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Singleton that forwards events to all registered listeners.
 */
public final class EventDispatcher implements EventListener {

    public static final EventDispatcher INSTANCE = new EventDispatcher();

    /**
     * LinkedHashSet keeps registration order and ignores duplicate registrations.
     */
    public static final Set<EventListener> listeners = new LinkedHashSet<EventListener>();

    public final void prepare() {
    }

    @Override
    public void onEvent(String name, String threadMode, String receiverJson, long senderPtr) {
        prepare();

        Iterator<EventListener> iterator = listeners.iterator();
        // An exception from one listener stops delivery to the listeners after it.
        while (iterator.hasNext()) {
            iterator.next().onEvent(name, threadMode, receiverJson, senderPtr);
        }
    }
}
