/*
 * Callback through which a call reports that it ended, with a numeric reason code.
 */
package app.call;

public interface CallEndListener {
    public void onCallEnded(int reasonCode);
}
