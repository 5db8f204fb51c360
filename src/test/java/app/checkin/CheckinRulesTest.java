package app.checkin;

import static org.junit.Assert.assertEquals;

import app.resources.R;
import me.elrania.app.im.activity.CheckinActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the check-in job rests on. */
@RunWith(RobolectricTestRunner.class)
public class CheckinRulesTest {

    @Test
    public void aSecondCheckInTheSameDayIsARepeatAndEarnsNothing() {
        CheckinActivity screen = CheckinJobsTest.openCheckin();
        CheckinJobsTest.checkIn(screen);
        int before = CheckinJobsTest.history().userCheckinRecordList.size();
        assertEquals(screen.getString(R.string.checkin_result_nocoupon), CheckinJobsTest.checkIn(screen));
        assertEquals(before, CheckinJobsTest.history().userCheckinRecordList.size());
    }
}
