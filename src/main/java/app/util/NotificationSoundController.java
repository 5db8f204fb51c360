/*
 * Throttles notification sounds per conversation: shouldPlaySound lets the first sound-type
 * message ring, then mutes that conversation until a DTTimer of 30*1000*4 fires and clears its
 * entries. The static maps, keyed by conversation user id, hold a mute flag (false meaning muted),
 * the running timer and an @-mention flag set through setAtUserFlag. Mentions break through the
 * mute and restart the window, and while any group is muted, other groups stay silent unless
 * mentioned.
 */
package app.util;

import java.util.HashMap;

import app.core.UnreadManager;
import me.elrania.app.im.util.DTTimer;
import me.elrania.app.im.util.DTTimer.OnTimerListener;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

public class NotificationSoundController {
    
    

    /**
     * A missing or true entry lets the next message ring; this class itself stores only false, and
     * the matching timer removes the entry.
     */
    public static HashMap<String, Boolean> singleChatFlags = new HashMap<String, Boolean>();
    public static HashMap<String, Boolean> groupChatFlags = new HashMap<String, Boolean>();
    /**
     * One timer per conversation id, shared by single and group chats.
     */
    public static HashMap<String, DTTimer> timers = new HashMap<String, DTTimer>();
    public static HashMap<String, Boolean> atUserFlags = new HashMap<String, Boolean>();
    
    public static HashMap getGroupFlags(){
        return groupChatFlags;
    }
    
    public static HashMap getTimers() {
        return timers;
    }
    
    public static HashMap getAtUserFlags() {
        return atUserFlags;
    }
    
    public static HashMap getSingleFlags() {
        return singleChatFlags;
    }
    
    public static void startConversationTimer(final String conversationId) {
        // When it fires, it clears the group, timer and @ flags of that conversation; callers stop
        // any earlier timer first, because put replaces it in the map without stopping it.
        DTTimer timer = new DTTimer(30*1000*4, false, new OnTimerListener() {
            
            @Override
            public void onTimer(DTTimer timer) {
                getGroupFlags().remove(conversationId);
                getTimers().remove(conversationId);
                getAtUserFlags().remove(conversationId);
            }
        }); 
        timer.start();
        timers.put(conversationId, timer);
    }
    
    public static boolean shouldPlaySound(DTMessage message) {
        boolean soundMessageType = isSoundMessageType(message.getMsgType());
        // Types outside isSoundMessageType always ring and leave all state untouched.
        if (!soundMessageType) {
            return true;
        }
        
        TZLog.i("NotificationSoundControler", "unreadMsgNum---"+UnreadManager.getInstance().getUnreadNum(message.getConversationUserId()));
        
        boolean result = true;
        final String conversationId = (message.getConversationUserId());
        if (message.isGroupChat()) {
            // Not muted yet: ring if no group is muted, the message mentions the user, or an @
            // flag is pending; e.g. with group A muted, a plain message in a fresh group B returns
            // false and leaves B's state unchanged.
            if (groupChatFlags.get(conversationId)==null || groupChatFlags.get(conversationId).booleanValue()) {
                if (groupChatFlags.size()<=0 || message.isAtUser() 
                        || (atUserFlags.get(conversationId) != null && atUserFlags.get(conversationId).booleanValue()) ) {
                    groupChatFlags.put(conversationId, false);
                    // A mention with a running timer consumes the pending @ flag and restarts the
                    // window from this message.
                    if (message.isAtUser() || (atUserFlags.get(conversationId) != null && atUserFlags.get(conversationId).booleanValue())) {
                        if (timers.get(conversationId) != null) {
                            if (atUserFlags.get(conversationId) != null && atUserFlags.get(conversationId).booleanValue()) {
                                atUserFlags.put(conversationId, false);
                    		}
                            timers.get(conversationId).stop();
                            
                            startConversationTimer(conversationId);
                        }
                    }
                    
                    if (timers.get(conversationId) == null) {
                        if (atUserFlags.get(conversationId) != null && atUserFlags.get(conversationId).booleanValue()) {
                            atUserFlags.put(conversationId, false);
                        }
                        startConversationTimer(conversationId);
                    }
                } else {
                    result = false;
                }
            } else {
                // Already muted: only a pending @ flag, consumed here, or a mention in this
                // message rings.
                if ((atUserFlags.get(conversationId) != null && atUserFlags.get(conversationId).booleanValue()) ) {
                    atUserFlags.put(conversationId, false);
                    TZLog.i("NotificationSoundControler", "conversation:"+message.getConversationId()+"--is read...");
                } else if (message.isAtUser()) {
                    TZLog.i("NotificationSoundControler", "conversation:"+message.getConversationId()+"--is atuser...");
                } else {
                    result = false;
                }
                // Ringing inside the window stops the old timer before starting a new one, so the
                // mute is measured from this message.
                if (result) {
                    if (timers.get(conversationId) != null) {
                        timers.get(conversationId).stop();
                    }
                    groupChatFlags.put(conversationId, false);
                    startConversationTimer(conversationId);
                }
            }
        } else {
            // Single chats have no @ handling: the first message rings and later ones stay silent
            // until the timer removes the flag.
            if (singleChatFlags.get(conversationId)==null || singleChatFlags.get(conversationId).booleanValue()) {
                singleChatFlags.put(conversationId, false);
                if (timers.get(conversationId) == null) {
                    DTTimer timer = new DTTimer(30*1000*4, false, new OnTimerListener() {
                        
                        @Override
                        public void onTimer(DTTimer timer) {
                            getSingleFlags().remove(conversationId);
                            getTimers().remove(conversationId);
                        }
                    }); 
                    timer.start();
                    timers.put(conversationId, timer);
                    
                }
            } else {
                result =  false;
            }
        }
        
        return result;
        
    }

    /**
     * Fixed list of type codes whose messages go through the throttling.
     */
    public static boolean isSoundMessageType(int msgType) {
        return (msgType == 1)
                || (msgType == 2)
                || (msgType == 3)
                || (msgType == 5)
                || (msgType == 6)
                || (msgType == 91) || (msgType == 93)
                || (msgType == 92) || (msgType == 94)
                || (msgType == 9) || (msgType == 17)
                || (msgType == 18) || (msgType == 19)
                || (msgType == 592);

    }
    
    /**
     * A true flag lets the next group message in that conversation ring even while it is muted.
     */
    public static void setAtUserFlag(String conversationUserId, boolean atUser) {
        atUserFlags .put(conversationUserId, atUser);
    }
}
