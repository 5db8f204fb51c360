/*
 * Applies the server's contact-related replies and sends its contact requests. It handles group
 * downloads, phone-book and social contact matching, profile and head-image downloads, presence
 * changes, friend unbinding and friend activation. Each reply updates the in-memory stores in
 * ContactDataMgr and is saved through DBContactManager, often on the DbWriteThread so database
 * work stays off the caller's thread. Phone-book upload runs on a timer: each tick hands the next
 * batch of waiting contacts to an UpdateSystemContactsTask, and each reply moves those contacts to
 * a done or requery state. Group download walks a sync-id queue one group at a time; each reply
 * starts the next download, and an empty queue saves the contact list. The class also builds
 * system Contacts insert and edit intents from app contact data.
 */
package app.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Intents;
import android.widget.Toast;

import app.analytics.AnalyticsEvents;
import app.analytics.AnalyticsLogger;
import app.call.PrecallNetworkTest;
import contacts.ContactFieldKeys;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.conversation.ConversationUtil;
import app.data.setting.TimedIndex;
import app.data.setting.VoiceFlagEvent;
import app.db.ConversationDbHelper;
import app.callhistory.db.DBContactManager;
import app.callhistory.db.DbWriteThread;
import app.dialog2.CustomDialog;
import app.followlist.FollowListManager;
import app.followlist.FollowerDbHelper;
import app.group.GroupUtils;
import app.headimg.DownloadHeadImgTask;
import app.invite.InviteFriendUtil;
import user.profile.BitUtils;
import user.profile.UserProfileCache;
import app.resources.StringIds;
import app.task.UpdateFacebookContactsTask;
import app.task.UpdateSystemContactsTask;
import app.util.BroadcastActions;
import app.util.CallConfig;
import app.util.ContactTools;
import app.util.DebugLogger;
import app.util.LocalInfoPrefs;
import app.util.PinyinUtil;
import app.util.StatusTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.appfeature.AppFeatureManager;
import me.elrania.app.im.call.PreCallTestMgr;
import me.elrania.app.im.contact.ContactBean;
import me.elrania.app.im.datatype.DTDownloadGroupCmd;
import me.elrania.app.im.datatype.DTDownloadHeadImgCmd;
import me.elrania.app.im.datatype.DTDownloadProfileCmd;
import me.elrania.app.im.datatype.DTRequestFriendListCmd;
import me.elrania.app.im.datatype.DTSearchUsersCmd;
import me.elrania.app.im.datatype.DTUploadMyProfileCmd;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.task.DTTask;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTTimer;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.DTDownloadGroupResponse;
import me.syvovik.app.im.datatype.DTDownloadHeadImgResponse;
import me.syvovik.app.im.datatype.DTDownloadProfileResponse;
import me.syvovik.app.im.datatype.DTFriend;
import me.syvovik.app.im.datatype.DTFriendPresence;
import me.syvovik.app.im.datatype.DTGroupContact;
import me.syvovik.app.im.datatype.DTLoginResponse;
import me.syvovik.app.im.datatype.DTRequestFriendsPresenceResponse;
import me.syvovik.app.im.datatype.DTSearchItem;
import me.syvovik.app.im.datatype.DTSetGroupBackgrounImageUrlResponse;
import me.syvovik.app.im.datatype.DTSocialContactElemementResponse;
import me.syvovik.app.im.datatype.DTSocialContactElement;
import me.syvovik.app.im.datatype.DTSystemContactElemementResponse;
import me.syvovik.app.im.datatype.DTSystemContactElement;
import me.syvovik.app.im.datatype.DTUpdateSocialContactsResponse;
import me.syvovik.app.im.datatype.DTUpdateSystemContactsResponse;
import me.syvovik.app.im.datatype.DTUserItem;
import me.syvovik.app.im.datatype.DTUserProfileInfo;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtAgreeToBeFriendMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.TZBase64;

/**
 * Has only static members, so every field below is process-wide state shared by all callers of
 * these handlers, whichever thread they run on.
 */
public class ContactManager {
    /**
     * Set to true by onContactUploadQueryTimer once no phone-book contact waits to be queried and
     * the phone book has been fully read; read back through isUploadFinished.
     */
    public static boolean uploadFinished;
    // command tag that marks friend profile downloads started by this class
    public static int profileCommandTag = 4114;
    /**
     * Non-null while a phone-book upload is running; querySystemContacts refuses to start a second
     * timer while it is set, and onContactUploadQueryTimer stops and clears it on logout or when
     * nothing is left to upload.
     */
    public static DTTimer uploadTimer;
    
    /**
     * Set when checkDataLoadedAndFetchFriends has to put off the friend-list request because
     * groups are not yet loaded.
     */
    public static boolean pendingFinishCheck;
    
    public static long lastCheckTime;
    
    /**
     * Friend-list version taken from the login response or from a successful social-contacts
     * response; it is written into AppInfo's card type only after friend presence or the social
     * update succeeds.
     */
    public static int friendVersionCode;
    
    /**
     * Own profile version, set from the login response and again whenever the own profile
     * downloads; onLoginSuccess compares the parts returned by BitUtils.getLowWord and
     * BitUtils.getThirdByte against the stored copy.
     */
    public static int profileVersionCode;
    
    /**
     * Friends whose profile download is in flight, keyed by user id; downloadFriendProfileIfNeeded
     * adds the entry before sending the command, so a second presence update for the same friend
     * sends no duplicate request.
     */
    public static Map<Long, DTFriend> downloadingProfiles = new HashMap<>();
    
