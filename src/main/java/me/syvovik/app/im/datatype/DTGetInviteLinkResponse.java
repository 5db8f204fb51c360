package me.syvovik.app.im.datatype;

/**
 * The answer to asking for the user's invite link.
 */
public class DTGetInviteLinkResponse extends DTRestCallBase {

    public GetInviteLinkResponse aGetInviteLinkResponse;

    @Override
    public String toString() {
        return "DTGetInviteLinkResponse{" + "aGetInviteLinkResponse=" + aGetInviteLinkResponse
                + "}" + " " + super.toString();
    }
}
