package me.syvovik.app.im.datatype;

/**
 * A user's profile downloaded from the server.
 */
public class DTDownloadProfileResponse extends DTRestCallBase {

    public DTUserProfileInfo profileInfo;

    @Override
    public String toString() {
        return "DTDownloadProfileResponse{" + "profileInfo=" + profileInfo + "}" + " " + super.toString();
    }
}
