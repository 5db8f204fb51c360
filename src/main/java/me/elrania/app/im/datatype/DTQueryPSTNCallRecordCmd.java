package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.QueryPSTNCallRecordParam;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTQueryPSTNCallRecordCmd extends DTRestCallBase {
    public QueryPSTNCallRecordParam queryPSTNCallRecordParam;
}
