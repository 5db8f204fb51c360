/*
 * Groups a list of call records with a month and a credit exchange ratio.
 */
package me.elrania.app.im.datatype;

import java.util.ArrayList;

public class QueryPSTNCallRecordResponse {
    public float creditExchangeRatio;

    public String month;

    public ArrayList<PSTNCallRecord> callRecordList;

    public String toString() {
        String str = "";
        if (callRecordList != null) {
            for (PSTNCallRecord record : callRecordList) {
                str += record.toString();
                str += "\r\n";
            }
        }

        // With a null or empty list, this falls back to Object.toString, the class name and hash
        // code.
        if (str.isEmpty()) {
            str = super.toString();
        }
        
        return str;
    }

}
