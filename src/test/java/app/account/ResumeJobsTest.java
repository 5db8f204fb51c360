package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import app.billing.Wait;
import app.dialog2.CustomDialog;
import app.layouts.Tap;
import app.resources.IdRes;
import app.resources.StringIds;
import app.settings.AppConstants;
import java.util.Collections;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.manager.DTApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Coming back to the app: what happened while it was away is shown on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ResumeJobsTest extends DialogsClosed {

    /** The system's view of this process: in front, or left for another app. */
    static void inFront(boolean front) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = DTApplication.getInstance().getPackageName();
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager am = (ActivityManager) DTApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(process));
    }

    static boolean deactivatedDialogShown(Activity screen) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(IdRes.message) != null
                && screen.getString(StringIds.deactivate_text_ok).equals(
                        ((android.widget.TextView) dialog.findViewById(IdRes.message)).getText().toString());
    }

    @Test
    public void deactivatedWhileAwayShowsTheDeactivatedDialogOnReturn() {
        DTApplication app = TestApp.activated();
        inFront(true);
        ActivityController<? extends MainElrania> main = Robolectric.buildActivity(
                AppConstants.mainActivityClass.asSubclass(MainElrania.class), new Intent(app, AppConstants.mainActivityClass)).setup();
        TestApp.idle(1);
        closeDialogs();
        Tap.view(main.get().findViewById(IdRes.MoreLayout));
        TestApp.idle(1);
        Activity account = SettingsJobsTest.touchOpens(SettingsJobsTest.touchOpens(SettingsJobsTest.touchOpens(main.get(),
                IdRes.more_settings), IdRes.myaccount_settings), IdRes.more_my_device);
        ListView list = account.findViewById(IdRes.more_myaccount_devices);
        assertTrue(Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        Dialog dialog = ShadowDialog.getLatestDialog();
        Tap.scrolledTo(account.findViewById(IdRes.more_myaccount_mydevice_deactivate_self_layout));
        for (int step = 0; step < 2; step++) { // the warning, then the confirmation, which sends the request
            Dialog before = dialog;
            assertTrue(Wait.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()));
            dialog = ShadowDialog.getLatestDialog();
            Button ok = ((CustomDialog) dialog).getBuilder().getPositiveButtonView();
            if (step == 0) {
                Tap.view(ok);
            } else { // shown whole, and pressed without Tap's second after it, in which the service's instant answer would come in
                assertTrue(Tap.whole(ok));
                ok.performClick();
            }
        }
        // the user leaves the app before the service's answer comes in
        inFront(false);
        main.pause().stop();
        assertTrue(DTApplication.getInstance().isInBackground());
        assertTrue(Wait.until(() -> SettingsJobsTest.serviceAccount() == null));
        TestApp.idle(1);
        assertFalse(deactivatedDialogShown(main.get()));

        inFront(true);
        main.restart().resume();
        TestApp.idle(1);
        assertTrue(deactivatedDialogShown(main.get()));
        assertEquals(main.get(), DTApplication.getInstance().getDtActivity());
    }
}
