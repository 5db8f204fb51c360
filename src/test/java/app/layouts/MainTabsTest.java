package app.layouts;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.billing.CreditsJobsTest;
import app.resources.IdRes;
import app.resources.R;
import app.settings.AppConstants;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.manager.DTApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The main screen's tab bar: each tab, tapped by its words or its icon, shows its page. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @Test
    public void eachTabOpensByItsWords() {
        DTApplication app = TestApp.activated();
        MainElrania main = TestApp.launch(AppConstants.mainActivityClass.asSubclass(MainElrania.class),
                new Intent(app, AppConstants.mainActivityClass));
        TestApp.idle(1);
        int[] words = {R.string.title_bottom_messages, R.string.title_bottom_keypad, R.string.title_bottom_find,
                R.string.title_bottom_more, R.string.title_bottom_contacts};
        int[] pages = {IdRes.messages_first, IdRes.keypad_one, R.id.main_find_all_layout, IdRes.more_first, IdRes.main_contacts};
        int[] tabs = {R.id.MessagesLayout, R.id.KeypadLayout, R.id.FindLayout, R.id.MoreLayout, R.id.ContactsLayout};
        for (int i = 0; i < words.length; i++) {
            Tap.word(main.getWindow().getDecorView(), main.getString(words[i]));
            assertTrue(main.getString(words[i]) + " did not show its page", main.findViewById(pages[i]).isShown());
        }
        for (int i = 0; i < tabs.length; i++) { // and by its icon
            Tap.view(((ViewGroup) ((ViewGroup) main.findViewById(tabs[i])).getChildAt(0)).getChildAt(0));
            assertTrue(main.getString(words[i]) + " did not show its page", main.findViewById(pages[i]).isShown());
        }
        for (int i = 0; i < tabs.length - 1; i++) { // the words of the tabs behind read on the bar's ground (3:1 at least)
            TextView label = (TextView) ((ViewGroup) main.findViewById(tabs[i])).getChildAt(1);
            assertTrue("\"" + label.getText() + "\" vanishes into the bar", CreditsJobsTest.reads(label.getCurrentTextColor(), ground(label)));
        }
    }

    /** Where a label's lines are drawn across the screen, from the left of the leftmost to the right of the rightmost. */
    static float[] drawnAcross(TextView label) {
        Layout lines = label.getLayout();
        int[] at = new int[2];
        label.getLocationInWindow(at);
        float left = Float.MAX_VALUE, right = 0, x = at[0] + label.getTotalPaddingLeft();
        for (int i = 0; i < lines.getLineCount(); i++) {
            left = Math.min(left, lines.getLineLeft(i));
            right = Math.max(right, lines.getLineRight(i));
        }
        return new float[] {x + left, x + right};
    }

    /**
     * The Messages and Keypad tabs' words, side by side on the main screen's tab bar at the screen's
     * width, stand apart. The bar alone: the service's client, which the main screen needs, loads
     * once a JVM, in the other graphics mode.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theMessagesAndKeypadWordsStandApart() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        screen.setContentView(R.layout.bottom_4small);
        TestApp.idle(1);
        TextView messages = Tap.find(screen.getWindow().getDecorView(), screen.getString(R.string.title_bottom_messages));
        TextView keypad = Tap.find(screen.getWindow().getDecorView(), screen.getString(R.string.title_bottom_keypad));
        float gap = drawnAcross(keypad)[0] - drawnAcross(messages)[1];
        assertTrue("a gap of " + gap + " px", gap >= keypad.getTextSize() / 4);
    }

    /** The plain colour a view is drawn on: its own or the nearest one's under it, the window's at the last. */
    static int ground(View view) {
        for (View under = view; ; under = (View) under.getParent()) {
            if (under.getBackground() instanceof ColorDrawable) {
                return ((ColorDrawable) under.getBackground()).getColor();
            }
            assertTrue("no plain ground under " + view, under.getParent() instanceof View);
        }
    }
}
