package app.layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import app.account.SettingsJobsTest;
import app.resources.IdRes;
import app.resources.R;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.LinkEmailAddressActivity;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.manager.DTApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Screens whose views live in a layout inflated later: the email code keypad, the keypad's menu. */
@RunWith(RobolectricTestRunner.class)
public class CodeKeypadAndMenuTest {

    @Test
    public void linkEmailCodeScreenTakesATypedCode() {
        DTApplication app = TestApp.activated();
        Intent intent = new Intent(app, LinkEmailAddressActivity.class);
        intent.putExtra("type", "activate");
        intent.putExtra("email", "user@example.org");
        LinkEmailAddressActivity screen = TestApp.launch(LinkEmailAddressActivity.class, intent);
        TestApp.idle(1);
        int[] keys = {IdRes.code_keypad_four, IdRes.code_keypad_two, IdRes.code_keypad_nine, IdRes.code_keypad_delete, IdRes.code_keypad_seven};
        for (int key : keys) {
            Tap.view(screen.findViewById(key));
        }
        StringBuilder code = new StringBuilder();
        for (int digit : new int[] {IdRes.bind_code_access_code_one, IdRes.bind_code_access_code_two,
                IdRes.bind_code_access_code_three, IdRes.bind_code_access_code_four}) {
            code.append(((TextView) screen.findViewById(digit)).getText());
        }
        assertEquals("427", code.toString());
    }

    @Test
    public void keypadMenuOpensWithItsWords() {
        MainElrania main = SettingsJobsTest.openMoreTab();
        Tap.view(main.findViewById(R.id.KeypadLayout));
        TestApp.idle(1);
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        TestApp.idle(1);
        PopupWindow popup = Shadows.shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        ListView list = (ListView) popup.getContentView().findViewById(IdRes.listView);
        assertEquals(2, list.getAdapter().getCount());
        TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(IdRes.textViews);
        assertEquals(main.getString(R.string.more_get_credits), String.valueOf(first.getText()));
    }
}
