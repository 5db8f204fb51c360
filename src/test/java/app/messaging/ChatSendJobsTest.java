package app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import app.billing.Wait;
import app.core.ChatManager;
import app.layouts.Tap;
import app.resources.R;
import app.util.UrlUtils;
import i.a.a.a.linkpreview.LinkPreviewInfo;
import i.a.a.a.linkpreview.LinkPreviewManager;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.MessageChatActivity;
import me.elrania.app.im.activity.MessageComposeActivity;
import me.elrania.app.im.cdn.DTContentUploader;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Typing a text in the chat and sending it; the tools that send a picture, a video, a voice message or a place. */
@RunWith(RobolectricTestRunner.class)
public class ChatSendJobsTest {

    @Test
    public void typedTextIsSentDeliveredAndShownInTheChat() {
        MessageChatActivity chat = MessagingJobsTest.openChat();
        ChatJobsTest.type(chat, "hi from the input");
        ListView list = chat.findViewById(R.id.messages_chat_list);
        DTMessage message = (DTMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
        assertEquals("hi from the input", message.getContent());
        assertEquals(MessagingJobsTest.PEER, message.getConversationUserId());
        assertTrue("not delivered", Wait.until(() -> ReconnectJobsTest.stored(message) != null
                && ReconnectJobsTest.stored(message).getMsgState() == 7));
        assertTrue("its bubble is not seen", Wait.until(() -> ChatJobsTest.seen(chat, "hi from the input")));
    }

    /** A sent link whose page preview the app already keeps (no page can be fetched here) gets the page's title in its bubble's preview. */
    @Test
    public void sentLinkGetsItsStoredPreviewTitle() {
        MessageChatActivity chat = MessagingJobsTest.openChat();
        LinkPreviewInfo page = new LinkPreviewInfo();
        page.url = "http://example.com/news";
        page.key = UrlUtils.getMd5(page.url);
        page.title = "Example news page";
        page.description = "Today's news";
        LinkPreviewManager.getInstance().storePreview(page.normalize());
        ChatJobsTest.type(chat, "read http://example.com/news");
        assertTrue("no preview title", Wait.until(() -> {
            View row = ChatJobsTest.shownRow(chat, ChatJobsTest.last(chat));
            return row != null && page.title.contentEquals(((TextView) row.findViewById(R.id.url_link_preview_title)).getText());
        }));
    }

    /**
     * Words drawn at their real widths: each tool shows the last word of its name whole. Native
     * graphics never idle on the launcher's splash, which keeps itself on screen, so the chat is
     * opened from the compose screen, as the compose screen opens it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFourToolsShowTheWordsThatTellThemApart() {
        MessageComposeActivity compose = TestApp.launch(MessageComposeActivity.class, new Intent(DTApplication.getInstance(), MessageComposeActivity.class));
        ChatManager.getInstance().changeViewToChat(MessagingJobsTest.PEER, compose);
        MessageChatActivity chat = TestApp.launch(MessageChatActivity.class, shadowOf(compose).getNextStartedActivity());
        Tap.drawn(chat.getWindow().getDecorView());
        for (int tool : new int[] {R.id.messages_chat_picture, R.id.messages_chat_video, R.id.messages_chat_voice, R.id.messages_chat_location}) {
            Button button = chat.findViewById(tool);
            String name = button.getText().toString();
            String shown = button.getLayout().getText().toString().replace("\uFEFF", "").toLowerCase();
            assertTrue(name + " shows " + shown, shown.endsWith(" " + name.substring(name.lastIndexOf(' ') + 1).toLowerCase()));
        }
    }

    /** ffmpeg cannot be run here, so the picked video becomes the message's clip as it is, and the message is handed on with its size. */
    @Test
    public void aPickedVideoThatCannotBeShrunkIsKeptAsTheMessagesClip() throws Exception {
        MessageChatActivity chat = MessagingJobsTest.openChat();
        File video = new File(chat.getFilesDir(), "picked.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[20000]);
        }
        Tap.view(chat.findViewById(R.id.messages_chat_video));
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(video)));
        DtSharingContentMessage message = (DtSharingContentMessage) ChatJobsTest.last(chat);
        assertTrue("no clip to send", Wait.until(() -> message.getBigClipSize() == 20000));
        assertEquals(20000, new File(message.getBigClipPath()).length());
    }

    /** A clip's upload paused after its first block is confirmed goes on, and completes, once it is started again. */
    @Test
    public void aPausedClipUploadCompletesWhenStartedAgain() {
        MessagingJobsTest.openChat();
        final boolean[] completed = new boolean[1];
        final DTContentUploader uploader = new DTContentUploader(new byte[20 * 4096]);
        uploader.setUploaderListener(new DTContentUploader.ContentUploaderListener() {
            @Override
            public void onObjectCreated(long objectId) {
                uploader.startUpload();
            }

            @Override
            public void onUploadStarted(long objectId, long currentPosition) {
            }

            @Override
            public void onUploadCompleted(long objectId) {
                completed[0] = true;
            }

            @Override
            public void onUploadFailed(long objectId) {
            }

            @Override
            public void onUploadConfirm(long objectId, long sentBytes) {
                if (uploader.uploadedSize == 4096) {
                    uploader.pauseUpload();
                }
            }
        });
        assertTrue("not paused", Wait.until(() -> uploader.uploadState == DTContentUploader.UploadState.PAUSE && uploader.uploadedSize == 8 * 4096));
        uploader.startUpload();
        assertTrue("not completed", Wait.until(() -> completed[0]));
    }
}
