package app.account;

import app.dialog2.CustomDialog;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.manager.ActivationManager;
import org.junit.After;
import org.junit.Before;

/**
 * Closes the program's dialogs still open or queued before and after each test, as a user would:
 * CustomDialog keeps one queue for the whole process and shows a dialog only when it is empty.
 */
public abstract class DialogsClosed {
    @Before
    @After
    public void closeDialogs() {
        for (int i = 0; i < 10 && !CustomDialog.queue.isEmpty(); i++) {
            CustomDialog.queue.get(0).dismiss();
            TestApp.idle(0);
        }
        CustomDialog.queue.clear();
    }

    /** Screens an earlier test left open no longer wait for the service's activation answers. */
    @Before
    public void forgetScreens() {
        ActivationManager.getInstance().listeners.clear();
    }
}
