package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import app.account.DialogsClosed;
import app.account.SettingsJobsTest;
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
        main.findViewById(IdRes.MoreLayout).performClick();
        Activity feedback = SettingsJobsTest.tapOpens(SettingsJobsTest.tapOpens(main, IdRes.more_help_and_about), IdRes.more_help_about_feedback);
        feedback.findViewById(IdRes.more_linearlayout_type).performClick();
        TestApp.idle(1);
        SettingsJobsTest.firstList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 16, 16);
        TestApp.idle(1);
        Intent topic = shadowOf(feedback).getNextStartedActivity();
        Activity missing = TestApp.launch(SettingsJobsTest.classOf(topic), topic);

        Tap.word(missing.findViewById(IdRes.missing_credits_choose_radio_group), missing.getString(R.string.more_feedback_missing_credits_choose_two));
        assertTrue("the words picked no credits of an offer", missing.<RadioButton>findViewById(IdRes.missing_credits_choose_radio1).isChecked());
        Activity list = SettingsJobsTest.touchOpens(missing, IdRes.missing_credits_choose_continue_btn);
        ListView rows = list.findViewById(IdRes.offer_wall_list);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        row.performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals("https://offers.example/try", opened.getDataString());
    }
}
