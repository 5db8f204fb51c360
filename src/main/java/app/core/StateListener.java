package app.core;

/**
 * Told the outcome of a state change another component carried out, such as deactivating one of
 * the account's devices: true when it succeeded.
 */
public interface StateListener {
    void onStateChanged(boolean isSuccessful);
}
