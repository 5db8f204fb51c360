/*
 * Treats an HTTP status as a failure only for 404, 484 or 500.
 */
package app.call;

public class HttpStatusUtil {
	public static boolean isFailureStatus(int httpStatusCode){
		return (404==httpStatusCode
				|| 484 == httpStatusCode
				|| 500==httpStatusCode);
	
	}

}
