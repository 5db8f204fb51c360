/*
 * The constructor and refresh both read System.nanoTime and discard the value; nothing is stored.
 */
package app.util2;

public class NanoTimer {
    public NanoTimer() {
        System.nanoTime();
    }

    public void refresh() {
        System.nanoTime();
    }
}
