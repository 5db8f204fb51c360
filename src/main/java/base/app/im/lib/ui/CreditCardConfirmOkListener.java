package base.app.im.lib.ui;

import android.app.Activity;
import android.view.View;

import me.elrania.app.im.activity.PayByCreditCardConfirmActivity;

/**
 * The confirm screen's OK button when no payment is attached to it: the card details are
 * confirmed back to the screen that opened it. Screens that pay (the plan and credit payment)
 * put their own listener on the button.
 */
public class CreditCardConfirmOkListener implements View.OnClickListener {
    private final PayByCreditCardConfirmActivity activity;

    public CreditCardConfirmOkListener(PayByCreditCardConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
