/*
 * Builds the Android views for an international mobile top-up flow: recipient and charge details,
 * saved card details, the price with its fee breakdown, promotion banners and lists, and the
 * recharge failed, pending, processing and successful screens. Each builder is a static method
 * that inflates its own layout with no parent, fills it from an InteTopupChargeModel,
 * InteTopupCustomer, InteTopupProduct or InteTopupPromotion, and returns the detached view for the
 * caller to attach. Several builders return null when a required part of the model is missing.
 * Number, price and time formatting is left to InteTopupManager, ActivationUtil and TimeUtils. The
 * pay-info and recharge-info builders share one fee rule, and while the charge status is 0 both
 * write the resolved fee back into the model's commission field.
 */
package app.ui.guide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.resources.R;
import app.util.CountryCodes;
import app.util.KeyboardUtil;
import app.util.TimeUtils;
import app.activation.ActivationUtil;
import app.billing3.InteTopupManager;
import app.callhistory.db.DbWriteThread;
import app.im.lib.base.indicator.PageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import me.elrania.app.im.activity.InteTopupPromThumbnailActivity;
import me.elrania.app.im.activity.InteTopupSendMoneyActivity;
import me.elrania.app.im.activity.InviteCreidtActivity;
import me.elrania.app.im.adapter.MessageEmojiSlideAdapter;
import me.elrania.app.im.datatype.CreditCardInfo;
import me.elrania.app.im.datatype.InteTopupChargeModel;
import me.elrania.app.im.datatype.InteTopupProduct;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.intetopup.InteTopupCustomer;
import me.elrania.app.im.intetopup.InteTopupPromotion;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.messages.EmojiPageChangeListener;
import me.elrania.app.im.view.AlwaysMarqueeTextView;
import me.syvovik.app.im.log.TZLog;

/**
 * Holds no state: every method is static, and the only field is the log tag.
 */
public class InteTopupDisplayViews {

    /**
     * Tag used by every TZLog.d call in this class.
     */
    private static final String TAG = "InteTopupDisplayViews";

    /**
     * Forwards unchanged to decodeSampledBitmap; the customer flag loader calls this name.
     */
    public static Bitmap decodeBitmap(String bitmapPath) {
        return decodeSampledBitmap(bitmapPath);
    }

    /**
     * Decodes an image file in two passes so that a large file is reduced before its pixels are
     * decoded. The first pass reads only the dimensions, and the second decodes with a sample size
     * derived from them. REQUIRE_SIZE is the target edge, in pixels, for that calculation.
     */
    public static Bitmap decodeSampledBitmap(String bitmapPath) {
        final int REQUIRE_SIZE = 200;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth and
        // outHeight, so the return value of this call is ignored.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(bitmapPath, options);

        // Both divisions are between ints, so each quotient is already truncated before Math.ceil
        // sees it. A 1000 by 450 image gives w = 5 and h = 2, and a 399 pixel edge gives 1.
        int w = (int) Math.ceil(options.outWidth / REQUIRE_SIZE);
        int h = (int) Math.ceil(options.outHeight / REQUIRE_SIZE);

        // Sampling is applied only when both quotients exceed 1, and the larger one wins. The 1000
        // by 450 example decodes with inSampleSize 5, which BitmapFactory rounds down to the power
        // of two 4. An 800 by 300 image has h = 1 and is decoded at full size.
        if (w > 1 && h > 1) {
            if (w > h) options.inSampleSize = w;
            else options.inSampleSize = h;
        }

        // The flag must be cleared before the second pass, or decodeFile would again return no
        // bitmap. The same options object carries the chosen inSampleSize into that pass.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(bitmapPath, options);
    }

    /**
     * get charge info
     */
    public static View getChargeInfoView(Activity activity, InteTopupChargeModel chargeModel) {
        // Returns null when the model, its customer or its product is missing; the product is only
        // checked and is not shown here. The layout is inflated with no parent, so it comes back
        // detached and the caller must add it to a container.
        if (chargeModel == null || chargeModel.getCustomer() == null || chargeModel.getProduct() == null) return null;
        final View layout = LayoutInflater.from(activity).inflate(R.layout.layout_intetop_charge_info, null);
        TextView chargeInfoCountryCode = (TextView) layout.findViewById(R.id.charge_info_country_code);
        TextView chargeInfoPhoneNumber = (TextView) layout.findViewById(R.id.charge_info_phone_number);
        TextView chargeInfoContactName = (AlwaysMarqueeTextView) layout.findViewById(R.id.charge_info_contact_name);
        TextView chargeInfoCountryName = (TextView) layout.findViewById(R.id.charge_info_country_name);
        TextView chargeInfoOperationName = (TextView) layout.findViewById(R.id.charge_info_operator_name);
        LinearLayout chargeInfoDate = (LinearLayout) layout.findViewById(R.id.charge_info_date);
        TextView chargeTime = (TextView) layout.findViewById(R.id.charge_charge_time);
        TextView chargeDate = (TextView) layout.findViewById(R.id.charge_charge_date);

        InteTopupCustomer customer = chargeModel.getCustomer();
        // The country code is shown in its own view with a leading plus, apart from the local
        // number.
        chargeInfoCountryCode.setText("+" + customer.getCountryCode());
        // The number shown is whatever removePrefix returns for the customer's country code and
        // target number. For country code "1" it is further passed through formatUsaPhoneNumber;
        // any other code shows it as returned.
        String phoneNumber = InteTopupManager.removePrefix(customer.getCountryCode(), customer.getTargetPhoneNumber());
        if ("1".equals(customer.getCountryCode())) {
            chargeInfoPhoneNumber.setText(ActivationUtil.formatUsaPhoneNumber(phoneNumber));
        } else {
            chargeInfoPhoneNumber.setText(phoneNumber);
        }
        ContactListItemModel cm = customer.getContactModel();

        // The contact name appears only when the customer is linked to a contact model. Otherwise
        // it is set to GONE, so it takes no space in the row.
        if (cm != null) {
            chargeInfoContactName.setVisibility(View.VISIBLE);
            chargeInfoContactName.setText(cm.getDisplayName());
        } else chargeInfoContactName.setVisibility(View.GONE);

        // The customer stores an ISO code, and the view shows the country name that CountryCodes
        // maps it to.
        chargeInfoCountryName.setText(CountryCodes.getCountryNameForIso(customer.getIsoCode()));

        // A null or empty carrier leaves the operator view with its layout text, since there is no
        // else branch that clears it.
        if (customer.getCarrier() != null && !customer.getCarrier().isEmpty()) {
            chargeInfoOperationName.setText(customer.getCarrier());
        }

        // A payTime of zero or below means no payment moment is known, and the date row is hidden.
        // When positive it is epoch milliseconds: the view with id charge_charge_time gets the
        // short date and the view with id charge_charge_date gets the time of day.
        if (chargeModel.payTime > 0) {
            chargeInfoDate.setVisibility(View.VISIBLE);
            chargeTime.setText(TimeUtils.formatDateShort(new Date(chargeModel.payTime)));
            chargeDate.setText(TimeUtils.formatTimeOfDay(chargeModel.payTime));
        } else {
            chargeInfoDate.setVisibility(View.GONE);
        }

        return layout;
    }

