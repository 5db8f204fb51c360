package me.elrania.app.im.tp;

import app.restcall.CommonRestCallManager;
import app.telos.galderia.RateResponseCallback;
import app.util.AppStorage;
import app.analytics.AnalyticsLogger;
import app.deviceconfig.DeviceConfigManager;
import app.invite.InviteUtil;
import me.elrania.app.im.datatype.DTAntiClientInfoCmd;
import me.elrania.app.im.datatype.DTAntiFraudDataCmd;
import me.elrania.app.im.datatype.DTBlockUserCmd;
import me.elrania.app.im.datatype.DTCheckGoogleVoiceNumberCmd;
import me.elrania.app.im.datatype.DTGPVerifyPurchaseDataCmd;
import me.elrania.app.im.datatype.DTGetAdListCmd;
import me.elrania.app.im.datatype.DTGetGroupServiceCmd;
import me.elrania.app.im.datatype.DTGetMyBalanceCmd;
import me.elrania.app.im.datatype.DTGetOWTipConfigCmd;
import me.elrania.app.im.datatype.DTSetGroupBackgroudImageUrlCmd;
import me.elrania.app.im.datatype.DTSetPresenceCmd;
import me.elrania.app.im.datatype.DTSetPushNotificationSettingCmd;
import me.elrania.app.im.datatype.DTSetSpaceUrlCmd;
import me.elrania.app.im.datatype.DTSetupBuddyPairCmd;
import me.elrania.app.im.datatype.DTSetupPasswordCmd;
import me.elrania.app.im.datatype.DTShareElraniaToSocialCmd;
import me.elrania.app.im.datatype.DTUnbindFacebookAccountCmd;
import me.elrania.app.im.datatype.DTUnregisterEmailCmd;
import me.elrania.app.im.datatype.DTUnregisterSecondPhoneNumberCmd;
import me.elrania.app.im.datatype.DTUpdateClientLinkCmd;
import me.elrania.app.im.datatype.DTUpdateContactName;
import me.elrania.app.im.datatype.DTUpdateFriendName;
import me.elrania.app.im.datatype.DTUpdateGroupHdImageCmd;
import me.elrania.app.im.datatype.DTUpdateGroupNameCmd;
import me.elrania.app.im.datatype.DTUpdateGroupUsersCmd;
import me.elrania.app.im.datatype.DTUpdateMemberAddUserSettingCmd;
import me.elrania.app.im.datatype.DTUpdateMyHeadImgCmd;
import me.elrania.app.im.datatype.DTUpdateMyNotificationSettingCmd;
import me.elrania.app.im.datatype.DTUpdateSocialContactsCmd;
import me.elrania.app.im.datatype.DTUpdateSystemContactsCmd;
import me.elrania.app.im.datatype.DTUpdateUserHdImageCmd;
import me.elrania.app.im.datatype.DTUploadCallAndSmsRecordsCmd;
import me.elrania.app.im.datatype.DTUploadClickedOfferCmd;
import me.elrania.app.im.datatype.DTUploadCompletedOffersCmd;
import me.elrania.app.im.datatype.DTUploadContactDataCmd;
import me.elrania.app.im.datatype.DTUploadLocalLorviLorListCmd;
import me.elrania.app.im.datatype.DTUploadMyProfileCmd;
import me.elrania.app.im.datatype.DTVerifyAccessCodeCmd;
import me.elrania.app.im.datatype.SetUserSettingCmd;
import me.elrania.app.im.util.DTTimer;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTActivateAccountKitResponse;
import me.syvovik.app.im.datatype.DTActivateWeChatResponse;
import me.syvovik.app.im.datatype.DTGetPurchaseQuotaCmd;
import me.syvovik.app.im.datatype.DTNotifyAlTZPayPurchaseResultResponse;
import me.syvovik.app.im.datatype.DTOrderPrivateNumberResponse;
import me.syvovik.app.im.datatype.DTOrderVoicemailResponse;
import me.syvovik.app.im.datatype.DTQueryAlTZPayOrderResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.tp.TpClientForJNI;
import me.syvovik.im.core.connect.NetworkMonitor;

