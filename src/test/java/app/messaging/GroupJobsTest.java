package app.messaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.ComponentName;
import app.call.CallManager;
import app.users.UsersJobsTest;
import me.elrania.app.im.call.PreCallTestMgr;
import me.elrania.app.im.push.CoreService;
import org.robolectric.Robolectric;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.net.Uri;
import app.billing.Wait;
import app.resources.IdRes;
import me.elrania.app.im.activity.MessageChatSettingActivity;
import app.layouts.HeadImageTest;
import java.io.File;
import java.nio.file.Files;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.syvovik.app.im.tp.StorageService;
import me.syvovik.app.im.tp.TpClientForJNI;
import org.robolectric.shadows.ShadowToast;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.callhistory.db.DbMessageManager;
import app.core.ChatManager;
import app.core.ContactDataMgr;
import app.core.FavoriteMessageManager;
import app.core.MessageUtil;
import app.core.NotificationSettings;
import me.syvovik.app.im.datatype.message.DTMessage;
import app.dialog2.CustomDialog;
import app.core.GroupManager;
import java.util.ArrayList;
import java.util.List;
import app.group.GroupUtils;
import app.layouts.Tap;
import app.resources.R;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.ContactGroupEditActivity;
import me.elrania.app.im.activity.ContactGroupEditNameActivity;
import me.elrania.app.im.activity.CreateGroupActivity;
import me.elrania.app.im.activity.MessageChatActivity;
import me.elrania.app.im.activity.MessageChatGroupInfoActivity;
import me.elrania.app.im.activity.MessageFavoriteListActivity;
import me.elrania.app.im.activity.MessageForwardActivity;
import me.elrania.app.im.datatype.ContactAndGroupModel;
import me.elrania.app.im.view.ContactsListView;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.manager.DTApplication;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Groups: created from a chat's member list, renamed and quit from the group's editor. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

    static final List<ContactGroupEditActivity> editors = new ArrayList<>();

    /** The dialog queue outlives a test: a dialog an earlier test left open would hold this one's back. */
    @Before
    public void clearDialogQueue() {
        CustomDialog.queue.clear();
    }

    /** The group manager outlives a test: the editors a test left open stop listening to it. */
    @After
    public void closeEditors() {
        for (ContactGroupEditActivity editor : editors) {
            GroupManager.getInstance().removeGroupListener(editor);
        }
        editors.clear();
    }

    /** From a chat's member list, "create group" with the given name; returns the editor it opens. */
    static ContactGroupEditActivity createGroup(String name) {
        MessageChatActivity chat = MessagingJobsTest.openChat();
        Intent info = new Intent(chat, MessageChatGroupInfoActivity.class).putExtra("ConversationId", chat.conversationId);
        MessageChatGroupInfoActivity infoScreen = TestApp.launch(MessageChatGroupInfoActivity.class, info);
        Tap.view(infoScreen.findViewById(R.id.btn_create_group));
        CreateGroupActivity create = TestApp.launch(CreateGroupActivity.class, shadowOf(infoScreen).getNextStartedActivity());
        ((EditText) create.findViewById(R.id.create_group_et_name)).setText(name);
        Tap.view(create.findViewById(R.id.create_group_btn_ok));
        Intent[] editor = new Intent[1];
        assertTrue("no group editor", Wait.until(() -> {
            for (Intent next; (next = shadowOf(create).getNextStartedActivity()) != null; ) {
                if (next.getComponent().getClassName().equals(ContactGroupEditActivity.class.getName())) {
                    editor[0] = next;
                }
            }
            return editor[0] != null;
        }));
        ContactGroupEditActivity opened = TestApp.launch(ContactGroupEditActivity.class, editor[0]);
        editors.add(opened);
        return opened;
    }

    static GroupModel group(ContactGroupEditActivity editor) {
        return (GroupModel) editor.getIntent().getSerializableExtra("GroupModel");
    }

    @Test
    public void groupCreatedFromAChatIsKeptAsAnSmsGroup() {
        GroupModel group = group(createGroup("Friends"));
        assertEquals(6, GroupUtils.getGroupTypeBits(group.getGroupId()));
        assertTrue(Wait.until(() -> ContactDataMgr.getInstance().getGroupById(group.getGroupId()) != null));
        assertEquals("Friends", ContactDataMgr.getInstance().getGroupById(group.getGroupId()).getGroupName());
    }

    @Test
    public void renamedGroupKeepsTheNewName() {
        ContactGroupEditActivity editor = createGroup("Old name");
        Tap.view(editor.findViewById(R.id.group_name_edit));
        Intent edit = shadowOf(editor).getNextStartedActivity();
        assertEquals(ContactGroupEditNameActivity.class.getName(), edit.getComponent().getClassName());
        ContactGroupEditNameActivity nameScreen = TestApp.launch(ContactGroupEditNameActivity.class, edit);
        ((EditText) nameScreen.findViewById(R.id.et_input_groupname)).setText("New name");
        Tap.view(nameScreen.findViewById(R.id.group_chat_save));
        assertEquals(Activity.RESULT_OK, shadowOf(nameScreen).getResultCode());
        shadowOf(editor).receiveResult(edit, Activity.RESULT_OK, shadowOf(nameScreen).getResultIntent());
        assertTrue(Wait.until(() -> "New name".equals(editor.group.getGroupName())));
    }

    @Test
    public void ownerDeletesTheGroupFromTheEditorsMenu() {
        ContactGroupEditActivity editor = createGroup("Short lived");
        long id = group(editor).getGroupId();
        assertTrue(Wait.until(() -> ContactDataMgr.getInstance().getGroupById(id) != null));
        menu(editor, editor.getString(R.string.group_edit_btn_delete));
        clickInDialog(editor.getString(R.string.yes));
        assertTrue(Wait.until(() -> ContactDataMgr.getInstance().getGroupById(id) == null));
    }

    @Test
    public void ownerInACallWithAFriendDeletesTheGroupFromTheEditorsMenu() {
        ContactGroupEditActivity editor = createGroup("Deleted mid-call");
        long id = group(editor).getGroupId();
        assertTrue(Wait.until(() -> ContactDataMgr.getInstance().getGroupById(id) != null));
        long ann = UsersJobsTest.friend("group-delete-in-call");
        DTApplication app = DTApplication.getInstance();
        CoreService service = Robolectric.setupService(CoreService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), service.onBind(null));
        PreCallTestMgr.startFreeCall(editor, ann);
        assertTrue("no call", Wait.until(() -> CallManager.getInstance().getCurrentCall() != null));
        try {
            menu(editor, editor.getString(R.string.group_edit_btn_delete));
            clickInDialog(editor.getString(R.string.yes));
            assertTrue(Wait.until(() -> ContactDataMgr.getInstance().getGroupById(id) == null));
        } finally {
            CallManager.getInstance().getCurrentCall().endCall(false);
        }
    }

    @Test
    public void clearingTheGroupsChatHistoryDeletesItsMessages() {
        ContactGroupEditActivity editor = createGroup("Chatty");
        String id = String.valueOf(group(editor).getGroupId());
        assertTrue(Wait.until(() -> ConversationManager.getInstance().getConversationById(id) != null));
        DTMessage message = MessageUtil.createTextMessage("to the group", true, id);
        ChatManager.getInstance().sendMessage(message);
        assertTrue(Wait.until(() -> DbMessageManager.getLastMessageBySender(message.getSenderId(), message.getMsgId()) != null));
        menu(editor, editor.getString(R.string.group_edit_btn_clear_history));
        clickInDialog(editor.getString(R.string.yes));
        assertTrue(Wait.until(() -> DbMessageManager.getLastMessageBySender(message.getSenderId(), message.getMsgId()) == null));
    }

    /** With group alerts off, a group that holds only a draft is listed on the messages tab with the other chats. */
    @Test
    public void quietGroupWithOnlyADraftIsListedOnTheMessagesTab() {
        String id = String.valueOf(group(createGroup("Drafted")).getGroupId());
        assertTrue(Wait.until(() -> ConversationManager.getInstance().getConversationById(id) != null));
        Conversation drafted = ConversationManager.getInstance().getConversationById(id);
        assertTrue(drafted.isGroup() && drafted.getLastMessage() == null);
        drafted.setExtra("not sent yet");
        NotificationSettings.getInstance().setGroupSoundEnabled(false);
        android.widget.ListView list = MessagesTabJobsTest.messagesTab();
        assertTrue("the group is not listed", MessagesTabJobsTest.row(list, id) >= 0);
        assertTrue("the chat is not listed", MessagesTabJobsTest.row(list, MessagingJobsTest.PEER) >= 0);
    }

    @Test
    public void favoriteForwardedToTheGroupArrivesInItsConversation() {
        long id = group(createGroup("Team")).getGroupId();
        assertTrue(Wait.until(() -> ContactDataMgr.getInstance().getGroupById(id) != null));
        MessageChatActivity chat = TestApp.launch(MessageChatActivity.class, new Intent(DTApplication.getInstance(), MessageChatActivity.class)
                .putExtra(MessageChatActivity.EXTRA_CONVERSATION_ID, MessagingJobsTest.PEER));
        DTMessage saved = MessagingJobsTest.pickFromMenu(chat, "pass it on", true, 3);
        assertTrue(Wait.until(() -> FavoriteMessageManager.getInstance().isFavorite(saved)));

        forward(MessagingJobsTest.selectFavorite(saved), item -> item.groupModel != null && item.groupModel.getGroupId() == id);
        assertTrue(Wait.until(() -> {
            Conversation team = ConversationManager.getInstance().getConversationById(String.valueOf(id));
            DTMessage copy = team == null ? null : team.getLastMessage();
            DTMessage stored = copy == null ? null : DbMessageManager.getLastMessageBySender(copy.getSenderId(), copy.getMsgId());
            return stored != null && "pass it on".equals(stored.getContent()) && stored.getMsgState() == 7;
        }));
    }

    @Test
    public void groupPictureFromTheGalleryIsKeptByTheServiceAndShownAgain() throws Exception {
        ContactGroupEditActivity editor = createGroup("Pictured");
        long id = group(editor).getGroupId();
        ShadowToast.reset();
        shadowOf(editor.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        Tap.view(editor.findViewById(R.id.group_edit_img));
        TestApp.idle(1);
        HeadImageTest.givePicture(editor, 0, new File(editor.getFilesDir(), "group.png"), Color.GREEN);
        String uploaded = editor.getString(R.string.upload_group_hdimage_succ);
        assertTrue("uploaded", Wait.until(() -> uploaded.equals(ShadowToast.getTextOfLatestToast())));

        // The service keeps the group's picture address; the storage stand-in keeps the bytes the editor shows.
        String address = onService(id).optJSONObject("hdImage").optString("bigImage");
        byte[] kept = StorageService.objectAt(address);
        File shown = new File(HeadImgMgr.getInstance().getFilePath(HeadImgMgr.HeaderType.Elrania, id, 1));
        assertArrayEquals(Files.readAllBytes(shown.toPath()), kept);
        editor.finish();
        ContactGroupEditActivity again = TestApp.launch(ContactGroupEditActivity.class, editor.getIntent());
        editors.add(again);
        ImageView image = again.findViewById(R.id.group_edit_img);
        assertTrue("shown again", Wait.until(() -> image.getDrawable() instanceof BitmapDrawable && shadowOf(((BitmapDrawable)
                image.getDrawable()).getBitmap()).getDescription().contains("Bitmap for " + kept.length + " bytes")));
    }

    @Test
    public void chatBackgroundFromTheGalleryIsUploadedForTheGroupAndShownAgain() throws Exception {
        ContactGroupEditActivity editor = createGroup("Backdrop");
        long id = group(editor).getGroupId();
        assertTrue(Wait.until(() -> ContactDataMgr.getInstance().getGroupById(id) != null));
        MessageChatActivity chat = TestApp.launch(MessageChatActivity.class, new Intent(DTApplication.getInstance(), MessageChatActivity.class)
                .putExtra(MessageChatActivity.EXTRA_CONVERSATION_ID, String.valueOf(id)));
        MessageChatSettingActivity settings = backgroundSettings(chat);
        String chosen = pickBackground(settings);
        Tap.view(settings.findViewById(IdRes.chat_setting_apply_to_group_member_toggle_button)); // for all its members

        // The service keeps the uploaded background's address for the group; the storage stand-in keeps its bytes.
        assertTrue("kept", Wait.until(() -> !onService(id).optString("backgroundImageUrl").isEmpty()));
        assertArrayEquals(Files.readAllBytes(new File(chosen).toPath()), StorageService.objectAt(onService(id).optString("backgroundImageUrl")));
        assertTrue("answered", Wait.until(() -> ContactDataMgr.getInstance().getGroupById(id).getGroupVersion() == onService(id).optLong("version")));
        settings.onBackPressed();
        settings.onBackPressed();
        MessageChatSettingActivity again = backgroundSettings(chat);
        ImageView shown = again.findViewById(IdRes.chat_setting_bg_selected_img);
        assertTrue("shown again", shown.getDrawable() instanceof BitmapDrawable
                && shadowOf(((BitmapDrawable) shown.getDrawable()).getBitmap()).getDescription().contains(chosen));
    }

    /** The chat's settings, opened from its settings button, at their background panel. */
    static MessageChatSettingActivity backgroundSettings(MessageChatActivity chat) {
        Tap.view(chat.findViewById(R.id.messages_chat_settings));
        MessageChatSettingActivity settings = TestApp.launch(MessageChatSettingActivity.class,
                shadowOf(chat).getNextStartedActivityForResult().intent);
        Tap.view(settings.findViewById(IdRes.chat_setting_bg_layout));
        return settings;
    }

    /** Picks a picture from the gallery as the background on the settings' background panel; its kept path. */
    static String pickBackground(MessageChatSettingActivity settings) throws Exception {
        Tap.view(settings.findViewById(IdRes.chat_setting_bg_exist_layout));
        File picture = new File(settings.getFilesDir(), "backdrop.png");
        HeadImageTest.writePicture(picture, Color.YELLOW);
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        TestApp.idle(1);
        return settings.conversation.getReservedText();
    }

    /** The group as the service stand-in keeps it. */
    static org.json.JSONObject onService(long groupId) {
        org.json.JSONArray groups = TpClientForJNI.INSTANCE.getServer$phone_app().optJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            if (groups.optJSONObject(i).optLong("groupId") == groupId) {
                return groups.optJSONObject(i);
            }
        }
        return new org.json.JSONObject();
    }

    /** Picks this item from the editor's menu, opened by its more button. */
    static void menu(ContactGroupEditActivity editor, String item) {
        Tap.view(editor.findViewById(R.id.group_more_btn));
        android.widget.PopupWindow popup = shadowOf(editor.getApplication()).getLatestPopupWindow();
        Tap.word(popup.getContentView(), item);
    }

    /** The list's row at this position as the window shows it, scrolled in first when it is not shown whole. */
    public static View row(android.widget.ListView list, int position) {
        if (!Tap.whole(list.getChildAt(position - list.getFirstVisiblePosition()))) {
            list.setSelection(position);
            Tap.drawn(list.getRootView());
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Touches the button with this text in the newest shown dialog that has one. */
    static void clickInDialog(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && Tap.find(shown.get(i).getWindow().getDecorView(), text) != null) {
                Tap.word(shown.get(i).getWindow().getDecorView(), text);
                return;
            }
        }
        throw new AssertionError("no dialog offers " + text);
    }

    /** Clicks the view showing this text among the view's descendants. */
    public static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Forwards the favourite selected on its list to the rows of the forward screen that target picks, and sends it. */
    public static void forward(MessageFavoriteListActivity favorites, java.util.function.Predicate<ContactAndGroupModel> target) {
        Tap.word(favorites.getWindow().getDecorView(), favorites.getString(R.string.forward));
        MessageForwardActivity forward = TestApp.launch(MessageForwardActivity.class, shadowOf(favorites).getNextStartedActivity());
        ContactsListView targets = forward.appContactsList;
        assertTrue(Wait.until(targets::isDataLoaded));
        for (int row = 0; row < targets.adapter.getCount(); row++) {
            Object item = targets.adapter.getItem(row);
            if (item instanceof ContactAndGroupModel && target.test((ContactAndGroupModel) item)) {
                Tap.view(row(targets.listView, row));
            }
        }
        Tap.view(forward.findViewById(R.id.forward_users_send));
    }
}
