package app.account;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;
import app.billing.Wait;
import app.dialog2.CustomDialog;
import app.resources.IdRes;
import me.elrania.app.im.TestApp;
import me.syvovik.app.im.tp.TpClientForJNI;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A text the service leaves for this client comes with the login answer and is shown on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ServerNoticeJobsTest extends DialogsClosed {

    /** Whether a dialog with this message is up; dialogs queued before it are closed in turn, as a user would. */
    static boolean shows(String message) {
        return Wait.until(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView text = dialog.isShowing() ? dialog.findViewById(IdRes.message) : null;
                if (text != null && message.equals(text.getText().toString())) {
                    return true;
                }
            }
            if (!CustomDialog.queue.isEmpty() && CustomDialog.queue.get(0).isShowing()) {
                CustomDialog.queue.get(0).dismiss();
            }
            return false;
        });
    }

    @Test
    public void theServiceTextAtLoginIsShownOnTheMainScreen() throws Exception {
        String notice = "Service notice " + System.nanoTime();
        TpClientForJNI.INSTANCE.getServer$phone_app().put("loginNotice", notice);
        MainScreenJobsTest.openMain();
        TestApp.idle(1);
        assertTrue(shows(notice));
    }
}
