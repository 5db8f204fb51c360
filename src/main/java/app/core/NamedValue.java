/*
 * Contract for an object that has a settable string key and a readable name.
 */
package app.core;

public interface NamedValue {
    String getKey();
    void setKey(String key);

    String getName();
}
