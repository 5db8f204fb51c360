/*
 * Keeps an in-memory map of downloaded user profiles keyed by user ID, shared through one instance
 * built when InstanceHolder is first initialized; putProfile replaces any earlier profile with the
 * same ID.
 */
package user.profile;

import java.util.HashMap;

import me.syvovik.app.im.datatype.DTUserProfileInfo;

public class UserProfileCache {

    public HashMap<Long, DTUserProfileInfo> profilesByUserId = new HashMap<Long, DTUserProfileInfo>();

    public static class InstanceHolder {
        public static final UserProfileCache instance = new UserProfileCache();

        public static UserProfileCache getInstance() {
            return instance;
        }
    }

    public static UserProfileCache getInstance() {
        return InstanceHolder.getInstance();
    }

    public DTUserProfileInfo getProfile(long userId) {
        return profilesByUserId.get(userId);
    }

    public void putProfile(DTUserProfileInfo profile) {
        profilesByUserId.put(profile.getUserID(), profile);
    }
}
