package app.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;
import app.resources.IdRes;
import me.elrania.app.im.activity.LinkSecondPhoneActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A phone from the United Kingdom: the service answers its first login with calling code 44. */
@RunWith(RobolectricTestRunner.class)
public class CountryNameTest extends DialogsClosed {

    @Test
    public void theLinkScreenNamesTheCountryOfItsCallingCode() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("gb");
        LinkSecondPhoneActivity link = (LinkSecondPhoneActivity) SettingsJobsTest.touchOpens(PasswordJobsTest.openMyAccount(), IdRes.more_bind_phone);
        assertEquals("44", link.countryCodeText.getText().toString());
        assertEquals("United Kingdom", link.countryNameText.getText().toString());
    }
}
