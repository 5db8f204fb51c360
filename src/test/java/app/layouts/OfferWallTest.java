package app.layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import app.lorvilor.LorviLorManager;
import app.resources.IdRes;
import java.util.ArrayList;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.LorvilorActivity;
import me.elrania.app.im.lorvilor.DTLorviLorObject;
import me.elrania.app.im.manager.DTApplication;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The offer wall: the offers the program keeps, or its empty state while the offer SDKs have none. */
@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {

    /** The offers live in the program's singleton, which outlives each test of this class. */
    @After
    public void dropOffers() {
        LorviLorManager.getInstance().clearOfferCache();
    }

    static LorvilorActivity openWall() {
        DTApplication app = TestApp.activated();
        LorvilorActivity wall = TestApp.launch(LorvilorActivity.class, new Intent(app, LorvilorActivity.class));
        TestApp.idle(2);
        return wall;
    }

    @Test
    public void offerWallShowsItsEmptyStateWithoutOffers() {
        LorvilorActivity wall = openWall();
        assertEquals(View.VISIBLE, wall.findViewById(IdRes.offer_wall_no_data).getVisibility());
        assertEquals(View.GONE, wall.findViewById(IdRes.offer_wall_list).getVisibility());
    }

    @Test
    public void arrivingOffersFillTheListAndARowOpensItsOffer() {
        LorvilorActivity wall = openWall();
        DTLorviLorObject offer = offersOneToTry();
        TestApp.idle(1);

        ListView list = wall.findViewById(IdRes.offer_wall_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, wall.findViewById(IdRes.offer_wall_no_data).getVisibility());
        Tap.view(list.getChildAt(0));
        Intent opened = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://offers.example/try", opened.getDataString());
        assertTrue("the click is remembered", offer.getClickedTime() > 0);
    }

    /** The offer wall's service lists one offer: "Try the app", 5 credits, opening its link. */
    public static DTLorviLorObject offersOneToTry() {
        DTLorviLorObject offer = new DTLorviLorObject();
        offer.setName("Try the app");
        offer.setOffertype(1);
        offer.setReward("5");
        offer.setLinkAction("https://offers.example/try");
        ArrayList<DTLorviLorObject> offers = new ArrayList<>();
        offers.add(offer);
        LorviLorManager.getInstance().setOffers(offers);
        return offer;
    }
}
