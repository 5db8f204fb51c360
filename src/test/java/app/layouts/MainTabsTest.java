package app.layouts;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import app.resources.IdRes;
import app.resources.R;
import app.settings.AppConstants;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.manager.DTApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
    }
}
