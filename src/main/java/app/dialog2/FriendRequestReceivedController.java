package app.dialog2;

public class FriendRequestReceivedController {
}
