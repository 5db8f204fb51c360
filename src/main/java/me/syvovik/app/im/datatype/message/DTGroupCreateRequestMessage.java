package me.syvovik.app.im.datatype.message;

import java.util.ArrayList;
import me.elrania.app.im.datatype.message.DTGroupBaseMessage;
import me.syvovik.app.im.datatype.DTGroupMember;

/**
 * Creates a group. For a group owned through a private number, ownerPnCC, ownerPnDestCode and
 * ownerPnRemain split that number into country code, destination code and the digits after it.
 */
public class DTGroupCreateRequestMessage extends DTGroupBaseMessage {

    private static final long serialVersionUID = 1L;

    public String groupName;
    public String ownerName;
    public int ownerLanguage;
    public String ownerGaldeRiaNumber;
    public int ownerPnCC;
    public int ownerPnDestCode;
    public long ownerPnRemain;
    public ArrayList<DTGroupMember> memberList;

    @Override
    public String toString() {
        return "DTGroupCreateRequestMessage{" + "groupName=" + groupName + ", ownerName=" + ownerName
                + ", ownerLanguage=" + ownerLanguage + ", ownerGaldeRiaNumber=" + ownerGaldeRiaNumber
                + ", ownerPnCC=" + ownerPnCC + ", ownerPnDestCode=" + ownerPnDestCode
                + ", ownerPnRemain=" + ownerPnRemain + ", memberList=" + memberList
                + "}" + " " + super.toString();
    }
}
