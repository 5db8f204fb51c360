package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Ports a Google Voice number in; the owner's name and address go to the letter of authorization.
 */
public class DTPortGoogleVoiceNumberCmd extends DTRestCallBase {
    public String phoneNumber;
    public String gmail;
    public String firstName;
    public String lastName;
    public String houseNumber;
    public String streetName;
    public String stateCode;
    public String city;
    public String zipCode;
    public String loaAuthPerson;
}
