package me.elrania.app.im.datatype;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTInteTopupGetChargeHistoryResponse extends DTRestCallBase {
    public ArrayList<InteTopupChargeModel> chargeHistoryList;
}
