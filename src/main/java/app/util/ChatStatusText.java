/*
 * Builds the subtitle text shown for a chat from the conversation, the contact and group stores,
 * and the connection state. Each public builder runs the same checks in the same order. A null
 * conversation gives null. A conversation whose valid state is 1 gives the disabled or deactivated
 * text. While not logged in, the connecting or disconnected text wins over everything else. Only
 * after those checks does it fall through to presence text for one-to-one chats, or to a member
 * count or owner label for groups. All strings are looked up through the application instance's
 * resources.
 */
package app.util;

import java.util.ArrayList;

import app.conversation.Conversation;
import app.conversation.ConversationMember;
import app.conversation.GroupConversation;
import app.core.AppInfo;
import app.core.ContactDataMgr;
import app.core.UnblockUserManager;
import app.group.GroupServiceManager;
import app.group.GroupUtils;
import app.resources.AppResources;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTFriend;
import me.syvovik.app.im.log.TZLog;

/**
 * Builds the status line shown for a chat.
 */
public class ChatStatusText {

    public static String getPresenceDisabledText(boolean isGroup) {
        // Groups get the disabled wording and single chats the deactivated wording.
        return isGroup ? DTApplication.getInstance().getString(AppResources.StringIds.presence_disabled) : DTApplication.getInstance().getString(AppResources.StringIds.presence_deactivated);
    }

    public static String getPresenceText(Long userId, boolean isGroup) {

        // Looks the user up in the friend store. A miss goes to the else branch, which tells
        // blocked users apart from unknown ones.
        DTFriend model = ContactDataMgr.getInstance().getFriend(userId);
        String presence = null;

        if (null != model) {
            String presenceStr = "userid=" + model.userId + " model.getPresenceStatus()=" + model.presenceStatus;

            // Maps the friend's numeric presence status to text. Status 1 appends the formatted
            // last login time, 6 gives an empty string, and any status not listed gives null, so
            // callers must handle both empty and null results.
            switch (model.presenceStatus) {
                case 0:
                    TZLog.e("Presence", "GetPresenceByUserId userId " + model.userId + " acmetelId = " + model.dingonteId + " name = " + model.displayName);
                    // For status 0, a group context shows the disabled text instead of the unknown
                    // text.
                    if (isGroup) {
                        presence = getPresenceDisabledText(isGroup);
                    } else {
                        presence = DTApplication.getInstance().getString(AppResources.StringIds.unknown);
                    }
                    break;
                case 1:
                    presence = String.format("%s %s", DTApplication.getInstance().getString(AppResources.StringIds.presence_offline), TimeUtils.formatDateTimeLong(model.loginTime));
                    break;
                case 2:
                    presence = DTApplication.getInstance().getString(AppResources.StringIds.presence_online);
                    break;
                case 6:
                    presence = "";
                    break;
                case -1:
                    presence = DTApplication.getInstance().getString(AppResources.StringIds.unknown);
                    break;
                default:
                    presence = null;
                    break;
            }
        } else {
            // A user missing from the friend store but found in the block list is labelled
            // blocked; anyone else is unknown.
            if (UnblockUserManager.getInstance().getBlockUser(userId) != null) {
                presence = DTApplication.getInstance().getString(AppResources.StringIds.status_block);
            } else {
                presence = DTApplication.getInstance().getString(AppResources.StringIds.unknown);
            }
        }

        String presenceStr = "presence=" + presence;
        return presence;
    }

