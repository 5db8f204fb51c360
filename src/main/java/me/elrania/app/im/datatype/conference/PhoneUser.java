package me.elrania.app.im.datatype.conference;

import java.io.Serializable;

/**
 * A conference attendee reached by phone.
 */
public class PhoneUser implements Serializable {
    private static final long serialVersionUID = 1L;

    public String phoneNumber;
    public String countryCode;
}
