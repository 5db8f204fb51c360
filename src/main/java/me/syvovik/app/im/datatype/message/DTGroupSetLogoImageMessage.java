package me.syvovik.app.im.datatype.message;

import me.elrania.app.im.datatype.message.DTGroupBaseMessage;

/**
 * Sets the logo image of a group from the uploaded small and big images.
 */
public class DTGroupSetLogoImageMessage extends DTGroupBaseMessage {

    private static final long serialVersionUID = 1L;

    private String smallImageUrl;
    private String bigImageUrl;

    public String getSmallImageUrl() {
        return smallImageUrl;
    }

    public void setSmallImageUrl(String smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }

    @Override
    public String toString() {
        return "DTGroupSetLogoImageMessage{" + "smallImageUrl=" + smallImageUrl
                + ", bigImageUrl=" + bigImageUrl + "}" + " " + super.toString();
    }
}
