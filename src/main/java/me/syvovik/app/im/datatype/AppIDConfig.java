package me.syvovik.app.im.datatype;

import java.io.Serializable;

/**
 * The app id and key of an ad network for this app.
 */
public class AppIDConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    public int adType;
    public String appId;
    public String appKey;
    public String identityKey;

    @Override
    public String toString() {
        return "AppIDConfig{" + "adType=" + adType + ", appId=" + appId + ", appKey=" + appKey
                + ", identityKey=" + identityKey + "}";
    }
}
