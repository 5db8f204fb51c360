/*
 * Shows one saved favorite message. onCreate looks the message up by the "message" intent key and
 * finishes if it is absent. Otherwise initViews shows the sender head image, name and date, and
 * adds a fragment that createFragment chooses by message type. The edit layout opens a popup with
 * forward and delete entries. Forward caches a media message and opens MessageForwardActivity with
 * its key; delete confirms through a two-button dialog first. The volume keys and the volume
 * control stream both use TpClient.getVolumeMode, so hardware volume acts on one stream.
 */
package me.elrania.app.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core.AppInfo;
import app.core.ChatManager;
import app.core.FavoriteMessageManager;
import app.dialog2.CustomDialog;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.ui.guide.PopupMenu;
import app.util.AudioUtility;
import app.util.DialogUtil;
import app.util.KeyboardUtil;
import app.util.MessageTools;
import app.util.TimeUtils;

import java.util.ArrayList;

import me.elrania.app.im.datatype.FavoriteMessage;
import me.elrania.app.im.datatype.message.DTSmsLocationMessage;
import me.elrania.app.im.datatype.message.DtLocationMessage;
import me.elrania.app.im.fragment.FavoriteMessageMapFragment;
import me.elrania.app.im.fragment.FavoriteMessageVoiceFragment;
import me.elrania.app.im.fragment.FavoriteMsgImageFragment;
import me.elrania.app.im.fragment.FavoriteMsgTextFragment;
import me.elrania.app.im.fragment.FavoriteMsgVideoFragment;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.message.DtS3LocationMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;

public class FavoriteMessageDetailActivity extends DTActivity implements View.OnClickListener {

    public View container;
    public View editLayout;
    /**
     * Set only in onCreate. Every other method dereferences it without a check, which holds
     * because onCreate returns before initViews when the lookup fails.
     */
    public FavoriteMessage favoriteMessage;

