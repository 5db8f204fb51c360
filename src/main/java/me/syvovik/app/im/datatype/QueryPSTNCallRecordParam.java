package me.syvovik.app.im.datatype;

import java.io.Serializable;

/**
 * Which month of PSTN call records to query, and in which time zone.
 */
public class QueryPSTNCallRecordParam implements Serializable {

    private static final long serialVersionUID = 1L;

    public String month;
    public String timezone;

    @Override
    public String toString() {
        return "QueryPSTNCallRecordParam{" + "month=" + month + ", timezone=" + timezone + "}";
    }
}
