package me.elrania.s3library;

/**
 * Stand-in for the native helper of the S3 library and the storage service behind it. The real
 * one hands out the read key pair, the identity pool and the region of the bucket service. Here
 * the bucket service is the storage stand-in (StorageService) on this machine: the key pair is
 * the one it gives out; there is no identity pool, and the region is the project's default.
 */
public class Jus3UtilJni {

    public String accessIdOfReadS3() {
        return me.syvovik.app.im.tp.StorageService.ACCESS_ID;
    }

    public String accessKeyOfReadS3() {
        return me.syvovik.app.im.tp.StorageService.SECRET_KEY;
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
