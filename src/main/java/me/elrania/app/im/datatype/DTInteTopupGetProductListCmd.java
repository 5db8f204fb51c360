/*
 * Top-up product-list request that adds a country code and a target number to its parent's fields.
 * Equality rests on these two and the inherited isoCountryCode.
 */
package me.elrania.app.im.datatype;

import java.util.Objects;

public class DTInteTopupGetProductListCmd extends DTInteTopupCheckCountryCmd{
	public String countryCode;
	public String targetNumber;
	

	@Override
	public boolean equals(Object o) {
		// Objects.equals treats two nulls as equal, and instanceof rejects null while accepting
		// subclasses.
		if (!(o instanceof DTInteTopupGetProductListCmd)) return false;
		DTInteTopupGetProductListCmd cmd = (DTInteTopupGetProductListCmd)o;
		return Objects.equals(this.targetNumber, cmd.targetNumber) && Objects.equals(this.countryCode, cmd.countryCode) && Objects.equals(this.isoCountryCode, cmd.isoCountryCode);
	}

	@Override
	public String toString() {
		String ret = "";
		
		ret += ("countryCode=" + countryCode);
		ret += (", isoCountryCode=" + this.isoCountryCode);
		ret += (", targetNumber=" + this.targetNumber);
		return ret;
	}	
}
