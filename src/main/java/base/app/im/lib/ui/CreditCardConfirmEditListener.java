package base.app.im.lib.ui;

import android.view.View;

import me.elrania.app.im.activity.PayByCreditCardConfirmActivity;

/**
 * The confirm screen's edit button: back to the card form underneath, which still holds what was
 * typed.
 */
public class CreditCardConfirmEditListener implements View.OnClickListener {
    private final PayByCreditCardConfirmActivity activity;

    public CreditCardConfirmEditListener(PayByCreditCardConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
