package app.event;

/**
 * Posted on the EventBus when the user acts on a friend request (accepts or ignores it) and the
 * answer goes to the server. The friend request screen shows a waiting dialog until the accept
 * result arrives.
 */
public class FriendRequestOperationEvent {
}
