package app.layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.account.SettingsJobsTest;
import app.resources.IdRes;
import app.resources.R;
import java.util.ArrayList;
import java.util.List;
import me.elrania.app.im.activity.MainElrania;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The More tab: each row a user can tap shows the word that says what it opens. */
@RunWith(RobolectricTestRunner.class)
public class MoreRowsTest {

    /** The words a row shows: the text of every TextView inside it. */
    static List<String> words(View row) {
        List<String> found = new ArrayList<>();
        if (row instanceof TextView) {
            found.add(((TextView) row).getText().toString());
        } else if (row instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
                found.addAll(words(((ViewGroup) row).getChildAt(i)));
            }
        }
        return found;
    }

    @Test
    public void eachMoreRowShowsItsWord() {
        MainElrania main = SettingsJobsTest.openMoreTab();
        int[] rows = {IdRes.more_rate, IdRes.more_invite, IdRes.more_get_credits, IdRes.more_telos_earn_free_credits,
                IdRes.more_telos_purchase_credits, IdRes.more_telos_remove_adds, IdRes.more_private_phone,
                IdRes.more_settings, IdRes.more_help_and_about};
        int[] wordIds = {R.string.more_rate, R.string.more_invite, R.string.more_get_credits,
                R.string.telos_earn_free_credits, R.string.credit_purchase_credits, R.string.telos_remove_adds,
                R.string.more_private_phone, R.string.more_settings, R.string.more_help_and_about};
        for (int i = 0; i < rows.length; i++) {
            View row = main.findViewById(rows[i]);
            String name = main.getResources().getResourceEntryName(rows[i]);
            assertTrue(name + " shows " + words(row), words(row).contains(main.getString(wordIds[i])));
            if (row.getVisibility() == View.VISIBLE) { // some rows the code hides on this account
                assertTrue(name + " is not shown in the window", inWindow(row));
            }
        }
        assertEquals(View.VISIBLE, main.findViewById(IdRes.more_settings).getVisibility());
        List<String> profile = words(main.findViewById(IdRes.contacts_elrania_profile_layout));
        assertTrue("the profile row shows " + profile, profile.stream().anyMatch(w -> !w.isEmpty()));
        View photo = main.findViewById(IdRes.contacts_elrania_profile_photo);
        assertTrue("the profile photo is " + photo.getWidth() + "x" + photo.getHeight(),
                inWindow(photo) && photo.getWidth() >= 48 && photo.getHeight() >= 48);
        assertNull("a loose New button shows", Tap.find(main.findViewById(IdRes.more_first), "New"));
    }

    /** Scrolls the view into the window as a user's swipe does: whether it then shows there. */
    static boolean inWindow(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        return Tap.whole(view);
    }
}
