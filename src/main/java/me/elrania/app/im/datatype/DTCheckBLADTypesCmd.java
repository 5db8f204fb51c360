package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Asks which ad types are blocked at a location.
 */
public class DTCheckBLADTypesCmd extends DTRestCallBase {
    public double longitude;
    public double latitude;
}
