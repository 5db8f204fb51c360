/*
 * Sets up a shared S3 library once per process and uploads one local file per instance through
 * S3Util. initS3 picks the region index from the connected edge zone, an ISO country code and a
 * preference override, then sets the environment, initializes the library and sets the SSL flag.
 * The constructor runs initS3 on first use. Setters fill fields that startUpload copies into an
 * UploadConfig, and startUpload checks that the file exists and starts the transfer. Progress, the
 * result URL and failures are passed to an S3UploadListener, and a failure or a missing file both
 * arrive there as onCanceled.
 */
package me.elrania.app.im.cdn;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;

import app.core.AppConfig;
import app.core.AppInfo;
import app.util.PreferenceStore;
import app.s3.S3Region;
import app.s3.UploadCallback;
import app.s3.UploadConfig;
import app.analytics2.AnalyticsTracker;
import app.analytics2.ResultMessages;

import java.io.File;
import java.net.URLDecoder;
import java.text.DecimalFormat;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.s3library.S3Util;
import me.syvovik.app.im.log.TZLog;

public class NewS3FileUploader {
    public final static String TAG = "NewS3FileUploader";
    /**
     * Static, so it is shared by all instances. It is set only on the last line of initS3, so an
     * exception inside initS3 leaves it false and the next constructor runs initS3 again.
     */
    public static boolean hasInit = false;
    public String mFilePath;
    public String s3FileName;
    public int objectDomain;
    public int objectLifecycle;
    /**
     * Copied into UploadConfig.setEnabled when startUpload builds the config.
     */
    public boolean mIsAsyncMode = true;
    public boolean mIsCanceled = false;
    public boolean useHttps = false;
    public boolean useShortDomain = false;
    public S3UploadListener mS3UploadListener;
    /**
     * Id of the TransferObserver returned by the last startUpload. It stays 0 when no observer was
     * returned.
     */
    public int newS3UploaderId;

    public NewS3FileUploader(String filePath, String keyId, String secretKey, String bucketName, boolean isAsyncMode) {
        if (!hasInit) {
            initS3();
        }
        mFilePath = filePath;
        throw new RuntimeException(new IllegalAccessException("新版本SDK暂时不支持此方法"));
    }

    public NewS3FileUploader(String filePath, boolean isAsyncMode) {
        if (!hasInit) {
            initS3();
        }
        mFilePath = filePath;
        mIsAsyncMode = isAsyncMode;
    }

    /**
     * AWS区域声明.
     */
    public enum JuAWSRegionType {
        /**
         * Holds the same name string as JuAWSRegionUSGovWest1 but is a separate constant at index
         * 0. It is the default for unmapped edge zones.
         */
        JuAWSRegionUnknown("us-gov-west-1"),
        //美国 us
        JuAWSRegionUSEast1("us-east-1"),
        JuAWSRegionUSEast2("us-east-2"),
        JuAWSRegionUSWest1("us-west-1"),
        JuAWSRegionUSWest2("us-west-2"),

        //欧盟 eu
        JuAWSRegionEUWest1("eu-west-1"),
        JuAWSRegionEUWest2("eu-west-2"),
        JuAWSRegionEUCentral1("eu-central-1"),

        //亚太 ap (5)
        JuAWSRegionAPSoutheast1("ap-southeast-1"),
        JuAWSRegionAPNortheast1("ap-northeast-1"),
        JuAWSRegionAPNortheast2("ap-northeast-2"),
        JuAWSRegionAPSoutheast2("ap-southeast-2"),
        JuAWSRegionAPSouth1("ap-south-1"),
        //南美 sa
        JuAWSRegionSAEast1("sa-east-1"),
        //-----------------------
        //中国 cn
        JuAWSRegionCNNorth1("cn-north-1"),   // AWS CHINA

        JuAWSRegionCACentral1("ca-central-1"),
        JuAWSRegionUSGovWest1("us-gov-west-1"),
        JuAWSRegionCNNorthWest1("cn-northwest-1"),

        JuAWSRegionEUWest3("eu-west-3");


        // 构造函数
        private JuAWSRegionType(String nameString) {
            name = nameString ;
        }

        public final String name ;

        public String getName() {
            return name ;
        }
    }

