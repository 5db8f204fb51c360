package me.syvovik.app.im.datatype;

/**
 * The answer to pairing up with a buddy: the user paired with (the command's usersToSetup).
 */
public class DTSetupBuddyPairResponse extends DTRestCallBase {
    public long friendUserId;
}
