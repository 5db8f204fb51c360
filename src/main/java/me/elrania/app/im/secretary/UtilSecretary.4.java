package me.elrania.app.im.secretary;

import android.app.Activity;

import app.analytics.AnalyticsLogger;
import app.analytics.EventTracker;
import app.billing3.InteTopupManager;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.DbWriteThread;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.core.AppInfo;
import app.core.BossPushManager;
import app.core.TransferGVManager;
import app.galderia.GaldeRiaDataManager;
import app.galderia.GaldeRiaDbUtil;
import app.galderia.GaldeRiaNumberManager;
import app.lorvilor.AdTypeChecker;
import app.lorvilor.LorviLorManager;
import app.tips.TipsUtil;
import app.util.LocalInfoPrefs;

import java.util.ArrayList;
import me.elrania.app.im.activity.ConferenceRemindListActivity;
import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.datatype.BossPushInfo;
import me.elrania.app.im.datatype.DTDelWebOfflineMessageByTimeCmd;
import me.elrania.app.im.datatype.DTGetPrivateNumberListCmd;
import me.elrania.app.im.datatype.DTQueryBindedEmailCmd;
import me.elrania.app.im.datatype.DTQueryRegistedPhoneNumberCmd;
import me.elrania.app.im.datatype.conference.ConferenceNotifycation;
import me.elrania.app.im.intetopup.InteTopupPromotion;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.VPNChecker;
import me.syvovik.app.im.datatype.DTGetWebOfflineMessageResponse;
import me.syvovik.app.im.datatype.DtWebMessage;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns web offline messages from the server into local messages and routes them to conversations.
 */
public class UtilSecretary {
    /**
     * Set by the first 2201 message and not cleared anywhere in this class. While it stays true,
     * later 2201 messages only log and do not query the registered phone number again.
     */
    public static boolean isChangePhoneNotified = false;

