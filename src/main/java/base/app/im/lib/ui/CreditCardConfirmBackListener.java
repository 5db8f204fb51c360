package base.app.im.lib.ui;

import android.view.View;

import me.elrania.app.im.activity.PayByCreditCardConfirmActivity;

/**
 * The confirm screen's back button: leaves without paying.
 */
public class CreditCardConfirmBackListener implements View.OnClickListener {
    private final PayByCreditCardConfirmActivity activity;

    public CreditCardConfirmBackListener(PayByCreditCardConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
