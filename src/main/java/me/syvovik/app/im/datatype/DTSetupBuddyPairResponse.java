package me.syvovik.app.im.datatype;

/**
 * The answer to pairing up with a buddy.
 */
public class DTSetupBuddyPairResponse extends DTRestCallBase {
}
