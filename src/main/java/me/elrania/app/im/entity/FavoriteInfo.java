package me.elrania.app.im.entity;

/**
 * An app user marked as favorite, as kept in the dt_favorite table: the user's id and up to two
 * phone numbers.
 */
public class FavoriteInfo {
    public long elraniaId;
    public String phoneNum1;
    public String phoneNum2;

    public long getElraniaId() {
        return elraniaId;
    }

    public void setElraniaId(long elraniaId) {
        this.elraniaId = elraniaId;
    }

    public String getPhoneNum1() {
        return phoneNum1;
    }

    public void setPhoneNum1(String phoneNum1) {
        this.phoneNum1 = phoneNum1;
    }

    public String getPhoneNum2() {
        return phoneNum2;
    }

    public void setPhoneNum2(String phoneNum2) {
        this.phoneNum2 = phoneNum2;
    }
}
