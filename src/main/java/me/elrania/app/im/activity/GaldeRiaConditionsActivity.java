/*
 * Shows a screen of text that gives the conditions for keeping or activating a private phone
 * number, and lets the user close it. Two static launchers start it with either an int condition
 * type or a serialized item. onCreate reads those extras and sends a non-null item to
 * showPhoneItemTip; otherwise showConditionTip uses the type, which defaults to 1. Both paths fill
 * a resource string with prices taken from singleton managers or from the item, turn newlines into
 * br tags and render the result as HTML in conditionText. onCreate sets resources and
 * conditionText before either tip method runs, so those methods must not be called earlier.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.OrderPriceManager;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.galderia.GaldeRiaNumberManager;
import app.galderia.GaldeRiaUtil;

import me.elrania.app.im.datatype.GaldeRiaItemOfMine;

public class GaldeRiaConditionsActivity extends DTActivity {
    public TextView conditionText;
    public LinearLayout backLayout;
    public Resources resources;
    public Activity activity;
    public int conditionType;
    public GaldeRiaItemOfMine phoneItem;
    /**
     * transferGift and renewCondition are read only from the extras "TransferGiftToOfficial" and
     * "renewPhoneCondition", which neither launcher below sets, so they stay false unless the
     * starting intent adds them.
     */
    public boolean transferGift = false;
    public boolean renewCondition;

    /**
     * Puts the type under the key "conditionType"; if that extra is missing, onCreate falls back
     * to 1.
     */
    public static void startWithConditionType(Activity fromActivity, int conditionType) {
        Intent intent = new Intent(fromActivity, GaldeRiaConditionsActivity.class);
        intent.putExtra("conditionType", conditionType);
        fromActivity.startActivity(intent);
    }

    /**
     * Sends the item as a Serializable extra; when onCreate gets it back non-null, it takes
     * precedence over any condition type.
     */
    public static void startWithPhoneItem(Activity downloadWebsiteActivity, GaldeRiaItemOfMine sGaldeRiaItemOfMine) {
        Intent intent = new Intent(downloadWebsiteActivity, GaldeRiaConditionsActivity.class);
        intent.putExtra("GaldeRiaItemOfMine", sGaldeRiaItemOfMine);
        downloadWebsiteActivity.startActivity(intent);
    }

    /**
     * Maps the type to a template and its format arguments. Types 2 and 7 share the free-to-keep
     * text. Types 5 and 6 share one template, and each passes its own type to
     * GaldeRiaUtil.getNumberCount. Types 9 and 16 both use the UK template but take their prices
     * from different getters. A type with no case, such as 4 or 10, leaves the string empty, so
     * the text view is cleared.
     */
    public final void showConditionTip(int conditionType) {
        String conditionString = "";
        int price = 0;
        String country = "";
        switch (conditionType) {
            case 1:
                conditionString = resources.getString(StringIds.private_phone_us_note_cretain_tip_will_expire, GaldeRiaNumberManager.trilGiftBalance, (GaldeRiaNumberManager.getInstance().formatDaysText(14)));
                break;
            case 2:
            case 7:
                conditionString = resources.getString(StringIds.private_phone_us_note_cretain_tip_free_to_keep);
                break;
            case 3:
                price = GaldeRiaNumberManager.getInstance().getBuyWithCreditPrice();
                conditionString = resources.getString(StringIds.private_phone_us_note_cretain_tip_buy_to_keep_for_telos, price);
                break;
            case 5:
                price = GaldeRiaUtil.getNumberCount(5);
                conditionString = resources.getString(StringIds.private_phone_us_note_cretain_tip_premium_toll_free_to_keep_for_telos, price);
                break;
            case 6:
                price = GaldeRiaUtil.getNumberCount(6);
                conditionString = resources.getString(StringIds.private_phone_us_note_cretain_tip_premium_toll_free_to_keep_for_telos, price);
                break;
            case 8:
                price = OrderPriceManager.getInstance().getPriceType5();
                // The same price fills both price arguments of the template.
                conditionString = resources.getString(StringIds.private_number_ca_active_condition, price, price);
                break;
            case 9:
                price = OrderPriceManager.getInstance().getPriceType6();
                conditionString = resources.getString(StringIds.private_number_uk_active_condition, price, price);
                break;
            case 16:
                price = OrderPriceManager.getInstance().getPriceType12();
                conditionString = resources.getString(StringIds.private_number_uk_active_condition, price, price);
                break;

            // The monthly template takes the price twice plus a localized country name; for
            // example, case 13 passes getPriceType8 and the russian string.
            case 13:
                price = OrderPriceManager.getInstance().getPriceType8();
                country = resources.getString(StringIds.russian);
                conditionString = resources.getString(StringIds.monthly_private_number_active_condition, price, price, country);
                break;
            case 14:
                price = OrderPriceManager.getInstance().getPriceType9();
                country = resources.getString(StringIds.spain);
                conditionString = resources.getString(StringIds.monthly_private_number_active_condition, price, price, country);
                break;
            case 12:
                price = OrderPriceManager.getInstance().getPriceType10();
                country = resources.getString(StringIds.netherlands);
                conditionString = resources.getString(StringIds.monthly_private_number_active_condition, price, price, country);
                break;
            case 11:
                price = OrderPriceManager.getInstance().getPriceType11();
                country = resources.getString(StringIds.belgium);
                conditionString = resources.getString(StringIds.monthly_private_number_active_condition, price, price, country);
                break;
            case 15:
                price = OrderPriceManager.getInstance().getPriceType7();
                country = resources.getString(StringIds.sweden);
                conditionString = resources.getString(StringIds.monthly_private_number_active_condition, price, price, country);
                break;
        }
        // Line breaks become <br> so they survive Html.fromHtml
        String tipString = conditionString.replaceAll("\n", "<br>");
        // Html.fromHtml parses the markup in the string, so the br tags and any tags inside the
        // translated text are rendered rather than shown literally.
        conditionText.setText(Html.fromHtml(tipString));
    }

    /**
     * Picks the text from the item's pay type and order price. Pay types other than 2, 3, 5, 6 and
     * 7 leave the string empty.
     */
    public final void showPhoneItemTip(GaldeRiaItemOfMine sPhoneItem) {
        String conditionString = "";
        String tipString = "";
        int payType = sPhoneItem.getPayType();
        int price = sPhoneItem.getOrderPrice();
        // For pay type 3, transferGift switches from the free-to-keep text to the priced template
        // that uses the order price.
        if (payType == 3) {
            if (transferGift) {
                conditionString = resources.getString(StringIds.private_phone_us_note_cretain_tip_premium_toll_free_to_keep_for_telos, price);
            } else {
                conditionString = resources.getString(StringIds.private_phone_us_note_cretain_tip_free_to_keep);
            }

        } else if (payType == 6) {
            conditionString = resources.getString(StringIds.private_phone_us_note_cretain_tip_premium_toll_free_to_keep_for_telos, price);
        } else if (payType == 5) {
            // When renewCondition is set, the order price is replaced by
            // GaldeRiaUtil.getPurchasableCount for this pay type, which here is always 5.
            if (renewCondition) {
                price = GaldeRiaUtil.getPurchasableCount(sPhoneItem.getPayType());
            }
            conditionString = resources.getString(StringIds.private_phone_us_note_cretain_tip_premium_toll_free_to_keep_for_telos, price);
        } else if (payType == 2) {
            // A null package service id becomes "" so the type lookup always gets a string.
            String packageId = sPhoneItem.getPackageServiceId() != null ? sPhoneItem.getPackageServiceId() : "";
            // The package id decides which kind of monthly number this is
            int typeCode = GaldeRiaNumberManager.getInstance().getPhoneTypeForPackageId(packageId);
            if (typeCode == 2) {
                conditionString = resources.getString(StringIds.private_number_ca_active_condition, price, price);
            } else if (typeCode == 3 || typeCode == 10) {
                conditionString = resources.getString(StringIds.private_number_uk_active_condition, price, price);
            } else if (typeCode == 1) {
                conditionString = resources.getString(StringIds.private_phone_us_note_cretain_tip_premium_toll_free_to_keep_for_telos, price);
            } else {
                String countryCode = GaldeRiaNumberManager.getInstance().getCountryNameForType(typeCode);
                conditionString = resources.getString(StringIds.monthly_private_number_active_condition, price, price, countryCode);
            }
        } else if (payType == 7) {
            conditionString = resources.getString(StringIds.private_phone_us_note_cretain_tip_free_to_keep);
        }

        tipString = conditionString.replaceAll("\n", "<br>");
        conditionText.setText(Html.fromHtml(tipString));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_private_phone_conditions);
        // The activity is kept in a field so the anonymous click listener can finish this screen.
        activity = this;
        resources = this.getResources();
        conditionText = (TextView) findViewById(IdRes.private_phone_condition_1);
        backLayout = (LinearLayout) findViewById(IdRes.private_phone_conditions_back);
        Intent intent = getIntent();
        // finish() only schedules the close, so the method keeps running with conditionType 0 and
        // a null item; showConditionTip(0) then matches no case and sets empty text.
        if (intent != null) {
            conditionType = intent.getIntExtra("conditionType", 1);
            phoneItem = (GaldeRiaItemOfMine) intent.getSerializableExtra("GaldeRiaItemOfMine");
            transferGift = intent.getBooleanExtra("TransferGiftToOfficial", false);
            renewCondition = intent.getBooleanExtra("renewPhoneCondition", false);
        } else {
            finish();
        }
        // The item path wins whenever the serialized item is present, even if a condition type was
        // also sent.
        if (phoneItem != null) {
            showPhoneItemTip(phoneItem);
        } else {
            showConditionTip(conditionType);
        }

        // Tapping the back layout closes the screen and returns to whichever activity started it.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();

            }
        });
    }

}
