/*
 * Sorts segment models by their position field, which M3uParser assigns in playlist order starting
 * at 0.
 */
package app.call.recording;

import java.util.Comparator;

import me.elrania.app.im.call.recording.RecordingModel;

public class RecordingPositionComparator implements Comparator<RecordingModel> {

    @Override
    public int compare(RecordingModel lhs, RecordingModel rhs) {
        // Ascending by position. Equal positions return 0.
        return lhs.getPosition() > rhs.getPosition() ? 1 : (lhs.getPosition() < rhs.getPosition() ? -1 : 0);
    }
}
