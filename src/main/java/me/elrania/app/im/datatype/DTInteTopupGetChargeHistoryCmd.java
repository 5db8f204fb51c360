package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTInteTopupGetChargeHistoryCmd extends DTRestCallBase {
    public String deviceId;
    /** InteTopupChargeModel.STATUS_* */
    public int statusType;
}
