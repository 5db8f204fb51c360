/*
 * A Runnable whose run method does nothing.
 */
package app.ads;

public class NoopRunnable implements Runnable {
    @Override
    public void run() {
    }
}
