/*
 * Carries the region and domain that S3Configuration.Companion matches on. matchConfiguration
 * replaces a null region with Regions.DEFAULT_REGION in place, so this object changes during
 * matching.
 */
package app.s3;

import com.amazonaws.regions.Regions;

/*
    由UploadConfig转换而来的上传配置，用于匹配S3Configuration
*/
public final class S3UploadConfiguration {


    public final Regions getRegion() {
        return region;
    }

    public final int getDomain() {
        return domain;
    }

    public Regions region;
    /**
     * A bit mask compared with S3Configuration.domain by bitwise AND.
     */
    public int domain;

    public final void setRegion(Regions region) {
        this.region = region;
    }

    public final void setDomain(int domain) {
        this.domain = domain;
    }



    public final void setEnabled(boolean enabled) {

    }

    public final void setObjectName(String objectName) {

    }

    public final void setThreadCount(int threadCount) {

    }

    public final void setEncrypted(boolean encrypted) {

    }

    public final void setDirectory(String directory) {

    }

    public final void setTimeoutMillis(long timeoutMillis) {

    }
}
