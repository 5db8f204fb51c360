/*
 * Holds one long expiry set by the constructor; it has no getter.
 */
package app.data.setting;

public class Expiry {

    public long expiry;

    public Expiry(long expiry) {
        this.expiry = expiry;
    }
}
