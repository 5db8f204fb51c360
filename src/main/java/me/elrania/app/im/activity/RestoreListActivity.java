/*
 * Lists cloud backups of chat history whose remaining lifetime is positive, and lets the user
 * restore one or delete one or several. Backup data comes from BackupInfoHolder, with a ready flag
 * in LocalInfoStore; when the data isn't ready, a waiting dialog stays up until an EmptyModelH
 * event arrives on EventBus. filterValidBackups rebuilds validBackups, and uiHandler messages 1
 * and 2 push that list into the adapter and decide which views show. Deletes run on a worker
 * thread that edits validBackups and then posts message 2. The erase button toggles select mode,
 * which swaps the list's item click between restoring and selecting.
 */
package me.elrania.app.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.ui.adapter.BackupFileAdapter;
import app.core.BackupInfoHolder;
import app.core.AppInfo;
import app.util.TimeUtils;
import app.util.LocalInfoStore;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.dialog2.CustomDialog;
import app.data.setting.EmptyModelH;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.backup.BackupFileInfo;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.ThreadMode;

public class RestoreListActivity extends DTActivity implements Handler.Callback, View.OnClickListener {
    private static final String TAG = "RestoreListActivity";
    public LinearLayout backLayout;
    public LinearLayout eraseLayout;
    public ImageButton eraseButton;
    public LinearLayout deleteButtonLayout;

    public ListView backupListView;
    public BackupFileAdapter backupAdapter;
    /**
     * Filtered list the adapter shows; filterValidBackups rebuilds it and the delete threads
     * shrink it.
     */
    public ArrayList<BackupFileInfo> validBackups = new ArrayList<BackupFileInfo>();
    /**
     * Entries picked in select mode, kept in step with the adapter's selection flags; batch delete
     * works on this list.
     */
    public ArrayList<BackupFileInfo> selectedBackups = new ArrayList<BackupFileInfo>();
    public RelativeLayout noHistoryLayout;

    /**
     * Storage root from LocalInfoStore, used by the adapter filter, by deletes and by the restore
     * activity.
     */
    public String rootUrl;
    public BackupFileInfo[] allBackupFiles;
    /**
     * False means the backup data has not been fetched yet, so loadBackupList waits for the
     * EventBus event instead of filtering.
     */
    public boolean backupReady;
    /**
     * Built with this activity as the callback, so handleMessage runs on the thread that created
     * the activity, the main thread, even when a delete thread posts to it.
     */
    public Handler uiHandler = new Handler(this);

    public final void filterValidBackups(BackupFileInfo[] backupFileInfos) {
        // Cleared first, so null input leaves an empty list and the no-history view is shown.
        validBackups.clear();
        TZLog.d(TAG, "backupFileInfos is " + backupFileInfos + " rootUrl is " + rootUrl);
        if (backupFileInfos == null) {
            return;
        }

        for (BackupFileInfo backupFileInfo : backupFileInfos) {
            TZLog.d(TAG, "backup file info..." + backupFileInfo.toString());

            // The key's second slash-separated segment must be a millisecond timestamp; a key
            // without a slash, or with a non-number there, throws.
            String[] backupFileNameStr = backupFileInfo.key.split("\\/");
            long backupTime = Long.parseLong(backupFileNameStr[1]);
            backupFileInfo.name = TimeUtils.formatDateTimeLong(backupTime);
            // days left out of 30 since the backup was made
            long backupExpiredTime = 30 - ((System.currentTimeMillis() + AppInfo.getInstance().getUnitType() - backupTime) / 24 / 60 / 60 / 1000);
            // Elapsed time is turned into whole days by integer division, e.g. 3.5 days gives 3
            // and a lifetime of "27"; at 30 or more days the value is 0 or negative.
            backupFileInfo.lifeTime = String.valueOf(backupExpiredTime);
            backupFileInfo.time = backupTime;

            // Keeps only keys containing ".DS" whose lifetime is above zero.
            if (backupFileInfo.key.contains(".DS") && Integer.valueOf(backupFileInfo.lifeTime) > 0) {
                validBackups.add(backupFileInfo);
            }
        }
    }

    public final void loadBackupList() {
        // While data is not ready, the waiting dialog stays up; onEventMainThread later fills the
        // list and cancels the dialog.
        if (!backupReady) {
            showWaitingDialog(StringIds.wait);
            return;
        } else {
            filterValidBackups(allBackupFiles);
            uiHandler.sendEmptyMessage(1);
        }
    }

