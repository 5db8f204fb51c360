/*
 * Captures one mobile signal reading with its creation time, derives a single strength value from
 * the platform SignalStrength, and formats the reading for logs.
 */
package app.cache.connect;

import android.telephony.SignalStrength;

public final class PhoneSignalSnapshot {
  public int signalLevel;
  
  public long time;
  
  public SignalStrength signalStrength;
  
  public int strength;
  
  public PhoneSignalSnapshot(SignalStrength signalStrength, int signalLevel) {
    this.signalLevel = signalLevel;
    this.time = System.currentTimeMillis();
    this.signalStrength = signalStrength;
    // Stays -1 when no SignalStrength is given.
    this.strength = -1;
    if (signalStrength != null) {
      int value;
      // GSM readings use the GSM strength; otherwise the EVDO dBm is preferred, falling back to
      // the CDMA dBm when EVDO reports -1. Example: EVDO -1 and CDMA -95 give a strength of -95.
      if (signalStrength.isGsm()) {
        value = signalStrength.getGsmSignalStrength();
      } else {
        int cdmaDbm = signalStrength.getCdmaDbm();
        value = signalStrength.getEvdoDbm();
        if (value == -1)
          value = cdmaDbm; 
      } 
      this.strength = value;
    } 
  }
  
  public final String describe() {
    StringBuilder stringBuilder = new StringBuilder();
    // Produces text such as mobile - level=3, strength=-95.
    stringBuilder.append("mobile - level=");
    stringBuilder.append(this.signalLevel);
    stringBuilder.append(", strength=");
    stringBuilder.append(this.strength);
    return stringBuilder.toString();
  }
  
  public final int getSignalLevel() {
    return this.signalLevel;
  }
  
  @Override
  public String toString() {
    // Leaves out the derived strength but prints the raw SignalStrength.
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("PhoneSignalSnapshot(signalLevel=");
    stringBuilder.append(this.signalLevel);
    stringBuilder.append(", time=");
    stringBuilder.append(this.time);
    stringBuilder.append(", signalStrength=");
    stringBuilder.append(this.signalStrength);
    stringBuilder.append(')');
    return stringBuilder.toString();
  }
}
