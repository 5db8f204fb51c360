/*
 * Resolves ids to contact records and keeps friend state current. Lookups go through
 * buildGroupContact (groups from ContactDataMgr, then its Elrania contact list), then
 * UnknownUserManager, then a conversation from ConversationManager. Each stage runs only when the
 * one before it returned null. updatePresenceStatus and checkFriendHeadImage act on DTFriend
 * records: the first rewrites presence and login time in place, and the second starts a head image
 * download or URL request when the stored version differs from the server's. Every method is
 * static and the class keeps no state of its own.
 */
package app.core;

import java.util.ArrayList;
import java.util.Date;

import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.headimg.DownloadHeadImgTask;
import user.profile.BitUtils;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.task.DTTask;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.DTFriend;
import me.syvovik.app.im.log.TZLog;

/**
 * Contact related utilities
 */
public class ContactUtil
{
    /**
     * @param userId
     * @param presence
     * @param loginTime
     */
    public static void updatePresenceStatus(long userId, int presence, long loginTime)
    {
        // Only users that ContactDataMgr knows as friends are updated; for any other id the method
        // logs and returns.
        DTFriend friend = ContactDataMgr.getInstance().getFriend(userId);
        TZLog.d("ContactUtil", "userid=" + userId + " presence=" + presence + " loginTime=" + new Date(loginTime));
        if (friend != null)
        {
            Date currDate = new Date();

            friend.presenceStatus = presence;
            // Presence 1 keeps a nonzero loginTime but uses the current time when loginTime is 0.
            // Presence 0 stores loginTime as given, even when it is 0. Presence 2 always stamps
            // the current time. Any other presence value is stored with loginTime left unchanged.
            // Example: presence 1 with loginTime 0 sets loginTime to now.
            switch (presence)
            {
                case 1:
                    if (loginTime != 0)
                    {
                        friend.loginTime = loginTime;
                    } else
                    {
                        friend.loginTime = currDate.getTime();
                    }
                    break;
                case 0:
                    friend.loginTime = loginTime;
                    break;
                case 2:
                    friend.loginTime = currDate.getTime();
                    break;
            }
        }
    }

    /**
     * check Friend Head Info, if image version smaller than server inform,
     * download it
     * 
     * @param friendInfo
     *            the friend to check
     */
    public static void checkFriendHeadImage(DTFriend friendInfo)
    {
        // Only friends of type 0 are checked; every other type returns before any logging or
        // network work.
        if (friendInfo.type != 0)
        {
            return;
        }
        TZLog.d("ContactUtil", "user " + friendInfo.userId + " old hdimage version " + friendInfo.localHdVer
                + " new hdimage version " + friendInfo.hdHeadImgVersion);

        // A positive HD version takes priority: the profile version code comparison below runs
        // only when hdHeadImgVersion is 0 or negative.
        if (friendInfo.hdHeadImgVersion > 0)
        {
            if (friendInfo.hdHeadImgVersion > friendInfo.localHdVer)
            {
                TZLog.d("ContactUtil", "user, get hdimage info...");
                // Only a server HD version newer than the local one starts the URL request; an
                // equal or older one does nothing.
                HdImageManager.getInstance().startGetHdImageUrl(friendInfo.userId, 3, null);
            }
        } else
        {
            // compare the image versions taken from the profile version codes
            int oldImageVersion = BitUtils.getThirdByte(friendInfo.localProfileVersionCode);
            int newImageVersion = BitUtils.getThirdByte(friendInfo.profileVersionCode);

            TZLog.d("ContactUtil",
                    "Profile checkImageHeadVersionOfFriend frienduserid + " + friendInfo.userId + " oldImageVersion " + oldImageVersion
                            + " newImageVersion = " + newImageVersion);


            // Any difference counts, so a server value lower than the local one also starts a
            // download.
            if (oldImageVersion != newImageVersion)
            {
                // At most one DOWNLOAD_HEADIMG task per user is queued; a repeat call while one is
                // pending only logs.
                if (DTApplication.getInstance().getNetworkHelper().findTask(friendInfo.userId, DTTask.TaskType.DOWNLOAD_HEADIMG) == null)
                {
                    DTTask task = new DownloadHeadImgTask(friendInfo.userId, newImageVersion);
                    DTApplication.getInstance().getNetworkHelper().addTask(task);
                    task.setExtraData(friendInfo.userId);
                } else {
                    TZLog.d("ContactUtil", " download head iamge task already exist user " + friendInfo.userId);
                }
            }
        }
    }

    public static DTContact findContact(long userId)
    {
        // Fallback order: group list, then Elrania contacts (both in buildGroupContact), then
        // UnknownUserManager, then the conversation store.
        DTContact contact = lookupContact(userId);
        // The store fallback yields a contact with only the user id and group flag set, so callers
        // cannot rely on a display name or phone number.
        if (contact == null) {
            contact = loadContactFromStore(userId);
        }

        return contact;
    }

