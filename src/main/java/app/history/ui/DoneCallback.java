/*
 * Single no-argument hook; FindPanel passes one to the name-input dialog to launch invites.
 */
package app.history.ui;

public interface DoneCallback {
    void onConfirmed();
}
