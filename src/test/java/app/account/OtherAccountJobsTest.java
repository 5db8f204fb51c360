package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Process;
import android.widget.TextView;
import app.billing.Wait;
import app.core.AppInfo;
import app.layouts.Tap;
import app.resources.IdRes;
import app.resources.StringIds;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.DeactivatePreviousAccountActivity;
import me.elrania.app.im.activity.LinkSecondPhoneActivity;
import me.syvovik.app.im.tp.TpClientForJNI;
import me.syvovik.app.im.tp.UsersService;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** Linking, from My account, a phone number that another user's account already holds. */
@RunWith(RobolectricTestRunner.class)
public class OtherAccountJobsTest extends DialogsClosed {

    @Test
    public void aNumberAnotherAccountHoldsMovesThisDeviceOntoThatAccount() throws Exception {
        long ann = UsersService.addUser("Ann Other", "1" + LinkPhoneJobsTest.NUMBER, "ann@example.com");
        LinkSecondPhoneActivity link = LinkPhoneJobsTest.askCode();
        LinkEmailJobsTest.typeCode(link.currentLayout, LinkPhoneJobsTest.code(LinkPhoneJobsTest.NUMBER), IdRes.second_bind_code_continue);
        TestApp.idle(1);
        DeactivatePreviousAccountActivity move = TestApp.launch(DeactivatePreviousAccountActivity.class, shadowOf(link).getNextStartedActivity());
        JSONObject annOnService = TpClientForJNI.INSTANCE.getServer$phone_app().getJSONObject("users").getJSONObject(String.valueOf(ann));
        assertEquals(annOnService.getString("publicUserId"), ((TextView) move.findViewById(IdRes.previous_account_elrania_id)).getText().toString());
        assertEquals("Ann Other", ((TextView) move.findViewById(IdRes.previous_account_display_name)).getText().toString());
        Tap.scrolledTo(move.findViewById(IdRes.previous_account_continue));
        Tap.scrolledTo(move.findViewById(IdRes.deactivate_account_continue));
        Tap.view(LinkEmailJobsTest.dialogSaying(move.getString(StringIds.more_warning_deactivate)).getBuilder().getNegativeButtonView());
        Tap.view(LinkEmailJobsTest.dialogSaying(move.getString(StringIds.more_warning_deactivate_confirm)).getBuilder().getNegativeButtonView());
        Tap.view(LinkEmailJobsTest.dialogSaying(move.getString(StringIds.deactivate_ok_cove_elrania)).getBuilder().getNeutralButtonView());
        assertTrue(Wait.until(() -> ShadowProcess.wasKilled(Process.myPid())));
        assertEquals(String.valueOf(ann), AppInfo.getInstance().getUserNumber());
        assertEquals(annOnService.getString("publicUserId"), AppInfo.getInstance().getAccountId());
        assertEquals(ann, SettingsJobsTest.serviceAccount().getLong("userId"));
    }
}
