package me.syvovik.app.im.datatype.message;

/**
 * A message that carries a map position.
 */
public interface ILocation {

    double getLongitude();

    void setLongitude(double longitude);

    double getLatitude();

    void setLatitude(double latitude);

    int getZoomLevel();

    void setZoomLevel(int zoomLevel);
}
