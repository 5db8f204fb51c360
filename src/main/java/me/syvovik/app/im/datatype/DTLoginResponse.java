package me.syvovik.app.im.datatype;

/**
 * The answer to login: where the client connects from, the versions of the user's data on the
 * server (friends, profile, followers, favorites, configuration, features, prices, codecs), the
 * latest app versions, the accounts bound to the user and the server time.
 */
public class DTLoginResponse extends DTRestCallBase {

    public String password;
    public String clientIp;
    public int countryCode;
    public String isoCountryCode;
    public String countryIPRegion;
    public String ipCity;
    public String ipContinent;
    public String ipISP;
    public boolean isRiskRegionOfAPR;
    public boolean bAP;
    public long facebookId;
    public int bindedEmailCount;
    public int aBindMultipleNumbers;
    public int pushTokenEmpty;
    public int user_offlineMsgCount;
    public int friendVersionCode;
    public int profileVersionCode;
    public int followersListVersionCode;
    public int favoriteVersion;
    public int hdHeadImgVersion;
    public int configVersionCode;
    public int featureListVersionCode;
    public int codecVersionCode;
    public int priceVer;
    public int latestProductMajorVer;
    public int latestProductMiddleVer;
    public int latestProductMinorVer;
    public int latestDistributionMajorVer;
    public int latestDistributionMiddleVer;
    public int latestDistributionMinorVer;
    public long currentServerTime;

    @Override
    public String toString() {
        return "DTLoginResponse{" + "password=" + password + ", clientIp=" + clientIp
                + ", countryCode=" + countryCode + ", isoCountryCode=" + isoCountryCode
                + ", countryIPRegion=" + countryIPRegion + ", ipCity=" + ipCity
                + ", ipContinent=" + ipContinent + ", ipISP=" + ipISP
                + ", isRiskRegionOfAPR=" + isRiskRegionOfAPR + ", bAP=" + bAP + ", facebookId=" + facebookId
                + ", bindedEmailCount=" + bindedEmailCount + ", aBindMultipleNumbers=" + aBindMultipleNumbers
                + ", pushTokenEmpty=" + pushTokenEmpty + ", user_offlineMsgCount=" + user_offlineMsgCount
                + ", friendVersionCode=" + friendVersionCode + ", profileVersionCode=" + profileVersionCode
                + ", followersListVersionCode=" + followersListVersionCode
                + ", favoriteVersion=" + favoriteVersion + ", hdHeadImgVersion=" + hdHeadImgVersion
                + ", configVersionCode=" + configVersionCode
                + ", featureListVersionCode=" + featureListVersionCode
                + ", codecVersionCode=" + codecVersionCode + ", priceVer=" + priceVer
                + ", latestProductMajorVer=" + latestProductMajorVer
                + ", latestProductMiddleVer=" + latestProductMiddleVer
                + ", latestProductMinorVer=" + latestProductMinorVer
                + ", latestDistributionMajorVer=" + latestDistributionMajorVer
                + ", latestDistributionMiddleVer=" + latestDistributionMiddleVer
                + ", latestDistributionMinorVer=" + latestDistributionMinorVer
                + ", currentServerTime=" + currentServerTime + "}" + " " + super.toString();
    }
}
