/*
 * Builds display titles and sender names for conversations, calls and users, and measures how much
 * storage messages and their media use. Name lookups walk chains of sources: local contacts,
 * followers, stored user profiles, the display-id cache, unknown-user records, deactivated-user
 * records and blocked-user records. Each method tries these sources in its own order and most end
 * at the unknown-user name. Title methods dispatch on conversation type and group type bits and
 * delegate to one another, for example getChatTitle and getMessageTitle to getConversationTitle,
 * getConversationNameByType and getNameForUserId. Storage figures come from raw queries on the
 * dt_message table and a recursive walk of the storage root, and refreshStorageStats runs them on
 * the database write thread and posts the totals as one CounterSet event.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.callhistory.db.DBContactManager;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.DbMessageManager;
import app.callhistory.db.DbWriteThread;
import app.call.CallManager;
import app.codes.ResultCodes;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.conversation.ConversationMember;
import app.conversation.ConversationWithMembers;
import app.conversation.GroupConversation;
import app.core.AppInfo;
import app.core.ChatManager;
import app.core.ContactDataMgr;
import app.core.ContactIdCache;
import app.core.ContactUtil;
import app.core.DeactiveUserManager;
import app.core.UnblockUserManager;
import app.core.UnknownUserManager;
import app.data.setting.CounterSet;
import app.followlist.FollowListManager;
import app.group.GroupServiceManager;
import app.group.GroupUtils;
import user.profile.UserProfileManager;
import app.ptt.PushToTalkManager;
import app.resources.StringIds;
import app.talk.TalkManager;
import app.tips.TipsUtil;
import me.elrania.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.group.HybridGroup;
import me.elrania.app.im.group.HybridGroupMember;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.DTFollowerInfo;
import me.syvovik.app.im.datatype.DTUserProfileInfo;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * All members are static, so an instance carries no state of its own.
 */
public class MessageTools {
    /**
     * Lower-case suffixes tested first by getMediaFileType; a match here returns 1, so an image
     * suffix wins over the video and voicemail lists.
     */
    public static String[] imageExtensions;
    /**
     * Suffixes tested second by getMediaFileType; a match returns 2.
     */
    public static String[] videoExtensions;
    /**
     * Whole file names matched as suffixes last by getMediaFileType; a match returns 3, and
     * getFileSizeByType is asked for type 3 by refreshStorageStats.
     */
    public static String[] voicemailFileNames;

    static {
        new ArrayList<>();
        imageExtensions = new String[]{".jpg", ".jpeg", ".png", ".bmp"};
        videoExtensions = new String[]{".3gp", ".mp4", ".flv"};
        voicemailFileNames = new String[]{"voe-msg.tmp", "voe-msg-2.tmp"};
    }

    public MessageTools() {
    }

    /**
     * Sums the big clip size of the messages loaded by getSharingMessages, counting only types 2
     * and 17. A null list, which comes only from a null cursor, gives 0. Each addend is widened to
     * long before adding, so the total does not wrap at int range.
     */
    public static long getSharingClipSize() {
        List<DTMessage> list = getSharingMessages();
        if (list == null) {
            return 0L;
        }
        long allSize = 0L;

        for(int i = 0; i < list.size(); ++i) {
            DTMessage dtMessage = (DTMessage)list.get(i);
            int type = dtMessage.getMsgType();
            // The cast throws ClassCastException if a message of these types is not a
            // DtSharingContentMessage.
            if (type == 2 || type == 17) {
                allSize += (long)((DtSharingContentMessage)dtMessage).getBigClipSize();
            }
        }
        return allSize;
    }

    /**
     * The conversation id must parse as a long group id, or Long.valueOf throws
     * NumberFormatException. A group known to the group service uses its name only when it is
     * saved in the friend list and the name is non-empty; otherwise the title joins the names of
     * its non-suspended members. An unknown group uses the conversation's private group name. Any
     * empty result becomes the unknown string resource.
     */
    public static String getGroupConversationTitle(ConversationWithMembers conv) {
        String title = "";
        long groupId = Long.valueOf(conv.getConversationId());
        HybridGroup group = GroupServiceManager.getInstance().getGroup(groupId);
        if (group != null) {
            // A group that is not saved in the friend list never shows its own name here, even
            // when that name is non-empty.
            if (group.isGroupSaveInFriendList() && group.getGroupName() != null && !"".equals(group.getGroupName())) {
                title = group.getGroupName();
            }

            if ("".equals(title)) {
                StringBuffer builder = new StringBuffer();

                for(int i = 0; i < group.getSubUserList().size(); ++i) {
                    HybridGroupMember member = (HybridGroupMember)group.getSubUserList().get(i);
                    // Suspended members append nothing, but their index still counts in the
                    // separator test below.
                    if (!member.IsSuspend()) {
                        long userId = member.getUserId();
                        String displayName = "";
                        // Name source order for a member: the local contact's UI name, then the
                        // alias, then the profile name, then the raw id formatted as a phone
                        // number when the raw type is 2 or 3.
                        ContactListItemModel model = ContactDataMgr.getInstance().getElraniaContactByUserId(userId);
                        if (model != null) {
                            displayName = model.getContactNameForUI();
                        } else {
                            displayName = member.getAliasName();
                            if (displayName == null || "".equals(displayName)) {
                                displayName = member.getProfileName();
                            }

                            if (displayName == null || "".equals(displayName)) {
                                // Only logs the raw id through DebugLogger; the lookup carries on
                                // either way.
                                DebugLogger.logObject("rawId should not be null", member.getRawId());
                                if (member.getRawType() == 2 || member.getRawType() == 3) {
                                    displayName = member.getRawId();
                                    displayName = DtUtil.getFormatedPhoneNumber(displayName);
                                }
                            }
                        }

                        builder.append(displayName);
                        if (i < group.getSubUserList().size() - 1) {
                            builder.append(", ");
                        }
                    }
                }

                title = builder.toString();
                // Separators are written by index, not by whether a later member is shown, so
                // suspended members at the end leave one trailing ", ". Suspended members append
                // nothing, so there is never more than one. Example: A, B and a suspended C give
                // "A, B, ", cut here to "A, B". A title without a trailing separator is left
                // alone.
                if (title.endsWith(", ")) {
                    title = title.substring(0, title.length() - 2);
                }
            }
        } else {
            // The group service does not know this id, so the conversation's own stored name
            // stands in.
            title = conv.getPrivateGroupName();
            if (title == null || "".equals(title)) {
                title = DTApplication.getInstance().getString(StringIds.unknown);
            }
        }

        // Catches the case where the joined member names come out empty, such as a group whose
        // members are all suspended.
        if (title.isEmpty()) {
            title = DTApplication.getInstance().getString(StringIds.unknown);
        }

        TZLog.d("ToolsForMessage", "getPstnSmsGroupConversationTitle title = " + title);
        return title;
    }

