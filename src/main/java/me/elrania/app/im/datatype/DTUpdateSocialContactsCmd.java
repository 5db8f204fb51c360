package me.elrania.app.im.datatype;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.DTSocialContactElement;

/**
 * Uploads the user's Facebook friends (AddRequest); the answer tells which of them are app users.
 * The list starts null.
 */
public class DTUpdateSocialContactsCmd extends DTRestCallBase {
    public ArrayList<DTSocialContactElement> AddRequest;
}
