package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.galderia.GaldeRiaDataManager;
import me.elrania.app.im.TestApp;
import me.syvovik.app.im.tp.UsersService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A login with no web messages kept for the account: the app asks, hears of none, and deletes nothing (a program of its own, from its start). */
@RunWith(RobolectricTestRunner.class)
public class NoWebMessagesJobsTest {

    @Test
    public void aLoginWithNoWebMessagesKeptChangesNothingAndDeletesNothing() throws Exception {
        long ann = UsersService.addUser("Ann Other", "12025550188", "ann@example.com");
        TestApp.activated();
        int listed = GaldeRiaDataManager.getInstance().getSortedLocalList().size();
        // a text waits for the login, so the login's answer counts something kept and the app asks
        PortResultJobsTest.Seen seen = PortResultJobsTest.nextLogin(() -> UsersService.sendText(ann, "while you were away"));
        assertTrue("not asked", Wait.until(() -> seen.read > 0));
        TestApp.idle(2);
        assertEquals(0, seen.deleted);
        assertEquals(listed, GaldeRiaDataManager.getInstance().getSortedLocalList().size());
    }
}
