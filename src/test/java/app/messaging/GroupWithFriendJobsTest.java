package app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import app.billing.Wait;
import app.core.ContactDataMgr;
import app.core.ContactManager;
import app.resources.IdRes;
import app.resources.R;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.ContactsFindFriends;
import me.elrania.app.im.activity.InviteElraniaUserActivity;
import me.elrania.app.im.activity.MessageChatActivity;
import me.elrania.app.im.activity.MessageComposeActivity;
import me.elrania.app.im.activity.MessageComposeGroupActivity;
import me.elrania.app.im.datatype.ContactAndGroupModel;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.view.ContactsListView;
import me.syvovik.app.im.tp.TpClientForJNI;
import me.syvovik.app.im.tp.UsersService;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A group with a friend: made from the compose screen's "new group" row, the friend picked as member. */
@RunWith(RobolectricTestRunner.class)
public class GroupWithFriendJobsTest {

    /** Ann, found by email, sent a friend request and accepting it (as UsersJobsTest does). */
    static long friendAnn() {
        long ann = UsersService.addUser("Ann Other", "12025550420", "group@example.com");
        DTApplication app = TestApp.activated();
        ContactsFindFriends search = TestApp.launch(ContactsFindFriends.class, new Intent(app, ContactsFindFriends.class));
        ((EditText) search.findViewById(IdRes.search_friends_name_edit)).setText("group@example.com");
        search.findViewById(IdRes.search_friends_name_search_btn).performClick();
        LinearLayout results = search.findViewById(IdRes.search_result_layout_search_content);
        assertTrue("nobody found", Wait.until(() -> results.getChildCount() == 1));
        results.getChildAt(0).findViewById(IdRes.find_result_invite).performClick();
        InviteElraniaUserActivity invite = TestApp.launch(InviteElraniaUserActivity.class, shadowOf(search).getNextStartedActivity());
        invite.findViewById(IdRes.invite_elrania_user_send_layout).performClick();
        TestApp.idle(1);
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            ((EditText) dialog.findViewById(IdRes.add_name_et)).setText("Me Myself");
            dialog.findViewById(IdRes.add_name_continue).performClick();
        }
        assertTrue("no request reached Ann", Wait.until(() -> UsersService.acceptFriendRequest(ann)));
        ContactManager.requestFriendList();
        assertTrue("not a friend", Wait.until(() -> ContactDataMgr.getInstance().getFriend(ann) != null));
        return ann;
    }

    /** The first record in the service's list whose field has this value, or null. */
    static JSONObject onService(String list, String field, String value) {
        JSONArray all = TpClientForJNI.INSTANCE.getServer$phone_app().optJSONArray(list);
        for (int i = 0; all != null && i < all.length(); i++) {
            if (value.equals(all.optJSONObject(i).optString(field))) {
                return all.optJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void friendPickedForANewGroupIsItsMemberAndGetsItsText() throws Exception {
        long ann = friendAnn();
        MessageComposeActivity compose = TestApp.launch(MessageComposeActivity.class, new Intent(DTApplication.getInstance(), MessageComposeActivity.class));
        compose.elraniaView.getListView().performItemClick(null, 0, 0); // the "new group" row
        TestApp.idle(1);
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            ShadowDialog.getLatestDialog().findViewById(IdRes.btn_ok).performClick(); // the group tip, shown once
        }
        MessageComposeGroupActivity pick = TestApp.launch(MessageComposeGroupActivity.class, shadowOf(compose).getNextStartedActivity());
        ContactsListView friends = pick.contactsList;
        assertTrue(Wait.until(friends::isDataLoaded));
        for (int row = 0; row < friends.adapter.getCount(); row++) {
            Object item = friends.adapter.getItem(row);
            if (item instanceof ContactAndGroupModel && ((ContactAndGroupModel) item).contactModel != null
                    && ((ContactAndGroupModel) item).contactModel.getUserId() == ann) {
                friends.listView.performItemClick(null, row, row);
            }
        }
        pick.findViewById(IdRes.btn_done).performClick();
        Intent[] opened = new Intent[1];
        assertTrue("no group chat", Wait.until(() -> (opened[0] = shadowOf(pick).getNextStartedActivity()) != null));
        MessageChatActivity chat = TestApp.launch(MessageChatActivity.class, opened[0]);
        GroupModel group = chat.conversation.getGroupModel();
        boolean member = false;
        for (ContactListItemModel user : group.getAllUserList()) {
            member |= user.getUserId() == ann;
        }
        assertTrue("not a member in the app", member);
        String id = String.valueOf(group.getGroupId());
        assertTrue("not a member on the service", onService("groups", "groupId", id).getJSONArray("members").toString().contains(String.valueOf(ann)));

        ((EditText) chat.findViewById(R.id.messages_chat_input)).setText("hello group");
        chat.findViewById(R.id.messages_chat_send).performClick();
        assertTrue("the service never took it", Wait.until(() -> onService("messages", "content", "hello group") != null));
        assertEquals(id, onService("messages", "content", "hello group").optString("conversationId"));
    }
}
