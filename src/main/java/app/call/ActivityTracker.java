package app.call;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps track of the screens and services that are open, and of the conference call in progress,
 * so a call screen can be brought back for the right conference. Registered components are held
 * weakly and drop out once they are gone.
 */
public class ActivityTracker {

    /**
     * The conference a call was started for: its access code and id, and whether it is still on.
     */
    public static class Conference {
        public String accessCode;
        public String conferenceId;
        public boolean active;

        public Conference(String accessCode, String conferenceId) {
            this.accessCode = accessCode;
            this.conferenceId = conferenceId;
            this.active = true;
        }

        public String getAccessCode() {
            return accessCode;
        }

        public String getConferenceId() {
            return conferenceId;
        }

        public boolean isConferenceActive() {
            return active;
        }
    }

    public static final class InstanceHolder {
        public static final ActivityTracker instance = new ActivityTracker();
    }

    public static ActivityTracker getInstance() {
        return InstanceHolder.instance;
    }

    public final ArrayList<WeakReference<Object>> components = new ArrayList<WeakReference<Object>>();
    public Conference currentConference = null;

    public synchronized void register(Object component) {
        if (component == null || isRegistered(component)) {
            return;
        }
        components.add(new WeakReference<Object>(component));
    }

    public synchronized void unregister(Object component) {
        Iterator<WeakReference<Object>> it = components.iterator();
        while (it.hasNext()) {
            Object o = it.next().get();
            if (o == null || o == component) {
                it.remove();
            }
        }
    }

    public synchronized boolean isRegistered(Object component) {
        for (WeakReference<Object> ref : components) {
            if (ref.get() == component) {
                return true;
            }
        }
        return false;
    }

    public synchronized Conference getCurrentConference() {
        return currentConference;
    }

    public synchronized void setCurrentConference(String accessCode, String conferenceId) {
        currentConference = new Conference(accessCode, conferenceId);
    }

    /**
     * The conference call has ended; it is no longer brought back.
     */
    public synchronized void endCurrentConference() {
        if (currentConference != null) {
            currentConference.active = false;
        }
        currentConference = null;
    }
}
