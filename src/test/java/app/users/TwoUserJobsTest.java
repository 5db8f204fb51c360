package app.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import app.account.DialogsClosed;
import app.billing.Wait;
import app.cache.store.CallHistoryManager;
import app.call.CallManager;
import app.callhistory.db.CallHistoryDb;
import app.core.ChatManager;
import app.ui.adapter.HistoryListAdapter;
import app.core.ContactDataMgr;
import app.core.MyProfileManager;
import app.dialog2.CustomDialog;
import app.ptt.PushToTalkManager;
import app.layouts.Tap;
import app.resources.R;
import app.resources.IdRes;
import app.resources.StringIds;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.IntStream;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.history.HistoryCallItem;
import me.elrania.app.im.activity.CallActivity;
import me.elrania.app.im.activity.ContactInfoActivity;
import me.elrania.app.im.activity.InputProfileNameActivity;
import me.elrania.app.im.activity.LinkSecondPhoneActivity;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.activity.MessageChatActivity;
import me.elrania.app.im.activity.MoreMyAccountActivity;
import me.elrania.app.im.activity.MoreSettingsActivity;
import me.elrania.app.im.call.DTCall;
import me.elrania.app.im.datatype.message.DtCallStateBubbleMessage;
import me.elrania.app.im.call.PreCallTestMgr;
import me.elrania.app.im.invite.InviteFriendMgr;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.push.CoreService;
import me.elrania.app.im.view.pulltorefresh.PullToRefreshListView;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.tp.UsersService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Calls and friend requests between this account and another user of the service, who acts through the service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TwoUserJobsTest extends DialogsClosed {

    /** The main screen of the activated app; a call binds the core service, which the host hands over as Android does. */
    static MainElrania main() {
        DTApplication app = TestApp.activated();
        CoreService service = Robolectric.setupService(CoreService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), service.onBind(null));
        return TestApp.launch(MainElrania.class, new Intent(app, MainElrania.class));
    }

    /** The call screen the app opened, once the call is in the given state. */
    static CallActivity callScreen(DTCall.CallState state) {
        assertTrue("no call", Wait.until(() -> CallManager.getInstance().getCurrentCall() != null
                && CallManager.getInstance().getCurrentCall().getCallState() == state));
        Intent next = shadowOf(DTApplication.getInstance()).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), next.getComponent().getClassName());
        return TestApp.launch(CallActivity.class, next);
    }

    /** Hangs up on the call screen: the call ends here and for Ann. */
    static void hangUp(CallActivity screen, long ann) {
        Tap.view(screen.findViewById(IdRes.call_out_end));
        TestApp.idle(1);
        assertNull(CallManager.getInstance().getCurrentCall());
        assertFalse("still in the call at Ann's", UsersService.inCall(ann));
    }

    @Test
    public void callToAFriendRingsAndIsAnsweredByHer() {
        long ann = UsersJobsTest.friend("call-out");
        PreCallTestMgr.startFreeCall(main(), ann);
        CallActivity screen = callScreen(DTCall.CallState.CALLING);
        TestApp.idle(5); // the call waits a moment before it calls the user
        assertTrue("never rang at Ann's", Wait.until(() -> UsersService.answerCall(ann)));
        DTCall call = CallManager.getInstance().getCurrentCall();
        assertTrue("not connected", Wait.until(() -> call.getCallState() == DTCall.CallState.CONNECTED));
        assertTrue(UsersService.inCall(ann));
        hangUp(screen, ann);
    }

    @Test
    public void callFromAnotherUserRingsAndIsAnsweredInTheApp() {
        long ann = UsersJobsTest.ann("call-in");
        main();
        UsersService.call(ann);
        CallActivity screen = callScreen(DTCall.CallState.INCOMING);
        shadowOf(DTApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Tap.view(screen.findViewById(IdRes.call_in_answer));
        DTCall call = CallManager.getInstance().getCurrentCall();
        assertTrue("not connected", Wait.until(() -> call.getCallState() == DTCall.CallState.CONNECTED));
        assertTrue("not answered at Ann's", Wait.until(() -> UsersService.inCall(ann)));
        hangUp(screen, ann);
    }

    @Test
    public void callSheCancelsBeforeTheAnswerIsMissed() {
        long ann = UsersJobsTest.friend("call-missed");
        MainElrania main = main();
        UsersService.call(ann);
        CallActivity screen = callScreen(DTCall.CallState.INCOMING);
        assertTrue(UsersService.cancelCall(ann));
        assertTrue("the call screen stays", Wait.until(screen::isFinishing));
        assertNull(CallManager.getInstance().getCurrentCall());
        TestApp.idle(1);
        ChatManager.getInstance().changeViewToChat(String.valueOf(ann), main);
        ListView chat = TestApp.launch(MessageChatActivity.class, shadowOf(main).getNextStartedActivity()).findViewById(R.id.messages_chat_list);
        DTMessage last = (DTMessage) chat.getAdapter().getItem(chat.getAdapter().getCount() - 1);
        assertTrue("not missed in her chat", last instanceof DtCallStateBubbleMessage && ((DtCallStateBubbleMessage) last).getCallState() == 7);
        assertTrue("not missed in the history", CallHistoryManager.getInstance().getHistoryItems().values().stream().anyMatch(item ->
                String.valueOf(ann).equals(item.getCallRecord().getCallId()) && CallHistoryDb.isMissedCall(item.getCallRecord().getCallMotion())));
    }

    @Test
    public void callHistoryListsBothCallsUnderHerName() {
        long ann = UsersJobsTest.friend("history");
        MainElrania main = main();
        PreCallTestMgr.startFreeCall(main, ann);
        CallActivity out = callScreen(DTCall.CallState.CALLING);
        TestApp.idle(5);
        assertTrue("never rang at Ann's", Wait.until(() -> UsersService.answerCall(ann)));
        hangUp(out, ann);
        UsersService.call(ann);
        Tap.view(callScreen(DTCall.CallState.INCOMING).findViewById(IdRes.call_in_end));
        TestApp.idle(1);
        Tap.view(main.findViewById(IdRes.KeypadLayout));
        Tap.view(main.findViewById(IdRes.keypad_tabs_switcher)); // the history, on a small screen
        TestApp.idle(1);
        ViewGroup pages = main.findViewById(IdRes.history_viewpager);
        HistoryListAdapter history = (HistoryListAdapter) IntStream.range(0, pages.getChildCount()).mapToObj(i -> ((HeaderViewListAdapter)
                ((PullToRefreshListView) pages.getChildAt(i).findViewById(IdRes.temp_id_for_history_listview)).listView.getAdapter())
                .getWrappedAdapter()).filter(a -> a instanceof HistoryListAdapter).findFirst().orElseThrow();
        // Her rows (an earlier test in this JVM may have left calls of its own).
        Supplier<List<Integer>> hers = () -> IntStream.range(0, history.getCount()).filter(row ->
                String.valueOf(ann).equals(((HistoryCallItem) history.getItem(row)).getCallRecord().getCallId())).boxed().toList();
        assertTrue("not both listed", Wait.until(() -> hers.get().size() == 2));
        for (int row : hers.get()) {
            View view = history.getView(row, null, pages);
            assertEquals("Ann Other", ((TextView) view.findViewById(IdRes.history_all_item_name)).getText().toString());
        }
    }

    /** Whether the view or one inside it shows this text. */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void friendRequestFromAnotherUserShowsTheRequestDialog() {
        long ann = UsersJobsTest.ann("request-in");
        MainElrania main = main();
        TestApp.idle(1);
        closeDialogs();
        UsersService.sendFriendRequest(ann, "hi, it's Ann");
        assertTrue("no request dialog", Wait.until(() -> InviteFriendMgr.getInstance().mLastFriendRequest != null
                && InviteFriendMgr.getInstance().mLastFriendRequest.getUserId() == ann && InviteFriendMgr.getInstance().mLastFriendRequest.isShowing()));
        Dialog dialog = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && shows(d.getWindow().getDecorView(), "Ann Other")).findFirst().orElseThrow();
        // An earlier test in this JVM may have given the account its name already.
        boolean named = !android.text.TextUtils.isEmpty(MyProfileManager.getMyProfile().getFullName());
        Tap.word(dialog.getWindow().getDecorView(), main.getString(StringIds.accept));
        assertFalse(dialog.isShowing());
        if (!named) { // the app asks for the name first, then pairs with Ann
            InputProfileNameActivity name = TestApp.launch(InputProfileNameActivity.class, shadowOf(main).getNextStartedActivity());
            EditText box = name.findViewById(IdRes.welcome_myname_et);
            Tap.view(box);
            assertEquals(name.getString(StringIds.profile_name_hint), String.valueOf(box.getHint()));
            box.setText("Me Myself");
            Tap.view(name.findViewById(IdRes.input_myname_continue));
        }
        assertTrue("not a friend", Wait.until(() -> ContactDataMgr.getInstance().getElraniaUserById(ann) != null));
    }

    @Test
    public void friendsPictureIsFetchedOnceTheFriendListMerges() {
        long ann = UsersJobsTest.requestFriend("picture");
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture);
        UsersService.setHeadImage(ann, picture.toByteArray());
        assertTrue("no request reached Ann", Wait.until(() -> UsersService.acceptFriendRequest(ann)));
        assertTrue("picture not kept", Wait.until(() -> Arrays.equals(picture.toByteArray(), HeadImgMgr.getInstance().getHeadImage(ann))));
    }

    /** The screen a tap on the view opens. */
    static <T extends android.app.Activity> T opens(android.app.Activity from, int viewId, Class<T> screen) {
        Tap.scrolledTo(from.findViewById(viewId));
        TestApp.idle(1);
        return TestApp.launch(screen, shadowOf(from).getNextStartedActivity());
    }

    @Test
    public void webNotificationShowsOnThePhoneLinkCodeView() {
        MainElrania main = main();
        Tap.view(main.findViewById(IdRes.MoreLayout));
        TestApp.idle(1);
        MoreMyAccountActivity account = opens(opens(main, IdRes.more_settings, MoreSettingsActivity.class), IdRes.myaccount_settings, MoreMyAccountActivity.class);
        LinkSecondPhoneActivity link = opens(account, IdRes.more_bind_phone, LinkSecondPhoneActivity.class);
        (link.areaPhoneLayout.getVisibility() == View.VISIBLE ? link.areaPhoneInput : link.phoneNumberInput).setText("2025550143");
        Tap.view(link.findViewById(IdRes.second_bind_continue_btn));
        TestApp.idle(1);
        Tap.word(CustomDialog.queue.lastElement().getWindow().getDecorView(), link.getString(StringIds.ok)); // the code goes by SMS
        assertTrue("no code view", Wait.until(() -> link.currentLayout.getId() == IdRes.linksecondphone_bind_code));
        UsersService.pushWebNotification(link.fullPhoneNumber, 3, "the code could not be delivered");
        String undelivered = link.getString(StringIds.sms_undelivered_content, link.formattedPhoneNumber);
        assertTrue("not shown", Wait.until(() -> CustomDialog.queue.stream().anyMatch(d -> d.isShowing() && shows(d.getWindow().getDecorView(), undelivered))));
    }

    @Test
    public void pushToTalkToAFriendReachesHer() {
        long ann = UsersJobsTest.friend("talk-out");
        ContactInfoActivity detail = UsersJobsTest.detail(main(), ann);
        shadowOf(DTApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Tap.view(detail.findViewById(R.id.contacts_info_elrania_btn_ptt));
        // The microphone records on its own thread: the talk goes out once two seconds are recorded.
        assertTrue("nothing recorded", Wait.until(() -> PushToTalkManager.getInstance().speakerSession != null
                && PushToTalkManager.getInstance().speakerSession.session.getRecordedDuration() > 2000));
        TestApp.idle(3);
        assertTrue("Ann heard nothing", Wait.until(() -> UsersService.talksHeard(ann) == 1));
        PushToTalkManager.getInstance().stopTalk();
    }
}
