package me.syvovik.app.im.datatype;

/**
 * The answer to uploading the user's profile: its latest version.
 */
public class DTUploadMyProfileResponse extends DTRestCallBase {

    public int LatestProfileVerCode;

    @Override
    public String toString() {
        return "DTUploadMyProfileResponse{" + "LatestProfileVerCode=" + LatestProfileVerCode
                + "}" + " " + super.toString();
    }
}
