/*
 * Returns DTApplication's getDtActivity result, falling back to getCurrentActivity when that is
 * null; the fallback is returned unchecked, so callers must handle null.
 */
package app.util;

import android.app.Activity;

import me.elrania.app.im.manager.DTApplication;

public class CurrentActivity {
    public static Activity getTopActivity() {
        Activity at = DTApplication.getInstance().getDtActivity();
        if (at == null) {
            at = DTApplication.getInstance().getCurrentActivity();
        }

        return at;
    }
}
