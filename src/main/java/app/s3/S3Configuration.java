/*
 * Holds a fixed table of S3 bucket settings, one entry per bucket, split into a DN1 array and a
 * PN1 array, and picks the entry that should serve an upload. Companion.getConfiguration turns an
 * UploadConfig into an S3UploadConfiguration, taking the region from S3Region's global index.
 * matchConfiguration then tries an exact region and domain match, then a regional hub bucket, and
 * finally the US_WEST_1 domain-1 entry. Every lookup reads the shared static arrays, so changing
 * their elements changes every later match.
 */
package app.s3;

import com.amazonaws.regions.Regions;

import java.util.ArrayList;
import java.util.List;

public final class S3Configuration {// 因每种配置唯一确定一个bucket
    public Regions region;
    /**
     * Treated as a bit set: findConfigs keeps an entry when its domain shares at least one bit
     * with the requested domain, so 96 matches a request of 32 or 64 but not 1.
     */
    public int domain;  // bucket使用场景
    public String bucketName; // bucket名
    public String dnsName; // DNS名称
    public String appId; // 应用ID
    public String network; // 网络环境，DN1或PN1
    public String cdnCNAME; // 解析名称
    public String cdnHost; // CDN名称
    public String rootPrefix; // bucket中的根目录名称

    /**
     * The argument order differs from the field order: rootPrefix comes fifth, before appId, and
     * cdnHost comes before cdnCNAME.
     */
    public S3Configuration(Regions region, int domain, String bucketName, String dnsName, String rootPrefix, String appId, String network, String cdnHost, String cdnCNAME) {
        this.region = region;
        this.domain = domain;
        this.bucketName = bucketName;
        this.dnsName = dnsName;
        this.rootPrefix = rootPrefix;
        this.appId = appId;
        this.network = network;
        this.cdnHost = cdnHost;
        this.cdnCNAME = cdnCNAME;
    }

    /**
     * Both DN1 entries are in US_WEST_1, so a DN1 request from another region goes through the
     * fallback path. For example, AP_NORTHEAST_1 with domain 96 finds no AP_SOUTHEAST_1 entry here
     * and ends at the domain-1 default bucket.
     */
    public static final S3Configuration[] dnConfigs = {
            new S3Configuration(Regions.US_WEST_1, 1, "new-tests3-sample-co", "", "", "com.example.im", "DN1", "cdn-dn.example", ""),
            new S3Configuration(Regions.US_WEST_1, 96, "new-s3-test-demo", "", "d1/", "com.example.im", "DN1", "cdn-dn.example", ""),
    };

    /**
     * Each region and domain pair appears once. For example, EU_WEST_2 with domain 64 has no exact
     * match, so the EU fallback finds the EU_WEST_1 entry, because 96 & 64 = 64.
     */
    public static final S3Configuration[] pnConfigs = {
            new S3Configuration(Regions.US_WEST_1, 1, "new-dl-sample-co", "", "", "com.example.im", "PN1", "cdn-pn.example", "ndl.example"),
            new S3Configuration(Regions.US_WEST_1, 96, "new-d1-sample-co", "", "d1/", "com.example.im", "PN1", "cdn-pn.example", "ndl.example"),
            new S3Configuration(Regions.AP_SOUTHEAST_1, 96, "new-d6-sample-co", "", "d6/", "com.example.im", "PN1", "cdn-pn.example", "ndl.example"),
            new S3Configuration(Regions.EU_WEST_1, 96, "new-d7-sample-co", "", "d7/", "com.example.im", "PN1", "cdn-pn.example", "ndl.example"),
    };

    /**
     * Returns the shared array itself, not a copy.
     */
    public static final S3Configuration[] getDnConfigs() {
        return dnConfigs;
    }

    public static final S3Configuration[] getPnConfigs() {
        return pnConfigs;
    }

    public final String getBucketName() {
        return bucketName;
    }

    public final String getCdnCNAME() {
        return cdnCNAME;
    }

    public final String getCdnHost() {
        return cdnHost;
    }

    public final int getDomain() {
        return domain;
    }

    public final Regions getRegion() {
        return region;
    }

    public final String getRootPrefix() {
        return rootPrefix;
    }

