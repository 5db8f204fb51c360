/*
 * Request type that adds no fields of its own to DTRestCallBase.
 */
package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTDeactiveSelf extends DTRestCallBase {

	public DTDeactiveSelf() {
		super();
	}
}
