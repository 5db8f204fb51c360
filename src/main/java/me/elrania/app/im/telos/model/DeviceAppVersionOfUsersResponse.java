/*
 * Carries a list of users, each with a device count, a default app type and per-device records of
 * push token, token version, app version and client version. Gson matches keys to these
 * capitalised field names as written. The one exception is the user-level AppType, which the
 * SerializedName annotation fills from AppTypeDefault. toString nests each user's and device's own
 * toString output and appends the parent's.
 */
package me.elrania.app.im.telos.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeviceAppVersionOfUsersResponse extends TelosBaseResponse {

    /**
     * Java reads User in a type position as the nested class and elsewhere as this field, so both
     * can share the name.
     */
    public List<User> User;

    public List<DeviceAppVersionOfUsersResponse.User> getUser() {
        return User;
    }

    public void setUser(List<DeviceAppVersionOfUsersResponse.User> User) {
        this.User = User;
    }

    @Override
    public String toString() {
        // The base class's toString is appended after the closing brace.
        return "DeviceAppVersionOfUsersResponse{" +
                "User=" + User +
                "} " + super.toString();
    }

    public static class User {

        public long UserId;
        /**
         * Stored as received. Nothing here checks it against the size of the Device list.
         */
        public int DeviceCount;
        /**
         * Filled from the AppTypeDefault key. Device.AppType has no annotation and maps from its
         * own field name.
         */
        @SerializedName("AppTypeDefault")
        public int AppType;
        public List<Device> Device;

        public long getUserId() {
            return UserId;
        }

        public void setUserId(long UserId) {
            this.UserId = UserId;
        }

        public int getDeviceCount() {
            return DeviceCount;
        }

        public void setDeviceCount(int DeviceCount) {
            this.DeviceCount = DeviceCount;
        }

        public int getAppType() {
            return AppType;
        }

        public void setAppType(int AppType) {
            this.AppType = AppType;
        }

        public List<Device> getDevice() {
            return Device;
        }

        public void setDevice(List<Device> Device) {
            this.Device = Device;
        }

        @Override
        public String toString() {
            return "User{" +
                    "UserId=" + UserId +
                    ", DeviceCount=" + DeviceCount +
                    ", AppType=" + AppType +
                    ", Device=" + Device +
                    '}';
        }

        public static class Device {

            public String DeviceId;
            public String PushMessageToken;
            public int TokenVersion;
            public String AppVersion;
            public int ClientVersion;
            /**
             * A boxed Integer, so it stays null when unset, and unboxing getAppType() to int then
             * throws NullPointerException. The setter takes an int and autoboxes it.
             */
            public Integer AppType;

            public String getDeviceId() {
                return DeviceId;
            }

            public void setDeviceId(String DeviceId) {
                this.DeviceId = DeviceId;
            }

            public String getPushMessageToken() {
                return PushMessageToken;
            }

            public void setPushMessageToken(String PushMessageToken) {
                this.PushMessageToken = PushMessageToken;
            }

            public int getTokenVersion() {
                return TokenVersion;
            }

            public void setTokenVersion(int TokenVersion) {
                this.TokenVersion = TokenVersion;
            }

            public String getAppVersion() {
                return AppVersion;
            }

            public void setAppVersion(String AppVersion) {
                this.AppVersion = AppVersion;
            }

            public int getClientVersion() {
                return ClientVersion;
            }

            public void setClientVersion(int ClientVersion) {
                this.ClientVersion = ClientVersion;
            }

            public Integer getAppType() {
                return AppType;
            }

            public void setAppType(int AppType) {
                this.AppType = AppType;
            }

            @Override
            public String toString() {
                return "Device{" +
                        "DeviceId='" + DeviceId + '\'' +
                        ", PushMessageToken='" + PushMessageToken + '\'' +
                        ", TokenVersion=" + TokenVersion +
                        ", AppVersion='" + AppVersion + '\'' +
                        ", ClientVersion=" + ClientVersion +
                        ", AppType=" + AppType +
                        '}';
            }
        }
    }
}
