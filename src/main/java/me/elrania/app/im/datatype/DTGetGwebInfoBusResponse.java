/*
 * Combined reply that bundles an enable flag, a block version code, an ad-type array and two
 * nested reply objects into one object.
 */
package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTGetAppUpgradeInfoResponse;
import me.syvovik.app.im.datatype.DTGetConfigVersionCodeListResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGetGwebInfoBusResponse extends DTRestCallBase {

	public int OWEnabled;
	public long blockVersionCode;
	public int[] blackAdTypes;
	public DTGetAppUpgradeInfoResponse getAppUpgradeInfoResponse;
	public DTGetConfigVersionCodeListResponse getConfigVersionCodeListResponse;
}
