package me.syvovik.app.im.datatype.backup;

public class BackupFileInfo {
}
