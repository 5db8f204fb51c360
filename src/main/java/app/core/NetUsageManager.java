/*
 * Keeps monthly usage totals in a singleton: byte counts pulled from TpClient's network counters,
 * call durations and counts of selected message types, all added into currentStats. Before a call
 * or message is counted, the calendar month is checked. If it has changed, rotateStats copies
 * currentStats into savedStats and zeroes it, so savedStats holds the previous month. recordCall,
 * the message counters and updateUsage then save through MoreUsagePrefs.saveUsage. setSavedStats
 * and setCurrentStats copy values into the held objects rather than replacing them.
 */
package app.core;

import android.content.Context;

import app.callhistory.db.CallHistoryDb;
import app.resources.StringIds;
import app.util.MoreUsagePrefs;
import app.util.TimeUtils;

import java.util.Date;

import me.elrania.app.im.datatype.DTEnumNetWorkType;
import me.elrania.app.im.datatype.DTGetNetworkStats;
import me.elrania.app.im.datatype.DTResetNetworkStats;
import me.elrania.app.im.history.CallRecord;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

public class NetUsageManager {

  public int currentMonth;
  public NetUsageStats savedStats;
  public NetUsageStats currentStats;
  /**
   * Created when the class loads; getInstance returns it.
   */
  public static NetUsageManager INSTANCE = new NetUsageManager();
  public final String tag = NetUsageManager.class.getSimpleName();

  public static NetUsageManager getInstance() {
    return INSTANCE;
  }

  /**
   * Converts milliseconds to minutes with two decimals in the app locale and appends the unit
   * string: 90,000 ms gives "1.50" followed by the unit.
   */
  public static String formatUsageMinutes(long timeMillis) {
    double minutes = timeMillis / 1000.0 / 60.0;
    String str = String.format(TimeUtils.getAppLocale(),"%.2f", minutes);
    String code = DTApplication.getInstance().getResources().getString(StringIds.more_usage_min);
    return str + " " + code;
  }


  public NetUsageManager() {
    // Date.getMonth gives 0 for January through 11 for December; isNewMonth compares against this
    // value.
    this.currentMonth = new Date().getMonth();
    this.currentStats = new NetUsageStats();
    this.savedStats = new NetUsageStats();
  }

  public final void addTotalReceived(long nSent) {
    TZLog.i(tag, "receive all ----brfore:" +this.currentStats.getTotalReceivedBytes() + " nSent=" + nSent);
    this.currentStats.setTotalReceivedBytes(this.currentStats.getTotalReceivedBytes() + nSent);
  }

  public final void addTotalSent(long nSent) {
    TZLog.i(tag, "send all ----brfore:" +this.currentStats.getTotalSentBytes() + " nSent=" + nSent);
    this.currentStats.setTotalSentBytes(this.currentStats.getTotalSentBytes() + nSent);
  }

  public final void addCellularReceived(long nSent) {
    this.currentStats.setCellularReceivedBytes(this.currentStats.getCellularReceivedBytes() + nSent);
  }

  public final void addCellularSent(long nSent) {
    this.currentStats.setCellularSentBytes(this.currentStats.getCellularSentBytes() + nSent);
  }

  public void resetAllStats() {
    resetNetworkStats(DTEnumNetWorkType.e_networktype_cellar);
    resetNetworkStats(DTEnumNetWorkType.e_networktype_all);
  }

  /**
   * The duration is end minus start. A zero or negative duration adds nothing, but the month check
   * and the save still run. Calls that CallHistoryDb reports as incoming motion go to motion time,
   * and all others go to other time.
   */
  public void recordCall(final CallRecord record) {
    long nStartTime = record.getStartTime();
    long nSpentTime = record.getEndTime() - nStartTime;
    long nTime = new Date().getTime();
    if (isNewMonth(nTime)) {
      this.rotateStats();
      this.setCurrentMonth(new Date(nTime).getMonth());
    }
    if (CallHistoryDb.isIncomingMotion(record.getCallMotion()) && nSpentTime > 0L) {
      this.getCurrentStats().setMotionCallTime(this.getCurrentStats().getMotionCallTime() + nSpentTime);
    } else if (nSpentTime > 0L) {
      this.getCurrentStats().setOtherCallTime(this.getCurrentStats().getOtherCallTime() + nSpentTime);
    }
    Context ctx = DTApplication.getInstance().getBaseContext();
    MoreUsagePrefs.saveUsage(ctx);
  }

  /**
   * Returns the month after currentMonth, wrapping 11 to 0.
   */
  public int nextMonthIndex() {
    return this.currentMonth == 11 ? 0 : this.currentMonth + 1;
  }

