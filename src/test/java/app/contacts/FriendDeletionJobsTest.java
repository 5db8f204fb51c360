package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import app.account.DialogsClosed;
import app.billing.Wait;
import app.core.ContactDataMgr;
import app.dialog2.CustomDialog;
import app.layouts.Tap;
import app.resources.IdRes;
import app.resources.R;
import app.resources.StringIds;
import app.settings.AppConstants;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.ContactInfoActivity;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.manager.DTApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Deleting a friend from their detail screen, which the service refuses. */
@RunWith(RobolectricTestRunner.class)
public class FriendDeletionJobsTest extends DialogsClosed {

    @Test
    public void aRefusedDeletionIsReportedInTheDeleteFriendDialog() {
        DTApplication app = TestApp.activated();
        // An app user among the contacts, as the contact sync leaves it, whom the service knows no user of.
        ContactListItemModel friend = new ContactListItemModel();
        friend.setContactId(42);
        friend.setUserId(200_000_000_042L);
        friend.setContactName("Friend");
        ContactDataMgr.getInstance().addElraniaContact(friend);
        MainElrania main = TestApp.launch(AppConstants.mainActivityClass.asSubclass(MainElrania.class),
                new Intent(app, AppConstants.mainActivityClass));
        TestApp.idle(1);
        closeDialogs();
        ContactInfoActivity.startContactInfo(main, ContactInfoActivity.Type.TYPE_ELRANIA, friend, 5020);
        ContactInfoActivity detail = TestApp.launch(ContactInfoActivity.class, shadowOf(main).getNextStartedActivity());
        Tap.view(detail.findViewById(R.id.contacts_info_edit)); // the detail's menu
        ListView menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(IdRes.listView);
        Tap.word(menu, main.getString(StringIds.menu_delete));
        Dialog confirm = CustomDialog.queue.lastElement();
        Tap.view(confirm.findViewById(IdRes.button2)); // "yes"
        assertTrue(Wait.until(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(IdRes.title_message) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(StringIds.delete_friend), ((TextView) dialog.findViewById(IdRes.title_message)).getText().toString());
        assertEquals(main.getString(StringIds.failed), ((TextView) dialog.findViewById(IdRes.message)).getText().toString());
    }
}
