package me.elrania.app.im.datatype;

/**
 * The HD head image version known for a user or group (hdVer) and the one shown now (displayVer).
 */
public class DTHdImageVer {
    public long userOrGroupId;
    public int hdVer;
    public int displayVer;

    public DTHdImageVer() {
    }

    public DTHdImageVer(long userOrGroupId, int hdVer, int displayVer) {
        this.userOrGroupId = userOrGroupId;
        this.hdVer = hdVer;
        this.displayVer = displayVer;
    }
}