  public void rotateStats() {
    this.savedStats.copyFrom(this.currentStats);
    this.currentStats.clear();
  }

  /**
   * Adds what the all-network counter reports and then resets that counter, so the next query
   * returns only bytes since this call.
   */
  public void refreshTotalUsage() {
    int iNet = DTEnumNetWorkType.e_networktype_all;
    DTGetNetworkStats result = this.queryNetworkStats(iNet);
    this.addTotalSent(result.nSentBytes);
    this.addTotalReceived(result.nReceivedBytes);
    this.resetNetworkStats(iNet);
  }

  /**
   * Adds the cellular counter's values without resetting it here; resetAllStats resets both
   * counters.
   */
  public void refreshCellularUsage() {
    int iNet = DTEnumNetWorkType.e_networktype_cellar;
    DTGetNetworkStats result = this.queryNetworkStats(iNet);
    this.addCellularSent(result.nSentBytes);
    this.addCellularReceived(result.nReceivedBytes);
  }

  /**
   * The request object is passed to TpClient.getNetworkUsage and returned so callers can read
   * nSentBytes and nReceivedBytes from it.
   */
  public DTGetNetworkStats queryNetworkStats(int iNet) {
    DTGetNetworkStats result = new DTGetNetworkStats();
    result.eType = iNet;
    TpClient.getInstance().getNetworkUsage(result);
    return result;
  }

  public int getCurrentMonth() {
    return this.currentMonth;
  }

  public NetUsageStats getSavedStats() {
    return this.savedStats;
  }

  public NetUsageStats getCurrentStats() {
    return this.currentStats;
  }

  /**
   * Only the month index is compared, so the same month in another year does not count as new.
   */
  public boolean isNewMonth(final long nTime) {
    Date d = new Date(nTime);
    return this.currentMonth != d.getMonth();
  }

  public void resetNetworkStats(int iNet) {
    DTResetNetworkStats req = new DTResetNetworkStats();
    req.eType = iNet;
    TpClient.getInstance().resetNetworkUsage(req);
  }

  /**
   * Only the listed types are counted; any other type returns without a month check or a save.
   */
  public void countSentMessage(final DTMessage msg) {
    switch (msg.getMsgType()) {
      case 1:
      case 2:
      case 3:
      case 5:
      case 6:
      case 9:
      case 91:
      case 92:
      case 93:
      case 94:
        NetUsageManager usageMgr = NetUsageManager.getInstance();
        if (usageMgr.isNewMonth(new Date().getTime())) {
          usageMgr.rotateStats();
          usageMgr.setCurrentMonth(new Date().getMonth());
        }
        usageMgr.getCurrentStats().setTypeAMsgCount(usageMgr.getCurrentStats().getTypeAMsgCount() + 1);
        Context ctx = DTApplication.getInstance().getBaseContext();
        MoreUsagePrefs.saveUsage(ctx);
        break;
    }
  }

  /**
   * Counts a longer list of types than countSentMessage and adds them to typeBMsgCount.
   */
  public void countReceivedMessage(final DTMessage msg) {
    switch (msg.getMsgType()) {
      case 1:
      case 2:
      case 3:
      case 5:
      case 6:
      case 9:
      case 336:
      case 561:
      case 17:
      case 18:
      case 19:
      case 91:
      case 92:
      case 93:
      case 94:
        NetUsageManager usageMgr = NetUsageManager.getInstance();
        if (usageMgr.isNewMonth(new Date().getTime())) {
          usageMgr.rotateStats();
          usageMgr.setCurrentMonth(new Date().getMonth());
        }
        usageMgr.getCurrentStats().setTypeBMsgCount(usageMgr.getCurrentStats().getTypeBMsgCount() + 1);
        Context ctx = DTApplication.getInstance().getBaseContext();
        MoreUsagePrefs.saveUsage(ctx);
    }
  }

  /**
   * Pulls the cellular counter and then the total counter, then saves once.
   */
  public void updateUsage() {
    this.refreshCellularUsage();
    this.refreshTotalUsage();
    Context ctx = DTApplication.getInstance().getBaseContext();
    MoreUsagePrefs.saveUsage(ctx);
  }

  public void setCurrentMonth(int currentMonth) {
    this.currentMonth = currentMonth;
  }

  public void setSavedStats(NetUsageStats savedStats) {
    this.savedStats.copyFrom(savedStats);
  }

  public void setCurrentStats(NetUsageStats currentStats) {
    this.currentStats.copyFrom(currentStats);
  }
}
