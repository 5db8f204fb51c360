package me.elrania.app.im.datatype;

/**
 * How often one ad position showed an ad type, and how often it was clicked, on one day.
 */
public class UploadAdData {
    public String date;
    public int adType;
    public int position;
    public int showTimes;
    public int clickTimes;
}
