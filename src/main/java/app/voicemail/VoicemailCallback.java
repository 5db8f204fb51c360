/*
 * Chains the three download stages. After the playlist is parsed it starts the key fetch, and
 * after the key fetch it starts the mp3 download, in each case only while the message still holds
 * a RecordingModel; otherwise the chain stops with a log. After the download the message gets
 * state 2 if its model has a non-empty file path, else state 3. If that conversation's chat is on
 * screen, its in-memory copy is updated and a broadcast is sent; the message is then written to
 * the database and posted on EventBus.
 */
package app.voicemail;

import android.content.Intent;

import app.core.ChatManager;
import app.data.setting.VoicemailHolder;
import app.util.BroadcastActions;

import me.elrania.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.log.TZLog;

public class VoicemailCallback implements VoicemailM3u8Manager.M3u8ParseListener,
        VoicemailM3u8Manager.KeyParseListener, VoicemailM3u8Manager.Mp3DownloadListener {
    @Override
    public void onM3u8Parsed(DtSmsVoicemailMessage voicemailMsg)  {
        if (voicemailMsg == null) {
            return;
        }

        if (voicemailMsg.getRecordingModel() != null) {
            // Passing this makes the same callback object receive the next stage's result.
            VoicemailM3u8Manager.getInstance().parseKey(voicemailMsg, this);
        } else {
            TZLog.i("ChatVoicemailCallback", "ParseM3U8...RecordingModel == null..."
                    + "id=" + voicemailMsg.getRecordingId());
        }
    }

    @Override
    public void onKeyParsed(DtSmsVoicemailMessage voicemailMsg) {
        if (voicemailMsg == null) {
            return;
        }

        if (voicemailMsg.getRecordingModel() != null) {
            VoicemailM3u8Manager.getInstance().downloadMp3(voicemailMsg, this);
        } else {
            TZLog.i("ChatVoicemailCallback", "ParseKeyTask...RecordingModel == null..."
                    + "id=" + voicemailMsg.getRecordingId());
        }
    }

    @Override
    public void onMp3Downloaded(DtSmsVoicemailMessage voicemailMsg) {
        if (voicemailMsg == null) {
            return;
        }

        String conId = voicemailMsg.getConversationId();
        TZLog.i("ChatVoicemailCallback", "DownMP3Task...conId=" + conId + "; recordingId=" + voicemailMsg.getRecordingId());

        //send broadcast
        if (DtUtil.isCurrentActivityChat() && conId != null && conId.equals(ChatManager.getInstance().getCurrentConversationUserId())) {
            TZLog.i("ChatVoicemailCallback", "Chat...is current chat");

            // The chat screen holds its own message object, found by recording id. It gets the
            // same state and model before the broadcast is sent, so the receiver reads the final
            // values.
            DtSmsVoicemailMessage msg = ChatManager.getInstance().findVoicemailMessage(voicemailMsg.getRecordingId());
            if (msg != null) {
                if (voicemailMsg.getRecordingModel() != null && voicemailMsg.getRecordingModel().getFilePath()  != null && !voicemailMsg.getRecordingModel().getFilePath().isEmpty()) {
                    msg.setMsgState(2);
                } else {
                    msg.setMsgState(3);
                }
                msg.setRecordingModel(voicemailMsg.getRecordingModel());
            } else {
                TZLog.i("ChatVoicemailCallback", "Chat...is current chat...voicemailMsg == null");
            }

            // The broadcast is sent even when the chat copy was not found, as long as this
            // conversation is the one on screen.
            Intent intent = new Intent(BroadcastActions.VOICEMAIL_DOWNLOAD_FINISHED);
            intent.putExtra(BroadcastActions.EXTRA_CONVERSATION_ID, conId);
            intent.putExtra(BroadcastActions.EXTRA_RECORDING_ID, voicemailMsg.getRecordingId());
            DTApplication.getInstance().sendBroadcast(intent);
        }

        // update db
        if (voicemailMsg.getRecordingModel() != null && voicemailMsg.getRecordingModel().getFilePath() != null && !voicemailMsg.getRecordingModel().getFilePath().isEmpty()) {
            // The state is set again on the pipeline's own message, whether or not the chat is
            // shown, so the database always gets the final 2 or 3.
            voicemailMsg.setMsgState(2);
        } else {
            voicemailMsg.setMsgState(3);
        }
        VoicemailDbUtil.updateVoicemailData(voicemailMsg);

        VoicemailHolder holder = new VoicemailHolder(voicemailMsg);
        // Posted for every finished download, on top of the broadcast above.
        org.greenrobot.eventbus.EventBus.getDefault().post(holder);
        TZLog.d("ChatVoicemailCallback", "DownMP3Task...exit...");
    }
}
