package me.elrania.app.im.datatype.message;

import me.syvovik.app.im.datatype.message.ILocation;

/**
 * A map position sent to a phone number as an MMS (type 18); the map snapshot is its thumbnail.
 */
public class DTSmsLocationMessage extends DTSmsMmsMessage implements ILocation {

    private static final long serialVersionUID = 1L;

    private double longitude;
    private double latitude;
    private int zoomLevel;

    public DTSmsLocationMessage() {
        setMsgType(18);
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public int getZoomLevel() {
        return zoomLevel;
    }

    @Override
    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    @Override
    public String toString() {
        return super.toString() + " longitude=" + longitude + " latitude=" + latitude + " zoomLevel=" + zoomLevel;
    }
}
