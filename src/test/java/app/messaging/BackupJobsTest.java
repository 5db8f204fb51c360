package app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;
import app.billing.Wait;
import app.dialog2.CustomDialog;
import app.resources.IdRes;
import app.resources.StringIds;
import app.util.LocalInfoStore;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.BackupAndRestoreDetailActivity;
import me.elrania.app.im.activity.MoreSettingsBackupActivity;
import me.elrania.app.im.activity.RestoreListActivity;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Backup and restore: the backup screen gets the account's space from the service first. */
@RunWith(RobolectricTestRunner.class)
public class BackupJobsTest {

    /** The dialog queue outlives a test: a dialog an earlier test left open would hold this one's back. */
    @Before
    public void clearDialogQueue() {
        CustomDialog.queue.clear();
    }

    static MoreSettingsBackupActivity openBackup() {
        DTApplication app = TestApp.activated();
        MoreSettingsBackupActivity screen = TestApp.launch(MoreSettingsBackupActivity.class, new Intent(app, MoreSettingsBackupActivity.class));
        assertTrue("no space URL", Wait.until(() -> !LocalInfoStore.getSpaceUrl().isEmpty()));
        return screen;
    }

    @Test
    public void restoreOpensTheListOfBackupsInTheAccountsSpace() {
        MoreSettingsBackupActivity screen = openBackup();
        screen.findViewById(IdRes.more_backup_restore_item).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(RestoreListActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void backupWithNoChatsOrCallsSaysThereIsNothingToBackUp() {
        MoreSettingsBackupActivity screen = openBackup();
        screen.findViewById(IdRes.more_backup_backup_item).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(IdRes.message);
        assertEquals(screen.getString(StringIds.more_backup_no_data_notify), message.getText().toString());
        assertFalse(shadowOf(screen).getNextStartedActivity() != null);
    }

    @Test
    public void aBackupOpenedOfflineStartsOnceTheAppIsLoggedInAgain() {
        String rootUrl = openBackup().rootUrl;
        ConnectivityManager connectivity = (ConnectivityManager) DTApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        BackupAndRestoreDetailActivity backup = TestApp.launch(BackupAndRestoreDetailActivity.class,
                new Intent(DTApplication.getInstance(), BackupAndRestoreDetailActivity.class)
                        .putExtra("start_type", "start_for_backup").putExtra("root_url", rootUrl));
        assertFalse(backup.running);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AppConnectionManager.getInstance().onLoggedIn();
        assertTrue("the backup never started", Wait.until(() -> backup.running));
    }
}
