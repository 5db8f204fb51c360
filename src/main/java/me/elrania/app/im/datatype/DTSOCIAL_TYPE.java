/*
 * Int constants for social kinds, with 0 as invalid; these are plain ints, not an enum.
 */
package me.elrania.app.im.datatype;

public class DTSOCIAL_TYPE {
    public static final int enumSOCIAL_TYPE_Invalid = 0;
    public static final int enumSOCIAL_TYPE_Facebook = 1;
    public static final int enumSOCIAL_TYPE_Renren = 2;
}
