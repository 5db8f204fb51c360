package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Signs every other device of this account out; carries no fields of its own.
 */
public class DTDeactiveOthers extends DTRestCallBase {
}