    /**
     * Casts to GroupConversation before any check, so every conversation passed here must be one,
     * group or not. A group joins, for each target number, the contact's UI name or the formatted
     * number, separated by ", ". A single conversation uses only the first target number. Example:
     * a saved contact "Ann" and an unsaved number give "Ann, " followed by the formatted number. A
     * group with no target numbers gives "".
     */
    public static String getPhoneConversationTitle(Conversation conv) {
        GroupConversation groupConversation = (GroupConversation)conv;
        if (conv.isGroup()) {
            boolean multiMember = groupConversation.getTargetPhoneNumbers().size() > 1;
            // Only reports through DebugLogger when there are fewer than two numbers; the loop
            // below still runs for one or zero.
            DebugLogger.logFlag(" conversation " + conv.getConversationId() + " target phone number list size should > 1. actual = " + groupConversation.getTargetPhoneNumbers().size(), multiMember);
            String title = "";
            Iterator iterator = groupConversation.getTargetPhoneNumbers().iterator();

            while(iterator.hasNext()) {
                String phoneNumber = (String)iterator.next();
                ContactListItemModel model = ContactDataMgr.getInstance().findContactByPhone(phoneNumber);
                String displayName = "";
                if (model != null) {
                    displayName = model.getContactNameForUI();
                } else {
                    // Group entries are formatted with getFormatedGaldeRiaNumber, while the
                    // single-number branch below uses getFormatedPhoneNumber.
                    displayName = DtUtil.getFormatedGaldeRiaNumber(phoneNumber);
                }

                // A separator is added only before the second and later names, so no trailing ", "
                // can form here.
                if (title.isEmpty()) {
                    title = displayName;
                } else {
                    title = title + ", " + displayName;
                }
            }

            return title;
        } else {
            // An empty target list throws IndexOutOfBoundsException here.
            String phoneNumber = groupConversation.getTargetPhoneNumbers().get(0);
            ContactListItemModel model = ContactDataMgr.getInstance().findContactByPhone(phoneNumber);
            if (model != null) {
                return model.getContactNameForUI();
            } else {
                return DtUtil.getFormatedPhoneNumber(phoneNumber);
            }
        }
    }

