package me.elrania.app.im.datatype;

import java.util.ArrayList;

import me.elrania.app.im.intetopup.InteTopupPromotion;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTInteTopupCheckCountryResponse extends DTRestCallBase {
    public ArrayList<InteTopupPromotion> promotionList;
}
