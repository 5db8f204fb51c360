package app.s3;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkConnectionType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtilityOptions;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.CannedAccessControlList;

import java.io.File;
import java.net.URL;
import java.util.Date;

/**
 * Class define the uploading of a file to S3.
 */
public final class S3Uploader {

    public final Context context;
    public final AmazonS3Client s3Client;
    public final AmazonS3Client presignedS3Client;
    public TransferUtility transferUtility;
    public final Regions authRegion;
    public final Regions bucketRegion;
    public final String poolId;
    public final boolean pathStyleAccess;

    public S3Uploader(Context context,
                      Regions bucketRegion,
                      Regions authRegion,
                      String poolId,
                      boolean pathStyleAccess) {
        this.context = context;
        this.bucketRegion = bucketRegion;
        this.authRegion = authRegion;
        this.poolId = poolId;
        this.pathStyleAccess = pathStyleAccess;

        /*
         * Allows your app to specify options to configure the typical behaviors
         * of an Amazon S3 client.
         */
        S3ClientOptions.Builder builder = S3ClientOptions.builder();
        // These options are applied to s3Client only; presignedS3Client is built without them.
        builder.setPathStyleAccess(this.pathStyleAccess);
        S3ClientOptions options = builder.build();

        /*
         * Init s3 default client, it will be used when upload file to aws s3.
         */
        s3Client = new AmazonS3Client(S3Config.serviceEndpoint.isEmpty() ?
                new CognitoCachingCredentialsProvider(
                    context,
                    poolId, // Identity Pool ID
                    authRegion // Region of your Identity Pool
                ) : new S3CredentialsProvider()
        );
        s3Client.setS3ClientOptions(options);

        // Set the region of your S3 bucket.
        s3Client.setRegion(Region.getRegion(bucketRegion));
        if (!S3Config.serviceEndpoint.isEmpty()) s3Client.setEndpoint(S3Config.serviceEndpoint);
        // upload option
        TransferUtility.Builder transferBuilder = TransferUtility.builder();

        // Uploads go through s3Client, which authenticates via the Cognito pool in authRegion and
        // targets bucketRegion.
        transferBuilder.s3Client(s3Client);
        transferBuilder.context(context);
        transferUtility = transferBuilder.build();

        // The presigned client signs with S3CredentialsProvider instead of the Cognito pool and is
        // given only the bucket region.
        ClientConfiguration configuration = new ClientConfiguration();
        configuration.setSignerOverride("S3SignerType");
        // New a s3 client to create presigned url
        presignedS3Client = new AmazonS3Client(new S3CredentialsProvider(), configuration);
        presignedS3Client.setRegion(Region.getRegion(bucketRegion));
        if (!S3Config.serviceEndpoint.isEmpty()) presignedS3Client.setEndpoint(S3Config.serviceEndpoint);
    }

    public final void setConcurrency(int concurrency) {
        transferUtility = TransferUtility.builder().s3Client(s3Client).context(context).transferUtilityOptions(new TransferUtilityOptions(concurrency, TransferNetworkConnectionType.ANY)).build();
    }

    public final AmazonS3Client getS3Client() {
        return this.s3Client;
    }

    /**
     * Create a S3Presigned Urls to access the file.
     *
     * @param bucketName Amazon s3 bucket
     * @param key the key of amazon s3 object, such as "path/path/filename"
     * @param expirationDate time to live in milliseconds, added to the current time
     *
     */
    public final String generatePresignedUrl(String bucketName, String key, long expirationDate) {
        /*
         * The expiration date must be within max int of epoch time in seconds.
         */
        long time = System.currentTimeMillis();
        // Integer.MAX_VALUE seconds in milliseconds, 2147483647 × 1000. A TTL of 3600000 gives now
        // plus one hour; any later target is clamped to this bound.
        long maxIntMilliseconds = 2147483647000L;

        long targetLong = Math.min(time + expirationDate, maxIntMilliseconds);
        Date targetDate = new Date(targetLong);

        URL presignedUrl = presignedS3Client.generatePresignedUrl(bucketName, key, targetDate);

        return presignedUrl.toString();
    }

    /**
     * Set object acl.
     *
     * @param key the key of amazon s3 object, such as "path/path/filename"
     * @param bucketName Amazon s3 bucket
     * @param cannedAccessControlList new acl for one object
     */
    public final void setObjectAcl(String bucketName, String key, CannedAccessControlList cannedAccessControlList) {
        // Runs on s3Client, so it uses the Cognito credentials rather than the presigning ones.
        s3Client.setObjectAcl(bucketName, key, cannedAccessControlList);
    }

    /**
     * @param key the key of amazon s3 object, such as "path/path/filename"
     * @param bucketName  Amazon s3 bucket
     * @param file the local file you want to upload
     * @return TransferObserver
     */
    public final TransferObserver uploadFile(String key,
                             String bucketName,
                             File file,
                             UploadCallback cb) {
        TransferObserver transferObserver = null;

        try {
            // If this throws, cb gets onFailure and null is returned with no listener. A null
            // result without an exception reaches no callback at all.
            transferObserver = transferUtility.upload(bucketName, key, file);
        } catch (Exception e) {
            e.printStackTrace();
            if (cb != null) {
                cb.onFailure(e);
            }
        }

        if (transferObserver != null) {
            transferObserver.setTransferListener(new S3TransferListener(cb));
        }
        return transferObserver;
    }
}
