package app.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import app.dialog2.CustomDialog;
import app.resources.IdRes;
import app.resources.StringIds;
import me.elrania.app.im.TestApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Linking a phone number to the account from My account. */
@RunWith(RobolectricTestRunner.class)
public class LinkPhoneJobsTest extends DialogsClosed {

    @Test
    public void linkingAPhoneReportsThatNoCodeCanBeSent() {
        Activity link = SettingsJobsTest.tapOpens(PasswordJobsTest.openMyAccount(), IdRes.more_bind_phone);
        EditText number = link.findViewById(link.findViewById(IdRes.second_area_phone_Layout).getVisibility() == View.VISIBLE
                ? IdRes.second_bind_area_phone_number : IdRes.second_bind_phone_number);
        number.setText("2125550100");
        link.findViewById(IdRes.second_bind_continue_btn).performClick();
        TestApp.idle(3);
        ((CustomDialog) ShadowDialog.getLatestDialog()).getBuilder().getPositiveButtonView().performClick();
        TestApp.idle(3);
        TextView shown = ShadowDialog.getLatestDialog().findViewById(IdRes.message);
        assertEquals(link.getString(StringIds.failed_to_send_access_code), shown.getText().toString());
    }
}
