package me.syvovik.app.im.datatype.backup;

import java.io.Serializable;

/**
 * A backup file kept on the server: its key (path), size and time, and how it is shown.
 */
public class BackupFileInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String key;
    public int size;
    public boolean isDir;
    public String lastModified;
    public long time;
    public String name;
    public String lifeTime;
    public boolean isSelected;

    @Override
    public String toString() {
        return "BackupFileInfo{" + "key=" + key + ", size=" + size + ", isDir=" + isDir
                + ", lastModified=" + lastModified + ", time=" + time + ", name=" + name
                + ", lifeTime=" + lifeTime + ", isSelected=" + isSelected + "}";
    }
}
