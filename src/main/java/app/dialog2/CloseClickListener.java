/*
 * Declares one no-argument callback, onCloseClick, for close-click notifications.
 */
package app.dialog2;

public interface CloseClickListener {
    void onCloseClick();
}
