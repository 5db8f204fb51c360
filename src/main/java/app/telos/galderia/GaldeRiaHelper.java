/*
 * Static entry points that the phone-number screens use to query a replaceable service delegate,
 * pick a caller id, show credit and failure dialogs, send plan-change commands, and launch the
 * number, plan, credits and watch screens. Each call that goes to the delegate checks the public
 * static delegate field first and falls back to a fixed value when it is null. Purchase results
 * come back through handleCouponPurchaseResult and handlePayAsYouGoResult. There, a successful
 * 1001 request fetches the private number list and yields a purchasing flag that the caller must
 * keep and pass back in. A later 1102 request then routes to the setup, manager or settings
 * screen. Intent targets and extra keys are mutable statics, read each time an intent is built.
 */
package app.telos.galderia;

import app.telos.plan.TelosPhoneService;
import me.telos.app.im.module.plan.ChoosePlanActivity;
import me.telos.app.im.module.credit.PurchaseCreditsActivity;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.analytics.AnalyticsLogger;
import app.core.AppInfo;
import app.core.ContactDataMgr;
import app.dialog.MenuDialogs;
import app.dialog2.CustomDialog;
import app.phone.model.PhoneItemSlot;
import app.purchase.request.ChangePlanCmd;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.resources.StyleRes;
import app.galderia.GaldeRiaDataManager;
import app.galderia.GaldeRiaNumberManager;
import app.telos.plan.PlanDao;
import app.telos.restcall.RestCallManager;
import app.util.CallerIdSettingsHelper;
import app.util.CallerIdStore;
import app.util.GaldeRiaConverter;
import app.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;

import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.activity.GaldeRiaGetActivity;
import me.elrania.app.im.activity.GaldeRiaMgrGetActivity;
import me.elrania.app.im.datatype.DTGetPrivateNumberListCmd;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.telos.model.Coupon;
import me.elrania.app.im.telos.model.PhoneNumberPlan;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.telos.app.im.module.phone.TelosGaldeRiaActivity;
import me.telos.app.im.module.phone.TelosGaldeRiaSettingActivity;
import me.syvovik.app.im.datatype.DTOrderPrivateNumberResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.elrania.app.im.datatype.GaldeRiaInfoCanApply;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

public class GaldeRiaHelper {
    /**
     * Every delegate-backed method below checks this field for null first. Setting it to null
     * makes them return their fixed fallback (true, false or null, depending on the method) or do
     * nothing, instead of throwing.
     */
    public static TelosService delegate = new TelosPhoneService();

    /**
     * These targets are mutable statics, so each intent built below follows whatever class they
     * hold at call time; the number's plan screen is ChoosePlanActivity, the credits page
     * PurchaseCreditsActivity (it reads the credits, name and action extras), the secretary's
     * MainElrania until reassigned.
     */
    public static Class<?> galdeRiaActivityClass = ChoosePlanActivity.class;
    public static Class<?> secretaryWatchClass = MainElrania.class;
    public static Class<?> creditsActivityClass = PurchaseCreditsActivity.class;
    /**
     * These extra keys are shared by the intents built below. Changing one changes every intent
     * that uses it, so the receiving screen must read the same key.
     */
    public static String actionExtraKey = "jsonAction";
    public static String creditTypeExtraKey = "Credit";
    public static String creditsExtraKey = "credits";
    public static String nameExtraKey = "name";
    public static String paypalPendingExtraKey = "paypal_pending";
    public static Class<?> mainActivityClass = MainElrania.class;
    /**
     * getFragment returns this when it is non-null.
     */
    public static Fragment fragment;
    public static Class<?> unusedClass;
    public static Class<?> pendingClass;

    /**
     * Returns the delegate's hasPendingOrder answer; with no delegate it answers true.
     */
    public static boolean isFeatureEnabled() {
        TelosService svc = delegate;
        if (svc != null) {
            return svc.hasPendingOrder();
        }
        return true;
    }

    /**
     * With no delegate every number counts as allowed.
     */
    public static boolean isNumberAllowed(String number) {
        if (delegate != null) {
            return delegate.isNumberAvailable(number);
        }
        return true;
    }

    /**
     * Needs both a delegate and its isSupported answer, so a null delegate gives false, unlike the
     * two checks above, which default to true.
     */
    public static boolean isDelegateAvailable() {
        return delegate != null && delegate.isSupported();
    }

    public static boolean isNoDisturbEnabled(String number) {

        // The owned number's item stores its filter setting as JSON. Only a useNoDisturb value of
        // exactly 1 counts, and a missing key reads as 0 through optInt. A number without an item,
        // or a setting that fails to parse, gives false.
        GaldeRiaDataManager dataMgr = GaldeRiaDataManager.getInstance();
        GaldeRiaItemOfMine item = dataMgr.findItemByPhoneNumber(number);
        if (item != null) {
            String setting = item.getFilterSetting();
            try {
                JSONObject object = new JSONObject(setting);
                int filterSetting = object.optInt("useNoDisturb");
                return filterSetting == 1;
            } catch (Exception ignore) {
            }
        }
        return false;
    }

