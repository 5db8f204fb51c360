/*
 * Tracks the users an outgoing call message was sent to and how many have not yet responded, and
 * fires a cancel callback when a 60-second timer goes off. The timer starts in the constructor, so
 * the timeout runs from creation, not from when users are added. addUserIds expands group contacts
 * and conversations into member counts. containsUser checks membership the same way, and
 * decrementCount lowers the count as responses arrive. stopTimer must be called to keep
 * onTimeToCancelCall from firing.
 */
package app.call;

import java.util.ArrayList;

import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.core.ContactUtil;
import me.elrania.app.im.util.DTTimer;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.log.TZLog;

public class NoResponseTracker implements DTTimer.OnTimerListener {
    public interface TimeoutListener {
        public void onTimeToCancelCall(ArrayList<Long> ids);
    }
    public static String TAG = "CallingCommand";
    public ArrayList<Long> userIds;
    public DTTimer timer;
    public TimeoutListener timeoutListener;
    public long startTime;
    /** Id of the call message this tracker waits on; a resend reuses it. */
    public long messageId;
    /**
     * Counts people, not ids: a group contact adds its number of child users.
     */
    public int noResponseCount = 0;
    public NoResponseTracker() {
        userIds = new ArrayList<Long>();
        timer = new DTTimer(60000, false, this);
        timer.start();
    }


    public void addUserIds(ArrayList<Long> ids) {
        userIds.addAll(ids);

        for (int i=0; i<ids.size(); i++) {
            Long userId = ids.get(i);
            // An id with no contact falls back to a conversation lookup; if neither exists, the id
            // adds nothing to the count.
            DTContact contact = ContactUtil.lookupContact(userId.longValue());
            if(contact == null) {
                TZLog.i(TAG, "dtContact is null");
                
                Conversation conversation = ConversationManager.getInstance().getConversationById(String.valueOf(userId));
                if(conversation != null) {
                    // One is subtracted from the member count; example: a 4-member conversation
                    // adds 3.
                    noResponseCount += conversation.getMemberCount() - 1;
                }
            }
            else if(contact.isGroup()) {
                noResponseCount += contact.getChildUsers().size();
            } else {
                noResponseCount++;
            }
        }
        TZLog.d(TAG, String.format("no response user count %d", noResponseCount));
    }

    public boolean containsUser(long userId) {
        for (int i=0; i<userIds.size(); i++) {
            if (userIds.get(i).longValue() == userId) {
                return true;
            }
            // Besides a direct id match, the user also matches as a child of a listed group
            // contact or a member of a listed conversation.
            DTContact contact = ContactUtil.lookupContact(userIds.get(i).longValue());
            if(contact == null) {
                Conversation conversation = ConversationManager.getInstance().getConversationById(String.valueOf(userIds.get(i)));
                if(conversation != null) {
                    if(conversation.hasMember(String.valueOf(userId))) {
                        return true;
                    }
                }
            }
            else if (contact.isGroup()) {
                int size = contact.getChildUsers().size();
                for (int j=0; j<size; j++) {
                    if (((DTContact) contact.getChildUsers().get(j)).getUserId() == userId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    public void decrementCount() {
        // There is no lower bound, so extra calls drive the count below zero.
        --noResponseCount;
        TZLog.d(TAG, String.format("no response user count %d", noResponseCount));
    }

    public ArrayList<Long> getUserIds() {
        return userIds;
    }

    public int getNoResponseCount() {
        TZLog.d(TAG, String.format("no response user count %d", noResponseCount));
        return noResponseCount;
    }

    public void stopTimer() {
        if (timer != null) {
            timer.stop();
            // Nulling the field makes a second stopTimer call do nothing.
            timer = null;
        }
    }

    public void setTimeoutListener(TimeoutListener listener) {
        this.timeoutListener = listener;
    }

    @Override
    public void onTimer(DTTimer timer) {
        if (timeoutListener != null) {
            // Passes the tracker's own userIds list, not a copy, so the listener sees every id
            // added so far and shares later changes.
            timeoutListener.onTimeToCancelCall(userIds);
        }
    }
}
