package me.elrania.app.im.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of a contact list: a phone-book contact, an app user, or both merged. It carries the
 * contact's phone numbers and emails as ContactDataEntry lists; contactNum and
 * contactShowNumString hold the entry the list shows. An app user has a non-zero userId.
 */
public class ContactListItemModel implements Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * One phone number or email of a contact. data is the number as the app uses it (parsed when
     * the reward flag is on), mOriginalData the text as the phone book holds it; md5Data is set
     * once the number has been parsed and hashed for the server.
     */
    public static class ContactDataEntry implements Serializable {
        private static final long serialVersionUID = 1L;

        private String data;
        private String mOriginalData;
        private String md5Data;
        private int type;
        private int dataType;
        private boolean savedToLocal;

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getmOriginalData() {
            return mOriginalData;
        }

        public void setmOriginalData(String originalData) {
            this.mOriginalData = originalData;
        }

        public String getMd5Data() {
            return md5Data;
        }

        public void setMd5Data(String md5Data) {
            this.md5Data = md5Data;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getDataType() {
            return dataType;
        }

        public void setDataType(int dataType) {
            this.dataType = dataType;
        }

        /** True once the entry's country code has been recorded locally. */
        public boolean isSavedToLocal() {
            return savedToLocal;
        }

        public void setSavedToLocal(boolean savedToLocal) {
            this.savedToLocal = savedToLocal;
        }

        /** True once the number has been parsed and its md5 stored. */
        public boolean hasParsed() {
            return md5Data != null && !md5Data.isEmpty();
        }

        @Override
        public String toString() {
            return "ContactDataEntry{data=" + data + ", type=" + type + ", dataType=" + dataType + "}";
        }
    }

    private long contactId;
    private String contactName;
    private String contactNum;
    private String contactShowNumString;
    private String pingyinName;
    private String nickName;
    private String photoUrl;
    private String additionalInfo;
    private byte[] photo;
    private byte[] localPhoto;
    private long userId;
    private long elraniaId;
    private long socialID;
    private int dataType;
    private int dataDesc;
    private int versionCode;
    private int flag;
    private int callCount;
    private int msgCount;
    private int queryState;
    private boolean needShowNum;
    private int phoneCount = -1;
    private HilightType hilightType;
    private ArrayList<ContactDataEntry> phoneNumberArray = new ArrayList<ContactDataEntry>();
    private ArrayList<ContactDataEntry> emailArray = new ArrayList<ContactDataEntry>();

    /** The app user's own name, shown when the contact has no name of its own. */
    public String elraniaName;
    public boolean isSelected;
    public int oldPosition = -1;

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public void setContactId(Long contactId) {
        this.contactId = contactId == null ? 0 : contactId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    /** The name as the phone book holds it, never replaced by another name. */
    public String getContactNameRaw() {
        return contactName;
    }

    /**
     * The name to show: the contact's name, else the app user's name, else the nick name, else
     * the number.
     */
    public String getContactNameForUI() {
        if (contactName != null && !contactName.trim().isEmpty()) {
            return contactName;
        }
        if (elraniaName != null && !elraniaName.trim().isEmpty()) {
            return elraniaName;
        }
        if (nickName != null && !nickName.trim().isEmpty()) {
            return nickName;
        }
        if (contactShowNumString != null && !contactShowNumString.isEmpty()) {
            return contactShowNumString;
        }
        return contactNum == null ? "" : contactNum;
    }

    public String getDisplayName() {
        return getContactNameForUI();
    }

    public String getContactNum() {
        return contactNum;
    }

    public void setContactNum(String contactNum) {
        this.contactNum = contactNum;
    }

    public String getContactShowNumString() {
        return contactShowNumString;
    }

    public void setContactShowNumString(String contactShowNumString) {
        this.contactShowNumString = contactShowNumString;
    }

    public String getPingyinName() {
        return pingyinName;
    }

    public void setPingyinName(String pingyinName) {
        this.pingyinName = pingyinName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }

    public byte[] getLocalPhoto() {
        return localPhoto;
    }

    public void setLocalPhoto(byte[] localPhoto) {
        this.localPhoto = localPhoto;
    }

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

    public long getSocialID() {
        return socialID;
    }

    public void setSocialID(long socialID) {
        this.socialID = socialID;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getDataDesc() {
        return dataDesc;
    }

    public void setDataDesc(int dataDesc) {
        this.dataDesc = dataDesc;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getCallCount() {
        return callCount;
    }

    public void setCallCount(int callCount) {
        this.callCount = callCount;
    }

    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }

    public void setMsgCount(Integer msgCount) {
        this.msgCount = msgCount == null ? 0 : msgCount;
    }

    public int getQueryState() {
        return queryState;
    }

    public void setQueryState(int queryState) {
        this.queryState = queryState;
    }

    public boolean isNeedShowNum() {
        return needShowNum;
    }

    public void setNeedShowNum(boolean needShowNum) {
        this.needShowNum = needShowNum;
    }

    public HilightType getHilightType() {
        return hilightType;
    }

    public void setHilightType(HilightType hilightType) {
        this.hilightType = hilightType;
    }

    public ArrayList<ContactDataEntry> getPhoneNumberArray() {
        return phoneNumberArray;
    }

    public void setPhoneNumberArray(ArrayList<ContactDataEntry> phoneNumberArray) {
        this.phoneNumberArray = phoneNumberArray;
    }

    public ArrayList<ContactDataEntry> getEmailArray() {
        return emailArray;
    }

    public void setEmailArray(ArrayList<ContactDataEntry> emailArray) {
        this.emailArray = emailArray;
    }

    public boolean hasPhoneNumber() {
        return phoneNumberArray != null && !phoneNumberArray.isEmpty();
    }

    /** The count set with setPhoneCount, else the number of phone entries. */
    public int getPhoneCount() {
        if (phoneCount >= 0) {
            return phoneCount;
        }
        return phoneNumberArray == null ? 0 : phoneNumberArray.size();
    }

    public void setPhoneCount(int phoneCount) {
        this.phoneCount = phoneCount;
    }

    /** Phone entries first, then emails. */
    public ArrayList<ContactDataEntry> getAllContactDataEntryList() {
        ArrayList<ContactDataEntry> all = new ArrayList<ContactDataEntry>();
        if (phoneNumberArray != null) {
            all.addAll(phoneNumberArray);
        }
        if (emailArray != null) {
            all.addAll(emailArray);
        }
        return all;
    }

    /** The phone or email entry whose md5 is md5, or null. */
    public ContactDataEntry getDataEntryByMd5(String md5) {
        if (md5 == null) {
            return null;
        }
        for (ContactDataEntry entry : getAllContactDataEntryList()) {
            if (md5.equals(entry.getMd5Data())) {
                return entry;
            }
        }
        return null;
    }

    /** Takes every field of other; the entry lists are copied, their entries shared. */
    public void copy(ContactListItemModel other) {
        if (other == null) {
            return;
        }
        contactId = other.contactId;
        contactName = other.contactName;
        contactNum = other.contactNum;
        contactShowNumString = other.contactShowNumString;
        pingyinName = other.pingyinName;
        nickName = other.nickName;
        photoUrl = other.photoUrl;
        additionalInfo = other.additionalInfo;
        photo = other.photo;
        localPhoto = other.localPhoto;
        userId = other.userId;
        elraniaId = other.elraniaId;
        socialID = other.socialID;
        dataType = other.dataType;
        dataDesc = other.dataDesc;
        versionCode = other.versionCode;
        flag = other.flag;
        callCount = other.callCount;
        msgCount = other.msgCount;
        queryState = other.queryState;
        needShowNum = other.needShowNum;
        phoneCount = other.phoneCount;
        hilightType = other.hilightType;
        elraniaName = other.elraniaName;
        isSelected = other.isSelected;
        oldPosition = other.oldPosition;
        phoneNumberArray = other.phoneNumberArray == null ? null : new ArrayList<ContactDataEntry>(other.phoneNumberArray);
        emailArray = other.emailArray == null ? null : new ArrayList<ContactDataEntry>(other.emailArray);
    }

    /** A new model with every field of this one (see copy(ContactListItemModel)). */
    public Object copy() {
        ContactListItemModel model = new ContactListItemModel();
        model.copy(this);
        return model;
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public String toString() {
        return "ContactListItemModel{contactId=" + contactId + ", name=" + contactName + ", num=" + contactNum
                + ", userId=" + userId + ", elraniaId=" + elraniaId + "}";
    }
}
