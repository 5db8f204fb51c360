package shared.feature.app.im.ui.pay;

import android.content.DialogInterface;

import me.telos.app.im.module.pay.TelosPayByCreditCardConfirmActivity;

/**
 * Close on the other-error dialog: the card form stays.
 */
public class CloseClickListener implements DialogInterface.OnClickListener {
    private final TelosPayByCreditCardConfirmActivity activity;

    public CloseClickListener(TelosPayByCreditCardConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
