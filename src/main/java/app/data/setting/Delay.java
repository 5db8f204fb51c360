/*
 * Holds one int delay, fixed by the constructor and read through getDelay.
 */
package app.data.setting;

public class Delay {
    public int delay;

    public Delay(int delay) {
        this.delay = delay;
    }

    public int getDelay() {
        return delay;
    }
}
