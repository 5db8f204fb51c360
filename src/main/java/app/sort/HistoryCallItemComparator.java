/*
 * Sorts history items newest first, taking each item's time from its call record start or else
 * from its message timestamp.
 */
package app.sort;

import app.util.TimeUtils;

import java.util.Comparator;
import java.util.Date;

import me.elrania.app.im.history.HistoryCallItem;

public class HistoryCallItemComparator implements Comparator<HistoryCallItem> {

	@Override
	public int compare(HistoryCallItem first, HistoryCallItem second) {
		Date dateLhs = null;
		Date dateRhs = null;

		if (first.getMessage() != null)
			dateLhs = TimeUtils.toDate(first.getMessage().getMsgTimestamp());
		
		// Checked after the message, so a call record's start time wins when an item has both.
		if (first.getCallRecord() != null) {
			dateLhs = TimeUtils.toDate(first.getCallRecord().getStartTime());
		}

		if (second.getMessage() != null)
			dateRhs = TimeUtils.toDate(second.getMessage().getMsgTimestamp());
		
		if (second.getCallRecord() != null) {
			dateRhs = TimeUtils.toDate(second.getCallRecord().getStartTime());
		}

		// Newest first. Items with neither a message nor a call record sort last; equal times
		// compare as equal.
		if (dateLhs == null || dateRhs == null) {
			if (dateLhs == dateRhs) {
				return 0;
			}
			return dateLhs == null ? 1 : -1;
		}

		// Reversed arguments give descending order.
		return dateRhs.compareTo(dateLhs);
	}
}
