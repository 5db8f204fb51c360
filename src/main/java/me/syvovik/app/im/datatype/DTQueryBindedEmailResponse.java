package me.syvovik.app.im.datatype;

/**
 * The answer to querying the email bound to the account.
 */
public class DTQueryBindedEmailResponse extends DTRestCallBase {
}
