package me.syvovik.app.im.datatype;

import java.util.ArrayList;

/**
 * The dial-in numbers the user can call in through, and their type.
 */
public class DTRequestDialInNumberResponse extends DTRestCallBase {

    public int numberType;
    public ArrayList<DTDialInNumberInfo> dialInNumberInfoList;

    @Override
    public String toString() {
        return "DTRequestDialInNumberResponse{" + "numberType=" + numberType
                + ", dialInNumberInfoList=" + dialInNumberInfoList + "}" + " " + super.toString();
    }
}
