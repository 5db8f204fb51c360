package app.s3;

import com.amazonaws.regions.Regions;

public final class S3Config {

    /**
     * Where the bucket service is reached. Empty: Amazon S3 in the bucket's region, signed with
     * credentials from the Cognito identity pool. Otherwise this address, signed with the keys
     * S3CredentialsProvider hands out. Here it is a setting (system property app.s3Endpoint), this
     * machine by default, so no run reaches Amazon: the storage stand-in (StorageService) serves it
     * (on a free port, which this then names, when another process holds that one). The backup
     * upload ends before it, at NewS3FileUploader's five-argument constructor.
     */
    public static String serviceEndpoint = System.getProperty("app.s3Endpoint", "http://127.0.0.1:47321");

    public Regions region;
    public String poolId;
    public Regions bucketRegion;

    public final Regions getBucketRegion() {
        return this.bucketRegion;
    }

    public final String getPoolId() {
        return this.poolId;
    }

    public final Regions getRegion() {
        return this.region;
    }

    /**
     * Argument order is region, poolId, bucketRegion. S3Uploader's constructor instead takes
     * bucketRegion before authRegion and poolId.
     */
    public S3Config(Regions region, String poolId, Regions bucketRegion) {
        this.region = region;
        this.poolId = poolId;
        this.bucketRegion = bucketRegion;
    }


    public static final Factory FACTORY = new Factory();

    public static final class Factory {

        /**
         * Fetching the s3 config information from s3 environment.
         * @return new s3 config instance
         */
        public final S3Config fromEnvironment() {
            // region and bucketRegion come from different S3Region getters, getNativeRegion and
            // getRegion respectively.
            Regions region = S3Region.getNativeRegion();
            String poolId = S3Region.getPoolId();
            Regions bucketRegion = S3Region.getRegion();
            return new S3Config(region, poolId, bucketRegion);
        }

        public Factory() {
        }

    }
}
