/*
 * Reacts to server responses that ChatEventDispatcher delivers for contact, friend, follower and
 * social-account work. The constructor registers the instance for eight event types, and
 * onResultReceived casts each value to the response class for its type before updating
 * ContactManager, AppInfo version fields, the database or the UI. Friend-list responses are merged
 * off the calling thread: FriendListTask writes to the database and then posts FriendSyncTask to
 * the main thread, which records the new version code. ContactManager.friendVersionCode is shared
 * state, because event 273 sets it from the server and the friend-list flow later copies it into
 * AppInfo.
 */
package app.data.setting;

import android.content.Intent;

import java.util.ArrayList;

import app.analytics.AnalyticsEvents;
import app.analytics.AnalyticsLogger;
import app.analytics.EventTracker;
import app.callhistory.db.DBContactManager;
import app.callhistory.db.DbWriteThread;
import app.core.AppInfo;
import app.core.ChatEventDispatcher;
import app.core.ContactDataMgr;
import app.core.ContactManager;
import app.core.HdImageManager;
import app.core.ResponseCallback;
import app.followlist.FollowListManager;
import app.followlist.FollowListUtil;
import app.util.BroadcastActions;
import app.util.ClockUtil;
import app.util.DialogUtil;
import app.util.LocalInfoPrefs;
import app.util.TaskExecutor;
import me.elrania.app.im.activity.DeactivatePreviousAccountActivity;
import me.elrania.app.im.datatype.DTHdImageVer;
import me.elrania.app.im.manager.ActivationManager;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.DTAddToFriendListResponse;
import me.syvovik.app.im.datatype.DTDownloadGroupResponse;
import me.syvovik.app.im.datatype.DTFollowerInfo;
import me.syvovik.app.im.datatype.DTGetFollowListInfoResponse;
import me.syvovik.app.im.datatype.DTLoginResponse;
import me.syvovik.app.im.datatype.DTRequestFriendListResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.DTUpdateSocialContactsResponse;
import me.syvovik.app.im.datatype.DTUpdateSystemContactsResponse;
import me.syvovik.app.im.log.TZLog;

public class ContactEventHandler implements ResponseCallback {
    public static int friendListVersion = 0;

    /**
     * The eight types registered here are exactly the eight cases that onResultReceived handles,
     * so keep the two lists in step when adding a type.
     */
    public ContactEventHandler() {
        ChatEventDispatcher.getInstance().registerListener(273, this);
        ChatEventDispatcher.getInstance().registerListener(259, this);
        ChatEventDispatcher.getInstance().registerListener(270, this);
        ChatEventDispatcher.getInstance().registerListener(518, this);
        ChatEventDispatcher.getInstance().registerListener(272, this);
        ChatEventDispatcher.getInstance().registerListener(528, this);
        ChatEventDispatcher.getInstance().registerListener(258, this);
        ChatEventDispatcher.getInstance().registerListener(1030, this);
    }

