/*
 * Common base for response decoders. decode() splits the command cookie into a cookie and a tag,
 * parses the response text as JSON and maps the standard Result, ErrCode and Reason fields to an
 * error code. It then lets the subclass read its payload. Subclasses must assign mRestCallResponse
 * in their constructor, because decode() writes into it first.
 */
package app.restcall;

import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

public abstract class RestCallDecoder {
	public static final String TAG = "RestCallDecoder";
	
	public DTRestCallBase mRestCallResponse;
	
	public String mResponseData;
	
	public int mCommandCookie;
	
	public RestCallDecoder(String responseData, int commandCookie) {
		this.setmResponseData(responseData);
		mCommandCookie = commandCookie;
	}
	
	public void decode() {
		// Cookie and tag come from the same packed int, through the getLow16 and getHigh16 helpers
		// of RestCallEncoder.
		int cookie = RestCallEncoder.getLow16(mCommandCookie);
		int tag = RestCallEncoder.getHigh16(mCommandCookie);
		TZLog.i(TAG, " decode cookie = " + cookie + " tag = " + tag + " responseData " + mResponseData);
		mRestCallResponse.setCommandCookie(cookie);
		mRestCallResponse.setCommandTag(tag);
		
		try {
			// Bad JSON, or any exception a subclass lets escape, reaches the catch below, which
			// overwrites the error code with -4.
			JSONObject rootDataObject = new JSONObject(mResponseData);
			
			decodeResposneResult(rootDataObject);
			
			decodeResponseData(rootDataObject);
		}catch (Exception ex) {
			mRestCallResponse.setErrorCode(-4);
			mRestCallResponse.setReason("Parse JSON object fail");
			TZLog.e(TAG, " decode exception e = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(ex));
		}
		
	}
	
	public boolean decodeResposneResult(JSONObject rootDataObject) {
		// -987 marks a response without a "Result" field
		int result = rootDataObject.optInt("Result", -987);
		if (1 == result) {// successful
			mRestCallResponse.setErrorCode(0);
			return true;
		}else if (0 == result) {// have some error
			int errorCode = rootDataObject.optInt("ErrCode", -1);
			// A failure that reports ErrCode 0, or none at all, is stored as -1, so error code 0
			// from this method always means Result was 1.
			if (0 == errorCode) errorCode = -1;
			
			mRestCallResponse.setErrorCode(errorCode);
			
			String reason = rootDataObject.optString("Reason", "Unknown");
			mRestCallResponse.setReason(reason);
		}else if (-987 == result) {
			mRestCallResponse.setErrorCode(-2);
			mRestCallResponse.setReason("SON object of web api return is nil");
		}else {// exception result
			mRestCallResponse.setErrorCode(-3);
			mRestCallResponse.setReason("SON object of web api return exception result");
		}
		// Only the success branch returns true. decode() ignores the return value and relies on
		// the stored error code.
		return false;
	}
	
	public abstract void decodeResponseData(JSONObject rootDataObject);
	
	public abstract void onRestCallResponse();
	
	public DTRestCallBase getRestCallResponse() {
		return mRestCallResponse;
	}

	public String getmResponseData() {
		return mResponseData;
	}

	public void setmResponseData(String responseData) {
		this.mResponseData = responseData;
	}
}
