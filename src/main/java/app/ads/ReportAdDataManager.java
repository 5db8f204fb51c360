/*
 * Singleton holding an in-memory cache of report data, which is wiped together with the
 * reportAdData table once the server confirms a report.
 */
package app.ads;

import java.util.HashMap;

import app.callhistory.db.DatabaseHelper;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class ReportAdDataManager {

    public HashMap<String, Object> cache;

    public static ReportAdDataManager getInstance() {
        return InstanceHolder.instance;
    }

    public static class InstanceHolder {
        public static ReportAdDataManager instance = new ReportAdDataManager();
    }

    public ReportAdDataManager() {
        cache = new HashMap<>();
    }

    public void clearAll() {
        cache.clear();
        clearDatabase();
    }

    public void clearDatabase() {
        DatabaseHelper.getInstance().getDatabase().execSQL("delete from reportAdData;");
    }

    public void handleReportResponse(DTRestCallBase restResponse) {
        TZLog.i("ReportAdDataManager","onReportDataResponse() : errorcode:" + restResponse.getErrCode() + " resutl:" + restResponse.getResult());
        // Only errCode 0 with result 1 clears the data; any other response keeps the cache and
        // table for a later report. Clearing goes through getInstance, so the shared instance is
        // the one emptied.
        if(restResponse.getErrCode() == 0 && restResponse.getResult() == 1) {
            TZLog.d("ReportAdDataManager", "onReportDataResponse()");
            ReportAdDataManager.getInstance().clearAll();
        }
    }

}
