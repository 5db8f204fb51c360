package app.layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import app.billing.Wait;
import app.resources.R;
import app.util.CallRatesUtil;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.CallingRatesActivity;
import me.elrania.app.im.manager.DTApplication;
import me.telos.app.im.module.international.TelosCallingRatesActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rates screen shows the rate of a typed number, as the service answers it. */
@RunWith(RobolectricTestRunner.class)
public class RatesListTest {

    @Test
    public void ratesScreenListsATypedNumbersRate() {
        DTApplication app = TestApp.activated();
        Intent intent = new Intent(app, TelosCallingRatesActivity.class);
        intent.putExtra("countryCode", 44);
        intent.putExtra("countryName", "United Kingdom");
        TelosCallingRatesActivity screen = TestApp.launch(TelosCallingRatesActivity.class, intent);
        TestApp.idle(2);
        EditText box = screen.findViewById(R.id.calling_rates_phone_number);
        assertEquals(screen.getString(R.string.calling_rates_hint_area_number), String.valueOf(box.getHint()));
        Tap.view(box);
        box.setText("2079460000");
        TestApp.idle(1);
        Tap.view(screen.findViewById(R.id.call_rate_search_btn));
        TextView rate = (TextView) screen.findViewById(R.id.calling_rates_phone_text_text);
        assertTrue("no rate shown", Wait.until(() -> rate.getText().length() > 0));
        assertEquals(CallRatesUtil.formatUnits(0.02f) + " " + screen.getString(R.string.creidts_per_min), rate.getText().toString());
    }

    /** CallingRatesActivity, opened by its intent for the country, shows the rate of the number typed and searched. */
    static String rateOf(int countryCode, String number) {
        Intent intent = new Intent(DTApplication.getInstance(), CallingRatesActivity.class).putExtra("countryCode", countryCode);
        CallingRatesActivity screen = TestApp.launch(CallingRatesActivity.class, intent);
        TestApp.idle(2);
        EditText box = screen.findViewById(R.id.calling_rates_phone_number);
        assertEquals(screen.getString(R.string.calling_rates_hint_area_number), String.valueOf(box.getHint()));
        Tap.view(box);
        box.setText(number);
        TestApp.idle(1);
        Tap.view(screen.findViewById(R.id.call_rate_search_btn));
        TextView rate = (TextView) screen.findViewById(R.id.calling_rates_phone_text_text);
        assertTrue("no rate shown", Wait.until(() -> rate.getText().length() > 0));
        return rate.getText().toString();
    }

    @Test
    public void callingRatesShowsTheRateOfATypedUsAndUkNumber() {
        TestApp.activated();
        String perMinute = " " + DTApplication.getInstance().getString(R.string.creidts_per_min);
        assertEquals(CallRatesUtil.formatUnits(0.01f) + perMinute, rateOf(1, "4155550123"));
        assertEquals(CallRatesUtil.formatUnits(0.02f) + perMinute, rateOf(44, "2079460000"));
    }
}
