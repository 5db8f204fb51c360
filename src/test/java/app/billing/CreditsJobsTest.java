package app.billing;

import app.galderia.VoicemailManager;
import app.users.UsersJobsTest;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import app.account.LinkPhoneJobsTest;
import app.account.SettingsJobsTest;
import app.core.AppInfo;
import app.core.ContactDataMgr;
import app.dialog2.CustomDialog;
import app.galderia.GaldeRiaDataManager;
import app.layouts.Tap;
import app.resources.IdRes;
import app.resources.StringIds;
import app.telos.plan.PlanDao;
import app.util.BroadcastActions;
import app.util.TimeUtils;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.ApplyPortoutNumberActivity;
import me.elrania.app.im.activity.GaldeRiaBuyActivity;
import me.elrania.app.im.activity.GaldeRiaForwardNumActivity;
import me.elrania.app.im.activity.GaldeRiaMgrActivity;
import me.elrania.app.im.activity.GaldeRiaSettingMuteActivity;
import me.elrania.app.im.activity.GaldeRiaVoiceMailActivity;
import me.elrania.app.im.activity.GiftCreditsActivity;
import me.elrania.app.im.activity.MoreMyDevicesActivity;
import me.elrania.app.im.datatype.GaldeRiaInfoCanApply;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.DTGetCouponListResponse;
import me.syvovik.app.im.tp.BillingService;
import me.syvovik.app.im.tp.StorageService;
import me.syvovik.app.im.tp.TpClientForJNI;
import me.telos.app.im.module.ad.RemoveAdsActivity;
import me.telos.app.im.module.credit.PurchaseCreditsActivity;
import me.telos.app.im.module.pay.TelosPayByCreditCardConfirmActivity;
import me.telos.app.im.module.phone.ManageNumberActivity;
import me.telos.app.im.module.phone.TelosGaldeRiaSettingActivity;
import me.telos.app.im.module.plan.ChoosePlanActivity;
import me.telos.app.im.module.plan.PayAsYouGoDetailActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** What the program pays with credits, from a balance the service keeps (set here as a payment made elsewhere would). */
@RunWith(RobolectricTestRunner.class)
public class CreditsJobsTest {

    @Before
    public void noDialogQueued() {
        CustomDialog.queue.clear();
    }

    /** The service keeps its state for the whole process: what a test bought or was given does not carry into the next. */
    @After
    public void noCreditsLeft() {
        JSONObject account = serviceAccount();
        if (account != null) {
            account.remove("numbers");
            account.remove("ownedNumbers");
            account.remove("adsRemoved");
            account.remove("hasMadeCall");
            BillingService.setBalance(0);
        }
    }

    static JSONObject serviceAccount() {
        return TpClientForJNI.INSTANCE.getServer$phone_app().optJSONObject("account");
    }

    /** Activated, with so many credits on the service's balance, as the get-credits screen then shows them. */
    public static DTApplication withCredits(double credits) {
        return credited(TestApp.activated(), credits);
    }

    static DTApplication credited(DTApplication app, double credits) {
        BillingService.setBalance(credits);
        getCredits(app, credits);
        return app;
    }

    /** The get-credits screen, once it shows the balance the service answered it. */
    static PurchaseCreditsActivity getCredits(DTApplication app, double credits) {
        PurchaseCreditsActivity screen = TestApp.launch(PurchaseCreditsActivity.class, new Intent(app, PurchaseCreditsActivity.class));
        TextView balance = screen.findViewById(IdRes.public_credit_my_balance);
        String expected = credits(credits);
        assertTrue(balance.getText().toString(), Wait.until(() -> expected.equals(balance.getText().toString())));
        return screen;
    }

    static String credits(double credits) {
        return String.format(TimeUtils.getAppLocale(), "%.2f", credits);
    }

