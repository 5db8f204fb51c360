package me.syvovik.app.im.datatype;

/**
 * The answer to querying the address book contacts.
 */
public class DTQuerySystemContactsResponse extends DTRestCallBase {
}
