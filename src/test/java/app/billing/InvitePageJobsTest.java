package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import app.account.SettingsJobsTest;
import app.contacts.AddressBookJobsTest;
import app.core.ContactDataMgr;
import app.dialog2.AddNameWarningDialog;
import app.layouts.Tap;
import app.resources.IdRes;
import app.resources.R;
import app.util.RefreshPreferences;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.InviteActivity;
import me.elrania.app.im.activity.InviteFirstActivity;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.manager.DTApplication;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The invite page the More tab opens: its choices, and an invite sent through one (its own class: the invite link is asked for at the process's first login). */
@RunWith(RobolectricTestRunner.class)
public class InvitePageJobsTest {

    @Test
    public void theMoreTabsInviteRowOpensTheInvitePageWhoseEmailChoiceSendsAFriendTheInvite() {
        Robolectric.setupContentProvider(AddressBookJobsTest.AddressBook.class, ContactsContract.AUTHORITY); // Owen Park has an email
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainElrania main = SettingsJobsTest.openMoreTab();
        DTApplication.getInstance().readSystemContacts(); // as the Contacts page does once contacts are allowed (the start's own read may come before the grant)
        assertTrue("no invite link kept", Wait.until(() -> !RefreshPreferences.getInviteKey().isEmpty()));
        assertTrue("the address book is not read", Wait.until(() -> ContactDataMgr.getInstance().getContactList().size() == 2));
        JSONArray invites = CreditsJobsTest.serviceAccount().optJSONArray("invites");
        int sent = invites == null ? 0 : invites.length();
        Tap.scrolledTo(main.findViewById(IdRes.more_invite));
        if (ShadowDialog.getLatestDialog() instanceof AddNameWarningDialog && ShadowDialog.getLatestDialog().isShowing()) {
            AddNameWarningDialog name = (AddNameWarningDialog) ShadowDialog.getLatestDialog(); // an account with no name is asked for one first
            name.nameEdit.setText("Me Myself");
            Tap.view(name.continueButton);
        }
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(InviteFirstActivity.class.getName(), next.getComponent().getClassName());
        InviteFirstActivity page = TestApp.launch(InviteFirstActivity.class, next);
        View choices = page.findViewById(android.R.id.content);
        assertTrue("no SMS choice", Tap.whole(Tap.find(choices, page.getString(R.string.invite_via_sms)))); // the test phone's SIM is ready
        Tap.word(choices, page.getString(R.string.email));
        next = shadowOf(page).getNextStartedActivity();
        assertEquals(InviteActivity.class.getName(), next.getComponent().getClassName());
        InviteActivity invite = TestApp.launch(InviteActivity.class, next);
        assertTrue("the address book's emails are not listed", Wait.until(() -> Tap.find(invite.getWindow().getDecorView(), "Owen Park") != null));
        BillingJobsTest.tapRow(InviteJobsTest.findList(invite), 0);
        Tap.scrolledTo(invite.findViewById(IdRes.invite_button));

        Intent mail = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("owen@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(RefreshPreferences.getInviteKey()));
        assertTrue("the service kept no invite", Wait.until(() -> CreditsJobsTest.serviceAccount().optJSONArray("invites") != null
                && CreditsJobsTest.serviceAccount().optJSONArray("invites").length() == sent + 1));
        JSONObject kept = CreditsJobsTest.serviceAccount().optJSONArray("invites").optJSONObject(sent);
        assertEquals(2, kept.optInt("type")); // by email
        assertEquals(1, kept.optInt("count"));
        assertEquals(false, kept.optBoolean("bonus")); // the invite page's invites earn no credits, unlike those from Purchase credits
        Tap.word(invite.getWindow().getDecorView(), invite.getString(R.string.back)); // the list's Back row reads Back, as the other screens' do
        assertTrue(invite.isFinishing());
    }
}
