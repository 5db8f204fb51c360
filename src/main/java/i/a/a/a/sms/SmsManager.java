/*
 * Sends SMS and MMS through server-side gateways and handles the server's replies. An outgoing
 * message is routed by looking up a cached gateway entry for its target and sender number, wrapped
 * in a DtSmsToPstnMessage, recorded in pendingMessages and handed to TpClient. Delivery results, a
 * repeating 5-second timeout check and redirect replies then clear the pending entry, flip the
 * entry's primary state and resend once, re-route the message, or mark it failed through
 * ConversationManager. Gateway entries enter the cache from gateway query responses and from
 * redirect JSON; a missing entry starts a query and the message is marked failed after one second.
 * Incoming SMS, type-560 messages and delivery results arrive through onReceiveSmsMessage, and the
 * notify methods push number-setting, balance and mode changes to the cached gateway ids or to a
 * group, all through one shared instance reached via getInstance.
 */
package i.a.a.a.sms;

import android.app.Activity;
import android.content.Intent;

import app.call.RateManager;
import app.core.AppConfig;
import app.core.AppInfo;
import app.core.ChatManager;
import app.core.ContactDataMgr;
import app.core.MessageUtil;
import app.util.BroadcastActions;
import app.util.DebugLogger;
import app.util.LocalInfoPrefs;
import app.util.ModeConstants;
import app.group.GroupServiceManager;
import app.group.GroupUtils;
import app.analytics.AnalyticsLogger;
import app.analytics.EventTracker;
import app.ui.guide.CountdownProgressDialog;
import app.conversation.ConversationManager;
import app.conversation.Conversation;
import app.conversation.GroupConversation;
import app.conversation.PrivateNumberSmsCloseAdCache;
import app.conversation.ConversationUtil;
import app.resources.StringIds;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.DbWriteThread;
import app.galderia.GaldeRiaNumberManager;
import app.data.setting.FlagHolder;
import app.data.setting.SmsResultEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.elrania.app.im.datatype.BOOL;
import me.elrania.app.im.datatype.DTGetInviteLinkCmd;
import me.elrania.app.im.datatype.DTGetSMSGatewayExCmd;
import me.elrania.app.im.datatype.message.DTSmsMmsMessage;
import me.elrania.app.im.datatype.message.DtSmsTextMessage;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.secretary.UtilSecretary;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DTTimer;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTGetSMSGatewayExResponse;
import me.syvovik.app.im.datatype.DTGetSMSGatewayResponse;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.elrania.app.im.datatype.SMSGatewayItem;
import me.syvovik.app.im.datatype.SmsTargetPhoneNumber;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtClientPropertyChangedNotifyMessage;
import me.syvovik.app.im.datatype.message.DtSmsDeliverResultMessage;
import me.syvovik.app.im.datatype.message.DtSmsToAppMessage;
import me.elrania.app.im.datatype.message.DtSmsToPstnMessage;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor registers this object as the upload listener of its SmsMmsMessageManager, so
 * finished MMS uploads come back through onMessageReady.
 */
public class SmsManager implements SmsMmsMessageManager.UploadCompleteListener {

	/**
	 * Receives the outcome of a gateway query: true when a gateway response has error code 0,
	 * false for an error response or when the 10-second indicator timer fires first.
	 */
	public interface GatewayCallback {
		void onGatewayResult(boolean success);
	}

	/**
	 * Returns the instance held by SingletonHolder. The holder class is initialized only on first
	 * access, so the instance and its SmsMmsMessageManager are built lazily. The constructor is
	 * public, and any instance created with it has its own cache and pending map, separate from
	 * this one.
	 */
	public static SmsManager getInstance() {
		final SmsManager instance = SingletonHolder.getInstance();
		return instance;
	}

	public static final class SingletonHolder {
		public static final SmsManager instance = new SmsManager();

		public static SmsManager getInstance() {
			return SingletonHolder.instance;
		}
	}

	/**
	 * Per-number values loaded from DatabaseHelper by initSentTimes. The field stays null until
	 * then, and setSentTime and getLastSentTime treat null as not loaded.
	 */
	public HashMap<String,Long> sentTimes = null;

	// sms gateway
	public GatewayCallback listener = null;
	/**
	 * One-shot 10-second timer, started by showIndicator and cleared by dismissIndicator.
	 */
	public DTTimer gatewayTimeoutTimer = null;
	/**
	 * Repeating 5-second timer that runs checkDeliveringSmsTimeout. addPendingMessage starts it,
	 * and removePendingMessage stops it once pendingMessages becomes empty.
	 */
	public DTTimer sendTimer = null;
	/**
	 * Counts received SMS and successful delivery results. checkIfNeedRefreshBalance requests the
	 * balance whenever the count reaches a multiple of 10.
	 */
	public int sentAndReceivedCount = 0;
	/**
	 * Wall-clock millis of the last low-balance notice, used to keep those notices more than 10
	 * seconds apart.
	 */
	public long lastLowBalanceNotifyTime = 0;
	public CountdownProgressDialog loadingDialog = null;
	/**
	 * Gateway entries keyed by target number and sender number. The delivery and timeout code
	 * strips non-digits before looking entries up. The response handlers and parseGatewayItem
	 * store digit-only target numbers.
	 */
	public SmsGatewayCache gatewayCache = new SmsGatewayCache();
	/**
	 * Messages sent and still awaiting a delivery result, keyed by msgId. Delivery results look
	 * entries up with String.valueOf of a long id, so keys must be the plain decimal form of that
	 * id.
	 */
	public HashMap<String, DtSmsToPstnMessage> pendingMessages
			= new HashMap<>();
	
	// sms and mms
	public SmsMmsMessageManager smsSender = null;
	
	/**
	 * Creates the MMS transfer manager and registers this object as its listener, so
	 * onMessageReady is reached when an upload completes.
	 */
	public SmsManager() {
		this.smsSender = new SmsMmsMessageManager();
		this.smsSender.setListener(this);
	}
	
	/**
	 * Stores a gateway item as a cache entry; onReceiveSmsDeliverResult uses this for items parsed
	 * from redirect JSON. The new entry keeps the old entry's primary flag only when both gateway
	 * ids and both pids strings match the cached entry exactly. Any difference starts a fresh
	 * entry with the default flag. Items with a zero id are logged but still saved, and
	 * sendSmsMessages later rejects them.
	 */
	public void updateSMSGateway(SMSGatewayItem smsGatewayItem) {
		SmsGatewayEntry smsGatewayItemEntry = new SmsGatewayEntry();
		if (smsGatewayItem != null) {
			if (smsGatewayItem.primaryGatewayId == 0 || smsGatewayItem.backupGatewayId == 0) {
				TZLog.e("SMSManager", "onGetSMSGatewayResponse gateway is not available");
			} else {
				SmsGatewayEntry checkExistItem = gatewayCache.findItem(smsGatewayItem.phoneNumber, smsGatewayItem.galdeRiaNumber);
				boolean isFoundExistItem = false;
				if (checkExistItem != null) {
					// Null pids on the cached side count as a mismatch, so such an entry never
					// passes its flag on.
					if (checkExistItem.primaryGatewayId == smsGatewayItem.primaryGatewayId
							&& checkExistItem.primaryGatewayPids != null
							&& checkExistItem.primaryGatewayPids.equals(smsGatewayItem.primaryGatewayPids)
							&& checkExistItem.backupGatewayId == smsGatewayItem.backupGatewayId
							&& checkExistItem.backupGatewayPids != null
							&& checkExistItem.backupGatewayPids.equals(smsGatewayItem.backupGatewayPids)) {
						isFoundExistItem = true;
					}
				} else {
					TZLog.d("SMSManager", "updateSMSGateway exist item is null phoneNumber = " + smsGatewayItem.phoneNumber);
				}
				if (isFoundExistItem) {
					TZLog.i("SMSManager", "updateSMSGateway found the exist gateway item");
					smsGatewayItemEntry.setPrimary(checkExistItem.isPrimary());
				}
			}
		}
		// These fields are copied whether or not the ids were valid. isPrivateNumber is not set
		// here, unlike in onGetSMSGatewayExResponse.
		smsGatewayItemEntry.phoneNumber = smsGatewayItem.phoneNumber;
		smsGatewayItemEntry.galdeRiaNumber = smsGatewayItem.galdeRiaNumber;
		smsGatewayItemEntry.primaryGatewayId = smsGatewayItem.primaryGatewayId;
		smsGatewayItemEntry.primaryGatewayPids = smsGatewayItem.primaryGatewayPids;
		smsGatewayItemEntry.backupGatewayId = smsGatewayItem.backupGatewayId;
		smsGatewayItemEntry.backupGatewayPids = smsGatewayItem.backupGatewayPids;
		smsGatewayItemEntry.smsRate = smsGatewayItem.smsRate;
		TZLog.i("SMSManager", "updateSMSGateway item = " + smsGatewayItem.toString());
		gatewayCache.saveItem(smsGatewayItemEntry);
	}

	/**
	 * set the countdown of sms gateway response
	 * @param activity
	 */
	public void showIndicator(Activity activity)  {
		// If nothing calls dismissIndicator within 10 000 ms, the timer closes the dialog and
		// reports failure to the listener.
		gatewayTimeoutTimer = new DTTimer(10 * 1000, false, new DTTimer.OnTimerListener() {
			
			@Override
			public void onTimer(DTTimer timer) {
				TZLog.i("SMSManager", "showIndicator get sms gateway timeout");
				dismissIndicator();
				if (listener != null) {
					listener.onGatewayResult(false);
				}
			}
		});
		gatewayTimeoutTimer.start();
		
		// Any dialog left from an earlier call is closed first, so the field never loses track of
		// a dialog that is still showing.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		
		loadingDialog = new CountdownProgressDialog(activity);
		loadingDialog.setMessage(activity.getString(StringIds.preapring));
		// The user cannot close the dialog. It is closed by dismissIndicator, by the timeout, or
		// by a later showIndicator call.
		loadingDialog.setCancelable(false);
		loadingDialog.show();		
	}
	
