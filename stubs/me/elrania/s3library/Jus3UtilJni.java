package me.elrania.s3library;

/**
 * Stand-in for the native helper of the S3 library and the storage service behind it. The real
 * one hands out the read key pair, the identity pool and the region of the bucket service. Here
 * no bucket service is reached: uploads stay on this machine, so the stand-in holds no keys and
 * answers with empty credentials and the project's default region.
 */
public class Jus3UtilJni {

    public String accessIdOfReadS3() {
        return "";
    }

    public String accessKeyOfReadS3() {
        return "";
    }

    public String pooldId() {
        return "";
    }

    /**
     * Index into JuAWSRegionType, the same default region the project starts with.
     */
    public int region() {
        return JuAWSRegionType.JuAWSRegionUSWest1.ordinal();
    }
}
