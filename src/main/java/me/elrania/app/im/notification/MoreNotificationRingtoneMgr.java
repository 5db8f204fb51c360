/*
 * Holds the notification sound choices: a fixed list of bundled sounds built from parallel name
 * and raw-resource arrays, plus lists of ringtone and music files found in the MediaStore external
 * audio table. The constructor, run through getInstance, builds the bundled list. The scanned
 * lists stay empty until a getter finds one empty and calls scanAudioFiles, which refills both at
 * once. createAudioResource turns one row shaped by PROJECTION into an item, both for the full
 * scan and for the single-path lookup in findAudioResource. The getters return the held lists
 * themselves, so callers see later rescans.
 */
package me.elrania.app.im.notification;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import app.resources.RawResIds;
import app.resources.StringIds;

import java.io.File;
import java.util.ArrayList;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

public class MoreNotificationRingtoneMgr {
    /**
     * Created lazily by getInstance on its first call and reused after that; nothing here resets
     * it.
     */
    public static MoreNotificationRingtoneMgr instance;
    public static final String TAG = "MoreNotificationRingtoneMgr";
    /**
     * Both lists start empty and are only cleared and refilled by scanAudioFiles; an item flagged
     * as both ringtone and music sits in both lists.
     */
    public ArrayList<AudioResourceForNotification> ringtoneList = new ArrayList<AudioResourceForNotification>();
    public ArrayList<AudioResourceForNotification> musicList = new ArrayList<AudioResourceForNotification>();
    /**
     * Null only until loadSystemRingtones runs, which the constructor does; each call replaces it
     * with a new list.
     */
    public ArrayList<AudioResourceForNotification> systemRingtones;
    /**
     * names and resIds are parallel: entry i of names labels the raw resource at entry i of
     * resIds, and both are read by the same position.
     */
    public String[] names;
    public int[] resIds;

    public MoreNotificationRingtoneMgr() {
        loadSystemRingtones();
    }

    public static MoreNotificationRingtoneMgr getInstance() {
        if (instance == null) {
            instance = new MoreNotificationRingtoneMgr();
        }

        return instance;
    }

    public void loadSystemRingtones() {
        Application application = DTApplication.getInstance();
        String strum = application.getString(StringIds.more_notification_ringtone_strum);
        String elrania = application.getString(StringIds.more_notification_ringtone_elrania);
        String doorbell = application.getString(StringIds.more_notification_ringtone_doorbell);
        String doorbell2 = application.getString(StringIds.more_notification_ringtone_doorbell2);
        String talk_arrived = application.getString(StringIds.more_notification_ringtone_talk_arrived);
        String metal_rap = application.getString(StringIds.more_notification_ringtone_metal_rap);
        String water_drop = application.getString(StringIds.more_notification_ringtone_water_drop);
        String invite_sound = application.getString(StringIds.more_notification_ringtone_invite_sound);
        String digital = application.getString(StringIds.more_notification_ringtone_digital);
        String stop_recording = application.getString(StringIds.more_notification_ringtone_stop_recording);
        String stop_recording2 = application.getString(StringIds.more_notification_ringtone_stop_recording2);
        String ambiguous = application.getString(StringIds.more_notification_ringtone_ambiguous);
        String message_received = application.getString(StringIds.more_notification_ringtone_message_received);
        String shake = application.getString(StringIds.more_notification_ringtone_shake);
        String ding = application.getString(StringIds.more_notification_ringtone_ding);
        String tri_tone = application.getString(StringIds.more_notification_ringtone_tri_tone);
        String light_ding = application.getString(StringIds.more_notification_ringtone_light_ding);
        String glass = application.getString(StringIds.more_notification_ringtone_glass);
        String horn = application.getString(StringIds.more_notification_ringtone_horn);
        String alarm = application.getString(StringIds.more_notification_ringtone_alarm);
        String beep = application.getString(StringIds.more_notification_ringtone_beep);
        String telegraph = application.getString(StringIds.more_notification_ringtone_telegraph);
        String tweet = application.getString(StringIds.more_notification_ringtone_tweet);
        String light_horn = application.getString(StringIds.more_notification_ringtone_light_horn);
        String busy = application.getString(StringIds.more_notification_ringtone_busy);
        String accepted = application.getString(StringIds.more_notification_ringtone_accepted);
        String light_ringing = application.getString(StringIds.more_notification_ringtone_light_ringing);
        String alert = application.getString(StringIds.more_notification_ringtone_alert);
        String start_recording = application.getString(StringIds.more_notification_ringtone_start_recording);
        String calypso = application.getString(StringIds.more_notification_ringtone_calypso);
        String error = application.getString(StringIds.more_notification_ringtone_error);
        // This order sets each sound's position and must stay aligned with resIds below, which has
        // the same 31 entries.
        names = new String[]{strum, elrania, doorbell, doorbell2,
                talk_arrived, metal_rap, water_drop, invite_sound, digital,
                stop_recording, stop_recording2, ambiguous, message_received, shake,
                ding, tri_tone, light_ding, glass, horn, alarm, beep, telegraph, tweet,
                light_horn, busy, accepted, light_ringing, alert, start_recording, calypso, error};

        resIds = new int[]{RawResIds.s1, RawResIds.s2, RawResIds.s3, RawResIds.s4,
                RawResIds.s5, RawResIds.begin_talk, RawResIds.talk_auto_stop, RawResIds.invite, RawResIds.kt132,
                RawResIds.end_record, RawResIds.end_video_record, RawResIds.jbl_ambiguous, RawResIds.received_message, RawResIds.shake,
                RawResIds.sim_toolkit_positive_ack, RawResIds.sms_received1, RawResIds.sms_received2, RawResIds.sms_received3,
                RawResIds.sms_received4, RawResIds.sq_alarm, RawResIds.sq_beep_beep, RawResIds.telegraph, RawResIds.tweet_sent, RawResIds.ussd,
                RawResIds.vc_ended, RawResIds.vc_invitation_accepted, RawResIds.vc_ringing, RawResIds.alarm, RawResIds.begin_record, RawResIds.calypso,
                RawResIds.ct_error};

        // An anonymous ArrayList subclass whose initializer reads names and resIds, so both arrays
        // must be assigned before this point. Each item's position equals its index: for example,
        // the item at index 3 has position 3 and plays resIds[3].
        systemRingtones = new ArrayList<AudioResourceForNotification>() {{
            for (int i = 0; i < names.length; i++) {
                AudioResourceForNotification item = new AudioResourceForNotification();
                item.mAudioResourcesType = AudioResourceForNotification.AudioResourcesType.SystemRingtone;
                item.mSystemAudioMetaData.name = names[i];
                item.mSystemAudioMetaData.res = resIds[i];
                item.mSystemAudioMetaData.position = i;
                add(item);
            }
        }};
    }

