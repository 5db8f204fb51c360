/*
 * Shows the result of a daily check-in as a dialog. onCreate inflates the layout, binds the views
 * into fields and registers listeners, in that order, because every later step reads those fields.
 * A response that is non-null, not duplicated and error-free gets the available state: a rotating
 * title, the reward credits with the amount in red, and the first coupon if it is usable. The
 * last-shown time is then saved. Any other response gets the unavailable state. The back key and
 * the get-more area both log an event, dismiss the dialog, and may post an Index event on the
 * default EventBus.
 */
package app.dialog2;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.ColorRes;
import app.resources.Dimens;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.resources.StyleRes;

import app.analytics.AnalyticsLogger;
import app.checkin.CheckinPushManager;
import app.checkin.CouponBonusListWrapper;
import app.checkin.CouponManager;
import app.data.setting.Index;
import app.util.LocalInfoPrefs;
import app.util.TimeUtils;

import java.util.ArrayList;

import me.elrania.app.im.datatype.DTGetDoDailyCheckinResponse;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.DTCouponType;
import me.syvovik.app.im.log.TZLog;

public class FeelingLuckyDialog extends BaseDialog implements View.OnClickListener, DialogInterface.OnKeyListener {
    public Activity activity;
    public TextView titleText;
    public TextView mainText;
    public TextView unavailableText;
    public TextView freeCreditsText;
    public LinearLayout couponView;
    public TextView couponText;
    public ImageView giftImage;
    public RelativeLayout getMoreLayout;

    /**
     * Check-in result passed in at construction. It may be null: onCreate then routes to the
     * unavailable state, and the show methods return early.
     */
    public DTGetDoDailyCheckinResponse response;
    public TextView checkinCouponTip;

    /**
     * Only stores the activity and response. The view fields stay null until onCreate runs
     * findViews.
     */
    public FeelingLuckyDialog(Activity context, DTGetDoDailyCheckinResponse response) {
        super(context, StyleRes.alert_dialog);

        this.activity = context;
        this.response = response;
    }

    /**
     * Needs findViews to have run. Calling getTitleText(true) here advances the stored title
     * index, so each display of the available state moves on to the next title.
     */
    public final void showAvailableState() {
        if(response == null) {
            return;
        }
        setAvailableVisibility(true);

        titleText.setText(getTitleText(true));
        mainText.setText(activity.getString(StringIds.feeling_lucky_special_text));

        showCreditsText();
        showCoupon(response.coupons);
    }

    /**
     * unavailableText always takes the opposite visibility of the other four views, so the
     * available views and the unavailable text are never shown together. checkinCouponTip is not
     * touched here; showCoupon manages it.
     */
    public final void setAvailableVisibility(boolean value) {
        int visibility = value ? View.VISIBLE : View.GONE;

        mainText.setVisibility(visibility);
        freeCreditsText.setVisibility(visibility);
        couponView.setVisibility(visibility);
        giftImage.setVisibility(visibility);
        unavailableText.setVisibility(value ? View.GONE : View.VISIBLE);
    }

