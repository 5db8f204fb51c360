package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.widget.TextView;
import app.call.PstnCallManager;
import app.dialog2.CustomDialog;
import app.layouts.Tap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import me.elrania.app.im.activity.ContactsFindFriends;
import app.resources.IdRes;
import app.resources.StringIds;
import me.elrania.app.im.activity.GaldeRiaChooseActivity;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.MainElrania;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rules and error paths the contacts and numbers jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ContactsRulesTest {

    /** The message of the dialog on screen, which is then closed with its button as a user does. */
    static String shownAndClosed() {
        Dialog dialog = CustomDialog.queue.get(0);
        String message = ((TextView) dialog.findViewById(IdRes.message)).getText().toString();
        View ok = dialog.findViewById(IdRes.button1); // its one button: OK, or else the full-width neutral one
        Tap.view(ok.isShown() ? ok : dialog.findViewById(IdRes.button3));
        TestApp.idle(1);
        return message;
    }

    @Test
    public void keypadWithoutACountryAsksForOneAndDialsNothing() {
        MainElrania main = ContactsJobsTest.keypad();
        Object before = PstnCallManager.getInstance().getInternetCall();
        ContactsJobsTest.type(main, "2025550123");
        Tap.view(main.findViewById(IdRes.ll_call));
        TestApp.idle(1);
        assertSame(before, PstnCallManager.getInstance().getInternetCall());
        assertEquals(main.getString(app.resources.AppResources.StringIds.keypad_no_country_code_dialog_content), shownAndClosed());
    }

    @Test
    public void numberSearchTheServiceCannotAnswerShowsTheFailure() {
        GaldeRiaChooseActivity chooser = ContactsJobsTest.numberChooser();
        ListView list = ContactsJobsTest.searchNumbers(chooser, "100");
        assertNull(list.getAdapter());
        assertEquals(chooser.getString(StringIds.private_phone_dialog_search_phone_failed), shownAndClosed());
    }

    @Test
    public void searchForAnUnknownUserShowsNoMatch() {
        ContactsFindFriends search = ContactsJobsTest.userSearch();
        ContactsJobsTest.searchUser(search, "nobody@example.com");
        assertEquals(View.VISIBLE, search.findViewById(IdRes.search_result_no_matching_layout).getVisibility());
    }

    @Test
    public void usNumberSearchRefusesACanadianAreaCodeWithoutAsking() {
        GaldeRiaChooseActivity chooser = ContactsJobsTest.numberChooser();
        ((EditText) chooser.findViewById(IdRes.private_choose_search_edit)).setText("416");
        Tap.drawn(chooser.getWindow().getDecorView());
        Tap.view(chooser.findViewById(IdRes.private_choose_search_btn));
        TestApp.idle(1);
        assertEquals(chooser.getString(StringIds.apply_phone_number_not_matched_tip),
                ((TextView) chooser.findViewById(IdRes.private_choose_search_text)).getText().toString());
        assertNull(((ListView) chooser.findViewById(IdRes.private_choose_listview)).getAdapter());
    }
}