    /**
     * Reloads the arrays if they are missing, then indexes without a bounds check, so a position
     * outside 0 to resIds.length - 1 throws ArrayIndexOutOfBoundsException.
     */
    public int getResId(int position) {
        if (resIds == null) {
            loadSystemRingtones();
        }

        return resIds[position];
    }

    /**
     * Works like getResId but returns the label; out-of-range positions throw in the same way.
     */
    public String getName(int position) {
        if (names == null) {
            loadSystemRingtones();
        }

        return names[position];
    }

    /**
     * An empty list triggers a full rescan, which also refills ringtoneList; if the device has no
     * matching music, every call queries MediaStore again.
     */
    public ArrayList<AudioResourceForNotification> getMusicList() {
        if (musicList == null || musicList.size() == 0) {
            scanAudioFiles(DTApplication.getInstance());
        }

        return musicList;
    }

    /**
     * Works like getMusicList: an empty ringtone list starts a rescan that also replaces the music
     * list.
     */
    public ArrayList<AudioResourceForNotification> getRingtoneList() {
        if (ringtoneList == null || ringtoneList.size() == 0) {
            scanAudioFiles(DTApplication.getInstance());
        }

        return ringtoneList;
    }

    /**
     * Returns the held list, which is rebuilt only when it is missing or empty.
     */
    public ArrayList<AudioResourceForNotification> getSystemRingtones(int from) {
        if (systemRingtones == null || systemRingtones.size() == 0) {
            loadSystemRingtones();
        }

        return systemRingtones;
    }

    /**
     * Returns null instead of throwing for a negative index or one past the end; with 31 entries,
     * pos 30 gives the last sound and pos 31 gives null.
     */
    public AudioResourceForNotification getSystemRingtone(int pos) {
        if (pos < 0) {
            return null;
        }

        if (systemRingtones == null || systemRingtones.size() == 0) {
            loadSystemRingtones();
        }

        if (systemRingtones != null && pos >= systemRingtones.size()) {
            return null;
        }
        return systemRingtones.get(pos);
    }

    /**
     * createAudioResource and the path checks read these columns by index: 0 display name, 1 file
     * path, 2 ringtone flag, 3 music flag.
     */
    public static final String[] PROJECTION = {
            MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA, MediaStore.Audio.Media.IS_RINGTONE,
            MediaStore.Audio.Media.IS_MUSIC
    };

