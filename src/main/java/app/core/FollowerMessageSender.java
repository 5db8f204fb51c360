/*
 * Notifies followers when the user's account gains an activation, and records each notification as
 * done in AppInfo so it is not repeated. sendActivationsByVersion compares the version numbers it
 * is given with four AppInfo flags. It then calls the matching sender methods and requests the
 * follower list once at the end if anything changed. Each sender builds a message from the user's
 * number and a fresh id from TpClient, hands it to a TpClient send method and then sets its flag.
 * sendSocialActivationMessages separately sends a join message to each found social contact that
 * is not yet linked.
 */
package app.core;

import java.util.ArrayList;

import app.followlist.FollowListUtil;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTSocialContactElemementResponse;
import me.syvovik.app.im.datatype.message.DTJoinElraniaToFBMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

public class FollowerMessageSender {
    /**
     * Tag used by every log line in this class.
     */
    public static String logTag = "MessageHandlerForFollowers";

    public static void sendEmailActivatedMessage() {

        DTMessage message = new DTMessage();
        // All three sender methods build the same empty one-to-one message of type 266 and differ
        // only in the TpClient call and the flag they set afterwards.
        message.setMsgType(266);
        message.setContent("");
        message.setGroupChat(false);
        message.setSenderId(AppInfo.getInstance().getUserNumber());
        message.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));

        TZLog.i(logTag, String.format("Send email activation message(%s) to follower from %s", message.getMsgId(), message.getSenderId()));
        TpClient.getInstance().sendEmailActivatedMessageToFollwer(message);

        // sendActivationsByVersion reads this back through getPremium as the email flag, which
        // stops a second email message.
        AppInfo.getInstance().setPremium(true);
    }

    public static void sendActivationMessage() {

        DTMessage message = new DTMessage();
        message.setMsgType(266);
        message.setContent("");
        message.setGroupChat(false);
        message.setSenderId(AppInfo.getInstance().getUserNumber());
        message.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));

        TZLog.i(logTag, String.format("Send activation message(%s) to follower from %s", message.getMsgId(), message.getSenderId()));
        TpClient.getInstance().sendActivateMsgToFristFollowers(message);

        // The autoRenew flag, read back through getAutoRenew, marks the first-number message as
        // sent.
        AppInfo.getInstance().setAutoRenew(true);
    }


    public static void sendSecondActivationMessage() {
        DTMessage message = new DTMessage();
        message.setMsgType(266);
        message.setContent("");
        message.setGroupChat(false);
        message.setSenderId(AppInfo.getInstance().getUserNumber());
        message.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));

        TZLog.i(logTag, String.format("Send second activation message(%s) to follower from %s", message.getMsgId(), message.getSenderId()));
        TpClient.getInstance().sendSecondNumActivateMsgToFollowers(message);
        // The VIP flag, read back through getVipFlag, marks the second-number message as sent.
        AppInfo.getInstance().setVipFlag(true);
    }

    public static void sendActivationsByVersion(final short majorVer, final short emailVer, final short middleVer, final int minorVer) {
        TZLog.i(logTag, "SendMessageToFollowers majorVer " +majorVer + " emailVer " + emailVer +
                " middleVer " + middleVer + " minorVer " + minorVer);
        boolean simActivated = false;
        boolean secondNumberActivated = AppInfo.getInstance().getVipFlag();
        boolean emailActivated = AppInfo.getInstance().getPremium();
        int registerType = AppInfo.getInstance().getGender();
        boolean firstNumberActivated = AppInfo.getInstance().getAutoRenew();
        boolean majorVerNumberChanged = AppInfo.getInstance().getReady();

        int accountType = AppInfo.getInstance().getBitrate();

        // simActivated only forces the follower list request; it sends no message.
        if (accountType == 0 && (majorVer > 0 || emailVer > 0 || middleVer > 0))
        {
            simActivated = true;
        }

        boolean needReqFollowerList = simActivated;

        // The first-number message also needs the value from getGender, held as registerType, to
        // be at most 1.
        if (majorVer > 0 && !firstNumberActivated && registerType <= 1)
        {
            // send message to first number follower
            TZLog.i(logTag, "send activted message to first number follower");
            sendActivationMessage();
            needReqFollowerList = true;
        }

        if (middleVer > 0 && !secondNumberActivated)
        {
            // send second number message to follower
            TZLog.i(logTag, "send activted message to second phone number follower");
            sendSecondActivationMessage();
            needReqFollowerList = true;
        }

        if (emailVer > 0 && !emailActivated)
        {
            // send email activated message to follower
            TZLog.i(logTag, "send activted message to email  follower");
            sendEmailActivatedMessage();
            needReqFollowerList = true;
        }

        boolean majorVerUpdated = false;
        // Bit 0x8000 of minorVer is tested on its own. Example: minorVer 0x8003 sets
        // majorVerUpdated and 0x0003 does not.
        if ((minorVer & 0x8000) != 0)
        {
            majorVerUpdated = true;
        }

        // This path checks the ready flag, not autoRenew, so one call can send the first-number
        // activation message twice: once above and once here.
        if (!majorVerNumberChanged & majorVerUpdated)
        {
            //first number changed
            //send message
            TZLog.i(logTag, "send activted message to first number changed follower");
            sendActivationMessage();
            needReqFollowerList = true;
            AppInfo.getInstance().setReady(true);
        }


        // The follower list is requested at most once per call, after all messages are sent.
        // Example: majorVer 1, all flags false, registerType 0, getBitrate 1 and minorVer 0 send
        // only the first-number message, set autoRenew and request the list.
        if (needReqFollowerList) {
            TZLog.i(logTag, "SendMessageToFollowers should get follower list");
            FollowListUtil.requestFollowList();
        }

    }

    /***
     * Sends a join message to each found social contact that is not yet a known social contact.
     * @param snsActivationList the social contacts found
     */
    public static void sendSocialActivationMessages(ArrayList<DTSocialContactElemementResponse> snsActivationList) {
        if (snsActivationList == null || snsActivationList.size() == 0) {
            TZLog.i(logTag, "sendUsingSocialMessageToUsers, userLists == null || userLists.size() == 0");
            return;
        }

        TZLog.i(logTag, String.format("sendUsingSocialMessageToUsers, social count=%d", snsActivationList.size()));

        // The loop works on a copy rather than iterating the caller's list directly.
        ArrayList<DTSocialContactElemementResponse> lists = new ArrayList<DTSocialContactElemementResponse>();
        lists.addAll(snsActivationList);

        ArrayList<DTSocialContactElemementResponse> friendsActivationlist = new ArrayList<DTSocialContactElemementResponse>();
        for (DTSocialContactElemementResponse element : lists) {

            // An element already kept (by contains) is skipped, so repeats in the input yield one
            // message.
            if (friendsActivationlist.contains(element)) {
                continue;
            }

            ContactListItemModel dTContact = ContactDataMgr.getInstance().getElraniaContactByUserId(element.foundUserID);
            // Found users are kept unless they are a known Elrania contact with a positive social
            // id.
            if (dTContact == null || (dTContact !=null && dTContact.getSocialID() <= 0)) {
                friendsActivationlist.add(element);
            }
        }

        if (friendsActivationlist.size() == 0) {
            TZLog.i(logTag, "sendUsingSocialMessageToUsers, social count=0");
            return;
        }

        // One message object is reused for every recipient. Each pass overwrites its fields and
        // allocates a new message id before sending.
        DTJoinElraniaToFBMessage fbMessage = new DTJoinElraniaToFBMessage();

        for (DTSocialContactElemementResponse element: friendsActivationlist) {
            // Long.parseLong throws NumberFormatException if the account id is not a decimal
            // number, which stops the remaining sends.
            fbMessage.setM_elraniaId(Long.parseLong(AppInfo.getInstance().getAccountId()));
            // With no access token the facebook id is sent as 0; otherwise the token string itself
            // is parsed as the long id.
            if (AppInfo.getInstance().getAccessTokenValue() == null || AppInfo.getInstance().getAccessTokenValue().length() <= 0) {

                TZLog.e(logTag, "Bind facebook id is empty");
                String serverNote = AppInfo.getInstance().getServerNote();
                // Content is set only when the server note is longer than 20 characters, and then
                // holds its first 20; shorter notes leave content as it was. The full note always
                // goes into the name field.
                if (serverNote != null && serverNote.length() > 20) {
                    fbMessage.setContent(serverNote.substring(0, 20));
                }
                fbMessage.setM_facebookName(serverNote);
                fbMessage.setM_facebookId(0L);
            } else {
                String serverNote = AppInfo.getInstance().getServerNote();
                if (serverNote != null && serverNote.length() > 20) {
                    fbMessage.setContent(serverNote.substring(0, 20));
                }
                fbMessage.setM_facebookName(serverNote);
                fbMessage.setM_facebookId(Long.parseLong(AppInfo.getInstance().getAccessTokenValue()));
            }
            fbMessage.setMsgType(280);
            fbMessage.setGroupChat(false);
            fbMessage.setSenderId(AppInfo.getInstance().getUserNumber());
            // Conversation id and conversation user id are both the found user's id.
            fbMessage.setConversationId(String.valueOf(element.foundUserID));
            fbMessage.setConversationUserId(String.valueOf(element.foundUserID));
            fbMessage.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));

            TZLog.i(logTag, String.format("Send activation message(%s) to follower facebook from %s", fbMessage.getMsgId(), fbMessage.getSenderId()));
            TpClient.getInstance().sendMessage(fbMessage);

        }

        // Reached only when at least one message was sent.
        AppInfo.getInstance().setHasNewMsg(true);

    }


}
