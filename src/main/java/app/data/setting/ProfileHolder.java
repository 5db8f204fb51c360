/*
 * Holds one CallRateInfo in the public profile field, with a getter and setter.
 */
package app.data.setting;

import app.call.CallRateInfo;

public class ProfileHolder {
    public CallRateInfo profile;

    public CallRateInfo getProfile() {
        return profile;
    }

    public void setProfile(CallRateInfo profile) {
        this.profile = profile;
    }
}
