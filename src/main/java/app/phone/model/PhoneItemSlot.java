/*
 * Pairs a fixed position index, set once in the constructor, with a GaldeRiaItemOfMine value that
 * starts null and can be replaced any number of times through setPhoneItem.
 */
package app.phone.model;

import me.elrania.app.im.datatype.GaldeRiaItemOfMine;

public class PhoneItemSlot {
    public GaldeRiaItemOfMine phoneItem;
    public int index;

    public PhoneItemSlot(int index) {
        this.index = index;
    }

    public GaldeRiaItemOfMine getPhoneItem() {
        return phoneItem;
    }

    public int getIndex() {
        return index;
    }

    public void setPhoneItem(GaldeRiaItemOfMine phoneItem) {
        this.phoneItem = phoneItem;
    }
}
