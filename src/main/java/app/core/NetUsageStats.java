/*
 * Holds one period's usage: byte totals for all networks and for cellular, call time split into
 * motion and other calls, and two message counters. NetUsageManager keeps two instances, copying
 * one into the other with copyFrom and zeroing it with clear. Because of that, both methods have
 * to list every field, including any field added later.
 */
package app.core;

public class NetUsageStats {
  public long totalReceivedBytes;
  public long totalSentBytes;
  public long cellularReceivedBytes;
  public long cellularSentBytes;
  public long motionCallTime;
  public long otherCallTime;
  public int typeAMsgCount;
  public int typeBMsgCount;

  /**
   * Java already starts these fields at 0; the explicit zeroing mirrors clear.
   */
  public NetUsageStats() {
    otherCallTime = 0L;
    motionCallTime = 0L;
    typeBMsgCount = 0;
    typeAMsgCount = 0;
    cellularSentBytes = 0L;
    cellularReceivedBytes = 0L;
    totalSentBytes = 0L;
    totalReceivedBytes = 0L;
  }

  /**
   * Copies all eight fields by value, so the two objects stay separate and later changes to one do
   * not reach the other.
   */
  public void copyFrom(NetUsageStats stats) {
    this.typeBMsgCount = stats.typeBMsgCount;
    this.typeAMsgCount = stats.typeAMsgCount;
    this.totalReceivedBytes = stats.totalReceivedBytes;
    this.totalSentBytes = stats.totalSentBytes;
    this.cellularReceivedBytes = stats.cellularReceivedBytes;
    this.cellularSentBytes = stats.cellularSentBytes;
    this.motionCallTime = stats.motionCallTime;
    this.otherCallTime = stats.otherCallTime;
  }

  /**
   * Zeroes all eight fields, leaving the same state as a new instance.
   */
  public void clear() {
    otherCallTime = 0;
    motionCallTime = 0;
    typeBMsgCount = 0;
    typeAMsgCount = 0;
    cellularSentBytes = 0L;
    cellularReceivedBytes = 0L;
    totalSentBytes = 0L;
    totalReceivedBytes = 0L;
  }

  public long getTotalReceivedBytes() {
    return totalReceivedBytes;
  }

  public long getTotalSentBytes() {
    return totalSentBytes;
  }

  public long getCellularReceivedBytes() {
    return cellularReceivedBytes;
  }

  public long getCellularSentBytes() {
    return cellularSentBytes;
  }

  public long getMotionCallTime() {
    return motionCallTime;
  }

  public long getOtherCallTime() {
    return otherCallTime;
  }

  public int getTypeAMsgCount() {
    return typeAMsgCount;
  }

  public int getTypeBMsgCount() {
    return typeBMsgCount;
  }

  public void setTotalReceivedBytes(long totalReceivedBytes) {
    this.totalReceivedBytes = totalReceivedBytes;
  }

  public void setTotalSentBytes(long totalSentBytes) {
    this.totalSentBytes = totalSentBytes;
  }

  public void setCellularReceivedBytes(long cellularReceivedBytes) {
    this.cellularReceivedBytes = cellularReceivedBytes;
  }

  public void setCellularSentBytes(long cellularSentBytes) {
    this.cellularSentBytes = cellularSentBytes;
  }

  public void setMotionCallTime(long motionCallTime) {
    this.motionCallTime = motionCallTime;
  }

  public void setOtherCallTime(long otherCallTime) {
    this.otherCallTime = otherCallTime;
  }

  public void setTypeAMsgCount(int typeAMsgCount) {
    this.typeAMsgCount = typeAMsgCount;
  }

  public void setTypeBMsgCount(int typeBMsgCount) {
    this.typeBMsgCount = typeBMsgCount;
  }
}
