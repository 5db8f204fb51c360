package app.s3;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;

import me.elrania.s3library.Jus3UtilJni;

public final class S3CredentialsProvider implements AWSCredentialsProvider {


    public final Jus3UtilJni jus3Util;

    public S3CredentialsProvider() {
        jus3Util = new Jus3UtilJni();
    }

    /**
     * return access id and key for reading from amazon s3
     */
    @Override
    public AWSCredentials getCredentials() {
        // Builds new credentials from jus3Util on each call; nothing is cached here.
        return new BasicAWSCredentials(getAccessId(), getAccessKey());
    }

    /**
     * Nothing to do: getCredentials reads the keys anew on every call.
     */
    @Override
    public void refresh() {
    }

    public String getAccessId() {
        return jus3Util.accessIdOfReadS3();
    }

    public String getAccessKey() {
        return jus3Util.accessKeyOfReadS3();
    }
}
