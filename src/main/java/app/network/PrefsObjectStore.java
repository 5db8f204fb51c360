/*
 * Persists a Java-serializable object as a Base64 string in a named private SharedPreferences file
 * and reads it back. putObject serializes with ObjectOutputStream, encodes with NO_PADDING and
 * stores the text under the key; getObject decodes and deserializes it. Both swallow failures:
 * putObject prints the trace and stores nothing, and getObject returns null, the same result as a
 * missing key.
 */
package app.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PrefsObjectStore {

    public static void putObject(Context context, String preferenceName, String preferenceKey, Object obj) {
        // A null object leaves any previously stored value in place rather than clearing it.
        if (obj == null) {
            return;
        }
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            // Throws NotSerializableException when obj or anything it references is not
            // Serializable; the catch then leaves the preference untouched.
            oos.writeObject(obj);
            SharedPreferences prefs = context.getSharedPreferences(preferenceName,
                    Context.MODE_PRIVATE);
            String encodedObject = new String(Base64.encode(baos.toByteArray(), Base64.NO_PADDING));
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(preferenceKey, encodedObject);
            // apply writes to disk asynchronously, so this returns before the value is persisted,
            // though later reads in this process already see it.
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The ObjectOutputStream is closed first because it wraps baos.
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static Object getObject(Context context, String preferenceName, String preferenceKey) {
        Object obj = null;
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        try {
            SharedPreferences prefs = context.getSharedPreferences(preferenceName,
                    Context.MODE_PRIVATE);
            String encodedObject = prefs.getString(preferenceKey, null);
            if (encodedObject == null) {
                return null;
            } else {
                // Decodes with the same NO_PADDING flag putObject encodes with.
                byte[] bobject = Base64.decode(encodedObject.getBytes(), Base64.NO_PADDING);
                bais = new ByteArrayInputStream(bobject);
                ois = new ObjectInputStream(bais);
                // The caller must cast the result to the stored type.
                obj = ois.readObject();
                return obj;
            }
        } catch (Exception e) {
            // Malformed Base64, a corrupt stream or a class that can no longer be read all yield
            // null, indistinguishable from an absent key.
            return null;
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bais != null) {
                try {
                    bais.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
