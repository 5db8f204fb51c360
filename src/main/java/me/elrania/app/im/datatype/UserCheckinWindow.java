package me.elrania.app.im.datatype;

public class UserCheckinWindow {
	/**
	 * day index
	 */
	public int days;
	
	/**
	 * checkin times at this day
	 */
	public int checkinTimes;
	
	/**
	 * this is the last checkin record or not
	 */
	public boolean isLastCheckin;
	
	/**
	 * earned credits
	 */
	public float earnCredits;
	
	/**
	 * purchased credits
	 */
	public float purchasedCredits;

	/**
	 * first and last day of the check-in window, as the server sends them
	 */
	public String startDate;
	public String endDate;
	
	/**
	 * Log form listing every field in declaration order, e.g. "days = 3 checkinTimes = 1
	 * isLastCheckin = false ...".
	 */
	@Override
	public String toString() {
		String str = "";
		str += "days = " + days;
		str += " checkinTimes = " + checkinTimes;
		str += " isLastCheckin = " + isLastCheckin;
		str += " earnCredits = " + earnCredits;
		str += " purchasedCredits = " + purchasedCredits;
		return str;
	}
}
