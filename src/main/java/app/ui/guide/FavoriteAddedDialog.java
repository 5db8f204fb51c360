/*
 * Shows a brief scale-in confirmation that the user can close by tapping outside, and that a
 * DTTimer started from show() closes on its own.
 */
package app.ui.guide;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import app.resources.AppResources;

import me.elrania.app.im.util.DTTimer;

public class FavoriteAddedDialog extends Dialog{

    public FavoriteAddedDialog(Context context) {
        super(context, AppResources.StyleRes.CustomDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes2.layout_favorite_added);
        getWindow().setWindowAnimations(AppResources.StyleRes.DialogScaleInAnimation);
        setCanceledOnTouchOutside(true);
    }


    @Override
    public void show() {
        super.show();

        // close the dialog after one second
        DTTimer timer = new DTTimer(1000, false, new DTTimer.OnTimerListener() {
            
            @Override
            public void onTimer(DTTimer timer) {
                // Uses the outer instance, since a bare this inside the listener would be the
                // anonymous listener.
                FavoriteAddedDialog.this.dismiss();
            }
        });
        timer.startTimer();
    }
}
