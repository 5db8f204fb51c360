/*
 * Exchanges device-activation and binding notices between devices signed in to the same account,
 * and with followers. Each send method builds a DTMessage whose conversation, conversation user
 * and sender are all the user's own number, gives it an id from TpClient and sends it.
 * dispatchMessage routes a received message by the same type codes to a handle method. Handlers
 * update AppInfo and LocalInfoPrefs, broadcast intents, ask the server to re-query bindings, or
 * show warning dialogs that can take this device offline. checkDeactivation and
 * showDeactivateOthersDialog share the stored login type, which decides whether the other devices
 * or this one go offline.
 */
package app.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.resources.AppResources;
import app.dialog2.CustomDialog;
import app.util.BroadcastActions;
import app.util.DialogUtil;
import app.util.LocalInfoPrefs;
import app.util.ModeConstants;
import app.util.TimeUtils;

import me.elrania.app.im.datatype.DTDeactiveOthers;
import me.elrania.app.im.datatype.DTQueryBindedEmailCmd;
import me.elrania.app.im.datatype.DTQueryRegistedPhoneNumberCmd;
import me.elrania.app.im.entity.DeactivateSecondPhoneEntity;
import me.elrania.app.im.entity.DeviceActivateEntity;
import me.elrania.app.im.entity.UnbindEmailEntity;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * 处理发送给自己的消息
 */

public class MessageHandler {

	/**
	 * Tag passed to every TZLog call in this class.
	 */
	public static String logTag = "MessageHandler";
	
	/**
	 * Returns at once when no other device name is recorded. A stored positive login type applies
	 * the choice without asking: MODE_TWO sends a DTDeactiveOthers command, and MODE_ONE sends
	 * this device's activation notice and sets the default flag. Both act only while
	 * getDefaultFlag is false, and any other positive value does nothing. A login type of zero or
	 * below shows the dialog, whose buttons store MODE_ONE or MODE_TWO.
	 */
	public static void checkDeactivation () {
		// A null name and an empty name both count as no other device.
		if (AppInfo.getInstance().getOtherDeviceName() == null || AppInfo.getInstance().getOtherDeviceName().length() <= 0) {
			//目前没有其他账号在线
			return;
		}
        //如果账号有新设备在线，根据策略决定
        if (AppInfo.getInstance().getLoginType() > 0) {
        	if (AppInfo.getInstance().getLoginType() == AppInfo.MODE_TWO) {
        		//账号登录并且让其他设备下线
        		if (!AppInfo.getInstance().getDefaultFlag()) {
        			DTDeactiveOthers cmd = new DTDeactiveOthers();
        			TpClient.getInstance().deactiveOthers(cmd);
        		}
        		
        	} else if (AppInfo.getInstance().getLoginType() == AppInfo.MODE_ONE) {
        		//账号不登录, 本设备下线
        		if (!AppInfo.getInstance().getDefaultFlag()) {
         			// getSipPort selects the notice kind passed to activateByType, for example 1
         			// for the phone notice.
         			activateByType(AppInfo.getInstance().getSipPort());
         			// Setting the flag makes later calls skip this branch, so the activation
         			// notice goes out once while the flag stays set.
         			AppInfo.getInstance().setDefaultFlag(true);
        			LocalInfoPrefs.saveIsActivateDevicesDialogActionDone();
        		}
        	}
        	
        } else {
        	//询问用户
        	showDeactivateOthersDialog();
        }
    }
	
