package app.voicemail;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.DbWriteThread;

import me.elrania.app.im.call.recording.RecordingModel;
import me.elrania.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.syvovik.app.im.log.TZLog;

public class VoicemailDbUtil {

    /**
     * The update runs later on DbWriteThread, so message fields are read when the task runs, not
     * at call time. With no recording model, the path is empty and the duration 0. The duration
     * goes into bImgSize, and msgState takes the message's state (2 downloaded, 3 failed). The row
     * is matched on both msgId and senderId.
     */
    public static void updateVoicemailData(final DtSmsVoicemailMessage chatMessage) {

        if (chatMessage == null) {
            return;
        }

        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                RecordingModel recordingModel = chatMessage.getRecordingModel();
                String filePath = "";
                int duration = 0;
                if (recordingModel != null) {
                    if (recordingModel.getFilePath() != null) {
                        filePath = recordingModel.getFilePath();
                    }
                    duration = recordingModel.getDuration();
                }
                TZLog.d("DBChatVoicemailUtil", "updateChatVoicemailData...recordingId=" + chatMessage.getRecordingId() +
                        "; filePath=" + filePath + "; duration=" + duration);

                SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
                ContentValues cv = new ContentValues();
                cv.put("bImgPath", filePath);
                cv.put("bImgSize", duration);
                cv.put("msgState", chatMessage.getMsgState());
                db.update("dt_message", cv,
                        "msgId = ? and senderId = ?",
                        new String[]{ (chatMessage.getMsgId()), chatMessage.getSenderId()});
            }
        });

    }


}
