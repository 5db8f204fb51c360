/*
 * Measures time since construction or the last reset() with System.nanoTime, so wall-clock changes
 * do not affect it.
 */
package app.util;

public class ElapsedTimer {
    private long startTime = 0;

    public ElapsedTimer() {
        startTime = System.nanoTime();
    }

    /**
     * Integer division truncates: 1.9 s elapsed reports 1.
     */
    public long getElapsedSeconds() {
        return (System.nanoTime() - startTime) / 1000000000L;
    }

    public long getElapsedMillis() {
        return (System.nanoTime() - startTime) / 1000000L;
    }

    public void reset() {
        startTime = System.nanoTime();
    }

}
