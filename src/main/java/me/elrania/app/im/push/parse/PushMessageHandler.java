/*
 * Turns one incoming push into notifications, dialogs and local state changes. handlePushMessage
 * forces the show-content setting on, stops while the reward flag is off, then asks the subclass
 * once through initPushData for a PushInfo and dispatches on push type and notification type along
 * a long if-chain. Most chain branches fill a string resource from the push's local arguments and
 * post it as a secretary message. Pushes that the chain does not finish and that carry metaData
 * are rebuilt as a DTMessage, checked by needBlock, and routed to SMS, call-forward, group
 * (handleGroupIMNotificationMessage) or generic notification code. Pushes of types 29 and 2001
 * bypass the chain and end in the block that records completed ad offers.
 */
package me.elrania.app.im.push.parse;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;

import app.ads.AdManager;
import app.ads.NewOfferManager;
import app.group.GroupServiceManager;
import i.a.a.a.sms.SmsManager;
import app.analytics.AnalyticsLogger;
import app.call.recording.CallRecordingDataMgr;
import app.call.recording.RecordingDao;
import app.call.recording.RecordingDialogs;
import app.core.AppInfo;
import app.core.ContactDataMgr;
import app.core.MessageUtil;
import app.core.NotificationSettings;
import app.core.UnblockUserManager;
import app.galderia.GaldeRiaNumberManager;
import app.resources.StringIds;
import app.telos.galderia.GaldeRiaHelper;
import app.billing3.InteTopupManager;
import app.activation.ActivationUtil;
import app.util.BroadcastActions;
import app.checkin.CheckinManager;
import app.util.CountryCodes;
import app.util.TimeUtils;
import app.util.DebugLogger;
import app.util.FilePathUtil;
import app.util.LocalInfoPrefs;
import app.util.MoreSettingsStore;
import app.util.ToolsForNotification;

import java.util.Arrays;

import lib.lang.StringUtil;
import lib.util.ExceptionUtil;

