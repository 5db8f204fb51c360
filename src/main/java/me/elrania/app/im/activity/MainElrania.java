package me.elrania.app.im.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.dt.client.android.analytics.DTEventManager;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.OnPermissionCallback;

import app.resources.R;
import alarm.AutoDeleteAlarmMgr;
import app.analytics.AnalyticsLogger;
import app.call.CallManager;
import app.settings.AppConstants;
import i.a.a.a.r.contacts.ContactsDialogHelper;
import app.callhistory.db.DBContactManager;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.DbFlags;
import app.dialog2.CustomDialog;
import app.permission.dialog.NotificationPermissionDialog;
import im.app.client.core.event.BackToTopEvent;
import im.app.client.core.event.BackupInfoEvent;
import app.data.setting.BaseModel;
import app.data.setting.FlagTimeHolder;
import app.data.setting.GroupContainer;
import app.data.setting.NameRecord;
import app.data.setting.SpareModelD;
import app.data.setting.ToggleCallback;
import app.followlist.FollowListManager;
import app.permission.guide.PermissionGuideStore;
import app.cache.store.CallHistoryManager;
import app.core.AppInfo;
import app.core.CameraPhotoManager;
import app.core.ChatEventDispatcher;
import app.galderia.GaldeRiaDataManager;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import app.galderia.GaldeRiaNumberManager;
import app.push.PushManager;
import app.core.ChatManager;
import app.core.ContactDataMgr;
import app.core.ContactManager;
import app.core.DeactivateManager;
import app.core.LoginManager2;
import app.core.NotificationSettings;
import app.core.ResponseCallback;
import app.core.UnreadManager;
import app.core.UpgradeManager;
import app.ads.AdManager;
import app.ads.NewOfferManager;
import im.app.client.core.offerwall.OfferProvider;
import app.lorvilor.LorviLorManager;
import app.telos.galderia.CallRateInfo;
import app.telos.galderia.GaldeRiaHelper;
import app.facebook.FacebookManager;
import app.history.ui.FindPanel;
import app.history.ui.KeypadPanel;
import app.history.ui.LayoutKeypad;
import app.history.ui.MainPanel;
import app.history.ui.MessagesLayout;
import app.history.ui.MoreTabView;
import app.talk.TalkManager;
import app.tips.TipsUtil;
import app.util.AndroidCompat;
import app.util.CallConfig;
import app.util.AppIconBadger;
import app.util.AppSettings;
import app.util.BroadcastActions;
import im.app.client.core.util.BuildInfo;
import app.util.KeyboardUtil;
import app.util.ConferenceStore;
import app.util.DialogUtil;
import app.util.LanguagePrefs;
import app.util.LocalInfoPrefs;
import app.util.LocalInfoStore;
import app.util.ModeConstants;
import app.permission.PermissionHelper;
import app.util.TabSwitcher;
import app.util.ToolsForNotification;
import app.util.VariousStatusPrefs;
import app.ui.guide.PopupMenu;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import me.elrania.app.im.call.DTCall;
import me.elrania.app.im.datatype.enums.DTActivityType;
import me.elrania.app.im.dialog.requestcontact.ContactsScene;
import me.elrania.app.im.dialog.requestcontact.RequestContactsUtilKt;
import me.elrania.app.im.layouts.LayoutContacts;
import me.elrania.app.im.layouts.ReconnectingLayout;
import me.elrania.app.im.manager.ActivationManager;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * As a ResponseCallback the activity receives dispatcher code 281 through onResultReceived and
 * onErrorReceived, and both paths end in reviewLayout.
 */
public class MainElrania extends DTActivity implements ResponseCallback {
    private static String TAG = "MainElrania";


    /**
     * The panel now visible; reviewLayout refreshes it, onKeyDown passes BACK to it, and
     * BackToTopEvent scrolls it by checking its runtime type.
     */
    private MainPanel currentView;
    /**
     * Maps a bottom-bar tab view id to its panel; onCreate seeds the contacts entry, and switchTab
     * looks here before calling createTabView, so each tab's panel is built once per activity
     * instance.
     */
    private Map<Integer, MainPanel> viewCache;
    /**
     * Built eagerly in onCreate, unlike the other panels, so many contactReceiver branches call it
     * without a null check.
     */
    private LayoutContacts contactsView;
    /**
     * The remaining panels stay null until their tab is first shown or restored by onCreate, so
     * every use below checks for null first.
     */
    private MessagesLayout messagesView;
    private KeypadPanel keypadView;
    private FindPanel findView;
    private MoreTabView moreView;

    /**
     * The bottom-bar tab now selected; most tab checks compare it with equals against findViewById
     * of a tab id, and switchTab and onCreate are the only places that set it.
     */
    private LinearLayout currentTabLayout;

    /**
     * The inflated bottom bar; resizeBottomLayout doubles or halves its height while the keypad
     * tab shows a big call or history button.
     */
    private ViewGroup bottomLayout;

    /**
     * Anchor view for the popup menus opened by the MENU key.
     */
    private RelativeLayout rootLayout;

    //bottom call button
    private View keypadCallButton;
    //bottom call button: background and icon
    private LinearLayout callButtonBackground;
    private ImageView callButtonImage;

    //bottom history button
    private View historyButton;
    //bottom history button: background and icon
    private ImageView historyButtonImage;

    /**
     * Shows "!" on the More tab; its visibility also decides the More new-feature dot in
     * shouldShowMoreNewFeature, so it must be set before updateMoreNewFeature runs.
     */
    private Button moreNewBadge;
    private Button findNewBadge;

    /**
     * New-feature dots on the More and Find tabs, looked up in initBottomBar and toggled by
     * updateMoreNewFeature and updateFindNewFeature.
     */
    private View moreNewFeature;
    private View findNewFeature;

    /**
     * Holds the image bytes from onPhotoPicked until the upload result event copies them into
     * CallConfig.dataBuffer.
     */
    private byte[] pendingPhotoBytes;

    /**
     * Running totals of uploaded phone and Facebook contacts, grown by each progress broadcast and
     * turned into a percentage against DbFlags.pendingCount or CallConfig.facebookContactCount.
     */
    private int uploadedContactsCount = 0;
    private int uploadedFacebookCount = 0;

    /**
     * Set from the SWITCH_TAB broadcast extra, false when the extra is absent, and logged at the
     * end of switchTab.
     */
    public boolean fromHowToUseNavigation = false;

    /**
     * Static, so it outlives one activity instance: the verify-phone prompt check in onResume runs
     * only on the first resume in the process.
     */
    private static boolean firstResumeDone = false;

    static {
        // Runs once when the class is loaded, not once per activity.
        TZLog.d("MainElrania", "receive profile complete or refresh profile");
    }

    /**
     * Turns connection broadcasts into the reconnecting banner on the contacts and messages panels
     * and into the credit or connecting display on the dial pad; the dial pad is touched only
     * while the keypad tab shows dial mode.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TZLog.i(TAG, "mReceiverForLogin..." + intent.getAction());
            if (intent.getAction().equals(BroadcastActions.CONNECTED)) {
                if (contactsView != null) {
                    contactsView.getReconnectingLayout().setState(ReconnectingLayout.ReconnectingLayoutState.CONNECTED);
                    // The banner state changes even when the contacts tab is hidden; the full list
                    // reload is limited to when it is shown.
                    if (isContactsTabShown()) {
                        contactsView.refresh();
                    }
                }
                if (messagesView != null) {
                    messagesView.refreshConnectReconnectingLayout(ReconnectingLayout.ReconnectingLayoutState.CONNECTED);
                }

                // isKeypadRefreshable already proves keypadView is non-null, so only the dial pad
                // itself needs checking here.
                if (isKeypadRefreshable() && keypadView.getDialPad() != null) {
                    keypadView.getDialPad().initRemainCredit();
                }
            } else if (intent.getAction().equals(BroadcastActions.DISCONNECTED)) {
                if (contactsView != null) {
                    contactsView.getReconnectingLayout().setState(ReconnectingLayout.ReconnectingLayoutState.DISCONNECTED);
                }
                if (messagesView != null) {
                    messagesView.refreshConnectReconnectingLayout(ReconnectingLayout.ReconnectingLayoutState.DISCONNECTED);
                }
                if (isKeypadRefreshable() && keypadView.getDialPad() != null) {
                    keypadView.getDialPad().initRemainCredit();
                }
                // In debug logging a disconnect also checks the log file size.
                if (TZLog.isDbg()) {
                    TZLog.checkLogFileSize();
                }

            } else if (intent.getAction().equals(BroadcastActions.CONNECTING)) {
                // CONNECTING is ignored until AppConnectionManager reports a login; RECONNECTING
                // below has no such check.
                if (!AppConnectionManager.getInstance().isLogined()) {
                    return;
                }
                if (contactsView != null) {
                    contactsView.getReconnectingLayout().setState(ReconnectingLayout.ReconnectingLayoutState.CONNECTING);
                }
                if (messagesView != null) {
                    messagesView.refreshConnectReconnectingLayout(ReconnectingLayout.ReconnectingLayoutState.CONNECTING);
                }
                if (isKeypadRefreshable() && keypadView.getDialPad() != null) {
                    keypadView.getDialPad().showConnecting();
                }
            } else if (intent.getAction().equals(BroadcastActions.RECONNECTING)) {
                if (contactsView != null) {
                    contactsView.getReconnectingLayout().setState(ReconnectingLayout.ReconnectingLayoutState.CONNECTING);
                }
                if (messagesView != null) {
                    messagesView.refreshConnectReconnectingLayout(ReconnectingLayout.ReconnectingLayoutState.CONNECTING);
                }
                if (isKeypadRefreshable() && keypadView.getDialPad() != null) {
                    keypadView.getDialPad().showConnecting();
                }
            }
        }
    };

    /**
     * True until the first switchTab; while it holds, isContactsTabShown treats contacts as shown
     * even when onCreate restored another tab.
     */
    private boolean showingFirstTab = true;

    /**
     * Set when friend or group lists change while contacts are hidden; onResume consumes it by
     * marking the follow list dirty and refreshing contacts.
     */
    private boolean refreshOnResume = false;

    /**
     * Handles friend, contact, profile and upload events; when the list a change belongs to is not
     * on screen, it records pending work with LayoutContacts.addUiFlags instead: 2 after a phone
     * contact refresh, 4 after a Facebook refresh, 1 after a friends refresh.
     */
    private BroadcastReceiver contactReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TZLog.d(TAG, "mReceiverForContact..." + intent.getAction());

