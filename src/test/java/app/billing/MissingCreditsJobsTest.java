package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import app.account.DialogsClosed;
import app.account.SettingsJobsTest;
import app.calls.ConferenceJobsTest;
import app.layouts.OfferWallTest;
import app.layouts.Tap;
import app.resources.IdRes;
import app.resources.R;
import app.settings.AppConstants;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.manager.DTApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The feedback screen's credit topics: credits missing for an offer the user opened. */
@RunWith(RobolectricTestRunner.class)
public class MissingCreditsJobsTest extends DialogsClosed {

    @Test
    public void missingCreditsForAnOpenedOfferListThatOfferAndClaimIt() {
        DTApplication app = TestApp.activated();
        OfferWallTest.offersOneToTry(); // one the offer wall listed and the user opened

        Activity main = TestApp.launch(AppConstants.mainActivityClass.asSubclass(Activity.class), new Intent(app, AppConstants.mainActivityClass));
        TestApp.idle(1);
        Tap.view(main.findViewById(IdRes.MoreLayout));
        Activity feedback = SettingsJobsTest.touchOpens(SettingsJobsTest.touchOpens(main, IdRes.more_help_and_about), IdRes.more_help_about_feedback);
        Tap.scrolledTo(feedback.findViewById(IdRes.more_linearlayout_type));
        ConferenceJobsTest.tapRow(SettingsJobsTest.firstList(ShadowDialog.getLatestDialog().getWindow().getDecorView()), 16);
        Intent topic = shadowOf(feedback).getNextStartedActivity();
        Activity missing = TestApp.launch(SettingsJobsTest.classOf(topic), topic);

        Tap.word(missing.findViewById(IdRes.missing_credits_choose_radio_group), missing.getString(R.string.more_feedback_missing_credits_choose_two));
        assertTrue("the words picked no credits of an offer", missing.<RadioButton>findViewById(IdRes.missing_credits_choose_radio1).isChecked());
        Activity list = SettingsJobsTest.touchOpens(missing, IdRes.missing_credits_choose_continue_btn);
        ListView rows = list.findViewById(IdRes.offer_wall_list);
        assertEquals(1, rows.getAdapter().getCount());
        TestApp.idle(1);
        Tap.view(rows.getChildAt(0));
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals("https://offers.example/try", opened.getDataString());
    }
}
