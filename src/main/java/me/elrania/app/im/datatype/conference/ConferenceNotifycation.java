package me.elrania.app.im.datatype.conference;

/**
 * A reminder sent for a conference to one attendee. type 1 is an app user (userId), 2 a phone
 * number (phoneNum), 3 an email address (email).
 */
public class ConferenceNotifycation {
    public String conferenceId;
    public int type;
    public String userId;
    public String phoneNum;
    public String email;
}
