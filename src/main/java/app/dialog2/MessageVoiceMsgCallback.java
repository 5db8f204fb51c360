package app.dialog2;

import me.elrania.app.im.dialog.MessageVoiceMsgDialog;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;

/**
 * What the voice message dialog asks of the manager behind it, and tells it.
 */
public interface MessageVoiceMsgCallback {
    DtVoiceMessage getCurrentVoiceMessage();

    boolean isVoiceMessageValid(DtVoiceMessage voiceMsg);

    /** The message's sender still speaks, so it can be listened to live. */
    boolean isMessageSenderSpeaking(DtVoiceMessage voiceMsg);

    boolean hasRealtimePlaying();

    /** The talk button was pressed: returns true when talking started. */
    boolean shouldInterceptBack(MessageVoiceMsgDialog dialog);

    void onPlayStarted(MessageVoiceMsgDialog dialog);

    void onSeekStarted(MessageVoiceMsgDialog dialog);

    void onSeekCompleted(MessageVoiceMsgDialog dialog);

    void onPlayCompleted(MessageVoiceMsgDialog dialog);

    void onDialogShown(MessageVoiceMsgDialog dialog);

    void onDialogDismissed(MessageVoiceMsgDialog dialog);

    void onPlayPaused(MessageVoiceMsgDialog dialog);

    /** The dialog is closing; the manager drops it. */
    void onDialogDismissedWith(MessageVoiceMsgDialog dialog);

    void onPlayResumed(MessageVoiceMsgDialog dialog);
}
