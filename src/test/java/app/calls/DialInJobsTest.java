package app.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import app.billing.Wait;
import app.core.AppInfo;
import app.layouts.Tap;
import app.resources.IdRes;
import java.time.Duration;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.ChooseDinActivity;
import me.elrania.app.im.manager.DTApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** Dial-in numbers: searched by area code with the service stand-in and one chosen. */
@RunWith(RobolectricTestRunner.class)
public class DialInJobsTest {

    @Test
    public void searchByAreaCodeListsNumbersAndOneIsChosen() {
        DTApplication app = TestApp.activated();
        ChooseDinActivity screen = TestApp.launch(ChooseDinActivity.class, new Intent(app, ChooseDinActivity.class));
        ((EditText) screen.findViewById(IdRes.editTextDIN)).setText("415");
        // The screen takes a list that comes after its search started; the server's answer takes a while. The stand-in
        // answers at once, and a touch through Tap runs the looper at once: the list would come too soon, so OK is clicked.
        screen.findViewById(IdRes.buttonOkDIN).performClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertTrue("no numbers listed", Wait.until(() -> !screen.dialInNumbers.isEmpty()));
        assertEquals(415, screen.dialInNumbers.get(0).areaCode);
        ListView list = screen.findViewById(IdRes.listViewDIN);
        ConferenceJobsTest.tapRow(list, 1);
        Tap.view(screen.findViewById(IdRes.button_done_din));
        assertTrue("not chosen", Wait.until(screen::isFinishing));
        assertEquals(screen.dialInNumbers.get(1).phoneNumber, AppInfo.getInstance().getDialInInfo().phoneNumber);
    }

    /** Letters typed over the area code while its search waits: OK, shown again when the wait ends, keeps the screen. */
    @Test
    public void okAfterLettersReplacedTheAreaCodeKeepsTheScreen() {
        DTApplication app = TestApp.activated();
        ChooseDinActivity screen = TestApp.launch(ChooseDinActivity.class, new Intent(app, ChooseDinActivity.class));
        EditText box = screen.findViewById(IdRes.editTextDIN);
        box.setText("415");
        Tap.view(screen.findViewById(IdRes.buttonOkDIN));
        box.setText("ab");
        TestApp.idle(9);
        Tap.view(screen.findViewById(IdRes.buttonOkDIN));
        assertFalse(screen.isFinishing());
    }
}