    /**
     * Handles one batch in order. Each web message type is mapped to a local message type, the
     * side effects for that type run, and the result is stored; the batch is then deleted on the
     * server. A message can be dropped with continue at several points. 2201 and 2202 only trigger
     * queries and are never stored as messages.
     */
    public static void handleGetWebofflineMessage(DTGetWebOfflineMessageResponse response) {
        ArrayList<DtWebMessage> listWebOfflineMessage = response.aOfflineMessagse;

        if (listWebOfflineMessage == null) {
            TZLog.i("UtilSecretary", "response.getaOfflineMessagse() ==null");
            return;
        }

        // The newest timestamp is recorded before any message can be skipped, so messages dropped
        // with continue further down still fall under the server-side delete at the end. With an
        // empty list it stays 0.
        long timestamp = 0;
        for (DtWebMessage dtWebMessage : listWebOfflineMessage) {
            TZLog.i("UtilSecretary", "handleGetWebofflineMessage webMsgType = " + dtWebMessage.msgType + " senderId = " + dtWebMessage.msgSenderID + " msgId " + dtWebMessage.msgId);
            TZLog.i("UtilSecretary", "handleGetWebofflineMessage content = " + dtWebMessage.msgContent + " metaData = " + dtWebMessage.msgMeta);

            if (dtWebMessage.msgTimeStamp > timestamp) {
                timestamp = dtWebMessage.msgTimeStamp;
            }

            DTMessage dtMessage = new DTMessage();
            dtMessage.setMsgId("" + dtWebMessage.msgId);
            dtMessage.setMsgFlag(16);

            String msgContent = dtWebMessage.msgContent;

            switch (dtWebMessage.msgType) {
                case 180:
                    dtMessage.setMsgType(535);
                    TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
                    break;

                case 182:
                    // 182 and 183 are labelled only when the number in the content is one of the
                    // user's private numbers. Otherwise the message keeps whatever type DTMessage
                    // starts with.
                    if (GaldeRiaNumberManager.getInstance().getGaldeRiaItemByNumber(dtWebMessage.msgContent) != null) {
                        dtMessage.setMsgType(538);
                    }
                    break;
                case 183:
                    if (GaldeRiaNumberManager.getInstance().getGaldeRiaItemByNumber(dtWebMessage.msgContent) != null) {
                        dtMessage.setMsgType(539);
                    }
                    break;
                case 190:
                    //If private number is default phone number, then need reset to callerId
                    dtMessage.setMsgType(534);
                    TZLog.d("UtilSecretary", "phone number expired phone number = " + dtWebMessage.msgContent);
                    String number = dtWebMessage.msgContent;
                    // Only an expiring number that is also the caller id needs the default reset.
                    // The number list is refreshed in either case.
                    if (AppInfo.getInstance().getCallerId().equals(number)) {
                        GaldeRiaDataManager.getInstance().resetDefaultNumber(number);
                    }

                    TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());

                    break;
                case 181:
                    TZLog.d("UtilSecretary", "handleGetWebofflineMessage, 181");
                    AnalyticsLogger.getInstance().logEventWithDetails("boss_push_181", "boss_push_181_offline_msg", null, 0);
                    BossPushInfo bossPushInfo = BossPushManager.getInstance().getBossPushInfoByWebMessage(dtWebMessage);
                    // Without parsed push info the message is skipped entirely. Its timestamp
                    // already counts toward the delete.
                    if(bossPushInfo==null){
                        continue;
                    }
                    if (bossPushInfo.schemaType == 1) {
                        dtMessage.setMsgType(1811);
                        if (bossPushInfo.action == 42) { //update operation
                            BossPushManager.getInstance().handleAppUpdate(bossPushInfo);
                        }
                    } else if (bossPushInfo.schemaType == 3) {
                        dtMessage.setMsgType(1813);
                    } else if (bossPushInfo.schemaType == 4) {

                        dtMessage.setMsgType(1814);
                        BossPushManager.getInstance().showPromotionDialog(bossPushInfo);

                    } else if (bossPushInfo.schemaType == 5) {
                        // Channels other than 1 and 2 leave the message type unset.
                        if (bossPushInfo.channel == 1) {
                            dtMessage.setMsgType(1048607);
                            String gCData = TipsUtil.getInstance().toContentJson(bossPushInfo);
                            dtMessage.setContent(gCData);
                            TZLog.i("UtilSecretary", "schemaType 5 " + "channel how to earn " + "msgContent:" + gCData);
                        } else if (bossPushInfo.channel == 2) {
                            dtMessage.setMsgType(1048606);
                            String gCData = TipsUtil.getInstance().toContentJson(bossPushInfo);
                            dtMessage.setContent(gCData);
                            TZLog.i("UtilSecretary", "schemaType 5 " + "channel how to use " + "msgContent:" + gCData);

                        }
                    }
                    break;


                // For 201 to 206, the handler call and the message type apply only when
                // isCurrentGoogleVoice accepts the content. Any other content changes nothing
                // here.
                case 201:
                    if (isCurrentGoogleVoice(msgContent)) {
                        TransferGVManager.getInstance().handlePortCompleted();
                        dtMessage.setMsgType(317);
                    }
                    break;
                case 202:
                    if (isCurrentGoogleVoice(msgContent)) {
                        TransferGVManager.getInstance().handlePortFailed();
                        dtMessage.setMsgType(318);
                    }
                    break;
                case 203:
                    if (isCurrentGoogleVoice(msgContent)) {
                        TransferGVManager.getInstance().handleSuspend();
                        dtMessage.setMsgType(319);
                    }

                    break;
                case 204:
                    if (isCurrentGoogleVoice(msgContent)) {
                        TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
                        AppInfo.getInstance().setBannerUrl(null);
                        dtMessage.setMsgType(320);
                    }
                    break;
                case 205:
                    if (isCurrentGoogleVoice(msgContent)) {
                        dtMessage.setMsgType(321);
                    }
                    break;
                case 206:
                    // the number is carried in the title when there is one
                    if (dtWebMessage.msgTitle != null) {
                        msgContent = dtWebMessage.msgTitle;
                    }

                    if (isCurrentGoogleVoice(msgContent)) {
                        TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());

                        dtMessage.setMsgType(324);
                    }
                    break;
                case 207:
                    dtMessage.setMsgType(1048580);
                    break;
                case 208:
                    dtMessage.setMsgType(1048581);
                    break;
                case 209:
                    dtMessage.setMsgType(10026);
                    break;
                case 210:
                    dtMessage.setMsgType(1048582);
                    break;
                case 186:
                    dtMessage.setMsgType(595);
                    break;
                case 187:
                    dtMessage.setMsgType(596);
                    break;
                case 2009:
                    dtMessage.setMsgType(540);
                    break;
                case 2101:
                    dtMessage.setMsgType(1048583);
                    break;
                case 2102:
                    dtMessage.setMsgType(1048584);
                    break;
                case 2103:
                    dtMessage.setMsgType(1048585);
                    break;
                case 2104:
                    TZLog.d("UtilSecretary", "deducted credits keep free private phonenum: content = " + dtWebMessage.msgContent);
                    dtMessage.setMsgType(10027);
                    break;
                case 2105:
                    dtMessage.setMsgType(1048592);
                    break;
                case 2106:
                    dtMessage.setMsgType(1048593);
                    break;
                case 2107:
                    dtMessage.setMsgType(1048594);
                    break;
                case 2108:
                    dtMessage.setMsgType(1048595);
                    break;
                case 2109:
                    dtMessage.setMsgType(1048596);
                    break;
                case 2110:
                    dtMessage.setMsgType(1048597);
                    break;
                case 2111:
                    dtMessage.setMsgType(1048603);
                    break;
                case 2112:
                    dtMessage.setMsgType(1048604);
                    break;
                case 2113:
                    dtMessage.setMsgType(1048605);
                    break;

                // these keep the web message type as message type
                case 199:
                case 2301:
                case 2302:
                case 2303:
                case 2304:
                case 5000:
                case 5001:
                case 5100:
                case 5101:
                case 5102:
                case 5103:
                case 5104:
                case 5105:
                case 5106:
                case 5201:
                case 5203:
                case 5300:
                case 5301:
                case 5302:
                case 5400:
                    dtMessage.setMsgType(dtWebMessage.msgType);
                    break;

                case 2211:
                    dtMessage.setMsgType(1048611);
                    InteTopupManager.getInstance().requestChargeHistory();
                    break;
                case 2212:
                    dtMessage.setMsgType(1048612);
                    InteTopupManager.getInstance().requestChargeHistory();
                    break;
                case 2213:
                    // Parse errors in the content or in single entries are swallowed. The
                    // promotion message type is set only when at least one entry yields a
                    // promotion.
                    JSONArray proms = null;
                    try {
                        JSONObject contentObj = new JSONObject(msgContent);
                        proms = contentObj.optJSONArray("proms");
                    } catch (Exception e) {
                    }

                    if (proms != null && proms.length() > 0) {
                        ArrayList<InteTopupPromotion> promList = new ArrayList<InteTopupPromotion>();
                        for (int i = 0; i < proms.length(); i++) {
                            InteTopupPromotion prom = null;
                            try {
                                JSONObject promObj = proms.getJSONObject(i);
                                prom = InteTopupPromotion.fromJSONObject(promObj);
                            } catch (Exception e) {
                            }

                            if (prom != null) {
                                promList.add(prom);
                            }
                        }

                        if (promList.size() > 0) {
                            dtMessage.setMsgType(1048613);
                        }
                    }

                    break;

                case 2501:
                case 2502:
                case 2503:
                case 2504:
                case 2505:
                case 2506:
                case 2507:
                case 2508:
                case 2509:
                case 2510:
                    dtMessage.setMsgType(getConferenceMessageType(dtWebMessage));
                    break;

                case 2511:
                case 2512:
                case 2513:
                    dtMessage.setMsgType(dtWebMessage.msgType);
                    // A missing conferenceId throws, and the catch below means no notification is
                    // stored, even though the message type is already set. The notification type
                    // is set only when the key that matches msgType is present and not null.
                    try {
                        ConferenceNotifycation notification = new ConferenceNotifycation();
                        JSONObject jsonObject = new JSONObject(dtWebMessage.msgContent);
                        notification.conferenceId = jsonObject.getString("conferenceId");
                        if (!jsonObject.isNull("phoneNumber") && dtWebMessage.msgType == 2511) {
                            notification.phoneNum = jsonObject.getString("phoneNumber");
                            notification.type = 2;
                        } else if (!jsonObject.isNull("Email") && dtWebMessage.msgType == 2512) {
                            notification.email = jsonObject.getString("Email");
                            notification.type = 3;
                        } else if (!jsonObject.isNull("UserId") && dtWebMessage.msgType == 2513) {
                            notification.userId = jsonObject.getString("UserId");
                            notification.type = 1;
                        }
                        // Once the row is inserted, every open remind list activity reloads so it
                        // shows the new entry.
                        DatabaseHelper.getInstance().insertConferenceNotification(notification, new DatabaseHelper.OnInsertListener() {
                            @Override
                            public void onFinishInsert() {
                                for (Activity activity : DTActivity.getActivityList()) {
                                    if (activity instanceof ConferenceRemindListActivity) {
                                        ((ConferenceRemindListActivity) activity).refreshRemindList();
                                    }
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 2201: {
                    TZLog.d("UtilSecretary", "receive bind phone changed message");
                    // Only the first bind-phone change triggers the query; see
                    // isChangePhoneNotified.
                    if (!isChangePhoneNotified) {
                        isChangePhoneNotified = true;
                        TpClient.getInstance().queryRegistedPhoneNumber(new DTQueryRegistedPhoneNumberCmd());
                    }

                }
                break;

                case 2202: {
                    TZLog.d("UtilSecretary", "receive bind email changed message");
                    TpClient.getInstance().queryBindedEmail(new DTQueryBindedEmailCmd());
                }
                break;


                default:
                    JSONObject metaObj;
                    int msgType = 0;
                    boolean isMsgTypeError = false;

                    switch (dtWebMessage.msgType) {
                        case 2604:
                            AnalyticsLogger.getInstance().logEventFull("port_out", "received_port_out_request", null, 0);
                            dtMessage.setMsgType(1048633);
                            break;
                        case 2601:
                            String portOutNumber = null;
                            try {
                                metaObj = new JSONObject(dtWebMessage.msgContent);
                                portOutNumber = metaObj.optString("portoutNumber");
                            } catch (Exception e) {
                            }

                            if (!l.a.a.a.e_2.g(portOutNumber)) {
                                AnalyticsLogger.getInstance().logEventFull("port_out", "number_port_out_success", portOutNumber, 0);

                                GaldeRiaItemOfMine galdeRiaNumber = GaldeRiaNumberManager.getInstance().getGaldeRiaItemByNumber(portOutNumber);

                                // A port-out for a number that is not in the user's list gets no
                                // message type from this branch.
                                if (galdeRiaNumber != null) {
                                    TZLog.i("UtilSecretary", "handleGetWebofflineMessage, 2601, number:" + galdeRiaNumber.phoneNumber + ", portedout:" + galdeRiaNumber.portouted);
                                    // Only the first port-out notice for a number saves the flag
                                    // and refreshes the list. Repeat notices still get message
                                    // type 1048630.
                                    if (!galdeRiaNumber.portouted) {
                                        galdeRiaNumber.portouted = true;

                                        ArrayList<GaldeRiaItemOfMine> portOuts = new ArrayList<GaldeRiaItemOfMine>();

                                        portOuts.add(galdeRiaNumber);

                                        GaldeRiaDbUtil.saveGaldeRiaList(portOuts);

                                        DbWriteThread.getInstance().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
                                            }
                                        });
                                    }

                                    dtMessage.setMsgType(1048630);
                                }
                            }

                            break;
                        case 2602:
                            AnalyticsLogger.getInstance().logEventFull("port_out", "port_out_failed_no_balance", null, 0);
                            dtMessage.setMsgType(1048631);
                            break;
                        case 2603:
                            AnalyticsLogger.getInstance().logEventFull("port_out", "port_out_failed_information_invalid", null, 0);
                            dtMessage.setMsgType(1048632);
                            break;
                        case 2605:
                            AnalyticsLogger.getInstance().logEventFull("port_out", "port_out_expired", null, 0);
                            dtMessage.setMsgType(1048634);
                            break;
                        default:
                            // the message type is taken from the "k1" field of the metadata
                            String metaData = dtWebMessage.msgMeta;
                            // Empty metadata gives no way to pick a type, so the message is
                            // skipped.
                            if (metaData.length() == 0) {
                                TZLog.w("UtilSecretary", "msg content format error.msg: " + dtMessage.getMsgId());
                                continue;
                            }

                            TZLog.d("UtilSecretary", "metadata=" + metaData);
                            // The message counts as unsupported until k1 parses to a nonzero int.
                            // A missing key, a non-integer value or a k1 of 0 leaves the flag set
                            // and drops the message. For example, metadata {"k1":531} gives
                            // message type 531, which later triggers the balance request.
                            isMsgTypeError = true;

                            try {
                                metaObj = new JSONObject(metaData);
                                msgType = metaObj.getInt("k1");
                            } catch (JSONException e1) {
                                TZLog.e("UtilSecretary", l.a.a.a.h.a.l(e1));
                            }

                            if (msgType != 0) {
                                isMsgTypeError = false;
                                dtMessage.setMsgType(msgType);
                            }

                            if (isMsgTypeError) {
                                TZLog.w("UtilSecretary", "push msg type: " + dtWebMessage.msgType + " is not support.");
                                continue;
                            }
                    }
                    break;
            }

            // bind phone and bind email changes are not stored as messages
            if (dtWebMessage.msgType != 2202 &&
                    dtWebMessage.msgType != 2201) {

                // New credits (531), send love (540) and call recording renewal (1048603) all
                // refresh the balance.
                if (dtMessage.getMsgType() == 531) {
                    TZLog.i("UtilSecretary", "handleGetWebofflineMessage, receive new credits, msgType 531, request balance.");
                    TpClient.getInstance().getMyBalance();
                }else if (dtMessage.getMsgType() == 540) {
                    TZLog.i("UtilSecretary", "handleGetWebofflineMessage, receive new credits, msgType send love, request balance.");
                    TpClient.getInstance().getMyBalance();

                } else if (dtMessage.getMsgType() == 532) {
                    TZLog.i("UtilSecretary", "Completed offer notify " + "meta = " + dtWebMessage.msgMeta + " msgTimeStamp = " + dtWebMessage.msgTimeStamp);
                    AppInfo.getInstance().setAutoLogin(true);

                    //reset polling interval
                    if (AppInfo.getInstance().getPollInterval() < 1) {
                        AppInfo.getInstance().setPollInterval(1);
                        LocalInfoPrefs.saveFeeTypeKey();
                    }

                    CompleteOfferData completeOfferData = UtilSecretary.getCompleteOfferData(dtWebMessage.msgMeta);
                    if (completeOfferData != null) {
                        completeOfferData.setCompleteTime(dtWebMessage.msgTimeStamp);
                        EventTracker.getInstance().logFloatEvent("earn-credit", EventTracker.toRatio(completeOfferData.getBc()));
                        TZLog.i("AppFlyer", "EVENT_EARN_CREDITS_BY_OFFER price =" + EventTracker.toRatio(completeOfferData.getBc()));

                        Float reward = completeOfferData.getCredits();
                        Integer adType = completeOfferData.getAdType();

                        // A missing reward or ad type counts as 0, which fails the super offerwall
                        // check below.
                        if (reward == null) {
                            reward = 0f;
                        }

                        if (adType == null) {
                            adType = 0;
                        }

                        // The reward must be strictly above 4. A reward of 4 does not qualify, and
                        // 4.5 does.
                        if (AdTypeChecker.isSupportedAdType(adType) && reward > 4) {
                            TZLog.d("UtilSecretary", "is super offerwall offer adType " + adType);

                            // A failure while looking for a matching offer only loses the
                            // analytics event. The completion is still handed to
                            // LorviLorManager.
                            try {
                                boolean hasReward = LorviLorManager.getInstance().hasOfferWithReward(adType, completeOfferData.getBc());
                                if (hasReward) {
                                    AnalyticsLogger.getInstance().logEventWithDetails("super_offerwall", "auto_launch_offer_credit_received", null, (int) completeOfferData.getBc());
                                }
                            } catch (Exception e) {
                                TZLog.e("UtilSecretary", "exception = " + l.a.a.a.h.a.l(e));
                            }

                            LorviLorManager.getInstance().handleOfferCompleteNotification(completeOfferData);
                        } else if (adType == 4 || adType == 6 || adType == 31 || adType == 36 || adType == 1) {
                            String type = null;
                            switch (adType) {
                                case 1:
                                    type = "TapJoy";
                                    break;

                                case 4:
                                    type = "AdColony";
                                    break;

                                case 6:
                                    type = "Supersonic";
                                    break;

                                case 31:
                                    type = "Draratix";
                                    break;

                                case 36:
                                    type = "AppLovin";
                                    break;
                            }

                            if (VPNChecker.getInstance().isVpnConnectedAndConfigured()) {
                                AnalyticsLogger.getInstance().logEventFull("VPNTipV2", "vpn_earn_credti_from_video", type, 0);
                            }
                        }
                    }

                    // mark locked on completed offer
                    if (!AppInfo.getInstance().getLocked()) {
                        AppInfo.getInstance().setLocked(true);
                        LocalInfoPrefs.saveGotCTSW(true);
                    }

                } else if (dtMessage.getMsgType() == 595 || dtMessage.getMsgType() == 596) {
                    // 595 and 596 make the offer wall regenerate its offers right away.
                    LorviLorManager.getInstance().regenerateOffersNow();
                } else if (dtMessage.getMsgType() == 1048603) {
                    TZLog.i("UtilSecretary", "call recording renewal success request balance");
                    TpClient.getInstance().getMyBalance();

                }

                // Tip messages go to their own conversation, 20000 with type 8 or 20001 with type
                // 9, and never to the secretary. A tip type that maps to neither id is dropped.
                if(TipsUtil.getInstance().isTipMessage(dtMessage)) {
                    String target = "";
                    int type = 0;
                    if(dtMessage.getMsgType() == 1048607) {
                        target = "20000";
                        type = 8;
                    } else if (dtMessage.getMsgType() == 1048606) {
                        target = "20001";
                        type = 9;
                    }

                    if (target.isEmpty()) {
                        continue;
                    }

                    Conversation conversation = ConversationManager.getInstance().getConversationOrLoad(target);
                    dtMessage.setMsgTimestamp(dtWebMessage.msgTimeStamp);
                    dtMessage.setSenderId(dtWebMessage.msgSenderID);
                    dtMessage.setConversationType(type);
                    dtMessage.setConversationUserId(target);
                    dtMessage.setConversationId(target);
                    dtMessage.setMsgState(11);
                    dtMessage.setIsRead(0);

                    conversation.setConversationType(type);
                    conversation.setLastMessage(dtMessage);
                    ConversationManager.getInstance().handleMessage(dtMessage);
                    continue;
                }

                //Not add offline message to domestic secretary
                if (dtWebMessage.msgType == 2513) {
                    // The message is filed under the conversation of the UserId in its content,
                    // with conversation type 0, instead of under the secretary.
                    String userId = null;
                    try {
                        JSONObject jsonObject = new JSONObject(dtWebMessage.msgContent);
                        userId = jsonObject.optString("UserId");
                        if (userId.isEmpty()) {
                            return;
                        }

                        dtMessage.setMsgTimestamp(dtWebMessage.msgTimeStamp);
                        dtMessage.setMsgTime(dtWebMessage.msgTimeStamp);
                        dtMessage.setSenderId(userId);
                        dtMessage.setContent(encodeWebOfflineMsg(dtWebMessage));
                        dtMessage.setConversationType(0);
                        dtMessage.setConversationUserId(userId);
                        dtMessage.setConversationId(userId);
                        dtMessage.setMsgState(11);
                        dtMessage.setIsRead(0);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Everything else is addressed to the secretary conversation 10000 with type
                    // 4. Messages that isSecretaryMsg rejects are dropped before they become its
                    // last message or reach handleMessage.
                    Conversation domesticConversation = ConversationManager.getInstance().getConversationOrLoad("10000");
                    dtMessage.setMsgTimestamp(dtWebMessage.msgTimeStamp);
                    dtMessage.setSenderId(dtWebMessage.msgSenderID);
                    dtMessage.setContent(encodeWebOfflineMsg(dtWebMessage));
                    dtMessage.setConversationType(4);
                    dtMessage.setConversationUserId("10000");
                    dtMessage.setConversationId("10000");
                    dtMessage.setMsgState(11);
                    dtMessage.setIsRead(0);
                    if (!UtilSecretary.isSecretaryMsg(dtMessage)) {
                        continue;
                    }
                    domesticConversation.setConversationType(4);
                    domesticConversation.setLastMessage(dtMessage);
                }

                ConversationManager.getInstance().handleMessage(dtMessage);
            }
        }

        TZLog.d("UtilSecretary", "latestTimeStamp = " + timestamp);
        // Asks the server to delete offline messages up to the newest timestamp in this batch,
        // whether or not each one was stored here. A null list returns earlier and sends no
        // delete.
        DTDelWebOfflineMessageByTimeCmd delWebOfflineMessageByTimeCmd = new DTDelWebOfflineMessageByTimeCmd(timestamp);
        TpClient.getInstance().delWebOfflineMessageByTime(delWebOfflineMessageByTimeCmd);
    }

}
