/*
 * Keeps a per-user cache of device app info for the user's friends, mirrored to one JSON file per
 * user in an app-private directory. Construction starts a background load of every stored file;
 * until that load completes, checkAndUpdateUserDeviceAppInfo only records that a check is pending,
 * and the load callback then runs it once. The check takes each friend's app version from the
 * friend's profile version code and marks entries whose cached version is behind or missing. It
 * writes those entries back in the background and asks the server, through TpClient, for the
 * device info of those users. addUserDeviceAppInfo later replaces an entry with the server's
 * answer.
 */
package me.elrania.app.im.appfeature;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import app.core.ContactDataMgr;
import app.util.DebugLogger;
import app.util.LocalInfoPrefs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import lib.util.ExceptionUtil;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.appfeature.UserDeviceAppInfo;
import me.syvovik.app.im.datatype.DTFriend;
import me.syvovik.app.im.log.TZLog;

/**
 * 1:1 app device feature info manager, including feature info and app version code
 */

public class UserDeviceAppInfoManager {
    public final static  String tag  = "UserDeviceAppInfoManager";
    /**
     * Subdirectory of the app's files directory; save names each file after its user ID.
     */
    public final static String DIR_NAME = "UserDeviceInfos";


    /**
     * In-memory cache keyed by user ID, filled by the background load, by the check for friends
     * not yet cached, and by getUserDeviceAppInfo's direct read before loading ends.
     */
    public HashMap<Long,UserDeviceAppInfo> mUserDeviceAppInfos = new HashMap<>();
    /**
     * Set to true only in the load callback on the main thread, after the stored data is merged;
     * it gates the check and the direct file read in getUserDeviceAppInfo.
     */
    public boolean mIsLoaded = false;

    /**
     * Records a check asked for before loading finished, so the load callback can run it once and
     * then clear it.
     */
    public boolean mNeedCheckUserDeviceInfo = false;

    /**
     * Loading begins here, so the cache stays empty and mIsLoaded false until the background task
     * delivers its result.
     */
    public UserDeviceAppInfoManager() {
        loadAsync();
    }

    /**
     * Absolute path of the storage directory under the application's private files directory; a
     * user's file is this path plus "/" plus the user ID.
     */
    public static  String getSavedDirName() {
        return DTApplication.getInstance().getFilesDir().getAbsolutePath()+"/"+DIR_NAME;
    }

