/*
 * Stores a server-sent list of feature entries, plus a version code, as UTF-8 JSON in one file
 * under the document home folder, using Gson in both directions. For an app type, OS type and
 * feature flag, it also finds the lowest app version that supports that feature. `save` writes
 * whatever `toJsonRep` produces, and `loadAppFeatureList` reads the whole file back through
 * `fromJson`. A missing file or a read exception gives a fresh instance with version code -1 and
 * null entries, while malformed JSON makes the loader return null.
 */
package me.elrania.app.im.appfeature;

import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.appfeature.AppFeatureInfo;
import me.syvovik.app.im.log.TZLog;

public class AppFeatureList {
    public static final String tag = "AppFeatureList";
    public static final String FILE_NAME = "AppFeatureListV2";
    public static final long SUPPORT_TALK = 1;
    public static final long SUPPORT_GIFT = 2;
    public static final long SUPPORT_GROUP = 3;
    /**
     * Stays -1 in a fresh instance, so any server version code of 0 or more counts as newer.
     */
    public int mFeatureListVersionCode = -1;//version code of the stored app feature list, compared with the one reported by server
    public ArrayList<AppFeatureInfo> mAppFeatureInfos = null;

    /**
     * Returns at once and runs `save` later on an `AsyncTask` background thread, so `ins` is
     * written as it stands when the task runs, not as it was at this call.
     */
    public static void saveAsync(final AppFeatureList ins) {
        AsyncTask<Void, Void, Void> saveTask = new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                save(ins);
                return null;
            }
        };
        saveTask.execute();
    }

    /**
     * Opening a `FileOutputStream` without append truncates the file, so each call replaces the
     * previous contents. Failures are only printed, and the caller gets no signal.
     */
    public static void save(AppFeatureList ins) {
        DataOutputStream out = null;
        try {
            String filepath = getSaveFilePath();
            out = new DataOutputStream(new FileOutputStream(filepath));
            out.write(ins.toJsonRep().getBytes("UTF-8"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns a new empty instance when the file is absent or reading throws. Returns null when
     * the text is read but Gson cannot parse it, so callers must handle null.
     */
    public static AppFeatureList loadAppFeatureList() {
        String filePath = getSaveFilePath();
        File jsonFile = new File(filePath);
        if (!jsonFile.exists()) {
            TZLog.i(tag, " file=" + filePath + " not exist");
            return new AppFeatureList();
        } else {
            DataInputStream in = null;
            StringBuffer sb = new StringBuffer();
            AppFeatureList info = null;
            try {
                in = new DataInputStream(new FileInputStream(filePath));
                int BUFFER_SIZE = 1024;
                byte[] data = new byte[BUFFER_SIZE];
                int count = -1;
                // `read` returns -1 at end of stream, so the loop stops there. Each chunk of up to
                // 1024 bytes is decoded and appended in order.
                while ((count = in.read(data)) > 0) {
                    String str = new String(data, 0, count, "UTF-8");
                    sb.append(str);
                }

                String storeString = sb.toString();
                TZLog.d(tag, "loadAppFeatureList jsonRep = " + storeString);
                // Gets the result of `fromJson`, which is null on malformed JSON.
                info = AppFeatureList.fromJson(storeString);
            } catch (Exception e) {
                // unreadable file: fall back to an empty list
                return new AppFeatureList();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return info;
        }
    }

    /**
     * Builds the path by joining the document home folder and `FILE_NAME` with a slash. Save and
     * load both use it, so they always touch the same file.
     */
    public static String getSaveFilePath() {
        String storeDir = DTSystemContext.getDocumentHomeFolder();
        return storeDir + "/" + FILE_NAME;
    }

    /**
     * Any `Throwable` from Gson is swallowed, and null is returned in its place.
     */
    public static AppFeatureList fromJson(String jsonRep) {
        TZLog.d(tag, "fromJson jsonRep = " + jsonRep);
        Gson gson = new Gson();
        AppFeatureList ins = null;
        try {
           ins = gson.fromJson(jsonRep, AppFeatureList.class);
        }catch (Throwable e){
            // malformed json yields null
        }
        return ins;
    }

    /**
     * Gson serializes the instance's non-static fields, so `mFeatureListVersionCode` and
     * `mAppFeatureInfos` end up in the file.
     */
    public String toJsonRep(){
        Gson gson = new Gson();
        String jsonRep = gson.toJson(this, AppFeatureList.class);
        TZLog.d(tag, "toJsonRep=" + jsonRep);
        return jsonRep;
    }

    public int getFeatureListVersionCode() {
        return mFeatureListVersionCode;
    }

    public void setFeatureListVersionCode(int featureListVersionCode) {
        this.mFeatureListVersionCode = featureListVersionCode;
    }
    
    public ArrayList<AppFeatureInfo> getAppFeatureInfos() {
        return mAppFeatureInfos;
    }

    public void setAppFeatureInfos(ArrayList<AppFeatureInfo> mAppFeatureInfos) {
        this.mAppFeatureInfos = mAppFeatureInfos;
    }

    // os type: 1 = iOS, 2 = Android
    public String getLeastIosSupportTalkVersion(int appType) {
        return getLeastOsSupportFeatureVersion(appType, 1, SUPPORT_TALK);
    }
    
    public String getLeastIosSupportGiftSendVersion(int appType) {
        return getLeastOsSupportFeatureVersion(appType, 1, SUPPORT_GIFT);
    }

    public String getLeastIosSupportNewGroupVersion(int appType){
        return getLeastOsSupportFeatureVersion(appType, 1, SUPPORT_GROUP);
    }

    /**
     * Same lookup as the iOS variants, but with OS type 2 for Android.
     */
    public String getLeastAndroidSupportTalkVersion(int appType) {
        return getLeastOsSupportFeatureVersion(appType, 2, SUPPORT_TALK);
    }

    public String getLeastAndroidSupportNewGroupVersion(int appType){
        return getLeastOsSupportFeatureVersion(appType, 2, SUPPORT_GROUP);
    }

    
    public String getLeastAndroidSupportGiftSendVersion(int appType) {
        return getLeastOsSupportFeatureVersion(appType, 2, SUPPORT_GIFT);
    }

    
    /**
     * Scans every entry and keeps only those whose OS type, app type and feature flag all equal
     * the arguments. Returns null when the list is null or nothing matches. Among the matches it
     * keeps one version and swaps in a candidate whenever `compareVersion(kept, candidate)` is
     * positive. For example, with matches "3.2.0" then "3.1.5", the kept "3.2.0" is replaced if
     * `compareVersion` reports it greater than "3.1.5".
     */
    private String getLeastOsSupportFeatureVersion(int appType, int osType, long featureFlag) {
        String returnVersion = null;
        if (mAppFeatureInfos == null) {
            return returnVersion;
        }
        
        for (int i = 0; i < mAppFeatureInfos.size(); i++) {
            AppFeatureInfo featureInfo = mAppFeatureInfos.get(i);
            if (featureInfo.getOsType() == osType) {
                if (featureInfo.getAppType() == appType) {
                    if (featureInfo.getFeatureFlag() == featureFlag) {
                        TZLog.d(tag, "support this feature appType " + appType + " featureFlag " + featureFlag);
                        if (returnVersion == null) {
                            returnVersion = featureInfo.getAppVersion();
                        } else{
                            int compareResult = DtUtil.compareVersion(returnVersion, featureInfo.getAppVersion());
                            if (compareResult > 0) {
                                returnVersion = featureInfo.getAppVersion();
                            }
                        }
                    }
                }
            }
        }

        TZLog.d(tag, "return least support app version=" + returnVersion + "osType=" + osType);
        return returnVersion;
    }


}
