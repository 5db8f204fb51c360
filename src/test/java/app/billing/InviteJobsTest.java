package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import app.layouts.Tap;
import app.resources.IdRes;
import app.resources.R;
import app.util.RefreshPreferences;
import java.util.ArrayList;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.InviteActivity;
import me.elrania.app.im.activity.InviteCreidtActivity;
import me.elrania.app.im.activity.InviteLeaveMessageActivity;
import me.telos.app.im.module.credit.PurchaseCreditsActivity;
import me.elrania.app.im.entity.InviteContactListItemModel;
import app.core.InviteContactCache;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Inviting friends for credits: the account's invite link comes from the service and goes out in the invite. */
@RunWith(RobolectricTestRunner.class)
public class InviteJobsTest {

    @Test
    public void anEmailInviteFromGetCreditsCarriesTheAccountsInviteLink() {
        TestApp.activated();
        assertTrue("no invite link kept", Wait.until(() -> !RefreshPreferences.getInviteKey().isEmpty()));
        InviteContactListItemModel friend = new InviteContactListItemModel();
        friend.setContactName("Friend");
        friend.setRawData("friend@mail.example");
        ArrayList<InviteContactListItemModel> emails = new ArrayList<>();
        emails.add(friend);
        InviteContactCache.getInstance().addSelectedContacts(emails);

        PurchaseCreditsActivity getCredits = BillingJobsTest.openGetCredits();
        Tap.word(getCredits.findViewById(android.R.id.content), getCredits.getString(R.string.invite));
        Intent inviteScreen = shadowOf(getCredits).getNextStartedActivity();
        assertEquals(InviteCreidtActivity.class.getName(), inviteScreen.getComponent().getClassName());
        InviteCreidtActivity credits = TestApp.launch(InviteCreidtActivity.class, inviteScreen);
        Tap.scrolledTo(credits.findViewById(IdRes.invite_email));
        Intent next = shadowOf(credits).getNextStartedActivity();
        assertEquals(InviteActivity.class.getName(), next.getComponent().getClassName());
        InviteActivity invite = TestApp.launch(InviteActivity.class, next);
        ListView list = findList(invite);
        BillingJobsTest.tapRow(list, 0);
        Tap.scrolledTo(invite.findViewById(IdRes.invite_button));

        Intent chooser = shadowOf(invite).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("friend@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(RefreshPreferences.getInviteKey()));
    }

    @Test
    public void aFacebookInviteWithNoFacebookLinkKeptOpensAndFetchesThem() {
        Application app = TestApp.activated();
        RefreshPreferences.setFacebookInviteUrls("");
        RefreshPreferences.syncToSettings();

        Intent intent = new Intent(app, InviteLeaveMessageActivity.class);
        intent.putExtra("type", InviteActivity.Type.FACEBOOK);
        intent.putExtra("bonus", Boolean.FALSE);
        TestApp.launch(InviteLeaveMessageActivity.class, intent);
        assertTrue("Facebook links not asked for", Wait.until(() -> !RefreshPreferences.getFacebookInviteUrls().isEmpty()));
    }

    static ListView findList(InviteActivity screen) {
        return BillingJobsTest.findList(screen.getWindow().getDecorView());
    }
}
