package i.a.a.a.linkpreview;

/**
 * The preview of a link sent in a chat: the page's title and description and its icon, fetched
 * by UrlDownloadManager, kept in memory by LinkPreviewManager and stored by LinkPreviewTable.
 *
 * The callers name some of the same values differently, so those values have one field per name:
 * key / urlMd5 (MD5 of the lower-cased URL), url / urlLink, remoteIconUrl / imgLinkPath /
 * imageLinkPath (the icon's address), localIconPath / imgPath / imagePath (the downloaded icon),
 * iconStatus / imgDownloadStatus (1 downloaded, 0 not) and failCount / imgDownloadFailedCount /
 * imgDownloadFailedTime (failed icon downloads). normalize() copies each value to the names that
 * are still empty; the getters read whichever name holds it.
 */
public class LinkPreviewInfo {
    public String key = "";
    public String urlMd5 = "";
    public String url = "";
    public String urlLink = "";
    public String title = "";
    public String description = "";

    public String remoteIconUrl = "";
    public String imgLinkPath = "";
    public String imageLinkPath = "";

    public String localIconPath = "";
    public String imgPath = "";
    public String imagePath = "";

    public int iconStatus;
    public int imgDownloadStatus;

    public int failCount;
    public int imgDownloadFailedCount;
    public int imgDownloadFailedTime;

    /**
     * Fills every empty alias from the name that holds the value, and returns this.
     */
    public LinkPreviewInfo normalize() {
        String k = first(key, urlMd5);
        key = k;
        urlMd5 = k;
        String u = first(url, urlLink);
        url = u;
        urlLink = u;
        String remote = first(remoteIconUrl, imgLinkPath, imageLinkPath);
        remoteIconUrl = remote;
        imgLinkPath = remote;
        imageLinkPath = remote;
        String local = first(localIconPath, imgPath, imagePath);
        localIconPath = local;
        imgPath = local;
        imagePath = local;
        int status = Math.max(iconStatus, imgDownloadStatus);
        iconStatus = status;
        imgDownloadStatus = status;
        int fails = Math.max(failCount, Math.max(imgDownloadFailedCount, imgDownloadFailedTime));
        failCount = fails;
        imgDownloadFailedCount = fails;
        imgDownloadFailedTime = fails;
        if (title == null) {
            title = "";
        }
        if (description == null) {
            description = "";
        }
        return this;
    }

    public String getKey() {
        return first(key, urlMd5);
    }

    public String getUrl() {
        return first(url, urlLink);
    }

    public String getRemoteIconUrl() {
        return first(remoteIconUrl, imgLinkPath, imageLinkPath);
    }

    public String getLocalIconPath() {
        return first(localIconPath, imgPath, imagePath);
    }

    public boolean isIconDownloaded() {
        return iconStatus == 1 || imgDownloadStatus == 1;
    }

    public int getFailCount() {
        return Math.max(failCount, Math.max(imgDownloadFailedCount, imgDownloadFailedTime));
    }

    private static String first(String... values) {
        for (String v : values) {
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return "";
    }

    @Override
    public String toString() {
        return "LinkPreviewInfo{key=" + getKey() + ", url=" + getUrl() + ", title=" + title
                + ", icon=" + getRemoteIconUrl() + ", local=" + getLocalIconPath() + "}";
    }
}
