package app.layouts;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import app.resources.IdRes;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.LorvilorActivity;
import me.elrania.app.im.manager.DTApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The offer wall: the offers the program keeps, or its empty state while the offer SDKs have none. */
@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {

    @Test
    public void offerWallShowsItsEmptyStateWithoutOffers() {
        DTApplication app = TestApp.activated();
        LorvilorActivity wall = TestApp.launch(LorvilorActivity.class, new Intent(app, LorvilorActivity.class));
        TestApp.idle(2);
        assertEquals(View.VISIBLE, wall.findViewById(IdRes.offer_wall_no_data).getVisibility());
        assertEquals(View.GONE, wall.findViewById(IdRes.offer_wall_list).getVisibility());
    }
}
