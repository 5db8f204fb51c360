/*
 * Shows another user's name, public id, country and photo, and sends them an invite with an
 * optional message of at most 100 characters. onCreate binds the views first, because
 * loadIntentData then uses sendLayout and photoView, and it reads the user from intent extras.
 * When the name, country code or public id is missing, the activity uses the cached profile, or
 * requests a download and keeps sending disabled until onResultReceived gets a successful
 * event-276 response. applyProfileInfo copies a profile into userInfo, and showUserInfo renders
 * it, preferring a saved contact's name and photo. The listener registered in onCreate is removed
 * in onDestroy.
 */
package me.elrania.app.im.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.ChatEventDispatcher;
import app.core.ContactUtil;
import app.core.InviteFriendManager;
import app.core.MyProfileManager;
import app.core.ResponseCallback;
import app.core.UnblockUserManager;
import app.data.setting.LongValueHolder;
import app.invite.InviteFriendUtil;
import user.profile.UserProfileCache;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.CountryCodes;
import app.util.KeyboardUtil;

import org.greenrobot.eventbus.EventBus;

import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.syvovik.app.im.datatype.DTDownloadProfileResponse;
import me.syvovik.app.im.datatype.DTUserProfileInfo;
import me.syvovik.app.im.log.TZLog;

public class InviteElraniaUserActivity extends DTActivity implements View.OnClickListener, ResponseCallback {
    public static final String TAG = InviteElraniaUserActivity.class.getSimpleName();

    /**
     * Mutable holder for the displayed user; -1 in countryCode or elraniaId marks a value the
     * intent didn't supply.
     */
    public class UserInfo {
        public String name;
        public int countryCode;
        public long elraniaId;
        public long userId;
        public boolean isFollowList;
    }

    public UserInfo userInfo;
    public ImageView photoView;
    public EditText msgEdit;
    public TextView nameView;
    public TextView idView;
    public TextView countryView;
    public LinearLayout sendLayout;

    public final void loadIntentData() {
        userInfo = new UserInfo();
        userInfo.name = getIntent().getStringExtra("invite elrania user user info display name");
        userInfo.countryCode = getIntent().getIntExtra("invite elrania user user info country code", -1);
        userInfo.elraniaId = getIntent().getLongExtra("invite elrania user user info public id", -1);
        userInfo.userId = getIntent().getLongExtra("invite elrania user user info user id", -1);
        userInfo.isFollowList = getIntent().getBooleanExtra("invite elrania user user info is follow list", false);

        boolean getProfile = false;
        // Any gap triggers the profile lookup: a null or empty name, or the -1 defaults returned
        // when the country code or public id extra is absent. userId itself is not checked, so a
        // missing user id is looked up as -1.
        if (userInfo.name == null || userInfo.name.equals("") || userInfo.countryCode == -1 || userInfo.elraniaId == -1) {
            getProfile = true;
        }

        if (getProfile) {
            DTUserProfileInfo userProfileInfo = UserProfileCache.getInstance().getProfile(userInfo.userId);
            if (userProfileInfo == null) {
                requestProfile(userInfo.userId);
                // Sending stays off until a download response with error code 0 arrives;
                // onErrorReceived does nothing, so a failed download leaves it disabled.
                sendLayout.setEnabled(false);
                return;
            } else {
                applyProfileInfo(photoView, userProfileInfo); return;
            }
        } else {
            showUserInfo(photoView, userInfo);
        }
    }

    public final void requestProfile(long userId) {
        InviteFriendManager.getInstance().sendDownloadProfileCmd(userId);
    }

    public final void applyProfileInfo(ImageView photoView, DTUserProfileInfo userProfileInfo) {
        userInfo.elraniaId = userProfileInfo.elraniaID;
        try {
            // address_country holds the country code as text; a value that doesn't parse as an
            // integer is logged and replaced by 1.
            userInfo.countryCode = Integer.parseInt(userProfileInfo.address_country);
        } catch (NumberFormatException e) {
            TZLog.i(TAG, e.toString());
            userInfo.countryCode = 1;
        }
        userInfo.name = userProfileInfo.fullName;
        showUserInfo(photoView, userInfo);
    }

