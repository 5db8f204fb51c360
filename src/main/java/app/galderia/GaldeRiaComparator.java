package app.galderia;

import java.util.Comparator;

import me.elrania.app.im.datatype.GaldeRiaInfoCanApply;

/**
 * Orders numbers offered for purchase by area code, then by phone number, so the list reads in
 * numeric order. Entries without a number go last.
 */
public class GaldeRiaComparator implements Comparator<GaldeRiaInfoCanApply> {

    @Override
    public int compare(GaldeRiaInfoCanApply lhs, GaldeRiaInfoCanApply rhs) {
        if (lhs == rhs) {
            return 0;
        }
        if (lhs == null || lhs.phoneNumber == null) {
            return (rhs == null || rhs.phoneNumber == null) ? 0 : 1;
        }
        if (rhs == null || rhs.phoneNumber == null) {
            return -1;
        }
        if (lhs.areaCode != rhs.areaCode) {
            return lhs.areaCode < rhs.areaCode ? -1 : 1;
        }
        return lhs.phoneNumber.compareTo(rhs.phoneNumber);
    }
}
