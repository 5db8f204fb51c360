package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.call.PstnCallManager;
import app.resources.IdRes;
import app.resources.R;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.CallActivity;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.activity.SelectCountryActivity;
import me.elrania.app.im.manager.DTApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs of the contacts and numbers area, from an activated app to the service stand-in and back. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {

    static final int[] DIGITS = {IdRes.keypad_zero, IdRes.keypad_one, IdRes.keypad_two, IdRes.keypad_three,
            IdRes.keypad_four, IdRes.keypad_five, IdRes.keypad_six, IdRes.keypad_seven, IdRes.keypad_eight, IdRes.keypad_nine};

    /** The main screen on its keypad tab, with audio granted for calls. */
    static MainElrania keypad() {
        DTApplication app = TestApp.activated();
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        MainElrania main = TestApp.launch(MainElrania.class, new Intent(app, MainElrania.class));
        TestApp.idle(1);
        main.switchTab((LinearLayout) main.findViewById(R.id.KeypadLayout));
        TestApp.idle(1);
        return main;
    }

    static void type(Activity screen, String digits) {
        for (char c : digits.toCharArray()) {
            screen.findViewById(DIGITS[c - '0']).performClick();
        }
    }

    /** Taps the country on the keypad and answers the country picker it opens. */
    static void chooseCountry(MainElrania main, String code, String name) {
        main.findViewById(IdRes.keypad_first_top_country_layout).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectCountryActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("CountryCode", code).putExtra("CountryName", name));
        TestApp.idle(1);
    }

    @Test
    public void keypadDialsTheTypedNumberInTheChosenCountry() {
        MainElrania main = keypad();
        chooseCountry(main, "1", "United States");
        assertEquals("+1", ((TextView) main.findViewById(IdRes.keypad_first_top_code_text)).getText().toString());
        type(main, "2025550123");
        main.findViewById(IdRes.ll_call).performClick();
        TestApp.idle(2);
        Intent call = shadowOf(DTApplication.getInstance()).getNextStartedActivity();
        assertNotNull("no call started", call);
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("12025550123", PstnCallManager.getInstance().getInternetCall().fullPhoneNumber);
    }
}