    public static DTContact buildGroupContact(long userId) {
        // First, look up the group list.
        ArrayList<GroupModel> groups = new ArrayList<GroupModel>();
        // The loop iterates over a copy, so the manager's group list is read once and changes to
        // it during the loop do not affect it.
        groups.addAll(ContactDataMgr.getInstance().getGroups());
        DTContact contact = null;
        for (GroupModel group : groups) {
            // Group ids are checked before user ids, so an id that matches both a group and a
            // contact resolves to the group.
            if (group.getGroupId() == userId) {
                contact = new DTContact();
                contact.setDisplayName(group.getGroupName());
                contact.setUserId(group.getGroupId());
                contact.setElraniaId(group.getElraniaId());
                contact.setIsGroup(true);
                contact.setPhoneNumber("");
                ArrayList<DTContact> childList = new ArrayList<DTContact>();
                ContactListItemModel childData;
                int subUserSize = group.getSubUserList().size();

                for (int childPosition = 0; childPosition < subUserSize; childPosition++) {
                    childData = (ContactListItemModel) group.getSubUserList().get(childPosition);
                    // Each member goes through toDTContact, so child contacts are never groups and
                    // carry their own contact ids.
                    childList.add(toDTContact(childData));
                }
                contact.setChildUsers(childList);
                // The first matching group wins.
                break;
            }
        }

        if (contact == null) {
            ContactListItemModel item = new ContactListItemModel();
            // A contactId of -1 marks "not found"; a real list entry whose contactId is -1 is
            // therefore also treated as missing.
            item.setContactId(-1L);

            ArrayList<ContactListItemModel> contactList = new ArrayList<ContactListItemModel>();
            contactList.addAll(ContactDataMgr.getInstance().getElraniaContactList());
            for (ContactListItemModel cItem : contactList) {
                if (cItem.getUserId() == userId) {
                    // The first entry with this user id is taken, unlike getLatestContactItem,
                    // which picks the one with the highest contactId.
                    item = cItem;
                    break;
                }
            }

            if (item.getContactId() != -1L) {
                contact = toDTContact(item);
            }
        }
        return contact;
    }

    public static DTContact lookupContact(long userId) {

        // First, look up the group list.
        DTContact contact = buildGroupContact(userId);

        if (contact == null) {
            // UnknownUserManager is asked only when neither a group nor an Elrania contact
            // matched.
            contact = UnknownUserManager.getInstance().getContact(userId);
        }

        return contact;
    }

    public static ContactListItemModel getLatestContactItem (long userId) {
        ContactListItemModel item = new ContactListItemModel();
        item.setContactId(-1L);

        ArrayList<ContactListItemModel> contactList = new ArrayList<ContactListItemModel>();
        contactList.addAll(ContactDataMgr.getInstance().getElraniaContactList());
        for (ContactListItemModel cItem : contactList) {
            // Starting from the -1 sentinel, only entries with a contactId above -1 can win, and
            // the highest one is kept. Example: entries with contactIds 5 and 9 for this user
            // return the one with 9.
            if (cItem.getUserId() == userId && cItem.getContactId() > item.getContactId() ) {
                item = cItem;
            }
        }

        if (item.getContactId() == -1L) {
            return null;
        } else {
            return item;
        }
    }

    public static DTContact loadContactFromStore(long userId) {
        // Conversations are keyed by the decimal string of the id, so user 42 is looked up as
        // "42".
        Conversation conversation = ConversationManager.getInstance().getConversationById(String.valueOf(userId));
        if (conversation != null) {
            DTContact contact = new DTContact();
            contact.setUserId(userId);
            contact.setIsGroup(conversation.isGroup());

            return contact;
        }

        TZLog.e("ContactUtil", String.format("Can't find the contact info of user id(%d)", userId));

        return null;
    }

    public static GroupModel getGroupModel(long userId) {
        // First, look up the group list.
        ArrayList<GroupModel> groups = new ArrayList<GroupModel>();
        groups.addAll(ContactDataMgr.getInstance().getGroups());
        for (GroupModel group : groups) {
            // Returns the first group with this id, or null when none matches.
            if (group.getGroupId() == userId) {
                return group;
            }
        }

        return null;
    }

    public static DTContact toDTContact(ContactListItemModel item) {
        final DTContact contact = new DTContact();
        // A null item yields null rather than an empty contact.
        if (item != null) {
            contact.setDisplayName(item.getContactNameForUI());
            contact.setUserId(item.getUserId());
            contact.setElraniaId(item.getElraniaId());
            contact.setIsGroup(false);
            contact.setPhoneNumber(item.getContactNum());
            // Converted contacts are plain users, with isGroup false and no child list.
            contact.setChildUsers(null);
            contact.setContactId(item.getContactId());
            return contact;
        }else
        {
            return null;
        }
    }

    public static boolean isUserInGroup(long userId, final DTContact contact) {
        // A null contact, a non-group contact or a group without a child list all give false.
        if (contact != null && contact.isGroup() && contact.getChildUsers() != null) {
            for (final DTContact user : contact.getChildUsers()) {
                if (user.getUserId() == userId) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Check if the user with specified user id is in specified contact(s).  If the target user id is for a group, the
     * method checks if the group has the user as the member.  Otherwise the method checks if the conversation
     * with the target id has the user as a member.
     * @param userId    The id of user to check
     * @param targetId  The contact id to check against.
     * @return whether the user was found
     */
    public static boolean isUserInContactOrGroup(long userId, long targetId) {
        final DTContact contact = ContactUtil.buildGroupContact(targetId);
        // When the target is a group, only its member list decides, and a negative answer returns
        // false without checking the conversation. A non-group contact or an unmatched id falls
        // through to the conversation's member check.
        if (contact != null && contact.isGroup()) {
            if (ContactUtil.isUserInGroup(userId, contact)) {
                return true;
            }
        } else {
            Conversation conversation
                    = ConversationManager.getInstance().getConversationById(String.valueOf(targetId));
            if (conversation != null) {
                // Membership is checked by the user id's decimal string; with no conversation for
                // the target the result is false.
                return conversation.hasMember(String.valueOf(userId));
            }
        }

        return false;
    }
}