    public static void showChangeNumberFailure(DTActivity context) {
        // The pending wait dialog is cancelled before the toast, so the wait indicator does not
        // stay up after the failure.
        context.cancelPendingDialog();
        ToastUtil.showToast(context, StringIds.telos_change_number_fail);
    }

    public static void showUnavailableDialog(DTActivity activity, final GaldeRiaInfoCanApply phoneInfoCanApply, int errorCode) {
        // phoneInfoCanApply is read only for error 630, which swaps the generic purchase-failure
        // text for the unavailable text naming the formatted number. Any other code, 0 included,
        // keeps the generic text. So the 60-second timeout in purchaseWithCouponOrPlan, which
        // passes 0, shows the generic message.
        activity.cancelPendingDialog();
        String dialogContent = activity.getString(StringIds.pay_as_you_go_purchase_fail);
        if(errorCode == 630){
            dialogContent = activity.getString(StringIds.private_phone_dialog_unavailable_text, DtUtil.getFormatedPhoneNumber(phoneInfoCanApply.phoneNumber));
        }
        CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getString(StringIds.private_phone_dialog_unavailable), dialogContent, null,
                activity.getString(StringIds.ok)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    public static void startPurchase(int i, GaldeRiaInfoCanApply phoneInfoCanApply, GaldeRiaItemOfMine myGalderiaItem, boolean isTollFreeNumber, Object ddlParentPlan, int isChangeNumber) {
        startPurchaseWithCoupon(i, phoneInfoCanApply, myGalderiaItem, isTollFreeNumber, ddlParentPlan, isChangeNumber, null);
    }

    public static void startPurchaseWithCoupon(int i, GaldeRiaInfoCanApply phoneInfoCanApply, GaldeRiaItemOfMine myGalderiaItem, boolean isTollFreeNumber, Object ddlParentPlan, int isChangeNumber, Coupon coupon) {
        // With no delegate the purchase request is dropped without any error or feedback.
        if (delegate != null) {
            delegate.submitApply(i, phoneInfoCanApply, myGalderiaItem, isTollFreeNumber, ddlParentPlan, isChangeNumber, coupon);
        }
    }

    public static PhoneNumberPlan getPlanForNumber(String phoneNumber) {
        return delegate != null ? delegate.getPlan(phoneNumber) : null;
    }

    public static void refreshPlans() {
        if (delegate != null) {
            delegate.refresh();
        }
    }

    public static void refreshCredits() {
        if (delegate != null) {
            // Credits map to the delegate's reset, not refresh; with no delegate nothing happens.
            delegate.reset();
        }
    }

    /**
     * Builds, shows and returns a bottom sheet listing options. Picking a row reports its index to
     * listener and then dismisses. The cancel view carries the dialog as its tag, so cancelOnClick
     * can find and dismiss it.
     */
    public static Dialog createCallerIdMenuDialog(Context context, final String[] options, final String defaultValue, final MenuDialogs.MenuSelectListener listener, View.OnClickListener cancelOnClick) {
        final Dialog myDialog = new Dialog(context, StyleRes.MMTheme_DataSheet);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout)inflater.inflate(LayoutRes2.alert_dialog_menu_layout_callerid_telos, null);

        TextView cancel = (TextView)layout.findViewById(IdRes.popup_cancel);
        // The tag is how a shared cancel listener reaches this dialog; the cancel handler in
        // showCallerIdSelectDialog casts the view's tag back to Dialog.
        cancel.setTag(myDialog);
        cancel.setOnClickListener(cancelOnClick);

        TextView connectionFeeDescView = (TextView) layout.findViewById(IdRes.popup_connection_fee);

        // A minimum width far larger than any screen makes the layout stretch to the widest size
        // the window allows.
        layout.setMinimumWidth(10000);

        final ListView content = (ListView)layout.findViewById(IdRes.content_list);

        // In showCallerIdSelectDialog, defaultValue is the dialled number, so the country checked
        // by isPlanSupported comes from that number.
        String countryIso = GaldeRiaNumberManager.getInstance().getCountryIsoByCode(defaultValue);
        boolean isSupportPlan = isPlanSupported(countryIso);

        CallerIdSelectAdapter adapter = new CallerIdSelectAdapter(context, options, defaultValue, isSupportPlan
                , connectionFeeDescView);

        content.setAdapter(adapter);
        content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // The listener runs before the dismissal, so the choice is stored even though the
                // dialog closes right after.
                listener.onItemSelected(index);
                myDialog.dismiss();
                content.requestFocus();
            }
        });
        // The window is anchored to the bottom with no horizontal offset, and these attributes are
        // applied before the content is set and the dialog is shown.
        Window theWindow = myDialog.getWindow();
        WindowManager.LayoutParams lp = theWindow.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        myDialog.onWindowAttributesChanged(lp);
        myDialog.setContentView(layout);
        myDialog.show();
        return myDialog;
    }

    /**
     * Returns true when the caller id is settled at once. It returns false when a choice is
     * pending in the sheet or when activity is null; in those cases nothing is saved yet.
     */
    public static boolean showCallerIdSelectDialog(final Activity activity, final String[] options, final String phoneNumber,
                                            final ContactListItemModel contactModel, final String callBackNumber, final int type) {
        TZLog.d("Telos", "showCallerIdSelectDialog:: phoneNumber="+phoneNumber+", numberList="+options+", callBackNumber="+callBackNumber);
        //without number options (or when muted) the caller id is set to anonymous.
        if (options.length == 0 || AppInfo.getInstance().getMuted()) {
            CallerIdSettingsHelper.saveCallerId(phoneNumber, "anonymous");
            CallerIdSettingsHelper.notifyCallerIdChanged(activity,phoneNumber,contactModel, callBackNumber, type);
            return true;
        }

        // A single option needs no prompt, so it becomes the caller id directly.
        if(options.length == 1){
            CallerIdSettingsHelper.saveCallerId(phoneNumber, options[0]);
            CallerIdSettingsHelper.notifyCallerIdChanged(activity,phoneNumber,contactModel, callBackNumber, type);
            return true;
        }
        if (activity != null) {
            //add anonymous call to list
            final String []menuItems = new String[options.length+1];
            // The options keep their indexes, so index n maps to options[n], and the extra last
            // slot is the anonymous row. For example, with two options menuItems has three
            // entries, and index 2 means anonymous.
            System.arraycopy(options, 0, menuItems, 0, options.length);
            menuItems[options.length] = activity.getString(StringIds.callerid_setting_contact_anonymous_call);
            AnalyticsLogger.getInstance().logEventFull("callid_setting", "callerid_show_select_dialog", null, 0);
            Dialog dialog = createCallerIdMenuDialog(activity,
                    menuItems, phoneNumber,
                    new MenuDialogs.MenuSelectListener() {
                        @Override
                        public void onItemSelected(int index) {
                            if(index != menuItems.length - 1){
                                // The choice is stored per contact when the dialled number matches
                                // contacts by MD5, first as given and then with its country code
                                // stripped. For example, a number starting with code 44 is retried
                                // without those two leading digits. Each matching contact id gets
                                // the choice; with no match, it is saved against the number
                                // itself.
                                ArrayList<Integer> contactIdList = ContactDataMgr.getInstance().findContactIdsByMd5(DtUtil.md5HexDigest(phoneNumber));
                                if (contactIdList == null || contactIdList.size() == 0) {
                                    String countryCode = DtUtil.getCountryCodeByPhoneNumber(phoneNumber);
                                    String phoneNumberStripped = phoneNumber.substring(countryCode.length());
                                    contactIdList = ContactDataMgr.getInstance().findContactIdsByMd5(DtUtil.md5HexDigest(phoneNumberStripped));
                                }

                                if (contactIdList != null && contactIdList.size() > 0) {
                                    for (Integer contactId: contactIdList) {
                                        CallerIdStore.putCallerId(String.valueOf(contactId), menuItems[index]);
                                    }
                                } else {
                                    CallerIdSettingsHelper.saveCallerId(phoneNumber, menuItems[index]);
                                }
                            }else {
                                // The anonymous row is always saved by number, never per contact.
                                CallerIdSettingsHelper.saveCallerId(phoneNumber,"anonymous");
                            }
                            // notifyCallerIdChanged runs after the store is written, in both
                            // branches.
                            CallerIdSettingsHelper.notifyCallerIdChanged(activity,phoneNumber,contactModel, callBackNumber, type);
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Cancel only logs and dismisses: nothing is saved and
                            // notifyCallerIdChanged is not called.
                            AnalyticsLogger.getInstance().logEvent("callid_setting", "callerid_select_user_cancel");
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.dismiss();
                        }
                    }
            );
            // A back-key press is logged like the cancel button. Returning false leaves the
            // dialog's own back handling in place.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    if (i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        AnalyticsLogger.getInstance().logEvent("callid_setting", "callerid_select_user_cancel");
                    }
                    return false;
                }
            });
        }

        return false;
    }

    /**
     * Both buttons dismiss first. One opens the watch screen with adType -1 and no key; the other
     * opens the credits page with credit type 0 and the other extras null.
     */
    public static void showCreditsDialog(final Activity activity) {
        CustomDialog.createWithNoteAndTwoButtons(activity,
                activity.getString(StringIds.telos_get_credits),
                activity.getString(StringIds.telos_credit_hint),
                null,
                activity.getString(StringIds.telos_earn_free_credits),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openSecretaryWatch(activity, -1, null);
                    }
                }, activity.getString(StringIds.telos_purchase_credits), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openCreditsPage(activity, null, 0, null, null);
                    }
                }
        );
    }

    /**
     * Uses the same two buttons as showCreditsDialog, with currentBalance as the note text, and
     * returns the dialog to the caller.
     */
    public static CustomDialog createLowBalanceDialog(final Activity activity, String currentBalance) {
        return CustomDialog.createWithNoteAndTwoButtons(activity,
                activity.getString(StringIds.private_phone_buy_low_balance),
                currentBalance,
                null,
                activity.getString(StringIds.telos_earn_free_credits)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openSecretaryWatch(activity, -1, null);
                    }
                }, activity.getString(StringIds.telos_purchase_credits), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openCreditsPage(activity, null, 0, null, null);
                    }
                }
        );
    }

    /**
     * Create low balance dialog with analytics tracking for remove ads and change number
     * @param activity The activity context
     * @param currentBalance Current credit balance description
     * @param featureType Feature type: 1=change number, 2=remove ads
     * @return CustomDialog instance
     */
    public static CustomDialog createLowBalanceDialogWithTracking(final Activity activity, String currentBalance, final int featureType) {
        return CustomDialog.createWithNoteAndTwoButtons(activity,
                activity.getString(StringIds.private_phone_buy_low_balance),
                currentBalance,
                null,
                activity.getString(StringIds.telos_earn_free_credits)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Feature types other than 1 and 2 log nothing but still navigate.
                        if (featureType == 1) {
                            AnalyticsLogger.getInstance().logEvent("change_number", "change_number_low_balance_goto_earn_free");
                        } else if (featureType == 2) {
                            AnalyticsLogger.getInstance().logEvent("remove_ads", "remove_ads_low_balance_goto_earn_free");
                        }
                        dialog.dismiss();
                        openSecretaryWatch(activity, -1, null);
                    }
                }, activity.getString(StringIds.telos_purchase_credits), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (featureType == 1) {
                            AnalyticsLogger.getInstance().logEvent("change_number", "change_number_low_balance_goto_purchase");
                        } else if (featureType == 2) {
                            AnalyticsLogger.getInstance().logEvent("remove_ads", "remove_ads_low_balance_goto_purchase");
                        }
                        dialog.dismiss();
                        openCreditsPage(activity, null, 0, null, null);
                    }
                }
        );
    }

    public static void showPurchaseFailure(DTActivity activity,
                                           GaldeRiaInfoCanApply apply, int errCode) {
        showUnavailableDialog(activity, apply, errCode);
    }

    public static void openPhoneSetup(DTActivity activity,
                                      GaldeRiaInfoCanApply private1) {
        // The activity is finished inside openPhoneNumberManager.
        openPhoneNumberManager(activity, private1);
    }

    public static void openPhoneSettings(DTActivity activity,
                                         GaldeRiaItemOfMine myGalderiaItem,
                                         PhoneNumberPlan planForPhoneNumber) {
        openPhoneSettingsOrList(activity, myGalderiaItem, planForPhoneNumber);
    }

    /**
     * Shows a wait dialog whose timeout toasts the failure, then sends one ChangePlanCmd built
     * from both plans. Unlike changePlanSimple, it also sets the payment method, the currency, the
     * new receipt and a fixed developer payload. The outcome is not awaited here.
     */
    public static void changePlanWithPayment(final DTActivity activity,
                                             PhoneNumberPlan fromPlan,
                                             PhoneNumberPlan toPlan,
                                             String receipt,
                                             String countryCode) {
        activity.showDialogWithCallback(StringIds.plan_chang_ing, new DTActivity.TimeoutListener() {
            @Override
            public void onTimeout() {
                ToastUtil.showToast(activity, StringIds.plan_change_fail);
            }
        });
        ChangePlanCmd cmd = new ChangePlanCmd(3);
        cmd.privateNumber = fromPlan.getPhoneNumber();
        cmd.currentPlanType = fromPlan.getType();
        cmd.currentUserCallPlanId = fromPlan.getPlanId();
        // planId takes the current plan's product id, while currentUserCallPlanId takes its plan
        // id.
        cmd.planId = fromPlan.getProductId();
        cmd.currentReceipt = fromPlan.getSubscriptionReceipt();

        cmd.planType = toPlan.getType();
        cmd.planIdName = toPlan.getProductId();
        // The target's paying product id is used here, whereas changePlanSimple reuses the plain
        // product id.
        cmd.paymentMethodPlanId = toPlan.getPayProductId();
        cmd.paymentMethod = 2;
        cmd.isoCountryCode = countryCode;
        String currency = toPlan.getCurrency();
        cmd.currency = currency;
        cmd.subscriptionReceipt = receipt;
        cmd.developerPayload = "GOOGLE_PLAY_PAYLOAD";

        RestCallManager.getInstance().sendCallbackSetting(cmd);
    }

    /**
     * Differs from changePlanWithPayment in the command's constructor argument and in using the
     * target's product id as the payment plan id. It also sets no payment method, currency,
     * receipt or payload.
     */
    public static void changePlanSimple(final DTActivity activity,
                                        PhoneNumberPlan fromPlan,
                                        PhoneNumberPlan toPlan,
                                        String countryCode) {
        activity.showDialogWithCallback(StringIds.plan_chang_ing, new DTActivity.TimeoutListener() {
            @Override
            public void onTimeout() {
                ToastUtil.showToast(activity, StringIds.plan_change_fail);
            }
        });
        ChangePlanCmd cmd = new ChangePlanCmd(1);
        cmd.privateNumber = fromPlan.getPhoneNumber();
        cmd.currentPlanType = fromPlan.getType();
        cmd.currentUserCallPlanId = fromPlan.getPlanId();
        cmd.planId = fromPlan.getProductId();
        cmd.currentReceipt = fromPlan.getSubscriptionReceipt();

        cmd.planType = toPlan.getType();
        cmd.planIdName = toPlan.getProductId();
        cmd.paymentMethodPlanId = toPlan.getProductId();
        cmd.isoCountryCode = countryCode;

        RestCallManager.getInstance().sendCallbackSetting(cmd);
    }

    public static boolean hasValidCoupon(Coupon coupon) {
        // A coupon counts only when it has a non-empty id; null and an empty id both give false.
        return coupon != null && !TextUtils.isEmpty(coupon.couponId);
    }

    public static Intent createSecretaryWatchIntent(Context context, int adType, String secretaryWatch) {
        // Uses the same target and extras as openSecretaryWatchInTask, but returns the intent
        // instead of starting it.
        Intent intent = new Intent(context, secretaryWatchClass);

        intent.putExtra("adType", adType);
        intent.putExtra("secretary_watch", secretaryWatch);
        return intent;
    }


    public static boolean isPlanSupported(String countryCode) {
        if (delegate != null) {
            // The country code is passed to isValidNumber; with no delegate the plan counts as
            // unsupported.
            return delegate.isValidNumber(countryCode);
        }
        return false;
    }

    /**
     * With no delegate the formatted price is null, so callers must handle a missing string.
     */
    public static String formatPlanPrice(Context context, float usd, String currency) {
        if (delegate != null) {
            return delegate.formatRate(context, usd, currency);
        }
        return null;
    }

    public static Intent createGaldeRiaIntent(Context context, String curCredits, String name, boolean hasPaypalPending, int flags) {
        if (context != null) {
            // Despite the method name, the intent targets the credits screen. A null context
            // returns null instead of an intent.
            Intent intent = new Intent(context, creditsActivityClass);

            // Empty strings and null are both left out, so the extra is absent rather than blank.
            if (!TextUtils.isEmpty(curCredits)) {
                intent.putExtra(creditsExtraKey, curCredits);
            }

            if (!TextUtils.isEmpty(name)) {
                intent.putExtra(nameExtraKey, name);
            }

            if (hasPaypalPending) {
                // The pending extra stores its own key string as its value.
                intent.putExtra(paypalPendingExtraKey, paypalPendingExtraKey);
            }

            // Only a positive flags value replaces the intent's flags; 0 or a negative value keeps
            // the defaults.
            if (flags > 0) {
                intent.setFlags(flags);
            }
            return intent;
        }
        return null;
    }

    public static String getPlanDisplayName(Context context, String planName) {
        // planName must not be null, because a switch on a String calls its hashCode. Only these
        // six exact English names are localized; any other name, including a different case, is
        // returned unchanged.
        switch (planName) {
            case "U.S. & Canada Calling & Texts":
                return context.getString(StringIds.telos_plan_name_us_unlimited_plan);
            case "20 Texts & Pay Per Minute":
                return context.getString(StringIds.telos_plan_name_20_texts);
            case "50 Texts & Pay Per Minute":
                return context.getString(StringIds.telos_plan_name_50_texts);
            case "50 Texts & 50 Minutes":
                return context.getString(StringIds.telos_plan_name_50_texts_50_minutes);
            case "100 Texts & 100 Minutes":
                return context.getString(StringIds.telos_plan_name_100_texts_100_minutes);
            case "200 Texts & 200 Minutes":
                return context.getString(StringIds.telos_plan_name_200_texts_200_minutes);
            default:
                break;
        }
        return planName;
    }

    /**
     * While the field is null, each call creates a new fragment, so two calls never return the
     * same instance.
     */
    public static Fragment getFragment() {
        // nothing sets fragment: the More tab's private-number panel is the module's own fragment
        return fragment != null ? fragment : new me.telos.app.im.module.phone.GaldeRiaFragment();
    }

    public static void startGaldeRiaActivity(Activity activity, int entry, GaldeRiaInfoCanApply myGaldeRia, Serializable ddlParentPlan, boolean isTollFree, boolean isFromSearch) {

        if (activity != null) {
            Intent intent = new Intent(activity, galdeRiaActivityClass);
            intent.putExtra("entry", entry);
            intent.putExtra("phone", myGaldeRia);
            intent.putExtra("is_premium", isTollFree);
            intent.putExtra("is_tollfree", isFromSearch);
            intent.putExtra("current_plan", ddlParentPlan);
            activity.startActivity(intent);
        }

    }

    public static void startGaldeRiaSimple(Activity activity, int entry, GaldeRiaInfoCanApply phoneInfo, boolean isPremium, boolean isTollFree) {
        // With ddlParentPlan null, isPremium lands in the is_premium extra and isTollFree in
        // is_tollfree, through startGaldeRiaActivity's isTollFree and isFromSearch parameters.
        startGaldeRiaActivity(activity, entry, phoneInfo, null, isPremium, isTollFree);
    }

    public static void openGaldeRiaFromMine(Activity activity, GaldeRiaItemOfMine phone) {
        // Copies the owned number's fields into a new apply record, resolves the ISO code from the
        // item, and opens the number screen at entry 1.
        GaldeRiaInfoCanApply phoneInfoCanApply = new GaldeRiaInfoCanApply();
        phoneInfoCanApply.countryCode = phone.countryCode;
        phoneInfoCanApply.areaCode = phone.areaCode;
        phoneInfoCanApply.phoneNumber = phone.phoneNumber;
        phoneInfoCanApply.providerId = phone.providerId;
        phoneInfoCanApply.packageServiceId = phone.packageServiceId;
        String isoCountryCode = GaldeRiaConverter.resolveIsoCountryCode(phone);
        phoneInfoCanApply.isoCountryCode = isoCountryCode;


        // Pay type 5 is passed as premium and 6 as toll free; any other pay type sets neither
        // flag.
        startGaldeRiaSimple(activity, 1, phoneInfoCanApply, phone.getPayType() == 5, phone.getPayType() == 6);
    }

    public static void purchaseWithCouponOrPlan(final DTActivity activity, final GaldeRiaInfoCanApply phoneInfo, boolean isPremium, boolean isTollFree) {

        // Premium takes priority when both flags are set: (true, true) gives 2, (false, true)
        // gives 3, and (false, false) gives 1.
        int numberType = isPremium ? 2 : (isTollFree ? 3 : 1);
        Coupon coupon = PlanDao.getCouponByCountryAndType(phoneInfo.isoCountryCode, numberType);
        // With a usable coupon, the purchase is sent at once with a temporary plan that holds only
        // the coupon's call plan id. The wait dialog shows the generic failure after 60 000 ms.
        // Without a coupon, the number screen opens at entry 1.
        if (hasValidCoupon(coupon)) {
            PhoneNumberPlan tempPlan = new PhoneNumberPlan();
            tempPlan.setPlanId(coupon.callPlanId);
            activity.showTimedDialogSimple(60 * 1000, StringIds.wait, new DTActivity.TimeoutListener() {
                @Override
                public void onTimeout() {
                    showPurchaseFailure(activity, phoneInfo, 0);
                }
            });
            AnalyticsLogger.getInstance().logEventFull("purchase_plan", "purchase_plan_buy_with_coupon_start", GaldeRiaConverter.getIsoCountryCode(phoneInfo), 0);
            // The toll-free argument is true for premium numbers too, since either flag sets it.
            startPurchaseWithCoupon(4, phoneInfo, null, isPremium || isTollFree, tempPlan, 23, coupon);

        } else {
            startGaldeRiaSimple(activity, 1, phoneInfo, isPremium, isTollFree);
        }
    }

    public static void launchSecretaryWatch(Context context, int adType, String turnPointKey) {
        openSecretaryWatch(context, adType, turnPointKey);
    }

    public static void openSecretaryWatch(Context context, int adType, String turnPointKey) {
        openSecretaryWatchInTask(context, adType, turnPointKey, false);
    }

    public static void openSecretaryWatchInTask(Context context, int adType, String turnPointKey, boolean inNewTask) {
        if (context != null) {
            Intent intent = new Intent(context, secretaryWatchClass);
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            // openSecretaryWatch passes false, so the context it receives should be an Activity.
            if(inNewTask) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("adType", adType);
            intent.putExtra("secretary_watch", turnPointKey);
            context.startActivity(intent);
        }
    }
    /**
     * The plans of the user's numbers are shown on the number list screen, which opens over the
     * activity (the activity stays open).
     */
    public static void showPlanDialog(DTActivity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, TelosGaldeRiaActivity.class));
        }
    }

    public static void openGaldeRiaGet(Activity activity, int requestCode) {
        // The result reaches the caller's onActivityResult under requestCode.
        activity.startActivityForResult(new Intent(activity, GaldeRiaGetActivity.class), requestCode);
    }

    public static void openPhoneNumberManager(DTActivity activity, GaldeRiaInfoCanApply phoneInfo) {
        // The caller is finished right after the launch, so the manager screen takes its place.
        GaldeRiaMgrGetActivity.launch(activity, phoneInfo, phoneInfo.phoneNumber);
        activity.finish();
    }

    public static void openPhoneSettingsOrList(DTActivity activity, GaldeRiaItemOfMine myGalderiaItem, PhoneNumberPlan planForPhoneNumber) {

        // If either argument is null, the user goes to the number list instead of one number's
        // settings. The caller is finished in both cases.
        if (myGalderiaItem == null || planForPhoneNumber == null) {
            activity.startActivity(new Intent(activity, TelosGaldeRiaActivity.class));
        } else {
            TelosGaldeRiaSettingActivity.startSettingActivity(activity, myGalderiaItem, planForPhoneNumber);
        }
        activity.finish();
    }

    /** The credits page, with no action or name: creditType -1 and no needed credits for the page itself. */
    public static void openGetCredits(Context context, int creditType, String needCredits) {
        // creditType and needCredits pass through unchanged, while the action and name extras are
        // set to null.
        openCreditsPage(context, null, creditType, needCredits, null);
    }

    public static void openCreditsPage(Context context, final String action, final int creditType, final String needCredits, String name) {
        if (context != null) {
            Intent intent = new Intent(context, creditsActivityClass);
            // Every extra is put even when null, unlike createGaldeRiaIntent, which leaves empty
            // values out.
            intent.putExtra(actionExtraKey, action);
            intent.putExtra(creditTypeExtraKey, creditType);
            intent.putExtra(creditsExtraKey, needCredits);
            intent.putExtra(nameExtraKey, name);
            context.startActivity(intent);
        }
    }

    public static void openMainActivity(Activity activity ) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, mainActivityClass));
        }
    }

    /**
     * Returns the new purchasing state. isPurchasing is a plain parameter, so the caller must
     * store the result and pass it back on the next call. The 1102 branch acts only when true is
     * passed in.
     */
    public static boolean handleCouponPurchaseResult(int requestId, Object data, final DTActivity activity, boolean isChangeNumberFlow, boolean isPurchasing, final GaldeRiaInfoCanApply phoneInfoCanApply) {
        switch (requestId) {
            case 1001: {
                DTOrderPrivateNumberResponse response = (DTOrderPrivateNumberResponse) data;
                // In the change-number flow, a missing response counts as a failure with code 0.
                // Success posts a CallRateInfo of kind 2 carrying the new number, shows a toast
                // and finishes the activity. On either outcome the flag is cleared, so a later
                // 1102 does nothing.
                if (isChangeNumberFlow) {
                    int errorCode = 0;
                    if (response != null) {
                        errorCode = response.getErrCode();
                    }
                    if (response != null && errorCode == 0) {
                        AnalyticsLogger.getInstance().logEvent("change_number", "change_number_success");
                        CallRateInfo callRate = new CallRateInfo(2);
                        callRate.setDescription(response.getPhoneNumber());
                        org.greenrobot.eventbus.EventBus.getDefault().post(callRate);
                        ToastUtil.showToast(activity, StringIds.telos_change_number_success);
                        activity.finish();
                    } else {
                        if (response == null) {
                            errorCode = 0;
                        } else {
                            errorCode = response.getErrCode();
                        }
                        AnalyticsLogger.getInstance().logEventFull("change_number", "change_number_fail", String.valueOf(errorCode), 0);
                        showChangeNumberFailure(activity);
                    }


                    isPurchasing = false;
                } else {
                    // Outside the change-number flow, success fetches the private number list and
                    // sets the flag. Failure shows the unavailable dialog for its error code and
                    // clears the flag.
                    int errorCode = response.getErrCode();
                    if (errorCode == 0) {
                        AnalyticsLogger.getInstance().logEvent("purchase_plan", "purchase_plan_buy_with_coupon_success");
                        DTGetPrivateNumberListCmd cmd = new DTGetPrivateNumberListCmd();
                        TpClient.getInstance().GetPrivateNumberList(cmd);
                        isPurchasing = true;
                    } else {
                        AnalyticsLogger.getInstance().logEventFull("purchase_plan", "purchase_plan_buy_with_coupon_fail", String.valueOf(errorCode), errorCode);
                        showUnavailableDialog(activity, phoneInfoCanApply, errorCode);
                        isPurchasing = false;
                    }

                }
                break;
            }
            case 1102:
                if (isPurchasing) {
                    if (data != null && data instanceof DTRestCallBase && ((DTRestCallBase) data).getErrCode() == 0) {
                        // The owned item is looked up now, but its plan is read only inside the
                        // delayed task. That task runs 1 500 ms later on the looper of the calling
                        // thread. A missing item or plan falls back to openPhoneSetup, which also
                        // finishes the activity.
                        final GaldeRiaItemOfMine itemOfMine = GaldeRiaDataManager.getInstance().findItemByPhoneNumber(phoneInfoCanApply.phoneNumber);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                org.greenrobot.eventbus.EventBus.getDefault().post(new CallRateInfo(4));

                                PhoneNumberPlan planForPhoneNumber = PlanDao.getPlanForPhoneNumber(itemOfMine);
                                if (itemOfMine != null && planForPhoneNumber != null) {
                                    GaldeRiaMgrGetActivity.launchWithMine(activity, phoneInfoCanApply, itemOfMine, phoneInfoCanApply.phoneNumber, planForPhoneNumber);
                                    activity.finish();
                                } else {
                                    openPhoneSetup(activity, phoneInfoCanApply);
                                }
                            }
                        }, 1500);
                    } else {
                        // A failed or non-REST result goes to the manager screen, which finishes
                        // the activity.
                        openPhoneNumberManager(activity, phoneInfoCanApply);
                    }
                    // The flag is cleared on every path of this branch, so a repeated 1102 is
                    // ignored.
                    isPurchasing = false;
                }
                break;
        }
        return isPurchasing;
    }

    /**
     * Returns true only for a successful 1001, which fetches the number list and posts
     * CallRateInfo(4). Every other path returns false, even after handling 1102. A caller that
     * stores the result therefore stops acting on later 1102 results.
     */
    public static boolean handlePayAsYouGoResult(int requestId, Object data, final DTActivity activity, final GaldeRiaInfoCanApply phoneInfoCanApply, boolean isPurchasing, final boolean isChangeNumberFlow) {
        switch (requestId) {
            case 1001:
                // Null or non-REST data is ignored here: no dialog is shown and false is returned.
                if (data != null && data instanceof DTRestCallBase) {
                    int errorCode = ((DTRestCallBase) data).getErrCode();
                    if (errorCode == 0) {
                        AnalyticsLogger.getInstance().logEvent("purchase_plan", "purchase_plan_pay_as_you_go_buy_success");
                        DTGetPrivateNumberListCmd cmd = new DTGetPrivateNumberListCmd();
                        TpClient.getInstance().GetPrivateNumberList(cmd);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new CallRateInfo(4));
                        return true;
                    } else {
                        AnalyticsLogger.getInstance().logEventFull("purchase_plan", "purchase_plan_pay_as_you_go_buy_fail", String.valueOf(errorCode), 0);
                        activity.cancelPendingDialog();
                        String dialogContent = activity.getString(StringIds.pay_as_you_go_purchase_fail);
                        // Error 630 names the unavailable number and 637 uses the coupon failure
                        // text; other codes keep the generic text. Pressing OK posts
                        // PhoneItemSlot(5) and finishes the activity.
                        if (errorCode == 630) {
                            dialogContent = activity.getString(StringIds.private_phone_dialog_unavailable_text, DtUtil.getFormatedPhoneNumber(phoneInfoCanApply.phoneNumber));
                        } else if (errorCode == 637) {
                            dialogContent = activity.getString(StringIds.pay_as_you_go_purchase_fail_coupon);
                        }

                        CustomDialog.createWithNoteAndPrimaryButton(activity,
                                activity.getString(StringIds.private_phone_dialog_unavailable),
                                dialogContent,
                                null,
                                activity.getString(StringIds.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        PhoneItemSlot slot = new PhoneItemSlot(5);
                                        org.greenrobot.eventbus.EventBus.getDefault().post(slot);

                                        activity.finish();
                                    }
                                });
                    }
                }
                break;
            case 1102:
                if (isPurchasing) {
                    if (data != null && data instanceof DTRestCallBase && ((DTRestCallBase) data).getErrCode() == 0) {
                        final GaldeRiaItemOfMine itemOfMine = GaldeRiaDataManager.getInstance().findItemByPhoneNumber(phoneInfoCanApply.phoneNumber);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // With both the item and its plan present, the change-number flow
                                // opens that number's settings, otherwise the manager screen opens
                                // with the owned item; an explicit finish follows. Without them,
                                // the list or setup screen opens, and openPhoneSettings and
                                // openPhoneSetup each finish the activity on their own.
                                PhoneNumberPlan planForPhoneNumber = PlanDao.getPlanForPhoneNumber(itemOfMine);
                                if (itemOfMine != null && planForPhoneNumber != null) {
                                    if (isChangeNumberFlow) {
                                        openPhoneSettings(activity, itemOfMine, planForPhoneNumber);
                                    } else {
                                        GaldeRiaMgrGetActivity.launchWithMine(activity, phoneInfoCanApply, itemOfMine, phoneInfoCanApply.phoneNumber, planForPhoneNumber);
                                    }

                                    activity.finish();
                                } else {
                                    if (isChangeNumberFlow) {
                                        openPhoneSettings(activity, null, null);
                                    } else {
                                        openPhoneSetup(activity, phoneInfoCanApply);
                                    }
                                }
                            }
                        }, 1500);
                    } else if (isChangeNumberFlow) {
                        // Without a good result, the change-number flow lands on the number list
                        // and the purchase flow on the manager screen; both finish the activity.
                        openPhoneSettingsOrList(activity, null, null);
                    } else {
                        openPhoneNumberManager(activity, phoneInfoCanApply);
                    }
                }
                break;
        }
        return false;
    }
}
