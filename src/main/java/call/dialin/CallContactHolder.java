/*
 * Plain mutable holder that pairs a contact model with a name, a label and a number. It does no
 * validation, and its fields are public as well as exposed through accessors.
 */
package call.dialin;

import me.elrania.app.im.entity.ContactListItemModel;

public class CallContactHolder {
    /**
     * May be null. The setters accept any value, and nothing here fills it in.
     */
    public ContactListItemModel contact;
    public String name;
    public String label;
    public String number;

    public String getLabel() {
        return label;
    }

    public ContactListItemModel getContact() {
        return contact;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setContact(ContactListItemModel contact) {
        this.contact = contact;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

}
