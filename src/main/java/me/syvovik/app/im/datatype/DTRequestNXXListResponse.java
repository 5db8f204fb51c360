package me.syvovik.app.im.datatype;

import java.util.ArrayList;

/**
 * The exchange codes (NXX) with numbers free under an area code (NPA).
 */
public class DTRequestNXXListResponse extends DTRestCallBase {

    public int npa;
    public ArrayList<Integer> nxxList;

    @Override
    public String toString() {
        return "DTRequestNXXListResponse{" + "npa=" + npa + ", nxxList=" + nxxList
                + "}" + " " + super.toString();
    }
}
