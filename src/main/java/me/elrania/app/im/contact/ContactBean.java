package me.elrania.app.im.contact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import contacts.ContactFieldKeys;

/**
 * A contact card as shared in a contact message (Gson JSON, the field names are the keys) and
 * shown or saved by the contact screens: the name parts, work details, birthday, note, photo
 * (Base64) and the multi-value fields as lists of maps keyed by ContactFieldKeys (for a phone,
 * personPhone and personPhoneLabel).
 */
public class ContactBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String userId;
    public String displayName;
    public String prefix;
    public String firstName;
    public String middlename;
    public String lastname;
    public String suffix;
    public String nickname;
    public String firstnamePhonetic;
    public String lastnamePhonetic;
    public String kind;
    public String organization;
    public String department;
    public String jobtitle;
    public String birthday;
    public String note;
    public String image;
    public ArrayList<Map<String, String>> phoneArray;
    public ArrayList<Map<String, String>> emailArray;
    public ArrayList<Map<String, String>> addressArray;
    public ArrayList<Map<String, String>> urlArray;
    public ArrayList<Map<String, String>> dateArray;
    public ArrayList<Map<String, String>> imArray;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddlename() {
        return middlename;
    }

    public void setMiddlename(String middlename) {
        this.middlename = middlename;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFirstnamePhonetic() {
        return firstnamePhonetic;
    }

    public void setFirstnamePhonetic(String firstnamePhonetic) {
        this.firstnamePhonetic = firstnamePhonetic;
    }

    public String getLastnamePhonetic() {
        return lastnamePhonetic;
    }

    public void setLastnamePhonetic(String lastnamePhonetic) {
        this.lastnamePhonetic = lastnamePhonetic;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getJobtitle() {
        return jobtitle;
    }

    public void setJobtitle(String jobtitle) {
        this.jobtitle = jobtitle;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public ArrayList<Map<String, String>> getPhoneArray() {
        return phoneArray;
    }

    public void setPhoneArray(ArrayList<Map<String, String>> phoneArray) {
        this.phoneArray = phoneArray;
    }

    public ArrayList<Map<String, String>> getEmailArray() {
        return emailArray;
    }

    public void setEmailArray(ArrayList<Map<String, String>> emailArray) {
        this.emailArray = emailArray;
    }

    public ArrayList<Map<String, String>> getAddressArray() {
        return addressArray;
    }

    public void setAddressArray(ArrayList<Map<String, String>> addressArray) {
        this.addressArray = addressArray;
    }

    public ArrayList<Map<String, String>> getUrlArray() {
        return urlArray;
    }

    public void setUrlArray(ArrayList<Map<String, String>> urlArray) {
        this.urlArray = urlArray;
    }

    public ArrayList<Map<String, String>> getDateArray() {
        return dateArray;
    }

    public void setDateArray(ArrayList<Map<String, String>> dateArray) {
        this.dateArray = dateArray;
    }

    public ArrayList<Map<String, String>> getImArray() {
        return imArray;
    }

    public void setImArray(ArrayList<Map<String, String>> imArray) {
        this.imArray = imArray;
    }

    /** The number of the index-th phone, or null. */
    public String getPhoneNumberAt(int index) {
        if (phoneArray == null || index < 0 || index >= phoneArray.size() || phoneArray.get(index) == null) {
            return null;
        }
        return phoneArray.get(index).get(ContactFieldKeys.personPhone);
    }

    public int getPhoneCount() {
        return phoneArray == null ? 0 : phoneArray.size();
    }

    /** The display name, else the name parts joined, else the first phone number. */
    public String getNameForUI() {
        if (displayName != null && !displayName.trim().isEmpty()) {
            return displayName;
        }
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{prefix, firstName, middlename, lastname, suffix}) {
            if (part != null && !part.trim().isEmpty()) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(part.trim());
            }
        }
        if (sb.length() > 0) {
            return sb.toString();
        }
        String phone = getPhoneNumberAt(0);
        return phone == null ? "" : phone;
    }
}