    public static String getChatStatusText(Conversation conversation) {
        if (null == conversation) {
            return null;
        }
        // A valid state of 1 returns before the connection check, so the disabled text shows even
        // while offline.
        if (conversation.getValidState() == 1) {
            return getPresenceDisabledText(conversation.isGroup());
        }

        // Connection.
        String connectionStatus = getConnectionStatusText();
        // Any non-empty connection text replaces the chat status, so while logged out no presence
        // or member count is shown.
        if (!connectionStatus.isEmpty()) {
            return connectionStatus;
        }

        // The conversation.
        if (conversation.isGroup()) {
            // The group-type bits, looked up by the conversation's user id, choose the layout.
            // 0x02 gives a count with a person label, 0x06 gives the formatted persons string, and
            // any other value gives an owner label.
            int groutBits = GroupUtils.getGroupTypeBits(Long.valueOf(conversation.getUserId()));
            if (groutBits == 0x02) {
                String count = DTApplication.getInstance().getString(AppResources.StringIds.messages_chat_group_status_person);
                int iCount = conversation.getMemberCount();
                // A stored count of zero falls back to the member list size. If the list is null
                // the count stays 0, so the text reads "0" followed by the label.
                if (0 == iCount) {
                    // Use the members count.
                    ArrayList<ConversationMember> members = conversation.getMembers();
                    if (null != members) {
                        iCount = members.size();
                    }
                }
                return String.format("%s %s", String.valueOf(iCount), count);
            } else if (groutBits == 0x06) {
                GroupModel groupModel = ContactDataMgr.getInstance().findGroupById(Long.valueOf(conversation.getConversationId()));
                // Prefers the group model's total. Without a model it uses the member list size
                // plus one, e.g. 4 members gives 5, and a null list gives 1.
                int iCount = groupModel != null ? groupModel.getTotalUserCount() : conversation.getMembers() == null ? 1 : conversation.getMembers().size() + 1;
                return DTApplication.getInstance().getString(AppResources.StringIds.new_group_chat_status_persons, String.valueOf(iCount));
            } else  {
                String ownerId = conversation.getGroupOwnerId();
                String selfPhoneNum = AppInfo.getInstance().getUserNumber();
                // If this user's number equals the owner id the label is the "me" string.
                // Otherwise it is the conversation name of type 3 from MessageTools.
                if (selfPhoneNum.equals(ownerId)) {
                    return DTApplication.getInstance().getString(AppResources.StringIds.me);
                } else {
                    // Not me
                    return MessageTools.getConversationNameByType(conversation, 3);
                }
            }
        } else {
            long userId = 0;
            // A user id that fails to parse is logged and left at 0, so presence is then looked up
            // for user 0.
            try {
                userId = Long.parseLong(conversation.getUserId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Passes false, so status 0 shows the unknown text rather than the disabled text.
            return getPresenceText(userId, false);
        }
    }

    /**
     * Returns an empty string when logged in, so callers test isEmpty to decide whether the
     * connection text overrides the rest.
     */
    public static String getConnectionStatusText() {
        if(!AppConnectionManager.getInstance().isLogined()) {
            String subTitleTxt = AppConnectionManager.getInstance().isConnecting() ?
                    DTApplication.getInstance().getString(AppResources.StringIds.dialog_disconnected_connecting) :
                    DTApplication.getInstance().getString(AppResources.StringIds.dialog_disconnected_disconnected);
            return subTitleTxt;
        }
        return "";
    }

    public static String getMemberCountText(Conversation conversation) {
        if (null == conversation) {
            return null;
        }
        if (conversation.getValidState() == 1) {
            return getPresenceDisabledText(conversation.isGroup());
        }

        // Connection.
        String connectionStatus = getConnectionStatusText();
        if (!connectionStatus.isEmpty()) {
            return connectionStatus;
        }

        // The conversation.
        if (conversation.isGroup()) {
            int iCount = conversation.getMemberCount();
            // Unlike getChatStatusText, this also treats a negative stored count as missing. A
            // null member list leaves the count unchanged.
            if (iCount <= 0) {
                // Use the members count.
                ArrayList<ConversationMember> members = conversation.getMembers();
                if (null != members) {
                    iCount = members.size();
                }
            }
            return DTApplication.getInstance().getString(AppResources.StringIds.new_group_chat_status_persons, iCount);
        } else {
            // For a single chat, the first target number is shown formatted only if it matches a
            // stored contact; otherwise the result is empty.
            String phoneNum = (String) ((GroupConversation) conversation).getTargetPhoneNumbers().get(0);
            return null != ContactDataMgr.getInstance().findContactByPhone(phoneNum) ? DtUtil.getFormatedPhoneNumber(phoneNum) : "";
        }
    }

    public static String getGroupMemberStatusText(Conversation conversation) {
        if (null == conversation) {
            return null;
        }
        if (conversation.getValidState() == 1) {
            return getPresenceDisabledText(conversation.isGroup());
        }

        // Connection.
        String connectionStatus = getConnectionStatusText();
        if (!connectionStatus.isEmpty()) {
            return connectionStatus;
        }

        // The conversation.
        GroupModel groupModel = GroupServiceManager.getInstance().getGroup(Long.valueOf(conversation.getConversationId()));
        if (groupModel == null) {
            groupModel = ContactDataMgr.getInstance().findGroupById(Long.valueOf(conversation.getConversationId()));
        }

        int iCount = 0;
        if (groupModel != null) {
            iCount = groupModel.getTotalUserCount();
        } else {
            // Without a group model the count is the member list size plus one, e.g. 3 members
            // gives 4. The member list must be non-null on this path.
            iCount = conversation.getMembers().size() + 1;
        }
        // Conversation types 7 and 6 take one off the count, e.g. a total of 5 shows as 4.
        if (conversation.getConversationType() == 7 || conversation.getConversationType() == 6) {
            iCount--;
        }
        // A count of 0 or below returns connectionStatus, which is the empty string here because
        // any non-empty value already returned earlier.
        if (iCount > 0) {
            return DTApplication.getInstance().getString(AppResources.StringIds.new_group_chat_status_persons, iCount);
        }
        return connectionStatus;
    }
}
