package me.elrania.app.im.datatype;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTInteTopupGetPromotionCountryListResponse extends DTRestCallBase {
    public ArrayList<String> countryList;

    public String toString() {
        return super.toString() + " countryList=" + countryList;
    }
}
