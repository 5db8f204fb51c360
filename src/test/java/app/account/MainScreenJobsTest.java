package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;
import app.billing.Wait;
import app.contacts.AddressBookJobsTest;
import app.layouts.Tap;
import app.permission.PreciseLocationDialog;
import app.permission.dialog.ContactsPermissionDialog;
import app.permission.dialog.NotificationPermissionDialog;
import app.resources.IdRes;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.view.View;
import app.core.AppInfo;
import app.resources.R;
import app.settings.AppConstants;
import com.hjq.permissions.XXPermissions;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen, opened as activation opens it, and its bottom tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    static MainElrania openMain() {
        DTApplication app = TestApp.activated();
        MainElrania main = TestApp.launch(AppConstants.mainActivityClass.asSubclass(MainElrania.class),
                new Intent(app, AppConstants.mainActivityClass));
        TestApp.idle(1);
        return main;
    }

    @Test
    public void eachTabShowsItsPanel() {
        MainElrania main = openMain();
        int[] tabs = {R.id.MessagesLayout, R.id.KeypadLayout, R.id.FindLayout, R.id.MoreLayout, R.id.ContactsLayout};
        // a view in each tab's panel, in the same order
        int[] panels = {R.id.messages_first_list, R.id.keypad_first, R.id.main_find_all_layout, R.id.more_first,
                R.id.contacts_elrania_top};
        for (int i = 0; i < tabs.length; i++) {
            Tap.view(main.findViewById(tabs[i]));
            TestApp.idle(1);
            for (int j = 0; j < panels.length; j++) {
                View panel = main.findViewById(panels[j]);
                assertEquals("tab " + i + ", panel " + j, i == j, panel != null && panel.isShown());
            }
        }
    }

    @Test
    public void welcomeScreensActivateThisDeviceWithTheService() {
        TestApp.activated();
        JSONObject account = SettingsJobsTest.serviceAccount();
        assertEquals(TpClient.getInstance().getDeviceId(), account.optString("deviceId"));
        assertEquals(String.valueOf(account.optLong("userId")), AppInfo.getInstance().getUserNumber());
        assertEquals(String.valueOf(account.optLong("publicUserId")), AppInfo.getInstance().getAccountId());
    }

    @Test
    public void mainScreenAsksToAllowNotificationsAndAllowingAsksTheSystem() {
        MainElrania main = openMain();
        Tap.view(showing(NotificationPermissionDialog.class).findViewById(IdRes.btn_allow_access));
        TestApp.idle(1);
        assertSystemAsksFor(main, Manifest.permission.POST_NOTIFICATIONS);
    }

    @Test
    public void skippingNotificationsOffersContactsAndTheAddressBookAllowedIsListedAndMatchedOnTheKeypad() {
        Robolectric.setupContentProvider(AddressBookJobsTest.AddressBook.class, ContactsContract.AUTHORITY);
        MainElrania main = openMain();
        Tap.view(showing(NotificationPermissionDialog.class).findViewById(IdRes.tv_skip));
        TestApp.idle(1);
        Tap.view(showing(ContactsPermissionDialog.class).findViewById(IdRes.btn_allow_access));
        TestApp.idle(1);
        Intent prompt = assertSystemAsksFor(main, Manifest.permission.READ_CONTACTS);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        shadowOf(main).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {Manifest.permission.READ_CONTACTS})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[1]));

        Tap.view(main.findViewById(IdRes.ContactsLayout));
        ListView list = main.findViewById(IdRes.contacts_all_content_list);
        assertTrue("the address book is not listed", Wait.until(() -> AddressBookJobsTest.names(list).equals("Greta Holm;Owen Park;")));
        Tap.view(main.findViewById(IdRes.KeypadLayout));
        for (int key : new int[] {IdRes.keypad_six, IdRes.keypad_one, IdRes.keypad_seven}) {
            Tap.view(main.findViewById(key));
        }
        ListView matches = main.findViewById(IdRes.keypad_first_result_small);
        assertTrue(Wait.until(() -> matches.isShown() && matches.getAdapter().getCount() == 1));
        View match = matches.getAdapter().getView(0, null, matches);
        assertEquals("Owen Park", ((TextView) match.findViewById(IdRes.keypad_match_contact_small_name)).getText().toString());
    }

    /** A request for location that the user lets past the precise-location guide with skip still asks the system. */
    @Test
    public void skippingThePreciseLocationGuideStillAsksTheSystem() {
        MainElrania main = openMain();
        XXPermissions.with(main).permission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .request((permissions, allGranted) -> { });
        TestApp.idle(1);
        Tap.view(showing(PreciseLocationDialog.class).findViewById(IdRes.btn_skip));
        TestApp.idle(1);
        assertSystemAsksFor(main, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static Dialog showing(Class<? extends Dialog> type) {
        Dialog found = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            found = type.isInstance(shown) && shown.isShowing() ? shown : found;
        }
        assertNotNull(type.getSimpleName() + " not shown", found);
        return found;
    }

    static Intent assertSystemAsksFor(Activity activity, String permission) {
        Intent prompt = shadowOf(activity).getNextStartedActivity(); // the system's permission prompt
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, prompt.getAction());
        assertEquals(permission, prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
        return prompt;
    }
}
