package app.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.billing.CreditsJobsTest;
import app.billing.Wait;
import app.cache.store.CallHistoryManager;
import app.call.CallManager;
import app.call.PstnCallManager;
import app.core.ContactDataMgr;
import app.dialog2.CustomDialog;
import app.layouts.Tap;
import app.resources.IdRes;
import app.resources.StringIds;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.CallActivity;
import me.elrania.app.im.activity.ConferenceListActivity;
import me.elrania.app.im.call.DTCall;
import me.elrania.app.im.datatype.message.DTCallSignalMessage;
import me.syvovik.app.im.datatype.message.DtMessageSenderInfo;
import me.elrania.app.im.history.CallRecord;
import me.elrania.app.im.history.HistoryCallItem;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.call.PreCallTestMgr;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.push.CoreService;
import me.elrania.app.im.entity.ContactListItemModel;
import me.syvovik.im.core.connect.NetworkMonitor;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Calls from the app: a free call to an app user, through the call stand-in, and its call screen. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {
    static final long FRIEND = 200_000_000_007L;

    /** An activated app with one app user among its contacts, as the contact sync leaves it. */
    static DTApplication withFriend() {
        DTApplication app = TestApp.activated();
        ContactListItemModel friend = new ContactListItemModel();
        friend.setContactId(7);
        friend.setUserId(FRIEND);
        friend.setContactName("Friend");
        ContactDataMgr.getInstance().addElraniaContact(friend);
        // A call binds the core service; the host hands over the service Robolectric built, as Android does.
        CoreService service = Robolectric.setupService(CoreService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), service.onBind(null));
        return app;
    }

    @Before
    public void emptyDialogQueue() {
        CustomDialog.queue.clear();
    }

    /** A free call to the friend, placed as the contact screens place it, on its call screen. */
    static CallActivity ringing() {
        DTApplication app = withFriend();
        ConferenceListActivity from = TestApp.launch(ConferenceListActivity.class, new Intent(app, ConferenceListActivity.class));
        PreCallTestMgr.startFreeCall(from, FRIEND);
        TestApp.idle(1);
        assertNotNull("no call was started", CallManager.getInstance().getCurrentCall());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), next.getComponent().getClassName());
        CallActivity screen = TestApp.launch(CallActivity.class, next);
        TestApp.idle(1);
        return screen;
    }

    @Test
    public void freeCallRingsOnTheCallScreenAndHangsUp() {
        CallActivity screen = ringing();
        assertEquals(DTCall.CallState.CALLING, CallManager.getInstance().getCurrentCall().getCallState());
        wordsShow(screen, IdRes.call_keypad_layout, IdRes.call_keypad_text); // the keypad, off on a free call
        Tap.view(screen.findViewById(IdRes.call_out_end));
        TestApp.idle(1);
        assertNull(CallManager.getInstance().getCurrentCall());
        assertTrue(screen.isFinishing());
    }

    /**
     * Words drawn at their real widths: each line of a label ends at a space, never mid-word. Native
     * graphics never idle on the launcher's splash, so the call screen is opened directly (with no call it closes, drawn).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCallScreensContactsAndMessageWordsWrapWhole() {
        CallActivity screen = TestApp.launch(CallActivity.class, new Intent(RuntimeEnvironment.getApplication(), CallActivity.class));
        for (int id : new int[] {IdRes.call_contacts_text, IdRes.call_message_text}) {
            TextView label = screen.findViewById(id);
            for (int line = 0; line < label.getLayout().getLineCount() - 1; line++) {
                int end = label.getLayout().getLineEnd(line);
                assertTrue(label.getText() + " breaks after " + label.getText().subSequence(0, end), label.getText().charAt(end - 1) == ' ');
            }
        }
    }

    /** The friend's answer, relayed by the server as a call signal of the call's session. */
    static void friendAnswers(long session) {
        DTCallSignalMessage answer = new DTCallSignalMessage();
        answer.setSignalType(4);
        answer.setSessionId(session);
        answer.setSenderId(String.valueOf(FRIEND));
        answer.setConversationUserId(String.valueOf(FRIEND));
        TpClient.getInstance().onMessageIn(answer);
    }

    /** A button keeps its words readable, off and on: they stand out from its colour (a contrast of 3:1 at least). */
    static void wordsShow(CallActivity screen, int button, int words) {
        Drawable background = screen.findViewById(button).getBackground();
        int ground = background instanceof ColorDrawable ? ((ColorDrawable) background).getColor()
                : ((GradientDrawable) background).getColor().getDefaultColor();
        assertTrue("the words vanish into the button", CreditsJobsTest.reads(((TextView) screen.findViewById(words)).getCurrentTextColor(), ground));
    }

    /** The network goes while the friend's phone still rings: the call is cancelled and its screen closes. */
    @Test
    public void ringingCallIsCancelledWhenTheNetworkGoes() {
        CallActivity screen = ringing();
        // a drop within ten seconds (on the wall clock) of coming to the front is not reported
        assertTrue(Wait.until(DTApplication.getInstance()::couldShowConnectStatus, 150));
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        NetworkMonitor.Companion.getInstance().handleIntent(screen, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue("the call still rings", Wait.until(() -> CallManager.getInstance().getCurrentCall() == null));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void answeredCallConnectsAndIsListedWithItsDuration() {
        CallActivity screen = ringing();
        DTCall call = CallManager.getInstance().getCurrentCall();
        friendAnswers(call.getCallSessionId());
        assertTrue("not connected", Wait.until(() -> call.getCallState() == DTCall.CallState.CONNECTED));
        TestApp.idle(3);
        TextView status = screen.findViewById(IdRes.call_top_status);
        assertEquals(DtUtil.secondsToCallTimeFormat(3 + call.mCorrectionPstnCallTime), status.getText().toString());
        wordsShow(screen, IdRes.call_mute_layout, IdRes.call_mute_text); // off
        wordsShow(screen, IdRes.call_speaker_layout, IdRes.call_speaker_text);
        Tap.view(screen.findViewById(IdRes.call_mute_image));
        assertTrue(call.isMuted());
        wordsShow(screen, IdRes.call_mute_layout, IdRes.call_mute_text);
        Tap.view(screen.findViewById(IdRes.call_speaker_image));
        assertTrue(call.isSpeakerOpen());
        wordsShow(screen, IdRes.call_speaker_layout, IdRes.call_speaker_text);
        assertTrue(((AudioManager) screen.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        Tap.view(screen.findViewById(IdRes.call_out_end));
        TestApp.idle(1);
        assertNull(CallManager.getInstance().getCurrentCall());
        String session = String.valueOf(call.getCallSessionId());
        CallRecord record = CallHistoryManager.getInstance().getHistoryItems().values().stream().map(HistoryCallItem::getCallRecord)
                .filter(r -> session.equals(r.getCallSessionId())).findFirst().orElseThrow();
        // The record's times are the wall clock's, which the test's looper does not drive.
        assertTrue("no duration", record.getEndTime() > record.getStartTime());
    }

    /** An answer is matched to the call by its session: one of another session is not this call's. */
    @Test
    public void answerOfAnotherSessionLeavesTheCallRinging() {
        CallActivity screen = ringing();
        DTCall call = CallManager.getInstance().getCurrentCall();
        friendAnswers(call.getCallSessionId() + 1);
        TestApp.idle(1);
        assertEquals(DTCall.CallState.CALLING, call.getCallState());
        Tap.view(screen.findViewById(IdRes.call_out_end));
        TestApp.idle(1);
    }

    @Test
    public void incomingCallAnsweredConnects() {
        DTApplication app = withFriend();
        DTCallSignalMessage incoming = new DTCallSignalMessage();
        incoming.setSignalType(1);
        incoming.setSessionId(System.currentTimeMillis());
        incoming.setSessionOwnerId(FRIEND);
        incoming.setSenderId(String.valueOf(FRIEND));
        incoming.setConversationUserId(String.valueOf(FRIEND));
        DtMessageSenderInfo sender = new DtMessageSenderInfo();
        sender.setUserId(FRIEND);
        sender.setPhoneNumber("");
        incoming.setMessageSenderInfo(sender);
        TpClient.getInstance().onMessageIn(incoming);
        TestApp.idle(1);
        DTCall call = CallManager.getInstance().getCurrentCall();
        assertEquals(DTCall.CallState.INCOMING, call.getCallState());
        CallActivity screen = TestApp.launch(CallActivity.class, shadowOf(app).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the answer word shows once, on the answer button, and a touch on it answers
        String answer = screen.getString(StringIds.call_in_answer);
        assertEquals(1, shown(screen.getWindow().getDecorView(), answer));
        TextView word = Tap.find(screen.getWindow().getDecorView(), answer);
        assertEquals(screen.findViewById(IdRes.call_in_answer), word.getParent());
        Tap.view(word);
        assertTrue("not connected", Wait.until(() -> call.getCallState() == DTCall.CallState.CONNECTED));
        Tap.view(screen.findViewById(IdRes.call_out_end));
        TestApp.idle(1);
        assertNull(CallManager.getInstance().getCurrentCall());
    }

    /** How many times the screen shows the word. */
    static int shown(View view, String word) {
        int count = view instanceof TextView && view.isShown() && word.contentEquals(((TextView) view).getText()) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += shown(((ViewGroup) view).getChildAt(i), word);
        }
        return count;
    }

    /** The stand-in service closes a session nobody answers after its ring time; the call and its screen end. */
    @Test
    public void unansweredFreeCallEndsWhenTheRingTimeRunsOut() {
        CallActivity screen = ringing();
        TestApp.idle(30);
        assertEquals(DTCall.CallState.CALLING, CallManager.getInstance().getCurrentCall().getCallState());
        TestApp.idle(60);
        assertNull(CallManager.getInstance().getCurrentCall());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void phoneCallIsRefusedForTheBalanceAndTheCallScreenCloses() {
        DTApplication app = withFriend();
        ConferenceListActivity from = TestApp.launch(ConferenceListActivity.class, new Intent(app, ConferenceListActivity.class));
        assertTrue(PreCallTestMgr.startPstnCall(from, "14155550123", null));
        CallActivity screen = TestApp.launch(CallActivity.class, shadowOf(app).getNextStartedActivity());
        assertTrue("no answer to the call", Wait.until(() -> CallManager.getInstance().getCurrentCall().getCallState() == DTCall.CallState.WILL_END));
        TestApp.idle(2);
        assertNull(PstnCallManager.getInstance().currentCall);
        assertTrue(screen.isFinishing());
        assertNull(CallManager.getInstance().getCurrentCall());
    }
}
