package me.syvovik.app.im.datatype;

import java.util.ArrayList;
import me.elrania.app.im.datatype.GaldeRiaInfoCanApply;

/**
 * Private numbers the user can apply for, and how many free ones are left.
 */
public class DTRequestPrivateNumberResponse extends DTRestCallBase {

    public int freeChance;
    public ArrayList<GaldeRiaInfoCanApply> phones;

    @Override
    public String toString() {
        return "DTRequestPrivateNumberResponse{" + "freeChance=" + freeChance + ", phones=" + phones
                + "}" + " " + super.toString();
    }
}
