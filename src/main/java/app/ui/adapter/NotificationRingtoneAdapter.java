/*
 * Lists ringtone choices for one notification setting, plays a preview of the tapped one and saves
 * it as that setting's sound. The constructor picks the setting object, selectedItem, by key or
 * type, and picks the source list by audioType. Custom music and custom ringtones come from
 * MoreNotificationRingtoneMgr into ringtones, and any other audioType loads system sounds into
 * items. getCount, getItem and getView branch on audioType the same way. A row tap plays the sound
 * on one shared MediaPlayer. Only when playback starts without an exception does it store the
 * resource in selectedItem, save it and redraw the list.
 */
package app.ui.adapter;

import static me.elrania.app.im.notification.AudioResourceForNotification.AudioResourcesType.CustomMusic;
import static me.elrania.app.im.notification.AudioResourceForNotification.AudioResourcesType.CustomRingtone;
import static me.elrania.app.im.notification.AudioResourceForNotification.AudioResourcesType.SystemRingtone;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.core.NotificationSettings;
import app.resources.AppResources;
import app.talk.TalkManager;
import app.util.FileUris;
import app.util.MoreSettingsStore;
import i.a.a.a.notifysettings.CustomNotificationSettingCache;
import me.elrania.app.im.notification.AudioResourceForNotification;
import me.elrania.app.im.notification.CustomNotificationItem;
import me.elrania.app.im.notification.MoreNotificationRingtoneMgr;
import me.syvovik.app.im.log.TZLog;

public class NotificationRingtoneAdapter extends BaseAdapter{
    public class RingtoneViewHolder {
        public TextView defaultLabel;
        public TextView nameView;
        public RadioButton selectedView;
        public View dividerView;
    }

    public final String tag = NotificationRingtoneAdapter.class.getSimpleName();

    /**
     * System sounds; filled only when audioType is neither custom type.
     */
    public ArrayList<AudioResourceForNotification> items = new ArrayList<AudioResourceForNotification>();

    public Activity activity;

    /**
     * One player shared by every preview. playRingtone replaces it when reset is refused.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Notification category number. It chooses the settings object, filters the system sounds and
     * picks where a tap saves the choice.
     */
    public int type;
    public String key;
    public int audioType;

    /**
     * The setting being edited. Its audioResourceForNotification drives the selected mark and is
     * overwritten on each successful tap.
     */
    public CustomNotificationItem selectedItem;

    /**
     * Holds the custom music or custom ringtone list; it is never assigned in system mode.
     */
    public ArrayList<AudioResourceForNotification> ringtones;

    public NotificationRingtoneAdapter(Activity activity, int type, int mAudioType, String key, int sysMusicTypeSelectedPos) {
        this.activity = activity;
        this.type = type;
        this.key = key;
        this.audioType = mAudioType;

        // A non-empty key wins over type and reads from the per-key cache; sysMusicTypeSelectedPos
        // is used only in that lookup. Without a key, types 1, 2 and 3 take the contact, group and
        // custom items from NotificationSettings, and any other type is used only if TalkManager
        // holds an item for it.
        if (this.key != null && !this.key.equals("")) {
            selectedItem = CustomNotificationSettingCache.getInstance().getItemOrDefault(this.key, sysMusicTypeSelectedPos);
        } else if (this.type == 1) {
            selectedItem = NotificationSettings.getInstance().getContactItem();
        } else if (this.type == 2) {
            selectedItem = NotificationSettings.getInstance().getGroupItem();
        } else if (this.type == 3) {
            selectedItem = NotificationSettings.getInstance().getCustomItem();
        } else if (TalkManager.getInstance().hasNotificationItem(this.type)) {
            selectedItem = TalkManager.getInstance().getNotificationItem(this.type);
        }

        // audioType is compared with the enum ordinals, so callers pass the ordinal of an
        // AudioResourcesType value.
        if (audioType == CustomMusic.ordinal()) {
            ringtones = MoreNotificationRingtoneMgr.getInstance().getMusicList();
        } else if (audioType == CustomRingtone.ordinal()) {
            ringtones = MoreNotificationRingtoneMgr.getInstance().getRingtoneList();
        } else {
            loadSystemRingtones(type);
        }

        mediaPlayer = new MediaPlayer();
    }

