package me.syvovik.app.im.datatype.message;

/**
 * A friend request: the name (Base64 text), Elrania id, gender, country and city of the user who
 * asks, and a greeting.
 */
public class DtRequestToBeFriendMessage extends DTMessage {

    private static final long serialVersionUID = 1L;

    private String name;
    private long elraniaId;
    private String gender;
    private String isoCode;
    private String city;
    private String sayHelloMsg;
    private boolean autoInvite;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getElraniaId() {
        return elraniaId;
    }

    public void setElraniaId(long elraniaId) {
        this.elraniaId = elraniaId;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public void setIsoCode(String isoCode) {
        this.isoCode = isoCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSayHelloMsg() {
        return sayHelloMsg;
    }

    public void setSayHelloMsg(String sayHelloMsg) {
        this.sayHelloMsg = sayHelloMsg;
    }

    public boolean getAutoInvite() {
        return autoInvite;
    }

    public void setAutoInvite(boolean autoInvite) {
        this.autoInvite = autoInvite;
    }

    @Override
    public String toString() {
        return "DtRequestToBeFriendMessage{" + "name=" + name + ", elraniaId=" + elraniaId
                + ", gender=" + gender + ", isoCode=" + isoCode + ", city=" + city
                + ", sayHelloMsg=" + sayHelloMsg + ", autoInvite=" + autoInvite + "}" + " " + super.toString();
    }
}
