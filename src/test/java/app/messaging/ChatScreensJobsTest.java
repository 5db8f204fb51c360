package app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import app.account.DialogsClosed;
import app.account.SettingsJobsTest;
import app.billing.Wait;
import app.core.ChatSettingMgr;
import app.layouts.HeadImageTest;
import app.layouts.Tap;
import app.resources.IdRes;
import app.resources.R;
import app.resources.StringIds;
import me.elrania.app.im.TestApp;
import java.io.File;
import me.elrania.app.im.activity.FavoriteMessageDetailActivity;
import me.elrania.app.im.activity.ImageFullScreenActivity;
import me.elrania.app.im.activity.MessageChatActivity;
import me.elrania.app.im.activity.MessageFavoriteListActivity;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.activity.MessageChatSettingActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Screens reached from a chat: its settings, a favourite saved from it. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensJobsTest extends DialogsClosed {

    @Test
    public void theFontSizeRowIsTappedByItsWordsAndTheSignatureLineShowsOnlyWhileItIsOn() {
        MessageChatActivity chat = ChatJobsTest.open(MessagingJobsTest.openCompose(), MessagingJobsTest.PEER);
        Tap.view(chat.findViewById(R.id.messages_chat_settings));
        MessageChatSettingActivity settings = TestApp.launch(MessageChatSettingActivity.class, shadowOf(chat).getNextStartedActivity());
        View signature = settings.findViewById(IdRes.chat_setting_message_signature_edit_text);
        View onOff = settings.findViewById(IdRes.chat_setting_message_signature_toggleButton);
        assertFalse(signature.isShown());
        Tap.view(onOff);
        assertTrue(signature.isShown());
        Tap.view(onOff);
        assertFalse(signature.isShown());

        View decor = settings.getWindow().getDecorView();
        Tap.word(decor, settings.getString(StringIds.messages_chat_menu_setting_fontsize));
        TestApp.idle(1);
        ListView sizes = SettingsJobsTest.firstList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        Tap.view(sizes.getChildAt(2));
        TestApp.idle(1);
        assertEquals(ChatSettingMgr.textSizeLarge, settings.conversation.getReservedFloat(), 0.01f);
    }

    @Test
    public void aPictureSavedFromTheChatOpensFullScreenFromItsFavourite() throws Exception {
        MessageChatActivity chat = MessagingJobsTest.openChat();
        File picture = new File(chat.getFilesDir(), "kept.png");
        HeadImageTest.writePicture(picture, Color.BLUE);
        Tap.view(chat.findViewById(R.id.messages_chat_picture));
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        ListView list = ChatJobsTest.list(chat);
        int last = list.getAdapter().getCount() - 1;
        assertTrue("no menu once sent", Wait.until(() -> list.getAdapter().getView(last, null, list).findViewById(R.id.chatting_bg_pop).performLongClick()));
        MessagingJobsTest.pick(ShadowAlertDialog.getLatestAlertDialog(), 3); // "save"
        MessageFavoriteListActivity favorites = TestApp.launch(MessageFavoriteListActivity.class,
                new Intent(DTApplication.getInstance(), MessageFavoriteListActivity.class));
        assertTrue("not saved", Wait.until(() -> favorites.adapter.getCount() > 0));
        Tap.view(GroupJobsTest.row(favorites.favoriteList, 0));
        FavoriteMessageDetailActivity detail = TestApp.launch(FavoriteMessageDetailActivity.class, shadowOf(favorites).getNextStartedActivity());
        TestApp.idle(1);
        ImageView shown = (ImageView) ((ViewGroup) detail.findViewById(IdRes.container)).getChildAt(0);
        Tap.view(shown);
        Intent full = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageFullScreenActivity.class.getName(), full.getComponent().getClassName());
    }
}