    /**
     * Loads every dt_message row whose type is 6, 19 or 92 as a DTMessage, largest bImgSize first.
     * It returns null only when rawQuery gives a null cursor, and otherwise a list that may be
     * empty.
     */
    public static List<DTMessage> queryLargeMediaMessages() {
        ArrayList<DTMessage> list = new ArrayList();
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        // Types are bound as strings through placeholders, and the loop below makes one
        // placeholder per entry, so adding a type here needs no other change to the SQL.
        String[] params = new String[]{"6", "19", "92"};
        StringBuilder sqlBuff = new StringBuilder();
        sqlBuff.append("select * from dt_message");
        sqlBuff.append(" where type in (");

        // Appends "?," for every parameter but the last, which closes the list. Example: three
        // parameters give "(?,?,?)".
        for(int i = 0; i < params.length; ++i) {
            if (i != params.length - 1) {
                sqlBuff.append("?,");
            } else {
                sqlBuff.append("?)");
            }
        }

        sqlBuff.append(" order by bImgSize desc ;");
        Cursor cursor = databaseHelper.getDatabase().rawQuery(sqlBuff.toString(), params);
        if (cursor == null) {
            return null;
        } else {
            // With zero rows the loop is skipped and an empty list is returned.
            if (cursor.getCount() > 0) {
                while(cursor.moveToNext()) {
                    DTMessage dbMessage = DbMessageManager.createMessageFromCursor(cursor);
                    list.add(dbMessage);
                }
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            return list;
        }
    }

    /**
     * Sums the big clip sizes over the rows returned by queryLargeMediaMessages. The type test
     * repeats the query filter, so every returned row counts. Example: two rows with clip sizes
     * 3000 and 500 give 3500. A null list gives 0.
     */
    public static long getLargeMediaSize() {
        List<DTMessage> list = queryLargeMediaMessages();
        if (list == null) {
            return 0L;
        } else {
            long allSize = 0L;

            for(int i = 0; i < list.size(); ++i) {
                DTMessage dtMessage = (DTMessage)list.get(i);
                int type = dtMessage.getMsgType();
                if (type == 6 || type == 19 || type == 92) {
                    allSize += (long)((DtSharingContentMessage)dtMessage).getBigClipSize();
                }
            }

            return allSize;
        }
    }

    /**
     * Same query shape as queryLargeMediaMessages for types 9 and 336, with no ordering. It
     * returns null only for a null cursor.
     */
    public static ArrayList<DTMessage> queryVoiceMessages() {
        ArrayList<DTMessage> list = new ArrayList();
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        String[] params = new String[]{"9", "336"};
        StringBuilder sqlBuff = new StringBuilder();
        sqlBuff.append("select * from dt_message");
        sqlBuff.append(" where type in (");

        for(int i = 0; i < params.length; ++i) {
            if (i != params.length - 1) {
                sqlBuff.append("?,");
            } else {
                sqlBuff.append("?)");
            }
        }

        sqlBuff.append(" ;");
        Cursor cursor = databaseHelper.getDatabase().rawQuery(sqlBuff.toString(), params);
        if (cursor == null) {
            return null;
        } else {
            if (cursor.getCount() > 0) {
                while(cursor.moveToNext()) {
                    DTMessage dbMessage = DbMessageManager.createMessageFromCursor(cursor);
                    list.add(dbMessage);
                }
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            return list;
        }
    }

    /**
     * Tests four blocking conditions in order and shows a long toast for the first one that holds.
     * Only when none holds is the message marked read and handed to PushToTalkManager. A call over
     * the phone network is checked before an in-app call, and both are checked before the two
     * real-time playback checks.
     */
    public static void playVoiceMessage(Context context, DtVoiceMessage message) {
        if (CallManager.isTelephonyCallActive()) {
            Toast.makeText(context, StringIds.messages_walkie_talkie_cant_play_in_regularcall, Toast.LENGTH_LONG).show();
        } else if (CallManager.getInstance().getCurrentCall() != null) {
            Toast.makeText(context, StringIds.messages_walkie_talkie_cant_play_in_call, Toast.LENGTH_LONG).show();
        } else if (message.getVoiceMessageState() == 2 && PushToTalkManager.getInstance().isAnyRealtimePlaying() && !PushToTalkManager.getInstance().isPlayingForMessage(message.getMsgId(), message.getSenderId())) {
            Toast.makeText(context, StringIds.messages_walkie_talkie_cant_play_otherspeaking, Toast.LENGTH_LONG).show();
        } else if (PushToTalkManager.getInstance().isCdnVoiceData(message.getMsgId(), message.getSenderId()) && PushToTalkManager.getInstance().isAnyRealtimePlaying()) {
            Toast.makeText(context, StringIds.messages_walkie_talkie_cant_play_listening_realtime, Toast.LENGTH_LONG).show();
        } else {
            // The read mark is set only on this path, so a refused play leaves the read state
            // unchanged.
            ChatManager.getInstance().markMessageRead(message);
            PushToTalkManager.getInstance().playVoiceMessage(message);
        }

    }

    /**
     * If no conversation has this id, getConversationMemberNames receives null and returns the
     * unknown name.
     */
    public static String getConversationNameById(String conversationId) {
        Conversation conversation = ConversationManager.getInstance().getConversationById(conversationId);
        return getConversationMemberNames(conversation);
    }

    /**
     * Joins getNameForUserId for each member in list order, separated by ", ". A null
     * conversation, a null member list or an empty list gives the unknown name. Member user ids
     * must parse as long, or Long.parseLong throws. Example: members 11 and 22 named "Ann" and
     * "Bo" give "Ann, Bo".
     */
    public static String getConversationMemberNames(Conversation conv) {
        if (conv == null) {
            return UnknownUserManager.getInstance().getUnknownName();
        } else {
            ArrayList<ConversationMember> list = conv.getMembers();
            if (list == null) {
                return UnknownUserManager.getInstance().getUnknownName();
            } else {
                String memName = UnknownUserManager.getInstance().getUnknownName();
                int size = list.size();
                if (size > 0) {
                    memName = getNameForUserId(Long.parseLong(((ConversationMember)list.get(0)).getUserId()));

                    for(int i = 1; i < size; ++i) {
                        memName = memName + ", " + getNameForUserId(Long.parseLong(((ConversationMember)list.get(i)).getUserId()));
                    }
                }

                return memName;
            }
        }
    }

    /**
     * Prefers the local contact's getElraniaId, then the unknown-user record's. It gives 0 when
     * neither exists.
     */
    public static long getElraniaIdForUser(long userId) {
        ContactListItemModel contact = ContactDataMgr.getInstance().getElraniaContactByUserId(userId);
        if (contact != null) {
            return contact.getElraniaId();
        } else {
            DTContact unknownContact = UnknownUserManager.getInstance().getContact(userId);
            return unknownContact != null ? unknownContact.getElraniaId() : 0L;
        }
    }

    /**
     * Stops at the first non-null source in this order: the local user's display name, the
     * ContactIdCache display id, the follower display name, a non-empty stored profile full name,
     * the unknown-user record, then the deactivated-user name. An empty string counts as found,
     * and there is no unknown-name fallback, so the result may be null or empty; getTitleForUserId
     * deals with both.
     */
    public static String resolveDisplayName(Long userId) {
        ContactListItemModel contact = ContactDataMgr.getInstance().getElraniaUserById(userId);
        String name = contact != null ? contact.getDisplayName() : null;
        if (name == null) {
            name = ContactIdCache.getInstance().getDisplayId(userId);
        }

        if (name == null) {
            DTFollowerInfo dtFollowerInfo = FollowListManager.getInstance().findFollower(userId);
            if (dtFollowerInfo != null) {
                name = dtFollowerInfo.displayName;
            }
        }

        if (name == null) {
            DTUserProfileInfo userProfileInfo = DBContactManager.getUserProfile(userId);
            if (userProfileInfo != null && userProfileInfo.getFullName() != null && !"".equals(userProfileInfo.getFullName())) {
                name = userProfileInfo.getFullName();
            }
        }

        if (name == null) {
            // Fetched before the record check, and used only as a prefix when the record has a
            // positive getElraniaId.
            String elraniaIdString = DTApplication.getInstance().getString(StringIds.elrania_id);
            DTContact unknownContact = UnknownUserManager.getInstance().getContact(userId);
            if (unknownContact != null) {
                if (unknownContact.getDisplayName() != null && !"".equals(unknownContact.getDisplayName())) {
                    name = unknownContact.getDisplayName();
                } else {
                    // With no stored display name, it asks UserProfileManager to update the
                    // history name. That call does not set name here, so the lookup goes on to the
                    // id.
                    UserProfileManager.updateHistoryName(userId);
                }

                if (name == null && unknownContact.getElraniaId() > 0L) {
                    // The label and the number are joined with no space, unlike getNameForUserId.
                    // Example: the label directly followed by 12345.
                    name = elraniaIdString + unknownContact.getElraniaId();
                }
            }
        }

        if (name == null) {
            name = DeactiveUserManager.getInstance().getUserName(String.valueOf(userId));
        }

        return name;
    }

    /**
     * Each stage after the first runs only while name is still missing, and the chain ends at the
     * unknown-user name. The order is: local contact display name, follower name, profile full
     * name, unknown-user display name (returned at once), ContactIdCache id, label plus
     * getElraniaId, deactivated name, blocked-user name, unknown name. The follower and profile
     * stages test only for null, so an empty contact display name skips them and resumes at the
     * unknown-user stage.
     */
    public static String getNameForUserId(Long userId) {
        String name = null;
        ContactListItemModel contact = ContactDataMgr.getInstance().getElraniaUserById(userId);
        if (contact != null) {
            name = contact.getDisplayName();
        }

        if (name == null) {
            DTFollowerInfo dtFollowerInfo = FollowListManager.getInstance().findFollower(userId);
            if (dtFollowerInfo != null) {
                name = dtFollowerInfo.displayName;
            }
        }

        if (name == null) {
            DTUserProfileInfo userProfileInfo = DBContactManager.getUserProfile(userId);
            if (userProfileInfo != null && userProfileInfo.getFullName() != null && !"".equals(userProfileInfo.getFullName())) {
                name = userProfileInfo.getFullName();
            }
        }

        if (name == null || name.isEmpty()) {
            String elraniaIdString = DTApplication.getInstance().getString(StringIds.elrania_id);
            DTContact unknownContact = UnknownUserManager.getInstance().getContact(userId);
            // With no unknown-user record this only logs, and the later stages run.
            if (unknownContact == null) {
                TZLog.d("ToolsForMessage", "GetNameForUserId...Unknown contact == null");
            } else if (unknownContact.getDisplayName() != null && !unknownContact.getDisplayName().isEmpty()) {
                name = unknownContact.getDisplayName();
                // Returns at once and skips the cache, label, deactivated, blocked and unknown
                // stages below.
                return name;
            } else {
                // Requests a history-name update and keeps going with name unchanged.
                UserProfileManager.updateHistoryName(userId);
            }
        } else {
            TZLog.d("ToolsForMessage", "GetNameForUserId...Elrania name =" + name);
        }

        if (name == null || name.isEmpty()) {
            name = ContactIdCache.getInstance().getDisplayId(userId);
        }

        if (name == null || name.isEmpty()) {
            String elraniaIdString = DTApplication.getInstance().getString(StringIds.elrania_id);
            DTContact unknownContact = UnknownUserManager.getInstance().getContact(userId);
            if (unknownContact != null && unknownContact.getElraniaId() > 0L) {
                // Example: a getElraniaId of 12345 gives the label string, a space, then 12345.
                name = elraniaIdString + " " + unknownContact.getElraniaId();
            }
        }

        if (name == null || name.isEmpty()) {
            name = DeactiveUserManager.getInstance().getUserName(String.valueOf(userId));
            TZLog.d("ToolsForMessage", "GetNameForUserId...Deactive name =" + name);
        }

        if (name == null || name.isEmpty()) {
            // Display name held by UnblockUserManager for a blocked user.
            name = UnblockUserManager.getInstance().getBlockUserDisplayName(userId);
        }

        if (name == null || name.isEmpty()) {
            name = UnknownUserManager.getInstance().getUnknownName();
            TZLog.d("ToolsForMessage", "GetNameForUserId...Unknown name =" + name);
        }

        return name;
    }

    /**
     * Tries the ContactIdCache display id before every other source, then getNameForUserId. Later
     * stages run only while name is null, so an empty cached id is returned as it is.
     * getNameForUserId returns null only if its own final unknown-name lookup does, so the stages
     * after it rarely run.
     */
    public static String getFallbackNameForUser(Long userId) {
        String name = null;
        name = ContactIdCache.getInstance().getDisplayId(userId);
        if (name == null) {
            name = getNameForUserId(userId);
        }

        if (name == null) {
            String elraniaIdString = DTApplication.getInstance().getString(StringIds.elrania_id);
            DTContact unknownContact = UnknownUserManager.getInstance().getContact(userId);
            if (unknownContact != null) {
                if (unknownContact.getDisplayName() != null && !"".equals(unknownContact.getDisplayName())) {
                    name = unknownContact.getDisplayName();
                } else if (unknownContact.getElraniaId() > 0L) {
                    name = elraniaIdString + unknownContact.getElraniaId();
                }
            }
        }

        if (name == null) {
            name = DeactiveUserManager.getInstance().getUserName(String.valueOf(userId));
        }

        if (name == null) {
            name = UnknownUserManager.getInstance().getUnknownName();
        }

        return name;
    }

    /**
     * The order is: local contact, profile full name, ContactIdCache id, follower, unknown-user
     * display name or label plus getElraniaId, deactivated name, unknown name. Only the follower
     * stage and the last stage treat an empty string as missing. An empty name that gets past the
     * follower stage therefore still ends as the unknown name. getChatTitle uses this for
     * non-group chats.
     */
    public static String getUserDisplayNameFallback(Long userId) {
        String name = null;
        ContactListItemModel contact = ContactDataMgr.getInstance().getElraniaUserById(userId);
        if (contact != null) {
            name = contact.getDisplayName();
        }

        if (name == null) {
            DTUserProfileInfo userProfileInfo = DBContactManager.getUserProfile(userId);
            if (userProfileInfo != null && userProfileInfo.getFullName() != null && !"".equals(userProfileInfo.getFullName())) {
                name = userProfileInfo.getFullName();
            }
        }

        if (name == null) {
            name = ContactIdCache.getInstance().getDisplayId(userId);
        }

        // Also replaces an empty cached id, not only a null one.
        if (name == null || name.isEmpty()) {
            DTFollowerInfo dtFollowerInfo = FollowListManager.getInstance().findFollower(userId);
            if (dtFollowerInfo != null) {
                name = dtFollowerInfo.displayName;
            }
        }

        // Skipped when the follower stage leaves an empty name; the final check still catches that
        // case.
        if (name == null) {
            String elraniaIdString = DTApplication.getInstance().getString(StringIds.elrania_id);
            DTContact unknownContact = UnknownUserManager.getInstance().getContact(userId);
            if (unknownContact != null) {
                if (unknownContact.getDisplayName() != null && !"".equals(unknownContact.getDisplayName())) {
                    name = unknownContact.getDisplayName();
                } else if (unknownContact.getElraniaId() > 0L) {
                    name = elraniaIdString + unknownContact.getElraniaId();
                }
            }
        }

        if (name == null) {
            name = DeactiveUserManager.getInstance().getUserName(String.valueOf(userId));
        }

        if (name == null || name.isEmpty()) {
            name = UnknownUserManager.getInstance().getUnknownName();
        }

        return name;
    }

    /**
     * Returns the cached display id, else the unknown-user record's getElraniaId as bare digits
     * when it is positive, else the unknown name. Example: 4567 gives "4567", with no label in
     * front, unlike the name methods.
     */
    public static String getElraniaIdString(Long userId) {
        String name = null;
        name = ContactIdCache.getInstance().getDisplayId(userId);
        if (name == null) {
            DTContact unknownContact = UnknownUserManager.getInstance().getContact(userId);
            if (unknownContact != null && unknownContact.getElraniaId() > 0L) {
                name = String.valueOf(unknownContact.getElraniaId());
            }
        }

        if (name == null) {
            name = UnknownUserManager.getInstance().getUnknownName();
        }

        return name;
    }

    /**
     * The id is tried as a user or a group. When ContactUtil.buildGroupContact returns a contact,
     * a non-group uses its display name; a group uses that name when its type bits are 1 or 6, and
     * otherwise the joined member names of the conversation with that id. Without such a contact
     * it tries the unknown-user record, then the conversation with that id, then the unknown name.
     */
    public static String getCallTitle(long userId) {
        DTContact contact = ContactUtil.buildGroupContact(userId);
        if (contact != null) {
            if (!contact.isGroup()) {
                return contact.getDisplayName();
            } else {
                return GroupUtils.getGroupTypeBits(userId) == 1 || GroupUtils.getGroupTypeBits(userId) == 6 ? contact.getDisplayName() : getConversationNameById(String.valueOf(userId));
            }
        } else {
            DTContact unknownContact = UnknownUserManager.getInstance().getContact(userId);
            if (unknownContact != null) {
                if (unknownContact.getDisplayName() != null && !"".equals(unknownContact.getDisplayName())) {
                    return unknownContact.getDisplayName();
                } else {
                    // getNameForUserId ends at the unknown name, so the phone-number and label
                    // branches below run only if that final lookup returns null.
                    String nameInProfile = getNameForUserId(userId);
                    if (nameInProfile != null) {
                        return nameInProfile;
                    } else if (unknownContact.getPhoneNumber() != null && !unknownContact.getPhoneNumber().isEmpty()) {
                        return DtUtil.getFormatedPhoneNumber(unknownContact.getPhoneNumber());
                    } else {
                        return unknownContact.getElraniaId() > 0L ? DTApplication.getInstance().getString(StringIds.elrania_id) + unknownContact.getElraniaId() : UnknownUserManager.getInstance().getUnknownName();
                    }
                }
            } else {
                // Neither a contact nor an unknown-user record exists, so the id is tried as a
                // conversation id.
                Conversation conversation = ConversationManager.getInstance().getConversationById(String.valueOf(userId));
                if (conversation == null) {
                    TZLog.e("ToolsForMessage", "GetNameTitleForCall can't get conversation");
                    return UnknownUserManager.getInstance().getUnknownName();
                } else {
                    return getConversationTitle(conversation);
                }
            }
        }
    }

    /**
     * Dispatches on conversation type. Type 1 uses the private group name, 3 the phone title, the
     * types accepted by ResultCodes.isTypeFiveToSeven the hybrid group title, and 4 the secretary
     * string. Other groups dispatch on type bits 2, 6 and 3 and then on ownership, and non-groups
     * parse the conversation id as a user id. The debug log runs before the null check, so a null
     * conversation is still reported.
     */
    public static String getChatTitle(Conversation conv) {
        DebugLogger.logObject("GetTitleNameForChat conversation should not be null", conv);
        if (conv == null) {
            return UnknownUserManager.getInstance().getUnknownName();
        } else if (conv.getConversationType() == 1) {
            String title = conv.getPrivateGroupName();
            return title != null && !title.isEmpty() ? title : UnknownUserManager.getInstance().getUnknownName();
        } else if (conv.getConversationType() == 3) {
            return getPhoneConversationTitle(conv);
        } else if (ResultCodes.isTypeFiveToSeven(conv.getConversationType())) {
            // The cast requires such conversations to be ConversationWithMembers.
            return getGroupConversationTitle((ConversationWithMembers)conv);
        } else if (conv.getConversationType() == 4) {
            return DTApplication.getInstance().getString(StringIds.secretary_title);
        } else {
            if (conv.isGroup()) {
                // getUserId must parse as a long, or Long.valueOf throws NumberFormatException.
                int groupType = GroupUtils.getGroupTypeBits(Long.valueOf(conv.getUserId()));
                if (groupType == 2) {
                    String title = getConversationNameByType(conv, 4);
                    return title;
                }

                if (groupType == 6) {
                    String title = getGroupName(Long.valueOf(conv.getUserId()));
                    // getGroupName returns "" for an unknown group, so a missing group also falls
                    // back to the private group name here.
                    if ("".equals(title)) {
                        title = conv.getPrivateGroupName();
                    }

                    return title;
                }

                if (groupType == 3) {
                    return TalkManager.getInstance().getTalkTitle(conv.getConversationId());
                }

                // For the remaining groups, a null owner gives the unknown name.
                String ownerId = conv.getGroupOwnerId();
                if (ownerId == null) {
                    return UnknownUserManager.getInstance().getUnknownName();
                }

                // When this app's user owns the group, valid state 1 shows the private name;
                // otherwise the result is the conversation user's name plus the member count, for
                // example "Ann(3)". Non-owners see the group string with the count.
                if (ownerId.equals(AppInfo.getInstance().getUserNumber())) {
                    if (conv.getValidState() == 1) {
                        return conv.getPrivateGroupName();
                    } else {
                        String convName = getConversationNameByType(conv, 2);
                        return String.format("%s(%s)", convName, conv.getMemberCount());
                    }
                } else {
                    String title = DTApplication.getInstance().getString(StringIds.group);
                    return String.format("%s(%s)", title, conv.getMemberCount());
                }
            } else {
                long userid = 0L;

                try {
                    userid = Long.parseLong(conv.getConversationId());
                } catch (NumberFormatException e) {
                    // a non-numeric id falls back to user id 0
                }

                return getUserDisplayNameFallback(userid);
            }
        }
    }

    /**
     * resolveDisplayName may return null or empty, so the conversation with the same id is tried
     * next and the unknown name last. The result is null or empty only if the unknown name is.
     */
    public static String getTitleForUserId(long userId) {
        String title = null;
        title = resolveDisplayName(userId);
        if (title == null || title.isEmpty()) {
            Conversation conv = ConversationManager.getInstance().getConversationById(String.valueOf(userId));
            if (conv != null) {
                title = getConversationTitle(conv);
            }
        }

        return title == null || title.isEmpty() ? UnknownUserManager.getInstance().getUnknownName() : title;
    }

    /**
     * The first four checks are the same as in getChatTitle. Types 8 and 9 then take the tips
     * branch and 10 the blocked-messages string. Other conversations parse getUserId as a long
     * first, which throws NumberFormatException for a non-numeric id. Groups with type bits 6 or 3
     * get their names here, and any title still empty goes to getConversationTitle.
     */
    public static String getMessageTitle(Conversation conv) {
        DebugLogger.logObject("GetTitleNameForMessage conversation should not be null", conv);
        if (conv == null) {
            return UnknownUserManager.getInstance().getUnknownName();
        } else if (conv.getConversationType() == 1) {
            String title = conv.getPrivateGroupName();
            return title != null && !title.isEmpty() ? title : UnknownUserManager.getInstance().getUnknownName();
        } else if (conv.getConversationType() == 3) {
            return getPhoneConversationTitle(conv);
        } else if (ResultCodes.isTypeFiveToSeven(conv.getConversationType())) {
            return getGroupConversationTitle((ConversationWithMembers)conv);
        } else if (conv.getConversationType() != 8 && conv.getConversationType() != 9) {
            if (conv.getConversationType() == 10) {
                return DTApplication.getInstance().getBaseContext().getString(StringIds.blocked_messages);
            } else {
                String title = "";
                long userid = 0L;
                userid = Long.parseLong(conv.getUserId());
                if (conv.isGroup()) {
                    int groupType = GroupUtils.getGroupTypeBits(userid);
                    if (groupType == 6) {
                        title = getGroupName(Long.valueOf(conv.getUserId()));
                        if (title == null || title.isEmpty()) {
                            title = conv.getPrivateGroupName();
                        }
                    } else if (groupType == 3) {
                        title = TalkManager.getInstance().getTalkTitle(conv.getConversationId());
                    }
                }

                if (title == null || "".equals(title)) {
                    title = getConversationTitle(conv);
                }

                return title;
            }
        } else {
            // Tips conversations take their title from the last message
            String title = "";
            DTMessage message = conv.getLastMessage();
            if (message != null && message.getContent() != null) {
                // The parsed tip title is compared with two resource key names and replaced by the
                // matching string. Other titles are returned as stored, and a null message or
                // content gives "".
                title = TipsUtil.getInstance().parseTipInfo(message.getContent()).title;
                if (title.equals("how_to_use_elrania_tips_title")) {
                    title = DTApplication.getInstance().getBaseContext().getString(StringIds.how_to_use_elrania_tips_title);
                }

                if (title.equals("how_to_earn_digntone_credits_tips_title")) {
                    title = DTApplication.getInstance().getBaseContext().getString(StringIds.how_to_earn_digntone_credits_tips_title);
                }
            }

            return title;
        }
    }

    /**
     * Types 1 and 2 both name the conversation's user through getNameForUserId. Type 3 names the
     * group owner and treats null, empty and the text "null" as missing. Type 4 joins all member
     * names. Any other type, or a null conversation, gives the unknown name.
     */
    public static String getConversationNameByType(Conversation conv, int type) {
        if (conv == null) {
            return UnknownUserManager.getInstance().getUnknownName();
        } else {
            switch (type) {
                case 1:
                    return getNameForUserId(Long.parseLong(conv.getUserId()));
                case 2:
                    return getNameForUserId(Long.parseLong(conv.getUserId()));
                case 3:
                    String ownerId = conv.getGroupOwnerId();
                    return ownerId != null && !"".equals(ownerId) && !"null".equals(ownerId) ? getNameForUserId(Long.parseLong(ownerId)) : UnknownUserManager.getInstance().getUnknownName();
                case 4:
                    return getConversationMemberNames(conv);
                default:
                    return UnknownUserManager.getInstance().getUnknownName();
            }
        }
    }

    /**
     * Groups with type bits 2 show their member names. For other groups a null owner gives the
     * unknown name; an owner who is this app's user sees the private name when valid state is 1,
     * and the conversation user's name otherwise; others see the plain group string with no member
     * count, unlike getChatTitle. Non-groups use the conversation user's name.
     */
    public static String getConversationTitle(Conversation conv) {
        if (conv == null) {
            return UnknownUserManager.getInstance().getUnknownName();
        } else {
            if (conv.isGroup()) {
                int groupType = GroupUtils.getGroupTypeBits(Long.valueOf(conv.getUserId()));
                if (groupType == 2) {
                    String title = getConversationNameByType(conv, 4);
                    return title;
                }

                String ownerId = conv.getGroupOwnerId();
                if (ownerId == null) {
                    return UnknownUserManager.getInstance().getUnknownName();
                }

                if (ownerId.equals(AppInfo.getInstance().getUserNumber())) {
                    if (conv.getValidState() == 1) {
                        return conv.getPrivateGroupName();
                    }

                    String convName = getConversationNameByType(conv, 2);
                    return convName;
                }

                String title = DTApplication.getInstance().getResources().getString(StringIds.group);
                return title;
            }

            String title = getConversationNameByType(conv, 1);
            return title;
        }
    }

    /**
     * A text-only figure taken from getDbContentSize; media files are measured by the other size
     * methods.
     */
    public static long getMessageStorageSize() {
        return getDbContentSize();
    }

    /**
     * Lower-cases the name, then returns 1 for an image suffix, 2 for a video suffix and 3 for a
     * voicemail file name, checked in that order. It returns 0 for no match and for null or empty
     * input. Example: "Clip.MP4" becomes "clip.mp4", matches ".mp4" and gives 2.
     */
    public static int getMediaFileType(String filename) {
        if (filename != null && !"".equals(filename)) {
            filename = filename.toLowerCase();

            int i;
            for(i = 0; i < imageExtensions.length; ++i) {
                if (filename.endsWith(imageExtensions[i])) {
                    return 1;
                }
            }

            for(i = 0; i < videoExtensions.length; ++i) {
                if (filename.endsWith(videoExtensions[i])) {
                    return 2;
                }
            }

            for(i = 0; i < voicemailFileNames.length; ++i) {
                // Matched as a suffix, so a full path ending in one of these names also gives 3.
                if (filename.endsWith(voicemailFileNames[i])) {
                    return 3;
                }
            }

            return 0;
        } else {
            return 0;
        }
    }

    /**
     * Reports, by message type, whether the message's media is on disk. Type 1 always counts as
     * present with no file check, and unlisted types count as absent. Each cast throws
     * ClassCastException if a listed type is not built as the matching message class.
     */
    public static boolean hasMediaFile(DTMessage message) {
        switch (message.getMsgType()) {
            case 1:
                return true;
            // these keep both a small and a big clip
            case 2:
            case 6:
            case 17:
            case 19:
            case 91:
            case 92:
                DtSharingContentMessage content = (DtSharingContentMessage)message;
                String smallClip = FilePathUtil.getConversationPath(message.getConversationId()) + content.getSmallClipName();
                String bigClip = FilePathUtil.getConversationPath(message.getConversationId()) + content.getBigClipName();
                // Both clips must exist; if either one is missing the result is false.
                return FileUtil.fileExists(smallClip) && FileUtil.fileExists(bigClip);
            case 9:
                DtVoiceMessage voiceMessage = (DtVoiceMessage)message;
                return FileUtil.fileExists(voiceMessage.getVoiceFilePath());
            // these keep only a small clip
            case 3:
            case 18:
            case 93:
                DtSharingContentMessage content1 = (DtSharingContentMessage)message;
                String smallClip1 = FilePathUtil.getConversationPath(message.getConversationId()) + content1.getSmallClipName();
                return FileUtil.fileExists(smallClip1);
            case 592:
                DtSmsVoicemailMessage voicemailMessage = (DtSmsVoicemailMessage)message;
                // A null recording model gives false before any file check.
                return voicemailMessage.getRecordingModel() != null && FileUtil.fileExists(voicemailMessage.getRecordingModel().getFilePath());
            default:
                return false;
        }
    }

    /**
     * Estimates stored message text as the encoded byte length of the content, longitude and
     * latitude columns across every dt_message row. getBytes uses the default charset, which is
     * UTF-8 on Android, so multi-byte characters count per byte. Example: "héllo" is 6 bytes, and
     * "1.5" and "2.0" add 3 each, giving 12. Null or empty columns add nothing.
     */
    public static long getDbContentSize() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        StringBuilder sqlBuff = new StringBuilder();
        sqlBuff.append("select content,longitude,latitude");
        sqlBuff.append(" from dt_message ;");
        Cursor cursor = databaseHelper.getDatabase().rawQuery(sqlBuff.toString(), null);
        long dbSize = 0L;
        if (cursor == null) {
            return 0L;
        } else {
            if (cursor != null) {
                // With no rows the cursor is closed and 0 is returned early.
                if (cursor.getCount() == 0) {
                    cursor.close();
                    return 0L;
                }

                while(cursor.moveToNext()) {
                    String content = cursor.getString(cursor.getColumnIndex("content"));
                    String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
                    String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
                    if (content != null && !content.isEmpty()) {
                        dbSize += (long)content.getBytes().length;
                    }

                    if (longitude != null && !longitude.isEmpty()) {
                        dbSize += (long)longitude.getBytes().length;
                    }

                    if (latitude != null && !latitude.isEmpty()) {
                        dbSize += (long)latitude.getBytes().length;
                    }
                }
            }

            cursor.close();
            return dbSize;
        }
    }

    /**
     * Type 0 treats the sender id as a user id. It tries the local contact's elraniaName, then the
     * contact name, then the profile full name, and then searches the contact-data group whose id
     * is convId. The types accepted by ResultCodes.isTypeFiveToSeven go to
     * getConversationMemberName. Type 3 uses a contact's display name for the sender's number, or
     * the raw number. Other types return "". For type 0 senderId must parse as a long, and so must
     * convId once the group search is reached.
     */
    public static String getSenderName(int convType, String convId, String senderId) {
        String senderName = "";
        if (convType == 0) {
            ContactListItemModel tempUser = ContactDataMgr.getInstance().getElraniaContactByUserId(Long.valueOf(senderId));
            if (tempUser != null) {
                senderName = tempUser.elraniaName;
                if (senderName == null || senderName.isEmpty()) {
                    senderName = tempUser.getContactName();
                }
            }

            if (senderName == null || senderName.isEmpty()) {
                DTUserProfileInfo userProfileInfo = DBContactManager.getUserProfile(Long.parseLong(senderId));
                if (userProfileInfo != null && userProfileInfo.getFullName() != null && !"".equals(userProfileInfo.getFullName())) {
                    senderName = userProfileInfo.getFullName();
                }
            }

            if (senderName != null && !senderName.isEmpty()) {
                return senderName;
            } else {
                long groupId = Long.valueOf(convId);
                GroupModel group = ContactDataMgr.getInstance().getGroupById(groupId);
                if (group != null) {
                    ArrayList<ContactListItemModel> list = group.getAllUserList();
                    long senderIdTemp = Long.parseLong(senderId);
                    Iterator iterator = list.iterator();

                    while(iterator.hasNext()) {
                        ContactListItemModel temp = (ContactListItemModel)iterator.next();
                        // Stops at the first member whose user id matches. With no match the name
                        // stays as it was, which may be null or empty.
                        if (temp.getUserId() == senderIdTemp) {
                            senderName = temp.elraniaName;
                            if (senderName == null || senderName.isEmpty()) {
                                senderName = temp.getContactNameForUI();
                            }
                            break;
                        }
                    }
                }

                return senderName;
            }
        } else if (ResultCodes.isTypeFiveToSeven(convType)) {
            senderName = getConversationMemberName(convType, convId, senderId);
            return senderName;
        } else {
            if (convType == 3) {
                senderName = senderId;
                ContactListItemModel phone = ContactDataMgr.getInstance().findContactByPhone(senderId);
                if (phone != null) {
                    senderName = phone.getDisplayName();
                }
            }

            return senderName;
        }
    }

    /**
     * Type 0 goes to getNameForUserId. For group types it looks the group up by convId, printing
     * and swallowing a NumberFormatException, and compares senderId with each member's raw id. The
     * loop does not break, so the last match wins. With no group or no match the result is
     * senderId itself. Every other type returns "", which getMessageSenderName treats as missing.
     */
    public static String getConversationMemberName(int convType, String convId, String senderId) {
        String senderName = null;
        if (convType == 0) {
            return getNameForUserId(Long.valueOf(senderId));
        } else if (ResultCodes.isTypeFiveToSeven(convType)) {
            HybridGroup group = null;

            try {
                group = GroupServiceManager.getInstance().getGroup(Long.valueOf(convId));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if (group != null) {
                ArrayList<ContactListItemModel> list = group.getAllUserList();

                for(int i = 0; i < list.size(); ++i) {
                    // The cast requires every entry in the list to be a HybridGroupMember.
                    HybridGroupMember member = (HybridGroupMember)list.get(i);
                    if (senderId.equals(member.getRawId())) {
                        senderName = member.getDisplayName();
                    }
                }

                TZLog.d("ToolsForMessage", "getConversationMemberName group member displayName " + senderName);
            }

            if (senderName == null || "".equals(senderName)) {
                senderName = senderId;
            }

            return senderName;
        } else {
            return "";
        }
    }

    /**
     * Uses getConversationMemberName first, and only type 3 conversations get a fallback when that
     * result is empty. That fallback is getPhoneConversationTitle, or, without a stored
     * conversation, the contact or formatted number for the sender id. Type 3 always reaches the
     * fallback, because getConversationMemberName returns "" for it.
     */
    public static String getMessageSenderName(DTMessage msg) {
        String name = getConversationMemberName(msg.getConversationType(), msg.getConversationId(), msg.getSenderId());
        if (name == null || name.isEmpty()) {
            if (msg.getConversationType() == 3) {
                Conversation conv = ConversationManager.getInstance().getConversationById(msg.getConversationId());
                if (conv != null) {
                    name = getPhoneConversationTitle(conv);
                } else {
                    String phoneNumber = msg.getSenderId();
                    ContactListItemModel tempUser = ContactDataMgr.getInstance().findContactByPhone(phoneNumber);
                    if (tempUser != null) {
                        name = tempUser.getContactNameForUI();
                    } else {
                        name = DtUtil.getFormatedPhoneNumber(phoneNumber);
                    }
                }
            }
        }

        return name;
    }

    /**
     * Sums the lengths of files whose getMediaFileType equals type, recursing into subdirectories.
     * A null argument, or a path where listFiles returns null (such as a plain file or an
     * unreadable folder), gives 0. Example: a.jpg of 100 bytes and sub/b.png of 50 bytes give 150
     * for type 1.
     */
    public static long getFileSizeByType(File file, int type) {
        if (file == null) {
            return 0L;
        } else {
            File[] files = file.listFiles();
            if (files == null) {
                return 0L;
            } else {
                long size = 0L;

                for(int i = 0; i < files.length; ++i) {
                    if (files[i].isDirectory()) {
                        size += getFileSizeByType(files[i], type);
                    } else {
                        int filetype = getMediaFileType(files[i].getName());
                        if (filetype == type) {
                            size += files[i].length();
                        }
                    }
                }

                return size;
            }
        }
    }

    /**
     * Posts the work to DbWriteThread, so the queries and the directory walk run on that thread
     * instead of the caller's. The result arrives as one CounterSet on the default EventBus: first
     * is large media, second is sharing clips, third is voicemail-type files under the storage
     * root, and fourth is text content size.
     */
    public static void refreshStorageStats() {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                CounterSet counterSet = new CounterSet();
                File localfile = new File(AppStorage.rootPath);

                counterSet.fourthValue = MessageTools.getMessageStorageSize();
                ArrayList<DTMessage> voiceMessageList = MessageTools.queryVoiceMessages();
                // The directory walk for type 3 files runs only when some voice message row
                // exists. Otherwise the figure is 0, even if such files are on disk.
                if (voiceMessageList != null && !voiceMessageList.isEmpty()) {
                    counterSet.thirdValue = MessageTools.getFileSizeByType(localfile, 3);
                } else {
                    counterSet.thirdValue = 0L;
                }

                counterSet.secondValue = MessageTools.getSharingClipSize();
                counterSet.firstValue = MessageTools.getLargeMediaSize();
                org.greenrobot.eventbus.EventBus.getDefault().post(counterSet);
            }
        });
    }

    /**
     * Returns the contact's UI name for the number, or else the number formatted by DtUtil.
     */
    public static String getPhoneDisplayName(String phoneNumber) {
        ContactListItemModel model = ContactDataMgr.getInstance().findContactByPhone(phoneNumber);
        if (model != null) {
            return model.getContactNameForUI();
        } else {
            return DtUtil.getFormatedPhoneNumber(phoneNumber);
        }
    }

    /**
     * An unknown group id gives "", which getChatTitle tests for before falling back to the
     * private group name.
     */
    public static String getGroupName(long groupId) {
        GroupModel group = ContactDataMgr.getInstance().getGroupById(groupId);
        return group == null ? "" : group.getGroupName();
    }

    /**
     * Loads rows of types 2, 17 and 91 ordered by conversationId descending. It returns null only
     * for a null cursor, and otherwise a list that may be empty.
     */
    public static List<DTMessage> getSharingMessages() {
        List<DTMessage> sharingMessageList = new ArrayList();
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        String[] params = new String[]{"2", "17", "91"};
        StringBuilder sqlBuff = new StringBuilder();
        sqlBuff.append("select * from dt_message");
        sqlBuff.append(" where type in (");

        for(int i = 0; i < params.length; ++i) {
            if (i != params.length - 1) {
                sqlBuff.append("?,");
            } else {
                sqlBuff.append("?)");
            }
        }

        sqlBuff.append(" order by conversationId desc ;");
        Cursor cursor = databaseHelper.getDatabase().rawQuery(sqlBuff.toString(), params);
        if (cursor == null) {
            return null;
        } else {
            if (cursor.getCount() > 0) {
                while(cursor.moveToNext()) {
                    DTMessage message = DbMessageManager.createMessageFromCursor(cursor);
                    sharingMessageList.add(message);
                }
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            return sharingMessageList;
        }
    }

}
