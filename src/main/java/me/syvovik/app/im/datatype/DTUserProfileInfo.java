package me.syvovik.app.im.datatype;

import java.io.Serializable;

/**
 * A user's profile as the server keeps it: name, gender, birthday, work, school, address, note,
 * the version of the profile and of its HD head image.
 */
public class DTUserProfileInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long userID;
    public long elraniaID;
    public String fullName = "";
    public int gender;
    public String birthday;
    public String company;
    public String school;
    public String address_country;
    public String address_state;
    public String address_city;
    public String aboutme;
    public String phone;
    public String facebookName;
    public int profileVerCode;
    public int hdHeadImgVersion;

    public long getUserID() {
        return userID;
    }

    public String getFullName() {
        return fullName;
    }

    /** A profile is valid once it names the user it belongs to. */
    public boolean isValid() {
        return userID != 0;
    }

    @Override
    public String toString() {
        return "DTUserProfileInfo{" + "userID=" + userID + ", elraniaID=" + elraniaID
                + ", fullName=" + fullName + ", gender=" + gender + ", birthday=" + birthday
                + ", company=" + company + ", school=" + school + ", address_country=" + address_country
                + ", address_state=" + address_state + ", address_city=" + address_city
                + ", aboutme=" + aboutme + ", phone=" + phone + ", facebookName=" + facebookName
                + ", profileVerCode=" + profileVerCode + ", hdHeadImgVersion=" + hdHeadImgVersion + "}";
    }
}
