/*
 * Response payload for a REST call that carries only an integer status.
 */
package app.telos.numberlist.model;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class CommandStatusResponse extends DTRestCallBase {
	public int status;
}
