/*
 * On the main thread, schedules the start alarm for the reminder's promotion once
 * PromotionReminderTask has saved it to file.
 */
package app.billing3;

public class PromotionAlarmTask implements Runnable {
    public final PromotionReminderTask reminder;

    public PromotionAlarmTask(PromotionReminderTask reminder) {
        this.reminder = reminder;
    }

    @Override
    public void run() {
        this.reminder.manager.scheduleRemindAlarm(this.reminder.context,
                this.reminder.promotion);
    }
}
