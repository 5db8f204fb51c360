package me.syvovik.app.im.datatype;

/**
 * The answer to querying the social contacts.
 */
public class DTQuerySocialContactsResponse extends DTRestCallBase {
}
