/*
 * Stores push offers as text files, under the app's external files directory when storage is
 * mounted and the internal files directory otherwise. One file holds a JSON list of cached offers,
 * one holds the offer being handled, and one holds the offer waiting to be reactivated. Offers are
 * written with PushOfferData.toJsonString and rebuilt with
 * NewOfferManager.createPushOfferFromJson. Reads run synchronously on the caller's thread. Writes
 * for the handling and reactivate offers are queued on LorviLorManager, while the cached list is
 * written directly by its caller.
 */
package app.ads;

import app.analytics.AnalyticsLogger;
import app.lorvilor.LorviLorManager;
import app.util.AppStorage;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewOfferSaveManager {
    /**
     * The three absolute paths are set once in the constructor and stay null when no storage
     * directory can be resolved.
     */
    private String cachedOffersPath;
    private String handlingPath;
    private String reactivatePath;

    /**
     * The JVM initializes Holder on the first getInstance call, so the constructor runs lazily and
     * only once, under class-initialization locking.
     */
    private static class Holder {
        private static final NewOfferSaveManager instance = new NewOfferSaveManager();
    }

    public static NewOfferSaveManager getInstance() {
        return NewOfferSaveManager.Holder.instance;
    }

    private NewOfferSaveManager() {
        // Each file name is appended to the same directory, so all three files share one location,
        // e.g. "<dir>/newoffer_data.txt".
        String path = getStorageDir();
        if (path == null) return;
        cachedOffersPath = path + "/" + "newoffer_data.txt";
        handlingPath = path + "/" + "newoffer_handling.txt";
        reactivatePath = path + "/" + "newoffer_reactivate.txt";

        TZLog.d("NewOfferSaveManager", "mSaveNewOfferPath:" + cachedOffersPath);
    }

    /**
     * Prefers the external files directory, and treats any exception from that lookup as "not
     * available". Falls back to getFilesDir. If both give null, it logs an analytics event and
     * returns null.
     */
    private String getStorageDir() {
        File dir = null;
        if (AppStorage.isStorageMounted()) {
            try {
                dir = DTApplication.getInstance().getExternalFilesDir(null);
            } catch (Exception e) {
                //in case external files dir is not available.
                dir = null;
            }
        }
        if (dir == null) {
            dir = DTApplication.getInstance().getFilesDir();
        }

        String path = null;
        if (dir != null) {
            path = dir.getAbsolutePath();
        } else {
            AnalyticsLogger.getInstance().logBooleanEvent("ContactsDataCollection file path is null", false);
            return null;
        }

        return path;
    }

    /**
     * Expects content of the form {"cachedNewOffers": ["<offer json>", ...]}, where each element
     * is one offer's JSON stored as a string, as updateCachedNewOfferList writes it. A
     * JSONException anywhere discards the whole list and returns null. A stored empty array yields
     * an empty list, not null.
     */
    public ArrayList<NewOfferManager.PushOfferData> getCachedNewOffers() {
        TZLog.d("NewOfferSaveManager", "getCachedNewOfferData");
        File file = new File(cachedOffersPath);
        if (!file.exists()) {
            return null;
        }

        String content = readFile(file);

        if (content == null || content.isEmpty()) {
            return null;
        }
        ArrayList<NewOfferManager.PushOfferData> offerDataArrayList = new ArrayList<>();

        try {
            JSONObject jo = new JSONObject(content);
            JSONArray ja = jo.getJSONArray("cachedNewOffers");
            for (int i = 0; i < ja.length(); ++i) {
                String s = (String) ja.get(i);
                NewOfferManager.PushOfferData data = NewOfferManager.getInstance().createPushOfferFromJson(s);
                offerDataArrayList.add(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return offerDataArrayList;
    }

    /**
     * Treats the whole file as one offer's JSON. A file cleared by updateHandlingNewOffer(null)
     * reads back as "", so this returns null.
     */
    public NewOfferManager.PushOfferData getHandlingNewOffer() {
        TZLog.d("NewOfferSaveManager", "getHandlingNewOfferData");
        File file = new File(handlingPath);
        if (!file.exists()) {
            return null;
        }

        String content = readFile(file);

        if (content == null || content.isEmpty()) {
            return null;
        }
        NewOfferManager.PushOfferData data = NewOfferManager.getInstance().createPushOfferFromJson(content);
        return data;
    }

    /**
     * Same read path as getHandlingNewOffer, applied to the reactivate file. A file cleared by
     * setReactivateNewOffer(null) reads back as null.
     */
    public NewOfferManager.PushOfferData getReactivateNewOffer() {
        TZLog.d("NewOfferSaveManager", "getWartingForReactivateNewOffer");
        File file = new File(reactivatePath);
        if (!file.exists()) {
            return null;
        }

        String content = readFile(file);

        if (content == null || content.isEmpty()) {
            return null;
        }
        NewOfferManager.PushOfferData data = NewOfferManager.getInstance().createPushOfferFromJson(content);
        return data;
    }

    /**
     * FileOutputStream opens without append, so each call replaces the whole file. getBytes uses
     * the platform default charset. Any failure, including a null content, is caught and dropped,
     * so callers get no signal that the write did not happen. A null or empty path does nothing.
     */
    public void writeFile(String content, String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return;
        }
        //write to file
        DataOutputStream dos = null;
        try {
            dos = new DataOutputStream(new FileOutputStream(filePath));
            dos.write(content.getBytes());
            dos.flush();

        } catch (Throwable t) {
            // write failures are ignored
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Appends "\n" after every line, so the result always ends with a newline even when the file
     * did not: "a\nb" becomes "a\nb\n". An empty file gives "". An IOException gives null.
     */
    public String readFile(File file) {
        String content = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            StringBuffer sb = new StringBuffer();
            String line = null;
            while ((line = br.readLine()) != null) {
                sb.append(line + "\n");
            }
            content = sb.toString();

        } catch (IOException ie) {
            ie.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    /**
     * Runs asynchronously on LorviLorManager's task queue. A null offer writes an empty
     * file, which getHandlingNewOffer reads back as null.
     */
    public void updateHandlingNewOffer(final NewOfferManager.PushOfferData offer) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                TZLog.d("NewOfferSaveManager", "updateHandlingNewOffer");
                if (offer == null) {
                    writeFile("", handlingPath);
                } else {
                    writeFile(offer.toJsonString(), handlingPath);
                }
            }
        };
        LorviLorManager.getInstance().postTask(r);
    }

    /**
     * Queued on LorviLorManager like updateHandlingNewOffer. Passing null empties the reactivate
     * file, so getReactivateNewOffer then returns null.
     */
    public void setReactivateNewOffer(final NewOfferManager.PushOfferData offer) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                TZLog.d("NewOfferSaveManager", "setWartingForReactivateNewOffer");
                if (offer == null) {
                    writeFile("", reactivatePath);
                } else {
                    writeFile(offer.toJsonString(), reactivatePath);
                }
            }
        };
        LorviLorManager.getInstance().postTask(r);
    }

    /**
     * Runs on the caller's thread, unlike the two queued writers above. A null list leaves the
     * file untouched. An empty list writes {"cachedNewOffers":[]}, which reads back as an empty
     * list.
     */
    public void updateCachedNewOfferList(ArrayList<NewOfferManager.PushOfferData> offerList) {
        TZLog.d("NewOfferSaveManager", "updateCachedNewOfferList");
        if (offerList == null) {
            return;
        }

        JSONObject jo = new JSONObject();
        try {
            JSONArray ja = new JSONArray();
            for (NewOfferManager.PushOfferData data : offerList) {
                // Each offer is added as a JSON string rather than a nested object, which is why
                // getCachedNewOffers casts every element to String.
                ja.put(data.toJsonString());
            }
            jo.put("cachedNewOffers",ja);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the put above failed, "{}" is written, and getCachedNewOffers then returns null
        // because the key is missing.
        writeFile(jo.toString(), cachedOffersPath);
    }
}
