/*
 * Keeps process-wide mutable state: a region index into JuAWSRegionType and an environment string.
 * It turns the index into the AWS SDK Regions constant with the same name. setRegionIndex and
 * selectChinaRegion change the index, which affects every later getRegion, isChinaRegion and
 * toS3UploadConfiguration call.
 */
package app.s3;

import com.amazonaws.regions.Regions;

import me.elrania.s3library.JuAWSRegionType;
import me.elrania.s3library.Jus3UtilJni;

public class S3Region {
    /***
     * 区域索引号，对应JuAWSRegionType中的位置
     */
    public static int regionIndex = 3;
    public static String environment = "DN1";//默认DN环境

    public static String getEnvironment() {
        return environment;
    }

    public static void selectChinaRegion() {
        setRegionIndex(findChinaRegionIndex());
    }

    /**
     * Returns -1 when the constant is absent, and selectChinaRegion stores that value unchanged.
     */
    public static int findChinaRegionIndex() {
        for (int ii = 0; ii < JuAWSRegionType.values().length; ++ii) {
            if (JuAWSRegionType.values()[ii] == JuAWSRegionType.JuAWSRegionCNNorthWest1) {
                return ii;
            }
        }
        return -1;
    }

    public static String getPoolId() {
        return new Jus3UtilJni().pooldId();
    }

    public static Regions getRegion() {
        return toRegion(regionIndex);
    }

    public static Regions getNativeRegion() {
        return toRegion(new Jus3UtilJni().region());
    }

    /**
     * 将JuAWSRegionType的索引转换为同名的Regions
     *
     * @return Regions  同名的Region，找不到时为null
     */
    public static Regions toRegion(final int index) {
        // An index outside JuAWSRegionType.values() throws ArrayIndexOutOfBoundsException. The
        // loop does not stop early, so the last Regions constant with that name wins.
        String regionName = JuAWSRegionType.values()[index].getName();
        Regions region = null;
        int i = 0;
        final int length = Regions.values().length;
        for (; i < length; i++) {
            if (Regions.values()[i].getName().equals(regionName)) {
                region = Regions.values()[i];
            }
        }
        return region;
    }

    public static boolean isDnEnvironment() {
        return environment.equals("DN1");
    }

    /**
     * Tests the enum constant's name, so CN_NORTH_1 gives true. It throws NullPointerException
     * when toRegion finds no matching Regions.
     */
    public static boolean isChinaRegion() {
        return getRegion().name().toUpperCase().contains("CN");
    }

    public static boolean isPnEnvironment() {
        return environment.equals("PN1");
    }

    public static void setEnvironment(String env) {
        environment = env;//设置环境
    }

    public static void setRegionIndex(int regionIndex) {
        S3Region.regionIndex = regionIndex;
    }
}
