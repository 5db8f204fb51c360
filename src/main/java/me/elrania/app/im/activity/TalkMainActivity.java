/*
 * Hosts the walkie-talkie screen. It mirrors TalkManager's talk UI state into one of three
 * fragments in R.id.container and updates the title bar and menu button to match. The last state
 * shown is cached in talkState, so the fragment is replaced only when the state changes, and event
 * handlers reset that cache to force a rebuild. Launch intents carry a flag for a pending invite
 * dialog and a talk id to join; both are stored in fields and used in onResume. A popup menu,
 * built once, offers settings, beep, chat and exit actions on the current session.
 */
package me.elrania.app.im.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.resources.R;
import app.data.setting.ExtraModel;
import app.data.setting.GroupChangedEvent;
import app.data.setting.MissVoiceLoadedEvent;
import app.data.setting.TalkKickedEvent;
import im.app.core.main.event.TalkMenuShowEvent;
import app.core.ChatManager;
import app.talk.TalkManager;
import app.talk.TalkSession;
import app.ui.guide.PopupMenu;
import app.util.AudioUtility;
import app.util.DialogUtil;
import app.util.NetworkUtil;
import app.util.ToolsForNotification;

import java.util.List;

import me.elrania.app.im.fragment.TalkNoneChannelFragment;
import me.elrania.app.im.fragment.TalkSessionListFragment;
import me.elrania.app.im.fragment.TalkTalkingFragment;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TalkMainActivity extends DTActivity implements View.OnClickListener, TalkTalkingFragment.Callback2 {
    public TextView titleView;
    public View menuLayout;
    public PopupMenu popupMenu;
    /**
     * Last state passed to createFragmentForState. It starts at -1 as a marker, so the first
     * showTalkState or updateTalkState installs a fragment as long as TalkManager reports a
     * different value.
     */
    public int talkState = -1;
    /**
     * Set from the launch or new intent and cleared once showPendingInviteDialog has shown the
     * dialog, so each request shows it at most once.
     */
    public boolean showInviteDialog = false;
    /**
     * Talk to join on the next onResume; it is set to null there after use.
     */
    public String joinTalkId = null;
    /**
     * True between onResume and onStop. The group and ExtraModel handlers rebuild the fragment at
     * once only while this is true.
     */
    public boolean resumed = false;
    /**
     * Invite extras read in onCreate. The sender and message ids are handed to TalkManager, while
     * offlineInvite is only logged.
     */
    public boolean offlineInvite = false;
    public String inviteSenderId = null;
    public String inviteMessageId = null;

    /**
     * Static accessor used by the menu's anonymous click listener to reach the menu it dismisses.
     */
    public static PopupMenu getPopupMenu(TalkMainActivity activity) {
        return activity.popupMenu;
    }

    /**
     * Reads the current UI state and replaces the fragment only if it differs from talkState and
     * the app is not in the background. When backgrounded, talkState is left untouched, so a later
     * call such as showTalkState from onResume still sees the change.
     */
    public final void updateTalkState() {
        int currentState = TalkManager.getInstance().getTalkUiState();
        TZLog.d("TalkMainActivity", "on talk load compeleted event, talk UI state = " + currentState + ", current state: " + talkState);
        if (currentState == talkState) return;
        if (DTApplication.getInstance().isInBackground()) return;

        talkState = currentState;
        // commitAllowingStateLoss lets the swap run from event callbacks even after the activity
        // state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, createFragmentForState(talkState)).commitAllowingStateLoss();
    }

    public final void showPendingInviteDialog() {

        if (showInviteDialog) {
            TZLog.d("TalkMainActivity", "TalkMainActivity showInviteDialog");
            TalkManager.getInstance().showInviteDialog(null);
            showInviteDialog = false;
        }
    }

    // builds the fragment for the given talk UI state and updates the title bar
    public final Fragment createFragmentForState(int state) {
        // Writes to titleView and menuLayout, so initViews must have run first. Example: state 2
        // for a group session with an empty name shows the generic group title and makes the menu
        // button visible.
        switch (state) {
            case 0: {
                titleView.setText(R.string.walkie_talkie);
                menuLayout.setVisibility(View.GONE);
                return TalkNoneChannelFragment.newInstance("", "");
            }
            case 1: {
                titleView.setText(R.string.walkie_talkie);
                menuLayout.setVisibility(View.GONE);
                return TalkSessionListFragment.newInstance("main", "");
            }
            case 2: {
                // State 2 assumes a current session exists; getName and isGroup are called without
                // a null check.
                TalkSession talkSession = TalkManager.getInstance().getCurrentTalkSession();
                String name = talkSession.getName();
                if (talkSession.isGroup() && (name == null || name.isEmpty())) {
                    name = getString(R.string.talk_group_walkie_talkie);
                }
                titleView.setText(name);
                menuLayout.setVisibility(View.VISIBLE);
                TalkTalkingFragment talkTalkingFragment = TalkTalkingFragment.newInstance("", "");
                talkTalkingFragment.setCallback(this);
                return talkTalkingFragment;
            }
            // Any other value, including -1, falls back to the no-channel screen with the menu
            // hidden.
            default: {
                titleView.setText(R.string.walkie_talkie);
                menuLayout.setVisibility(View.GONE);
                return TalkNoneChannelFragment.newInstance("", "");
            }
        }
    }

    public final void initViews() {
        View backView = findViewById(R.id.v_back);
        menuLayout = findViewById(R.id.ll_menu);
        titleView = (TextView) findViewById(R.id.tv_title);

        backView.setOnClickListener(this);
        menuLayout.setOnClickListener(this);
    }

    /**
     * Quietly ignores an empty id or an id for which TalkManager returns no session.
     */
    public final void joinTalkById(String talkId) {
        if (talkId == null || talkId.isEmpty()) return;

        TalkSession talkSession = TalkManager.getInstance().getTalkSessionById(talkId);
        if (talkSession != null) {
            TalkManager.getInstance().joinTalkSession(talkSession);
        }
    }

    /**
     * Same swap as updateTalkState, but the caller supplies the state and there is no background
     * check.
     */
    public final void showTalkState(int newState) {
        if (talkState!= newState) {
            talkState = newState;
            getSupportFragmentManager().beginTransaction().replace(R.id.container, createFragmentForState(newState)).commitAllowingStateLoss();
        }
    }

    //open popup menu
    public final void showMenu() {
        // The menu is built once and reused; only its selected index is recomputed on each
        // opening.
        if (popupMenu == null ) {
            popupMenu = new PopupMenu(this);
            String[] items = {
                    getString(R.string.talk_menu_setting),
                    getString(R.string.talk_beep),
                    getString(R.string.talk_chat),
                    getString(R.string.talk_exit)
            };
            int[] icons = {
                    R.drawable.icon_talk_menu_setting,
                    R.drawable.icon_talk_menu_beep,
                    R.drawable.icon_talk_menu_message,
                    R.drawable.icon_talk_menu_exit,
            };
            popupMenu.setBackgroundColor(getResources().getColor(R.color.blue_bg));
            popupMenu.addItems(items, icons);

            popupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions follow the order of items and icons: 0 settings, 1 beep, 2 chat, 3
                    // exit.
                    switch (position) {
                        case 0: {
                            Intent intent = new Intent(TalkMainActivity.this, TalkSettingActivity.class);
                            startActivity(intent);
                        }
                        break;
                        // A beep is sent only while in a channel, online and not speaking;
                        // otherwise the tap just closes the menu.
                        case 1: {
                            //beep
                            if (TalkManager.getInstance().isInTalkChannel()
                                    && NetworkUtil.isNetworkAvailable(TalkMainActivity.this)
                                    && !TalkManager.getInstance().isSpeaking()) {
                                TalkSession talkSession = TalkManager.getInstance().getCurrentTalkSession();
                                TalkManager.getInstance().sendBeep(talkSession.getSessionId(), talkSession.getExtraId(), talkSession.isGroup());
                            }
                        }
                        break;
                        case 2: {
                            // chat
                            TalkSession talkSession = TalkManager.getInstance().getCurrentTalkSession();
                            // Opens the group or one-to-one chat that matches the session; with no
                            // current session nothing opens.
                            if (talkSession != null) {
                                if (talkSession.isGroup()) {
                                    ChatManager.getInstance().startGroupTalkChat(talkSession.getSessionId(), TalkMainActivity.this);
                                } else {
                                    ChatManager.getInstance().startTalkChat(talkSession.getSessionId(), TalkMainActivity.this);
                                }
                            }
                        }
                        break;
                        case 3: {
                            // When offline, this break leaves the switch, so the exit dialog is
                            // skipped but the menu is still dismissed below.
                            if (!NetworkUtil.isNetworkAvailable(TalkMainActivity.this)) {
                                break;
                            }
                            DialogUtil.showTalkExitDialog(TalkMainActivity.this);
                        }
                        break;
                    }

                    // Runs after every position, so any tap closes the menu.
                    getPopupMenu(TalkMainActivity.this).dismiss();
                }
            });
        }

        // Index -1 when a beep could be sent (in a channel and not speaking), otherwise index 1,
        // the position of the beep entry.
        if (TalkManager.getInstance().isInTalkChannel() && !TalkManager.getInstance().isSpeaking()) {
            popupMenu.setSelectedIndex(-1);
        } else {
            popupMenu.setSelectedIndex(1);
        }
        popupMenu.showBelow(menuLayout);
        // Posts TalkMenuShowEvent after the menu is shown, for any subscribers.
        EventBus.getDefault().post(new TalkMenuShowEvent());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.v_back) {
            finish();
        } else if (id == R.id.ll_menu) {
            showMenu();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TZLog.d("TalkMainActivity", "onCreate");
        setContentView(R.layout.activity_talk_main);
        Handler handler = new Handler();
        // Must come before any fragment is created, since createFragmentForState writes to
        // titleView and menuLayout.
        initViews();

        // Registered here and unregistered in onDestroy, so events keep arriving while the screen
        // is stopped; the resumed flag and the background check limit when the UI is rebuilt.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        if (intent != null) {
            showInviteDialog = intent.getBooleanExtra("extra_show_invite", false);
            joinTalkId = intent.getStringExtra("extra_join_talk_id");
            offlineInvite = intent.getBooleanExtra("extra_offline_invite", false);
            inviteSenderId = intent.getStringExtra("extra_talk_invite_sender_id");
            inviteMessageId = intent.getStringExtra("extra_talk_invite_message_id");
            // The invite ids are passed to TalkManager on every creation, as null when the extras
            // are absent.
            TalkManager.getInstance().setInviteSenderId(inviteSenderId);
            TalkManager.getInstance().setInviteMessageId(inviteMessageId);
        }

        TZLog.d("TalkMainActivity", "TalkMainActivity: onCreate isShowInviteDialog:" + showInviteDialog + " historyTalkSessionId:" + joinTalkId + " isOfflineInvite:" + offlineInvite);

        // load talk list
        List<TalkSession> talkSessions = TalkManager.getInstance().getTalkSessionList();
        // A load is triggered only when no sessions are cached; an existing list is left as is.
        if (talkSessions == null || talkSessions.isEmpty()) {
            TalkManager.getInstance().loadTalkSessionList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MissVoiceLoadedEvent event) {
        // Rebuilds even when not resumed; updateTalkState's background check is the only guard on
        // this path.
        updateTalkState();
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (intent == null) return;

        // Only these two extras are refreshed; the invite sender and message ids keep their values
        // from onCreate. Both are acted on in the following onResume.
        showInviteDialog = intent.getBooleanExtra("extra_show_invite", false);
        joinTalkId = intent.getStringExtra("extra_join_talk_id");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //adjust voice mode volume
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP ) {
            // The volume keys adjust the stream chosen by TpClient.getVolumeMode rather than the
            // default one. Returning true stops the system from also handling the key.
            AudioUtility.adjustVolume(TpClient.getVolumeMode(), AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ) {
            AudioUtility.adjustVolume(TpClient.getVolumeMode(), AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        ToolsForNotification.cancelTalkNotifications();
        // Order matters: the invite dialog is shown, then the fragment is synced, then a pending
        // join starts. joinTalkId is then cleared so that returning to the screen does not join
        // again.
        showPendingInviteDialog();
        showTalkState(TalkManager.getInstance().getTalkUiState());

        if (this.joinTalkId != null && !this.joinTalkId.isEmpty()) {
            joinTalkById(this.joinTalkId);
            this.joinTalkId = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TalkKickedEvent event) {
        if (popupMenu != null) popupMenu.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupChangedEvent event) {
        // Setting 0 makes updateTalkState skip the swap when TalkManager reports 0 and rebuild for
        // any other state.
        talkState = 0;
        // While not resumed, the new talkState stays set, and onResume's showTalkState compares
        // against it.
        if (resumed) {
            updateTalkState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ExtraModel event) {
        // -1 makes the next comparison fail for any of the states 0 to 2, so the fragment is
        // rebuilt.
        talkState = -1;
        if (resumed) {
            updateTalkState();
        }
    }
}