/**
 * En: Wrap JNI module call, provides Java call interface
 * Cn: 映射JNI模块调用，为java提供调用接口
 */
public class TpClient  implements DTTimer.OnTimerListener, TpClientForJNI.Callback
{
    /** 日志输出标志 */
    public static String tag = "TpClient";

    /**
     * Static. Holds the mode from the last successful setCallInfo, 1 for JNI and 0 for native. It
     * stays 0 until a call succeeds.
     */
    public static int mAudioMethodMode;
    /**
     * Every nativeRestCall in this class passes this instance's getmPtr() handle as the target
     * client.
     */
    public TpClientForJNI tpClientJNI = TpClientForJNI.INSTANCE;
    public static RateResponseCallback mTelosInterface;


    public void verifyGPPurchaseData(DTGPVerifyPurchaseDataCmd cmd) {
        //验证购买票据
        CommonRestCallManager.sendCommonRestCall(4, cmd);
    }

    /**
     * Picks mode 1 (JNI) or 0 (native) from checkUseJNI, picks a sample rate, and passes both to
     * the native layer with a log directory.
     */
    public void setCallInfo() {

        int tempMode = 0;

        if(true == checkUseJNI()){
        	//use JNI
            tempMode = 1;
            TZLog.i(tag, "TpClient setCallInfo, JNI mode, tempMode:" + tempMode);
        }else{
        	//use native code
            tempMode = 0;
            TZLog.i(tag, "TpClient setCallInfo, Native mode, mAudioMethodMode:" + tempMode);
        }
        // Defaults to 16000 Hz. Only when the device config asks for 44k is the value from
        // getOutputSampleRate used instead.
        int sampleRate = 16000;
        if (DeviceConfigManager.getInstance().isUse44kSampleRate()) {
            sampleRate = DeviceConfigManager.getInstance().getOutputSampleRate();
        }
        TZLog.i(tag, "setCallInfo sample rate = " + sampleRate);
        int staticNoiseLimit = DeviceConfigManager.getInstance().getRudpPriorToTcp();
        TZLog.i(tag, "setCallInfo static noise limit = " + staticNoiseLimit);
        // The log path is rootPath with "log" appended directly; no separator is inserted.
        int result = tpClientJNI.nativeSetCallInfo(AppStorage.rootPath + "log", tempMode, sampleRate, staticNoiseLimit);

        // mAudioMethodMode changes only on a zero result. On any other result it keeps its
        // previous value, even though the native side was given tempMode.
        if(result == 0 ){

            TZLog.i(tag,"TpClient setCallInfo success! tempMode:"+tempMode +",result:"+result);

            mAudioMethodMode = tempMode;
        }else{
            TZLog.e(tag,"TpClient setCallInfo Error! tempMode:"+tempMode +",result:"+result);
        }
    }

    public void setClientMcsRUDPEnabled(boolean enabled) {
        TpClientForJNI.nativeSetClientMcsRUDPEnabled(tpClientJNI.getmPtr(), enabled);
    }

    public void setClientSecureSocketEnabled(boolean enabled) {
        tpClientJNI.nativeSetClientSecureSocketEnabled(tpClientJNI.getmPtr(), enabled);
    }

    public void setSocketAntiDPIEnabled(boolean enabled) {
        tpClientJNI.nativeSetSocketAntiDPIEnabled(tpClientJNI.getmPtr(), enabled);
    }

