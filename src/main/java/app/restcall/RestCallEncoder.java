/*
 * Base for request builders. Subclasses call buildCommonCmd, which sets only the packed command
 * cookie, and then add a tag, API name and parameters taken from getRestCallBase cast to their own
 * command type.
 */
package app.restcall;

import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public abstract class RestCallEncoder {

	public DTRestCallBase restCallBase;
	
	public RestCallEncoder(DTRestCallBase restCallBase) {
		this.restCallBase = restCallBase;
	}
	
	public DTCommonRestCallCmd buildCommonCmd() {
		DTCommonRestCallCmd cmd = new DTCommonRestCallCmd();
		// Both values are cast to short first, so a cookie of 65543 keeps only 7. With cookie 7
		// and tag 505 the result is 33095687.
		cmd.setCommandCookie(combine((short) restCallBase.getCommandCookie(), (short) restCallBase.getCommandTag()));
		return cmd;
	}
	
	public DTRestCallBase getRestCallBase() {
		return restCallBase;
	}
	
	public static int getLow16(int value) {
		return (int) (value & 0xffff);
	}
	
	public static int getHigh16(int value) {
		// Masking after the shift clears any sign bits, so getHigh16(33095687) gives 505 and
		// getLow16 gives 7.
		return (int) ((value >> 16) & 0xffff) ;
	}
	
	// Packs the cookie into the low 16 bits and the command tag into the high 16 bits.
	public static int combine(short low , short high) {
		return (low & 0xffff) | (high << 16) ;
	}
	
}
