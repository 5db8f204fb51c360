package me.syvovik.app.im.datatype;

import me.elrania.app.im.datatype.QueryPSTNCallRecordResponse;

/**
 * The PSTN call records of the month asked about.
 */
public class DTQueryPSTNCallRecordResponse extends DTRestCallBase {

    public QueryPSTNCallRecordResponse queryInfo;

    @Override
    public String toString() {
        return "DTQueryPSTNCallRecordResponse{" + "queryInfo=" + queryInfo + "}" + " " + super.toString();
    }
}
