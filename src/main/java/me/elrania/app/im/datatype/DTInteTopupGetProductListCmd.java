package me.elrania.app.im.datatype;

public class DTInteTopupGetProductListCmd extends DTInteTopupCheckCountryCmd{
	public String countryCode;
	public String targetNumber;
	

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DTInteTopupGetProductListCmd)) return false;
		DTInteTopupGetProductListCmd cmd = (DTInteTopupGetProductListCmd)o;
		return eq(this.targetNumber, cmd.targetNumber) && eq(this.countryCode, cmd.countryCode) && eq(this.isoCountryCode, cmd.isoCountryCode);
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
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
