package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import app.galderia.GaldeRiaDataManager;
import app.galrivan.GalriVanHandler;
import app.layouts.Tap;
import app.resources.IdRes;
import app.resources.StringIds;
import app.users.UsersJobsTest;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.GaldeRiaMgrActivity;
import me.elrania.app.im.activity.TransferGVNumberStateActivity;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.tp.NumbersService;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A port in's result, which the carrier gives while the app is away, reaches the app as a web message
 * the service kept, read at the next login: refused here, completed in PortCompletedJobsTest (each a
 * program of its own, from its start).
 */
@RunWith(RobolectricTestRunner.class)
public class PortResultJobsTest {

    /** Counts the app's logins, and the service's answers to its ask for the kept web messages (1792) and to its deletes of them (1793). */
    public static final class Seen {
        public volatile int logins;
        public volatile int read;
        public volatile int deleted;

        @Subscribe
        public void on(GalriVanHandler.Event event) {
            if (event.name.equals("onLoginResponse")) {
                logins++;
            } else if (event.name.equals("onGetWebOfflineMessageResponse")) {
                read++;
            } else if (event.name.equals("onDeleteWebOfflineMessageResponse")) {
                deleted++;
            }
        }
    }

    /**
     * The next login, with what happens while the app is away: the link drops, and the app logs in
     * again once it is back (the reconnect waits on the main looper's clock, which moves a second
     * at a time).
     */
    public static Seen nextLogin(Runnable whileAway) throws InterruptedException {
        Seen seen = new Seen();
        EventBus.getDefault().register(seen);
        UsersJobsTest.changeNetwork();
        whileAway.run();
        boolean in = false;
        for (int second = 0; second < 60 && !in; second++) {
            TestApp.idle(1);
            in = Wait.until(() -> seen.logins > 0 && AppConnectionManager.getInstance().isLogined(), 3);
        }
        assertTrue("not logged in again", in);
        return seen;
    }

    static boolean portStatus(String number, int status) {
        GaldeRiaItemOfMine item = GaldeRiaDataManager.getInstance().findItemByPhoneNumber(number);
        return item != null && item.getPortStatus() == status;
    }

    /** Touches the numbers list's row at the position, once the list shows it. */
    static void tapRow(GaldeRiaMgrActivity numbers, int position) {
        TestApp.idle(1);
        ListView list = numbers.listView;
        Tap.view(list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition()));
    }

    /** The numbers list's row for the number, and its position. */
    static int row(GaldeRiaMgrActivity numbers, String number) {
        for (int position = 0; numbers.adapter != null && position < numbers.adapter.getCount(); position++) {
            if (number.equals(numbers.adapter.getItem(position).getPhoneNumber())) {
                return position;
            }
        }
        return -1;
    }

    @Test
    public void aPortInTheCarrierRefusedShowsFailedAfterTheNextLogin() throws Exception {
        String number = "12125550142";
        DTApplication app = PortInJobsTest.asked(number);
        nextLogin(() -> assertTrue(NumbersService.carrierRefusesPortIn(number)));
        assertTrue("not failed", Wait.until(() -> portStatus(number, 2)));
        assertEquals(0, CreditsJobsTest.serviceAccount().optJSONArray("webMessages").length()); // read, so deleted

        GaldeRiaMgrActivity numbers = TestApp.launch(GaldeRiaMgrActivity.class, new Intent(app, GaldeRiaMgrActivity.class));
        ListView list = numbers.listView;
        int position = row(numbers, number);
        TextView state = numbers.adapter.getView(position, null, list).findViewById(IdRes.item_date);
        assertEquals(app.getString(StringIds.porting_gv_pending_state) + app.getString(StringIds.porting_gv_pending_state_fail), state.getText().toString());
        tapRow(numbers, position);
        TransferGVNumberStateActivity page = TestApp.launch(TransferGVNumberStateActivity.class, shadowOf(numbers).getNextStartedActivity());
        assertTrue(page.failReasonView.isShown() && page.retryButton.isShown() && page.giveUpButton.isShown());
        assertEquals(app.getString(StringIds.porting_gv_fail_reason1), page.failReasonView.getText().toString());
    }
}