    // Picks the detail fragment by message type; unknown types get none
    public final Fragment createFragment() {
        Fragment fragment = null;
        Bundle arguments = new Bundle();
        // Each branch casts msg to the class it reads, so a type code paired with another class
        // would throw ClassCastException. Types 6, 19 and 92 get a video fragment, with the small
        // clip as ImagePath and the big clip as VideoPath, both resolved under the conversation
        // folder.
        switch (favoriteMessage.msg.getMsgType()) {
            case 6:
            case 19:
            case 92:
                fragment = new FavoriteMsgVideoFragment();
                DtSharingContentMessage videoMessage = (DtSharingContentMessage) favoriteMessage.msg;
                String smallImagePath = KeyboardUtil.getConversationFolder(videoMessage.getConversationUserId()) + videoMessage.getSmallClipName();
                String videoPath = KeyboardUtil.getConversationFolder(videoMessage.getConversationUserId()) + videoMessage.getBigClipName();
                arguments.putString("ImagePath", smallImagePath);
                arguments.putString("VideoPath", videoPath);
                break;
            case 3:
                // The three map branches differ only in the class they cast to. They pass
                // identical keys: latitude, longitude, zoom, whether the current user sent it, and
                // the small clip path.
                fragment = new FavoriteMessageMapFragment();
                DtLocationMessage locationMessage = (DtLocationMessage) favoriteMessage.msg;
                arguments.putDouble("Latitude", locationMessage.getLatitude());
                arguments.putDouble("Longitude", locationMessage.getLongitude());
                arguments.putInt("ZoomLevel", locationMessage.getZoomLevel());
                arguments.putBoolean("SentBySelf", locationMessage.isSentBySelf(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue()));
                arguments.putString("ImagePath", KeyboardUtil.getConversationFolder(locationMessage.getConversationUserId()) + locationMessage.getSmallClipName());
                break;
            case 18:
                fragment = new FavoriteMessageMapFragment();
                DTSmsLocationMessage smsLocationMessage = (DTSmsLocationMessage) favoriteMessage.msg;
                arguments.putDouble("Latitude", smsLocationMessage.getLatitude());
                arguments.putDouble("Longitude", smsLocationMessage.getLongitude());
                arguments.putInt("ZoomLevel", smsLocationMessage.getZoomLevel());
                arguments.putBoolean("SentBySelf", smsLocationMessage.isSentBySelf(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue()));
                arguments.putString("ImagePath", KeyboardUtil.getConversationFolder(smsLocationMessage.getConversationUserId()) + smsLocationMessage.getSmallClipName());
                break;
            case 93:
                fragment = new FavoriteMessageMapFragment();
                DtS3LocationMessage s3LocationMessage = (DtS3LocationMessage) favoriteMessage.msg;
                arguments.putDouble("Latitude", s3LocationMessage.getLatitude());
                arguments.putDouble("Longitude", s3LocationMessage.getLongitude());
                arguments.putInt("ZoomLevel", s3LocationMessage.getZoomLevel());
                arguments.putBoolean("SentBySelf", s3LocationMessage.isSentBySelf(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue()));
                arguments.putString("ImagePath", KeyboardUtil.getConversationFolder(s3LocationMessage.getConversationUserId()) + s3LocationMessage.getSmallClipName());
                break;
            case 2:
            case 17:
            case 91:
                fragment = new FavoriteMsgImageFragment();
                DtSharingContentMessage pictureMessage = (DtSharingContentMessage) favoriteMessage.msg;
                String imagePath = KeyboardUtil.getConversationFolder(pictureMessage.getConversationUserId()) + pictureMessage.getBigClipName();
                // The key here is lower-case "imagePath", unlike the "ImagePath" used by the video
                // and map branches.
                arguments.putString("imagePath", imagePath);
                break;
            case 1:
                fragment = new FavoriteMsgTextFragment();
                String content = favoriteMessage.msg.getContent();
                arguments.putString("content", content);
                break;
            case 9:
            case 336:
            case 592:
                fragment = new FavoriteMessageVoiceFragment();
                // The voice fragment receives msgId and senderId joined by a colon. For example,
                // id 55 from sender 7 gives "55:7".
                arguments.putString("message", favoriteMessage.msg.getMsgId() + ":" + favoriteMessage.msg.getSenderId());
                break;
        }
        // Any type not listed leaves fragment null, so the method returns null without setting
        // arguments and addFragment adds nothing.
        if (fragment != null) {
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    /**
     * Depends on favoriteMessage already being set. It ends by adding the type-specific fragment
     * into the container.
     */
    public final void initViews() {
        View v_back = findViewById(IdRes.v_back);
        TextView tv_time = (TextView) findViewById(IdRes.tv_time);
        ImageView iv_head = (ImageView) findViewById(IdRes.iv_head);
        TextView tv_name = (TextView) findViewById(IdRes.tv_name);
        container = findViewById(IdRes.container);
        editLayout = findViewById(IdRes.layout_edit);
        v_back.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        HeadImgMgr.getInstance().showMessageHeadImage(favoriteMessage.msg, iv_head);
        tv_name.setText(MessageTools.getMessageSenderName(favoriteMessage.msg));
        // Shows only the date part of the favorite's own timestamp, not the time.
        tv_time.setText(TimeUtils.formatDateOnly(favoriteMessage.timestamp));
        addFragment();
    }

    /**
     * The confirm button passes a one-element list holding this favorite to
     * FavoriteMessageManager.addFavoriteMessages, then dismisses the dialog and closes the screen.
     * Cancel only dismisses.
     */
    public final void showDeleteDialog() {
        CustomDialog.createWithNoteAndTwoButtons(this,
                getString(StringIds.info),
                getString(StringIds.favorite_delete_dialog_content),
                null,
                getString(StringIds.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<FavoriteMessage> list = new ArrayList<FavoriteMessage>();
                        list.add(favoriteMessage);
                        FavoriteMessageManager.getInstance().addFavoriteMessages(list);
                        dialog.dismiss();
                        finish();
                    }
                }, getString(StringIds.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    public final void forwardMessage() {
        boolean ret = false;
        // Type 592 is rejected with its own error dialog before any caching happens.
        if (favoriteMessage.msg.getMsgType() == 592) {
            DialogUtil.showMessageForwardErrorDialog(this, 592);
            return;
        } else if (MessageTools.hasMediaFile(favoriteMessage.msg)) {
            ret = true;
            ChatManager.getInstance().putCachedMessage(favoriteMessage.msg);
        }

        if (ret) {
            // The key from ChatManager.messageKey refers to the message cached just above and
            // travels as the contents extra.
            String contents = ChatManager.messageKey(favoriteMessage.msg);
            Intent intent = new Intent(this, MessageForwardActivity.class);
            intent.putExtra("contents", contents);
            startActivity(intent);
        } else {
            CustomDialog.createWithNoteAndPrimaryButton(this,
                    getString(StringIds.error),
                    getString(StringIds.message_forward_failed),
                    null,
                    getString(StringIds.ok),
                    null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_favorite_message_detail);
        // A null or unknown key makes findFavoriteMessage return null. The screen then logs the
        // key, finishes and skips initViews.
        String key = getIntent().getStringExtra("message");
        favoriteMessage = FavoriteMessageManager.getInstance().findFavoriteMessage(key);
        if (favoriteMessage == null) {
            TZLog.d("FavoriteMessageDetailActivity", "can not find favorite message by key: " + key);
            finish();
            return;
        }
        initViews();
        // Points the hardware volume at the same stream that onKeyDown adjusts.
        setVolumeControlStream(TpClient.getVolumeMode());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case IdRes.v_back:
                finish();
                break;
            case IdRes.layout_edit:
                showEditMenu();
                break;
        }
    }

    /**
     * Menu positions follow the titles array: 0 is forward and 1 is delete, so the switch must
     * stay in the same order. The menu is dismissed after either choice.
     */
    public final void showEditMenu() {
        String deleteTitle = getString(StringIds.delete);
        String[] titles = new String[]{
                getString(StringIds.forward),
                deleteTitle,
        };
        final PopupMenu menu = new PopupMenu(this);
        menu.addItems(titles, null);
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                switch (position) {
                    case 0:
                        forwardMessage();
                        break;
                    case 1:
                        showDeleteDialog();
                        break;
                }
                menu.dismiss();
            }
        });
        menu.showBelow(editLayout);
    }

    /**
     * Adds the fragment into IdRes.container with a plain commit. It is called from initViews
     * during onCreate, before any saved state exists.
     */
    public final void addFragment() {
        Fragment fragment = createFragment();
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().add(IdRes.container, fragment).commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both volume keys return true, so the default handling does not adjust volume a second
        // time. FLAG_SHOW_UI shows the system volume panel. All other keys go to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                AudioUtility.adjustVolume(TpClient.getVolumeMode(), AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                AudioUtility.adjustVolume(TpClient.getVolumeMode(), AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
