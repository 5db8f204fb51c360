/*
 * Counts how often each phone number has requested binding within a one-day window and keeps those
 * counts across launches. The window opens when a number is added to an empty map, recorded in
 * bindTime. All counts are cleared once more than resetPeriod milliseconds have passed, and most
 * public methods run that expiry check first. State is stored as JSON written with
 * ObjectOutputStream.writeUTF to bind_info in the document home folder. It is loaded in the
 * constructor and saved on an AsyncTask after changes, so saveToFile reads the map on a background
 * thread.
 */
package app.activation;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingPhoneNumberManager {

    /**
     * Maps a phone number string to the number of bind requests recorded for it in the current
     * window; getPhoneTimes returns this same map object.
     */
    public HashMap<String, Integer> phoneTimes = new HashMap<String, Integer>();
    public String savePath = null;
    /**
     * Start of the current window in epoch milliseconds; 0 means no window is open, and the expiry
     * checks then do nothing.
     */
    public long bindTime;
    public static String bindTimeKey = "bind_time_key";
    public static String bindPhoneMapKey = "bind_phone_map";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, which fits in an int.
     */
    public static int resetPeriod = 24 * 60 * 60 * 1000;

    public BindingPhoneNumberManager() {
        savePath = DTSystemContext.getDocumentHomeFolder() + "/bind_info";
        // Loading runs before the expiry check so that a window stored more than a day ago is
        // cleared; the cleared state is written back only in that case.
        loadFromFile();
        boolean needReset = checkIfNeedReset();
        if (needReset) {
            saveAsync();
        }
    }

    public void addBindPhoneNumber(String phoneNumber) {
        TZLog.d("ActivaitonBindingPhoneNumberManager", "add binding phone number : " + phoneNumber);
        // If the window has expired, clear() drops all counts and sets bindTime to 0, so the size
        // check below opens a new window at this call.
        if (bindTime > 0) {
            long current = System.currentTimeMillis();
            if (current - bindTime > resetPeriod) {
                TZLog.d("ActivaitonBindingPhoneNumberManager", "addBindPhoneNumber the bind period exceed one day clear the bind info");
                clear();
            }
        }
        checkIfNeedReset();
        if (phoneTimes.size() == 0) {
            TZLog.d("ActivaitonBindingPhoneNumberManager", "addBindingPhoneNumber map size is 0");
            bindTime = System.currentTimeMillis();
        }

        // For example, adding "5551234" twice in one window gives it a count of 2; each new count
        // is saved asynchronously.
        Integer times = phoneTimes.get(phoneNumber);
        if (times == null) {
            TZLog.d("ActivaitonBindingPhoneNumberManager", "first time to add");
            phoneTimes.put(phoneNumber, 1);
        } else {
            TZLog.d("ActivaitonBindingPhoneNumberManager", "apply access code times : " + times);
            times++;
            phoneTimes.put(phoneNumber, times);
        }
        saveAsync();
    }

    public boolean canBindPhoneNumber(String phoneNumber) {
        boolean needReset = checkIfNeedReset();
        if (needReset) {
            saveAsync();
        }

        if (phoneTimes.size() <= 0) {
            return true;
        } else {
            // once 3 numeric entries are recorded, only already known numbers are allowed
            int count = 0;
            Set<String> keys = phoneTimes.keySet();
            for (String key : keys) {
                // Only keys that DtUtil.isPureDigital accepts count toward the limit, but the
                // membership test below checks against every key.
                if (DtUtil.isPureDigital(key)) {
                    count++;
                }
            }
            // For example, with "111", "222" and "333" recorded, "222" is allowed and "444" is
            // refused; with only two numeric keys, any number is allowed.
            if (count >= 3) {
                if (phoneTimes.get(phoneNumber) != null) {
                    TZLog.d("ActivaitonBindingPhoneNumberManager", "canBindingPhoneNumber phone number is old");
                    return true;
                } else  {
                    TZLog.d("ActivaitonBindingPhoneNumberManager", "canBindingPhoneNumber phone number is new");
                    return false;
                }
            } else {
                return true;
            }
        }
    }

    /**
     * Returns true only when it actually cleared an expired window, which some callers use to
     * decide whether to persist.
     */
    public final boolean checkIfNeedReset() {
        if (bindTime > 0) {
            long current = System.currentTimeMillis();
            if (current - bindTime > resetPeriod) {
                TZLog.d("ActivaitonBindingPhoneNumberManager", "checkIfNeedReset the bind period exceed one day clear the bind info");
                clear();
                return true;
            }
        }
        return false;
    }

    public final void clear() {
        TZLog.d("ActivaitonBindingPhoneNumberManager", "clear");
        phoneTimes.clear();
        bindTime = 0;
    }


    public int getBindTimes(String phoneNumber) {
        // The expiry check runs first, so an expired window reports 0 even before the cleared
        // state is saved.
        checkIfNeedReset();
        Integer times = phoneTimes.get(phoneNumber);
        if (times == null) {
            return 0;
        } else {
            return times;
        }
    }

    public HashMap<String, Integer> getPhoneTimes() {
        return phoneTimes;
    }


    public final void loadFromFile() {
        TZLog.d("ActivaitonBindingPhoneNumberManager", "read saved path = " + savePath);
        ObjectInputStream inputStream = null;
        try {
            File info = new File(savePath);
            if (info.exists()) {
                inputStream = new ObjectInputStream(new FileInputStream(savePath));
                // The file holds a single writeUTF string whose JSON carries bindTime and, when
                // counts existed, the map under bindPhoneMapKey.
                String jsonString = inputStream.readUTF();
                JSONObject root = new JSONObject(jsonString);
                // getLong throws when the key is missing. Any failure is swallowed by the outer
                // catch, which leaves whatever was read up to that point.
                bindTime = root.getLong(bindTimeKey);
                JSONObject map  = null;
                // A missing map is normal, because saveToFile omits it when there are no counts.
                try {
                    map = root.getJSONObject(bindPhoneMapKey);
                } catch (JSONException e) {

                }

                if (map != null) {
                    Iterator<String> it = map.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        int times = map.getInt(key);
                        phoneTimes.put(key, times);
                        TZLog.d("ActivaitonBindingPhoneNumberManager", "times = " + times + " key = " + key);
                    }
                }

            } else {
                TZLog.d("ActivaitonBindingPhoneNumberManager", "file not exist path = " + savePath);
            }
        }  catch (Throwable e) {
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void reset() {
        TZLog.d("ActivaitonBindingPhoneNumberManager", "reset");
        // Clears the counts and the window at once and persists the empty state in the background.
        clear();
        saveAsync();
    }

    public void saveToFile() {
        JSONObject root = new JSONObject();
        try {
            root.put(bindTimeKey, bindTime);
            // The map is written only when it is non-empty, which matches the optional read in
            // loadFromFile.
            if (phoneTimes.size() > 0) {
                JSONObject map = new JSONObject();
                Set<Map.Entry<String, Integer>> entrys = phoneTimes.entrySet();
                for (Map.Entry<String, Integer> entry : entrys) {
                    map.put(entry.getKey(), entry.getValue());
                }
                root.put(bindPhoneMapKey, map);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        String jsonString = root.toString();
        TZLog.d("ActivaitonBindingPhoneNumberManager", "save jsonString = " + jsonString);

        // writeUTF limits the encoded string to 65535 bytes; a failure there, or in opening the
        // file, is swallowed and nothing is saved.
        try (ObjectOutputStream outputStream = new ObjectOutputStream(new FileOutputStream(savePath))) {
            outputStream.writeUTF(jsonString);
        } catch (Throwable e) {
        }
    }


    public void saveAsync() {
        // Each call creates a new AsyncTask; execute runs these tasks one after another on
        // AsyncTask's serial executor.
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                saveToFile();
                return null;
            }
        }.execute();

    }

}
