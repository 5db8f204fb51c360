/*
 * Wraps MMKV behind one shared instance for reading and writing typed values, either in the
 * default store or in a store named by a group. init() must run first, so MMKV knows its root
 * directory and can load its native library through ReLinker. After that, getStore() fetches the
 * default store lazily. Reads with an empty or null key skip the store and return the caller's
 * default. Writes drop null values and any type not in the supported list.
 */
package app.storage;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import com.getkeepsafe.relinker.ReLinker;

public class KvStore {

    public MMKV store;

    public static class SingletonHolder {
        /**
         * Built when SingletonHolder is first touched; JVM class initialisation runs this creation
         * only once.
         */
        public static KvStore instance = new KvStore();

        public static KvStore getInstance() {
            return instance;
        }
    }

    /**
     * Delegates to the holder, so the instance is created on the first call rather than when
     * KvStore loads.
     */
    public static KvStore getInstance() {
        return SingletonHolder.getInstance();
    }

    public KvStore() {
    }

    /**
     * Caches the first result. There is no lock, so two threads racing on the first call may each
     * run MMKV.defaultMMKV().
     */
    public final MMKV getStore() {
        if (store == null) {
            store = MMKV.defaultMMKV();
        }
        return store;
    }

    public int getInt(String key, int defValue) {
        return getIntInGroup(null, key, defValue);
    }

    /**
     * With an empty or null key the store is never opened, e.g. getIntInGroup("g", "", 5) returns
     * 5.
     */
    public int getIntInGroup(String groupName, String key, int defValue) {
        if (!TextUtils.isEmpty(key)) {
            MMKV store = getGroupStore(groupName);
            return store.decodeInt(key, defValue);
        }
        return defValue;
    }

    public long getLong(String key, long defValue) {
        return getLongInGroup(null, key, defValue);
    }

    public long getLongInGroup(String groupName, String key, long defValue) {
        if (!TextUtils.isEmpty(key)) {
            MMKV store = getGroupStore(groupName);
            return store.decodeLong(key, defValue);
        }
        return defValue;
    }

    // An empty group name maps to the default store, any other name to its own store.
    public MMKV getGroupStore(String groupName) {
        MMKV store;
        if (TextUtils.isEmpty(groupName)) {
            store = getStore();
        } else {
            // Looks the store up through MMKV on every call; this class keeps no cache of group
            // stores.
            store = MMKV.mmkvWithID(groupName);
        }
        return store;
    }

    public String getString(String key, String defValue) {
        return getStringInGroup(null, key, defValue);
    }

    public String getStringInGroup(String groupName, String key, String defValue) {
        if (!TextUtils.isEmpty(key)) {
            MMKV store = getGroupStore(groupName);
            return store.decodeString(key, defValue);
        }
        return defValue;
    }

    public void init(final Context context) {
        // Stores live in an mmkv folder under the app's private files directory.
        String root = context.getFilesDir().getAbsolutePath() + "/mmkv";
        // The native library is loaded through ReLinker with the given context.
        MMKV.initialize(root, new MMKV.LibLoader() {

            @Override
            public void loadLibrary(String s) {
                ReLinker.loadLibrary(context, s);
            }
        });
        String rootLog = "mmkv root: " + root;
    }

    public void put(String key, Object value) {
        putInGroup(null, key, value);
    }

    public void putInGroup(String groupName, String key, Object value) {
        // A null value is dropped, leaving any value already stored under the key unchanged.
        if (value != null) {
            MMKV store = getGroupStore(groupName);

            // The order of the checks picks the matching MMKV encode overload, and each cast
            // unboxes the wrapper type.
            if (value instanceof Boolean) {
                store.encode(key, (Boolean) value);
            } else if (value instanceof Integer) {
                store.encode(key, (Integer) value);
            } else if (value instanceof Long) {
                store.encode(key, (Long) value);
            } else if (value instanceof Float) {
                store.encode(key, (Float) value);
            } else if (value instanceof Double) {
                store.encode(key, (Double) value);
            } else if (value instanceof byte[]) {
                store.encode(key, (byte[]) value);
            } else if (value instanceof String) {
                store.encode(key, (String) value);
            } else {
                // Any other type reaches this branch, and nothing is written to the store.
                String reason = "the type of this value is not supported in MMKV,"
                        + "object: " + value.toString();
            }
        }
    }
}
