package shared.feature.app.im.ui.pay;

import android.content.DialogInterface;

import me.telos.app.im.module.pay.TelosPayByCreditCardConfirmActivity;

/**
 * Close on the account blocked from card payments dialog: the payment screen closes.
 */
public class BlockedClickListener implements DialogInterface.OnClickListener {
    private final TelosPayByCreditCardConfirmActivity activity;

    public BlockedClickListener(TelosPayByCreditCardConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
