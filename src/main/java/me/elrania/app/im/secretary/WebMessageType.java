package me.elrania.app.im.secretary;

/**
 * Numeric message type codes compared as plain ints, so every constant must keep a distinct value.
 * Constants are grouped by feature, not in numeric order.
 */
public class WebMessageType {
	public static final int SYSTEM_ASSISTANT_WITH_INNER_LINK = 181;
    public static final int GET_PHONENUMBER_BY_PURCHASE_CREDIT = 180;
    public static final int SYSTEM_ASSISTANT = 199;//The message type is for push announcement/achievement/reward message.
	public static final int UNREAD_MESSAGE_REMINDER = 200;
	//The secretary reminder for the user whoese not viewed the message from somebody in the limited period(ex:24 hours).
	public static final int GOOGLE_VOICE_PORT_SUCCEED = 201;
	/**
	 * 201 to 206 are Google Voice states; the reminder comment above belongs to 200.
	 */
	public static final int GOOGLE_VOICE_PORT_FAIL = 202;
	public static final int GOOGLE_VOICE_SUSPEND = 203;
	public static final int GOOGLE_VOICE_CANCELED = 204;		
	public static final int GOOGLE_VOICE_DEDUCT = 205;
	public static final int GOOGLE_VOICE_PUSH_REACTIVE = 206;

    public static final int PRIVATE_PHONE_UK_WILL_RENEW_LOW_BALANCE = 207;//UK private phone number will reach 10 days to expire
    public static final int PRIVATE_PHONE_UK_RENEW_LOW_BALANCE = 208;//UK private phone number will reach 7 days to expire,but have been suspended
    public static final int PRIVATE_PHONENUMBER_PRESENTED_PURCHASE_BY_MONTH = 209;//UK number is provisioned show the purchase message type by month.
    public static final int PRIVATE_PHONE_UK_RENEW_SUCCEED_BY_MONTH = 210;//UK number bill succeed.
    
    
	public static final int MSG_TYPE_NEW_CREDITS_ARRIVED_FOR_SEND_LOVE = 2009;
	/**
	 * Declared after 2009 though lower; 2001 and 2009 both signal credits arriving.
	 */
	public static final int KIIP_REWARD_CREDIT_ARRIVED = 2001;
	
    /**
     * 2104 continues the 2101 to 2103 renewal block declared further down, and 2105 to 2110 follow
     * it.
     */
    public static final int PRIVATE_PHONENUMBER_PURCHASE_AUTO_RENEW_SUCCEED = 2104;
    
    public static final int TRIL_NUMBER_EXPIRING_LAST_7 = 2105;
    public static final int TRIL_NUMBER_EXTENDED_TO_REWARD_NUMBER = 2106;
    public static final int REWARD_NUMBER_EXPIRING_NOT_USED_GREATER_10 = 2107;
    public static final int REWARD_NUMBER_EXPIRING_NOT_USED_NOT_GREATER_10 = 2108;
    
    public static final int TOLLFREE_PREMIUM_NUMBER_EXPIRING = 2109;
    
    public static final int NORMAL_US_NUMBER_EXPIRING = 2110;

	// MSG@2101 / MSG@2102 / MSG@2103 is about DC renew,DC lowbalance renew,DC claim success.
	public static final int COMMON_PRIVATE_PHONE_WILL_RENEWAL_NOTIFY = 2101;
	
	public static final int COMMON_PRIVATE_PHONE_LOWBALANCE_RENEWAL_NOTIFY = 2102;
	public static final int COMMON_PRIVATE_PHONE_CHARGEBACK_SUCCESS_NOTIFY = 2103;

	/**
	 * Declared out of order: 2111 is success, 2112 is failure and 2113 is the upcoming renewal.
	 */
	public static final int CALL_RECORDING_RENEWAL_FAILED_NOTIFY = 2112;
	public static final int CALL_RECORDING_RENEWAL_SUCCESS_NOTIFY = 2111;
	public static final int CALL_RECORDING_WILL_RENEWAL_NOTIFY = 2113;

    public static final int BIND_PHONE_CHANGED = 2201;
    public static final int BIND_EMAIL_CHANGED = 2202;

	//check in SOW
    public static final int CHECKIN_LEVEL_CHANGE_UPGRADE = 2301;
    public static final int CHECKIN_LEVEL_CHANGE_LOST = 2302;
    
    /**
     * 2303, 2304 and 2310 share the 2300 block with the check-in codes.
     */
    public static final int UNLIMITED_TEXT_PLAN_RENEW_SUCCESS = 2303;
    public static final int UNLIMITED_TEXT_PLAN_RENEW_FAILED = 2304;
    public static final int NEW_OFFER_REPEAL = 2310;
    
