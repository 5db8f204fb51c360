package me.syvovik.app.im.datatype;

/**
 * Whether the invitee's joining earned a credit bonus.
 */
public class DTValidateInviteBonusResponse extends DTRestCallBase {

    public String inviteeUserId;
    public boolean creditBonus;

    @Override
    public String toString() {
        return "DTValidateInviteBonusResponse{" + "inviteeUserId=" + inviteeUserId
                + ", creditBonus=" + creditBonus + "}" + " " + super.toString();
    }
}
