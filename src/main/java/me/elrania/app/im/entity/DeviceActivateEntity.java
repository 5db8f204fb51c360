package me.elrania.app.im.entity;

/**
 * The JSON of the message a newly activated device sends our other devices: its name, the time,
 * and the email, Facebook name or phone number it was activated with. The field names are the
 * JSON keys (Gson).
 */
public class DeviceActivateEntity {
    public String actifeInfo_deviceName;
    public long actifeInfo_deviceTime;
    public String actifeInfo_email;
    public String actifeInfo_facebookName;
    public String actifeInfo_phoneNumber;

    public String getActifeInfo_deviceName() {
        return actifeInfo_deviceName;
    }

    public void setActifeInfo_deviceName(String actifeInfo_deviceName) {
        this.actifeInfo_deviceName = actifeInfo_deviceName;
    }

    public long getActifeInfo_deviceTime() {
        return actifeInfo_deviceTime;
    }

    public void setActifeInfo_deviceTime(long actifeInfo_deviceTime) {
        this.actifeInfo_deviceTime = actifeInfo_deviceTime;
    }

    public String getActifeInfo_email() {
        return actifeInfo_email;
    }

    public void setActifeInfo_email(String actifeInfo_email) {
        this.actifeInfo_email = actifeInfo_email;
    }

    public String getActifeInfo_facebookName() {
        return actifeInfo_facebookName;
    }

    public void setActifeInfo_facebookName(String actifeInfo_facebookName) {
        this.actifeInfo_facebookName = actifeInfo_facebookName;
    }

    public String getActifeInfo_phoneNumber() {
        return actifeInfo_phoneNumber;
    }

    public void setActifeInfo_phoneNumber(String actifeInfo_phoneNumber) {
        this.actifeInfo_phoneNumber = actifeInfo_phoneNumber;
    }
}
