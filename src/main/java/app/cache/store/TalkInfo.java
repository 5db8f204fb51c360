/*
 * Plain holder for one talk's session id, owner id, name, phone and avatar, with getters; clone is
 * Object's field copy, so the copy shares the same String references.
 */
package app.cache.store;

public class TalkInfo implements Cloneable {

  public String sessionId;
  public String ownerId;
  public String name;
  public String phone;
  public String avatar;

  public TalkInfo() {
  }

  /**
   * The dtId argument is stored as ownerId.
   */
  public TalkInfo(String sessionId, String dtId, String name, String phone, String avatar) {
    this.sessionId = sessionId;
    this.ownerId = dtId;
    this.name = name;
    this.phone = phone;
    this.avatar = avatar;
  }


  public String getOwnerId() {
    return ownerId;
  }

  public String getAvatar() {
    return avatar;
  }

  public String getName() {
    return name;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {

    return (TalkInfo)super.clone();
  }

  public String getPhone() {
    return phone;
  }

  public String getSessionId() {
    return sessionId;
  }
}
