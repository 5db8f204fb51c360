package me.syvovik.app.im.datatype;

/**
 * Logs in to the service: the presence to show, where the device is, and what identifies the
 * device and the client.
 */
public class DTLoginCmd extends DTRestCallBase {

    public int presenceStatus;
    public String presenceMessage;
    public float latitude;
    public float longitude;
    public int activationType;
    public String androidId;
    public String macAddress;
    public String IMEI;
    public String clientInfo;

    public DTLoginCmd(int presenceStatus, String presenceMessage, float latitude, float longitude) {
        this.presenceStatus = presenceStatus;
        this.presenceMessage = presenceMessage;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "DTLoginCmd{" + "presenceStatus=" + presenceStatus + ", presenceMessage=" + presenceMessage
                + ", latitude=" + latitude + ", longitude=" + longitude + ", activationType=" + activationType
                + ", androidId=" + androidId + ", macAddress=" + macAddress + ", IMEI=" + IMEI
                + ", clientInfo=" + clientInfo + "}" + " " + super.toString();
    }
}
