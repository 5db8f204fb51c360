package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTInteTopupChooseProductResponse extends DTRestCallBase {
    /** the order made for the chosen product */
    public String transactionId;
}