            if (intent.getAction().equals(BroadcastActions.CONTACT_REFRESH_COMPLETE)) {
                TZLog.d(TAG, "onReceive, contact refresh complete");

                // Only the phone book list reloads now; if contacts are shown on another list, or
                // hidden, flag 2 is recorded.
                if (isContactsTabShown()) {
                    if (contactsView.getCurrentType() == LayoutContacts.LayoutContactsType.PHONEBOOK) {
                        contactsView.refreshPhonebook();
                    } else {
                        LayoutContacts.addUiFlags(2);
                    }
                } else {
                    LayoutContacts.addUiFlags(2);
                }
            } else if (intent.getAction().equals(BroadcastActions.FACEBOOK_REFRESH_COMPLETE_OK)) {
                TZLog.d(TAG, "receive  FACEBOOK_REFRESH_COMPLETE_OK notificaiton");

                // The Facebook list reloads only when it is the visible contacts list; otherwise
                // flag 4 is recorded.
                if (isContactsTabShown()) {
                    if (contactsView.getCurrentType() == LayoutContacts.LayoutContactsType.FACEBOOK) {
                        contactsView.refreshFacebookList();
                    } else {
                        LayoutContacts.addUiFlags(4);
                    }
                } else {
                    LayoutContacts.addUiFlags(4);
                }
            } else if (intent.getAction().equals(BroadcastActions.FRIENDS_REFRESH_COMPLETE)) {
                TZLog.d(TAG, "ELRANIA_REFRESH_COMPLETE");
                // Ends any waiting dialog and marks the follow list dirty before deciding what to
                // reload.
                cancelPendingDialog();
                FollowListManager.getInstance().markDirty();
                if (isContactsTabShown()) {
                    if (contactsView.getCurrentType() == LayoutContacts.LayoutContactsType.ELRANIA) {
                        contactsView.refreshElraniaList();
                    } else if (contactsView.getCurrentType() == LayoutContacts.LayoutContactsType.PHONEBOOK) {
                        contactsView.refreshPhonebook();
                        LayoutContacts.addUiFlags(1);
                    }
                } else {
                    LayoutContacts.addUiFlags(1);
                    refreshMessageView();
                }
                // These entry and tip updates run whatever tab is shown, so contactsView must
                // already exist, which onCreate ensures.
                contactsView.updateFriendRequestEntry();
                contactsView.updateFriendRedTip();

                contactsView.updateGroupRedTip();
                contactsView.updatePeopleYouMayKnowTip();
                contactsView.updateFollowEntry();
            } else if (intent.getAction().equals(BroadcastActions.FRIENDS_BADGE_CHANGED)) {
                if (!isContactsTabShown()) {
                    refreshMessageView();
                }
                cancelPendingDialog();
            } else if (intent.getAction().equals(BroadcastActions.CHANGE_NICK_COMPLETE)) {
                TZLog.i(TAG, "receive broadcast: ELRANIA_CHANGE_NICK_COMPLETE");

                // 更新显示昵称界面
                if (isContactsTabShown() && contactsView.getCurrentType() == LayoutContacts.LayoutContactsType.ELRANIA) {
                    contactsView.refreshElraniaList();
                }

            } else if (intent.getAction().equals(BroadcastActions.DELETE_FRIEND_RELATION_COMPLETE)
                    || intent.getAction().equals(BroadcastActions.REMOVE_FRIEND_COMPLETE)) {
                // A missing errorCode reads as -1 and so takes the failure dialog path; a missing
                // user id reads as 0.
                int errorCode = intent.getIntExtra("errorCode", -1);
                long userId = intent.getLongExtra("extra_userid", 0L);

                TZLog.i(TAG, "receive broadcast: ELRANIA_DELETE_FRIEND_RELATION_COMPLETE...errorCode=" + errorCode);

                cancelPendingDialog();
                // On success the row is removed only when the friends list is visible; on failure
                // the dialog shows whatever tab is open.
                if (errorCode == 0) {
                    if (isContactsTabShown() && contactsView.getCurrentType() == LayoutContacts.LayoutContactsType.ELRANIA) {
                        contactsView.refreshElraniaList();
                        contactsView.removeContactById(userId);
                    }
                } else {
                    DialogUtil.showDeleteFriendFailedDialog();
                }
            } else if (intent.getAction().equals(BroadcastActions.DELETE_FRIEND_RELATION_MESSAGE_RECEIVED)) {
                TZLog.i(TAG, "receive broadcast: ELRANIA_DELETE_FRIEND_RELATION_MESSAGE_RECEIVED");
                if (isContactsTabShown() && contactsView.getCurrentType() == LayoutContacts.LayoutContactsType.ELRANIA) {
                    contactsView.refreshElraniaList();
                }
            } else if (intent.getAction().equals(BroadcastActions.PROFILE_COMPLETE)
                    || intent.getAction().equals(BroadcastActions.PROFILE_REFRESHED)
                    || intent.getAction().equals(BroadcastActions.PROFILE_CHANGED)) {

                if (moreView != null) {
                    moreView.refreshProfile();
                }

            } else if (intent.getAction().equals(BroadcastActions.CONTACT_NAME_CHANGED)) {
                if (isContactsTabShown()) {
                    contactsView.refreshElraniaList();
                }
            } else if (intent.getAction().equals(BroadcastActions.CONTACTS_UPLOAD_PROGRESS)) {
                // A zero total returns before the division below. A missing count extra adds 20;
                // with a total of 200 and three events, 60 * 100 / 200 gives 30 percent.
                if (DbFlags.pendingCount == 0) {
                    return;
                }

                uploadedContactsCount += intent.getIntExtra("upload_number_contact", 20);
                contactsView.onUploadProgress(uploadedContactsCount * 100 / DbFlags.pendingCount, false);
            } else if (intent.getAction().equals(BroadcastActions.FACEBOOK_UPLOAD_PROGRESS)) {
                // Same scheme for Facebook with a default step of 30: a total of 90 after two
                // events gives 60 * 100 / 90 = 66 by integer division.
                if (CallConfig.facebookContactCount == 0) {
                    return;
                }

                uploadedFacebookCount += intent.getIntExtra("upload_number_facebook", 30);
                contactsView.onUploadProgress(uploadedFacebookCount * 100 / CallConfig.facebookContactCount, true);
            } else if (intent.getAction().equals(BroadcastActions.CONTACTS_LOADED)) {
                // Only an empty phone contact list on a shown contacts tab switches to the no-user
                // layout.
                if (isContactsTabShown() && ContactDataMgr.getInstance().getPhoneContacts().size() <= 0) {
                    contactsView.updateNoUserLayout();
                }

            } else if (intent.getAction().equals(BroadcastActions.FRIEND_LIST_CHANGED)
                    || intent.getAction().equals(BroadcastActions.GROUP_LIST_CHANGED)) {
                // The tips update at once; refreshOnResume is set and cleared again right away
                // when contacts are shown, in which case the follow list is marked dirty now
                // instead of on the next resume.
                contactsView.updateFriendRedTip();
                contactsView.updateGroupRedTip();

                contactsView.updatePeopleYouMayKnowTip();
                contactsView.updateFollowEntry();
                refreshOnResume = true;
                if (isContactsTabShown()) {
                    refreshOnResume = false;
                    FollowListManager.getInstance().markDirty();
                }
                // reviewLayout refreshes the current panel and recomputes every bottom-bar badge.
                reviewLayout();
            } else if (intent.getAction().equals(BroadcastActions.FRIEND_INFO_UPDATED)) {
                if (isContactsTabShown() && contactsView.getCurrentType() == LayoutContacts.LayoutContactsType.ELRANIA) {
                    contactsView.refreshElraniaList();
                }

            } else if (intent.getAction().equals(BroadcastActions.FRIEND_REQUESTS_CHANGED)) {
                contactsView.updateFriendRequestEntry();
            }
        }
    };

    /**
     * Handles events not tied to contacts: keypad and call state, badges, call history, messages,
     * tab switch requests, caller settings, sync, ad banner and private numbers.
     */
    private BroadcastReceiver mainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TZLog.i(TAG, "mBroadcastReceiver..." + intent.getAction());

            // Sets the keypad tab back to its idle look (tag 1), then reloads whichever contacts
            // list is current, whether or not the contacts tab is shown.
            if (intent.getAction().equals(BroadcastActions.PHONEBOOK_REFRESHED)) {
                updateCallButtonState(false);
                if (contactsView != null) {
                    if (contactsView.getCurrentType() == LayoutContacts.LayoutContactsType.ELRANIA) {
                        contactsView.refreshElraniaList();
                    } else if (contactsView.getCurrentType() == LayoutContacts.LayoutContactsType.PHONEBOOK) {
                        contactsView.refreshPhonebook();
                    }
                }

            } else if (intent.getAction().equals(BroadcastActions.KEYPAD_REFRESH)) {
                // Needs only the keypad tab to be selected; unlike isKeypadRefreshable it does not
                // require dial mode or that this activity be the current one.
                if (currentTabLayout != null && currentTabLayout.equals(findViewById(R.id.KeypadLayout))) {
                    boolean isRefreshKeypadView = keypadView != null && keypadView.getDialPad() != null;
                    if (isRefreshKeypadView) {
                        TZLog.d(TAG, "isRefreshKeypadView...true");
                        keypadView.getDialPad().refresh();
                    }
                }

            } else if (intent.getAction().equals(BroadcastActions.CALL_RATE_UPDATED)) {
                if (currentTabLayout != null && currentTabLayout.equals(findViewById(R.id.KeypadLayout))) {
                    boolean isRefreshKeypadView = keypadView != null && keypadView.getDialPad() != null;
                    if (isRefreshKeypadView) {
                        keypadView.getDialPad().updateRemainCredit();
                    }
                }

            } else if (intent.getAction().equals(BroadcastActions.BADGE_REFRESH)
                    || intent.getAction().equals(BroadcastActions.UNREAD_REFRESH)) {
                // Any current activity allows the badge refresh; it does not have to be this one.
                if (DTApplication.getInstance().getCurrentActivity() != null) {
                    reviewLayout();
                }

            } else if (intent.getAction().equals(BroadcastActions.MESSAGE_COUNT_CHANGED)) {
                if (DTApplication.getInstance().getCurrentActivity() != null) {
                    reviewLayout();
                }

            } else if (intent.getAction().equals(BroadcastActions.MORE_REFRESH)
                    || intent.getAction().equals(BroadcastActions.MORE_SETTINGS_CHANGED)) {

                // activityType is set by updateCurrentTabType, so this runs only while the More
                // tab was the last one recorded.
                if (CallConfig.activityType == DTActivityType.ACTIVITY_TYPE_MORE) {
                    reviewLayout();
                }

            } else if (intent.getAction().equals(BroadcastActions.CALL_HISTORY_CHANGED)) {
                if (isHistoryRefreshable() && keypadView.getHistoryPanel() != null) {
                    keypadView.getHistoryPanel().refresh();
                }
            } else if (intent.getAction().equals(BroadcastActions.CALL_HISTORY_CLEARED)) {
                // The cached history is cleared and marked for a fresh load only once the keypad
                // panel exists; the visible refresh also needs history mode on the keypad tab.
                if (keypadView != null) {
                    CallHistoryManager.getInstance().setIsFirstLoad(true);
                    CallHistoryManager.getInstance().getHistoryItems().clear();
                    if (isHistoryRefreshable() && keypadView.getHistoryPanel() != null) {
                        keypadView.getHistoryPanel().refresh();
                    }
                }
            } else if (intent.getAction().equals(BroadcastActions.CONVERSATION_CHANGED)) {
                refreshMessageView();
            } else if (intent.getAction().equals(BroadcastActions.MESSAGE_RECEIVED)) {
                refreshMessageView();
            } else if (intent.getAction().equals(BroadcastActions.GROUP_MESSAGE_CHANGED)) {
                refreshMessageView();
            } else if (intent.getAction().equals(BroadcastActions.SWITCH_TAB)) {
                // layout_index 2 opens the keypad and 0 opens contacts; other values, including
                // the default 0 when the extra is absent, follow those rules, so an absent index
                // switches to contacts.
                int layoutIndex = intent.getIntExtra("layout_index", 0);
                TZLog.d(TAG, "layoutIndex = " + layoutIndex);
                fromHowToUseNavigation = intent.getBooleanExtra("from_how_to_use_navigation", false);
                TZLog.d(TAG, "fromHowToUseElraniaNavigation value:" + fromHowToUseNavigation);
                if (layoutIndex == 2) {
                    String phoneNumber = intent.getStringExtra("phone_number");
                    TZLog.d(TAG, " phoneNumber = " + phoneNumber);
                    LinearLayout keyPadLayout = (LinearLayout) findViewById(R.id.KeypadLayout);
                    // switchTab comes first because it builds keypadView on first use; the dial
                    // pad is then filled from a ContactModel extra when present, otherwise from
                    // phone_number.
                    switchTab(keyPadLayout);

                    if (keypadView != null && keypadView.getDialPad() != null) {
                        if (intent.getSerializableExtra("ContactModel") != null) {
                            keypadView.getDialPad().setContactInfo(intent);
                        } else {
                            keypadView.getDialPad().setPhoneNumber(phoneNumber);
                        }

                    }
                } else if (layoutIndex == 0) {
                    LinearLayout contactLayout = (LinearLayout) findViewById(R.id.ContactsLayout);
                    switchTab(contactLayout);
                }
            } else if (intent.getAction().equals(BroadcastActions.CALL_ENDED)) {
                // Acts only when the current activity's class equals
                // AppConstants.mainActivityClass: the dial pad forgets the last typed number and,
                // with More selected, credits are redrawn.
                if (DTApplication.getInstance().getCurrentActivity() != null
                        && DTApplication.getInstance().getCurrentActivity().getClass().equals(AppConstants.mainActivityClass)) {
                    if (keypadView != null && keypadView.getDialPad() != null) {
                        keypadView.getDialPad().clearLastInputPhoneNumberInfo();
                    }
                    if (currentTabLayout.equals(findViewById(R.id.MoreLayout)) && moreView != null) {
                        moreView.updateCreditsText();
                    }
                }
            } else if (intent.getAction().equals(BroadcastActions.GET_PRIVATE_NUMBER_LIST_SUCCESS)) {
                // With More shown, the private number item reloads and the panel refreshes;
                // otherwise the contacts entry updates, but only when contacts are shown.
                if (isMoreRefreshable()) {
                    moreView.reloadGaldeRiaItem();
                    moreView.refresh();
                } else {
                    if (isContactsTabShown()) {
                        contactsView.updateGaldeRiaEntry();
                    }
                }
                TZLog.d("yy", "recevie broadcast GET_PRIVATE_NUMBER_LIST_SUCCESS");
            } else if (intent.getAction().equals(BroadcastActions.SHOW_PROGRESS_WAIT_DIALOG)) {
                // Progress dialogs are forwarded to the More panel only while it is the selected
                // tab of the current main activity.
                if (isMoreRefreshable()) {
                    TZLog.i(TAG, "showProgressWaitDialog...");
                    moreView.showProgressWaitDialog();
                }

            } else if (intent.getAction().equals(BroadcastActions.DISMISS_PROGRESS_WAIT_DIALOG)) {
                if (isMoreRefreshable()) {
                    TZLog.i(TAG, "dismissProgressWaitDialog...");
                    moreView.dismissProgressWaitDialog();
                }

            } else if (intent.getAction().equals(BroadcastActions.GET_PRIVATE_NUMBER_LIST_SUCCESS)) {
                if (isMoreRefreshable()) {
                    TZLog.i(TAG, "GET_PRIVATE_NUMBER_LIST_SUCCESS...");
                    moreView.reloadGaldeRiaItem();
                }

            } else if (intent.getAction().equals(BroadcastActions.CALL_BUTTON_REFRESH)) {
                // CALL_BUTTON_REFRESH needs dial mode on the keypad tab, while the caller-setting
                // branches below act whenever a dial pad exists.
                if (isKeypadRefreshable()) {
                    if (keypadView.getDialPad() != null) {
                        keypadView.getDialPad().initSwitchUI();
                    }
                }
            } else if (intent.getAction().equals(BroadcastActions.CALLER_SETTING_DISABLED)) {
                if (keypadView != null) {
                    if (keypadView.getDialPad() != null) {
                        // The switcher's enabled state is set before initSwitchUI so the redrawn
                        // switch reflects it.
                        keypadView.getDialPad().enableSwitcher(false);
                        keypadView.getDialPad().initSwitchUI();
                    }
                }
            } else if (intent.getAction().equals(BroadcastActions.CALLER_SETTING_ENABLED)) {
                if (keypadView != null) {
                    if (keypadView.getDialPad() != null) {
                        keypadView.getDialPad().enableSwitcher(true);
                        keypadView.getDialPad().initSwitchUI();
                    }
                }
            } else if (intent.getAction().equals(BroadcastActions.CALLER_INFO_CHANGED)) {
                if (keypadView != null) {
                    if (keypadView.getDialPad() != null) {
                        keypadView.getDialPad().initSwitchUI();
                    }
                }
            } else if (intent.getAction().equals(BroadcastActions.BALANCE_CHANGED)) {
                if (keypadView != null) {
                    if (keypadView.getDialPad() != null) {
                        keypadView.getDialPad().updateRemainCredit();
                    }
                }
            } else if (intent.getAction().equals(BroadcastActions.FACEBOOK_CONTACTS_CHANGED)) {
                if (contactsView != null) {
                    contactsView.refreshFacebookList();
                }

            } else if (BroadcastActions.AD_BANNER_REFRESH.equals(intent.getAction())) {
                refreshAdBanner();
            } else if (BroadcastActions.SYNC_DATA_CHANGED.equals(intent.getAction())) {
                // Other EventBus subscribers get a SpareModelD on every sync change; with sync
                // enabled, call history reloads in the background and the sync time is stamped
                // with the current clock.
                EventBus.getDefault().post(new SpareModelD());
                if (!!AppInfo.getInstance().getSyncEnabled()) {
                    CallHistoryManager.getInstance().reloadRecordListAsync();

                    AppInfo.getInstance().setLastSyncTime(System.currentTimeMillis());
                }
            } else if (BroadcastActions.UPLOAD_PRIVATE_PHONE_LIST_OK.equals(intent.getAction())) {
                if (moreView != null) {
                    moreView.reloadGaldeRiaItem();
                }
                if (isMoreRefreshable()) {
                    TZLog.i(TAG, "UPLOAD_PRIVATE_PHONE_LIST_OK...");
                    moreView.reloadGaldeRiaItem();
                }
                // Recomputed because the More new-feature dot depends on the More badge and a
                // stored flag.
                updateMoreNewFeature();
            } else if (BroadcastActions.PRIVATE_NUMBER_EXPIRING.equals(intent.getAction())) {
            } else if (BroadcastActions.PRIVATE_NUMBER_EXPIRED.equals(intent.getAction())) {
            }
        }
    };

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction().equals(Intent.ACTION_SCREEN_ON);
        }

    };

    /**
     * Refreshes the message list only when the current activity's class equals
     * AppConstants.mainActivityClass and the Messages tab is selected; otherwise the change waits
     * for the next refresh of that panel.
     */
    public void refreshMessageView() {
        if (DTApplication.getInstance().getCurrentActivity() != null
                && DTApplication.getInstance().getCurrentActivity().getClass().equals(AppConstants.mainActivityClass)) {
            if (currentTabLayout.equals(findViewById(R.id.MessagesLayout)) && messagesView != null) {
                TZLog.d(TAG, "refreshMessageView...true");
                messagesView.refresh();
            }
        }
    }

    /**
     * Same guard as refreshMessageView, but only the ad banner inside the messages panel is
     * redrawn.
     */
    public void refreshAdBanner() {
        if (DTApplication.getInstance().getCurrentActivity() != null
                && DTApplication.getInstance().getCurrentActivity().getClass().equals(AppConstants.mainActivityClass)) {
            if (currentTabLayout.equals(findViewById(R.id.MessagesLayout)) && messagesView != null) {
                TZLog.d(TAG, "refreshAdBanner...true");
                messagesView.refreshAdBanner();
            }
        }
    }

    /**
     * Central refresh after any state change: the current panel, More badges, the visible contacts
     * list, the keypad tab's call state, then the bottom-bar badges and the launcher icon count.
     */
    public void reviewLayout() {
        TZLog.d(TAG, "reviewLayout");

        if (currentView != null) {
            currentView.refresh();
        }
        if (currentView != null && currentView instanceof MoreTabView) {
            ((MoreTabView) currentView).updateNewBadges();
        }
        if (currentView != null && currentView instanceof LayoutContacts) {
            if (((LayoutContacts) currentView).getCurrentType() == LayoutContacts.LayoutContactsType.ELRANIA) {
                ((LayoutContacts) currentView).refreshElraniaList();
            } else if (((LayoutContacts) currentView).getCurrentType() == LayoutContacts.LayoutContactsType.PHONEBOOK) {
                ((LayoutContacts) currentView).refreshPhonebook();
            }
        }
        updateCallTabState();
        // Holds only the call history unread count at first, because updateBadges needs the
        // message and call counts apart.
        int totalUnread = CallHistoryManager.getInstance().getTotalUnreadCount();

        updateBadges(UnreadManager.getInstance().getUnreadCount(), totalUnread);

        // Now the sum for the launcher icon: 3 unread messages and 2 unread calls give badges "3"
        // and "2" and an icon count of 5.
        totalUnread += UnreadManager.getInstance().getUnreadCount();
        AppIconBadger.applyCount(DTApplication.getInstance(), totalUnread);
    }

    /**
     * Saves the current tab index (0 to 4) that onCreate restores, and sets
     * CallConfig.activityType, which the MENU key and the More receiver branch read. Choosing the
     * More tab also calls moreView.onTabSelected.
     */
    public void updateCurrentTabType() {
        if (currentTabLayout.equals(findViewById(R.id.ContactsLayout))) {
            CallConfig.activityType = DTActivityType.ACTIVITY_TYPE_CONTACT;
            LocalInfoPrefs.saveLastTabIndex(0);
        } else if (currentTabLayout.equals(findViewById(R.id.MessagesLayout))) {
            CallConfig.activityType = DTActivityType.ACTIVITY_TYPE_MESSAGE;
            LocalInfoPrefs.saveLastTabIndex(1);
        } else if (currentTabLayout.equals(findViewById(R.id.KeypadLayout))) {
            CallConfig.activityType = DTActivityType.ACTIVITY_TYPE_KEYPAD;
            LocalInfoPrefs.saveLastTabIndex(2);
        } else if (currentTabLayout.equals(findViewById(R.id.FindLayout))) {
            CallConfig.activityType = DTActivityType.ACTIVITY_TYPE_FIND;
            LocalInfoPrefs.saveLastTabIndex(3);
        } else if (currentTabLayout.equals(findViewById(R.id.MoreLayout))) {
            CallConfig.activityType = DTActivityType.ACTIVITY_TYPE_MORE;
            LocalInfoPrefs.saveLastTabIndex(4);
            // Runs each time this method sees More selected, which includes every onResume.
            if (moreView != null) {
                moreView.refresh();
            }
        }
    }

    /**
     * True only when the current activity's class equals AppConstants.mainActivityClass, the
     * contacts panel exists, and either no switchTab has run yet or the contacts tab is selected.
     */
    public boolean isContactsTabShown() {
        boolean containsMainDting = (DTApplication.getInstance().getCurrentActivity() != null
                && DTApplication.getInstance().getCurrentActivity().getClass().equals(AppConstants.mainActivityClass));
        boolean isContactsLayoutRefreshable = containsMainDting &&
                contactsView != null && (showingFirstTab || currentTabLayout.equals(findViewById(R.id.ContactsLayout)));

        return isContactsLayoutRefreshable;
    }

    /**
     * Only writes the bind status, ad country code and number-click flag to the log; it changes no
     * views.
     */
    private void setAmericaFirstInBadge() {
        String log = "setAmericaFirstInBadge isBind:" + AppInfo.getInstance().getBindStatus()
                + " countryCode:" + DtUtil.getADCountryCode() + "isClickGetElraniaPhoneNumber:"
                + LocalInfoPrefs.isClickGetPhoneNumber();

        TZLog.d(TAG, log);
    }

    /**
     * The More badge is reset to hidden first and setMoreBadge may show it again; the new-feature
     * dots are computed after, since the More dot reads that badge. Returns at once when the
     * Messages tab view is not found.
     */
    public void updateBadges(int messageUnreadCount, int callNum) {
        ViewGroup child = null;

        LinearLayout messageLayout = (LinearLayout) findViewById(R.id.MessagesLayout);

        if (messageLayout == null) {
            return;
        }

        moreNewBadge.setVisibility(View.GONE);

        setMoreBadge();
        setAmericaFirstInBadge();

        updateFindNewFeature();
        updateMoreNewFeature();

        // Each badged tab holds a RelativeLayout as first child whose second child is the badge
        // Button; the casts depend on that layout.
        RelativeLayout r = (RelativeLayout) messageLayout.getChildAt(0);

        Button messageBadge = (Button) r.getChildAt(1);

        // Zero or less hides the badge and clears its text; 1 to 99 shows the number, so 42 shows
        // "42"; above 99, such as 150, shows the badge_max_num string.
        if (messageUnreadCount > 0) {
            messageBadge.setVisibility(View.VISIBLE);

            if (messageUnreadCount > 99) {
                messageBadge.setText(getResources().getString(R.string.badge_max_num));
            } else {
                messageBadge.setText(String.valueOf(messageUnreadCount));
            }
        } else {
            messageBadge.setVisibility(View.GONE);

            messageBadge.setText("");
        }

        // calllog badge

        LinearLayout keypadLayout = (LinearLayout) findViewById(R.id.KeypadLayout);

        // The keypad tab uses the same child layout as the messages tab for its badge.
        if (keypadLayout != null) {
            child = (RelativeLayout) keypadLayout.getChildAt(0);

            Button callBadge = (Button) child.getChildAt(1);
            DTCall call = CallManager.getInstance().getCurrentCall();
            boolean activeCall;

            // These are the same call states as in updateCallTabState; while one holds, the keypad
            // tab shows the active-call label and its unread badge is hidden.
            if (call != null && (call.getCallState() == DTCall.CallState.CALLING
                    || call.isCallConnected()
                    || call.getCallState() == DTCall.CallState.RECONNECTING
                    || call.getCallState() == DTCall.CallState.DISCONNECTED
                    || call.getCallState() == DTCall.CallState.ANSWERING)) {

                activeCall = true;
            } else {
                activeCall = false;
            }

            if (activeCall) {
                callBadge.setVisibility(View.GONE);

                callBadge.setText("");
            } else if (callNum > 0) {
                callBadge.setVisibility(View.VISIBLE);

                if (callNum > 99) {
                    callBadge.setText(getResources().getString(R.string.badge_max_num));
                } else {
                    callBadge.setText(String.valueOf(callNum));
                }
            } else {
                callBadge.setVisibility(View.GONE);

                callBadge.setText("");
            }
        }
    }

    /**
     * Shows "!" on the More tab while GaldeRiaHelper reports an expiring number, and hides it
     * otherwise. The next updateBadges call hides the badge again unless setMoreBadge's own
     * condition holds.
     */
    private void setExpiringNumberAlertBadge() {
        // Called from onCreate and, one second after a CallRateInfo of type 7, from that event
        // handler.
        final boolean alertBadge = hasExpiringNumber();
        if (alertBadge) {
            TZLog.i("Telos", "MainElrania setExpiringNumberAlertBadge:: show");
            moreNewBadge.setVisibility(View.VISIBLE);
            moreNewBadge.setText("!");
        } else {
            TZLog.i("Telos", "MainElrania setExpiringNumberAlertBadge:: hide");
            moreNewBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Shows "!" only for activation type 4 within three days of activation (3 * 24 * 3600 * 1000 =
     * 259,200,000 ms, within int range) while both the phone number and the TN number are null or
     * empty. Activated two days ago with no numbers, it shows; after four days it leaves the badge
     * as it is. It never hides the badge itself.
     */
    private void setMoreBadge() {
        long executedTime = System.currentTimeMillis() - AppInfo.getInstance().getActivatedTime();

        final boolean badge = ((AppInfo.getInstance().getActivationType() == 4) && (executedTime < 3 * 24 * 3600 * 1000)
                && ((AppInfo.getInstance().getPhoneNumber() == null) || AppInfo.getInstance().getPhoneNumber().isEmpty())
                && ((AppInfo.getInstance().getTnNumber() == null) || AppInfo.getInstance().getTnNumber().isEmpty())) ? true : false;

        if (badge) {
            TZLog.i("Telos", "MainElrania setMoreBadge:: show");
            moreNewBadge.setVisibility(View.VISIBLE);
            moreNewBadge.setText("!");
        }
    }

    /**
     * The dot shows only while the More badge is hidden and "more_feature_viewed" is not set, so
     * badge and dot are never visible together.
     */
    private void updateMoreNewFeature() {
        if (shouldShowMoreNewFeature(moreNewBadge)) {
            moreNewFeature.setVisibility(View.VISIBLE);
        } else {
            moreNewFeature.setVisibility(View.GONE);
        }
    }

    /**
     * The icon is either the tab's first child or the first child of a RelativeLayout wrapper
     * (tabs with badges); the label is always the second child. unhighlightTab mirrors this with
     * the normal icon and gray label.
     */
    public void highlightTab(LinearLayout tab) {
        Object child = tab.getChildAt(0);
        ImageView icon = null;

        if (child instanceof RelativeLayout) {
            icon = (ImageView) ((RelativeLayout) tab.getChildAt(0)).getChildAt(0);
        } else {
            icon = (ImageView) tab.getChildAt(0);
        }

        int iconId = TabSwitcher.getSelectedIcon(tab.getId());
        icon.setImageResource(iconId);

        TextView label = (TextView) tab.getChildAt(1);

        label.setTextColor(getResources().getColor(R.color.app_theme_base_blue));
    }

    /**
     * The local number takes priority over the alternative number; if both are null or empty, no
     * dialog shows.
     */
    private void showVerifyPhoneDialog() {
        String alternativeNumber = AppInfo.getInstance().getAlternativeNumber();
        String localElraniaNumber = AppInfo.getInstance().getLocalNumber();

        if (localElraniaNumber != null && !localElraniaNumber.isEmpty()) {
            DialogUtil.showVerifyLocalNumberDialog(this, localElraniaNumber);
        } else if (alternativeNumber != null && !alternativeNumber.isEmpty()) {
            DialogUtil.showVerifyAlternativeNumberDialog(this, alternativeNumber);
        }
    }

    /**
     * A current call in any of these states counts as active and turns the keypad tab into the
     * active-call tab; otherwise it shows the normal keypad.
     */
    private void updateCallTabState() {
        DTCall call = CallManager.getInstance().getCurrentCall();
        boolean isActiveCall;

        if (call != null && (call.getCallState() == DTCall.CallState.CALLING
                || call.isCallConnected()
                || call.getCallState() == DTCall.CallState.RECONNECTING
                || call.getCallState() == DTCall.CallState.DISCONNECTED
                || call.getCallState() == DTCall.CallState.ANSWERING)) {

            isActiveCall = true;
        } else {
            isActiveCall = false;
        }

        updateCallButtonState(isActiveCall);
    }

    /**
     * true hides the keypad tab (INVISIBLE keeps its space) and animates the big call button in;
     * false brings the tab back and removes the button. The early returns keep repeated calls from
     * replaying the animation. On small screens true takes the false path.
     */
    public void toggleKeypadSlider(boolean callFlag) {
        LinearLayout keypadLayout = (LinearLayout) findViewById(R.id.KeypadLayout);
        if (callFlag && !DtUtil.isSmallScreen()) {
            if (keypadCallButton.getVisibility() == View.VISIBLE) {
                return;
            }
            keypadLayout.setVisibility(View.INVISIBLE);
            showCallButton();
        } else {
            if (keypadCallButton.getVisibility() != View.VISIBLE) {
                return;
            }
            keypadLayout.setVisibility(View.VISIBLE);
            keypadCallButton.setVisibility(View.GONE);
        }
    }

    /**
     * Same as toggleKeypadSlider for the big history button, with no small-screen exception.
     */
    public void toggleHistorySlider(boolean historyFlag) {

        LinearLayout keypadLayout = (LinearLayout) findViewById(R.id.KeypadLayout);
        if (historyFlag) {
            if (historyButton.getVisibility() == View.VISIBLE) {
                return;
            }
            keypadLayout.setVisibility(View.INVISIBLE);
            showHistoryButton();
        } else {
            if (historyButton.getVisibility() != View.VISIBLE) {
                return;
            }
            keypadLayout.setVisibility(View.VISIBLE);
            historyButton.setVisibility(View.GONE);
        }
    }

    public void showBottomBar() {
        if (bottomLayout != null) {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Item 0 opens the get-credits flow with -1 and null, item 1 opens call settings; the menu is
     * dismissed after either click.
     */
    private void showCallMenu() {
        TZLog.d(TAG, "showCallMenu");

        String getCredits = getResources().getString(R.string.more_get_credits);
        String callSettings = getResources().getString(R.string.more_call_settings_title);

        final PopupMenu popupMenu = new PopupMenu(this);

        final String[] menuTitles = new String[] {getCredits, callSettings};
        final int[] icons = new int[] {R.drawable.icon_more_credits4, R.drawable.icon_more_setting4};

        popupMenu.addItems(menuTitles, icons);

        popupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    GaldeRiaHelper.openGetCredits(MainElrania.this, -1, null);

                } else if (position == 1) {
                    Intent intent = new Intent(MainElrania.this, MoreCallSettingActivity.class);
                    startActivity(intent);

                }

                popupMenu.dismiss();
            }
        });

        // The offset uses the height of the contacts tab view inside the bottom bar, or 0 when it
        // is not found or not yet laid out; showContactMenu uses the whole bar height.
        int blankHeight = 0;
        if (bottomLayout != null) {
            LinearLayout t = (LinearLayout) bottomLayout.findViewById(R.id.ContactsLayout);
            if (t != null) {
                blankHeight = t.getHeight();
                TZLog.d(TAG, "bottom layout height: " + blankHeight);
            }
        }

        popupMenu.showAtLocation(rootLayout, 3, blankHeight + 3);

    }

    private void showCallButton() {
        // false lets the rotation and the enter translation keep their own interpolators while
        // running together; the button is made visible right after they start.
        AnimationSet animationSet = new AnimationSet(false);

        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.anim_call_btn_rotate);
        Animation translate = AnimationUtils.loadAnimation(this, R.anim.anim_call_btn_enter);

        animationSet.addAnimation(rotate);
        animationSet.addAnimation(translate);

        callButtonImage.startAnimation(animationSet);
        keypadCallButton.setVisibility(View.VISIBLE);
    }

    /**
     * Item 0 opens friend search, item 1 opens the invite screen; the menu is dismissed after
     * either click.
     */
    private void showContactMenu() {
        TZLog.d(TAG, "showContactMenu");

        String add = getResources().getString(R.string.contacts_find_add);
        String invite = getResources().getString(R.string.more_invite);
        final PopupMenu popupMenu = new PopupMenu(this);

        final String[] menuTitles = new String[] {add, invite};
        final int[] icons = new int[] {R.drawable.icon_more_add4, R.drawable.icon_more_invite4};

        popupMenu.addItems(menuTitles, icons);

        popupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    Intent intent = new Intent(MainElrania.this, ContactsFindFriends.class);
                    startActivity(intent);
                } else if (position == 1) {
                    startActivity(new Intent(MainElrania.this, InviteFirstActivity.class));
                }

                popupMenu.dismiss();
            }
        });

        int blankHeight = 0;
        if (bottomLayout != null) {
            blankHeight = bottomLayout.getHeight();
            TZLog.d(TAG, "bottom layout height: " + blankHeight);
        }

        popupMenu.showAtLocation(rootLayout, 3, blankHeight + 3);

    }

    /**
     * The Find dot shows while "history_new_feature" is still true (its default until switchTab
     * first opens Find); unread conference entries can only turn it on, never off.
     */
    private void updateFindNewFeature() {
        if (LocalInfoPrefs.getBoolean("history_new_feature", true)) {
            findNewFeature.setVisibility(View.VISIBLE);
        } else {
            findNewFeature.setVisibility(View.GONE);
        }
        if (ConferenceStore.getAllUnread().size() > 0) {
            findNewFeature.setVisibility(View.VISIBLE);
        }
    }

    public void showHistoryButton() {
        AnimationSet animationSet = new AnimationSet(false);

        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.anim_call_btn_rotate);
        Animation translate = AnimationUtils.loadAnimation(this, R.anim.anim_call_btn_enter);

        animationSet.addAnimation(rotate);
        animationSet.addAnimation(translate);

        historyButtonImage.startAnimation(animationSet);
        historyButton.setVisibility(View.VISIBLE);
    }

    /**
     * Runs only for intents with show_missed_call; switchTab comes first so the keypad panel
     * exists, then the history panel opens without its favorite tab selected.
     */
    private void handleMissedCallIntent(Intent intent) {
        if (intent.getBooleanExtra("show_missed_call", false)) {
            TZLog.d(TAG, "show missed call");
            switchTab((LinearLayout) findViewById(R.id.KeypadLayout));

            if (keypadView != null && keypadView.getHistoryPanel() != null) {
                keypadView.showHistoryPanel();
                keypadView.getHistoryPanel().selectFavoriteTab(false);
            }
        }
    }

    /**
     * Accepting the guide starts the runtime contacts permission request; declining does nothing
     * more.
     */
    private void showContactsGuide() {
        RequestContactsUtilKt.requestContactsGuide(ContactsScene.MainTab, new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean isOk) {
                if (isOk) {
                    requestContactsPermissions();
                }
                return null;
            }
        });
    }

    private void showSystemPushDialog(Intent intent) {
        String sysPushContent = intent.getStringExtra("tag_sys_push_content");
        String sysPushTitle = intent.getStringExtra("tag_sys_push_title");
        TZLog.i(TAG, "maindingtone: system push: content=" + sysPushContent + "  title=" + sysPushTitle);
        // The dialog needs both title and content extras; if either is absent nothing is shown.
        if (sysPushContent != null && sysPushTitle != null) {
            CustomDialog.createWithNoteAndPrimaryButton(this, sysPushTitle, sysPushContent, null, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Expects the contacts panel, which onCreate always builds.
     */
    public void refreshContacts() {
        contactsView.updateNoUserLayout();
    }


    /**
     * Clears that tab's navigation stack in TabSwitcher and builds a fresh panel, except contacts,
     * which reuses the one cached in onCreate; the result is cached under the tab id.
     */
    public void createTabView(LinearLayout tab) {
        if (tab.equals(findViewById(R.id.ContactsLayout))) {
            TabSwitcher.contactStack.clear();

            currentView = viewCache.get(R.id.ContactsLayout);
        } else if (tab.equals(findViewById(R.id.KeypadLayout))) {
            TabSwitcher.keypadStack.clear();

            keypadView = new KeypadPanel(this);
            currentView = keypadView;
            // The introduction flag is cleared before the screen starts, so it opens only the
            // first time the keypad panel is built with the flag set.
            if (AppInfo.getInstance().shouldShowCallIntroduction()) {
                LocalInfoPrefs.markCallIntroShown();
                AppInfo.getInstance().setShowCallIntroduction(false);
                startActivity(new Intent(this, IntroducingElraniaCallActivity.class));
            }
        } else if (tab.equals(findViewById(R.id.MessagesLayout))) {
            TabSwitcher.messageStack.clear();

            messagesView = new MessagesLayout(this);
            currentView = messagesView;
        } else if (tab.equals(findViewById(R.id.FindLayout))) {
            TabSwitcher.findStack.clear();
            findView = new FindPanel(this);
            currentView = findView;
        } else if (tab.equals(findViewById(R.id.MoreLayout))) {
            TabSwitcher.moreStack.clear();

            moreView = new MoreTabView(this);
            currentView = moreView;
        }

        viewCache.put(tab.getId(), currentView);
    }

    private boolean isKeypadTab(LinearLayout tab) {
        return tab.equals(findViewById(R.id.KeypadLayout));
    }

    /**
     * The only tab change path after startup; selecting the current tab does nothing.
     */
    public void switchTab(LinearLayout tab) {
        if (tab.equals(currentTabLayout)) {
            return;
        }

        // The phone state permission is requested each time the keypad tab is chosen, with request
        // code 0.
        if (isKeypadTab(tab)) {
            ActivityCompat.requestPermissions(this, new String[] {"android.permission.READ_PHONE_STATE"}, 0);
        }

        // Leaving the keypad while it shows history counts as having seen missed calls: the
        // notification is cancelled and all missed calls are marked read.
        if (currentTabLayout.equals(findViewById(R.id.KeypadLayout))) {
            if (keypadView != null && keypadView.isHistoryMode()) {
                ToolsForNotification.cancelMissedCallNotification();
                UnreadManager.getInstance().clearMissedCalls();
                CallHistoryManager.getInstance().markAllMissedCallsRead();
            }
        }

        // During a call the keypad tab gets the keypad top bar color; every other case uses the
        // standard top bar.
        if (tab.equals(findViewById(R.id.KeypadLayout)) && keypadView != null
                && CallManager.getInstance().getCurrentCall() != null) {
            setTopBarBackground(R.color.keypad_general_bg);
            // tag 2 marks the tab while a call is active: go back to the call
            if (tab.getTag() != null && (Integer) tab.getTag() == 2) {
                // Tag 2 is set by updateCallButtonState; the return leaves the current tab
                // selected and nothing below runs.
                CallManager.getInstance().startCallActivity();
                return;
            }
        } else {
            setTopBarBackground(R.drawable.bg_topbar);
        }

        // The new tab is highlighted before the old one is dimmed; both read their icons from
        // TabSwitcher by tab id.
        highlightTab(tab);

        unhighlightTab(currentTabLayout);

        MainPanel oldView = null;

        // The outgoing panel is kept in oldView so the keypad sliders can be undone further down.
        if ((oldView = currentView) != null) {
            currentView.setPanelVisibility(View.GONE);
        }

        // A cache miss builds the panel; createTabView both sets currentView and stores it.
        if ((currentView = viewCache.get(tab.getId())) == null) {
            createTabView(tab);
        }

        // Opening Find clears the flag that keeps its new-feature dot on; opening More requests a
        // fresh balance.
        if (tab.equals(findViewById(R.id.FindLayout))) {
            LocalInfoPrefs.putBoolean("history_new_feature", false);
        } else if (tab.equals(findViewById(R.id.MoreLayout))) {
            //get balance
            TpClient.getInstance().getMyBalance();
        }

        // Updated before reviewLayout because updateCallButtonState reads it to pick the selected
        // keypad icon.
        currentTabLayout = tab;

        TZLog.d(TAG, "start changeview");
        reviewLayout();
        TZLog.d(TAG, "after reviewLayout");

        if (currentView != null) {
            currentView.setPanelVisibility(View.VISIBLE);

            // Entering the keypad shows the big call button in dial mode or the history button in
            // history mode, and doubles the bar height in either case.
            if (tab.equals(findViewById(R.id.KeypadLayout))) {
                if (keypadView != null && keypadView.isDialMode()) {
                    toggleKeypadSlider(true);
                    toggleHistorySlider(false);
                    resizeBottomLayout(true);
                } else if (keypadView != null && keypadView.isHistoryMode()) {
                    toggleKeypadSlider(false);
                    toggleHistorySlider(true);
                    resizeBottomLayout(true);
                }
            } else {
                // Only leaving a KeypadPanel removes the big buttons and halves the bar, which
                // pairs each doubling with one halving.
                if (oldView instanceof KeypadPanel) {
                    toggleKeypadSlider(false);
                    toggleHistorySlider(false);
                    resizeBottomLayout(false);
                }
            }
        }

        // From now on isContactsTabShown relies on currentTabLayout alone.
        showingFirstTab = false;

        updateCurrentTabType();

        TZLog.d(TAG, "start fromHowToUseElraniaNavigation:" + fromHowToUseNavigation);
    }

    public ViewGroup getBottomLayout() {
        return bottomLayout;
    }

    /**
     * Auto-repeated MENU events are consumed here, so only the first press of a held MENU key
     * reaches onKeyDown.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getRepeatCount() > 0) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public ImageView getCallButtonImage() {
        return callButtonImage;
    }

    public LinearLayout getCallButtonBackground() {
        return callButtonBackground;
    }

    public ImageView getHistoryButtonImage() {
        return historyButtonImage;
    }

    /**
     * CallConfig.enabledFlag picks the Facebook counters, otherwise the phone contact counters; a
     * zero total reports 100. 45 uploaded of 90 gives 50.
     */
    public int getUploadProgress() {
        if (CallConfig.enabledFlag) {
            // getting from facebook
            if (CallConfig.facebookContactCount == 0) {
                return 100;
            }

            return uploadedFacebookCount * 100 / CallConfig.facebookContactCount;
        } else {
            if (DbFlags.pendingCount == 0) {
                return 100;
            }

            return uploadedContactsCount * 100 / DbFlags.pendingCount;
        }
    }

    /**
     * layout_index 0 opens contacts and skips the rest; any other value, including the default -1,
     * goes on to the message and talk invite extras.
     */
    private void handleLaunchIntent(final Intent intent) {
        int layoutIndex = intent.getIntExtra("layout_index", -1);
        if (layoutIndex == 0) {
            switchTab((LinearLayout) findViewById(R.id.ContactsLayout));
        } else {
            // show_messages opens the messages tab; a "pushToChat" message opens it as well.
            boolean showMsg = intent.getBooleanExtra("show_messages", false);
            TZLog.d(TAG, "handleIntent showMessages showMessages = " + showMsg);
            if (showMsg) {
                switchTab((LinearLayout) findViewById(R.id.MessagesLayout));
            }
            if (intent.getStringExtra("message") != null && intent.getStringExtra("message").equals("pushToChat")) {
                switchTab((LinearLayout) findViewById(R.id.MessagesLayout));
                // The chat screen opens 700 ms after the tab switch with the msgId and sndId
                // extras of the intent captured here.
                DTApplication.getInstance().postDelayedOnMain(new Runnable() {

                    @Override
                    public void run() {
                        Intent i = new Intent(MainElrania.this, MessageChatActivity.class);
                        i.putExtra("msgId", intent.getStringExtra("msgId"));
                        i.putExtra("sndId", intent.getStringExtra("sndId"));
                        startActivity(i);
                    }
                }, 700L);

            }

            // Talk invite ids are stored only when both sender and message ids are present.
            String senderId = intent.getStringExtra("extra_talk_invite_sender_id");
            String messageId = intent.getStringExtra("extra_talk_invite_message_id");
            if (senderId != null && messageId != null) {
                TalkManager.getInstance().setInviteSenderId(senderId);
                TalkManager.getInstance().setInviteMessageId(messageId);
            }
        }
    }

    /**
     * Must run before anything that touches moreNewBadge or the feature dots, since it looks them
     * up in the freshly inflated bar.
     */
    private void initBottomBar() {

        if (DtUtil.isSmallScreen()) {
            bottomLayout = TabSwitcher.inflateIntoGroup(this, R.id.bottom, R.layout.bottom_4small);
        } else {
            bottomLayout = TabSwitcher.inflateIntoGroup(this, R.id.bottom, R.layout.bottom);
        }

        moreNewBadge = (Button) bottomLayout.findViewById(R.id.more_new_badge);
        findNewBadge = (Button) bottomLayout.findViewById(R.id.find_new_badge);
        findNewFeature = bottomLayout.findViewById(R.id.find_new_feature);
        moreNewFeature = bottomLayout.findViewById(R.id.more_new_feature);

        setMoreBadge();
        updateFindNewFeature();
        updateMoreNewFeature();

        // Every tab id from TabSwitcher gets a click handler that switches tabs and hides the soft
        // keyboard.
        List<Integer> resIds = TabSwitcher.getTabIds();
        for (int i = 0; i < resIds.size(); i++) {
            LinearLayout tab = (LinearLayout) findViewById(resIds.get(i));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchTab((LinearLayout) v);
                    KeyboardUtil.hideKeyboard(MainElrania.this);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TZLog.i(TAG, TAG + "MainElrania onCreate...");

        // Small screens get their own layout, and initBottomBar and resizeBottomLayout also treat
        // them differently.
        if (DtUtil.isSmallScreen()) {
            setContentView(R.layout.activity_main_4small);
        } else {
            setContentView(R.layout.activity_main);
        }

        rootLayout = (RelativeLayout) findViewById(R.id.layout_main_root);

        // The current-activity guards in the receivers compare against this registration, and
        // onDestroy clears it.
        DTApplication.getInstance().setCurrentActivity(this);
        DTApplication.getInstance().setDtActivity(this);

        // Listens for code 281 from ChatEventDispatcher, which onErrorReceived and onResultReceived
        // turn into reviewLayout; the registration is removed in onDestroy.
        ChatEventDispatcher.getInstance().registerListener(281, this);

        // Receivers are registered before any panel or currentTabLayout exists, which is why the
        // handlers check panels for null.
        registerReceivers();

        initBottomBar();


        // The big call and history buttons live inside the bottom bar, so they are found only
        // after initBottomBar.
        keypadCallButton = (RelativeLayout) bottomLayout.findViewById(R.id.keypad_call_btn_big);
        callButtonBackground = (LinearLayout) bottomLayout.findViewById(R.id.keypad_call_btn_big_bg);
        callButtonImage = (ImageView) bottomLayout.findViewById(R.id.keypad_call_btn_big_img);

        historyButton = (RelativeLayout) bottomLayout.findViewById(R.id.keypad_histroy_btn_big);
        historyButtonImage = (ImageView) bottomLayout.findViewById(R.id.keypad_histroy_btn_big_img);

        TabSwitcher.contactStack.clear();

        // The cache is created only once per instance; contacts is cached first.
        if (viewCache == null) {
            viewCache = new HashMap<Integer, MainPanel>();
        }

        // The contacts panel always exists and starts hidden; contacts stays the current tab
        // unless a saved index from 1 to 4 replaces it.
        contactsView = new LayoutContacts(this);
        contactsView.setPanelVisibility(View.GONE);

        currentView = contactsView;
        viewCache.put(R.id.ContactsLayout, contactsView);

        currentTabLayout = ((LinearLayout) findViewById(R.id.ContactsLayout));

        // Restores the tab saved by updateCurrentTabType without calling switchTab, so
        // showingFirstTab stays true and no permission request or balance fetch happens.
        int lastLayoutIndex = LocalInfoPrefs.getLastTabIndex();
        if (lastLayoutIndex == 0) {
            contactsView.setPanelVisibility(View.VISIBLE);
        } else if (lastLayoutIndex == 1) {

            messagesView = new MessagesLayout(this);
            currentView = messagesView;
            viewCache.put(R.id.MessagesLayout, messagesView);
            currentTabLayout = ((LinearLayout) findViewById(R.id.MessagesLayout));

        } else if (lastLayoutIndex == 2) {
            keypadView = new KeypadPanel(this);
            currentView = keypadView;
            viewCache.put(R.id.KeypadLayout, keypadView);
            currentTabLayout = ((LinearLayout) findViewById(R.id.KeypadLayout));
            setTopBarBackground(R.color.keypad_general_bg);
        } else if (lastLayoutIndex == 3) {
            findView = new FindPanel(this);
            currentView = findView;
            viewCache.put(R.id.FindLayout, findView);
            currentTabLayout = ((LinearLayout) findViewById(R.id.FindLayout));

        } else if (lastLayoutIndex == 4) {
            moreView = new MoreTabView(this);
            currentView = moreView;
            viewCache.put(R.id.MoreLayout, moreView);
            currentTabLayout = ((LinearLayout) findViewById(R.id.MoreLayout));
        }

        // A restored keypad gets the same big button and doubled bar that switchTab would apply.
        if (lastLayoutIndex == 2 && keypadView.isDialMode()) {
            toggleKeypadSlider(true);
            resizeBottomLayout(true);
        } else if (lastLayoutIndex == 2 && keypadView.isHistoryMode()) {
            toggleHistorySlider(true);
            resizeBottomLayout(true);
        }
        // Only the chosen panel is shown and refreshed; a restored non-contacts tab leaves the
        // contacts panel hidden.
        currentView.setPanelVisibility(View.VISIBLE);
        currentView.refresh();

        highlightTab(currentTabLayout);

        // When any of the three numbers is non-empty and the number is not marked deleted, the
        // contacts dialog shows once and the friends fetch starts.
        String TNNumber = AppInfo.getInstance().getTnNumber();
        String uphonenumber = AppInfo.getInstance().getUserPhoneNumber();
        String phoneNumber = AppInfo.getInstance().getPhoneNumber();
        if (!(TNNumber.isEmpty() && uphonenumber.isEmpty() && phoneNumber.isEmpty())) {
            boolean bContains = AppInfo.getInstance().isPhoneNumberDeleted();
            if (!bContains) {
                if (!AppInfo.getInstance().hasShownContactsDialog()) {
                    ContactsDialogHelper.showContactsPermissionDialog(this, null);
                }

                ContactManager.checkDataLoadedAndFetchFriends();
            }
        }
        ActivationManager.getInstance().queryUnverifiedEmailAfterActivated();

        // Handled after the panels exist because it may call switchTab.
        handleLaunchIntent(getIntent());

        AutoDeleteAlarmMgr.getInstance().scheduleDailyAutoDelete(this);

        // A pending server message appears in a dialog 500 ms after startup.
        if (AppConnectionManager.getInstance().hasServerCallback()) {
            DTApplication.getInstance().postDelayedOnMain(new Runnable() {

                @Override
                public void run() {
                    String str = AppConnectionManager.getInstance().getServerCallbackMessage();

                    DialogUtil.showCallbackDialog(str);
                }
            }, 500L);
        }

        if (TipsUtil.getInstance().getTipState() == 0) {
            TipsUtil.getInstance().loadStatistics();
        }

        // Enables the @Subscribe handlers below; onDestroy unregisters this object.
        EventBus.getDefault().register(this);

        // Shows the expiring-number "!" at startup; the next updateBadges hides it unless
        // setMoreBadge re-shows it.
        setExpiringNumberAlertBadge();

        AdManager.getInstance().initAdMobInterstitial(this);

        if (!AppSettings.isInitialized()) {
            AppSettings.setInitialized(true);
        }

        // Starts the chain: notification permission, then the one-time contacts guide, then the
        // contacts permission request.
        checkNotificationPermission();

        setPushToken(PushManager.getInstance().getPushToken());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        TZLog.d(TAG, "onDestroy called---begin");

        // onDetach is called only when More is the panel on screen.
        if (moreView != null && moreView.equals(currentView)) {
            moreView.onDetach();
        }

        // Each receiver was registered once in registerReceivers and is removed here.
        unregisterReceiver(loginReceiver);
        unregisterReceiver(contactReceiver);
        unregisterReceiver(mainReceiver);
        unregisterReceiver(screenReceiver);

        ChatEventDispatcher.getInstance().unregisterListener(this);
        if (currentView instanceof LayoutKeypad) {
            ((LayoutKeypad) currentView).dismissCreditPopup();
        }
        // Marks the tab type as destroyed, so the MENU key and the More branch of mainReceiver no
        // longer match any tab.
        CallConfig.activityType = DTActivityType.ACTIVITY_TYPE_DESTROY;

        DTApplication.getInstance().setCurrentActivity(null);

        // The per-tab navigation stacks are static in TabSwitcher and would otherwise carry over
        // into the next instance.
        if (TabSwitcher.contactStack != null) {
            TabSwitcher.contactStack.clear();
        }

        if (TabSwitcher.keypadStack != null) {
            TabSwitcher.keypadStack.clear();
        }

        if (TabSwitcher.messageStack != null) {
            TabSwitcher.messageStack.clear();
        }

        if (TabSwitcher.subLayoutStack != null) {
            TabSwitcher.subLayoutStack.clear();
        }

        if (TabSwitcher.moreStack != null) {
            TabSwitcher.moreStack.clear();
        }

        // Static upload state is reset: state -1, pending count 1 and both finish flags false.
        ContactManager.uploadFinished = false;
        DbFlags.state = -1;
        DbFlags.pendingCount = 1;
        ContactManager.pendingFinishCheck = false;

        TZLog.d(TAG, String.format("onDestroy finish!"));

        FacebookManager.getInstance().release();

        releaseViewTree(findViewById(R.id.layout_main_root));

        // Closes any waiting dialog before the EventBus and panel subscriptions are dropped.
        cancelPendingDialog();
        EventBus.getDefault().unregister(this);

        if (messagesView != null) {
            messagesView.unregisterEventBus();
        }

        if (keypadView != null && keypadView.getHistoryPanel() != null) {
            keypadView.getHistoryPanel().unregisterBus();
        }

        if (moreView != null) {
            moreView.unregisterEventBus();

        }
        System.gc();

        // Unless a restart is under way, the app is marked as exiting and in the background and
        // any PasswordLoginActivity is finished; during a restart only the restart flag is
        // cleared.
        if (!DTApplication.getInstance().isRestartingApp()) {
            DTApplication.getInstance().setExitingApp(true);
            DTApplication.getInstance().setAppForeground(false);
            DTApplication.getInstance().setMainDestroyed(true);
            for (Activity activity : DTActivity.getActivities()) {
                if (activity instanceof PasswordLoginActivity) {
                    activity.finish();
                }
            }
        } else {
            DTApplication.getInstance().setRestartingApp(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled contact pick (2030) still opens the keypad, and a cancelled history filter
        // (5300) still refreshes history.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == 2030) {
                switchTab((LinearLayout) findViewById(R.id.KeypadLayout));
            } else if (requestCode == 5300) {
                refreshHistoryPanel();
            }
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // This return also skips the FacebookManager forwarding at the end of the
                    // method.
                    if (intent == null) {
                        return;
                    }
                    DBContactManager.onInviteContactResult();
                    break;

                case 5010:
                    DBContactManager.onInviteMultipleContactsResult();
                    break;

                // 4020 leaves friend search and shows the contacts dialog before refreshing; 4021
                // shows the dialog even when the contacts panel is null.
                case 4020: {
                    if (contactsView != null) {
                        contactsView.exitElraniaSearch();
                        ContactsDialogHelper.showContactsPermissionDialog(this, null);
                        contactsView.refresh();
                    }
                    break;
                }
                case 4021: {
                    ContactsDialogHelper.showContactsPermissionDialog(this, null);
                    if (contactsView != null) {
                        contactsView.refresh();
                    }
                    break;
                }

                // The clip screen returns a file path that is wrapped in a file Uri and passed to
                // onPhotoPicked, which starts the upload.
                case CameraPhotoManager.REQUEST_CODE_CLIP_PHOTO: {
                    TZLog.i(TAG, "onActivityResult, CROP_BIG_PICTURE");
                    String filePath = intent.getStringExtra("clipImagePath");
                    if (null != filePath) {
                        Uri uri = Uri.fromFile(new File(filePath));
                        onPhotoPicked(uri);
                    }
                    break;
                }

                // A camera shot goes on to the clip screen, whose result arrives with the clip
                // request code above.
                case CameraPhotoManager.REQUEST_CODE_CAMERA: {
                    TZLog.i(TAG, "onActivityResult, GET_IMAGE_FROM_CAMERA");
                    CameraPhotoManager.getInstance().startClipCapturePhoto(this);
                    break;
                }

                // A picked image goes to the clip screen with both its Uri and path; without data
                // only a log line is written.
                case CameraPhotoManager.REQUEST_CODE_PICK_PHOTO: {
                    TZLog.i(TAG, "onActivityResult, GET_IMAGE_FROM_FILE");
                    if (intent != null && intent.getData() != null) {
                        CameraPhotoManager.getInstance().startClipActivity(this, intent.getData(), intent
                                .getData().getPath());
                    } else {
                        TZLog.i(TAG, "onActivityResult, GET_IMAGE_FROM_FILE, data is null");
                    }
                    break;
                }

                // When the dial pad does not exist yet, switchTab builds the keypad panel before
                // the contact is filled in.
                case 2030: {
                    if (keypadView == null || keypadView.getDialPad() == null) {
                        switchTab((LinearLayout) findViewById(R.id.KeypadLayout));
                    }
                    if (keypadView != null && keypadView.getDialPad() != null) {
                        keypadView.getDialPad().setContactInfo(intent);
                    }
                    break;
                }
                case 2050: {
                    if (keypadView == null || keypadView.getDialPad() == null) {
                        switchTab((LinearLayout) findViewById(R.id.KeypadLayout));
                    }
                    if (keypadView != null && keypadView.getDialPad() != null) {
                        // CountryCode must be a decimal string in short range, since Short.valueOf
                        // throws otherwise.
                        keypadView.getDialPad().setCountry(Short.valueOf(intent.getStringExtra("CountryCode")), intent.getStringExtra("CountryName"));
                    }
                    break;
                }

                case 5300: {
                    refreshHistoryPanel();
                    break;
                }

                case 5030: {
                    if (moreView != null) {
                        moreView.reloadGaldeRiaItem();
                    }

                    break;
                }

                default:
                    break;
            }

        }

        // Every result reaches the Facebook manager, except an OK result for code 100 with no
        // intent.
        FacebookManager.getInstance().onActivityResult(requestCode, resultCode, intent);

    }

    /**
     * Only logs and does not call super, so the default back handling does not finish this
     * activity; BACK is handled in onKeyDown.
     */
    @Override
    public void onBackPressed() {
        TZLog.d(TAG, "onBackPressed");
    }

    /**
     * BACK lets the current panel handle the key first. Only when the panel has moved the task to
     * back (it marks the app in background first) is the app marked as exiting and backgrounded and
     * any PasswordLoginActivity finished; this method always returns false. MENU opens the
     * contacts or keypad menu depending on activityType.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            TZLog.d(TAG, "onKeyDown onBackPressed back key pressed");
            // The panel's answer is only logged; the exit bookkeeping below depends on whether the
            // app is now in the background.
            boolean moveTaskToBack = currentView.onBackPressed();
            TZLog.d(TAG, "onKeyDown moveTaskToBack = " + moveTaskToBack);
            if (DTApplication.getInstance().isInBackground()) {
                DTApplication.getInstance().setExitingApp(true);
                DTApplication.getInstance().setAppForeground(false);
                DTApplication.getInstance().setMainDestroyed(true);
                for (Activity activity : DTActivity.getActivities()) {
                    if (activity instanceof PasswordLoginActivity) {
                        activity.finish();
                    }
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // activityType, set by updateCurrentTabType, chooses the menu; other tabs open none.
            TZLog.i(TAG, "onKeyDown menu. " + CallConfig.activityType);
            if (CallConfig.activityType == DTActivityType.ACTIVITY_TYPE_CONTACT) {
                TZLog.d(TAG, "menu for contact ");
                showContactMenu();
            } else if (CallConfig.activityType == DTActivityType.ACTIVITY_TYPE_KEYPAD) {
                TZLog.d(TAG, "menu for keypad ");
                showCallMenu();
            }
        }
        return false;
    }

    /**
     * Three app-action filters and one screen-on filter; every registration here is undone in
     * onDestroy.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.CONNECTED);
        filter.addAction(BroadcastActions.DISCONNECTED);
        filter.addAction(BroadcastActions.CONNECTING);
        filter.addAction(BroadcastActions.RECONNECTING);
        registerReceiver(loginReceiver, filter);

        filter = new IntentFilter();
        filter.addAction(BroadcastActions.FRIEND_LIST_CHANGED);
        filter.addAction(BroadcastActions.GROUP_LIST_CHANGED);
        filter.addAction(BroadcastActions.CONTACT_REFRESH_COMPLETE);
        filter.addAction(BroadcastActions.CHANGE_NICK_COMPLETE);
        filter.addAction(BroadcastActions.DELETE_FRIEND_RELATION_COMPLETE);
        filter.addAction(BroadcastActions.DELETE_FRIEND_RELATION_MESSAGE_RECEIVED);
        filter.addAction(BroadcastActions.FACEBOOK_REFRESH_COMPLETE_OK);
        filter.addAction(BroadcastActions.FRIENDS_REFRESH_COMPLETE);
        filter.addAction(BroadcastActions.FRIENDS_BADGE_CHANGED);
        filter.addAction(BroadcastActions.PROFILE_COMPLETE);
        filter.addAction(BroadcastActions.PROFILE_REFRESHED);
        filter.addAction(BroadcastActions.CONTACTS_LOADED);
        filter.addAction(BroadcastActions.CONTACT_SYNC_STARTED);
        filter.addAction(BroadcastActions.FRIEND_INFO_UPDATED);
        filter.addAction(BroadcastActions.CONTACT_CHANGED);
        filter.addAction(BroadcastActions.CONTACT_NAME_CHANGED);
        filter.addAction(BroadcastActions.CONTACT_PHOTO_CHANGED);
        filter.addAction(BroadcastActions.PROFILE_CHANGED);
        filter.addAction(BroadcastActions.REMOVE_FRIEND_COMPLETE);
        filter.addAction(BroadcastActions.CONTACTS_UPLOAD_PROGRESS);
        filter.addAction(BroadcastActions.FACEBOOK_UPLOAD_PROGRESS);
        filter.addAction(BroadcastActions.FRIEND_REQUESTS_CHANGED);
        // Friend, contact, profile and upload actions go to contactReceiver.
        registerReceiver(contactReceiver, filter);

        filter = new IntentFilter();

        filter.addAction(BroadcastActions.PHONEBOOK_REFRESHED);
        filter.addAction(BroadcastActions.KEYPAD_REFRESH);

        filter.addAction(BroadcastActions.BADGE_REFRESH);
        filter.addAction(BroadcastActions.MESSAGE_COUNT_CHANGED);

        filter.addAction(BroadcastActions.MORE_REFRESH);
        filter.addAction(BroadcastActions.MORE_SETTINGS_CHANGED);

        filter.addAction(BroadcastActions.CALL_HISTORY_CHANGED);
        filter.addAction(BroadcastActions.CALL_HISTORY_CLEARED);
        filter.addAction(BroadcastActions.AD_BANNER_REFRESH);

        filter.addAction(BroadcastActions.CALL_RATE_UPDATED);

        filter.addAction(BroadcastActions.MESSAGE_RECEIVED);
        filter.addAction(BroadcastActions.GROUP_MESSAGE_CHANGED);
        filter.addAction(BroadcastActions.SWITCH_TAB);
        filter.addAction(BroadcastActions.CALL_ENDED);

        filter.addAction(BroadcastActions.GET_PRIVATE_NUMBER_LIST_SUCCESS);

        filter.addAction(BroadcastActions.DISMISS_PROGRESS_WAIT_DIALOG);
        filter.addAction(BroadcastActions.SHOW_PROGRESS_WAIT_DIALOG);
        filter.addAction(BroadcastActions.CONVERSATION_CHANGED);
        filter.addAction(BroadcastActions.FACEBOOK_CONTACTS_CHANGED);
        filter.addAction(BroadcastActions.UNREAD_REFRESH);

        filter.addAction(BroadcastActions.MORE_REFRESH);
        filter.addAction(BroadcastActions.MORE_SETTINGS_CHANGED);

        filter.addAction(BroadcastActions.CALL_BUTTON_REFRESH);
        filter.addAction(BroadcastActions.CALLER_SETTING_DISABLED);
        filter.addAction(BroadcastActions.CALLER_SETTING_ENABLED);
        filter.addAction(BroadcastActions.BALANCE_CHANGED);
        filter.addAction(BroadcastActions.CALLER_INFO_CHANGED);
        filter.addAction(BroadcastActions.SYNC_DATA_CHANGED);
        filter.addAction(BroadcastActions.UPLOAD_PRIVATE_PHONE_LIST_OK);

        filter.addAction(BroadcastActions.PRIVATE_NUMBER_EXPIRED);

        // Keypad, badge, history, message, tab, caller setting, sync and private number actions go
        // to mainReceiver.
        registerReceiver(mainReceiver, filter);

        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, filter);
    }

    /**
     * Arrives when the activity already exists, so startup work from onCreate is not repeated;
     * only the intent extras are handled.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TZLog.d(TAG, "onNewIntent===");

        // Stores the new intent so later getIntent calls return it.
        setIntent(intent);
        boolean openAppFromLocalPush = intent.getBooleanExtra("open_elrania_local_push", false);
        AppInfo.getInstance().setOpenFromLocalPush(openAppFromLocalPush);

        // A local push opens check-in after two analytics events; otherwise the system push dialog
        // and the missed-call case are handled. handleLaunchIntent runs in both cases.
        if (openAppFromLocalPush) {
            AnalyticsLogger.getInstance().logEventWithDetails("checkin", "checkin_one_month_open_elrania_push_click", null, 0L);
            AnalyticsLogger.getInstance().logEventWithValue("checkin", "checkin_one_month_open_elrania_push_click", 0L);
            startActivity(new Intent(this, CheckinActivity.class));

        } else {
            showSystemPushDialog(intent);
            handleMissedCallIntent(intent);
        }

        handleLaunchIntent(intent);
    }

    @Override
    public void onPause() {
        // Assumes the contacts panel, which onCreate always builds; Find stops listening here and
        // registers again in onResume.
        contactsView.saveDividerState();
        if (moreView != null) {
            moreView.onPause();
        }
        if (findView != null) {
            findView.unregister();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Times the whole method for the performance log at its end.
        long start = System.nanoTime();
        super.onResume();

        TZLog.d(TAG, "onResume");
        OfferProvider.init(this);

        // Badges and the recorded tab type are brought up to date first on every resume.
        reviewLayout();
        updateCurrentTabType();

        // Applies a contacts refresh deferred by contactReceiver while contacts were hidden.
        if (refreshOnResume) {
            refreshOnResume = false;
            if (contactsView != null) {
                FollowListManager.getInstance().markDirty();
                contactsView.refresh();
            }
        }

        // With a call in progress the contacts tab is selected; switchTab returns at once if it
        // already is.
        if (CallManager.getInstance().getCurrentCall() != null) {
            switchTab((LinearLayout) findViewById(R.id.ContactsLayout));
        }
        // Either re-login condition leads to the same login call.
        if (AppInfo.getInstance().needRelogin()) {
            AppConnectionManager.getInstance().login2();
        } else if (AppInfo.getInstance().needRecheckLogin()) {
            AppConnectionManager.getInstance().login2();
        }
        if (isMoreRefreshable()) {
            moreView.updateCreditsText();
        }
        if (AppInfo.getInstance().isDeactivated()) {
            DeactivateManager.check();
        }

        TZLog.d(TAG, BuildInfo.getSummary());
        // Every panel that exists is refreshed, not only the visible one; Find re-registers after
        // its onPause unregister.
        if (contactsView != null) {
            contactsView.onTabShown();
        }
        if (keypadView != null) {
            if (keypadView.getDialPad() != null) {
                keypadView.getDialPad().refresh();
            }
            if (keypadView.getHistoryPanel() != null) {
                keypadView.getHistoryPanel().refresh();
            }
        }

        if (moreView != null) {
            moreView.refresh();
        }

        if (findView != null) {
            findView.register();
        }

        // When the chat status flag is set, the saved conversation reopens as a one-to-one or
        // group chat; any exception is logged and skipped.
        if (LocalInfoPrefs.getFlag("chatStatusFlag")) {
            try {
                String userId = LocalInfoPrefs.getString("chatCurConversationUserId");
                if (!LocalInfoPrefs.getFlag("chatCurConversationIsGroup")) {
                    ChatManager.getInstance().changeViewToChat(userId, this);
                } else {
                    ChatManager.getInstance().changeViewToGroupChat(userId, null, this);
                }
            } catch (Exception e1) {
                TZLog.e(TAG, "data in ram not ready yet");
            }
        }

        if (UpgradeManager.hasUpgrade()) {
            UpgradeManager.showUpgrade();
        }

        // The offer refresh waits until LorviLorManager reports ready.
        LorviLorManager.getInstance().runWhenReady(new Runnable() {
            @Override
            public void run() {
                NewOfferManager.getInstance().refreshOffers();
            }
        });

        if (messagesView != null && messagesView.equals(currentView)) {
            messagesView.resume();
        }

        boolean popupVerifyPhoneDialog = false;
        long tryToGetFreeNumberTime = 0;
        int showCount = 0;

        // Runs once per process. For ad country code 1, bind mode modeTwo and an activated account
        // with a saved try time, the first prompt shows at once and the second only after 24 hours
        // (86,400,000 ms) since that time; a count of 2 stops it.
        if (!firstResumeDone) {
            int currentAdCountryCode = DtUtil.getADCountryCode();

            if (currentAdCountryCode == 1 && AppInfo.getInstance().getBindStatus() == ModeConstants.modeTwo
                    && AppInfo.getInstance().isActivated()) {
                tryToGetFreeNumberTime = LocalInfoPrefs.getTryFreeNumberTime();
                showCount = LocalInfoPrefs.getVerifyTipCount();

                TZLog.i(TAG, "onResume PopupVerifyPhoneDialog tryToGetFreeNumberTime:" + tryToGetFreeNumberTime + " tipCount" + showCount);

                if (tryToGetFreeNumberTime > 0 && showCount < 2) {
                    if (showCount == 0) {
                        popupVerifyPhoneDialog = true;
                    } else if (System.currentTimeMillis() - tryToGetFreeNumberTime > 3600 * 24 * 1000) {
                        popupVerifyPhoneDialog = true;
                    }

                    // Showing the dialog raises the count and resets the try time, so with count 1
                    // and a try 30 hours ago it shows, the count becomes 2 and it never shows
                    // again.
                    if (popupVerifyPhoneDialog) {
                        LocalInfoPrefs.setVerifyTipCount(showCount + 1);
                        LocalInfoPrefs.setTryFreeNumberTime(System.currentTimeMillis());
                        showVerifyPhoneDialog();
                    }

                }
            }
            firstResumeDone = true;
        }

        long performanceTime = System.nanoTime() - start;

        TZLog.i(TAG, "Performance main activity onresume cost time=" + performanceTime);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The avatar flag stays set until the More panel exists to redraw the photo.
        if (AppInfo.getInstance().isAvatarChanged()) {
            if (moreView != null) {
                moreView.refreshProfilePhoto();
                AppInfo.getInstance().setAvatarChanged(false);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Only the visible messages or More panel is told to stop.
        if (messagesView != null && messagesView.equals(currentView)) {
            messagesView.stop();
        }
        if (moreView != null && moreView.equals(currentView)) {
            moreView.onStop();
        }
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * Only code 281 matters; any other code is ignored.
     */
    @Override
    public void onResultReceived(int whatFor, Object obj) {
        if (whatFor == 281) {
            reviewLayout();
        }
    }

    /** ChatEventDispatcher.dispatchEvent, which sends code 281, calls this one. */
    @Override
    public void onErrorReceived(int whatFor, Object obj) {
        onResultReceived(whatFor, obj);
    }

    /**
     * True when the current activity's class equals AppConstants.mainActivityClass, the keypad tab
     * is selected, the keypad panel exists and it is in dial mode.
     */
    public boolean isKeypadRefreshable() {
        boolean containsMainDting = (DTApplication.getInstance().getCurrentActivity() != null
                && DTApplication.getInstance().getCurrentActivity().getClass().equals(AppConstants.mainActivityClass));
        boolean isRefreshKeypadView = containsMainDting &&
                currentTabLayout.equals(findViewById(R.id.KeypadLayout))
                && keypadView != null && keypadView.isDialMode();

        if (isRefreshKeypadView) {
            TZLog.d(TAG, "isRefreshKeypadView...true");
            return true;
        } else {
            TZLog.d(TAG, "isRefreshKeypadView...false");
        }
        return false;
    }

    /**
     * Same as isKeypadRefreshable but requires history mode.
     */
    public boolean isHistoryRefreshable() {
        boolean containsMainDting = (DTApplication.getInstance().getCurrentActivity() != null
                && DTApplication.getInstance().getCurrentActivity().getClass().equals(AppConstants.mainActivityClass));
        boolean isRefreshHistoryView = containsMainDting &&
                currentTabLayout.equals(findViewById(R.id.KeypadLayout))
                && keypadView != null && keypadView.isHistoryMode();

        if (isRefreshHistoryView) {
            TZLog.d(TAG, "isRefreshHistoryView...true");
            return true;
        } else {
            TZLog.d(TAG, "isRefreshHistoryView...false");
        }
        return false;
    }

    /**
     * True when the current activity's class equals AppConstants.mainActivityClass, the More tab
     * is selected and its panel exists.
     */
    public boolean isMoreRefreshable() {
        boolean containsMainDting = (DTApplication.getInstance().getCurrentActivity() != null
                && DTApplication.getInstance().getCurrentActivity().getClass().equals(AppConstants.mainActivityClass));
        boolean isRefreshMoreView = containsMainDting &&
                currentTabLayout.equals(findViewById(R.id.MoreLayout))
                && moreView != null;

        if (isRefreshMoreView) {
            TZLog.d(TAG, "isRefreshMoreView...true");
            return true;
        } else {
            TZLog.d(TAG, "isRefreshMoreView...false");
        }

        return false;
    }

    /**
     * false while the given badge is visible or once "more_feature_viewed" is stored; true
     * otherwise.
     */
    private boolean shouldShowMoreNewFeature(Button messageBadge) {
        if (messageBadge.getVisibility() == View.VISIBLE) {
            return false;
        }

        if (LocalInfoStore.getBoolean("more_feature_viewed")) {
            return false;
        } else {
            return true;
        }
    }

    public void onPhotoPicked(Uri resualtUri) {
        TZLog.i(TAG, "onPhotoPicked");
        if (resualtUri != null) {
            // The bytes stay in pendingPhotoBytes until the upload result event copies them into
            // CallConfig.dataBuffer.
            pendingPhotoBytes = KeyboardUtil.readUriBytes(resualtUri);
            CameraPhotoManager.getInstance().deleteTakePhotoFile();
            uploadAvatar();
        } else {
            // A null Uri shows a short toast and no upload starts.
            Toast.makeText(this, "Save photo image failed!", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FlagTimeHolder flagTimeHolder) {
        // A true flag only dismisses the upload dialog; otherwise the photo is redrawn if More is
        // current and the avatar is marked changed for onStart.
        if (flagTimeHolder.getFlag()) {
            cancelPendingDialog();
            return;
        }
        cancelPendingDialog();


        if (currentView instanceof MoreTabView) {
            ((MoreTabView) currentView).refreshProfilePhoto();
        }
        CallConfig.dataBuffer = pendingPhotoBytes;
        AppInfo.getInstance().setAvatarChanged(true);
    }

    /**
     * Shows a waiting dialog that the FlagTimeHolder handler dismisses.
     */
    private void uploadAvatar() {
        showWaitingDialog(R.string.uploading_hdimage);
        CameraPhotoManager.getInstance().uploadHeadImage(pendingPhotoBytes);
    }

    /**
     * Sets the keypad tab's tag, icon and label: tag 2 and the calling icon during a call, tag 1
     * with the keypad icon otherwise. switchTab reads the tag to reopen the call screen.
     */
    private void updateCallButtonState(boolean activeCall) {
        LinearLayout keypadLayout = (LinearLayout) findViewById(R.id.KeypadLayout);
        if (keypadLayout == null) {
            return;
        }

        if (activeCall) {
            // tag 2: the keypad tab stands for the active call
            keypadLayout.setTag(Integer.valueOf(2));
            ((ImageView) ((RelativeLayout) keypadLayout.getChildAt(0)).getChildAt(0))
                    .setImageResource(R.drawable.icon_menu_calling);
            TextView label = (TextView) keypadLayout.getChildAt(1);
            label.setText(R.string.title_bottom_activecall);
            int languageIndex = LanguagePrefs.getCurrentLanguage();
            // With language index -1 or 0 the system locale decides, and Spanish, French or
            // Portuguese locales get the smaller label; indices 2, 3 and 4 always do.
            if (languageIndex == -1 || languageIndex == 0) {
                String language = Locale.getDefault().getLanguage();
                if (language.startsWith("es") || language.startsWith("fr") || language.startsWith("pt")) {
                    label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            DTApplication.getInstance().getResources().getDimension(R.dimen.keypad_active_call_samll_textsize));
                }
            }
            if (languageIndex == 2 || languageIndex == 3 || languageIndex == 4) {
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        DTApplication.getInstance().getResources().getDimension(R.dimen.keypad_active_call_samll_textsize));
            }
        } else {
            // The idle label always goes back to the normal text size, undoing the smaller size
            // used during a call.
            keypadLayout.setTag(Integer.valueOf(1));
            // The selected keypad icon is used only when the keypad tab is current, which is why
            // switchTab updates currentTabLayout before reviewLayout.
            if (currentTabLayout.equals(findViewById(R.id.KeypadLayout))) {
                ((ImageView) ((RelativeLayout) keypadLayout.getChildAt(0)).getChildAt(0))
                        .setImageResource(R.drawable.icon_menu_keypad_s);
            } else {
                ((ImageView) ((RelativeLayout) keypadLayout.getChildAt(0)).getChildAt(0))
                        .setImageResource(R.drawable.icon_menu_keypad);
            }
            TextView label = (TextView) keypadLayout.getChildAt(1);
            label.setText(R.string.title_bottom_keypad);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    DTApplication.getInstance().getResources().getDimension(R.dimen.keypad_active_call_normal_textsize));
        }
    }

    /**
     * Only dismisses the pending waiting dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)

    public void onEventMainThread(ToggleCallback event) {
        cancelPendingDialog();
    }

    /**
     * Recomputes the Find dot.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)

    public void onEventMainThread(NameRecord event) {
        updateFindNewFeature();
    }

    /**
     * Hides the More badge and the settings badge, then recomputes the More dot, which can now
     * show because the badge is hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)

    public void onEventMainThread(BaseModel event) {
        TZLog.i(TAG, "onEventMainThread message data changed");
        moreNewBadge.setVisibility(View.GONE);
        if (moreView != null) {
            moreView.setSettingsBadgeVisible(false);
        }
        updateMoreNewFeature();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)

    public void onEventMainThread(BackupInfoEvent event) {
        // Acts only when the current activity is a MainElrania; the backup screen opens when
        // restore_resume or back_resume is set, with restore taking priority.
        if (!(DTApplication.getInstance().getCurrentActivity() instanceof MainElrania)) {
            return;
        }
        cancelPendingDialog();
        boolean isRestoring = LocalInfoStore.getBoolean("restore_resume");
        if (LocalInfoStore.getBoolean("back_resume") || isRestoring) {
            Intent intent = new Intent(this, BackupAndRestoreDetailActivity.class);

            intent.putExtra("root_url", event.response.spaceUrl);
            if (isRestoring) {
                intent.putExtra("start_type", "start_for_restore");
            } else {
                intent.putExtra("start_type", "start_for_backup");
            }

            startActivity(intent);
        }
    }

    /**
     * Scrolls the friends list or the message list of the current panel back to the first row;
     * other panels are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)

    public void onEventMainThread(BackToTopEvent event) {
        if (currentView instanceof LayoutContacts) {
            LayoutContacts.getElraniaListView((LayoutContacts) currentView).setSelection(0);
        } else if (currentView instanceof MessagesLayout) {
            ((MessagesLayout) currentView).listView.setSelection(0);
        }
    }

    /**
     * Opens SMS group creation with the event's group and a slide-up transition.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)

    public void onEventMainThread(GroupContainer smsGroupTypeContainer) {
        Intent createSMSGroupActivityIntent = new Intent(MainElrania.this, CreateSMSGroupActivity.class);
        createSMSGroupActivityIntent.putExtra("GROUP_MODEL", smsGroupTypeContainer.group);
        startActivity(createSMSGroupActivityIntent);
        overridePendingTransition(R.anim.anim_up_in, R.anim.base_slide_remain);
    }

    /**
     * Type 6 redraws More credits, type 7 redraws the expiring-number badge; other types are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CallRateInfo event) {
        int type = event.getType();
        switch (type) {
            case 6:
                if (moreView != null) {
                    moreView.updateCreditsText();
                }
                break;

            case 7:
                // A Handler built on the main thread, where this subscriber runs, delays the badge
                // update by one second.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setExpiringNumberAlertBadge();
                    }
                }, 1000L);
                break;
        }
    }

    /**
     * The contacts guide shows only while READ_CONTACTS is not granted and at most once, since the
     * store flag is set right after showing it.
     */
    private void onNotificationPermissionDone() {
        if (!needContactsPermission()) {
            return;
        }

        if (PermissionGuideStore.INSTANCE.isContactsGuideInMainShow()) {
            return;
        }

        showContactsGuide();

        PermissionGuideStore.INSTANCE.setContactsGuideInMainShow(true);
    }

    // whether the contacts permission still has to be asked
    private boolean needContactsPermission() {
        return !PermissionHelper.isGranted(Manifest.permission.READ_CONTACTS);
    }

    private void requestContactsPermissions() {
        TZLog.i(TAG, "tryRequestPermissions,tryRequestPermissions,tryRequestPermissions");
        XXPermissions permissionRequest = XXPermissions.with(this);
        permissionRequest.permission(Manifest.permission.READ_CONTACTS);
        // Only a grant reaches the contacts panel; a denial is not handled here.
        permissionRequest.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                LayoutContacts.onContactsPermissionGranted(contactsView);
            }
        });
    }

    @RequiresApi(api = 33)
    private void retryNotificationPermission() {
        TZLog.i(TAG, "tryRequestPostNotificationsPermissions");
        XXPermissions permissionRequest = XXPermissions.with(this);
        permissionRequest.permission(Manifest.permission.POST_NOTIFICATIONS);
        // Granted or denied, the flow continues to the contacts step.
        permissionRequest.request(new OnPermissionCallback() {
            @Override
            public void onDenied(@NonNull List<String> permissions, boolean never) {
                onNotificationPermissionDone();
            }

            @Override
            public void onGranted(@NonNull List<String> permissions, boolean all) {
                onNotificationPermissionDone();
            }
        });
    }


    private void setPushToken(String token) {
        DTEventManager.Builder builder = new DTEventManager.Builder(getApplication());
        builder.setPushToken(token);
    }

    private void checkNotificationPermission() {

        // The dialog is shown only on API 33 and above when XXPermissions.isGranted returns false; every other path
        // goes straight to the contacts step.
        boolean show = AndroidCompat.isAndroid13OrLater() && !XXPermissions.isGranted(this, Manifest.permission.POST_NOTIFICATIONS);

        if (show) {
            // Accepting the dialog starts the system request; declining goes straight to the
            // contacts step.
            new NotificationPermissionDialog(this,
                    new Function1<Boolean, Unit>() {
                        @Override
                        public Unit invoke(Boolean isOk) {
                            if (isOk) {
                                retryNotificationPermission();
                            } else {
                                onNotificationPermissionDone();
                            }
                            return null;
                        }
                    })
                    .show();
        } else {
            onNotificationPermissionDone();
        }
    }


    public void unhighlightTab(LinearLayout tab) {
        ImageView icon = null;
        Object child = tab.getChildAt(0);

        if (child instanceof RelativeLayout) {
            icon = (ImageView) ((RelativeLayout) tab.getChildAt(0)).getChildAt(0);
        } else {
            icon = (ImageView) tab.getChildAt(0);
        }

        // Uses TabSwitcher's normal icon for the tab id and a dark gray label, the reverse of
        // highlightTab.
        int iconId = TabSwitcher.getNormalIcon(tab.getId());
        icon.setImageResource(iconId);

        TextView label = (TextView) tab.getChildAt(1);

        label.setTextColor(getResources().getColor(R.color.darkgray));
    }

    /**
     * Doubles the bar height for true and halves it for false, doing nothing on small screens.
     * Calls must alternate: 56 px becomes 112 and back to 56, since a doubled height is always
     * even and halves exactly.
     */
    public void resizeBottomLayout(boolean up) {
        if (DtUtil.isSmallScreen()) {
            return;
        }

        if (bottomLayout != null && up) {
            ViewGroup.LayoutParams lp = bottomLayout.getLayoutParams();

            lp.height = 2 * lp.height;
            bottomLayout.setLayoutParams(lp);
        } else if (bottomLayout != null && !up) {
            ViewGroup.LayoutParams lp = bottomLayout.getLayoutParams();

            lp.height /= 2;
            bottomLayout.setLayoutParams(lp);
        }

        // The keypad panel is refreshed after any change so it lays out against the new bar
        // height.
        if (keypadView != null) {
            keypadView.refresh();
        }
    }



    /**
     * True when one of the user's private numbers expires within a week.
     */
    private static boolean hasExpiringNumber() {
        // Returns on the first expiring item; an empty local list gives false.
        for (GaldeRiaItemOfMine item : GaldeRiaDataManager.getInstance().getLocalList()) {
            if (GaldeRiaNumberManager.getInstance().isExpiringWithinOneWeek(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The call history filter screen has closed: the history list is shown again with the filter
     * applied.
     */
    private void refreshHistoryPanel() {
        if (keypadView != null && keypadView.getHistoryPanel() != null) {
            keypadView.getHistoryPanel().refresh();
        }
    }

    /**
     * A call was started from the keypad: the big call button goes away and the keypad tab turns
     * into the active-call tab.
     */
    public void onKeypadCallStarted() {
        toggleKeypadSlider(false);
        // Tag 2 is set here, so the next keypad tab tap in switchTab reopens the call screen.
        updateCallButtonState(true);
    }

    /**
     * The user allowed reading the address book: the phone book list is loaded again.
     */
    public void onAddressBookAllowed() {
        if (contactsView != null) {
            contactsView.refreshPhonebook();
        }
    }
}
