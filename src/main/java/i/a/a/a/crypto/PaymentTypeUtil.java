/*
 * Returns a fresh, empty string list for every input; a null list returns it at once, otherwise
 * the input and the still-empty result are logged at debug level first.
 */
package i.a.a.a.crypto;

import java.util.ArrayList;

import me.syvovik.app.im.log.TZLog;

public class PaymentTypeUtil {

	 public static final ArrayList<String> toStringPaymentList(
	            ArrayList<Integer> typeList) {
		 String tag = "PaymentTypeUtil";
		 ArrayList<String> StringList = new ArrayList<String>();
	        if(typeList == null)
	            return StringList;
	        
	        TZLog.d(tag, "getStringPaymentList...typeList: "+typeList.toString());
	        TZLog.d(tag, "getStringPaymentList...StringList: "+StringList.toString());
	        
	        return StringList;
	    }
	
	
}
