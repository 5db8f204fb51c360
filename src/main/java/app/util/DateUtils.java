/*
 * Calendar-day comparisons in the device's default time zone.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	public static boolean isSameDay(Date d1, Date d2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTime(d1);
		
		Calendar c2 = Calendar.getInstance();
		c2.setTime(d2);
		
		// Compares year, month and day only, so 00:01 and 23:59 of the same day match.
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
			&& c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
			&& c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH);
	}
	
	public static boolean isToday(long date) {
		// Applies the same rule through yyyy-MM-dd strings, taking the date in epoch milliseconds.
		String strDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(date));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (today.equals(strDate)) {
			return true;
		} else {
			return false;
		}
	}

}
