package me.syvovik.app.im.datatype.message;

import java.io.Serializable;

/**
 * Who sent a message: the sender's user id, Elrania id, phone number and country code.
 */
public class DtMessageSenderInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long userId;
    private long elraniaId;
    private String phoneNumber;
    private short countryCode;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getElraniaId() {
        return elraniaId;
    }

    public void setElraniaId(long elraniaId) {
        this.elraniaId = elraniaId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public short getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(short countryCode) {
        this.countryCode = countryCode;
    }

    @Override
    public String toString() {
        return "userId=" + userId + " elraniaId=" + elraniaId + " phoneNumber=" + phoneNumber
                + " countryCode=" + countryCode;
    }
}
