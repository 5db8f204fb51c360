package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import app.account.SettingsJobsTest;
import app.core.AppInfo;
import app.layouts.Tap;
import app.resources.IdRes;
import app.resources.StringIds;
import app.users.UsersJobsTest;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.GiftCreditsActivity;
import me.elrania.app.im.activity.InviteCreidtActivity;
import me.syvovik.app.im.tp.BillingService;
import me.telos.app.im.module.credit.PurchaseCreditsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Purchase credits in native graphics, where text takes its real size and the pack list is sized
 * before it is laid out (at width 0). A class of its own: the service's client loads once a JVM,
 * in one graphics mode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseCreditsScreenJobsTest {

    @Test
    public void theGiftEntryAsksWhetherCreditsWereBoughtAndOpensTheGiftScreenAndInviteTheInvitePage() {
        ShadowChoreographer.setPaused(true); // frames follow the clock: the splash, kept on screen, would redraw for ever
        try {
            CreditsJobsTest.paidCallMade();
        } catch (IllegalStateException late) { // no frames drawn, the clock outran the service's answer to "Get started"
            assertTrue("not activated", Wait.until(() -> {
                TestApp.idle(1);
                return AppInfo.getInstance().getRewardFlag();
            }));
            CreditsJobsTest.paidCallMade();
        }
        BillingService.setBalance(100);
        PurchaseCreditsActivity screen = (PurchaseCreditsActivity) SettingsJobsTest.touchOpens(SettingsJobsTest.openMoreTab(), IdRes.more_telos_purchase_credits);
        ListView packs = BillingJobsTest.products(screen);
        TestApp.idle(1); // the list, sized to its rows, is laid out at the next frame
        View pack = packs.getChildAt(0);
        UsersJobsTest.apart(pack.findViewById(IdRes.get_credits_item_subject_text), pack.findViewById(IdRes.get_credits_item_price_text));
        Intent next = CreditsJobsTest.giftEntry(screen);
        assertEquals(GiftCreditsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue("the service was not asked", AppInfo.getInstance().getLastRunTime() > 0);
        Tap.word(screen.getWindow().getDecorView(), screen.getString(StringIds.invite));
        assertEquals(InviteCreidtActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
