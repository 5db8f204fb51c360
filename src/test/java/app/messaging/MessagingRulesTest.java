package app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import app.billing.Wait;
import app.conversation.GroupConversation;
import app.core.GroupManager;
import app.core.MessageUtil;
import app.dialog2.CustomDialog;
import app.resources.R;
import java.util.ArrayList;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.ContactGroupEditActivity;
import me.elrania.app.im.activity.MessageComposeActivity;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.datatype.message.DtSmsTextMessage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The error paths the messaging jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MessagingRulesTest {

    @Before
    public void clearDialogQueue() {
        CustomDialog.queue.clear();
    }

    @Test
    public void renamingAGroupTheServiceDoesNotKnowShowsTheFailure() {
        DTApplication app = TestApp.activated();
        GroupModel unknown = new GroupModel();
        unknown.setGroupId((6L << 38) | 987654L);
        unknown.setGroupType(6);
        unknown.setGroupName("Gone");
        ContactListItemModel member = new ContactListItemModel();
        member.setUserId(Long.parseLong(MessagingJobsTest.PEER));
        ArrayList<ContactListItemModel> members = new ArrayList<>();
        members.add(member);
        unknown.addSubUserList(members);
        Intent open = new Intent(app, ContactGroupEditActivity.class).putExtra("GroupModel", unknown).putExtra("isGroupOwner", true);
        ContactGroupEditActivity editor = TestApp.launch(ContactGroupEditActivity.class, open);
        try {
            editor.findViewById(R.id.group_name_edit).performClick();
            shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("groupName", "Renamed"));
            String failed = editor.getString(R.string.pstn_group_operate_failed,
                    editor.getString(R.string.pstn_group_update_group_info_failed), -104L);
            assertTrue(Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null
                    && failed.contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText())));
            assertEquals("Gone", editor.group.getGroupName());
        } finally {
            GroupManager.getInstance().removeGroupListener(editor);
        }
    }

    @Test
    public void smsToAnInvalidNorthAmericanNumberIsRefusedAsInvalid() {
        MessageComposeActivity screen = MessagingJobsTest.openCompose();
        MessagingJobsTest.composeSms(screen, "+10000000");
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.title_message);
        assertEquals(screen.getString(R.string.info), title.getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** 160 characters of which ten are euro signs, two GSM units each: too long for one SMS. */
    @Test
    public void smsWithEuroSignsBeyondOnePartIsSentInTwo() {
        TestApp.activated();
        String text = "a".repeat(150) + "\u20ac".repeat(10);
        ArrayList<DtSmsTextMessage> parts = MessageUtil.createSmsTextMessages(text, new GroupConversation());
        assertEquals(2, parts.size());
        assertEquals(text, parts.get(0).getContent() + parts.get(1).getContent());
    }
}