    public final void initViews() {
        backupListView = (ListView) findViewById(IdRes.restore_list_listview);

        backLayout = (LinearLayout) findViewById(IdRes.restore_list_back);
        backLayout.setOnClickListener(this);

        eraseLayout = (LinearLayout) findViewById(IdRes.restore_list_erase);
        eraseLayout.setOnClickListener(this);

        eraseButton = (ImageButton) findViewById(IdRes.restore_list_erase_btn);

        deleteButtonLayout = (LinearLayout) findViewById(IdRes.restore_list_delete_btn);
        deleteButtonLayout.setOnClickListener(this);

        noHistoryLayout = (RelativeLayout) findViewById(IdRes.no_backup_history);

        backupAdapter = new BackupFileAdapter(this);
        backupListView.setAdapter(backupAdapter);

        // Initial click behaviour, the same restore prompt that bindNormalItemClick installs again
        // later.
        backupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final BackupFileInfo info = (BackupFileInfo) backupAdapter.getItem(position);
                showRestoreDialog(info);
            }
        });

        // Long press opens a one-item menu; returning true consumes the press so the item click
        // does not fire as well.
        backupListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final BackupFileInfo info = (BackupFileInfo) backupAdapter.getItem(position);
                CustomDialog.Builder builder = new CustomDialog.Builder(RestoreListActivity.this);
                builder.setTitle(getString(StringIds.more_backup_restore_delete));
                builder.setItems(new String[]{getString(StringIds.delete)}, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the only item, "delete".
                        switch (which) {
                            case 0:
                                showSingleDeleteDialog(info);
                                break;
                            default:
                                break;
                        }
                    }
                });
                builder.showDialog().setCanceledOnTouchOutside(true);

                return true;
            }
        });
    }

    public final void bindNormalItemClick() {
        // Restores the restore-on-click behaviour after leaving select mode.
        backupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final BackupFileInfo info = (BackupFileInfo) backupAdapter.getItem(position);
                showRestoreDialog(info);
            }
        });
    }

    public final void bindSelectItemClick() {
        backupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final BackupFileInfo info = (BackupFileInfo) backupAdapter.getItem(position);
                // The adapter flag and selectedBackups change together, so the batch delete acts
                // on the same entries the user sees marked.
                if (backupAdapter.isItemSelected(position)) {
                    backupAdapter.setItemSelected(position, false);
                    selectedBackups.remove(info);
                } else {
                    backupAdapter.setItemSelected(position, true);
                    selectedBackups.add(info);
                }
                backupAdapter.notifyDataSetChanged();
            }
        });
    }

    public final void showRestoreDialog(final BackupFileInfo info) {
        CustomDialog.createWithNoteAndTwoButtons(
                this,
                getString(StringIds.more_backup_restore_chat_history),
                getString(StringIds.more_backup_confirm_restore_dialog_message),
                null,
                getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                getString(StringIds.yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The restore itself happens in BackupAndRestoreDetailActivity; the key is
                        // passed as restore_dir with its ".DS" suffix intact, and need_to_resume
                        // is false.
                        Intent intent = new Intent(RestoreListActivity.this, BackupAndRestoreDetailActivity.class);
                        intent.putExtra("start_type", "start_for_restore");
                        intent.putExtra("root_url", rootUrl);
                        intent.putExtra("restore_dir", info.key);
                        intent.putExtra("need_to_resume", false);
                        RestoreListActivity.this.startActivity(intent);
                    }
                });
    }

    /**
     * Shown when delete is pressed with nothing selected.
     */
    public final void showRestoreError() {
        CustomDialog.createWithNoteAndPrimaryButton(
                this,
                getString(StringIds.wrong),
                getResources().getString(StringIds.more_backup_restore_error),
                null,
                getResources().getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    public final void showBatchDeleteDialog(int dialogMessageId) {
        CustomDialog.createWithNoteAndTwoButtons(
                this,
                getString(StringIds.more_backup_restore_delete),
                getString(dialogMessageId),
                null,
                getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showWaitingDialog(StringIds.wait);
                        // Deletes run on a worker thread; results reach the UI through uiHandler
                        // message 2, which also cancels the waiting dialog.
                        Thread backupFileDeleteThread = new Thread() {
                            public void run() {
                                for (BackupFileInfo info : selectedBackups) {
                                    // The storage delete uses the key with ".DS" removed, while
                                    // matching against validBackups uses the full key plus
                                    // lastModified.
                                    String key = info.key.replace(".DS", "");
                                    boolean success = TpClient.getInstance()
                                            .deleteStorageFiles(AppInfo.getInstance().getUserNumber(), rootUrl, key);
                                    if (success) {
                                        // Removes the first matching entry and stops looking;
                                        // entries whose delete failed stay listed.
                                        for (BackupFileInfo deleteInfo : validBackups) {
                                            if (info.key.equals(deleteInfo.key)
                                                    && info.lastModified.equals(deleteInfo.lastModified)) {
                                                validBackups.remove(deleteInfo);
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Keeps only selections that are still listed, so deleted entries
                                // leave the selection and failed ones stay selected.
                                selectedBackups.retainAll(validBackups);

                                uiHandler.sendEmptyMessage(2);
                            }
                        };
                        backupFileDeleteThread.start();
                    }
                },
                getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    public final void showSingleDeleteDialog(final BackupFileInfo info) {
        CustomDialog.createWithNoteAndTwoButtons(
                this,
                getString(StringIds.more_backup_restore_delete),
                getString(StringIds.more_backup_delete_dialog_message_1),
                null,
                getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showWaitingDialog(StringIds.wait);
                        Thread backupFileDeleteThread = new Thread() {
                            public void run() {
                                // Same delete and removal as the batch version for one entry;
                                // selectedBackups is not touched.
                                String key = info.key.replace(".DS", "");
                                boolean success = TpClient.getInstance()
                                        .deleteStorageFiles(AppInfo.getInstance().getUserNumber(), rootUrl, key);
                                if (success) {
                                    for (BackupFileInfo deleteInfo : validBackups) {
                                        if (info.key.equals(deleteInfo.key)
                                                && info.lastModified.equals(deleteInfo.lastModified)) {
                                            validBackups.remove(deleteInfo);
                                            break;
                                        }
                                    }
                                }

                                uiHandler.sendEmptyMessage(2);
                            }
                        };
                        backupFileDeleteThread.start();
                    }
                },
                getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_restore_list);
        // Registered before loadBackupList so the ready event is not missed while the waiting
        // dialog is up.
        EventBus.getDefault().register(this);
        initViews();

        // The ready flag, the files and rootUrl must all be read before loadBackupList, which logs
        // rootUrl and hands it to the adapter through message 1.
        backupReady = LocalInfoStore.isBackupInfoGot();
        allBackupFiles = BackupInfoHolder.getInstance().getBackupFiles();

        rootUrl = LocalInfoStore.getSpaceUrl();
        loadBackupList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EmptyModelH event) {
        allBackupFiles = BackupInfoHolder.getInstance().getBackupFiles();
        filterValidBackups(allBackupFiles);
        uiHandler.sendEmptyMessage(1);
        cancelPendingDialog();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Message 1 is a fresh load and sets both the adapter filter text and the list;
            // message 2 follows a delete and updates only the list.
            case 1:
                cancelPendingDialog();
                backupAdapter.setFilterText(rootUrl);
                backupAdapter.setBackupList(validBackups);
                backupAdapter.notifyDataSetChanged();
                break;
            case 2:
                cancelPendingDialog();
                backupAdapter.setBackupList(validBackups);
                backupAdapter.notifyDataSetChanged();
                break;
        }

        // Runs after every message: an empty list shows only the no-history view.
        if (validBackups.size() == 0) {
            noHistoryLayout.setVisibility(View.VISIBLE);
            eraseLayout.setVisibility(View.GONE);
            deleteButtonLayout.setVisibility(View.GONE);
            backupListView.setVisibility(View.GONE);
        } else {
            noHistoryLayout.setVisibility(View.GONE);
            eraseLayout.setVisibility(View.VISIBLE);
            // The delete button shows only in select mode.
            if (backupAdapter.getSelectMode()) {
                deleteButtonLayout.setVisibility(View.VISIBLE);
            } else {
                deleteButtonLayout.setVisibility(View.GONE);
            }
            backupListView.setVisibility(View.VISIBLE);
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.restore_list_back) {
            this.finish();
        } else if (id == IdRes.restore_list_erase) {
            // Toggling select mode also swaps the item click listener and shows or hides the
            // delete button.
            boolean mode = backupAdapter.getSelectMode();
            if (mode) {
                deleteButtonLayout.setVisibility(View.GONE);
                backupAdapter.setSelectMode(false);
                bindNormalItemClick();
            } else {
                deleteButtonLayout.setVisibility(View.VISIBLE);
                backupAdapter.setSelectMode(true);
                bindSelectItemClick();
            }
            backupAdapter.notifyDataSetChanged();
        } else if (id == IdRes.restore_list_delete_btn) {
            // One selected entry gets the single-item message and several get the plural one; with
            // none selected, an error dialog appears instead.
            if (selectedBackups.size() > 0) {
                if (selectedBackups.size() == 1) {
                    showBatchDeleteDialog(StringIds.more_backup_delete_dialog_message_1);
                } else {
                    showBatchDeleteDialog(StringIds.more_backup_delete_dialog_message_2);
                }
            } else {
                showRestoreError();
            }
        }
    }
}
