package app.core;

import android.content.SharedPreferences;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.cache.store.CallHistoryManager;
import me.elrania.app.im.datatype.DTUploadCallAndSmsRecordsCmd;
import me.elrania.app.im.history.CallMotion;
import me.elrania.app.im.history.CallRecord;
import me.elrania.app.im.manager.ActivationManager;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DtUtil;
import app.callhistory.db.DbWriteThread;
import me.syvovik.app.im.log.TZLog;
import me.elrania.app.im.manager.DTApplication;

/**
 * After login, collects the calls the user made and received through this app (the call history
 * CallHistoryManager keeps) together with the device's model, SIM state and the user's number,
 * and uploads them once a day with TpClient.uploadCallAndSmsRecords. Nothing is read from the
 * phone's own call log or messages.
 */
public class ContactDataUploader {
    private static final String TAG = "ContactDataUploader";
    private static final ContactDataUploader INSTANCE = new ContactDataUploader();

    private static final String PREFS = "contact_data_uploader";
    private static final String KEY_LAST_UPLOAD = "last_upload_time";
    /** At most one upload a day. */
    private static final long UPLOAD_INTERVAL = 24L * 60 * 60 * 1000;
    /** The newest records only; older ones were sent before. */
    private static final int MAX_RECORDS = 100;

    private boolean uploading;

    public static ContactDataUploader getInstance() {
        return INSTANCE;
    }

    private ContactDataUploader() {
    }

    public synchronized void startCollectAndUpload() {
        if (uploading) {
            return;
        }
        if (!AppInfo.getInstance().isActivated()) {
            TZLog.d(TAG, "startCollectAndUpload not activated");
            return;
        }
        final long now = System.currentTimeMillis();
        long last = getPrefs().getLong(KEY_LAST_UPLOAD, 0);
        if (last > 0 && now - last < UPLOAD_INTERVAL && now >= last) {
            TZLog.d(TAG, "startCollectAndUpload uploaded recently, last = " + last);
            return;
        }
        uploading = true;
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    DTUploadCallAndSmsRecordsCmd cmd = collect();
                    TpClient.getInstance().uploadCallAndSmsRecords(cmd);
                    getPrefs().edit().putLong(KEY_LAST_UPLOAD, now).apply();
                } catch (Throwable e) {
                    TZLog.e(TAG, "startCollectAndUpload failed " + e);
                } finally {
                    synchronized (ContactDataUploader.this) {
                        uploading = false;
                    }
                }
            }
        });
    }

    /**
     * Builds the upload command: device fields plus a JSON array of the newest call records.
     */
    public DTUploadCallAndSmsRecordsCmd collect() {
        DTUploadCallAndSmsRecordsCmd cmd = new DTUploadCallAndSmsRecordsCmd();
        cmd.osType = ActivationManager.OS_TYPE;
        cmd.deviceModel = Build.MODEL;
        cmd.getSim = DtUtil.isSimReady(DTApplication.getInstance()) ? 1 : 0;
        cmd.phoneNum = AppInfo.getInstance().getUserNumber();
        cmd.clientIp = DTSystemContext.getLocalIpAddress();
        cmd.json = buildRecordsJson(CallHistoryManager.getInstance().getCallRecords());
        return cmd;
    }

    public static String buildRecordsJson(ArrayList<CallRecord> records) {
        JSONObject root = new JSONObject();
        JSONArray calls = new JSONArray();
        try {
            if (records != null) {
                int from = Math.max(0, records.size() - MAX_RECORDS);
                for (int i = from; i < records.size(); i++) {
                    CallRecord record = records.get(i);
                    if (record == null) {
                        continue;
                    }
                    JSONObject call = new JSONObject();
                    call.put("id", record.getCallId());
                    call.put("in", record.getCallMotion() == CallMotion.CALL_IN
                            || record.getCallMotion() == CallMotion.CALL_MISSED ? 1 : 0);
                    call.put("missed", record.getCallMotion() == CallMotion.CALL_MISSED ? 1 : 0);
                    call.put("type", record.getCallType());
                    call.put("start", record.getStartTime());
                    call.put("duration", record.getDurationTime());
                    calls.put(call);
                }
            }
            root.put("calls", calls);
        } catch (JSONException e) {
            TZLog.e(TAG, "buildRecordsJson " + e);
        }
        return root.toString();
    }

    private static SharedPreferences getPrefs() {
        return DTApplication.getInstance().getSharedPreferences(PREFS, 0);
    }
}
