package me.elrania.app.im.datatype;

/**
 * Which network the native client's traffic counters cover.
 */
public class DTEnumNetWorkType {
    public static final int e_networktype_all = 0;
    public static final int e_networktype_cellar = 1;
}