    /**
     * Runs on a background thread and parses every file in the directory. Each result is keyed by
     * the user ID stored inside the JSON, not by the file name, and files that fail to parse are
     * skipped. If the directory is missing it is created and an empty map is returned.
     */
    private HashMap<Long,UserDeviceAppInfo>  load(){
        String dirName = getSavedDirName();

        File dir = new File(dirName);
        HashMap<Long,UserDeviceAppInfo>  userDeviceAppInfoHashMap = new HashMap<>();

        if (dir.exists()) {
            File []files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                TZLog.i(tag," read device infos of user "+file.getAbsolutePath());
                UserDeviceAppInfo userDeviceAppInfo = readDeviceInfos(file);
                if (userDeviceAppInfo != null) {
                    userDeviceAppInfoHashMap.put(userDeviceAppInfo.getUserId(),userDeviceAppInfo);
                }
            }

        } else {
            TZLog.i(tag," Directory = "+dirName+" not exist create it");
            dir.mkdirs();

        }
        return userDeviceAppInfoHashMap;
    }

    /**
     * Loads on an AsyncTask worker and merges in onPostExecute on the main thread. putAll replaces
     * any entry already cached under the same user ID with the stored copy.
     */
    private void loadAsync() {
        AsyncTask<Void, Void, HashMap<Long,UserDeviceAppInfo>> asynctask =  new AsyncTask<Void, Void, HashMap<Long,UserDeviceAppInfo>>() {
            @Override
            public HashMap<Long,UserDeviceAppInfo> doInBackground(Void... params) {
                return load();
            }

            @Override
            public void onPostExecute(HashMap<Long,UserDeviceAppInfo> appFeatureInfoHashMap) {
                TZLog.i(tag,"load users device app infos size "+appFeatureInfoHashMap.size()+" need check device infos "+mNeedCheckUserDeviceInfo);
                mUserDeviceAppInfos.putAll(appFeatureInfoHashMap);
                mIsLoaded = true;
                // A check requested while loading was still running is done now with the loaded
                // data, and the flag is reset so it runs only once.
                if (mNeedCheckUserDeviceInfo) {
                    checkAndUpdateUserDeviceAppInfo();
                    mNeedCheckUserDeviceInfo = false;
                }
            }
        };
        asynctask.execute();
    }

     /**
      * Reads the whole file into memory and parses it as one UserDeviceAppInfo with Gson. Any
      * Throwable, including a parse error, is logged and yields null, so callers need only a null
      * check.
      */
     private UserDeviceAppInfo readDeviceInfos(File file){
        DataInputStream dis = null;
        UserDeviceAppInfo userDeviceAppInfo = null;
        try {
            dis = new DataInputStream(
                    new FileInputStream(file)
            );

            byte[] buff = new byte[1024];
            ByteArrayOutputStream jsonReps = new ByteArrayOutputStream();
            int count = 0;
            // Bytes are collected and decoded as UTF-8 only after the whole file is read, so a
            // multi-byte character split across two 1024-byte reads still decodes correctly; read
            // returns -1 at end of file, which ends the loop.
            while ((count = dis.read(buff)) > 0) {
                jsonReps.write(buff, 0, count);
            }
            String jsonRep = jsonReps.toString("UTF-8");
            TZLog.d(tag, "load jsonRep = " + jsonRep);
            // Same Gson settings as the writer in saveDeviceInfosOfUser, so the stored format
            // reads back the way it was written.
            Gson gson = new GsonBuilder()
                    .enableComplexMapKeySerialization()
                    .setPrettyPrinting()
                    .create();
            userDeviceAppInfo= gson.fromJson(jsonRep,new TypeToken<UserDeviceAppInfo>(){}.getType());

        } catch (Throwable e) {
            String exceptionStack = ExceptionUtil.getStackTrace(e);
            TZLog.e(tag, "readDeviceInfos exception " + exceptionStack);
            DebugLogger.logFlag("read deviceInfos exception "+exceptionStack,false);
            userDeviceAppInfo = null;
        } finally {
            // The stream is closed on success and on failure; an error on close is only printed.
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return userDeviceAppInfo;
    }

    /**
     * Writes one user's entry as pretty-printed UTF-8 JSON to a file named by the user ID,
     * replacing any earlier file. The directory must already exist; save creates it before calling
     * this.
     */
    private void saveDeviceInfosOfUser(UserDeviceAppInfo  userDeviceAppInfo) {
        String dirName = getSavedDirName();
        dirName = dirName+"/"+userDeviceAppInfo.getUserId();
        DataOutputStream dos  = null;

        try {
            dos = new DataOutputStream(
                    new FileOutputStream(dirName)
            );

            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().setPrettyPrinting().create();
            String jsonRep = gson.toJson(userDeviceAppInfo, new TypeToken<UserDeviceAppInfo>() {
            }.getType());
            dos.write(jsonRep.getBytes("UTF-8"));
            TZLog.d(tag,"save JsonRep = "+jsonRep);

        } catch (Exception e) {

        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the cached entry for a user with a newly received one. The old entry's server
     * version is copied into both version fields of the new entry, so the next check sees local
     * equal to server and skips this user until the friend's profile version rises. Only the
     * in-memory map changes here, and with no cached entry the new info is not stored.
     */
    public  void addUserDeviceAppInfo(UserDeviceAppInfo userDeviceAppInfoNew) {
        UserDeviceAppInfo userDeviceAppInfoOld = mUserDeviceAppInfos.get(userDeviceAppInfoNew.getUserId());
        DebugLogger.logObject("userDeviceAppInfoOld should not be null",userDeviceAppInfoOld);
        if(userDeviceAppInfoOld != null) {
            TZLog.d(tag,"appVersionLocal="+userDeviceAppInfoOld.getAppVersionCodeLocal()+" appVersionSvr="
                    +userDeviceAppInfoOld.getAppVersionCodeServer());
            int appVersionCode = userDeviceAppInfoOld.getAppVersionCodeServer();
            userDeviceAppInfoNew.setAppVersionCodeServer(appVersionCode);
            userDeviceAppInfoNew.setAppVersionCodeLocal(appVersionCode);
            mUserDeviceAppInfos.put(userDeviceAppInfoNew.getUserId(),userDeviceAppInfoNew);
        } else {
            TZLog.e(tag,"addUserDeviceAppInfo userDeviceAppInfoOld is null");
            DebugLogger.logFlag("addUserDeviceAppInfo should not be here",false);

        }
        return;
    }

    /**
     * Compare device feature info stored locally with users device feature info.
     * If local is not consistent with server, request device feature from server
     */
    public void checkAndUpdateUserDeviceAppInfo() {
        TZLog.i(tag,"checkAndUpdateUserDeviceAppInfo is data loaded "+mIsLoaded);
        // Before loading completes the cache is incomplete, so the check is deferred to the load
        // callback instead of running against partial data.
        if (!mIsLoaded) {
            mNeedCheckUserDeviceInfo = true;
            return;
        }
        // userIdsToBeRequest collects the users to ask the server about;
        // userDeviceAppInfoArrayList collects the entries created or changed in this pass, which
        // are the only ones written back.
        ArrayList<Long> userIdsToBeRequest = new ArrayList<>();
        ArrayList<DTFriend> friends = ContactDataMgr.getInstance().getAllFriends();
        ArrayList<UserDeviceAppInfo> userDeviceAppInfoArrayList = new ArrayList<>();

        for (int i = 0; i < friends.size(); i++) {
            DTFriend friend = friends.get(i);
            int profileVersionCode = friend.profileVersionCode;
            int mask = 0xFF000000;
            // The app version is the top byte of profileVersionCode, e.g. 0x05000123 gives 5. The
            // shift is unsigned, so a top byte of 0x81 gives 129.
            int appVersionCode = (profileVersionCode & mask)  >>> 24;
            TZLog.d(tag,"elraniaId = "+friend.dingonteId+"profileVersionCode = "+profileVersionCode+" appVersioncode="+appVersionCode);

            UserDeviceAppInfo userDeviceAppInfo  = mUserDeviceAppInfos.get(friend.userId);
            DebugLogger.logFlag("User id should not be 0",friend.userId > 0);
            if (userDeviceAppInfo != null) {
                int localVerionCode = userDeviceAppInfo.getAppVersionCodeLocal();
                TZLog.d(tag,"checkAndUpdateUserDeviceAppInfo localVersionCode="+localVerionCode
                +" appVersionCodeSvr="+appVersionCode);
                // Example: a cached local version 4 with top byte 5 requests the user, while 5
                // with 5, or 6 with 5, leaves the entry untouched and unsaved.
                if (localVerionCode < appVersionCode) {
                    // server version is greater than local version
                    // request user device feature from server
                    userIdsToBeRequest.add(friend.userId);

                    // Only the server field is raised and the local field stays behind until
                    // addUserDeviceAppInfo stores the server's answer, so a request with no answer
                    // is retried on the next check.
                    userDeviceAppInfo.setAppVersionCodeServer(appVersionCode);
                    userDeviceAppInfoArrayList.add(userDeviceAppInfo);
                    continue;
                } else {
                    // local version is not lower then server version
                    // do nothing
                    continue;
                }
            } else {
                // request user device app feature from server because local not resident
                userIdsToBeRequest.add(friend.userId);

                // Not stored locally
                UserDeviceAppInfo  userDeviceAppInfoNew = new UserDeviceAppInfo();
                // The new entry goes into the cache now, so that addUserDeviceAppInfo finds it
                // when the server replies and copies its server version.
                userDeviceAppInfoNew.setAppVersionCodeServer(appVersionCode);
                userDeviceAppInfoNew.setUserId(friend.userId);

                mUserDeviceAppInfos.put(friend.userId,userDeviceAppInfoNew);
                userDeviceAppInfoArrayList.add(userDeviceAppInfoNew);
                continue;
            }
        }

        // Persist new user device info
        saveAsync(userDeviceAppInfoArrayList);

        // When the stored preference flag is set, the request list becomes every friend's ID
        // regardless of versions, and the flag is cleared so this happens once.
        if (LocalInfoPrefs.isGetUserDeviceInfoFlag()) {
            TZLog.i(tag,"force to request interface");
            userIdsToBeRequest.clear();
            for (int j = 0; j < friends.size() ; j++) {
                userIdsToBeRequest.add(friends.get(j).userId);
            }
            LocalInfoPrefs.clearGetUserDeviceInfoFlag();
        }

        // No server call is made when every friend is up to date.
        if (userIdsToBeRequest.size() > 0) {
            TpClient.getInstance().getDeviceAppVersionOfUsers(userIdsToBeRequest,0,0);
        }

    }


    /**
     * Writes each entry to its own file on the calling thread. A null list is logged and ignored,
     * and an empty list writes nothing. The directory is created again if it is missing.
     */
    public void save(ArrayList<UserDeviceAppInfo> userDeviceAppInfoArrayList) {
        if (userDeviceAppInfoArrayList == null) {
            TZLog.i(tag,"save userDeviceAppInfoArrayList is null");
            return;
        }
        String dirName = getSavedDirName();

        File file = new File(dirName);
        if (!file.exists()) {
            file.mkdirs();
        }
        for (int i = 0; i < userDeviceAppInfoArrayList.size(); i++) {
            UserDeviceAppInfo  userDeviceAppInfo = userDeviceAppInfoArrayList.get(i);
            saveDeviceInfosOfUser(userDeviceAppInfo);
        }
    }

    /**
     * Runs save on an AsyncTask worker and returns at once, with no completion callback.
     */
    public void saveAsync(final ArrayList<UserDeviceAppInfo> userDeviceAppInfoArrayList){
        AsyncTask<Void, Void, Void> asynctask =  new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                save(userDeviceAppInfoArrayList);
                return null;
            }
        };
        asynctask.execute();
    }

    /**
     * Returns the cached entry, or null. On a cache miss while loading is still running, it reads
     * that user's file directly on the calling thread and caches the result if it parses. After
     * loading, a miss returns null without touching storage.
     */
    public UserDeviceAppInfo getUserDeviceAppInfo(long userId) {
        UserDeviceAppInfo userDeviceAppInfo = mUserDeviceAppInfos.get(userId);
        if (userDeviceAppInfo != null) {
            return userDeviceAppInfo;
        } else {
            if (!mIsLoaded) {
                TZLog.e(tag,"getUserDeviceAppInfo data is not loaded");
                // In rare condition(low probability), user invoke
                // this API before app is loaded. Read from storage
                String dirName = getSavedDirName();
                dirName = dirName+"/"+userId;
                File file = new File(dirName);
                if (file.exists()) {
                    userDeviceAppInfo = readDeviceInfos(file);
                    if (userDeviceAppInfo != null) {
                        mUserDeviceAppInfos.put(userId,userDeviceAppInfo);
                    }
                }

            }
        }
        return userDeviceAppInfo;
    }

}
