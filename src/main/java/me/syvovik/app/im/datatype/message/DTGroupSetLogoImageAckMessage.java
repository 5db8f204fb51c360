package me.syvovik.app.im.datatype.message;

/**
 * The answer to setting a group's logo: the new version of the logo image.
 */
public class DTGroupSetLogoImageAckMessage extends DTGroupAckMessage {

    private static final long serialVersionUID = 1L;

    public int logoImageVersion;

    public int getLogoImageVersion() {
        return logoImageVersion;
    }

    public void setLogoImageVersion(int logoImageVersion) {
        this.logoImageVersion = logoImageVersion;
    }

    @Override
    public String toString() {
        return "DTGroupSetLogoImageAckMessage{" + "logoImageVersion=" + logoImageVersion
                + "}" + " " + super.toString();
    }
}
