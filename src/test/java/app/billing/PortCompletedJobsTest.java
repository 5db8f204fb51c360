package app.billing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import app.resources.IdRes;
import app.resources.StringIds;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.GaldeRiaMgrActivity;
import me.elrania.app.im.activity.TransferGVNumberStateActivity;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.tp.NumbersService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A port in the carrier completed while the app was away shows completed after the next login, on its open state page too. */
@RunWith(RobolectricTestRunner.class)
public class PortCompletedJobsTest {

    @Test
    public void aPortInTheCarrierCompletedShowsCompletedAfterTheNextLogin() throws Exception {
        String number = "15125550163";
        DTApplication app = PortInJobsTest.asked(number);
        GaldeRiaMgrActivity numbers = TestApp.launch(GaldeRiaMgrActivity.class, new Intent(app, GaldeRiaMgrActivity.class));
        assertTrue("not listed", Wait.until(() -> PortResultJobsTest.row(numbers, number) >= 0));
        ListView list = numbers.listView;
        PortResultJobsTest.tapRow(numbers, PortResultJobsTest.row(numbers, number));
        TransferGVNumberStateActivity page = TestApp.launch(TransferGVNumberStateActivity.class, shadowOf(numbers).getNextStartedActivity());

        PortResultJobsTest.nextLogin(() -> assertTrue(NumbersService.carrierCompletesPortIn(number)));
        assertTrue("not completed", Wait.until(() -> PortResultJobsTest.portStatus(number, 1) && page.findViewById(IdRes.porting_gv_complete_number) != null));
        TextView shown = page.findViewById(IdRes.porting_gv_complete_number);
        assertTrue(shown.getText().toString(), shown.getText().toString().replaceAll("\\D", "").endsWith(number.substring(1)));
        assertTrue(page.findViewById(IdRes.porting_gv_complete_configure).isShown());
        numbers.refreshList();
        TextView state = numbers.adapter.getView(PortResultJobsTest.row(numbers, number), null, list).findViewById(IdRes.item_date);
        assertTrue(state.getText().toString(), !state.getText().toString().startsWith(app.getString(StringIds.porting_gv_pending_state)));
    }
}
