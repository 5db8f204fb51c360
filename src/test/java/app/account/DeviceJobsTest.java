package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
public class DeviceJobsTest {

    @Test
    public void myDevicesListsTheDevicesTheServiceKeeps() {
        Activity devices = SettingsJobsTest.tapOpens(PasswordJobsTest.openMyAccount(), IdRes.more_my_device);
        ListView list = devices.findViewById(IdRes.more_myaccount_devices);
        assertTrue(Wait.until(() -> list.getAdapter() != null));
        assertEquals(3, list.getAdapter().getCount()); // header, this device, footer
        View row = list.getAdapter().getView(1, null, list);
        String name = TpClientForJNI.INSTANCE.getServer$phone_app().optString("pendingDeviceName");
        assertEquals(name, ((TextView) row.findViewById(IdRes.more_my_account_device_content)).getText().toString());
    }
}
