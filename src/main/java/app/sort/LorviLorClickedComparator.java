/*
 * Orders objects by clicked time, most recent first, with equal times giving 0.
 */
package app.sort;

import java.util.Comparator;

import me.elrania.app.im.lorvilor.DTLorviLorObject;

public class LorviLorClickedComparator implements Comparator<DTLorviLorObject> {

	@Override
	public int compare(DTLorviLorObject lhs, DTLorviLorObject rhs) {
		// Only the sign of the difference is used.
		long timeDistance = lhs.getClickedTime() - rhs.getClickedTime();
		int value = 0;
		if (timeDistance > 0) {
			value = -1;
		} else if (timeDistance < 0) {
			value = 1;
		} else {
			value = 0 ;
		}
		return value;
	}

}
