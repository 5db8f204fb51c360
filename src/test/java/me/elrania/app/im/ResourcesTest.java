package me.elrania.app.im;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import app.resources.ColorRes;
import app.resources.StringIds;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {
    @Test
    public void readsTheShippedAppNameByTheNumberTheCodeUses() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Elrania", context.getString(0x7f0f006e));
    }

    @Test
    public void readsAStringAndAColourByTheNumbersInAppResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Continue", context.getString(StringIds.btn_continue));
        assertEquals(0xFFFFFFFF, context.getResources().getColor(ColorRes.TextColorWhite, null));
    }
}
