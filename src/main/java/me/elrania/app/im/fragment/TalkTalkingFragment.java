/*
 * Runs the push-to-talk screen for the current talk session. It shows either a single contact or a
 * horizontal list of group members, and the user holds the talk button to speak. State is read
 * from the TalkManager and PushToTalkManager singletons. Updates arrive two ways:
 * TalkSessionListener callbacks, and EventBus events delivered on the main thread. Both are
 * registered in onCreateView and removed in onDestroyView. The member menu, records panel, top
 * records list, missed-voice bar and session list are shown and hidden by visibility, and fields
 * such as speaking, selectedMember, progressSeconds and totalSeconds carry state between touch
 * handlers, callbacks and events.
 */
package me.elrania.app.im.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.daimajia.numberprogressbar.NumberProgressBar;

import app.analytics.AnalyticsLogger;
import app.core.AppInfo;
import app.core.ChatManager;
import app.core.ContactDataMgr;
import app.data.setting.MissVoiceLoadedEvent;
import app.im.shared.base.event.MissedVoicePlayedEvent;
import app.im.shared.base.event.TalkGroupMembersChangedEvent;
import app.im.shared.base.event.TalkHideMemberMenuEvent;
import app.im.shared.base.event.TalkMemberOnlineEvent;
import app.im.shared.base.event.TalkMemberStatusEvent;
import app.im.shared.base.event.TalkMembersRefreshEvent;
import app.im.shared.base.event.TalkStartSpeakingEvent;
import app.data.setting.VoiceFlagEvent;
import app.ptt.PushToTalkManager;
import app.resources.AnimationResIds;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.talk.GroupContactListAdapter;
import app.talk.GroupMemberInfo;
import app.talk.TalkManager;
import app.talk.TalkMember;
import app.talk.TalkMemberAdapter;
import app.talk.TalkSession;
import app.talk.TalkSessionListener;
import app.talk.TalkUtils;
import app.util.AudioUtility;
import app.util.DialogUtil;
import app.util.NetworkUtil;

import java.util.ArrayList;

import me.elrania.app.im.activity.TalkSelectMemberActivity;
import me.elrania.app.im.activity.TalkSettingActivity;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.ptt.VoiceMessageAudioRouteSetting;
import me.elrania.app.im.ptt.VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute;
import me.elrania.app.im.talk.TalkSoundType;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.view.HorizontalListView;
import me.syvovik.app.im.datatype.DTFriend;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A simple {@link Fragment} subclass.
 */
