package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import app.dialog2.CustomDialog;
import app.layouts.Tap;
import app.resources.StringIds;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.activity.WelcomeIntroductionActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import app.billing.Wait;
import app.resources.IdRes;
import me.syvovik.app.im.tp.TpClientForJNI;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My devices: the devices activated on the account. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest extends DialogsClosed {

    @Test
    public void myDevicesListsTheDevicesTheServiceKeeps() {
        Activity devices = SettingsJobsTest.touchOpens(PasswordJobsTest.openMyAccount(), IdRes.more_my_device);
        ListView list = devices.findViewById(IdRes.more_myaccount_devices);
        assertTrue(Wait.until(() -> list.getAdapter() != null));
        assertEquals(3, list.getAdapter().getCount()); // header, this device, footer
        View row = list.getAdapter().getView(1, null, list);
        String name = TpClientForJNI.INSTANCE.getServer$phone_app().optString("pendingDeviceName");
        assertEquals(name, ((TextView) row.findViewById(IdRes.more_my_account_device_content)).getText().toString());
    }

    @Test
    public void deactivatingThisDeviceEndsTheAccountHereAndTheAppStartsAtWelcome() {
        Activity devices = SettingsJobsTest.touchOpens(PasswordJobsTest.openMyAccount(), IdRes.more_my_device);
        ListView list = devices.findViewById(IdRes.more_myaccount_devices);
        assertTrue(Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        Dialog dialog = ShadowDialog.getLatestDialog();
        Tap.scrolledTo(devices.findViewById(IdRes.more_myaccount_mydevice_deactivate_self_layout));
        for (int step = 0; step < 2; step++) { // the warning, then the confirmation
            Dialog before = dialog;
            assertTrue(Wait.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()));
            dialog = ShadowDialog.getLatestDialog();
            Tap.view(((CustomDialog) dialog).getBuilder().getPositiveButtonView());
        }
        assertTrue(Wait.until(() -> SettingsJobsTest.serviceAccount() == null));
        TextView shown = ShadowDialog.getLatestDialog().findViewById(IdRes.message);
        assertEquals(devices.getString(StringIds.deactivate_text_ok), shown.getText().toString());
        Tap.view(((CustomDialog) ShadowDialog.getLatestDialog()).getBuilder().getNeutralButtonView());
        TestApp.idle(0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        DTApplication app = DTApplication.getInstance();
        app.setDtActivity(null); // the app exits: it starts again with no screen open
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = TestApp.launch(SettingsJobsTest.classOf(start), start);
        TestApp.idle(2);
        assertEquals(WelcomeIntroductionActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
