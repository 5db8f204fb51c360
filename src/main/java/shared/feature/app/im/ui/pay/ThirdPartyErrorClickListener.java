package shared.feature.app.im.ui.pay;

import android.content.DialogInterface;

import me.telos.app.im.module.pay.TelosPayByCreditCardConfirmActivity;

/**
 * Close on the card processor's error dialog: the card form stays, so another card can be tried.
 */
public class ThirdPartyErrorClickListener implements DialogInterface.OnClickListener {
    private final TelosPayByCreditCardConfirmActivity activity;

    public ThirdPartyErrorClickListener(TelosPayByCreditCardConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