    public final void setListeners() {
        getMoreLayout.setOnClickListener(this);
        // The back key is handled by onKey below instead of the default cancel.
        setOnKeyListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the get-more area is registered with this listener, and it is matched by view id.
        if(v.getId() == getMoreLayout.getId()) {
            onGetMoreClicked();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.dialog_feeling_lucky);
        findViews();
        setListeners();
        // Valid means non-null, not duplicated and error code 0.
        if (isResponseValid(response)) {
            AnalyticsLogger.getInstance().logEventWithDetails("get_credits",
                    "get_credits_checkin_click_feelinglucky_available", "weekday:" + CheckinPushManager.getInstance().getDayOfWeek(), CheckinPushManager.getInstance().getNowMinutes());
            showAvailableState();
            // Saved only when the available state is shown.
            LocalInfoPrefs.saveFeelingLuckyLastShownTime(System.currentTimeMillis());
        } else {
            AnalyticsLogger.getInstance().logEventWithDetails("get_credits",
                    "get_credits_checkin_click_feelinglucky_unavailable", "weekday:" + CheckinPushManager.getInstance().getDayOfWeek(), CheckinPushManager.getInstance().getNowMinutes());
            showUnavailableState();
        }
        // Cleared on both branches, so opening the dialog consumes the flag whatever the response.
        LocalInfoPrefs.saveFeelingLuckyAvailable(false);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        //屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back behaves like the get-more click: it logs, dismisses and may post the Index
            // event. Returning true consumes the key, so the dialog's own back handling does not
            // also run.
            onGetMoreClicked();
            return true;
        }
        return false;
    }

    /**
     * Checks run in the order null, duplicated, error code. A duplicated response is logged at
     * info level and an error code at error level, so a response that is both duplicated and
     * failing is logged only as duplicated.
     */
    public final boolean isResponseValid(DTGetDoDailyCheckinResponse response) {
        if(response == null || response.bDuplicated || response.getErrCode() != 0) {
            if (response == null) {
                TZLog.e("feelingluckydialog", "checkin response is null");
            } else {
                if(response.bDuplicated) {
                    TZLog.i("feelingluckydialog", "checkin response is duplicated");
                } else {
                    TZLog.e("feelingluckydialog", "checkin response err: " + response.getErrCode());
                }
            }
           return false;
        }
        return true;
    }

    /**
     * With state true, reads the stored index (0 when unset), picks one of four titles and saves
     * (index + 1) % 4. Example: stored 3 gives title 3 and saves 0; an out-of-range stored 7 falls
     * to title 0 and saves (7 + 1) % 4 = 0. With state false, returns the not-ready title and
     * leaves the index unchanged.
     */
    public final String getTitleText(boolean state) {
        String res = "";
        if(state) {
            int index = LocalInfoPrefs.getFeelingLuckyTitleIndex(0);
            switch (index) {
                case 0:
                    res = activity.getString(StringIds.feeling_lucky_title_text_0);
                    break;
                case 1:
                    res = activity.getString(StringIds.feeling_lucky_title_text_1);
                    break;
                case 2:
                    res = activity.getString(StringIds.feeling_lucky_title_text_2);
                    break;
                case 3:
                    res = activity.getString(StringIds.feeling_lucky_title_text_3);
                    break;
                default:
                    res = activity.getString(StringIds.feeling_lucky_title_text_0);
                    break;
            }
            int newIndex = (index+1)%4;
            LocalInfoPrefs.saveFeelingLuckyTitleIndex(newIndex);
        } else {
            res = activity.getString(StringIds.feeling_lucky_title_text_not_ready);
        }
        return res;
    }

    /**
     * Must run after setContentView. The casts assume the view types used in that layout.
     */
    public final void findViews() {
        titleText = (TextView)findViewById(IdRes.title_text);
        mainText = (TextView)findViewById(IdRes.fl_main_text);
        unavailableText = (TextView)findViewById(IdRes.unavailable_text);
        freeCreditsText = (TextView)findViewById(IdRes.free_credits);
        couponView = (LinearLayout)findViewById(IdRes.coupon_view);
        couponText = (TextView)findViewById(IdRes.coupon_text);
        giftImage = (ImageView)findViewById(IdRes.gift_image);
        getMoreLayout = (RelativeLayout)findViewById(IdRes.get_more);
        checkinCouponTip = (TextView) findViewById(IdRes.checkin_coupon_tip);
    }

    public final void showUnavailableState() {
        setAvailableVisibility(false);

        titleText.setText(getTitleText(false));

        unavailableText.setVisibility(View.VISIBLE);
    }


    /**
     * dismiss() runs before the event is posted. The Index event is posted only when DTApplication
     * reports a current activity and the app is not in the background; otherwise the dialog just
     * closes.
     */
    public final void onGetMoreClicked() {
        AnalyticsLogger.getInstance().logEventWithDetails("get_credits",
                "get_credits_checkin_click_feelinglucky_getmore", "weekday:" + CheckinPushManager.getInstance().getDayOfWeek(), CheckinPushManager.getInstance().getNowMinutes());
        dismiss();

        if(DTApplication.getInstance().getDtActivity() != null && !DTApplication.getInstance().isInBackground()) {
            Index index = new Index();
            org.greenrobot.eventbus.EventBus.getDefault().post(index);
        }
    }

    /**
     * Switches the bottom margin of the credits text between two dimensions, keeping its other
     * margins, so the spacing follows whether the coupon block is shown. It also toggles the main
     * text, gift image and coupon view.
     */
    public final void setCouponVisible(boolean state) {
        if(state) {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)freeCreditsText
                    .getLayoutParams();
            param.setMargins(param.leftMargin, param.topMargin, param.rightMargin
                    , activity.getResources().getDimensionPixelSize(Dimens.feeling_lucky_text_margin));
            freeCreditsText.setLayoutParams(param);

            mainText.setVisibility(View.VISIBLE);
            giftImage.setVisibility(View.VISIBLE);
            couponView.setVisibility(View.VISIBLE);
        } else {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)freeCreditsText
                    .getLayoutParams();
            param.setMargins(param.leftMargin, param.topMargin, param.rightMargin
                    , activity.getResources().getDimensionPixelSize(Dimens.feeling_lucky_bottom_margin));
            freeCreditsText.setLayoutParams(param);

            mainText.setVisibility(View.GONE);
            giftImage.setVisibility(View.GONE);
            couponView.setVisibility(View.GONE);
        }
    }

    public final void showCreditsText() {
        if(response == null) {
            return;
        }
        // The amount becomes text by concatenating a double, e.g. 5.0 becomes "5.0", which is
        // placed into the localized format.
        double freeCredits = response.rewardCreditsDouble;
        String s = activity.getString(StringIds.feeling_lucky_free_credits_text, "" + freeCredits);
        // Plain text is set first, so the amount still shows if the highlighting below is skipped.
        freeCreditsText.setText(s);

        SpannableStringBuilder str = new SpannableStringBuilder(s);
        int num1Red = activity.getResources().getColor(ColorRes.red);

        // Looks for the same "5.0" text inside the formatted string. If the format renders the
        // number differently, it is not found, no colour is applied, and the strings are reported
        // through analytics instead.
        String e = "" + freeCredits;
        int start = s.indexOf(e);
        if(start >= 0) {
            str.setSpan(new ForegroundColorSpan(num1Red), start, start + e.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            freeCreditsText.setText(str);
        } else {
            String mess = "FeelingluckDialog str = " + s + " s = " + e + " credits = " + freeCredits;
            AnalyticsLogger.getInstance().logBooleanEvent(mess, false);
        }
    }

    public final void showCoupon(ArrayList<DTCouponType> coupons) {
        // Starts hidden. Each branch shows the coupon block only once its content is ready, so an
        // unknown schema, an unusable coupon, empty text or a parse failure leaves it hidden.
        setCouponVisible(false);
        if(coupons != null && coupons.size() > 0) {
            // Only the first coupon in the list is considered.
            DTCouponType couponType = coupons.get(0);
            // Stamped with the current time before canUse is checked.
            couponType.getTimeLong = System.currentTimeMillis();
            if(("coupon_basic".equals(couponType.schema)) && (couponType.canUse())){
                //显示basic
                CouponBonusListWrapper bonusListWrapper = (CouponBonusListWrapper) CouponManager.parseCoupon(couponType);
                String str = bonusListWrapper.toString();
                if(str == null || str.isEmpty()){
                    return;
                }
                // Html.fromHtml collapses plain newlines, so they are converted to <br> to keep
                // the line breaks.
                String temp = str.replaceAll("\n", "<br>");
                setCouponVisible(true);
                couponText.setText(Html.fromHtml(temp));

                checkinCouponTip.setVisibility(View.VISIBLE);

                // Hours from toHoursCeil, rounded up. A value of 24 or more shows the one-day
                // text; otherwise the hour count is formatted in, e.g. 5 shows "5".
                if(TimeUtils.toHoursCeil(couponType.lifeTime) >= 24){
                    checkinCouponTip.setText(StringIds.more_get_credits_purchase_special_for_one_day);
                }else{
                    String format = activity.getString(StringIds.more_get_credits_purchase_special);
                    String timeStr = String.format(format, String.valueOf(TimeUtils.toHoursCeil(couponType.lifeTime)));
                    checkinCouponTip.setText(timeStr);
                }
            } else if("coupon_ad_bonus".equals(couponType.schema) && (couponType.canUse())) {
                String bonus = (String)CouponManager.parseCoupon(couponType);
                if(bonus != null) {
                    try {
                        // The parsed value is a fraction turned into a whole percentage by
                        // truncation, e.g. "0.25" gives 25 and the text "25%". A non-numeric
                        // string throws, and the exception is swallowed, leaving the coupon
                        // hidden.
                        int bon = (int)(Float.parseFloat(bonus) * 100);
                        setCouponVisible(true);
                        couponText.setText(activity.getString(StringIds.feeling_lucky_coupon_text_ad, bon + "%"));
                        // Only the basic branch shows the expiry tip, so it is hidden here.
                        checkinCouponTip.setVisibility(View.GONE);
                    } catch(Exception e) { }
                }
            }
        }
    }
}
