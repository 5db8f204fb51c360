package app.layouts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import app.resources.R;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.SelectGVStateActivity;
import me.elrania.app.im.manager.DTApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The US state picker reads its states as name#acronym and hands back the picked state's acronym. */
@RunWith(RobolectricTestRunner.class)
public class StatePickerTest {

    @Test
    public void pickingAStateByNameReturnsItsAcronym() {
        DTApplication app = TestApp.activated();
        SelectGVStateActivity picker = TestApp.launch(SelectGVStateActivity.class,
                new Intent(app, SelectGVStateActivity.class).putExtra("selectState", "CA"));
        Tap.word(picker.findViewById(R.id.gv_info_states_list), "Arizona");
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("AZ", shadowOf(picker).getResultIntent().getStringExtra("stateAcronym"));
    }
}
