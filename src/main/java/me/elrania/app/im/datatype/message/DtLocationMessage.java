package me.elrania.app.im.datatype.message;

import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.datatype.message.ILocation;

/**
 * A shared map position (type 3); the map snapshot is its small clip.
 */
public class DtLocationMessage extends DtSharingContentMessage implements ILocation {

    private static final long serialVersionUID = 1L;

    private double longitude;
    private double latitude;
    private int zoomLevel;

    public DtLocationMessage() {
        setMsgType(3);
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
