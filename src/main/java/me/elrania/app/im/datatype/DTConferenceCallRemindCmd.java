package me.elrania.app.im.datatype;

import java.util.ArrayList;

import me.elrania.app.im.datatype.conference.ElraniaUser;
import me.elrania.app.im.datatype.conference.EmailUser;
import me.elrania.app.im.datatype.conference.PhoneUser;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTConferenceCallRemindCmd extends DTRestCallBase {
    public String conferenceId;
    /** 1 reminds every attendee, 0 only those in attendees */
    public int remindType;
    public String fromCountryCode;
    public String attendees;

    /**
     * One attendee (an ElraniaUser, PhoneUser or EmailUser) in the attendee form of
     * DTConferenceCallCreateCmd.toJsonRep; anything else gives empty lists.
     */
    public static String getAttends(Object attendee) {
        ArrayList<ElraniaUser> elraniaUsers = new ArrayList<ElraniaUser>();
        ArrayList<PhoneUser> phoneUsers = new ArrayList<PhoneUser>();
        ArrayList<EmailUser> emailUsers = new ArrayList<EmailUser>();
        if (attendee instanceof ElraniaUser) {
            elraniaUsers.add((ElraniaUser) attendee);
        } else if (attendee instanceof PhoneUser) {
            phoneUsers.add((PhoneUser) attendee);
        } else if (attendee instanceof EmailUser) {
            emailUsers.add((EmailUser) attendee);
        }
        return DTConferenceCallCreateCmd.toJsonRep(elraniaUsers, phoneUsers, emailUsers);
    }
}