    public final void initViews() {
        sendLayout = (LinearLayout) findViewById(IdRes.invite_elrania_user_send_layout);
        sendLayout.setOnClickListener(this);
        findViewById(IdRes.invite_elrania_user_back).setOnClickListener(this);
        photoView = (ImageView) findViewById(IdRes.invite_elrania_user_photo);
        msgEdit = (EditText) findViewById(IdRes.invite_elrania_user_msg);
        nameView = (TextView) findViewById(IdRes.invite_elrania_user_name);
        idView = (TextView) findViewById(IdRes.invite_elrania_user_id);
        countryView = (TextView) findViewById(IdRes.invite_elrania_user_country);
        msgEdit.setHint(getString(StringIds.invite_elrania_user_send_msg_default_text, MyProfileManager.getMyProfile().fullName));
        TextWatcher desTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the message at 100 characters: pasting 150 characters keeps the first 100
                // and puts the cursor at the end. The setText call fires this watcher again, but
                // the length is then 100, so it stops there.
                if (s.toString().length() >= 101) {
                    String content = s.toString();
                    getMsgEdit(InviteElraniaUserActivity.this).setText(content.substring(0, 100));
                    getMsgEdit(InviteElraniaUserActivity.this).setSelection(100);
                }
            }
        };
        msgEdit.addTextChangedListener(desTextWatcher);
    }

    public final void showUserInfo(ImageView photoView, UserInfo userInfo) {
        String countryCode = String.valueOf(userInfo.countryCode);
        // Maps the numeric code to an ISO region and then to a display name; the fallback of 1
        // from applyProfileInfo also goes through here.
        String iso = CountryCodes.getIsoForCode(countryCode);
        String countryName = CountryCodes.getCountryNameForIso(iso);
        ContactListItemModel model = ContactUtil.getLatestContactItem(userInfo.userId);
        // Without a saved contact the profile data is used. Only an empty name, not a null one,
        // switches to showing the public id as the name and hiding the id and country rows.
        if (model == null) {
            if ("".equals(userInfo.name)) {
                nameView.setText("" + userInfo.elraniaId);
                idView.setVisibility(View.GONE);
                countryView.setVisibility(View.GONE);
            } else {
                nameView.setText(userInfo.name);
                idView.setText(String.valueOf(userInfo.elraniaId));
                countryView.setText(countryName);
            }
            HeadImgMgr.getInstance().loadUserHeadImg(userInfo.userId, HeadImgMgr.HeaderType.Elrania, photoView, userInfo.name);
        } else {
            // A saved contact overrides the profile name and supplies its own photo source, while
            // the id and country still come from userInfo.
            nameView.setText(model.getContactNameForUI());
            idView.setText(String.valueOf(userInfo.elraniaId));
            countryView.setText(countryName);
            HeadImgMgr.getInstance().loadContactHeadImg(model.getContactId(), model.getUserId(), model.getSocialID(), model.getPhotoUrl(), photoView);
        }
    }

    public final void sendInvite(long userId) {
        // When the helper shows its unblock dialog and returns true, nothing is sent.
        if (UnblockUserManager.showUnblockDialog(this, userId)) {
            return;
        }

        String inviteText = msgEdit.getEditableText().toString().trim();
        TZLog.i(TAG, "invite content = " + inviteText);

        // The target user id is posted on the default EventBus, wrapped in a LongValueHolder,
        // before the invite goes out.
        LongValueHolder holder = new LongValueHolder();
        holder.setValue(userId);
        EventBus.getDefault().post(holder);

        InviteFriendUtil.inviteFriendDirect(this, userId,
                false, inviteText, true);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if(viewId == IdRes.invite_elrania_user_back) {
            finish();
            KeyboardUtil.hideSoftInput(this);
        } else if (viewId == IdRes.invite_elrania_user_send_layout) {
            sendInvite(userInfo.userId);
            KeyboardUtil.hideSoftInput(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes2.activity_invite_elrania_user);
        initViews();
        loadIntentData();

        ChatEventDispatcher.getInstance().registerListener(276, this);
    }

    @Override
    public void onDestroy() {
        ChatEventDispatcher.getInstance().unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public void onResultReceived(int eventType, Object eventArg) {
        // Only event 276 is handled; its argument is cast to a profile-download response, and
        // error code 0 is treated as success.
        if (eventType == 276) {
            DTDownloadProfileResponse resp = (DTDownloadProfileResponse) eventArg;
            if (resp.getErrCode() == 0) {
                DTUserProfileInfo userProfileInfo = resp.profileInfo;
                applyProfileInfo(photoView, userProfileInfo);
                sendLayout.setEnabled(true);
            }
        }
    }

    @Override
    public void onErrorReceived(int eventType, Object eventArg) {}

    /**
     * Static accessor the text watcher uses to reach msgEdit.
     */
    public static EditText getMsgEdit(InviteElraniaUserActivity activity) {
        return activity.msgEdit;
    }
}
