package me.elrania.app.im.datatype;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.DTSystemContactElement;

/**
 * Uploads phone book contacts (AddRequest) and the user ids that are no longer in the phone book
 * (DeleteRequest); the answer lists, per uploaded contact, the app users found. Both lists start
 * null.
 */
public class DTUpdateSystemContactsCmd extends DTRestCallBase {
    public ArrayList<DTSystemContactElement> AddRequest;
    public ArrayList<Long> DeleteRequest;
}
