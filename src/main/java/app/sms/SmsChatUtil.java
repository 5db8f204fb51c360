package app.sms;

import i.a.a.a.sms.SmsUtil;

/**
 * The SMS chat helpers (opening an SMS chat with phone numbers, checking the numbers' SMS gateway
 * state) under the name their callers use. They live in SmsUtil; this class adds nothing to them.
 */
public class SmsChatUtil extends SmsUtil {
}