    @Override
    public String toString() {
        return "S3Configuration{" +
                ", region=" + region +
                ", domain=" + domain +
                ", bucketName='" + bucketName + '\'' +
                ", dnsName='" + dnsName + '\'' +
                ", rootPrefix='" + rootPrefix + '\'' +
                ", appId='" + appId + '\'' +
                ", network='" + network + '\'' +
                ", cdnHost='" + cdnHost + '\'' +
                ", cdnCNAME='" + cdnCNAME + '\'' +
                '}';
    }

    /**
     * Stateless holder of the lookup logic, used through the shared instance in the static field
     * Companion.
     */
    public static final class Companion {

        /**
         * The region comes from S3Region.getRegion(), not from UploadConfig, so the result depends
         * on the region index that was last set globally. Overwrite is not passed on.
         */
        public final S3UploadConfiguration toS3UploadConfiguration(UploadConfig uploadConfig) {
            S3UploadConfiguration s3UploadConfiguration = new S3UploadConfiguration();
            s3UploadConfiguration.setThreadCount(uploadConfig.getThreadCount());
            s3UploadConfiguration.setTimeoutMillis(0L);
            s3UploadConfiguration.setDomain(uploadConfig.getDomain());
            s3UploadConfiguration.setObjectName(uploadConfig.getObjectName());
            s3UploadConfiguration.setDirectory(uploadConfig.getDirectory());
            s3UploadConfiguration.setEncrypted(uploadConfig.isEncrypted());
            s3UploadConfiguration.setEnabled(uploadConfig.isEnabled());
            s3UploadConfiguration.setRegion(S3Region.getRegion());
            return s3UploadConfiguration;
        }

        public final S3Configuration[] getDnConfigs() {
            return S3Configuration.getDnConfigs();
        }

        public final S3Configuration[] getPnConfigs() {
            return S3Configuration.getPnConfigs();
        }

        /**
         * Returns, in array order, every entry of the chosen environment whose region is the same
         * constant and whose domain shares a bit with the request. A requested domain of 0 matches
         * nothing. The list is new on each call and may be empty.
         */
        public final List<S3Configuration> findConfigs(String environment, Regions region, int domain) {
            List<S3Configuration> configuration = new ArrayList();
            // A null environment throws NullPointerException. The names are case-sensitive, so
            // "pn1" reaches the default branch.
            switch (environment) {
                case "DN1":
                    for (S3Configuration config : getDnConfigs()) {
                        if ((config.getDomain() & domain) != 0 && region == config.getRegion()) {
                            configuration.add(config);
                        }
                    }
                    break;
                case "PN1":
                    for (S3Configuration config : getPnConfigs()) {
                        if ((config.getDomain() & domain) != 0 && region == config.getRegion()) {
                            configuration.add(config);
                        }
                    }
                    break;
                default:
                    throw new IllegalArgumentException("非法环境变量: " + environment + " 应该是DN1或PN1");
            }
            return configuration;
        }

        public final S3Configuration getConfiguration(String environment, UploadConfig uploadConfig) {
            return matchConfiguration(environment, toS3UploadConfiguration(uploadConfig));
        }

        /**
         * Never returns null: each path either returns an entry or throws. For example, PN1,
         * AP_NORTHEAST_1 and domain 96 give no exact match, so the fallback maps the request to
         * AP_SOUTHEAST_1 and returns the d6 entry.
         */
        public final S3Configuration matchConfiguration(String environment, S3UploadConfiguration uploadConfig) {
            String msg = environment;
            S3UploadConfiguration s3UploadConfiguration = uploadConfig;
            // 没有region时使用默认region
            Regions region = s3UploadConfiguration.getRegion();
            // This writes back into the caller's object, so after this line the region is non-null
            // for every later lookup step.
            s3UploadConfiguration.setRegion(region == null ? Regions.DEFAULT_REGION : region);
            String message = "依据region : " + s3UploadConfiguration.getRegion().getName() + " domain : " + s3UploadConfiguration.getDomain() + "进行匹配配置";
            List<S3Configuration> configs = findConfigs(environment, s3UploadConfiguration.getRegion(), s3UploadConfiguration.getDomain());
            if (configs.isEmpty()) {
                S3Configuration fallbackConfiguration = findFallbackConfiguration(msg, s3UploadConfiguration);
                if (fallbackConfiguration != null) {
                    message = "没有获取到配置，获取到替代配置 " + fallbackConfiguration;
                }
                if (fallbackConfiguration == null) {
                    S3Configuration defaultConfiguration = getDefaultConfiguration(msg, s3UploadConfiguration);
                    message = "没有获取到替代配置, 为保证功能正常使用，将使用默认配置 " + defaultConfiguration;
                    return defaultConfiguration;
                } else {
                    return fallbackConfiguration;
                }
            } else if (configs.size() >= 2) {
                throw new IllegalStateException("获取到了两个配置，不合逻辑！请检查配置参数S3UploadConfiguration并与开发者沟通！dev@mail.example");
            } else {
                message = "获取到配置：环境为" + S3Region.getEnvironment() + "  " + "配置为" + configs.get(0);
                return configs.get(0);
            }
        }

