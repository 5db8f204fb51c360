/*
 * Notified with the change type and the old and new signal levels.
 */
package app.cache.connect;

import me.syvovik.im.core.connect.SignalLevelChangeType;

public interface SignalLevelListener {
  void onSignalLevelChanged(SignalLevelChangeType changeType, int oldLevel, int newLevel);
}
