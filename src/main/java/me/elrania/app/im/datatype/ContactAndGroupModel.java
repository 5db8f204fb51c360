package me.elrania.app.im.datatype;

import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.GroupModel;

/**
 * One row of a contact-or-group picker: exactly one of the two models is set.
 */
public class ContactAndGroupModel {
    public ContactListItemModel contactModel;
    public GroupModel groupModel;
}