    /**
     * 5100 to 5106 are renewal and usage codes; the 5000 purchase codes are declared after them.
     */
    public static final int MSG_TYPE_PLAN_RENEW_SUCCESS= 5100;
    public static final int MSG_TYPE_PLAN_RENEW_FAIL= 5101;
    public static final int MSG_TYPE_PLAN_RENEW_FAIL_EXPIRE= 5102;
    public static final int MSG_TYPE_PLAN_RENEW_FAIL_FOR_TOLL_FREE= 5103;
    public static final int MSG_TYPE_PLAN_WILL_EXPIRE_7_1_DAY= 5104;
    public static final int MSG_TYPE_PLAN_TEXTS_EXCEED= 5105;
    public static final int MSG_TYPE_PLAN_MINUTES_EXCEED= 5106;
    public static final int MSG_TYPE_PLAN_PURCHASE_SUCCESS = 5000;
    public static final int MSG_TYPE_PLAN_PURCHASE_FAIL_COUPON = 5001;
    public static final int MSG_TYPE_CHANGE_PLAN_TO_PAY_AS_YOU_GO= 5201;        //From 5200 ~ 5230, it is used for changing plan message
    public static final int MSG_TYPE_CHANGE_PLAN_TO_PLAN = 5203;                //From 5200 ~ 5230, it is used for changing plan message
    public static final int MSG_TYPE_INTER_PLAN_PURCHASE_SUCCESS = 5300;        //5300 used in intl. plan
    public static final int MSG_TYPE_INTER_PLAN_EXPIRE = 5301;                  //5301 used in intl. plan
    public static final int MSG_TYPE_INTER_PLAN_MINUTES_EXCEED = 5302;          //5302 used in intl. plan
    public static final int MSG_TYPE_REMOVE_ADS = 5400;                         //removeAds msg type
    /**
     * 2211 to 2213 belong to the 2200 block with the bind codes, despite sitting among the 5000s.
     */
    public static final int INTE_TOPUP_CHARGE_SUCCESSFUL = 2211;
    public static final int INTE_TOPUP_CHARGE_FAILED = 2212;
    public static final int INTE_TOPUP_PUSHED_PROMOTION = 2213;

    public static final int NEW_DONWLOAD_APP_OFFER = 186;//Pop up spiff Offer H5 w/ Install button
    public static final int NEW_OTHER_OFFER = 187;//Pop up spiff Offer H5 w/o Install button
    
    /**
     * 190 stands apart from the 180 to 187 block around it.
     */
    public static final int PRIVATE_PHONENUMBER_EXPIRED_NOTIFY = 190;
    
    /**
     * 182 and 183 sit between 181 and 186 but are declared away from them.
     */
    public static final int VOICE_MAIL_SECOND_YEAR_AUTO_RENEW_SUCCESS = 182;
    public static final int VOICE_MAIL_SECOND_YEAR_AUTO_RENEW_FAIL = 183;
    
    // From 2501~2513 are used for conference call in push
    public static final int CONFERENCE_CALL_CREATE = 2501;
    public static final int CONFERENCE_CALL_MODIFY = 2502;
    public static final int CONFERENCE_CALL_CANCEL = 2503;
    public static final int CONFERENCE_CALL_REMIND = 2504;
    public static final int CONFERENCE_CALL_COST_CREDIT = 2505;
    public static final int CONFERENCE_CALL_LOW_BALANCE = 2506;
    public static final int CONFERENCE_CALL_DATE_REMIND = 2507;
    public static final int CONFERENCE_CALL_ATTENDEES_REMIND = 2508;
    public static final int CONFERENCE_CALL_THEME_REMIND = 2509;
    public static final int CONFERENCE_CALL_OUTLINE_REMIND = 2510;
    public static final int MSG_TYPE_PUSH_CONFERENCE_CALL_PHONE_READ_NOTIFY = 2511;
    public static final int MSG_TYPE_PUSH_CONFERENCE_CALL_EMAIL_READ_NOTIFY = 2512;
    public static final int MSG_TYPE_PUSH_CONFERENCE_CALL_DT_READ_NOTIFY = 2513;

    /**
     * 2601 to 2605 form the number port-out block.
     */
    public static final int PORTOUT_NUMBER_CHECK_SUCCESS_NOTIFY = 2601;
    public static final int PORTOUT_NUMBER_CHECK_NOBALANCE_NOTIFY = 2602;
    public static final int PORTOUT_NUMBER_CHECK_INFORMATION_FAIL_NOTIFY = 2603;
    public static final int PORTOUT_NUMBER_CHECK_RECEIVED_NOTIFY = 2604;
    public static final int PORTOUT_NUMBER_CHECK_EXPIRED_NOTIFY = 2605;
    
    /**
     * Written in hex. 247 falls between 210 and 2001, inside no other block, so new codes must
     * avoid it.
     */
    public static final int COMMON_PUSH_CONTENT_TYPE = 0xF7;//247
}
