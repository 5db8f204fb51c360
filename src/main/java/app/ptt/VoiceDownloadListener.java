/*
 * Gets one int download result for each group id and message id pair.
 */
package app.ptt;

public interface VoiceDownloadListener
{
  public abstract void onDownloadResult(int result, String groupId, String msgId);
}
