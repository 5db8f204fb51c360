/*
 * Holds a start time and an end time as longs with plain getters and setters; nothing checks their
 * order or unit.
 */
package app.lorvilor;

public class TimeRecord {
    public long                startTime;
    public long                endTime;

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
