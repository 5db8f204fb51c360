package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import app.layouts.Tap;
import app.resources.IdRes;
import app.resources.R;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.activity.ProfileActivity;
import app.core.MyProfileManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The profile jobs of My account: the name others see. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    static ProfileActivity openProfile() {
        return (ProfileActivity) SettingsJobsTest.touchOpens(PasswordJobsTest.openMyAccount(), IdRes.more_my_profile);
    }

    @Test
    public void profileNameIsSavedOnLeaving() {
        ProfileActivity profile = openProfile();
        EditText name = profile.findViewById(R.id.profile_name);
        assertFalse("the name box shows before its cover is touched", name.isShown());
        Tap.view(profile.findViewById(R.id.profile_name_cover));
        assertTrue("the cover's touch shows no name box", name.isShown());
        name.setText("Ada Example");
        Tap.view(profile.findViewById(R.id.profile_back));
        TestApp.idle(2);
        assertTrue(profile.isFinishing());
        profile = openProfile();
        assertEquals("Ada Example", ((EditText) profile.findViewById(R.id.profile_name)).getText().toString());
    }

    @Test
    public void aNameSavedOnTheProfileShowsOnTheMoreTabAtOnce() {
        MainElrania main = MainScreenJobsTest.openMain();
        Tap.view(main.findViewById(IdRes.MoreLayout));
        for (String name : new String[] {"Linnea Sund", "Ove Berg"}) {
            ProfileActivity profile = (ProfileActivity) SettingsJobsTest.touchOpens(main, IdRes.contacts_elrania_profile_name);
            Tap.view(profile.findViewById(R.id.profile_name_cover));
            ((EditText) profile.findViewById(R.id.profile_name)).setText(name);
            Tap.view(profile.findViewById(R.id.profile_back));
            TestApp.idle(1);
            TextView shown = main.findViewById(IdRes.contacts_elrania_profile_name);
            assertTrue(shown.isShown());
            assertEquals(name, shown.getText().toString());
        }
    }

    @Test
    public void genderChosenIsSavedAndShownOnReopening() {
        ProfileActivity profile = openProfile();
        Tap.view(profile.findViewById(R.id.profile_gender_arrow_layout));
        RadioButton woman = profile.findViewById(R.id.profile_radiogroup_woman_radio);
        assertEquals(profile.getString(R.string.female), woman.getText().toString());
        Tap.view(woman);
        Tap.view(profile.findViewById(R.id.profile_back));
        TestApp.idle(2);
        assertEquals(1, MyProfileManager.getMyProfile().gender);
        profile = openProfile();
        TextView shown = profile.findViewById(R.id.profile_info_display_gender_tv);
        assertTrue(shown.isShown());
        assertEquals(profile.getString(R.string.female), shown.getText().toString());
    }
}
