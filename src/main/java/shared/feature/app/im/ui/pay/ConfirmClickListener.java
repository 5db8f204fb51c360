package shared.feature.app.im.ui.pay;

import android.view.View;

import app.resources.StringIds;

import me.telos.app.im.module.pay.TelosPayByCreditCardConfirmActivity;

/**
 * The confirm button of the card payment: shows the waiting dialog and sends the purchase the
 * screen was opened for.
 */
public class ConfirmClickListener implements View.OnClickListener {
    private final TelosPayByCreditCardConfirmActivity activity;

    public ConfirmClickListener(TelosPayByCreditCardConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showWaitingDialog(StringIds.wait);
        TelosPayByCreditCardConfirmActivity.startPurchase(activity);
    }
}