	/**
	 * Runs on message type 286 from another device of this account. It compares this device's
	 * stored values rather than reading the message content. When the second number stored here,
	 * read from getLastMessage, equals the user identity, this device deactivates itself.
	 * Otherwise the stored second number is cleared and saved.
	 */
	public static void handleUnbindSecondNumberMessage(DTMessage msg) {
		//收到 解绑第二电话号码 消息.
		String myphoneNumber = AppInfo.getInstance().getUserIdentity();
		String primaryNumber = AppInfo.getInstance().getVoipNumber();
		String secondNumber = AppInfo.getInstance().getLastMessage();
		int deviceCount = AppInfo.getInstance().getGender();
		
		// A non-empty getRegisterUrl value keeps this device active even when the second number
		// matches.
		boolean activatefacebook = AppInfo.getInstance().getRegisterUrl()!= null && AppInfo.getInstance().getRegisterUrl().length() > 0;
		
		TZLog.i(logTag, String.format("get unbind second number msg from other device,current,m1=%s,m2=%s,deviceCount=%d,myphoneNumber=%s,activatefacebook=%s,activateEmail=%s", primaryNumber,secondNumber,deviceCount,myphoneNumber,AppInfo.getInstance().getRegisterUrl(),""));
		
		// Example: second number "123", identity "123" and register URL null give
		// deactivateMyself. The same numbers with register URL "x" take the clearing branch
		// instead.
		if (secondNumber != null && secondNumber.length() > 0 && secondNumber.equals(myphoneNumber) && !activatefacebook) {
			//收到的消息为本设备的第二电话需要下线，
			DeactivateManager.deactivateMyself();
		} else {
			//收到的消息为其他设备的第二电话需要把显示清除.
			AppInfo.getInstance().setLastMessage("");
			LocalInfoPrefs.saveSecondWholePhoneNum();
		}
		
		// Both broadcasts are sent on either branch, so listeners refresh whether this device went
		// offline or only cleared the number.
		DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.SECOND_PHONE_NUMBER_UNBOUND));
		DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.PHONE_NUMBER_STATE_CHANGED));
	}
	
	/**
	 * Handles type 287 from a friend, whose sender id names that friend. The content comes in one
	 * of two forms. It can be the JSON DeactivateSecondPhoneEntity built by
	 * sendUnbindSecondPhoneToFollowers, which goes to onFriendUnBindSecondNumber. Otherwise it is
	 * a plain "first,second" pair, which goes to onFriendUnBindFirstNumber.
	 */
	public static void handleDeactivateSecondPhoneMessage(DTMessage msg) {
		//收到好友解绑绑定电话 消息
		TZLog.i(logTag, String.format("get msg friend:%s, unbind second phone number:%s", msg.getSenderId(), msg.getContent()));
		
		// Both sender id and content must be non-empty; otherwise nothing is done, not even the
		// hasDeactiveUser call.
		if (msg.getSenderId().length() > 0 && msg.getContent().length() > 0) {
			DeactivateSecondPhoneEntity deactivateSecondPhoneEntity = null;
			// A JsonSyntaxException leaves the entity null, which sends the content to the
			// comma-pair branch.
			try {
				deactivateSecondPhoneEntity = new Gson().fromJson(msg.getContent(), DeactivateSecondPhoneEntity.class);
			} catch (JsonSyntaxException e) {
				TZLog.i(logTag, "handleDeactivateSecondPhoneMessage content is not json");
			}
			
			if(deactivateSecondPhoneEntity != null) {
				String email = deactivateSecondPhoneEntity.getEmail();
				String frist = deactivateSecondPhoneEntity.getFrist();
				String second = deactivateSecondPhoneEntity.getSecond();
				// The sender id is parsed as a long. Fields the sender left unset, which happens
				// for any empty value in sendUnbindSecondPhoneToFollowers, arrive here as null.
				ContactManager.onFriendUnBindSecondNumber(Long.parseLong(msg.getSenderId()), frist, second, email);
			}else {
				String content = msg.getContent();
				// Example: "111,222" gives primary "111" and second "222". "1,2,3" gives three
				// parts and is ignored. String.split drops trailing empty parts, so "111," gives
				// one part and is ignored too.
				String []phoneNumberList = content.split(",");
				if (phoneNumberList.length == 2) {
					String primaryNumber = phoneNumberList[0];
					String secondNumber = phoneNumberList[1];
					ContactManager.onFriendUnBindFirstNumber(Long.parseLong(msg.getSenderId()), primaryNumber, secondNumber);
				}
			}
			// Runs after either branch, once the friend's numbers are updated.
			DeactiveUserManager.getInstance().hasDeactiveUser(msg.getSenderId());
		}
		
	}
	
	/**
	 * Handles types 284, 294 and 296. Content starting with "{" is parsed into a
	 * DeviceActivateEntity. Any other content becomes the device name of an otherwise blank
	 * entity. The entity and the message then go to showActivateReceiveDialog, which words the
	 * warning by message type.
	 */
	public static void handlePhoneNumberActivateMessage(DTMessage dtMsg) {
		if (dtMsg == null) {
			TZLog.e(logTag, "ReceivePhoneNumberMessage object is null");
			return ;
		}
		
		String strContent = dtMsg.getContent();
		
		if (strContent == null) {
			TZLog.e(logTag, "ReceivePhoneNumMessage content is null");
			return ;
		}
		
		TZLog.i(logTag, "ReceivePhoneNumMessage...content=" + strContent);
		
		DeviceActivateEntity deviceActivateEntity = new DeviceActivateEntity();
		
		if (strContent.startsWith("{")) {  //JSON 格式的内容
			deviceActivateEntity = new Gson().fromJson(strContent, DeviceActivateEntity.class);
			TZLog.i(logTag, "construct gson email " + deviceActivateEntity.getActifeInfo_email());
		} else {
			deviceActivateEntity.setActifeInfo_deviceName(strContent);
		}
		showActivateReceiveDialog(dtMsg, deviceActivateEntity);
	}
	
	/**
	 * Maps a notice kind to its sender: 1 phone (type 284), 2 Facebook (type 294), 3 email (type
	 * 296). Any other value sends nothing.
	 */
	public static void activateByType(int type) {
		switch (type) {
		case 1:
			sendPhoneActivationMessage();
			break;
		case 2:
			sendFacebookActivationMessage();
			break;
		case 3:
			sendEmailActivationMessage();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends type 4097 to the account's other devices. There dispatchMessage calls
	 * handleBindEmailFromOtherDevice, which re-queries the bound email from the server rather than
	 * reading this content.
	 */
	public static void sendBindEmailActivateMessage() {
		DTMessage dtMsg = new DTMessage();
		dtMsg.setMsgType(4097);
		// The content is the MD5 hex digest of the getDeviceId value, not the value itself.
		dtMsg.setContent(DtUtil.md5HexDigest(AppInfo.getInstance().getDeviceId()));
		dtMsg.setConversationId(AppInfo.getInstance().getUserNumber());
		dtMsg.setConversationUserId(AppInfo.getInstance().getUserNumber());
		dtMsg.setGroupChat(false);
		dtMsg.setSenderId(AppInfo.getInstance().getUserNumber());
		// Each message gets a new id from TpClient's allocator, carried as a decimal string.
		dtMsg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
		
		TZLog.i(logTag, String.format("Send bind email activate messages(%s) to other devices from user %s", dtMsg.getMsgId(), dtMsg.getSenderId()));
		
		TpClient.getInstance().sendMessage(dtMsg);
	}
	
	/**
	 * Type 295 carries the MD5 hex of the VoIP number. Receivers of 295 and 285 both respond by
	 * querying registered phone numbers.
	 */
	public static void sendBindPrimaryPhoneMessage() {
		DTMessage dtMsg = new DTMessage();
		dtMsg.setMsgType(295);
		dtMsg.setContent(DtUtil.md5HexDigest(AppInfo.getInstance().getVoipNumber()));
		dtMsg.setConversationId(AppInfo.getInstance().getUserNumber());
		dtMsg.setConversationUserId(AppInfo.getInstance().getUserNumber());
		dtMsg.setGroupChat(false);
		dtMsg.setSenderId(AppInfo.getInstance().getUserNumber());
		dtMsg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
		
		TZLog.i(logTag, String.format("Send bind primary phone numbermessages(%s) to other devices from user %s", dtMsg.getMsgId(), dtMsg.getSenderId()));
		
		TpClient.getInstance().sendMessage(dtMsg);
	}
	
	/**
	 * Type 285 carries the MD5 hex of the getLastMessage value, which this class treats as the
	 * second number.
	 */
	public static void sendBindSecondActivateMessage() {
		DTMessage dtMsg = new DTMessage();
		dtMsg.setMsgType(285);
		dtMsg.setContent(DtUtil.md5HexDigest(AppInfo.getInstance().getLastMessage()));
		dtMsg.setConversationId(AppInfo.getInstance().getUserNumber());
		dtMsg.setConversationUserId(AppInfo.getInstance().getUserNumber());
		dtMsg.setGroupChat(false);
		dtMsg.setSenderId(AppInfo.getInstance().getUserNumber());
		dtMsg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
		
		TZLog.i(logTag, String.format("Send bind second activate messages(%s) to other devices from user %s", dtMsg.getMsgId(), dtMsg.getSenderId()));
		
		TpClient.getInstance().sendMessage(dtMsg);
	}
	
	/**
	 * Sends type 296 with a JSON DeviceActivateEntity. The entity holds the locale as device name,
	 * cut to 30 characters, the getDeviceId value as email, cut to 20, and the current time.
	 */
	public static void sendEmailActivationMessage() {
		String localName = AppInfo.getInstance().getLocale();
    	// Example: a 45-character locale keeps its first 30 characters. A null locale stays null
    	// and is still set as the device name.
    	if (localName != null && localName.length() > 30) {
    		localName = localName.substring(0, 30);
    	} 
    	
    	String email = AppInfo.getInstance().getDeviceId();
		// getDeviceId must be non-null here, since its length is read without a null check.
		if (email.length() > 20) {
			email = email.substring(0, 20);
		}
		
		DTMessage dtMsg = new DTMessage();
		dtMsg.setMsgType(296);
		
		dtMsg.setConversationId(AppInfo.getInstance().getUserNumber());
		dtMsg.setConversationUserId(AppInfo.getInstance().getUserNumber());
		dtMsg.setGroupChat(false);
		dtMsg.setSenderId(AppInfo.getInstance().getUserNumber());
		dtMsg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
		
		DeviceActivateEntity tempDeviceActivateEntity = new DeviceActivateEntity();
		tempDeviceActivateEntity.setActifeInfo_deviceName(localName); 
		tempDeviceActivateEntity.setActifeInfo_email(email); 
		// Epoch milliseconds. The receiving dialog shows this time and falls back to the message
		// time only when it is 0.
		tempDeviceActivateEntity.setActifeInfo_deviceTime(System.currentTimeMillis());
		
		Gson gson = new Gson();
		String stringContent = gson.toJson(tempDeviceActivateEntity);
		
		dtMsg.setContent(stringContent);
		
		
		
		TZLog.i(logTag, "SendEmailActivationMessageToOtherDevice conent " + dtMsg.toString());
		
		TpClient.getInstance().sendMessage(dtMsg);
	}
	
	/**
	 * Sends type 294 with the locale, cut to 30 characters, as device name and the getRegisterUrl
	 * value, cut to 20, as Facebook name.
	 */
	public static void sendFacebookActivationMessage() {
		String localName = AppInfo.getInstance().getLocale();
    	if (localName != null && localName.length() > 30) {
    		localName = localName.substring(0, 30);
    	} 
    	
    	// Starting from "" and appending only a non-null value keeps facebookName non-null, so a
    	// missing value is sent as "".
    	String facebookName = "";	
		if (AppInfo.getInstance().getRegisterUrl() != null) {
			facebookName += AppInfo.getInstance().getRegisterUrl();
		}
		if (facebookName != null && facebookName.length() > 20) {
			facebookName = facebookName.substring(0, 20);
		}
		
		DeviceActivateEntity tempDeviceActivateEntity = new DeviceActivateEntity();
		tempDeviceActivateEntity.setActifeInfo_deviceName(localName); 
		tempDeviceActivateEntity.setActifeInfo_facebookName(facebookName); 
		tempDeviceActivateEntity.setActifeInfo_deviceTime(System.currentTimeMillis());
		
		Gson gson = new Gson();
		String stringContent = gson.toJson(tempDeviceActivateEntity);
		
		DTMessage dtMsg = new DTMessage();
		dtMsg.setMsgType(294);
		dtMsg.setContent(stringContent);
		dtMsg.setConversationId(AppInfo.getInstance().getUserNumber());
		dtMsg.setConversationUserId(AppInfo.getInstance().getUserNumber());
		dtMsg.setGroupChat(false);
		dtMsg.setSenderId(AppInfo.getInstance().getUserNumber());
		dtMsg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
		
		TZLog.i(logTag, String.format("Send activate messages(%s) to other devices from user %s", dtMsg.getMsgId(), dtMsg.getSenderId()));
		
		TpClient.getInstance().sendMessage(dtMsg);
	}
	
	/**
	 * Sends type 284 with the cut locale and the full user identity as phone number, which is not
	 * truncated, unlike the email and Facebook fields.
	 */
	public static void sendPhoneActivationMessage() {
		String localName = AppInfo.getInstance().getLocale();
    	if (localName != null && localName.length() > 30) {
    		localName = localName.substring(0, 30);
    	} 
    	
    	String phoneNumber = AppInfo.getInstance().getUserIdentity();
    	
		DeviceActivateEntity tempDeviceActivateEntity = new DeviceActivateEntity();
		tempDeviceActivateEntity.setActifeInfo_deviceName(localName); 
		tempDeviceActivateEntity.setActifeInfo_phoneNumber(phoneNumber); 
		tempDeviceActivateEntity.setActifeInfo_deviceTime(System.currentTimeMillis());
		
		Gson gson = new Gson();
		String stringContent = gson.toJson(tempDeviceActivateEntity);
		
		DTMessage dtMsg = new DTMessage();
		dtMsg.setMsgType(284);
		dtMsg.setContent(stringContent);
		dtMsg.setConversationId(AppInfo.getInstance().getUserNumber());
		dtMsg.setConversationUserId(AppInfo.getInstance().getUserNumber());
		dtMsg.setGroupChat(false);
		dtMsg.setSenderId(AppInfo.getInstance().getUserNumber());
		dtMsg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
		
		TZLog.i(logTag, String.format("Send activate messages(%s) to other devices from user %s", dtMsg.getMsgId(), dtMsg.getSenderId()));
		
		TpClient.getInstance().sendMessage(dtMsg);
	}
	
	/**
	 * Type 4098 carries the raw getDeviceId value, unlike the hashed 4097. The receiving
	 * handleUnbindEmailFromOtherDevice clears its own copy without reading this content.
	 */
	public static void sendUnbindLinkedEmailMessage() {
		DTMessage dtMsg = new DTMessage();
		dtMsg.setMsgType(4098);
		dtMsg.setContent(AppInfo.getInstance().getDeviceId());
		dtMsg.setConversationId(AppInfo.getInstance().getUserNumber());
		dtMsg.setConversationUserId(AppInfo.getInstance().getUserNumber());
		dtMsg.setGroupChat(false);
		dtMsg.setSenderId(AppInfo.getInstance().getUserNumber());
		dtMsg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
		
		TZLog.i(logTag, "SendUnBindLinkedEmailMessageToOtherDevice msg " + dtMsg.toString());
		
		TpClient.getInstance().sendMessage(dtMsg);
	}
	
	/**
	 * Sends type 4099 to followers rather than to the account's own devices. Its JSON
	 * UnbindEmailEntity holds the MD5 hex of each non-empty value among primary number, second
	 * number and getDeviceId. Example: with no second number, only the first and email fields are
	 * set. Followers handle it in handleUnbindEmailNotificationToFollower.
	 */
	public static void sendUnbindEmailToFollowers(){
		String primaryNumber = AppInfo.getInstance().getVoipNumber();
		String secondNumber = AppInfo.getInstance().getLastMessage();
		String activatedEmail = AppInfo.getInstance().getDeviceId();
		Gson gson = new Gson();
		UnbindEmailEntity unbindEmailEntity = new UnbindEmailEntity();
		if(primaryNumber != null && primaryNumber.length() > 0) {
			unbindEmailEntity.setFrist(DtUtil.md5HexDigest(primaryNumber));
		}
		if(secondNumber != null && secondNumber.length() > 0) {
			unbindEmailEntity.setSecond(DtUtil.md5HexDigest(secondNumber));
		}
		if(activatedEmail != null && activatedEmail.length() > 0) {
			unbindEmailEntity.setEmail(DtUtil.md5HexDigest(activatedEmail));
		}
		String json = gson.toJson(unbindEmailEntity);
		
		DTMessage dtMsg = new DTMessage();
		dtMsg.setMsgType(4099);
		dtMsg.setContent(json);
		dtMsg.setConversationId(AppInfo.getInstance().getUserNumber());
		dtMsg.setConversationUserId(AppInfo.getInstance().getUserNumber());
		dtMsg.setGroupChat(false);
		dtMsg.setSenderId(AppInfo.getInstance().getUserNumber());
		dtMsg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
		
		TpClient.getInstance().sendMessageToFollowers(dtMsg);
		
		TZLog.i(logTag, "SendUnBindLinkedEmailMsgToFollowers msg " + dtMsg.toString());
	}
	
	/**
	 * Type 286 carries the MD5 hex of the second number. Receivers run
	 * handleUnbindSecondNumberMessage, which decides from their own stored values.
	 */
	public static void sendUnbindSecondPhoneMessage() {
		DTMessage dtMsg = new DTMessage();
		dtMsg.setMsgType(286);
		dtMsg.setContent(DtUtil.md5HexDigest(AppInfo.getInstance().getLastMessage()));
		dtMsg.setConversationId(AppInfo.getInstance().getUserNumber());
		dtMsg.setConversationUserId(AppInfo.getInstance().getUserNumber());
		dtMsg.setGroupChat(false);
		dtMsg.setSenderId(AppInfo.getInstance().getUserNumber());
		dtMsg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
		
		TZLog.i(logTag, String.format("Send un bind second phone number messages(%s) to other devices from user %s", dtMsg.getMsgId(), dtMsg.getSenderId()));
		
		TpClient.getInstance().sendMessage(dtMsg);
	}
	
	 /**
	  * Same hashing pattern as sendUnbindEmailToFollowers, but type 287 with a
	  * DeactivateSecondPhoneEntity. Followers parse it in the JSON branch of
	  * handleDeactivateSecondPhoneMessage.
	  */
	 public static void sendUnbindSecondPhoneToFollowers(){
	    	String primaryNumber = AppInfo.getInstance().getVoipNumber();
	        String secondNumber = AppInfo.getInstance().getLastMessage();
	        String activatedEmail = AppInfo.getInstance().getDeviceId();
	        Gson gson = new Gson();
	        DeactivateSecondPhoneEntity deactivateSecondPhoneEnity = new DeactivateSecondPhoneEntity();
	        if(primaryNumber != null && primaryNumber.length() > 0) {
	        	deactivateSecondPhoneEnity.setFrist(DtUtil.md5HexDigest(primaryNumber));
	        }
	        if(secondNumber != null && secondNumber.length() > 0) {
	        	deactivateSecondPhoneEnity.setSecond(DtUtil.md5HexDigest(secondNumber));
	        }
	        if(activatedEmail != null && activatedEmail.length() > 0) {
	        	deactivateSecondPhoneEnity.setEmail(DtUtil.md5HexDigest(activatedEmail));
	        }
	        String json = gson.toJson(deactivateSecondPhoneEnity);
	        
			DTMessage dtMsg = new DTMessage();
			dtMsg.setMsgType(287);
			dtMsg.setContent(json);
			dtMsg.setConversationId(AppInfo.getInstance().getUserNumber());
			dtMsg.setConversationUserId(AppInfo.getInstance().getUserNumber());
			dtMsg.setGroupChat(false);
			dtMsg.setSenderId(AppInfo.getInstance().getUserNumber());
			dtMsg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
	
			TpClient.getInstance().sendMessageToFollowers(dtMsg);

			TZLog.i(logTag, "SendUnBindSecondPhoneNumberMsgToFollowers msg " + dtMsg.toString());
		}
	
	/**
	 * Shown only when there is a current activity and the app is in the foreground. Otherwise the
	 * request is dropped, not queued.
	 */
	public static void showNotMeDialog() {
		final Activity act = DTApplication.getInstance().getDtActivity();
		if (act == null || DTApplication.getInstance().isInBackground()) {
            return ;
        }
		
		CustomDialog.createWithNoteAndTwoButtons(act,
    			act.getString(AppResources.StringIds.warning),
    			act.getString(AppResources.StringIds.devices_phonenum_activate_receive_notme_text),
    			null,
    			act.getString(AppResources.StringIds.cancel), new DialogInterface.OnClickListener() {
    				
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.dismiss();
    					
    				}
    			},
    			act.getString(AppResources.StringIds.more_deactivate), new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.dismiss();
    					// The dialog is dismissed before deactivation starts, so it does not
    					// outlive the teardown.
    					DeactivateManager.deactivateMyself();
    				}
    		});
	}
	
	/**
	 * Does nothing in the background or without an activity, so checkDeactivation may ask again on
	 * a later call. Each listener stores its login type and saves the dialog action. Later
	 * checkDeactivation calls then apply that choice without asking.
	 */
	public static void showDeactivateOthersDialog() {
		if (DTApplication.getInstance().isInBackground() || DTApplication.getInstance().getDtActivity() == null) {
            return ;
        }
		DialogUtil.showDeactivateDialog(DTApplication.getInstance().getDtActivity(), AppInfo.getInstance().getOtherDeviceName(), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// First listener: remember to take the other devices offline, then do so now.
				AppInfo.getInstance().setLoginType(AppInfo.MODE_TWO);
				LocalInfoPrefs.saveDevicesDialogAction();
				
				DTDeactiveOthers cmd = new DTDeactiveOthers();
				TpClient.getInstance().deactiveOthers(cmd);
			}
		}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Second listener: remember to keep the other devices, then send this device's
				// activation notice for its type.
				AppInfo.getInstance().setLoginType(AppInfo.MODE_ONE);
				LocalInfoPrefs.saveDevicesDialogAction();
				activateByType(AppInfo.getInstance().getSipPort());
			}
		});
	}
	
	/**
	 * Builds the warning text from the activation time and a per-type account value. Type 284
	 * falls back to the VoIP number when no phone is given, and 294 falls back to the channel
	 * name. Type 296 with a null email, and any other type, give an empty message. The first
	 * button opens the "not me" dialog, and the second only dismisses.
	 */
	public static void showActivateReceiveDialog(DTMessage dtmsg, DeviceActivateEntity deviceActivateEntity) {
		if(deviceActivateEntity == null) {
			return;
		}
		String strMsg = "";
		
		long actifeInfo_deviceTime = deviceActivateEntity.getActifeInfo_deviceTime();
		// Example: an entity time of 0, as when the sender set none, uses the message's own time.
		// Otherwise the sender's clock time is shown.
		strMsg = TimeUtils.formatLocalDateTime(TimeUtils.toDate(actifeInfo_deviceTime == 0L ? dtmsg.getMsgTime() : actifeInfo_deviceTime),false);
		
		switch (dtmsg.getMsgType()) {
			case 284:
				String actifeInfo_phoneNumber = deviceActivateEntity.getActifeInfo_phoneNumber();
				if(actifeInfo_phoneNumber == null || actifeInfo_phoneNumber.isEmpty()) {
					actifeInfo_phoneNumber = AppInfo.getInstance().getVoipNumber();
				}
				strMsg = DTApplication.getInstance().getString(AppResources.StringIds.devices_phonenum_activate_receive_text, strMsg, actifeInfo_phoneNumber);
				
				break;
			case 294:
				String actifeInfo_facebookName = deviceActivateEntity.getActifeInfo_facebookName();
				if(actifeInfo_facebookName == null || actifeInfo_facebookName.isEmpty()) {
					actifeInfo_facebookName = AppInfo.getInstance().getChannelName();
				}
				strMsg = DTApplication.getInstance().getString(AppResources.StringIds.devices_facebook_activate_receive_text, strMsg, actifeInfo_facebookName);
			
				break;
			case 296:
				String actifeInfo_email = deviceActivateEntity.getActifeInfo_email();
				
				// Only null is rejected, so an empty email still fills the template.
				if(actifeInfo_email != null) {
					strMsg = DTApplication.getInstance().getString(AppResources.StringIds.devices_email_activate_receive_text, strMsg, actifeInfo_email);
				} else {
					TZLog.e(logTag, "receive email account  is null");
					strMsg = "";
				}
				break;
			
			
			default:
				strMsg = "";
				break;
		}
		
		// The foreground check comes after the text is built, so a background receipt is logged
		// but shows nothing.
		final Activity act = DTApplication.getInstance().getDtActivity();
		
		if (act == null || DTApplication.getInstance().isInBackground()) {
            return ;
        }
		
		CustomDialog.createWithNoteAndTwoButtons(act,
    			act.getString(AppResources.StringIds.warning),
    			strMsg,
    			null,
    			act.getString(AppResources.StringIds.devices_activate_receive_btn), new DialogInterface.OnClickListener() {
    				
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.dismiss();
    					// Leads to the "not me" dialog, where the user can deactivate this device.
    					showNotMeDialog();
    				}
    			},
    			act.getString(AppResources.StringIds.devices_activate_receive_btn_me), new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.dismiss();
    				}
    		});
		
	}
	
	/**
	 * The message content is not used. The server query refreshes the binding state instead.
	 */
	public static void handleBindEmailFromOtherDevice(DTMessage msg) {
		TZLog.i(logTag, "handleBindEmailmessageFormOtherDeivice msg " + msg.toString());
		
		TpClient.getInstance().queryBindedEmail(new DTQueryBindedEmailCmd());
	}
	
	
	
	/**
	 * Routes by message type, and unlisted types are ignored. msg must be non-null, because its
	 * type is read first.
	 */
	public static void dispatchMessage(DTMessage msg) {
		switch (msg.getMsgType()) {
			case 284:
			case 294:
			case 296:
				MessageHandler.handlePhoneNumberActivateMessage(msg);
				break;
			case 295:
			case 285:
				// 295 and 285 share one response: refetch the registered numbers from the server.
				TpClient.getInstance().queryRegistedPhoneNumber(new DTQueryRegistedPhoneNumberCmd());
				break;
			case 286:
				MessageHandler.handleUnbindSecondNumberMessage(msg);
				break;
			case 287:
				MessageHandler.handleDeactivateSecondPhoneMessage(msg);
				break;
			case 4097:
				MessageHandler.handleBindEmailFromOtherDevice(msg);
				break;
			case 4098:
				MessageHandler.handleUnbindEmailFromOtherDevice(msg);
				break;
			case 4099:
				MessageHandler.handleUnbindEmailNotificationToFollower(msg);
				break;
		}
	}
	
	/**
	 * 解绑Email之后其他同账号设备收到的消息
	 * @param msg
	 */
	public static void handleUnbindEmailFromOtherDevice(DTMessage msg) {
		// The values are read before updateDeviceId clears the email, so the log shows the state
		// before the unbind.
		final String primaryNumber = AppInfo.getInstance().getVoipNumber();
        final String secondNumber = AppInfo.getInstance().getLastMessage();
        final String activatedEmail = AppInfo.getInstance().getDeviceId();
        final int deviceCount = AppInfo.getInstance().getGender();
        
        TZLog.i(logTag, "handleUnbindEmailMessageFromOtherDevice msg " + msg.toString() + " primaryNumber " + primaryNumber
        		+ " secondNumber " + secondNumber + " activatedEmail " + activatedEmail + " deviceCount " + deviceCount);
        
        // Clears this device's stored email, the getDeviceId value, to match the unbind done
        // elsewhere.
        AppInfo.getInstance().updateDeviceId("");
        
        boolean hasPrimaryNumber = primaryNumber != null && !primaryNumber.isEmpty();
    	boolean hasDeviceCode = AppInfo.getInstance().getRegisterUrl() != null && !AppInfo.getInstance().getRegisterUrl().isEmpty();
    	
    	// Example: primary number null and register URL "" leave no other binding, so the quota
    	// becomes ModeConstants.modeTwo. A primary number of "555" leaves the quota unchanged.
    	if (!hasPrimaryNumber && !hasDeviceCode) {
    		AppInfo.getInstance().setQuota(ModeConstants.modeTwo);
    	}

		// Sent on every path, whether or not the quota changed.
		DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.EMAIL_UNBOUND));
        
	}
	
	/**
	 * 解绑Email成功之后，解绑之后需要通知好友
	 * @param msg
	 */
	public static void handleUnbindEmailNotificationToFollower(DTMessage msg) {
		
		TZLog.i(logTag, "handleUnbindEmailNotificationToFollowerMessage msg " + msg.toString());
		
		// Null and empty content are both rejected before parsing.
		if (msg.getContent() == null || msg.getContent().isEmpty()) {
			TZLog.e(logTag, "handleUnbindEmailNotificationToFollowerMessage msg conent is null");
			return;
		}
		
		try {
			// Each hash field may be null when the sender had no such value, and nulls pass
			// through to onFriendUnbindEmail. The sender id is parsed as a Long.
			UnbindEmailEntity unbindEmailEntity = new Gson().fromJson(msg.getContent(), UnbindEmailEntity.class);
			String primaryNumber = unbindEmailEntity.getFrist();
			String secondNumber = unbindEmailEntity.getSecond();
			String activatedEmail = unbindEmailEntity.getEmail();
			ContactManager.onFriendUnbindEmail(Long.valueOf(msg.getSenderId()), primaryNumber, secondNumber, activatedEmail);
	    } catch (JsonSyntaxException e) {
			TZLog.e(logTag, "handleUnbindEmailNotificationToFollowerMessage parse json exception");
	    }
		
	}
}
