/*
 * Backs up, restores and erases the user's chat-history backup in remote storage, and shows how
 * much of a 300 MB allowance is left. Setup first finds a storage root URL: it is read from
 * LocalInfoStore, or requested through TpClient with the reply arriving as an EventBus event, and
 * a missing root is created and registered. Listing and deleting run on worker threads and report
 * back through the Handler with what 1 (delete result) or what 2 (used bytes and newest backup
 * time), which handleMessage applies on the main thread. The rootUrl field is shared by all these
 * paths, and the backup, restore and erase actions all refuse to run while it is null or empty.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.AppInfo;
import app.core.BackupInfoHolder;
import app.core.NotificationSettings;
import app.cache.store.CallHistoryManager;
import app.data.setting.EmptyModelH;
import app.data.setting.GetSpaceUrlHolder;
import app.data.setting.SpaceUrlSetHolder;
import app.dialog2.CustomDialog;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.BackupUtil;
import app.util.LocalInfoStore;
import app.util.ModeConstants;
import app.util.NetworkUtil;
import app.util.TimeUtils;

import me.elrania.app.im.datatype.DTGetSpaceUrlCmd;
import me.elrania.app.im.datatype.DTGetSpaceUrlResponse;
import me.elrania.app.im.datatype.DTSetSpaceUrlCmd;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.backup.BackupFileInfo;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoreSettingsBackupActivity extends DTActivity implements View.OnClickListener, Handler.Callback {
    public LinearLayout backButton;
    public LinearLayout backupItem;
    public LinearLayout restoreItem;
    public LinearLayout eraseItem;
    /**
     * Remaining allowance in MB, set by handleMessage as 300 minus the used size. It stays 0 until
     * the first listing arrives and is passed to the backup screen only after a password has been
     * set.
     */
    public int restSize = 0;

    public TextView restSizeText;
    public TextView restoreTipText;
    public TextView backupTipText;
    /**
     * Storage root used by every remote call here. It is null when there was no network at start
     * or while the URL reply is still pending.
     */
    public String rootUrl;

    /**
     * Built while the activity is constructed on the main thread, so messages sent from worker
     * threads are handled on the main thread by handleMessage.
     */
    public Handler handler = new Handler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_more_backup);
        // Registered before any request is sent so the GetSpaceUrlHolder reply cannot be missed;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initViews();

        // Without network, rootUrl stays null, so the three actions show the network error dialog
        // instead.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            return;
        }

        rootUrl = LocalInfoStore.getSpaceUrl();
        // No cached root, so ask the server and wait for the GetSpaceUrlHolder event. The waiting
        // dialog is dismissed by that handler or by the later set-URL reply.
        if (rootUrl == null || "".equals(rootUrl)) {
            final DTGetSpaceUrlCmd cmd = new DTGetSpaceUrlCmd();
            TpClient.getInstance().getSpaceUrl(cmd);
            showWaitingDialog(StringIds.wait);
        } else {
            // The listing is a network call, so it runs off the main thread.
            new Thread(){
                @Override
                public void run() {

                    queryBackupFileInfo();
                }
            }.start();
        }
    }

    /**
     * Lists the backup directory, sums the sizes of non-directory entries and finds the newest
     * backup time, then hands both to the main thread as a what 2 message. Must run on a worker
     * thread. A null listing gives size 0 and time 0, which hides the erase item.
     */
    public final void queryBackupFileInfo() {
        TZLog.i(TAG, "begin getBackupFileInfo rootUrl is " + rootUrl);
        BackupFileInfo[] backupFileInfoDatas = TpClient.getInstance().createListRequest(AppInfo.getInstance().getUserNumber(), rootUrl, BackupUtil.BACKUP_DIR);
        int size = 0;
        //查询文件
        long recentBackupTime = 0;
        if(backupFileInfoDatas != null) {
            for(BackupFileInfo fileInfo : backupFileInfoDatas) {
                TZLog.d(TAG, "file info..." + (fileInfo == null ? "null" : fileInfo.toString()));
                if(fileInfo != null) {
                    TZLog.d(TAG, "file path..." + (fileInfo.key == null ? "null" : fileInfo.key));
                    if(fileInfo.key != null) {
                        // Directory entries add nothing to the size but still go on to the time
                        // check.
                        if(!fileInfo.isDir) {
                            size += fileInfo.size;
                        }
                        // Entries with .DS in the key are skipped only for the time check; their
                        // size has already been counted.
                        if(fileInfo.key.contains(".DS")) {
                            continue;
                        }
                        // The second slash-separated segment of each key is read as the backup
                        // time, e.g. key a/12345/b gives 12345. A key with no second segment, or a
                        // non-numeric one, makes this line throw and ends the listing.
                        long temp = Long.parseLong(fileInfo.key.split("\\/")[1]);
                        if(recentBackupTime < temp) {
                            recentBackupTime = temp;
                        }

                    }
                }
            }
        }
        // Size travels in arg1 and the newest time in the bundle; handleMessage reads both for
        // what 2.
        Message message = handler.obtainMessage();
        message.arg1 = size;
        Bundle bundle = new Bundle();
        bundle.putLong("recent_backup_time", recentBackupTime);
        message.setData(bundle);
        message.what = 2;
        handler.sendMessage(message);
        // The raw listing, nulls included, is kept in BackupInfoHolder and the flag marks it as
        // fetched. The EmptyModelH post tells any subscriber that the info has changed.
        BackupInfoHolder.getInstance().setBackupFiles(backupFileInfoDatas);
        LocalInfoStore.setBackupInfoGot(true);
        EventBus.getDefault().post(new EmptyModelH());
    }

    private static final String TAG = "MoreSettingsBackupActivity";

    public final void initViews() {
        backButton = findViewById(IdRes.more_backup_back);
        backButton.setOnClickListener(this);

        backupItem = findViewById(IdRes.more_backup_backup_item);
        backupItem.setOnClickListener(this);

        restoreItem = findViewById(IdRes.more_backup_restore_item);
        restoreItem.setOnClickListener(this);

        eraseItem = findViewById(IdRes.more_backup_erase_item);
        eraseItem.setOnClickListener(this);

        restSizeText = findViewById(IdRes.more_backup_rest_size);

        restoreTipText = findViewById(IdRes.more_backup_restore_text_tip);
        backupTipText = findViewById(IdRes.more_backup_backup_text_tip);
    }

    /**
     * Handles the reply to the getSpaceUrl request sent from onCreate. Result 1 means success; any
     * other result closes the waiting dialog and finishes the activity.
     */
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GetSpaceUrlHolder model) {
        DTGetSpaceUrlResponse response = model.response;
        if(response.getResult() == 1) {
            TZLog.d(TAG, "get url success... " + model.response.spaceUrl);
            rootUrl = response.spaceUrl;
            new Thread(){
                @Override
                public void run() {
                    // An empty URL in a successful reply means no root exists yet, so one is
                    // created and registered, and the waiting dialog stays up until the
                    // SpaceUrlSetHolder reply. A non-empty URL is cached at once.
                    if(rootUrl == null || rootUrl.isEmpty()) {
                        rootUrl = TpClient.getInstance().createStorageSpaceRootUrl(AppInfo.getInstance().getUserNumber());
                        startSetSpaceUrl(rootUrl);
                    } else {
                        cancelPendingDialog();
                        LocalInfoStore.setSpaceUrl(rootUrl);
                    }
                    // The listing runs in both cases, using whichever root was chosen.
                    queryBackupFileInfo();
                }
            }.start();
        } else {
            cancelPendingDialog();
            TZLog.d(TAG, "get url failed...");
            finish();
        }
    }

    /**
     * Reply to startSetSpaceUrl. The new root is cached only on result 1, so after a failed
     * registration the cache stays empty and the next onCreate asks the server again.
     */
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpaceUrlSetHolder model) {
        DTRestCallBase response = model.response;
        cancelPendingDialog();
        if(response.getResult() == 1) {
            TZLog.d(TAG, "set url success...");
            LocalInfoStore.setSpaceUrl(rootUrl);
        } else {
            TZLog.d(TAG, "set url failed...");
        }
    }

    /**
     * Sends the set-URL command; its reply arrives as the SpaceUrlSetHolder event.
     */
    public final void startSetSpaceUrl(String rootUrl) {
        final DTSetSpaceUrlCmd cmd = new DTSetSpaceUrlCmd();
        cmd.rootUrl = rootUrl;
        TpClient.getInstance().setSpaceUrl(cmd);
    }

    public final void showBackupConfirmDialog() {
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        // Confirming opens the backup detail screen with the current root URL; rest_size is not
        // passed on this path.
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(MoreSettingsBackupActivity.this, BackupAndRestoreDetailActivity.class);
                intent.putExtra("start_type", "start_for_backup");
                intent.putExtra("root_url", rootUrl);
                startActivity(intent);
            }
        };
        String title = getString(StringIds.more_backup_backup_chat_history);
        String message  = getString(StringIds.more_backup_confirm_backup_dialog_message);
        String negativeText = getString(StringIds.cancel);
        String positiveText = getString(StringIds.yes);

        CustomDialog.createWithNoteAndTwoButtons(MoreSettingsBackupActivity.this, title, message, null,
                negativeText, negativeListener, positiveText, positiveListener);
    }

    /**
     * Asks before erasing. On OK a worker deletes the backup directory, which posts a what 1
     * message, then lists again so the size and items refresh.
     */
    public final void showDeleteConfirmDialog() {
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showWaitingDialog(StringIds.wait);
                new Thread() {
                    @Override
                    public void run() {
                        deleteBackupFiles();
                        queryBackupFileInfo();
                    }
                }.start();
            }
        };
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        String title = getString(StringIds.warning);
        String message  = getString(StringIds.more_backup_delete_dialog_message);
        String negativeText = getString(StringIds.cancel);
        String positiveText = getString(StringIds.ok);

        // The OK button and its listener go in the first button slot here, the reverse of the
        // other two-button dialogs.
        CustomDialog.createWithNoteAndTwoButtons(MoreSettingsBackupActivity.this, title, message, null,
                positiveText, positiveListener, negativeText, negativeListener);
    }

    /**
     * Must run on a worker thread. The boolean result is packed into arg1 as 1 or 0.
     */
    public final void deleteBackupFiles() {
        boolean result = TpClient.getInstance().deleteStorageFiles(AppInfo.getInstance().getUserNumber(), rootUrl, BackupUtil.BACKUP_DIR);
        Message message = handler.obtainMessage();
        message.arg1 = result? 1 : 0;
        message.what = 1;
        handler.sendMessage(message);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.more_backup_back) {
            finish();
        } else if (id == IdRes.more_backup_backup_item) {
            // Backup is offered only when there is at least one backup conversation or
            // call-history item.
            if(BackupUtil.getBackupConversations().size() == 0 && CallHistoryManager.getInstance().getHistoryItems().size() == 0) {
                showNoDataDialog();
                return;
            }
            if(!isRootUrlAvailable()) {
                return;
            }
            // The value from getSoundPath is treated as the backup password. If it is null or
            // empty, the user is asked to set one first.
            String backupPassword = NotificationSettings.getInstance().getSoundPath();
            if(backupPassword == null || backupPassword.isEmpty()) {
                showSetupPasswordDialog();
            } else {
                showBackupConfirmDialog();
            }
        } else if (id == IdRes.more_backup_restore_item) {
            if(!isRootUrlAvailable()) {
                return;
            }
            Intent intent = new Intent(MoreSettingsBackupActivity.this, RestoreListActivity.class);
            startActivity(intent);
        } else if (id == IdRes.more_backup_erase_item) {
            //show delete dialog.
            if(!isRootUrlAvailable()) {
                return;
            }
            showDeleteConfirmDialog();
        }
    }

    /**
     * Gate for every remote action: shows the network error dialog and returns false when no root
     * URL is known.
     */
    public final boolean isRootUrlAvailable() {
        if(rootUrl == null || rootUrl.isEmpty()) {
            showNetworkErrorDialog();
            return false;
        }
        return true;
    }

    public final void showNetworkErrorDialog() {
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        String title = getString(StringIds.warning);
        String message  = getString(StringIds.more_backup_network_error);
        String positiveText = getString(StringIds.ok);

        CustomDialog.createWithNoteAndPrimaryButton(MoreSettingsBackupActivity.this, title, message, null,
                positiveText, positiveListener);
    }

    public final void showPasswordBindTipDialog() {
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        String title = getResources().getString(StringIds.more_setup_password);
        String message  = getResources().getString(StringIds.more_setup_password_bind_tip);
        String positiveText = getResources().getString(StringIds.ok);

        CustomDialog.createWithNoteAndPrimaryButton(this, title, message, null,
                positiveText, positiveListener);
    }

    public final void showNoDataDialog() {
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        String title = getString(StringIds.warning);
        String message  = getString(StringIds.more_backup_no_data_notify);
        String positiveText = getString(StringIds.ok);

        CustomDialog.createWithNoteAndPrimaryButton(MoreSettingsBackupActivity.this, title, message, null,
                positiveText, positiveListener);
    }

    public final void showSetupPasswordDialog() {
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK opens the password screen with request code 11 only when the quota equals
                // ModeConstants.modeOne; otherwise a tip dialog is shown. This listener does not
                // dismiss the dialog itself.
                if(AppInfo.getInstance().getQuota() == ModeConstants.modeOne) {
                    Intent it = new Intent(MoreSettingsBackupActivity.this, MoreSetupPasswordActivity.class);
                    it.putExtra("type", "backupSetup");
                    startActivityForResult(it, 11);
                } else {
                    showPasswordBindTipDialog();
                }
            }
        };
        String title = getString(StringIds.warning);
        String message  = getString(StringIds.more_backup_notify_setup_password);
        String negativeText = getString(StringIds.cancel);
        String positiveText = getString(StringIds.ok);

        CustomDialog.createWithNoteAndTwoButtons(MoreSettingsBackupActivity.this, title, message, null,
                negativeText, negativeListener, positiveText, positiveListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 11 must match the one used in showSetupPasswordDialog. Only a successful
        // password setup goes straight on to backup, and this path also passes the remaining size.
        if(requestCode == 11 && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(MoreSettingsBackupActivity.this, BackupAndRestoreDetailActivity.class);
            intent.putExtra("start_type", "start_for_backup");
            intent.putExtra("root_url", rootUrl);
            intent.putExtra("rest_size", restSize);
            startActivity(intent);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // On return from another screen, the fetched flag is cleared and the listing runs again on
        // a worker thread, so the numbers are current.
        LocalInfoStore.setBackupInfoGot(false);
        new Thread() {
            @Override
            public void run() {
                queryBackupFileInfo();
            }
        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Times stored in LocalInfoStore fill the tips, and 0 means none was recorded, so the
        // layout's text is kept. A later what 2 message may replace the backup tip with the time
        // from the listing.
        long restoreTime = LocalInfoStore.getLongValue("recent_restore_time");
        if(restoreTime != 0) {
            restoreTipText.setText(getString(StringIds.more_backup_recent_restore, TimeUtils.formatDateTimeLong(restoreTime)));
        }

        long backupTime = LocalInfoStore.getLongValue("recent_backup_time");
        if(backupTime != 0) {
            backupTipText.setText(getString(StringIds.more_backup_recent_backup, TimeUtils.formatDateTimeLong(backupTime)));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread for messages from the worker threads: what 1 closes the waiting
     * dialog after a delete, and what 2 applies a listing. Returns false, so the Handler then
     * falls back to its own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        int  size = 0;
        switch (msg.what) {
            case 1:
                cancelPendingDialog();
                if(msg.arg1 == 1) {
                    TZLog.d(TAG, "delete files success");
                } else {
                    TZLog.d(TAG, "delete files failed");
                }
                break;
            case 2:
                cancelPendingDialog();
                size = msg.arg1;
                // Converts bytes to whole MB by integer division, then rounds any nonzero usage
                // under 1 MB up to 1. For example, arg1 500000 gives 0 and then 1, and 3145728
                // gives 3.
                size = size / 1024 / 1024;
                if(size == 0 && msg.arg1 > 0) {
                    size ++;
                }
                // With no used bytes the erase item is hidden; otherwise restore and erase are
                // both shown.
                if(msg.arg1 == 0) {
                    eraseItem.setVisibility(View.GONE);
                }  else {
                    restoreItem.setVisibility(View.VISIBLE);
                    eraseItem.setVisibility(View.VISIBLE);
                }
                final int LIMIT = 300;
                // Remaining allowance out of 300 MB, e.g. 3 MB used leaves 297. It is saved
                // through LocalInfoStore.setSpaceSize and goes negative if usage exceeds 300 MB.
                restSize = LIMIT - size;
                long restoreDate = msg.getData().getLong("recent_backup_time");
                if(restoreDate > 0) {
                    backupTipText.setText(getString(StringIds.more_backup_recent_backup, TimeUtils.formatDateTimeLong(msg.getData().getLong("recent_backup_time"))));
                }
                LocalInfoStore.setSpaceSize(restSize);
                break;
        }
        return false;
    }
}
