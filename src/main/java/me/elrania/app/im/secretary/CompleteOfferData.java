/*
 * A plain mutable holder for an ad type, a completion time, a float bc, an int ex and credits kept
 * as a String. Its getters and setters only read and write these fields, with no checks.
 */
package me.elrania.app.im.secretary;

public class CompleteOfferData {
	public int adType;
	public long completeTime;
	public float bc;
	public int ex;
	public String credits;
	public int getAdType() {
		return adType;
	}
	public float getBc() {
		return bc;
	}
	public long getCompleteTime() {
		return completeTime;
	}
	public String getCredits() {
		return credits;
	}
	public int getEx() {
		return ex;
	}
	public void setAdType(int adType) {
		this.adType = adType;
	}
	public void setBc(float bc) {
		this.bc = bc;
	}
	public void setCompleteTime(long completeTime) {
		this.completeTime = completeTime;
	}
	public void setCredits(String credits) {
		this.credits = credits;
	}
	public void setEx(int ex) {
		this.ex = ex;
	}
}
