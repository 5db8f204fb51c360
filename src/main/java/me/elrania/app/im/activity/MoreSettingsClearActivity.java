/*
 * Shows how much storage chat messages and temporary files use, and lets the user wipe call
 * history, all messages, voice messages or cached temp files. Sizes are gathered on DbWriteThread
 * by loadMessageSizes, which posts a MessageSizesEvent. The main-thread subscriber for that event
 * stores the four category sizes, sums them and redraws the labels through updateSizeViews. Each
 * delete path on this screen does its database work off the main thread and ends by posting a
 * NoopModel, whose subscriber calls refreshSizes so the shown numbers follow the deletion. The
 * activity registers with EventBus in onCreate and unregisters in onDestroy, while the video and
 * photo rows open separate screens instead of deleting here.
 */
package me.elrania.app.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.call.CallManager;
import app.call.recording.CallRecordingDataMgr;
import app.cache.store.CallHistoryManager;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.conversation.PrivateNumberSmsCloseAdCache;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.DbMessageManager;
import app.callhistory.db.DbWriteThread;
import app.dialog2.CustomDialog;
import app.im.base.core.event.MessageSizesEvent;
import app.data.setting.NoopModel;
import app.core.AppInfo;
import app.core.BlockCallManager;
import app.core.BlockInboundSmsManager;
import app.core.ChatManager;
import app.core.NetUsageManager;
import app.core.ResponseCallback;
import app.core.UnreadManager;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringIds;
import app.task.SaveMessagesTask;
import app.util.AdsCacheCleaner;
import app.settings.AppConstants;
import app.util.AppStorage;
import app.util.FilePathUtil;
import app.im.base.core.util.MessageQueryUtil;
import app.util.MoreUsagePrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implementing View.OnClickListener lets a single onClick serve every row, dispatching on the
 * clicked view's id.
 */
public class MoreSettingsClearActivity extends DTActivity implements View.OnClickListener, ResponseCallback {
    public LinearLayout backLayout;
    public RelativeLayout clearHistoryLayout;
    public RelativeLayout allMessagesLayout;
    public TextView allMessagesSizeView;
    public RelativeLayout videoMessagesLayout;
    public TextView videoMessagesSizeView;
    public RelativeLayout photoMessagesLayout;
    public TextView photoMessagesSizeView;
    public RelativeLayout voiceMessagesLayout;
    public TextView voiceMessagesSizeView;
    public RelativeLayout tempFilesLayout;
    public TextView tempFilesSizeView;
    public Resources res;

    /**
     * Filled from AdsCacheCleaner.getAdsCacheSize on the calling thread, unlike the message sizes
     * below, which arrive asynchronously.
     */
    public long tempFilesSize = 0;

    /**
     * Written only by the MessageSizesEvent subscriber, so these stay 0 until the first event
     * arrives; until then the size labels are hidden and the video, photo and voice rows ignore
     * clicks.
     */
    public long videoSize = 0;
    public long photoSize = 0;
    public long voiceSize = 0;
    public long textSize = 0;
    /**
     * Sum of the video, voice, photo and text sizes; when it is 0, updateSizeViews hides every
     * message size label regardless of the category values.
     */
    public long totalSize = 0;

    /**
     * Codes returned by getFileType and compared in computeFolderSizeByType; in this class only
     * TYPE_VOICE is passed in for a folder scan.
     */
    public int TYPE_UNKNOWN = 0;
    public int TYPE_IMAGE = 1;
    public int TYPE_VIDEO = 2;
    public int TYPE_VOICE = 3;
    /**
     * Suffixes are compared against the lower-cased file name, so they must stay lower case to
     * match anything.
     */
    public String[] IMG_EXTENSIONS = { ".jpg", ".jpeg", ".png", ".bmp" };
    public String[] VIDEO_EXTENSIONS = { ".3gp", ".mp4", ".flv" };
    /**
     * Unlike the other two arrays, these are full name endings rather than bare extensions, so a
     * file counts as voice only when its name ends with one of these two strings.
     */
    public String[] VOICE_EXTENSIONS = { "voe-msg.tmp", "voe-msg-2.tmp" };

