package me.syvovik.app.im.datatype;

import java.io.Serializable;

/**
 * A change of the user's check-in level: when, in which time zone, how, and the new level.
 */
public class UserLevelChangedRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    public long changedTime;
    public String timezone;
    public int changedType;
    public int currentLevel;

    @Override
    public String toString() {
        return "UserLevelChangedRecord{" + "changedTime=" + changedTime + ", timezone=" + timezone
                + ", changedType=" + changedType + ", currentLevel=" + currentLevel + "}";
    }
}