    public final void setDeviceAudioMode() {
        // This call sits outside the try block, so an exception from it ends this method before
        // any transport option is set.
        setCallInfo();

        boolean isRupEnabled = DeviceConfigManager.getInstance().isRudpEnabled();
        boolean isClientSecureSocketEnabled = DeviceConfigManager.getInstance().isSocketSecureEnabled();
        boolean antiDPIEnabled =  DeviceConfigManager.getInstance().isAntiDPIEnabled();

        TZLog.i(tag, "TpClient setCallInfo isRupEnabled = " + isRupEnabled + " isClientSecureSocketEnabled = " + isClientSecureSocketEnabled + " antiDPIEnabled = " + antiDPIEnabled);

        // Any Throwable from the native setters is swallowed. The calls run in order, so a failure
        // stops the ones after it. If the anti-DPI setter throws, the secure-socket setting is
        // never applied.
        try {
            // RUDP is only configured when not on mobile data
            if (!NetworkMonitor.Companion.getInstance().isMobileDataEnabled()) {
                TZLog.i(tag, "setDeviceAudioMode set rudp " + isRupEnabled);
                setClientMcsRUDPEnabled(isRupEnabled);
            }
            setSocketAntiDPIEnabled(antiDPIEnabled);
            setClientSecureSocketEnabled(isClientSecureSocketEnabled);
        } catch (Throwable e) {
        }
    }

    public final void setLogPath(String logpath) {
        tpClientJNI.nativeSetLogPath(logpath);
    }

    public final void setRootDir(String filepath) {
        tpClientJNI.nativeSetRootDocumentDir(filepath);
    }

    public void setMyInfo(String userId, String deviceId, String token, long elraniaId) {
        tpClientJNI.nativeSetMyInfo(tpClientJNI.getmPtr(), userId, deviceId, token, elraniaId);
    }

