package me.elrania.app.im.datatype;

/**
 * The store products come from; sent as storeType / productType.
 */
public class enum_elrania_product_type {
    public static final int enum_elrania_product_type_android_google_play = 2;
}
