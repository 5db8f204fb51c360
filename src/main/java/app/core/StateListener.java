package app.core;

/**
 * Hears the result of each deactivate response that DeactivateManager receives; listeners are
 * added with DeactivateManager.addListener.
 */
public interface StateListener {
    /**
     * isSuccessful is true when the server answered the deactivate request with error code 0.
     */
    void onStateChanged(boolean isSuccessful);
}
