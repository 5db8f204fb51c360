package me.elrania.app.im.push.parse;

/**
 * A handler for one received push: initPushData reads the push from its transport, and
 * handlePushMessage acts on it.
 */
public interface IHandlePushMessage {

    void handlePushMessage();

    PushInfo initPushData();
}