    /**
     * Inflates the static CASHU payment info layout with no data bound to it.
     */
    public static View getCashuInfoView(Activity activity) {
        final View layout = LayoutInflater.from(activity).inflate(R.layout.layout_intetopup_select_pay_cashu_info, null);
        return layout;
    }

    /**
     * get credit card info
     */
    public static View getCreditCardInfoView(Activity activity, InteTopupChargeModel chargeModel, boolean enableIcon, boolean enableEdit) {
        // Reads the card directly from the charge model, so the model itself must be non-null. A
        // model without card info yields null instead of a view.
        CreditCardInfo cardInfo = chargeModel.creditCardInfo;
        if (cardInfo == null) return null;
        final View layout = LayoutInflater.from(activity).inflate(R.layout.layout_intetopup_credit_card_info, null);
        ImageView cardInfoIcon = (ImageView) layout.findViewById(R.id.credit_card_info_icon);
        Button chardInfoEdit = (Button) layout.findViewById(R.id.credit_card_info_edit);
        TextView cardNumber = (TextView) layout.findViewById(R.id.credit_card_info_card_number);
        EditText cardCvv = (EditText) layout.findViewById(R.id.credit_card_info_cvv);
        TextView cardExpMonth = (TextView) layout.findViewById(R.id.credit_card_info_expiration_month);
        TextView cardExpYear = (TextView) layout.findViewById(R.id.credit_card_info_expiration_year);
        TextView cardAddress = (TextView) layout.findViewById(R.id.credit_card_info_billing_address);
        TextView cardName = (TextView) layout.findViewById(R.id.credit_card_info_holder_name);
        TextView cardPostCode = (TextView) layout.findViewById(R.id.credit_card_info_post_code);
        TextView cardCountry = (TextView) layout.findViewById(R.id.credit_card_info_country);


        // enableIcon and enableEdit only toggle visibility; no click handler is attached to the
        // edit button here.
        cardInfoIcon.setVisibility(enableIcon ? View.VISIBLE : View.GONE);
        chardInfoEdit.setVisibility(enableEdit ? View.VISIBLE : View.GONE);
        // A space is inserted every four characters of the card number, so a sixteen-digit number
        // shows as four groups of four.
        cardNumber.setText(InteTopupManager.getInstance().insertSeparatorEvery(cardInfo.getCardNumber(), 4, " "));
        cardCvv.setText(cardInfo.getCvvCvc());
        String expires[] = cardInfo.getExpiration();
        // Expiration is filled only when getExpiration yields exactly two parts, month first and
        // then year. A null array or one of any other size leaves both fields with their layout
        // text.
        if (expires != null && expires.length == 2) {
            cardExpMonth.setText(expires[0]);
            cardExpYear.setText(expires[1]);
        }
        cardAddress.setText(cardInfo.getCardholderAddress());
        cardName.setText(cardInfo.getCardholderName());
        cardPostCode.setText(cardInfo.getPostCode());
        // The card's country is stored as an ISO code and is shown as the country name.
        String country = CountryCodes.getCountryNameForIso(cardInfo.getCountry());
        cardCountry.setText(country);
        return layout;
    }

