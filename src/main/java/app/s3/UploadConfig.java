/*
 * Mutable holder for one upload's options, filled through setters and read by
 * S3Configuration.Companion.toS3UploadConfiguration. That method passes on everything except
 * overwrite and adds the region from S3Region.
 */
package app.s3;

/**
    上传文件配置
 */
public final class UploadConfig {
    public final String getObjectName() {
        return this.objectName;
    }
    public String objectName;
    public final int getDomain() {
        return this.domain;
    }

    public final int getThreadCount() {
        return this.threadCount;
    }

    public final boolean isEncrypted() {
        return this.encrypted;
    }

    public final boolean isOverwrite() {
        return this.overwrite;
    }

    public final String getDirectory() {
        return this.directory;
    }

    /**
     * Defaults to 0, which shares no bit with any entry. Both the exact lookup and the fallback
     * then come up empty, so matching ends at the US_WEST_1 domain-1 default.
     */
    public int domain;

    public int threadCount;

    public boolean encrypted;

    public boolean overwrite;

    public String directory;


    /**
     * The only field that does not start at the Java default value; it starts true.
     */
    public boolean enabled = true;

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setObjectName( String objectName) {
        this.objectName = objectName;
    }

    public final void setDomain(int domain) {
        this.domain = domain;
    }

    public final void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public final void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public final void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public final void setDirectory( String directory) {
        this.directory = directory;
    }

}