    /** Activated, with a paid call made elsewhere on the service's record (none can be made here): the get-credits screen then shows its gift entry. */
    static DTApplication paidCallMade() {
        DTApplication app = TestApp.activated();
        try {
            serviceAccount().put("hasMadeCall", true);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
        return app;
    }

    /** What the get-credits screen's gift entry opens. */
    static Intent giftEntry(PurchaseCreditsActivity screen) {
        // The entry shows once the service says a paid call was made.
        assertTrue("no paid-call answer", Wait.until(() -> AppInfo.getInstance().getHeartbeatTime() > 0));
        Tap.view(screen.findViewById(IdRes.gift_layout));
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            TestApp.idle(0);
            next = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull("no gift screen", next);
        return next;
    }

    static String shownMessage() {
        TextView message = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(IdRes.message);
        return message == null ? "" : message.getText().toString();
    }

    @Test
    public void removingAdsIsPaidWithCreditsAndTheBalanceFalls() {
        DTApplication app = withCredits(700);
        RemoveAdsActivity screen = TestApp.launch(RemoveAdsActivity.class, new Intent(app, RemoveAdsActivity.class));
        Tap.scrolledTo(screen.findViewById(IdRes.activity_remove_ad_btn));
        String success = screen.getString(StringIds.ad_remove_success);
        assertTrue(shownMessage(), Wait.until(() -> success.equals(shownMessage())));
        assertTrue(serviceAccount().optBoolean("adsRemoved"));
        assertEquals(100.0, BillingService.INSTANCE.credits(serviceAccount()), 0.001);
    }

    @Test
    public void deactivationIsRefusedAboveFifteenCreditsAndAllowedAtThem() {
        DTApplication app = withCredits(20);
        MoreMyDevicesActivity devices = TestApp.launch(MoreMyDevicesActivity.class, new Intent(app, MoreMyDevicesActivity.class));
        assertTrue(Wait.until(() -> devices.deviceListLoaded));
        Tap.scrolledTo(devices.findViewById(IdRes.more_myaccount_mydevice_deactivate_self_layout));
        String refused = devices.getString(StringIds.deactive_no_content, 20f);
        assertTrue(shownMessage(), Wait.until(() -> refused.equals(shownMessage())));
        ShadowDialog.getLatestDialog().dismiss();
        devices.finish();

        BillingService.setBalance(15);
        MoreMyDevicesActivity again = TestApp.launch(MoreMyDevicesActivity.class, new Intent(app, MoreMyDevicesActivity.class));
        assertTrue(Wait.until(() -> again.deviceListLoaded));
        Tap.scrolledTo(again.findViewById(IdRes.more_myaccount_mydevice_deactivate_self_layout));
        String warning = again.getString(StringIds.more_warning_deactivate);
        assertTrue(shownMessage(), Wait.until(() -> warning.equals(shownMessage())));
    }

    /** A Canadian number of the pool: numbers in the US are offered monthly plans only, a free trial first. */
    public static final String NUMBER = "14165550100";

    /** The pool's number NUMBER (Toronto), as the number search offers it. */
    static GaldeRiaInfoCanApply poolNumber() {
        GaldeRiaInfoCanApply number = new GaldeRiaInfoCanApply();
        number.countryCode = 1;
        number.areaCode = 416;
        number.phoneNumber = NUMBER;
        number.isoCountryCode = "CA";
        return number;
    }

    /** A number of the service's pool bought on the pay-as-you-go plan, from the plans screen as a user does; returns the detail screen. */
    public static PayAsYouGoDetailActivity buyOnPayAsYouGo(DTApplication app) {
        GaldeRiaInfoCanApply number = poolNumber();
        return payAsYouGo(TestApp.launch(ChoosePlanActivity.class, new Intent(app, ChoosePlanActivity.class).putExtra("phone", number)));
    }

    /** On the plans screen: pay-as-you-go, scrolled to and touched, then Get on its detail screen, which is returned. */
    static PayAsYouGoDetailActivity payAsYouGo(ChoosePlanActivity plans) {
        assertTrue("no plans listed", Wait.until(() -> plans.planAdapter != null));
        PrivateNumberEntryJobsTest.swipeUp(plans); // it is the last row, which the list makes once scrolled to
        Tap.word(plans.getWindow().getDecorView(), plans.getString(StringIds.choose_plan_pay_as_you_go));
        Intent next = shadowOf(plans).getNextStartedActivity();
        while (next != null && next.getComponent() == null) { // a web page or the like it opened before
            next = shadowOf(plans).getNextStartedActivity();
        }
        assertNotNull("nothing opened", next);
        assertEquals(PayAsYouGoDetailActivity.class.getName(), next.getComponent().getClassName());
        PayAsYouGoDetailActivity detail = TestApp.launch(PayAsYouGoDetailActivity.class, next);
        assertTrue("no fee", Wait.until(() -> detail.plan.getPrice() == 300));
        Tap.view(detail.getButton);
        return detail;
    }

    @Test
    public void aNumberBoughtOnPayAsYouGoIsListedUnderMyNumbers() {
        DTApplication app = withCredits(500);
        buyOnPayAsYouGo(app);
        assertTrue("not owned", Wait.until(() -> GaldeRiaDataManager.getInstance().findItemByPhoneNumber(NUMBER) != null));
        assertEquals(200.0, BillingService.INSTANCE.credits(serviceAccount()), 0.001);
        GaldeRiaItemOfMine mine = GaldeRiaDataManager.getInstance().findItemByPhoneNumber(NUMBER);
        assertTrue(mine.expireTime > System.currentTimeMillis() + 29L * 24 * 3600 * 1000);
        GaldeRiaMgrActivity numbers = TestApp.launch(GaldeRiaMgrActivity.class, new Intent(app, GaldeRiaMgrActivity.class));
        assertTrue(Wait.until(() -> numbers.adapter != null && numbers.adapter.getCount() == 1));
    }

    /** Takes the coupon list answers the service hands on. */
    public static class CouponAnswers {
        final java.util.List<DTGetCouponListResponse> answers = new java.util.ArrayList<>();

        @org.greenrobot.eventbus.Subscribe
        public void on(DTGetCouponListResponse answer) {
            answers.add(answer);
        }
    }

    @Test
    public void theGetCreditsScreenListsNoCouponWhenTheAccountHasNone() {
        CouponAnswers coupons = new CouponAnswers();
        org.greenrobot.eventbus.EventBus.getDefault().register(coupons);
        try {
            PurchaseCreditsActivity screen = BillingJobsTest.openGetCredits();
            BillingJobsTest.products(screen);
            // The screen asks for the list once its kept coupons are read.
            assertTrue("no coupon list answered", Wait.until(() -> !coupons.answers.isEmpty()));
            assertEquals(0, coupons.answers.get(0).getErrCode());
            assertTrue(coupons.answers.get(0).coupons.isEmpty());
            assertEquals(null, app.checkin.CouponManager.getInstance().findBasicCoupon());
            assertEquals(android.view.View.GONE, screen.findViewById(IdRes.special_offer_title).getVisibility());
        } finally {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(coupons);
        }
    }

    /** The bought number's record as the service keeps it. */
    static JSONObject serviceNumber() {
        return serviceAccount().optJSONObject("numbers").optJSONObject(NUMBER);
    }

    /** The settings screen of the bought number, opened on what my numbers show now (which asks the service again). */
    static TelosGaldeRiaSettingActivity openSettings(DTApplication app) {
        return TestApp.launch(TelosGaldeRiaSettingActivity.class, settingsIntent(app));
    }

    static Intent settingsIntent(DTApplication app) {
        GaldeRiaMgrActivity numbers = TestApp.launch(GaldeRiaMgrActivity.class, new Intent(app, GaldeRiaMgrActivity.class));
        assertTrue(Wait.until(() -> numbers.adapter != null && numbers.adapter.getCount() == 1));
        GaldeRiaItemOfMine mine = GaldeRiaDataManager.getInstance().findItemByPhoneNumber(NUMBER);
        return new Intent(app, TelosGaldeRiaSettingActivity.class)
                .putExtra("field_phone", mine).putExtra("field_plan", PlanDao.getPlanForPhoneNumber(mine));
    }

    @Test
    public void aBoughtNumbersNameAndForwardingAreSavedAndShownAgain() {
        DTApplication app = withCredits(500);
        buyOnPayAsYouGo(app);
        assertTrue("not owned", Wait.until(() -> GaldeRiaDataManager.getInstance().findItemByPhoneNumber(NUMBER) != null));
        TelosGaldeRiaSettingActivity settings = openSettings(app);
        Tap.view(settings.findViewById(IdRes.private_setting_display_name_edit));
        Tap.view(settings.displayNameInput);
        settings.displayNameInput.setText("Work line");
        Tap.scrolledTo(settings.forwardToggle);
        TextView forwardWords = Tap.find(settings.getWindow().getDecorView(), app.getString(StringIds.private_phone_setting_forward));
        assertEquals("no words beside the forward toggle", settings.forwardToggle.getParent(), forwardWords.getParent());
        Intent forward = shadowOf(settings).getNextStartedActivity();
        assertNotNull("no forward number screen", forward);
        GaldeRiaForwardNumActivity numberScreen = TestApp.launch(GaldeRiaForwardNumActivity.class, forward);
        TextView country = numberScreen.findViewById(IdRes.forward_country_name), code = numberScreen.findViewById(IdRes.forward_country_code);
        assertTrue(country.isShown());
        UsersJobsTest.apart(country, code);
        EditText box = numberScreen.findViewById(IdRes.forward_country_bind_phone_number_us); // the box shown, as wide as its row
        assertTrue(box.getWidth() == ((View) box.getParent()).getWidth());
        assertEquals(app.getString(StringIds.enter_forward_number), String.valueOf(box.getHint()));
        Tap.view(box);
        LinkPhoneJobsTest.touchKeys(box.getRootView(), "61755501429".split(""));
        LinkPhoneJobsTest.touchKeys(box.getRootView(), app.getString(StringIds.delete));
        assertEquals("(617) 555-0142", box.getText().toString());
        Tap.view(numberScreen.findViewById(IdRes.forward_btn_ok));
        shadowOf(settings).receiveResult(forward, android.app.Activity.RESULT_OK, shadowOf(numberScreen).getResultIntent());
        pressBack(settings);
        assertTrue("not saved", Wait.until(settings::isFinishing));
        assertEquals("Work line", serviceNumber().optString("displayName"));
        assertEquals("16175550142", serviceNumber().optString("forwardNumber"));

        TelosGaldeRiaSettingActivity again = openSettings(app);
        assertEquals("Work line", again.displayNameInput.getText().toString());
        assertTrue(again.forwardToggle.isChecked());
    }

    /** The manage screen of the bought number, as the settings screen opens it. */
    static ManageNumberActivity openManage(DTApplication app) {
        assertTrue("not owned", Wait.until(() -> GaldeRiaDataManager.getInstance().findItemByPhoneNumber(NUMBER) != null));
        GaldeRiaItemOfMine mine = GaldeRiaDataManager.getInstance().findItemByPhoneNumber(NUMBER);
        return TestApp.launch(ManageNumberActivity.class, new Intent(app, ManageNumberActivity.class)
                .putExtra("field_phone", mine).putExtra("field_plan", PlanDao.getPlanForPhoneNumber(mine)));
    }

    @Test
    public void aBoughtNumberIsReleased() {
        DTApplication app = withCredits(500);
        buyOnPayAsYouGo(app);
        ManageNumberActivity manage = openManage(app);
        Tap.scrolledTo(manage.deleteButton);
        Tap.view(((CustomDialog) ShadowDialog.getLatestDialog()).getBuilder().getNegativeButtonView()); // "yes" is its first button
        assertTrue("not released", Wait.until(manage::isFinishing));
        // said once released (a later toast may be the buying's own wait timing out on its screen, still open)
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast(manage.getString(StringIds.manage_delete_successfully)));
        assertTrue(serviceAccount().optJSONObject("numbers").length() == 0);
        assertEquals(null, GaldeRiaDataManager.getInstance().findItemByPhoneNumber(NUMBER));
    }

