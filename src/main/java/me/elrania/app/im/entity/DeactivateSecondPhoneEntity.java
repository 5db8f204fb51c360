package me.elrania.app.im.entity;

/**
 * The JSON of the message telling our other devices a second phone number was deactivated: MD5
 * digests of the primary number, the second number and the activated email. The field names are
 * the JSON keys (Gson), "frist" included.
 */
public class DeactivateSecondPhoneEntity {
    public String frist;
    public String second;
    public String email;

    public String getFrist() {
        return frist;
    }

    public void setFrist(String frist) {
        this.frist = frist;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
