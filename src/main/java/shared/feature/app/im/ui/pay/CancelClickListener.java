package shared.feature.app.im.ui.pay;

import android.content.DialogInterface;

import me.telos.app.im.module.pay.TelosPayByCreditCardConfirmActivity;

/**
 * Cancel on a failed purchase: the dialog closes and the card form stays, so the user can correct
 * it or leave.
 */
public class CancelClickListener implements DialogInterface.OnClickListener {
    private final TelosPayByCreditCardConfirmActivity activity;

    public CancelClickListener(TelosPayByCreditCardConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
