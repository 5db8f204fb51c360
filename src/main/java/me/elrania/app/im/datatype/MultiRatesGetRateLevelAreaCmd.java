package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class MultiRatesGetRateLevelAreaCmd extends DTRestCallBase {
    public String clientUserId;
    public String rateLevelId;
}
