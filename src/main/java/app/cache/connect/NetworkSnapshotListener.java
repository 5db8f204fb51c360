/*
 * Receives the previous and the current NetworkSnapshot when a network change is reported.
 */
package app.cache.connect;

public interface NetworkSnapshotListener {
  void onNetworkChanged(NetworkSnapshot previousSnapshot, NetworkSnapshot currentSnapshot);
}
