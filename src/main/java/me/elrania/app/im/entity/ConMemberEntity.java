package me.elrania.app.im.entity;

/**
 * One member of a group as sent to our other devices inside ConMemberSysEntity (Gson
 * serialises the field names as they are).
 */
public class ConMemberEntity {
    public long elraniaId;
    public long contactUserId;
    public String contactDisplayName;

    public long getElraniaId() {
        return elraniaId;
    }

    public void setElraniaId(long elraniaId) {
        this.elraniaId = elraniaId;
    }

    public long getContactUserId() {
        return contactUserId;
    }

    public void setContactUserId(long contactUserId) {
        this.contactUserId = contactUserId;
    }

    public String getContactDisplayName() {
        return contactDisplayName;
    }

    public void setContactDisplayName(String contactDisplayName) {
        this.contactDisplayName = contactDisplayName;
    }
}
