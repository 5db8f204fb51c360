/*
 * Request of public fields: client version, network ID, a types string and a size.
 */
package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGetPstnInfoBusCmd extends DTRestCallBase {

	public String clientVersion;
	public String networkId;
	public String types;
	public int size;
}
