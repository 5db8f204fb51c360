package me.elrania.app.im.datatype;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class MultiRatesGetRateLevelResponse extends DTRestCallBase {
    public String clientUserId;
    public ArrayList<MultiRatesAreaItem> supportAreaList = new ArrayList<MultiRatesAreaItem>();
}
