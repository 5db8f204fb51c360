package me.elrania.app.im.datatype;

public class SMSGatewayItem {
	public String phoneNumber;
	public long primaryGatewayId;
	public String primaryGatewayPids;
	public long backupGatewayId;
	public String backupGatewayPids;
	public float smsRate;
	public boolean isPrivateNumber;
	public String galdeRiaNumber;
	/**
	 * Log form of the item. isPrivateNumber is left out, so a null galdeRiaNumber prints as
	 * "null" whether or not the flag is set.
	 */
	@Override
	public String toString() {
		String rep = "";
		rep += "phoneNumber = " + phoneNumber;
		rep += " primaryGatewayId = " + primaryGatewayId;
		rep += " primaryGatewayPids = " + primaryGatewayPids;
		rep += " backupGatewayId = " + backupGatewayId;
		rep += " backupGatewayPids = " + backupGatewayPids;
		rep += " smsRate = " + smsRate;
		rep += " galdeRiaNumber = " + galdeRiaNumber;
		return rep;
	}
	
	
}
