/*
 * Single-method callback that hands a common REST response to its receiver.
 */
package app.telos.galderia;

import me.syvovik.app.im.datatype.DTCommonRestCallResponse;

public interface RateResponseCallback {
	public void onResponse(DTCommonRestCallResponse response);
}
