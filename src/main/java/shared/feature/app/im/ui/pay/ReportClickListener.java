package shared.feature.app.im.ui.pay;

import android.content.DialogInterface;
import android.content.Intent;

import me.elrania.app.im.activity.FeedbackForMoreActivity;
import me.telos.app.im.module.pay.TelosPayByCreditCardConfirmActivity;

/**
 * Report now, offered when the payment went through but the plan could not be set up: opens the
 * feedback screen.
 */
public class ReportClickListener implements DialogInterface.OnClickListener {
    private final TelosPayByCreditCardConfirmActivity activity;

    public ReportClickListener(TelosPayByCreditCardConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.startActivity(new Intent(activity, FeedbackForMoreActivity.class));
    }
}