    /**
     * For group types 6 and 3, brings the group conversation up to date on the calling thread: it
     * creates the conversation or updates its version, member count and owner, then writes the
     * background URL and the member list. The member list leaves out the local user, and members
     * not yet known as contacts are registered as unknown users. It then posts the group-table
     * rebuild to the DbWriteThread for every group type; that method itself drops types other than
     * 1, 6 and 3.
     */
    public static void handleDownloadPrivateGroupResponseInBackground(final DTDownloadGroupResponse response) {
        int groupType = GroupUtils.getGroupTypeBits(response.groupID);
        TZLog.i("ContactManager", "handleDownloadPrivateGroupResponseInBackground groupId = " + response.groupID + " type = " + groupType);
        if (groupType == 6 || groupType == 3) {
            TZLog.i("ContactManager", "handleDownloadPrivateGroupResponseInBackground update conversaiton info");
            String groupId = String.valueOf(response.groupID);
            Conversation conversation = ConversationManager.getInstance().getConversationById(groupId);
            if (conversation == null) {
                TZLog.i("ContactManager", "handleDownloadPrivateGroupResponseInBackground conversation is null create it");
                // A null childUsers list counts as zero members, both here and in the update
                // branch below.
                conversation = ConversationUtil.createGroupConversation(groupId, String.valueOf(response.groupOwnerId), response.childUsers == null ? 0 : response.childUsers.size(), response.verCode);
            } else {
                TZLog.i("ContactManager", "handleDownloadPrivateGroupResponseInBackground update the conversation info");
                ArrayList<DTGroupContact> childUsers = response.childUsers;
                int memberCount;
                if (childUsers == null) {
                    memberCount = 0;
                } else {
                    memberCount = childUsers.size();
                }
                // The database rows are updated asynchronously, while the in-memory conversation
                // is changed and then written synchronously through ConversationDbHelper.
                DBContactManager.updateConversationAsync(null, response.verCode, memberCount, groupId, String.valueOf(response.groupOwnerId));
                DBContactManager.updateGroupVersionAsync(response.verCode, memberCount, response.groupID);
                conversation.setGroupVersion(response.verCode);
                conversation.setMemberCount(memberCount);
                conversation.setGroupOwnerId(String.valueOf(response.groupOwnerId));
                ConversationDbHelper.getInstance().updateConversation(conversation);
            }
            // Covers both branches: a newly created conversation, when createGroupConversation
            // returns one, also gets the background URL, which is stored in the group's reserved1
            // column as well.
            if (conversation != null) {
                conversation.setBackgroundImageUrl(response.backgroundImageUrl);
                DBContactManager.setGroupReserved1(response.groupID, response.backgroundImageUrl);
                ConversationDbHelper.getInstance().updateConversation(conversation);
            }
            if (response.childUsers != null) {
                ArrayList<ContactListItemModel> members = new ArrayList<>();
                for (DTGroupContact contact : response.childUsers) {
                    // Long.parseLong throws NumberFormatException if the stored user number is not
                    // a decimal long, and that would end this handler before the DbWriteThread
                    // post.
                    if (contact.userID != Long.parseLong(AppInfo.getInstance().getUserNumber())) {
                        ContactListItemModel member = new ContactListItemModel();
                        member.setUserId(contact.userID);
                        member.setElraniaId(contact.elraniaID);
                        member.setContactName(contact.displayName);
                        members.add(member);
                        // Only members that ContactUtil.findContact cannot find are handed to
                        // UnknownUserManager, carrying id, elrania id and display name.
                        if (ContactUtil.findContact(contact.userID) == null) {
                            TZLog.d("ContactManager", " add user = " + contact.elraniaID + " displayName = " + contact.displayName
                                    + " into unknown list");
                            DTContact unknownContact = new DTContact();
                            unknownContact.setUserId(contact.userID);
                            unknownContact.setElraniaId(contact.elraniaID);
                            unknownContact.setDisplayName(contact.displayName);
                            UnknownUserManager.getInstance().updateContact(unknownContact);
                        }
                    }
                }
                // Saved even when the list is empty, for example when the only child user is the
                // local user.
                ConversationUtil.saveConversationMembers(conversation, members);
            }
        }
        // Runs after the conversation work above, so the group table is rebuilt and the sync queue
        // advances only once the conversation is up to date.
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ContactManager.handleDownloadPrivateGroupResponse(response);
            }
        });
    }
    
    /**
     * On success, first marks each entry not flagged bQueryPending == 1 in ContactDataMgr's social
     * elements on the calling thread. The database work then runs on the DbWriteThread: it saves
     * matched users, broadcasts the upload count, sends activation messages, reloads the contact
     * list when anything matched, records the friend version and queues the next
     * UpdateFacebookContactsTask. An error code only logs here and in the posted runnable.
     */
    public static void handleFacebookContactsResponse(final DTUpdateSocialContactsResponse response) {
        TZLog.i("ContactManager", "Facebook handleFacebookResponseInBackground errorCode = " + response.getErrCode());
        if (response.getErrCode() == 0) {
            for (DTSocialContactElemementResponse element : response.AddRequestResponse) {
                if (element.bQueryPending != 1) {
                    ContactDataMgr.getInstance().updateSocialElement(element.foundUserID, element.publicUserID, element.matchedSocialID, 1);
                }
            }
        }
        DbWriteThread.getInstance().post(new Runnable() {

            @Override
            public void run() {
                if (response.getErrCode() == 0) {
                    ArrayList<DTSocialContactElemementResponse> responseList = response.AddRequestResponse;
                    TZLog.i("ContactManager", "Facebook handleFacebookResponseInBackground fb contact size = " + responseList.size());
                    ArrayList<DTSocialContactElemementResponse> elraniaUsers = new ArrayList<>();
                    for (DTSocialContactElemementResponse ce : responseList) {
                        // Pending entries keep their stored state here; the same updateFbFriend
                        // call is made below for any entry whose foundUserID is positive, pending
                        // or not.
                        if (ce.bQueryPending != 1) {
                            DBContactManager.updateFbFriend(ce.foundUserID, ce.publicUserID, ce.matchedSocialID, 1);
                        }
                        // A positive foundUserID marks a match to an app account; such entries are
                        // collected into elraniaUsers and saved as friends.
                        if (ce.foundUserID > 0) {
                            TZLog.d("ContactManager", "Facebook user = " + ce.displayName + " is chatapp user");
                            elraniaUsers.add(ce);
                            DBContactManager.updateFbFriend(ce.foundUserID, ce.publicUserID, ce.matchedSocialID, 1);
                            
                            DBContactManager.saveFbElraniaFriend(ce);
                        }
                    }
                    TZLog.i("ContactManager", "Facebook chatapp user list size = " + elraniaUsers.size());
                    // The broadcast count is the size of the whole response, matched or not; for
                    // example, 40 entries with 3 matches broadcasts 40.
                    if (responseList.size() > 0) {
                        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.UPLOAD_FACEBOOK_COUNT)
                                .putExtra("upload_number_facebook", responseList.size()));
                    }
                    // Called whenever AppInfo.getHasNewMsg is false, even with an empty
                    // elraniaUsers list.
                    if (!AppInfo.getInstance().getHasNewMsg()) {
                        FollowerMessageSender.sendSocialActivationMessages(elraniaUsers);
                    }
                    // The contact list is reloaded and FRIENDS_UPDATED is broadcast only when at
                    // least one entry matched an app account.
                    if (elraniaUsers.size() > 0) {
                        DBContactManager.initElraniaContactList();
                    }
                    if (elraniaUsers.size() > 0) {
                        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.FRIENDS_UPDATED));
                    }
                    
                    friendVersionCode = response.friendListVersionCode;
                    AppInfo.getInstance().setCardType(friendVersionCode);
                    
                    // A new UpdateFacebookContactsTask is queued after each successful response.
                    UpdateFacebookContactsTask task = new UpdateFacebookContactsTask();
                    DTApplication.getInstance().getTaskManager().addTask(task);
                }
            }

        });
    }

    /**
     * Sorts the result entries by local contact id. On success, entries with bQueryPending == 1 go
     * back to state 0 for requery and the rest move to state 2; on error, every entry goes back to
     * 0. It then completes the task matched by the response's command cookie, passing the success
     * flag. Example: success with entry 11 pending and entry 12 resolved gives requeryIds [11] and
     * localIds [12].
     */
    public static void handleUpdateSystemContactResponse(DTUpdateSystemContactsResponse response) {
        TZLog.i("ContactManager", String.format("handleUpdateSystemContactResponse errCode(%d)", response.getErrCode()));

        ArrayList<Integer> localIds = new ArrayList<Integer>();
        ArrayList<Integer> requeryIds = new ArrayList<Integer>();
        if (response.getErrCode() == 0) {
            if (response.AddRequestResponse != null && response.AddRequestResponse.size() > 0) {
                for (DTSystemContactElemementResponse csResponse : response.AddRequestResponse) {
                    if (csResponse.bQueryPending == 1) {
                        TZLog.d("ContactManager", String.format("contact(%d) phoneNumber(%s) need requery", csResponse.localId, csResponse.matchedPhoneNumber));
                        requeryIds.add(csResponse.localId);

                    } else {
                        localIds.add(csResponse.localId);
                    }
                }
                TZLog.d("ContactManager", "handleUpdateSystemContactResponse we send BroadcastAction.REFRESH_UPLOAD_CONTACTS_PROGRESSBAR here");
                // Sent only on success with a non-empty list, carrying the number of entries in
                // this response rather than a running total.
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.UPLOAD_CONTACTS_PROGRESS)
                        .putExtra("upload_number_contact", response.AddRequestResponse.size()));
            }
            // Both calls run even when a list is empty, for example on a success reply with no
            // entries.
            DBContactManager.markContactsQueryStateAsync(localIds, 2);
            DBContactManager.markContactsQueryStateAsync(requeryIds, 0);
            DTApplication.getInstance().getTaskManager().completeTask(response.getCommandCookie(), true);

        } else {
            // On failure, every entry goes back to state 0, the same state given to pending
            // entries on success, and the task is completed as failed.
            if (response.AddRequestResponse != null && response.AddRequestResponse.size() > 0) {
                for (DTSystemContactElemementResponse csResponse : response.AddRequestResponse) {
                    requeryIds.add(csResponse.localId);
                }
            }
            DBContactManager.markContactsQueryStateAsync(requeryIds, 0);
            DTApplication.getInstance().getTaskManager().completeTask(response.getCommandCookie(), false);
        }
    }

    /**
     * Records address-book consent both in AppInfo and in LocalInfoPrefs so it lasts past a
     * restart, tells MainElrania when that is the current activity, and starts the background
     * phone-book query.
     */
    public static void onFriendPageShown(Activity activity) {
        AnalyticsLogger.getInstance().logEventWithDetails("friend", AnalyticsEvents.FRIEND_PAGE_SHOWN, null, 0);
        AppInfo.getInstance().setIsAllowedAddressBook(true);
        LocalInfoPrefs.saveIsAllowedAddressBook(true);
        AppInfo.getInstance().setTakenActionOnAskUpload(true);
        LocalInfoPrefs.saveTakenActionOnAskUpload(true);
        if (activity instanceof MainElrania) {
            ((MainElrania) activity).onAddressBookAllowed();
        }
        // querySystemContactsInBackground still checks AppInfo.isFeatureEnabled, which is a
        // separate flag from the two just set.
        querySystemContactsInBackground();
    }
    
    public static boolean isUploadFinished() {
        return uploadFinished;
    }
    /**
     * True when either name part contains Chinese according to PinyinUtil; insertSystemContact
     * then puts the last name first, so first "明" and last "李" become "李 明".
     */
    public static boolean shouldReverseNameOrder(String firstName, String lastName) {
        return PinyinUtil.containsChinese(firstName) || PinyinUtil.containsChinese(lastName);
    }

    /**
     * Runs on each timer tick and checks in order. Logged out stops the timer. Five or more
     * UpdateSystemContactsTask updates in flight skip the tick. Fewer than 50 waiting contacts
     * while the phone book is still being read also skip the tick, so batches are larger. No
     * waiting contacts marks the upload finished, broadcasts a progress of 100 and may schedule
     * the pre-call test. Otherwise the waiting contacts are queued as one task.
     */
    public static void onContactUploadQueryTimer(DTTimer timer) {
        if (!AppConnectionManager.getInstance().isLogined()) {
            uploadTimer.stop();
            uploadTimer = null;
            TZLog.i("ContactManager", " onContactUploadQueryTimer contact upload satae timer app not logined");
            return;
        }
        if (UpdateSystemContactsTask.getUpdateCount() >= 5) {
            TZLog.i("ContactManager", "onContactUploadQueryTimer There is more than 5 upload system contact task already");
            return;
        }
        ArrayList<DTSystemContactElement> contacts = ContactDataMgr.getInstance().getNeedQuerySystemContacts();
        // wait more contacts if we haven't finished reading PhoneBook
        if (contacts.size() < 50 && !ContactDataMgr.getInstance().isSystemContactsRead()) {
            return;
        }
        // Example: 30 waiting contacts while reading is unfinished returns above; 30 after reading
        // ends go out as one batch; 0 after reading ends lands here and stops the timer.
        if (contacts.size() == 0 && ContactDataMgr.getInstance().isSystemContactsRead()) {
            TZLog.i("ContactManager", "onContactUploadQueryTimer finish uploading");
            setUploadFinished(true);
            uploadTimer.stop();
            uploadTimer = null;
        }
        // A size of 0 with reading still unfinished already returned above, so this branch runs
        // only after the finish step just before it.
        if (contacts.size() <= 0) {
            TZLog.i("ContactManager", "onContactUploadQueryTimer Finish upload system contacts");
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.UPLOAD_CONTACTS_PROGRESS)
                    .putExtra("upload_number_contact", 100));
            // The test runs at most once per enable: the flag is cleared right after the 3000 ms
            // delayed runnable is scheduled.
            if (PreCallTestMgr.isCheapCallEnabled()) {
                DTApplication.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TZLog.i("ContactManager", "run pre-call test after updating system contact");
                        // A test already running is left alone; otherwise any previous test is
                        // stopped and reset before a fresh start.
                        if (!PrecallNetworkTest.getInstance().isTestRunning()) {
                            PrecallNetworkTest.getInstance().stopPrecallTest();
                            PrecallNetworkTest.getInstance().resetPrecallTest();
                            PrecallNetworkTest.getInstance().startPrecallTest();
                        }
                    }
                }, 3000);
                PreCallTestMgr.setCheapCallEnabled(false);
            }
            return;
        }
        TZLog.d("ContactManager", String.format("onContactUploadQueryTimer queryContact size(%d) threadId(%d)", contacts.size(), Thread.currentThread().getId()));
        ArrayList<Integer> contactLocalIds = new ArrayList<Integer>();
        for (DTSystemContactElement contact : contacts) {
            // The long localId is narrowed to int, the id type used by the query-state updates.
            contactLocalIds.add((int) contact.localId);
        }
        UpdateSystemContactsTask updateTask = new UpdateSystemContactsTask(contacts, null);
        DTApplication.getInstance().getTaskManager().addTask(updateTask);
        // Marks the batch as state 1 in memory and in the database right after queuing;
        // handleUpdateSystemContactResponse later moves each contact to 2 or back to 0.
        updateQueryStateOfSystemContacts(contactLocalIds, 1);
    }

    /**
     * Decodes the base64 photo, saves it, and applies it either to a group with this id or to a
     * contact with this id, checking the group first. The response's command tag is read as the
     * image version and merged into the stored local profile version code through
     * BitUtils.replaceThirdByte. Event 275 is posted with the response whether the download
     * succeeded or failed.
     */
    public static void onDownloadHeadImageResponse(DTDownloadHeadImgResponse response) {
        TZLog.d("ContactManager", "onDownloadHeadimageResponse errorCode = " + response.getErrCode() + " userId = " + response.uesrID);
        if (response.getErrCode() == 0) {
            byte[] binary = TZBase64.decode(response.headPhoto, 0);
            long userId = response.uesrID;
            DBContactManager.saveUserPhotoAsync(userId, binary);
            GroupModel groupModel = ContactDataMgr.getInstance().getGroupById(userId);
            ContactListItemModel model = ContactDataMgr.getInstance().getElraniaContactByUserId(userId);
            if (groupModel != null) {
                groupModel.setPhoto(binary);
                // Because the group branch comes first, an id found both as a group and as a
                // contact updates only the group.
                int imageVersionCode = response.getCommandTag();
                int localProfileVersionCode = groupModel.getProfileVersionCode();
                int newLocalProfileVerstionCode = BitUtils.replaceThirdByte(imageVersionCode, localProfileVersionCode);
                groupModel.setProfileVersionCode(newLocalProfileVerstionCode);
                TZLog.d("ContactManager", "Group, Profile on download image localProfileVersionCode " + localProfileVersionCode
                        + " imageVersionCode = " + imageVersionCode + " newLocalProfileVersionCode = " + newLocalProfileVerstionCode);
                // The merged code goes to the group's reserved3 column, so the image version
                // survives a reload.
                DBContactManager.updateGroupReserved3Async(userId, newLocalProfileVerstionCode);
                HeadImgMgr.getInstance().updateGroupHeadImage(userId, HeadImgMgr.HeaderType.Elrania, binary);
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.GROUP_HEAD_IMAGE_UPDATED));
            } else if (model != null) {
                model.setPhoto(binary);
                int imageVersionCode = response.getCommandTag();
                TZLog.d("ContactManager", "Profile on download head image user " + userId + " imageVersion = " + imageVersionCode);
                DTFriend user = ContactDataMgr.getInstance().getFriend(userId);
                // A contact with no DTFriend entry still gets the photo, but its version code is
                // left unchanged.
                if (user != null) {
                    int localProfileVersionCode = user.localProfileVersionCode;
                    int newLocalProfileVersionCode = BitUtils.replaceThirdByte(imageVersionCode, localProfileVersionCode);
                    user.localProfileVersionCode = newLocalProfileVersionCode;
                    TZLog.d("ContactManager", "Profile on download image localProfileVersionCode " + localProfileVersionCode
                            + " imageVersionCode = " + imageVersionCode + " newLocalProfileVersionCode = " + newLocalProfileVersionCode);
                    DBContactManager.updateUserReserved2Async(userId, newLocalProfileVersionCode);
                }
                // For the user's own id, the photo is also kept in CallConfig.dataBuffer, and
                // PROFILE_UPDATED lets profile screens refresh.
                if (AppInfo.getInstance().getUserNumberLong() == userId) {
                    CallConfig.dataBuffer = binary;
                    DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.PROFILE_UPDATED));
                }
                HeadImgMgr.getInstance().cacheHeadImage(userId, binary);
                HeadImgMgr.getInstance().updateUserHeadImage(userId, HeadImgMgr.HeaderType.Elrania, binary);
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.USER_HEAD_IMAGE_UPDATED));
            }
            // An invite flow waiting on this user's head image is notified, with false as the
            // second argument.
            if (InviteFriendManager.getInstance().getHeadImageCallback(userId) != null) {
                InviteFriendManager.getInstance().onHeadImageResponse(userId, false);
            }
        }
        DeviceManager.getInstance().postEvent(275, response);
    }

    /**
     * On success with a profile, caches it and clears its downloadingProfiles entry when the tag
     * matches. For the user's own profile it stores the profile, broadcasts the change, copies the
     * name into the channel name and server note, and saves the new version code. For a friend
     * known to ContactDataMgr it merges the server's detail version into the local code and saves
     * name and version. A null profileInfo returns before event 276 is posted; every other path
     * posts it.
     */
    public static void onDownloadUserProfile(DTDownloadProfileResponse response) {
        //If my profile changed, we should notify the front end to refresh it
        TZLog.i("ContactManager", "onDownloadUserProfile errorCode = " + response.getErrCode());
        if (response.getErrCode() == 0) {
            DTUserProfileInfo profile = response.profileInfo;
            if (profile == null) {
                TZLog.e("ContactManager", "onDownloadUserProfile userProfile obj is null");
                return;
            }
            UserProfileCache.getInstance().putProfile(profile);
            if (response.getCommandTag() == profileCommandTag) {
                removeDownloadingProfile(profile.getUserID());
            }
            if (profile.getUserID() == AppInfo.getInstance().getUserNumberLong()) {
            	TZLog.d("ContactManager", "download Myprofile facebook is " + profile.facebookName);
                MyProfileManager.setMyProfile(profile);
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.PROFILE_UPDATED));
                String displayName = profile.facebookName;
                if (displayName != null && !displayName.equals("")) {
                    // The channel name is taken from facebookName only when AppInfo.getSipPort
                    // returns 2; the server note is set in either case.
                    if (AppInfo.getInstance().getSipPort() == 2) {
                        AppInfo.getInstance().setChannelName(profile.facebookName);
                    }
                    AppInfo.getInstance().setServerNote(profile.facebookName);
                }
                // Read back from MyProfileManager after setMyProfile; it is stored as AppInfo's
                // max-contacts value, the local copy that onLoginSuccess compares with the
                // server's version.
                profileVersionCode = MyProfileManager.getMyProfile().profileVerCode;
                AppInfo.getInstance().setMaxContacts(profileVersionCode);
                LocalInfoPrefs.saveLocalProfileVersionCode();
                DBContactManager.saveUserProfile(profile);
                DBContactManager.updateUserNameAndVersion(profile);
            } else {
            	// A profile for a user who is not a known friend is only cached above; nothing is
            	// persisted for it.
            	DTFriend user = ContactDataMgr.getInstance().getFriend(profile.getUserID());
            	if (user != null) {
            		TZLog.d("ContactManager", "Profile On download profile  find the dtfriend of user " + profile.getUserID() + " name = " + profile.getFullName());
            		int localProfileVersionCode = user.localProfileVersionCode;
            		// Only the low word comes from the server; the rest of the local code,
            		// including the head-image part written by onDownloadHeadImageResponse, is
            		// kept. profile.profileVerCode is overwritten with the merged value before
            		// saving, so the database holds the local code.
            		int detailVersionCode = BitUtils.getLowWord(profile.profileVerCode);
                    int newLocalProfileVersionCode = BitUtils.replaceLowWord(detailVersionCode, localProfileVersionCode);
                    TZLog.d("ContactManager", "Profile oldProfileVesionCode " + localProfileVersionCode 
                    		+ " detailVersionCode " + detailVersionCode 
                    		+ " newProfileVersionCode " + newLocalProfileVersionCode
                    		+ " serverFriendVersionCode + " + profile.profileVerCode);
                    user.localProfileVersionCode = newLocalProfileVersionCode;
                    user.displayName = profile.getFullName();
                    profile.profileVerCode = newLocalProfileVersionCode;
                    DBContactManager.saveUserProfile(profile);
                    DBContactManager.updateUserNameAndVersion(profile);
                    ContactDataMgr.getInstance().updateContactName(profile.getUserID(), profile.getFullName());
                    ContactIdCache.getInstance().putId(profile.getUserID(), profile.getFullName());
            	}
            }
        }
        DeviceManager.getInstance().postEvent(276, response);
    }

    /**
     * Ignores an empty md5 email. On the DbWriteThread it finds the friend by that md5, drops the
     * md5 index and clears the email in memory and in the database. If neither of the friend's
     * phone md5 values matches a local contact, the friend is removed from memory and the
     * database, and an UpdateSystemContactsTask carrying the deleted id is queued. The contact
     * list is reloaded whenever the friend was found.
     */
    public static void onFriendUnbindEmail(final long userId, final String md5FirstNumber, final String md5SecondNumber, final String md5Email) {
    	TZLog.i("ContactManager", "onFriendUnbindEmail userId " + userId + " md5FristNumber " + md5FirstNumber + " md5SecondNumber " + md5SecondNumber + " md5Email " + md5Email);
    	if (md5Email == null || md5Email.isEmpty()) {
    		TZLog.e("ContactManager", "onFriendUnbindEmail email is empty");
    		return;
    	}
    	DbWriteThread.getInstance().post(new Runnable() {
			public void run() {
				DTFriend friend = ContactDataMgr.getInstance().getFriendByMd5Email(md5Email);
				if (friend != null) {
					// The phone md5 values are read before removeFriendByMd5 runs, so they are
					// still available for the contact check below.
					String md51 = friend.md5PhoneNumber;
					String md52 = friend.md5PhoneNumber2;
					TZLog.i("ContactManager", "onFriendUnbindEmail found the user " + friend.displayName + " md5Phone1 " + md51 + " md5phone2 " + md52);
					ContactDataMgr.getInstance().removeFriendByMd5(md5Email);
					friend.md5Email = "";
					DBContactManager.updateMd5Email(userId, "");
					// Phone 1 is checked first, and phone 2 only when phone 1 matched nothing.
					// Example: empty md51 and an md52 that matches a local contact keeps the
					// friend.
					boolean haveContact = false;
					if (md51 != null && !md51.isEmpty()) {
						TZLog.d("ContactManager", "md5Phone1 is not empty");
						haveContact = ContactDataMgr.getInstance().hasContactsForMd5(md51);
					}
					if (!haveContact && md52 != null && !md52.isEmpty()) {
						TZLog.d("ContactManager", "md5Phone2 is not empty");
						haveContact = ContactDataMgr.getInstance().hasContactsForMd5(md52);
					}
					if (!haveContact) {
						TZLog.e("ContactManager", "Local user don't save the user's phone nubmer");
						//Now we will remove the user from our friend list
						ContactDataMgr.getInstance().removeFriend(userId);
						DBContactManager.deleteElraniaUser(userId);
						ArrayList<Long> deletedUserList = new ArrayList<Long>();
						deletedUserList.add(userId);
						// A null contact list with a one-element deletion list makes the task
						// report only the removal.
						UpdateSystemContactsTask updateTask = new UpdateSystemContactsTask(null, deletedUserList);
	        			DTApplication.getInstance().getTaskManager().addTask(updateTask);
					}
				
					DBContactManager.initElraniaContactList();
					
				} else {
					TZLog.i("ContactManager", "onFriendUnbindEmail can't find dt user by md5Email");
				}
			}
    		
    	});
    }

    /**
     * Applies the new version only when the group is known and the response's version is greater
     * than the stored one. Example: stored 7 and response 8 update the conversation, group row and
     * memory to 8; a response of 7 or less changes nothing.
     */
    public static void onSetGroupBackgroundResponse(DTSetGroupBackgrounImageUrlResponse response) {
        GroupModel groupModel = ContactDataMgr.getInstance().getGroupById(response.groupId);
        if (groupModel != null && response.profileVersionCode > groupModel.getGroupVersion()) {
            DBContactManager.updateConversationVersionAsync(response.profileVersionCode, String.valueOf(response.groupId));
            DBContactManager.updateGroupVersionAsync(response.profileVersionCode, response.groupId);
            ContactDataMgr.getInstance().updateGroupVersion(response.profileVersionCode, response.groupId);
        }
    }

    /**
     * Removing a user id that is not in the map does nothing.
     */
    public static void removeDownloadingProfile(long userId) {
        if (downloadingProfiles.containsKey(userId)) {
            downloadingProfiles.remove(userId);
        }
    }
    
    /**
     * Sends a one-to-one message of type 15 from the local user to remoteID, with a message id
     * allocated by TpClient; no body is set here.
     */
    public static void sendMessageToUser(long remoteID) {
    	DTMessage lMessage = new DTMessage();
    	lMessage.setMsgType(15);
    	lMessage.setConversationUserId("" + remoteID);
    	lMessage.setGroupChat(false);
    	lMessage.setSenderId(AppInfo.getInstance().getUserNumber());
    	lMessage.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
    	TpClient.getInstance().sendMessage(lMessage);
    }
    
    public static void setUploadFinished(boolean uploadFinished) {
        ContactManager.uploadFinished = uploadFinished;
    }
    
    /**
     * Only positive user ids are looked up in UnknownUserManager. When isDeleteFriend returns
     * true, a warning dialog offers to add the user, which opens the invite flow, or to cancel.
     * The method returns as soon as the dialog is created, so true tells the caller that the
     * dialog is on screen.
     */
    public static boolean showUnknownContactDialog(final Activity activity, final long userId) {
    	boolean isUnknown = false;
    	if (userId > 0) {
    		isUnknown = UnknownUserManager.getInstance().isDeleteFriend(userId);
    	}
    	
    	if (isUnknown) {
    	    //add unknown user
    		CustomDialog.createWithNoteAndTwoButtons(activity, activity.getResources().getString(StringIds.warning), 
    				activity.getResources().getString(StringIds.messages_chat_unknown_tlak_warning_text), 
    				null, activity.getResources().getString(StringIds.messages_chat_unknown_tlak_warning_btn_add), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					InviteFriendUtil.openInviteElraniaUser(activity, userId, false);
				}
			}, activity.getResources().getString(StringIds.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
    	}
    	return isUnknown;
    }

    /**
     * Sets the query state on each in-memory phone contact that can be found. It then writes all
     * the given ids to the database synchronously, including ids that have no in-memory model.
     */
    public static void updateQueryStateOfSystemContacts(ArrayList<Integer> contactIds, int uploadState) {
        for (Integer contactId : contactIds) {
            ContactListItemModel cm = ContactDataMgr.getInstance().getPhoneContact(contactId);
            DebugLogger.logObject(" local contact should not be null", cm);
            if (cm != null) {
                TZLog.d("ContactManager", "updateQueryStateOfSystemContacts contactId " + contactId + " name " + cm.getContactName() + " queryState " + uploadState);
                cm.setQueryState(uploadState);
            }
        }
        DBContactManager.markContactsQueryState(contactIds, uploadState);
    }

    public static void downloadMyProfile() {
        TZLog.d("ContactManager", "Profile download my profile");
        // Asks for the own profile with the stored max-contacts value as the current version and
        // command tag 1, which differs from profileCommandTag.
        downloadProfileOfUser(Long.parseLong(AppInfo.getInstance().getUserNumber()), AppInfo.getInstance().getMaxContacts(), 1);
    }
    
    /**
     * Takes the sync id at index 0 and flushes the sync queue. It sends a download only if that id
     * is not already handled, adding it to the handled set first so that
     * handleDownloadPrivateGroupResponse accepts the reply. An id already handled sends nothing,
     * and the chain waits for that id's earlier reply.
     */
    public static void downloadNextGroup() {
        DTDownloadGroupCmd cmd = new DTDownloadGroupCmd();
        long syncId = ContactDataMgr.getInstance().getSyncId(0);
        ContactDataMgr.getInstance().flushSyncQueue();
        if (!ContactDataMgr.getInstance().isHandled(syncId)) {
            TZLog.i("ContactManager", "DownloadGroup Start download group " + syncId);
            ContactDataMgr.getInstance().addHandledId(syncId);
            cmd.groupID = syncId;
            TpClient.getInstance().downloadGroup(cmd);
        } else {
            String notice = "The group " + syncId + " already in downloding state";
        }
    }

    /**
     * Only sends the search command; results are not handled here.
     */
    public static void searchUsers2(ArrayList<DTSearchItem> itemsToSearch) {
        DTSearchUsersCmd searchUsersCmd = new DTSearchUsersCmd();
        searchUsersCmd.itemsToSearch = itemsToSearch;
        TpClient.getInstance().searchUsers(searchUsersCmd);
    }
    
    /**
     * Uses a random command cookie from commons-lang RandomUtils and asks the server to include
     * presence with the friend list.
     */
    public static void requestFriendList() {
    	DTRequestFriendListCmd cmd = new DTRequestFriendListCmd();
    	cmd.setCommandCookie(org.apache.commons.lang.math.RandomUtils.nextInt());
    	cmd.needPresence = true;
    	TZLog.d("ContactManager", "GetFriendList cookie: " + cmd.getCommandCookie());
    	TpClient.getInstance().getFriendList(cmd);
    }
    
    /**
     * Ignores the user's own messages. It then expects a DtAgreeToBeFriendMessage; the cast throws
     * ClassCastException for any other type. The base64 name is decoded, and a missing or
     * undecodable name ends the handling. A sender not yet known as a friend is set up as a buddy
     * pair. A confirmation dialog appears only when the request was not an auto-invite and the app
     * is in the foreground with a current activity.
     */
    public static void onAgreeToBeFriend(DTMessage message) {
    	TZLog.d("Chatapp", "OnAgreeToBeFriend message.getSenderId()=" + message.getSenderId());
    	if (message.getSenderId().equals(AppInfo.getInstance().getUserNumber())) {
    		return;
    	}
    	
    	AnalyticsLogger.getInstance().logEventWithDetails("friend", "receive_add_friend_request", null, 0);
    	DtAgreeToBeFriendMessage agreeMessage = (DtAgreeToBeFriendMessage) message;
    	final String chatName;
    	if (agreeMessage.getName() == null) {
    	    TZLog.e("ContactManager", "OnAgreeToBeFriend name is empty");
    		return;
    	} else {
    	    //decode name
    	    byte[] binary = TZBase64.decode(agreeMessage.getName(), 0);
    	    if (binary == null) {
    	        TZLog.e("ContactManager", "OnAgreeToBeFriend decoded Name is empty");
    	        return;
    	    }
    	    // new String(byte[]) uses the platform default charset, which is UTF-8 on Android.
    	    chatName = new String(binary);
    	}
    	final long elraniaId = agreeMessage.getElraniaId();
    	// The sender id must be a decimal long, or Long.parseLong throws NumberFormatException.
    	final long remoteUserID = Long.parseLong(message.getSenderId());
    	DTFriend user = ContactDataMgr.getInstance().getFriend(remoteUserID);
    	if (user == null) {
    		DTUserItem userItem = new DTUserItem(remoteUserID, elraniaId, chatName);
    		InviteFriendUtil.setupBuddyPair2(userItem);
    	}
    	TZLog.d("ContactManager", "yy OnAgreeToBeFriend=getAutoInvite= "+agreeMessage.getAutoInvite());
    	if (agreeMessage.getAutoInvite() == false) {
        	Activity activity = DTApplication.getInstance().getCurrentActivity();
        	if (activity != null && !DTApplication.getInstance().isInBackground()) {
        		CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getString(StringIds.friend_request_confirmed_title), 
        		        activity.getString(StringIds.friend_request_confirmed_content, chatName, elraniaId), 
        				null, 
        				activity.getString(StringIds.ok), new DialogInterface.OnClickListener() {
        					public void onClick(DialogInterface dialog, int which) {
        						dialog.dismiss();
        					}
        				});
        	}
    	}
    	
    }
    
    
    /**
     * When bDeactive is true, it resets the first social contact linked to this user to ids 0 and
     * upload state 1, in memory and in the database, and broadcasts FRIENDS_UPDATED. Whether or
     * not a social contact matched, it then deletes the user row, reloads the list and broadcasts
     * FRIEND_ACTIVATED. Otherwise it asks the server for the friend list again.
     */
    public static void onFriendActivation(final long userId, String md5Phone, final String displayName, boolean bDeactive) {
    	TZLog.i("ContactManager", "onFriendActivation userId=" + userId + " displayName = " + displayName + " userId " + userId + " bDeactive " + bDeactive);
    	if (bDeactive) {
    		final ArrayList<DTSocialContactElement> deactiveFriendList = ContactDataMgr.getInstance().getSocialContacts();
    		for (int i = 0; i < deactiveFriendList.size(); i++) {
    			if (deactiveFriendList.get(i).userID == userId) {
    				final DTSocialContactElement socialElement = deactiveFriendList.get(i);
    				
    				TZLog.i("ContactManager", "OnFriendActivation facebook deactive userId " + userId + " displayName = " + socialElement.displayName);
    				socialElement.userID = 0;
    		        socialElement.publicUserId = 0;
    		        socialElement.uploadstate = 1;
    		        DbWriteThread.getInstance().post(new Runnable() {  
    	    			@Override
    					public void run() {
    	    				DBContactManager.updateFbFriend(0, 0, socialElement.socialID, 1);
    					}
    	            });

    		        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.FRIENDS_UPDATED));
    		        
    				// Only the first social contact with this user id is reset.
    				break;
    			}
    		}
    		DbWriteThread.getInstance().post(new Runnable() {

				@Override
				public void run() {
					DBContactManager.deleteElraniaUser(userId);
					TZLog.d("ContactManager", "XXXXXXXX OnFriendActivation initChatappList");
					DBContactManager.initElraniaContactList();
					// Posted through DTApplication from inside the DbWriteThread runnable, so
					// FRIEND_ACTIVATED is sent only after the delete and reload are done.
					DTApplication.getInstance().post(new Runnable() {
						
						@Override
						public void run() {
							Intent i = new Intent(BroadcastActions.FRIEND_ACTIVATED);
							i.putExtra("UserId", userId);
							DTApplication.getInstance().sendBroadcast(i);
						}
					});
					
				}
			});
    	   
    	} else {
    	    TZLog.d("ContactManager", "onFriend activation get friend list");
    	    requestFriendList();
    	}
    }
    
    public static void onFriendUnBindFirstNumber(long userId, String md5FristNumber, String md5SecondNumber) {
        // intentionally empty
    }
    	
   
    /**
     * Works like onFriendUnbindEmail but keys on the second phone md5. It clears md5PhoneNumber2
     * in memory and in the database, and keeps the friend when the first phone md5 or the email
     * md5 still matches a local contact. Otherwise it removes and deletes the friend and queues an
     * UpdateSystemContactsTask for the removal.
     */
    public static void onFriendUnBindSecondNumber(final long userId, final String md5FristNumber, final String md5SecondNumber, final String md5Email) {
    	TZLog.i("ContactManager", "OnFriendUnBindSecondNumber userId " + userId + " md5FristNumber " + md5FristNumber + "md5SecondNumber " + md5SecondNumber + " md5Email " + md5Email);
    	if (md5SecondNumber == null || md5SecondNumber.isEmpty()) {
    		TZLog.e("ContactManager", "OnFriendUnBindSecondNumber md5SecondNumber is empty");
    		return;
    	}
    	
  
    	DbWriteThread.getInstance().post(new Runnable() {
    		@Override
			public void run() {
    			DTFriend friend = ContactDataMgr.getInstance().getFriendByMd5SecondPhone(md5SecondNumber);
    			if (friend != null) {
    				// Removed from the md5 index before the field is cleared, while the lookup key
    				// is still the one the index holds.
    				ContactDataMgr.getInstance().removeFriendByMd5(md5SecondNumber);
    				friend.md5PhoneNumber2 = "";
    				DBContactManager.updateMd5PhoneNum2(userId, "");
    				String md51 = friend.md5PhoneNumber;
    				String md5E = friend.md5Email;
    				boolean haveContact = false;
    				if (md51 != null && !md51.isEmpty()) {
    					TZLog.d("ContactManager", "md5Phone1 is not empty");
    					haveContact = ContactDataMgr.getInstance().hasContactsForMd5(md51);
    				}
    				if (!haveContact && md5E != null && !md5E.isEmpty()) {
    					TZLog.d("ContactManager", "md5Email is not empty");
    					haveContact = ContactDataMgr.getInstance().hasContactsForMd5(md5E);
    				}
    				if (!haveContact) {
    					TZLog.e("ContactManager", "OnFriendUnBindSecondNumber Local user don't save the user's phone nubmer");
    					//Now we will remove the user from our friend list
    					ContactDataMgr.getInstance().removeFriend(userId);
    					DBContactManager.deleteElraniaUser(userId);
    					ArrayList<Long> deletedUserList = new ArrayList<Long>();
    					deletedUserList.add(userId);
    					UpdateSystemContactsTask updateTask = new UpdateSystemContactsTask(null, deletedUserList);
    					
	        			DTApplication.getInstance().getTaskManager().addTask(updateTask);
    				}
    				DBContactManager.initElraniaContactList();
    			} else {
    				TZLog.i("ContactManager", "OnFriendUnBindSecondNumber can't find dt user by md5Email");
    			}
    		}        
        });
    }

    /**
     * Stores the server's friend and profile versions, refreshes preferences and requests the
     * friend list, or puts it off until groups are loaded. It downloads the own profile when the
     * server's detail version is newer. For the head image, a positive HD version newer than the
     * profile's own starts an HD fetch. Otherwise, a newer image version part queues a
     * DownloadHeadImgTask unless one is already queued for this user.
     */
    public static void onLoginSuccess(DTLoginResponse response) {
    	TZLog.d("ContactManager", "OnLoginSuccess");
    	friendVersionCode = response.friendVersionCode;
    	profileVersionCode = response.profileVersionCode;
        int aBindMultipleNumbers = response.aBindMultipleNumbers;
        LocalInfoPrefs.refreshOnLogin(DTApplication.getInstance());
        checkDataLoadedAndFetchFriends();
        
        // The whole codes are compared first, then their low words. Example: if only the
        // head-image part grew, the whole code is larger but the low words are equal, so no
        // profile download starts.
        if (profileVersionCode > AppInfo.getInstance().getMaxContacts()) {
        	int old = BitUtils.getLowWord(AppInfo.getInstance().getMaxContacts());
            int nwe = BitUtils.getLowWord(profileVersionCode);
            TZLog.d("ContactManager", " old profile data version " + old + " new profile version " + nwe);
            if (nwe > old) {
            	downloadMyProfile();
            }
        }
        TZLog.d("ContactManager", "self " + MyProfileManager.getMyProfile().getUserID() + ", old hdimage version" + MyProfileManager.getMyProfile().hdHeadImgVersion + " new hdimage version " + response.hdHeadImgVersion);
        if (response.hdHeadImgVersion > 0) {
        	if (response.hdHeadImgVersion > MyProfileManager.getMyProfile().hdHeadImgVersion) {
        		HdImageManager.getInstance().startGetHdImageUrl(AppInfo.getInstance().getUserNumberLong(), 3, null);
        	}
        } else {
        	// This branch compares the values returned by BitUtils.getThirdByte for the stored and
        	// the server codes; a larger server value triggers the download.
        	int old = BitUtils.getThirdByte(AppInfo.getInstance().getMaxContacts());
            int nwe = BitUtils.getThirdByte(profileVersionCode);
            TZLog.d("ContactManager", " old head image version " + old + " new head image version code " + nwe);
            if (nwe > old) {
            	// findTask is called with the own user id and the head-image type, and the new
            	// task's id is set to that same user id, so a later login finds it and does not
            	// queue another.
            	if ((DTApplication.getInstance().getTaskManager().findTask(AppInfo.getInstance().getUserNumberLong(), DTTask.TaskType.DOWNLOAD_HEADIMG)) == null) {
	            	DTTask task = new DownloadHeadImgTask(AppInfo.getInstance().getUserNumberLong(), nwe);
	            	DTApplication.getInstance().getTaskManager().addTask(task);
	            	task.setTaskId(AppInfo.getInstance().getUserNumberLong());
            	} else {
            		TZLog.d("ContactManager", " download my head image task alreay exist");
            	}
            }
        }
    }
    

        
    /**
     * On success it commits the friend version into AppInfo and saves it. For each presence entry
     * it overrides the status to 6 when the note reads as off, and updates presence. It raises a
     * friend's stored profile version only when the server's version is larger, copies the
     * nickname and checks the head image. PRESENCE_CHANGED is broadcast at most once, after the
     * loop, if any contact's nickname changed.
     */
    public static void onRequestAllFriendsPresence(DTRequestFriendsPresenceResponse response) {
    	TZLog.d("ContactManager", "OnRequestAllFriendsPresnece response.getErrCode()=" + response.getErrCode());
        if (response.getErrCode() == 0) {
        	AppInfo.getInstance().setCardType(friendVersionCode);
            LocalInfoPrefs.saveLocalFriendVersionCode();
            
            ArrayList<DTFriendPresence> friendList = response.friendPresencelist;
            if (friendList != null) {
            	TZLog.d("ContactManager", "request size: " + response.friendPresencelist.size());
            	boolean update = false;
            	for (DTFriendPresence dtPresence : friendList) {
            	    if (StatusTools.isStatusOff(dtPresence.presenceMessage)) {
            	        dtPresence.presenceStatus = 6;
            	    }
            		ContactUtil.updatePresenceStatus(dtPresence.userId, dtPresence.presenceStatus, dtPresence.loginTime);
            	    
            	    DTFriend dtFriend = ContactDataMgr.getInstance().getFriend(dtPresence.userId);
            	    if (dtFriend != null) {
            	    	int oldProfileVersionCode = dtFriend.profileVersionCode;
            	    	int newProfileVersionCode = dtPresence.profileVersionCode;
            	    	// Only raises the version: a server version that is equal or lower leaves
            	    	// the stored value alone.
            	    	if (oldProfileVersionCode < newProfileVersionCode) {
            	    		dtFriend.profileVersionCode = newProfileVersionCode;
            	    		DBContactManager.updateProfileVersionAsync(dtFriend.userId, newProfileVersionCode);
            	    	}
            	    	dtFriend.nickName = dtPresence.nickName;
            	        ContactUtil.checkFriendHeadImage(dtFriend);
            	    }
            	    
            	    ContactListItemModel model = ContactDataMgr.getInstance().getElraniaUserById(dtPresence.userId);
            	    if (model != null) {
            	    	String nick = model.getNickName();
            	    	// Only contacts that already have a non-empty nickname are compared; a
            	    	// contact with an empty nickname is skipped even when the server sends
            	    	// one.
            	    	if (nick != null && nick.length() > 0) {
            	    		if (!nick.equals(dtPresence.nickName)) {
            	    			ContactDataMgr.getInstance().updateNickName(dtPresence.userId, dtPresence.nickName);
            	    			update = true;
            	    		}
            	    	}
            	    }
            	}
            	if (update) {
            		DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.PRESENCE_CHANGED));
            	}
            	
            	// Runs whenever the presence list is non-null, whether or not anything changed.
            	AppFeatureManager.checkAndUpdateUserDeviceAppInfo();
            }
        }
        
    }
    
    /**
     * Applies the same off-note override to status 6 as the bulk presence handler, and passes 0 as
     * the login time. It then notifies chat listeners through ChatEventDispatcher and posts a
     * VoiceFlagEvent on the default EventBus.
     */
    public static void onUserPresenceChanged(long userId, int status, String note) {
        TZLog.d("ContactManager", "OnUserPresenceChanged userId=" + userId);
        int presenceStatus = status;
        if (StatusTools.isStatusOff(note)) {
            presenceStatus = 6;
        }
        ContactUtil.updatePresenceStatus(userId, presenceStatus, 0L);
        ChatEventDispatcher.getInstance().notifyChatEvent288(String.valueOf(userId));
        org.greenrobot.eventbus.EventBus.getDefault().post(new VoiceFlagEvent(userId, presenceStatus));
    }

    /**
     * Checks every friend's head image after the friend list is merged: a newer HD image version
     * (or profile image version) than the one held starts its download.
     */
    public static void queryFriendsHdImage() {
        for (DTFriend friend : ContactDataMgr.getInstance().getAllFriends()) {
            ContactUtil.checkFriendHeadImage(friend);
        }
    }

    /**
     * Requires a login and no running upload timer, so at most one upload loop exists. The timer
     * is started before parsing begins, so its ticks wait on isSystemContactsRead while reading
     * goes on, and then collect batches as they appear.
     */
    public static void querySystemContacts() {
        if (!AppConnectionManager.getInstance().isLogined()) {
            TZLog.i("ContactManager", "QuerySystemContacts app is not logined");
            return;
        }
        if (uploadTimer != null) {
            TZLog.i("ContactManager", "QuerySystemContacts timer is not null");
            return;
        }
        // Each 500 ms tick goes through onQueryTimer to onContactUploadQueryTimer, which stops and
        // clears this timer itself.
        uploadTimer = new DTTimer(500, true, new DTTimer.OnTimerListener() {

            @Override
            public void onTimer(DTTimer timer) {
                ContactManager.onQueryTimer(timer);
            }
        });

        uploadTimer.start();

        ContactDataMgr.getInstance().parsePhoneNumbersOfSystemContacts();
    }

    /**
     * Returns early when AppInfo.isFeatureEnabled is false. Otherwise it runs querySystemContacts
     * on the DbWriteThread, so phone-number parsing does not block the caller.
     */
    public static void querySystemContactsInBackground() {
        if (!AppInfo.getInstance().isFeatureEnabled()) {
            TZLog.i("ContactManager", "QuerySystemContactsInBackground user has not allowed to query");
            return;
        }
        DbWriteThread.getInstance().post(new Runnable() {
            
            @Override
            public void run() {
                querySystemContacts();
            }
        });
    }
    
    /**
     * Requests the friend list right away once groups are loaded; otherwise it only sets
     * pendingFinishCheck and sends nothing.
     */
    public static void checkDataLoadedAndFetchFriends() {
      TZLog.d("ContactManager", String.format("todoForCheckFinish loalVersioncode(%d) serverVersionCode(%d)", AppInfo.getInstance().getCardType(), friendVersionCode));
      //If the app not finish load the system contacts and groups, we should wait here
      if (ContactDataMgr.getInstance().isGroupsLoaded()) {
          TZLog.i("ContactManager", "TodoForCheckFinish is data load completed");
          requestFriendList();
      } else {
          TZLog.i("ContactManager", "TodoForCheckFinish data is not loaded ");
          pendingFinishCheck = true;
      }
    }
    
    public static void uploadMyProfile2() {
    	DTUploadMyProfileCmd cmd = new DTUploadMyProfileCmd();
    	// Sends whatever MyProfileManager currently holds, so the profile must be updated there
    	// first.
    	cmd.myProfile = MyProfileManager.getMyProfile();
    	TpClient.getInstance().uploadMyProfile(cmd);
    }
    
    public static void onQueryTimer(DTTimer timer) {
        onContactUploadQueryTimer(timer);
    }
    
    /**
     * Opens the system screen for adding a contact with request code 5022, and shows a toast when
     * no app handles the insert intent.
     */
    public static void openSystemContactInsert(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        try {
            activity.startActivityForResult(intent, 5022);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, StringIds.failed_to_add_contact, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Fills the system insert screen from a ContactBean: the combined name, the first three phones
     * and first three emails, company, job title and the first address, then opens it with request
     * code 5023. Phone, email and postal type indexes come from ContactTools lookups on the label
     * names, and values below 1 become 1.
     */
    public static void insertSystemContact(Activity activity, ContactBean contact) {
        if (contact == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        String firstName = contact.getFirstName();
        String lastName = contact.getLastname();
        
        // An empty first name takes the last name alone. With both names present, "John" and
        // "Smith" become "John Smith", and names containing Chinese become last name first.
        if (org.apache.commons.lang.StringUtils.isEmpty(firstName)) {
            firstName = lastName;
        } else if (!org.apache.commons.lang.StringUtils.isEmpty(lastName)) {
            // support for Chinese
            boolean reverseNames = ContactManager.shouldReverseNameOrder(firstName, lastName);
            if (reverseNames) {
                firstName = lastName + ' ' + firstName;
            } else {
                firstName = firstName + ' ' + lastName;
            }
        }
        intent.putExtra(Intents.Insert.NAME, firstName);
        
        ArrayList<Map<String, String>> phoneList = contact.getPhoneArray();
        if (phoneList != null) {
            // Entries past the third are ignored, because the intent offers only primary,
            // secondary and tertiary phone fields.
            for (int i = 0; i < phoneList.size() && i < 3; i++) {
                String phone = phoneList.get(i).get(ContactFieldKeys.personPhone);
                String labelName = phoneList.get(i).get(ContactFieldKeys.personPhoneLabel);
                int idx = ContactTools.findStringIndexC(labelName);
                // 1 is the TYPE_HOME value in ContactsContract for phones, emails and postal
                // addresses.
                if (idx < 1) {
                    idx = 1;
                }
                switch (i) {
                case 0:
                    intent.putExtra(Intents.Insert.PHONE, phone);
                    intent.putExtra(Intents.Insert.PHONE_TYPE, idx);
                    break;
                case 1:
                    intent.putExtra(Intents.Insert.SECONDARY_PHONE, phone);
                    intent.putExtra(Intents.Insert.SECONDARY_PHONE_TYPE, idx);
                    break;
                case 2:
                    intent.putExtra(Intents.Insert.TERTIARY_PHONE, phone);
                    intent.putExtra(Intents.Insert.TERTIARY_PHONE_TYPE, idx);
                    break;
                }
            }
        }
        
        ArrayList<Map<String, String>> emailList = contact.getEmailArray();
        if (emailList != null) {
            for (int i = 0; i < emailList.size() && i < 3; i++) {
                String email = emailList.get(i).get(ContactFieldKeys.emailContent);
                String labelName = emailList.get(i).get(ContactFieldKeys.emailLabel);
                int idx = ContactTools.findStringIndexB(labelName);
                if (idx < 1) {
                    idx = 1;
                }
                switch (i) {
                case 0:
                    intent.putExtra(Intents.Insert.EMAIL, email);
                    intent.putExtra(Intents.Insert.EMAIL_TYPE, idx);
                    break;
                case 1:
                    intent.putExtra(Intents.Insert.SECONDARY_EMAIL, email);
                    intent.putExtra(Intents.Insert.SECONDARY_EMAIL_TYPE, idx);
                    break;
                case 2:
                    intent.putExtra(Intents.Insert.TERTIARY_EMAIL, email);
                    intent.putExtra(Intents.Insert.TERTIARY_EMAIL_TYPE, idx);
                    break;
                }
            }
        }
        
        String organization = contact.getOrganization();
        if (organization != null) {
            intent.putExtra(Intents.Insert.COMPANY, organization);
        }
        String jobtitle = contact.getJobtitle();
        if (jobtitle != null) {
            intent.putExtra(Intents.Insert.JOB_TITLE, jobtitle);
        }
        
        ArrayList<Map<String, String>> addressList = contact.getAddressArray();
        if (addressList != null && addressList.size() > 0) {
            String street, city, state, country;  
            int postidx;
            Map<String, String> addressMap = addressList.get(0);
            street = addressMap.get(ContactFieldKeys.street);
            city = addressMap.get(ContactFieldKeys.city);
            state = addressMap.get(ContactFieldKeys.state);
            country = addressMap.get(ContactFieldKeys.country);
            // Parts are joined with a leading space before each non-empty city, state or country.
            // Example: an empty street, "Paris" and "France" give " Paris France", with a leading
            // space.
            String address = new StringBuffer()
                    .append(!org.apache.commons.lang.StringUtils.isEmpty(street) ? street : "")
                    .append(!org.apache.commons.lang.StringUtils.isEmpty(city) ? ' ' + city : "")
                    .append(!org.apache.commons.lang.StringUtils.isEmpty(state) ? ' ' + state : "")
                    .append(!org.apache.commons.lang.StringUtils.isEmpty(country) ? ' ' + country : "").toString();
            if (address.length() > 0) {
                intent.putExtra(Intents.Insert.POSTAL, address);
            }
            // The postal type is set whenever an address entry exists, even when the joined
            // address was empty and no POSTAL extra was added.
            String labelName = addressMap.get(ContactFieldKeys.addressLabel);
            postidx = ContactTools.findStringIndexA(labelName);
            if (postidx < 1) {
                postidx = 1;
            }
            intent.putExtra(Intents.Insert.POSTAL_TYPE, postidx);
        }
        
        try {
            activity.startActivityForResult(intent, 5023);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, StringIds.failed_to_add_contact, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When the friend's detail version is outdated and no download is in flight, registers the
     * friend in downloadingProfiles and sends a profile request. The request carries the server's
     * version and profileCommandTag, so the reply clears the entry.
     */
    public static void downloadFriendProfileIfNeeded(final DTFriend dtPresence) {
        if (isProfileOutdated(dtPresence)) {
            if (isProfileDownloading(dtPresence)) {
                TZLog.d("ContactManager", String.format("Now friend %s's profile is downloading, please wait for a moment.", dtPresence.displayName));
                return;
            }
            downloadingProfiles.put(dtPresence.userId, dtPresence);
            downloadProfileOfUser(dtPresence.userId, dtPresence.profileVersionCode, profileCommandTag);
        }
        TZLog.d("ContactManager", String.format("%s's profile is lastest", dtPresence.displayName));
    }
    
    public static boolean isProfileDownloading(final DTFriend dtPresence) {
        if (downloadingProfiles.containsKey(dtPresence.userId)) {
            return true;
        }
        return false;
    }
    
    /**
     * Compares only the parts returned by BitUtils.getLowWord. Example: local 2 and server 3 means
     * outdated; local 3 and server 3 does not.
     */
    public static boolean isProfileOutdated(DTFriend dtPresence) {
        int localProfileVersionCode = BitUtils.getLowWord(dtPresence.localProfileVersionCode);
        int serverProfileVerstioncode = BitUtils.getLowWord(dtPresence.profileVersionCode);
        TZLog.d("ContactManager", "Profile updateProfileInfo presence userId " + dtPresence.userId + "local profile code " + localProfileVersionCode + " server profile code " + serverProfileVerstioncode);
        return localProfileVersionCode < serverProfileVerstioncode;
    }
    
    public static void downloadProfileOfUser(long userID, int requestVer, int commandTag) {
        TZLog.d("ContactManager", "Profile downloadProfileOfUser, current profile profile version code:" + requestVer);
        DTDownloadProfileCmd cmd = new DTDownloadProfileCmd();
        cmd.userID = userID;
        cmd.requestVer = requestVer;
        cmd.taskID = 0L;
        cmd.setCommandTag(commandTag);
        TpClient.getInstance().downloadProfile(cmd);
    }
    
    /**
     * onDownloadHeadImageResponse reads the response's command tag as the image version.
     */
    public static void downloadUserHeadImage(long userID, int commandCookie, int commandTag) {
        TZLog.d("ContactManager", "downloadUserHeadImage userId = " + userID + " commandCookie " + commandCookie + " commandTag " + commandTag);
        DTDownloadHeadImgCmd cmd = new DTDownloadHeadImgCmd();
        cmd.userID = userID;
        cmd.setCommandCookie(commandCookie);
        cmd.setCommandTag(commandTag);
        TpClient.getInstance().downloadHeadImg(cmd);
    }
    
    /**
     * getContactId is used as a raw contact id: a RawContacts query turns it into the aggregate
     * contact id, and an ACTION_EDIT intent for that contact opens with request code 5021. No
     * matching row or a non-positive id opens nothing, and the cursor is closed whenever one was
     * returned.
     */
    public static void editSystemContact(Activity activity, ContactListItemModel contact) {
        AnalyticsLogger.getInstance().logEventWithValue("contactInfo", "editBtn", 0);
        if (null == activity || null == contact || contact.getContactId() <= 0) {
            return;
        }
        Cursor cursor = activity.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[] { ContactsContract.RawContacts.CONTACT_ID },
                ContactsContract.RawContacts._ID + "=?", new String[] { "" + contact.getContactId() }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                long contactId = cursor.getLong(0);
                if (contactId > 0) {
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    Uri uri = Uri.parse(ContactsContract.Contacts.CONTENT_URI + "/" + contactId);
                    intent.setData(uri);
                    activity.startActivityForResult(intent, 5021);
                }
            }
            cursor.close();
        }
    }
    
    public static void deleteContact(final long userId) {
    	// keep the deleted user as an unknown contact
    	ContactListItemModel contact = ContactDataMgr.getInstance().getElraniaUserById(userId);
    	ContactDataMgr.getInstance().removeElraniaUser(userId);
    	ContactIdCache.getInstance().removeId(userId);
    	// The model is read before removeElraniaUser, so the unknown-user copy still has the name,
    	// elrania id and number.
    	if (contact != null) {
    		DTContact dtContact = new DTContact();
    		dtContact.setElraniaId(contact.getElraniaId());
    		dtContact.setUserId(contact.getUserId());
    		dtContact.setDisplayName(contact.getDisplayName());
    		dtContact.setPhoneNumber(contact.getContactNum());
    		UnknownUserManager.getInstance().updateContact(dtContact);
    	}
    	
    	// The database delete and the list clear run on the DbWriteThread, while the follower
    	// removal below runs right away on the calling thread, both in memory and in the database.
    	DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				DBContactManager.deleteElraniaUser(userId);
				ContactDataMgr.getInstance().clearContactList();
			}
		});
        FollowListManager.getInstance().removeFollower(userId);
        ArrayList<String> ids = new ArrayList<String>();
        ids.add(String.valueOf(userId));
        FollowerDbHelper.deleteFollowers(ids);
    }
    
    /**
     * Runs on the DbWriteThread after the conversation update. It accepts only group types 1, 6
     * and 3, and only ids that downloadNextGroup put in the handled set. On success it rebuilds
     * the group row and its members, clears pending adds and posts a TimedIndex. Type 1 keeps only
     * members whose user row exists. Success or failure, it then removes the sync id and downloads
     * the next group; with the queue empty it saves the contact list instead.
     */
    public static void handleDownloadPrivateGroupResponse(DTDownloadGroupResponse response) {
    	if (response == null) {
    	    return;
    	}
    	final DTDownloadGroupResponse responseFinal = response;
    	long groupID = response.groupID;
    	int groupType = GroupUtils.getGroupTypeBits(groupID);
    	int verCode = response.verCode;
    	TZLog.i("ContactManager", "handleDownloadPrivateGroupResponse groupName " + response.groupName
                + " groupId " + response.groupID 
    			+ " groupOwner " + response.groupOwnerId 
    			+ " groupType " + groupType 
    			+ " groupOwnerId = " + response.groupOwnerId);
    	if (groupType != 1 && groupType != 6 && groupType != 3) {
    		TZLog.e("ContactManager", "handleDownloadPrivateGroupResponse group type is not private");
    		return;
    	}
    	
    	// A reply for a group not started by downloadNextGroup returns here without advancing the
    	// sync queue.
    	if (!ContactDataMgr.getInstance().isHandled(response.groupID)) {
    	    TZLog.e("ContactManager", "handleDownloadPrivateGroupResponse group " + groupID + " is not downloading");
    	    return;
    	}
    	ContactDataMgr.getInstance().removeHandledId(response.groupID);
    	
    	if (response.getErrCode() == 0) {
    	    long groupIdLong = response.groupID;
    		String reserved1Value = null;
    		
    		// Read before deleteGroup removes the row, so the value is carried into the rebuilt
    		// group as its apply-to-all flag. For types 6 and 3 arriving from the background
    		// handler, this column has just received the background URL.
    		reserved1Value = DBContactManager.getGroupReserved1(response.groupID);
    		DBContactManager.deleteGroup(groupIdLong);
    		ArrayList<GroupManager.PendingAddUser> pendingUserList = GroupManager.getInstance().getPendingAddUsers(groupIdLong);
    		for (DTGroupContact contact : response.childUsers) {
    			if (contact.userID != Long.parseLong(AppInfo.getInstance().getUserNumber())) {
        	        TZLog.d("ContactManager", "Group sub user chatappId = " + contact.elraniaID + " displayName = " + contact.displayName);
        	        if (1 == groupType) {
        	            //Only save the un-deleted contact here
        	            if (DBContactManager.isUserExist(contact.userID)) {
        	                DBContactManager.saveGroupSubUser(response.groupID, contact.userID, 
                                contact.elraniaID, 0, contact.displayName, false, null);
        	            } else {
        	                TZLog.d("ContactManager", String.format("The user(%d) has deactived", contact.userID));
        	            }
        	        } else if (6 == groupType || 3 == groupType) {
        	        	// A member still listed as pending in GroupManager is removed from the
        	        	// pending list now that the server reports it, and is then saved like
        	        	// every other member.
        	        	if (pendingUserList != null && !pendingUserList.isEmpty()) {
        		        	GroupManager.PendingAddUser pendingUser = null;
        		        	for (GroupManager.PendingAddUser user : pendingUserList) {
        		        		if (user.userId == contact.userID) {
        		        			pendingUser = user;
        		        			break;
        		        		}
        		        	}
        		        	
        		        	if (pendingUser != null) {
        		        		GroupManager.getInstance().removePendingAddUser(groupIdLong, contact.userID);
        		        	} 
        		        }
        		        
                        DBContactManager.saveGroupSubUser(response.groupID, contact.userID, contact.elraniaID, 0, contact.displayName, false, null);
    	        	}
        	        
    			}
    	    }
    	    
    		GroupModel groupModel = new GroupModel();
    		groupModel.setGroupId(response.groupID);
    		groupModel.setGroupName(response.groupName);
    		groupModel.setElraniaId(0);
    		groupModel.setGroupVersion(verCode);
    		groupModel.setGroupType(groupType);
    		groupModel.setGroupOwnerId(response.groupOwnerId);
    		groupModel.setUserCount(response.childUsers.size());
    		groupModel.setMemberAddUserDisabled(response.memberAddUserDisabled);
    		groupModel.setApplyToAllMemberFlag(reserved1Value);
    		DBContactManager.saveGroup(groupModel);

    		DTFriend dTFriend = ContactDataMgr.getInstance().getCachedFriend(response.groupID);
    		if (dTFriend != null) {
    			// update the group head image
    			GroupManager.getInstance().updateGroupHeadImage(dTFriend, null);
    		}
    		// Carries the group id and member count in a TimedIndex on the default EventBus.
    		TimedIndex timedIndex = new TimedIndex(responseFinal.groupID, responseFinal.childUsers.size());
    		org.greenrobot.eventbus.EventBus.getDefault().post(timedIndex);
    	} else {
    		TZLog.e("ContactManager", "handleDownloadPrivateGroupResponse error erroCode = " + response.getErrCode());
    	}
    	
    	// The error path also reaches this point, so one failed group does not stop the download
    	// of the rest.
    	ContactDataMgr.getInstance().removeSyncId(response.groupID);
        if (ContactDataMgr.getInstance().getSyncIdCount() > 0) {
        	downloadNextGroup();
        } else {
            // all groups downloaded: persist the contact list
            DBContactManager.saveElraniaContactList((ArrayList) ContactDataMgr.getInstance().getElraniaContactList().clone());
            ContactDataMgr.getInstance().clearFriendCache();
            HdImageManager.getInstance().setGroupMerging(false);
        }
    }

}
