/*
 * Holds one Wi-Fi reading: the SSID, level and strength as passed in, plus its creation time in
 * milliseconds. It formats the reading for logs.
 */
package app.cache.connect;

public final class WifiSnapshot {
  public String ssid;
  
  public int signalLevel;
  
  public long time;
  
  public int signalStrength;
  
  public WifiSnapshot(String ssid, int signalLevel, int signalStrength) {
    this.ssid = ssid;
    this.signalLevel = signalLevel;
    this.time = System.currentTimeMillis();
    this.signalStrength = signalStrength;
  }
  
  /**
   * Produces text such as wifi - level=2, strength=-60, in the same shape as
   * PhoneSignalSnapshot.describe.
   */
  public final String describe() {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("wifi - level=");
    stringBuilder.append(this.signalLevel);
    stringBuilder.append(", strength=");
    stringBuilder.append(this.signalStrength);
    return stringBuilder.toString();
  }
  
  public final int getSignalLevel() {
    return this.signalLevel;
  }
  
  @Override
  public String toString() {
    // Unlike describe, includes the SSID and the time.
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("WifiSnapshot(ssid=");
    stringBuilder.append(this.ssid);
    stringBuilder.append(", signalLevel=");
    stringBuilder.append(this.signalLevel);
    stringBuilder.append(", time=");
    stringBuilder.append(this.time);
    stringBuilder.append(", signalStrength=");
    stringBuilder.append(this.signalStrength);
    stringBuilder.append(')');
    return stringBuilder.toString();
  }
}
