package app.core;

import me.syvovik.app.im.datatype.backup.BackupFileInfo;

/**
 * The list of backups on the server, as the backup settings screen last fetched it, kept for the
 * restore list it opens.
 */
public class BackupInfoHolder {

    public BackupFileInfo[] backupFiles;

    private static class Holder {
        private static final BackupInfoHolder INSTANCE = new BackupInfoHolder();
    }

    public static BackupInfoHolder getInstance() {
        return Holder.INSTANCE;
    }

    public BackupFileInfo[] getBackupFiles() {
        return backupFiles;
    }

    public void setBackupFiles(BackupFileInfo[] backupFiles) {
        this.backupFiles = backupFiles;
    }
}
