package app.ads;

import static org.junit.Assert.assertSame;

import app.ads.FlurryNativeManager;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.adinterface.NativeAdInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The stream ad's click (the ad stand-ins report no fill, so no ad reaches the screen from the
 * start): a clicked ad is not offered again from the loader's showed list.
 */
@RunWith(RobolectricTestRunner.class)
public class FlurryClickRulesTest {

    @Test
    public void clickedAdIsNotOfferedAgain() {
        FlurryNativeManager loader = new FlurryNativeManager(TestApp.activated());
        NativeAdInfo clicked = ad("Clicked offer");
        NativeAdInfo other = ad("Other offer");
        loader.addShowedAd(clicked);
        loader.addShowedAd(other);

        loader.addClickedAdInfo(clicked);

        assertSame(other, loader.findAlternativeAd(null));
    }

    static NativeAdInfo ad(String title) {
        NativeAdInfo info = new NativeAdInfo();
        info.title = title;
        return info;
    }
}
