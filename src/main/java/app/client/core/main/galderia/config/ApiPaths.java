/*
 * Collects relative request paths for rate queries, call apply, check-in, number and voicemail
 * orders, feedback and call quality uploads as static strings.
 */
package app.client.core.main.galderia.config;

/**
 * API paths.
 */
public class ApiPaths {
	/**
	 * The fields are static but not final, so any code can reassign a path at runtime.
	 */
	public static String rateQueryPath = "/pstn/queryRate";
	public static String callApplyPath = "/pstn/callApply";
	public static String checkInPath = "/billing/user/checkIn/v2";
	public static String checkInLevelPath = "/billing/user/getCheckInLvl";
	public static String specialNumberListPath = "/pstn/share/requestSpecialNumberList";
	public static String voiceMailOrderPath = "/pstn/share/orderVoiceMail";
	public static String privateNumberOrderPath = "/pstn/share/orderPrivateNumber";
	public static String devicesAppVersionPath = "/GetDevicesAppVersionOfUser";
	public static String feedbackPath = "/pstn/feedback";
	public static String callQualityUploadPath = "/uploadcallquality";
}
