/*
 * Sorts talk sessions by active time for room lists, comparing the long values directly so the
 * result never depends on an int-sized difference.
 */
package app.talk;

import java.util.Comparator;

public class RoomActiveTimeComparator implements Comparator<TalkSession> {
    @Override
    public int compare(TalkSession group1, TalkSession group2) {
        // Most recently active first; equal times return 0.
        return group1.getActiveTime() > group2.getActiveTime() ? -1
                : (group1.getActiveTime() < group2.getActiveTime() ? 1 : 0);
    }
}
