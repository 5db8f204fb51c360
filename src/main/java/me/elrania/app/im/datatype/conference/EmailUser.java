package me.elrania.app.im.datatype.conference;

import java.io.Serializable;

/**
 * A conference attendee invited by email.
 */
public class EmailUser implements Serializable {
    private static final long serialVersionUID = 1L;

    public String email;
}
