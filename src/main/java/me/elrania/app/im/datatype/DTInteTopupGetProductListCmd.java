package me.elrania.app.im.datatype;

public class DTInteTopupGetProductListCmd extends DTInteTopupCheckCountryCmd{
	public String countryCode;
	public String targetNumber;
	

	@Override
	public boolean equals(Object o) {
		DTInteTopupGetProductListCmd cmd = (DTInteTopupGetProductListCmd)o;
		return this.targetNumber.equals(cmd.targetNumber) && this.countryCode.equals(cmd.countryCode) && this.isoCountryCode.equals(cmd.isoCountryCode);
	}

	/**
	 * Prints exactly the three fields that equals compares, and nothing from the base class.
	 */
	@Override
	public String toString() {
		String ret = "";
		
		ret += ("countryCode=" + countryCode);
		ret += (", isoCountryCode=" + this.isoCountryCode);
		ret += (", targetNumber=" + this.targetNumber);
		return ret;
	}	
}
