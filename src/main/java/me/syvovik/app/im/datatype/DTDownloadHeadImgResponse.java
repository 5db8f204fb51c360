package me.syvovik.app.im.datatype;

/**
 * A user's head image, as Base64 text.
 */
public class DTDownloadHeadImgResponse extends DTRestCallBase {

    public long uesrID;
    public String headPhoto;

    @Override
    public String toString() {
        return "DTDownloadHeadImgResponse{uesrID=" + uesrID + ", headPhoto length="
                + (headPhoto == null ? 0 : headPhoto.length()) + "} " + super.toString();
    }
}
