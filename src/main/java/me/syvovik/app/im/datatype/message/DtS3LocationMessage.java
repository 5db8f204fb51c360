package me.syvovik.app.im.datatype.message;

/**
 * A shared map position whose snapshot image is kept on S3.
 */
public class DtS3LocationMessage extends DtSharingContentMessage implements ILocation {

    private static final long serialVersionUID = 1L;

    private double longitude;
    private double latitude;
    private int zoomLevel;

    public DtS3LocationMessage() {
        setMsgType(93);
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
