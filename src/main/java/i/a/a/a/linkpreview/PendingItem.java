/*
 * Carries a message's sender, id, text and preview key.
 */
package i.a.a.a.linkpreview;

public class PendingItem {
  public String key;
  public String senderId;
  public String msgId;
  public String content;
}
