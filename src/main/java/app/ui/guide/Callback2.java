/*
 * Declares a single no-argument, no-result callback, onDone, for implementers to supply.
 */
package app.ui.guide;

public interface Callback2 {
	void onDone();
}
