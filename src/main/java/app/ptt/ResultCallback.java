/*
 * Reports a result as a code and a message string, or a bare failure.
 */
package app.ptt;

public interface ResultCallback {
    void onResult(String code, String message);
    void onFailed();
}
