package shared.feature.app.im.ui.pay;

import android.content.DialogInterface;

import me.telos.app.im.module.pay.TelosPayByCreditCardConfirmActivity;

/**
 * OK on a failed plan purchase: the dialog closes and the card form stays.
 */
public class OkClickListener implements DialogInterface.OnClickListener {
    private final TelosPayByCreditCardConfirmActivity activity;

    public OkClickListener(TelosPayByCreditCardConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
