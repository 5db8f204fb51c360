package app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import app.billing.Wait;
import app.users.UsersJobsTest;
import app.layouts.Tap;
import app.resources.IdRes;
import app.resources.R;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.MessageChatActivity;
import me.elrania.app.im.activity.MessageComposeActivity;
import me.elrania.app.im.activity.MessageComposeGroupActivity;
import me.elrania.app.im.datatype.ContactAndGroupModel;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.view.ContactsListView;
import me.syvovik.app.im.tp.TpClientForJNI;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A group with a friend: made from the compose screen's "new group" row, the friend picked as member. */
@RunWith(RobolectricTestRunner.class)
public class GroupWithFriendJobsTest {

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
        long ann = UsersJobsTest.friend("group");
        MessageComposeActivity compose = TestApp.launch(MessageComposeActivity.class, new Intent(DTApplication.getInstance(), MessageComposeActivity.class));
        Tap.view(compose.findViewById(IdRes.messages_compose_elrania_tv)); // the app's page
        Tap.view(GroupJobsTest.row(compose.elraniaView.getListView(), 0)); // the "new group" row
        TestApp.idle(1);
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            Tap.view(ShadowDialog.getLatestDialog().findViewById(IdRes.btn_ok)); // the group tip, shown once
        }
        MessageComposeGroupActivity pick = TestApp.launch(MessageComposeGroupActivity.class, shadowOf(compose).getNextStartedActivity());
        ContactsListView friends = pick.contactsList;
        assertTrue(Wait.until(friends::isDataLoaded));
        for (int row = 0; row < friends.adapter.getCount(); row++) {
            Object item = friends.adapter.getItem(row);
            if (item instanceof ContactAndGroupModel && ((ContactAndGroupModel) item).contactModel != null
                    && ((ContactAndGroupModel) item).contactModel.getUserId() == ann) {
                Tap.view(GroupJobsTest.row(friends.listView, row));
            }
        }
        Tap.view(pick.findViewById(IdRes.btn_done));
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

        ChatJobsTest.type(chat, "hello group");
        assertTrue("the service never took it", Wait.until(() -> onService("messages", "content", "hello group") != null));
        assertEquals(id, onService("messages", "content", "hello group").optString("conversationId"));
    }
}