    public void setPresence(int presenceStatus, String presenceMessage) {
        DTSetPresenceCmd cmd = new DTSetPresenceCmd();
        cmd.presenceStatus = presenceStatus;
        cmd.presenceMessage = presenceMessage;
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 562, cmd);
    }

    public final void setPushNotificationSetting(DTSetPushNotificationSettingCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1028, cmd);
    }

    public void setSpaceUrl(DTSetSpaceUrlCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(701, cmd);
    }

    /**
     * Stored in a static field, so the callback is shared by every TpClient and the last caller
     * wins.
     */
    public void setTelosInterface(RateResponseCallback telosInterface) {
        TpClient.mTelosInterface = telosInterface;
    }

    public final void shareElraniaToSocial(DTShareElraniaToSocialCmd cmd) {
        // The analytics event is logged before the request is handed off, so it is recorded
        // whatever happens to the request. The action is the share type name plus
        // "_share_to_social"; a name "x" gives "x_share_to_social".
        String prefix = InviteUtil.getShareTypeName(cmd.shareType) + "_";
        AnalyticsLogger.getInstance().logEventFull("invite_friends", prefix + "share_to_social", null, 0L);
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1288, cmd);
    }

    public final void unBlockUser(DTBlockUserCmd cmd) {
        TZLog.i(tag, "block user friendUserId = " + cmd.friendUserId);
        // Overwrites whatever newVersionFlg the caller set, so every unblock request goes out with
        // 2.
        cmd.newVersionFlg = 2;
        CommonRestCallManager.sendCommonRestCall(305, cmd);
    }

    /**
     * The int parameter tag shadows the static tag field here, so the command tag is the caller's
     * value, not the log tag string.
     */
    public final void uploadContactData(int tag, int cookie, String contactData) {
        //上传通讯录
        DTUploadContactDataCmd cmd = new DTUploadContactDataCmd();
        cmd.setCommandCookie(cookie);
        cmd.setCommandTag(tag);
        cmd.contactData = contactData;

        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 536, cmd);
    }

    public final void checkGoogleVoiceNumber(int tag, int cookie, String number) {
        //检查号码
        DTCheckGoogleVoiceNumberCmd cmd = new DTCheckGoogleVoiceNumberCmd();
        cmd.setCommandCookie(cookie);
        cmd.setCommandTag(tag);
        cmd.phoneNumber = number;
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 548, cmd);
    }

    public final void setupBuddyPair(DTSetupBuddyPairCmd cmd) {
        //设置辅助号码
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 529, cmd);
    }

    public final void verifyAccessCode(DTVerifyAccessCodeCmd cmd) {
        //验证邀请码
        CommonRestCallManager.sendCommonRestCall(203, cmd);

    }

    public final void setupPassword(DTSetupPasswordCmd cmd) {
        //设置密码
        CommonRestCallManager.sendCommonRestCall(200, cmd);
    }
    
    public final void unregisterSecondPhoneNumber(DTUnregisterSecondPhoneNumberCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 526, cmd);
    }
    
    public final void updateDeviceAppVersion(DTRestCallBase cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 783, cmd);
    }

    public final void unbindFacebookAccount(DTUnbindFacebookAccountCmd cmd) {
        //解除facebook号码绑定关系
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 554, cmd);
    }
    
    public final void unregisterEmail(DTUnregisterEmailCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 782, cmd);
        
    }

    public final void updateContactName(DTUpdateContactName cmd) {
        //更新朋友号码名字
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 520, cmd);
    }

    public final void updateFriendName(DTUpdateFriendName cmd) {
        //修改朋友名字
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 522, cmd);
    }
    
    public final void updateMyNotificationSetting(DTUpdateMyNotificationSettingCmd cmd) {
        //更新通知设置
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 523, cmd);
    }

    public final void updateMyHeadImg(DTUpdateMyHeadImgCmd cmd) {
        //更新用户头像
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 514, cmd);
    }

    public final void updateGroupName(DTUpdateGroupNameCmd cmd) {
        //修改群组名字
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 268, cmd);
    }

    public final void updateGroupUsers(DTUpdateGroupUsersCmd cmd) {
        //修改群组用户
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 269, cmd);
    }

    public final void uploadMyProfile(DTUploadMyProfileCmd cmd) {
        //上传用户信息
        String fullname = cmd.myProfile.getFullName();
        
        // cmd.myProfile is dereferenced before any check, so it must be non-null even when the
        // name later turns out to be empty.
        TZLog.d(tag, "uploadMyprofile fullname is " + fullname);
        
        TZLog.d(tag, "uploadMyprofile facebook is " + cmd.myProfile.facebookName);
        // "".endsWith(fullname) is true only when fullname is empty, so together with the null
        // check a missing or empty name drops the upload; no request is sent.
        if (fullname == null || "".endsWith(fullname)) {
            return;
        }
        
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 274, cmd);

    }

    public void uploadClientInfo(DTAntiClientInfoCmd cmd) {
        // 终端用户对反欺诈信息上传。
        CommonRestCallManager.sendCommonRestCall(9, cmd);
    }

    public final void uploadCallAndSmsRecords(DTUploadCallAndSmsRecordsCmd cmd) {

       CommonRestCallManager.sendCommonRestCall(400, cmd);
    }
    
    public final void updateClientLink(DTUpdateClientLinkCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(401, cmd);
    }
    
	  
    public final void getPaypalPurchaseQuota() {
        TZLog.i(tag, "getPaypalPurchaseQuota");

        DTGetPurchaseQuotaCmd cmd = new DTGetPurchaseQuotaCmd();
        cmd.setCommandTag(6);
        cmd.types.add(6);//取6为paypal

        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 546, cmd);
        
    }

    public void getGroupService(DTGetGroupServiceCmd cmd) {
        // 获取群套餐信息
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 558, cmd);
    }

    public final void getMyBalance(DTGetMyBalanceCmd cmd) {
        TZLog.i(tag, "getMyBalance ");
        AnalyticsLogger.getInstance().logEventFull("cloud_front", "balance_start_request", null, 0L);
        CommonRestCallManager.sendCommonRestCall(104, cmd);
    }
    
    public final void getAdList(String countryCode, int cookie) {
        TZLog.i(tag, "getAdList() ");
        DTGetAdListCmd cmd = new DTGetAdListCmd();

        cmd.countryCode = countryCode;        
        cmd.clientVersion = DtUtil.getAppVersionName();

        boolean bVPNConnected = DtUtil.checkVPNConnectionByNetworkInterface();
        // The command sends 1 when a VPN interface is detected, otherwise 0.
        if (bVPNConnected) {
            cmd.vpnConnected = 1;
        } else {
            cmd.vpnConnected = 0;
        }
        
        // Only the cookie is set; the command tag keeps the command's default.
        cmd.setCommandCookie(cookie);
        
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 788, cmd);
    }
    
    
    
    public final void uploadLocalLorviLorList(DTUploadLocalLorviLorListCmd cmd) {
    	tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2081, cmd);
    }
    
    public final void uploadClickedOffer(DTUploadClickedOfferCmd cmd) {
    	tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2082, cmd);
    }
    
    public final void uploadCompletedOffers(DTUploadCompletedOffersCmd cmd) {
    	tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2083, cmd);
    }

    public final void updateSystemContacts(DTUpdateSystemContactsCmd cmd ) {
        //修改系统通讯录
        TZLog.i(tag, "updateSystemContacts " );
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 273, cmd);
    }
 
    
    public final void updateSocialContacts(DTUpdateSocialContactsCmd cmd ) {
        //修改social通讯录
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 272, cmd);
    }
    
    
    public final void getOfferWallTipConfig(DTGetOWTipConfigCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 555, cmd);
    }
    
    
    public final void uploadAntiFraudData(DTAntiFraudDataCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(8, cmd);
    }
    
   
    
    public final void updateUserHdImage(DTUpdateUserHdImageCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(302, cmd);
    }
    
    public final void updateGroupHdImage(DTUpdateGroupHdImageCmd cmd) {
        CommonRestCallManager.sendCommonRestCall(301, cmd);
    }
    
    public void setGroupBackgrounImageUrl(DTSetGroupBackgroudImageUrlCmd cmd) {
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 564, cmd);
    }
    
    public void setUserSetting(SetUserSettingCmd cmd) {
        // The network id comes from TpClient.getInstance(), not from this object, and it
        // overwrites any networkId already set on cmd.
        cmd.networkId = TpClient.getInstance().getNetworkID();
        CommonRestCallManager.sendCommonRestCall(653, cmd);
    }
    
    /**
     * Convenience form that sends the command with cookie and tag both 0.
     */
    public void updateGroupMemberAddUserSetting(long groupId, boolean disabled) {
        updateGroupMemberAddUserSetting(0, 0, groupId, disabled);
    }

    /**
     * tag is the caller's int here, shadowing the static log tag field.
     */
    public final void updateGroupMemberAddUserSetting(int cookie, int tag, long groupId, boolean memberAddUserDisabled) {
        DTUpdateMemberAddUserSettingCmd cmd = new DTUpdateMemberAddUserSettingCmd();
        cmd.setCommandCookie(cookie);
        cmd.setCommandTag(tag);
        cmd.groupId = groupId;
        cmd.memberAddUserDisabled = memberAddUserDisabled;
        tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 547, cmd);
    }

    /**
     * Does nothing; network type changes passed here are ignored.
     */
    public final void changeNetworkType(int networkType, int networkSubtype) {
    }

    /**
     * This and the callbacks below have empty bodies, so these responses and the connect and
     * disconnect events are dropped by this class.
     */
    @Override
    public void onActivationWeChatResponse(DTActivateWeChatResponse response) {
    }

    @Override
    public void onQueryAlTZPayOrderResponse(DTQueryAlTZPayOrderResponse response) {
    }

    @Override
    public void onNotifyAlTZPayPurchaseResultResponse(DTNotifyAlTZPayPurchaseResultResponse response) {
    }

    @Override
    public void onActivationAccountKitResponse(DTActivateAccountKitResponse response) {
    }

    @Override
    public final void onClientConnected(long nNetworkID, int nClientStatus, long nUserID, int nServerID, String sServerIP, int nPort) {
    }

    @Override
    public final void onClientDisconnected(int nClientStatus) {
    }

    @Override
    public final void onOrderVoicemailResponse(DTOrderVoicemailResponse response) {
    }

    @Override
    public final void onOrderPrivateNumberResponse(DTOrderPrivateNumberResponse response) {
    }

    @Override
    public final void onGetDoDailyCheckinResponse(me.syvovik.app.im.datatype.DTGetDoDailyCheckinResponse cmd) {

    }
}
