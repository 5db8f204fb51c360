/*
 * Tracks messages awaiting delivery and fails any that have been pending for 10 seconds or more.
 * addMessage records a message by ID and starts a DTTimer whose callback runs checkTimeouts.
 * removeMessage drops the message and stops the timer once the map is empty, so the timer runs
 * only while something is pending. Each timed-out message goes to onTimeout, is reported to
 * ConversationManager as failed, and is then removed.
 */
package app.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.conversation.ConversationManager;
import me.elrania.app.im.util.DTTimer;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

public class MessageDeliveryMonitor {

    /**
     * Keyed by message ID; adding the same ID again replaces the entry and its timestamp.
     */
    public HashMap<String, DTMessage> messages = new HashMap<String, DTMessage>();
    public DTTimer timer;

    public void addMessage(DTMessage message) {
        messages.put(message.getMsgId(), message);
        startTimer();
    }

    public DTMessage getMessage(String messageId) {
        return messages.get(messageId);
    }

    public void removeMessage(String messageId) {
        messages.remove(messageId);
        if (messages.size() == 0) {
            stopTimer();
        }
    }

    public final void startTimer() {
        // Only one timer runs at a time; later adds reuse it.
        if (timer != null) {
            TZLog.d("MessageDeliveringMonitor", "startSendMessageTimer timer is already started");
            return;
        }
        timer = new DTTimer(5000, true, new DTTimer.OnTimerListener() {
            @Override
            public void onTimer(DTTimer timer) {
                MessageDeliveryMonitor.this.checkTimeouts();
            }
        });
        timer.start();
        TZLog.i("MessageDeliveringMonitor", "startSendMessageTimer timer = " + timer);
    }

    public final void stopTimer() {
        if (timer != null) {
            TZLog.i("MessageDeliveringMonitor", "stopSendMessageTimer timer = " + timer);
            timer.stop();
            timer = null;
        }
    }

    public final void checkTimeouts() {
        TZLog.d("MessageDeliveringMonitor", "checkIfDeliveringSmsMessageTimeout");

        DTMessage msg;
        ArrayList<String> list = new ArrayList<String>();
        for (Iterator<Map.Entry<String, DTMessage>> it = messages.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, DTMessage> entry = it.next();
            msg = entry.getValue();
            // Message timestamps must be on the System.nanoTime clock; integer division rounds
            // down, so 9.9 s gives 9 and waits, while 12 s gives 12 and fails.
            if ((System.nanoTime() - msg.getMsgTimestamp()) / 1000000000L >= 10) {
                TZLog.i("MessageDeliveringMonitor", "checkIfDeliveringSmsMessageTimeout timeout msgId = " + msg.getMsgId());
                onTimeout(msg);
                list.add(entry.getKey());
                // The ID must parse as a long, or Long.valueOf throws NumberFormatException.
                ConversationManager.getInstance().handleMessageStatus(msg.getSenderId(), Long.valueOf(msg.getMsgId()), false);
            }
        }
        // remove after iterating so the map is not changed during the loop
        for (String key : list) {
            removeMessage(key);
        }
    }

    /**
     * Called once for each timed-out message before it is removed; empty here, so a subclass can
     * override it.
     */
    public void onTimeout(DTMessage msg) {

    }
}
