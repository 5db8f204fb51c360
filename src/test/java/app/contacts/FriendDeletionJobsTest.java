package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import app.account.DialogsClosed;
import app.billing.Wait;
import app.resources.IdRes;
import app.resources.StringIds;
import app.settings.AppConstants;
import app.util.BroadcastActions;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.manager.DTApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's answer to a friend deletion the service refused. */
@RunWith(RobolectricTestRunner.class)
public class FriendDeletionJobsTest extends DialogsClosed {

    @Test
    public void aRefusedDeletionIsReportedInTheDeleteFriendDialog() {
        DTApplication app = TestApp.activated();
        MainElrania main = TestApp.launch(AppConstants.mainActivityClass.asSubclass(MainElrania.class),
                new Intent(app, AppConstants.mainActivityClass));
        TestApp.idle(1);
        closeDialogs();
        // the deletion's result as the block/delete answer handler broadcasts it
        Intent result = new Intent(BroadcastActions.DELETE_FRIEND_RELATION_COMPLETE);
        result.putExtra("errorCode", -104);
        result.putExtra("extra_userid", 42L);
        app.sendBroadcast(result);
        assertTrue(Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(IdRes.title_message) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(StringIds.delete_friend), ((TextView) dialog.findViewById(IdRes.title_message)).getText().toString());
        assertEquals(main.getString(StringIds.failed), ((TextView) dialog.findViewById(IdRes.message)).getText().toString());
    }
}
