package me.elrania.app.im.datatype;

/**
 * Integer stand-ins for true and false, as the protocol and the database store flags.
 */
public class BOOL {
    public static final int FALSE = 0;
    public static final int TRUE = 1;
}
