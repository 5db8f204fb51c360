/*
 * Holds one long duration, starting at 0, with getter and setter.
 */
package app.data.setting;

public class Duration {

    public long duration;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