	/**
	 * Stops the timeout before it can fire, then closes the dialog. Both fields are nulled, so a
	 * repeated call does nothing.
	 */
	public void dismissIndicator() {
		if (gatewayTimeoutTimer != null) {
			gatewayTimeoutTimer.stop();
			gatewayTimeoutTimer = null;
		}
		
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	public void setListener(GatewayCallback listener) {
		this.listener = listener;
	}
	
	public void uploadMms(DTSmsMmsMessage message) {
		this.smsSender.sendSmsMessage(message);
	}
	
	public void cancelMmsUpload(DTSmsMmsMessage message) {
		this.smsSender.downloadContent(message);
	}
	
	public void sendMms(DTSmsMmsMessage message) {
		this.smsSender.cancelDownload(message);
	}
	
	public void receiveMms(DTSmsMmsMessage message) {
		this.smsSender.cancelSend(message);
	}
	
	public boolean isMmsPending(DTSmsMmsMessage message) {
		return this.smsSender.isUploading(message);
	}
	
	/**
	 * Upload-complete callback from smsSender. It gives the message a token if it has none, then
	 * sends the message's HTML text, type code and content as one SMS to its target. Because a
	 * token is passed, sendSmsMessages sets the token flag on the outgoing message.
	 */
	@Override
	public void onMessageReady(DTSmsMmsMessage message) {
		if (message.getMmsToken() == null) {
			// The token comes from SmsUtil.getConversationKey. The same token is the key SmsConfig
			// uses for the seven-day limit on link replies.
			final String token = SmsUtil.getConversationKey(message);
			message.setMmsToken(token);

			if ("140800000000".equals(message.getFromPhoneNumber())) {
			}
		}
		
		TZLog.i("SMSManager", "onUploadMmsContentComplete msgId = " + message.getMsgId()
				+ " msgType = " + message.getMsgType());
		
		final String htmlText = SmsUtil.getHtmlMessageText(message);
		this.sendSmsMessageToTarget(message.getMsgId(), message.getTargetPhoneNumber(),
				htmlText, message.getFromPhoneNumber(),
				SmsUtil.mapMsgTypeToCode(message.getMsgType()),
				SmsUtil.getSmsMmsContent(message), message.getMmsToken());
		
		// Type-3 conversations also get the link reply. The seven-day limit is checked both before
		// and after the 5-second delay.
		if (message.getConversationType() == 3) {
			sendMmsReplyMessageDelayed(message);
		}
	}

	/**
	 * Plain text goes out as type 0 with no MMS content and a null token, so none of the token
	 * flags are set. The conversation phone number is the target and the sender id is the from
	 * number.
	 */
	public void sendTextMessage(DtSmsTextMessage smsTextMessage) {
		String content = smsTextMessage.getContent();
		//send sms message directly to server
		sendSmsMessageToTarget(smsTextMessage.getMsgId(), smsTextMessage.getConversationPhoneNumber(), content, smsTextMessage.getSenderId(), 0, "", null);
	}

	/**
	 * Sends one invite message to all targets under a newly allocated id with the invite flag,
	 * then asks the server for an invite link. Only the first target picks the gateway entry, so
	 * every target goes through that entry.
	 */
	public void sendInviteSmsMessages(String galdeRiaNumber, ArrayList<String> targetNumberList, String inviteText) {
		TZLog.i("SMSManager", "sendInviteSmsMesssages galdeRiaNumber " + galdeRiaNumber + " targetNumberList " + Arrays.toString(targetNumberList.toArray()));
		String msgId = String.valueOf(TpClient.getInstance().allocMessageId());
		sendSmsMessages(msgId, targetNumberList, inviteText, galdeRiaNumber, 0, "", "", true);

		DTGetInviteLinkCmd cmd = new DTGetInviteLinkCmd();
		TpClient.getInstance().getInviteLink(cmd);
	}

	/**
	 * Wraps a single target in a list and sends it as a non-invite message.
	 */
	public final void sendSmsMessageToTarget(String msgId, String targetPhoneNumber, String content, String fromGaldeRiaNumber,
	                                    int smsType, String mmsContent, String mmsToken) {
		ArrayList<String> targetNumberList = new ArrayList<>();
		targetNumberList.add(targetPhoneNumber);
		sendSmsMessages(msgId, targetNumberList, content, fromGaldeRiaNumber, smsType, mmsContent, mmsToken, false);
	}

	/**
	 * Central send path. The gateway entry for the first target and the sender number decides the
	 * gateway id and pids for the whole message. With no entry, a gateway query is started and the
	 * message is marked failed after 1 second, so the user must resend once the entry exists. An
	 * entry with a zero id fails the same way, without a query. Otherwise the message is built,
	 * put in pendingMessages and sent.
	 */
	public final void sendSmsMessages(String msgId, ArrayList<String> targetPhoneNumberList,
	                             String textMsgContent, String fromGaldeRiaNumber, int smsType, String mmsContent, String mmsToken, boolean isInviteSms) {
		// An empty list returns here without any failure status, so the caller's message keeps
		// whatever state it had.
		if (targetPhoneNumberList.size() == 0) {
			TZLog.e("SMSManager", " target phone number list size is 0");
			return;
		}
		String targetPhoneNumber = targetPhoneNumberList.get(0);
		TZLog.i("SMSManager", "sendSmsMessage targetPhoneNumber = " + targetPhoneNumber
				+ " fromGaldeRiaNumber = " + fromGaldeRiaNumber + " msgId = " + msgId + " isInviteSms = " + isInviteSms);
		SmsGatewayEntry smsgateWayItem =
				gatewayCache.findItem(targetPhoneNumber, fromGaldeRiaNumber);
		if (smsgateWayItem == null) {
			TZLog.w("SMSManager", "sms gateway item is null");
			querySMSGatewayOfPhoneNumber(targetPhoneNumber, fromGaldeRiaNumber);
			scheduleSendFailure(fromGaldeRiaNumber, msgId, 1000L);
			return;
		}
		if (smsgateWayItem.backupGatewayId == 0 || smsgateWayItem.primaryGatewayId == 0) {
			TZLog.e("SMSManager", "Destcode not supported ");
			//notify the user
			scheduleSendFailure(fromGaldeRiaNumber, msgId, 1000L);
			return;
		}
		//get the current gateway id and pid
		long primaryPgsId = smsgateWayItem.getGatewayId();
		// The entry's getGatewayId and getGatewayPids are read rather than its primary fields, so
		// a togglePrimary made after a failure or timeout applies to the next send.
		String primarySmsPids = smsgateWayItem.getGatewayPids();

		// type 4 is sent as plain text without mms content or token
		if (smsType == 4) {
			smsType = 0;
			mmsContent = "";
			mmsToken = null;
		}
		final DtSmsToPstnMessage msg = new DtSmsToPstnMessage();
		//fill msgid
		msg.setMsgId(msgId);
		msg.setGroupChat(false);
		//fill sender id
		msg.setSenderId(fromGaldeRiaNumber);
		//fill conversation user id
		msg.setConversationUserId(String.valueOf(primaryPgsId));
		msg.setSmsContent(textMsgContent);
		msg.setContent(textMsgContent);
		// A non-empty token marks the message as carrying one. For plain text (type 0) the
		// free-reply flag is added as well; sendMmsReplyMessage sends its link text this way.
		if (null != mmsToken && mmsToken.length() > 0) {
			msg.setMmsToken(mmsToken);
			msg.setMmsTokenFlag();
			if (smsType == 0) {
				msg.setMmsFreeReplyFlag();
			}
		}
		//fill private number
		final String sFromGaldeRiaNumber = buildPhoneKey(fromGaldeRiaNumber);
		// "140800000000" is used when no private phone number is given
		if ("140800000000".equals(fromGaldeRiaNumber)) {
			// For the number 140800000000 only the hop flag is set and no sender number is
			// attached. Any other sender is attached in buildPhoneKey form.
			msg.setHopNumberFlag();
		} else {
			msg.setGaldeRiaNumber(sFromGaldeRiaNumber);
		}
		if (isInviteSms) {
			msg.setInviteSmsFlag();
		}
		// Set on every message built here, invites included.
		msg.setRedirectSmsFlag();
		//fill target phone number
		ArrayList<String> targetPhoneNumberKeyList = new ArrayList<String>();
		// Each target is converted with buildPhoneKey. The delivery and timeout code strips the
		// key back to digits before cache lookups, so 1|4155550100 becomes 14155550100.
		for (String target : targetPhoneNumberList) {
			String targetKey = buildPhoneKey(target);
			targetPhoneNumberKeyList.add(targetKey);
		}
		msg.setTargetPhoneNumberList(targetPhoneNumberKeyList);
		//fill sms gateway pids
		msg.setSmsGatewayPids(primarySmsPids);
		//fill msg timestamp
		msg.setMsgTimestamp(System.nanoTime());
		msg.setSmsType(smsType);
		msg.setMmsContent(mmsContent);
		TZLog.i("SMSManager", "sendSmsMessage psgId = " + primaryPgsId + " smsPids = "
				+ primarySmsPids + " galdeRiaNum = " + sFromGaldeRiaNumber + " targetPhoneNum = "
				+ targetPhoneNumber + " smsType = " + smsType + " mmsContent = " + mmsContent + " flag = " + msg.getMsgFlag());

		// The message is registered before it is sent, so a fast delivery result still finds it,
		// and this call starts the timeout timer. The nanoTime stamp set above is what
		// checkDeliveringSmsTimeout measures against.
		addPendingMessage(msg);

		TpClient.getInstance().sendMessage(msg);
		if (smsType == 0) {
			AnalyticsLogger.getInstance().logEventWithDetails("sms", "sms_start_send", "text", 0L);
		} else if (smsType == 1) {
			AnalyticsLogger.getInstance().logEventWithDetails("sms", "sms_start_send", "image", 0L);
		}
		AnalyticsLogger.getInstance().logEventWithValue("sms", "smsSend", 0L);
		// A target of 5 to 7 characters is counted as a short code in analytics.
		if (targetPhoneNumber != null && targetPhoneNumber.length() >= 5 && targetPhoneNumber.length() <= 7) {
			AnalyticsLogger.getInstance().logEventWithDetails("sms", "sms_send_sms_to_short_code", targetPhoneNumber, 0L);
		}
		GaldeRiaNumberManager.getInstance().checkAndMarkPhoneNumberUsed();
	}

	/**
	 * Builds the key form used in outgoing messages. A leading plus is dropped, then the country
	 * code reported by DtUtil is separated from the rest by a bar. If DtUtil returns 1 for
	 * 14155550100, the key is 1|4155550100; an empty code gives |14155550100.
	 */
	public static String buildPhoneKey(String phoneNumber) {
		if (phoneNumber.startsWith("+")) {
			phoneNumber = phoneNumber.substring(1);
		}
		String countryCode = DtUtil.getCountryCodeByPhoneNumber(phoneNumber);
		return countryCode + "|" + phoneNumber.substring(countryCode.length());
	}
	
	/**
	 * Dispatches SMS-module messages by type: 561 to the to-app handler, 562 to the
	 * delivery-result handler, 560 to onReceiveSmsToPstnMessage, and 563 is ignored. Type 560 is
	 * marked as sync first, which makes onReceiveSmsToPstnMessage check its number against the
	 * user's numbers. Any other type is only logged.
	 */
	public void onReceiveSmsMessage(final DTMessage smsMessage) {
		if (smsMessage.getMsgType() == 561) {
			onReceiveSmsToAppMessage((DtSmsToAppMessage)smsMessage);
		} else if (smsMessage.getMsgType() == 562) {
			onReceiveSmsDeliverResult((DtSmsDeliverResultMessage)smsMessage);
		} else if (smsMessage.getMsgType() == 563) {
			// nothing to do for this type
		} else if (smsMessage.getMsgType() == 560) {
			smsMessage.setMsgIsSync(BOOL.TRUE);
			onReceiveSmsToPstnMessage((DtSmsToPstnMessage)smsMessage);
		} else {
			DebugLogger.logFlag("sms moduel doesn't recognize this msg type = "+ smsMessage.getMsgType(), false);
			TZLog.e("SMSManager", "onReceiveSmsMessage unknown type = " + smsMessage.getMsgType());
		}
	}
	
	/**
	 * Requests the balance each time the shared count reaches a multiple of 10. Callers increment
	 * before calling, so the first request comes with the 10th counted message, then the 20th, and
	 * so on.
	 */
	public final void checkIfNeedRefreshBalance() {
		TZLog.i("SMSManager", "checkIfNeedRefreshBalance mSentAndReceiveMsgCount = " + sentAndReceivedCount);
		if (sentAndReceivedCount % 10 == 0) {
			TZLog.i("SMSManager", "checkIfNeedRefreshBalance refresh balance");
			TpClient.getInstance().getMyBalance();
		}
	}



	/**
	 * receive the sms/mms message
	 * @param msg
	 */
	public final void onReceiveSmsToAppMessage(DtSmsToAppMessage msg) {

		// When the SMS country code is 1, a sender of 4 to 6 characters gets a leading 1, so 12345
		// becomes 112345. That puts it in the 5-to-7-character range the send side counts as a
		// short code.
		if (DtUtil.getCountryCodeForSMS() == 1) {
			if (msg.getFromNumber() != null
					&& msg.getFromNumber().length() >= 4
					&& msg.getFromNumber().length() <= 6) {
				msg.setFromNumber("1" + msg.getFromNumber());
				//capture message from short code
				AnalyticsLogger.getInstance().logEventWithDetails("sms", "sms_receive_sms_from_short_code", msg.getFromNumber(), 0L);
			}
		}
		
		// The from number is read after that prefixing, so conversations and logs use the prefixed
		// form.
		final String fromPhoneNumber = msg.getFromNumber();
		String toPhoneNumber = msg.getTargetNumber();
		TZLog.i("SMSManager", " onReceiveSmsToAppMessage fromPhoneNumber = " + fromPhoneNumber + " targetPhoneNumber = " + toPhoneNumber);
		//check whether the private number exists
		GaldeRiaItemOfMine myNumber = GaldeRiaNumberManager.getInstance().findMineByNumber(toPhoneNumber);
		//if not exist, default to hop counter
		if (myNumber == null) {
			// A target that is not one of the user's numbers is replaced by 140800000000 only when
			// the message carries a hop number. Without a hop number, the unknown target is kept
			// as it is.
			if (msg.getHopNumber() != null && !"".equals(msg.getHopNumber())) {
				TZLog.i("SMSManager", "onReceiveSmsToAppMessage private phone number = " + toPhoneNumber + " not exist");
				msg.setTargetNumber("140800000000");
				toPhoneNumber = msg.getTargetNumber();
			}
		}
		TZLog.i("SMSManager", "onReceiveSmsToAppMessage msgId = " + msg.getMsgId() + " fromPhoneNumber = " + fromPhoneNumber
				+ " targetPhoneNumber = " + toPhoneNumber + " version = " + msg.getVersion() + " flag = "
				+ msg.getFlag() + " smsType = " + msg.getSmsType() + " hopNumber = " + msg.getHopNumber());
		// Received messages advance the same balance-refresh counter as successful sends.
		sentAndReceivedCount += 1;
		checkIfNeedRefreshBalance();
		int currentHopType = 0;
		// Type 0 goes to the text handler and types 1 to 4 go to the MMS handler. Any other type
		// is only logged, but the counting above and the steps below still run.
		if (msg.getSmsType() == 0) {
			ConversationManager.getInstance().onReceiveSmsTextMessage(msg);
		} else if (msg.getSmsType() == 1
				|| msg.getSmsType() == 3
				|| msg.getSmsType() == 2
				|| msg.getSmsType() == 4) {
			ConversationManager.getInstance().onReceiveSmsMmsMessage(msg);
		} else {
			DebugLogger.logFlag("unknown sms type = " + msg.getSmsType(), false);
			TZLog.e("SMSManager", "unknown sms type");
		}
		
		//handle unbind sms message count
		if (msg.isFromPrivateNumber() && (msg.getSmsType() == 0
				|| msg.getSmsType() == 1
				|| msg.getSmsType() == 3
				|| msg.getSmsType() == 2
				|| msg.getSmsType() == 4)) {
			// Marks the conversation, joined from target and sender numbers, in
			// PrivateNumberSmsCloseAdCache. This happens only for known types from a private
			// number.
			String conversationId = ConversationUtil.joinPhoneNumbers(toPhoneNumber, fromPhoneNumber);
			PrivateNumberSmsCloseAdCache.getInstance().setPrivateNumberSms(conversationId, 1L);
		}
		//check the hop number is null or empty to update hop number conversation
		if (msg.getHopNumber() != null && !"".equals(msg.getHopNumber())) {
			//update hop counter for private phone conversation
			Conversation conversation = ConversationManager.getInstance().getSmsConversation(toPhoneNumber, fromPhoneNumber);
			// An existing conversation is cast to GroupConversation and its hop type is passed on
			// unchanged. Without a conversation, type 0 is used.
			if (conversation != null) {
				GroupConversation groupConversation = (GroupConversation)conversation;
				currentHopType = groupConversation.getHopType();
				TZLog.i("SMSManager", "onReceiveSmsToAppMessage hopNumberProviderType = " + currentHopType);
			}
			ConversationManager.getInstance().updateHopNumberByPhone(toPhoneNumber, fromPhoneNumber,  msg.getHopNumber(), currentHopType);
		}
		AnalyticsLogger.getInstance().logEventWithDetails("sms", "sms_receive_sms", null, 0L);
		AnalyticsLogger.getInstance().logEventWithValue("sms", "smsReceive", 0L);
		GaldeRiaNumberManager.getInstance().checkAndMarkPhoneNumberUsed();
		// A low-balance notice is posted only if the message is flagged low balance, more than 10
		// 000 ms have passed since the last notice, and AppInfo's ratio is below 10. The time is
		// stored first, so another message within 10 seconds is skipped.
		long diff = System.currentTimeMillis() - lastLowBalanceNotifyTime;
		if (msg.isLowBalance()
				&& diff > 10 * 1000
				&& AppInfo.getInstance().computeRatio() < 10.0F) {
			lastLowBalanceNotifyTime = System.currentTimeMillis();
			UtilSecretary.postReceiveSmsWhenBalanceNotEnoughSecretaryMessage();
		}
	}

	/**
	 * Sync messages are checked against the user's private numbers using digits only. For
	 * international SMS an unknown number is replaced by "140800000000"; otherwise an unknown
	 * number drops the message. Any exception thrown here ends handling without passing the
	 * message on, and is logged.
	 */
	public void onReceiveSmsToPstnMessage(DtSmsToPstnMessage msg) {
		try {
			TZLog.i("SMSManager", "onReceiveSmsToPstnMessage msgId = " + msg.getMsgId() + " galdeRiaNumber = "
					+ msg.getGaldeRiaNumber() + "smsType = " + msg.getMsgType() + " flag " + msg.getMsgFlag());

			if (msg.getMsgIsSync() == BOOL.TRUE) {
				// The pattern also matches empty runs, but the result is the same as removing
				// every non-digit: +1 (415) 555-0100 becomes 14155550100.
				String galdeRiaNumber = msg.getGaldeRiaNumber().replaceAll("[^\\d]*", "");
				if (msg.isInternationalSms()) {
					TZLog.i("SMSManager", "onReceiveSmsToPstnMessage is internal sms private phone number = " + galdeRiaNumber);
					GaldeRiaItemOfMine galdeRiaItem = GaldeRiaNumberManager.getInstance().findMineByNumber(galdeRiaNumber);
					//if this number not exist, try to send it by hop number
					if (galdeRiaItem == null) {
						// The message is still passed on below, now with the changed number.
						msg.setGaldeRiaNumber("140800000000");
					}
				} else {
					//check whether the private number exists
					GaldeRiaItemOfMine myNumber = GaldeRiaNumberManager.getInstance().findMineByNumber(galdeRiaNumber);
					if (myNumber == null) {
						TZLog.e("SMSManager", "onReceiveSmsToPstnMessage private phone item is null");
						return;
					}
				}
			}
			ConversationManager.getInstance().onReceiveSmsToPstnMessage(msg);
		} catch (Exception e) {
			TZLog.e("SMSManager", "onReceiveSmsToPstnMessage msgId = " + msg.getMsgId() + " exception " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
		}
	}

	/**
	 * handle the deliver result msg
	 * @param deliverResultMsg
	 */
	public final void onReceiveSmsDeliverResult(DtSmsDeliverResultMessage deliverResultMsg) {
		TZLog.i("SMSManager", "onRecieveSmsDeliverResult message msgId = "
				+ deliverResultMsg.getReturnMsgId() + " result = " + deliverResultMsg.getResult()
				+ " flag = " + deliverResultMsg.getMsgFlag() + " hopNumber = " + deliverResultMsg.getHopNumber()
				+ " hopNumberProviderType = " +deliverResultMsg.getHopNumberProviderType());
		// Invite acknowledgements broadcast success or failure whether or not the original message
		// is still pending. Handling then continues as for any other result.
		if (deliverResultMsg.isInviteSmsAck()) {
			if (deliverResultMsg.getResult() == 0) {
				Intent intent = new Intent(BroadcastActions.inviteSmsSuccessAction);
				DTApplication.getInstance().sendBroadcast(intent);
			} else {
				//broadcast the intent to show invite failure dialog
				Intent intent = new Intent(BroadcastActions.inviteSmsFailureAction);
				DTApplication.getInstance().sendBroadcast(intent);
			}
		}
		// The original is looked up by the returned id as a decimal string. It is absent when the
		// timeout check, or an earlier result for the same id, has already removed it.
		DtSmsToPstnMessage origDtSmsMessage = pendingMessages.get(String.valueOf(deliverResultMsg.getReturnMsgId()));
		// Removal goes through removePendingMessage, so the timer stops when nothing else is
		// pending.
		if (origDtSmsMessage != null) {
			//remove the pending message from list to avoid time out error
			removePendingMessage(String.valueOf(deliverResultMsg.getReturnMsgId()));
		}
		if (deliverResultMsg.getResult() == 0) {
			// The first success records that the user has sent SMS, both in AppInfo and in
			// LocalInfoPrefs.
			if (!AppInfo.getInstance().getHasPermission()) {
				AppInfo.getInstance().setHasPermission(true);
				LocalInfoPrefs.saveHasSentSms();
			}
			//send success message reset event tracker
			EventTracker.reset();
			if (origDtSmsMessage != null) {
				// The hop counter change uses ChatManager's current conversation, when it is of
				// type 3.
				Conversation conversation = ChatManager.getInstance().getCurrentConversation();
				if (conversation != null) {
					if (conversation.getConversationType() == 3) {
						GroupConversation groupConversation = (GroupConversation) conversation;
						groupConversation.incrementHopNumber();
					}
				}
				ConversationManager.getInstance().handleMessageStatus(origDtSmsMessage.getSenderId(), deliverResultMsg.getReturnMsgId(), true);
				//private number sms count
				if (deliverResultMsg.getExtraInfo() != null && !deliverResultMsg.getExtraInfo().isEmpty()) {
					TZLog.d("SMSManager", "msg.getExtraInfo() is :" + deliverResultMsg.getExtraInfo());
					// Only extra info that DtUtil parses successfully passes the sender and
					// message id to PrivateNumberSmsCloseAdCache.
					if (DtUtil.parsePrivateNumberSMSExtraInfo(deliverResultMsg.getExtraInfo())) {
						TZLog.d("SMSManager", "msg.getExtraInfo() parse success");
						PrivateNumberSmsCloseAdCache.getInstance().handleDeliverResult(origDtSmsMessage.getSenderId(), String.valueOf(deliverResultMsg.getReturnMsgId()));
					}
				} else {
					TZLog.d("SMSManager", "msg.getExtraInfo() is null");
				}
				//check whether update hop number or not
				if (deliverResultMsg.getHopNumber() != null && !"".equals(deliverResultMsg.getHopNumber())) {
					// The target key from the original message, such as 1|4155550100, is reduced
					// to digits, so the conversation id and rate pair use the plain number.
					String targetPhoneNumber = origDtSmsMessage.getTargetPhoneNumberList().get(0);
					targetPhoneNumber = targetPhoneNumber.replaceAll("[^\\d]", "");
					String galdeRiaNumber = origDtSmsMessage.getGaldeRiaNumber();
					if (galdeRiaNumber != null) {
						galdeRiaNumber = galdeRiaNumber.replaceAll("[^\\d]", "");
					}
					TZLog.d("SMSManager", "onReceiveSmsDeliverResultMessage deliverMsg targetPhoneNumber = "
							+ targetPhoneNumber + " galdeRiaNumber = " +galdeRiaNumber);
					if (galdeRiaNumber == null || "".equals(galdeRiaNumber)) {
						//if private phone number is null then use hop counter
						galdeRiaNumber = "140800000000";
					}
					// The user's number comes first and the remote number second, the same order
					// onReceiveSmsToAppMessage uses with its to and from numbers.
					String conversationId = ConversationUtil.joinPhoneNumbers(galdeRiaNumber, targetPhoneNumber);
					if (deliverResultMsg.isHopNumberProviderTypeChanged()) {
						TZLog.i("SMSManager", "hop number provider type changed ");
						RateManager.getInstance().storeRatePair(galdeRiaNumber, targetPhoneNumber);
					}

					// The hop number is stored only for a conversation that already exists under
					// that id.
					Conversation checkConversation = ConversationManager.getInstance().getConversationById(conversationId);
					if (checkConversation != null) {
						ConversationManager.getInstance().updateHopNumberByPhone(galdeRiaNumber, targetPhoneNumber, deliverResultMsg.getHopNumber(),
								deliverResultMsg.getHopNumberProviderType());
					}
				}
				// In modeTwo quota, the sender number of the original message, reduced to digits,
				// is counted through DtUtil.
				if (AppInfo.getInstance().getQuota() == ModeConstants.modeTwo) {
					String privateNumber = origDtSmsMessage.getGaldeRiaNumber();
					if (privateNumber != null) {
						privateNumber =  privateNumber.replaceAll("[^\\d]", "");
					}
					TZLog.i("SMSManager", "onReceiveSmsDeliverResultMessage save unbind user count galdeRiaNumber:" + privateNumber);
					DtUtil.updateTheCountOfPrivateNumberSMSMessage(privateNumber);
				}
			} else {
				// Without the original, the status is set by message id alone. In modeTwo, the
				// count goes to the private number of ChatManager's current type-3 conversation,
				// both in the database and through DtUtil.
				ConversationManager.getInstance().onDeliverSmsMessageResult(deliverResultMsg.getReturnMsgId(), true);
				if (AppInfo.getInstance().getQuota() == ModeConstants.modeTwo) {
					Conversation conversation = ChatManager.getInstance().getCurrentConversation();
					if (conversation != null) {
						if (conversation.getConversationType() == 3) {
							GroupConversation groupConversation = (GroupConversation) conversation;
							String privateNumber = groupConversation.getPrivateNumber();
							if (privateNumber != null) {
								privateNumber =  privateNumber.replaceAll("[^\\d]", "");
							}
							DatabaseHelper.getInstance().incrementUnBindSmsCount(privateNumber);
							TZLog.i("SMSManager", "onReceiveSmsDeliverResultMessage can't find orignal message save unbind user count galdeRiaNumber:" + privateNumber);
							DtUtil.updateTheCountOfPrivateNumberSMSMessage(privateNumber);
						}
					}
				}
			}
			// Only success advances the balance-refresh counter; the failure branch below does
			// not.
			sentAndReceivedCount += 1;
			checkIfNeedRefreshBalance();
			pendingMessages.remove(String.valueOf(deliverResultMsg.getReturnMsgId()));
			AnalyticsLogger.getInstance().logEventWithDetails("sms", "sms_send_success", null, 0L);
			AnalyticsLogger.getInstance().logEventWithValue("sms", "smsSendSuccess", 0L);
		} else {
			//send sms failed track event
			AnalyticsLogger.getInstance().logEventWithDetails("sms", "sms_send_failed", null, deliverResultMsg.getResult());
			// A failure for a message that is no longer pending is only logged to analytics. No
			// gateway change, event or status change follows.
			if (origDtSmsMessage == null) {
				return ;
			}
			// Target and sender are reduced to digits, and an empty sender becomes 140800000000,
			// to match how gateway entries are keyed.
			String targetPhoneNumber = origDtSmsMessage.getTargetPhoneNumberList().get(0);
			targetPhoneNumber = targetPhoneNumber.replaceAll("[^\\d]", "");
			String galdeRiaNumber = origDtSmsMessage.getGaldeRiaNumber();
			SmsGatewayEntry smsGatewayItem = null;
			if (galdeRiaNumber == null || "".equals(galdeRiaNumber)) {
				galdeRiaNumber = "140800000000";
			} else {
				galdeRiaNumber = galdeRiaNumber.replaceAll("[^\\d]", "");
			}
			//find the sms gateway item
			smsGatewayItem = gatewayCache.findItem(targetPhoneNumber, galdeRiaNumber);
			// Any failure with a cached entry flips the entry's primary state and saves it. Result
			// 4 also re-queries the gateway for that pair, and result 1 also refreshes the
			// balance.
			if (smsGatewayItem != null) {
				smsGatewayItem.togglePrimary();
				gatewayCache.saveItem(smsGatewayItem);
				if (deliverResultMsg.getResult() == 4) {
					DebugLogger.logFlag("galdeRiaNumber should not be null or empty " + smsGatewayItem.galdeRiaNumber, smsGatewayItem.galdeRiaNumber != null && !"".equals(smsGatewayItem.galdeRiaNumber));
					querySMSGatewayOfPhoneNumber(targetPhoneNumber, smsGatewayItem.galdeRiaNumber);
				} else if (deliverResultMsg.getResult() == 1) {
					TpClient.getInstance().getMyBalance();
				}
			}
			// Results 1, 21 and 22 are also posted on the EventBus as an SmsResultEvent carrying
			// the sender id and message id.
			if (deliverResultMsg.getResult() == 1
					|| deliverResultMsg.getResult() == 21
					|| deliverResultMsg.getResult() == 22) {
				SmsResultEvent event = new SmsResultEvent(deliverResultMsg.getResult(), origDtSmsMessage.getSenderId(), String.valueOf(deliverResultMsg.getReturnMsgId()));
				org.greenrobot.eventbus.EventBus.getDefault().post(event);
			}
			//check if need redirect the sms message
			if (deliverResultMsg.getResult() == 25
					&& origDtSmsMessage != null) {
				TZLog.i("SMSManager", "redirectSmsGateway is " + deliverResultMsg.getRedirectSmsGateway());
				if (deliverResultMsg.getRedirectSmsGateway() != null && !"".equals(deliverResultMsg.getRedirectSmsGateway())) {
					stopSendMessageTimer();
					//parse json
					SMSGatewayItem redirectGatewayItem = parseGatewayItem(deliverResultMsg.getRedirectSmsGateway());
					if (redirectGatewayItem != null) {
						updateSMSGateway(redirectGatewayItem);
						sendRedirectSmsMessage(origDtSmsMessage, redirectGatewayItem.phoneNumber, redirectGatewayItem.galdeRiaNumber);
						return;
					}
				}
			}
			//failure status for sending, we did not care the failure details
			ConversationManager.getInstance().handleMessageStatus(origDtSmsMessage.getSenderId(), deliverResultMsg.getReturnMsgId(), false);
		}
	}

	/**
	 * Resends an existing message through the cache entry for the given target and sender, which
	 * the caller has just stored with updateSMSGateway. The message keeps its id and other fields,
	 * and addPendingMessage registers it as pending again and restarts the timer.
	 */
	public void sendRedirectSmsMessage(DtSmsToPstnMessage message, String targetPhoneNumber, String fromGaldeRiaNumber) {
		TZLog.i("SMSManager", "sendRedirectSmsMessage " + "targetPhoneNumber is "
				+ targetPhoneNumber + " fromGaldeRiaNumber is " + fromGaldeRiaNumber);
		SmsGatewayEntry smsgateWayItem =
				gatewayCache.findItem(targetPhoneNumber, fromGaldeRiaNumber);
		message.setSmsGatewayPids(smsgateWayItem.getGatewayPids());
		message.setConversationUserId(String.valueOf(smsgateWayItem.getGatewayId()));
		message.setMsgTime(System.nanoTime());
		addPendingMessage(message);
		TpClient.getInstance().sendMessage(message);
	}

	/**
	 * Sends the link reply for an MMS at most once per token in a 7-day window: 7*24*3600*1000 =
	 * 604 800 000 ms, which fits in an int. The send time is written before sending, so a failed
	 * send still blocks another reply for seven days.
	 */
	public final void sendMmsReplyMessage(final DTSmsMmsMessage msg) {
		//check whether mms reply message need send or not 
		final long lastSendTime = SmsConfig.readLong(msg.getMmsToken());
		boolean needSendReply = (System.currentTimeMillis() - lastSendTime) > 7*24*3600*1000;

		TZLog.i("SMSManager", "sendMmsReplyMessage msgId = " + msg.getMsgId() + " token = " + msg.getMmsToken() + " needReply = " + needSendReply);

		if (needSendReply) {
			SmsConfig.writeLong(msg.getMmsToken(), System.currentTimeMillis());
			String mmsReplyMsg = buildMmsReplyText(msg);

			// The reply goes out under a new id as type 0 with the token, so sendSmsMessages sets
			// both the token flag and the free-reply flag.
			String msgId = String.valueOf(TpClient.getInstance().allocMessageId());
			sendSmsMessageToTarget(msgId, msg.getTargetPhoneNumber(),
					mmsReplyMsg, msg.getFromPhoneNumber(),
					0, "", msg.getMmsToken());

		}
	}

	/**
	 * Checks the same window, then waits 5000 ms on the main thread. sendMmsReplyMessage checks
	 * again when it runs, so two calls scheduled within the delay still send only one reply.
	 */
	public final void sendMmsReplyMessageDelayed(final DTSmsMmsMessage msg) {
		final long lastSendTime = SmsConfig.readLong(msg.getMmsToken());
		if ((System.currentTimeMillis() - lastSendTime) > 7*24*3600*1000) {
			DTApplication.getInstance().postDelayedOnMain(new Runnable() {
				@Override
				public void run() {
					sendMmsReplyMessage(msg);
				}
			}, 5000L);
		} else {
			TZLog.i("SMSManager", "sendMmsReplyMessageDelay last send time is less than 7 days, do not send now");
		}
	}

	/**
	 * The link is the server URL plus /m/r, with the token as t and the sender as s. The trailing
	 * space in the format is part of the text passed to the resource string.
	 */
	public final String buildMmsReplyText(DTSmsMmsMessage msg) {
		String serverUrl = SmsUtil.getServerUrl() + String.format("/m/r?t=%s&s=%s ", msg.getMmsToken(), msg.getFromPhoneNumber());
		String mmsReplyMsg = DTApplication.getInstance().getResources().getString(StringIds.mms_reply_picture, serverUrl);
		return mmsReplyMsg;
	}

	/**
	 * Returns the cached SmsGatewayEntry through its SMSGatewayItem type, or null when nothing is
	 * cached for the pair.
	 */
	public SMSGatewayItem getGatewayItem(String phoneNumber, String galdeRiaNumber) {
		return gatewayCache.findItem(phoneNumber, galdeRiaNumber);
	}

	/**
	 * Returns 0 when nothing is cached for the pair, 2 when an entry exists but either id is 0,
	 * and 1 when both ids are set.
	 */
	public int getSMSGatewayState(String phoneNumber, String galdeRiaNumber) {
		final SMSGatewayItem smsGatewayItem =
				gatewayCache.findItem(phoneNumber, galdeRiaNumber);
		int result = 0;
		if (smsGatewayItem == null) {
			result = 0;
		} else {
			if (smsGatewayItem.primaryGatewayId == 0 || smsGatewayItem.backupGatewayId == 0) {
				result = 2;
			} else {
				result = 1;
			}
		}
		TZLog.d("SMSManager", "getSMSGatewayStateOfPhoneNumber targetPhoneNumber:" + phoneNumber
				+ " galdeRiaNumber:" + galdeRiaNumber + " state:" + result);
		return result;
	}

	/**
	 * Ignored until initSentTimes has loaded the map.
	 */
	public void setSentTime(String phoneNumber, long time) {
		if (sentTimes != null) {
			sentTimes.put(phoneNumber, time);
		}
	}

	/**
	 * Returns -1 before initSentTimes has run. An unknown number is added with 0 and returns 0, so
	 * callers can tell "not loaded" apart from "no value yet".
	 */
	public long getLastSentTime(String phoneNumer) {
		if (sentTimes != null) {
			if (sentTimes.containsKey(phoneNumer)) {
				return sentTimes.get(phoneNumer);
			}
			else {
				sentTimes.put(phoneNumer, Long.valueOf(0));
				return 0;
			}
		}
		return -1;
	}

	/**
	 * Loads the map from DatabaseHelper once; later calls keep the existing map.
	 */
	public void initSentTimes() {
		if (sentTimes == null) {
			sentTimes = DatabaseHelper.getInstance().getUnbindUserSmsCounts();
		}
	}

	/**
	 * Checks a single number and queries its gateway through the list variant. The length checks
	 * only feed DebugLogger: lengths 5 to 7 take the first branch, so the second branch only ever
	 * sees length 4.
	 */
	public void querySMSGatewayOfPhoneNumber(String phoneNumber, String galdeRiaNumber) {
		TZLog.d("SMSManager", "querySMSGatewayOfPhoneNumberEx targetPhoneNumber = " + phoneNumber
				+ " galdeRiaNumber = " + galdeRiaNumber);
		DebugLogger.logObject("phoneNumber should not be null", phoneNumber);
		if (phoneNumber == null) {
			TZLog.e("SMSManager", "querySMSGatewayOfPhoneNumberEx targetPhoneNumber is null");
			return;
		}
		if (phoneNumber.length() >= 5 && phoneNumber.length() <= 7) {
			DebugLogger.logFlag("phoneNumber should start with 1" + phoneNumber, phoneNumber.startsWith("1"));
		} else if (phoneNumber.length() >= 4 && phoneNumber.length() <= 6) {
			DebugLogger.logFlag("phoneNumber not start with 1" + phoneNumber, phoneNumber.startsWith("1"));
		}
		ArrayList<String> phoneNumberList = new ArrayList<String>();
		phoneNumberList.add(phoneNumber);
		querySMSGatewayOfPhoneNumberList(phoneNumberList, galdeRiaNumber);
	}

	/**
	 * Builds one gateway query for all non-empty numbers, each carrying the country code DtUtil
	 * finds for it. For sender 140800000000, the device's ISO country code is sent instead of a
	 * number. Otherwise the sender number is sent, and if it is one of the user's own numbers, its
	 * country code, area code, provider id and package service id go too. When the item has no
	 * provider id or service id, 2000 and DT01001 are used.
	 */
	public void querySMSGatewayOfPhoneNumberList(ArrayList<String> targetNumberList, String galdeRiaNumber) {
		TZLog.d("SMSManager", "querySMSGatewayOfPhoneNumberListEx galdeRiaNumber = " + galdeRiaNumber);
		ArrayList<SmsTargetPhoneNumber> smsTargetPhoneNumbers = new ArrayList<SmsTargetPhoneNumber>();
		// 1. transform target Number to SmsTargetPhoneNumber
		for (String phoneNumber : targetNumberList) {
			// Null and empty entries are skipped, so a list with only such entries still sends a
			// query with no targets.
			if (phoneNumber != null && !phoneNumber.isEmpty()) {
				String countryCode = DtUtil.getCountryCodeByPhoneNumber(phoneNumber);
				SmsTargetPhoneNumber smsTargetPhoneNumber = new SmsTargetPhoneNumber();
				// An empty country code leaves targetCountryCode at its default.
				if (!"".equals(countryCode)) {
					smsTargetPhoneNumber.targetCountryCode = Integer.valueOf(countryCode);
				}
				smsTargetPhoneNumber.targetPhoneNumber = phoneNumber;
				smsTargetPhoneNumbers.add(smsTargetPhoneNumber);
				TZLog.i("SMSManager", "querySMSGatewayOfPhoneNumberListEx phoneNumber = " + phoneNumber + " countryCode = " + countryCode);
			}
		}
		//2.  DTGetSMSGatewayExCmd cmd and fill all field
		DTGetSMSGatewayExCmd cmd = new DTGetSMSGatewayExCmd();
		cmd.targetPhoneNumberList = smsTargetPhoneNumbers;
		// get getIsoCC
		if ("140800000000".equals(galdeRiaNumber)) {
			String from_isoCC = DTSystemContext.getISOCode();
			cmd.fromISOCC = from_isoCC;
			TZLog.d("SMSManager", "from IsoCC = " + from_isoCC);
		} else {
			cmd.galdeRiaNumber = galdeRiaNumber;
			GaldeRiaItemOfMine galdeRiaItemOfMine = GaldeRiaNumberManager.getInstance().findMineByNumber(galdeRiaNumber);
			if (galdeRiaItemOfMine != null) {
				cmd.countryCode = galdeRiaItemOfMine.getCountryCode();
				cmd.areaCode = galdeRiaItemOfMine.getAreaCode();
				if(galdeRiaItemOfMine.providerId != 0) {
					cmd.providerId = galdeRiaItemOfMine.providerId;
				}
				else {
					// default provider id when the item has none
					cmd.providerId = 2000;
				}
				String packageServiceId = galdeRiaItemOfMine.getPackageServiceId();
				if (packageServiceId == null || packageServiceId.isEmpty()) {
					cmd.packageServiceId = "DT01001";
				} else {
					cmd.packageServiceId = packageServiceId;
				}
			}
		}
		TpClient.getInstance().getSMSGatewayEx(cmd);
	}

	/**
	 * Caches every gateway item of a successful extended response under its digit-only number and
	 * the response's sender number. When the response carries an ISO country code but no sender
	 * number, 140800000000 is used as sender, matching the key that queries and sends use in that
	 * case. A matching old entry keeps its primary flag, as in updateSMSGateway. Success or
	 * failure is then posted on the EventBus as a FlagHolder and passed to the listener.
	 */
	public void onGetSMSGatewayExResponse(DTGetSMSGatewayExResponse response) {
		TZLog.i("SMSManager", "onGetSMSGatewayExResponse " + response.toString());
		if (response.getErrCode() == 0) {
			String isoCC = response.fromISOCC;
			if (isoCC != null && !"".equals(isoCC)) {
				String privateNumber = response.galdeRiaNumber;
				if (privateNumber == null || "".equals(privateNumber)) {
					response.galdeRiaNumber = "140800000000";
				}
			}
			if (response.gatewayList != null) {
				for (SMSGatewayItem smsGatewayItem : response.gatewayList) {
					SmsGatewayEntry smsGatewayItemEntry = new SmsGatewayEntry();
					String phoneNumber = smsGatewayItem.phoneNumber;
					phoneNumber = phoneNumber.replaceAll("[^\\d]", "");
					// Items with a zero id are logged but still cached, so getSMSGatewayState
					// reports 2 for them and sendSmsMessages fails them without querying again.
					if (smsGatewayItem.primaryGatewayId == 0 || smsGatewayItem.backupGatewayId == 0) {
						TZLog.e("SMSManager", "onGetSMSGatewayResponse gateway is not available");
					} else {
						SmsGatewayEntry checkExistItem = gatewayCache.findItem(phoneNumber, response.galdeRiaNumber);
						boolean isFoundExistItem = false;
						if (checkExistItem != null) {
							if (checkExistItem.primaryGatewayId == smsGatewayItem.primaryGatewayId
								&& checkExistItem.primaryGatewayPids != null
								&& checkExistItem.primaryGatewayPids.equals(smsGatewayItem.primaryGatewayPids)
								&& checkExistItem.backupGatewayId == smsGatewayItem.backupGatewayId
								&& checkExistItem.backupGatewayPids != null
								&& checkExistItem.backupGatewayPids.equals(smsGatewayItem.backupGatewayPids)) {
								isFoundExistItem = true;
							}
						} else {
							TZLog.d("SMSManager", "onGetSMSGatewayResponse exist item is null phoneNumber = " + smsGatewayItem.phoneNumber);
						}
						if (isFoundExistItem) {
							TZLog.i("SMSManager", "onGetSMSGatewayResponse found the exist gateway item");
							smsGatewayItemEntry.setPrimary(checkExistItem.isPrimary());
						}
					}
					smsGatewayItemEntry.phoneNumber = phoneNumber;
					// response have private phone number item
					smsGatewayItemEntry.galdeRiaNumber = response.galdeRiaNumber;
					smsGatewayItemEntry.primaryGatewayId = smsGatewayItem.primaryGatewayId;
					smsGatewayItemEntry.primaryGatewayPids = smsGatewayItem.primaryGatewayPids;
					smsGatewayItemEntry.backupGatewayId = smsGatewayItem.backupGatewayId;
					smsGatewayItemEntry.backupGatewayPids = smsGatewayItem.backupGatewayPids;
					smsGatewayItemEntry.smsRate = smsGatewayItem.smsRate;
					smsGatewayItemEntry.isPrivateNumber = smsGatewayItem.isPrivateNumber;
					TZLog.d("SMSManager", "onGetSMSGatewayResponse item = " + smsGatewayItem.toString());
					gatewayCache.saveItem(smsGatewayItemEntry);
				}
			}
		}

		org.greenrobot.eventbus.EventBus.getDefault().post(new FlagHolder(response.getErrCode() == 0));

		if (listener != null) {
			listener.onGatewayResult(response.getErrCode() == 0);
		}
	}
	/**
	 * Handles the older response form. Items with a zero id are skipped rather than cached, no
	 * sender number is stored with the entry, and no FlagHolder event is posted. The listener
	 * hears the outcome in both branches.
	 */
	public void onGetSMSGatewayResponse(DTGetSMSGatewayResponse response) {
		TZLog.i("SMSManager", "onGetSMSGatewayResponse response = " + response.toString());
		if (response.getErrCode() == 0) {
			for (SMSGatewayItem smsGatewayItem : response.smsGatewayItemList) {
				SmsGatewayEntry smsGatewayItemEntry = new SmsGatewayEntry();
				if (smsGatewayItem.primaryGatewayId == 0 || smsGatewayItem.backupGatewayId == 0) {
					TZLog.e("SMSManager", "onGetSMSGatewayResponse gateway is not available");
					continue;
				}
				smsGatewayItemEntry.phoneNumber =
						smsGatewayItem.phoneNumber.replaceAll("[^\\d]", "");
				smsGatewayItemEntry.primaryGatewayId = smsGatewayItem.primaryGatewayId;
				smsGatewayItemEntry.primaryGatewayPids = smsGatewayItem.primaryGatewayPids;
				smsGatewayItemEntry.backupGatewayId = smsGatewayItem.backupGatewayId;
				smsGatewayItemEntry.backupGatewayPids = smsGatewayItem.backupGatewayPids;
				smsGatewayItemEntry.smsRate = smsGatewayItem.smsRate;
				TZLog.d("SMSManager", "onGetSMSGatewayResponse item = " + smsGatewayItem.toString());
				gatewayCache.saveItem(smsGatewayItemEntry);
			}
		} else {
			TZLog.e("SMSManager", "onGetSMSGatewayResponse errCode = " + response.getErrCode());
		}
		if (listener != null) {
			listener.onGatewayResult(response.getErrCode() == 0);
		}
	}

	/**
	 * Marks a message failed after the delay, on the main thread. msgId must be a decimal long,
	 * since it is parsed with Long.valueOf.
	 */
	public final void scheduleSendFailure(final String fromGaldeRiaNumber,
	                                 final String msgId, long delay) {
		DTApplication.getInstance().postDelayedOnMain(new Runnable() {
			@Override
			public void run() {
				ConversationManager.getInstance().handleMessageStatus(fromGaldeRiaNumber, Long.valueOf(msgId), false);
			}
		}, delay);
	}

	/**
	 *timeout call back
	 */
	public final void checkDeliveringSmsTimeout() {
		TZLog.d("SMSManager", "checkIfDeliveringSmsMessageTimeout");
		// Runs every 5 seconds from sendTimer. Pending messages whose nanoTime stamp is at least
		// 10 seconds old are collected in the first loop and changed in the second.
		// removePendingMessage and addPendingMessage modify pendingMessages, so changing them
		// inside the iterator loop would break the iteration.
		Iterator<Map.Entry<String, DtSmsToPstnMessage>> it =
				pendingMessages.entrySet().iterator();
		List<String> keysToRemove = new ArrayList<String>();

		while (it.hasNext()) {
			Map.Entry<String, DtSmsToPstnMessage> entry = it.next();
			String key = entry.getKey();
			DtSmsToPstnMessage msg = entry.getValue();
			// Integer division of nanoseconds: a message sent 9.9 s ago gives 9 and waits. With
			// the 5-second period, a message times out between 10 and about 15 seconds after its
			// stamp.
			long diff = (System.nanoTime() - msg.getMsgTimestamp())/ 1000000000L;
			if (diff >= 10) {
				SmsGatewayEntry smsgateWayItem = null;
				String targetPhoneNumber = msg.getTargetPhoneNumberList().get(0);
				targetPhoneNumber = targetPhoneNumber.replaceAll("[^\\d]", "");
				String galdeRiaNumber = msg.getGaldeRiaNumber();
				if (galdeRiaNumber == null || "".equals(galdeRiaNumber)) {
					galdeRiaNumber = "140800000000";
				} else {
					galdeRiaNumber = galdeRiaNumber.replaceAll("[^\\d]", "");
				}
				smsgateWayItem = gatewayCache.findItem(targetPhoneNumber, galdeRiaNumber);
				TZLog.i("SMSManager", "checkIfDeliveringSmsMessageTimeout timeout msgId = " + msg.getMsgId() + " needretry " + msg.isNeedRetry()
						+ " targetPhoneNumber = " + targetPhoneNumber + " galdeRiaNumber = " + galdeRiaNumber + " isPrimaryGateway = " + (smsgateWayItem == null ? null : smsgateWayItem.isPrimary()));
				DebugLogger.logObject(" sms gateway should not be null", smsgateWayItem);
				// The entry's primary state is flipped and saved before the second loop reads the
				// entry again for the resend.
				if (smsgateWayItem != null) {
					smsgateWayItem.togglePrimary();
					gatewayCache.saveItem(smsgateWayItem);
				}
				//the sms gateway is updated
				//resend the message of sending message timeout and only restry one
				keysToRemove.add(key);
				// A message that was already resent once is failed here: the gateway is re-queried
				// and the UI gets a failure status. The message is still removed in the second
				// loop.
				if (!msg.isNeedRetry()) {
					querySMSGatewayOfPhoneNumber(targetPhoneNumber, galdeRiaNumber);
					//notify the ui about the sending message state failure
					ConversationManager.getInstance().handleMessageStatus(msg.getSenderId(), Long.valueOf(msg.getMsgId()), false);
				}
			}
		}
		for (String key : keysToRemove) {
			DtSmsToPstnMessage smsToPstnMessage = pendingMessages.get(key);
			DebugLogger.logObject(" smsToPstnMessage should not be null", smsToPstnMessage);
			if (smsToPstnMessage == null) {
				continue;
			}
			removePendingMessage(key);
			// A first timeout resends the message once, with a new stamp and the entry's current
			// gateway id and pids, and puts it back into pendingMessages. needRetry is then
			// cleared, so the next timeout fails it.
			if (smsToPstnMessage.isNeedRetry()) {
				TZLog.d("SMSManager", " restry send the message " + " pgsId = " + smsToPstnMessage.getConversationUserId()
						+ " msgId = " + smsToPstnMessage.getMsgId());
				smsToPstnMessage.setMsgTimestamp(System.nanoTime());
				String galdeRiaNumber = smsToPstnMessage.getGaldeRiaNumber();
				String targetPhoneNumber = smsToPstnMessage.getTargetPhoneNumberList().get(0);
				targetPhoneNumber = targetPhoneNumber.replaceAll("[^\\d]", "");
				if (galdeRiaNumber == null || "".equals(galdeRiaNumber)) {
					galdeRiaNumber = "140800000000";
				} else {
					galdeRiaNumber = galdeRiaNumber.replaceAll("[^\\d]", "");
				}
				SmsGatewayEntry smsGatewayItem = gatewayCache.findItem(targetPhoneNumber, galdeRiaNumber);
				DebugLogger.logObject(" smsgateayItem should not be null", smsGatewayItem);
				if (smsGatewayItem != null) {
					long primaryPgsId = smsGatewayItem.getGatewayId();
					String primarySmsPids = smsGatewayItem.getGatewayPids();
					smsToPstnMessage.setConversationUserId(String.valueOf(primaryPgsId));
					smsToPstnMessage.setSmsGatewayPids(primarySmsPids);
					addPendingMessage(smsToPstnMessage);
					TpClient.getInstance().sendMessage(smsToPstnMessage);
					TZLog.i("SMSManager", "resend the message when send message timeout gatewayPids " + smsToPstnMessage.getSmsGatewayPids()
							+ " pgsId = " + primaryPgsId + " privateNumber = " + galdeRiaNumber + " targetPhoneNumber = " + targetPhoneNumber
							+ " msgId = " + smsToPstnMessage.getMsgId());
					smsToPstnMessage.setNeedRetry(false);
				}
			}
		}
	}

	/**
	 * Starts the repeating check only if no timer exists, so repeated addPendingMessage calls
	 * share one timer.
	 */
	public final void startSendMessageTimer() {
		if (sendTimer != null) {
			TZLog.d("SMSManager", "startSendMessageTimer timer is already started");
		} else {
			sendTimer = new DTTimer(5 * 1000, true, new DTTimer.OnTimerListener() {
				@Override
				public void onTimer(DTTimer timer) {
					checkDeliveringSmsTimeout();
				}
			});
			sendTimer.start();
			TZLog.i("SMSManager", "startSendMessageTimer timer = " + sendTimer);
		}
	}

	public final void stopSendMessageTimer() {
		if (sendTimer != null) {
			TZLog.i("SMSManager", "stopSendMessageTimer timer = " + sendTimer);
			sendTimer.stop();
			sendTimer = null;
		}
	}

	/**
	 * Puts or replaces the entry under the message id and makes sure the timeout timer runs. A
	 * resend under the same id overwrites the old entry.
	 */
	public final void addPendingMessage(DtSmsToPstnMessage msg) {
		pendingMessages.put(msg.getMsgId(), msg);
		startSendMessageTimer();
	}

	/**
	 * Stops the timer once the last pending message is gone.
	 */
	public final void removePendingMessage(String msgId) {
		pendingMessages.remove(msgId);
		if (pendingMessages.size() == 0) {
			stopSendMessageTimer();
		}
	}

	/**
	 * Sends the tag-16 settings notice to all cached gateways, but only when the user has at least
	 * one number.
	 */
	public final void notifyPgsBalanceChanged() {
		TZLog.d("SMSManager", "notifyPgsBalanceChanged " );
		if (GaldeRiaNumberManager.getInstance().hasAnyNumber()) {
			notifyGaldeRiaNumberSettingChanged(null, 16, null);
		}
	}

	/**
	 * Sends the same notice without the number check.
	 */
	public void notifyGaldeRiaNumberChanged() {
		notifyGaldeRiaNumberSettingChanged(null, 16, null);
	}

	/**
	 * Runs on DbWriteThread. It reads the distinct gateway ids from the cache, builds one message
	 * with MessageUtil, and sends it to each id by changing its conversation user id between
	 * sends. Nothing is sent when the cache has no ids. An exception is printed and ends the loop.
	 */
	public void notifyGaldeRiaNumberSettingChanged (
			final String privateNumber, final int tag, final GaldeRiaItemOfMine galdeRiaItem) {
		TZLog.i("SMSManager", "notifyGaldeRiaNumberSettingChangedToPgs, "
				+ "galdeRiaNumber:" + privateNumber + ", tag:" + tag);
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				try {
					final HashSet<Long> allDiffSMSGatewayIds = gatewayCache.getGatewayIds();
					if (allDiffSMSGatewayIds == null || allDiffSMSGatewayIds.size() == 0) {
						TZLog.i("SMSManager", "notifyGaldeRiaNumberSettingChangedToPgs, allDiffSMSGatewayIds is empty.");
						return ;
					}

					DTMessage msg = MessageUtil.createGaldeRiaChangedMessage(privateNumber, tag, galdeRiaItem);

					if (msg != null) {
						TZLog.i("SMSManager", "notifyGaldeRiaNumberSettingChangedToPgs, msgId:" + msg.getMsgId());
					}
					// The same message object is reused, so every send carries the same message
					// id.
					for (long pgsId : allDiffSMSGatewayIds){
						msg.setConversationUserId(String.valueOf(pgsId));
						TpClient.getInstance().sendMessage(msg);
						TZLog.d("SMSManager", "notifyGaldeRiaNumberSettingChangedToPgs, sms gate way id:" + pgsId);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Folds the two settings into a bit mask: bit 1 when blockHandle exceeds 1, bit 2 when
	 * suspended. blockHandle 2 with suspension gives 3; blockHandle 1 without suspension gives 0.
	 * The mask is sent as the tag, with no item.
	 */
	public void notifyGaldeRiaNumberSuspendChanged(String privateNumber, int blockHandle, final boolean isSuspended) {
		TZLog.i("SMSManager", "notifyGaldeRiaNumberSettingChangedToPgs galdeRiaNumber = "
				+ privateNumber + " callBlockHandle = " + blockHandle + " suspend = " + isSuspended);
		int tag = 0;
		if (blockHandle > 1) {
			tag = tag | 1;
		}

		if (isSuspended) {
			tag = tag | 2;
		}

		notifyGaldeRiaNumberSettingChanged(privateNumber, tag, null);
	}

	/**
	 * Sends one property-change message (category 1, the given tag) to the primary and then the
	 * backup gateway of the first cached entry, skipping any id not above 0. With an empty cache,
	 * nothing is sent.
	 */
	public void notifyPstnModeChangeToPgs(int tag) {
		TZLog.d("SMSManager", "notifyPSTNModeChangeToPgs...");
		SMSGatewayItem item = gatewayCache.getFirstItem();
		if (item == null) {
			TZLog.e("SMSManager", "no cached sms gateway item");
			return;
		}
		DtClientPropertyChangedNotifyMessage msg = new DtClientPropertyChangedNotifyMessage();
		msg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
		msg.setGroupChat(false);
		msg.setSenderId(AppInfo.getInstance().getUserNumber());
		msg.setTag(tag);
		msg.setCategory(1);

		if (item.primaryGatewayId > 0L) {
			msg.setConversationUserId(String.valueOf(item.primaryGatewayId));
			TpClient.getInstance().sendMessage(msg);
			TZLog.d("SMSManager", "pstn mode changed message to primary pgs = " + item.primaryGatewayId);
		}
		if (item.backupGatewayId > 0L) {
			msg.setConversationUserId(String.valueOf(item.backupGatewayId));
			TpClient.getInstance().sendMessage(msg);
			TZLog.d("SMSManager", "pstn mode changed message to backup pgs = " + item.backupGatewayId);
		}
	}

	/**
	 * Sends the same kind of message to the first group whose type GroupUtils reports as special,
	 * addressed by group id. If there are no groups or no such group, the method only logs.
	 */
	public void notifyPstnModeChangeToGroupPgs(int tag) {
		TZLog.d("SMSManager", "notifyPSTNModeChangeToGroupPsg...");
		//find the private group
		ArrayList<GroupModel> groups = ContactDataMgr.getInstance().getGroups();
		GroupModel pstnGroupModel = null;
		if (groups != null && !groups.isEmpty()) {
			for (GroupModel item : groups) {
				if (GroupUtils.isSpecialGroupType(item.getGroupType())) {
					pstnGroupModel = item;
					break;
				}
			}
		} else {
			TZLog.e("SMSManager", "there is no group.");
			return;
		}
		if (pstnGroupModel == null) {
			TZLog.e("SMSManager", "there is no pstn group.");
			return;
		}

		DtClientPropertyChangedNotifyMessage msg = new DtClientPropertyChangedNotifyMessage();
		msg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
		msg.setGroupChat(false);
		msg.setSenderId(AppInfo.getInstance().getUserNumber());
		msg.setTag(tag);
		msg.setCategory(1);
		msg.setConversationUserId(String.valueOf(pstnGroupModel.getGroupId()));
		TpClient.getInstance().sendMessage(msg);
	}

	/**
	 * AppConfig's type remembers which balance notice was sent last (1 here, 2 in
	 * notifyBalanceEnoughToPgs), so a notice goes out only when the state changes. A user without
	 * a number sends nothing, and the stored type stays as it is.
	 */
	public void notifyBalanceNotEnoughToPgs() {
		if (!GaldeRiaNumberManager.getInstance().hasAnyNumber()) {
			TZLog.d("SMSManager", "notifyBalanceNotEnoughToPgs has not private phone number");
			return;
		}

		if (AppConfig.getInstance().getNotifyPgsBalanceChangeType() == 1) {
			TZLog.d("SMSManager", "notifyBalanceNotEnoughToPgs has notified already");
			return;
		}
		notifyPgsBalanceChanged();
		GroupServiceManager.getInstance().notifyBalanceChange();
		AppConfig.getInstance().setNotifyPgsBalanceChangeType(1);
		AppConfig.getInstance().saveConfig();
	}

	/**
	 * From the initial type 0, an enough-balance state is stored as 2 without sending. The
	 * sequence runs: enough stored silently as 2; not enough sends and stores 1; not enough again
	 * is skipped; enough again sends and stores 2.
	 */
	public void notifyBalanceEnoughToPgs() {
		if (!GaldeRiaNumberManager.getInstance().hasAnyNumber()) {
			TZLog.d("SMSManager", "notifyBalanceEnoughToPgs has not private phone number");
			return;
		}

		if (AppConfig.getInstance().getNotifyPgsBalanceChangeType() == 0) {
			AppConfig.getInstance().setNotifyPgsBalanceChangeType(2);
			AppConfig.getInstance().saveConfig();
		}
		if (AppConfig.getInstance().getNotifyPgsBalanceChangeType() == 2) {
			TZLog.d("SMSManager", "notifyBalanceEnoughToPgs has notified already");
			return;
		}
		notifyPgsBalanceChanged();
		GroupServiceManager.getInstance().notifyBalanceChange();
		AppConfig.getInstance().setNotifyPgsBalanceChangeType(2);
		AppConfig.getInstance().saveConfig();
	}

	/**
	 * Reads a redirect payload. Only the first ESMEList element is used: its target number is
	 * reduced to digits, ids are read as longs, and pids are read as ints and turned into strings.
	 * Null or empty input returns a blank item, an empty ESMEList returns an item with default
	 * fields, and any JSON error returns null.
	 */
	public SMSGatewayItem parseGatewayItem(String rawGatewayItem) {
		SMSGatewayItem gatewayItem = new SMSGatewayItem();
		JSONObject jsonObject = null;
		if (rawGatewayItem == null || "".equals(rawGatewayItem)) {
			return gatewayItem;
		}
		try {
			jsonObject = new JSONObject(rawGatewayItem);
			// privateNum is optional, since optJSONObject returns null when it is absent, which
			// selects 140800000000 below. ESMEList is required, since getJSONArray throws
			// JSONException when it is missing.
			JSONObject privateNum = jsonObject.optJSONObject("privateNum");
			JSONArray esmeList = jsonObject.getJSONArray("ESMEList");
			if (esmeList.length() > 0) {
				JSONObject targetNum = esmeList.getJSONObject(0).getJSONObject("targetNum");
				JSONObject primaryGateWay = esmeList.getJSONObject(0).getJSONObject("primary");
				JSONObject backupGateWay = esmeList.getJSONObject(0).getJSONObject("backup");
				gatewayItem.phoneNumber = targetNum.getString("phoneNumber").replaceAll("[^\\d]", "");
				if (privateNum == null) {
					gatewayItem.galdeRiaNumber = "140800000000";
				} else {
					gatewayItem.galdeRiaNumber = privateNum.getString("phoneNumber");
				}
				gatewayItem.primaryGatewayId = primaryGateWay.getLong("id");
				gatewayItem.primaryGatewayPids = String.valueOf(primaryGateWay.getInt("pids"));
				gatewayItem.backupGatewayId = backupGateWay.getLong("id");
				gatewayItem.backupGatewayPids = String.valueOf(backupGateWay.getInt("pids"));
				// The rate is read through toString, so both a JSON number and a numeric string
				// parse with Float.valueOf.
				String value = esmeList.getJSONObject(0).get("rate").toString();
				gatewayItem.smsRate = Float.valueOf(value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			TZLog.i("SMSManager", "updateSMSGateway json parse error" + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
			return null;
		}
		return gatewayItem;
	}


	/**
	 * Groups targets by the current gateway pids of their cache entry for the given sender.
	 * Targets without an entry are left out. Targets A, B and C with pids 7, 7 and 9 give {7: [A,
	 * B], 9: [C]}; if no target is cached, the map is empty.
	 */
	public Map<String, ArrayList<String>> groupTargetsByGateway(
			String galdeRiaNumber, ArrayList<String> targets) {
		Map<String, ArrayList<String>> map = new HashMap<>();
		ArrayList<String> firstList = new ArrayList<>();
		for (String target : targets) {
			SmsGatewayEntry gatewayEntry =
					gatewayCache.findItem(target, galdeRiaNumber);
			if (gatewayEntry != null) {
				String primary = gatewayEntry.getGatewayPids();
				// The first group uses the preallocated firstList; each later new pids value gets
				// its own list.
				if (map.isEmpty()) {
					firstList.add(target);
					map.put(primary, firstList);
				} else if (map.containsKey(primary)) {
					map.get(primary).add(target);
				} else {
					ArrayList<String> targetList = new ArrayList<>();
					targetList.add(target);
					map.put(primary, targetList);
				}
			}
		}
		return map;
	}
}
