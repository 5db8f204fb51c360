package app.sort;

import app.util.TimeUtils;

import java.util.Comparator;
import java.util.Date;

import me.elrania.app.im.datatype.PSTNCallRecord;

public class PstnCallRecordComparator implements Comparator<PSTNCallRecord> {

	@Override
	public int compare(PSTNCallRecord first, PSTNCallRecord second) {

		// Latest start time first. A null on either side gives -1; equal times give 0.
		if (first != null && second != null) {
			Date dateLhs = TimeUtils.toDate(first.startTime);
			Date dateRhs = TimeUtils.toDate(second.startTime);

			if (dateLhs.before(dateRhs)) {
				return 1;
			}
			if (dateLhs.equals(dateRhs)) {
				return 0;
			}
		}
		return -1;
	}

}
