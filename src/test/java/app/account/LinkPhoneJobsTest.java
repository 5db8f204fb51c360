package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import app.billing.Wait;
import app.layouts.Tap;
import app.resources.IdRes;
import app.resources.StringIds;
import app.users.UsersJobsTest;
import me.elrania.app.im.activity.LinkSecondPhoneActivity;
import me.syvovik.app.im.tp.AccountService;
import me.syvovik.app.im.tp.TpClientForJNI;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Linking a phone number to the account from My account, with the code sent to it. The account
 * activated on this device has none, so the row opens the first-number link screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkPhoneJobsTest extends DialogsClosed {

    /** The number linked, and as the screens show it. */
    static final String NUMBER = "6175550142";
    static final String SHOWN = "+1 (617) 555-0142";

    /** The code the service sent to this US number, which it keeps with its country code. */
    static int code(String number) {
        return AccountService.deliveredCode("1" + number);
    }

    /** Types the number by the keys that show its digits on the link screen's keypad, and continues. */
    static void typeNumber(LinkSecondPhoneActivity link, String number) {
        touchKeys(link.currentLayout, number.split(""));
        Tap.scrolledTo(link.findViewById(IdRes.second_bind_continue_btn));
    }

    /** Touches the phone keys that show these words (a digit, or Delete) on the screen's keypad. */
    public static void touchKeys(View screen, String... words) {
        View keypad = (View) screen.findViewById(IdRes.phone_keypad_delete).getParent().getParent();
        for (String word : words) {
            TextView key = Tap.find(keypad, word);
            assertNotNull("no key shows " + word, key);
            Tap.view(key);
        }
    }

    /** typeNumber, confirms the number in the SMS warning and waits for the code panel. */
    static void askCode(LinkSecondPhoneActivity link, String number, String shown) {
        typeNumber(link, number);
        String sms = link.getString(StringIds.bind_phone_warning_verification_text1) + "\n\n" + shown + "\n\n"
                + link.getString(StringIds.bind_phone_warning_verification_text2);
        Tap.view(LinkEmailJobsTest.dialogSaying(sms).getBuilder().getPositiveButtonView());
        assertTrue(Wait.until(() -> code(number) != 0 && link.currentLayout.getId() == IdRes.linksecondphone_bind_code));
    }

    /** From My account's phone row: asks for the code to NUMBER. */
    static LinkSecondPhoneActivity askCode() {
        LinkSecondPhoneActivity link = (LinkSecondPhoneActivity) SettingsJobsTest.touchOpens(PasswordJobsTest.openMyAccount(), IdRes.more_bind_phone);
        askCode(link, NUMBER, SHOWN);
        return link;
    }

    /** Links the number with the code sent to it; returns once the screen says it is linked. */
    static void linkPhone() {
        LinkSecondPhoneActivity link = askCode();
        LinkEmailJobsTest.typeCode(link.currentLayout, code(NUMBER), IdRes.second_bind_code_continue);
        Tap.view(LinkEmailJobsTest.dialogSaying(link.getString(StringIds.linkphone_bind_ok_text)).getBuilder().getNegativeButtonView());
    }

    /** What the code screen shows when the code typed is refused. */
    static void refused(LinkSecondPhoneActivity link) {
        String shown = link.getString(StringIds.access_code_warning_wrong_code_time_text1, SHOWN);
        Tap.view(LinkEmailJobsTest.dialogSaying(shown).getBuilder().getPositiveButtonView());
    }

    @Test
    public void aPhoneIsLinkedWithTheCodeSentToItAfterAWrongOneIsRefused() {
        LinkSecondPhoneActivity link = (LinkSecondPhoneActivity) SettingsJobsTest.touchOpens(PasswordJobsTest.openMyAccount(), IdRes.more_bind_phone);
        EditText box = link.currentLayout.findViewById(IdRes.second_bind_area_phone_number); // a US number's box, as wide as its row
        assertTrue(box.getWidth() == ((View) box.getParent()).getWidth());
        assertEquals(link.getString(StringIds.bind_phone_hint_area_number), String.valueOf(box.getHint()));
        UsersJobsTest.apart(link.countryNameText, link.countryCodeText); // the country line reads its name and code apart
        Tap.word(link.currentLayout, link.getString(StringIds.tips)); // the question under Back shows its word and opens the tips
        Tap.view(LinkEmailJobsTest.dialogSaying(link.getString(StringIds.bind_phone_warning_tip_text1) + "\n\n"
                + link.getString(StringIds.bind_phone_warning_tip_text2) + "\n\n" + link.getString(StringIds.bind_phone_warning_tip_text3)).getBuilder().getNeutralButtonView());
        Tap.view(box);
        assertEquals("a second keypad", link.currentLayout.findViewById(IdRes.phone_keypad_one), link.findViewById(IdRes.phone_keypad_one));
        touchKeys(link.currentLayout, "6", "1", link.getString(StringIds.delete));
        assertEquals("6", box.getText().toString());
        touchKeys(link.currentLayout, link.getString(StringIds.delete));
        askCode(link, NUMBER, SHOWN); // the warning shows the number typed
        LinkEmailJobsTest.codeBoxesHoldADigit(link.currentLayout, IdRes.link_code_access_code_one, IdRes.link_code_access_code_two,
                IdRes.link_code_access_code_three, IdRes.link_code_access_code_four);
        assertEquals("United States", link.countryNameText.getText().toString());
        int code = code(NUMBER);
        LinkEmailJobsTest.typeCode(link.currentLayout, LinkEmailJobsTest.wrong(code), IdRes.second_bind_code_continue);
        refused(link);
        assertEquals("", SettingsJobsTest.serviceAccount().optString("phoneNumber"));
        LinkEmailJobsTest.typeCode(link.currentLayout, code, IdRes.second_bind_code_continue);
        Tap.view(LinkEmailJobsTest.dialogSaying(link.getString(StringIds.linkphone_bind_ok_text)).getBuilder().getNegativeButtonView());
        assertTrue(Wait.until(link::isFinishing));
        assertEquals("1" + NUMBER, SettingsJobsTest.serviceAccount().optString("phoneNumber"));
        TextView row = PasswordJobsTest.openMyAccount().findViewById(IdRes.more_bind_phone_text);
        assertEquals("1" + NUMBER, row.getText().toString());
    }

    /** The code is typed after it has lapsed (sent half an hour and more ago): refused, nothing linked. */
    @Test
    public void aCodeSentLongAgoIsRefused() throws Exception {
        LinkSecondPhoneActivity link = askCode();
        JSONObject sent = TpClientForJNI.INSTANCE.getServer$phone_app().getJSONObject("accessCodes").getJSONObject("1" + NUMBER);
        sent.put("sentAt", sent.getLong("sentAt") - 31 * 60 * 1000L);
        LinkEmailJobsTest.typeCode(link.currentLayout, sent.getInt("code"), IdRes.second_bind_code_continue);
        refused(link);
        assertNotEquals("1" + NUMBER, SettingsJobsTest.serviceAccount().optString("phoneNumber"));
    }
}
