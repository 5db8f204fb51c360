/*
 * Sorts messages by timestamp in ascending order using direct comparisons, so no subtraction is
 * involved.
 */
package app.sort;

import java.util.Comparator;

import me.syvovik.app.im.datatype.message.DTMessage;

public class MessageTimeComparator implements Comparator<DTMessage>{

	@Override
	public int compare(DTMessage first, DTMessage second) {
		// Oldest first. Equal timestamps give 0.
		return first.getMsgTimestamp() > second.getMsgTimestamp() ? 1
				: (first.getMsgTimestamp() < second.getMsgTimestamp() ? -1 : 0);
	}
}
