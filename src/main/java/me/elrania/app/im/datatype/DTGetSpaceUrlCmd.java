package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Asks where backups are stored; carries no fields of its own.
 */
public class DTGetSpaceUrlCmd extends DTRestCallBase {
}
