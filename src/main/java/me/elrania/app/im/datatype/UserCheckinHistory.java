package me.elrania.app.im.datatype;

/**
 * One row of the check-in history: a check-in (type 0) or a level change (type 1).
 */
public class UserCheckinHistory {
    public int type;
    public String timezone;
    public long checkinTime;
    /** check-in only */
    public double earnedCredits;
    /** level change only */
    public int changedType;
    public int newLevel;
}
