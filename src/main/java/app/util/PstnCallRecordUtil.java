/*
 * Narrows lists of PSTN call records by phone number and list type, or drops records by
 * transaction id. The filtering and removal methods build new lists and leave the caller's list as
 * it was.
 */
package app.util;

import java.util.ArrayList;

import me.elrania.app.im.datatype.PSTNCallRecord;
import me.syvovik.app.im.log.TZLog;

public class PstnCallRecordUtil {
    public static ArrayList<PSTNCallRecord> filterCallRecords(String phoneNum, ArrayList<PSTNCallRecord> callRecords, int list_type) {
        ArrayList<PSTNCallRecord> returnList = null;
        if (callRecords == null) {
            return returnList;
        }
        // A null or empty number means no filtering, and the caller's own list is returned rather
        // than a copy.
        if (phoneNum != null && !"".equals(phoneNum)) {

            returnList = getCallRecordsByPhoneNum(phoneNum, callRecords, list_type);
        } else {
            returnList = callRecords;
        }

        return returnList;
    }

    public static ArrayList<PSTNCallRecord> getCallRecordsByPhoneNum(String phoneNum, ArrayList<PSTNCallRecord> callRecords, int list_type) {
        TZLog.d("PstnCallRecordsUtil", "GetCallRecordsListForPhoneNum phoneNumber = " + phoneNum);
        ArrayList<PSTNCallRecord> pstnCallRecord = new ArrayList<PSTNCallRecord>();
        for (PSTNCallRecord callRecord : callRecords) {

            // Types 1 to 3 match on the record's target number, 4 and 6 on the caller number, and
            // 0 keeps every record. Any other type, such as 5, keeps none.
            if (list_type == 1
                    || list_type == 2
                    || list_type == 3) {

                // targetPhoneNum is dereferenced, so records filtered with types 1 to 3 need a
                // non-null target number.
                if (callRecord.targetPhoneNum.equals(phoneNum)) {
                    pstnCallRecord.add(callRecord);
                }

            } else if (list_type == 4
                    || list_type == 6) {

                if (phoneNum.equals(callRecord.callerPhoneNumber)) {
                    pstnCallRecord.add(callRecord);
                }

            } else if (list_type == 0) {
                pstnCallRecord.add(callRecord);
            }
        }
        return pstnCallRecord;
    }

    public static ArrayList<PSTNCallRecord> removeCallRecordByTransactionId(long transactionId, ArrayList<PSTNCallRecord> callRecords) {
        ArrayList<PSTNCallRecord> pstnCallRecord = new ArrayList<PSTNCallRecord>();
        pstnCallRecord.addAll(callRecords);
        // Removing at i shifts later items left, so i steps back to recheck the same index. Every
        // match is removed: ids [5,7,5] with id 5 leave [7].
        for (int i = 0; i < pstnCallRecord.size(); i++) {
            if (transactionId == pstnCallRecord.get(i).transactionId) {
                pstnCallRecord.remove(i);
                i--;
            }
        }

        return pstnCallRecord;
    }
}
