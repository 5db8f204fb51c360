package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.ContactUtil;
import app.core.MyProfileManager;
import app.invite.InviteFriendUtil;
import app.resources.StringIds;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.invite.InviteFriendMgr;
import me.syvovik.app.im.datatype.DTUserItem;
import me.syvovik.app.im.log.TZLog;

/**
 * The dialog shown when somebody asks to be our friend: their head image, name and greeting, with
 * Accept and Reject. Accepting sends the agreement and pairs with the requester, or first asks for
 * our own profile name when we have none; either choice clears the pending request.
 * InviteFriendManager calls refreshHeadImage once the requester's head image has been fetched.
 */
public class FriendRequestReceivedController {
    private static final String TAG = "FriendRequestReceived";

    private final Activity activity;
    private final Dialog dialog;
    private final String name;
    private final long userId;
    private final long publicId;
    private final String isoCode;
    private final String sayHelloMsg;
    private ImageView headView;

    public FriendRequestReceivedController(Activity activity, int theme, String name, long userId, long publicId) {
        this(activity, theme, name, userId, publicId, null, null);
    }

    public FriendRequestReceivedController(Activity activity, int theme, String name, long userId, long publicId,
                                           String isoCode, String sayHelloMsg) {
        this.activity = activity;
        this.name = name;
        this.userId = userId;
        this.publicId = publicId;
        this.isoCode = isoCode;
        this.sayHelloMsg = sayHelloMsg;
        this.dialog = new Dialog(activity, theme);
        dialog.setContentView(buildView());
    }

    private View buildView() {
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(activity);
        title.setText(StringIds.friend_request_received_title);
        title.setTextSize(18);
        root.addView(title);

        headView = new ImageView(activity);
        int size = (int) (64 * density);
        LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(size, size);
        headParams.topMargin = pad / 2;
        root.addView(headView, headParams);
        refreshHeadImage(false);

        TextView nameView = new TextView(activity);
        nameView.setText(TextUtils.isEmpty(name) ? String.valueOf(publicId) : name);
        nameView.setTextSize(16);
        nameView.setGravity(Gravity.CENTER);
        root.addView(nameView);

        TextView messageView = new TextView(activity);
        messageView.setGravity(Gravity.CENTER);
        if (!TextUtils.isEmpty(sayHelloMsg)) {
            messageView.setText(sayHelloMsg);
        } else {
            messageView.setText(StringIds.friend_request_received_hint);
        }
        root.addView(messageView);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button reject = new Button(activity);
        reject.setText(StringIds.reject);
        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReject();
            }
        });
        Button accept = new Button(activity);
        accept.setText(StringIds.accept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAccept();
            }
        });
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        buttons.addView(reject, half);
        buttons.addView(accept, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = pad;
        root.addView(buttons, buttonsParams);
        return root;
    }

    public void onAccept() {
        TZLog.i(TAG, "accept friend request of " + userId);
        String myName = MyProfileManager.getMyProfile() == null ? null : MyProfileManager.getMyProfile().getFullName();
        if (TextUtils.isEmpty(myName)) {
            InviteFriendUtil.showInputProfileNameActivity(activity, userId, publicId, name);
        } else {
            // As the friend requests list's accept: the agreement, then a buddy pair when there is
            // no contact for this user yet.
            InviteFriendUtil.sendAgreeToBeFriend(String.valueOf(userId), false);
            if (ContactUtil.getLatestContactItem(userId) == null) {
                InviteFriendUtil.setupBuddyPair2(new DTUserItem(userId, publicId, name));
            }
        }
        InviteFriendMgr.getInstance().handleMultiDeviceSynMsg(userId, true);
        dismiss();
    }

    public void onReject() {
        TZLog.i(TAG, "reject friend request of " + userId);
        InviteFriendMgr.getInstance().handleMultiDeviceSynMsg(userId, false);
        dismiss();
    }

    /**
     * Shows the requester's head image, the HD one once it has been fetched.
     */
    public void refreshHeadImage(boolean isHdImage) {
        if (headView != null) {
            HeadImgMgr.getInstance().displayHeadImage(userId, HeadImgMgr.HeaderType.Elrania, headView, name);
        }
    }

    public void show() {
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                TZLog.w(TAG, "dismiss after the window went away");
            }
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setCancelOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public long getUserId() {
        return userId;
    }

    public long getPublicId() {
        return publicId;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public String getName() {
        return name;
    }
}
