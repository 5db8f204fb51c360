package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import app.billing.Wait;
import app.dialog2.CustomDialog;
import app.layouts.Tap;
import app.resources.IdRes;
import app.resources.StringIds;
import app.settings.AppConstants;
import java.util.ArrayList;
import java.util.List;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.FeedbackMissingCreditsActivity;
import me.elrania.app.im.view.feedback.BadCallQualityFragment;
import me.elrania.app.im.view.feedback.ConnectionProblemFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The feedback screen, opened from the More tab's help and about: its topics and sending a feedback. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobsTest extends DialogsClosed {

    static Activity openFeedback() {
        return SettingsJobsTest.touchOpens(SettingsJobsTest.touchOpens(SettingsJobsTest.openMoreTab(), IdRes.more_help_and_about),
                IdRes.more_help_about_feedback);
    }

    /** Picks the topic at the position in the topic list and returns the screen that picking starts. */
    static Intent pick(Activity feedback, int position) {
        Tap.scrolledTo(feedback.findViewById(IdRes.more_linearlayout_type));
        TestApp.idle(1);
        ListView topics = SettingsJobsTest.firstList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        topics.setSelection(position); // the topic in sight, as a user's swipe brings it
        TestApp.idle(1);
        Tap.view(topics.getChildAt(position - topics.getFirstVisiblePosition()));
        TestApp.idle(1);
        return shadowOf(feedback).getNextStartedActivity();
    }

    /** Builds the answer page the intent names and returns its fragment, after checking its title. */
    static Fragment answer(Intent intent, String title) {
        FragmentActivity answer = (FragmentActivity) TestApp.launch(SettingsJobsTest.classOf(intent), intent);
        assertEquals(title, ((TextView) answer.findViewById(IdRes.tv_title)).getText().toString());
        return answer.getSupportFragmentManager().findFragmentById(IdRes.container);
    }

    @Test
    public void eachTopicOpensWhatItsPositionOpens() {
        Activity feedback = openFeedback();
        assertTrue(answer(pick(feedback, 3), "Bad call quality") instanceof BadCallQualityFragment);
        assertTrue(answer(pick(feedback, 15), "Connection problem") instanceof ConnectionProblemFragment);
        TextView rates = answer(pick(feedback, 10), "Call and text rates").getView().findViewById(IdRes.tv_tip1_link);
        assertEquals(1, ((Spanned) rates.getText()).getSpans(0, rates.length(), UnderlineSpan.class).length);
        assertEquals(FeedbackMissingCreditsActivity.class.getName(), pick(feedback, 16).getComponent().getClassName());
        Tap.scrolledTo(feedback.findViewById(IdRes.more_feedback_submit)); // the label names missing credits: they open again
        assertEquals(FeedbackMissingCreditsActivity.class.getName(), shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());
        Intent faq = pick(feedback, 2);
        assertEquals(AppConstants.FEEDBACK_WEB_URL, faq.getStringExtra("URL"));
        assertEquals("Frequently asked questions", faq.getStringExtra("title_text"));
    }

    @Test
    public void aTextWithNoTopicIsRefusedAndOneWithATopicMailedToSupport() {
        Activity feedback = openFeedback();
        ((TextView) feedback.findViewById(IdRes.more_feedback_content)).setText("The app works");
        Tap.scrolledTo(feedback.findViewById(IdRes.more_feedback_submit));
        TestApp.idle(1);
        TextView refusal = ShadowDialog.getLatestDialog().findViewById(IdRes.message);
        assertEquals(feedback.getString(StringIds.more_feedback_select_type_tip_content), refusal.getText().toString());
        assertNull(shadowOf(feedback).getNextStartedActivity());
        Tap.view(((CustomDialog) ShadowDialog.getLatestDialog()).getBuilder().getNeutralButtonView());

        pick(feedback, 0);
        Tap.scrolledTo(feedback.findViewById(IdRes.more_feedback_submit));
        List<Intent> sent = mailed(feedback);
        assertEquals(AppConstants.supportEmail, sent.get(0).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(sent.get(0).getStringExtra(Intent.EXTRA_TEXT).contains("The app works"));
    }

    /** The mail the screen hands on, unwrapped from the app chooser if it went through one. */
    static List<Intent> mailed(Activity screen) {
        List<Intent> sent = new ArrayList<>();
        assertTrue(Wait.until(() -> {
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                sent.add(next.hasExtra(Intent.EXTRA_INTENT) ? next.getParcelableExtra(Intent.EXTRA_INTENT) : next);
            }
            return !sent.isEmpty();
        }));
        return sent;
    }

    /** The shown texts under root that read the word. */
    public static List<TextView> shownWords(View root, String word, List<TextView> found) {
        if (root instanceof TextView && root.isShown() && word.equals(((TextView) root).getText().toString())) {
            found.add((TextView) root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            shownWords(((ViewGroup) root).getChildAt(i), word, found);
        }
        return found;
    }

    @Test
    public void aTopUpIssuePickedOnItsPageIsMailedAsItsType() {
        Intent opened = pick(openFeedback(), 17);
        Activity topup = TestApp.launch(SettingsJobsTest.classOf(opened), opened);
        View page = topup.getWindow().getDecorView();
        assertEquals(1, shownWords(page, topup.getString(StringIds.submit), new ArrayList<>()).size());
        for (int issue : new int[] {StringIds.inte_topup_feedback_not_receiver, StringIds.inte_topup_feedback_why_pending,
                StringIds.inte_topup_feedback_not_support}) {
            assertEquals(1, shownWords(page, topup.getString(issue), new ArrayList<>()).size());
        }
        Tap.word(page, topup.getString(StringIds.inte_topup_feedback_other_issues));
        ((TextView) topup.findViewById(IdRes.feedback_topup_content)).setText("My top-up failed");
        Tap.word(page, topup.getString(StringIds.submit));
        List<Intent> sent = mailed(topup);
        String text = sent.get(0).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("IssueType:" + topup.getString(StringIds.inte_topup_send_money) + " - "
                + topup.getString(StringIds.inte_topup_feedback_other_issues)));
        assertTrue(text.contains("My top-up failed"));
    }
}