import me.elrania.app.im.activity.FriendRequestsActivity;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.push.RecordMetaData;
import me.elrania.app.im.secretary.CompleteOfferData;
import me.elrania.app.im.secretary.OfferData;
import me.elrania.app.im.secretary.UtilSecretary;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTCallRecording;
import me.elrania.app.im.call.recording.CallRecordingItem;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.elrania.app.im.datatype.message.DTGroupBaseMessage;
import me.syvovik.app.im.datatype.message.DTInboundCallForwardNotificationMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtRequestToBeFriendMessage;
import me.syvovik.app.im.datatype.message.DtSmsToAppMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.TZBase64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PushMessageHandler implements IHandlePushMessage {

	/**
	 * Log tag passed to every TZLog call in this class.
	 */
	public final String tag = "PushMessageHandler";

	/**
	 * Context used for settings, string resources and notifications below; set by the constructor,
	 * though the field is public and not final.
	 */
	public Context context;
	public Intent intent;

	/**
	 * Stores both arguments as given, without checks; no work happens until handlePushMessage is
	 * called.
	 */
	public PushMessageHandler(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
	}
	
	/**
	 * Lets GroupServiceManager process the group message first, then works on the message it
	 * returns rather than on the original. The cast requires a DTGroupBaseMessage; the only caller
	 * passes messages whose type lies between 8192 and 12288. For notification types other than
	 * 247, that group-manager call is all that happens.
	 */
	private void handleGroupIMNotificationMessage(int notificationType, String contentString, DTMessage message){
		TZLog.i(tag, "handleGroupIMNotificationMessage notificationType = " + notificationType + " msgType = " + message.getMsgType());
		DTMessage tmp = GroupServiceManager.getInstance().handleRemotePushNotification((DTGroupBaseMessage) message);
		// 247: group notification whose content is a JSON payload
		if(notificationType == 247){
			try {
				// Any failure in this try ends the method with a log entry and no notification.
				// This covers a JSON parse error, a missing "type" key, or a null tmp from the
				// group manager.
				JSONObject json = new JSONObject(contentString);
				String nickName = "";
				int groupMsgType = json.getInt("type");
				// Type 8300 puts the owner field into the message content and leaves nickName
				// empty.
				if(groupMsgType == 8300){
					String owner = json.getString("owner");
					tmp.setContent(owner);
				}else if(groupMsgType == 8392){
					nickName = json.optString("displayName");
					if("".equals(nickName)) {
						nickName = json.optString("dspname");
					}
					String shareContentString = json.getString("content");
					tmp.setContent(shareContentString);
				}
				// The notification type is recomputed from the message's own type, so the
				// notificationType argument only selects this branch; message type 561 is forced
				// to notification type 253.
				int type = ToolsForNotification.getNotificationTypeByMessageType(tmp.getMsgType());
				if (tmp.getMsgType() == 561) {
					type = 253;
				}
				
				ToolsForNotification.onReceiveRemoteNotification(context, type, nickName, tmp);
			} catch (Exception e) {
				TZLog.e(tag, "handleGroupIMNotificationMessage parse content failed " + ExceptionUtil.getStackTrace(e));
				DebugLogger.logFlag("handleGroupIMNotificationMessage parse json content exception ", false);
			}
		}
	}
	
	/**
	 * Returns true only when the sender id is non-null and non-empty and UnblockUserManager holds
	 * a block entry for it as a Long; a message without a sender is never blocked. The id goes
	 * through Long.valueOf, so it must be numeric text.
	 */
	private boolean needBlock(DTMessage message){
		boolean bNeedBlock = false;
		String senderString = message.getSenderId();
		if(senderString != null && !senderString.isEmpty()
				&& UnblockUserManager.getInstance().getBlockUser(Long.valueOf(senderString)) != null){
			bNeedBlock = true;
			TZLog.i(tag, "needBlock  User is blocked " + senderString);
		}
		return bNeedBlock;
	}
	
	/**
	 * Steps run in a fixed order: settings fix-up, activation gate, one call to initPushData,
	 * low-balance shortcuts, then dispatch on notificationType. Most branches end in return, so a
	 * push is usually handled by a single branch. The branches that fall through to the checks
	 * after the chain are noted where they occur.
	 */
	@Override
	public void handlePushMessage() {
		TZLog.i(tag, "handlePushMessage");
        
		// Runs for every push, before the activation check, so even a push that is dropped next
		// leaves the setting on and persisted through MoreSettingsStore.
		if(!NotificationSettings.getInstance().isShowContent()){
			NotificationSettings.getInstance().setShowContent(true);
			MoreSettingsStore.saveSettings(context);
		}
		
        // Every push is ignored while AppInfo's reward flag is false; initPushData is not called
        // in that case.
        boolean isActivated = AppInfo.getInstance().getRewardFlag();
        if (isActivated == false) {
        	TZLog.d(tag,"handlePushMessage no activated");
            return;
        }

		// initPushData is the subclass hook and is called exactly once per push; a null result
		// means there is nothing to handle.
		PushInfo pushInfo = initPushData();
		if (pushInfo == null) {
			TZLog.i(tag,"handlePushMessage pushInfo == null");
			return;
		}

		// Fields are copied into locals once. notificationType and content may later be rewritten
		// by the 254 branch, while pushInfo itself stays as returned.
		int pushType = pushInfo.getPushType();
		int notificationType = pushInfo.getNotificationType();
		String metaData = pushInfo.getMetaData();
		String title = pushInfo.getTitle();
		String content = pushInfo.getContent();
		String user = pushInfo.getDisplayName();
		String[] localArgs = pushInfo.getLocalArgs();
		boolean noSound = pushInfo.getNoSound();

		// This method only ever sets the flag to true; a push without noSound leaves the static
		// flag in ToolsForNotification as it was.
		if(noSound){
			ToolsForNotification.setNoSound(true);
		}
		
		TZLog.i(tag, "pushInfo : " + pushInfo.toString());
		TZLog.i(tag, "pushInfo : " + "content:" + content + "; title:" + title + "; local args:" + Arrays.toString(localArgs)+ "; noSound:" + noSound);


		// Push types 1 and 4 carry the low-balance kind inside the JSON content of a type-254
		// notification, while type 2 sends it as the notificationType itself; type 3 is only
		// logged. In every case, 589 shows the SMS low-balance push and 590 the call one, and the
		// method ends.
		if (pushType == 1) {
			TZLog.i(tag, "PUSH_TYPE_FCM");
			if (254 == notificationType) {
				int type = -1;
				// Content that is null or has no integer "type" ends the method here. Parsed
				// values other than 589 and 590 continue and are parsed again by the 254 branch
				// further down.
				try {
					JSONObject json = new JSONObject(content);
					type = json.getInt("type");
				} catch (Exception e1) {
					return;
				}
				TZLog.i(tag, "handlePushMessage...INBOUND_LOW_BALANCE type=" + type);
				if (589 == type) {
					ToolsForNotification.showLowBalanceSmsPush();
					return;
				} else if (590 == type) {
					ToolsForNotification.showLowBalanceCallPush();
					return; 
				}
			}
			
		}else if (pushType == 2) {
			// Push type 2 needs no JSON here: notificationType 589 or 590 is itself the
			// low-balance kind.
			if (589 == notificationType) {
				ToolsForNotification.showLowBalanceSmsPush();
				return;
			} else if (590 == notificationType) {
				ToolsForNotification.showLowBalanceCallPush();
				return;
			}
		}else if (pushType == 3) {
			TZLog.i(tag, "PushMessageHandler pushInfo.PUSH_TYPE_BAIDU");
		}else if (pushType == 4) {
			TZLog.i(tag, "PUSH_TYPE_PUSHY");
			// Same handling as push type 1: parse the inner type, show the matching low-balance
			// push or fall through.
			if (254 == notificationType) {
				int type = -1;
				try {
					JSONObject json = new JSONObject(content);
					type = json.getInt("type");
				} catch (Exception e1) {
					return;
				}
				TZLog.i(tag, "handlePushMessage...INBOUND_LOW_BALANCE type=" + type);
				if (589 == type) {
					ToolsForNotification.showLowBalanceSmsPush();
					return;
				} else if (590 == type) {
					ToolsForNotification.showLowBalanceCallPush();
					return; 
				}
			}
		}
		
		// One Gson instance serves every metaData conversion below. Gson returns null for a null
		// string, so branches that do not check metaData may pass a null object on.
		Gson gson = new Gson();
		// A secretary local message first asks TpClient for offline web messages and then carries
		// on. It is still handled by its own branch below and stops at the secretary check after
		// the chain.
		if (UtilSecretary.isSecretaryLocalMsg(notificationType)) {
			DTRestCallBase req = new DTRestCallBase();
			TpClient.getInstance().getWebOfflineMessage(req);
		}

		// Friend requests arrive in two forms. For push type 2, the content is formatted into a
		// local string and shown with an intent to FriendRequestsActivity. For push type 1, the
		// request is rebuilt from metaData further down.
		if(notificationType == 11 && pushType == 2){
			TZLog.i(tag, "receive Parse push notification to Friend Request.");
			String nf = String.format(DTApplication.getInstance().getString(StringIds.notification_FREQUEST), content);
			
			Uri soundUri = ToolsForNotification.getNotificationSoundUri(false, 268, null);

			// The extra tells FriendRequestsActivity that it was opened from this notification.
			Intent i = new Intent(this.context, FriendRequestsActivity.class);
			i.putExtra("START_ACTIVITY_FROM_NOTIFICATION", true);
			ToolsForNotification.createNotification(this.context, soundUri, nf, i);
			return;
		}
		if (19 == notificationType) {
			// only the part before the first '#' is shown
			String tips = content.contains("#") ? content.split("#")[0] : content;
			// Example: content "Welcome#42" gives tips "Welcome"; the display name from PushInfo
			// is passed along with it.
			ToolsForNotification.showDisplayNameTipsPush(DTApplication.getInstance(), tips, user, notificationType);
			return;
		}
		// Types 14, 28 and 32 each end the method after a single ToolsForNotification call.
		if (notificationType == 14) {
			ToolsForNotification.showTipsPush(DTApplication.getInstance(), content, title, 14);
			return;
		}
		if (notificationType == 28) {
			// metaData is decoded without a null check: null metaData gives a null ParseMetaData,
			// and malformed JSON makes Gson throw JsonSyntaxException out of this method.
			ParseMetaData parseMetaData = gson.fromJson(metaData, ParseMetaData.class);
			ToolsForNotification.showNewCreditsArrivedPush(DTApplication.getInstance(), parseMetaData, notificationType);
			return;
		}
		if (notificationType == 32) {
			ParseMetaData parseMetaData = gson.fromJson(metaData, ParseMetaData.class);
			ToolsForNotification.showCreditExpiredPush(DTApplication.getInstance(), parseMetaData, notificationType);
			return;
		}
		// 29 and 2001 are only handled by the completed offer block at the end
		if (notificationType != 29 && notificationType != 2001) {
			// The recording is marked with status 1 in the in-memory cache (when present) and in
			// RecordingDao before the CALL_RECORDING_UPDATE broadcast. A receiver that reads
			// either source after the broadcast therefore sees the new status. Without metaData
			// nothing happens, but the method still returns.
			if (notificationType == 22) {
				if (metaData != null) {
					RecordMetaData recordMetaData = gson.fromJson(metaData, RecordMetaData.class);
					// The id is turned into a String for the cache and DAO lookups, while the
					// broadcast extra carries the value exactly as getId() returns it.
					String strId = String.valueOf(recordMetaData.getId());
					TZLog.d(tag, "strId=" + strId);
					CallRecordingItem item = CallRecordingDataMgr.getInstance().getItemById(strId);
					if (item != null) {
						TZLog.d(tag, "item != null");
						item.status = 1;
					} else {
						TZLog.d(tag, "item == null");
					}
					RecordingDao.updateStatus(strId);
					Intent updateIntent = new Intent(BroadcastActions.CALL_RECORDING_UPDATE);
					updateIntent.putExtra("ItemId", recordMetaData.getId());
					DTApplication.getInstance().sendBroadcast(updateIntent);
					ToolsForNotification.showCallRecordingsPush(context, 22, 0);
				}
				return;
			}
			if (notificationType == 23) {
				if (metaData != null) {
					RecordMetaData recordMetaData = gson.fromJson(metaData, RecordMetaData.class);
					
					String strId = String.valueOf(recordMetaData.getId());
					TZLog.d(tag, "strId=" + strId + "; result=" + recordMetaData.getResult());
					
					// Result 1 shows the forwarded dialog; any other result logs the error code
					// under call_recordings before the failure dialog. The notification receives
					// the raw result either way.
					if (recordMetaData.getResult() == 1) {
						RecordingDialogs.showForwardedDialog();
					} else {
						int errCode = recordMetaData.getErrCode();
						TZLog.d(tag, "errCode=" + errCode);
						AnalyticsLogger.getInstance().logEventWithDetails("call_recordings", "call_recordings_error", "Forward ErrCode", errCode);
						RecordingDialogs.showForwardFailedDialog();
					}
					ToolsForNotification.showCallRecordingsPush(context, 23, recordMetaData.getResult());
				}
				return;
			}
			if (24 == notificationType) {
				// In the background the user gets a notification, in the foreground a dialog
				// instead, never both.
				if (DTApplication.getInstance().isInBackground()) {
					ToolsForNotification.showCallRecordingsPush(DTApplication.getInstance(), 24, 1);
				} else {
					RecordingDialogs.showPushExpireDialog();
				}
				return;
			}

			// This range has no return. After the conference notification, the push goes on to the
			// checks after the chain and, with metaData, to the message path at the end.
			if (notificationType >= 2501 && notificationType <= 2510) {
				TZLog.i(tag, "NOTIFICATION_TYPE_CONFERENCE_CALL_CREATE");
				ToolsForNotification.showConferenceCallNotification(this.context, localArgs, notificationType);
			} else if(notificationType == 201 || notificationType == 202 || notificationType == 203
					|| notificationType == 204 || notificationType == 205){
				TZLog.d(tag,"ntoficaiton type google voice type = " + notificationType);
				
				// At least one local argument is needed; only the first is used, as the offer
				// name, and null is passed as the last argument.
				if(localArgs == null || localArgs.length <= 0){
					TZLog.e(tag,"localArgs length is 0 localArgs = " + localArgs);
					return;
				}
				
				String offerName = localArgs[0];
				ToolsForNotification.createGoogleVoiceNotification(context, notificationType, offerName, null);
				return;
			} else if(notificationType == 206){
				// Type 206 needs exactly two arguments: the offer name and a second string passed
				// as the last argument.
				if(localArgs == null || localArgs.length != 2){
					return;
				}
				
				String offerName = localArgs[0];
				String declare = localArgs[1];
				ToolsForNotification.createGoogleVoiceNotification(context, notificationType, offerName, declare);
				return;
			} else if (notificationType == 186 || notificationType == 187) {
				
				TZLog.i(tag, "receive a new offer push.");
				// OfferData is built from metaData, with ad type 1 for 186 and 2 for 187 and the
				// receive time taken now. A null from createPushOffer drops the push with no
				// notification and no analytics event.
				NewOfferManager.PushOfferData pushOffer = null;
				OfferData offerData = new OfferData(metaData);
				int adtype = 1;
				if(notificationType == 187){
					adtype = 2;
				}
				long receiveTime = System.currentTimeMillis();
				pushOffer = NewOfferManager.getInstance().createPushOffer(adtype, offerData, receiveTime);
				if(pushOffer == null){
					return;
				}
				
				String name = pushOffer.offerName;
				TZLog.i(tag, "receive a new offer push, offerName:" + name);
				
				if(name != null){
					// The analytics label is the file-name part of the offer name, taken through
					// FilePathUtil.getFileName.
					AnalyticsLogger.getInstance().logEventWithDetails("new_offer_push", "new_offer_push_receive_push", FilePathUtil.getFileName(name), 0L);
				}
				
				NewOfferManager.getInstance().postNewOfferPush(context, pushOffer);
				return;
			} else if (notificationType == 199) {
				// Type 199 is shown only for non-empty content, and the method ends either way.
				if(content != null && !content.isEmpty()){
					ToolsForNotification.showSecretaryHtmlNotification(context, notificationType, content);
				}
				return;
	        } else if (notificationType == 181) {
	            // The 181 event is logged before the content check, so pushes with empty content
	            // are counted too.
	            AnalyticsLogger.getInstance().logEventWithDetails("boss_push_181", "boss_push_181_receive_push", null, 0L);

	            TZLog.i(tag, "handlePushMessage, 181");
	            if(content != null && !content.isEmpty()){
	                // Scheme type 5 selects the plain tips push, any other the HTML secretary
	                // notification. This branch has no return, so the push continues to the checks
	                // after the chain.
	                boolean htmlTipsPush = pushInfo.getSchemeType() == 5;
	                if(htmlTipsPush){
	                	ToolsForNotification.showNormalTipsPush(context, content);
					}else{
						ToolsForNotification.showSecretaryHtmlNotification(context, notificationType, content);
					}
	            }
	        } else if(notificationType == 2310){
				// Cancels a pending new offer named by the first argument; a missing or empty name
				// is ignored, and the method ends either way.
				TZLog.i(tag, "handlePushMessage, cancel new offer");
				if(localArgs != null && localArgs.length > 0){
					String offerName = localArgs[0];
					TZLog.i(tag, "handlePushMessage, cancel new offer, offer name:" + offerName);
					if (offerName != null && !offerName.isEmpty()) {
						NewOfferManager.getInstance().cancelNewOfferInBackground(offerName);
					}
				}
				return;
			} else if(notificationType == 207){
				// Types 207 through 5400 mostly share one pattern: check the argument count,
				// reject an empty key argument, fill a string resource from the arguments, wrap it
				// with UtilSecretary.createSecretaryMessage under this notification type, and post
				// it with generateNotification. After a count mismatch, as after a successful
				// post, control reaches the checks after the chain.
				TZLog.i(tag, "handlePushMessage, renew uk private phone befor 5 days, but balance less than 75 credits");
				if(localArgs != null && localArgs.length == 3){
					String ukNumber = localArgs[0];
					String validDays = localArgs[1];
					String billTips = localArgs[2];
					if (ukNumber.isEmpty()) {
						return;
					}
					// The three arguments fill the three placeholders in order: number, valid
					// days, bill tips.
					String message = this.context.getResources().getString(StringIds.private_number_uk_keep_active_tip, ukNumber, validDays, billTips);
					DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
					ToolsForNotification.generateNotification(this.context, message, dtMessage);
				}
			} else if(notificationType == 208){
				TZLog.i(tag, "handlePushMessage, uk private phone, but balance less than 75 credits.");
				if(localArgs != null && localArgs.length == 2){
					String ukNumber = localArgs[0];
					String billTips = localArgs[1];
					if (ukNumber.isEmpty()) {
						return;
					}
					String message = this.context.getResources().getString(StringIds.private_number_uk_active_low_balance, ukNumber, billTips);
					DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
					ToolsForNotification.generateNotification(this.context, message, dtMessage);
				}
			} else if(notificationType == 209){
				// Here the second argument, not the first, must be non-empty; both go to
				// showDeductedCreditsKeepFreePhone in reason-then-number order.
				if(localArgs != null && localArgs.length == 2){
					String ukNumber = localArgs[0];
					String reason = localArgs[1];
					if (reason.isEmpty()) {
						return;
					}
					ToolsForNotification.showDeductedCreditsKeepFreePhone(this.context, notificationType,reason,ukNumber);
				}
			} else if(notificationType == 210){
				TZLog.i(tag, "handlePushMessage, uk private phone renew succeed by month");
				if(localArgs != null && localArgs.length == 2){
					String privateNumber = localArgs[0];
					String reason = localArgs[1];
					if (reason.isEmpty()) {
						return;
					}
					String message = this.context.getResources().getString(StringIds.private_num_renew_month, privateNumber, reason );
					DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
					ToolsForNotification.generateNotification(this.context, message, dtMessage);
				}
			} else if (notificationType == 2101) {
				// Exactly three arguments are needed: phone, days and reason. An empty phone drops
				// the push.
				if(localArgs != null && localArgs.length == 3){
					String phone = localArgs[0];
					String days = localArgs[1];
					String reason = localArgs[2];
					if (phone.isEmpty()) {
						return;
					}
					String message = this.context.getResources().getString(StringIds.common_private_phone_will_renew_notify, phone, days, reason);
					DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
					ToolsForNotification.generateNotification(this.context, message, dtMessage);
				}
			} else if (notificationType == 2102) {
				if(localArgs != null && localArgs.length == 2){
					String phone = localArgs[0];
					String past = localArgs[1];
					if (phone.isEmpty()) {
						return;
					}
					String message = this.context.getResources().getString(StringIds.common_private_phone_lowbalance_renew_notify, phone, past);
					DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
					ToolsForNotification.generateNotification(this.context, message, dtMessage);
				}
			} else if (notificationType == 2103) {
				if(localArgs != null && localArgs.length == 2){
					String phone = localArgs[0];
					String days = localArgs[1];
					// Type 2103 uses the same string resource as 210, filled from phone and days,
					// and rejects an empty days value instead.
					if (days.isEmpty()) {
						return;
					}
					String message = this.context.getResources().getString(StringIds.private_num_renew_month, phone, days);
					DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
					ToolsForNotification.generateNotification(this.context, message, dtMessage);
				}
			} else if (notificationType == 5000) {
				// The third argument is parsed with Long.parseLong and must be above zero. An
				// empty plan or phone, or a date of zero or less, shows nothing. The plan code
				// becomes a display name through GaldeRiaHelper, and the number is formatted by
				// DtUtil.
				if(localArgs != null && localArgs.length >= 3){
					String plan = localArgs[0];
					String phoneNumber = localArgs[1];
					long validDate = Long.parseLong(localArgs[2]);
					if (TextUtils.isEmpty(plan) || TextUtils.isEmpty(phoneNumber) || validDate <= 0) {
						return;
					}
					String planName = GaldeRiaHelper.getPlanDisplayName(this.context, plan);
					String phoneNumberFormatted = DtUtil.getFormatedPhoneNumber(phoneNumber);
					String message = this.context.getResources().getString(StringIds.telos_plan_purchase_success, planName, phoneNumberFormatted);
					
					DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
					ToolsForNotification.generateNotification(this.context, message, dtMessage);
				}
			} else if (notificationType == 5001) {
				if(localArgs != null && localArgs.length >= 2){
					String plan = localArgs[0];
					String phoneNumber = localArgs[1];
					if (TextUtils.isEmpty(plan) || TextUtils.isEmpty(phoneNumber)) {
						return;
					}
					String planName = GaldeRiaHelper.getPlanDisplayName(this.context, plan);
					String phoneNumberFormatted = DtUtil.getFormatedPhoneNumber(phoneNumber);
					String message = this.context.getString(StringIds.telos_plan_purchase_fail_coupon, planName, phoneNumberFormatted);
					
					DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
					ToolsForNotification.generateNotification(this.context, message, dtMessage);
				}
			} else if (notificationType == 5100) {
				// The analytics event is logged before the argument check. The first argument is
				// not read: the number is the second, and the date the third, formatted by
				// TimeUtils with pattern yyyy-MM-dd.
				AnalyticsLogger.getInstance().logEvent("phone_number_plan_usage", "phone_number_plan_usage_renew_success");
				if(localArgs != null && localArgs.length >= 3){
					String phoneNumber = localArgs[1];
					long validDate = Long.parseLong(localArgs[2]);
					if (TextUtils.isEmpty(phoneNumber) || validDate <= 0) {
						return;
					}
					
					String phoneNumberFormatted = DtUtil.getFormatedPhoneNumber(phoneNumber);
					String validDateFormatted = TimeUtils.format("yyyy-MM-dd", validDate);
					String message = this.context.getResources().getString(StringIds.telos_plan_renew_success, phoneNumberFormatted, validDateFormatted);
					
					DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
					ToolsForNotification.generateNotification(this.context, message, dtMessage);
				}
			} else if (notificationType == 5101) {
				// As with 5100, the first argument is skipped and the number comes from the
				// second; 5101 and 5103 log their analytics event whatever the arguments.
				AnalyticsLogger.getInstance().logEvent("phone_number_plan_usage", "phone_number_plan_usage_renew_fail_non_toll_free");
				if(localArgs != null && localArgs.length >= 2){
					String phoneNumber = localArgs[1];
					if (TextUtils.isEmpty(phoneNumber)) {
						return;
					}
					
					String phoneNumberFormatted = DtUtil.getFormatedPhoneNumber(phoneNumber);
					String message = this.context.getResources().getString(StringIds.telos_plan_renew_fail, phoneNumberFormatted);
					
					DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
					ToolsForNotification.generateNotification(this.context, message, dtMessage);
				}
			} else if (notificationType == 5102) {
				if(localArgs != null && localArgs.length >= 2){
					String phoneNumber = localArgs[1];
					if (TextUtils.isEmpty(phoneNumber)) {
						return;
					}
					
					String phoneNumberFormatted = DtUtil.getFormatedPhoneNumber(phoneNumber);
					String message = this.context.getResources().getString(StringIds.telos_plan_renew_fail_expire, phoneNumberFormatted);
					
					DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
					ToolsForNotification.generateNotification(this.context, message, dtMessage);
				}
			} else if (notificationType == 5103) {
				AnalyticsLogger.getInstance().logEvent("phone_number_plan_usage", "phone_number_plan_usage_renew_fail_toll_free");
				if(localArgs != null && localArgs.length >= 2){
					String phoneNumber = localArgs[1];
					if (TextUtils.isEmpty(phoneNumber)) {
						return;
					}
					
					String phoneNumberFormatted = DtUtil.getFormatedPhoneNumber(phoneNumber);
					String message = this.context.getResources().getString(StringIds.telos_plan_renew_fail_toll_free, phoneNumberFormatted);
					
					DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
					ToolsForNotification.generateNotification(this.context, message, dtMessage);
				}
			} else if (notificationType == 5104) {
				// Types 5104 to 5106 need only one argument, the number, and use a string with a
				// single placeholder.
				if(localArgs != null && localArgs.length >= 1){
					String phoneNumber = localArgs[0];
					if (TextUtils.isEmpty(phoneNumber)) {
						return;
					}
					
					String phoneNumberFormatted = DtUtil.getFormatedPhoneNumber(phoneNumber);
					String message = this.context.getResources().getString(StringIds.telos_plan_will_expire, phoneNumberFormatted);
					
					DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
					ToolsForNotification.generateNotification(this.context, message, dtMessage);
				}
			} else if (notificationType == 5105) {
				if(localArgs != null && localArgs.length >= 1){
					String phoneNumber = localArgs[0];
					if (TextUtils.isEmpty(phoneNumber)) {
						return;
					}
					
					String phoneNumberFormatted = DtUtil.getFormatedPhoneNumber(phoneNumber);
					String message = this.context.getResources().getString(StringIds.telos_plan_texts_exceed, phoneNumberFormatted);
					
					DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
					ToolsForNotification.generateNotification(this.context, message, dtMessage);
				}
			} else if (notificationType == 5106) {
				if(localArgs != null && localArgs.length >= 1){
					String phoneNumber = localArgs[0];
					if (TextUtils.isEmpty(phoneNumber)) {
						return;
					}
					
					String phoneNumberFormatted = DtUtil.getFormatedPhoneNumber(phoneNumber);
					
					String message = this.context.getResources().getString(StringIds.telos_plan_minutes_exceed, phoneNumberFormatted);
					
					DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
					ToolsForNotification.generateNotification(this.context, message, dtMessage);
				}
			} else if (notificationType == 5201) {
				if(localArgs != null && localArgs.length >= 2){
					String phoneNumber = localArgs[0];
					// For 5201, the date is the second argument; it must be positive but does not
					// appear in the message.
					long validDate = Long.parseLong(localArgs[1]);
					if (TextUtils.isEmpty(phoneNumber) || validDate <= 0) {
						return;
					}
					
					String phoneNumberFormatted = DtUtil.getFormatedPhoneNumber(phoneNumber);
					String message = this.context.getString(StringIds.telos_plan_change_to_pay_as_you_go, phoneNumberFormatted);
					
					DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
					ToolsForNotification.generateNotification(this.context, message, dtMessage);
				}
			} else if (notificationType == 5203) {
				if(localArgs != null && localArgs.length >= 3){
					String phoneNumber = localArgs[0];
					String plan = localArgs[1];
					long validDate = Long.parseLong(localArgs[2]);
					if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(plan) || validDate <= 0) {
						return;
					}

					String phoneNumberFormatted = DtUtil.getFormatedPhoneNumber(phoneNumber);
					String planName = GaldeRiaHelper.getPlanDisplayName(this.context, plan);
					String message = this.context.getString(StringIds.telos_plan_change_to_plan, phoneNumberFormatted, planName);
					
					DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
					ToolsForNotification.generateNotification(this.context, message, dtMessage);
				}
			} else if (notificationType == 5300) {
				if(localArgs != null && localArgs.length >= 2){
					// Minutes are parsed as a float; zero minutes or an empty date ends the
					// method. GaldeRiaHelper.formatPlanPrice builds the text inserted into the
					// string.
					float validMin = Float.parseFloat(localArgs[0]);
					String validDate = localArgs[1];
					if (validMin == 0 || TextUtils.isEmpty(validDate)) {
						return;
					}
					
					String message = this.context.getString(StringIds.telos_inter_plan_purchase_success, GaldeRiaHelper.formatPlanPrice(this.context, validMin, validDate));
					
					DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
					ToolsForNotification.generateNotification(this.context, message, dtMessage);
				}
			} else if (notificationType == 5301) {
				AnalyticsLogger.getInstance().logEvent("international_plan", "international_plan_usage_expire");
				if(localArgs != null && localArgs.length >= 2){
					float validMin = Float.parseFloat(localArgs[0]);
					String validDate = localArgs[1];
					if (validMin == 0 || TextUtils.isEmpty(validDate)) {
						return;
					}
					
					String message = this.context.getString(StringIds.telos_inter_plan_expire, GaldeRiaHelper.formatPlanPrice(this.context, validMin, validDate));
					
					DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
					ToolsForNotification.generateNotification(this.context, message, dtMessage);
				}
			} else if (notificationType == 5302) {
				AnalyticsLogger.getInstance().logEvent("international_plan", "international_plan_usage_minutes_out");
				if(localArgs != null && localArgs.length >= 2){
					float validMin = Float.parseFloat(localArgs[0]);
					String validDate = localArgs[1];
					if (validMin == 0 || TextUtils.isEmpty(validDate)) {
						return;
					}

					String message = this.context.getString(StringIds.telos_inter_plan_exceed, GaldeRiaHelper.formatPlanPrice(this.context, validMin, validDate));
					
					DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
					ToolsForNotification.generateNotification(this.context, message, dtMessage);
				}
			} else if (notificationType == 5400) {
				// Type 5400 takes no arguments and always posts the same fixed message.
				String message = this.context.getString(StringIds.telos_remove_ads);
				
				DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
				ToolsForNotification.generateNotification(this.context, message, dtMessage);
			} else if(notificationType == 2104){
				// Unlike 209, neither argument is checked for emptiness before the call.
				if(localArgs != null && localArgs.length == 2){
					String ukNumber = localArgs[0];
					String reason = localArgs[1];
					ToolsForNotification.showDeductedCreditsKeepFreePhone(this.context, notificationType,reason,ukNumber);
				}
			} else if(notificationType == 2310){
				TZLog.i(tag, "handlePushMessage, cancel new offer");
				if(localArgs != null && localArgs.length > 0){
					String offerName = localArgs[0];
					TZLog.i(tag, "handlePushMessage, cancel new offer, offer name:" + offerName);
					if (offerName != null && !offerName.isEmpty()) {
						NewOfferManager.getInstance().cancelNewOfferInBackground(offerName);
					}
				}
				return;
			} else if (notificationType == 2301) {
	            // Level up records direction 1, sets the pending tip flag and raises the stored
	            // level by one, all before the notification; for example, a stored level of 2
	            // becomes 3.
	            CheckinManager.setLevelChangeDirection(1);
	            CheckinManager.setPendingLevelTip(true);
	            CheckinManager.setLevel(CheckinManager.getLevel() + 1);

	            ToolsForNotification.showCheckinLevelUpgrade(this.context);
	            return;
	        } else if (notificationType == 2302) {
	            // Level loss records only direction -1 and the pending tip; the stored level is
	            // left as it is.
	            CheckinManager.setLevelChangeDirection(-1);
	            CheckinManager.setPendingLevelTip(true);
	            ToolsForNotification.showCheckinLevelLost(this.context);
	            return;
	        } else if (notificationType == 254) {
				// Reached for push types 2 and 3, and for 1 and 4 when the inner type is neither
				// 589 nor 590. A sharing type replaces notificationType with the inner type and
				// does not return, so the push continues into the metaData path with the rewritten
				// type. Inner type 2401 continues with 254 unchanged; any other inner type, or
				// unparsable content, ends the method.
				TZLog.i(tag, "group notificationType=" + notificationType);
				try {
					JSONObject json = new JSONObject(content);
					int type = json.getInt("type");
					if (MessageUtil.isSharingType(type)) {
						// the push carries the group name and the shared text
						if (content != null) {
							try {
								TZLog.i(tag, "content = " + content);
								JSONObject tempio = new JSONObject(content);
								// The group name goes into the static
								// ToolsForNotification.cachedGroupName, which the notification
								// code shares. content becomes the textinfo field, which later
								// replaces the message text. A JSON error here keeps the original
								// content.
								ToolsForNotification.cachedGroupName = tempio.optString("groupName");
								TZLog.i(tag, "groupName is " + ToolsForNotification.cachedGroupName);
								content = tempio.optString("textinfo");
							} catch (JSONException e) {
								TZLog.i(tag, "JSONException e = " + e.getMessage());
							}
						}
						notificationType = type;

					}
					else if(type == 2401) {
						TZLog.i(tag, "receive DTMESSAGE_TYPE.MSG_TYPE_PSTN_INBOUND_CAll_FORWARD_NOTIFY remote push");
					}
					else {
						return;
					}
				} catch (Exception e) {
					return;
				}

			} else if (notificationType == 2303) {
				if (localArgs != null) {
					String plan = localArgs[0];
					// Types 2303 and 2304 read only the first argument and check only that the
					// array exists.
					String message = this.context.getString(StringIds.renew_unlimited_text_plan_success, plan);
					DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
					ToolsForNotification.generateNotification(this.context, message, dtMessage);
				}
			} else if (notificationType == 2304) {
				if (localArgs != null) {
					String plan = localArgs[0];
					// The in-app link tags are removed but their inner text stays: "Renew
					// <inapplink>now</inapplink>" becomes "Renew now".
					String message = this.context.getString(StringIds.renew_unlimited_text_plan_failed, plan)
							.replaceAll("<inapplink>", "").replaceAll("</inapplink>", "");
					DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
					ToolsForNotification.generateNotification(this.context, message, dtMessage);
				}
			} else if (notificationType == 2105) {
				if (localArgs != null && localArgs.length == 3) {
					String phone = localArgs[0];
					String value = localArgs[1];
					String days = localArgs[2];
					if (!StringUtil.isEmpty(phone) && !StringUtil.isEmpty(value) && !StringUtil.isEmpty(days)) {
						// When the number's country code resolves to "1", the leading digit is
						// dropped and the rest is formatted by ActivationUtil. For example,
						// "12125550100" would pass "2125550100". Other numbers are shown as
						// received. The same rule repeats for 2106 to 2110 and 190.
						String phoneNumber = "1".equals(DtUtil.getCountryCodeByPhoneNumber(phone))
								? ActivationUtil.formatUsaPhoneNumber(phone.substring(1)) : phone;
						String message = this.context.getString(StringIds.tril_number_expiring_last_7_tip, phoneNumber, value,
								GaldeRiaNumberManager.getInstance().formatDaysText(Integer.valueOf(days).intValue()));
						DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
						ToolsForNotification.generateNotification(this.context, message, dtMessage);
					}
				}
			} else if (notificationType == 2106) {
				if (localArgs != null && localArgs.length == 2) {
					String phone = localArgs[0];
					String value = localArgs[1];
					if (!StringUtil.isEmpty(phone) && !StringUtil.isEmpty(value)) {
						String phoneNumber = "1".equals(DtUtil.getCountryCodeByPhoneNumber(phone))
								? ActivationUtil.formatUsaPhoneNumber(phone.substring(1)) : phone;
						String message = this.context.getString(StringIds.tril_number_extended_to_reward_number, phoneNumber, value);
						DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
						ToolsForNotification.generateNotification(this.context, message, dtMessage);
					}
				}
			} else if (notificationType == 2107) {
				if (localArgs != null && localArgs.length == 2) {
					String phone = localArgs[0];
					String days = localArgs[1];
					if (!StringUtil.isEmpty(phone) && !StringUtil.isEmpty(days)) {
						String phoneNumber = "1".equals(DtUtil.getCountryCodeByPhoneNumber(phone))
								? ActivationUtil.formatUsaPhoneNumber(phone.substring(1)) : phone;
						String message = this.context.getString(StringIds.reward_number_expiring_greater_10, phoneNumber,
								GaldeRiaNumberManager.getInstance().formatDaysText(Integer.valueOf(days).intValue()));
						DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
						ToolsForNotification.generateNotification(this.context, message, dtMessage);
					}
				}
			} else if (notificationType == 2108) {
				if (localArgs != null && localArgs.length == 3) {
					String phone = localArgs[0];
					String days = localArgs[1];
					String value = localArgs[2];
					if (!StringUtil.isEmpty(phone) && !StringUtil.isEmpty(days) && !StringUtil.isEmpty(value)) {
						String phoneNumber = "1".equals(DtUtil.getCountryCodeByPhoneNumber(phone))
								? ActivationUtil.formatUsaPhoneNumber(phone.substring(1)) : phone;
						String message = this.context.getString(StringIds.reward_number_expiring_not_greater_10, phoneNumber,
								GaldeRiaNumberManager.getInstance().formatDaysText(Integer.valueOf(days).intValue()), value);
						DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
						ToolsForNotification.generateNotification(this.context, message, dtMessage);
					}
				}
			} else if (notificationType == 2109 || notificationType == 2110) {
				// Both 2109 and 2110 need four arguments; the fourth fills the last placeholder
				// without an emptiness check.
				if (localArgs != null && localArgs.length == 4) {
					String phone = localArgs[0];
					String days = localArgs[1];
					String detail = localArgs[2];
					if (!StringUtil.isEmpty(phone) && !StringUtil.isEmpty(days) && !StringUtil.isEmpty(detail)) {
						String phoneNumber = "1".equals(DtUtil.getCountryCodeByPhoneNumber(phone))
								? ActivationUtil.formatUsaPhoneNumber(phone.substring(1)) : phone;
						String message = this.context.getString(StringIds.tollfree_premium_number_expiring, phoneNumber,
								GaldeRiaNumberManager.getInstance().formatDaysText(Integer.valueOf(days).intValue()), detail, localArgs[3]);
						DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
						ToolsForNotification.generateNotification(this.context, message, dtMessage);
					}
				}
			} else if (notificationType == 190) {
				if (localArgs != null && localArgs.length > 0) {
					String phone = localArgs[0];
					if (!StringUtil.isEmpty(phone)) {
						String phoneNumber = "1".equals(DtUtil.getCountryCodeByPhoneNumber(phone))
								? ActivationUtil.formatUsaPhoneNumber(phone.substring(1)) : phone;
						String message = this.context.getString(StringIds.private_num_expire, phoneNumber);
						DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
						ToolsForNotification.generateNotification(this.context, message, dtMessage);
					}
				}
			} else if(notificationType == 2111) {
				TZLog.d(tag, "2111, localArgs:" + localArgs);
				if(localArgs != null && localArgs.length == 2){
					// The three call-recording types differ in argument order. 2111 and 2112 take
					// the value first and the number second. 2113 takes number, days, cost, and
					// passes them to its string as cost, number, formatted days.
					String callRecodingDays = localArgs[0];
					String did = localArgs[1];
					if (!StringUtil.isEmpty(callRecodingDays) && !StringUtil.isEmpty(did)) {
						String message = this.context.getString(StringIds.call_recording_renewal_success_notification, callRecodingDays, did);
						DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
						ToolsForNotification.generateNotification(this.context, message, dtMessage);
					}
				}
			} else if(notificationType == 2112) {
				TZLog.d(tag, "2112, localArgs:" + localArgs);
				if(localArgs != null && localArgs.length == 2){
					String callRecodingCost = localArgs[0];
					String did = localArgs[1];
					if (!StringUtil.isEmpty(callRecodingCost) && !StringUtil.isEmpty(did)) {
						String message = this.context.getString(StringIds.call_recording_renewal_failed_notification, callRecodingCost, did);
						DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
						ToolsForNotification.generateNotification(this.context, message, dtMessage);
					}
				}
			} else if(notificationType == 2113) {
				TZLog.d(tag, "2113, localArgs:" + localArgs);
				if(localArgs != null && localArgs.length == 3){
					String did = localArgs[0];
					String callRecodingdays = localArgs[1];
					String callRecodingCost = localArgs[2];
					if (!StringUtil.isEmpty(callRecodingCost) && !StringUtil.isEmpty(did) && !StringUtil.isEmpty(callRecodingdays)) {
						String message = this.context.getString(StringIds.call_recording_will_renewal_notification, callRecodingCost, did,
								GaldeRiaNumberManager.getInstance().formatDaysText(Integer.valueOf(callRecodingdays).intValue()));
						DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
						ToolsForNotification.generateNotification(this.context, message, dtMessage);
					}
				}
			} else if(notificationType == 2211){
				if(localArgs != null && localArgs.length == 3){
					String phone = localArgs[0];
					String amount = localArgs[1];
					String date = localArgs[2];
					// The number is rebuilt as "+", the country code, a space, and then what
					// InteTopupManager.removePrefix returns; with code "44" the text starts with
					// "+44 ".
					String countryCode = DtUtil.getCountryCodeByPhoneNumber(phone);
					String phoneNumber = "+" + countryCode + " " + InteTopupManager.removePrefix(countryCode, phone);
					String message = context.getString(StringIds.inte_topup_secretary_recharge_completed,phoneNumber,amount,date);
					DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
					ToolsForNotification.generateNotification(this.context, message, dtMessage);
				}
			} else if(notificationType == 2212){
				if(localArgs != null && localArgs.length == 1){
					String reason = localArgs[0];
					String message = context.getString(StringIds.inte_topup_secretary_recharge_failed,reason);
					DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
					ToolsForNotification.generateNotification(this.context, message, dtMessage);
				}
			} else if(notificationType == 2213){
				if(localArgs != null && localArgs.length == 2){
					String iso = localArgs[0];
					String credit = localArgs[1];
					// The first argument is an ISO country code, turned into a country name by
					// CountryCodes.
					String country = CountryCodes.getCountryNameForIso(iso);
					String message = context.getString(StringIds.inte_topup_secretary_promotion,country,credit);
					DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
					ToolsForNotification.generateNotification(this.context, message, dtMessage);
				}
			} else if(notificationType == 2009) {
				TZLog.i(tag, "send love receive push");
				// As with 28 and 32, metaData is decoded into ParseMetaData without a null check,
				// and the method ends.
				ParseMetaData parseMetaData = gson.fromJson(metaData, ParseMetaData.class);
				ToolsForNotification.showSendLovePush(DTApplication.getInstance(),parseMetaData, notificationType);
				return;
			} else if(notificationType == 2601) {
				// Types 2601 and 2602 need at least two arguments, number and expiration date;
				// 2603 to 2605 need only the number. Each number is formatted with
				// getFormatedGaldeRiaNumber.
				if(localArgs != null && localArgs.length > 1){
					String toll_free_number = localArgs[0];
					String expiration_date = localArgs[1];
					String formatNumber = DtUtil.getFormatedGaldeRiaNumber(toll_free_number);
					String message = context.getString(StringIds.portout_secretary_tip_succeed, formatNumber, expiration_date);
					DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
					ToolsForNotification.generateNotification(this.context, message, dtMessage);
				}
			} else if(notificationType == 2602) {
				if(localArgs != null && localArgs.length > 1){
					String toll_free_number = localArgs[0];
					String expiration_date = localArgs[1];
					String formatNumber = DtUtil.getFormatedGaldeRiaNumber(toll_free_number);
					String message = context.getString(StringIds.portout_secretary_tip_fail_low_balance, formatNumber, expiration_date);
					DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
					ToolsForNotification.generateNotification(this.context, message, dtMessage);
				}
			} else if(notificationType == 2603) {
				if(localArgs != null && localArgs.length > 0){
					String toll_free_number = localArgs[0];
					String formatNumber = DtUtil.getFormatedGaldeRiaNumber(toll_free_number);
					String message = context.getString(StringIds.portout_secretary_tip_fail_invalid_info, formatNumber);
					DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
					ToolsForNotification.generateNotification(this.context, message, dtMessage);
				}
			} else if(notificationType == 2604) {
				if(localArgs != null && localArgs.length > 0){
					String toll_free_number = localArgs[0];
					String formatNumber = DtUtil.getFormatedGaldeRiaNumber(toll_free_number);
					String message = context.getString(StringIds.portout_secretary_tip_received_request, formatNumber);
					DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
					ToolsForNotification.generateNotification(this.context, message, dtMessage);
				}
			} else if(notificationType == 2605) {
				if(localArgs != null && localArgs.length > 0){
					String toll_free_number = localArgs[0];
					String formatNumber = DtUtil.getFormatedGaldeRiaNumber(toll_free_number);
					String message = context.getString(StringIds.portout_secretary_tip_pin_expired, formatNumber);
					DTMessage dtMessage = UtilSecretary.createSecretaryMessage(notificationType, message);
					ToolsForNotification.generateNotification(this.context, message, dtMessage);
				}
			} else if (notificationType == 2512 || notificationType == 2511) {
				// Both arguments are read without a length check. 2511 looks up the first one as
				// an email and 2512 as a phone number; a matching contact's display name replaces
				// it. callType ends up equal to the notification type.
				String contactKey = localArgs[0];
				String phoneOrEmail = localArgs[1];
				int callType = 2511;
				if (notificationType == 2511) {
					ContactListItemModel model = ContactDataMgr.getInstance().findContactByEmail(contactKey);
					if (model != null)
						contactKey = model.getDisplayName();
				} else if (notificationType == 2512) {
					ContactListItemModel model = ContactDataMgr.getInstance().findContactByPhone(contactKey);
					if (model != null)
						contactKey = model.getDisplayName();
					callType = 2512;
				} else {
					callType = 0;
				}
				ToolsForNotification.showConferenceSecretaryNotification(this.context, contactKey, phoneOrEmail, callType);
			} else if (notificationType == 2513) {
				String displayName = localArgs[0];
				String phoneNumber = localArgs[1];
				try {
					// metaData here is a JSON array, not an object. Its element at index 1 is the
					// SMS list text, shown only when non-empty. A JSON error is printed and
					// nothing is shown.
					JSONArray smsListArray = new JSONArray(pushInfo.getMetaData());
					String smsList = smsListArray.getString(1);
					if (!smsList.isEmpty()) {
						ToolsForNotification.showConferenceReadNotification(this.context, displayName, phoneNumber, smsList);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Secretary local messages stop here, after the offline fetch at the top and any
			// branch above; they never reach the message path.
			if (UtilSecretary.isSecretaryLocalMsg(notificationType)) {
				return;
			}
			// Type 200 shows an unread-message reminder with the display name and does not use
			// metaData.
			if (notificationType == 200) {
				ToolsForNotification.showUnreadMessageReminder(this.context, user);
				return;
			}
			// From here on, metaData must hold a message in JSON form. DtUtil.JsonRepToDTMessage
			// rebuilds it; a null result or a blocked sender drops the push.
			if(metaData!= null && !metaData.isEmpty()) {
				TZLog.i(tag, "metaData=" + metaData);
				DTMessage tmp = DtUtil.JsonRepToDTMessage(metaData);
				if(tmp == null) {
					TZLog.e(tag, "Parse onMessage Create message failed");
					return;
				}
				if(needBlock(tmp)){
					return;
				}

	            // The push content replaces the message text, and the conversation id is taken
	            // from the conversation user id, before any routing below reads them.
	            tmp.setContent(content);
	            tmp.setConversationId(tmp.getConversationUserId());

				TZLog.d(tag, "DTMessage Type=" + tmp.getMsgType() + ", Content=" + tmp.getContent()
						+ ", ConversationType=" + tmp.getConversationType() + ", ConversationId="
						+ tmp.getConversationId());

				// Inbound SMS: sms types 1, 2 and 3 replace the text with a local placeholder
				// string, while any other sms type keeps the push content. The message then
				// continues to the generic notification.
				if (tmp.getMsgType() == 561) {
					DtSmsToAppMessage inboundMsg = (DtSmsToAppMessage) tmp;
					if (inboundMsg.getSmsType() == 1) {
						content = DTApplication.getInstance().getString(StringIds.sms_received_photo_2);
					} else if (inboundMsg.getSmsType() == 2) {
						content = DTApplication.getInstance().getString(StringIds.sms_received_map_2);
					} else if (inboundMsg.getSmsType() == 3) {
						content = DTApplication.getInstance().getString(StringIds.sms_received_video_2);
					}
	                tmp.setContent(content);
	            }else if (tmp.getMsgType() >= 8192 && tmp.getMsgType() <= 12288) {
					// Message types 8192 to 12288 inclusive go to the group handler with the
					// possibly rewritten notificationType and content.
					handleGroupIMNotificationMessage(notificationType, content, tmp);
					return;
				} else if(tmp.getMsgType() == 562) {
					// Message type 562 is handed to SmsManager, and 2401 below to the call-forward
					// notification, whose cast requires a DTInboundCallForwardNotificationMessage.
					TZLog.i(tag, "onReceive sms result message " + tmp.toString());
					SmsManager.getInstance().onReceiveSmsMessage(tmp);
					return;
				} else if (tmp.getMsgType() == 2401) {
					TZLog.i(tag, "onReceive inbound call forward : " + tmp.toString());
					ToolsForNotification.showCallForwardNotification((DTInboundCallForwardNotificationMessage) tmp);
					return;
				}

				// Only push type 1 rebuilds friend requests from metaData; the cast requires the
				// message to be a DtRequestToBeFriendMessage.
				if(notificationType == 11 && pushType == 1) {
					DtRequestToBeFriendMessage result = (DtRequestToBeFriendMessage) tmp;

					TZLog.d(tag, "onReceiveFriendRequestMessage DtRequestToBeFriendMessage = " + result.toString());

					// the sender's name arrives Base64 encoded
					byte[] decodeBytes = TZBase64.decode(result.getName(), 0);
					// A null decode result ends the method. The bytes become text with the
					// platform default charset, and the hello text is trimmed; both are written
					// back onto the same message object that is notified below.
					if(decodeBytes == null){
						TZLog.e(tag, "onReceiveFriendRequestMessage msg.getName()==null!!");
						return;
					}

					String name = new String(decodeBytes);

					String hello = result.getSayHelloMsg().trim();

					result.setName(name);
					result.setSayHelloMsg(hello);
				}

				// The two rewrites run in order. Message type 12547 forces notification type 253
				// first, and only a notificationType still equal to 50 is then replaced by the
				// message's own type. Example: type 50 with message type 12547 becomes 253, not
				// 12547.
				if(tmp.getMsgType() == 12547){
					notificationType = 253;
				}
				
	            if(notificationType == 50 && tmp != null){
	                notificationType = tmp.getMsgType();
	            }
				
				DTMessage dtMessage = tmp;
				// The display name from PushInfo is passed with the message to the generic
				// notification.
				ToolsForNotification.onReceiveRemoteNotification(context, notificationType, user, dtMessage);
				return;
			}
			// Without metaData, nothing is shown for the types that reach this point.
			TZLog.e(tag, "this means a notification without metaData is shows, but not notificationType add friend");
			return;
		}
		
		if (metaData != null) {
			// getCompleteOfferData yielding null means metaData holds no completed offer, and
			// nothing happens.
			CompleteOfferData completeOfferData = UtilSecretary.getCompleteOfferData(metaData);
			if (completeOfferData != null) {
				ToolsForNotification.generatePushNotificationForAdCreditArrival(this.context, completeOfferData.getCredits(), completeOfferData.getAdType());
				// The credit time is saved before the comparison. Example: last shown at 1,000,000
				// and now 1,090,000 gives a delta of 90,000, within 120,000, so the flag is set
				// true. With the default 0 for never shown, the delta is the whole current time
				// and the flag is set false. A delta of zero or less, as after a clock change,
				// also gives false.
				long curtime = System.currentTimeMillis();
				LocalInfoPrefs.saveLastAdCreditTime(curtime);
				long lastshow = LocalInfoPrefs.getFeelingLuckyLastShownTime(0L);
				long delta = curtime - lastshow;
				
				TZLog.i(tag, "cur=" + curtime + ", last=" + lastshow);
				// available when the credits arrive within two minutes of the last showing
				if (delta > 0 && delta <= 120000L) {
					LocalInfoPrefs.saveFeelingLuckyAvailable(true);
				} else {
					LocalInfoPrefs.saveFeelingLuckyAvailable(false);
				}
				
				// Download-credit offers also record their own time from a fresh
				// System.currentTimeMillis call, which can differ by a few milliseconds from
				// curtime.
				if (AdManager.isDownloadCreditAd(completeOfferData.getAdType(), completeOfferData.getCredits())) {
					LocalInfoPrefs.saveLastDownloadAppTime(System.currentTimeMillis());
				}
			}
		}

	}

	/**
	 * Subclass hook called once per push, after the activation check; it returns the push's fields
	 * as a PushInfo, or null to drop the push.
	 */
	@Override
	public abstract PushInfo initPushData();
}
