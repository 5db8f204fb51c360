package app.core;

/**
 * Told the id of a content object that the service created for it; 0 when none could be created.
 */
public interface ObjectCreatedListener {
    void onObjectCreated(long objectId);
}
