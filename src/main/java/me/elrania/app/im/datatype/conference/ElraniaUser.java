package me.elrania.app.im.datatype.conference;

import java.io.Serializable;

/**
 * A conference attendee who is an app user.
 */
public class ElraniaUser implements Serializable {
    private static final long serialVersionUID = 1L;

    public String userId;
    public String userName;
}