    public void SetS3FileUploaderListener(S3UploadListener listener) {
        mS3UploadListener = listener;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public boolean isCanceled() {
        return mIsCanceled;
    }

    public void setObjectDomain(int domain) {
        objectDomain = domain;
    }

    public void setObjectLifecycle(int lifecycle) {
        objectLifecycle = lifecycle;
    }

    public void setS3FileName(String s3FileName) {
        this.s3FileName = s3FileName;
    }

    public void setUseHttps(boolean useHttps) {
        this.useHttps = useHttps;
    }

    public void setUseShortDomain(boolean useShortDomain) {
        this.useShortDomain = useShortDomain;
    }

    public void close() {

    }

    public static JuAWSRegionType convertEdgeCloudIdToJUAmazonRegionEnum(int edgeCloudId) {
        JuAWSRegionType ret;
        // Several ids share a region: 3 and 4 give cn-north-1, 9 and 10 give us-gov-west-1, and 2
        // and 13 give sa-east-1. Any other id, including negative ones, gives JuAWSRegionUnknown.
        switch (edgeCloudId) {
            case 0:
                ret = JuAWSRegionType.JuAWSRegionUSEast1;
                break;
            case 1:
                ret = JuAWSRegionType.JuAWSRegionUSWest1;
                break;
            case 2:
                ret = JuAWSRegionType.JuAWSRegionSAEast1;
                break;
            case 3:
                ret = JuAWSRegionType.JuAWSRegionCNNorth1;
                break;
            case 4:
                ret = JuAWSRegionType.JuAWSRegionCNNorth1;
                break;
            case 5:
                ret = JuAWSRegionType.JuAWSRegionAPNortheast1;
                break;
            case 6:
                ret = JuAWSRegionType.JuAWSRegionAPSoutheast1;
                break;
            case 7:
                ret = JuAWSRegionType.JuAWSRegionEUWest1;
                break;
            case 8:
                ret = JuAWSRegionType.JuAWSRegionAPSoutheast2;
                break;
            case 9:
                ret = JuAWSRegionType.JuAWSRegionUSGovWest1;
                break;
            case 10:
                ret = JuAWSRegionType.JuAWSRegionUSGovWest1;
                break;
            case 11:
                ret = JuAWSRegionType.JuAWSRegionEUWest3;
                break;
            case 12:
                ret = JuAWSRegionType.JuAWSRegionAPSouth1;
                break;
            case 13:
                ret = JuAWSRegionType.JuAWSRegionSAEast1;
                break;
            case 14:
                ret = JuAWSRegionType.JuAWSRegionEUWest2;
                break;
            default:
                ret = JuAWSRegionType.JuAWSRegionUnknown;
        }
        return ret;
    }

    public static boolean isChinaRegion(JuAWSRegionType regionType) {
        // A substring test on the region name. Among the current constants, only cn-north-1 and
        // cn-northwest-1 contain "cn".
        return regionType.getName().toLowerCase().contains("cn");
    }

    public static boolean isNotChinaIsoCode(String isoCode) {
        // A null isoCode makes equalsIgnoreCase return false, so null counts as not China.
        return !"CN".equalsIgnoreCase(isoCode);
    }

    public static int indexOfJuAWSRegionType(JuAWSRegionType regionType) {
        JuAWSRegionType[] regionTypes = JuAWSRegionType.values();
        int ret = 0;
        // Returns the constant's position in values(). For example, JuAWSRegionUSWest1 gives 3. A
        // null or unmatched argument returns 0, the same as JuAWSRegionUnknown.
        for (int i = 0; i < regionTypes.length; ++i) {
            if (regionTypes[i] == regionType) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    public static String decodeUrlFinal(String before) {
        String afterurl = URLDecoder.decode(before);
        // Decodes again while any '%' remains, so double-encoded text is fully unwrapped. For
        // example, "a%2520b" becomes "a%20b" and then "a b". A literal '%' left after decoding, as
        // in "100%25", leads to a decode of "100%", which throws IllegalArgumentException.
        if (afterurl.contains("%")){
            return decodeUrlFinal(afterurl);
        }
        return afterurl;
    }

    public static void initS3() {
        int edgeCloudId = TpClient.getInstance().getConnectedEdgeZoneID();
        JuAWSRegionType s3Region = convertEdgeCloudIdToJUAmazonRegionEnum(edgeCloudId);
        String isoCC = AppInfo.getInstance().getStatusText();
        TZLog.i("S3Util", "get edge zone id is: " + edgeCloudId);
        TZLog.i("S3Util", "current app isocc is: " + isoCC);
        TZLog.i("S3Util", "get edge zone id map to S3 region is: " + s3Region.getName());
        // A China region is replaced when the country code is not CN. For example, edge zone 3
        // maps to cn-north-1, and with a "US" code it becomes JuAWSRegionUSWest1, so index 3 is
        // set.
        if (isNotChinaIsoCode(isoCC) && isChinaRegion(s3Region)) {
            s3Region = JuAWSRegionType.JuAWSRegionUSWest1;
            TZLog.i("S3Util", "current iso cc is not cn but edge zone id map s3 region is cn so force set s3region type to us-west: " + s3Region.getName());
        }
        S3Region.setRegionIndex(indexOfJuAWSRegionType(s3Region));
        // Runs after setRegionIndex, so the preference takes precedence over the edge-zone
        // mapping.
        if (PreferenceStore.isForceSetChinaRegion()) {
            TZLog.i("S3Util", "Force to set China region for S3 library");
            S3Region.selectChinaRegion();
        }

        if (TpClient.getBuildType() == 1) {
            S3Util.setEnvironment("DN1");
        } else {
            S3Util.setEnvironment("PN1");
        }
        S3Util.getInstance().init2(DTApplication.getInstance());


        // The flag comes from whether the edge zone id is in the configured accelerate list, and
        // is then passed to setUseSsl after init2.
        boolean needAccelerateBucket = AppConfig.getInstance().getAppCommonConfig().newS3Config.getEnableAccelerateCountries().contains(edgeCloudId);
        if (needAccelerateBucket) {
            TZLog.i("S3Util", "enable bucket accelerate for this edge zone id ");
        }
        S3Util.getInstance().setUseSsl(needAccelerateBucket);
        hasInit = true;
    }

    /**
     * 开始上传
     */
    public void startUpload() {
        // Captured before the transfer starts so that onSuccess can report the total time taken.
        long startTime = System.currentTimeMillis();
        UploadConfig uploadConfig = new UploadConfig();
        uploadConfig.setObjectName(s3FileName);
        uploadConfig.setEnabled(mIsAsyncMode);
        uploadConfig.setDomain(objectDomain);
        uploadConfig.setThreadCount(objectLifecycle);
        uploadConfig.setDirectory(AppInfo.getInstance().getUserNumber());
        uploadConfig.setEncrypted(useHttps);
        uploadConfig.setOverwrite(useShortDomain);

        // When S3Region reports a China region, setEncrypted becomes true even if useHttps is
        // false.
        if (S3Region.isChinaRegion()) {
            uploadConfig.setEncrypted(true);
        }

        File file = new File(mFilePath);
        TZLog.i("S3Util", "to be upload file path ："+file.getAbsolutePath()+" file size："+file.length());
        if (!file.exists()){
            TZLog.i("S3Util", "to be upload file path："+file.getAbsolutePath()+" file doesn't exist  return.");
            // 触发文件取消回调
            if (mS3UploadListener != null) {
                mS3UploadListener.onCanceled();
                mIsCanceled = true;
            }
            return;
        }
        TransferObserver observer = S3Util.getInstance().upload(file, uploadConfig, new UploadCallback() {

            @Override
            public void onCanceled() {
                TZLog.e("S3Util", "cancel upload");
                // This callback sets the flag but does not notify mS3UploadListener.
                mIsCanceled = true;
            }

            @Override
            public void onFailure(Exception err) {
                // A null exception is logged with an empty message.
                String msg = err != null ? err.getMessage() : "";

                String title = "newS3FileUploader";
                AnalyticsTracker.getInstance().trackStatus(title, ResultMessages.failMessage);
                TZLog.e("S3Util", "file upload failed："+msg);

                // 触发文件取消回调
                if (mS3UploadListener != null) {
                    mS3UploadListener.onCanceled();
                    mIsCanceled = true;
                }
            }

            @Override
            public void onProgress(long currentSize, long totalSize) {
                TZLog.i("S3Util", "upload progress is "+currentSize +"/"+ totalSize);
                if (mS3UploadListener != null) {
                    //防止除0错误
                    if (totalSize != 0)
                        mS3UploadListener.onProgress((int) (currentSize*100/totalSize));
                }
            }

            @Override
            public void onSuccess(String urlString) {
                long endTime = System.currentTimeMillis();
                // The size in KiB and the elapsed seconds are each formatted to two decimals and
                // joined with "_". For example, 2048 bytes in 1500 ms gives "2.00_1.50".
                double size = file.length()/1024.0;

                DecimalFormat df = new DecimalFormat("0.00");
                String sizeKb = df.format(size);
                double info = (endTime - startTime)/1000.0;
                String result = sizeKb + "_" +  df.format(info) ; // 文件大小_耗时
                String title = "newS3FileUploader";
                AnalyticsTracker.getInstance().trackStatus(title, String.format(ResultMessages.successDetailFormat, result));

                try {
                    // decodeUrlFinal can throw IllegalArgumentException on a stray '%'. The catch
                    // logs the raw URL instead, and the listener still receives the raw urlString
                    // either way.
                    TZLog.i("S3Util", "upload success with generated  URL : " + decodeUrlFinal(urlString));
                } catch (IllegalArgumentException e) {
                    TZLog.i("S3Util", "upload success with generated  URL : " + urlString);
                }

                if (mS3UploadListener != null) {
                    mS3UploadListener.onComplete(urlString);
                }
            }
        });
        if(observer != null) {
            newS3UploaderId = observer.getId();
        }
    }

    /**
     * 停止上传
     */
    public void stopUpload() {
        // Passes the transfer id recorded by startUpload to S3Util. Before any upload has started,
        // that id is 0.
        S3Util.setConcurrency(newS3UploaderId);
    }

    /**
     * S3上传事件监听器
     */
    public interface S3UploadListener {
        void onProgress(int progress);
        void onCanceled();
        void onComplete(String fileUrl);
    }



}
