/*
 * Plain mutable record of an app version, OS type, app type and feature flag, each written and
 * read through its own accessor with no checks.
 */
package me.elrania.app.im.appfeature;

public class AppFeatureInfo {

    private String mAppVersion;

    private int mOsType;

    /**
     * A long, so it holds 64 bits; the value is stored and returned unchanged.
     */
    private long mFeatureFlag;

    private int mAppType;

    public String getAppVersion() {
        return mAppVersion;
    }

    public void setAppVersion(String mAppVersion) {
        this.mAppVersion = mAppVersion;
    }

    public int getOsType() {
        return mOsType;
    }

    public void setOsType(int mOsType) {
        this.mOsType = mOsType;
    }

    public long getFeatureFlag() {
        return mFeatureFlag;
    }

    public void setFeatureFlag(long mFeatureFlag) {
        this.mFeatureFlag = mFeatureFlag;
    }

    public void setAppType(int appType) {
        this.mAppType = appType;

    }

    public int getAppType() {
        return mAppType;
    }
}
