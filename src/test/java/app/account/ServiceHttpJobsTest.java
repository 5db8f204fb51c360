package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.billing.Wait;
import app.call.RateManager;
import app.core.AppInfo;
import app.call.CallRateInfo;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.appfeature.AppFeatureList;
import me.elrania.app.im.appfeature.AppFeatureManager;
import me.elrania.app.im.appfeature.UserDeviceAppInfo;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs answered by the service's HTTP side: the rate of a typed number, the app versions of a user's devices. */
@RunWith(RobolectricTestRunner.class)
public class ServiceHttpJobsTest {

    /**
     * The rates screen's query for a typed number (its row list of a country's rates needs a row
     * layout this tree lacks, so the screen itself is not built here): the rate per minute of the
     * number's country comes back.
     */
    @Test
    public void theRateOfATypedNumberComesBack() {
        TestApp.activated();
        AtomicReference<CallRateInfo> shown = new AtomicReference<>();
        RateManager.getInstance().queryRateInfoByPhoneNumber("442079460000", null, new RateManager.RateQueryCallback() {
            @Override
            public void onRateResult(CallRateInfo rate) {
                shown.set(rate);
            }
        }, null);
        assertTrue(Wait.until(() -> shown.get() != null));
        assertEquals(0.02f, shown.get().getRate(), 0.0001f);
    }

    @Test
    public void theAppVersionOfEachDeviceOfAUserComesBack() throws Exception {
        DTApplication app = TestApp.activated();
        long me = AppInfo.getInstance().getUserNumberLong();
        UserDeviceAppInfo asked = new UserDeviceAppInfo(); // as the friends' check keeps a user it asks about
        asked.setUserId(me);
        AppFeatureManager.sDeviceAppInfoManager.mUserDeviceAppInfos.put(me, asked);
        TpClient.getInstance().getDeviceAppVersionOfUsers(new ArrayList<>(Collections.singletonList(me)), 0, 0);
        assertTrue(Wait.until(() -> {
            UserDeviceAppInfo info = AppFeatureManager.sDeviceAppInfoManager.getUserDeviceAppInfo(me);
            return info != null && info.getDeviceAppInfoList() != null && !info.getDeviceAppInfoList().isEmpty();
        }));
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals(version, AppFeatureManager.sDeviceAppInfoManager.getUserDeviceAppInfo(me).getDeviceAppInfoList().get(0).getAppVersion());
    }

    /** A kept feature list left empty (the app stopped while writing it) stops no login: the list is asked for again. */
    @Test
    public void anEmptyKeptFeatureListIsAskedForAgainAtLogin() throws Exception {
        new File(RuntimeEnvironment.getApplication().getDir("config", 0), AppFeatureList.FILE_NAME).createNewFile();
        TestApp.activated();
        assertTrue(Wait.until(() -> AppFeatureManager.getAppFeatureListVersionCode() == 1));
    }
}
