/*
 * Holds one phone-number service plan: its identity, type and status, country, minute and text
 * quotas with their usage, price and billing period, validity times and payment options. Four
 * static factories build it: one from a product-list JSON object, one from a purchased-plan JSON
 * object, one from a database cursor row and one that makes a minimal pay-as-you-go plan from a
 * GaldeRiaItemOfMine. The purchased-plan factory reuses the product-list parse and then overwrites
 * usage, status and time fields. Derived getters compute used and remaining minutes and texts from
 * the stored totals. The class is Serializable, so any field added must have a serializable type
 * for instances to stay serializable.
 */
package me.elrania.app.im.telos.model;

import android.database.Cursor;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.elrania.app.im.datatype.GaldeRiaItemOfMine;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneNumberPlan implements Serializable {

    /**
     * 当前服务计划的状态
     */
    public static final int STATUS_NORMAL = 1;
    public static final int STATUS_NO_NUMBER = 4;

    /**
     * 原生话费
     */
    public static final int TYPE_NORMAL = 1;
    /**
     * 及时服务计划
     */
    public static final int TYPE_PAY_AS_YOU_GO = 2;
    /**
     * 无限制服务计划
     */
    public static final int TYPE_UNLIMIT = 3;

    /**
     * 付费类型，1-现金  2-虚拟货币
     */
    public static final int PRICE_TYPE_CASH = 1;
    public static final int PRICE_TYPE_CREDIT = 2;

    /**
     * 价格周期类型，1-日  2-周  3-月 4-年
     */
    public static final int PERIOD_TYPE_DAY = 1;
    public static final int PERIOD_TYPE_WEEK = 2;
    public static final int PERIOD_TYPE_MONTH = 3;
    public static final int PERIOD_TYPE_YEAR = 4;

    /**
     * 服务计划ID
     */
    public int planId;
    /**
     * 产品ID
     */
    public String productId;

    /**
     * Filled only from JSON by fromJsonObject; fromDBCursor does not read it, so database plans
     * keep it null.
     */
    public String payProductId;

    /**
     * 服务计划类型，1-原生话费, 2-及时消费, 3-无限制消费
     */
    public int type;
    /**
     * 当前服务计划的状态
     */
    public int status;

    /**
     * Set only by the purchased-JSON and cursor factories; a plan parsed from the product list
     * keeps 0.
     */
    public int expiration;

    /**
     * 区号
     */
    public int countryCode;
    /**
     * 2-3个字母的国家或地区代码
     */
    public String isoCountryCode;

    /**
     * 服务计划名称
     */
    public String planName;
    /**
     * 服务计划描述
     */
    public String planDesc;

    /**
     * 对应国家标题
     */
    public String targetTitle;
    /**
     * 对应国家地图
     */
    public String targetUrl;
    /**
     * 对应排除国家
     */
    public String excludedArea;

    /**
     * 服务计划中允许使用的分钟数
     */
    public int totalMinutes;
    /**
     * 服务计划中已经使用的分钟数－拨入
     */
    public int usedMinutesIn;
    /**
     * 服务计划中已经使用的分钟数－拨出
     */
    public int usedMinutesOut;

    /**
     * 服务计划中允许使用的条数
     */
    public int totalTexts;
    /**
     * 服务计划中已经使用的条数－接收
     */
    public int usedTextsIn;
    /**
     * 服务计划中已经使用的条数－发送
     */
    public int usedTextsOut;

    /**
     * 服务计划价格
     */
    public double price;

    /**
     * 服务计划币种
     */
    public String currency;
    /**
     * 服务计划价格的本地币种表示
     */
    public String localPrice;

    /**
     * 付费类型，1-现金  2-虚拟货币
     */
    public int priceType;
    /**
     * 服务时效
     */
    public int period;
    /**
     * 服务时效类型,1-日   2-周    3-月  4-年
     */
    public int periodType;

    /**
     * 电话号码
     */
    public String phoneNumber;
    /**
     * 套餐启动时间
     */
    public long startTime;
    /**
     * 套餐停止时间
     */
    public long endTime;
    /**
     * 套餐停止后的缓冲过期时间
     */
    public long bufExpireTime;

    /**
     * usedHint 的 JSON 字符串
     */
    public String usedHint;

    /**
     * 套餐支付方式
     */
    public int paymentType;

    /**
     * 套餐的支付方式列表
     */
    public List<Integer> paymentTypes = new ArrayList<>();


    /**
     * 是否在删除
     */
    public boolean isDeleting = false;

    /**
     * Filled by the purchased-JSON and cursor factories only; the product-list parse leaves it
     * null.
     */
    public String subscriptionReceipt;

    public static final String PRODUCT_FREE_TRIAL = "_free";

    /**
     * Only paymentTypes (an empty list) and isDeleting (false) get initial values; the factories
     * below fill the rest.
     */
    public PhoneNumberPlan() {
    }

    /**
     * 从购买过的Json中构造
     */
    public static PhoneNumberPlan fromBuyedJsonObject(JSONObject jsonObject) {
        // Checked here even though fromJsonObject also returns null on null, because the setter
        // calls below would otherwise run on a null result.
        if (jsonObject == null)
            return null;

        // The product-list parse runs first, so what it reads, such as currency with its USD
        // fallback, usedHint and paymentTypes, is kept unless a line below overwrites it.
        PhoneNumberPlan phoneNumberPlan = PhoneNumberPlan.fromJsonObject(jsonObject);
        phoneNumberPlan.setStatus(jsonObject.optInt("status"));
        phoneNumberPlan.setExpiration(jsonObject.optInt("expiration"));
        phoneNumberPlan.setCountryCode(jsonObject.optInt("countryCode"));
        phoneNumberPlan.setIsoCountryCode(jsonObject.optString("isoCountryCode"));
        phoneNumberPlan.setStartTime(jsonObject.optLong("startTime"));
        phoneNumberPlan.setEndTime(jsonObject.optLong("endTime"));
        // The quota keys differ from the product list: maxTotalMinutes and maxTotalTexts replace
        // total_minutes and total_texts. Every set here is unconditional, so a missing key gives
        // the org.json default, 0 for numbers and NaN for planPrice.
        phoneNumberPlan.setTotalMinutes(jsonObject.optInt("maxTotalMinutes"));
        phoneNumberPlan.setUsedMinutesIn(jsonObject.optInt("usedMinutesIn"));
        phoneNumberPlan.setUsedMinutesOut(jsonObject.optInt("usedMinutesOut"));
        phoneNumberPlan.setTotalTexts(jsonObject.optInt("maxTotalTexts"));
        phoneNumberPlan.setUsedTextsIn(jsonObject.optInt("usedTextsIn"));
        phoneNumberPlan.setUsedTextsOut(jsonObject.optInt("usedTextsOut"));
        phoneNumberPlan.setPrice(jsonObject.optDouble("planPrice"));
        phoneNumberPlan.setSubscriptionReceipt(jsonObject.optString("subscriptionReceipt"));
        // bufExpTime was already read by fromJsonObject, so this repeats the same value.
        phoneNumberPlan.setBufExpireTime(jsonObject.optLong("bufExpTime"));
        return phoneNumberPlan;
    }

    /**
     * 从数据库中构造
     */
    public static PhoneNumberPlan fromDBCursor(Cursor cursor) {
        // The cursor must be on a row and contain every named column, since getColumnIndex returns
        // -1 for an unknown name. payProductId, currency, usedHint, paymentTypes and localPrice
        // have no column here. Currency stays null with no USD fallback, and paymentTypes stays
        // the empty initial list.
        PhoneNumberPlan phoneNumberPlan = new PhoneNumberPlan();
        phoneNumberPlan.setPlanId(cursor.getInt(cursor.getColumnIndex("plan_id")));
        phoneNumberPlan.setProductId(cursor.getString(cursor.getColumnIndex("product_id")));
        phoneNumberPlan.setType(cursor.getInt(cursor.getColumnIndex("plan_type")));
        phoneNumberPlan.setPlanName(cursor.getString(cursor.getColumnIndex("plan_name")));
        phoneNumberPlan.setPlanDesc(cursor.getString(cursor.getColumnIndex("plan_desc")));
        phoneNumberPlan.setPhoneNumber(cursor.getString(cursor.getColumnIndex("phone_number")));
        phoneNumberPlan.setCountryCode(cursor.getInt(cursor.getColumnIndex("country_code")));
        phoneNumberPlan.setIsoCountryCode(cursor.getString(cursor.getColumnIndex("iso_country_code")));
        phoneNumberPlan.setTargetTitle(cursor.getString(cursor.getColumnIndex("target_title")));
        phoneNumberPlan.setTargetUrl(cursor.getString(cursor.getColumnIndex("target_url")));
        phoneNumberPlan.setExcludedArea(cursor.getString(cursor.getColumnIndex("excluded_area")));
        phoneNumberPlan.setTotalMinutes(cursor.getInt(cursor.getColumnIndex("total_minutes")));
        phoneNumberPlan.setUsedMinutesIn(cursor.getInt(cursor.getColumnIndex("used_minutes_in")));
        phoneNumberPlan.setUsedMinutesOut(cursor.getInt(cursor.getColumnIndex("used_minutes_out")));
        phoneNumberPlan.setTotalTexts(cursor.getInt(cursor.getColumnIndex("total_texts")));
        phoneNumberPlan.setUsedTextsIn(cursor.getInt(cursor.getColumnIndex("used_texts_in")));
        phoneNumberPlan.setUsedTextsOut(cursor.getInt(cursor.getColumnIndex("used_texts_out")));
        phoneNumberPlan.setExpiration(cursor.getInt(cursor.getColumnIndex("expiration")));
        phoneNumberPlan.setPrice(cursor.getDouble(cursor.getColumnIndex("price")));
        phoneNumberPlan.setPriceType(cursor.getInt(cursor.getColumnIndex("price_type")));
        phoneNumberPlan.setPeriod(cursor.getInt(cursor.getColumnIndex("period")));
        phoneNumberPlan.setPeriodType(cursor.getInt(cursor.getColumnIndex("period_type")));
        phoneNumberPlan.setStartTime(cursor.getLong(cursor.getColumnIndex("start_time")));
        phoneNumberPlan.setEndTime(cursor.getLong(cursor.getColumnIndex("end_time")));
        phoneNumberPlan.setBufExpireTime(cursor.getLong(cursor.getColumnIndex("buf_expire_time")));
        phoneNumberPlan.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        phoneNumberPlan.setPaymentType(cursor.getInt(cursor.getColumnIndex("payment_type")));
        phoneNumberPlan.setSubscriptionReceipt(cursor.getString(cursor.getColumnIndex("subscription_receipt")));

        return phoneNumberPlan;
    }

    /**
     * 从产品列表中构造
     */
    public static PhoneNumberPlan fromJsonObject(JSONObject jsonObject) {
        if (jsonObject == null)
            return null;

        PhoneNumberPlan phoneNumberPlan = new PhoneNumberPlan();
        phoneNumberPlan.setPlanId(jsonObject.optInt("id"));
        phoneNumberPlan.setProductId(jsonObject.optString("productId"));
        phoneNumberPlan.setPayProductId(jsonObject.optString("payProdcutId"));
        phoneNumberPlan.setType(jsonObject.optInt("sub_type"));
        phoneNumberPlan.setPlanName(jsonObject.optString("name"));
        phoneNumberPlan.setPlanDesc(jsonObject.optString("desc"));
        phoneNumberPlan.setTargetTitle(jsonObject.optString("target_title"));
        phoneNumberPlan.setTargetUrl(jsonObject.optString("target_url"));
        phoneNumberPlan.setExcludedArea(jsonObject.optString("excluded_area"));
        phoneNumberPlan.setTotalMinutes(jsonObject.optInt("total_minutes"));
        phoneNumberPlan.setTotalTexts(jsonObject.optInt("total_texts"));
        phoneNumberPlan.setPrice(jsonObject.optDouble("price"));
        phoneNumberPlan.setPriceType(jsonObject.optInt("price_type"));
        phoneNumberPlan.setPeriod(jsonObject.optInt("period"));
        phoneNumberPlan.setPeriodType(jsonObject.optInt("period_type"));

        phoneNumberPlan.setPhoneNumber(jsonObject.optString("phoneNum"));
        phoneNumberPlan.setStartTime(jsonObject.optLong("startTime"));
        phoneNumberPlan.setEndTime(jsonObject.optLong("endTime"));
        phoneNumberPlan.setBufExpireTime(jsonObject.optLong("bufExpTime"));
        phoneNumberPlan.setPaymentType(jsonObject.optInt("paymentType"));

        String currency = jsonObject.optString("currency");
        // An absent key and an empty value both become USD, because TextUtils.isEmpty treats null
        // and zero length alike.
        currency = TextUtils.isEmpty(currency) ? "USD" : currency;
        phoneNumberPlan.setCurrency(currency);

        // Only a nested JSON object is kept, stored as its serialized text. If usedHint is absent
        // or of another type, the field stays null.
        JSONObject usedHintJson = jsonObject.optJSONObject("usedHint");
        if(null != usedHintJson) {
            phoneNumberPlan.setUsedHint(usedHintJson.toString());

        }

        try {
            // optString turns an array value into its JSON text, which the JSONArray constructor
            // parses back. An exception is thrown if the key is absent, the text is not an array
            // or any element cannot be read as an int. The catch below then prints it and
            // paymentTypes keeps its empty initial list.
            String paymentTypesStr = jsonObject.optString("paymentTypes");
            JSONArray jsonArray = new JSONArray(paymentTypesStr);
            int len = jsonArray.length();
            List<Integer> paymentTypes = new ArrayList<>();
            for(int i = 0; i < len;i++) {
                paymentTypes.add(Integer.valueOf(jsonArray.getInt(i)));
            }
            // 2 is appended after the parsed entries every time, even when it is already present:
            // [1, 3] becomes [1, 3, 2] and [2] becomes [2, 2].
            paymentTypes.add(Integer.valueOf(2));

            // After that append the size is at least 1, so this check passes whenever it is
            // reached.
            if(paymentTypes.size() > 0)
                phoneNumberPlan.setPaymentTypes(paymentTypes);
        } catch (Throwable e) {
            // Because Throwable is caught, a failure in this block does not stop the factory. The
            // plan is still returned with all its other fields set.
            e.printStackTrace();
        }
        return phoneNumberPlan;
    }

    /**
     * privateItem must be non-null. Only phone number, type, end time and status are set; quotas,
     * price and ids stay at their defaults, so getRemainingMinutes returns 0.
     */
    public static PhoneNumberPlan generateDefaultPayAsYouGoPlan(GaldeRiaItemOfMine privateItem){
        PhoneNumberPlan phoneNumberPlan = new PhoneNumberPlan();
        phoneNumberPlan.setPhoneNumber(privateItem.phoneNumber);
        phoneNumberPlan.setType(PhoneNumberPlan.TYPE_PAY_AS_YOU_GO);
        // The cast binds before the division, so expireTime is first truncated to a long and then
        // integer-divided by 1000: 5,999 becomes 5.
        phoneNumberPlan.setEndTime((long) privateItem.expireTime / 1000);
        phoneNumberPlan.setStatus(PhoneNumberPlan.STATUS_NORMAL);
        return phoneNumberPlan;
    }

    public long getBufExpireTime() {
        return bufExpireTime;
    }

    public int getCountryCode() {
        return countryCode;
    }

    public String getCurrency() {
        return currency;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getExcludedArea() {
        return excludedArea;
    }

    public int getExpiration() {
        return expiration;
    }

    public String getIsoCountryCode() {
        return isoCountryCode;
    }

    public String getLocalPrice() {
        return localPrice;
    }

    public String getPayProductId() {
        return payProductId;
    }

    public int getPaymentType() {
        return paymentType;
    }

    /**
     * Returns the stored list itself, so changes a caller makes also alter this plan's list.
     */
    public List<Integer> getPaymentTypes() {
        return paymentTypes;
    }

    public int getPeriod() {
        return period;
    }

    public int getPeriodType() {
        return periodType;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPlanDesc() {
        return planDesc;
    }

    public int getPlanId() {
        return planId;
    }

    public String getPlanName() {
        return planName;
    }

    public double getPrice() {
        return price;
    }

    public int getPriceType() {
        return priceType;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Subtracts both incoming and outgoing use with no clamping. The result can go negative: 100
     * total with 30 in and 80 out gives -10.
     */
    public int getRemainingMinutes() {
        return totalMinutes - usedMinutesIn - usedMinutesOut;
    }

    /**
     * Same rule as minutes: both directions count and the result may be negative.
     */
    public int getRemainingTexts() {
        return totalTexts - usedTextsIn - usedTextsOut;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public String getSubscriptionReceipt() {
        return subscriptionReceipt;
    }

    public String getTargetTitle() {
        return targetTitle;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public int getTotalMinutes() {
        return totalMinutes;
    }

    public int getTotalTexts() {
        return totalTexts;
    }

    public int getType() {
        return type;
    }

    public String getUsedHint() {
        return usedHint;
    }

    public int getUsedMinutesIn() {
        return usedMinutesIn;
    }

    public int getUsedMinutesOut() {
        return usedMinutesOut;
    }

    /**
     * Sum of received and sent; getUsedminutes below does the same for minutes.
     */
    public int getUsedTexts() {
        return usedTextsIn + usedTextsOut;
    }

    public int getUsedTextsIn() {
        return usedTextsIn;
    }

    public int getUsedTextsOut() {
        return usedTextsOut;
    }

    public int getUsedminutes() {
        return usedMinutesIn + usedMinutesOut;
    }

    /**
     * Zero and negative remainders both count as none left.
     */
    public boolean hasRemainingMinutes() {
        return getRemainingMinutes() > 0;
    }

    public boolean hasRemainingTexts() {
        return getRemainingTexts() > 0;
    }

    public boolean isDeleting() {
        return isDeleting;
    }

    public void setBufExpireTime(long bufExpireTime) {
        this.bufExpireTime = bufExpireTime;
    }

    public void setCountryCode(int countryCode) {
        this.countryCode = countryCode;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDeleting(boolean isDeleting) {
        this.isDeleting = isDeleting;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setExcludedArea(String excludedArea) {
        this.excludedArea = excludedArea;
    }

    public void setExpiration(int expiration) {
        this.expiration = expiration;
    }

    public void setIsoCountryCode(String isoCountryCode) {
        this.isoCountryCode = isoCountryCode;
    }

    public void setLocalPrice(String localPrice) {
        this.localPrice = localPrice;
    }

    public void setPayProductId(String payProductId) {
        this.payProductId = payProductId;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * Stores the given reference, replacing the initial list; passing null makes getPaymentTypes
     * return null.
     */
    public void setPaymentTypes(List<Integer> paymentTypes) {
        this.paymentTypes = paymentTypes;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public void setPeriodType(int periodType) {
        this.periodType = periodType;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPlanDesc(String planDesc) {
        this.planDesc = planDesc;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public void setPrice(double price) {
        this.price = price;

    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubscriptionReceipt(String subscriptionReceipt) {
        this.subscriptionReceipt = subscriptionReceipt;
    }

    public void setTargetTitle(String targetTitle) {
        this.targetTitle = targetTitle;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setTotalMinutes(int totalMinutes) {
        this.totalMinutes = totalMinutes;
    }

    public void setTotalTexts(int totalTexts) {
        this.totalTexts = totalTexts;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUsedHint(String usedHint) {
        this.usedHint = usedHint;
    }

    public void setUsedMinutesIn(int usedMinutesIn) {
        this.usedMinutesIn = usedMinutesIn;
    }

    public void setUsedMinutesOut(int usedMinutesOut) {
        this.usedMinutesOut = usedMinutesOut;
    }

    public void setUsedTextsIn(int usedTextsIn) {
        this.usedTextsIn = usedTextsIn;
    }

    public void setUsedTextsOut(int usedTextsOut) {
        this.usedTextsOut = usedTextsOut;
    }

    @Override
    public String toString() {
        // Prints only the identity, type, number, timing, status and payment fields; quotas, usage
        // and price are left out.
        return "Plan id=" + planId + ", productId=" + productId + ", type=" + type + ", phoneNumber=" + phoneNumber
                + ", bufExpireTime=" + bufExpireTime + ", endTime=" + endTime
                + ", status=" + status + ", paymentType=" + paymentType + ", payProductId=" + payProductId;
    }

}
