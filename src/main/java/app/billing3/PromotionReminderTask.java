/*
 * Saves a promotion to the reminder file on DbWriteThread, where remindMeWhenPromStart runs it. It
 * then hands a PromotionAlarmTask to the main thread, so the alarm is scheduled only after the
 * save.
 */
package app.billing3;

import android.content.Context;

import me.elrania.app.im.intetopup.InteTopupPromotion;
import me.elrania.app.im.manager.DTApplication;

public class PromotionReminderTask implements Runnable {
    public final InteTopupManager manager;
    public final InteTopupPromotion promotion;
    public final Context context;

    public PromotionReminderTask(InteTopupManager manager,
            InteTopupPromotion promotion, Context context) {
        this.manager = manager;
        this.promotion = promotion;
        this.context = context;
    }

    @Override
    public void run() {
        InteTopupManager.savePromotionFor(this.manager, this.promotion);

        DTApplication.getInstance().postOnMain(new PromotionAlarmTask(this));
    }
}
