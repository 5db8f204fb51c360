package me.elrania.app.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.res.Resources;
import android.view.animation.AnimationUtils;
import app.resources.AnimationResIds;
import app.resources.ColorRes;
import app.resources.R;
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
    public void readsAStringAndAColourByTheNumbersInAppResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Elrania", context.getString(0x7f0f006e));
        assertEquals("Continue", context.getString(StringIds.btn_continue));
        assertEquals(0xFFFFFFFF, context.getResources().getColor(ColorRes.TextColorWhite, null));
    }

    @Test
    public void animationsSitAtTheTypeTheCodeNumbersThemAndAttributesStillResolve() {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        assertEquals("anim", res.getResourceTypeName(AnimationResIds.fadein));
        assertEquals("fadein", res.getResourceEntryName(AnimationResIds.fadein));
        assertNotNull(AnimationUtils.loadAnimation(context, AnimationResIds.shake));
        assertEquals("attr", res.getResourceTypeName(R.attr.alpha));
    }
}