    @Test
    public void aPortOutOfABoughtNumberIsAskedAndItsAccountDetailsShown() {
        DTApplication app = withCredits(500);
        buyOnPayAsYouGo(app);
        ManageNumberActivity manage = openManage(app);
        // Port out is offered for US numbers only, and none can be had here (they are sold on the store's plans): its row stays hidden for this one.
        manage.portOutLayout.performClick();
        Intent next = shadowOf(manage).getNextStartedActivity();
        ApplyPortoutNumberActivity portOut = TestApp.launch(ApplyPortoutNumberActivity.class, next);
        android.text.Spanned tip = (android.text.Spanned) portOut.guideTip2Text.getText(); // its link, on its second line, lies off the text's middle, where Tap touches
        tip.getSpans(0, tip.length(), android.text.style.ClickableSpan.class)[0].onClick(portOut.guideTip2Text);
        TestApp.idle(1);
        portOut.nameEdit.setText("Ana Lee");
        portOut.zipCodeEdit.setText("10001");
        Tap.scrolledTo(portOut.submitButton);
        assertTrue("not asked", Wait.until(() -> serviceNumber().has("portout")));
        String pin = serviceNumber().optJSONObject("portout").optString("pin");
        assertTrue(Wait.until(() -> portOut.pinText != null && portOut.pinText.getText().toString().contains(pin)));
    }

