package app.data.setting;

public class GroupMemberChangedEvent {
}