    @Override
    public void onResultReceived(int type, Object value) {
        switch (type) {
            case 258: {
                DTLoginResponse res = (DTLoginResponse) value;
                // Only a successful login starts the refresh: handled ids are cleared first, and
                // then the system contact query runs in the background.
                if (res.errCode == 0) {
                    ContactDataMgr.getInstance().clearHandledIds();
                    ContactManager.querySystemContactsInBackground();
                    int serverVersion = res.followersListVersionCode;

                    TZLog.i("ContactEvent", "server version is " + serverVersion + " local version is " + AppInfo.getInstance().getBitrate());

                    // The value from AppInfo.getBitrate is logged as the local follower version.
                    // For example, server 7 against local 5 requests the follow list. Server 0
                    // never requests it, whatever the local value, and falls through to the image
                    // check below.
                    if (serverVersion > 0 && serverVersion > AppInfo.getInstance().getBitrate()) {
                        FollowListUtil.requestFollowList();
                    } else {
                        ArrayList<DTFollowerInfo> followers = FollowListManager.getInstance().getValidFollowListForUI();
                        if (followers != null) {
                            for (DTFollowerInfo item : followers) {
                                DTHdImageVer imageVer = HdImageManager.getInstance().getHdImageVersion(item.userID);
                                TZLog.i("ContactEvent", "hdImageVer is " + imageVer + " success is " + item.isHeadimgDownloadSucess);
                                // An HD image URL is requested only for a follower whose
                                // HdImageManager version is non-null and whose
                                // isHeadimgDownloadSucess is 0; every other follower is skipped.
                                if (imageVer == null || item.isHeadimgDownloadSucess != 0) {
                                } else {
                                    HdImageManager.getInstance().startGetHdImageUrl(item.userID, 5, null);
                                }
                            }
                        }
                    }
                } else {
                    return;
                }
                break;
            }
            case 259: {
                TZLog.d("ContactEvent", "request friend list comback");
                DTRequestFriendListResponse friendListResponse = (DTRequestFriendListResponse) value;
                if (friendListResponse.getErrCode() == 0) {
                    AnalyticsLogger.getInstance().logEventWithDetails("friend", AnalyticsEvents.FRIEND_LIST_REQUEST, null, 0L);
                    TZLog.d("ContactEvent", "Receive request  friend list response cookie " + friendListResponse.getCommandCookie());
                    // A null list is replaced with an empty one, so the for-each over
                    // a_friend_list in FriendSyncTask does not throw NullPointerException.
                    if (friendListResponse.a_friend_list == null) {
                        TZLog.i("ContactEvent", "frindlist is null ");
                        friendListResponse.a_friend_list = new ArrayList();
                    }
                    if (friendListResponse.a_friend_list != null) {
                        // The hasfriend event is logged only once, because the pending flag is
                        // cleared on the first non-empty list and later lists skip the log.
                        if (friendListResponse.a_friend_list.size() > 0 && ClockUtil.getInstance().hasPendingFriendFlag()) {
                            ClockUtil.getInstance().setPendingFriendFlag(false);
                            EventTracker.getInstance().logEvent("hasfriend");
                        }
                        // The merge runs through TaskExecutor, and FriendSyncTask saves the
                        // version code later, after the merge attempt.
                        TaskExecutor.getInstance().execute(new FriendListTask(this, friendListResponse));
                        break;
                    } else {
                        AppInfo.getInstance().setCardType(ContactManager.friendVersionCode);
                        LocalInfoPrefs.saveLocalFriendVersionCode();
                    }
                }
                break;
            }
            case 270: {
                ContactManager.handleDownloadPrivateGroupResponseInBackground((DTDownloadGroupResponse) value);
                break;
            }
            case 272: {
                TZLog.i("ContactEvent", "Facebook upload facebook friend call back " + friendListVersion);
                DTUpdateSocialContactsResponse socialContactsResponse = (DTUpdateSocialContactsResponse) value;
                // The command cookie is marked handled before ContactManager processes the
                // response.
                DTApplication.getInstance().getNetworkHelper().markCookieHandled(socialContactsResponse.getCommandCookie(), true);
                ContactManager.handleFacebookContactsResponse(socialContactsResponse);
                break;
            }
            case 273: {
                DTUpdateSystemContactsResponse systemContactsResponse = (DTUpdateSystemContactsResponse) value;
                if (systemContactsResponse.getErrCode() == 0) {
                    // The server version code is stored before the comparison so that
                    // FriendSyncTask can later copy it into AppInfo. For example, server 12
                    // against local getCardType 10 requests the friend list, and the local value
                    // becomes 12 once FriendSyncTask runs. Server 10 against local 10 skips the
                    // request.
                    ContactManager.friendVersionCode = systemContactsResponse.friendListVersionCode;
                    if (ContactManager.friendVersionCode > AppInfo.getInstance().getCardType()) {
                        TZLog.d("ContactEvent", String.format("GetFriend list server version code(%d) " + "local version(%d)", Integer.valueOf(ContactManager.friendVersionCode), Integer.valueOf(AppInfo.getInstance().getCardType())));
                        ContactManager.requestFriendList();
                    }
                    // This runs whether or not a friend list request was made above.
                    ContactManager.handleUpdateSystemContactResponse(systemContactsResponse);
                    break;
                } else {
                    return;
                }
            }
            case 518: {
                // The event is logged before the error check, so failed add attempts are counted
                // too.
                AnalyticsLogger.getInstance().logEventWithDetails("friend", "add_to_friend_list", null, 0L);
                DTAddToFriendListResponse response = (DTAddToFriendListResponse) value;
                if (response.getErrCode() == 0) {
                    // After a successful add, listeners receive FRIEND_ADDED and the friend list
                    // is fetched again to pick up the change.
                    DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.FRIEND_ADDED));
                    ContactManager.requestFriendList();
                    break;
                } else {
                    return;
                }
            }
            case 528: {
                DTRestCallBase restCall = (DTRestCallBase) value;
                TZLog.i("ContactEvent", "Facebook handleEvent, DTRESTCALL_TYPE_BIND_SOCIAL_ACCOUNT, errorCode = " + restCall.getErrCode());
                // Success posts a completion name on the EventBus. Every failure first posts
                // FACEBOOK_BIND_FAILED; codes 80105 and 80103 then get extra handling, and other
                // codes stop there.
                if (restCall.getErrCode() == 0) {
                    Name facebookBindComplete = new Name();
                    facebookBindComplete.setName("FACEBOOK_BIND_ACCOUNT_COMPELTE");
                    org.greenrobot.eventbus.EventBus.getDefault().post(facebookBindComplete);
                    break;
                } else {
                    Name facebookBindFailed = new Name();
                    facebookBindFailed.setName("FACEBOOK_BIND_FAILED");
                    org.greenrobot.eventbus.EventBus.getDefault().post(facebookBindFailed);
                    if (restCall.getErrCode() == 80105) {
                        // With 80105 and an empty identity, DeactivatePreviousAccountActivity
                        // opens with the FACEBOOK activation type and values read from AppInfo.
                        // Otherwise the stored Facebook friends are deleted on DbWriteThread,
                        // in-memory social contacts are cleared, and FACEBOOK_UNBIND is broadcast.
                        if (AppInfo.getInstance().isEmptyIdentity()) {
                            DeactivatePreviousAccountActivity.start(DTApplication.getInstance().getDtActivity(), ActivationManager.ActivationType.FACEBOOK, AppInfo.getInstance().getRouteCode(), AppInfo.getInstance().getSecondaryAddress(), AppInfo.getInstance().getFileName(), null);
                            break;
                        } else {
                            DbWriteThread.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    DBContactManager.deleteAllFbFriends();
                                }
                            });
                            ContactDataMgr.getInstance().clearSocialContacts();
                            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.FACEBOOK_UNBIND));
                            break;
                        }
                    } else if (restCall.getErrCode() == 80103) {
                        // With 80103 the mismatch dialog is shown and the stored Facebook friends
                        // are deleted, but in-memory social contacts are left unchanged.
                        DialogUtil.showFacebookIdMismatchDialog();
                        DbWriteThread.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                DBContactManager.deleteAllFbFriends();
                            }
                        });
                        break;
                    }
                }
                break;
            }
            case 1030: {
                DTGetFollowListInfoResponse followListResponse = (DTGetFollowListInfoResponse) value;
                if (followListResponse.getErrCode() == 0) {
                    // Only a successful follow list response is handed to FollowListManager.
                    FollowListManager.getInstance().handleFollowerListResponse(followListResponse);
                    break;
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Error callbacks for every registered type are ignored.
     */
    @Override
    public void onErrorReceived(int type, Object value) {
    }
}
