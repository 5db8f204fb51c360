package me.elrania.app.im.androidkeystore;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import me.elrania.app.im.manager.DTApplication;

/**
 * A small key/value store for secrets such as the device id. This base class keeps the entries in
 * the app's private preferences (Base64) and is always unlocked; KeyStoreClient overrides
 * retrieve, store and getState to use the system keystore service instead.
 */
public class KeyStore {
    public enum State {
        UNLOCKED, LOCKED, UNINITIALIZED
    }

    private static final String PREFS = "dt_keystore";
    private static final KeyStore INSTANCE = new KeyStore();

    public static KeyStore getInstance() {
        return INSTANCE;
    }

    protected KeyStore() {
    }

    public State state() {
        return getState();
    }

    public byte[] get(String key) {
        return retrieve(key);
    }

    public boolean put(String key, byte[] value) {
        return store(key, value);
    }

    public State getState() {
        return State.UNLOCKED;
    }

    /**
     * The stored bytes, or null when the key has none.
     */
    public byte[] retrieve(String key) {
        if (key == null) {
            return null;
        }
        String value = prefs().getString(key, null);
        if (value == null) {
            return null;
        }
        try {
            return Base64.decode(value, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public boolean store(String key, byte[] bytes) {
        if (key == null || bytes == null) {
            return false;
        }
        return prefs().edit().putString(key, Base64.encodeToString(bytes, Base64.NO_WRAP)).commit();
    }

    public boolean delete(String key) {
        return key != null && prefs().edit().remove(key).commit();
    }

    public boolean contains(String key) {
        return key != null && prefs().contains(key);
    }

    private static SharedPreferences prefs() {
        return DTApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
