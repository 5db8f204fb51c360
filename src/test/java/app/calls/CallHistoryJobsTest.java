package app.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import app.account.DialogsClosed;
import app.users.UsersJobsTest;
import app.billing.Wait;
import app.call.CallManager;
import app.layouts.Tap;
import app.resources.IdRes;
import app.resources.StringIds;
import app.ui.adapter.ContactElraniaPstnCallAdapter;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.CallActivity;
import me.elrania.app.im.activity.ConferenceListActivity;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.call.DTCall;
import me.elrania.app.im.call.PreCallTestMgr;
import me.elrania.app.im.manager.DTApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The call history once it lists a call to a phone, which brings the banner offering to bind a phone above the calls. */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryJobsTest extends DialogsClosed {

    @Test
    public void theFirstCallIsSeenUnderTheBindPhoneBannerAndCalledAgainByATouch() {
        DTApplication app = CallJobsTest.withFriend();
        ConferenceListActivity from = TestApp.launch(ConferenceListActivity.class, new Intent(app, ConferenceListActivity.class));
        assertTrue(PreCallTestMgr.startPstnCall(from, "14155550123", null)); // the stand-in refuses it for the balance
        TestApp.launch(CallActivity.class, shadowOf(app).getNextStartedActivity());
        assertTrue("no answer to the call", Wait.until(() -> CallManager.getInstance().getCurrentCall().getCallState() == DTCall.CallState.WILL_END));
        TestApp.idle(2);
        closeDialogs();
        ListView history = BlockedCallsJobsTest.openHistory(app);
        assertTrue("no call listed", Wait.until(() -> history.getChildCount() > 0));
        Tap.drawn(history.getRootView());
        View page = history;
        while (page.findViewById(IdRes.history_list_layout_bind_phone) == null) {
            page = (View) page.getParent();
        }
        View banner = page.findViewById(IdRes.history_list_layout_bind_phone);
        View row = history.getChildAt(0);
        assertTrue("no banner", banner.isShown());
        UsersJobsTest.apart((TextView) ((ViewGroup) banner).getChildAt(0), (TextView) ((ViewGroup) banner.findViewById(IdRes.histroy_list_layout_bind_phone_clear_layout)).getChildAt(0));
        // the call's name heads its row: the part the banner covered (the test's 41 px lines make the row taller than the list)
        assertTrue("the first call's name is not seen whole", Tap.whole(row.findViewById(IdRes.history_all_item_name)));
        Rect over = new Rect(), under = new Rect();
        banner.getGlobalVisibleRect(over);
        row.getGlobalVisibleRect(under);
        assertFalse("the banner covers the first call's row", Rect.intersects(over, under));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(app).clearNextStartedActivities();
        Tap.view(row.findViewById(IdRes.history_all_item_name)); // calls the number again
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertTrue("the call did not end", Wait.until(() -> CallManager.getInstance().getCurrentCall() == null));
        TestApp.idle(2);
    }

    /** Recents' second tab reads "Favorite" beside "All" and opens the favourite page, which carries no bind-phone banner. */
    @Test
    public void theSecondTabOpensTheFavouritesWithoutTheBindPhoneBanner() {
        MainElrania main = BlockedCallsJobsTest.showHistory(TestApp.activated());
        TestApp.idle(1);
        closeDialogs();
        UsersJobsTest.apart(main.findViewById(IdRes.history_first_all_tv), main.findViewById(IdRes.history_first_missed_tv));
        Tap.word(main.getWindow().getDecorView(), main.getString(StringIds.favorite)); // the second tab, by its word
        Tap.drawn(main.getWindow().getDecorView());
        ViewPager pages = main.findViewById(IdRes.history_viewpager);
        assertEquals(1, pages.getCurrentItem());
        View favourites = BlockedCallsJobsTest.historyPage(pages, ContactElraniaPstnCallAdapter.class);
        assertTrue("the favourite page is not shown", Tap.whole(favourites));
        assertFalse("the bind-phone banner on the favourite page", favourites.findViewById(IdRes.history_list_layout_bind_phone).isShown());
    }
}
