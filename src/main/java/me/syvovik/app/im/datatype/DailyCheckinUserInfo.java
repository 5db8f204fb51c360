package me.syvovik.app.im.datatype;

import java.io.Serializable;

/**
 * A user who checked in today, and the credits earned.
 */
public class DailyCheckinUserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long elraniaId;
    public float fEarnCredits;

    @Override
    public String toString() {
        return "DailyCheckinUserInfo{" + "elraniaId=" + elraniaId + ", fEarnCredits=" + fEarnCredits + "}";
    }
}
