/*
 * Callbacks that report the outcome of a number transfer check, port or cancel.
 */
package app.core;

public interface TransferGVListener {
    void onCheckResult(boolean transferable);
    void onPortResult(boolean isSucceed);
    void onCancelResult(boolean isSucceed);
}
