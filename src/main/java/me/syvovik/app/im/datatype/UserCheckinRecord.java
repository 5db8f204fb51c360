package me.syvovik.app.im.datatype;

import java.io.Serializable;

/**
 * One check-in of the user: when, in which time zone, and the credits earned.
 */
public class UserCheckinRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    public long checkinTime;
    public String timezone;
    public double earnedCredits;

    @Override
    public String toString() {
        return "UserCheckinRecord{" + "checkinTime=" + checkinTime + ", timezone=" + timezone
                + ", earnedCredits=" + earnedCredits + "}";
    }
}