    /**
     * Reads the cursor's current row by column position. A row flagged as both ringtone and music
     * ends up typed CustomMusic because the music check runs last; a row with neither flag keeps
     * the item's default type.
     */
    public final AudioResourceForNotification createAudioResource(Cursor cursor) {
        AudioResourceForNotification item = new AudioResourceForNotification();
        item.mCustomAudioMetaData.name = cursor.getString(0);
        item.mCustomAudioMetaData.path = cursor.getString(1);
        item.mCustomAudioMetaData.isRingtone = (cursor.getInt(2) > 0);
        item.mCustomAudioMetaData.isMusic = (cursor.getInt(3) > 0);
        if (item.mCustomAudioMetaData.isRingtone)
            item.mAudioResourcesType = AudioResourceForNotification.AudioResourcesType.CustomRingtone;
        if (item.mCustomAudioMetaData.isMusic)
            item.mAudioResourcesType = AudioResourceForNotification.AudioResourcesType.CustomMusic;
        return item;
    }

    /**
     * Looks up one file by its exact stored path in the external audio table and uses only the
     * first matching row. Returns null for a null or empty path, no match, a null stored path, a
     * file that is missing, hidden or a directory, or a null display name.
     */
    public AudioResourceForNotification findAudioResource(Context context, String filePath) {
        if (filePath == null || "".equals(filePath)) {
            return null;
        }
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            cursor = contentResolver.query(uri, PROJECTION, "_data=?", new String[]{filePath}, null);
            if (cursor == null || cursor.getCount() <= 0) {
                return null;
            }
            cursor.moveToFirst();
            String path = cursor.getString(1);
            if (path == null) {
                return null;
            }
            File f = new File(path);
            if (!f.exists() || f.isHidden() || f.isDirectory()) {
                return null;
            }
            String name = cursor.getString(0);
            if (name == null) {
                return null;
            }

            return createAudioResource(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Replaces the contents of both lists with the rows of the whole external audio table that
     * pass the filters below; the list objects themselves are kept.
     */
    public void scanAudioFiles(Context context) {
        // Cleared first so a rescan never keeps stale entries; an early return or exception leaves
        // only what was added before it.
        ringtoneList.clear();
        musicList.clear();

        Cursor cursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            cursor = contentResolver.query(uri, PROJECTION, null, null, null);
            if (cursor == null || cursor.getCount() <= 0) {
                return;
            }

            cursor.moveToFirst();
            // Inside this do-while, continue jumps to the moveToNext condition, so skipped rows
            // still advance the cursor.
            do {
                String path = cursor.getString(1);
                if (path == null) {
                    continue;
                }
                File f = new File(path);
                if (!f.exists() || f.isHidden() || f.isDirectory()) {
                    continue;
                }

                // Checked for each row after the file checks; if external storage is not mounted,
                // the whole scan stops with whatever was already collected.
                String state = Environment.getExternalStorageState();
                if (!state.equals(Environment.MEDIA_MOUNTED)) {
                    return;
                }

                // Keeps only paths whose lowercase form contains ringtone, music, sound or media,
                // since the plural forms are already covered by the singular ones. For example, a
                // file under /storage/emulated/0/Music passes, while one under
                // /storage/emulated/0/Download is skipped unless its name contains one of these
                // words.
                if (!f.getAbsolutePath().toLowerCase().contains("ringtones")
                        && !f.getAbsolutePath().toLowerCase().contains("ringtone")
                        && !f.getAbsolutePath().toLowerCase().contains("musics")
                        && !f.getAbsolutePath().toLowerCase().contains("music")
                        && !f.getAbsolutePath().toLowerCase().contains("sounds")
                        && !f.getAbsolutePath().toLowerCase().contains("sound")
                        && !f.getAbsolutePath().toLowerCase().contains("media")) {
                    continue;
                }

                // Skips a file whose name equals the stored display name of an item already in
                // either list. The comparison is case-sensitive, and the loops do not stop at the
                // first match.
                boolean flag = false;
                for (AudioResourceForNotification audioResourceForNotification : ringtoneList) {
                    if (audioResourceForNotification.mCustomAudioMetaData.name.equals(f.getName())) {
                        flag = true;
                    }
                }

                if (flag) {
                    continue;
                }

                for (AudioResourceForNotification audioResourceForNotification : musicList) {
                    if (audioResourceForNotification.mCustomAudioMetaData.name.equals(f.getName())) {
                        flag = true;
                    }
                }

                if (flag) {
                    continue;
                }

                // Rows with a null display name are skipped, so every stored name the duplicate
                // checks compare against is non-null.
                String name = cursor.getString(0);
                if (name == null) {
                    continue;
                }

                AudioResourceForNotification item = createAudioResource(cursor);

                // A row with both flags goes into both lists; a row with neither flag is logged
                // but kept in neither.
                if (item.mCustomAudioMetaData.isRingtone) {
                    ringtoneList.add(item);
                }

                if (item.mCustomAudioMetaData.isMusic) {
                    musicList.add(item);
                }

                TZLog.i(TAG, "AudioResourceForNotification = " + item.toString());
            } while (cursor.moveToNext());

            String.format("mMusicList.size() = %d, mRingtoneList.size() = %d", musicList.size(),
                    ringtoneList.size());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closes the cursor unless it is already closed, covering the normal end, the early
            // returns and exceptions.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
