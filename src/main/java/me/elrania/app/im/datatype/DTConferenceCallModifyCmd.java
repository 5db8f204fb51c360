package me.elrania.app.im.datatype;

import java.util.List;

import me.elrania.app.im.datatype.conference.ElraniaUser;
import me.elrania.app.im.datatype.conference.EmailUser;
import me.elrania.app.im.datatype.conference.PhoneUser;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTConferenceCallModifyCmd extends DTRestCallBase {
    public String conferenceId;
    public String thmem;
    public String outLine;
    /** seconds */
    public long planTime;
    public short remind;
    public String language;
    /** JSON made by toJsonRep */
    public String attendees;
    public int platformType;
    public String fromCountryCode;

    /**
     * The same attendee form as DTConferenceCallCreateCmd.toJsonRep.
     */
    public static String toJsonRep(List<ElraniaUser> elraniaUsers, List<PhoneUser> phoneUsers, List<EmailUser> emailUsers) {
        return DTConferenceCallCreateCmd.toJsonRep(elraniaUsers, phoneUsers, emailUsers);
    }
}
