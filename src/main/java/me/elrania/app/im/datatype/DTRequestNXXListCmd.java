package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTRequestNXXListCmd extends DTRestCallBase {
    public int countryCode;
    public int npa;
    public float balance;
}