    @Override
    public int getCount() {
        if (audioType == CustomMusic.ordinal()) {
            return ringtones.size();
        } else if (audioType == CustomRingtone.ordinal()) {
            return ringtones.size();
        } else {
            return items.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (audioType == CustomMusic.ordinal()) {
            return ringtones.get(position);
        } else if (audioType == CustomRingtone.ordinal()) {
            return ringtones.get(position);
        } else {
            return items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RingtoneViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(AppResources.LayoutRes2.more_notification_ringtone_item, null);
            viewHolder = new RingtoneViewHolder();
            viewHolder.defaultLabel = (TextView)convertView.findViewById(AppResources.IdRes.tv_default);
            viewHolder.nameView = (TextView)convertView.findViewById(AppResources.IdRes.tv_name);
            viewHolder.selectedView = (RadioButton)convertView.findViewById(AppResources.IdRes.iv_selected);
            viewHolder.dividerView = convertView.findViewById(AppResources.IdRes.item_divide_mid);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RingtoneViewHolder)convertView.getTag();
        }

        // Custom rows count as selected when their file path equals the selected item's path. The
        // mark uses INVISIBLE rather than GONE, so it keeps its space in the row.
        if (audioType == CustomMusic.ordinal() || audioType == CustomRingtone.ordinal()) {
            final AudioResourceForNotification resource = ringtones.get(position);
            viewHolder.nameView.setText(resource.mCustomAudioMetaData.name);
            viewHolder.defaultLabel.setVisibility(View.GONE);
            viewHolder.selectedView.setVisibility(View.INVISIBLE);
            if (resource.mCustomAudioMetaData.path.equals(selectedItem.audioResourceForNotification.mCustomAudioMetaData.path)) {
                viewHolder.selectedView.setVisibility(View.VISIBLE);
            }
            // The listener is set again on every bind, so a recycled row plays and saves the
            // resource of its current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        playRingtone(resource);
                    } catch (Exception e) {
                        TZLog.e(tag, "something wrong when play custom ringtone mediaplayer. e.toString() = " + e.toString());
                        Toast.makeText(activity,
                                activity.getString(AppResources.StringIds.error_play_audio),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Reached only after playback started; a failed preview shows a toast and
                    // leaves the selection and the saved settings unchanged.
                    selectedItem.audioResourceForNotification = resource;
                    // Save order: the per-key cache if a key is set, then TalkManager if it holds
                    // this type, then the general settings store.
                    if (key != null && !key.isEmpty()) {
                        CustomNotificationSettingCache.getInstance().saveItem(String.valueOf(key), selectedItem);
                    } else if (TalkManager.getInstance().hasNotificationItem(type)) {
                        TalkManager.getInstance().saveNotificationItem(type);
                    } else {
                        MoreSettingsStore.saveSettings(activity);
                    }
                    // Redraws the list so the selected mark moves to the tapped row.
                    notifyDataSetChanged();
                }
            });
        } else {
            final AudioResourceForNotification resource = items.get(position);
            viewHolder.nameView.setText(resource.mSystemAudioMetaData.name);
            viewHolder.defaultLabel.setVisibility(View.GONE);
            viewHolder.selectedView.setVisibility(View.INVISIBLE);

            // System rows are matched by mSystemAudioMetaData.position, not by object. The default
            // label follows the NotificationSettings item for this type and the mark follows
            // selectedItem, so a row can show both.
            if (NotificationSettings.getInstance().getItemByType(type).audioResourceForNotification.mSystemAudioMetaData.position == resource.mSystemAudioMetaData.position) {
                viewHolder.defaultLabel.setVisibility(View.VISIBLE);
            }

            if (selectedItem.audioResourceForNotification.mSystemAudioMetaData.position == resource.mSystemAudioMetaData.position) {
                viewHolder.selectedView.setVisibility(View.VISIBLE);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        playRingtone(resource);
                    } catch (Exception e) {
                        TZLog.e(tag, "something wrong when play system ringtone mediaplayer. e.toString() = " + e.toString());
                        Toast.makeText(activity,
                                activity.getString(AppResources.StringIds.error_play_audio),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    selectedItem.audioResourceForNotification = resource;
                    if (key != null && !key.isEmpty()) {
                        CustomNotificationSettingCache.getInstance().saveItem(String.valueOf(key), selectedItem);
                    } else if (TalkManager.getInstance().hasNotificationItem(type)) {
                        TalkManager.getInstance().saveNotificationItem(type);
                    } else {
                        MoreSettingsStore.saveSettings(activity);
                    }
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    /**
     * For types 4 and 5, entries at positions 0 and 7 are skipped; other types take the full list.
     * It appends without clearing, so a second call would add duplicate entries.
     */
    public final void loadSystemRingtones(int type) {
        ArrayList<AudioResourceForNotification> list = MoreNotificationRingtoneMgr.getInstance().getSystemRingtones(type);
        if (type == 4 || type == 5) {
            for (AudioResourceForNotification audioResourceForNotification : list) {
                int pos = audioResourceForNotification.mSystemAudioMetaData.position;
                if (pos != 0 && pos != 7) {
                    items.add(audioResourceForNotification);
                }
            }
        } else {
            items.addAll(list);
        }
    }

    public void playRingtone(AudioResourceForNotification audioResource) throws IOException {
        try{
            // The player is reset before every preview, whatever state it was left in. If reset is
            // not allowed in the current state, for example after release(), a fresh player replaces it.
            mediaPlayer.reset();
        } catch (IllegalStateException e){
            mediaPlayer = new MediaPlayer();
        }

        String path = null;
        Uri uri = null;

        if (audioResource.mAudioResourcesType == SystemRingtone) {
           path = "music file path = " + audioResource.mSystemAudioMetaData.name + ", position = " + audioResource.mSystemAudioMetaData.position;
            uri = Uri.parse("android.resource://"+activity.getResources().getResourceName(audioResource.mSystemAudioMetaData.res).replace(":","/"));
        } else {
            path = "music file path = " + audioResource.mCustomAudioMetaData.name + ", path = " + audioResource.mCustomAudioMetaData.path;
            // Custom sounds are files on disk, so their URI is built from the stored path through
            // FileUris.
            uri = FileUris.getFileUri(activity, new File(audioResource.mCustomAudioMetaData.path));
        }

        // prepare is synchronous, and an IOException or state error from these calls reaches the
        // click handler's catch before selectedItem is changed.
        mediaPlayer.setDataSource(activity, uri);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.prepare();
        mediaPlayer.start();
    }

    /**
     * Resets the player once a preview finishes, leaving it idle for the next playRingtone.
     */
    public MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            mediaPlayer.reset();
        }
    };

    /**
     * Frees the current player; the owner calls this when the list is no longer used.
     */
    public void release() {
        mediaPlayer.release();
    }
}