    /**
     * get customer info
     */
    public static View getCustomerInfoView(Activity activity, InteTopupCustomer customer) {
        // Unlike the charge-model builders, this one has no null check, so customer must be
        // non-null.
        final View layout = LayoutInflater.from(activity).inflate(R.layout.layout_intetopup_customer_info, null);
        final ImageView headImg = (ImageView) layout.findViewById(R.id.customer_info_head_img);
        TextView tvDisplayName = (AlwaysMarqueeTextView) layout.findViewById(R.id.customer_info_contact_name);
        TextView tvPhoneNumber = (TextView) layout.findViewById(R.id.customer_info_phone_number);
        TextView tvCountryCode = (TextView) layout.findViewById(R.id.customer_info_country_code);
        TextView tvCarrier = (TextView) layout.findViewById(R.id.customer_info_carrier);

        tvCountryCode.setText("+" + customer.getCountryCode());
        // show the carrier only when it is known
        if (customer.getCarrier() != null && !customer.getCarrier().isEmpty()) {
            tvCarrier.setText(customer.getCarrier());
            tvCarrier.setVisibility(View.VISIBLE);
        }
        // Uses the same number rule as the charge info view: the removePrefix result, with USA
        // formatting only for country code "1".
        String phoneNumber = InteTopupManager.removePrefix(customer.getCountryCode(), customer.getTargetPhoneNumber());

        if ("1".equals(customer.getCountryCode())) {
            tvPhoneNumber.setText(ActivationUtil.formatUsaPhoneNumber(phoneNumber));
        } else {
            tvPhoneNumber.setText(phoneNumber);
        }

        // The flag path is the manager's logo path for the value getCountryCodeOrIso picks for
        // this customer. It is computed once and captured by the background task below.
        final String localFlatPath = InteTopupManager.getInstance().getCountryLogoPath(InteTopupManager.getInstance().getCountryCodeOrIso(customer));
        TZLog.d(TAG, "getCustomerInfoIconStyle, localFlatPath:" + localFlatPath);
        File flagFile = new File(localFlatPath);
        // Decoding is attempted only for an existing, regular, non-empty file. Otherwise the head
        // image keeps its layout default and only a log line is written.
        if (flagFile.exists() && flagFile.isFile() && flagFile.length() > 0) {
            TZLog.d(TAG, "getCustomerInfoIconStyle, flat exists, decode file to bitmap.");
            // The disk read and the decode run on the DbWriteThread, so this method returns the
            // view at once and the flag appears later.
            DbWriteThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = decodeBitmap(localFlatPath);
                    // Android views may only be changed on the main thread, so the decoded bitmap
                    // is handed back through postOnMain before it is set.
                    DTApplication.getInstance().postOnMain(new Runnable() {
                        @Override
                        public void run() {
                            // decodeBitmap returns null when the file cannot be decoded, and in
                            // that case the image is left unchanged.
                            if (headImg != null && bitmap != null) {
                                TZLog.d(TAG, "getCustomerInfoIconStyle, set flat.");
                                headImg.setImageBitmap(bitmap);
                            } else {
                                TZLog.d(TAG, "getCustomerInfoIconStyle, bitmap is null.");
                            }
                        }
                    });
                }
            });
        }
        else TZLog.d(TAG, "getCustomerInfoIconStyle, flat not exists");


        ContactListItemModel cm = customer.getContactModel();

        if (cm != null) {
            tvDisplayName.setVisibility(View.VISIBLE);
            tvDisplayName.setText(cm.getDisplayName());
        } else {
            tvDisplayName.setVisibility(View.GONE);
        }
        return layout;
    }

    /**
     * Builds the non-clickable invite card. The reward string gets 20 as its credit argument, and
     * the inner item layout gets the item background with 15 dp padding on every side.
     */
    public static View getInviteView(Activity activity) {
        final View layout = LayoutInflater.from(activity).inflate(R.layout.layout_intetopup_invite, null);
        TextView tvReward = (TextView) layout.findViewById(R.id.inte_topup_invite_reward);
        tvReward.setText(activity.getString(R.string.inte_topup_invite_reward_credits, 20));
        LinearLayout containerLayout = (LinearLayout) layout.findViewById(R.id.layout_invite_item_layout);
        containerLayout.setBackgroundResource(R.drawable.bg_new_item);
        // dpToPx converts density-independent units, so the padding keeps the same physical size
        // across screen densities.
        int padding = KeyboardUtil.dpToPx(activity, 15);
        containerLayout.setPadding(padding, padding, padding, padding);

        return layout;
    }

    /**
     * Clickable variant of the invite card. It styles the outer invite layout rather than the
     * inner item, uses 10 dp padding, and opens InviteCreidtActivity with forSendMoney set to true
     * when tapped.
     */
    public static View getClickableInviteView(final Activity activity) {
        final View layout = LayoutInflater.from(activity).inflate(R.layout.layout_intetopup_invite, null);
        TextView tvReward = (TextView) layout.findViewById(R.id.inte_topup_invite_reward);
        tvReward.setText(activity.getString(R.string.inte_topup_invite_reward_credits, 20));
        LinearLayout containerLayout = (LinearLayout) layout.findViewById(R.id.inte_topup_invite_layout);
        containerLayout.setBackgroundResource(R.drawable.bg_inte_topup_invite_item);
        int padding = KeyboardUtil.dpToPx(activity, 10);
        containerLayout.setPadding(padding, padding, padding, padding);
        containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, InviteCreidtActivity.class);
                intent.putExtra("forSendMoney", true);
                activity.startActivity(intent);
            }
        });
        return layout;
    }

    /**
     * get pay info
     */
    public static View getPayInfoView(final Activity activity,
                                      InteTopupChargeModel chargeModel,
                                      boolean hasCreditCard,
                                      boolean needFeeDetail,
                                      boolean editable) {
        // Returns null without a model or product. hasCreditCard only toggles the card icon.
        // needFeeDetail decides whether any fee is resolved and shown. editable makes the
        // promotion row tappable, opening the promotion detail screen.
        if (chargeModel == null || chargeModel.getProduct() == null) return null;
        final View layout = LayoutInflater.from(activity).inflate(R.layout.layout_intetop_pay_info, null);
        TextView tvRechargeLocalCurrency = (TextView) layout.findViewById(R.id.charge_info_local_currency);
        TextView tvRechargeLocalPrice = (TextView) layout.findViewById(R.id.charge_info_local_price);
        TextView tvCommissionPrice = (TextView) layout.findViewById(R.id.pay_info_commission_price);
        RelativeLayout chargeInfoPromFlag = (RelativeLayout) layout.findViewById(R.id.charge_info_prom_layout);
        TextView chargeInfoPromTitle = (AlwaysMarqueeTextView) layout.findViewById(R.id.charge_info_prom_title);


        final InteTopupProduct product = chargeModel.getProduct();
        // The promotion comes from the product, so a product without one hides the whole promotion
        // row.
        final InteTopupPromotion promotion = chargeModel.getProduct().promotion;
        // The local amount is formatted with zero decimals, while the price in the product's own
        // currency below uses two.
        tvRechargeLocalCurrency.setText(InteTopupManager.currencySymbol(product.localCurrency));
        tvRechargeLocalPrice.setText(InteTopupManager.formatCurrency(product.localCurrency, product.localAmount, 0));
        if (promotion == null) {
            chargeInfoPromFlag.setVisibility(View.GONE);
        } else {
            chargeInfoPromFlag.setVisibility(View.VISIBLE);
            // Title type 2 prefixes the title with "+ "; every other type shows the title as it
            // is.
            if (promotion.getTitleType() == 2) {
                chargeInfoPromTitle.setText("+ " + promotion.getTitle());
            } else {
                chargeInfoPromTitle.setText(promotion.getTitle());
            }

            TZLog.d(TAG, "getChargeInfoView, enablePromotion:" + editable);
            if (editable) {
                // setCompoundDrawables draws the drawable within its own bounds, so they are set
                // to a 15 dp square first; without bounds the icon would not be drawn.
                final Drawable right = activity.getResources().getDrawable(R.drawable.icon_info);
                right.setBounds(0, 0, KeyboardUtil.dpToPx(activity, 15), KeyboardUtil.dpToPx(activity, 15));
                chargeInfoPromTitle.setCompoundDrawables(null, null, right, null);
                // setFlags replaces every paint flag rather than adding one, which clears
                // anti-aliasing; the next line turns it back on.
                chargeInfoPromTitle.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                chargeInfoPromTitle.getPaint().setAntiAlias(true);
                // The tap is taken by the whole promotion row, not only by the title.
                chargeInfoPromFlag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InteTopupPromThumbnailActivity.launch(activity, promotion);
                    }
                });
            } else {
                // In read-only mode the title is grayed and gets neither the icon nor a click
                // handler.
                chargeInfoPromTitle.setTextColor(activity.getResources().getColor(R.color.text_deep_gray));
            }
        }


        ImageView payInfoCardIcon = (ImageView) layout.findViewById(R.id.pay_info_card_icon);
        TextView payInfoCurrency = (TextView) layout.findViewById(R.id.pay_info_currency);
        TextView payInfoPrice = (TextView) layout.findViewById(R.id.pay_info_price);
        TextView payInfoMark = (TextView) layout.findViewById(R.id.pay_info_mark);
        LinearLayout payInfoTipLayout = (LinearLayout) layout.findViewById(R.id.pay_info_tip_layout);
        TextView payInfoFeeTip = (TextView) layout.findViewById(R.id.pay_info_transaction_fee);


        payInfoCurrency.setText(InteTopupManager.currencySymbol(product.currencyCode));
        // showPrice starts as the base amount with two decimals. It is replaced only when a
        // positive fee is added into the total.
        String showPrice = InteTopupManager.formatCurrency(product.currencyCode, product.amount, 2);

        if (hasCreditCard) payInfoCardIcon.setVisibility(View.VISIBLE);
        else payInfoCardIcon.setVisibility(View.GONE);

        // The struck-through price is hidden by default. It is shown only in the branch where the
        // fee is not added to the displayed price.
        tvCommissionPrice.setVisibility(View.GONE);
        TZLog.d(TAG, "getChargeInfoView, showCardFee:" + needFeeDetail);
        if (needFeeDetail) {
            // The stored commission is the starting value. It stays as is when status is not 0, or
            // when the pay type is neither PAY_TYPE_CREDIT_CARD nor PAY_TYPE_CASHU.
            double commission =  chargeModel.commission;

            // while the status is 0, take the commission from the product's fee for the pay type
            if(chargeModel.status == 0) {
                if (chargeModel.getPayType() == InteTopupChargeModel.PAY_TYPE_CREDIT_CARD) {
                    commission = product.creditCardFee;
                } else if (chargeModel.getPayType() == InteTopupChargeModel.PAY_TYPE_CASHU) {
                    commission = product.cashuCommission;
                }

                // Writing the fee back leaves the model holding the fee this view displayed;
                // getRechargeInfoView applies the same rule and the same write.
                chargeModel.commission = commission;
            }

            TZLog.d(TAG, "getChargeInfoView, commission:" + commission + ", takeCommission:" + product.takeCommission);


            // A positive fee shows the mark and the fee tip. Take an amount of 10.00 and a fee of
            // 0.50. With takeCommission true the price reads 10.50 and the tip uses the fee note.
            // With it false the price reads 10.00, 10.50 is shown struck through, and the tip uses
            // the no-fee note.
            if (commission > 0) {
                tvCommissionPrice.setVisibility(View.VISIBLE);
                payInfoMark.setVisibility(View.VISIBLE);
                payInfoTipLayout.setVisibility(View.VISIBLE);
                String feeCurrencySymbol = InteTopupManager.currencySymbol(product.currencyCode);
                // feeValue is the currency symbol, a space, and the fee with two decimals.
                String feeValue = feeCurrencySymbol + " " + InteTopupManager.formatCurrency(product.currencyCode, commission, 2);
                if (product.takeCommission) {
                    double total = product.amount + commission;
                    showPrice = InteTopupManager.formatCurrency(product.currencyCode, total, 2);
                    payInfoPrice.setText(showPrice);
                    tvCommissionPrice.setVisibility(View.GONE);
                    // Only the credit card and CASHU pay types have tip texts. For any other pay
                    // type the tip layout is still shown but keeps its layout text.
                    if (chargeModel.getPayType() == InteTopupChargeModel.PAY_TYPE_CREDIT_CARD)
                        payInfoFeeTip.setText(activity.getString(R.string.inte_topup_creditcard_transaction_fee_note, feeValue));
                    else if (chargeModel.getPayType() == InteTopupChargeModel.PAY_TYPE_CASHU)
                        payInfoFeeTip.setText(activity.getString(R.string.inte_topup_cashu_transaction_fee_note, feeValue));

                } else {
                    showPrice = InteTopupManager.formatCurrency(product.currencyCode, product.amount, 2);
                    payInfoPrice.setText(showPrice);
                    tvCommissionPrice.setVisibility(View.VISIBLE);
                    String writingPrice = InteTopupManager.formatCurrency(product.currencyCode, product.amount + commission, 2);
                    SpannableString ss = new SpannableString(writingPrice);
                    // The strikethrough span covers the whole string, from index 0 to its length.
                    // It is exclusive at both ends, so it does not extend to text inserted later.
                    ss.setSpan(new StrikethroughSpan(), 0, writingPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvCommissionPrice.setText(ss);
                    if (chargeModel.getPayType() == InteTopupChargeModel.PAY_TYPE_CREDIT_CARD)
                        payInfoFeeTip.setText(activity.getString(R.string.inte_topup_no_creditcard_transaction_fee_note, feeValue));
                    else if (chargeModel.getPayType() == InteTopupChargeModel.PAY_TYPE_CASHU)
                        payInfoFeeTip.setText(activity.getString(R.string.inte_topup_no_cashu_transaction_fee_note, feeValue));
                }

            } else {
                // A zero or negative fee shows only the base price and hides the fee mark and tip.
                payInfoPrice.setText(showPrice);
                payInfoMark.setVisibility(View.GONE);
                payInfoTipLayout.setVisibility(View.GONE);
            }
        } else {
            // Without fee detail the base price is shown as is, even if the model holds a fee, and
            // the model's commission is not touched.
            payInfoPrice.setText(showPrice);
            payInfoMark.setVisibility(View.GONE);
            payInfoTipLayout.setVisibility(View.GONE);
        }

        return layout;
    }

    /**
     * Builds a swipeable banner of promotion cards with one dot indicator per card. Returns null
     * for a null or empty list.
     */
    public static View getSupportedPromotionsView(Activity activity, ArrayList<InteTopupPromotion> bannerPromotions) {
        if (bannerPromotions == null || bannerPromotions.size() == 0) return null;
        View layout = LayoutInflater.from(activity).inflate(R.layout.layout_intetopup_supported_proms, null);
        ViewPager bannerPager = (ViewPager) layout.findViewById(R.id.image_slide_page);
        ViewGroup bannerLayout = (ViewGroup) layout.findViewById(R.id.layout_circle_images);

        final int size = bannerPromotions.size();
        ImageView[] bannerIndicators = new ImageView[size];

        // A single PageIndicator creates all the dots and is given the list length before the
        // loop.
        PageIndicator circleDrawable = new PageIndicator(activity);
        circleDrawable.setCount(size);

        final ArrayList<View> promViews = new ArrayList<>();

        // Pages and dots are added in list order, so page i and indicator i belong to the same
        // promotion.
        for (int i = 0; i < size; i++) {
            promViews.add(getBannerPromotionView(activity, bannerPromotions.get(i)));

            bannerIndicators[i] = circleDrawable.createIndicator(i);
            bannerLayout.addView(circleDrawable.wrapIndicator(bannerIndicators[i], 10, 10));
        }
        // With a single promotion the dot row is hidden, since there is nothing to page through.
        bannerLayout.setVisibility(size > 1 ? View.VISIBLE : View.GONE);

        // The adapter serves the prebuilt page views, and the page change listener gets the same
        // indicator array, in matching order.
        MessageEmojiSlideAdapter adapter = new MessageEmojiSlideAdapter(promViews);
        bannerPager.setAdapter(adapter);
        bannerPager.setOnPageChangeListener(new EmojiPageChangeListener(bannerIndicators));

        return layout;
    }

    /**
     * Builds one banner card whose text and colors depend on where the server clock stands
     * relative to the promotion's window. Times are epoch milliseconds. offsetTime is the time
     * left until getDateTo and is zero or below once the promotion has ended.
     */
    public static View getBannerPromotionView(Activity activity, InteTopupPromotion prom) {
        if (prom == null) return null;
        // Every window comparison below uses this single server-time reading, so all branches
        // judge the same instant.
        final long currentTime = TimeUtils.getServerTimeMillis();
        final long promDateFrom = prom.getDateFrom();
        final long offsetTime = prom.getDateTo() - currentTime;

        final View layout = LayoutInflater.from(activity).inflate(R.layout.layout_intetopup_baner_prom_info, null);
        FrameLayout promLayout = (FrameLayout) layout.findViewById(R.id.prom_info_layout);
        TextView promTitle = (TextView) layout.findViewById(R.id.prom_info_title);
        TextView promProviderInfo = (TextView) layout.findViewById(R.id.prom_info_provider_info);
        TextView promAmountLabel = (TextView) layout.findViewById(R.id.prom_info_amount_label);
        TextView promAmountFrom = (TextView) layout.findViewById(R.id.prom_info_amount_from);
        TextView promEndsTime = (TextView) layout.findViewById(R.id.prom_info_ends_time);
        TextView promDetail = (TextView) layout.findViewById(R.id.prom_info_more);
        LinearLayout promBonusLayout = (LinearLayout) layout.findViewById(R.id.prom_info_bonus);


        promTitle.setText(prom.getTitle());
        String countryName = CountryCodes.getCountryNameForIso(prom.getIsoCountryCode());
        String carrier = prom.getCarrier();
        promProviderInfo.setText(activity.getString(R.string.inte_topup_prom_provider_info, carrier, countryName));
        // The lower amount bound is shown in USD with two decimals, whatever the promotion's
        // country.
        String amountFrom = InteTopupManager.currencySymbol("USD") + InteTopupManager.formatCurrency("USD", prom.getAmountFrom(),2);
        // Before the start, the card shows the start date and time. With one hour left after the
        // start, offsetTime is 3600000, which is at most 86400000 (one day), so the remaining time
        // goes through getEstimatedProcessTime and is colored orange through HTML. With two days
        // left, the plain end date and time are shown.
        if (currentTime < promDateFrom) {
            String startTimestamp = TimeUtils.formatDateShort(new Date(prom.getDateFrom())) + " " + TimeUtils.formatTimeOfDay(prom.getDateFrom());
            String startsTime = activity.getString(R.string.inte_topup_bonus_starts_at, startTimestamp);
            promEndsTime.setText(startsTime);
        } else if (currentTime >= promDateFrom && offsetTime > 0 && offsetTime <= 86400000L) {
            String endsTime = String.format("<font color=\"#ffa500\">%s</font>", InteTopupManager.getInstance().getEstimatedProcessTime(offsetTime));
            String promEndTips = activity.getString(R.string.inte_topup_promotion_time_tip, endsTime);
            promEndsTime.setText(Html.fromHtml(promEndTips));
        } else if (currentTime >= promDateFrom && offsetTime > 0 && offsetTime > 86400000L) {
            String endsTimestamp = TimeUtils.formatDateShort(new Date(prom.getDateTo())) + " " + TimeUtils.formatTimeOfDay(prom.getDateTo());
            String endsTime = activity.getString(R.string.inte_topup_bonus_ends_at, endsTimestamp);
            promEndsTime.setText(endsTime);
        }

        // The ended check runs after the time branches and overrides their text with the
        // out-of-date message, along with gray backgrounds, gray text and a red status line. It
        // applies even when the start is still in the future.
        if (offsetTime <= 0) {
            promLayout.setBackgroundResource(R.drawable.ellipse_bg_gray_2);
            promBonusLayout.setBackgroundResource(R.drawable.bg_prom_info_icon_gray);
            promTitle.setTextColor(activity.getResources().getColor(R.color.text_deep_gray));
            promProviderInfo.setTextColor(activity.getResources().getColor(R.color.text_light_gray));
            promAmountLabel.setTextColor(activity.getResources().getColor(R.color.text_light_gray));
            promAmountFrom.setTextColor(activity.getResources().getColor(R.color.text_light_gray));
            promDetail.setTextColor(activity.getResources().getColorStateList(R.drawable.bg_text_selector_invalid_prom_detail));
            promEndsTime.setTextColor(activity.getResources().getColor(R.color.red));
            promEndsTime.setText(activity.getString(R.string.inte_topup_prom_outof_date));
            // When getAmountTo exceeds 100 the amount text shows only the lower bound; otherwise
            // it shows both bounds, so 5 and 50 give a from-to range.
            if (prom.getAmountTo() > 100) {
                promAmountFrom.setText(activity.getString(R.string.inte_topup_amount_from, amountFrom));
            } else {
                String amountTo = InteTopupManager.currencySymbol("USD") + InteTopupManager.formatCurrency("USD", prom.getAmountTo(),2);
                promAmountFrom.setText(activity.getString(R.string.inte_topup_amount_from_to, amountFrom, amountTo));
            }
        } else {
            promLayout.setBackgroundResource(R.drawable.ellipse_bg_blue);
            promBonusLayout.setBackgroundResource(R.drawable.bg_prom_info_icon);
            // Active cards wrap the same amounts in orange font tags, so the string goes through
            // Html.fromHtml for the color to render.
            String amountFromText = String.format("<font color=\"#FFA500\">%s</font>", amountFrom);
            if (prom.getAmountTo() > 100) {
                promAmountFrom.setText(Html.fromHtml(activity.getString(R.string.inte_topup_amount_from, amountFromText)));
            } else {

                String amountTo = InteTopupManager.currencySymbol("USD") + InteTopupManager.formatCurrency("USD", prom.getAmountTo(),2);
                amountTo = String.format("<font color=\"#FFA500\">%s</font>", amountTo);
                promAmountFrom.setText(Html.fromHtml(activity.getString(R.string.inte_topup_amount_from_to, amountFromText, amountTo)));
            }
        }


        // The details link is underlined by replacing the paint flags, and anti-aliasing is then
        // restored, as in getPayInfoView.
        promDetail.setText(activity.getString(R.string.details) + " >");
        promDetail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        promDetail.getPaint().setAntiAlias(true);
        // Tapping details opens the promotion thumbnail screen with the promotion under the
        // prom_info extra. For that call to compile, InteTopupPromotion must be storable as an
        // Intent extra.
        promDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, InteTopupPromThumbnailActivity.class);
                intent.putExtra("prom_info", prom);
                activity.startActivity(intent);
            }
        });

        return layout;
    }

    /**
     * get recharge failed view
     */
    public static View getRechargeFailedView(Activity activity, InteTopupChargeModel chargeModel) {
        // Needs a customer, but the product is not used. The tip embeds a plus, the country code,
        // a space and the removePrefix number, without the USA formatting the other views apply.
        if (chargeModel == null || chargeModel.getCustomer() == null) return null;
        final View layout = LayoutInflater.from(activity).inflate(R.layout.layout_intetopup_recharge_failed, null);
        TextView tips = (TextView) layout.findViewById(R.id.recharge_failed_tip);
        InteTopupCustomer customer = chargeModel.getCustomer();

        String phoneNumber = InteTopupManager.removePrefix(customer.getCountryCode(), customer.getTargetPhoneNumber());
        String phoneNumberTips = String.format("+%s %s", customer.getCountryCode(), phoneNumber);
        tips.setText(activity.getString(R.string.inte_topup_recharge_failed, phoneNumberTips));

        return layout;
    }

    /**
     * get recharge info
     */
    public static View getRechargeInfoView(final Activity activity, InteTopupChargeModel chargeModel) {
        // Combines the recharge amount, the recipient and the final price on one card. Returns
        // null if the model, its product or its customer is missing.
        if (chargeModel == null || chargeModel.getProduct() == null || chargeModel.getCustomer() == null) return null;
        final InteTopupProduct product = chargeModel.getProduct();
        final InteTopupCustomer customer = chargeModel.getCustomer();
        final InteTopupPromotion promotion = chargeModel.getProduct().promotion;

        final View layout = LayoutInflater.from(activity).inflate(R.layout.layout_intetopup_recharge_info, null);
        TextView chargeInfoLocalCurrency = (TextView) layout.findViewById(R.id.recharge_info_local_currency);
        TextView chargeInfoLocalPrice = (TextView) layout.findViewById(R.id.recharge_info_local_price);
        TextView chargeInfoPromTitle = (AlwaysMarqueeTextView) layout.findViewById(R.id.recharge_info_prom_title);

        TextView tvCountryCode = (TextView) layout.findViewById(R.id.recharge_info_country_code);
        TextView tvPhoneNumber = (TextView) layout.findViewById(R.id.recharge_info_phone_number);
        TextView tvContactName = (TextView) layout.findViewById(R.id.recharge_info_contact_name);
        LinearLayout rechargeInfoTip = (LinearLayout) layout.findViewById(R.id.recharge_info_tip_layout);
        TextView rechargeInfoFeeTip = (TextView) layout.findViewById(R.id.recharge_info_transaction_fee);

        TextView tvCurrency = (TextView) layout.findViewById(R.id.recharge_info_currency);
        TextView tvPrice = (TextView) layout.findViewById(R.id.recharge_info_price);
        TextView tvMark = (TextView) layout.findViewById(R.id.recharge_info_mark);
        TextView tvCommissionPrice = (TextView) layout.findViewById(R.id.recharge_info_commission_price);


        chargeInfoLocalCurrency.setText(InteTopupManager.currencySymbol(product.localCurrency));
        chargeInfoLocalPrice.setText(InteTopupManager.formatCurrency(product.localCurrency, product.localAmount, 0));
        // Here only the title view is toggled, while getPayInfoView hides a whole row and can make
        // it tappable.
        if (promotion == null) {
            chargeInfoPromTitle.setVisibility(View.GONE);
        } else {
            chargeInfoPromTitle.setVisibility(View.VISIBLE);
            if (promotion.getTitleType() == 2) {
                chargeInfoPromTitle.setText("+ " + promotion.getTitle());
            } else {
                chargeInfoPromTitle.setText(promotion.getTitle());
            }
        }


        tvCountryCode.setText("+" + customer.getCountryCode());
        String phoneNumber = InteTopupManager.removePrefix(customer.getCountryCode(), customer.getTargetPhoneNumber());
        if ("1".equals(customer.getCountryCode())) {
            tvPhoneNumber.setText(ActivationUtil.formatUsaPhoneNumber(phoneNumber));
        } else {
            tvPhoneNumber.setText(phoneNumber);
        }

        ContactListItemModel cm = customer.getContactModel();

        if (cm != null) {
            tvContactName.setVisibility(View.VISIBLE);
            tvContactName.setText(cm.getDisplayName());
        } else tvContactName.setVisibility(View.GONE);


        final String currencySymbol = InteTopupManager.currencySymbol(product.currencyCode);
        tvCurrency.setText(currencySymbol);

        TZLog.d(TAG, "getRechargeInfoView, amount:" + product.amount + ", creditCardFee:" + product.creditCardFee + ", takeCommission:" + product.takeCommission + ", payType:" + chargeModel.getPayType());

        // Follows the same fee rule as getPayInfoView, but it is applied unconditionally here
        // because this view has no needFeeDetail switch. A pay type other than credit card or
        // CASHU keeps the stored commission.
        double commission = chargeModel.commission;
        // while the status is 0, take the commission from the product's fee for the pay type
        if(chargeModel.status == 0) {
            if (chargeModel.getPayType() == InteTopupChargeModel.PAY_TYPE_CREDIT_CARD) {
                commission = product.creditCardFee;
            } else if (chargeModel.getPayType() == InteTopupChargeModel.PAY_TYPE_CASHU) {
                commission = product.cashuCommission;
            }

            chargeModel.commission = commission;
        }

        TZLog.d(TAG, "getRechargeInfoView, commission:" + commission);

        // Hidden first, so it appears only in the branch where the fee is not added to the price.
        tvCommissionPrice.setVisibility(View.GONE);
        if (commission > 0) {
            tvMark.setVisibility(View.VISIBLE);
            rechargeInfoTip.setVisibility(View.VISIBLE);
            // Take an amount of 20.00 and a fee of 1.00. With takeCommission true the price reads
            // 21.00. With it false the price reads 20.00 and 21.00 is struck through. The tip text
            // is the symbol, a space and the two-decimal fee.
            String formatCommission = currencySymbol + " " + InteTopupManager.formatCurrency(product.currencyCode, commission, 2);
            if (product.takeCommission) {
                double total = product.amount + commission;
                String price = InteTopupManager.formatCurrency(product.currencyCode, total, 2);
                tvPrice.setText(price);
                if (chargeModel.getPayType() == InteTopupChargeModel.PAY_TYPE_CREDIT_CARD)
                    rechargeInfoFeeTip.setText(activity.getString(R.string.inte_topup_creditcard_transaction_fee_note, formatCommission));
                else if (chargeModel.getPayType() == InteTopupChargeModel.PAY_TYPE_CASHU)
                    rechargeInfoFeeTip.setText(activity.getString(R.string.inte_topup_cashu_transaction_fee_note, formatCommission));

            } else {
                String price = InteTopupManager.formatCurrency(product.currencyCode, product.amount, 2);
                tvPrice.setText(price);
                tvCommissionPrice.setVisibility(View.VISIBLE);
                String writingPrice = InteTopupManager.formatCurrency(product.currencyCode, product.amount + commission, 2);
                SpannableString ss = new SpannableString(writingPrice);
                ss.setSpan(new StrikethroughSpan(), 0, writingPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvCommissionPrice.setText(ss);
                if (chargeModel.getPayType() == InteTopupChargeModel.PAY_TYPE_CREDIT_CARD)
                    rechargeInfoFeeTip.setText(activity.getString(R.string.inte_topup_no_creditcard_transaction_fee_note, formatCommission));
                else if (chargeModel.getPayType() == InteTopupChargeModel.PAY_TYPE_CASHU)
                    rechargeInfoFeeTip.setText(activity.getString(R.string.inte_topup_no_cashu_transaction_fee_note, formatCommission));
            }
        } else {
            // Without a positive fee, only the base price is shown and the mark and tip are
            // hidden.
            String price = InteTopupManager.formatCurrency(product.currencyCode, product.amount, 2);
            tvPrice.setText(price);
            tvMark.setVisibility(View.GONE);
            rechargeInfoTip.setVisibility(View.GONE);
        }

        return layout;
    }

    /**
     * Shows the card as a masked number ending in the stored last four digits, so "1234" displays
     * as "**** **** **** 1234". With no digits it returns null and discards the layout it has
     * already inflated.
     */
    public static View getRechargeDetailCardInfoView(Activity activity, InteTopupChargeModel chargeModel) {
        View layout = LayoutInflater.from(activity).inflate(R.layout.layout_intetopup_recharge_detail_card_info, null);
        TextView tvCardNumber = (TextView) layout.findViewById(R.id.pay_credit_card_number);
        String card = chargeModel.cardLast4Figure;
        if (card != null && !card.isEmpty()) {
            tvCardNumber.setText("**** **** **** " + card);
        } else return null;
        return layout;
    }

    /**
     * InteTopupManager turns the pending time into tip text, which is parsed as HTML before
     * display.
     */
    public static View getRechargePendingView(Activity activity, InteTopupChargeModel chargeModel) {
        View layout = LayoutInflater.from(activity).inflate(R.layout.layout_intetopup_recharge_pending, null);
        TextView tvCountDownTime = (TextView) layout.findViewById(R.id.recharge_pending_time);
        tvCountDownTime.setText(Html.fromHtml(InteTopupManager.getInstance().getPendingTimeTip(chargeModel.pendingTime)));
        return layout;
    }

    /**
     * The processing note receives 5 as its format argument.
     */
    public static View getRechargeProcessingView(Activity activity, InteTopupChargeModel chargeModel) {
        View layout = LayoutInflater.from(activity).inflate(R.layout.layout_intetopup_recharge_processing, null);
        TextView tvCountDownTime = (TextView) layout.findViewById(R.id.recharge_processing_time_tv);
        tvCountDownTime.setText(activity.getString(R.string.inte_topup_dealing_payment_note, 5));
        return layout;
    }

    /**
     * Nests a clickable invite card inside the success layout; tapping it opens the invite credit
     * screen.
     */
    public static View getRechargeSuccessfulView(Activity activity) {
        View layout = LayoutInflater.from(activity).inflate(R.layout.layout_intetopup_recharge_successful, null);
        LinearLayout inviteLayout = (LinearLayout) layout.findViewById(R.id.recharge_successful_invite_layout);
        inviteLayout.addView(InteTopupDisplayViews.getClickableInviteView(activity));
        return layout;
    }

    /**
     * Stacks one item view per promotion in a vertical list. The count appears in parentheses only
     * when there are two or more, so three promotions show "(3)". Returns null for a null or empty
     * list.
     */
    public static View getSecretaryPromotionsView(Activity activity, ArrayList<InteTopupPromotion> promotions, boolean promStarts) {
        if (promotions == null || promotions.size() == 0) return null;
        View layout = LayoutInflater.from(activity).inflate(R.layout.layout_intetopup_secretary_prom_info, null);
        TextView promCounts = (TextView) layout.findViewById(R.id.prom_info_counts);
        LinearLayout promItemsLayout = (LinearLayout) layout.findViewById(R.id.prom_info_content_layout);

        if (promotions.size() == 1) promCounts.setVisibility(View.GONE);
        else promCounts.setText("(" + promotions.size() + ")");

        // Clearing first ensures the container holds only the items added below.
        promItemsLayout.removeAllViews();
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < promotions.size(); i++) {
            promItemsLayout.addView(getSecretaryPromotionItemView(activity, promotions.get(i), promStarts), layoutParams);

            // Dividers go only between items: n promotions give n - 1 half-dp lines, and none
            // follows the last. A plain TextView with a background color serves as each line.
            if (i != promotions.size() - 1) {
                TextView lineTV = new TextView(activity);
                lineTV.setBackgroundColor(activity.getResources().getColor(R.color.gray_divide));
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, KeyboardUtil.dpToPx(activity, 0.5f));
                promItemsLayout.addView(lineTV, lineParams);
            }
        }
        return layout;
    }

    /**
     * With promStarts true the item shows only the title, the provider and the starts notice. With
     * it false it shows the amount range in red and the start and end timestamps. Returns null for
     * a null promotion.
     */
    public static View getSecretaryPromotionItemView(final Activity activity, final InteTopupPromotion prom, boolean promStarts) {
        if (prom == null) return null;
        View layout = LayoutInflater.from(activity).inflate(R.layout.layout_intetopup_secretary_prom_item_info, null);

        TextView promTitle = (AlwaysMarqueeTextView) layout.findViewById(R.id.prom_info_title);
        TextView promProviderInfo = (AlwaysMarqueeTextView) layout.findViewById(R.id.prom_info_provider_info);
        LinearLayout promAmountLayout = (LinearLayout) layout.findViewById(R.id.prom_info_amount_from_layout);
        TextView promAmountFrom = (AlwaysMarqueeTextView) layout.findViewById(R.id.prom_info_amount_from);
        LinearLayout promStartTimeLayout = (LinearLayout) layout.findViewById(R.id.prom_info_starts_time_layout);
        TextView promStartTime = ((AlwaysMarqueeTextView) layout.findViewById(R.id.prom_info_starts_time));
        LinearLayout promEndTimeLayout = (LinearLayout) layout.findViewById(R.id.prom_info_ends_time_layout);
        TextView promEndTime = (AlwaysMarqueeTextView) layout.findViewById(R.id.prom_info_ends_time);
        LinearLayout promPromStartTimeLayout = (LinearLayout) layout.findViewById(R.id.prom_info_prom_starts_layout);
        TextView promDetail = (TextView) layout.findViewById(R.id.prom_info_more);

        promTitle.setText(prom.getTitle());
        String countryName = CountryCodes.getCountryNameForIso(prom.getIsoCountryCode());
        String carrier = prom.getCarrier();
        // The provider line puts the carrier and the country name into one string, as the banner
        // card does.
        promProviderInfo.setText(activity.getString(R.string.inte_topup_prom_provider_info, carrier, countryName));

        if (promStarts) {
            promAmountLayout.setVisibility(View.GONE);
            promStartTimeLayout.setVisibility(View.GONE);
            promEndTimeLayout.setVisibility(View.GONE);
            promPromStartTimeLayout.setVisibility(View.VISIBLE);
        } else {
            promAmountLayout.setVisibility(View.VISIBLE);
            promStartTimeLayout.setVisibility(View.VISIBLE);
            promEndTimeLayout.setVisibility(View.VISIBLE);
            promPromStartTimeLayout.setVisibility(View.GONE);

            String amountFrom = String.format("<font color=\"#ff0000\">%s</font>", InteTopupManager.currencySymbol("USD") + InteTopupManager.formatCurrency("USD", prom.getAmountFrom(),2));
            // Uses the same threshold as the banner: above 100 shows only the lower bound.
            if (prom.getAmountTo() > 100) {
                promAmountFrom.setText(Html.fromHtml(activity.getString(R.string.inte_topup_amount_from, amountFrom)));
            } else {
                String amountTo = String.format("<font color=\"#ff0000\">%s</font>", InteTopupManager.currencySymbol("USD") + InteTopupManager.formatCurrency("USD", prom.getAmountTo(),2));
                promAmountFrom.setText(Html.fromHtml(activity.getString(R.string.inte_topup_amount_from_to, amountFrom, amountTo)));
            }
            // Timestamps are the short date, a space, and the time of day of the epoch millisecond
            // value.
            String promStartTimestamp = TimeUtils.formatDateShort(new Date(prom.getDateFrom())) + " " + TimeUtils.formatTimeOfDay(prom.getDateFrom());
            promStartTime.setText(promStartTimestamp);
            String promEndTimestamp = TimeUtils.formatDateShort(new Date(prom.getDateTo())) + " " + TimeUtils.formatTimeOfDay(prom.getDateTo());
            promEndTime.setText(promEndTimestamp);
        }

        promDetail.setText(activity.getString(R.string.details) + " >");
        promDetail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        promDetail.getPaint().setAntiAlias(true);
        // Unlike the banner card, details here open the send money screen, with the promotion
        // under the pushedProm extra.
        promDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, InteTopupSendMoneyActivity.class);
                intent.putExtra("pushedProm", prom);
                activity.startActivity(intent);
            }
        });

        return layout;
    }

    /**
     * Inflates the tip background layout with nothing bound to it.
     */
    public static View getTipBackgroundView(Activity activity) {
        View layout = LayoutInflater.from(activity).inflate(R.layout.layout_intetopup_tip_backgroud, null);
        return layout;
    }
}
