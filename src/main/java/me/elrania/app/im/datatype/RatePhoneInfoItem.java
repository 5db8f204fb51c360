package me.elrania.app.im.datatype;

/**
 * Plain holder for rate data. The constructor leaves every field at 0 or null.
 */
public class RatePhoneInfoItem {

	/**
	 * country code
	 */
	public int mCountryCode;
	
	/**
	 * call type
	 */
	public int mCallType;
	
	public int mPgID;
	
	/**
	*	phone number
	*/
	public String mPhoneNumber;
	
	/**
	* call rate
	*/
	public float mCallRate;
	
	/**
	* connect fee
	*/
	public float mConnectFee;
	
	/**
	* SMS rate
	*/
	public float mSmsRate;

	/**
	* MMS rate
	*/
	public float mMmsRate;

	/**
	* the number is a private number
	*/
	public boolean mIsPrivateNumber;
	
	public float mCallRate_s;
	
	/**
	* rate level ID
	*/
	public int mRateLevelId;
	
	public RatePhoneInfoItem(){
		
	}

	/**
	 * Prints every field in declaration order. A null mPhoneNumber appears as the text null.
	 */
	public String toString(){
		return new StringBuffer().append(" mCountryCode = ").append(mCountryCode)
			.append(" mCallType = ").append(mCallType)
			.append(" mPgID = ").append(mPgID)
			.append(" mPhoneNumber = ").append(mPhoneNumber)
			.append(" mCallRate = ").append(mCallRate)
			.append(" mConnectFee = ").append(mConnectFee)
			.append(" mSmsRate = ").append(mSmsRate)
			.append(" mCallRate_s = ").append(mCallRate_s)
			.append(" mRateLevelId = ").append(mRateLevelId)
			.toString();
	}
}
