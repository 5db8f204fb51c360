package app.talk;

import java.util.Comparator;

public class RoomCreateTimeComparator implements Comparator<TalkSession> {
    @Override
    public int compare(TalkSession object1, TalkSession object2) {
        // Orders by end time, latest first; equal times return 0.
        return object1.getEndTime() > object2.getEndTime() ? -1 : (object1.getEndTime() < object2.getEndTime() ? 1 : 0);
    }
}
