/*
 * Lets the user pick a chat background from a grid, where the first cell means no background
 * (selection -1) and cell n selects background index n-1. Tapping a background whose stored path
 * is absent or begins with the manager's default prefix asks for confirmation, then runs
 * BackgroundDownloadTask off the main thread while a delayed message 1 acts as a timeout. The task
 * and the timeout both report to the shared handler, which either keeps the new selection or
 * restores previousId. currentId, previousId and awaitingDownload are shared by the click
 * listeners, the handler and the task. Done stores currentId and its path and returns RESULT_OK,
 * while Back only saves the settings and finishes.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import app.dialog2.CustomDialog;
import app.core.AppInfo;
import app.core.ChatSettingMgr;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.ui.adapter.ChatBgAdapter;
import app.util.CallConfig;
import app.util.DialogUtil;
import app.util.ImageTools;

import java.io.InputStream;

import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.NetworkMonitor;

public class MoreSettingsChatSettingSelectBgActivity extends DTActivity implements View.OnClickListener{
    /**
     * Holds this activity, set in onCreate before setupViews, so the anonymous listeners and the
     * adapter can use it as a context.
     */
    public DTActivity activity;
    /**
     * The most recently started download; onDestroy cancels it if it has not finished.
     */
    public BackgroundDownloadTask downloadTask;
    public LinearLayout backButton;
    public LinearLayout doneButton;
    public GridView bgGridView;
    public ChatBgAdapter bgAdapter;
    // 0 = started, 1 = destroyed
    public int activityStatus = 0;
    /**
     * Selected background index, or -1 for none; grid position p shows index p-1, so position 0
     * matches -1.
     */
    public int currentId = -1;
    /**
     * Selection from before the current download began, restored when message 1 reports a failure
     * or timeout.
     */
    public int previousId = -1;
    // True from the start of a download until its first message 1 has been handled
    public boolean awaitingDownload = false;

    // Message codes: 1 = timeout or download failure, 2 = download finished, 3 = refresh selection
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    TZLog.d("MoreSettingsChatSettingSelectBgActivity", "TIME_OUT...activityStatus=" + activityStatus);
                    // Only the first message 1 of a download rolls back; a later one is ignored.
                    if(!awaitingDownload) {
                        break;
                    }
                    // Clearing the flag and dropping queued message 1s means that whichever of the
                    // timeout or a task failure comes second has no effect.
                    awaitingDownload = false;
                    handler.removeMessages(1);
                    currentId = previousId;
                    // After onDestroy the selection is still rolled back, but no view or dialog is
                    // touched.
                    if(activityStatus == 0) {
                        bgAdapter.setSelectedPosition(currentId);
                        bgAdapter.notifyDataSetChanged();
                        DialogUtil.showBackgroundFailedDialog(activity);
                    }
                    break;
                case 2:
                    TZLog.d("MoreSettingsChatSettingSelectBgActivity", "DOWN_OK...");
                    // Cancels the pending timeout so a download that finished in time is not
                    // rolled back; awaitingDownload is left as it is.
                    handler.removeMessages(1);
                    bgAdapter.setSelectedPosition(currentId);
                    bgAdapter.notifyDataSetChanged();
                    break;
                // Sent right before a download starts, so the grid marks the new index at once,
                // before its image exists.
                case 3:
                    bgAdapter.setSelectedPosition(currentId);
                    bgAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // Any tap enables Done; for a cell that needs a download it is disabled again once the
            // dialog is built.
            doneButton.setEnabled(true);
            if(position == 0) {
                currentId = -1;
                bgAdapter.setSelectedPosition(currentId);
                bgAdapter.notifyDataSetChanged();
            } else {
                // Example: tapping position 3 gives index 2, whose image is later fetched as
                // 3.jpg.
                final int index = position - 1;
                String path = ChatSettingMgr.getInstance().getBackground(index);
                // A missing path or one with the default prefix means the image still has to be downloaded
                boolean isDefault = false;
                if(path == null || path.isEmpty()) {
                    isDefault = true;
                } else if(path.startsWith(ChatSettingMgr.getInstance().defaultSeparator)) {
                    isDefault = true;
                }
                // An image that is already stored is selected at once, with no dialog.
                if(!isDefault) {
                    currentId = index;
                    bgAdapter.setSelectedPosition(currentId);
                    bgAdapter.notifyDataSetChanged();
                    return;
                }

                final CustomDialog dialog = DialogUtil.createBackgroundSettingDialog(activity);
                // With no dialog nothing changes and Done stays enabled.
                if (dialog == null) {
                    return;
                }
                dialog.getBuilder().getPositiveButtonView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Offline, the selection is left as it was and no task runs.
                        if(!NetworkMonitor.Companion.getInstance().isReachable()) {
                            DialogUtil.showBackgroundFailedDialog(activity);
                            doneButton.setEnabled(true);
                        } else {
                            // previousId must be saved before currentId changes so that message 1
                            // can restore it.
                            previousId = currentId;
                            currentId = index;
                            handler.sendEmptyMessage(3);
                            // The flag is set before the timeout is posted; both run on the main
                            // thread, so the handler sees it whichever message 1 arrives first.
                            awaitingDownload = true;
                            // If neither message 2 nor a task failure arrives within
                            // connectTimeoutMs, this message rolls the selection back.
                            handler.sendEmptyMessageDelayed(1, CallConfig.connectTimeoutMs);
                            downloadTask = new BackgroundDownloadTask();
                            // The index is passed as a string because the task's parameter type is
                            // String.
                            downloadTask.execute("" + index, null, null);
                        }
                    }
                });

                dialog.getBuilder().getNegativeButtonView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        doneButton.setEnabled(true);
                    }
                });
                // Done stays disabled while the dialog is open. Cancel, no network or the end of the
                // download task enables it again.
                doneButton.setEnabled(false);
            }
        }
    };

    /**
     * Starts the screen for a result; the caller receives RESULT_OK only when Done is pressed.
     */
    public static void launch(Activity activity, int requestCode) {
        ChatSettingMgr.getInstance();
        TZLog.d("MoreSettingsChatSettingSelectBgActivity", "start function");
        Intent intent = new Intent(activity, MoreSettingsChatSettingSelectBgActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public void bindViews() {
        backButton = (LinearLayout)findViewById(IdRes.chat_setting_bg_select_back);
        doneButton = (LinearLayout)findViewById(IdRes.chat_setting_bg_select_done);
        bgGridView = (GridView)findViewById(IdRes.chat_setting_bg_select_gridView);
    }
    /**
     * Needs bindViews to have run first, since it attaches listeners to the bound buttons. The
     * starting selection is the value Done last stored through AppInfo.setState.
     */
    public void setupViews() {
        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        currentId = AppInfo.getInstance().getState();
        bgAdapter = new ChatBgAdapter(activity);
        bgAdapter.setSelectedPosition(currentId);
        bgGridView.setAdapter(bgAdapter);
        bgGridView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.chat_setting_bg_select_back) {
            // Back saves the manager's settings but sets no result and leaves the stored selection
            // unchanged.
            ChatSettingMgr.getInstance().saveSettings();
            finish();
        } else if (id == IdRes.chat_setting_bg_select_done) {
            TZLog.d("MoreSettingsChatSettingSelectBgActivity", "done...currentID=" + currentId);
            TZLog.d("MoreSettingsChatSettingSelectBgActivity", "done...path=" + ChatSettingMgr.getInstance().getBackground(currentId));
            ChatSettingMgr.getInstance().saveSettings();
            // The index goes to setState, which setupViews reads back next time, and the path for
            // that index goes to setUsername.
            AppInfo.getInstance().setState(currentId);
            AppInfo.getInstance().setUsername(ChatSettingMgr.getInstance().getBackground(currentId));
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.chat_menu_setting_bg_select);
        activity = this;
        bindViews();
        setupViews();
    }

    @Override
    public void onDestroy() {
        // Marking the activity destroyed tells a late message 1 not to touch the views or show a
        // dialog.
        activityStatus = 1;
        TZLog.d("MoreSettingsChatSettingSelectBgActivity", "onDestroy...activityStatus=" + activityStatus);
        if (downloadTask != null && downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
            downloadTask.cancel(true);
        }
        super.onDestroy();
        // Drops a pending timeout so it is not delivered after the activity is gone.
        handler.removeMessages(1);
    }

    @Override
    public void onStart()
    {
        activityStatus = 0;
        TZLog.d("MoreSettingsChatSettingSelectBgActivity", "onStart...activityStatus=" + activityStatus);
        super.onStart();
    }

    /**
     * Downloads one built-in background, scales and saves it to a local file, and reports to the
     * handler: message 2 after a successful save, message 1 on any failure.
     */
    public class BackgroundDownloadTask extends AsyncTask<String, Void, Void> {
        @Override
        public Void doInBackground(String... params) {
            try {
                int index = Integer.parseInt(params[0]);
                // File numbers are one-based: index 0 fetches 1.jpg and is saved under the name 1.
                int num = index + 1;
                String url = ChatSettingMgr.getInstance().getDefaultUrl() + num + ".jpg";
                TZLog.d("MoreSettingsChatSettingSelectBgActivity", "url=" + url);
                InputStream inStream = ImageTools.getStreamFromUrl(url);
                if (inStream != null) {
                    String filePath = ChatSettingMgr.getInstance().getBackgroundPath("" + num);
                    TZLog.d("MoreSettingsChatSettingSelectBgActivity", "Task...filePath=" + filePath);
                    Bitmap bitmap;
                    // The stream is closed whether decoding succeeds or throws.
                    try {
                        bitmap = BitmapFactory.decodeStream(inStream);
                    } finally {
                        inStream.close();
                    }
                    if(bitmap != null) {
                        boolean isSave = ImageTools.resizeBitmapForChatBg(filePath, bitmap, CallConfig.mode, CallConfig.state);
                        if(isSave) {
                            // The path is recorded only after the file is saved, so from then on
                            // this index no longer counts as needing a download.
                            ChatSettingMgr.getInstance().putBackground(index, filePath);
                            handler.sendEmptyMessage(2);
                        } else {
                            TZLog.d("MoreSettingsChatSettingSelectBgActivity", "...isSave=flase");
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        TZLog.d("MoreSettingsChatSettingSelectBgActivity", "...bitmap=null");
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    TZLog.d("MoreSettingsChatSettingSelectBgActivity", "...InputStream...result=null");
                    handler.sendEmptyMessage(1);
                }
            } catch (Exception e) {
                TZLog.d("MoreSettingsChatSettingSelectBgActivity", "SettingPrepareTask...Exception...");
                e.printStackTrace();
                handler.sendEmptyMessage(1);
            } catch (OutOfMemoryError e) {
                TZLog.e("MoreSettingsChatSettingSelectBgActivity", "SettingPrepareTask...OutOfMemoryError...");
                e.printStackTrace();
                handler.sendEmptyMessage(1);
            }
            TZLog.d("MoreSettingsChatSettingSelectBgActivity", "SettingPrepareTask...exit");
            return null;
        }
        @Override
        public void onPostExecute(Void voids) {
            super.onPostExecute(voids);
            doneButton.setEnabled(true);
        }
    }
}
