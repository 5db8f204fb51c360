package me.syvovik.app.im.datatype;

import java.io.Serializable;

/**
 * How much the user may still buy, the most, and until when.
 */
public class QuotaInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int availableQuota;
    public int maxQuota;
    public int expiration;

    @Override
    public String toString() {
        return "QuotaInfo{" + "availableQuota=" + availableQuota + ", maxQuota=" + maxQuota
                + ", expiration=" + expiration + "}";
    }
}
