package app.messaging;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import org.robolectric.shadows.ShadowNetworkInfo;
import android.net.ConnectivityManager;
import app.billing.Wait;
import app.callhistory.db.DbMessageManager;
import app.core.ChatManager;
import app.core.MessageUtil;
import app.events.ClientDisconnectedEvent;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.im.core.connect.NetworkMonitor;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The link drops on a network change; what was sent meanwhile goes out once the app has reconnected. */
@RunWith(RobolectricTestRunner.class)
public class ReconnectJobsTest {

    @Test
    public void messageSentWhileDisconnectedIsDeliveredAfterTheAppReconnects() {
        MessagingJobsTest.openChat();
        assertTrue(Wait.until(() -> AppConnectionManager.getInstance().isLogined()));
        ConnectivityManager connectivity = (ConnectivityManager) DTApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Drops drops = Drops.watch();
        NetworkMonitor.Companion.getInstance().handleIntent(DTApplication.getInstance(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue("link never dropped", Wait.until(() -> drops.seen > 0));

        DTMessage message = MessageUtil.createTextMessage("sent offline", false, MessagingJobsTest.PEER);
        ChatManager.getInstance().sendMessage(message);
        assertNotEquals(7, message.getMsgState());

        // The reconnect retries on the main looper's clock while the connect itself runs on the
        // client's threads: the clock moves a second at a time, and those threads get their moment.
        boolean delivered = false;
        for (int second = 0; second < 60 && !delivered; second++) {
            TestApp.idle(1);
            delivered = Wait.until(() -> AppConnectionManager.getInstance().isLogined()
                    && stored(message) != null && stored(message).getMsgState() == 7, 3);
        }
        assertTrue("not delivered after reconnect", delivered);
    }

    /**
     * Counts the app's own notices that the link dropped: the reconnect that follows may log in
     * again before a test looks at the login state.
     */
    public static final class Drops {
        public volatile int seen;

        public static Drops watch() {
            Drops drops = new Drops();
            EventBus.getDefault().register(drops);
            return drops;
        }

        @Subscribe
        public void onDropped(ClientDisconnectedEvent event) {
            seen++;
        }
    }

    static DTMessage stored(DTMessage message) {
        return DbMessageManager.getLastMessageBySender(message.getSenderId(), message.getMsgId());
    }
}
