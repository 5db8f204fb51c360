package me.syvovik.app.im.datatype;

import java.util.ArrayList;

/**
 * Deletes contacts, given by their phone numbers and e-mail addresses, from the user's contacts on
 * the server.
 */
public class DTDeleteContactCmd extends DTRestCallBase {

    public ArrayList<String> phoneNumberList;
    public ArrayList<String> emailList;

    @Override
    public String toString() {
        return "DTDeleteContactCmd{" + "phoneNumberList=" + phoneNumberList + ", emailList=" + emailList
                + "}" + " " + super.toString();
    }
}
