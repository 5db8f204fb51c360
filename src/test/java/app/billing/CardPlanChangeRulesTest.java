package app.billing;

import static org.junit.Assert.assertEquals;

import me.elrania.app.im.TestApp;
import me.elrania.app.im.datatype.GaldeRiaInfoCanApply;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import shared.core.app.im.util.PhoneInfoConverter;
import shared.feature.app.im.module.purchase.cmd.ChangePlanPurchaseCmd;

/**
 * The card-paid plan change (the job itself needs an owned number in the service stand-in; its
 * test comes after that lands): the change goes out with the number's ISO code from its phone
 * info, the package's own when the number carries none.
 */
@RunWith(RobolectricTestRunner.class)
public class CardPlanChangeRulesTest {

    @Test
    public void changeCarriesTheNumbersIsoCode() {
        TestApp.activated();
        GaldeRiaInfoCanApply number = new GaldeRiaInfoCanApply();
        number.phoneNumber = "442071234567";
        number.packageServiceId = "DT02001";
        number.isoCountryCode = "";
        ChangePlanPurchaseCmd cmd = new ChangePlanPurchaseCmd(2);
        cmd.phoneNumber = number.phoneNumber;
        cmd.phoneInfo = PhoneInfoConverter.convert(number);

        cmd.makeBuyInfo();

        assertEquals("UK", cmd.isoCountryCode);
    }
}
