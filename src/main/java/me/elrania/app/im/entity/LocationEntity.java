package me.elrania.app.im.entity;

/**
 * The content of a location message, read from its JSON with Gson:
 * {"longtitude":..., "latitude":..., "zoomLevel":...}. A key missing from the JSON leaves its
 * field null.
 */
public class LocationEntity {
    public Double longtitude;
    public Double latitude;
    public Integer zoomLevel;

    public Double getLongtitude() {
        return longtitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Integer getZoomLevel() {
        return zoomLevel;
    }
}
