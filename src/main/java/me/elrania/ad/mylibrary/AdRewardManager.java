/*
 * Keeps one lazily created, process-wide AdRewardManager that holds the Application given to it.
 * Its Builder stores that Application through init as soon as it is constructed. Each setter then
 * writes a debug flag or a user, device, country, token or IP string straight into the static
 * fields of DTConstant and returns the Builder so calls chain. Values take effect at once, since
 * there is no final build step.
 */
package me.elrania.ad.mylibrary;

import android.app.Application;

public class AdRewardManager {
    public volatile static AdRewardManager instance;

    public Application application;

    /**
     * Double-checked locking: the volatile field lets the first unlocked read see a fully built
     * object, and the second null check inside the lock stops two threads from both creating one.
     */
    public static AdRewardManager getInstance() {
        if (instance == null) {
            synchronized (AdRewardManager.class) {
                if (instance == null) {
                    instance = new AdRewardManager();
                }
            }
        }
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    public void init(Application application) {
        this.application = application;
    }


    public static class Builder {
        /**
         * Constructing a Builder already replaces the stored Application, even if no setter is
         * called afterwards.
         */
        public Builder(Application app) {
            AdRewardManager.getInstance().init(app);
        }

        public Builder setDebug(boolean debug) {
            DTConstant.DEVELOP_MODE = debug;
            return this;
        }

        public Builder setUserId(String userId) {
            DTConstant.USER_ID = userId;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            DTConstant.DEVICE_ID = deviceId;
            return this;
        }


        public Builder setCountryCode(String countryCode) {
            DTConstant.COUNTRY_CODE_ID = countryCode;
            return this;
        }

        public Builder setToken(String token) {
            DTConstant.TOKEN = token;
            return this;
        }

        public Builder setIp(String ip) {
            DTConstant.IP = ip;
            return this;
        }
    }

}
