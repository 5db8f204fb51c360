/*
 * Handles two server responses from ChatEventDispatcher: a profile upload result and a head image
 * update result. After a successful upload it stores the latest profile version code in
 * ContactManager and AppInfo, persists that code and saves the current profile to the database.
 * Whatever the outcome, it broadcasts PROFILE_UPDATED and posts a success or failure name on the
 * EventBus. The head image result is only logged.
 */
package app.data.setting;

import android.content.Intent;

import app.callhistory.db.DBContactManager;
import app.core.AppInfo;
import app.core.ContactManager;
import app.core.MyProfileManager;
import app.core.ChatEventDispatcher;
import app.core.ResponseCallback;
import app.util.BroadcastActions;
import app.util.LocalInfoPrefs;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.DTUpdateMyHeadImgResponse;
import me.syvovik.app.im.datatype.DTUploadMyProfileResponse;
import me.syvovik.app.im.log.TZLog;

public class ProfileUploadHandler implements ResponseCallback {
    public ProfileUploadHandler() {
        ChatEventDispatcher.getInstance().registerListener(274, this);
        ChatEventDispatcher.getInstance().registerListener(514, this);
    }

    @Override
    public void onResultReceived(int type, Object value) {
        switch (type) {
            case 274: {
                DTUploadMyProfileResponse response = (DTUploadMyProfileResponse) value;
                if (response.getErrCode() == 0) {
                    // AppInfo.setMaxContacts receives its value from
                    // ContactManager.profileVersionCode, so that field must be set first.
                    ContactManager.profileVersionCode = response.LatestProfileVerCode;
                    AppInfo.getInstance().setMaxContacts(ContactManager.profileVersionCode);
                    LocalInfoPrefs.saveLocalProfileVersionCode();
                    DBContactManager.saveUserProfile(MyProfileManager.getMyProfile());
                }
                // The broadcast is also sent on failure, so receivers cannot take it to mean the
                // upload succeeded.
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.PROFILE_UPDATED));

                Name name = new Name();
                if (response.getErrCode() == 0) {
                    name.setName("FACEBOOK_BIND_UPLOAD_MYPROFILE_SUCCESS");
                } else {
                    name.setName("FACEBOOK_BIND_UPLOAD_MYPROFILE_FAILED");
                }
                org.greenrobot.eventbus.EventBus.getDefault().post(name);
                break;
            }
            case 514: {
                DTUpdateMyHeadImgResponse headImageResponse = (DTUpdateMyHeadImgResponse) value;
                TZLog.d("ProfileEvent", "on update my head image " + headImageResponse.toString());
                break;
            }
        }
    }

    @Override
    public void onErrorReceived(int type, Object value) {
    }
}