    @Test
    public void withTooFewCreditsAPayAsYouGoNumberLeadsToGettingCredits() {
        DTApplication app = withCredits(100);
        PayAsYouGoDetailActivity detail = buyOnPayAsYouGo(app);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertNotNull("nothing opened", next);
        assertEquals(me.telos.app.im.module.credit.GetTelosCreditsActivity.class.getName(), next.getComponent().getClassName());
        JSONObject numbers = serviceAccount().optJSONObject("numbers");
        assertTrue(numbers == null || numbers.length() == 0);
    }

    @Test
    public void aBoughtNumberIsRenewedForAMonthFromTheBalance() {
        DTApplication app = withCredits(700);
        buyOnPayAsYouGo(app);
        assertTrue("not owned", Wait.until(() -> serviceAccount().optJSONObject("numbers") != null
                && serviceAccount().optJSONObject("numbers").has(NUMBER)));
        double expiry = serviceNumber().optDouble("expireTime");
        assertTrue("not listed", Wait.until(() -> GaldeRiaDataManager.getInstance().findItemByPhoneNumber(NUMBER) != null
                && GaldeRiaDataManager.getInstance().findItemByPhoneNumber(NUMBER).expireTime == expiry));
        GaldeRiaBuyActivity renew = TestApp.launch(GaldeRiaBuyActivity.class, new Intent(app, GaldeRiaBuyActivity.class)
                .putExtra("GaldeRiaItemOfMine", GaldeRiaDataManager.getInstance().findItemByPhoneNumber(NUMBER)).putExtra("TypeUI", 12));
        Tap.scrolledTo(renew.actionButton);
        double renewed = expiry + 30L * 24 * 3600 * 1000;
        assertTrue("not renewed", Wait.until(() -> GaldeRiaDataManager.getInstance().findItemByPhoneNumber(NUMBER).expireTime == renewed));
        assertEquals(100.0, BillingService.INSTANCE.credits(serviceAccount()), 0.001);
        Intent next = shadowOf(renew).getNextStartedActivity();
        assertEquals(me.elrania.app.im.activity.GaldeRiaMgrGetActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aCardPaidPlanChangeOfABoughtNumberIsRefusedUnpaid() {
        DTApplication app = withCredits(500);
        buyOnPayAsYouGo(app);
        assertTrue("not owned", Wait.until(() -> GaldeRiaDataManager.getInstance().findItemByPhoneNumber(NUMBER) != null));
        GaldeRiaItemOfMine mine = GaldeRiaDataManager.getInstance().findItemByPhoneNumber(NUMBER);
        GaldeRiaInfoCanApply number = poolNumber();
        ChoosePlanActivity plans = TestApp.launch(ChoosePlanActivity.class, new Intent(app, ChoosePlanActivity.class).putExtra("phone", number));
        assertTrue("no plans listed", Wait.until(() -> plans.planAdapter != null));
        TelosPayByCreditCardConfirmActivity confirm = TestApp.launch(TelosPayByCreditCardConfirmActivity.class,
                new Intent(app, TelosPayByCreditCardConfirmActivity.class).putExtra("entry", 2).putExtra("phone", number)
                        .putExtra("current_plan", PlanDao.getPlanForPhoneNumber(mine)).putExtra("plan", plans.planAdapter.getItem(0))
                        .putExtra("cardNumber", "4111111111111111").putExtra("cvv", "123").putExtra("mm", "12").putExtra("yy", "30")
                        .putExtra("cardholderName", "Ana Lee").putExtra("postCode", "10001").putExtra("country_code", "US"));
        Tap.scrolledTo(confirm.confirmButton);
        String refused = confirm.getString(StringIds.plan_change_fail);
        assertTrue(shownMessage(), Wait.until(() -> shownMessage().contains(refused)));
    }

    @Test
    public void aGiftOfCreditsWithinTheAllowanceReachesAFriendAndTheBalanceFalls() {
        long ann = UsersJobsTest.friend("gift");
        DTApplication app = paidCallMade();
        BillingService.setBalance(90);
        GiftCreditsActivity gift = TestApp.launch(GiftCreditsActivity.class, giftEntry(getCredits(app, 90)));
        assertTrue(gift.tipText.getText().toString().contains(credits(90)));
        for (char d = '0'; d <= '9'; d++) {
            TextView digit = Tap.find(gift.getWindow().getDecorView(), String.valueOf(d));
            int key = ground(((android.widget.ImageView) ((android.view.ViewGroup) digit.getParent()).getChildAt(0)).getDrawable());
            assertTrue(d + " does not read on its key", reads(digit.getCurrentTextColor(), key));
        }
        Tap.scrolledTo(gift.chooseLayout);
        Intent pick = shadowOf(gift).getNextStartedActivity();
        shadowOf(gift).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().putExtra("ContactModel", ContactDataMgr.getInstance().getElraniaUserById(ann)));
        assertTrue("not chosen", Wait.until(() -> "Ann Other".equals(gift.chooseName.getText().toString())));
        Tap.scrolledTo(gift.keypadNineView);
        Tap.scrolledTo(gift.keypadFiveView);
        assertFalse("95 is over the allowance", gift.okButton.isEnabled());
        int off = ground(gift.okButton.getBackground());
        assertTrue("OK does not read while it can't be pressed", reads(gift.okButton.getCurrentTextColor(), off));
        Tap.scrolledTo(gift.keypadDeleteView);
        Tap.scrolledTo(gift.keypadDeleteView);
        Tap.scrolledTo(gift.keypadTwoView);
        Tap.scrolledTo(gift.keypadFiveView);
        assertNotEquals("OK looks the same whether it can be pressed or not", off, ground(gift.okButton.getBackground()));
        assertTrue("OK does not read", reads(gift.okButton.getCurrentTextColor(), ground(gift.okButton.getBackground())));
        Tap.scrolledTo(gift.okLayout);
        Tap.view(((CustomDialog) ShadowDialog.getLatestDialog()).getBuilder().getPositiveButtonView());
        String sent = gift.getString(StringIds.more_gift_dialog_ok_text, "25", "Ann Other");
        assertTrue(shownMessage(), Wait.until(() -> sent.equals(shownMessage())));
        JSONObject annAccount = TpClientForJNI.INSTANCE.getServer$phone_app().optJSONObject("users").optJSONObject(String.valueOf(ann));
        assertEquals(25.0, BillingService.INSTANCE.credits(annAccount), 0.001);
        assertEquals(65.0, BillingService.INSTANCE.credits(serviceAccount()), 0.001);
        getCredits(app, 65); // the balance asked again: the gift screen's allowance follows
        assertTrue(gift.tipText.getText().toString().contains(credits(65)));
    }

    /** Ten digits tapped for a gift are more than a number holds: the amount is refused over the allowance, the screen stays. */
    @Test
    public void tenDigitsTappedForAGiftAreRefusedOverTheAllowance() {
        long ann = UsersJobsTest.friend("ten digits");
        DTApplication app = paidCallMade();
        BillingService.setBalance(90);
        GiftCreditsActivity gift = TestApp.launch(GiftCreditsActivity.class, giftEntry(getCredits(app, 90)));
        Tap.scrolledTo(gift.chooseLayout);
        shadowOf(gift).receiveResult(shadowOf(gift).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent().putExtra("ContactModel", ContactDataMgr.getInstance().getElraniaUserById(ann)));
        assertTrue("not chosen", Wait.until(() -> "Ann Other".equals(gift.chooseName.getText().toString())));
        for (int i = 0; i < 10; i++) {
            Tap.scrolledTo(gift.keypadNineView);
        }
        assertEquals("9999999999", gift.amountEdit.getText().toString());
        assertFalse("over the allowance", gift.okButton.isEnabled());
    }

    /** The plain colour a word stands on. */
    public static int ground(android.graphics.drawable.Drawable drawable) {
        assertTrue("no plain colour under the word", drawable.getCurrent() instanceof android.graphics.drawable.GradientDrawable);
        return ((android.graphics.drawable.GradientDrawable) drawable.getCurrent()).getColor().getDefaultColor();
    }

    /** Whether a word of this colour reads on this ground: a contrast of 3:1 at least. */
    public static boolean reads(int ink, int ground) {
        float a = android.graphics.Color.luminance(ink), b = android.graphics.Color.luminance(ground);
        return (Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05) >= 3;
    }

    /** An intent as another screen gets it: its extras copied, as between two screens on a device, not shared. */
    static Intent delivered(Intent intent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    static void pressBack(android.app.Activity screen) {
        screen.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void aBoughtNumbersVoicemailAndMutedBlockingAreSavedAndShownAgain() {
        DTApplication app = withCredits(600);
        buyOnPayAsYouGo(app);
        assertTrue("not owned", Wait.until(() -> serviceAccount().optJSONObject("numbers") != null
                && serviceAccount().optJSONObject("numbers").has(NUMBER)));
        // Both screens kept with their lifecycles: each takes the service's answers while it is on top.
        ActivityController<TelosGaldeRiaSettingActivity> settingsScreen = Robolectric.buildActivity(TelosGaldeRiaSettingActivity.class, settingsIntent(app)).setup();
        TelosGaldeRiaSettingActivity settings = settingsScreen.get();
        Tap.scrolledTo(settings.findViewById(IdRes.private_setting_mute_layout));
        Intent muteIntent = shadowOf(settings).getNextStartedActivity();
        settingsScreen.pause().stop();
        ActivityController<GaldeRiaSettingMuteActivity> muteScreen = Robolectric.buildActivity(GaldeRiaSettingMuteActivity.class, delivered(muteIntent)).setup();
        GaldeRiaSettingMuteActivity mute = muteScreen.get();
        Tap.word(mute.getWindow().getDecorView(), app.getString(StringIds.private_phone_block_setting_all)); // blocking needs voicemail: ordered from here
        Tap.view(((CustomDialog) ShadowDialog.getLatestDialog()).getBuilder().getPositiveButtonView());
        assertTrue("no voicemail", Wait.until(() -> serviceNumber().optInt("voicemailStatus") == 1));
        assertEquals(200.0, BillingService.INSTANCE.credits(serviceAccount()), 0.001);
        String opened = mute.getString(StringIds.private_phone_dialog_voicemail_open_ok_text);
        assertTrue("the screen took no answer", Wait.until(() -> org.robolectric.shadows.ShadowToast.showedToast(opened)));
        for (int toggle : new int[] {IdRes.block_action_tootle_btn, IdRes.block_action_allow_tootle_btn}) {
            assertTrue("a toggle lies past the window's edge", Tap.whole(mute.findViewById(toggle)));
        }
        Tap.view(mute.findViewById(IdRes.block_calls_action_no_alert));
        pressBack(mute);
        muteScreen.pause().stop().destroy();
        shadowOf(settings).receiveResult(muteIntent, android.app.Activity.RESULT_OK, delivered(shadowOf(mute).getResultIntent()));
        settingsScreen.start().resume();
        pressBack(settings);
        assertTrue("not saved", Wait.until(settings::isFinishing));
        assertEquals(2, serviceNumber().optJSONObject("filterSetting").optInt("callBlockHandle"));

        TelosGaldeRiaSettingActivity again = openSettings(app);
        assertEquals(android.view.View.VISIBLE, again.voiceMailIcon.getVisibility());
        assertEquals(1, again.phoneItem.getCallBlockSetting());
        assertEquals(android.view.View.VISIBLE, again.muteStateIcon.getVisibility());
    }

    /** The voicemail screen of the bought number, opened from its settings screen, whose lifecycle is handed back. */
    static ActivityController<GaldeRiaVoiceMailActivity> openVoicemail(TelosGaldeRiaSettingActivity settings) {
        Tap.scrolledTo(settings.findViewById(IdRes.private_voice_mail_layout));
        return Robolectric.buildActivity(GaldeRiaVoiceMailActivity.class, delivered(shadowOf(settings).getNextStartedActivity())).setup();
    }

    @Test
    public void aGreetingRecordedForABoughtNumberIsUploadedAndItsSettingsShowIt() throws Exception {
        DTApplication app = withCredits(600);
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_MEDIA_AUDIO);
        buyOnPayAsYouGo(app);
        assertTrue("not owned", Wait.until(() -> serviceAccount().optJSONObject("numbers") != null
                && serviceAccount().optJSONObject("numbers").has(NUMBER)));
        ActivityController<TelosGaldeRiaSettingActivity> settingsScreen = Robolectric.buildActivity(TelosGaldeRiaSettingActivity.class, settingsIntent(app)).setup();
        TelosGaldeRiaSettingActivity settings = settingsScreen.get();
        ActivityController<GaldeRiaVoiceMailActivity> voicemailScreen = openVoicemail(settings);
        settingsScreen.pause().stop();
        GaldeRiaVoiceMailActivity voicemail = voicemailScreen.get();
        Tap.scrolledTo(voicemail.useVoicemailToggle); // ordered from here, paid with credits
        Tap.view(((CustomDialog) ShadowDialog.getLatestDialog()).getBuilder().getPositiveButtonView());
        assertTrue("no voicemail", Wait.until(() -> voicemail.item.getUseVoicemail() == 1));

        // What the microphone hears: a tone, as fast as 8000 samples a second come.
        org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] samples, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 8);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < size; i++) samples[offset + i] = (short) (8000 * Math.sin(i * 0.3));
                return size;
            }
        });
        Tap.scrolledTo(voicemail.findViewById(IdRes.private_voice_mail_use_record_layout));
        Tap.scrolledTo(voicemail.findViewById(IdRes.private_voice_mail_use_recording_img));
        assertTrue("not recording", Wait.until(() -> voicemail.recordingSeconds >= 6));
        Tap.scrolledTo(voicemail.findViewById(IdRes.private_voice_mail_use_recording_img));
        assertTrue("not recorded", Wait.until(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> BroadcastActions.RECORD_FINISHED.equals(i.getAction()))));
        Tap.scrolledTo(voicemail.recordingButtonText); // upload
        // The upload's completion, on the uploader's thread, names the address and then keeps the greeting's file under it.
        assertTrue("not uploaded", Wait.until(() -> !voicemail.item.getVoicemailId().isEmpty() && VoicemailManager.getInstance()
                .getPathFromMap(voicemail.item.getPhoneNumber(), voicemail.item.getVoicemailId()) != null));
        String address = voicemail.item.getVoicemailId();
        String greeting = VoicemailManager.getInstance().getPathFromMap(voicemail.item.getPhoneNumber(), address);
        assertArrayEquals(java.nio.file.Files.readAllBytes(new java.io.File(greeting).toPath()), StorageService.objectAt(address));

        pressBack(voicemail);
        voicemailScreen.pause().stop().destroy();
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_OK, delivered(shadowOf(voicemail).getResultIntent()));
        settingsScreen.start().resume();
        pressBack(settings);
        assertTrue("not saved", Wait.until(() -> address.equals(serviceNumber().optString("voicemailId"))));

        GaldeRiaVoiceMailActivity again = openVoicemail(openSettings(app)).get();
        assertTrue(again.recordGreetingRadio.isChecked());
        assertEquals(address, again.item.getVoicemailId());
    }
}