public class TalkTalkingFragment extends Fragment implements View.OnClickListener ,
        TalkSessionListFragment.OnUpClickListener,
        TalkSessionListener {
    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private static final String TAG = "TalkTalkingFragment";

    public View rootView;
    public View pullDownView;
    public View addMemberButton;
    public TalkSessionListFragment sessionListFragment;
    public View sessionContainer;
    /**
     * Time in milliseconds of the last accepted onUpClick; onUpClick ignores another hide that
     * comes within 1000 ms of it.
     */
    public long lastHideTime;


    /**
     * Shown only for group sessions. memberAdapter is created only when the group model has a
     * non-empty sub-user list, so it stays null for single sessions and empty groups, and most
     * callers check for null first.
     */
    public HorizontalListView memberListView;
    public GroupContactListAdapter memberAdapter;
    /**
     * The single-contact views, from headImage through talkingIndicator, are bound only in the
     * single-session branch of initMemberViews; for group sessions they stay null.
     */
    public ImageView headImage;
    public TextView nameText;
    public ImageView linkBrokenIcon;
    public View disableView;
    public View talkingIndicator;

    /**
     * triangleView being visible is how the single-session tap handler tells that the member menu
     * is open.
     */
    public View singleMemberLayout;
    public View triangleView;
    public View memberMenu;
    public View beepMenu;
    public View kickoutMenu;
    public ImageView beepIcon;
    public TextView beepText;


    public ImageView talkImage;
    public ImageView volumeImage;
    public ImageView lightImage;
    public View microPhoneLayout;
    public ImageView microImage;
    public TextView talkTimeText;
    /**
     * True from enterSpeakingState until resetTalkingState. The talk button's touch handler reads
     * it to decide whether a press starts or stops speaking.
     */
    public boolean speaking = false;

    public ListView recordListView;
    public TalkMemberAdapter recordAdapter;
    public View recordEmptyView;
    public View pullBackView;

    /**
     * Missed-voice bar views stay null until inflateVoiceUnread inflates the ViewStub on first
     * use.
     */
    public View voiceUnreadView;
    public NumberProgressBar voiceProgress;
    public ImageView voicePlayButton;
    public TextView listenTipText;
    public TextView voiceTimeText;

    /**
     * When showTopRecords runs, this list takes the place of the member views. Its adapter is
     * built lazily there.
     */
    public ListView topRecordList;
    public TalkMemberAdapter talkRecordAdapter;
    public TextView waitJoinText;


    public ImageView bgModeButton;
    public View bgModePopup;
    public TextView bgModeText;
    public ImageView earModeButton;

    public View recordsLayout;

    /**
     * Playback progress of the missed voice messages, in whole seconds. totalSeconds is the sum of
     * the message durations in milliseconds divided by 1000, so 4500 ms plus 2700 ms gives 7200
     * ms, which is 7 s. progressSeconds counts up from 0 toward it.
     */
    public int progressSeconds;
    public int totalSeconds;
    /**
     * Nine volume drawables indexed by updateVolumeIcon. Volumes 0 and 1 both use index 0, and
     * volume n uses index n-1, so the last icon is reached at volume 9.
     */
    public int[] volumeIcons = new int[] { DrawableRes.icon_talk_volume1, DrawableRes.icon_talk_volume2, DrawableRes.icon_talk_volume3,
            DrawableRes.icon_talk_volume4, DrawableRes.icon_talk_volume5, DrawableRes.icon_talk_volume6,
            DrawableRes.icon_talk_volume7, DrawableRes.icon_talk_volume8, DrawableRes.icon_talk_volume9};

    /**
     * Group member whose menu is open. Its isSelected flag is set while it is held here and
     * cleared on deselection, menu hide, kickout and onDestroyView, so at most one adapter item is
     * marked selected.
     */
    public ContactListItemModel selectedMember;

    /**
     * Created in onCreate, which runs on the main thread, so the delayed tasks below run on the
     * main thread where they may touch views.
     */
    public Handler handler;
    /**
     * Posted with a 3000 ms delay when the background-mode popup opens. It is removed when the
     * popup is closed by hand and in onStop.
     */
    public Runnable hideBgPopupTask = new Runnable() {
        @Override
        public void run() {
            bgModePopup.setVisibility(View.GONE);
        }
    };

    /**
     * Posted 5000 ms after a press on the talk button starts speaking, and removed on ACTION_UP.
     * The toast shows only if the button is still held that long.
     */
    public Runnable longPressTipTask = new Runnable() {
        @Override
        public void run() {
            Toast toast = Toast.makeText(getActivity(), StringIds.talk_talk_btn_long_press_tip, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 10);
            toast.show();
        }
    };

    public interface Callback2 {
    }

    /**
     * Toggles selection of a tapped group member. Tapping the selected member deselects it and
     * closes the menu. Tapping another one selects it, opens the menu, clears the previous
     * member's flag and stores the new one. For example, with A selected, tapping B leaves
     * B.isSelected true, A.isSelected false and selectedMember pointing to B.
     */
    public AdapterView.OnItemClickListener memberClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ContactListItemModel member = (ContactListItemModel) memberAdapter.getItem(position);
            // A position with no model item is ignored.
            if (member == null) {
                return;
            }
            if (member.isSelected) {
                member.isSelected = false;
                hideMemberMenu();
            } else {
                member.isSelected = true;
                showMemberMenu();
                // The previous member's flag is cleared before it is replaced, so two items never
                // stay highlighted at once.
                if (selectedMember != null) {
                    selectedMember.isSelected = false;
                }
                selectedMember = member;
            }
        }
    };

    public TalkTalkingFragment() {
    }

    /**
     * Factory that stores both strings in the arguments Bundle, so they survive when the system
     * recreates the fragment.
     */
    public static TalkTalkingFragment newInstance(String param1, String param2) {
        TalkTalkingFragment fragment = new TalkTalkingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString(ARG_PARAM1);
            String mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The handler must exist before onCreateView, whose touch handlers and click paths post
        // delayed tasks to it.
        handler = new Handler();
        AnalyticsLogger.getInstance().logEventFull("Talk", "talking_fragment_opened", null, 0L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds views and listeners first, then runs the setup that depends on the session, then
        // registers for callbacks and events, and last loads the missed-voice state.
        rootView = inflater.inflate(LayoutRes2.fragment_talk_talking, container, false);
        sessionContainer = rootView.findViewById(IdRes.container);
        pullDownView = rootView.findViewById(IdRes.iv_pull_down);
        pullDownView.setOnClickListener(this);
        addMemberButton = rootView.findViewById(IdRes.ib_add_member);
        addMemberButton.setOnClickListener(this);

        View chatMenu = rootView.findViewById(IdRes.ll_menu_chat);
        chatMenu.setOnClickListener(this);
        beepMenu = rootView.findViewById(IdRes.ll_menu_beep);
        beepMenu.setOnClickListener(this);
        kickoutMenu = rootView.findViewById(IdRes.ll_menu_kickout);
        kickoutMenu.setOnClickListener(this);

        talkImage = (ImageView)rootView.findViewById(IdRes.iv_talk);
        volumeImage = (ImageView)rootView.findViewById(IdRes.iv_talk_volume);
        lightImage = (ImageView)rootView.findViewById(IdRes.iv_light);
        microPhoneLayout = rootView.findViewById(IdRes.ll_micro_phone);
        microImage = (ImageView)rootView.findViewById(IdRes.iv_talk_micro);
        talkTimeText = (TextView)rootView.findViewById(IdRes.tv_talk_time);

        waitJoinText = (TextView)rootView.findViewById(IdRes.tv_wait_join);

        bgModeButton = (ImageView) rootView.findViewById(IdRes.ib_talk_bg_mode);
        bgModePopup = rootView.findViewById(IdRes.ll_bg_mode_pop);
        bgModeText = (TextView) rootView.findViewById(IdRes.tv_bg_mode);
        earModeButton = (ImageView) rootView.findViewById(IdRes.ib_talk_ear);

        beepIcon = (ImageView) rootView.findViewById(IdRes.iv_send_beep);
        beepText = (TextView) rootView.findViewById(IdRes.tv_send_beep);

        memberMenu = rootView.findViewById(IdRes.ll_member_menu);

        // The records panel is bound whether or not there is a session. The member views are bound
        // only when a current session exists, so later helpers that touch them rely on a session
        // having been present here.
        initRecordsView(rootView);
        TalkSession session = TalkManager.getInstance().getCurrentSession();
        if (session != null) {
            initMemberViews(rootView);
            // Group sessions compare getLastText with this user's number throughout the class.
            // Here a mismatch hides the wait-join text; in initMemberViews a match enables the add
            // button, swipe gesture and kickout.
            if (session.isGroup() && !AppInfo.getInstance().getUserNumber().equals(session.getLastText())) {
                waitJoinText.setVisibility(View.GONE);
            }

            // If PushToTalkManager reports an active speaker whose id, as a string, equals the
            // session id, the speaking visuals are restored without calling beginTalk again.
            if (PushToTalkManager.getInstance().isSpeakerActive() &&
                    TalkManager.getInstance().getCurrentSession().getSessionId().equals(String.valueOf(PushToTalkManager.getInstance().getSpeakerUserId()))) {
                enterSpeakingState();
            }
        }
        // Any touch-down on the root closes the member menu. Returning false lets the event carry
        // on to the views beneath.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideMemberMenu();
                }
                return false;
            }
        });
        bgModeButton.setOnClickListener(this);
        bgModePopup.setOnClickListener(this);
        earModeButton.setOnClickListener(this);
        updateBgModeIcon();
        // Registered as the session listener and EventBus subscriber here; onDestroyView undoes
        // both, so no callbacks reach a destroyed view.
        TalkManager.getInstance().setTalkListener(this);
        EventBus.getDefault().register(this);
        // A press while idle starts speaking and posts the long-press tip. A press while speaking
        // stops. Returning true on the starting press keeps the gesture, so the matching ACTION_UP
        // arrives and cancels the tip.
        talkImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!speaking) {
                        startSpeaking();
                        handler.postDelayed(longPressTipTask, 5000);
                        return true;
                    } else {
                        stopSpeaking();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    handler.removeCallbacks(longPressTipTask);
                }
                return false;
            }
        });
        // setTalkButtonEnabled changes the beep menu's enabled state and look. It starts enabled
        // only when no talk is running and the talk is not locked.
        setTalkButtonEnabled(!TalkManager.getInstance().isTalkRunning() &&
                !TalkManager.getInstance().isTalkLocked());

        // A non-empty missed list is shown at once. Otherwise a load is requested, and the
        // MissVoiceLoadedEvent handler shows the bar once the list is non-empty.
        ArrayList<DtVoiceMessage> list = TalkManager.getInstance().getMissedVoiceMessages();
        if (list != null && !list.isEmpty()) {
            showMissedVoiceLayout(list);
        } else {
            TalkManager.getInstance().loadMissedVoice();
        }

        return rootView;
    }

    /**
     * Returns TalkManager's talk-enabled flag and shows the no-one dialog when it is false.
     * startSpeaking uses it as a gate.
     */
    public final boolean canSpeak() {
        boolean canSpeak = TalkManager.getInstance().isTalkEnabled();
        if (!canSpeak) {
            DialogUtil.showTalkNoOneDialog(getActivity());
        }
        return canSpeak;
    }

    /**
     * The empty-records view is hidden only when the records list is non-null and non-empty. The
     * adapter is given the list even when it is null or empty.
     */
    public final void initRecordsView(View rootView) {
        recordsLayout = rootView.findViewById(IdRes.rl_records);
        recordListView = (ListView) rootView.findViewById(IdRes.record_listview);
        recordEmptyView = rootView.findViewById(IdRes.tv_record_empty);
        pullBackView = rootView.findViewById(IdRes.ll_pull_back);

        recordAdapter = new TalkMemberAdapter(getActivity());
        ArrayList<TalkMember> talkMembers = TalkManager.getInstance().getTalkRecords();
        if (talkMembers != null && !talkMembers.isEmpty()) {
            recordEmptyView.setVisibility(View.GONE);
        }
        recordAdapter.setItems(talkMembers);
        recordListView.setAdapter(recordAdapter);

        pullBackView.setOnClickListener(this);
    }

    /**
     * Requires a non-null current session, which the caller checks. Single sessions bind the
     * contact views; group sessions build the horizontal member list or fall back to the top
     * records.
     */
    public final void initMemberViews(View rootView) {
        topRecordList = (ListView) rootView.findViewById(IdRes.top_record_list);
        // single member
        singleMemberLayout = rootView.findViewById(IdRes.ll_single_member);
        // group
        memberListView = (HorizontalListView) rootView.findViewById(IdRes.listview);

        TalkSession session = TalkManager.getInstance().getCurrentSession();
        if (!session.isGroup()) {
            // single session
            singleMemberLayout.setVisibility(View.VISIBLE);
            memberListView.setVisibility(View.GONE);
            headImage = (ImageView) rootView.findViewById(IdRes.iv_head);
            nameText = (TextView) rootView.findViewById(IdRes.tv_name);
            triangleView = rootView.findViewById(IdRes.v_triangle);
            disableView = rootView.findViewById(IdRes.v_disable);
            linkBrokenIcon = (ImageView) rootView.findViewById(IdRes.iv_link_broken);
            talkingIndicator = rootView.findViewById(IdRes.v_talking);

            // A single session's id is parsed as the peer's long user id, so a non-numeric id
            // throws NumberFormatException here and in the other helpers that parse it.
            ContactListItemModel contactItem = ContactDataMgr.getInstance().getElraniaContactByUserId(Long.parseLong(session.getSessionId()));
            if (contactItem != null) {
                HeadImgMgr.getInstance().loadContactHead(contactItem.getContactId(), contactItem.getUserId(),
                        contactItem.getSocialID(), contactItem.getPhotoUrl(), headImage);
                String name = contactItem.getContactNameForUI();
                nameText.setText(name);
            } else {
                long userId = Long.parseLong(session.getSessionId());
                HeadImgMgr.getInstance().loadElraniaHead(userId, HeadImgMgr.HeaderType.Elrania, headImage, session.getName());
                nameText.setText(session.getName());
            }

            ArrayList<GroupMemberInfo> members = TalkManager.getInstance().getCurrentSession().getMembers();
            if (members != null && !members.isEmpty()) {
                GroupMemberInfo memberInfo = members.get(0);
                // Only the first member's state is read. State 0 shows the disabled look, state 1
                // shows the online look, and any other value leaves the views as inflated.
                if (memberInfo.getState() == 0) {
                    nameText.setEnabled(false);
                    disableView.setVisibility(View.VISIBLE);
                } else if (memberInfo.getState() == 1) {
                    showSingleMemberOnline();
                }
            } else {
                // A missing or empty member list gets the same disabled look as state 0.
                nameText.setEnabled(false);
                disableView.setVisibility(View.VISIBLE);
            }

            // While a talk is running, the peer is marked with an orange name and the talking
            // indicator.
            if (TalkManager.getInstance().isTalkRunning()) {
                showOfflineMember();
            }

            // The broken-link drawable is decoded, passed through processBitmap for the icon, and
            // the source bitmap is then recycled.
            Bitmap src = BitmapFactory.decodeResource(getResources(), DrawableRes.icon_talk_broken_link);
            linkBrokenIcon.setImageBitmap(HeadImgMgr.getInstance().processBitmap(src));
            src.recycle();
            // The layout is made clickable so it consumes ACTION_DOWN and keeps receiving the
            // gesture. The detector's onDown returns false, so the touch listener alone would not
            // hold the gesture.
            attachSwipeGesture(singleMemberLayout);
            singleMemberLayout.setClickable(true);

            updateLinkBrokenIcon();

            // For single sessions the session id doubles as the peer's user id when looking up
            // member status.
            updateMemberStatus(session.getSessionId());
        } else {
            singleMemberLayout.setVisibility(View.GONE);
            memberListView.setVisibility(View.VISIBLE);
            // group session
            ArrayList<ContactListItemModel> members = null;
            // If the group model is null, neither the adapter nor the top records are set up, and
            // memberAdapter stays null.
            GroupModel groupModel = TalkManager.getInstance().getGroupModel(session.getExtraId());
            if (groupModel != null) {
                members = groupModel.getSubUserList();
                if (members != null && !members.isEmpty()) {
                    memberAdapter = new GroupContactListAdapter(getActivity(), members);
                    memberListView.setAdapter(memberAdapter);
                    memberListView.setOnItemClickListener(memberClickListener);
                } else {
                    showTopRecords();
                }
            }

            // show the group member menu item
            if (session.getLastText().equals(AppInfo.getInstance().getUserNumber())) {
                // Only when the session's last text equals this user's number do the swipe gesture
                // and the add-member button appear.
                attachSwipeGesture(memberListView);
                addMemberButton.setVisibility(View.VISIBLE);
            } else {
                // disable kickout member menu
                addMemberButton.setVisibility(View.GONE);
                // Kickout is disabled and dimmed to gray text and icon alpha 120 of 255, the same
                // look setTalkButtonEnabled uses for a disabled beep menu.
                kickoutMenu.setEnabled(false);
                ImageView kickoutIcon = (ImageView) rootView.findViewById(IdRes.iv_kickout);
                TextView kickoutText = (TextView) rootView.findViewById(IdRes.tv_kickout);
                kickoutText.setTextColor(getResources().getColor(ColorRes.gray));
                kickoutIcon.getDrawable().setAlpha(120);
            }

            // The wait-join text shows only when the group count is not above 1 but the sub-user
            // list is non-empty. For example, a count of 1 with one sub-user shows it, and a count
            // of 3 hides it.
            GroupModel model = TalkManager.getInstance().getGroupModel(session.getExtraId());
            // show the waitJoinText
            if (model != null && model.getGroupUserCount() > 1) {
                waitJoinText.setVisibility(View.GONE);
            } else if (members != null && !members.isEmpty()){
                waitJoinText.setVisibility(View.VISIBLE);
            } else {
                waitJoinText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A ViewStub can be inflated only once, so callers check voiceUnreadView for null before
     * calling this.
     */
    public final void inflateVoiceUnread() {
        ViewStub viewStub = (ViewStub) rootView.findViewById(IdRes.voice_unread_layout);
        voiceUnreadView = viewStub.inflate();
        voicePlayButton = (ImageView) voiceUnreadView.findViewById(IdRes.iv_voice_play);
        View cancelButton = voiceUnreadView.findViewById(IdRes.ib_voice_cancel);
        voiceProgress = (NumberProgressBar) voiceUnreadView.findViewById(IdRes.progress);
        listenTipText = (TextView) voiceUnreadView.findViewById(IdRes.tv_listen_tip);
        voiceTimeText = (TextView) voiceUnreadView.findViewById(IdRes.tv_voice_time);

        voicePlayButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Enabled means white text and full icon alpha 255; disabled means gray text and alpha 120.
     */
    public final void setTalkButtonEnabled(boolean isEnabled) {
        beepMenu.setEnabled(isEnabled);
        if (isEnabled) {
            beepText.setTextColor(getResources().getColor(ColorRes.white));
            beepIcon.getDrawable().setAlpha(255);
        } else {
            beepText.setTextColor(getResources().getColor(ColorRes.gray));
            beepIcon.getDrawable().setAlpha(120);
        }
    }

    public void setCallback(Callback2 callback2) {

    }

    /**
     * Adds tap and fling handling to a view. A tap toggles the member menu, and a downward fling
     * of more than 25 pixels opens the records panel and closes the menu and any selection.
     */
    public final void attachSwipeGesture(View view) {
        final GestureDetector gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A visible single layout means a single session, so a tap toggles the menu using
                // the triangle as the open flag. In the group list a tap only closes a menu that
                // is already open.
                if (singleMemberLayout.getVisibility() != View.GONE) {
                    if (triangleView.getVisibility() == View.GONE) {
                        showMemberMenu();
                    } else {
                        hideMemberMenu();
                    }
                } else {
                    if (memberMenu.getVisibility() == View.VISIBLE) {
                        hideMemberMenu();
                    }
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                // Only acts while the records panel is hidden. e2.getY() - e1.getY() is the
                // downward travel, so a fling from y=100 to y=140 (40 > 25) opens the panel, while
                // an upward fling is negative and does nothing.
                if (recordsLayout.getVisibility() != View.VISIBLE) {
                    if (e2.getY() - e1.getY() > 25) {
                        showRecordsPanel();
                        // Selection state is cleared so the triangle or highlighted member does
                        // not remain when the panel covers the menu.
                        if (!TalkManager.getInstance().getCurrentSession().isGroup()) {
                            // single session
                            triangleView.setVisibility(View.GONE);
                        } else {
                            // group session
                            if (selectedMember != null) {
                                selectedMember.isSelected = false;
                                memberAdapter.notifyChanged();
                            }
                        }
                        memberMenu.setVisibility(View.GONE);
                        pullDownView.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }
        });

        // Every touch event goes to the detector, and its result decides whether the listener
        // consumes the event.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Does nothing unless the menu is visible, so it can run on every root touch-down and on each
     * TalkHideMemberMenuEvent.
     */
    public final void hideMemberMenu() {
        if (memberMenu.getVisibility() == View.VISIBLE) {
            memberMenu.setVisibility(View.GONE);
            pullDownView.setVisibility(View.VISIBLE);
            if (TalkManager.getInstance().getCurrentSession().isGroup()) {
                if (selectedMember != null) {
                    selectedMember.isSelected = false;
                    selectedMember = null;
                }
                memberAdapter.notifyChanged();
            } else {
                triangleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Groups show the menu, hide the session list, slide the records panel out and refresh the
     * highlighted item. Single sessions also show the triangle pointer and hide the pull-down
     * arrow and records layout without animation.
     */
    public final void showMemberMenu() {
        TalkSession session = TalkManager.getInstance().getCurrentSession();
        if (session != null) {
            if (session.isGroup()) {
                memberMenu.setVisibility(View.VISIBLE);
                sessionContainer.setVisibility(View.GONE);
                hideRecordsPanel();
                memberAdapter.notifyChanged();
            } else {
                triangleView.setVisibility(View.VISIBLE);
                memberMenu.setVisibility(View.VISIBLE);
                pullDownView.setVisibility(View.GONE);
                recordsLayout.setVisibility(View.GONE);
                sessionContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the session list as a notify-originated show, and marks it shown only when there is at
     * least one session.
     */
    public final void showPendingSessionList() {
        ArrayList<TalkSession> sessions = TalkManager.getInstance().getTalkSessions();
        if (sessions != null && !sessions.isEmpty()) {
            showSessionList(true);
            TalkManager.getInstance().setSessionListShown(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registrations made in onCreateView. The selected member object belongs to the
        // group model's list, so its flag is cleared here so it does not stay selected for a later
        // view.
        EventBus.getDefault().unregister(this);
        TalkManager.getInstance().setTalkListener(null);
        if (memberAdapter != null) {
            memberAdapter.recycleBitmap();
        }
        if (selectedMember != null) {
            selectedMember.isSelected = false;
        }
        TalkManager.getInstance().releaseTalkView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TalkHideMemberMenuEvent event) {
        hideMemberMenu();
    }

    /**
     * Turns the talking indicator back on, since onStop hides it while a talk runs. It also
     * refreshes both mode icons so a route or mode changed while not resumed shows correctly.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (memberAdapter != null) {
            memberAdapter.setShowTalkingIndicator(true);
            memberAdapter.notifyChanged();
        }

        updateBgModeIcon();
        updateEarModeIcon();

        // If the session list is not loaded, it is marked shown and opened when sessions exist.
        if (!TalkManager.getInstance().isSessionListLoaded()) {
            TalkManager.getInstance().setSessionListShown(true);
            showPendingSessionList();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The indicator is hidden only while a talk is running. The pending popup hide task is
        // removed so it does not fire after stop.
        if (TalkManager.getInstance().isTalkRunning()) {
            if (memberAdapter != null) {
                memberAdapter.setShowTalkingIndicator(false);
                memberAdapter.notifyChanged();
            }
        }
        handler.removeCallbacks(hideBgPopupTask);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TalkMemberOnlineEvent event) {
        TalkSession session = TalkManager.getInstance().getCurrentSession();
        if (session != null) {
            if (!session.isGroup()) {
                showSingleMemberOnline();
                hideSingleMemberLayout();
            } else if (memberAdapter != null) {
                memberAdapter.notifyChanged();
            }

            refreshRecordList();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TalkMemberStatusEvent event) {
        TalkSession session = TalkManager.getInstance().getCurrentSession();
        if (session != null) {
            if (session.getSessionId().equals(event.getSessionId())) {
                updateMemberStatus(event.getUserId());
            }

            refreshRecordList();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TalkGroupMembersChangedEvent event) {
        if (memberAdapter != null) {
            GroupModel model = TalkManager.getInstance().getGroupModel(TalkManager.getInstance().getCurrentSession().getExtraId());
            if (model != null) {
                ArrayList<ContactListItemModel> members = model.getSubUserList();
                memberAdapter.loadMembers(members);
                memberAdapter.notifyChanged();
                if (members != null && !members.isEmpty()) {
                    waitJoinText.setVisibility(View.GONE);
                    hideSingleMemberLayout();
                } else {
                    TalkSession session = TalkManager.getInstance().getCurrentSession();
                    if (session != null) {
                        if (session.getLastText().equals(AppInfo.getInstance().getUserNumber())) {
                            showTopRecords();
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TalkStartSpeakingEvent event) {
        // A start request while already speaking is dropped, so beginTalk is not called twice.
        if (!speaking) {
            startSpeaking();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VoiceFlagEvent event) {
        TZLog.i(TAG, "on user presence changed, userid: " + event.getUserId() + ", status: " + event.getPresenceStatus());
        TalkSession session = TalkManager.getInstance().getCurrentSession();
        if (session == null) {
            return;
        }
        String userId = String.valueOf(event.getUserId());
        if (session.isGroup()) {
            if (memberAdapter != null) {
                memberAdapter.notifyChanged();
            }
        } else {
            if (session.getSessionId().equals(userId)) {
                updateLinkBrokenIcon();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MissVoiceLoadedEvent event) {
        ArrayList<DtVoiceMessage> list = TalkManager.getInstance().getMissedVoiceMessages();
        if (list != null && !list.isEmpty()) {
            TZLog.d(TAG, "on miss voice messages loaded event, message size: " + list.size());
            showMissedVoiceLayout(list);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TalkMembersRefreshEvent event) {
        refreshMembers();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MissedVoicePlayedEvent event) {
        ArrayList<DtVoiceMessage> list = TalkManager.getInstance().getMissedVoiceMessages();
        if (list != null && !list.isEmpty()) {
            int duration = 0;
            for (DtVoiceMessage message : list) {
                duration += message.getDuration();
            }
            duration = duration / 1000;
            progressSeconds = totalSeconds - duration;
            voiceProgress.setProgress(progressSeconds);
            voiceTimeText.setText(TalkUtils.formatDuration(duration));
            voicePlayButton.setImageResource(DrawableRes.talk_invitaion_voice_play_bg);
        }
    }

    /**
     * Applies only to single sessions, and does nothing when the member is not found. State 2
     * shows the leave text, the disabled overlay and a gray name with the left suffix appended.
     * State 3 or 4 swaps in the top records.
     */
    public final void updateMemberStatus(String userId) {
        GroupMemberInfo info = TalkManager.getInstance().findMemberInfo(TalkManager.getInstance().getCurrentSession(), userId);
        if (info == null) {
            return;
        }
        if (!TalkManager.getInstance().getCurrentSession().isGroup()) {
            if (info.getState() == 2) {
                waitJoinText.setVisibility(View.VISIBLE);
                waitJoinText.setText(StringIds.talk_user_leave);
                disableView.setVisibility(View.VISIBLE);
                // Appends the suffix to whatever name text is currently shown, trimmed first.
                String name = nameText.getText().toString().trim() + getString(StringIds.talk_left);
                nameText.setText(name);
                nameText.setTextColor(getResources().getColor(ColorRes.gray));
            } else if (info.getState() == 3
                    || info.getState() == 4) {
                showTopRecords();
                waitJoinText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the empty view without checking the count, then reloads the adapter from TalkManager's
     * current records.
     */
    public final void refreshRecordList() {
        recordEmptyView.setVisibility(View.GONE);
        recordAdapter.setItems(TalkManager.getInstance().getTalkRecords());
        recordAdapter.notifyDataSetChanged();
    }

    /**
     * Single sessions undo showOfflineMember by restoring the blue name and hiding the talking
     * indicator. Groups reload the sub-users from the group model.
     */
    public final void refreshMembers() {
        if (!TalkManager.getInstance().getCurrentSession().isGroup()) {
            if (nameText != null) {
                nameText.setTextColor(getResources().getColor(ColorRes.keypad_blue_light));
                talkingIndicator.setVisibility(View.GONE);
            }
        } else {
            TalkSession session = TalkManager.getInstance().getCurrentSession();
            if (memberAdapter != null) {
                GroupModel model = TalkManager.getInstance().getGroupModel(session.getExtraId());
                memberAdapter.loadMembers(model.getSubUserList());
                memberAdapter.notifyChanged();
            }
        }
    }

    @Override
    public void onRefresh() {
        resetTalkingState();
        TalkManager.getInstance().playTalkSound(TalkSoundType.TALK_SOUND_TALK_STOP);
    }

    /**
     * Mirror of enterSpeakingState. It restores the idle talk image, microphone icon and hidden
     * volume views, and re-enables the beep menu.
     */
    public final void resetTalkingState() {
        speaking = false;
        talkImage.setImageResource(DrawableRes.icon_talk_talking_bg);

        microImage.setVisibility(View.VISIBLE);

        microPhoneLayout.setVisibility(View.GONE);
        volumeImage.setVisibility(View.GONE);
        lightImage.setVisibility(View.GONE);
        setTalkButtonEnabled(true);
    }

    /**
     * When a pending voice message's sender is the failing user, the replay tip is updated with
     * the missed count, or the bar is hidden when none are left. Any other error refreshes the
     * member views. The beep menu is re-enabled in every case.
     */
    @Override
    public void onError(String userId) {
        if (TalkManager.getInstance().hasPendingVoice()) {
            String senderId = TalkManager.getInstance().getPendingMessage().getSenderId();
            if (userId.equals(senderId)) {
                ArrayList<DtVoiceMessage> list = TalkManager.getInstance().getMissedVoiceMessages();
                if (!list.isEmpty()) {
                    listenTipText.setText(Html.fromHtml(getString(StringIds.talk_unread_replay, list.size())));
                } else {
                    voiceUnreadView.setVisibility(View.GONE);
                }
            } else {
                refreshMembers();
            }
        } else {
            refreshMembers();
        }

        setTalkButtonEnabled(true);
    }

    @Override
    public void onTimeUpdate(int time) {
        TZLog.d(TAG, "onTimeUpdate time: " + time);
        String timeStr = DtUtil.secondsToCallTimeFormat(time);
        talkTimeText.setText(timeStr);
    }

    @Override
    public void onGroupJoined(int giid, String timeVoice, String messageId) {
        if (TalkManager.getInstance().hasPendingVoice()) {
            DTMessage pending = TalkManager.getInstance().getPendingMessage();
            if (timeVoice.equals(pending.getMsgId()) && messageId.equals(pending.getSenderId())) {
                progressSeconds += 1;
                voiceProgress.setProgress(progressSeconds);
                int time = totalSeconds - progressSeconds;
                if (time < 0) {
                    time = 0;
                }
                voiceTimeText.setText(TalkUtils.formatDuration(time));
            }
        }
    }

    @Override
    public void onAddMember(String sessionId, String memberId) {
        showOfflineMember();
        setTalkButtonEnabled(false);
    }

    @Override
    public void onVolumeUpdate(int volume) {
        TZLog.d(TAG, "onVolumeUpdate volume: " + volume);
        if (!TalkManager.getInstance().hasPendingVoice()) {
            updateVolumeIcon(volume);
        }
    }

    /**
     * Volume 0 and volume 1 both show the first icon; otherwise the index is volume minus 1. For
     * example, volume 5 shows volumeIcons[4].
     */
    public final void updateVolumeIcon(int volume) {
        TZLog.d(TAG, "showVolumeAnim volume = " + volume);
        volumeImage.setVisibility(View.VISIBLE);

        if (volume == 0) {
            volumeImage.setImageDrawable(getResources().getDrawable(volumeIcons[volume]));
        } else {
            volume -= 1;
            if (volume < 0) {
                volume = 0;
            }
            volumeImage.setImageDrawable(getResources().getDrawable(volumeIcons[volume]));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.iv_pull_down) {
            // false marks this as a user-opened list rather than one opened from a notification.
            showSessionList(false);
        } else if (id == IdRes.ib_add_member) {
            // Does nothing without a network. The request is started on the hosting activity with
            // code 1010, so the result goes to the activity's onActivityResult, not this
            // fragment's.
            if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                return;
            }
            AnalyticsLogger.getInstance().logEventFull("Talk", "start_select_member_from_talking_fragment", null, 0L);
            Intent i = new Intent(getActivity(), TalkSelectMemberActivity.class);
            getActivity().startActivityForResult(i, 1010);

        } else if (id == IdRes.ll_menu_chat) {
            // In a group the chat target is the selected member and stays null when none is
            // selected. In a single session it is the peer's id.
            TalkSession session = TalkManager.getInstance().getCurrentSession();
            String targetId = null;
            if (session.isGroup()) {
                if (selectedMember != null) {
                    targetId = String.valueOf(selectedMember.getUserId());
                }
            } else {
                targetId = session.getSessionId();
            }
            ChatManager.getInstance().startTalkChat(targetId, getActivity());
            hideMemberMenu();
        } else if (id == IdRes.ll_menu_beep) {
            // A group beep goes to the selected member inside the group's extra id and needs a
            // selection. A single beep uses the peer's id as both session and target.
            if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                return;
            }
            TalkSession session = TalkManager.getInstance().getCurrentSession();
            if (session.isGroup()) {
                if (selectedMember != null) {
                    TalkManager.getInstance().sendBeep(session.getExtraId(), String.valueOf(selectedMember.getUserId()), false);
                }
            } else {
                TalkManager.getInstance().sendBeep(session.getSessionId(), session.getSessionId(), false);
            }
        } else if (id == IdRes.ll_menu_kickout) {
            // With a selected group member, that member is kicked and the selection cleared.
            // Otherwise the session id is kicked and the top records replace the member view.
            if (selectedMember != null) {
                TalkManager.getInstance().kickOutMember(String.valueOf(selectedMember.getUserId()));
                selectedMember.isSelected = false;
                selectedMember = null;
            } else {
                TalkManager.getInstance().kickOutMember(TalkManager.getInstance().getCurrentSession().getSessionId());
                showTopRecords();
            }
            hideMemberMenu();
        } else if (id == IdRes.ll_pull_back) {
            hideRecordsPanel();
        } else if (id == IdRes.ib_talk_bg_mode) {
            // Opening the popup schedules its auto-hide after 3000 ms. Closing it by hand cancels
            // that task so it cannot fire on a later opening.
            if (bgModePopup.getVisibility() != View.VISIBLE) {
                bgModePopup.setVisibility(View.VISIBLE);
                handler.postDelayed(hideBgPopupTask, 3000);
            } else {
                bgModePopup.setVisibility(View.GONE);
                handler.removeCallbacks(hideBgPopupTask);
            }
        } else if (id == IdRes.ll_bg_mode_pop) {
            // Tapping the popup closes it, cancels the auto-hide and opens the talk settings
            // screen.
            bgModePopup.setVisibility(View.GONE);
            handler.removeCallbacks(hideBgPopupTask);
            startActivity(new Intent(getActivity(), TalkSettingActivity.class));
        } else if (id == IdRes.ib_talk_ear) {
            toggleEarMode();
        } else if (id == IdRes.iv_voice_play) {
            // hasPendingVoice is treated as "playing", so the button pauses in that case and plays
            // otherwise, and the icon shows the opposite action.
            if (TalkManager.getInstance().hasPendingVoice()) {
                TalkManager.getInstance().pauseVoice();
                voicePlayButton.setImageResource(DrawableRes.talk_invitaion_voice_play_bg);
            } else {
                TalkManager.getInstance().playVoice();
                voicePlayButton.setImageResource(DrawableRes.talk_invitaion_voice_pause_bg);
            }
        } else if (id == IdRes.ib_voice_cancel) {
            // Hides the bar and cancels the missed voice in TalkManager.
            voiceUnreadView.setVisibility(View.GONE);
            TalkManager.getInstance().cancelVoice();
        }
    }

    /**
     * Swaps the stored route between SPEAKER and EARPHONE, first bringing the speaker's on/off
     * state in line with the new route, and shows a toast. Any other route value changes nothing
     * but the icon refresh.
     */
    public final void toggleEarMode() {
        VoiceMessageAudioRoute route = VoiceMessageAudioRouteSetting.getInstance().getRoute();
        TZLog.d(TAG, String.format("changeEarMode audio route(%s)", route.toString()));

        if (route == VoiceMessageAudioRoute.SPEAKER) {
            if (AudioUtility.isSpeakerOn()) {
                AudioUtility.closeSpeaker();
            }
            VoiceMessageAudioRouteSetting.getInstance().setRoute(VoiceMessageAudioRoute.EARPHONE);
            Toast.makeText(getActivity(), StringIds.talk_toast_ear_mode_on, Toast.LENGTH_SHORT).show();
        } else if (route == VoiceMessageAudioRoute.EARPHONE) {
            if (!AudioUtility.isSpeakerOn()) {
                AudioUtility.openSpeaker();
            }
            VoiceMessageAudioRouteSetting.getInstance().setRoute(VoiceMessageAudioRoute.SPEAKER);
            Toast.makeText(getActivity(), StringIds.talk_toast_ear_mode_off, Toast.LENGTH_SHORT).show();
        }

        updateEarModeIcon();
    }

    /**
     * Stops early without a network or when canSpeak fails. Otherwise it switches the UI to
     * speaking, plays the volume animation (hidden again after 1000 ms), then calls beginTalk.
     * Each log line reports milliseconds since start.
     */
    public final void startSpeaking() {
        long start = System.currentTimeMillis();
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            return;
        }

        if (!canSpeak()) {
            return;
        }

        TZLog.d(TAG, "check connection time: " + (System.currentTimeMillis() - start));

        enterSpeakingState();
        AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(DrawableRes.anim_talk_volume);
        volumeImage.setImageDrawable(animationDrawable);
        animationDrawable.start();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                volumeImage.setVisibility(View.GONE);
            }
        }, 1000);
        TZLog.d(TAG, "startSpeaking update view time: " + (System.currentTimeMillis() - start));
        TalkManager.getInstance().beginTalk();
        TZLog.d(TAG, "startSpeaking use time: " + (System.currentTimeMillis() - start));
    }

    /**
     * Only visuals and the speaking flag; it makes no TalkManager call, which lets onCreateView
     * restore an active speaker without starting a new talk. A negative speaker duration shows the
     * preparing text instead of a timer.
     */
    public final void enterSpeakingState() {
        speaking = true;
        talkImage.setImageResource(DrawableRes.icon_talk_speaking_bg);

        microImage.setVisibility(View.GONE);
        microPhoneLayout.setVisibility(View.VISIBLE);
        volumeImage.setVisibility(View.VISIBLE);
        lightImage.setVisibility(View.VISIBLE);

        int duration = PushToTalkManager.getInstance().getSpeakerDuration();
        if (duration < 0) {
            talkTimeText.setText(StringIds.messages_chat_voice_preparing);
        } else {
            String durationString = DtUtil.secondsToCallTimeFormat(duration);
            talkTimeText.setText(durationString);
        }

        setTalkButtonEnabled(false);
    }

    /**
     * The UI is reset before endTalk, so speaking is false by the time any callbacks from ending
     * the talk run.
     */
    public final void stopSpeaking() {
        resetTalkingState();
        TalkManager.getInstance().endTalk();
    }

    /**
     * For a single session, isDisable is true when the first member's state is 1. The broken-link
     * icon shows only when the friend's presenceStatus is 0 or 1 and isDisable is true; other
     * presence values hide it. If no friend record exists, the icon is left as it was.
     */
    public final void updateLinkBrokenIcon() {
        TalkSession session = TalkManager.getInstance().getCurrentSession();
        if (session.isGroup()) {
            memberAdapter.notifyChanged();
        } else {
            boolean isDisable;
            ArrayList<GroupMemberInfo> members = session.getMembers();
            if (members != null && !members.isEmpty()) {
                GroupMemberInfo memberInfo = members.get(0);
                isDisable = memberInfo.getState() == 1;
            } else {
                isDisable = false;
            }
            DTFriend friend = ContactDataMgr.getInstance().getFriend(Long.parseLong(session.getSessionId()));
            if (friend != null) {
                if (friend.presenceStatus == 1 || friend.presenceStatus == 0) {
                    if (isDisable) {
                        linkBrokenIcon.setVisibility(View.VISIBLE);
                    } else {
                        linkBrokenIcon.setVisibility(View.GONE);
                    }
                } else {
                    linkBrokenIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Sets GONE before starting the slide-out animation, so layout already treats the panel as
     * gone while it animates.
     */
    public final void hideRecordsPanel() {
        recordsLayout.setVisibility(View.GONE);
        Animation upToDownAnimation = AnimationUtils.loadAnimation(getActivity(), AnimationResIds.anim_up_out);
        recordsLayout.startAnimation(upToDownAnimation);
    }

    /**
     * Reloads the records before showing, and hides the empty view only when the adapter has at
     * least one item.
     */
    public final void showRecordsPanel() {
        recordAdapter.setItems(TalkManager.getInstance().getTalkRecords());
        recordAdapter.notifyDataSetChanged();
        if (recordAdapter.getCount() > 0) {
            recordEmptyView.setVisibility(View.GONE);
        }
        recordsLayout.setVisibility(View.VISIBLE);
        Animation downToUpAnimation = AnimationUtils.loadAnimation(getActivity(), AnimationResIds.push_down_in);
        recordsLayout.startAnimation(downToUpAnimation);
    }

    @Override
    public void onUpClick() {
        // avoid unexpected quick clicking
        if (System.currentTimeMillis() - lastHideTime > 1000) {
            lastHideTime = System.currentTimeMillis();
            sessionContainer.setVisibility(View.GONE);
            Animation animation = AnimationUtils.loadAnimation(getActivity(), AnimationResIds.anim_up_out);
            sessionContainer.startAnimation(animation);
        }
    }

    /**
     * The child session-list fragment is created and added once, then reused. Each show passes the
     * notify flag and replays the slide-in animation.
     */
    public final void showSessionList(boolean isFromNotify) {
        if (sessionListFragment == null) {
            sessionListFragment = TalkSessionListFragment.newInstance("talking", "");
            getChildFragmentManager().beginTransaction().add(IdRes.container, sessionListFragment).commit();
            sessionListFragment.setUpClickListener(this);
        }
        sessionListFragment.updateAdapterFlag(isFromNotify);

        sessionContainer.setVisibility(View.VISIBLE);
        Animation downToUpAnimation = AnimationUtils.loadAnimation(getActivity(), AnimationResIds.push_down_in);
        sessionContainer.startAnimation(downToUpAnimation);
    }

    /**
     * Despite its name, this brings the member view back (the single layout or the group list, by
     * session type) and hides the top records. It does nothing unless the top records are showing.
     */
    public final void hideSingleMemberLayout() {
        if (topRecordList.getVisibility() == View.VISIBLE) {
            TalkSession session = TalkManager.getInstance().getCurrentSession();
            if (session != null) {
                if (session.isGroup()) {
                    memberListView.setVisibility(View.VISIBLE);
                } else {
                    singleMemberLayout.setVisibility(View.VISIBLE);
                }
            }
            topRecordList.setVisibility(View.GONE);
        }
    }

    /**
     * Hides both member views and shows the records list. The adapter is created on first use with
     * a transparent background, and later calls reload its items.
     */
    public final void showTopRecords() {
        singleMemberLayout.setVisibility(View.GONE);
        memberListView.setVisibility(View.GONE);
        topRecordList.setVisibility(View.VISIBLE);
        if (talkRecordAdapter == null) {
            talkRecordAdapter = new TalkMemberAdapter(getActivity());
            talkRecordAdapter.setItems(TalkManager.getInstance().getTalkRecords());
            talkRecordAdapter.setBackgroundColor(getResources().getColor(ColorRes.transparent));
            topRecordList.setAdapter(talkRecordAdapter);
        } else {
            talkRecordAdapter.setItems(TalkManager.getInstance().getTalkRecords());
            talkRecordAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Restores the online look for a single session: blue name, contact display name (or session
     * name when no contact is found), wait text and overlay hidden, and the member layout shown
     * over the top records.
     */
    public final void showSingleMemberOnline() {
        if (!TalkManager.getInstance().getCurrentSession().isGroup()) {
            headImage.setEnabled(true);
            nameText.setTextColor(getResources().getColor(ColorRes.keypad_blue_light));
            ContactListItemModel contactItem = ContactDataMgr.getInstance().getElraniaContactByUserId(Long.parseLong(TalkManager.getInstance().getCurrentSession().getSessionId()));
            if (contactItem != null) {
                String name = contactItem.getContactNameForUI();
                nameText.setText(name);
            } else {
                nameText.setText(TalkManager.getInstance().getCurrentSession().getName());
            }
            waitJoinText.setVisibility(View.GONE);
            disableView.setVisibility(View.GONE);
            singleMemberLayout.setVisibility(View.VISIBLE);
            topRecordList.setVisibility(View.GONE);
        }
    }

    /**
     * Single sessions mark the peer as talking with an orange name and the indicator, after a null
     * check because those views exist only after the single-session setup. Groups reload and
     * redraw the member list.
     */
    public final void showOfflineMember() {
        if (!TalkManager.getInstance().getCurrentSession().isGroup()) {
            if (nameText != null && talkingIndicator != null) {
                nameText.setTextColor(getResources().getColor(ColorRes.orange));
                talkingIndicator.setVisibility(View.VISIBLE);
            }
        } else {
            if (memberAdapter != null) {
                TalkSession session = TalkManager.getInstance().getCurrentSession();
                memberAdapter.loadMembers(TalkManager.getInstance().getGroupModel(session.getExtraId()).getSubUserList());
                memberAdapter.notifyChanged();
            }
        }
    }

    /**
     * Inflates the bar on first use, shows the message count, and sets the progress maximum to the
     * total duration in whole seconds. If a message is already pending, progress starts at total
     * minus its remaining seconds. For example, a total of 20 s with 6500 ms remaining gives 20 -
     * 6 = 14, and the timer shows 6.
     */
    public final void showMissedVoiceLayout(ArrayList<DtVoiceMessage> messages) {
        if (voiceUnreadView == null) {
            inflateVoiceUnread();
        }
        listenTipText.setText(Html.fromHtml(getString(StringIds.talk_unread_replay, messages.size())));

        voiceProgress.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible);
        int duration = 0;
        for (DtVoiceMessage message : messages) {
            duration += message.getDuration();
        }
        duration = duration / 1000;
        TZLog.d(TAG, "showVoiceMsgMissLayout duration: " + duration);
        voiceProgress.setMax(duration);

        voiceUnreadView.setVisibility(View.VISIBLE);

        progressSeconds = 0;
        totalSeconds = duration;
        // there's already pending voice msg
        DtVoiceMessage pending = TalkManager.getInstance().getPendingMessage();
        if (pending != null) {
            // Only the remaining time is divided by 1000 here, because integer division binds
            // tighter than the subtraction.
            voiceProgress.setProgress((duration - pending.getRemainPlayingTime() / 1000));

            progressSeconds = voiceProgress.getProgress();
            int time = duration - voiceProgress.getProgress();
            voiceTimeText.setText(TalkUtils.formatDuration(time));
        } else {
            voiceTimeText.setText(TalkUtils.formatDuration(duration));
        }
    }

    /**
     * The button image and popup text both follow TalkManager's background-mode flag.
     */
    public final void updateBgModeIcon() {
        if (TalkManager.getInstance().isBackgroundMode()) {
            bgModeButton.setImageResource(DrawableRes.bg_talk_bgmm);
            bgModeText.setText(StringIds.talk_bg_mode_on);
        } else {
            bgModeButton.setImageResource(DrawableRes.bg_talk_bgmm_off);
            bgModeText.setText(StringIds.talk_bg_mode_off);
        }
    }

    /**
     * The speaker route shows the ear-mode-off image; every other route shows the ear-mode-on
     * image.
     */
    public final void updateEarModeIcon() {
        VoiceMessageAudioRoute route = VoiceMessageAudioRouteSetting.getInstance().getRoute();
        TZLog.d(TAG, String.format("updateEarMode audio route(%s)", route.toString()));
        if (route == VoiceMessageAudioRoute.SPEAKER) {
            earModeButton.setImageResource(DrawableRes.bg_talk_ear_mode_off);
        } else {
            earModeButton.setImageResource(DrawableRes.bg_talk_ear_mode_on);
        }
    }
}
