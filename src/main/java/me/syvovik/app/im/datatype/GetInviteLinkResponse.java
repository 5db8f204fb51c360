package me.syvovik.app.im.datatype;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The user's invite link and key, the link for QQ and the other links.
 */
public class GetInviteLinkResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public String inviteUrl;
    public String inviteKey;
    public String inviteUrl_QQ;
    public ArrayList<String> vectorInviteUrlList;

    @Override
    public String toString() {
        return "GetInviteLinkResponse{" + "inviteUrl=" + inviteUrl + ", inviteKey=" + inviteKey
                + ", inviteUrl_QQ=" + inviteUrl_QQ + ", vectorInviteUrlList=" + vectorInviteUrlList + "}";
    }
}
