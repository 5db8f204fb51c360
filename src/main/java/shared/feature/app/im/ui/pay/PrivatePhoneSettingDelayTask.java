package shared.feature.app.im.ui.pay;

import app.telos.plan.PlanDao;

import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.telos.app.im.module.pay.TelosPayByCreditCardConfirmActivity;

/**
 * Run a moment after the new number appeared in the user's list: opens the number's settings with
 * its plan and closes the payment screen.
 */
public class PrivatePhoneSettingDelayTask implements Runnable {
    private final TelosPayByCreditCardConfirmActivity activity;
    private final GaldeRiaItemOfMine number;

    public PrivatePhoneSettingDelayTask(TelosPayByCreditCardConfirmActivity activity, GaldeRiaItemOfMine number) {
        this.activity = activity;
        this.number = number;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        TelosPayByCreditCardConfirmActivity.openGaldeRiaSetting(activity, number, PlanDao.getPlanForPhoneNumber(number));
        activity.finish();
    }
}
