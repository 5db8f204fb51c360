package me.syvovik.app.im.datatype;

import java.util.ArrayList;
import me.elrania.app.im.datatype.GaldeRiaInfoCanApply;

/**
 * Special numbers the user can apply for, whether a free one is left and what to do later.
 */
public class DTRequestSpecialNumberListResponse extends DTRestCallBase {

    public boolean freeChance;
    public int laterAction;
    public ArrayList<GaldeRiaInfoCanApply> phoneNumberList;

    @Override
    public String toString() {
        return "DTRequestSpecialNumberListResponse{" + "freeChance=" + freeChance
                + ", laterAction=" + laterAction + ", phoneNumberList=" + phoneNumberList
                + "}" + " " + super.toString();
    }
}