        /**
         * Returns the first US_WEST_1 entry with domain bit 1 in the given environment, and throws
         * when the table has none.
         */
        public final S3Configuration getDefaultConfiguration(String environment, S3UploadConfiguration uploadConfig) {
            List<S3Configuration> configs = findConfigs(environment, Regions.US_WEST_1, 1);
            if (configs.isEmpty()) {
                throw new IllegalStateException("默认配置都找不到，非常不合逻辑！必须抛出异常，请检查配置参数S3UploadConfiguration并与开发者沟通！dev@mail.example");

            } else {
                return configs.get(0);
            }
        }

        /**
         * Maps the region to a hub region and returns the first entry there that shares a domain
         * bit, or null when the hub has none. Asian and Chinese regions map to AP_SOUTHEAST_1 and
         * European ones to EU_WEST_1. American regions, unlisted regions and a null region all map
         * to US_WEST_1.
         */
        public final S3Configuration findFallbackConfiguration(String environment, S3UploadConfiguration uploadConfig) {
            int domain = uploadConfig.getDomain();
            String message = null;
            Regions regions = uploadConfig.getRegion();
            // Switching on a null enum throws NullPointerException, so a null region skips
            // straight to the US_WEST_1 lookup below.
            if (regions != null) {
                switch (regions) {
                    case CN_NORTHWEST_1:
                    case CN_NORTH_1:
                    case AP_NORTHEAST_1:
                    case AP_NORTHEAST_2:
                    case AP_SOUTHEAST_1:
                    case AP_SOUTHEAST_2:
                    case AP_SOUTH_1: {
                        List<S3Configuration> configs1 = findConfigs(environment, Regions.AP_SOUTHEAST_1, domain);
                        if (configs1.size() > 0) {
                            S3Configuration config = configs1.get(0);
                            message = String.format("found AP_SOUTHEAST_1 bucket (name:%s,region:%s)", config.getBucketName(), config.getRegion().getName());
                            return config;
                        }

                        // A listed region whose hub has no match returns null here and does not
                        // try US_WEST_1. matchConfiguration then uses the default entry.
                        return null;
                    }

                    case EU_CENTRAL_1: // 来自欧洲的用户
                    case EU_WEST_1:
                    case EU_WEST_2:
                    case EU_WEST_3: {
                        List<S3Configuration> configs1 = findConfigs(environment, Regions.EU_WEST_1, domain);
                        if (configs1.size() > 0) {
                            S3Configuration config = configs1.get(0);
                            message = String.format("found EU WEST1 bucket (name:%s,region:%s)", config.getBucketName(), config.getRegion().getName());
                            return config;
                        }

                        return null;
                    }
                    case US_WEST_1:
                    case US_WEST_2:
                    case US_EAST_1:
                    case US_EAST_2:
                    case SA_EAST_1: {
                        List<S3Configuration> configs1 = findConfigs(environment, Regions.US_WEST_1, domain);
                        if (configs1.size() > 0) {
                            S3Configuration config = configs1.get(0);
                            message = String.format("found US_WEST_1 bucket (name:%s,region:%s)", config.getBucketName(), config.getRegion().getName());
                            return config;
                        }

                        return null;
                    }

                    // Regions outside the three groups leave the switch and use the US_WEST_1
                    // lookup below.
                    default:
                        break;
                }
            }

            List<S3Configuration> configs1 = findConfigs(environment, Regions.US_WEST_1, domain);
            if (configs1.size() > 0) {
                S3Configuration config = configs1.get(0);
                message = String.format("found US_WEST_1 bucket (name:%s,region:%s)", config.getBucketName(), config.getRegion().getName());
                return config;
            }

            return null;
        }

        public Companion() {
        }
    }

    /**
     * The field and the nested class share a name, so S3Configuration.Companion.findConfigs(...)
     * resolves to this instance.
     */
    public static final Companion Companion = new Companion();
}