    /**
     * Routes every row to this activity's onClick; it must run after the views are looked up in
     * onCreate, or these calls hit null fields.
     */
    public final void setClickListeners() {
        backLayout.setOnClickListener(this);
        clearHistoryLayout.setOnClickListener(this);
        allMessagesLayout.setOnClickListener(this); 
        videoMessagesLayout.setOnClickListener(this);
        photoMessagesLayout.setOnClickListener(this);
        voiceMessagesLayout.setOnClickListener(this);
        tempFilesLayout.setOnClickListener(this); 
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsLogger.getInstance().logScreenView("more_settings_chat_setting");
        setContentView(LayoutRes.more_settings_clear_detail);
        
        // find all views
        backLayout = (LinearLayout)findViewById(IdRes.more_settings_clear_back);
        clearHistoryLayout = (RelativeLayout)findViewById(IdRes.clear_all_history);
        allMessagesLayout = (RelativeLayout)findViewById(IdRes.clear_detail_all_messages); 
        allMessagesSizeView = (TextView)findViewById(IdRes.clear_all_messages_size);
        videoMessagesLayout = (RelativeLayout)findViewById(IdRes.clear_detail_video_messages);
        videoMessagesSizeView = (TextView)findViewById(IdRes.clear_video_messages_size);
        photoMessagesLayout = (RelativeLayout)findViewById(IdRes.clear_detail_photo_messages);
        photoMessagesSizeView = (TextView)findViewById(IdRes.clear_photo_messages_size);
        voiceMessagesLayout = (RelativeLayout)findViewById(IdRes.clear_detail_voice_messages);
        voiceMessagesSizeView = (TextView)findViewById(IdRes.clear_voice_messages_size);

        tempFilesLayout = (RelativeLayout)findViewById(IdRes.clear_detail_tempfiles_messages);
        tempFilesSizeView = (TextView)findViewById(IdRes.clear_temp_files_size);
       
        res = getResources();
        getBaseContext();
        // set click listeners
        setClickListeners();
        
        // load message sizes from database
        loadMessageSizes();
        // update views with the message sizes
        updateSizeViews();
        
        // load temp files size.
        loadTempFilesSize();
        // loadMessageSizes above only posts work to DbWriteThread, so the updateSizeViews call
        // before this still sees zero sizes and hides the labels until the event arrives; the temp
        // file size, by contrast, is read synchronously, so this label is right at once.
        updateTempFilesSizeView();
        
        // Registers both onEventMainThread subscribers; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this); 
    }
    
    /**
     * Resets the network usage counters and empties the saved and current stats in memory, then
     * persists that emptied state through MoreUsagePrefs so it survives a restart.
     */
    public final void clearUsageStats()
    {
        NetUsageManager.getInstance().resetAllStats();
        NetUsageManager.getInstance().getSavedStats().clear();
        NetUsageManager.getInstance().getCurrentStats().clear();
        MoreUsagePrefs.saveUsage(DTApplication.getInstance().getBaseContext());
    }
    
    /**
     * Clears the in-memory call history list first, then the matching database rows and all call
     * participants; the boolean arguments are passed exactly as shown.
     */
    public final void clearCallHistoryData() {
        //this method will only clear call history
        CallHistoryManager.getInstance().getHistoryItems().clear();

        AppInfo.getInstance().updateOpen(false);

        BlockCallManager.getInstance().clearBlockCalls(true);

        DatabaseHelper.getInstance().deleteCallHistory(false);
        DatabaseHelper.getInstance().deleteAllCallParticipants();
    }

    public final void clearCallRecordings()
    {
        CallRecordingDataMgr.getInstance().clearAllRecordings();
    }
    /**
     * Message removal is posted to DbWriteThread and finishes later, while the unread count reset
     * runs immediately on the calling thread.
     */
    public final void clearAllMessages()
    {
        clearConversationMessages();
        UnreadManager.getInstance().resetCounts();
    }

