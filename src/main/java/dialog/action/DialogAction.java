/*
 * Contract for a deferred dialog: show receives the activity that should host it.
 */
package dialog.action;

import android.app.Activity;

public interface DialogAction {

    void show(Activity hostActivity);
}
