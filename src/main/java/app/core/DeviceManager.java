/*
 * Keeps one process-wide DeviceManager that holds the device element list, forwards events to
 * ChatEventDispatcher and starts push-to-talk with a chosen user. openWalkieTalkie runs a fixed
 * chain: an audio route check, then, unless the call comes from a premium call, the unblock and
 * unknown-contact dialogs. Next it closes a chat screen showing another conversation, switches to
 * that user's chat, plays the walkie-talkie sound and starts the talk.
 */
package app.core;

import android.app.Activity;

import java.util.ArrayList;

import app.ptt.AudioRouteHelper;
import app.ptt.PushToTalkManager;
import app.resources.RawResIds;
import app.util.SoundPlayer;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.DTDeviceElement;

public class DeviceManager {
    public static volatile DeviceManager instance;

    /**
     * Double-checked locking. The volatile field makes the instance built inside the lock visible
     * to threads that skip the lock.
     */
    public static DeviceManager getInstance() {
        if (instance == null) {
            synchronized (DeviceManager.class) {

                if (instance == null) {
                    instance = new DeviceManager();
                }
            }
        }
        return instance;
    }

    /**
     * getDeviceElements hands out this same list and setDeviceElements replaces it by reference,
     * so all callers share, and can change, one list.
     */
    public ArrayList<DTDeviceElement> deviceElements = new ArrayList<DTDeviceElement>();

    public ArrayList<DTDeviceElement> getDeviceElements() {
        return deviceElements;
    }

    public void postEvent(final int type, final Object object) {
        ChatEventDispatcher.getInstance().dispatchToListener(type, object);
    }

    public void setDeviceElements(ArrayList<DTDeviceElement> deviceElements) {
        this.deviceElements = deviceElements;
    }


    public void openWalkieTalkie(long userId, boolean bFromPremiumCall, Activity activity) {
        // Nothing happens, not even a dialog, when the audio route does not allow push-to-talk.
        if (!AudioRouteHelper.canStartPushToTalk()) {
            return;
        }
        // Only non-premium calls go through the blocking and unknown-contact checks. If either
        // check shows a dialog, the talk does not start.
        if (!bFromPremiumCall) {
            boolean bShowUnblock = UnblockUserManager.showUnblockDialog(activity, userId);
            if (bShowUnblock) {
                return;
            }

            boolean bShowUnknowDialog = ContactManager.showUnknownContactDialog(activity, userId);

            if (bShowUnknowDialog) {
                return;
            }
        }
        //close current chat activity and conversation is not the same with selected
        if (!ChatManager.getInstance().isCurrentChatConversation(String.valueOf(userId)) && ChatManager.getInstance().isCurrentChatActivity()) {

            // Guards against no tracked activity; in that case the chat switch below still runs.
            if (DTApplication.getInstance().getDtActivity() != null) {
                Activity currentActivity = DTApplication.getInstance().getDtActivity();
                currentActivity.finish();
            }

        }

        //change to chat within current activity
        ChatManager.getInstance().changeViewToChat(String.valueOf(userId), activity);
        // The sound and the talk start only after the view has switched to this user's chat.
        SoundPlayer.getInstance().playSound(RawResIds.walkietalkie);
        PushToTalkManager.getInstance().startTalk(userId, bFromPremiumCall);
    }
}