    // Clears all conversations and their messages.
    public void clearConversationMessages() {
        // Everything runs on DbWriteThread so database reads and writes stay off the main thread;
        // UI-facing changes go back through postOnMain, a broadcast and an EventBus event.
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Conversation> conversationList = ConversationManager.getInstance().getConversationList();
                // With no conversations nothing is cleared, and neither the broadcast nor the
                // NoopModel is sent, so this path does not trigger a size refresh.
                if (conversationList == null || conversationList.isEmpty()) {
                    return;
                }
                // Gathers the messages of every conversation before ConversationManager.clear runs
                // below, so SaveMessagesTask still receives them afterwards.
                ArrayList<DTMessage> savedToFileMsgs = new ArrayList<DTMessage>();
                for (Conversation conversation : conversationList) {
                    DatabaseHelper.getInstance().resetConversationTimestamp(conversation);
                    
                    if(!conversation.isGroup()) {
                        int conversationType=conversation.getConversationType();
                        if(conversationType==3) { // if it's Private SMS Conversation, delete its cache
                            PrivateNumberSmsCloseAdCache.getInstance().remove(conversation.getConversationId());
                        }
                        else if(conversationType==10) {
                            // delete blocked msg caches:
                            DatabaseHelper.getInstance().getDatabase().delete("BlockedInboundSms","blockType = ?",new String[] {String.valueOf("1")});
                            // The blocked-message cache in memory is reset on the main thread,
                            // after its database rows have been deleted here on the worker thread.
                            DTApplication.getInstance().postOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    BlockInboundSmsManager.getInstance().setBlockedMessagesCache(null);
                                }
                            });
                        }
                    }
                    
                    // Looks the live conversation up by user id, not conversation id, and drops
                    // its last, extra, latest and pending message references so no preview of
                    // cleared content remains.
                    Conversation convsInLive = ConversationManager.getInstance().getConversationById(conversation.getUserId());
                    // set last message to null
                    convsInLive.setLastMessage(null);
                    // set extra message to null
                    convsInLive.setExtra(null);
                    
                    convsInLive.setLatestMessage(null);
                    convsInLive.setPendingMessage(null);
                    
                    // update unread num table
                    Integer unreadNum = UnreadManager.getInstance().getUnreadNum(convsInLive.getConversationId());
                    // Counters are adjusted only for a positive unread count; the same count is
                    // removed from both the message tally and the voice tally.
                    if(unreadNum != null && unreadNum > 0){
                        UnreadManager.getInstance().deleteUnreadMsgNum(convsInLive.getConversationId(), unreadNum);
                        UnreadManager.getInstance().deleteVoiceNum(convsInLive.getConversationId(), unreadNum);
                    }
                   
                    // Read before the manager is cleared; a null or empty result adds nothing to
                    // the list handed to SaveMessagesTask.
                    ArrayList<DTMessage> dtMessages = DbMessageManager.getMessagesByConversation(convsInLive.getConversationId());
                    if(dtMessages != null && !dtMessages.isEmpty()){
                        savedToFileMsgs.addAll(dtMessages);
                    }

                }
                // Must come after the loop, because the loop still reads conversations from the
                // manager.
                ConversationManager.getInstance().clear();
                
                if(!savedToFileMsgs.isEmpty()) {
                    SaveMessagesTask task = new SaveMessagesTask();
                    // The task gets an array of three lists: the first holds the collected
                    // messages and the other two are null.
                    task.execute(new ArrayList[]{savedToFileMsgs, null, null});
                }

                // Tells other components that the conversations changed, then posts NoopModel so
                // this screen's subscriber refreshes the sizes on the main thread.
                DTApplication.getInstance().sendBroadcast(new Intent(AppConstants.ACTION_CONVERSATION_CHANGED));
                EventBus.getDefault().post(new NoopModel());
            }
        });
    }
    
    @Override
    public void onClick(View view) {
        // Each branch matches one row id found in onCreate; a click on any other view does
        // nothing.
        if (view.getId() == IdRes.more_settings_clear_back) {
            this.finish();
        } else if (view.getId() == IdRes.clear_all_history) {
            // While a call is in progress, history clearing is refused and only an OK notice is
            // shown.
            if (CallManager.getInstance().getCurrentCall() != null) {
                CustomDialog.createWithNoteAndPrimaryButton(this, res
                        .getString(StringIds.warning), res
                        .getString(StringIds.more_clear_history_while_calling), null, res.getString(StringIds.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                
            } else {
                // Only the second button, labelled yes, runs the clearing; the first just
                // dismisses.
                CustomDialog.createWithNoteAndTwoButtons(this, res
                        .getString(StringIds.warning), res
                        .getString(StringIds.clear_call_history_warning), null, res.getString(StringIds.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, res.getString(StringIds.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears usage stats, call history, recordings and then messages;
                                // the first three finish on the calling thread, while message
                                // clearing is posted to DbWriteThread and completes later.
                                dialog.dismiss();
                                // clear usage (called minutes) in settings
                                clearUsageStats();
                                // clear call history
                                clearCallHistoryData();
                                // clear call recording
                                clearCallRecordings();
                                // clear messages
                                clearAllMessages();
                            }
                        });
                
            }
        } else if (view.getId() == IdRes.clear_detail_all_messages) {
            // clear all messages
            if (CallManager.getInstance().getCurrentCall() != null) {
                CustomDialog.createWithNoteAndPrimaryButton(this, res.getString(StringIds.warning), res.getString(StringIds.more_clear_history_while_calling),
                        null, res.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            } else {
                 // Inserts the formatted totalSize into the warning's format string. The value
                 // comes from the last MessageSizesEvent, so it can lag behind the database if a
                 // load is still pending.
                 String warning_content = String.format(res.getString(StringIds.clear_all_messages_warning), FilePathUtil.formatSize(totalSize));
                 
                 CustomDialog.createWithNoteAndTwoButtons(this, res.getString(StringIds.warning), 
                         warning_content, null, res.getString(StringIds.delete),
                         new DialogInterface.OnClickListener() {
                             public void onClick(DialogInterface dialog, int which) {
                                 dialog.dismiss();
                                 // Clears the message records kept by CallHistoryManager before
                                 // removing the messages themselves.
                                 CallHistoryManager.getInstance().clearMessageRecords();
                                 clearAllMessages();
                             }
                         }, res.getString(StringIds.cancel),
                         new DialogInterface.OnClickListener() {
                             public void onClick(DialogInterface dialog, int which) {
                                 dialog.dismiss();
                             }
                         });
            }
        } else if (view.getId() == IdRes.clear_detail_video_messages) {
            // Opens the detail screen only when there is video content; at size 0 the click is
            // ignored, and the photo row below follows the same rule.
            if (videoSize > 0) {
                Intent intent = new Intent(MoreSettingsClearActivity.this, MoreSettingsVideoLoadActivity.class);
                startActivity(intent);
            }
        } else if (view.getId() == IdRes.clear_detail_photo_messages) {
            if (photoSize > 0) {
                Intent intent = new Intent(MoreSettingsClearActivity.this, MoreSettingsPhotoLoadActivity.class);
                startActivity(intent);
            }
        } else if (view.getId() == IdRes.clear_detail_voice_messages) {
            // clear voice message
            if (voiceSize > 0) {
                // Voice messages are deleted here directly after confirmation, unlike video and
                // photo; a voiceSize of 0 makes the click do nothing.
                String warning_content = String.format(res.getString(StringIds.clear_voice_messages_warning), FilePathUtil.formatSize(voiceSize));
                CustomDialog.createWithNoteAndTwoButtons(this, res.getString(StringIds.warning), 
                        warning_content, null, res.getString(StringIds.delete),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                DbWriteThread.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Re-queries voice messages at confirm time instead of
                                        // trusting the shown size; if none are found nothing is
                                        // deleted and no refresh is posted.
                                        ArrayList<DTMessage> voiceMsgs = MessageQueryUtil.getVoiceMessages();
                                        if( voiceMsgs == null || voiceMsgs.isEmpty())
                                            return;
                                        // remove from database table
                                        DatabaseHelper.getInstance().deleteMessages(voiceMsgs);
                                        // Rows are deleted before the loop, so
                                        // isConversationEmpty, which queries the same table, sees
                                        // each conversation without its deleted voice messages.
                                        ConversationManager.getInstance().deleteMessageFiles(voiceMsgs);
                                        for (DTMessage dtMessage : voiceMsgs) {
                                            String conversationId = dtMessage.getConversationId();
                                            // Once no message row is left for the conversation,
                                            // its cached last and extra messages are cleared so
                                            // the list shows no preview of deleted content.
                                            if (isConversationEmpty(dtMessage.getConversationId())) {
                                                Conversation newConversation = ConversationManager.getInstance().getConversationById(dtMessage.getConversationUserId());
                                                newConversation.setLastMessage(null);
                                                // set extra message to null
                                                newConversation.setExtra(null);
                                            }
                                            // Also removes each message from ChatManager, whether
                                            // or not its conversation became empty.
                                            ChatManager.getInstance().deleteMessageByUser(dtMessage);
                                        }
                                        // NoopModel makes this screen call refreshSizes on the
                                        // main thread, after the broadcast-free database work
                                        // above.
                                        EventBus.getDefault().post(new NoopModel());
                                        DTApplication.getInstance().sendBroadcast(new Intent(AppConstants.ACTION_CONVERSATION_CHANGED));
                                    }
                                });
                            }
                        }, res.getString(StringIds.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        } else if (view.getId() == IdRes.clear_detail_tempfiles_messages) {
            // Temp-file clearing is offered even during a call and even when the shown size is 0.
            CustomDialog.createWithNoteAndTwoButtons(this, res.getString(StringIds.clear_temp_files_warning_titile), 
                    res.getString(StringIds.clear_temp_files_warning_content), null, res.getString(StringIds.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            clearTempFiles();
                        }
                    }, res.getString(StringIds.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            
        }
    }

    /**
     * Cleans the ad cache on a background thread; onPostExecute runs back on the main thread,
     * where updating the label is allowed.
     */
    private class AsyncTaskForTempFiles extends AsyncTask<Integer, Void, Void> {
        @Override
        public Void doInBackground(final Integer... pos) {
            AdsCacheCleaner.cleanAdsCache();
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Reads the cache size again after cleaning so the label reflects what is left.
            refreshTempFilesSize();
        }
    }
    
    public final void clearTempFiles() {
        AsyncTaskForTempFiles task = new AsyncTaskForTempFiles();
        // Passes three null Integers, which doInBackground never reads.
        task.execute(null, null, null);
    }

    /**
     * Category labels are only looked at when totalSize is nonzero; each is hidden at 0 and
     * otherwise shown with its formatted size. For example, video 0 and photo 500,000 hide the
     * video label and show the photo label, while the all-messages label shows the total.
     */
    public final void updateSizeViews() {
        if (totalSize == 0) {
            allMessagesSizeView.setVisibility(View.GONE);
            videoMessagesSizeView.setVisibility(View.GONE);
            photoMessagesSizeView.setVisibility(View.GONE);
            voiceMessagesSizeView.setVisibility(View.GONE);
        } else {
            allMessagesSizeView.setVisibility(View.VISIBLE);
            String formatedSize = FilePathUtil.formatSize(totalSize);
            allMessagesSizeView.setText(formatedSize);
            if (videoSize == 0) {
                videoMessagesSizeView.setVisibility(View.GONE);
            } else {
                videoMessagesSizeView.setVisibility(View.VISIBLE);
                formatedSize = FilePathUtil.formatSize(videoSize);
                videoMessagesSizeView.setText(formatedSize);
            }
            if (photoSize == 0) {
                photoMessagesSizeView.setVisibility(View.GONE);
            } else {
                photoMessagesSizeView.setVisibility(View.VISIBLE);
                formatedSize = FilePathUtil.formatSize(photoSize);
                photoMessagesSizeView.setText(formatedSize);
            }
            if (voiceSize == 0) {
                voiceMessagesSizeView.setVisibility(View.GONE);
            } else {
                voiceMessagesSizeView.setVisibility(View.VISIBLE);
                formatedSize = FilePathUtil.formatSize(voiceSize);
                voiceMessagesSizeView.setText(formatedSize);
            }
        }
    }

    /**
     * A size of 0 hides the label; any other size only sets the text and leaves the visibility as
     * it was.
     */
    public final void updateTempFilesSizeView() {
        if (tempFilesSize == 0) {
            tempFilesSizeView.setVisibility(View.GONE);
        } else {
            String formatedSize = FilePathUtil.formatSize(tempFilesSize);
            tempFilesSizeView.setText(formatedSize);
        }
    }

    /**
     * Estimates text storage by adding up the encoded byte length of the content, longitude and
     * latitude columns over every dt_message row, with null or empty values adding nothing. For
     * example, content "hi", longitude "12.5" and an empty latitude add 2 + 4 = 6 bytes.
     */
    public final long getTextMessageSize() {
        String sql = "select content,longitude,latitude from dt_message ;";
        Cursor cursor = DatabaseHelper.getInstance().getDatabase().rawQuery(sql, null);
        if (cursor == null) {
            return 0;
        }
        long textSize = 0;
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                cursor.close();
                return 0;
            }
            while (cursor.moveToNext()) {
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
                String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
                if (content != null && !content.isEmpty()) {
                    // getBytes uses the platform default charset, so under UTF-8 a character such
                    // as é counts as 2 bytes, not 1.
                    textSize += content.getBytes().length;
                }
                if (longitude != null && !longitude.isEmpty()) {
                    textSize += longitude.getBytes().length;
                }
                if (latitude != null && !latitude.isEmpty()) {
                    textSize += latitude.getBytes().length;
                }
            }
        }
        cursor.close();
        return textSize;
    }
    

    /**
     * Returns true when the query gives no cursor or no rows for the conversation; any cursor it
     * gets is closed before returning.
     */
    public final boolean isConversationEmpty(String conversationId) {
        String sql = "select * from dt_message where conversationId = ? ;";
        Cursor cursor = DatabaseHelper.getInstance().getDatabase().rawQuery(sql, new String[] { conversationId });
        if (cursor == null) {
            return true;
        }
        if (cursor.getCount() == 0) {
            if (!cursor.isClosed()) {
                cursor.close();
            }
            return true;
        } else {
            cursor.close();
            return false;
        }
    }
    
    /**
     * Recursively sums the lengths of files below folder whose names getFileType maps to type; a
     * null folder, or one whose listing returns null, adds 0. For example, a.jpg of 100 bytes plus
     * sub/x-voe-msg.tmp of 200 bytes, scanned for TYPE_VOICE, gives 200.
     */
    public final long computeFolderSizeByType(File folder, int type) {
        long size = 0;
        
        if (folder != null) {
            File[] files = folder.listFiles();
            if (files == null) {
                return 0;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    size += computeFolderSizeByType(files[i], type);
                } else {
                    int fileType = getFileType(files[i].getName());
                    if (fileType != type) {
                        continue;
                    }
                    size += files[i].length();
                }
            }
        }
        
        return size;
    }
    
    /**
     * The first match wins, with image suffixes checked before video and voice. "Clip.MP4"
     * lowercases to "clip.mp4" and returns TYPE_VIDEO, while null, empty or unmatched names give
     * TYPE_UNKNOWN.
     */
    public final int getFileType(final String filename) {        
        if (filename == null || "".equals(filename)) {
            return TYPE_UNKNOWN;
        }
        
        int ret = TYPE_UNKNOWN;
        
        String filenameLow = filename.toLowerCase();
        
        for (int i = 0; i < IMG_EXTENSIONS.length; i++) {
            if (filenameLow.endsWith(IMG_EXTENSIONS[i])) {
                return TYPE_IMAGE;
            }
        }
        
        for (int i = 0; i < VIDEO_EXTENSIONS.length; i++) {
            if (filenameLow.endsWith(VIDEO_EXTENSIONS[i])) {
                return TYPE_VIDEO;
            }
        }
        
        for (int i = 0; i < VOICE_EXTENSIONS.length; i++) {
            if (filenameLow.endsWith(VOICE_EXTENSIONS[i])) {
                return TYPE_VOICE;
            }
        }
        
        return ret;
    }

    // sum of the big clip sizes of the photo messages
    public final long getPhotoSize() {
        List<DTMessage> photoMsgs = MessageQueryUtil.getPhotoMessages();
        if (photoMsgs == null) {
            return 0;
        }
        
        long size = 0;
        for (int i = 0; i < photoMsgs.size(); i++) {
            DTMessage photoMsg = photoMsgs.get(i);
            int msgType = photoMsg.getMsgType();
            // Only message types 2, 17 and 91 are counted, each cast to DtSharingContentMessage to
            // read its big clip size; other messages from the query add nothing, and a null list
            // gives 0.
            if (msgType == 2 || msgType == 17 
                    || msgType == 91) {
                DtSharingContentMessage message = (DtSharingContentMessage)photoMsg;
                size += message.getBigClipSize();
            }
        }

        return size;
    }

    // sum of the big clip sizes of the video messages
    public final long getVideoSize() {
        List<DTMessage> videoMsgs = MessageQueryUtil.getVideoMessages();
        if (videoMsgs == null) {
            return 0;
        }
        
        long size = 0;
        for (int i = 0; i < videoMsgs.size(); i++) {
            DTMessage videoMsg = videoMsgs.get(i);
            int msgType = videoMsg.getMsgType();
            // Only message types 6, 19 and 92 are counted here, each cast to
            // DtSharingContentMessage; any other type is skipped, and a null list gives 0.
            if (msgType == 6 || msgType == 19 
                    || msgType == 92) {
                DtSharingContentMessage message = (DtSharingContentMessage)videoMsg;
                size += message.getBigClipSize();
            }
        }

        return size;
    }

    /**
     * Computes all four sizes on DbWriteThread and hands them to the main thread in one event
     * instead of touching views here. Voice size comes from scanning message files on disk, while
     * the other three come from database content.
     */
    public final void loadMessageSizes() {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                MessageSizesEvent orderedTriplet = new MessageSizesEvent();
                File recordingsFolder = new File(AppStorage.messagePath);
                // The field order must match the subscriber: firstValue is video, secondValue
                // photo, thirdValue voice and fourthValue text.
                orderedTriplet.fourthValue = getTextMessageSize();
                ArrayList<DTMessage> voiceMsgs = MessageQueryUtil.getVoiceMessages();
                // The folder is scanned only while the database still holds voice messages;
                // otherwise the voice size is 0 even if matching files remain on disk.
                if (voiceMsgs != null && !voiceMsgs.isEmpty()) {
                    orderedTriplet.thirdValue = computeFolderSizeByType(recordingsFolder, TYPE_VOICE);
                } else {
                    orderedTriplet.thirdValue = 0;
                }
                orderedTriplet.secondValue = getPhotoSize();
                orderedTriplet.firstValue = getVideoSize();
                EventBus.getDefault().post(orderedTriplet);
            }
        });
        
    }
    public final void loadTempFilesSize() {
        tempFilesSize = AdsCacheCleaner.getAdsCacheSize();
    }
    
    /**
     * updateSizeViews redraws right away with the previous sizes; the fresh values replace them
     * when the posted event arrives.
     */
    public final void refreshSizes() {
        loadMessageSizes();
        updateSizeViews();        
    }
    
    public final void refreshTempFilesSize() {
        loadTempFilesSize();
        updateTempFilesSizeView();
    }

    @Override
    public void onResultReceived(int requestId, Object result) {
    }

    @Override
    public void onErrorReceived(int requestId, Object error) {
    } 

    /**
     * Fires on the main thread after each delete path posts a NoopModel, so the size labels can be
     * updated safely from here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NoopModel model) {
        refreshSizes();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Reloads sizes each time the screen becomes visible, such as on return from the video or
        // photo screens, where content may have been deleted.
        refreshSizes();
    }

    @Override
    public void onDestroy() {
        EventBus eventBus = EventBus.getDefault();
        // Unregistering stops events from reaching the views of a destroyed activity.
        eventBus.unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageSizesEvent event) {
        videoSize = event.firstValue;
        photoSize = event.secondValue;
        voiceSize = event.thirdValue;
        textSize = event.fourthValue;
        
        // For example, 2,000,000 video + 500,000 photo + 100,000 voice + 4,000 text bytes give a
        // totalSize of 2,604,000, which also feeds the all-messages warning text.
        totalSize = videoSize + voiceSize + photoSize + textSize;
        updateSizeViews();
    }
}
