/*
 * Records one network state with its creation time and compares states. isDifferentFrom reports
 * whether anything that identifies the network changed and treats a null argument as different;
 * isSameNetwork also requires both snapshots to be connected. Neither comparison looks at
 * strength, time or the raw NetworkInfo.
 */
package app.cache.connect;

import android.net.NetworkInfo;

import kotlin.jvm.internal.Intrinsics;

public final class NetworkSnapshot {
  public int subType;
  
  public int type;
  
  /**
   * Wall-clock milliseconds, taken when the snapshot is built.
   */
  public long time;
  
  public NetworkInfo networkInfo;
  
  public String typeName;
  
  public String extraInfo;
  
  public int strength;
  
  public boolean connectState;
  
  public NetworkSnapshot(int type, String typeName, int subType, String extraInfo, boolean connectState, int strength, NetworkInfo networkInfo) {
    this.type = type;
    this.typeName = typeName;
    this.subType = subType;
    this.extraInfo = extraInfo;
    this.connectState = connectState;
    this.strength = strength;
    this.time = System.currentTimeMillis();
    this.networkInfo = networkInfo;
  }
  
  public final long getTime() {
    return this.time;
  }
  
  public final boolean isConnected() {
    return this.connectState;
  }
  
  public final boolean isDifferentFrom(NetworkSnapshot other) {
    // Here a null string matches only null, unlike isSameNetwork: a typeName of null against ""
    // counts as a difference here but as the same network there.
    return !(other != null && other.type == this.type && Intrinsics.areEqual(other.typeName, this.typeName) && other.subType == this.subType && Intrinsics.areEqual(other.extraInfo, this.extraInfo) && other.connectState == this.connectState);
  }
  
  // Same network only if both snapshots are connected; null names compare as empty.
  public final boolean isSameNetwork(NetworkSnapshot other) {
    boolean bool;
    // other must be non-null, because its fields are read without a check.
    if (other.type == this.type) {
      String otherTypeName = (other.typeName == null) ? "" : other.typeName;
      String ownTypeName = this.typeName;
      if (Intrinsics.areEqual(otherTypeName, (ownTypeName == null) ? "" : ownTypeName) && other.subType == this.subType) {
        String otherExtraInfo = (other.extraInfo == null) ? "" : other.extraInfo;
        String ownExtraInfo = this.extraInfo;
        // Example: two snapshots that are identical except that other.connectState is false give
        // false here, and isDifferentFrom reports them as different.
        if (Intrinsics.areEqual(otherExtraInfo, (ownExtraInfo == null) ? "" : ownExtraInfo) && other.connectState && this.connectState) {
          bool = true;
        } else {
          bool = false;
        } 
      } else {
        bool = false;
      } 
    } else {
      bool = false;
    } 
    return bool;
  }
  
  @Override
  public String toString() {
    // Prints every field, including time and the raw NetworkInfo.
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("NetworkSnapshot(type=");
    stringBuilder.append(this.type);
    stringBuilder.append(", typeName=");
    stringBuilder.append(this.typeName);
    stringBuilder.append(", subType=");
    stringBuilder.append(this.subType);
    stringBuilder.append(", extraInto=");
    stringBuilder.append(this.extraInfo);
    stringBuilder.append(", connectState=");
    stringBuilder.append(this.connectState);
    stringBuilder.append(", strength=");
    stringBuilder.append(this.strength);
    stringBuilder.append(", time=");
    stringBuilder.append(this.time);
    stringBuilder.append(", oriNetworkInfo=");
    stringBuilder.append(this.networkInfo);
    stringBuilder.append(')');
    return stringBuilder.toString();
  }
}
