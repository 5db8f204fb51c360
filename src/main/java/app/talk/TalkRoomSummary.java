/*
 * Holds the display data for one talk room: group name, avatar URL, description, creator name,
 * owner id, topic and a pinned flag. It has only public fields with matching getters and setters
 * and no validation. A new instance therefore has null strings and pinned set to false, as Java
 * defaults give.
 */
package app.talk;

public class TalkRoomSummary {
    public String avatarUrl;
    public String creatorName;
    public String description;
    public String groupName;
    public String ownerId;
    public boolean pinned;
    public String topic;

    public String getGroupName() {
        return this.groupName;
    }

    public String getAvatarUrl() {
        return this.avatarUrl;
    }

    public String getDescription() {
        return this.description;
    }

    public String getCreatorName() {
        return this.creatorName;
    }

    public String getOwnerId() {
        return this.ownerId;
    }

    public String getTopic() {
        return this.topic;
    }

    public boolean isPinned() {
        return this.pinned;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }
}
