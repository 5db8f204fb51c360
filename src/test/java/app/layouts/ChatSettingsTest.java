package app.layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import app.billing.Wait;
import java.util.HashSet;
import java.util.Set;
import me.elrania.app.im.activity.MessageChatActivity;
import org.robolectric.shadows.ShadowActivity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import app.account.DialogsClosed;
import app.account.SettingsJobsTest;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.core.ChatSettingMgr;
import app.dialog2.CustomDialog;
import app.resources.IdRes;
import app.resources.R;
import app.users.UsersJobsTest;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.MessageChatSettingActivity;
import me.elrania.app.im.activity.MoreSettingsChatSettingSelectBgActivity;
import me.elrania.app.im.activity.MoreSettingsGlobalChatSettingActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** A chat's settings screen, opened with its conversation as its callers give it; the settings for every chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsTest extends DialogsClosed {

    @Test
    public void signatureSwitchAndApplyToAllWork() {
        Intent intent = new Intent(TestApp.activated(), MessageChatSettingActivity.class)
                .putExtra("ChatSettingModel", ScreensOpenTest.conversation());
        Conversation other = ConversationManager.getInstance().getConversationOrLoad("4343");
        MessageChatSettingActivity screen = TestApp.launch(MessageChatSettingActivity.class, intent);
        Tap.view(screen.findViewById(IdRes.chat_setting_message_signature_toggleButton));
        assertTrue(screen.conversation.isSignatureFlag());
        assertEquals(View.VISIBLE, screen.findViewById(IdRes.chat_setting_message_signature_edit_LL).getVisibility());
        Tap.view(screen.findViewById(IdRes.chat_setting_fontsize_layout));
        TestApp.idle(1);
        ListView sizes = SettingsJobsTest.firstList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        Tap.view(sizes.getChildAt(2));
        TestApp.idle(1);
        Tap.scrolledTo(screen.findViewById(IdRes.chat_setting_apply_to_all));
        TestApp.idle(1);
        Tap.view(((CustomDialog) ShadowDialog.getLatestDialog()).getBuilder().getPositiveButtonView());
        TestApp.idle(1);
        assertEquals(ChatSettingMgr.textSizeLarge, other.getReservedFloat(), 0.01f);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSignatureStopsAtFiftyLetters() {
        Intent intent = new Intent(TestApp.activated(), MessageChatSettingActivity.class)
                .putExtra("ChatSettingModel", ConversationManager.getInstance().getConversationOrLoad("4444").getConversationId());
        MessageChatSettingActivity screen = TestApp.launch(MessageChatSettingActivity.class, intent);
        Tap.view(screen.findViewById(IdRes.chat_setting_message_signature_toggleButton));
        String typed = "Mira from the north office, reachable all week long except Sundays";
        Tap.view(screen.findViewById(IdRes.chat_setting_message_signature_edit_clear)); // the name the box starts with goes
        Tap.view(screen.signatureEditText);
        assertEquals(screen.getString(R.string.chat_setting_message_signature_hint), String.valueOf(screen.signatureEditText.getHint()));
        screen.signatureEditText.setText(typed);
        assertEquals(typed.substring(0, 50), screen.signatureEditText.getText().toString());
        assertEquals("0/50", ((TextView) screen.findViewById(IdRes.chat_setting_message_signature_letter_left_TV)).getText().toString());
        Tap.view(screen.findViewById(IdRes.chat_setting_back));
        assertEquals(typed.substring(0, 50), screen.conversation.getSignature());
    }

    /**
     * The settings for every chat, from the More tab: the size chosen shows beside its row's words,
     * the background page's rows work, and a background chosen with Choose stands behind a chat.
     */
    @Test
    public void chatSettingsShowTheChosenSizeAndOpenTheBackgroundPage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        MoreSettingsGlobalChatSettingActivity chat = (MoreSettingsGlobalChatSettingActivity) SettingsJobsTest.touchOpens(
                SettingsJobsTest.touchOpens(SettingsJobsTest.openMoreTab(), IdRes.more_settings), IdRes.more_settings_chat_settings);
        View window = chat.getWindow().getDecorView();
        TextView words = Tap.find(window, chat.getString(R.string.messages_chat_menu_setting_fontsize));
        Tap.view(words);
        TestApp.idle(1);
        Tap.view(SettingsJobsTest.firstList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getChildAt(2));
        TestApp.idle(1);
        TextView size = chat.findViewById(R.id.more_settings_chat_setting_fontsize_text);
        assertEquals(chat.fontSizeLarge, size.getText().toString());
        Rect wordsShown = new Rect();
        Rect sizeShown = new Rect();
        assertTrue(Tap.whole(words) && words.getGlobalVisibleRect(wordsShown) && Tap.whole(size) && size.getGlobalVisibleRect(sizeShown));
        assertFalse("the size is drawn over the row's words", Rect.intersects(wordsShown, sizeShown));

        Tap.word(window, "Chat background");
        TestApp.idle(1);
        Tap.word(window, chat.getString(R.string.choose));
        ShadowActivity.IntentForResult choose = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MoreSettingsChatSettingSelectBgActivity.class.getName(), choose.intent.getComponent().getClassName());
        String kept = chooseABackground(choose.intent);
        shadowOf(chat).receiveResult(choose.intent, Activity.RESULT_OK, new Intent());
        Tap.view(chat.findViewById(IdRes.chat_setting_bg_back));
        assertTrue(Tap.whole(words) && Tap.whole(size));

        MessageChatActivity talk = TestApp.launch(MessageChatActivity.class, new Intent(chat, MessageChatActivity.class)
                .putExtra(MessageChatActivity.EXTRA_CONVERSATION_ID, ScreensOpenTest.conversation()));
        Drawable behind = talk.findViewById(R.id.messages_chat_list).getBackground();
        assertTrue("the chat's bubbles stand on the chosen background", behind instanceof BitmapDrawable
                && shadowOf(((BitmapDrawable) behind).getBitmap()).getDescription().contains(kept));
    }

    /**
     * In native graphics, where words take their real widths, the font-size words stand at the row's
     * left, not squeezed beside a chosen size; Back stands above the rows and closes the screen.
     * Opened directly: native graphics never idle on the splash.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFontSizeWordsStandAtTheLeftBesideTheChosenSize() {
        MoreSettingsGlobalChatSettingActivity chat = TestApp.launch(MoreSettingsGlobalChatSettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), MoreSettingsGlobalChatSettingActivity.class));
        TextView words = Tap.find(chat.getWindow().getDecorView(), chat.getString(R.string.messages_chat_menu_setting_fontsize));
        assertEquals("the words do not stand at the row's left", 0, words.getLeft());
        Tap.view(words);
        TestApp.idle(1);
        Tap.view(SettingsJobsTest.firstList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getChildAt(2));
        TextView size = chat.findViewById(R.id.more_settings_chat_setting_fontsize_text);
        assertEquals(0, words.getLeft());
        assertTrue("the words are squeezed into a narrow column beside the size", words.getLineCount() <= size.getLineCount());
        assertTrue("Back does not stand above the rows", Tap.above(chat.findViewById(R.id.more_settings_chat_setting_back),
                chat.findViewById(R.id.more_settings_chat_setting_advance_setting)));
        Tap.view(chat.findViewById(R.id.more_settings_chat_setting_back));
        assertTrue("Back does not close the screen", chat.isFinishing());
    }

    /**
     * A chat's own settings in native graphics: once a size is chosen its words and the size stand
     * apart, and the landscaping words end left of their switch. Opened directly, so the name sorts
     * after the splash-based tests.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aChatsOwnSizeStandsBesideItsWordsAndNoWordRunsUnderASwitch() {
        MessageChatSettingActivity screen = TestApp.launch(MessageChatSettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), MessageChatSettingActivity.class)
                .putExtra("ChatSettingModel", ScreensOpenTest.conversation()));
        View window = screen.getWindow().getDecorView();
        Tap.view(screen.findViewById(IdRes.chat_setting_fontsize_layout));
        TestApp.idle(1);
        Tap.view(SettingsJobsTest.firstList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getChildAt(2));
        TestApp.idle(1);
        TextView size = screen.findViewById(IdRes.chat_setting_fontsize_text);
        assertEquals(screen.getString(R.string.messages_chat_menu_setting_fontsize_large), size.getText().toString());
        UsersJobsTest.apart(Tap.find(window, screen.getString(R.string.messages_chat_menu_setting_fontsize)), size);
        UsersJobsTest.apart(Tap.find(window, screen.getString(R.string.messages_chat_menu_setting_landscaping)), (TextView) screen.findViewById(IdRes.chat_setting_landscaping_toggleButton));
    }

    /**
     * Choose's page shows its 16 backgrounds whole, each its own colour; the sixth (background 5),
     * touched, is fetched from the service's backgrounds host and Done keeps it. Its kept file.
     */
    private static String chooseABackground(Intent choose) {
        MoreSettingsChatSettingSelectBgActivity page = TestApp.launch(MoreSettingsChatSettingSelectBgActivity.class, choose);
        GridView grid = page.findViewById(IdRes.chat_setting_bg_select_gridView);
        Tap.drawn(grid);
        Set<Integer> colours = new HashSet<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView picture = grid.getChildAt(i).findViewById(IdRes.chat_setting_bg_select_item_img);
            assertTrue("background " + i + " is not shown whole, finger-sized", Tap.whole(picture)
                    && Math.min(picture.getWidth(), picture.getHeight()) >= 48 * picture.getResources().getDisplayMetrics().density);
            colours.add(((GradientDrawable) picture.getDrawable()).getColor().getDefaultColor());
        }
        assertEquals("the backgrounds shown, each its own colour", 16, colours.size());
        Tap.view(grid.getChildAt(5));
        Tap.view(((CustomDialog) ShadowDialog.getLatestDialog()).getBuilder().getPositiveButtonView());
        View done = page.findViewById(IdRes.chat_setting_bg_select_done);
        assertTrue("not fetched", Wait.until(() -> done.isEnabled() && !ChatSettingMgr.getInstance().getBackground(4).startsWith("#")));
        assertTrue("no check on the chosen one", Tap.whole(grid.getChildAt(5).findViewById(IdRes.chat_setting_bg_select_item_checked)));
        Tap.view(done);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        return ChatSettingMgr.getInstance().getBackground(4);
    }
}
